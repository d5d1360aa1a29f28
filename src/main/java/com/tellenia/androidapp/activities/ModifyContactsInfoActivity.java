/*
 * Lets the signed-in user change their contact details. Tapping the modify button reads and trims
 * five text fields. The contents are sent to the contact-update endpoint with the stored username
 * as the identity. At least one field must be non-empty, only non-empty fields are sent, and a
 * zero result code closes the screen.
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

public class ModifyContactsInfoActivity extends BaseActivity {

    private EditText mMobilePhoneInput;
    private EditText mEmailInput;
    private EditText mZipCodeInput;
    private EditText mPhoneInput;
    private EditText mAddressInput;

    /**
     * Needs no extras; the user identity comes from SharePreUtil when the request is built.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, ModifyContactsInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_contacts_info);
        initTitle("修改联系人信息");
        // The modify button is the only view wired to the listener, so the switch handles just
        // that id.
        findViewById(R.id.tv_modify).setOnClickListener(onClickListener);
        mMobilePhoneInput = (EditText) findViewById(R.id.mobilePhone_input);
        mEmailInput = (EditText) findViewById(R.id.email_input);
        mZipCodeInput = (EditText) findViewById(R.id.zipCode_input);
        mPhoneInput = (EditText) findViewById(R.id.phone_input);
        mAddressInput = (EditText) findViewById(R.id.address_input);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_modify:
                    // Each value is trimmed before checking, so a field holding only spaces counts
                    // as empty and is neither validated nor sent.
                    modifyContacts(mMobilePhoneInput.getText().toString().trim(), mEmailInput.getText().toString().trim(), mZipCodeInput.getText().toString().trim(), mPhoneInput.getText().toString().trim(), mAddressInput.getText().toString().trim());
                    break;
            }
        }
    };

    private void modifyContacts(String mobilePhone, String email, String zipCode, String phone, String address) {
        // The request goes out only when at least one of the five fields is non-empty; otherwise a
        // toast asks for something to change and nothing is sent.
        if (TextUtils.isEmpty(mobilePhone) && TextUtils.isEmpty(email) && TextUtils.isEmpty(zipCode) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(address)) {
            showToast("必须拥有一个修改信息");
        } else {
            Map<String, String> map = new HashMap<>();
            // idCard is always present, taken from the stored username, whichever fields were
            // filled in.
            map.put("idCard", SharePreUtil.getUsername());
            // Blank fields are left out of the map. For example, if only an email is typed, the
            // posted parameters are just idCard and email.
            if (!TextUtils.isEmpty(mobilePhone)) {
                map.put("mobilePhone", mobilePhone);
            }
            if (!TextUtils.isEmpty(email)) {
                map.put("email", email);
            }
            if (!TextUtils.isEmpty(zipCode)) {
                map.put("zipCode", zipCode);
            }
            if (!TextUtils.isEmpty(phone)) {
                map.put("phone", phone);
            }
            if (!TextUtils.isEmpty(address)) {
                map.put("address", address);
            }
            // The progress dialog is dismissed at the start of both callbacks, so it closes on a
            // network error and on any response.
            ProgressDialogUtils.showProgressDialog(this);
            OkHttpClientManager.postAsyn(Content.MODIFY_CONTACTS, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    ProgressDialogUtils.dismissProgressDialog();
                    showToast("更改失败");
                }

                @Override
                public void onResponse(String response) {
                    ProgressDialogUtils.dismissProgressDialog();
                    // The raw response is printed to standard output before parsing.
                    System.out.println("修改联系人信息返回数据：" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Code 0 means success and closes the screen. Any other code shows the
                        // server's message. Unparsable JSON or a missing key shows a failure text.
                        if (jsonObject.getInt("code") == 0) {
                            showToast("更改成功");
                            // Closing the screen happens only on code 0, so after a failure the
                            // user stays on the form with their input intact.
                            finish();
                        } else {
                            showToast(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        showToast("更改失败");
                        e.printStackTrace();
                    }
                }
            }, map);
        }
    }
}
