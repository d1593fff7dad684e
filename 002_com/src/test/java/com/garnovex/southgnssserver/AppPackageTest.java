package com.garnovex.southgnssserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The app as the build packs it: the manifest, the R classes and the resource APK. */
@RunWith(RobolectricTestRunner.class)
public class AppPackageTest {

    /** GIStarSplash asks for the manifest's own permission list; an empty list would ask for nothing. */
    @Test
    public void manifestRequestsPermissionsAndResourcesResolve() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        assertNotNull(info.requestedPermissions);
        assertTrue(info.requestedPermissions.length > 0);
        assertEquals(app.getString(com.garnovex.southgnssserver.R.string.app_name),
                app.getString(com.garnovex.gistar.R.string.app_name));
    }

    /** GpsReceiver and the attribute form share files through the authority com.garnovex.fileprovider. */
    @Test
    public void fileProviderSharesExternalFiles() {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/photo.jpg");
        Uri uri = FileProvider.getUriForFile(app, "com.garnovex.fileprovider", file);
        assertEquals("content", uri.getScheme());
        assertEquals("com.garnovex.fileprovider", uri.getAuthority());
    }
}
