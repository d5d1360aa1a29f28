/*
 * Holds one user record as plain mutable fields with a getter and setter for each, alongside a
 * numeric code and a message string, and toString prints every field for logging.
 */
package com.tellenia.androidapp.bean;

public class UserBean {

    private String message;
    private String aac003;
    private String aac007;
    private String iconUrl;
    /**
     * Stays 0 until setCode is called, so an unset code cannot be told apart from an explicit 0.
     */
    private int code;
    private String aac001;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAac003() {
        return aac003;
    }

    public void setAac003(String aac003) {
        this.aac003 = aac003;
    }

    public String getAac007() {
        return aac007;
    }

    public void setAac007(String aac007) {
        this.aac007 = aac007;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getAac001() {
        return aac001;
    }

    public void setAac001(String aac001) {
        this.aac001 = aac001;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and unset ones print as null, while code
        // prints bare.
        return "UserBean{" +
                "message='" + message + '\'' +
                ", aac003='" + aac003 + '\'' +
                ", aac007='" + aac007 + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", code=" + code +
                ", aac001='" + aac001 + '\'' +
                '}';
    }
}
