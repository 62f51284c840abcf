package com.talnenor.quran;

/** The catalog that ItemDetails entries belong to. */
final class TrackCatalog {
}
