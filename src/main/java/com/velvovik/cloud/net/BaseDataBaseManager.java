/*
 * Supplies one shared monitor object that subclasses and callers synchronize on.
 */
package com.velvovik.cloud.net;

/**
 * 提供一个统一的object锁
 */
public abstract class BaseDataBaseManager {
    protected final Object lock = new Object();

    public Object getLock() {
        return lock;
    }
}
