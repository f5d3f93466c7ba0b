package org.alrania.system.callback;

/**
 * Receives the items that a producer hands on, one call per item.
 */
public interface Receiver<T> {

  void handle(T item);
}
