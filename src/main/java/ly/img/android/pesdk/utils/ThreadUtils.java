package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Main-thread and worker-thread helpers.
 * <p>
 * The main thread is Android's main {@link Looper}. Worker tasks run on a pool of daemon threads
 * that grows on demand, so a task that waits for another one (or for the main thread) never
 * blocks the queue.
 */
public final class ThreadUtils {

    private ThreadUtils() {}

    private static Handler mainHandler;

    /**
     * The handler is rebuilt when the main looper changed (test runners replace it between runs).
     */
    private static synchronized Handler getMainHandler() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainHandler == null || mainHandler.getLooper() != mainLooper) {
            mainHandler = new Handler(mainLooper);
        }
        return mainHandler;
    }

    /**
     * @return true if the calling thread is the main (UI) thread.
     */
    public static boolean thisIsUiThread() {
        Looper mainLooper = Looper.getMainLooper();
        return mainLooper != null && mainLooper.getThread() == Thread.currentThread();
    }

    /**
     * Runs the runnable right away when called on the main thread, otherwise posts it to the main
     * thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (thisIsUiThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * Kotlin form of {@link #runOnMainThread(Runnable)}.
     */
    public static void runOnMainThread(final Function0<Unit> block) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                block.invoke();
            }
        });
    }

    /**
     * Always posts the runnable to the main thread's queue, even when called on the main thread.
     */
    public static void postToMainThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /**
     * Runs the block on the main thread and returns its result once it is done. On the main thread
     * the block runs directly. An exception thrown by the block is rethrown to the caller.
     */
    public static <T> T runOnMainThreadAndWait(final Function0<? extends T> block) {
        if (thisIsUiThread()) {
            return block.invoke();
        }
        FutureTask<T> future = new FutureTask<>(block::invoke);
        getMainHandler().post(future);
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    // Keep waiting: the block may already be running on the main thread.
                    interrupted = true;
                }
            }
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Worker thread

    private static final WorkerThread workerThread = new WorkerThread();

    public static WorkerThread getWorkerThread() {
        return workerThread;
    }

    /**
     * Runs {@link Task}s in the background.
     */
    public static final class WorkerThread {
        private final AtomicInteger threadCount = new AtomicInteger();
        private final Executor executor = new ThreadPoolExecutor(
            0, Integer.MAX_VALUE, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ImgLyWorker-" + threadCount.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });

        private WorkerThread() {}

        /**
         * Schedules the task; a {@link NamedTask} is coalesced with a pending run of itself.
         */
        public void addTask(Task task) {
            task.schedule(executor);
        }
    }

    /**
     * A named unit of work for the worker thread. Every {@link #start()} schedules one run.
     */
    public abstract static class Task implements Runnable {
        private final String name;

        public Task(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Runs the task on the worker thread.
         */
        public void start() {
            getWorkerThread().addTask(this);
        }

        void schedule(Executor executor) {
            executor.execute(this);
        }

        @Override
        public abstract void run();

        @Override
        public String toString() {
            return getClass().getSimpleName() + "(" + name + ")";
        }
    }

    /**
     * A worker task that coalesces requests: a request while a run is queued is dropped, and any
     * number of requests while it runs give exactly one more run afterwards. So the last request
     * is always followed by a run that sees its data.
     */
    public abstract static class NamedTask extends Task {
        private static final int IDLE = 0;
        private static final int QUEUED = 1;
        private static final int RUNNING = 2;
        private static final int RUNNING_AND_REQUESTED = 3;

        private final AtomicInteger state = new AtomicInteger(IDLE);

        public NamedTask(String name) {
            super(name);
        }

        /** Same as {@link #start()}. */
        public void execute() {
            start();
        }

        /** Requests a new run because the task's input changed; same as {@link #start()}. */
        public void invalidate() {
            start();
        }

        /** Same as {@link #start()}. */
        public void runAsync() {
            start();
        }

        @Override
        void schedule(final Executor executor) {
            while (true) {
                int current = state.get();
                if (current == IDLE) {
                    if (state.compareAndSet(IDLE, QUEUED)) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                runCoalesced();
                            }
                        });
                        return;
                    }
                } else if (current == RUNNING) {
                    if (state.compareAndSet(RUNNING, RUNNING_AND_REQUESTED)) return;
                } else {
                    // QUEUED or RUNNING_AND_REQUESTED: the coming run covers this request.
                    return;
                }
            }
        }

        private void runCoalesced() {
            do {
                state.set(RUNNING);
                boolean completed = false;
                try {
                    run();
                    completed = true;
                } finally {
                    // A failed run must not leave the task blocked for later requests.
                    if (!completed) state.set(IDLE);
                }
            } while (!state.compareAndSet(RUNNING, IDLE));
        }
    }

    /**
     * A runnable meant for the main thread, for {@link #runOnMainThread(Runnable)} and
     * {@link #postToMainThread(Runnable)}.
     */
    public abstract static class RunnableTask implements Runnable {
        @Override
        public abstract void run();

        /**
         * Runs this task on the main thread: at once when called there, else posted to its queue.
         */
        public void invoke() {
            runOnMainThread(this);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // GL threads

    /**
     * @return the running GL thread of the render pipeline, on which
     * {@link ly.img.android.opengl.canvas.GlObject#queueEvent} events run, or null if none runs
     * (then no GL object of the pipeline holds GL resources).
     */
    @androidx.annotation.Nullable
    public static ly.img.android.opengl.egl.GlThread getGlThread() {
        return ly.img.android.opengl.egl.GlThread.current();
    }

    /**
     * @return the shared thread that draws the texture views, started if it does not run.
     */
    public static ly.img.android.opengl.egl.RenderThread getRenderThread() {
        return ly.img.android.opengl.egl.RenderThread.obtain();
    }

    // ---------------------------------------------------------------------------------------------
    // Export coordination

    private static final Semaphore exportLock = new Semaphore(1, true);

    /**
     * Blocks until no other export runs; one export at a time. May be released from another thread.
     */
    public static void acquireExportLock() {
        exportLock.acquireUninterruptibly();
    }

    public static void releaseExportLock() {
        exportLock.release();
    }

    private static final Object mainThreadWorkLock = new Object();
    private static int pendingMainThreadWork = 0;

    /**
     * Announces work (a headless export) whose result is handed over on the main thread, ending
     * with {@link #finishMainThread()}. Off the main thread it first waits until earlier announced
     * work has finished, so results are handed over one after the other. On the main thread it
     * cannot wait for itself and only announces.
     */
    public static void awaitMainThread() {
        synchronized (mainThreadWorkLock) {
            if (!thisIsUiThread()) {
                boolean interrupted = false;
                while (pendingMainThreadWork > 0) {
                    try {
                        mainThreadWorkLock.wait();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) Thread.currentThread().interrupt();
            }
            pendingMainThreadWork++;
        }
    }

    /**
     * Ends work announced with {@link #awaitMainThread()}.
     */
    public static void finishMainThread() {
        synchronized (mainThreadWorkLock) {
            if (pendingMainThreadWork > 0) pendingMainThreadWork--;
            mainThreadWorkLock.notifyAll();
        }
    }
}
