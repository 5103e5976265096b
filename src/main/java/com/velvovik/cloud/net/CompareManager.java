/*
 * Keeps one CompareManager per mount id in a static map, created lazily under the class lock;
 * release drops the whole map.
 */
package com.velvovik.cloud.net;

import android.util.SparseArray;

public class CompareManager extends BaseDataBaseManager {
    // 每个mount_id对应一个实例,key为mount_id
    private static volatile SparseArray<CompareManager> maps;

    public static final int COMPARE_LIST_SIZE = 1000;
    private int mMountId = 0;

    public CompareManager(int mountId) {
        mMountId = mountId;
    }

    /**
     * Synchronized creation gives one instance per mountId, and later calls with that id return
     * the same object.
     */
    public static CompareManager getInstance(int mountId) {
        if (maps == null) {
            synchronized (CompareManager.class) {
                if (maps == null) {
                    maps = new SparseArray<CompareManager>();
                }
            }
        }

        // The second locked block recreates the map if release cleared it after the first check,
        // so the lookup never sees null.
        synchronized (CompareManager.class) {
            if (maps == null) {
                maps = new SparseArray<CompareManager>();
            }
            if (maps.get(mountId) == null) {
                maps.put(mountId, new CompareManager(mountId));
            }
            return maps.get(mountId);
        }
    }

    public static void release() {
        synchronized (CompareManager.class) {
            // Dropping the map discards every instance, so the next getInstance builds new ones
            // that differ from references handed out earlier.
            maps = null;
        }
    }

    public int getMountId() {
        return mMountId;
    }
}
