package gnss.ntrip.client;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import serial.port.AckChecker;

@RunWith(RobolectricTestRunner.class)
public class XposClientTest {
    /** A second start while the baud-rate check is still running keeps the one detector. */
    @Test
    public void secondBaudRateDetectWhileCheckingStartsNoSecondDetector() {
        final CountDownLatch release = new CountDownLatch(1);
        XposClient client = new XposClient(RuntimeEnvironment.getApplication());
        client.solutionManager = new PvtSolver() {
            @Override
            public boolean ackIsOk(String serialPortPath, int baudRate) {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                return false;
            }
        };
        client.startBaudrateDetect();
        AckChecker first = client.mBaudRateDetect;
        client.startBaudrateDetect();
        assertSame(first, client.mBaudRateDetect);
        release.countDown();
    }
}
