package com.garnovex.network;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.stubserver.NtripCaster;
import com.garnovex.topdevice.ReceiverSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's login to the cloud RTK relay (the relay address is the setting), against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CloudRtkClientManageTest extends ReceiverSession {
    final NtripCaster relay = new NtripCaster("cloud-user", "secret");

    @After
    public void stopRelay() throws Exception {
        CloudRtkClientManage.getInstance(null).close();
        CloudRtkClientManage.mClientRTKManage = null;
        relay.stop();
    }

    /** Logged in with the cloud account: receiver output goes up, and the relay's #SIC query is answered. */
    @Test
    public void relayLoginForwardsReceiverDataAndAnswersCommands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Perference", Context.MODE_PRIVATE).edit()
                .putString("Config_CloudRtkIP", "127.0.0.1").putInt("Config_CloudRtkPort", relay.start(0)).commit();
        java.lang.reflect.Field settings = ProgramConfigWrapper.class.getDeclaredField("m_ProgramConfig");
        settings.setAccessible(true);
        settings.set(null, null);   // the settings load again
        ProgramConfigWrapper.GetInstance(app).setLoginUserPsw("cloud-user", "secret", "token");

        CloudRtkClientManage.getInstance(app).connectMobile();
        idleUntil(() -> relay.relayed.indexOf("$PSIC,") >= 0, 10000);
        relay.sendToPhone("#SIC,,GET,MOBILE_TRANSPORTATION.MODE\r\n");
        idleUntil(() -> relay.relayed.indexOf("@SIC,,GET,MOBILE_TRANSPORTATION.MODE,OK,0\r\n") >= 0, 10000);
        assertTrue(CloudRtkClientManage.getInstance(null).getStatue());
    }
}
