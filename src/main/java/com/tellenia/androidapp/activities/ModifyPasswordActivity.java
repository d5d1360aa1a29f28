/*
 * Lets the signed-in user change their password. The three input fields are trimmed, and the old
 * password, new password and confirmation are checked in a fixed order. Only when every check
 * passes is a request posted with the stored username, the old password and the new one. A zero
 * result code closes the screen.
 */
package com.tellenia.androidapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tellenia.androidapp.R;
import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.network.OkHttpClientManager;
import com.tellenia.androidapp.utils.ProgressDialogUtils;
import com.tellenia.androidapp.utils.SharePreUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {

    private EditText mOldPasswordInput;
    private EditText mNewPasswordInput1;
    private EditText mNewPasswordInput2;

    public static void launch(Activity context) {
        Intent intent = new Intent(context, ModifyPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initTitle("修改密码");
        mOldPasswordInput = (EditText) findViewById(R.id.old_password_input);
        mNewPasswordInput1 = (EditText) findViewById(R.id.new_password_input1);
        mNewPasswordInput2 = (EditText) findViewById(R.id.new_password_input2);
        findViewById(R.id.tv_reset_password).setOnClickListener(onClickListener);
    }

    /**
     * Only the reset button is registered with this listener.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_reset_password:
                    resetPassword(mOldPasswordInput.getText().toString().trim(),
                            mNewPasswordInput1.getText().toString().trim(),
                            mNewPasswordInput2.getText().toString().trim());
                    break;
            }
        }
    };

    /**
     * The checks run in order, and the first one that fails shows its toast and stops: empty old
     * password, empty new password, empty confirmation, mismatch, then length. For example, "abc"
     * typed in both new fields passes the equality check but fails the length check, because 3 is
     * below 6.
     */
    private void resetPassword(String oldPWD, String newPWD1, String newPWD2) {
        if (TextUtils.isEmpty(oldPWD)) {
            showToast("旧密码不能为空");
        } else if (TextUtils.isEmpty(newPWD1)) {
            showToast("新密码不能为空");
        } else if (TextUtils.isEmpty(newPWD2)) {
            showToast("确认密码不能为空");
        } else if (!newPWD1.equals(newPWD2)) {
            showToast("确认密码必须和新密码一样");
        } else if (6 <= newPWD1.length() && 16 >= newPWD1.length()) {
            ProgressDialogUtils.showProgressDialog(this);
            Map<String, String> map = new HashMap<>();
            map.put("idCard", SharePreUtil.getUsername());
            map.put("oldPwd", oldPWD);
            // Only the first new-password value is sent, because the earlier check has already
            // made it equal to the confirmation.
            map.put("newPwd", newPWD1);
            OkHttpClientManager.postAsyn(Content.RESET_PASSWORD, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    ProgressDialogUtils.dismissProgressDialog();
                    showToast("密码修改失败");
                }

                @Override
                public void onResponse(String response) {
                    ProgressDialogUtils.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any non-zero code or a JSON error shows the same generic failure text, not
                        // the server's message.
                        if (jsonObject.getInt("code") == 0) {
                            // The screen closes on code 0 and the success toast is requested right
                            // after finish.
                            finish();
                            showToast("密码修改成功");
                        } else {
                            showToast("密码修改失败");
                        }
                    } catch (JSONException e) {
                        showToast("密码修改失败");
                        e.printStackTrace();
                    }
                }
            }, map);
        } else {
            // Reached only when all the earlier checks have passed and the length is outside 6 to
            // 16.
            showToast("新密码长度6-16位");
        }
    }
}
