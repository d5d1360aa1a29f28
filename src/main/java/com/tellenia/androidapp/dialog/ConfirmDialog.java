/*
 * A two-button confirmation dialog whose layout is inflated in the constructor and wired to its
 * buttons in onCreate, which runs on the first show. Each button click disables that button,
 * reports to the caller through DialogCallback, and dismisses the dialog. isRightConfirm decides
 * which button means submit and which means cancel. The show override turns both buttons back on
 * so the dialog can be reused.
 */
package com.tellenia.androidapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellenia.androidapp.R;

/**
 * 功能:自定义dialog对话框
 */
public class ConfirmDialog extends Dialog {

    private Context mContext;
    private View view;
    private Button btnleft;
    private Button btnRigth;
    private DialogCallback callback;
    /**
     * When false, the back key is consumed and the dialog stays open; while true, back is handled
     * by the base Dialog.
     */
    private boolean canBack = true;
    /**
     * While true, the left button calls submit and the right calls cancel; when false, the roles
     * swap.
     */
    private boolean isRightConfirm = true;

    /**
     * Inflating here lets setTitle, setText and the button label setters work before show, because
     * they search this view rather than the button fields. Touches outside the window do not close
     * the dialog.
     */
    public ConfirmDialog (Context context) {
        super(context, R.style.dialog);
        mContext = context;
        view = View.inflate(mContext, R.layout.dialog_confirm, null);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The dialog takes 203/240 of the display width, e.g. a 1080 px display gives 1080*203/240
        // = 913 px after integer division.
        lp.width = width * 203 / 240;
        setContentView(view, lp);
        // The button fields are first set here, so they stay null until the first show.
        init(view);
    }

    public void init(View view){
        btnleft = (Button) view.findViewById(R.id.bn_left);
        btnRigth = (Button) view.findViewById(R.id.bn_right);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Disabling first stops a fast second tap from firing the callback twice before
                // the dismiss takes effect.
                btnleft.setClickable(false);
                if ( callback != null ) {
                    if ( isRightConfirm )
                        callback.submit();
                    else
                        callback.cancel();
                }
                // The guard avoids dismissing a dialog that the callback has already closed.
                if ( isShowing() )
                    dismiss();
            }
        });
        btnRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                btnRigth.setClickable(false);
                if ( callback != null ) {
                    if ( isRightConfirm )
                        callback.cancel();
                    else
                        callback.submit();
                }
                if ( isShowing() )
                    dismiss();
            }
        });
    }

    public View getView(){
        return view;
    }

    public void setCallback( DialogCallback callback ) {
        this.callback = callback;
    }

    @Override
    public void show() {
        // super.show() must come first, because on the first show it runs onCreate, which assigns
        // the buttons that are re-enabled below.
        super.show();
        btnleft.setClickable(true);
        btnRigth.setClickable(true);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Only the back key depends on canBack; every other key goes to the base Dialog.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            if ( canBack )
                return super.onKeyDown(keyCode, event);
            else
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * type 0 targets the right button and any other value targets the left one. viewtype is passed
     * as is to setVisibility, e.g. View.GONE. Before the first show the button fields are null, so
     * the call does nothing.
     */
    public void setButtonShow( int type,int viewtype ) {
        if ( type == 0 ) {
            if ( btnRigth != null )
                btnRigth.setVisibility(viewtype);
        } else {
            if ( btnleft != null )
                btnleft.setVisibility(viewtype);
        }
    }

    public void setTitle( String str ) {
        TextView t = (TextView) view.findViewById(R.id.tv_header_title);
        t.setText(str);
    }

    public void setText( String str ) {
        TextView t = (TextView) view.findViewById(R.id.tv_dialog_text);
        // The text is prefixed with four tab characters to indent it.
        t.setText("\t\t\t\t" + str);
    }

    public void setLeftBtn( String str ) {
        Button btn = (Button)view.findViewById(R.id.bn_left);
        btn.setText(str);
    }

    public void setRigthBtn( String str ) {
        Button btn = (Button)view.findViewById(R.id.bn_right);
        btn.setText(str);
    }

    public interface DialogSureCallback {
        void submit();
    }

    public interface DialogCallback extends DialogSureCallback {
        void cancel();
    }
}
