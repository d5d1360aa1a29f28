package com.tellenia.androidapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tellenia.androidapp.R;

/**
 * A picture-source chooser with camera and album options and a close control.
 * showPictureSelectorDialog shows the dialog, hands the caller's listener to both options, and
 * then docks the window full-width at the bottom of the screen.
 */
public class PictureSelectorDialog extends Dialog {
    TextView mCameraTv;
    TextView mAlbumTv;
    Window window;

    public PictureSelectorDialog(Context context) {
        super(context, R.style.suspension_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The option views only exist after this runs, which happens on the first show.
        setContentView(R.layout.dialog_picture_selector);
        mCameraTv = (TextView) findViewById(R.id.camera_tv);
        mAlbumTv = (TextView) findViewById(R.id.album_tv);
        findViewById(R.id.close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Both options share one listener, so the caller must tell them apart, for example by the
     * clicked view's id. Neither option dismisses the dialog by itself.
     */
    public void showPictureSelectorDialog(View.OnClickListener onClickListener) {
        // Showing first runs onCreate, so mCameraTv and mAlbumTv are set before the listeners are
        // attached.
        show();
        mCameraTv.setOnClickListener(onClickListener);
        mAlbumTv.setOnClickListener(onClickListener);
        // Full-width dialog anchored to the bottom of the screen
        window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        // The changed attributes take effect only once they are written back to the window.
        window.setAttributes(wl);
    }
}
