/*
 * Runs the main screen's first start under Robolectric, with no project open at the outset. The
 * config singleton is created with the application, the Dic and CoordSys assets are copied to the
 * project manager's paths, and a project named "default" is created from the dictionary and
 * coordinate system names the config last held. Passing needs a zero return, an open project and a
 * Gauss projection.
 */
package com.garnovex.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.coordtransform.ProjectType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /** The main screen's first start: shipped assets copied, then the default project created from them. */
    @Test
    public void firstStartCreatesTheDefaultProjectFromTheShippedAssets() {
        Context app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance(app);
        ProjectManager projects = ProjectManager.getInstance();
        // ProjectManager is a singleton that lives as long as the JVM, so a project another test
        // opened would make the next assertion fail.
        projects.closeProject(); // a project another test opened in this JVM
        assertFalse(projects.isProjectOpen());
        // Both copies come before createProject, so that the dictionary and system the config
        // names are present under these paths when the project is built from them.
        FileUtil.copyAssets(app.getAssets(), "Dic", projects.getDicPath());
        FileUtil.copyAssets(app.getAssets(), "CoordSys", projects.getCoordSysPath());

        // createProject reports success with 0; any other number fails here.
        assertEquals(0, projects.createProject("default", BasicConfig.getInstance(app).getLastDicName(),
                BasicConfig.getInstance(app).getLastCoordSystemName(), "2026-01-01 00:00:00", "Admin", ""));
        assertTrue(projects.isProjectOpen());
        // A Gauss projection shows that the system the config named was actually loaded into the
        // transform.
        assertEquals(ProjectType.PT_GAUSS, projects.getCoordTransform().getProjectType());
    }
}
