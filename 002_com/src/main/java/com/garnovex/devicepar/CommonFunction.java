/*
 * Converts angles between decimal degrees and text in four layouts (plain decimal,
 * degree-minute-second symbols, colon-separated, packed D.MMSS) and parses them back, with type
 * codes 1 to 3 naming the same layout in both directions. GetNextName produces sequential names by
 * adding to the trailing letter or number, carrying letters leftward the way spreadsheet columns
 * do. GetPointInLine and GetLineJoinPoint share the private xmult cross product and a 1e-4
 * tolerance. BLHtoXYZ turns latitude, longitude and height into earth-centered coordinates for
 * GetDistance, and the remaining methods are standalone helpers for zone meridians, screen density
 * and digit extraction.
 */
package com.garnovex.devicepar;

import android.content.Context;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunction {
	public static String stringFormat_4 = "%.4f";
	public static String stringFormat = "%.3f";

	/**
	 * Same as the four-argument form, with no leading plus sign.
	 */
	public static String getStrDegreeFromDecimalDegree(double decDegree, int type, int digit)
	{
		return getStrDegreeFromDecimalDegree(decDegree, type, digit, false);
	}

	/**
	 * digit is the overall precision: type 0 prints digit decimals, types 1 to 3 give seconds
	 * digit-4 decimals. Example: 30.5125 with digit 6 gives 30°30′45.00″ for type 1, 30:30:45.00
	 * for type 2 and 30.304500 for type 3. The sign is removed first and a '-' is prepended at the
	 * end; for non-negative values minusSymbol adds '+' and pads degrees to three digits, but only
	 * in types 1 and 2.
	 */
	public static String getStrDegreeFromDecimalDegree(double decDegree, int type, int digit, boolean minusSymbol)
	{
		boolean minus = false;
		String  res = "";

		if (decDegree<0)
		{
			decDegree = 0 - decDegree;
			minus = true;
		}

		// Values below 4 would make the seconds precision negative, so they fall back to 8, which
		// gives four seconds decimals.
		if (digit<4) digit = 8;

		switch (type)
		{
		case 0:
		{
			String format = "%." + digit + "f";
			res = String.format(Locale.ENGLISH, format, decDegree);
		}

		break;

		case 1:
		case 2:
		case 3:
		{
			// Truncation is valid because the sign was removed above; each step keeps the
			// fractional part and scales it by 60.
			int degree = (int) decDegree;
			decDegree -= degree;
			decDegree *= 60;

			int minutes = (int) decDegree;
			decDegree -= minutes;
			decDegree *= 60;

			String format = "%." + (digit-4) + "f";

			// Seconds within 1e-5 of 60, or that would print as 60, roll into minutes, then 60
			// minutes roll into degrees. This keeps a value like 30.9999999999 from splitting into
			// 59′ plus 60″.
			if (Math.abs(decDegree -60)< 0.00001 || Double.parseDouble(String.format(Locale.ENGLISH, format, decDegree)) >= 60)
			{
				decDegree = 0;
				minutes ++;
			}
			// Minutes can reach 60 only through the seconds carry just above.
			if (Math.abs(minutes - 60)<0.00001)
			{
				degree++;
				minutes = 0;
			}

			String seconds = String.format(Locale.ENGLISH, format, decDegree);

			// Pads seconds below 10 to two integer digits, e.g. 5.25 becomes 05.25, so the packed
			// type 3 form keeps two seconds digits after the minutes.
			if (seconds.indexOf('.')==1)
				seconds = "0" + seconds;

			if (3 == type)
			{
				// Dropping the point turns degrees 30, minutes 30, seconds 45.00 into 30.304500,
				// the form the type 3 parser splits back.
				seconds = seconds.replace(".", "");
				res = String.format("%d.%02d%s",  degree, minutes, seconds);
			}
			else
			{
				String degree_symbol = "\u00b0";
				String minute_symbol = "\u2032";
				String second_symbol = "\u2033";

				if (2 == type)
				{
					degree_symbol = ":";
					minute_symbol = ":";
					second_symbol = "";
				}

				if (!minus && minusSymbol)
					res = "+" + String.format("%03d%s%02d%s%s%s",  degree, degree_symbol, minutes, minute_symbol, seconds, second_symbol);
				else
					res = String.format("%d%s%02d%s%s%s",  degree, degree_symbol, minutes, minute_symbol, seconds, second_symbol);
			}
		}

		break;
		default:
		{
			// Unknown types print eight decimals and ignore digit.
			res = String.format(Locale.ENGLISH, "%.8f", decDegree);
		}

		break;
		}

		if (minus)
			res = "-" + res;

		return res;
	}

	/**
	 * Empty input returns 0, and any exception (null, a missing '.' in type 3, a non-numeric
	 * field) is caught and also yields 0, since res is assigned only after all parsing has
	 * succeeded.
	 */
	public static double getDecimalDegreeFromStrDegree(String strDegree, int type)
	{
		double res = 0.0;
		try {
			if (strDegree.length() <= 0) {
				return 0;
			}

			boolean minus = false;
			if (strDegree.charAt(0) == '-') {
				strDegree = strDegree.substring(1);
				minus = true;
			} else if (strDegree.charAt(0) == '+') {
				strDegree = strDegree.substring(1);
			}

			switch (type) {
				case 1:
					// After the symbols become colons there is no break, so type 1 continues into
					// the type 2 colon parser.
					strDegree = strDegree.replace("\u00b0", ":");
					strDegree = strDegree.replace("\u2032", ":");
					strDegree = strDegree.replace("\u2033", "");

				case 2:
				case 3: {
					String degree = "";
					String minutes = "";
					String seconds = "";

					if (3 == type) {
						// Packed form: degrees before the point, then two minute digits, then
						// seconds with a point restored after their first two digits; 30.304500
						// gives 30, 30 and 45.00, i.e. 30 + 0.5 + 0.0125 = 30.5125.
						degree = strDegree.substring(0, strDegree.indexOf('.'));
						strDegree = strDegree.substring(strDegree.indexOf('.') + 1);
						minutes = strDegree.substring(0, 2);
						seconds = strDegree.substring(2);

						if (seconds.length() > 2)
							seconds = seconds.substring(0, 2) + "." + seconds.substring(2);
					} else {
						// Appending a missing colon lets short input parse: "30" gives degrees 30
						// with empty minutes and seconds, which default to 0 below.
						if (strDegree.indexOf(':') < 0)
							strDegree += ":";
						degree = strDegree.substring(0, strDegree.indexOf(':'));
						strDegree = strDegree.substring(strDegree.indexOf(':') + 1);

						if (strDegree.indexOf(':') < 0)
							strDegree += ":";

						minutes = strDegree.substring(0, strDegree.indexOf(':'));
						strDegree = strDegree.substring(strDegree.indexOf(':') + 1);
						seconds = strDegree;
					}

					if (minutes.length() <= 0)
						minutes = "0";

					if (seconds.length() <= 0)
						seconds = "0.0";

					int degreeInt = Integer.valueOf(degree);
					int minutesInt = Integer.valueOf(minutes);
					double secondsWithMiliseconds = Double.valueOf(seconds);

					// Out-of-range minutes and seconds are wrapped into [0, 60) rather than
					// carried, so 75 minutes counts as 15 and adds nothing to the degrees.
					while (minutesInt < 0) {
						minutesInt += 60;
					}

					while (minutesInt >= 60) {
						minutesInt -= 60;
					}

					while (secondsWithMiliseconds < 0) {
						secondsWithMiliseconds += 60;
					}

					while (secondsWithMiliseconds >= 60) {
						secondsWithMiliseconds -= 60;
					}

					res = degreeInt + minutesInt / 60.0 + secondsWithMiliseconds / 3600.0;
				}

				break;
				default: {
					res = Double.valueOf(strDegree);
				}
				break;
			}

			if (minus)
				res = 0 - res;
		} catch (Exception ex) {
			// unparsable input yields 0
		}

		return res;
	}



	/**
	 * Returns strOld unchanged when nAddCount is not positive or the string is empty. The last
	 * character selects the rule: a letter that stays within its case is shifted, a letter that
	 * passes z or Z carries leftward, a digit increments the trailing number, and anything else is
	 * skipped back to the last alphanumeric character.
	 */
	public static String GetNextName(String strOld,int nAddCount)
    {
        if (nAddCount<=0 || strOld.length()==0) return strOld;

        char lastLetter = strOld.charAt(strOld.length()-1);
        StringBuffer strGet;

        // 122 and 90 are the codes of 'z' and 'Z'; this branch runs when the shifted letter stays
        // in its case, e.g. "ab" with 1 gives "ac".
        if ((lastLetter>='a' && lastLetter <=122-nAddCount) || (lastLetter>='A' && lastLetter <=90-nAddCount))
        {
            lastLetter = (char)(lastLetter + nAddCount);
            strGet = new StringBuffer(strOld);
            strGet.setCharAt(strOld.length()-1,lastLetter);
            return strGet.toString();
        }
        else if ((lastLetter>122-nAddCount && lastLetter <='z') || (lastLetter>90-nAddCount && lastLetter <='Z'))
        {
            strGet = new StringBuffer(strOld);
            int end;
            // Carry walk: the first earlier letter below z/Z is bumped and ends the walk, each z/Z
            // becomes a/A and the walk continues, and any other character gets a new a/A inserted
            // after it. Examples with 1: "az" gives "ba", "1z" gives "1aa".
            for (end=strOld.length()-2;end>=0;end--)
            {
                char middleLetter = strOld.charAt(end);
                if ((middleLetter>='a' && middleLetter<=121) || (middleLetter>='A' && middleLetter<=89))
                {
                    middleLetter ++;
                    strGet.setCharAt(end,middleLetter);
                    break;
                }
 
                if (middleLetter == 122 || middleLetter == 90)
                {
                    middleLetter -=25;
                    strGet.setCharAt(end,middleLetter);
                }
                else
                {
                    strGet.insert(end+1, lastLetter>122-nAddCount && lastLetter <='z'?'a':'A');
                    break;
                }
            }

            // Every earlier character was z/Z, so a new leading letter in the last letter's case
            // is added: "zz" with 1 becomes "aaa".
            if (end<0)
            {
                strGet.insert(0, lastLetter>122-nAddCount && lastLetter <='z'?'a':'A');
            }

            // Wraps the last letter past z; the formula also fits uppercase because both alphabets
            // span the same code range, e.g. 'Z' plus 1 gives 90+1-122+97-1 = 65, which is 'A'.
            lastLetter = (char)(lastLetter+nAddCount-122+97-1);
            strGet.setCharAt(strGet.length()-1,lastLetter);
            return strGet.toString();
        }
        else if (lastLetter>='0' && lastLetter<='9')
        {
            //数字部分+1
            StringBuffer strNumber = new StringBuffer("");
            int i;
            // Collects at most six trailing digits, stopping at the first non-digit.
            for (i=strOld.length()-1;i>=0 && strOld.length()-i<7;i--)
            {
                char tempChar = strOld.charAt(i);
                if (tempChar>='0' && tempChar<='9')
                {
                    strNumber.insert(0, tempChar);
                }
                else
                    break;
            }

            StringBuffer numberBuffer = new StringBuffer("");
            for (i=0;i<strNumber.length();i++)
            {
                char tempChar = strNumber.charAt(i);
                // Leading zeros are skipped before parsing; a run of only zeros such as "000"
                // becomes "0" just below.
                if (numberBuffer.length()==0 && tempChar=='0') continue;
                numberBuffer.append(tempChar);
            }

            if (numberBuffer.length()==0 && strNumber.length()!=0)
                numberBuffer = new StringBuffer("0");

            if (strNumber.length()==0)
            {
                strGet = new StringBuffer(strOld);
                strGet.append(lastLetter);
                return (strGet.toString());
            }

            Integer tempNumber = Integer.valueOf(numberBuffer.toString());
            // Replaces the digit run with the sum, zero-padded to the old run's width: "P009" with
            // 1 gives "P010", while "P99" gives "P100" because padding never shortens the number.
            strGet = new StringBuffer(strOld.substring(0,strOld.length() - strNumber.length()) + String.format(Locale.ENGLISH, "%0" + strNumber.length() + "d", tempNumber+nAddCount));
            return (strGet.toString());
        }

        // Trailing non-alphanumerics are kept: the prefix up to the last letter or digit is
        // advanced recursively and the suffix is reattached, so "A1-" gives "A2-".
        for (int i=strOld.length()-1;i>=0;i--)
        {
            char tempChar = strOld.charAt(i);
            if ((tempChar>='0' && tempChar<='9') ||
                (tempChar>='a' && tempChar<='z') ||
                (tempChar>='A' && tempChar<='Z'))
            {
                String nextSubString = GetNextName(strOld.substring(0,i+1),nAddCount);
                nextSubString = nextSubString + strOld.substring(i+1);
                return nextSubString;
            }
        }

        //不含数字字母
        strGet = new StringBuffer(strOld);
        // Reached only when there are no letters or digits, e.g. "--" becomes "--0".
        strGet.append("0");
        return (strGet.toString());
 
    }

	/**
	 * The point is on the segment when the cross product is near zero (collinear) and both
	 * coordinate products are at most about zero, meaning x and y each lie between the endpoints.
	 * Example: (1,1) on (0,0)-(2,2) gives a cross product of 0 and products of -1, so true.
	 */
	public static boolean GetPointInLine(double x1, double y1, double x2, double y2, double x, double y) {
		if (Math.abs(xmult(x1, y1, x2, y2, x, y)) < 1E-4D) {
			if ((x1 - x) * (x2 - x) < 1.0E-4D && (y1 - y) * (y2 - y) < 1.0E-4D) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Intersects the lines through both segments and writes the point into xR[0] and yR[0] only
	 * when returning true. ka is the cross product of the two direction vectors and kb/ka is the
	 * crossing's y. Example: (0,0)-(2,2) and (0,2)-(2,0) give ka = -8 and kb = -8, so y = 1, then
	 * x = 1.
	 */
	public static boolean GetLineJoinPoint(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, double[] xR, double[] yR, boolean extended)
	{
		double ka,kb,kc;
		ka = (x1-x2)*(y3-y4) - (x3-x4)*(y1-y2);
		kb = y1*(x1-x2)*(y3-y4) - x1*(y1-y2)*(y3-y4) - y3*(x3-x4)*(y1-y2) + x3*(y3-y4)*(y1-y2);
		kc = y1 - y2;

		if(Math.abs(ka) < 1.0E-4D)
		{
			//平行或重复
			//线段1起点与线段2任一端点重合
			if((Math.abs(x1-x3)+Math.abs(y1-y3))<1.0E-4D ||
					(Math.abs(x1-x4)+Math.abs(y1-y4))<1.0E-4D)
			{
				xR[0] = x1;
				yR[0] = y1;
				return true;
			}

			//线段1终点与线段2任一端点重合
			if((Math.abs(x2-x3)+Math.abs(y2-y3))<1.0E-4D ||
					(Math.abs(x2-x4)+Math.abs(y2-y4))<1.0E-4D)
			{
				xR[0] = x2;
				yR[0] = y2;
				return true;
			}
			// Parallel lines with no shared endpoint, overlapping collinear segments included,
			// report no intersection.
			return false;
		}

		// When extended is false, each segment's endpoints must not lie strictly on the same side
		// of the other segment's line.
		if(!extended)
		{
			//交点须落在两条线段上
			if(xmult(x1, y1, x2, y2, x3, y3) * xmult(x1, y1, x2, y2, x4, y4)>1.0E-4D||xmult(x3, y3, x4, y4, x1, y1) * xmult(x3, y3, x4, y4, x2, y2)>1.0E-4D)
				return false;
		}

		yR[0] = kb/ka;

		//线段1水平时用线段2求x
		if(Math.abs(kc) < 1.0E-4D)
		{
			xR[0] = x3+(yR[0] - y3) * (x3-x4) / (y3 - y4);
		}
		else
		{
			xR[0] = x1+(yR[0] - y1) * (x1-x2) / (y1 - y2);
		}
		return true;
	}

	public static double GetAzimuth(double dLeftDown_x, double dLeftDown_y, double dRightUp_x, double dRightUp_y)
	{
		// Direction from the first point to the second in degrees, counterclockwise from the +x
		// axis, between -180 and 180; (0,0) to (1,1) gives 45.
		return Math.atan2(dRightUp_y-dLeftDown_y,dRightUp_x - dLeftDown_x)*180/Math.PI;
	}

	    /**
	     * Straight-line chord distance in metres between two points given in degrees and metres,
	     * measured through earth-centered coordinates rather than along the surface.
	     */
	    public static double GetDistance(double lat1,double lon1,double h1,double lat2,double lon2,double h2)
	{
		double x1[] =new double[1],y1[] = new double[1],z1[] = new double[1];
		double x2[] =new double[1],y2[] = new double[1],z2[] = new double[1];

		BLHtoXYZ(lat1,lon1,h1,x1,y1,z1);
		BLHtoXYZ(lat2,lon2,h2,x2,y2,z2);

		return Math.sqrt(Math.pow((x1[0]-x2[0]),2)+Math.pow((y1[0]-y2[0]),2)+Math.pow((z1[0]-z2[0]),2));
	}

	/**
	 * Results come back in the first element of each one-element array. N is the prime vertical
	 * radius of curvature at the latitude, and z scales N by the eccentricity complement.
	 */
	public static void BLHtoXYZ(double lat,double lon,double h,double x[],double y[],double z[])
	{
		double N=0;
		double A = 6378137.0;

		double L = lon*Math.PI/180;
		double B0 = lat*Math.PI/180;
		double sinB0 = Math.sin(B0);
		double cosB0 = Math.cos(B0);
		double dH = h;

		// WGS84 first eccentricity squared and its complement
		N = A/Math.sqrt(1-0.0066943799901413165*sinB0*sinB0);

		x[0] = (N+dH)*cosB0*Math.cos(L);
		y[0] = (N+dH)*cosB0*Math.sin(L);
		z[0] = (N*0.9933056200098587+dH)*sinB0;
	}

	/**
	 * Returns the first 6-degree zone center within 3 degrees, so a boundary such as -174 maps to
	 * the western center -177. Example: 116.4 gives 117. Longitudes beyond ±180 match no center
	 * and give 0.
	 */
	public static double getCentMerd(double dLog)
	{
		// 6-degree zone central meridians from -177
		for (double dCent = -177.0; dCent < 180.0; dCent += 6.0)
		{
			if (Math.abs(dCent - dLog) <= 3.0)
			{
				return dCent;
			}
		}
		return 0.0;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 10 dp at
		// density 2.75 gives 28.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Joins every digit regardless of what separates them: "a1b2" gives 12, and text without
	 * digits gives 0. Integer.parseInt throws NumberFormatException when the joined digits exceed
	 * the int range.
	 */
	public static int getStringExtractInt(String tempString)
	{
		String dest = tempString;
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(dest);
		dest = m.replaceAll(""); 
		
		dest = dest.trim();
		if (dest.isEmpty() || dest == "") dest = "0";
		
		return(	Integer.parseInt(dest));
	}
	
    // cross product of (p1 - p0) and (p2 - p0)
    private static double xmult(double x1, double y1, double x2, double y2, double x0, double y0){
        // Positive when p0, p1, p2 turn counterclockwise, negative when clockwise, near zero when
        // collinear; the segment tests use the sign of the product of two such values.
        return  (x1-x0)*(y2-y0) - (x2-x0)*(y1-y0);  
    }

}
