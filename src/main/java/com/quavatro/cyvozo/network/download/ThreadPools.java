/*
 * Hands out the executor on which DownloadTask runs downloads. The static supplier is memoized and
 * synchronized, so every ThreadPools instance shares one pool. The pool is built on first use with
 * a count of 2 and a thread factory named with the DownloadThreadPools- prefix.
 */
package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.base.utils.concurrent.ExecutorFactory;
import com.quavatro.cyvozo.base.utils.concurrent.InkeThreadFactory;
import com.quavatro.cyvozo.base.utils.concurrent.TaskExecutor;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;

public class ThreadPools {

    private static final Supplier2<TaskExecutor> threadPoolSupplier =
            Suppliers.synchronizedSupplier((Suppliers.memoize(new Supplier2<TaskExecutor>() {
                @Override
                public TaskExecutor get() {
                    return createThreadPool();
                }

                public TaskExecutor createThreadPool() {
                    int count = 2;
                    final TaskExecutor pool = ExecutorFactory.newThreadPool(count,
                            new InkeThreadFactory("DownloadThreadPools-", 10, false));
                    return pool;
                }
            })));

    /**
     * 下载线程池
     */
    public TaskExecutor getThreadPool() {
        // Concurrent first calls still create only one pool.
        return threadPoolSupplier.get();
    }
}
