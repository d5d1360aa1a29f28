/*
 * Shared names and numbers for the service classes: broadcast action strings, the what codes for
 * Messenger messages, and the progress ceiling.
 */
package com.tellenia.androidapp.service;

public class Constants {

    public static final String BROADCAST_NAME = "base.data.broadcast";           // 广播名称
    public static final String BROADCAST_NAME_PRINT = "base.data.broadcast.print";

    public final static int MSG_PROGRESS = 1;               // 发送Progress信息
    public final static int MSG_REGISTER_CLIENT = 2;        // 客户端注册
    public final static int MSG_UNREGISTER_CLIENT = 3;      // 取消注册


    /**
     * The value at which BaseService's timer task sets progress back to 0.
     */
    public static final int SEEK_BAR_MAX = 100;

    public static final String BROADCAST_FILTER = "com.data.interact.service.broadcast";

    public static final String TAG_V1 = "myVersion1";
}
