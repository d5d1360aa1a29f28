/*
 * Reads the installed app's version code and keeps a per-install random identifier in shared
 * preferences.
 */
package com.tellenia.androidapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tellenia.androidapp.AppApplication;

import java.util.UUID;

public class PlatformUtil {

    /**
     * 当前版本号
     */
    public static int getLocalVersion() {
        Context context = AppApplication.getAppInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A version code of 0 stands for a package entry that could not be read.
            return 0;
        }
    }

    /**
     * 本机的uuid，首次使用时生成并保存
     */
    public static String getUUID() {
        String uuid = SharePreUtil.getUUID();
        // Only the first call generates and stores one; later calls return the stored value.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharePreUtil.putUUID(uuid);
        }
        return uuid;
    }
}
