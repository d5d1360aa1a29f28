/*
 * Sends BaseService's polling progress to bound clients through Messenger. onBind starts the timer
 * and returns the binder of a Handler that takes register and unregister requests, each carrying
 * the client's reply Messenger. After that, every progress change goes out as MSG_PROGRESS with
 * the value in arg1, and onUnbind stops the timer.
 */
package com.tellenia.androidapp.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MessengerService extends BaseService{
    private List<Messenger> mClient = new ArrayList<>();    //回调列表

    // 接收客户端消息
    private final Messenger remoteMessenger = new Messenger(new RemoteHandler());

    @Override
    void dataChanged() {
        // Loops over a copy, so clients whose send fails can be removed from mClient during the
        // loop.
        for (Messenger client : new ArrayList<>(mClient)) {
            try {
                Message msg = Message.obtain(null, Constants.MSG_PROGRESS);

                // 发进度数据给客户端
                msg.arg1 = progress;

                client.send(msg);
            } catch (RemoteException e) {
                mClient.remove(client);
            }
        }
        super.dataChanged();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        cancelTimer();
        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        initTimer();
        // 返回给客户端
        return remoteMessenger.getBinder();
    }




    class RemoteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_REGISTER_CLIENT:     // 添加客户端
                    // A client that registers twice is kept once and gets one message per change.
                    if (!mClient.contains(msg.replyTo))
                        mClient.add(msg.replyTo);
                    break;
                case Constants.MSG_UNREGISTER_CLIENT:   // 移除客户端
                    mClient.remove(msg.replyTo);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
