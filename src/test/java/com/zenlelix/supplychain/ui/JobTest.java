package com.zenlelix.supplychain.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlelix.supplychain.backend.BackendServer;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The base of the job tests: the backend stand-in runs in the test's JVM at the manifest's base_url,
 * and the app is started as a user starts it, from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /** A PNG of one pixel, the photo a seller uploads. */
    private static final byte[] PNG = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);

    /** The manifest's base_url port; another (-Dbackend.port) lets two test runs share a machine. */
    private static final int PORT = Integer.getInteger("backend.port", BackendServer.DEFAULT_PORT);

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Without it the JDK server's answer body waits for the app's delayed ACK of its headers (tens of ms each).
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = BackendServer.start(PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServer() {
        server.reset();
        if (PORT != BackendServer.DEFAULT_PORT)
            ApiUrls.baseUrl = "http://127.0.0.1:" + PORT;
    }

    /** Starts the activity that the launcher starts, with the launcher's intent. */
    protected Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that {@code from} started last. */
    protected Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The system's permission prompt is no screen of the app's.
        while (intent != null && intent.getComponent() == null)
            intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError("no activity was started from " + from);
        return start(intent);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper and the clock run until the condition holds (HTTP answers come on other threads).
     * A busy machine can take many seconds for an answer; only a condition that never holds times out.
     */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Lets the given time pass on the main looper. */
    protected void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Calls the backend as the app does (a form POST to base_url/weiliapi/NAME); fails unless it answers code 200. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> api(String name, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.buildUrl(name)).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        Map<String, Object> m = new com.google.gson.Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), Map.class);
        if (!"200".equals(m.get("code")))
            throw new AssertionError(name + ": " + m);
        return m;
    }

    /**
     * Registers PHONE (password 123456) on the server, then logs in as a user does:
     * the main screen's mine tab opens the login screen, which opens the main screen again.
     */
    protected Activity login(String phone) throws Exception {
        api("register", "user_phone", phone, "phone_captcha", registerCode(phone), "user_password", "123456", "user_com_passwd", "123456", "class_id_str", "11");
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), com.zenlelix.supplychain.ui.main.MainActivity.class));
        main.findViewById(R.id.rl_mine).performClick();
        final Activity login = next(main);
        ((android.widget.TextView) login.findViewById(R.id.et_login_account)).setText(phone);
        ((android.widget.TextView) login.findViewById(R.id.et_login_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        return next(login);
    }

    /** Writes what the activity shows to target/screens/NAME.png (the build folder's screens/). */
    protected void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir"));
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Asks the server for a registration SMS code, as the register screen does, and returns it. */
    protected String registerCode(String phone) throws Exception {
        api("phoneCaptcha", "user_phone", phone, "type", "register");
        return server.store().smsCode(phone, "register");
    }

    /** Registers a user (password 123456) whose company profile is complete; returns his token. */
    @SuppressWarnings("unchecked")
    protected String user(String phone, String company) throws Exception {
        api("register", "user_phone", phone, "phone_captcha", registerCode(phone), "user_password", "123456", "user_com_passwd", "123456", "class_id_str", "11");
        String token = (String) ((Map<String, Object>) api("login", "user_phone", phone, "user_password", "123456").get("result")).get("user_token");
        api("userSave", "user_token", token, "company_name", company, "company_contacts_user", "张三",
                "company_contacts_phone", phone, "region_id", "110101", "region_value", "北京市 东城区");
        return token;
    }

    /** Uploads a photo as the app's release form does (multipart postimage); the user's next supply post takes it. */
    protected void upload(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.buildUrl("uploadPostImage")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
        OutputStream out = c.getOutputStream();
        out.write(("--xx\r\nContent-Disposition: form-data; name=\"user_token\"\r\n\r\n" + token
                + "\r\n--xx\r\nContent-Disposition: form-data; name=\"postimage\"; filename=\"a.png\"\r\n\r\n").getBytes("UTF-8"));
        out.write(PNG);
        out.write("\r\n--xx--\r\n".getBytes("UTF-8"));
        out.close();
        c.getInputStream().close();
    }

    /** The fragment of that class shown anywhere in the activity, child fragments too. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T find(Activity a, Class<T> c) {
        List<Fragment> all = new ArrayList<>(((AppCompatActivity) a).getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (c.isInstance(all.get(i))) return (T) all.get(i);
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The fragment the host shows on top. */
    protected static Fragment shown(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The first web view under the view, or null. */
    protected static WebView webView(View v) {
        if (v instanceof WebView)
            return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** Lets the looper run until the app has shown the toast, whatever came after it. */
    protected void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Lets the looper run until a shown popup window holds the view ID; returns the popup's view. */
    protected View popup(final int id) throws Exception {
        final View[] found = new View[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (View v : android.view.WindowManagerGlobal.getInstance().getWindowViews())
                    if (v.isShown() && v.findViewById(id) != null)
                        found[0] = v;
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The first text view under the view whose text contains the text, or null. */
    protected static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Lets the looper run until the activity shows the text; returns its view. */
    protected TextView waitForText(final Activity activity, final String text) throws Exception {
        return waitForText(activity.getWindow().getDecorView(), text);
    }

    /** Lets the looper run until the view shows the text; returns its text view. */
    protected TextView waitForText(final View root, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(root, text) != null;
            }
        });
        return findText(root, text);
    }

    /** Taps the shown text as a finger would: the nearest row or button around it that takes the click. */
    protected void tap(View root, String text) {
        View v = findText(root, text);
        if (v == null)
            throw new AssertionError("\"" + text + "\" is not shown");
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof android.widget.AdapterView) && v.getParent() instanceof View)
            v = (View) v.getParent();
        if (v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else
            v.performClick();
        idle();
    }
}
