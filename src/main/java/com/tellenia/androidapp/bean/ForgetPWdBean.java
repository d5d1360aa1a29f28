/*
 * Holds one integer code, readable only through getCode.
 */
package com.tellenia.androidapp.bean;

/**
 * The forgotten-password answer.
 */
public class ForgetPWdBean {
    private int code;

    public int getCode() {
        return code;
    }
}
