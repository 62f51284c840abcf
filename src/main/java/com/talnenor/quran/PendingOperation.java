package com.talnenor.quran;

/** An operation a screen has yet to run; Audio74982 keeps a slot for one. */
final class PendingOperation {
}
