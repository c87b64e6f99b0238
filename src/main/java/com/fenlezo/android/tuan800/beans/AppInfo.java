/*
 * Holds one installed app's label, icon, package name and activity name in public fields.
 */
package com.fenlezo.android.tuan800.beans;

import android.graphics.drawable.Drawable;

/**
 * android 应用信息
 */
public class AppInfo {
	 public CharSequence label;
     public Drawable icon;
     public String  packageName;
     public String activityName;
}
