/*
 * Sends feedback with one attached log through FeedBackManager to the server LocalCloud runs,
 * waits for the listener's callback, then asks for the feedback list and checks its newest entry;
 * last, it points the server setting at a closed port and expects a failure callback. The send
 * reports through the OnFeekBackManagerListener callbacks, and the list arrives as an EventBus
 * event caught by ListSubscriber. LocalCloud.await polls each result, since both come back off the
 * test thread.
 */
package com.garnovex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.garnovex.config.ItemAliases;
import com.garnovex.net.LocalCloud;
import com.garnovex.request.FeedbackRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feedback with a log file goes to the replacement server and comes back in the feedback list
 * with the description as the question; with the server unreachable the sender reports failure.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackManagerTest {
    /**
     * Receives the feedback list on the main thread: the item's name holds the list as JSON text,
     * and json stays null until the event arrives.
     */
    public static class ListSubscriber {
        public String json;

        public void onEventMainThread(ItemAliases.AliasNamedItem item) {
            json = item.getName();
        }
    }

    /**
     * Holds null until a callback fires, then true for success and false for failure, so the waits
     * can tell "no answer yet" from a failed send.
     */
    private static class Listener implements FeedBackManager.OnFeekBackManagerListener {
        Boolean sent;

        @Override
        public void OnSendSuccess() {
            sent = true;
        }

        @Override
        public void OnSendFailed() {
            sent = false;
        }
    }

    @Test
    public void feedbackIsSentAndListed() throws Exception {
        // a fresh manager: the feedback screen leaves it an earlier test's context, whose server setting it would use
        java.lang.reflect.Field only = FeedBackManager.class.getDeclaredField("s_feedBackManager");
        only.setAccessible(true);
        // Clearing the static instance makes the next GetInstance build a manager with this test's
        // context.
        only.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        File root = LocalCloud.start(context);
        File log = new File(root, "receiver.log");
        Files.write(log.toPath(), "no fix after 10 min".getBytes());
        final Listener listener = new Listener();
        FeedBackManager.GetInstance().SetFeedBackListener(listener);

        FeedBackManager.GetInstance().SendFeedBack(new ArrayList<>(Arrays.asList(log.getPath())), "Position drifts", "surveyor@example.org");
        LocalCloud.await(() -> listener.sent != null);
        assertEquals(Boolean.TRUE, listener.sent);

        final ListSubscriber subscriber = new ListSubscriber();
        // Registered before configure so the list event cannot be posted before anyone listens.
        EventBus.getDefault().register(subscriber);
        FeedbackRequest.configure("A91000000000000000");
        LocalCloud.await(() -> subscriber.json != null);
        EventBus.getDefault().unregister(subscriber);
        assertNotNull(subscriber.json);
        JSONArray list = new JSONArray(subscriber.json);
        // The feedback just sent is expected at the end of the list, after any entries the server
        // already holds.
        JSONObject last = list.getJSONObject(list.length() - 1);
        assertEquals("Position drifts", last.getJSONObject("ask").getString("message"));
        assertEquals("surveyor@example.org", last.getString("contract"));
        // One attachment, the receiver.log written above.
        assertEquals(1, last.getInt("attachments"));

        // Reset so the next wait sees the second send's callback, not the first one's.
        listener.sent = null;
        LocalCloud.pointAtClosedPort(context);
        FeedBackManager.GetInstance().SendFeedBack(new ArrayList<String>(), "Again", "");
        LocalCloud.await(() -> listener.sent != null);
        assertEquals(Boolean.FALSE, listener.sent);
        // Restarting LocalCloud puts the server setting back for later tests.
        LocalCloud.start(context);
    }
}
