// Stand-in for the owner class `b` of the Alipay security SDK's task runner `c`
// (com.alipay.apmobilesecuritysdk.f, not served): it keeps the queue c runs, starts c on a
// thread when a task is queued, and is told by c (access$4100) when the queue is empty.
package com.alipay.apmobilesecuritysdk.f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class b {

    /** The queued tasks, run in order by c. */
    final List<Runnable> c = Collections.synchronizedList(new ArrayList<Runnable>());

    /** True while a runner c is working through the queue. */
    boolean running = false;

    /** Queues a task and starts a runner unless one is running. */
    synchronized void a(Runnable task) {
        c.add(task);
        if (!running) {
            running = true;
            new Thread(new c(this)).start();
        }
    }

    /** Called by c when the queue is empty; starts a new runner for a task queued meanwhile. */
    static void access$4100(b owner) {
        synchronized (owner) {
            owner.running = false;
            if (!owner.c.isEmpty()) {
                owner.running = true;
                new Thread(new c(owner)).start();
            }
        }
    }
}
