package com.talnenor.quran;

/** The chooser that WeightedResolveInfo entries belong to. */
final class ResolveInfoChooser {
}
