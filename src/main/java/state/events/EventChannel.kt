package state.events

import android.annotation.SuppressLint
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.EventQueue

/**
 * There is one channel per event name. Accessors are queued separately for synchronous,
 * main-thread and worker delivery.
 */
internal class EventChannel(event: String) {
    private val eventName: String = event
    private val synchronyQueue = EventQueue<StateEventBus>()
    private val mainThreadQueue = EventQueue<StateEventBus>()
    private val workerThreadQueue = EventQueue<StateEventBus>()
    /**
     * Each pending flag allows at most one queued run per mode and ui variant. Repeated dispatches
     * before that run are merged into it.
     */
    private val synchronyPending = AtomicBoolean(false)
    private val synchronyMainPending = AtomicBoolean(false)
    private val workerPending = AtomicBoolean(false)
    private val workerMainPending = AtomicBoolean(false)
    /**
     * The ui and non-ui variants have their own runnables and flags, so a pending run of one
     * variant never absorbs a dispatch of the other.
     */
    private val synchronyRunnable: ThreadUtils.RunnableTask = object : ThreadUtils.RunnableTask() {
        override fun run() {
            callMainThreadAccessors(false)
        }
    }
    private val synchronyMainRunnable: ThreadUtils.RunnableTask = object : ThreadUtils.RunnableTask() {
        override fun run() {
            callMainThreadAccessors(true)
        }
    }
    private val workerRunnable: ThreadUtils.Task = object : ThreadUtils.Task("callWorkerEventsFromMainThread") {
        override fun run() {
            callWorkerThreadAccessors(false)
        }
    }
    private val workerMainRunnable: ThreadUtils.Task = object : ThreadUtils.Task("callWorkerEventsFromMainThread") {
        override fun run() {
            callWorkerThreadAccessors(true)
        }
    }

    /**
     * Add an accessor which needs to be called from the MainThread
     *
     * @param accessor Accessor to be called
     */
    fun addMainThreadAccessor(accessor: StateEventBus) {
        mainThreadQueue.d(accessor)
    }

    /**
     * Add an accessor which needs to be called synchronously
     *
     * @param accessor Accessor to be called
     */
    fun addSynchronyAccessor(accessor: StateEventBus) {
        synchronyQueue.d(accessor)
    }

    /**
     * Add an accessor which needs to be called from the worker thread
     *
     * @param accessor Accessor to be called
     */
    fun addWorkerThreadAccessor(accessor: StateEventBus) {
        workerThreadQueue.d(accessor)
    }

    /**
     * Call all synchronous accessors,
     * then schedule the worker thread accessors and the main thread accessors
     */
    @SuppressLint("WrongThread")
    fun dispatch(ui: Boolean) {
        if (synchronyQueue.i()) {
            try {
                var accessor: StateEventBus?
                var index = 0
                // The loop stops at the first null entry. j() sits in finally, so it still runs if
                // an accessor throws.
                while (null != synchronyQueue.g(index++).also { accessor = it }) {
                    // The return value is ignored. An accessor with a cleared instance is simply
                    // skipped.
                    accessor!!.sendSynchronyEvent(eventName, ui)
                }
            } finally {
                synchronyQueue.j()
            }
        }
        if (ui) {
            // compareAndSet lets only the first dispatch schedule a run. Later ones are dropped
            // until callWorkerThreadAccessors resets the flag.
            if (workerMainPending.compareAndSet(false, true)) {
                if (!ThreadUtils.thisIsUiThread()) {
                    /* Directly run worker event */
                    workerMainRunnable.run()
                } else {
                    /* Post to the worker thread */
                    workerMainRunnable.start()
                }
            }
        } else {
            if (workerPending.compareAndSet(false, true)) {
                if (!ThreadUtils.thisIsUiThread()) {
                    /* Directly run worker event */
                    workerRunnable.run()
                } else {
                    /* Post to the worker thread */
                    workerRunnable.start()
                }
            }
        }
        // Main-thread accessors always go through postToMainThread, whichever branch the worker path
        // took.
        if (ui) {
            if (synchronyMainPending.compareAndSet(false, true)) {
                ThreadUtils.postToMainThread(synchronyMainRunnable)
            }
        } else {
            if (synchronyPending.compareAndSet(false, true)) {
                ThreadUtils.postToMainThread(synchronyRunnable)
            }
        }
    }

    /**
     * Call all MainThread Accessors
     */
    fun callMainThreadAccessors(ui: Boolean) {
        (if (ui) synchronyMainPending else synchronyPending).set(false)
        // The pending flag is reset before the queue is drained. A dispatch that arrives during
        // the drain therefore schedules a new run instead of being lost.
        if (mainThreadQueue.i()) {
            try {
                var accessor: StateEventBus?
                var index = 0
                while (null != mainThreadQueue.g(index++).also { accessor = it }) {
                    accessor!!.sendMainThreadEvent(eventName, ui)
                }
            } finally {
                mainThreadQueue.j()
            }
        }
    }

    /**
     * Call all WorkerThread Accessors
     */
    fun callWorkerThreadAccessors(ui: Boolean) {
        (if (ui) workerMainPending else workerPending).set(false)
        // The flag is reset before draining, for the same reason as in callMainThreadAccessors.
        if (workerThreadQueue.i()) {
            try {
                var accessor: StateEventBus?
                var index = 0
                while (null != workerThreadQueue.g(index++).also { accessor = it }) {
                    accessor!!.sendWorkerEvent(eventName, ui)
                }
            } finally {
                workerThreadQueue.j()
            }
        }
    }
}
