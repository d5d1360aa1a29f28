/*
 * Opens the "tellenia-db" database once per process in onCreate and hands out that one DaoSession
 * through the static instance, which is null until onCreate has run.
 */
package com.tellenia.androidapp;

import android.app.Application;

import com.tellenia.androidapp.gen.DaoMaster;
import com.tellenia.androidapp.gen.DaoSession;

public class AppApplication extends Application {
    private static AppApplication appInstance;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        // DevOpenHelper drops and recreates every table when the schema version rises.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "tellenia-db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static AppApplication getAppInstance() {
        return appInstance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
