package org.alrania.system.thread;

/**
 * A task that can be canceled while it runs.
 */
public interface Cancelable {

  /**
   * @return true if this call canceled the task, false if it was already canceled
   */
  boolean cancel();
}
