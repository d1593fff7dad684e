/*
 * Shared helpers and conversion tests for the calculator screens. open() builds the tools list,
 * clicks the item whose text matches the given title string, and builds the activity that click
 * started from the recorded intent. type() and text() set and read any TextView. value() pulls a
 * "label:value" number from \r\n-separated result text. The tests here cover angle and distance
 * unit conversion and a seven-parameter solve from pairs built with known parameters.
 */
package com.garnovex.toolcalculate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each calculator, opened from the tools list as a user opens it, on input checkable by hand. */
@RunWith(RobolectricTestRunner.class)
public class ToolCalculateTest {

    /** Taps the tool of that title in the list and starts the screen the tap asks for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(int title) throws Exception {
        Activity list = Robolectric.buildActivity(ToolCalculateSeclectManageActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listViewToolCalculate);
        for (int i = 0; i < listView.getCount(); i++) {
            // The item text is compared with the resolved string, so the list has to hold plain
            // strings. Every match is clicked. If nothing matches, no activity is started and the
            // next line yields null, which makes open() fail.
            if (list.getString(title).equals(listView.getItemAtPosition(i))) {
                listView.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The unchecked cast lets callers assign the result to a concrete activity type. A wrong
        // type at the call site fails with ClassCastException.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    @Test
    public void angleConversion() throws Exception {
        ToolCalculateAngleMatrixingActivity a = open(R.string.ToolCalculateAngleMatrixingTitle);
        // Item 2 selects degree-minute-second input, which the next typed value uses.
        a.onListItemSelected(1, 2, null);                  // input in degree-minute-second
        type(a, R.id.editTextUnitValue, "+030°30′00.0000″");
        a.findViewById(R.id.buttonAngleStartMatrixing).performClick();
        assertEquals("30.50000000", text(a, R.id.editTextDegree));
        // 30.5 × π / 180 = 0.5323254219 rad. Degrees are shown to 8 places and radians to 10.
        assertEquals("0.5323254219", text(a, R.id.editTextRadian));
    }

    @Test
    public void distanceConversion() throws Exception {
        ToolCalculateDistanceMatrixingActivity a = open(R.string.ToolCalculateDistanceMatrixingTitle);
        a.findViewById(R.id.buttonCalculate).performClick();
        assertEquals(a.getString(R.string.CustomCaculateFaileResultZero), ShadowToast.getTextOfLatestToast());
        // Item 3 selects miles.
        a.onListItemSelected(1, 3, null);                  // miles
        type(a, R.id.editTextUnitValue, "2");
        a.findViewById(R.id.buttonCalculate).performClick();
        // 2 × 1609.344 m = 3218.688 m, shown to four places. The kilometre value is 3.2187.
        assertEquals("3218.6880", text(a, R.id.editTextMeter));
        assertEquals("3.2187", text(a, R.id.editTextKilometer));
    }

    /** Reads "label:value" from a result text. */
    static double value(String text, String label) {
        // Only \r\n separates lines here, so text that uses \n alone would be read as one line.
        // The first line that starts with the label followed by a colon wins.
        for (String line : text.split("\r\n")) {
            if (line.startsWith(label + ":")) {
                return Double.parseDouble(line.substring(label.length() + 1));
            }
        }
        // A missing label fails the test and shows the whole text.
        throw new AssertionError(label + " not in " + text);
    }

    @Test
    public void sevenParametersFromPairsMadeWithKnownParameters() throws Exception {
        ToolCalculateSevenParameterCalculateActivity seven = open(R.string.ToolCalculateSeven);
        seven.findViewById(R.id.barCaculate).performClick();
        assertEquals(seven.getString(R.string.SurfaceManagerOperationDenyForNoData), ShadowToast.getTextOfLatestToast());

        // 2″ = 2/3600° ≈ 9.696e-6 rad. The targets apply a small-angle rotation about Z only (x −
        // rz·y, rz·x + y), then the 5 ppm scale, then the shift.
        double rz = Math.toRadians(2.0 / 3600), k = 1 + 5e-6;      // Dx 100, Dy -50, Dz 20, Rz 2", 5 ppm
        double[][] src = {{-2850000, 4650000, 3290000}, {-2860000, 4640000, 3300000},
                {-2840000, 4655000, 3280000}, {-2855000, 4660000, 3295000}};
        for (int i = 0; i < src.length; i++) {
            double[] s = src[i];
            // For the first source point, x becomes about −2850000 − 45.088, then ×k and +100,
            // which gives about −2849959.34.
            double[] t = {100 + k * (s[0] - rz * s[1]), -50 + k * (rz * s[0] + s[1]), 20 + k * s[2]};
            seven.findViewById(R.id.imageViewAdd).performClick();
            Intent started = shadowOf(seven).getNextStartedActivity();
            ToolCalculateSevenParameterCalculateAddActivity add =
                    Robolectric.buildActivity(ToolCalculateSevenParameterCalculateAddActivity.class, started).setup().get();
            type(add, R.id.editTextPointName, "P" + i);
            int[] fields = {R.id.editTextCoordinateSrcX, R.id.editTextCoordinateSrcY, R.id.editTextCoordinateSrcZ,
                    R.id.editTextCoordinateObjX, R.id.editTextCoordinateObjY, R.id.editTextCoordinateObjZ};
            for (int j = 0; j < 6; j++) {
                // j below 3 fills source X, Y, Z and j from 3 fills target X, Y, Z. For the first
                // pair the target Z is left empty on purpose.
                type(add, fields[j], i == 0 && j == 5 ? "" : String.valueOf(j < 3 ? s[j] : t[j - 3]));
            }
            if (i == 0) {                                           // an empty field is reported
                // Finish with an empty field must stay on the entry screen with the invalid-input
                // toast. The field is then filled and finish is pressed again.
                add.findViewById(R.id.buttonSevenParameterAddFinish).performClick();
                assertEquals(add.getString(R.string.ToolCalculateInputInvalid), ShadowToast.getTextOfLatestToast());
                type(add, fields[5], String.valueOf(t[2]));
            }
            add.findViewById(R.id.buttonSevenParameterAddFinish).performClick();
            // The returned intent is fed back to the seven-parameter screen, which is how each
            // pair reaches the list.
            shadowOf(seven).receiveResult(started, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        }
        seven.findViewById(R.id.barCaculate).performClick();
        String result = text(seven, R.id.textViewTranformParamResult);
        assertEquals(100, value(result, seven.getString(R.string.setting_coordinate_system_parm_X)), 1e-3);
        assertEquals(-50, value(result, seven.getString(R.string.setting_coordinate_system_parm_Y)), 1e-3);
        assertEquals(20, value(result, seven.getString(R.string.setting_coordinate_system_parm_Z)), 1e-3);
        assertEquals(0, value(result, seven.getString(R.string.setting_coordinate_system_parm_A)), 1e-4);
        // Rotation and scale are read in the units the result shows them in: 2 for the 2″ rotation
        // and 5 for 5 ppm.
        assertEquals(2, value(result, seven.getString(R.string.setting_coordinate_system_parm_R)), 1e-4);
        assertEquals(5, value(result, seven.getString(R.string.setting_coordinate_system_parm7_Scale)), 1e-4);
    }
}
