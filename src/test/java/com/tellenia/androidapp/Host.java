package com.tellenia.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.tellenia.androidapp.activities.MainActivity;
import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.network.OkHttpClientManager;
import com.tellenia.androidapp.utils.PlatformUtil;
import com.tellenia.androidapp.utils.SharePreUtil;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Test helper: the stand-in server as the JVM's HTTP proxy, and waits for the app's network work. */
public abstract class Host {
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startAsProxy();
        SharePreUtil.clear();
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no OkHttp call is running and their callbacks have run. */
    public static void settle() {
        try {
            Field field = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(OkHttpClientManager.getInstance());
            waitFor(() -> client.getDispatcher().getRunningCallCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts MainActivity as the host does and waits for its menus and version check. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.menu_gv);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        settle();
        return main;
    }

    /** The names that the screen's menu grid shows, in order. */
    public static List<String> menuNames(Activity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.menu_gv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) item.findViewById(R.id.menu_name_tv)).getText().toString());
        }
        return names;
    }

    /** Posts a form as a browser does and answers the page. */
    public static String postForm(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream os = connection.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String((connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /** Signs this install's uuid in on the web sign-in page, as its form does. */
    public static void signInOnTheWebPage(String idCard, String password) throws Exception {
        postForm(Content.GET_redirect_uri_URL, "uuid=" + PlatformUtil.getUUID() + "&idCard=" + idCard + "&password=" + password);
    }

    /** Signs in on the server and in the app, as the sign-in service stores it. */
    public static void signIn(String idCard, String password) throws Exception {
        signInOnTheWebPage(idCard, password);
        SharePreUtil.putIsLogin(true);
        SharePreUtil.putUsername(idCard);
    }
}
