/*
 * Static key-value store over one private SharedPreferences file, opened from the application
 * instance when the class is first used. Each put writes one key through a shared Editor and
 * commits at once, and each get reads with a fixed default. The defaults differ by key: username,
 * password and imgurl give an empty string; uuid, menu list and nickname give null; the flags give
 * false, except autoUpdateVersion.
 */
package com.tellenia.androidapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellenia.androidapp.AppApplication;

/**
 * 存储的SharePrebugence帮助类
 */
public class SharePreUtil {
    private static String SHAREDPREFERENCESNAME = "com.tellenia.com";
    /**
     * Set when the class loads, so AppApplication must already hold its instance before any method
     * here is called.
     */
    private static SharedPreferences pref = AppApplication.getAppInstance().getSharedPreferences(
            SHAREDPREFERENCESNAME,
            Context.MODE_PRIVATE);
    /**
     * One Editor reused by every put.
     */
    private static SharedPreferences.Editor edit = pref.edit();

    public static void putUUID(String uuid) {
        edit.putString("uuid", uuid);
        // commit writes on the calling thread and waits until the write is done.
        edit.commit();
    }

    public static String getUUID() {
        // Gives null until putUUID has been called.
        return pref.getString("uuid", null);
    }

    public static boolean isRememberPassword() {
        return pref.getBoolean("remember_password", false);
    }

    public static void putRememberPassword(boolean isRememberPassword) {
        edit.putBoolean("remember_password", isRememberPassword);
        edit.commit();
    }

    public static void putUsername(String username) {
        edit.putString("username", username);
        edit.commit();
    }

    public static String getUsername() {
        // Gives an empty string, not null, when no user name was saved.
        return pref.getString("username", "");
    }

    public static void putPassword(String password) {
        edit.putString("password", password);
        edit.commit();
    }

    public static String getPassword() {
        return pref.getString("password", "");
    }
    public static void putMenuList(String menuList) {
        edit.putString("menu_list", menuList);
        edit.commit();
    }

    public static String getMenuList() {
        return pref.getString("menu_list", null);
    }
    public static void putNickname(String nickname) {
        edit.putString("nickname", nickname);
        edit.commit();
    }

    public static String getNickname() {
        return pref.getString("nickname", null);
    }

    public static boolean isLogin() {
        return pref.getBoolean("isLogin", false);
    }

    public static void putIsLogin(boolean login) {
        edit.putBoolean("isLogin", login);
        edit.commit();
    }

    public static void putIs_agree_privacy(boolean is_agree_privacy) {
        edit.putBoolean("is_agree_privacy", is_agree_privacy);
        edit.commit();
    }

    public static boolean getIs_agree_privacy() {
        return pref.getBoolean("is_agree_privacy", false);
    }

    public static void clear() {
        // When committed, this removes every key in this file, including uuid, the login flag and
        // the privacy consent.
        edit.clear();
        edit.commit();

    }

    public static String getImgUrl(){
        return pref.getString("imgurl","");
    }

    public static void putImgUrl(String imgurl){
        edit.putString("imgurl",imgurl);
        edit.commit();
    }
    /**
     * 获取是否自动更新
     */
    public static boolean getAutoUpdateVersion(){
        // Automatic updates stay on until they are turned off.
        return pref.getBoolean("autoUpdateVersion",true);
    }
    public static void putAutoUpdateVersion(boolean autoUpdateVersion){
        edit.putBoolean("autoUpdateVersion",autoUpdateVersion);
        edit.commit();
    }
}
