/*
 * Local bound service that sends the same token request as BaseService, but only when asked. A
 * client binds, takes the MsgBinder it gets back to reach this instance, and calls startDownLoad,
 * which sends the request from a new thread. A reply with code 0 and a usable idCard stores the
 * login flag, user name and nickname in shared preferences. getProgress and setOnProgressListener
 * give the bound client access to the progress state.
 */
package com.tellenia.androidapp.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgService extends Service {

    private int progress = 0;

    private OnProgressListener onProgressListener;

    /**
     * Same ceiling as Constants.SEEK_BAR_MAX.
     */
    public static final int MAX_PROGRESS = 100;


    public MsgService() {
        super();
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public int getProgress() {
        return progress;
    }

    public void startDownLoad(){
        // Each call starts its own thread and sends its own request.
        new Thread(new Runnable() {
            @Override
            public void run() {

                tologinfinish();
            }
        }).start();
    }

    private void tologinfinish(){
        Map<String, String> securityCodeBody = new HashMap<String, String>();
        securityCodeBody.put("uuid",""+PlatformUtil.getUUID());
        securityCodeBody.put("type","Android");
        OkHttpClientManager.getInstance().postAsyn(Content.GET_getTyrzToken_URL,
                new OkHttpClientManager.ResultCallback<String>(){
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("updateVersion",""+e);
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.i("updateVersion",""+response);
                        // The progress dialog closes on every reply, readable or not, before the
                        // body is checked.
                        ProgressDialogUtils.dismissProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 0) {
                                String userName = jsonObject.getString("idCard");
                                // An empty string or the literal "null" stores nothing; missing
                                // keys end in the catch and are only printed.
                                if (!"".equals(userName) && !"null".equals(userName)) {
                                    SharePreUtil.putIsLogin(true);
                                    SharePreUtil.putUsername(userName);
                                    String nickname = jsonObject.getString("name");
                                    SharePreUtil.putNickname(nickname);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },securityCodeBody);
    }

    public class MsgBinder extends Binder {
        /**
         * Hands back the service object itself, so this works only for clients in the same
         * process.
         */
        public MsgService getService(){
            return MsgService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder on each bind, each one pointing to this single service.
        return new MsgBinder();
    }
}
