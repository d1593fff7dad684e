package gnss.xpos.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Phone identity that the xPos client sends to its engine.
 */
public class DeviceInfo {

    /**
     * The IMEI of SIM slot nSlot, or "" when the phone has none or the app may not read it.
     */
    public static String getIMEI(Context context, int nSlot) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getImei(nSlot);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
