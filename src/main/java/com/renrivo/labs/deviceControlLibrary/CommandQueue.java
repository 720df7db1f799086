package com.renrivo.labs.deviceControlLibrary;

import android.os.Handler;
import android.os.Looper;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a module's commands one at a time. The head of the queue is the command being executed; it
 * leaves the queue through dequeue() when it finishes, or its execution timeout fires first.
 */
class CommandQueue {

    private static final String TAG = BaseUtil.createTag(CommandQueue.class);

    private final List<DeviceCommand> queue = new ArrayList<>();
    private final Object syncQueue = new Object();
    /**
     * Timeouts fire on the main thread, like the library's other response timeouts.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private volatile int executionTimeoutMs;

    CommandQueue(int executionTimeoutMs) {
        this.executionTimeoutMs = executionTimeoutMs;
    }

    /**
     * Takes effect for commands that start executing from now on.
     */
    void setExecutionTimeout(int executionTimeoutMs) {
        this.executionTimeoutMs = executionTimeoutMs;
    }

    /**
     * Adds the command and reports onCommandEnqueued at once, then blocks the calling thread until
     * the command is at the head of the queue and arms its execution timeout.
     *
     * @throws DeviceException COMMAND_QUEUE_TOO_BIG when the queue already holds the command's
     *                         maxCommandQueueSize commands
     */
    void enqueue(final DeviceCommand cmd, final CommandQueueCallback callback) throws DeviceException, InterruptedException {
        synchronized (syncQueue) {
            int maxSize = cmd.getSettings().getMaxCommandQueueSize();
            if (queue.size() >= maxSize) {
                throw new DeviceException(ProgressErrorType.COMMAND_QUEUE_TOO_BIG, "command queue holds " + queue.size() + " commands (max " + maxSize + ")");
            }
            queue.add(cmd);
            LogUtil.d(TAG, "enqueued, queue size: " + queue.size());
        }
        callback.onCommandEnqueued();

        synchronized (syncQueue) {
            try {
                while (queue.get(0) != cmd) {
                    syncQueue.wait();
                }
            } catch (InterruptedException e) {
                queue.remove(cmd);
                syncQueue.notifyAll();
                throw e;
            }
            final int timeoutMs = executionTimeoutMs;
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (syncQueue) {
                        if (queue.isEmpty() || queue.get(0) != cmd) {
                            return;
                        }
                    }
                    LogUtil.w(TAG, "command execution timeout after " + timeoutMs + " ms");
                    callback.onExecutionTimeout();
                }
            }, timeoutMs);
        }
    }

    /**
     * Removes the finished head command and lets the next one start.
     */
    void dequeue() {
        synchronized (syncQueue) {
            timeoutHandler.removeCallbacksAndMessages(null);
            if (!queue.isEmpty()) {
                queue.remove(0);
            }
            LogUtil.d(TAG, "dequeued, queue size: " + queue.size());
            syncQueue.notifyAll();
        }
    }
}
