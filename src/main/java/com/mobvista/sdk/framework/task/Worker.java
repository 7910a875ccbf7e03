/*
 * work returns nothing, so results leave through the implementer's own callbacks.
 */
package com.mobvista.sdk.framework.task;

/**
 * A piece of work that TaskManager runs off the main thread.
 */
public interface Worker {

    void work();
}
