/*
 * Runs network tasks on two pauseable pools. Type 0 tasks go to a pool of one to two threads; all
 * other types go to a single-thread sync pool; each pool has a queue of 100. A task rejected by a
 * full pool is parked in an unbounded overflow queue, and every 100 ms a scheduler thread moves
 * one task from each overflow queue back into its pool. Tasks are also recorded by id in static
 * maps, so they can be paused, resumed, stopped or removed. Pausing sets the pool's flag, so tasks
 * that have not started wait, and calls pause on every recorded task.
 */
package com.velvovik.cloud.net;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.net.NetRunnable;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    /**
     * Concurrent queues, because rejection handlers add from the submitting threads while the
     * dispatcher polls from the scheduler thread.
     */
    private Queue<NetRunnable> taskQueue = new ConcurrentLinkedQueue<NetRunnable>();

    private Queue<NetRunnable> taskSyncQueue = new ConcurrentLinkedQueue<NetRunnable>();


    // 可用核心线程
    private static final int CORE_TRANSFORM_POOL_SIZE = 1;
    // 任务调度周期(毫秒)
    private static final int TASK_QOS_PERIOD = 100;
    // 最大线程
    private static final int MAX_TRANSFORM_POOL_SIZE = 2;
    //存活时间(单位为秒)
    private static final int KEEP_ALIVE_TIME = 100;
    //工作队列大小
    private static final int WORK_QUEUE_SIZE = 100;
    // 自动同步核心线程
    private static final int CORE_SYNC_POOL_SIZE = 1;
    //自动同步最大线程
    private static final int MAX_SYNC_POOL_SIZE = 1;

    /**
     * Every rejected runnable is cast to NetRunnable, so only NetRunnable tasks may be submitted
     * to these pools.
     */
    final RejectedExecutionHandler taskRejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            //添加任务队列
            taskQueue.offer((NetRunnable) r);
        }
    };

    final RejectedExecutionHandler syncTaskRejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            //添加后台同步队列
            taskSyncQueue.offer((NetRunnable) r);
        }
    };


    /**
     * This runs every 100 ms and moves at most one parked task of each pool back, about 10 per
     * second. If the pool is still full, execute rejects the task again and it goes to the tail of
     * its queue.
     */
    final Runnable taskDispatcher = new Runnable() {
        public void run() {
            // Checking and then polling works because the dispatcher is the only code here that
            // polls these queues.
            if (hasMoreAcquire()) {
                //执行一个任务
                taskExecutor.execute(taskQueue.poll());
            }
            if (!taskSyncQueue.isEmpty()) {
                syncTaskExecutor.execute(taskSyncQueue.poll());
            }
        }
    };

    private boolean hasMoreAcquire() {
        return !taskQueue.isEmpty();
    }

    /**
     * One scheduler thread; it reuses the value 1 of CORE_TRANSFORM_POOL_SIZE.
     */
    final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(CORE_TRANSFORM_POOL_SIZE);
    /**
     * Scheduling starts with no delay while the executor fields below are still being set. The
     * dispatcher touches them only when an overflow queue has items, and that can only happen
     * after the executors exist.
     */
    final ScheduledFuture<?> dispatchFuture = scheduler.scheduleAtFixedRate(taskDispatcher, 0, TASK_QOS_PERIOD, TimeUnit.MILLISECONDS);

    /**
     * Worked example of when a task overflows: the first task starts the core thread, the next 100
     * fill the queue, and the next starts the second thread. With none finished, task 103 is
     * rejected and goes to taskQueue.
     */
    final PauseableThreadPoolExecutor taskExecutor = new PauseableThreadPoolExecutor(CORE_TRANSFORM_POOL_SIZE, MAX_TRANSFORM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(WORK_QUEUE_SIZE), taskRejectHandler);
    /**
     * With one thread and a queue of 100, task 102 overflows when none has finished.
     */
    final PauseableThreadPoolExecutor syncTaskExecutor = new PauseableThreadPoolExecutor(CORE_SYNC_POOL_SIZE, MAX_SYNC_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(WORK_QUEUE_SIZE), syncTaskRejectHandler);

    /**
     * 添加执行任务
     *
     * @param key  任务id
     * @param task 任务
     * @param type 任务类型, 0为普通任务, 其他为自动同步任务
     */
    public void addExecuteTask(long key, NetRunnable task, int type) {
        if (task != null) {
            if (type == 0) {
                // The task is recorded before execute. A repeated key replaces the earlier entry,
                // and that earlier task still runs but can no longer be paused or removed by id.
                // Entries leave the map only through removeTask or removeAllTask.
                mHashMap.put(key, task);
                this.taskExecutor.execute(task);
            } else {
                mSyncHashMap.put(key, task);
                this.syncTaskExecutor.execute(task);
            }
        }
    }

    /**
     * 查看是否暂停
     *
     * @return true暂停
     */
    public boolean isPause() {
        // True only when both pools are paused. Pausing only the sync pool still gives false.
        return this.taskExecutor.isPause() && syncTaskExecutor.isPause();
    }

    /**
     * 暂停所有任务
     */
    public void pauseAllTask() {
        // Pausing the pool holds back tasks that have not started, and pause is then called on
        // every recorded task, including ones already running.
        this.taskExecutor.pause();
        if (mHashMap.size() > 0) {
            Collection<NetRunnable> data = mHashMap.values();
            for (NetRunnable runnable : data) {
                runnable.pause();
            }
        }
        pauseSyncTask();
    }

    /**
     * 暂停自动同步
     */
    public void pauseSyncTask(){
        this.syncTaskExecutor.pause();
        if (mSyncHashMap.size() > 0) {
            Collection<NetRunnable> data = mSyncHashMap.values();
            for (NetRunnable runnable : data) {
                runnable.pause();
            }
        }
    }

    /**
     * 删除所有后台任务
     * @param type 任务使用范围
     */
    public void removeAllTask(int type) {
        // Each recorded task is marked stopped and removed from the map, but it is not taken out
        // of the pool or overflow queues.
        if (type == 0) {
            if (mHashMap.size() > 0) {
                Collection<NetRunnable> data = mHashMap.values();
                for (Iterator<NetRunnable> iter = data.iterator(); iter.hasNext(); ) {
                    NetRunnable runnable = iter.next();
                    runnable.setStop(true);
                    iter.remove();
                }
            }
        } else {
            if (mSyncHashMap.size() > 0) {
                Collection<NetRunnable> data = mSyncHashMap.values();
                for (Iterator<NetRunnable> iter = data.iterator(); iter.hasNext(); ) {
                    NetRunnable runnable = iter.next();
                    runnable.setStop(true);
                    iter.remove();
                }
            }
        }
    }

    /**
     * Static, so these maps are shared by every ThreadPoolManager instance, while each instance
     * has its own pools.
     */
    private static final HashMap<Long, NetRunnable> mHashMap = new HashMap<Long, NetRunnable>();
    private static final HashMap<Long, NetRunnable> mSyncHashMap = new HashMap<Long, NetRunnable>();

    /**
     * 删除实现Runnable的网络请求
     *
     * @param key  任务id
     * @param type 任务类型
     */
    public void removeTask(long key, int type) {
        DebugFlag.logInfo("ThreadPoolManager", "removeTask ");
        if (type == 0) {
            NetRunnable netRunnable = mHashMap.remove(key);
            if (netRunnable != null) {
                netRunnable.setStop(true);
                // ThreadPoolExecutor.remove succeeds only while the task is still in the pool
                // queue. It returns false once the task has started or while it sits in the
                // overflow queue; setStop is the only signal in those cases.
                DebugFlag.logInfo("ThreadPoolManager", "threadPool removeTask  ret is:" + taskExecutor.remove(netRunnable) + " id: " + key);
            } else {
                DebugFlag.logInfo("ThreadPoolManager", "removeTask  NetRunnable == null");
            }
        } else {
            NetRunnable netRunnable = mSyncHashMap.remove(key);
            if (netRunnable != null) {
                netRunnable.setStop(true);
                DebugFlag.logInfo("ThreadPoolManager", "syncThreadPool removeTask  ret is:" + syncTaskExecutor.remove(netRunnable));
            } else {
                DebugFlag.logInfo("ThreadPoolManager", "removeTask  NetRunnable == null");
            }
        }

    }

    /**
     * Clears the pool pause so waiting workers go on, then resumes every recorded task, then does
     * the same for the sync pool.
     */
    public void resumeAllTask() {
        this.taskExecutor.resume();
        if (mHashMap.size() > 0) {
            Collection<NetRunnable> data = mHashMap.values();
            for (NetRunnable runnable : data) {
                runnable.resume();
            }
        }

        CustomApplication application = CustomApplication.getInstance();
        boolean isWifi = Util.isNetworkWifi(application);

        if (!isWifi) {
            YKConfig.getSyncMountCheck(application, "SyncWifi").booleanValue();
        }

        resumeSyncTask();
    }

    /**
     * 恢复自动同步
     */
    public void resumeSyncTask() {
        this.syncTaskExecutor.resume();
        if (mSyncHashMap.size() > 0) {
            Collection<NetRunnable> data = mSyncHashMap.values();
            for (NetRunnable runnable : data) {
                runnable.resume();
            }
        }
    }

    /**
     * Reports only the sync pool's flag, unlike isPause, which needs both pools paused.
     */
    public boolean syncIsPause() {
        return this.syncTaskExecutor.isPause();
    }
}
