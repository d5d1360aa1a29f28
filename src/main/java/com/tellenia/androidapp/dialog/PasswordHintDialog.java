/*
 * A simple titled message dialog with a single OK control that dismisses it. showMSG shows the
 * dialog first and then fills in its title and content.
 */
package com.tellenia.androidapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellenia.androidapp.R;

public class PasswordHintDialog extends Dialog {
    TextView mTitleTv;
    TextView mContentTv;

    public PasswordHintDialog(Context context) {
        super(context, R.style.suspension_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_password_hint);
        mContentTv = (TextView) findViewById(R.id.dialog_content_tv);
        mTitleTv = (TextView) findViewById(R.id.dialog_title_tv);
        findViewById(R.id.dialog_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordHintDialog.this.dismiss();
            }
        });
    }

    public void showMSG(String title, String msg) {
        // show() must run first, because onCreate, which runs on the first show, assigns the two
        // TextView fields. Setting text before that would dereference null.
        show();
        mTitleTv.setText(title);
        mContentTv.setText(msg);
    }
}
