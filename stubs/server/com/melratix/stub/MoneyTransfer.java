/*
 * Stand-in for the money-transfer providers behind /mny_transfer1 and /get_cust. Each mode answers
 * in the shape the "api" sent with it asks for: pay2All (integer status, 0 = done) or any other
 * name, the Instant shape (statuscode TXN). Senders (remitters) and beneficiaries are kept per
 * provider; an OTP goes to the stand-in's log in place of an SMS and the next mode checks it.
 * Transfers debit the user's utility wallet within the sender's monthly limit.
 */
package com.melratix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.melratix.stub.Backend.amount;
import static com.melratix.stub.Backend.blank;
import static com.melratix.stub.Backend.json;
import static com.melratix.stub.Backend.list;
import static com.melratix.stub.Backend.money;
import static com.melratix.stub.Backend.now;
import static com.melratix.stub.Backend.obj;

final class MoneyTransfer {

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    private final List<JSONObject> remitters = new ArrayList<>(), saved = new ArrayList<>(), beneficiaries = new ArrayList<>(),
            transfers = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Set<String> checkedAccounts = new HashSet<>();

    MoneyTransfer(Backend backend) {
        this.backend = backend;
    }

    void reset() {
        remitters.clear();
        saved.clear();
        beneficiaries.clear();
        transfers.clear();
        otps.clear();
        checkedAccounts.clear();
    }

    private static String kind(String api) {
        return "pay2All".equalsIgnoreCase(api) ? "pay2All" : "instant";
    }

    private void sendOtp(String key, String mobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(key, otp);
        StubServer.LOG.info("SMS to " + mobile + ": your OTP is " + otp);
    }

    private boolean checkOtp(String key, String otp) {
        if (otp == null || !otp.equals(otps.get(key)))
            return false;
        otps.remove(key);
        return true;
    }

    private JSONObject find(List<JSONObject> in, String kind, String field, String value) {
        for (JSONObject o : in)
            if (o.optString("kind").equals(kind) && o.optString(field).equals(value))
                return o;
        return null;
    }

    private JSONObject bank(String code) throws Exception {
        for (JSONObject b : list(backend.seed.getJSONObject("dmt").getJSONArray("banks")))
            if (b.getString("code").equals(code))
                return b;
        return null;
    }

    private double remaining(JSONObject remitter) throws Exception {
        double used = 0;
        String month = LocalDate.now().toString().substring(0, 7);
        for (JSONObject t : transfers)
            if (t.getString("senderid").equals(remitter.getString("id")) && t.getString("dat").startsWith(month))
                used += t.getDouble("amnt");
        return backend.settings.optDouble("monthly_limit") - used;
    }

