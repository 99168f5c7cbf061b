package com.alipay.apmobilesecuritysdk.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task runner c runs its owner's queued tasks in order until the queue is empty, then tells the owner. */
@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    @Test
    public void queuedTasksRunInOrderAndTheOwnerIsTold() {
        b owner = new b();
        StringBuilder ran = new StringBuilder();
        owner.running = true;
        owner.c.add(() -> ran.append(1));
        // The null entry is expected to be passed over without ending the run, since 2, 3 and 4
        // must still follow.
        owner.c.add(null);
        owner.c.add(() -> {
            ran.append(2);
            owner.c.add(() -> ran.append(4)); // queued while running: still run by this runner
        });
        owner.c.add(() -> ran.append(3));
        new c(owner).run();
        assertEquals("1234", ran.toString());
        // After the run, both the queue and the running flag are checked on the owner.
        assertTrue(owner.c.isEmpty());
        assertFalse(owner.running);
    }
}
