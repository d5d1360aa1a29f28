/*
 * Walks the menu grids from the main screen down through sub-menus, checking which screen each row
 * opens and with what extras. Public rows open a web page activity; rows that need an account open
 * the sign-in page or, once signed in, a page whose URL carries the id card, the menu code and a
 * server token. Each tap consumes its started intent, so the next tap sees only its own.
 */
package com.tellenia.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.tellenia.androidapp.activities.MenuActivity;
import com.tellenia.androidapp.activities.WebActivity;
import com.tellenia.androidapp.activities.WebLoginActivity;
import com.tellenia.androidapp.activities.WebNologinActivity;
import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.utils.SharePreUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends Host {

    /** Taps the grid row with this name and answers the screen that it starts. */
    static Intent tap(Activity activity, String name) {
        // The row is found by its shown name; an absent name fails the test here instead of
        // clicking position -1.
        int row = menuNames(activity).indexOf(name);
        if (row < 0) {
            throw new AssertionError("no row " + name);
        }
        shadowOf((GridView) activity.findViewById(R.id.menu_gv)).performItemClick(row);
        // Some rows start their screen only after a network answer, so the main looper is run
        // until one appears.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Consuming the intent keeps it from being mistaken for the next tap's.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds the page from the intent and checks its title and the URL its web view loaded.
     */
    static void assertPage(Intent intent, String title, String url) {
        assertEquals(WebNologinActivity.class.getName(), intent.getComponent().getClassName());
        WebNologinActivity page = Robolectric.buildActivity(WebNologinActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * The names must match in count and in order.
     */
    static MenuActivity subMenu(Intent intent, String... names) {
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        assertEquals(Arrays.asList(names), menuNames(menu));
        return menu;
    }

    /** Opens the signed-in page that the intent names and answers what the server serves for it. */
    static String signedInPage(Intent intent, String code) throws Exception {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // Only the prefix is fixed; the token after it comes from the server and is not checked
        // here.
        assertTrue(url.startsWith(Content.GET_H5_URL + "?idCard=" + SharePreUtil.getUsername() + "&code=" + code + "&token="));
        // Fetched through the JVM's proxy, so the server itself renders the signed-in page.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void mainMenuTapsOpenPublicPagesSubMenusOrTheSignIn() {
        Activity main = startMain();
        assertPage(tap(main, "工作动态"), "工作动态", "http://portal.example/zwdt/gzdt/");
        assertPage(tap(main, "政策法规"), "政策法规", "http://rsj.gz.gov.cn/zcfg/");
        Intent sub = tap(main, "政务公开");
        // The sub-menu intent names its parent through the flag extra.
        assertEquals("ZWGK", sub.getStringExtra("flag"));
        // Without a sign-in, the personal row opens the web sign-in page.
        assertEquals(WebLoginActivity.class.getName(), tap(main, "个人信息").getComponent().getClassName());
    }

    @Test
    public void signedInTapOpensTheMenuPageWithAToken() throws Exception {
        signIn("440106198503151233", "123456");
        Intent intent = tap(startMain(), "个人信息");
        assertEquals("1", intent.getStringExtra("isBack"));
        assertTrue(signedInPage(intent, "GRXX").contains("张三的个人信息"));

        // Appending one character to the issued token must make the server reject the page.
        String forged = Content.GET_H5_URL + "?idCard=440106198503151233&code=GRXX&token=" + intent.getStringExtra("token") + "x";
        assertTrue(postForm(forged, "").contains("无效的令牌"));
    }

    @Test
    public void tokenForAUuidThatNeverSignedInShowsTheErrorToast() {
        // Marked signed in locally while the server holds no sign-in for this uuid, so the token
        // request fails.
        SharePreUtil.putIsLogin(true);
        Activity main = startMain();
        GridView grid = (GridView) main.findViewById(R.id.menu_gv);
        // Position 4 is the fifth top-level row, the one the signed-in test taps by name.
        shadowOf(grid).performItemClick(4);
        waitFor(() -> "1获取WebService数据错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void subMenusListChildrenAndRouteEachKindOfRow() throws Exception {
        signIn("11010519491231002X", "654321");
        Activity main = startMain();
        MenuActivity news = subMenu(tap(main, "政务公开"), "通知公告", "工作动态", "咨询互动");
        assertEquals("政务公开", ((TextView) news.findViewById(R.id.title_tv)).getText().toString());
        assertPage(tap(news, "通知公告"), "通知公告", "http://rsj.gz.gov.cn/zwdt/tzgg/");
        assertPage(tap(news, "工作动态"), "工作动态", "http://rsj.gz.gov.cn/zwdt/gzdt/");
        assertPage(tap(news, "咨询互动"), "咨询互动", "http://rsj.gz.gov.cn/zmhd/");
        news.findViewById(R.id.back_img).performClick();
        assertTrue(news.isFinishing());

        MenuActivity services = subMenu(tap(main, "社保服务"), "定点医院", "定点药店", "养老保险", "缴费明细");
        assertPage(tap(services, "定点医院"), "定点医院", "http://gzlss.hrssgz.gov.cn:8086/gzlss_mobile/mobile/jgfw/ddyycx.xhtml");
        // Rows that need the account open signed-in pages at any depth, each with its own code.
        assertTrue(signedInPage(tap(services, "缴费明细"), "JFMX").contains("李四的缴费明细"));
        MenuActivity pension = subMenu(tap(services, "养老保险"), "养老缴费记录");
        assertTrue(signedInPage(tap(pension, "养老缴费记录"), "YLJF").contains("李四的养老缴费记录"));
    }

    @Test
    public void backKeyStepsBackThroughThePageOnlyWhenIsBackIsOne() {
        Activity main = startMain();
        // The same page is opened once with isBack 1 and once with 0.
        for (String isBack : new String[]{"1", "0"}) {
            WebNologinActivity.launch(main, "t", "http://rsj.gz.gov.cn/a", isBack);
            WebNologinActivity page = Robolectric.buildActivity(WebNologinActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            WebView webView = (WebView) page.findViewById(R.id.web_view);
            webView.loadUrl("http://rsj.gz.gov.cn/b");
            // Marked as able to go back, so only isBack decides between stepping back and closing.
            shadowOf(webView).setCanGoBack(true);
            page.onBackPressed();
            // With 1, back steps the web view back once and the page stays open; with 0 it never
            // steps back and the page finishes.
            assertEquals(isBack.equals("1") ? 1 : 0, shadowOf(webView).getGoBackInvocations());
            assertEquals(!isBack.equals("1"), page.isFinishing());
        }
    }
}
