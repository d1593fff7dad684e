package com.garnovex.autocollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The render queue as the area layer feeds it: each shape offered reaches the drawing listener, which then hears the queue ran dry; shutdown ends both workers. */
public class RenderQueueTest {
    @Test
    public void everyOfferedItemIsDrawnAndTheQueueReportsIdle() throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        TaskQueueManager queue = new TaskQueueManager(10);
        List<Integer> drawn = Collections.synchronizedList(new ArrayList<>());
        boolean[] idle = {false};
        queue.setListener(new TaskQueueManager.ItemListener() {
            @Override public void onItemReady(TaskQueueManager.QueueItem item) { drawn.add(item.priority); }
            @Override public void onComplete(boolean success) { idle[0] = success; }
        });
        for (int i = 0; i < 5; i++) {
            TaskQueueManager.QueueItem item = new TaskQueueManager.QueueItem();
            item.setPriority(i);
            assertTrue(queue.enqueue(item));
        }
        for (int i = 0; i < 250 && drawn.size() < 5; i++)
            Thread.sleep(20);
        Set<Thread> workers = new HashSet<>(Thread.getAllStackTraces().keySet());
        workers.removeAll(before);
        queue.shutdown();
        for (Thread t : workers)       // the feeder and the drawing worker both end at shutdown
            if (Arrays.toString(t.getStackTrace()).contains("autocollect")) {
                t.join(2000);
                assertFalse(t.isAlive());
            }
        Collections.sort(drawn);
        assertEquals(List.of(0, 1, 2, 3, 4), drawn);
        assertTrue(idle[0]);
    }
}
