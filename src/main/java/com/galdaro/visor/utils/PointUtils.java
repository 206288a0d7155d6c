/*
 * Gives the straight-line distance between two points; e.g. (0,0) and (3,4) are 5 apart.
 */
package com.galdaro.visor.utils;

import android.graphics.PointF;

public class PointUtils {

	public static float spacing(PointF start, PointF finish) {
		float x = start.x - finish.x;
		float y = start.y - finish.y;
		return (float) Math.sqrt(x * x + y * y);
	}
}
