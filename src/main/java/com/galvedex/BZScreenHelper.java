/*
 * Returns the activity's current display width in pixels, read from its resources' display
 * metrics.
 */
package com.galvedex;

import android.app.Activity;

public class BZScreenHelper {

	public static int getScreenWidth(Activity activity)
	{
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
