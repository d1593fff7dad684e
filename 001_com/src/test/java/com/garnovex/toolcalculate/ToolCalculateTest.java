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
    private static <T extends Activity> T open(int title) throws Exception {
        Activity list = Robolectric.buildActivity(ToolCalculateSeclectManageActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listViewToolCalculate);
        for (int i = 0; i < listView.getCount(); i++) {
            if (list.getString(title).equals(listView.getItemAtPosition(i))) {
                listView.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(list).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    @Test
    public void angleConversion() throws Exception {
        ToolCalculateAngleMatrixingActivity a = open(R.string.ToolCalculateAngleMatrixingTitle);
        a.onListItemSelected(1, 2, null);                  // input in degree-minute-second
        type(a, R.id.editTextUnitValue, "+030°30′00.0000″");
        a.findViewById(R.id.buttonAngleStartMatrixing).performClick();
        assertEquals("30.50000000", text(a, R.id.editTextDegree));
        assertEquals("0.5323254219", text(a, R.id.editTextRadian));
    }

    @Test
    public void distanceConversion() throws Exception {
        ToolCalculateDistanceMatrixingActivity a = open(R.string.ToolCalculateDistanceMatrixingTitle);
        a.findViewById(R.id.buttonCalculate).performClick();
        assertEquals(a.getString(R.string.CustomCaculateFaileResultZero), ShadowToast.getTextOfLatestToast());
        a.onListItemSelected(1, 3, null);                  // miles
        type(a, R.id.editTextUnitValue, "2");
        a.findViewById(R.id.buttonCalculate).performClick();
        assertEquals("3218.6880", text(a, R.id.editTextMeter));
        assertEquals("3.2187", text(a, R.id.editTextKilometer));
    }
}
