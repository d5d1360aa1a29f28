/*
 * Mutable holder of a string code, a message and a token, each with a getter and setter. Unlike
 * ForgetPWdBean, code here is text, so comparisons need equals.
 */
package com.tellenia.androidapp.bean;

/**
 * The login-token answer: code, message and token, read by PullParser.
 */
public class Result {
    private String code;
    private String message;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
