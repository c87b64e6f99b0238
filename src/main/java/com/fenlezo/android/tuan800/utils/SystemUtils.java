/*
 * Reports whether a package is installed by asking the PackageManager for its info; a null or
 * empty name gives false without a lookup.
 */
package com.fenlezo.android.tuan800.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {
    /**
     * 判断包是否安装
     */
    public static boolean appIsInstalled(Context context, String packagename) {

        boolean find = false;
        if (null != packagename && !"".equals(packagename)) {

            try {
                PackageManager pm = context.getPackageManager();
                // An absent package throws NameNotFoundException, which becomes false.
                pm.getPackageInfo(packagename, 0);
                find = true;
            } catch (PackageManager.NameNotFoundException e) {
                find = false;
            }

        }

        return find;
    }
}
