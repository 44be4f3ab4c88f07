/*
 * Maps a platform name to one fixed package by substring match and reports whether the package
 * manager knows that package.
 */
package app.common.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Whether the app behind a share platform (WeChat, Weibo, QQ) is installed, by the platform's name.
 */
public class PlatformUtils {

    public static boolean isInstalled(String platformName, Context context) {
        if (platformName == null || context == null) return false;
        // Locale.ROOT keeps the lowercasing independent of the device language; "QZone" becomes
        // "qzone" and matches the third branch.
        String name = platformName.toLowerCase(Locale.ROOT);
        String pkg;
        // Branches are tried in order, so a name that holds markers of two platforms takes the
        // first; an unknown name returns false without any lookup.
        if (name.contains("wx") || name.contains("weixin") || name.contains("wechat")) {
            pkg = "com.tencent.mm";
        } else if (name.contains("sina") || name.contains("weibo")) {
            pkg = "com.sina.weibo";
        } else if (name.contains("qq") || name.contains("qzone")) {
            pkg = "com.tencent.mobileqq";
        } else {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPlatformInstalled(String platformName, Context context) {
        return isInstalled(platformName, context);
    }
}
