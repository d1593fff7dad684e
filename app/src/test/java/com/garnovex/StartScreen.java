package com.garnovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

/**
 * Not a test: start.sh runs it to start one program under Robolectric from its launcher
 * (-Dstart.activity), follow the screens the launcher opens by itself, and save what the screen
 * then shows as start.out.png and the visible texts as start.out.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartScreen {

    @Test
    public void start() throws Exception {
        // The user grants what the manifest asks for (Robolectric grants nothing by itself), so a
        // launcher that waits for the permission answer goes on.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Class<? extends Activity> launcher = Class.forName(System.getProperty("start.activity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        for (int step = 0; step < 5; step++) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started == null || started.intent.getComponent() == null) {
                // none, or a system screen (e.g. the permission request)
                break;
            }
            Intent next = started.intent;
            // A screen the launcher opens for a result (the main screen's new-project screen on a
            // first start) is backed out of, as a user would, and the opener gets RESULT_CANCELED.
            if (started.requestCode >= 0 && !activity.isFinishing()) {
                shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null);
                continue;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("start.out"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(out.getPath() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter txt = new PrintWriter(out.getPath() + ".txt", "UTF-8")) {
            txt.println(activity.getClass().getName());
            writeTexts(root, txt);
        }
    }

    private static void writeTexts(View view, PrintWriter txt) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            txt.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), txt);
            }
        }
    }
}
