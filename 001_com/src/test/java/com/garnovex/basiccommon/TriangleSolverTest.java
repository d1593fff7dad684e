package com.garnovex.basiccommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TriangleSolverTest {

    /** Sides a, b, c give alpha, beta, gamma (each opposite its side) and the area; no triangle gives null. */
    @Test
    public void triangleFromThreeSides() {
        TriangleSolver solver = new TriangleSolver();
        assertArrayEquals(new double[] {36.8699, 53.1301, 90, 6}, solver.computeTriangleFromSides(3, 4, 5), 1e-4);
        assertNull(solver.computeTriangleFromSides(1, 2, 3));
    }
}
