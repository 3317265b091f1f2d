// Part of the stand-in for the app's backend server (which can't be had here): members, balance transfers and payment requests.
package backend;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.Backend.*;

class Network {
    static JSONObject member(JSONObject u, String key, String value) {
        for (JSONObject v : users) if (v.optString(key).equals(value) && v.optString("parentId").equals(uid(u))) return v;
        throw new Fail("Member not found.");
    }

    static List<JSONObject> members(JSONObject u, String q) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : rows(users, x -> x.optString("parentId").equals(uid(u))))
            if (v.optString("mobileNumber").contains(q) || v.optString("companyName").toLowerCase(Locale.US).contains(q.toLowerCase(Locale.US)))
                out.add(copy(v, new JSONObject().put("memberId", uid(v)), "companyName", "status", "currentBalance", "mobileNumber", "addDate"));
        return out;
    }

    static void MemberList(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", page(members(u, ""), m));
    }

    static void SearchMember(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", page(members(u, s(m, "mobileNumber")), m));
    }

    static void UpdateMemberStatus(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        JSONObject v = member(u, "userId", s(m, "memberId"));
        String status = s(m, "status");
        if (!status.equals("Active") && !status.equals("Cancel")) throw new Fail("Invalid status.");
        v.put("status", status);
        r.put("Message", v.getString("companyName") + " is now " + status + ".");
    }

    static void AddMember(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        String mobile = s(m, "mobileNumber");
        if (s(m, "companyName").isEmpty() || mobile.length() < 10 || s(m, "address").isEmpty() || s(m, "pincode").length() < 6)
            throw new Fail("Please fill all the details.");
        if (find(users, "mobileNumber", mobile) != null) throw new Fail("Mobile number is already registered.");
        newUser("Retailer", s(m, "companyName"), mobile, mobile, uid(u)).put("address", s(m, "address")).put("pincode", s(m, "pincode"));
        r.put("Message", "Member added successfully.");
    }

    static void TransferBalance(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        transfer(m, u, r, false);
    }

    static void UtilityBalanceTransfer(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        transfer(m, u, r, true);
    }

    // Sender to member; a requestId other than "0" settles that Pending request of the member.
    static void transfer(JSONObject m, JSONObject u, JSONObject r, boolean util) throws Exception {
        JSONObject v = member(u, "mobileNumber", s(m, "transferTo"));
        BigDecimal a = amount(m);
        if (!v.getString("status").equals("Active")) throw new Fail("Member is not active.");
        enough(u, util, a, "Insufficient balance.");
        String requestId = s(m, "requestId");
        JSONObject q = requestId.isEmpty() || requestId.equals("0") ? null : find(requests, "requestId", requestId);
        if (q == null && !requestId.isEmpty() && !requestId.equals("0")
                || q != null && (!q.optString("userId").equals(uid(v)) || !q.optString("parentId").equals(uid(u))
                || q.optBoolean("util") != util || !q.optString("status").equals("Pending")))
            throw new Fail("Invalid payment request.");
        move(u, util, a.negate(), "Transfer Debit", v.getString("companyName"), v.getString("mobileNumber"));
        move(v, util, a, "Transfer Credit", u.getString("companyName"), u.getString("mobileNumber"));
        record(u, v, a, util);
        if (q != null) q.put("status", "Success").put("adminRemark", s(m, "message"));
        r.put("Message", "Rs. " + money(a) + " transferred to " + v.getString("companyName") + ".");
    }

    static void RevertBalance(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        revert(m, u, r, false);
    }

    static void UtilityBalanceRevert(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        revert(m, u, r, true);
    }

    static void revert(JSONObject m, JSONObject u, JSONObject r, boolean util) throws Exception {
        JSONObject v = member(u, "mobileNumber", s(m, "mobileNumber"));
        BigDecimal a = amount(m);
        enough(v, util, a, "Member has insufficient balance.");
        move(v, util, a.negate(), "Revert Debit", u.getString("companyName"), u.getString("mobileNumber"));
        move(u, util, a, "Revert Credit", v.getString("companyName"), v.getString("mobileNumber"));
        record(u, v, a, util);
        r.put("Message", "Rs. " + money(a) + " reverted from " + v.getString("companyName") + ".");
    }

    static void record(JSONObject u, JSONObject v, BigDecimal a, boolean util) throws Exception {
        transfers.add(copy(v, new JSONObject().put("userId", uid(u)).put("util", String.valueOf(util)).put("transferAmount", money(a))
                .put("addDate", now()), "companyName", "mobileNumber"));
    }

    static void TransferList(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", page(mine(transfers, u, false), m));
    }

    static void UtilityTransferList(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", page(mine(transfers, u, true), m));
    }

    static void AddPaymentRequest(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        addRequest(m, u, r, false);
    }

    static void UtilityBalanceRequest(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        addRequest(m, u, r, true);
    }

    static void addRequest(JSONObject m, JSONObject u, JSONObject r, boolean util) throws Exception {
        JSONObject parent = find(users, "userId", u.optString("parentId")), bank = find(banks, "bankId", s(m, "bankId"));
        if (parent == null) throw new Fail("There is no account to send the request to.");
        if (bank == null) throw new Fail("Please select bank.");
        if (s(m, "referenceId").isEmpty()) throw new Fail("Please enter reference Id.");
        BigDecimal a = amount(m);
        requests.add(new JSONObject().put("requestId", id()).put("userId", uid(u)).put("parentId", uid(parent)).put("util", String.valueOf(util))
                .put("paymentId", s(m, "referenceId")).put("addDate", now()).put("requestAmount", money(a)).put("userRemark", s(m, "message"))
                .put("adminRemark", "").put("status", "Pending").put("bankName", bank.getString("bankName"))
                .put("senderName", u.getString("companyName")).put("mobileNumber", u.getString("mobileNumber")));
        r.put("Message", "Request sent to " + parent.getString("companyName") + ".");
    }

    static void PaymentRequestList(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", page(mine(requests, u, false), m));
    }

    static void UtilityBalanceRequestList(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", page(mine(requests, u, true), m));
    }

    static void ReceivedPaymentList(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", page(rows(requests, x -> x.optString("parentId").equals(uid(u)) && !x.optBoolean("util")), m));
    }

    static void UtilityReceivedBalanceRequestList(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", page(rows(requests, x -> x.optString("parentId").equals(uid(u)) && x.optBoolean("util")), m));
    }

    static void UpdatePaymentRequestStatus(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        setStatus(m, u, r, false);
    }

    static void UtilityBalanceRequestStatusUpdate(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        setStatus(m, u, r, true);
    }

    static void setStatus(JSONObject m, JSONObject u, JSONObject r, boolean util) throws Exception {
        JSONObject q = find(requests, "requestId", s(m, "requestId"));
        String status = s(m, "status");
        if (q == null || !q.optString("parentId").equals(uid(u)) || q.optBoolean("util") != util) throw new Fail("Request not found.");
        if (!q.getString("status").equals("Pending")) throw new Fail("Request is already " + q.getString("status") + ".");
        if (!status.equals("Cancel") && !status.equals("Failure")) throw new Fail("Invalid status.");
        if (s(m, "message").isEmpty()) throw new Fail("Please enter your remarks");
        q.put("status", status).put("adminRemark", s(m, "message"));
        r.put("Message", "Request status updated to " + status + ".");
    }
}
