/*
 * Callback that receives one integer progress value.
 */
package com.tellenia.androidapp.utils;

public interface OnProgressListener {
    public void onProgress(int progress);
}
