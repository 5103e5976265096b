/*
 * Base for cancellable network tasks: subclasses supply run and an id. The pause flag and resume
 * condition share mLock, so resume sets mPaused false and wakes all threads awaiting
 * mResumeCondition in one locked step.
 */
package com.velvovik.library.net;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class NetRunnable implements Runnable
{
    protected boolean mPaused;

    protected ReentrantLock mLock = new ReentrantLock();

    protected Condition mResumeCondition = mLock.newCondition();

    /**
     * Volatile, so a stop set from another thread is seen by the running task without taking the
     * lock.
     */
    public volatile boolean mStop = false;

    public abstract long getRunnableId();

    public boolean isStop()
    {
        return mStop;
    }

    public void pause()
    {
        mLock.lock();
        try
        {
            this.mPaused = true;
        }
        finally
        {
            mLock.unlock();
        }
    }

    public void resume()
    {
        mLock.lock();
        try
        {
            this.mPaused = false;
            mResumeCondition.signalAll();
        }
        finally
        {
            mLock.unlock();
        }
    }

    public void setStop(boolean stop)
    {
        this.mStop = stop;
    }
}
