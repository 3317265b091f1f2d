/*
 * Checks the app's entry point. The launcher intent resolves to Login, and submit checks the
 * mobile number first for being empty and then for having ten digits. With no active network, a
 * filled-in login shows the offline message and starts no activity.
 */
package syveren.multiple.services.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import syveren.multiple.services.AppTest;
import syveren.multiple.services.R;

public class LoginTest extends AppTest {

    @Test
    public void launcherOpensLoginAndChecksTheMobileNumber() throws Exception {
        // Resolves the launcher activity from the package manager instead of naming Login, so the
        // assertion checks the real launch entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("syveren.multiple.services");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(Login.class, login.getClass());

        click(login, R.id.submit_login);
        waitForSnackbar(login, "Please enter Mobile number.");
        // Five digits pass the empty check but fail the ten-digit rule.
        type(login, R.id.Username, "12345");
        click(login, R.id.submit_login);
        waitForSnackbar(login, "Phone no. should be of 10 digits.");
    }

    @Test
    public void offlineLoginSaysSoAndSendsNothing() {
        Login login = startLogin();
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline to a check like Utils.isNetworkConnectedAvail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(login, R.id.Username, RETAILER);
        type(login, R.id.pswd, RETAILER_PASS);
        click(login, R.id.submit_login);
        waitForSnackbar(login, "No Internet Connection.");
        // No activity was started, so the refused login never reached the Dashboard.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
