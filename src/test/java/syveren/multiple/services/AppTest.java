package syveren.multiple.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.Login.Login;

/** Shared steps of the app tests: the backend stand-in, the clock, typing and reading snackbars. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String RETAILER = "9876543210", RETAILER_PASS = "retail123";
    public static final String DISTRIBUTOR = "9123456780", DISTRIBUTOR_PASS = "dist1234";

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Login startLogin() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /** Posts straight to the backend, as another device would, and gives the reply's Multi. */
    public static JSONObject post(String endpoint, String auth, JSONObject multi) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18089/api/" + endpoint).openConnection();
        c.setDoOutput(true);
        if (auth != null) {
            c.setRequestProperty("Authentication", auth);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("Multi", multi).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Multi");
        }
    }

    /** Posts to the backend as that user, as another device of theirs would, and gives the reply's Multi. */
    public static JSONObject postAs(String mobile, String password, String endpoint, JSONObject multi) throws Exception {
        JSONObject u = post("AppLogin", null, new JSONObject().put("mobileNumber", mobile).put("password", password));
        return post(endpoint, u.getString("authoKey"), multi.put("userId", u.getString("userId")).put("tokenNumber", u.getString("tokenNumber")));
    }

    /** Clicks a view of `from` and opens the activity that click starts, once it is asked for. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from, id);
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Logs in through the Login screen and opens the Dashboard it starts. */
    public static Dashboard loginAs(String mobile, String password) {
        Login login = startLogin();
        type(login, R.id.Username, mobile);
        type(login, R.id.pswd, password);
        return open(login, R.id.submit_login, Dashboard.class);
    }

    /** Tries to log in through the Login screen and sees it refused. */
    public static void loginRefused(String mobile, String password) {
        Login login = startLogin();
        type(login, R.id.Username, mobile);
        type(login, R.id.pswd, password);
        click(login, R.id.submit_login);
        waitForSnackbar(login, "Invalid mobile number or password.");
    }

    /** Leaves the shown screen at once, before the reply to the request it just sent arrives. */
    public static void leave(Dashboard d) {
        d.onBackPressed();
        d.getSupportFragmentManager().executePendingTransactions();
    }

    /** The fragment the Dashboard (or another activity) shows in the container, once it is there. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(android.support.v4.app.FragmentActivity activity, int container, Class<T> type) {
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(container)));
        return (T) activity.getSupportFragmentManager().findFragmentById(container);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        press(activity.getWindow().getDecorView(), id);
    }

    public static void press(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment's list once it holds count rows, laid out in a short window. */
    public static RecyclerView rows(Fragment f, int count) {
        RecyclerView rv = f.getView().findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 300);
        return rv;
    }

    /** Scrolls the list to its end while the server fails, then again once it is back, and gives it once it holds count rows. */
    public static RecyclerView failThenPage(Fragment list, int count) {
        View footer = list.getView().findViewById(R.id.loadItemsLayout_recyclerView);
        RecyclerView rv = rows(list, 10);
        Backend.down(true);
        rv.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() != View.VISIBLE);
        Backend.down(false);
        scrollToEnd(rv);
        return rows(list, count);
    }

    /** Scrolls down to the end from a little above it (the list may come back at its end). */
    public static void scrollToEnd(RecyclerView rv) {
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 100000);
    }

    /** Row i of the list, scrolled into the window. */
    public static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 300);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Texts of the app's snackbars now on the activity's window. */
    public static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.tv && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void waitForSnackbar(Activity activity, String text) {
        waitFor(() -> snackbars(activity).contains(text));
    }
}
