/*
 * Covers signing in through the web sign-in page, which finishes once MessengerService has stored
 * the sign-in, through a MsgService poll, and through the account form with its captcha. It also
 * covers the local checks, the remember option and the forgotten-password form. A sign-in is
 * stored in SharePreUtil as the login flag, username and nickname, and the tests read those back.
 * The captcha the server issued for this install's uuid is read from the server, so the form can
 * be filled correctly.
 */
package com.tellenia.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellenia.androidapp.activities.ForgetPasswordActivity;
import com.tellenia.androidapp.activities.LoginActivity;
import com.tellenia.androidapp.activities.MainActivity;
import com.tellenia.androidapp.activities.PersonalActivity;
import com.tellenia.androidapp.activities.WebLoginActivity;
import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.service.MessengerService;
import com.tellenia.androidapp.utils.MsgService;
import com.tellenia.androidapp.utils.PlatformUtil;
import com.tellenia.androidapp.utils.SharePreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends Host {

    /**
     * Opens the account form, types the id card and password, fills in or leaves blank the
     * captcha, and clicks sign in.
     */
    static LoginActivity login(String idCard, String password, boolean withCaptcha) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The captcha is fetched asynchronously once the screen starts, so the test waits until
        // the server holds one for this uuid before reading it.
        waitFor(() -> server.captcha(PlatformUtil.getUUID()) != null);
        ((EditText) login.findViewById(R.id.user_name_input)).setText(idCard);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        ((EditText) login.findViewById(R.id.code_input)).setText(withCaptcha ? server.captcha(PlatformUtil.getUUID()) : "");
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    /**
     * Answers the resource id that the remember icon was created from.
     */
    static int iconOf(LoginActivity login) {
        return shadowOf(((ImageView) login.findViewById(R.id.img_remember_password)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void personalTapOpensTheWebSignInUntilSignedIn() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.personal_layout).performClick();
        assertEquals(WebLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Signing in on the server and in preferences turns the same tap into one that opens the
        // personal centre.
        signIn("440106198503151233", "123456");
        main.findViewById(R.id.personal_layout).performClick();
        assertEquals(PersonalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webSignInClosesOnceTheMessengerServiceStoresTheSignIn() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.personal_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Application app = RuntimeEnvironment.getApplication();
        // The service is started by hand and its binder registered, so the web sign-in page's bind
        // connects to it.
        MessengerService service = Robolectric.setupService(MessengerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessengerService.class), service.onBind(intent));
        ActivityController<WebLoginActivity> controller = Robolectric.buildActivity(WebLoginActivity.class, intent).setup();
        WebLoginActivity web = controller.get();
        // The page loads the sign-in form for this install's uuid.
        assertEquals(Content.GET_redirect_uri_URL + "?uuid=" + PlatformUtil.getUUID(),
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The right-hand text leads to the account form.
        web.findViewById(R.id.right_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // A sign-in posted from outside the app is expected to reach the service, which stores it
        // and closes the page.
        signInOnTheWebPage("11010519491231002X", "654321");
        waitFor(web::isFinishing);
        assertTrue(SharePreUtil.isLogin());
        assertEquals("11010519491231002X", SharePreUtil.getUsername());
        assertEquals("李四", SharePreUtil.getNickname());
        // Destroying the page unbinds exactly one connection; onUnbind is then called by hand.
        controller.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        service.onUnbind(intent);
    }

    @Test
    public void msgServiceStoresTheSignInFromOnePoll() throws Exception {
        // The server already holds the sign-in, so one poll after startDownLoad is enough.
        signInOnTheWebPage("440106198503151233", "123456");
        MsgService service = Robolectric.setupService(MsgService.class);
        ((MsgService.MsgBinder) service.onBind(new Intent())).getService().startDownLoad();
        waitFor(SharePreUtil::isLogin);
        assertEquals("440106198503151233", SharePreUtil.getUsername());
        assertEquals("张三", SharePreUtil.getNickname());
    }

    @Test
    public void accountSignInStoresTheNameAndCloses() {
        LoginActivity login = login("11010519491231002X", "654321", true);
        waitFor(login::isFinishing);
        assertTrue(SharePreUtil.isLogin());
        assertEquals("11010519491231002X", SharePreUtil.getUsername());
        assertEquals("李四", SharePreUtil.getNickname());
    }

    @Test
    public void wrongPasswordOrCaptchaReloadsTheCaptchaAndShowsTheServersMessage() {
        String uuid = PlatformUtil.getUUID();
        LoginActivity login = login("440106198503151233", "000000", true);
        // Each failed attempt is awaited until its toast shows and the server again holds a
        // captcha for this uuid.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()) && server.captcha(uuid) != null);
        ((EditText) login.findViewById(R.id.password_input)).setText("123456");
        ((EditText) login.findViewById(R.id.code_input)).setText("x");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()) && server.captcha(uuid) != null);
        assertFalse(login.isFinishing());
        assertFalse(SharePreUtil.isLogin());
    }

    @Test
    public void localChecksToastAndSendNothing() {
        // Each row fails a local check before anything is sent.
        String[][] cases = {
                {"", "123456", "账号不可以为空"},
                {"440106198503151234", "123456", "请输入合法身份证号码"}, // check digit
                {"440106198502301237", "123456", "请输入合法身份证号码"}, // 30 February
                {"990106198503151233", "123456", "请输入合法身份证号码"}, // no such province
                {"440106198503151233", "", "密码不可以为空"},
        };
        for (String[] c : cases) {
            login(c[0], c[1], true);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A valid account without a captcha is the last local check.
        login("440106198503151233", "123456", false);
        assertEquals("验证码不可以为空", ShadowToast.getTextOfLatestToast());
        // Waits out any network call, so the flag and the captcha are read after it.
        settle();
        assertFalse(SharePreUtil.isLogin());
        // The captcha is still held, since no sign-in attempt reached the server.
        assertTrue(server.captcha(PlatformUtil.getUUID()) != null);
    }

    @Test
    public void rememberToggleHintForgottenLinkAndBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(R.drawable.ic_remember_password_n, iconOf(login));
        login.findViewById(R.id.tv_remember_password).performClick();
        assertEquals(R.drawable.ic_remember_password_c, iconOf(login));
        // The remember choice is stored in preferences, not only shown.
        assertTrue(SharePreUtil.isRememberPassword());
        login.findViewById(R.id.tv_remember_password).performClick();
        assertEquals(R.drawable.ic_remember_password_n, iconOf(login));

        login.findViewById(R.id.pwd_explain_tv).performClick();
        assertEquals("密码提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_tv)).getText().toString());
        login.findViewById(R.id.tv_password_forget).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.back_tv).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordShowsTheToastOfEachAnswerCode() {
        // Order matters: the server remembers earlier sends, so the phone that first succeeds is
        // later refused with a different toast.
        String[][] cases = { // idCard, by mail, contact, toast, closes
                {"440106198503151233", "0", "", "手机/邮箱 不能为空", "0"},
                {"440106198503151233", "0", "13800138000", "成功发送密码", "1"},
                {"440106198503151233", "1", "zhangsan@example.com", "成功发送密码", "1"},
                {"440106198503151233", "1", "zhangsan", "无效的Email", "0"},
                {"440106198503151233", "0", "13800138001", "联系信息不正确", "0"},
                {"440106198503151233", "0", "13800138000", "超过次数", "0"},
                {"", "0", "13800138000", "参数错误", "0"},
                {"4401061985", "0", "13800138000", "账号格式错误", "0"},
                {"440106198503151241", "0", "13800138000", "无此账号", "0"},
                {"11010519491231002X", "1", "lisi@example.com", "未登记邮箱信息", "0"},
                {"320102199001014564", "0", "13700137000", "没有注册联系人信息", "0"},
        };
        for (String[] c : cases) {
            ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
            // Choosing mail or phone sets the mode before the fields are filled.
            forget.findViewById(c[1].equals("1") ? R.id.mail_layout : R.id.phone_layout).performClick();
            ((EditText) forget.findViewById(R.id.user_name_input)).setText(c[0]);
            ((EditText) forget.findViewById(R.id.content_input)).setText(c[2]);
            // Reset so the wait cannot pass on an earlier case's toast.
            ShadowToast.reset();
            forget.findViewById(R.id.tv_ok).performClick();
            waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
            // Only a successful send closes the form.
            assertEquals(c[4].equals("1"), forget.isFinishing());
            // The mail icon shows which mode was chosen.
            int mailIcon = shadowOf(((ImageView) forget.findViewById(R.id.mail_iv)).getDrawable()).getCreatedFromResId();
            assertEquals(c[1].equals("1") ? R.drawable.ic_forget_password_c : R.drawable.ic_forget_password_n, mailIcon);
        }
    }
}
