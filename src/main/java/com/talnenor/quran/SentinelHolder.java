package com.talnenor.quran;

/**
 * Holds the shared instance of {@link ConstructorSentinel}.
 *
 */
final class SentinelHolder {
  /**
   * Created once, when this class is first initialized, and then shared.
   */
  public static final ConstructorSentinel sentinel = new ConstructorSentinel((byte) 0);
}
