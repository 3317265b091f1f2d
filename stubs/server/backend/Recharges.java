// Part of the stand-in for the app's backend server (which can't be had here): recharges, plans, complaints, commissions and reports.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

class Recharges {
    static final List<String> BILLS = Arrays.asList("GAS", "ELECTRICITY", "WATER");

    static void OperatorRecharge(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        JSONObject op = find(operators, "operatorId", s(m, "operator"));
        String number = s(m, "mobileNumber");
        if (op == null) throw new Fail("Please select operator.");
        if (number.isEmpty()) throw new Fail("Please enter a valid number.");
        BigDecimal a = amount(m);
        boolean util = BILLS.contains(op.getString("serviceName"));
        enough(u, util, a, "Insufficient balance.");
        BigDecimal rate = new BigDecimal(op.getString("commissionPercentage"));
        BigDecimal c = op.getString("amountType").equals("Percent") ? a.multiply(rate).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP) : rate;
        move(u, util, a.negate(), util ? "Bill Payment" : "Recharge", op.getString("operatorName"), number);
        String id = id();
        recharges.add(new JSONObject().put("rechargeId", id).put("userRcId", "RC" + id).put("userId", uid(u)).put("util", String.valueOf(util))
                .put("addDate", now()).put("mobileNumber", number).put("rechargeAmount", money(a)).put("operatorNumber", "OP" + (500000 + seq))
                .put("status", "Success").put("operatorName", op.getString("operatorName")).put("serviceName", op.getString("serviceName"))
                .put("commissionAmount", money(c)));
        r.put("Message", (util ? "Bill payment" : "Recharge") + " of Rs. " + money(a) + " for " + number + " successful.");
    }

    static void RechargeHistory(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", page(mine(recharges, u, false), m));
    }

    static void UtilityRechargeHistory(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", page(mine(recharges, u, true), m));
    }

    static void SearchRecharge(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        String q = s(m, "mobileNumber");
        r.put("data", page(rows(recharges, x -> x.optString("userId").equals(uid(u)) && x.optString("mobileNumber").contains(q)), m));
    }

    static void AddComplains(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        String rechargeId = s(m, "rechargeId");
        if (s(m, "complain").isEmpty()) throw new Fail("Please enter complain.");
        JSONObject rc = find(recharges, "rechargeId", rechargeId);
        if (!rechargeId.isEmpty() && (rc == null || !rc.optString("userId").equals(uid(u)))) throw new Fail("Recharge not found.");
        complaints.add(new JSONObject().put("complainId", id()).put("userId", uid(u)).put("rechargeId", rechargeId).put("solveBy", "")
                .put("complain", s(m, "complain")).put("status", "Pending").put("adminRemark", "").put("addDate", now()).put("solveDate", "0"));
        r.put("Message", "Complaint registered successfully.");
    }

    static void Complains(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", page(rows(complaints, x -> x.optString("userId").equals(uid(u))), m));
    }

    static void RechargeCommission(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        long[] t = range(m);
        Map<String, BigDecimal[]> sums = new LinkedHashMap<>();
        for (JSONObject x : recharges) {
            if (!x.optString("userId").equals(uid(u)) || !in(t, x.optString("addDate"))) continue;
            BigDecimal[] v = sums.computeIfAbsent(x.optString("operatorName"), k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
            v[0] = v[0].add(new BigDecimal(x.optString("rechargeAmount")));
            v[1] = v[1].add(new BigDecimal(x.optString("commissionAmount")));
        }
        if (sums.isEmpty()) throw new Fail("No record found.");
        JSONArray a = new JSONArray();
        for (Map.Entry<String, BigDecimal[]> e : sums.entrySet())
            a.put(new JSONObject().put("operatorName", e.getKey()).put("rechargeAmount", money(e.getValue()[0])).put("commissionAmount", money(e.getValue()[1])));
        r.put("data", a);
    }

    static void OperatorCommission(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("data", new JSONArray(operators));
    }

    static void BrowsePlans(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        JSONObject byZone = plans.optJSONObject(s(m, "planCode"));
        JSONArray p = byZone == null ? null : byZone.optJSONArray(s(m, "zoneCode"));
        if (p == null || p.length() == 0) throw new Fail("No plans found.");
        JSONArray a = new JSONArray();
        for (int i = 0; i < p.length(); i++) {
            JSONObject plan = new JSONObject();
            for (int k = 0; k < planColumns.length(); k++) plan.put(planColumns.getString(k), p.getJSONArray(i).getString(k));
            a.put(plan);
        }
        r.put("plans", a);
    }

    static void MemberRechargeHistory(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        memberRecharges(m, u, r, false);
    }

    static void UtilityMemberRechargeHistory(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        memberRecharges(m, u, r, true);
    }

    // Recharges of the user's members between the dates; the number, when given, is the recharged one or the member's.
    static void memberRecharges(JSONObject m, JSONObject u, JSONObject r, boolean util) throws Exception {
        long[] t = range(m);
        String q = s(m, "mobileNumber");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : rows(recharges, x -> x.optBoolean("util") == util)) {
            JSONObject v = find(users, "userId", x.optString("userId"));
            if (v.optString("parentId").equals(uid(u)) && in(t, x.optString("addDate"))
                    && (q.isEmpty() || q.equals(x.optString("mobileNumber")) || q.equals(v.optString("mobileNumber"))))
                out.add(new JSONObject(x.toString()).put("companyName", v.optString("companyName")));
        }
        r.put("data", page(out, m));
    }

    static void AccountReport(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        long[] t = range(m);
        r.put("result", page(rows(ledger, x -> x.optString("userId").equals(uid(u)) && !x.optBoolean("util") && in(t, x.optString("DATE_TIME"))), m));
    }

    static void UtilityAccountReport(JSONObject m, JSONObject u, JSONObject r) throws Exception {
        r.put("result", page(mine(ledger, u, true), m));
    }
}
