package org.alrania.lang;

public final class IntParser {

  /**
   * Returns the int that s holds, or defaultValue when s is null or not a decimal int.
   */
  public static int parse(final String s, final int defaultValue) {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  private IntParser() {}
}
