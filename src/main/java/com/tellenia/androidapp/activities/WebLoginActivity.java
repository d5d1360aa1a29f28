/*
 * Shows a web sign-in page keyed by this device's UUID, with a title-bar button that leads to the
 * native LoginActivity. The screen binds to MessengerService in onCreate and registers its own
 * Messenger once connected. It closes when a MSG_PROGRESS message arrives while SharePreUtil
 * reports a stored login. onDestroy unregisters first and then unbinds.
 */
package com.tellenia.androidapp.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.View;

import com.tellenia.androidapp.R;
import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.service.Constants;
import com.tellenia.androidapp.service.MessengerService;
import com.tellenia.androidapp.utils.PlatformUtil;
import com.tellenia.androidapp.utils.SharePreUtil;

/**
 * The web sign-in page of this device's uuid. MessengerService polls for the sign-in and the
 * screen closes once it is stored.
 */
public class WebLoginActivity extends WebNologinActivity {
    /**
     * Set on connect and cleared on disconnect; send must only run while it is non-null.
     */
    private Messenger mService;

    /**
     * Reply channel handed to the service. Its Handler is created with the activity, so finish
     * runs on the main thread. A progress message alone does not close the screen.
     */
    private final Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constants.MSG_PROGRESS && SharePreUtil.isLogin()) {
                finish();
            }
        }
    });

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            // Registering passes mMessenger as replyTo, which is how the service can later message
            // this screen.
            send(Constants.MSG_REGISTER_CLIENT);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public static void launch(Activity activity, String title, String code, String token, String idCard, String isBack) {
        activity.startActivity(intent(activity, WebLoginActivity.class, title, code, token, idCard, isBack));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View loginTv = findViewById(R.id.right_tv);
        loginTv.setVisibility(View.VISIBLE);
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.launch(WebLoginActivity.this);
            }
        });
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later in
        // mConnection.
        bindService(new Intent(this, MessengerService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected String getUrl() {
        return Uri.parse(Content.GET_redirect_uri_URL).buildUpon()
                .appendQueryParameter("uuid", PlatformUtil.getUUID()).build().toString();
    }

    private void send(int what) {
        Message msg = Message.obtain(null, what);
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering must come before unbindService, while the connection still exists; if the
        // service never connected, only the unbind runs.
        if (mService != null) {
            send(Constants.MSG_UNREGISTER_CLIENT);
        }
        unbindService(mConnection);
        super.onDestroy();
    }
}
