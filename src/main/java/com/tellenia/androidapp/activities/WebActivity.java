/*
 * Opens the signed-in web page for a menu code: getUrl adds the idCard, code and token extras,
 * stored by WebNologinActivity.intent, as query parameters on GET_H5_URL, and the parent class
 * shows the page.
 */
package com.tellenia.androidapp.activities;

import android.app.Activity;
import android.net.Uri;

import com.tellenia.androidapp.network.Content;

/**
 * The signed-in page of a menu code, opened with the login token.
 */
public class WebActivity extends WebNologinActivity {

    public static void launch(Activity activity, String title, String code, String token, String idCard, String isBack) {
        activity.startActivity(intent(activity, WebActivity.class, title, code, token, idCard, isBack));
    }

    @Override
    protected String getUrl() {
        // Uri.Builder escapes each value, so a token that contains reserved characters still
        // arrives intact.
        return Uri.parse(Content.GET_H5_URL).buildUpon()
                .appendQueryParameter("idCard", getIntent().getStringExtra("idCard"))
                .appendQueryParameter("code", getIntent().getStringExtra("code"))
                .appendQueryParameter("token", getIntent().getStringExtra("token"))
                .build().toString();
    }
}
