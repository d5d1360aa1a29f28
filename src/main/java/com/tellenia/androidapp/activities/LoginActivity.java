/*
 * Shows a login form for an ID-card number, password and image captcha, with the account and
 * password prefilled from stored preferences. The captcha image is loaded from a URL built from
 * the device UUID and the current time. It is reloaded on resume, on tap, and after every failed
 * login. Tapping login runs local checks in order: non-empty account, a valid 18-digit ID number
 * (pattern, province code, birth date, check digit), then non-empty password and captcha. It then
 * posts all four values with the UUID asynchronously, and a response code of 0 stores the
 * logged-in state and nickname and closes the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tellenia.androidapp.R;
import com.tellenia.androidapp.bean.UserBean;
import com.tellenia.androidapp.dialog.PasswordHintDialog;
import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.network.OkHttpClientManager;
import com.tellenia.androidapp.utils.PlatformUtil;
import com.tellenia.androidapp.utils.ProgressDialogUtils;
import com.tellenia.androidapp.utils.SharePreUtil;
import com.squareup.okhttp.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    private TextView mTvLogin;
    private ImageView mIvCode, mIvRememberPassword;
    private EditText mUserNameInput, mPasswordInput, mCodeInput;

    public static void launch(Activity context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mTvLogin = (TextView) findViewById(R.id.tv_login);
        mIvCode = (ImageView) findViewById(R.id.code_iv);
        mIvRememberPassword = (ImageView) findViewById(R.id.img_remember_password);
        mUserNameInput = (EditText) findViewById(R.id.user_name_input);
        mPasswordInput = (EditText) findViewById(R.id.password_input);
        mCodeInput = (EditText) findViewById(R.id.code_input);
        // Both fields are refilled from preferences; login() stores an empty password when
        // remembering is off, so in that case the password field starts empty.
        mUserNameInput.setText(SharePreUtil.getUsername());
        mPasswordInput.setText(SharePreUtil.getPassword());

        mIvCode.setOnClickListener(onClickListener);
        mTvLogin.setOnClickListener(onClickListener);

        findViewById(R.id.tv_remember_password).setOnClickListener(onClickListener);
        findViewById(R.id.pwd_explain_tv).setOnClickListener(onClickListener);
        findViewById(R.id.tv_password_forget).setOnClickListener(onClickListener);
        findViewById(R.id.back_tv).setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Appending the current time makes each captcha URL distinct, so Glide's URL-keyed cache
        // cannot hand back an earlier image; the same UUID is sent as "uuid" in the login request.
        Glide.with(LoginActivity.this)
                .load(Content.VERIFICATION_CODE + PlatformUtil.getUUID() + "&" + System.currentTimeMillis())
                .into(mIvCode);
        // This builds its own timestamp, so the printed URL can differ from the one just loaded by
        // a few milliseconds.
        System.out.println(Content.VERIFICATION_CODE + PlatformUtil.getUUID() + "&" + System.currentTimeMillis());

        // Resyncs the remember-password icon with the stored flag each time the screen comes back
        // to the foreground.
        if (SharePreUtil.isRememberPassword()) {
            mIvRememberPassword.setImageResource(R.drawable.ic_remember_password_c);
        } else {
            mIvRememberPassword.setImageResource(R.drawable.ic_remember_password_n);
        }
    }

    /**
     * One listener serves every clickable view and dispatches on the view id; an id not listed
     * falls through with no effect.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_tv:
                    finish();
                    break;
                case R.id.tv_login:
                    // 登录
                    login(mUserNameInput.getText().toString(), mPasswordInput.getText().toString(), mCodeInput.getText().toString());
                    break;
                case R.id.code_iv:
                    // 获取验证码
                    Glide.with(LoginActivity.this)
                            .load(Content.VERIFICATION_CODE + PlatformUtil.getUUID() + "&" + System.currentTimeMillis())
                            .into(mIvCode);
                    System.out.println(Content.VERIFICATION_CODE + PlatformUtil.getUUID() + "&" + System.currentTimeMillis());
                    break;
                case R.id.tv_remember_password:
                    //记住密码
                    SharePreUtil.putRememberPassword(!SharePreUtil.isRememberPassword());
                    if (SharePreUtil.isRememberPassword()) {
                        mIvRememberPassword.setImageResource(R.drawable.ic_remember_password_c);
                    } else {
                        mIvRememberPassword.setImageResource(R.drawable.ic_remember_password_n);
                    }
                    break;
                case R.id.pwd_explain_tv:
                    // 密码说明
                    new PasswordHintDialog(LoginActivity.this)
                            .showMSG("密码提示", "个人用户以身份证登录，密码沿用旧网办密码。" +
                                    "（如果一直没有修改过密码的或两年内未登录网办系统的，初始密码是10位数字的个人社保号，社保号不足10位的，前面加1，中间补0，例：原社保号为3467368，的对应密码应该是：1003467368）" +
                                    "如果忘记密码，请提供身份证原件及复印件前往人社局各办事窗口办理重置。");
                    break;
                case R.id.tv_password_forget:
                    // 跳转忘记密码页面
                    ForgetPasswordActivity.launch(LoginActivity.this);
                    break;
            }
        }
    };


    /**
     * Each check stops at the first failure with a toast and sends nothing. Once all pass, the
     * username is saved before the request, so it is kept even if the server then rejects the
     * login.
     */
    private void login(String userName, String password, String validateCode) {
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "账号不可以为空", Toast.LENGTH_SHORT).show();
        } else if (!isValidIdNo(userName)) {
            Toast.makeText(this, "请输入合法身份证号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不可以为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(this, "验证码不可以为空", Toast.LENGTH_SHORT).show();
        } else {
            SharePreUtil.putUsername(userName);
            // With remembering off, the stored password is overwritten with an empty string, which
            // clears any password remembered earlier.
            if (SharePreUtil.isRememberPassword()) {
                SharePreUtil.putPassword(password);
            } else {
                SharePreUtil.putPassword("");
            }
            // The dialog is dismissed in both callbacks; a null response dismisses it and does
            // nothing else.
            ProgressDialogUtils.showProgressDialog(LoginActivity.this);
            Map<String, String> map = new HashMap<>();
            map.put("idCard",userName);
            map.put("password", password);
            map.put("uuid", PlatformUtil.getUUID());
            map.put("validateCode", validateCode);
            OkHttpClientManager.postAsyn(Content.USER_LOGIN, new OkHttpClientManager.ResultCallback<UserBean>() {
                @Override
                public void onError(Request request, Exception e) {
                    ProgressDialogUtils.dismissProgressDialog();
                    System.out.println("登录失败：");
                    // A failed request replaces the captcha image before the toast, so the next
                    // attempt uses a fresh captcha.
                    Glide.with(LoginActivity.this)
                            .load(Content.VERIFICATION_CODE + PlatformUtil.getUUID() + "&" + System.currentTimeMillis())
                            .into(mIvCode);
                    showToast("登录失败");
                }

                @Override
                public void onResponse(UserBean response) {
                    ProgressDialogUtils.dismissProgressDialog();
                    if (response != null) {
                        // Code 0 means success; any other code reloads the captcha and shows the
                        // server's message.
                        if (response.getCode() == 0) {
                            SharePreUtil.putIsLogin(true);
                            SharePreUtil.putNickname(response.getAac003());
                            finish();
                        } else {
                            Glide.with(LoginActivity.this)
                                    .load(Content.VERIFICATION_CODE + PlatformUtil.getUUID() + "&" + System.currentTimeMillis())
                                    .into(mIvCode);
                            showToast(response.getMessage());
                        }
                    }
                }
            }, map);
        }
    }

    //region 身份证验证部分

    /**
     * 判断输入的身份证号码合法性（格式、省份、出生日期及校验位）
     */
    public boolean isValidIdNo(String idNo) {
        // The && chain short-circuits: the pattern check ensures 18 characters with digits in the
        // first 17 before substring(0, 2) takes the province code, substring(6, 14) takes the
        // yyyyMMdd birth date and checkIdNoLastNum parses digits.
        return isIdNoPattern(idNo) && isValidProvinceId(idNo.substring(0, 2))
                && isValidDate(idNo.substring(6, 14)) && checkIdNoLastNum(idNo);
    }

    /**
     * 判断身份证是否符合18位格式
     */
    private static boolean isIdNoPattern(String idNo) {
        // Accepts a first digit 1-9, five more digits, a year starting 1-9, month 00-12, day
        // 00-31, three digits, then a digit or x/X; month or day 00 passes here and is rejected
        // later by isValidDate.
        String pattern = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([\\d|x|X]{1})$";
        return Pattern.matches(pattern, idNo);
    }

    /**
     * 判断省份证号码中所带的省份是否在允许范围内
     *
     * @param provinceId 省份证号码中的省份编码
     */
    public boolean isValidProvinceId(String provinceId) {
        // Linear search over provinceCode; a null argument matches nothing and yields false.
        boolean valid = false;
        for (String id : provinceCode) {
            if (id.equals(provinceId)) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    /**
     * Allowed two-digit prefixes; a prefix outside this list fails isValidIdNo even when the
     * pattern matches.
     */
    private static String provinceCode[] = {
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32",
            "33", "34", "35", "36", "37", "41", "42", "43", "44", "45",
            "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "91"};

    /**
     * 检查该身份证中的出生日期（yyyyMMdd）是否为有效日期
     */
    public boolean isValidDate(String inDate) {
        boolean valid = false;
        if (inDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            // The length is compared with the pattern text "yyyyMMdd", which is 8, after trimming;
            // null input also returns false.
            if (inDate.trim().length() != dateFormat.toPattern().length()) {
                return valid;
            }
            // Non-lenient parsing rejects impossible dates such as day 30 of February instead of
            // rolling them into the next month.
            dateFormat.setLenient(false);

            try {
                dateFormat.parse(inDate.trim());
                valid = true;
            } catch (ParseException e) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * 根据前17位加权求和计算身份证校验码
     */
    public String sumPower(int[] cardIdArray) {
        // Multiplies each of the first 17 digits by its weight and sums them; the sum mod 11
        // indexes refNumber. For example, a sum of 167 gives 167 % 11 = 2, so the expected last
        // character is "X".
        int sums = 0;
        for (int i = 0; i < power.length; i++) {
            sums = sums + power[i] * cardIdArray[i];
        }
        return refNumber[sums % 11];
    }

    /**
     * 验证身份证号码最后一位校验码是否准确
     */
    public boolean checkIdNoLastNum(String idNo) {
        boolean valid = false;
        // Input of any length other than 18 returns false without parsing.
        if (idNo.length() == 18) {
            char tmp[] = idNo.toCharArray();
            int cardidArray[] = new int[tmp.length - 1];
            for (int i = 0; i < tmp.length - 1; i++) {
                // A non-digit among the first 17 characters makes Integer.parseInt throw
                // NumberFormatException; isValidIdNo reaches this method only after the pattern
                // check has ruled that out.
                cardidArray[i] = Integer.parseInt(tmp[i] + "");
            }
            String checkCode = sumPower(cardidArray);
            String lastNum = tmp[tmp.length - 1] + "";
            // Only a lowercase x is changed, because refNumber holds the uppercase "X"; digits are
            // compared unchanged.
            if (lastNum.equals("x")) {
                lastNum = lastNum.toUpperCase();
            }
            if (checkCode.equals(lastNum)) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Weights for the first 17 positions in order; the array length sets how many digits sumPower
     * reads.
     */
    private int[] power = new int[]{7, 9, 10, 5, 8, 4, 2,
            1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Indexed by the weighted sum mod 11 (0 to 10); each entry is the expected 18th character for
     * that remainder.
     */
    private String[] refNumber = new String[]{"1", "0", "X", "9", "8", "7", "6",
            "5", "4", "3", "2"};
    //endregion
}
