/*
 * Runs the account flow against LocalCloud, started in-process. Requests finish asynchronously, so
 * each step waits with LocalCloud.await until its effect shows. Binding and rights results arrive
 * through the sync listener in call order, so results indexes 0, 1 and 2 belong to the three calls
 * that follow the login.
 */
package com.garnovex.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garnovex.net.LocalCloud;
import com.garnovex.southgnssserver.ProgramConfigWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The receiver manager's cloud account against the replacement server: a wrong password is
 * refused, the right one stores user and token, the receiver is bound and found bound; a token
 * the server rejects (40001) fails the binding; without a network nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterManagerTest {

    @Test
    public void logsInBindsTheReceiverAndFailsOnARejectedToken() throws Exception {
        com.garnovex.topdevice.ReceiverSession.resetSingletons(); // another test's link and context
        Context context = RuntimeEnvironment.getApplication();
        LocalCloud.start(context);
        final ProgramConfigWrapper config = ProgramConfigWrapper.GetInstance(context);
        final LoginRegisterManager manager = LoginRegisterManager.GetInstance(context);
        final List<Integer> results = new ArrayList<>();
        manager.setSynServerFinishListener(new LoginRegisterManager.onSynServerFinishListener() {
            @Override
            public void onCallBackSynServerStatue(int result) {
                results.add(result);
            }
        });

        // A wrong password yields only the refusal toast, and the stored token stays empty.
        manager.getHttpClientLogin(LocalCloud.USER, "guess");
        LocalCloud.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", config.getToken());

        manager.getHttpClientLogin(LocalCloud.USER, LocalCloud.PASSWORD);
        // Waits on the token, not on a toast, because a toast from the previous step is already
        // present.
        LocalCloud.await(() -> !config.getToken().isEmpty());
        assertEquals(LocalCloud.USER, config.getLoginUser());
        assertEquals(context.getString(com.garnovex.southgnssserver.R.string.LoginSuccess), ShadowToast.getTextOfLatestToast());

        // The device name must be set before binding.
        manager.SetDeviceName("A91000000000000000");
        manager.AccountBindingDevice();
        LocalCloud.await(() -> results.size() == 1);
        // Run after the bind, the rights check finds the account has access, giving the second
        // result.
        manager.getUserAccountsRight();
        LocalCloud.await(() -> results.size() == 2);
        assertEquals(LoginRegisterManager.ACCOUNT_GET_ACCESS_SUCCESS, (int) results.get(0));
        assertEquals(LoginRegisterManager.ACCOUNT_IN_ACCESS, (int) results.get(1));

        // A token the server rejects makes the third result a binding failure.
        config.setLoginToken("expired");
        manager.AccountBindingDevice();
        LocalCloud.await(() -> results.size() == 3);
        assertEquals(LoginRegisterManager.ACCOUNT_GET_ACCESS_FAILE, (int) results.get(2));

        // Cleared so the next assertion sees only the no-network toast.
        ShadowToast.reset();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(manager.isNetworkConnected());
        // Without a network the failure tip appears at once, with no wait. The token is still
        // "expired", so nothing replaced it.
        manager.getHttpClientLogin(LocalCloud.USER, LocalCloud.PASSWORD);
        assertEquals(context.getString(com.garnovex.southgnssserver.R.string.setting_item_check_update_content_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(config.getToken().equals("expired"));
    }
}
