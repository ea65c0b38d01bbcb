/*
 * Reads this app's own package info through PackageManager: versionName as a string, falling back
 * to the version_unknown resource, and versionCode as an int, falling back to 0 when the lookup
 * throws NameNotFoundException.
 */
package com.bradanor.sjt.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bradanor.sjt.R;

public class VersionUtils {

    public static String getVersion(Context context) {
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是当前应用的包名，0表示不需要额外的标志
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // versionName can be null when the manifest declares none, so callers may receive null
            // rather than the fallback.
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return context.getString(R.string.version_unknown);
        }
    }
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int ret = 0;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是当前应用的包名，0表示不需要额外的标志
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            ret =  packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
