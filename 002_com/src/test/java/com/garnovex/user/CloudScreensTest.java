/*
 * Walks the cloud pages as a user would, on top of ReceiverSession's connected receiver and the
 * LocalCloud server: a click opens each screen, which is built from the intent the previous one
 * started; form fields are filled by id; the outcome is read from the latest toast, from the
 * values the receiver stored and from DeviceParManage. Bad input is tried first and must leave the
 * receiver untouched, before the valid submit that sets CLOUD.WORKPARA. The sign-up test passes
 * the mobile-number, check-code and password checks in turn, up to the server's refusal.
 */
package com.garnovex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.CloudServiceEvent;
import com.garnovex.net.LocalCloud;
import com.garnovex.setting.SettingPageItemCloudServiceSettingActivity;
import com.garnovex.setting.SettingUserPageManageActivity;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.R;
import com.garnovex.topdevice.ReceiverSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The receiver manager's cloud pages, reached from the user hub: the receiver's cloud service
 * address goes to the receiver (stand-in) and comes back into the form; the sign-up page checks
 * its form, gets a check code (no SMS) and posts to the replacement server, which opens no accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest extends ReceiverSession {

    /**
     * Sets the text of an EditText found by id on the given screen.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void cloudServiceAddressIsStoredInTheReceiver() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalCloud.start(app);
        SettingUserPageManageActivity hub = Robolectric.buildActivity(SettingUserPageManageActivity.class).setup().get();
        hub.findViewById(R.id.layoutReceiverCloudSetting).performClick();
        // The intent the hub started builds the next screen, so it gets the same extras.
        Intent open = shadowOf(hub).getNextStartedActivity();
        UserPageManageCloudSetting cloud = Robolectric.buildActivity(UserPageManageCloudSetting.class, open).setup().get();
        cloud.findViewById(R.id.layoutCloudService).performClick();
        open = shadowOf(cloud).getNextStartedActivity();
        assertEquals(SettingPageItemCloudServiceSettingActivity.class.getName(), open.getComponent().getClassName());
        SettingPageItemCloudServiceSettingActivity page =
                Robolectric.buildActivity(SettingPageItemCloudServiceSettingActivity.class, open).setup().get();

        type(page, R.id.editTextSettingRtkNetConfigIpContent, "127.0.0.1");
        type(page, R.id.editTextSettingRtkNetConfigPortContent, "3050");
        type(page, R.id.editTextSettingRtkNetConfigUserContent, "rover7");
        page.findViewById(R.id.buttonConnect).performClick();
        // A blank password is refused with a toast before anything reaches the receiver.
        assertEquals(app.getString(R.string.PassWdCanNotIsNull), ShadowToast.getTextOfLatestToast());
        assertFalse(receiver.values.containsKey("CLOUD.WORKPARA"));

        type(page, R.id.editTextSettingRtkNetConfigPasswordContent, "pw");
        // A port beyond any valid range is rejected with the format toast; again nothing is sent.
        type(page, R.id.editTextSettingRtkNetConfigPortContent, "99999999999");
        page.findViewById(R.id.buttonConnect).performClick();
        assertEquals(app.getString(R.string.IpOrPortFormateIsUnValid), ShadowToast.getTextOfLatestToast());
        assertFalse(receiver.values.containsKey("CLOUD.WORKPARA"));

        type(page, R.id.editTextSettingRtkNetConfigPortContent, "3050");
        page.findViewById(R.id.buttonConnect).performClick();
        // The receiver answers asynchronously; the callback event marks that the setting was
        // stored.
        await(CloudServiceEvent.CloudServiceCallBackEvent.class, null, 10000);
        // The receiver holds one pipe-separated value with the address, port, user and the
        // password as a lowercase SHA digest from getSHA.
        assertEquals("OFF|ON|127.0.0.1|3050|rover7|" + ControlDataSourceGlobalUtil.getSHA("pw").toLowerCase() + "|2|ON|OFF",
                receiver.values.get("CLOUD.WORKPARA"));
        // The setting is read back, so DeviceParManage and the form show what the receiver holds.
        assertEquals("127.0.0.1", DeviceParManage.GetInstance().GetCloudServiceIP());
        assertEquals(3050, DeviceParManage.GetInstance().GetCloudServicePort());
        assertEquals("3050", ((TextView) page.findViewById(R.id.editTextSettingRtkNetConfigPortContent)).getText().toString());
    }

    @Test
    public void cloudServiceStatusSixIsShownAsAccepted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The page is built so that it is there to show the status toast.
        Robolectric.buildActivity(SettingPageItemCloudServiceSettingActivity.class).setup();
        // The status the receiver will report; the page shows 6 as accepted.
        receiver.values.put("CLOUD.STATUS", "6");
        DeviceParManage.GetInstance().GetCloudServiceStatue();
        await(CloudServiceEvent.CloudServiceSatusEvent.class, null, 10000);
        assertEquals(app.getString(R.string.VALIDATE_SUCCED), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpChecksTheFormAndIsRefusedByTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalCloud.start(app);
        UserRegisterActivity signUp = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        type(signUp, R.id.editTextUserRgt, "newsurveyor");
        type(signUp, R.id.editTextPswRgt, "secret1");
        type(signUp, R.id.editTextPsw02Rgt, "secret2");
        type(signUp, R.id.editTextPsw03Mobile, "1380000");
        signUp.findViewById(R.id.Register).performClick();
        // The passwords also differ here, yet the mobile toast shows, so the seven-digit number is
        // checked first.
        assertEquals(app.getString(R.string.erroMobile), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.editTextPsw03Mobile, "13800000000");
        signUp.findViewById(R.id.btGetMobileCode).performClick();
        LocalCloud.await(() -> app.getString(R.string.getMobileSuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.getMobileSuccess), ShadowToast.getTextOfLatestToast());
        // After a code request the button stays disabled.
        assertFalse(signUp.findViewById(R.id.btGetMobileCode).isEnabled());
        // With the code obtained, the mismatched passwords are now what stops the sign-up.
        signUp.findViewById(R.id.Register).performClick();
        assertEquals(app.getString(R.string.PasswordNotSame), ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.editTextPsw02Rgt, "secret1");
        signUp.findViewById(R.id.Register).performClick();
        // The server's refusal text is shown as the toast.
        LocalCloud.await(() -> "sign-up is closed on this server".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("sign-up is closed on this server", ShadowToast.getTextOfLatestToast());
        // A refusal keeps the sign-up page open; only the return link closes it.
        assertFalse(signUp.isFinishing());
        signUp.findViewById(R.id.TextViewReturnLogin).performClick();
        assertTrue(signUp.isFinishing());
        // Stops the countdown the code request started, so its timer does not run into later
        // tests.
        com.garnovex.task.UserCloudRegisterCheckCodeManager.getInstance().stopTiming();
    }
}
