/*
 * Holds the permission that senders need for the receivers registered with it.
 */
package com.velvovik.cloud;

/**
 * 记录 xml中的 permission
 */
public final class Manifest {
    public static final class permission {
        public static final String yunku3 = "broadcast.permission.yunku3";
    }
}
