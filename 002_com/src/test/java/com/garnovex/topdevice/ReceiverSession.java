/*
 * Base class for Robolectric tests that need a connected receiver: before each test it clears the
 * singletons, builds the managers, starts the receiver object on a free port, links to it over TCP
 * and waits for the data-link and RTK-fix events; after each test it disconnects and clears the
 * singletons again. Every EventBus event lands in events through onEvent(Object). await and
 * idleUntil poll that list or a condition while running the main looper, which is where
 * main-thread handlers deliver.
 */
package com.garnovex.topdevice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.garnovex.db.SelfDbManager;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.MainUIEvent;
import com.garnovex.network.CorsClientManage;
import com.garnovex.register.RegisterManage;
import com.garnovex.southgnssserver.ProgramConfigWrapper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import standin.GnssReceiverStandIn;

/** Test helper: the receiver manager connected over Wi-Fi to the receiver stand-in, with a fix, every event kept. */
public abstract class ReceiverSession {
    /**
     * Predicate on an awaited event; await takes null to accept any event of the type.
     */
    public interface Check<T> { boolean ok(T event); }

    /**
     * Copy-on-write because events are added on posting threads while await iterates on the test
     * thread.
     */
    protected final List<Object> events = new CopyOnWriteArrayList<Object>();
    protected final GnssReceiverStandIn receiver = new GnssReceiverStandIn(31.1020576, 121.3127572, 22.0);
    protected TopDeviceManage device;

    /**
     * With a parameter of type Object, EventBus hands this method every posted event.
     */
    public void onEvent(Object event) { events.add(event); }

    /** The singletons keep another test's application and licence dates: start them afresh. */
    public static void resetSingletons() throws Exception {
        // Any static field whose type is its own class is taken as the instance holder and nulled,
        // so the next GetInstance builds against the current application.
        for (Class<?> c : new Class<?>[]{TopDeviceManage.class, DeviceParManage.class, RegisterManage.class, ProgramConfigWrapper.class, CorsClientManage.class, SelfDbManager.class, com.garnovex.customs.LoginRegisterManager.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
    }

    @Before
    public void connectReceiver() throws Exception {
        resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        ProgramConfigWrapper.GetInstance(app);
        SelfDbManager.getInstance(app);
        // A licence date far ahead keeps the registration check from ending the session.
        RegisterManage.GetInstance(app).SetLimitDate(2099, 12, 31);
        RegisterManage.GetInstance(null).setFunction(22);
        device = TopDeviceManage.GetInstance(app, (LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        CorsClientManage.GetInstance();
        EventBus.getDefault().register(this);
        receiver.interval = 200;
        // Port 0 lets the system pick a free port, which start returns.
        int port = receiver.start(0);
        device.GetAvailableLikner();
        device.SetSelectedDataLikner(2);
        // The address must be known as a network device before SetSelectedDevice can pick it.
        TCPSocketTopIO.AddNetworkDevice("127.0.0.1:" + port);
        device.SetSelectedDevice("127.0.0.1:" + port);
        device.startMockLocation();
        device.Connect();
        await(MainUIEvent.DeviceCurDataLinkEvent.class, null, 15000);
        await(MainUIEvent.GnssSolutionStateEvent.class, e -> e.getState().equals("ST_RTK_FIX"), 5000);
    }

    @After
    public void disconnectReceiver() throws Exception {
        // Unregistered first so that events from the teardown are not collected.
        EventBus.getDefault().unregister(this);
        CorsClientManage.GetInstance().Close();
        device.Disconnect(false);
        receiver.stop();
        resetSingletons();
    }

    /** Waits for an event of the type that passes the check (null: any), running the main thread's tasks. */
    @SuppressWarnings("unchecked")
    protected <T> T await(Class<T> type, Check<T> check, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(50)) {
            // Idling the main looper each pass delivers events the managers post to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            for (Object e : events)
                if (type.isInstance(e) && (check == null || check.ok((T) e))) {
                    shadowOf(Looper.getMainLooper()).idle();   // the screens' main-thread handlers
                    return (T) e;
                }
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no " + type.getSimpleName() + " in " + events);
        }
    }

    /** Runs the main thread's delayed tasks (such as a 10 s resend) until the condition holds. */
    protected void idleUntil(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !condition.call(); Thread.sleep(50)) {
            // Each pass moves the looper's clock on by one second, so a task delayed 10 s runs
            // after about ten passes, roughly half a second of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met; events " + events);
        }
    }
}
