/*
 * Polls a token endpoint every three seconds while a timer runs and turns each answer into a
 * progress value that subclasses publish through dataChanged. initTimer starts a Timer whose task
 * posts the device UUID and the platform type. The response callback handles each answer: when
 * code is 0 and idCard is filled, it stores the login flag, user name and nickname in shared
 * preferences and sets progress to 50; when code is not 0 or the reply cannot be read, it adds
 * one. cancelTimer sets progress to 0, announces it and stops the timer, and onDestroy calls it,
 * so the timer ends with the service.
 */
package com.tellenia.androidapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.network.OkHttpClientManager;
import com.tellenia.androidapp.utils.PlatformUtil;
import com.tellenia.androidapp.utils.ProgressDialogUtils;
import com.tellenia.androidapp.utils.SharePreUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseService extends Service {
    private Timer timer;
    /**
     * Written by the timer thread and the HTTP callback; cancelTimer sets it back to 0, and so
     * does the timer task once it reaches Constants.SEEK_BAR_MAX.
     */
    protected int progress = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    protected void cancelTimer() {
        progress = 0;
        dataChanged();
        if (timer != null) {
            timer.cancel();
        }
    }

    protected void initTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only an exact 100 wraps: a success sets 50, and fifty later failures reach 100,
                // which the next tick turns back to 0 before it posts again.
                if (progress == Constants.SEEK_BAR_MAX) {
                    progress = 0;
                }
                tologinfinish();
            }
        },  // 定时器任务
                0, // 设定指定的时间time,此处为0则表示立即执行
                3000);  // 设定每次执行间隔time，单位为毫秒
    }

    /**
     * Hook run after every progress change; empty here, and MessengerService overrides it to send
     * the value to its clients.
     */
    void dataChanged() {
    }

    private void tologinfinish(){
        Map<String, String> securityCodeBody = new HashMap<String, String>();
        securityCodeBody.put("uuid",""+ PlatformUtil.getUUID());
        securityCodeBody.put("type","Android");
        OkHttpClientManager.getInstance().postAsyn(Content.GET_getTyrzToken_URL,
                new OkHttpClientManager.ResultCallback<String>(){
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network error changes neither progress nor listeners.
                        Log.e("updateVersion",""+e);
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.i("updateVersion",""+response);
                        ProgressDialogUtils.dismissProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 0) {
                                String userName = jsonObject.getString("idCard");
                                // An empty string and the literal text "null" both count as no
                                // user, so progress stays as it was, though listeners still hear
                                // about it.
                                if (!"".equals(userName) && !"null".equals(userName)) {
                                    SharePreUtil.putIsLogin(true);
                                    SharePreUtil.putUsername(userName);
                                    String nickname = jsonObject.getString("name");
                                    SharePreUtil.putNickname(nickname);
                                    // A successful login sets progress to 50 whatever it was
                                    // before.
                                    progress=50;
                                }
                            } else {

                                progress++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that isn't valid JSON, or lacks code, idCard or name, counts
                            // as one more failure.
                            progress++;
                        }
                        dataChanged();
                    }
                },securityCodeBody);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binder here; MessengerService returns its own.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
