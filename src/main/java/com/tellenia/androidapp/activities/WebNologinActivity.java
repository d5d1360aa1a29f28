/*
 * Shows a web page in a WebView with JavaScript and DOM storage on, under a title taken from the
 * intent. onCreate reads the title and isBack extras, sets up the WebView and loads whatever
 * getUrl returns, which here is the url extra from launch. isBack decides whether the back key
 * walks the page history.
 */
package com.tellenia.androidapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellenia.androidapp.R;

/**
 * A public web page: the title bar and a WebView on the url. WebActivity and WebLoginActivity
 * share this layout and WebView set-up and only name their own url.
 */
public class WebNologinActivity extends BaseActivity {
    protected WebView webView;
    private String isBack;

    public static void launch(Activity activity, String title, String url, String isBack) {
        Intent intent = new Intent(activity, WebNologinActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isBack", isBack);
        activity.startActivity(intent);
    }

    /**
     * Shared builder for the subclasses' launch methods; it stores the extras that their getUrl
     * overrides read back.
     */
    static Intent intent(Activity activity, Class<?> cls, String title, String code, String token, String idCard, String isBack) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("title", title);
        intent.putExtra("code", code);
        intent.putExtra("token", token);
        intent.putExtra("idCard", idCard);
        intent.putExtra("isBack", isBack);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initTitle(getIntent().getStringExtra("title"));
        isBack = getIntent().getStringExtra("isBack");
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // getUrl runs inside onCreate, before any subclass code that follows super.onCreate, so
        // overrides may use only the intent or static state.
        webView.loadUrl(getUrl());
    }

    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    /**
     * With isBack "1" the back key first steps back through the page's history.
     */
    @Override
    public void onBackPressed() {
        // Any other isBack value, or a page with no history, closes the screen as usual.
        if ("1".equals(isBack) && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
