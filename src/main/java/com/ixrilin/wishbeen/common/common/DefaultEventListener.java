package com.ixrilin.wishbeen.common.common;

/**
 * Callback with one value, used for every event a screen or view hands back to its owner.
 */
public interface DefaultEventListener<T> {
    void onEvent(T data);
}
