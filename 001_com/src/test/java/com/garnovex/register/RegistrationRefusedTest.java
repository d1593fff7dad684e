/*
 * Checks two licence managers, RegistrationManager and RegisterManage, against typed codes, limit
 * dates and a local stub registration server. Each test starts with the app's and the receiver
 * session's singletons cleared. Registers its config in a new temporary folder, so nothing carries
 * over between tests. Offline, a code is refused with result 4 and a date past the limit counts as
 * expired. Online, the tests wait for the server's reply and find both managers still
 * unregistered.
 */
package com.garnovex.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garnovex.stubserver.RegisterServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Both parts' licence checks as their main screens set them up: no device id store here, so the
 * machine id falls back to the default one; every register code is refused and, past the trial
 * date, the programs stay expired; the registration server (its address from RegConfig.xml)
 * refuses online registration too.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRefusedTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void freshStart() throws Exception {
        // Both sets of singletons are dropped, so config paths, dates and product types set by
        // earlier tests don't carry over.
        com.garnovex.project.ProjectJobsTest.dropSingletons();
        com.garnovex.topdevice.ReceiverSession.resetSingletons();
    }

    @Test
    public void surveyPartRefusesCodesAndStaysExpired() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RegistrationManager manager = RegistrationManager.getInstance(context);
        // Sets the limit date that compareDate measures against.
        manager.updateDate(2018, 3, 30);
        manager.setConfigDir(folder.newFolder("config").getPath());
        // Product type 21 matches the code's leading "21", so the refusal below doesn't come from
        // a product mismatch.
        manager.setProductType(21);

        assertEquals(18, manager.getMachineId().length());
        assertFalse(manager.authorize("2112345678901234567890123456789012"));
        // 4 is the result kept after a refused code.
        assertEquals(4, manager.getAuthResult());
        assertFalse(manager.isAuthorized());
        assertEquals(-1, manager.compareDate(2026, 12, 15));
        assertTrue(manager.isExpired());
        // Worked case: the limit is 2018-3-30 and the compared date 2018-3-5, so the difference is
        // 25 days, while a date past the limit gives -1.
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
        // As in the other part, -1 marks a date after the limit set by SetLimitDate.
        assertEquals(-1, manage.JudgeDate(2026, 12, 15));
        assertTrue(manage.IsOverRegisterDate());
        // A refused code writes nothing into RegConfig.xml; the check also passes if the file
        // doesn't exist.
        assertFalse(new File(folder.getRoot(), "reg/RegConfig.xml").length() > 0);
    }

    @Test
    public void onlineRegistrationIsRefusedByTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The stub server is created with port 0, and its actual address is read back with
        // address() for the config file.
        RegisterServer server = new RegisterServer(0);
        File config = folder.newFolder("online");
        // The manager reads the server's address from the UpdateAddress element; the other
        // elements are written as they stand.
        Files.write(new File(config, "RegConfig.xml").toPath(), ("<RegIngo><MID>A9100000000000000022</MID>"
                + "<PID>0000000000000000</PID><RegCode>0</RegCode><UpdateAddress>" + server.address()
                + "</UpdateAddress></RegIngo>").getBytes());

        RegisterManage manage = RegisterManage.GetInstance(context);
        manage.setConfigPath(config.getPath());
        manage.setFunction(22);
        // Confirms the manager took the address from the file written above.
        assertEquals(server.address(), manage.getSoftwareUpdateAddress());
        manage.OnlineRegister("1.0", 30.5, 114.3, "", "2026-12-15", "", "");
        // Online registration replies asynchronously; the loop polls up to 200 times at 25 ms,
        // about 5 s, until a message arrives.
        for (int i = 0; i < 200 && manage.getRegisterMsg().isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertTrue(manage.getRegisterMsg().startsWith("This machine is not registered.\nNo registration code is issued here."));
        assertFalse(manage.IsRegister());

        RegistrationManager manager = RegistrationManager.getInstance(context);
        manager.setConfigDir(config.getPath());
        manager.setProductType(21);
        manager.connectAsync("", 114.3, 30.5, "", "1.0", "", "");
        // The same wait for the survey part, keyed on its pending flag instead of a message.
        for (int i = 0; i < 200 && manager.isResponsePending(); i++) {
            Thread.sleep(25);
        }
        assertFalse(manager.isResponsePending());
        assertFalse(manager.isAuthorized());
        server.stop();
    }
}
