package com.talnenor.quran;

/**
 * Type whose shared instance is held by {@link SentinelHolder}.
 *
 */
public final class ConstructorSentinel {
  private ConstructorSentinel() {}

  /**
   * The byte is ignored; it only selects this overload.
   */
  ConstructorSentinel(byte unused) {
    this();
  }
}
