/*
 * Stakes point, line and road files the way the main screen does. A file in the project's stakeout
 * folder is loaded by name, a GPS fix is fed to ActivationConfig, and calculate turns the
 * projected coordinates into a StakeoutResult. Each test starts a fresh project with a coordinate
 * system and records the projected position of a base fix. Stake geometry is placed in metres
 * around that position, so the expected distances, azimuths, mileages and offsets are simple
 * numbers. The stake managers and layers are singletons, so selection and the curve switch carry
 * across calls within a test.
 */
package com.garnovex.stakeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.control.ActivationConfig;
import com.garnovex.curvelib.CurveCollection;
import com.garnovex.curvelib.CurveFile;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.curvelib.CurvePoint2;
import com.garnovex.curvelib.RoadFile;
import com.garnovex.curvelib.StakeoutResult;
import com.garnovex.curvelib.eDataType;
import com.garnovex.curvelib.eFileError;
import com.garnovex.curvelib.eStakeMode;
import com.garnovex.project.ProjectJobsTest;
import com.garnovex.project.ProjectManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Stake files staked as the main screen stakes them: the file opened by name (type 100), each fix
 * projected and passed to calculate.
 */
@RunWith(RobolectricTestRunner.class)
public class StakeoutJobsTest {
    private static final double EPS = 1e-6;
    /**
     * Projected north and east of the base fix, recorded by fix(0, 0); the stake geometry is laid
     * out relative to them.
     */
    private double fixN, fixE;

    @Before
    public void programStarted() throws Exception {
        ProjectJobsTest.restart();
        ProjectJobsTest.createProject("S", "beijing54_114.sys");
        BasicConfig.getInstance(RuntimeEnvironment.getApplication()).setStakeUseAutoZoom(false);
        new File(ProjectManager.getInstance().getStakeoutPath()).mkdirs();
        new File(ProjectManager.getInstance().getProjectConfigPath()).mkdirs();
        // Sets the base fix so that fixN and fixE are filled in before each test.
        fix(0, 0);
    }

    /** A fix on the "gps" provider, dN/dE metres from the first one. */
    private void fix(double dN, double dE) {
        Location l = new Location("gps");
        // The divisors turn metre offsets into degree offsets near latitude 30, so projected
        // results land within the tests' tolerances.
        l.setLatitude(30 + dN / 110852.0);
        l.setLongitude(114 + dE / 96486.0);
        ActivationConfig.getInstance().updateFromLocation(l);
        // Only the base fix updates fixN and fixE; later fixes just move the current position.
        if (dN == 0 && dE == 0) {
            fixN = ActivationConfig.getInstance().getProjectedX();
            fixE = ActivationConfig.getInstance().getProjectedY();
        }
    }

    private StakeoutResult calculate() {
        ActivationConfig a = ActivationConfig.getInstance();
        // Passes the latest projected position, which fix keeps up to date.
        return StakeoutManager.getInstance().calculate(a.getProjectedX(), a.getProjectedY(), a.getProjectedZ());
    }

    @Test
    public void pointFileStakesTheSelectedPointStepsAndReopensWhereItStopped() {
        CurveCollection file = new CurveCollection();
        for (int i = 0; i < 3; i++) {
            CurvePoint p = new CurvePoint();
            p.setName("P" + (i + 1));
            // P1, P2 and P3 lie 0, 20 and 40 m north of the base fix and 10 m east of it.
            p.setNorth(fixN + 20 * i);
            p.setEast(fixE + 10);
            file.addPoint(p);
        }
        assertEquals(eFileError.SCD_SUCCEED, file.save(ProjectManager.getInstance().getStakeoutPath() + "/three.skp"));
        StakeoutManager sm = StakeoutManager.getInstance();
        // refreshItems lists the stakeout folder so that the new file can be loaded by name.
        sm.refreshItems();
        assertTrue(sm.loadFile("three.skp"));
        CurveStakeLayer.getInstance().setSelectedIndex(1);

        StakeoutResult r = calculate();
        assertEquals("P2", r.getName());
        // From the base fix, P2 is 20 m north and 10 m east. That gives a distance of √500 ≈ 22.36
        // m and an azimuth of atan2(10, 20) ≈ 26.57 degrees.
        assertEquals(Math.hypot(20, 10), r.getDistance(), 0.05);
        assertEquals(Math.toDegrees(Math.atan2(10, 20)), r.getAzimuth(), 0.2);
        // The fix is now level with P2 and 10 m west of it, so the distance is 10 and the azimuth
        // 90, due east.
        fix(20, 0);
        r = calculate();
        assertEquals(10, r.getDistance(), 0.05);
        assertEquals(90, r.getAzimuth(), 0.2);

        CurveStakeLayer.getInstance().nextItem();
        assertEquals("P3", calculate().getName());
        assertEquals(2, sm.getSelectedIndex());
        CurveStakeLayer.getInstance().previousItem();
        CurveStakeLayer.getInstance().previousItem();
        assertEquals("P1", calculate().getName());
        fix(38, 9);
        // At 38 N, 9 E, P3 at 40, 10 is about 2.24 m away and P2 about 18 m, so P3 is the nearest.
        CurveStakeLayer.getInstance().selectNearest();
        assertEquals("P3", calculate().getName());

        // the last point staked is where the stake file reopens
        BasicConfig.getInstance(null).setStakeLastPoint(true);
        sm.reset();
        assertTrue(sm.loadDefaultPoint());
        assertEquals("P3", calculate().getName());
    }

