/*
 * Keeps at most one non-cancelable progress dialog open, tracked by a single static field.
 */
package com.tellenia.androidapp.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, "请稍候...");
    }

    public static void showProgressDialog(Context context, String message) {
        // Closes any previous dialog first, so the field never loses track of one still showing.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing.
        progressDialog = null;
    }
}
