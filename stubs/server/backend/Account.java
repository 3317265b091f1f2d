// Part of the stand-in for the app's backend server (which can't be had here): login, sign-up, passwords, balance and profile.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import static backend.Backend.*;

class Account {
    static void AppLogin(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        u = find(users, "mobileNumber", s(m, "mobileNumber"));
        if (u == null || !u.getString("password").equals(s(m, "password"))) throw new Fail("Invalid mobile number or password.");
        if (!u.getString("status").equals("Active")) throw new Fail("Your account is not active.");
        copy(u, r, "userId", "authoKey", "remitterId", "tokenNumber", "currentBalance", "utilityBalance", "companyName", "userType");
        r.put("operator", new JSONArray(operators)).put("bank", new JSONArray(banks)).put("holiday", new JSONArray(holidays))
                .put("Message", "Login successful.");
    }

    static void SignUp(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        String mobile = s(m, "mobileNumber");
        if (s(m, "companyName").isEmpty() || s(m, "userType").isEmpty() || mobile.length() < 10) throw new Fail("Please fill all the details.");
        if (s(m, "password").length() < 6) throw new Fail("Password must be at least 6 characters.");
        if (find(users, "mobileNumber", mobile) != null) throw new Fail("Mobile number is already registered.");
        // Wrong codes are counted per mobile number from the zero that ForgotPassword stores. The
        // first two misses give "Invalid OTP." and the third drops the OTP. After that, any
        // further try fails at the null code above with otpAttempt 3.
        newUser(s(m, "userType"), s(m, "companyName"), mobile, s(m, "password"), "0").put("commissionType", s(m, "commissionType"));
        r.put("Message", "Registration successful. Please login.");
    }

    static void ForgotPassword(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        String mobile = s(m, "mobileNumber");
        if (find(users, "mobileNumber", mobile) == null) throw new Fail("Mobile number is not registered.");
        otp("password" + mobile, mobile);
        tries.put(mobile, 0);
        r.put("Message", "OTP sent to your mobile number.");
    }

    static void CreatePassword(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        String mobile = s(m, "mobileNumber"), code = otps.get("password" + mobile);
        u = find(users, "mobileNumber", mobile);
        if (u == null || code == null) {
            r.put("otpAttempt", "3");
            throw new Fail("Please request a new OTP.");
        }
        if (!code.equals(s(m, "otp"))) {
            int n = tries.merge(mobile, 1, Integer::sum);
            r.put("otpAttempt", String.valueOf(n));
            if (n < 3) throw new Fail("Invalid OTP.");
            otps.remove("password" + mobile);
            throw new Fail("Invalid OTP. Please request a new OTP.");
        }
        if (s(m, "password").isEmpty()) throw new Fail("Please enter password.");
        u.put("password", s(m, "password"));
        otps.remove("password" + mobile);
        r.put("Message", "Password changed successfully. Please login.");
    }

    /**
     * The body is empty because handle adds currentBalance and utilityBalance to every reply of a
     * session it accepts, and that is the only way the balance reaches the reply.
     */
    static void GetBalance(JSONObject m, JSONObject u, JSONObject r) {
    }

    static void GetProfileDetails(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        JSONObject d = copy(u, new JSONObject(), "companyName", "lastName", "address", "emailId");
        d.put("stateId", or(u, "stateId", "1")).put("cityId", or(u, "cityId", "0")).put("pincode", or(u, "pincode", "0"))
                .put("alternateNumber", or(u, "alternateNumber", "0"));
        r.put("data", d).put("state", new JSONArray(states)).put("city", new JSONArray(cities)).put("Message", "Profile details.");
    }

    static void UpdateProfile(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        if (s(m, "companyName").isEmpty()) throw new Fail("Please enter first name.");
        if (s(m, "pincode").length() < 6) throw new Fail("Please enter a valid pin code.");
        for (String k : new String[]{"companyName", "lastName", "emailId", "alternateNumber", "pincode", "address", "stateId", "cityId"})
            if (m.has(k)) u.put(k, s(m, k));
        r.put("Message", "Profile updated successfully.");
    }

    static void UpdatePassword(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        if (!u.getString("password").equals(s(m, "password"))) throw new Fail("Old password is incorrect.");
        if (s(m, "newPassword").length() < 6) throw new Fail("New password must be at least 6 characters.");
        u.put("password", s(m, "newPassword"));
        r.put("Message", "Password changed successfully.");
    }
}
