package com.alipay.apmobilesecuritysdk.f;

/**
 * Runs the owner's queued tasks one after another until the queue is empty.
 */
final class c implements Runnable {
    final b owner;

    c(b owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            android.os.Process.setThreadPriority(0);

            while (!owner.c.isEmpty()) {
                Runnable currTask = owner.c.get(0);
                owner.c.remove(0);
                if (currTask != null) {
                    currTask.run();
                }
            }
        } catch (Exception e) {
        } finally {
            b.access$4100(owner);
        }

    }
}
