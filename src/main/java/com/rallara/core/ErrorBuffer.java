/*
 * Buffers errors in one bounded queue shared with an ErrorConsumer; push enqueues without blocking
 * and asks the consumer to drain the queue in the background.
 */
package com.rallara.core;

import com.rallara.core.model.Error;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

enum ErrorBuffer {
    INSTANCE;

    private final static int DEFAULT_MAX_QUEUE_SIZE = 10000;

    private final BlockingQueue<Error> queue;
    private final ErrorConsumer consumer;

    ErrorBuffer(int bufferSize) {
        this.queue = new LinkedBlockingQueue<>(bufferSize);
        this.consumer = new ErrorConsumer(queue);
    }

    ErrorBuffer() {
        this(DEFAULT_MAX_QUEUE_SIZE);
    }

    public void push(Error error) {
        // Null errors are ignored before reaching the queue, whose offer would reject a null.
        if (error == null) {
            return;
        }

        // errors are dropped when the queue is full
        boolean added = queue.offer(error);
        if (added) {
            consumer.consume();
        }
    }
}
