/*
 * Covers sign-up and password recovery through the screens. Sign-up rejects mismatched passwords
 * and a number already registered, and it makes an account that can log in. Forgot-password
 * rejects a malformed or unknown number and sends an OTP. A wrong OTP is refused, the right one
 * resets the password, and a third wrong entry sends the user back to request a new OTP.
 */
package syveren.multiple.services.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import backend.Backend;

import org.junit.Test;

import syveren.multiple.services.Activity.Dashboard;
import syveren.multiple.services.AppTest;
import syveren.multiple.services.R;
import syveren.multiple.services.fragment.others.Dashboard_frag_other;

public class SignUpTest extends AppTest {

    @Test
    public void signUpMakesAnAccountThatLogsIn() {
        Sign_up signUp = open(startLogin(), R.id.signup, Sign_up.class);
        ((Spinner) signUp.findViewById(R.id.userType)).setSelection(2);
        ((Spinner) signUp.findViewById(R.id.commissionType)).setSelection(1);
        // Idles the main looper so the spinners' selection callbacks run before the form is
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        type(signUp, R.id.name, "Khan Traders");
        type(signUp, R.id.mobile, "9988776655");
        type(signUp, R.id.password, "khan123");
        type(signUp, R.id.password_confirm, "khan124");
        click(signUp, R.id.submit);
        waitForSnackbar(signUp, "Password do not match.");

        type(signUp, R.id.password_confirm, "khan123");
        // Success starts Login; the same details submitted again are then refused as already
        // registered.
        open(signUp, R.id.submit, Login.class);
        waitForSnackbar(signUp, "Registration successful. Please login.");
        click(signUp, R.id.submit);
        waitForSnackbar(signUp, "Mobile number is already registered.");

        // The new account logs in, sees the non-retailer home and shows the typed name.
        Dashboard dashboard = loginAs("9988776655", "khan123");
        shown(dashboard, R.id.frame, Dashboard_frag_other.class);
        assertEquals("Khan Traders", text(dashboard.getWindow().getDecorView(), R.id.cname_tv));
    }

    @Test
    public void forgotPasswordResetsItWithTheOtp() {
        Forgot_password forgot = open(startLogin(), R.id.forgot_pswd, Forgot_password.class);
        type(forgot, R.id.mobile, RETAILER);
        otp otp = open(forgot, R.id.submit, otp.class);
        assertEquals(RETAILER, otp.getIntent().getStringExtra("mobile_number"));
        // Reads the OTP the server last sent to that number, so the test can type both a wrong
        // code and the right one.
        String code = Backend.lastOtp(RETAILER);
        type(otp, R.id.password, "fresh123");
        type(otp, R.id.password_confirm, "fresh123");
        // Picks a code sure to differ from the one sent: 000000, or 111111 when 000000 was sent.
        type(otp, R.id.otp, code.equals("000000") ? "111111" : "000000");
        click(otp, R.id.submit);
        waitForSnackbar(otp, "Invalid OTP.");

        type(otp, R.id.otp, code);
        open(otp, R.id.submit, Login.class);
        waitForSnackbar(otp, "Password changed successfully. Please login.");
        // The new password logs in and the old one is refused.
        loginAs(RETAILER, "fresh123");
        loginRefused(RETAILER, RETAILER_PASS);
    }

    @Test
    public void unknownNumberAndThirdWrongOtp() {
        Forgot_password forgot = open(startLogin(), R.id.forgot_pswd, Forgot_password.class);
        type(forgot, R.id.mobile, "98765");
        click(forgot, R.id.submit);
        waitForSnackbar(forgot, "Mobile no. should be of 10 digits.");
        type(forgot, R.id.mobile, "9555555555");
        click(forgot, R.id.submit);
        waitForSnackbar(forgot, "Mobile number is not registered.");

        type(forgot, R.id.mobile, RETAILER);
        otp otp = open(forgot, R.id.submit, otp.class);
        String wrong = Backend.lastOtp(RETAILER).equals("000000") ? "111111" : "000000";
        type(otp, R.id.password, "fresh123");
        type(otp, R.id.password_confirm, "fresh123");
        type(otp, R.id.otp, wrong);
        // Two wrong submits, each awaited until the loader closes, so the third submit below is
        // the one that must return to Forgot_password.
        for (int i = 0; i < 2; i++) {
            click(otp, R.id.submit);
            waitFor(() -> !otp.loader.isShowing());
        }
        waitForSnackbar(otp, "Invalid OTP.");
        open(otp, R.id.submit, Forgot_password.class);
        waitForSnackbar(otp, "Invalid OTP. Please request a new OTP.");
    }
}
