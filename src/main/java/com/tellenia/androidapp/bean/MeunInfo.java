package com.tellenia.androidapp.bean;

import java.util.List;

/**
 * The menu answer: its rows in data.
 */
public class MeunInfo {
    private List<MeunBean> data;

    public List<MeunBean> getData() {
        return data;
    }
}
