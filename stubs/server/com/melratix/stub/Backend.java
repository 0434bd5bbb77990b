/*
 * Stand-in for the app's backend: users of the four types in one hierarchy with their two wallets
 * (main = rc, utility = ut), operators and plans, recharges and bills, fund requests, banks, users
 * and reports. Every answer is computed from the request and the state, which starts from
 * stubs/data/seed.json; money transfer and bus tickets live in MoneyTransfer and BusBooking.
 */
package com.melratix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Callers must run reset before anything else, since settings and seed stay null until it has
 * loaded them. After that, handle sends each request path to its own method and returns null for a
 * path it does not know. Those methods read and change the shared maps and lists in place. reset,
 * set, image, upload and handle all lock this instance, so only one request changes the state at a
 * time. Fund approvals and payments change balances through move, which also appends the ledger
 * rows that the rc_trans and ut_trans reports read. next draws from one counter for user, fund and
 * transaction ids: after reset they run "1001", "FR1002", "TXN1003".
 */
public final class Backend {

    static final String MARK = "Timeout is: 0<hr></br>Connection timeout is: 0<hr></br>";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

    JSONObject seed, settings;
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final List<JSONObject> txns = new ArrayList<>(), ledger = new ArrayList<>(), funds = new ArrayList<>(),
            banks = new ArrayList<>(), bills = new ArrayList<>(), subscribers = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    private final MoneyTransfer moneyTransfer = new MoneyTransfer(this);
    private final BusBooking bus = new BusBooking(this);
    private int sequence;

