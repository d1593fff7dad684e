package com.garnovex.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Both parts' licence checks as their main screens set them up: no device id store here, so the
 * machine id falls back to the default one; every register code is refused and, past the trial
 * date, the programs stay expired.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRefusedTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void surveyPartRefusesCodesAndStaysExpired() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RegistrationManager manager = RegistrationManager.getInstance(context);
        manager.updateDate(2018, 3, 30);
        manager.setConfigDir(folder.newFolder("config").getPath());
        manager.setProductType(21);

        assertEquals(18, manager.getMachineId().length());
        assertFalse(manager.authorize("2112345678901234567890123456789012"));
        assertEquals(4, manager.getAuthResult());
        assertFalse(manager.isAuthorized());
        assertEquals(-1, manager.compareDate(2026, 12, 15));
        assertTrue(manager.isExpired());
        assertEquals(25, manager.compareDate(2018, 3, 5));
    }

    @Test
    public void receiverPartRefusesCodesAndStaysExpired() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RegisterManage manage = RegisterManage.GetInstance(context);
        manage.setConfigPath(folder.newFolder("reg").getPath());
        manage.SetLimitDate(2018, 7, 30);
        manage.setFunction(22);

        assertFalse(manage.Register("2212345678901234567890123456789012"));
        assertEquals(4, manage.getLastErrorCode());
        assertFalse(manage.IsRegister());
        assertEquals(-1, manage.JudgeDate(2026, 12, 15));
        assertTrue(manage.IsOverRegisterDate());
        assertFalse(new File(folder.getRoot(), "reg/RegConfig.xml").length() > 0);
    }
}
