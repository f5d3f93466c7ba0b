package org.alrania.system;

/**
 * Facts about the platform this program runs on.
 */
public final class SystemUtils {

  /** The platform's line separator, "\n" on Unix and "\r\n" on Windows. */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  private SystemUtils() {}
}
