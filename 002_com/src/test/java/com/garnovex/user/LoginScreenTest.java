package com.garnovex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.control.GpsReceiver;
import com.garnovex.could.UserAccount;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.net.LocalCloud;
import com.garnovex.setting.SettingUserPageManageActivity;
import com.garnovex.southgnssserver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The survey part's user hub opens the receiver manager's login screen by its action; a wrong
 * password is refused there, the replacement server's user logs in and the hub then shows the
 * account. The login screen's link opens the sign-up page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /** The hub's account and receiver-link singletons keep the context of the test that made them. */
    @Before
    @After
    public void dropSingletons() throws Exception {
        com.garnovex.topdevice.ReceiverSession.resetSingletons();
        com.garnovex.project.ProjectJobsTest.dropSingletons();
        for (Class<?> c : new Class<?>[]{UserAccount.class, GpsReceiver.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void hubLogsInThroughTheLoginScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalCloud.start(app);

        SettingUserPageManageActivity hub = Robolectric.buildActivity(SettingUserPageManageActivity.class,
                new Intent(app, SettingUserPageManageActivity.class)).setup().get();
        hub.findViewById(R.id.textviewUser).performClick();
        ShadowActivity.IntentForResult open = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(100, open.requestCode);
        assertEquals("GARNOVEX_USER_LOGIN_MANAGE", open.intent.getAction());
        assertNotNull(app.getPackageManager().resolveActivity(open.intent, 0));
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, open.intent).setup().get();

        ((EditText) login.findViewById(R.id.editTextUser)).setText(LocalCloud.USER);
        ((EditText) login.findViewById(R.id.editTextPsw)).setText("guess");
        login.findViewById(R.id.Login).performClick();
        LocalCloud.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.TextViewRegister).performClick();
        assertEquals(UserRegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        ((EditText) login.findViewById(R.id.editTextPsw)).setText(LocalCloud.PASSWORD);
        login.findViewById(R.id.Login).performClick();
        LocalCloud.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        shadowOf(hub).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals(LocalCloud.USER, ((TextView) hub.findViewById(R.id.textviewUser)).getText().toString());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.buttonExit).getVisibility());
        assertTrue(hub.findViewById(R.id.SynchronizationDatasSetting).getVisibility() == View.VISIBLE);

        // log out, confirmed: the hub hides sync and log-out again
        hub.findViewById(R.id.buttonExit).performClick();
        ((CustomAlertDialog2) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.GONE, hub.findViewById(R.id.buttonExit).getVisibility());
        assertEquals(hub.getString(R.string.LoginText), ((TextView) hub.findViewById(R.id.textviewUser)).getText().toString());
    }

    /** Backing out of the login screen logs nobody in, not even the account kept from before. */
    @Test
    public void backingOutOfTheLoginScreenLogsNobodyIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalCloud.start(app);
        // the survey part is logged out; the receiver manager still keeps an earlier account
        com.garnovex.basiccommon.BasicConfig.getInstance(app);
        app.getSharedPreferences("Perference", Context.MODE_MULTI_PROCESS).edit()
                .putString("Config_LoginUser", LocalCloud.USER).putString("Config_LoginPsw", LocalCloud.PASSWORD).commit();
        SettingUserPageManageActivity hub = Robolectric.buildActivity(SettingUserPageManageActivity.class,
                new Intent(app, SettingUserPageManageActivity.class)).setup().get();
        hub.findViewById(R.id.textviewUser).performClick();
        ((CustomAlertDialog2) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowActivity.IntentForResult open = shadowOf(hub).getNextStartedActivityForResult();
        shadowOf(hub).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        assertEquals(hub.getString(R.string.LoginText), ((TextView) hub.findViewById(R.id.textviewUser)).getText().toString());
        assertEquals(View.GONE, hub.findViewById(R.id.buttonExit).getVisibility());
    }
}
