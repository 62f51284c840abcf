package com.talnenor.quran;

/** Stand-in for the ad network's banner settings; the app shows no ads, so it holds none. */
final class AdConfig {
}
