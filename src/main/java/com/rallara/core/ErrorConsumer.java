package com.rallara.core;

import com.rallara.core.model.Error;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drains the shared queue on one background thread, started on demand and stopped after an idle
 * second.
 */
final class ErrorConsumer {

    private final BlockingQueue<Error> queue;
    private final RallaraNotifier rallaraNotifier;

    private AtomicBoolean running;
    private AtomicBoolean requested;

    public ErrorConsumer(BlockingQueue<Error> queue) {
        this.queue = queue;
        this.rallaraNotifier = new RallaraNotifier();
        this.running = new AtomicBoolean();
        this.requested = new AtomicBoolean();
    }

    /**
     * Called after every successful push. Setting requested first keeps a running loop alive even
     * if its poll times out.
     */
    public void consume() {
        requested.set(true);

        //run the thread only if it is not already running...
        if (running.compareAndSet(false, true)) {
            // A new executor for each run, because the idle exit shuts this one down.
            final ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {
                while (true) {
                    try {
                        //tell this thread will try to consume all items available in the queue
                        requested.set(false);

                        //waits 1 sec
                        final Error error = queue.poll(1, TimeUnit.SECONDS);

                        //if error is null, means that it reached a timeout on consuming the queue
                        //so if no new push was requested meanwhile, the queue is empty
                        //and we kill the running thread by terminating the loop...
                        if (error == null && !requested.get()) {
                            //mark this consumer as available again in order to allocate a new thread to it
                            running.set(false);
                            //a push since the check could not start a thread: keep draining
                            if (requested.get() && running.compareAndSet(false, true)) {
                                continue;
                            }
                            executorService.shutdown();
                            break;
                        }

                        rallaraNotifier.notify(error);
                    } catch (InterruptedException e) {
                        //restore the interrupt flag of the consuming thread
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        // A failed notification is only printed, and the loop keeps draining.
                        System.err.println(e);
                    }
                }
            });
        }
    }
}