    @Test
    public void lineFileGivesMileageAndOffsetOfTheFix() {
        CurveFile file = new CurveFile();
        CurvePoint2 line = new CurvePoint2();
        line.setName("L1");
        line.setStartMileage(1000); // the stakeout screen adds it to the mileage it shows
        // The line runs due north from 50 m south to 50 m north of the base fix, 5 m to its west.
        line.setStartNorth(fixN - 50);
        line.setStartEast(fixE - 5);
        line.setEndNorth(fixN + 50);
        line.setEndEast(fixE - 5);
        file.addPoint(line);
        assertEquals(eFileError.SCD_SUCCEED, file.save(ProjectManager.getInstance().getStakeoutPath() + "/road.skl"));
        assertTrue(StakeoutManager.getInstance().loadFile("road.skl"));
        assertEquals(eDataType.SCD_STAKEOUT_DATA_TYPE_LINE, StakeoutManager.getInstance().getDataType());

        StakeoutResult r = calculate();
        // The base fix is 50 m past the start and 5 m east of the line. The result gives this as
        // offset +5, to the right of a north-heading line.
        assertEquals(50, r.getMileage(), 0.05);
        assertEquals(5, r.getOffset(), 0.05);
        // The fix is 30 m north and 8 m west, so the mileage is 50 + 30 = 80. It lies 3 m west of
        // the line, so the offset is -3.
        fix(30, -8);
        r = calculate();
        assertEquals(80, r.getMileage(), 0.05);
        assertEquals(-3, r.getOffset(), 0.05);
    }

    @Test
    public void calculatedRoadIsSavedListedAndStakedByChainageAndOffset() {
        RoadFile road = new RoadFile();
        // Zero is the success result; the first element is a 100 m line due north from the base
        // fix.
        assertEquals(0, road.calculateLineByAzimuth(fixN, fixE, 0, 100));
        // a right-hand quarter circle of radius 100 from (100,0) heading north
        assertEquals(0, road.calculateCircularCurveByAzimuth(fixN + 100, fixE, 0, 50 * Math.PI, 100, true));
        assertEquals(eFileError.SCD_SUCCEED, road.save(ProjectManager.getInstance().getStakeoutPath() + "/curve.arc"));

        // The static curve switch is turned on before the arc file is listed and loaded, and
        // turned off at the end of the test.
        StakeoutManager.curveEnabled = true;
        StakeoutManager sm = StakeoutManager.getInstance();
        sm.refreshItems();
        boolean listed = false;
        for (int i = 0; i < sm.getItemCount(); i++)
            listed |= sm.getItem(i).name.equals("curve.arc") && sm.getItem(i).type == eDataType.SCD_STAKEOUT_DATA_TYPE_CURVE;
        assertTrue(listed);
        assertTrue(sm.loadFile("curve.arc"));

        // chainage 100 + 25 pi (45 degrees into the curve), 10 m right: 90 m from the centre (100,100)
        RoadStakeLayer.getInstance().setStakeTarget(eStakeMode.SCD_STAKE_OUT_TYPE_POINT, 100 + 25 * Math.PI, 0, 10);
        // the fix 4 m further out on the same radius: same chainage, 6 m right
        fix(100 + 94 * Math.sin(Math.PI / 4), 100 - 94 * Math.cos(Math.PI / 4));
        StakeoutResult r = calculate();
        // The fix is on the same radial line as the target, so the gap is 94 - 90 = 4 m and the
        // offset is 100 - 94 = 6.
        assertEquals(4, r.getDistance(), 0.1);
        assertEquals(100 + 25 * Math.PI, r.getMileage(), 0.1);
        assertEquals(6, r.getOffset(), 0.1);
        StakeoutManager.curveEnabled = false;
    }
}
