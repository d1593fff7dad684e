/*
 * Solves triangles from three sides, three points, two sides with their included angle, or one
 * side with two angles. Angles are in degrees, area comes from Heron's formula in heronArea, and
 * each solver returns null when its input cannot form a non-degenerate triangle.
 */
package com.garnovex.basiccommon;

public class TriangleSolver {

	/**
	 * s is the semi-perimeter; for sides 3, 4, 5, s is 6 and s2 is 3*6*2*1 = 36, so the area is 6.
	 */
	private double heronArea(double a, double b, double c) {		
		double s = (a + b + c) / 2;
		double s2 = (s-a)*s*(s-b)*(s-c);
		
		return Math.sqrt(s2);
	}
	//由三边求第三条边所对的角（度）
	private double angleFromSides(double sideA, double sideB, double sideC){
		// Law of cosines, with sideC opposite the returned angle: sides 3, 4, 5 give cosC = 0 and
		// 90 degrees.
		double cosC = (sideA*sideA + sideB*sideB - sideC*sideC)/(2*sideA*sideB);
		return Math.acos(cosC) * (180/Math.PI);
	}
	/**
	 * 	[0]		[1]		[2]	[3]
	 *	角 	角 	角 	面积
	 */
	public double[] computeTriangleFromSides(double sideA, double sideB, double sideC) {
		if (sideA <= 0 || sideB <= 0 || sideC <= 0)
			return null;

		if (sideA + sideB <= sideC || sideA+sideC <= sideB || sideC + sideB <= sideA)
			return null;

		// Each angle is passed its opposite side last, so [0], [1] and [2] are the angles opposite
		// sideA, sideB and sideC.
		return new double[] {
			angleFromSides(sideB, sideC, sideA),
			angleFromSides(sideA, sideC, sideB),
			angleFromSides(sideA, sideB, sideC),
			heronArea(sideA, sideB, sideC)
		};
	}
	
	/**
	 * 	[0]		[1]		[2]		[3]		[4]		[5]	[6]
	 *	边 	边	边	角 	角 	角 	面积
	 */
	public double[] computeTriangleFromPoints(double[] aryX, double [] aryY) {
		if ((aryX[0] == aryX[1] && aryY[0] == aryY[1])
				|| (aryX[0] == aryX[2] && aryY[0] == aryY[2])
				|| (aryX[2] == aryX[1] && aryY[2] == aryY[1]))
			return null;
		
		double[] res = new double[7];
		
		// Each side is opposite the point with the same index: res[0] joins points 1 and 2.
		res[0] = Math.sqrt(Math.pow(aryX[1]-aryX[2], 2) + Math.pow(aryY[1]-aryY[2], 2));
		res[1] = Math.sqrt(Math.pow(aryX[0]-aryX[2], 2) + Math.pow(aryY[0]-aryY[2], 2));
		res[2] = Math.sqrt(Math.pow(aryX[0]-aryX[1], 2) + Math.pow(aryY[0]-aryY[1], 2));
		
		if (res[0] <= 0 || res[1] <= 0 || res[2] <= 0) 
			return null;
		
		if (res[0]+res[1] <= res[2]
			|| res[0]+res[2] <= res[1]
			|| res[1]+res[2] <= res[0])
			return null;
		
		res[3] = angleFromSides(res[1],res[2],res[0]);
		res[4] = angleFromSides(res[0], res[2], res[1]);
		res[5] = angleFromSides(res[0], res[1], res[2]);
		
		if (res[3] <= 0 || res[4] <= 0 || res[5] <= 0)
			return null;
		
		if (res[3]+res[4] >= 180 || res[3]+res[5] >= 180 || res[4]+res[5] >= 180)
			return null;
		
		//面积
		res[6] = heronArea(res[0], res[1], res[2]);
		
		return res;
	}
	/**
	 * 	[0]		[1]	[2]	[3]
	 *	边 	角 	边 	面积
	 */
	public double[] solveSideAngleSide(double sideA, double angle, double sideB) {
		if (sideA <= 0 || angle <= 0 || sideB <= 0 || angle >= 180)
			return null;
		
		double d = Math.PI/180;

		double sidea2 = sideA*sideA, sideb2 = sideB*sideB;
		// angle is the one between sideA and sideB: 3, 90, 4 gives sideC 5, [1] about 53.13
		// degrees (between sideA and sideC) and [2] about 36.87.
		double sideC = Math.sqrt(sidea2 + sideb2 - 2*sideA*sideB*Math.cos(angle*d));
		double sidec2 = sideC*sideC;
		
		double angleA = Math.acos((sidea2+sidec2-sideb2)/(2*sideA*sideC)) * (180/Math.PI);
		double angleB = Math.acos((sideb2+sidec2-sidea2)/(2*sideB*sideC)) * (180/Math.PI);
		
		double heronArea = heronArea(sideA, sideB, sideC);
		
		return new double[] {sideC, angleA, angleB, heronArea};
	}
	/**
	 * 	[0]		[1]		[2]	[3]
	 *	角 	边	角 	面积
	 */
	public double[] solveAngleSideAngle(double sideB, double angleA, double angleC) {
		if (sideB <= 0 || angleA+angleC >= 180 || angleA <= 0 || angleC <= 0 || angleA >= 180 || angleC >= 180)
			return null;
		
		// The third angle is what is left of 180; for sideB 1 with both given angles 60, every
		// result side is 1 and the area about 0.433.
		double angleB = 180 - angleA - angleC;
		double d = Math.PI/180;
		
		double sideC = Math.sin(angleB*d) * sideB/Math.sin(angleA*d);
		double sideA = Math.sin(angleC*d) * sideC/Math.sin(angleB*d);
		
		double heronArea = heronArea(sideB, sideC, sideA);
		
		return new double[] {sideC, sideA, angleB, heronArea};
	}
	/**
	 * 	[0]		[1]		[2]	[3]
	 *	角 	边 	角 	面积
	 */
	public double[] solveSideAngleAngle(double angleA, double sideB, double angleC) {
		if (angleA <= 0 || angleA+angleC >= 180 || sideB <= 0 || angleC <= 0 || angleA >= 180 || angleC >= 180)
			return null;
		
		double angleB = 180 - angleA - angleC;
		double d = Math.PI/180;
		
		// Law of sines with sideB opposite the derived angle: angles 30 and 90 with sideB 1.732
		// give sideA 1, sideC 2 and area about 0.866.
		double sideA = Math.sin(angleA*d)*sideB/Math.sin(angleB*d);
		double sideC = Math.sin(angleC*d)*sideB/Math.sin(angleB*d);
		
		double heronArea = heronArea(sideA, sideB, sideC);
		
		return new double[] {sideA, sideC, angleB, heronArea};
	}
}
