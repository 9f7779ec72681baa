/*
 * Runs queued Runnables in FIFO order on the background or network pool, with at most maxRunning
 * at once. enqueue appends under the queue's lock, then scheduleNext takes the head and counts it
 * as running. Each task is wrapped, so when it ends, even by throwing, the count drops and the
 * next task is started. The lock guards mWaiting, mRunning and mExecuted; tasks are posted and run
 * outside it.
 */
package support.vx.util;

import java.util.LinkedList;

import support.vx.thread.ThreadPoolFactory;

/**
 * 任务队列
 * <br/>任务按加入的先后执行，同时执行的任务数不超过上限，任务在对应类型的线程池线程中执行
 */
public class TaskQueue {

    /**
     * 执行任务的线程类型
     */
    public enum Type {
        /** 后台线程池 */
        BACKGROUND,
        /** 网络线程池 */
        NETWORK
    }

    private final Type mType;
    private final int mMaxRunning;
    private final LinkedList<Runnable> mWaiting = new LinkedList<Runnable>();
    private int mRunning;
    private long mExecuted;

    /**
     * @param type       线程类型
     * @param maxRunning 同时执行的任务数上限
     */
    public TaskQueue(Type type, int maxRunning) {
        if (type == null || maxRunning < 1) {
            throw new IllegalArgumentException("TaskQueue type:" + type + ", maxRunning:" + maxRunning);
        }
        mType = type;
        mMaxRunning = maxRunning;
    }

    /**
     * 加入任务，有空闲位置时立即开始执行
     */
    public void enqueue(Runnable runnable) {
        synchronized (this) {
            mWaiting.addLast(runnable);
        }
        // The capacity check happens inside scheduleNext under the lock, so concurrent enqueue
        // calls cannot start more than mMaxRunning tasks.
        scheduleNext();
    }

    private void scheduleNext() {
        Runnable next;
        synchronized (this) {
            if (mRunning >= mMaxRunning || mWaiting.isEmpty()) {
                return;
            }
            next = mWaiting.removeFirst();
            // The slot is reserved before the lock is released, so another thread already sees it
            // as taken.
            mRunning++;
        }
        final Runnable task = next;
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // 一个任务结束(包括抛出异常)后，空出的位置交给下一个任务
                    synchronized (TaskQueue.this) {
                        mRunning--;
                        mExecuted++;
                    }
                    // Each finished task starts at most one successor, which keeps the running
                    // count at the limit while tasks are waiting.
                    scheduleNext();
                }
            }
        };
        if (mType == Type.NETWORK) {
            ThreadPoolFactory.postNetworkRunnable(wrapper);
        } else {
            ThreadPoolFactory.postBackgroundRunnable(wrapper);
        }
    }

    /**
     * The counts are appended while holding the lock, so running, waiting and done all come from
     * one consistent moment.
     */
    public synchronized void printDetail(StringBuilder stringBuilder) {
        stringBuilder.append("--TaskQueue " + mType + "--\n");
        stringBuilder.append("--执行中任务数:" + mRunning + "/" + mMaxRunning + "--\n");
        stringBuilder.append("--等待中任务数:" + mWaiting.size() + "--\n");
        stringBuilder.append("--已完成任务数:" + mExecuted + "--\n");
        stringBuilder.append("--TaskQueue " + mType + "--end\n");
    }
}
