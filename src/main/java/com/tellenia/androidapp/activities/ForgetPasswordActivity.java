/*
 * Lets a user ask for a password reset by giving an account and a phone number or email address.
 * Tapping the phone or mail row sets flag and swaps the two selection icons. The OK button posts
 * the account, flag and contact text to the forget password endpoint, then maps the returned code
 * to a toast and closes the screen when the send succeeds.
 */
package com.tellenia.androidapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellenia.androidapp.R;
import com.tellenia.androidapp.bean.ForgetPWdBean;
import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.network.OkHttpClientManager;
import com.tellenia.androidapp.utils.ProgressDialogUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity {
    private ImageView phoneIv;
    private ImageView mailIv;
    private EditText mUserNameInput;
    private EditText mContentInput;

    public static void launch(Activity context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * Contact type sent to the server: 0 for phone, which is the default before any tap, and 1 for
     * mail.
     */
    int flag = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initTitle("忘记密码");
        findViewById(R.id.mail_layout).setOnClickListener(onClickListener);
        findViewById(R.id.phone_layout).setOnClickListener(onClickListener);
        findViewById(R.id.tv_ok).setOnClickListener(onClickListener);
        phoneIv = (ImageView) findViewById(R.id.phone_iv);
        mailIv = (ImageView) findViewById(R.id.mail_iv);
        mContentInput = (EditText) findViewById(R.id.content_input);
        mUserNameInput = (EditText) findViewById(R.id.user_name_input);
    }

    /**
     * One listener is shared by the three registered views, and each case is chosen by view id;
     * any other id does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.phone_layout:
                    flag = 0;
                    phoneIv.setImageResource(R.drawable.ic_forget_password_c);
                    mailIv.setImageResource(R.drawable.ic_forget_password_n);
                    break;
                case R.id.mail_layout:
                    flag = 1;
                    mailIv.setImageResource(R.drawable.ic_forget_password_c);
                    phoneIv.setImageResource(R.drawable.ic_forget_password_n);
                    break;
                case R.id.tv_ok:
                    // user_name_input is sent as idCard and content_input as the contact.
                    getPassword(mUserNameInput.getText().toString(), mContentInput.getText().toString());
                    break;
            }
        }
    };


    private void getPassword(String idCard, String content) {
        // Only the contact field is checked here; an empty account is still posted.
        if (TextUtils.isEmpty(content)) {
            showToast("手机/邮箱 不能为空");
            return;
        }
        ProgressDialogUtils.showProgressDialog(this);
        Map<String, String> map = new HashMap<>();
        map.put("idCard", idCard);
        // flag is read when the request is built, so the row tapped last decides the contact type,
        // for example phone then mail sends 1.
        map.put("flag", flag + "");
        map.put("communication", content);
        OkHttpClientManager.postAsyn(Content.FORGET_PASSWORD, new OkHttpClientManager.ResultCallback<ForgetPWdBean>() {
            @Override
            public void onError(Request request, Exception e) {
                ProgressDialogUtils.dismissProgressDialog();
                // Every failure the client reports gets the same send failed toast, and the screen
                // stays open so the user can retry.
                showToast("发送失败");
            }

            @Override
            public void onResponse(ForgetPWdBean forgetPWdBean) {
                ProgressDialogUtils.dismissProgressDialog();
                // Codes 0 and 1 both count as success: they finish the screen and then show the
                // toast. Codes 2 to 10 each show an error message and keep the screen open. Any
                // other code shows nothing.
                switch (forgetPWdBean.getCode()) {
                    case 0:
                        finish();
                        showToast("成功发送密码");
                        break;
                    case 1:
                        finish();
                        showToast("成功发送密码");
                        break;
                    case 2:
                        showToast("参数错误");
                        break;
                    case 3:
                        showToast("账号格式错误");
                        break;
                    case 4:
                        showToast("无此账号");
                        break;
                    case 5:
                        showToast("无效的Email");
                        break;
                    case 6:
                        showToast("未登记手机信息");
                        break;
                    case 7:
                        showToast("未登记邮箱信息");
                        break;
                    case 8:
                        showToast("没有注册联系人信息");
                        break;
                    case 9:
                        showToast("超过次数");
                        break;
                    case 10:
                        showToast("联系信息不正确");
                        break;
                }

            }
        }, map);
    }
}
