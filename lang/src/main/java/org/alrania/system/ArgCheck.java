/*
 * Wraps Guava Preconditions. Failed checks throw IllegalArgumentException, except for
 * checkNotNull, which throws NullPointerException. The %s placeholders are filled with the name
 * and the rejected value.
 */
package org.alrania.system;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.StringUtils;

/**
 * Argument checks. Each returns the checked value, so a field can be assigned in the same line.
 */
public final class ArgCheck {

  public static <T> T checkNotNull(final T reference) {
    return Preconditions.checkNotNull(reference);
  }

  /**
   * Uses "value" as the name in the failure message.
   */
  public static int checkPositive(final int value) {
    return checkPositive(value, "value");
  }

  public static int checkPositive(final int value, final String name) {
    Preconditions.checkArgument(value > 0, "%s must be positive (was %s)", name, value);
    return value;
  }

  public static long checkPositive(final long value) {
    Preconditions.checkArgument(value > 0, "value must be positive (was %s)", value);
    return value;
  }

  /**
   * Zero passes this check, unlike checkPositive.
   */
  public static long checkNotNegative(final long value) {
    Preconditions.checkArgument(value >= 0, "value must not be negative (was %s)", value);
    return value;
  }

  public static String checkNotBlank(final String value) {
    return checkNotBlank(value, "value");
  }

  public static String checkNotBlank(final String value, final String name) {
    // StringUtils.isNotBlank rejects null, empty and whitespace-only strings alike.
    Preconditions.checkArgument(StringUtils.isNotBlank(value), "%s must not be blank", name);
    return value;
  }

  public static void checkArgument(final boolean expression, final String message) {
    Preconditions.checkArgument(expression, message);
  }

  private ArgCheck() {}
}
