// Part of the stand-in for the app's backend server (which can't be had here): remitter, beneficiaries and money transfer.
package backend;

import org.json.JSONObject;

import java.math.BigDecimal;

import static backend.Backend.*;

class Money {
    static JSONObject beneficiary(JSONObject u, String key, String value) {
        for (JSONObject b : beneficiaries) if (b.optString(key).equals(value) && b.optString("userId").equals(uid(u))) return b;
        throw new Fail("Beneficiary not found.");
    }

    static void RemitterRegister(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        if (or(u, "pincode", "0").equals("0")) throw new Fail("Please complete your profile.");
        // The remitter id is made once from the user id, so user 101 gets "RM101", and it is kept
        // on later calls.
        if (u.getString("remitterId").equals("0")) u.put("remitterId", "RM" + uid(u));
        r.put("remitterId", u.getString("remitterId")).put("Message", "Remitter registered successfully.");
    }

    static void BeneficiaryList(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", page(rows(beneficiaries, x -> x.optString("userId").equals(uid(u))), m)).put("Message", "Beneficiary list.");
    }

    static void BeneficiaryRegistration(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        String mobile = s(m, "mobileNumber");
        if (u.getString("remitterId").equals("0")) throw new Fail("Please register as remitter first.");
        if (s(m, "name").isEmpty() || mobile.length() < 10 || s(m, "account").isEmpty() || s(m, "ifsc").isEmpty())
            throw new Fail("Please fill all the details.");
        String id = id();
        beneficiaries.add(new JSONObject().put("recordId", id).put("userId", uid(u)).put("remitterId", u.getString("remitterId"))
                .put("beneficiaryName", s(m, "name")).put("beneficiaryMobile", mobile).put("beneficiaryId", "BN" + id)
                .put("ifscCode", s(m, "ifsc")).put("accountNumber", s(m, "account")).put("status", "Pending")
                .put("otpVerify", "No").put("accountVerify", "No"));
        otp("verify" + id, mobile);
        r.put("Message", "Beneficiary added. OTP sent to " + mobile + ".");
    }

    static void BeneficiaryOtpVerify(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        JSONObject b = beneficiary(u, "beneficiaryId", s(m, "beneficiaryId"));
        String key = "verify" + b.getString("recordId");
        if (!s(m, "otp").equals(otps.get(key))) throw new Fail("Invalid OTP.");
        otps.remove(key);
        b.put("otpVerify", "Yes").put("status", "Success");
        r.put("Message", "Beneficiary verified successfully.");
    }

    static void BeneficiaryVerifyResendOtp(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        JSONObject b = beneficiary(u, "recordId", s(m, "recordId"));
        if (b.getString("otpVerify").equals("Yes")) throw new Fail("Beneficiary is already verified.");
        otp("verify" + b.getString("recordId"), b.getString("beneficiaryMobile"));
        r.put("Message", "OTP sent to " + b.getString("beneficiaryMobile") + ".");
    }

    static void BeneficiaryAccountValidation(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        JSONObject b = beneficiary(u, "recordId", s(m, "recordId"));
        if (!b.getString("otpVerify").equals("Yes")) throw new Fail("Beneficiary is not verified.");
        b.put("accountVerify", "Yes");
        r.put("Message", "Account validated: " + b.getString("beneficiaryName") + ".");
    }

    static void DeleteBeneficiaryOtp(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        JSONObject b = beneficiary(u, "recordId", s(m, "recordId"));
        // A verified beneficiary needs the OTP step of DeleteBeneficiary. An unverified one is
        // removed here at once, and otp "0" in the reply says so.
        if (b.getString("otpVerify").equals("Yes")) {
            otp("delete" + b.getString("recordId"), b.getString("beneficiaryMobile"));
            r.put("otp", "1").put("Message", "OTP sent to " + b.getString("beneficiaryMobile") + ".");
        } else {
            beneficiaries.remove(b);
            r.put("otp", "0").put("Message", "Beneficiary deleted successfully.");
        }
    }

    static void DeleteBeneficiary(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        JSONObject b = beneficiary(u, "recordId", s(m, "recordId"));
        String key = "delete" + b.getString("recordId");
        if (!s(m, "otp").equals(otps.get(key))) throw new Fail("Invalid OTP.");
        otps.remove(key);
        beneficiaries.remove(b);
        r.put("Message", "Beneficiary deleted successfully.");
    }

    static void BeneficiaryAmountTransfer(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        JSONObject b = beneficiary(u, "recordId", s(m, "recordId"));
        if (!b.getString("otpVerify").equals("Yes")) throw new Fail("Beneficiary is not verified.");
        BigDecimal a = amount(m);
        enough(u, false, a, "Insufficient balance.");
        // Only the sender's current balance is lowered and a ledger row added; nothing is credited
        // to any other user.
        move(u, false, a.negate(), "Money Transfer", b.getString("beneficiaryName"), b.getString("accountNumber"));
        r.put("Message", "Rs. " + money(a) + " transferred to " + b.getString("beneficiaryName") + ".");
    }
}
