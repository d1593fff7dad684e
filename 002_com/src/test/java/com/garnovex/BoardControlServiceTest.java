/*
 * Checks that the board mode read through the binder follows the link TopDeviceManage has
 * selected: -1 before any selection and 1 after selecting link 1. With no link connected, the
 * board count is 0 and a command sent through connect returns false.
 */
package com.garnovex;

import static org.junit.Assert.assertEquals;

import android.os.IBinder;

import com.garnovex.register.RegisterManage;
import com.garnovex.topdevice.TopDeviceManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The survey part's BoardControlManager calls over the server's binder (same descriptor and codes). */
@RunWith(RobolectricTestRunner.class)
public class BoardControlServiceTest {

    @Test
    public void surveyPartReadsLinkTypeAndCommandsFailWithoutConnection() throws Exception {
        // Without this reset, a link or context left by another test would change the board mode
        // read below.
        com.garnovex.topdevice.ReceiverSession.resetSingletons(); // another test's link and context
        // RegisterManage is created with the application context before the service is bound.
        RegisterManage.GetInstance(RuntimeEnvironment.getApplication());
        IBinder binder = Robolectric.setupService(BoardControlService.class).onBind(null);
        BoardControlManager board = BoardControlManager.Stub.asInterface(binder);
        assertEquals(-1, board.getBoardMode());
        TopDeviceManage device = TopDeviceManage.GetInstance(null, null);
        // The available links are fetched before one is selected by index.
        device.GetAvailableLikner();
        device.SetSelectedDataLikner(1);
        assertEquals(1, board.getBoardMode());
        assertEquals(0, board.getBoardCount());
        assertEquals(false, board.connect("#SIC,,GET,DEVICE.CUR_SYSMODE\r\n"));
    }
}