    String customers(Map<String, String> p) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject s : saved)
            if (s.getString("usr").equals(p.get("usr")) && s.getString("kind").equals(kind(p.get("api"))))
                data.put(obj("name", s.getString("name"), "mob", s.getString("mob"), "sender", s.getString("sender")));
        return data.length() == 0 ? json("success", 0, "msg", "No Sender Found. Add a Sender") : json("success", 1, "data", data);
    }

    void report(JSONObject user, boolean all, Map<String, String> p, JSONArray data) throws Exception {
        for (JSONObject t : transfers)
            if ((all || t.getString("usr").equals(user.getString("id"))) && Backend.between(t.getString("dat"), p))
                data.put(t);
    }

    String handle(Map<String, String> p) throws Exception {
        String mode = String.valueOf(p.get("mode")), kind = kind(p.get("api"));
        boolean pay2All = kind.equals("pay2All");
        if (mode.equals("api")) {
            String provider = backend.settings.optString("money_transfer");
            return provider.isEmpty() || provider.equals("0") ? json("success", 0, "msg", "0") : json("success", 1, "msg", provider);
        }
        if (backend.user(p.get("usr")) == null)
            return pay2All ? json("status", 1, "msg", "Unknown user") : json("statuscode", "ERR", "status", "Unknown user");
        switch (mode) {
            case "verify": {
                JSONObject r = find(remitters, kind, "mob", p.get("number"));
                if (r == null)
                    return json("status", 274, "msg", "Sender not registered");
                if (r.getBoolean("verified"))
                    return json("status", 0, "name", r.getString("name"), "senderid", r.getString("id"), "limit", money(remaining(r)));
                sendOtp("sender:" + r.getString("id"), r.getString("mob"));
                return json("status", 3, "otp", 1, "senderid", r.getString("id"), "msg", "Sender not verified");
            }
            case "add_cus":
                return addSender(p, kind);
            case "reg_cus": {
                JSONObject r = find(remitters, kind, "id", p.get("sender"));
                if (r == null || !checkOtp("sender:" + r.getString("id"), p.get("otp")))
                    return json("status", 1, "msg", "Invalid OTP");
                r.put("verified", true);
                return json("status", 0, "msg", "Sender Verified");
            }
            case "save": {
                JSONObject r = find(remitters, kind, "id", p.get("sender"));
                if (r == null || !r.getBoolean("verified") || !r.getString("mob").equals(p.get("number")))
                    return json("success", 0, "msg", "Sender is not verified");
                for (JSONObject s : saved)
                    if (s.getString("usr").equals(p.get("usr")) && s.getString("sender").equals(r.getString("id")))
                        return json("success", 1, "msg", "Sender is already in your list");
                saved.add(obj("usr", p.get("usr"), "kind", kind, "name", p.getOrDefault("name", r.getString("name")),
                        "mob", r.getString("mob"), "sender", r.getString("id")));
                return json("success", 1, "msg", "Sender Added Successfully");
            }
            case "bank_list": {
                JSONArray data = new JSONArray();
                for (JSONObject b : list(backend.seed.getJSONObject("dmt").getJSONArray("banks")))
                    data.put(pay2All ? obj("bank_name", b.getString("bank_name"), "bank_code", b.getString("code"), "ifsc", b.getString("ifsc"))
                            : obj("bank_name", b.getString("bank_name"), "id", b.getString("code"), "branch_ifsc", b.getString("ifsc")));
                return pay2All ? json("status", 0, "banks", data) : json("statuscode", "TXN", "data", data);
            }
            case "chk_acc":
                return checkAccount(p, kind);
            case "add_acc":
                return addBeneficiary(p, kind);
            case "final_acc": {
                JSONObject b = find(beneficiaries, kind, "id", p.get("beneficiaryid"));
                if (b == null || !checkOtp("beni:" + b.getString("id"), p.get("otp")))
                    return pay2All ? json("status", 1, "msg", "Invalid OTP") : json("statuscode", "ERR", "status", "Invalid OTP");
                b.put("status", 1);
                return pay2All ? json("status", 0, "msg", "Beneficiary Added") : json("statuscode", "TXN", "status", "Beneficiary Added");
            }
            case "resend": {
                JSONObject b = find(beneficiaries, kind, "id", p.get("beni"));
                if (b == null || b.getInt("status") == 1)
                    return json("statuscode", "ERR", "status", "No beneficiary waits for an OTP");
                sendOtp("beni:" + b.getString("id"), find(remitters, kind, "id", b.getString("sender")).getString("mob"));
                return json("statuscode", "TXN", "data", obj("beneficiary", b.getString("id")));
            }
            case "get_beni":
                return beneficiaries(p, kind);
            case "send_mny":
                return send(p, kind);
            default:
                return json("success", 0, "msg", "Unknown mode " + mode);
        }
    }

    private String addSender(Map<String, String> p, String kind) throws Exception {
        boolean pay2All = kind.equals("pay2All");
        String number = p.getOrDefault("number", "");
        if (!number.matches("\\d{10}") || blank(p.get("name")))
            return pay2All ? json("status", 1, "msg", "Mobile number and name are required")
                    : json("statuscode", "ERR", "status", "Mobile number and name are required");
        if (!pay2All && !p.getOrDefault("pin", "").matches("[1-9]\\d{5}"))
            return json("statuscode", "ERR", "status", "Invalid Pincode");
        JSONObject r = find(remitters, kind, "mob", number);
        if (r == null) {
            r = obj("kind", kind, "id", backend.next(pay2All ? "S" : "R"), "mob", number, "name", p.get("name"), "verified", !pay2All);
            remitters.add(r);
        }
        if (!pay2All)
            return json("statuscode", "TXN", "status", "Transaction Successful", "data", obj("remitter", obj("id", r.getString("id"))));
        sendOtp("sender:" + r.getString("id"), number);
        return json("status", 0, "otp", 1, "senderid", r.getString("id"), "msg", "OTP sent to " + number);
    }

    private JSONObject account(Map<String, String> p, String field) throws Exception {
        for (JSONObject a : list(backend.seed.getJSONObject("dmt").getJSONArray("accounts")))
            if (a.getString("account").equals(p.get(field)) && a.getString("bank").equals(p.get("bankcode")))
                return a;
        return null;
    }

    private String checkAccount(Map<String, String> p, String kind) throws Exception {
        JSONObject a = account(p, "account_number");
        boolean pay2All = kind.equals("pay2All");
        if (a == null)
            return pay2All ? json("status", 1, "msg", "Account not found")
                    : json("statuscode", "IAN", "status", "Invalid Account Number " + p.get("account_number"));
        checkedAccounts.add(kind + ":" + a.getString("account"));
        return pay2All ? json("status", 0, "name", a.getString("name"))
                : json("statuscode", "TXN", "status", "Transaction Successful", "data", obj("benename", a.getString("name")));
    }

    private String addBeneficiary(Map<String, String> p, String kind) throws Exception {
        boolean pay2All = kind.equals("pay2All");
        JSONObject r = find(remitters, kind, "id", p.get("senderid")), bank = bank(p.get("bankcode"));
        if (r == null || bank == null || blank(p.get("account")) || blank(p.get("name")))
            return pay2All ? json("status", 1, "msg", "Sender, bank, account and name are required")
                    : json("statuscode", "ERR", "status", "Sender, bank, account and name are required");
        // an account checked with chk_acc is added at once by pay2All; any other waits for an OTP
        boolean direct = pay2All && checkedAccounts.contains(kind + ":" + p.get("account"));
        JSONObject b = obj("kind", kind, "id", backend.next("B"), "sender", r.getString("id"), "name", p.get("name"),
                "bank", bank.getString("bank_name"), "account", p.get("account"), "ifsc", p.getOrDefault("ifsc", ""), "status", direct ? 1 : 0);
        beneficiaries.add(b);
        if (!direct)
            sendOtp("beni:" + b.getString("id"), r.getString("mob"));
        return pay2All ? json("status", 0, "otp", direct ? 0 : 1, "beneficiaryid", b.getString("id"), "msg", "Beneficiary registered")
                : json("statuscode", "TXN", "data", obj("beneficiary", obj("id", b.getString("id"))));
    }

    private String beneficiaries(Map<String, String> p, String kind) throws Exception {
        boolean pay2All = kind.equals("pay2All");
        JSONObject r = find(remitters, kind, "mob", p.get("mobile_number"));
        if (r == null)
            return pay2All ? json("status", 1, "msg", "Sender not found") : json("statuscode", "RNF", "status", "Remitter Not Found");
        JSONArray data = new JSONArray();
        for (JSONObject b : beneficiaries)
            if (b.getString("sender").equals(r.getString("id")) && (!pay2All || b.getInt("status") == 1))
                data.put(pay2All ? obj("recipient_name", b.getString("name"), "bank", b.getString("bank"), "account", b.getString("account"),
                        "beneficiaryid", b.getString("id"))
                        : obj("name", b.getString("name"), "bank", b.getString("bank"), "account", b.getString("account"),
                        "id", b.getString("id"), "status", b.getInt("status")));
        if (pay2All)
            return data.length() == 0 ? json("status", 1, "msg", "No beneficiary") : json("status", 0, "data", data);
        return json("statuscode", "TXN", "data", obj("beneficiary", data,
                "remitter_limit", new JSONArray().put(obj("limit", obj("remaining", money(remaining(r)))))));
    }

    private String send(Map<String, String> p, String kind) throws Exception {
        JSONObject user = backend.user(p.get("usr")), r = find(remitters, kind, "id", p.get("senderid")),
                b = find(beneficiaries, kind, "id", p.get("beneficiaryid"));
        double amount = amount(p.getOrDefault("amount", ""));
        if (r == null || b == null || !b.getString("sender").equals(r.getString("id")) || b.getInt("status") != 1)
            return json("success", 0, "msg", "Unknown sender or beneficiary");
        if (amount <= 0)
            return json("success", 0, "msg", "Enter an amount");
        if (amount > remaining(r))
            return json("success", 2, "msg", "Monthly limit exceeded. Remaining limit Rs " + money(remaining(r)));
        if (backend.wallet(user, "ut") < amount)
            return json("success", 2, "msg", "Insufficient Utility Wallet Balance. Your balance is Rs " + money(backend.wallet(user, "ut")));
        String payId = backend.next("PAY");
        backend.move(user, "ut", -amount, "Transfer to " + b.getString("name"), "transfer", payId);
        transfers.add(obj("payId", payId, "usr", user.getString("id"), "senderid", r.getString("id"), "dat", now(),
                "sender", r.getString("name") + " (" + r.getString("mob") + ")", "account", b.getString("account"), "beni", b.getString("name"),
                "amnt", money(amount), "bank_ref", String.format("%012d", Math.abs(random.nextLong()) % 1000000000000L),
                "status", "success", "channel", p.getOrDefault("channel", "")));
        return json("success", 1, "msg", "Transaction Success. Payment Id " + payId);
    }
}
