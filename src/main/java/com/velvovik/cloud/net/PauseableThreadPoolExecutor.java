/*
 * Holds each worker back before it starts a task while a pause flag is set, and lets it go once
 * the flag is cleared. pause and resume change the flag under one lock, and beforeExecute waits on
 * a condition of that lock. Tasks that have already started are not stopped by pause; only tasks
 * that have not yet started wait.
 */
package com.velvovik.cloud.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 暂停线程池 拥有暂停恢复功能的线程池
 */
public class PauseableThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * 是否暂停
     */
    private volatile boolean isPaused;

    /**
     * 对象锁
     */
    private ReentrantLock mPauseLock = new ReentrantLock();

    /**
     * 条件参数
     */
    private Condition mUnpaused = mPauseLock.newCondition();

    /**
     * PauseableThreadPoolExecutor构造函数
     *
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime   存活时间
     * @param unit            时间单位
     * @param workQueue       工作队列
     * @param handler         添加失败操作
     */
    public PauseableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    /**
     * 执行任务前操作, 暂停时在此等待恢复
     *
     * @param t 执行任务的线程
     * @param r 将要执行的任务
     */
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // The parent hook runs first, then the worker blocks here before the task body runs.
        super.beforeExecute(t, r);
        mPauseLock.lock();
        try {
            // This is a loop and not an if, so a spurious wakeup, or a pause set again before the
            // worker gets the lock back, sends the worker back to waiting.
            while (isPaused)
                mUnpaused.await();
        } catch (InterruptedException ie) {
            // This puts back the interrupt that await cleared. beforeExecute then returns
            // normally, so the task goes ahead with the thread marked as interrupted.
            t.interrupt();
        } finally {
            mPauseLock.unlock();
        }
    }

    /**
     * 是否暂停
     *
     * @return 是否暂停
     */
    public boolean isPause() {
        // This is a volatile read taken without the lock, so it may already be stale when the
        // caller uses it.
        return isPaused;
    }

    /**
     * 暂停
     */
    public void pause() {
        mPauseLock.lock();
        try {
            // No signal is needed when pausing. Workers only look at the flag when they next reach
            // beforeExecute.
            isPaused = true;
        } finally {
            mPauseLock.unlock();
        }
    }

    /**
     * 恢复
     */
    public void resume() {
        mPauseLock.lock();
        try {
            // The flag is cleared and signalAll is called under the same lock as await. A worker
            // therefore cannot see the old value and then miss the wakeup.
            isPaused = false;
            mUnpaused.signalAll();
        } finally {
            mPauseLock.unlock();
        }
    }

}