    /** Back to the seed: every user, wallet and record as stubs/data/seed.json has them. */
    public synchronized void reset() throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        settings = seed.getJSONObject("settings");
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (System.getProperty("stubs." + key) != null)
                settings.put(key, System.getProperty("stubs." + key));
        }
        if (settings.optString("version").isEmpty())
            settings.put("version", manifestVersion());
        users.clear();
        for (JSONObject user : list(seed.getJSONArray("users")))
            users.put(user.getString("id"), user);
        txns.clear();
        ledger.clear();
        funds.clear();
        images.clear();
        try (InputStream in = Backend.class.getResourceAsStream("/logo.png")) {
            images.put("logo.png", in.readAllBytes());   // every operator's logo: one plain square
        }
        banks.clear();
        banks.addAll(list(seed.getJSONArray("banks")));
        bills.clear();
        bills.addAll(list(seed.getJSONArray("bills")));
        subscribers.clear();
        subscribers.addAll(list(seed.getJSONArray("dth_subscribers")));
        moneyTransfer.reset();
        bus.reset();
        sequence = 1000;
    }

    /** A setting of the stand-in: version, support, services, money_transfer, monthly_limit. */
    public synchronized void set(String name, Object value) throws Exception {
        settings.put(name, value);
    }

    private static String manifestVersion() {
        try {
            String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(manifest);
            return m.find() ? m.group(1) : "";
        } catch (Exception e) {
            return "";
        }
    }

    synchronized byte[] image(String name) {
        return images.get(name);
    }

    synchronized String upload(String path, Map<String, Object[]> parts) throws Exception {
        Object[] img = parts.get("img");
        if (!path.equals("/upload_profile") || img == null)
            return null;
        String name = Paths.get((String) img[0]).getFileName().toString();
        images.put(name, (byte[]) img[1]);
        StubServer.LOG.info("stored receipt " + name);
        return json("success", 1, "msg", name);
    }

    synchronized String handle(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/mob_login": return login(p);
            case "/get_bal": return balance(p.get("usr"));
            case "/check_avail": return json("success", settings.optBoolean("services") && user(p.get("usr")) != null ? 1 : 0);
            case "/version_update": return json("success", 1, "msg", settings.optString("version"));
            case "/wats_app": return json("success", 1, "msg", settings.optString("support"));
            case "/fund": return fund(p);
            case "/user": return user(p);
            case "/bank": return addBank(p);
            case "/get_bank": return getBank(p.get("usr"));
            case "/pay_req": return payRequest(p);
            case "/find_optr1": return findOperator(p.get("mob"));
            case "/get_optr": return operators(p.get("type"));
            case "/plans1": return plans(p);
            case "/dth_plans1": return dthPlans(p);
            case "/dth_cust": return dthCustomer(p);
            case "/rechrge": return pay(p, "rc");
            case "/pay_bill": return pay(p, "ut");
            case "/fetch_bill": return fetchBill(p);
            case "/get_history": return history(p);
            case "/reports": return reports(p);
            case "/get_cust": return moneyTransfer.customers(p);
            case "/mny_transfer1": return moneyTransfer.handle(p);
            case "/bus_booking": return bus.handle(p);
            default: return null;
        }
    }

    // ---- helpers shared with MoneyTransfer and BusBooking

    static String json(Object... pairs) throws Exception {
        return obj(pairs).toString();
    }

    static JSONObject obj(Object... pairs) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2)
            o.put((String) pairs[i], pairs[i + 1]);
        return o;
    }

    static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            out.add(array.getJSONObject(i));
        return out;
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static double amount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    String next(String prefix) {
        return prefix + (++sequence);
    }

    static boolean between(String stamp, Map<String, String> p) {
        try {
            LocalDate day = LocalDate.parse(stamp.substring(0, 10));
            return !day.isBefore(LocalDate.parse(p.get("frm"), DAY)) && !day.isAfter(LocalDate.parse(p.get("to"), DAY));
        } catch (Exception e) {
            return false;
        }
    }

    JSONObject user(String id) {
        return id == null ? null : users.get(id);
    }

    double wallet(JSONObject user, String wallet) {
        return user.optDouble(wallet + "_bal", 0);
    }

    /** Moves money in (positive) or out (negative) of a wallet and writes it to the ledger. */
    void move(JSONObject user, String wallet, double amount, String desc, String type, String ref) throws Exception {
        double balance = wallet(user, wallet) + amount;
        user.put(wallet + "_bal", balance);
        ledger.add(obj("usr", user.getString("id"), "wallet", wallet, "desc", desc, "type", type, "ref", ref, "dat", now(),
                "amnt", money(Math.abs(amount)), "bal", money(balance), "stat", amount < 0 ? "Debit" : "Credit"));
    }

    /** The id of the user's ancestor of that type, or "". */
    private String ancestor(JSONObject user, int type) {
        for (JSONObject u = user(user.optString("parent")); u != null; u = user(u.optString("parent")))
            if (u.optInt("type") == type)
                return u.optString("id");
        return "";
    }

    // ---- login, balances, users

    private String login(Map<String, String> p) throws Exception {
        for (JSONObject u : users.values()) {
            if (u.getString("mob").equals(p.get("usr")) && u.getString("pass").equals(p.get("pass"))) {
                return json("success", 1, "usr_id", u.getString("id"), "usr_name", u.getString("name"), "usr_type", u.getInt("type"),
                        "adm_id", ancestor(u, 1), "mast_id", ancestor(u, 2), "dist_id", ancestor(u, 3), "created_by", u.optString("parent"));
            }
        }
        return json("success", 0, "msg", "User Name or Password wrong");
    }

    private String balance(String usr) throws Exception {
        JSONObject u = user(usr);
        if (u == null)
            return json("success", 0, "msg", "Unknown user");
        return json("success", 1, "rc_bal", money(wallet(u, "rc")), "ut_bal", money(wallet(u, "ut")));
    }

    private String user(Map<String, String> p) throws Exception {
        JSONObject u = user(p.get("usr"));
        switch (String.valueOf(p.get("type"))) {
            case "create":
                return createUser(p);
            case "get_usr":
                JSONArray data = new JSONArray();
                for (JSONObject c : users.values())
                    if (c.optString("parent").equals(p.get("usr")))
                        data.put(obj("name", c.getString("name"), "outlet", c.getString("outlet"), "mob_no", c.getString("mob"),
                                "usr_type", String.valueOf(c.getInt("type")), "usrId", c.getString("id"),
                                "rc_bal", money(wallet(c, "rc")), "ut_bal", money(wallet(c, "ut"))));
                return data.length() == 0 ? json("success", 0, "msg", "There is No User Yet.") : json("success", 1, "data", data);
        }
        if (u == null)
            return json("success", 0, "msg", "Unknown user");
        switch (p.get("type")) {
            case "get_bal":
                return json("success", 1, "main", money(wallet(u, "rc")), "ut", money(wallet(u, "ut")));
            case "details":
                return json("success", 1, "name", u.getString("name"), "outlet", u.getString("outlet"), "mail", u.optString("email"),
                        "addr", u.optString("addr"), "cty", u.optString("cty"), "adharr", u.optString("aadhar"), "pan", u.optString("pan"),
                        "pinCde", u.optString("pin"));
            case "updat_usr":
                if (blank(p.get("name")) || blank(p.get("outlet")))
                    return json("success", 0, "msg", "Name and Outlet are required");
                u.put("name", p.get("name")).put("outlet", p.get("outlet")).put("email", p.getOrDefault("email", ""))
                        .put("addr", p.getOrDefault("addr", "")).put("cty", p.getOrDefault("cty", ""))
                        .put("aadhar", p.getOrDefault("aadhr", "")).put("pan", p.getOrDefault("pan", ""))
                        .put("pin", p.getOrDefault("pin_cde", ""));
                return json("success", 1, "msg", "Profile Updated Successfully!...");
            case "reset":
                if (!u.getString("pass").equals(p.get("curr_pass")))
                    return json("success", 0, "msg", "Current Password does not match");
                if (blank(p.get("pass")))
                    return json("success", 0, "msg", "Enter a new password");
                u.put("pass", p.get("pass"));
                return json("success", 1, "msg", "Password Changed Successfully. Login Again!...");
            default:
                return json("success", 0, "msg", "Unknown request");
        }
    }

    private String createUser(Map<String, String> p) throws Exception {
        JSONObject creator = user(p.get("ref"));
        int type = (int) amount(p.getOrDefault("usr_type", ""));
        for (String field : new String[]{"usr", "outlet", "mob_no", "pass"})
            if (blank(p.get(field)))
                return json("success", 0, "msg", "Missing " + field);
        if (creator == null || type <= creator.getInt("type") || type > 4)
            return json("success", 0, "msg", "You can not create this type of user");
        if (!p.get("mob_no").matches("\\d{10}"))
            return json("success", 0, "msg", "Enter a 10 digit mobile number");
        for (JSONObject u : users.values())
            if (u.getString("mob").equals(p.get("mob_no")))
                return json("success", 3, "msg", "Mobile No. " + p.get("mob_no") + " is already registered");
        String id = next("");
        users.put(id, obj("id", id, "name", p.get("usr"), "outlet", p.get("outlet"), "mob", p.get("mob_no"), "pass", p.get("pass"),
                "type", type, "parent", creator.getString("id"), "rc_bal", 0, "ut_bal", 0));
        return json("success", 1, "msg", "User Created Successfully!...");
    }

    // ---- banks and fund requests

    private String addBank(Map<String, String> p) throws Exception {
        String[] fields = {"acc_no", "acc_holder", "bank_name", "brnch_name", "ifsc_code"};
        for (String field : fields)
            if (blank(p.get(field)))
                return json("success", 0, "msg", "Missing " + field);
        if (!"add".equals(p.get("type")) || user(p.get("usr")) == null)
            return json("success", 0, "msg", "Unknown request");
        banks.add(obj("usr", p.get("usr"), "acc", p.get("acc_no"), "name", p.get("acc_holder"), "bank", p.get("bank_name"),
                "branch", p.get("brnch_name"), "ifsc", p.get("ifsc_code").toUpperCase(Locale.US)));
        return json("success", 1, "msg", "Bank Added Successfully!...");
    }

    private String getBank(String usr) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject b : banks)
            if (b.getString("usr").equals(usr))
                data.put(b);
        return json("success", data.length() == 0 ? 0 : 1, "data", data);
    }

    private String payRequest(Map<String, String> p) throws Exception {
        JSONObject u = user(p.get("usr")), payee = user(p.get("payee"));
        double amount = amount(p.getOrDefault("pay_amnt", ""));
        if (u == null || payee == null)
            return json("success", 0, "msg", "Unknown user");
        if (amount <= 0 || blank(p.get("pay_bank")) || blank(p.get("pay_ref")))
            return json("success", 0, "msg", "Enter bank, reference and amount");
        funds.add(obj("id", next("FR"), "usr", u.getString("id"), "payee", payee.getString("id"), "bank", p.get("pay_bank"),
                "mode", p.getOrDefault("pay_type", ""), "ref", p.get("pay_ref"), "is_img", p.getOrDefault("is_img", "0"),
                "amnt", money(amount), "wallet", "1".equals(p.get("pay_to")) ? "rc" : "ut", "dat", now(), "stat", "pending"));
        return json("success", 1, "msg", "Requested Accepted");
    }

    private String fund(Map<String, String> p) throws Exception {
        String usr = p.get("usr");
        switch (String.valueOf(p.get("type"))) {
            case "count": {
                int count = 0;
                for (JSONObject f : funds)
                    if (f.getString("payee").equals(usr) && f.getString("stat").equals("pending"))
                        count++;
                return json("success", 1, "msg", String.valueOf(count));
            }
            case "list": {
                JSONArray data = new JSONArray();
                for (JSONObject f : funds)
                    if (f.getString("payee").equals(usr) && f.getString("stat").equals("pending"))
                        data.put(new JSONObject(f.toString()).put("name", user(f.getString("usr")).getString("name")));
                return json("success", data.length() == 0 ? 0 : 1, "data", data, "msg", "No Pending Request");
            }
            case "approve":
            case "reject": {
                JSONObject request = null;
                for (JSONObject f : funds)
                    if (f.getString("id").equals(p.get("id")) && f.getString("payee").equals(usr) && f.getString("stat").equals("pending"))
                        request = f;
                if (request == null)
                    return json("success", 0, "msg", "No such pending request");
                if (p.get("type").equals("reject")) {
                    request.put("stat", "failure");
                    return json("success", 1, "msg", "Request Rejected");
                }
                String wallet = request.getString("wallet");
                double amount = request.getDouble("amnt");
                JSONObject approver = user(usr), requester = user(request.getString("usr"));
                if (wallet(approver, wallet) < amount)
                    return json("success", 0, "msg", "Insufficient " + (wallet.equals("rc") ? "Main" : "Utility") + " Wallet Balance");
                move(approver, wallet, -amount, "Fund to " + requester.getString("name"), "fund", request.getString("id"));
                move(requester, wallet, amount, "Fund from " + approver.getString("name"), "fund", request.getString("id"));
                request.put("stat", "success");
                return json("success", 1, "msg", "Request Approved");
            }
            default:
                return json("success", 0, "msg", "Unknown request");
        }
    }

    // ---- operators and plans

    private String findOperator(String mob) throws Exception {
        JSONObject best = null;
        for (JSONObject s : list(seed.getJSONArray("series")))
            if (mob != null && mob.startsWith(s.getString("prefix"))
                    && (best == null || s.getString("prefix").length() > best.getString("prefix").length()))
                best = s;
        return best == null ? json("success", 0, "msg", "Operator not found")
                : json("success", 1, "operator", best.getString("operator"), "circle", best.getString("circle"));
    }

    private String operators(String type) throws Exception {
        JSONArray names = seed.getJSONObject("operators").optJSONArray(String.valueOf(type));
        if (names == null)
            return json("success", 0, "msg", "Unknown operator type");
        JSONArray data = new JSONArray();
        for (int i = 0; i < names.length(); i++)
            data.put(obj("optr", names.getString(i), "img", "https://recharge-portal.example/img/logo.png"));
        return json("success", 1, "data", data);
    }

    private static final Map<String, String[]> CATEGORIES = new HashMap<>();

    static {
        CATEGORIES.put("FTT", new String[]{"FULLTT"});
        CATEGORIES.put("TUP", new String[]{"TOPUP"});
        CATEGORIES.put("3G", new String[]{"3G/4G"});
        CATEGORIES.put("OTR", new String[]{"RATE CUTTER"});
        CATEGORIES.put("SMS", new String[]{"SMS"});
        CATEGORIES.put("RMG", new String[]{"Romaing", "COMBO", "FRC"});
    }

    private String plans(Map<String, String> p) throws Exception {
        JSONArray rows = seed.getJSONObject("plans").getJSONArray("rows");
        boolean offer = "offer".equals(p.get("plan"));
        String[] categories = offer ? new String[]{"offer"} : CATEGORIES.get(p.get("plan"));
        if (categories == null)
            return json("status", 0, "msg", "Unknown plan type");
        JSONObject records = new JSONObject();
        JSONArray offers = new JSONArray();
        int found = 0;
        for (String category : categories)
            records.put(category, new JSONArray());
        for (int i = 0; i < rows.length(); i++) {
            JSONArray r = rows.getJSONArray(i);
            if (!r.getString(0).equals(p.get("operator")) || !(r.getString(1).equals("*") || r.getString(1).equals(p.get("circle")))
                    || !records.has(r.getString(2)))
                continue;
            found++;
            if (offer)
                offers.put(obj("rs", r.getString(3), "desc", r.getString(4)));
            else
                records.getJSONArray(r.getString(2)).put(obj("rs", r.getString(3), "desc", r.getString(4), "validity", r.getString(5)));
        }
        if (found == 0)
            return json("status", 0, "msg", "No plans for " + p.get("operator") + " in " + p.get("circle"));
        return json("status", 1, "records", offer ? offers : records);
    }

    private static final Map<String, String> DURATIONS = new HashMap<>();

    static {
        DURATIONS.put("Monthly Pack", "1 MONTHS");
        DURATIONS.put("3 Month Packs", "3 MONTHS");
        DURATIONS.put("6 Month Packs", "6 MONTHS");
        DURATIONS.put("Annual Packs", "1 YEAR");
    }

    private String dthPlans(Map<String, String> p) throws Exception {
        String key = DURATIONS.get(String.valueOf(p.get("plan")).replace("%20", " "));
        JSONArray packs = seed.getJSONObject("dth_packs").optJSONArray(String.valueOf(p.get("operator")));
        JSONArray plans = new JSONArray();
        for (int i = 0; key != null && packs != null && i < packs.length(); i++)
            if (packs.getJSONObject(i).getJSONObject("rs").has(key))
                plans.put(packs.getJSONObject(i));
        return json("status", plans.length() == 0 ? 0 : 1, "records", obj("Plan", plans));
    }

    private JSONObject subscriber(String operator, String id) {
        for (JSONObject s : subscribers)
            if (s.optString("operator").equalsIgnoreCase(operator) && s.optString("id").equals(id))
                return s;
        return null;
    }

    private String dthCustomer(Map<String, String> p) throws Exception {
        JSONObject s = subscriber(p.get("operator"), p.get("mob"));
        if (s == null)
            return json("status", 0, "msg", "Customer Not Found");
        return json("status", 1, "records", new JSONArray().put(obj("status", s.getString("status"), "customerName", s.getString("name"),
                "planname", s.getString("plan"), "Balance", s.getString("balance"), "NextRechargeDate", s.getString("next"))));
    }

    // ---- recharges and bills

    private JSONObject bill(String operator, String num) {
        for (JSONObject b : bills)
            if (b.optString("operator").equalsIgnoreCase(operator) && b.optString("num").equals(num))
                return b;
        return null;
    }

    private String fetchBill(Map<String, String> p) throws Exception {
        JSONObject b = bill(p.get("optr"), p.get("num"));
        if (b == null)
            return json("ipay_errorcode", "ERR", "ipay_errordesc", "Invalid Consumer Number " + p.get("num"));
        if (amount(b.getString("due")) <= 0)
            return json("ipay_errorcode", "ERR", "ipay_errordesc", "No bill is due for " + p.get("num"));
        return json("ipay_errorcode", "IRA", "ipay_errordesc", "Invalid Refill Amount", "particulars", obj("customername", b.getString("name"),
                "dueamount", b.getString("due"), "billperiod", b.getString("period"), "billdate", b.getString("bill_date"), "duedate", b.getString("due_date")));
    }

    /** /rechrge pays from the main wallet, /pay_bill from the utility wallet. */
    private String pay(Map<String, String> p, String wallet) throws Exception {
        JSONObject u = user(p.get("usr"));
        String type = p.getOrDefault("op_type", ""), num = p.getOrDefault("num", ""), optr = p.getOrDefault("optr", "");
        double amount = amount(p.getOrDefault("amnt", ""));
        if (u == null)
            return json("success", 0, "msg", "Unknown user");
        if (blank(num) || blank(optr) || blank(type) || amount <= 0)
            return json("success", 0, "msg", "Number, operator and amount are required");
        // the data-card screen sends its field's text, "Operator - Circle"
        String operator = type.equals("data_card") && optr.contains(" - ") ? optr.substring(0, optr.indexOf(" - ")) : optr;
        JSONArray known = seed.getJSONObject("operators").optJSONArray(type.equals("data_card") ? "prepaid" : type);
        if (known == null || !known.toString().contains("\"" + operator + "\""))
            return json("success", 0, "msg", "Unknown operator " + operator);
        if (wallet(u, wallet) < amount)
            return json("success", 0, "msg", "Insufficient " + (wallet.equals("rc") ? "Main" : "Utility") + " Wallet Balance. Your balance is "
                    + money(wallet(u, wallet)));
        String txn = next("TXN");
        move(u, wallet, -amount, operator + " " + num, type, txn);
        txns.add(obj("txn_id", txn, "usr", u.getString("id"), "type", type, "wallet", wallet, "num", num, "optr", operator,
                "amnt", money(amount), "status", "success", "date", now()));
        JSONObject s = type.equals("dth") ? subscriber(operator, num) : null;
        if (s != null)
            s.put("balance", money(amount(s.getString("balance")) + amount));
        JSONObject b = wallet.equals("ut") ? bill(operator, num) : null;
        if (b != null)
            b.put("due", money(Math.max(0, amount(b.getString("due")) - amount)));
        return json("success", 1, "msg", (wallet.equals("rc") ? "Recharge" : "Payment") + " of Rs " + money(amount) + " for " + num
                + " is successful. Txn Id " + txn);
    }

    private String history(Map<String, String> p) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = txns.size() - 1; i >= 0 && data.length() < 10; i--) {
            JSONObject t = txns.get(i);
            if (t.getString("usr").equals(p.get("id")) && t.getString("type").equals(p.get("type")))
                data.put(obj("txn_id", t.getString("txn_id"), "num", t.getString("num"), "status", t.getString("status"),
                        "date", t.getString("date"), "amnt", t.getString("amnt")));
        }
        return json("success", data.length() == 0 ? 0 : 1, "data", data);
    }

    // ---- reports: recharges (main wallet), bills (utility wallet), ledgers, transfers, fund requests

    private String reports(Map<String, String> p) throws Exception {
        JSONObject u = user(p.get("usr"));
        if (u == null)
            return json("success", 0, "msg", "Unknown user");
        boolean all = u.getInt("type") == 1;
        String type = String.valueOf(p.get("type"));
        JSONArray data = new JSONArray();
        switch (type) {
            case "rc":
            case "ut":
                for (JSONObject t : txns)
                    if ((all || t.getString("usr").equals(u.getString("id"))) && t.getString("wallet").equals(type) && between(t.getString("date"), p))
                        data.put(obj("optr", t.getString("optr"), "txn", t.getString("txn_id"), "dat", t.getString("date"),
                                "num", t.getString("num"), "amnt", t.getString("amnt"), "stat", t.getString("status")));
                break;
            case "rc_trans":
            case "ut_trans":
                for (JSONObject l : ledger)
                    if ((all || l.getString("usr").equals(u.getString("id"))) && type.startsWith(l.getString("wallet")) && between(l.getString("dat"), p))
                        data.put(l);
                break;
            case "fund":
                for (JSONObject f : funds)
                    if (f.getString("usr").equals(u.getString("id")) && between(f.getString("dat"), p))
                        data.put(f);
                break;
            case "transfer":
                moneyTransfer.report(u, all, p, data);
                break;
            default:
                return json("success", 0, "msg", "Unknown report");
        }
        return data.length() == 0 ? json("success", 0, "msg", "No Record Found between " + p.get("frm") + " and " + p.get("to"))
                : json("success", 1, "data", data);
    }
}
