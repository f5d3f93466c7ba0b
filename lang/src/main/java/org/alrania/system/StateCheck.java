package org.alrania.system;

import com.google.common.base.Preconditions;

/**
 * State checks; a failed check throws IllegalStateException.
 */
public final class StateCheck {

  public static void checkState(final boolean expression, final String message) {
    Preconditions.checkState(expression, message);
  }

  private StateCheck() {}
}
