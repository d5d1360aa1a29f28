/*
 * Callback that receives one progress value from an Observable.
 */
package com.tellenia.androidapp.service;

public interface Observer {
    public void update(int progress);
}
