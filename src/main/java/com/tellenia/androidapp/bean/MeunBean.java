/*
 * Immutable holder of one menu row: the constructor fixes every field and only getters follow. The
 * Meun entity keeps the same eight values plus a database id.
 */
package com.tellenia.androidapp.bean;

/**
 * One menu row as the server sends it.
 */
public class MeunBean {
    private String address;
    private String code;
    private String imgurl;
    private String name;
    private String node;
    private String parentNode;
    private boolean end;
    /**
     * Kept as a string; when it is handed to the web screens as their isBack extra, only "1" lets
     * the back key walk the page history.
     */
    private String isBack;

    public MeunBean(String address, String code, String imgurl, String name, String node,
            String parentNode, boolean end, String isBack) {
        this.address = address;
        this.code = code;
        this.imgurl = imgurl;
        this.name = name;
        this.node = node;
        this.parentNode = parentNode;
        this.end = end;
        this.isBack = isBack;
    }

    public String getAddress() {
        return address;
    }

    public String getCode() {
        return code;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getName() {
        return name;
    }

    public String getNode() {
        return node;
    }

    public String getParentNode() {
        return parentNode;
    }

    public boolean isEnd() {
        return end;
    }

    public String getIsBack() {
        return isBack;
    }
}
