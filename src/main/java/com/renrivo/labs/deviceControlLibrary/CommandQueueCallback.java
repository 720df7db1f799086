package com.renrivo.labs.deviceControlLibrary;

/**
 * Events of one command in the CommandQueue.
 */
public interface CommandQueueCallback {
    /**
     * The command was accepted into the queue (it may still wait for the one running).
     */
    void onCommandEnqueued();

    /**
     * The command has run longer than the queue's execution timeout.
     */
    void onExecutionTimeout();
}
