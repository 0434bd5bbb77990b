package com.melratix.utils;

/**
 * Fixed endpoint URLs shared across the app. A host change means editing every constant that uses
 * it.
 */
public class Php {
    public static final String user = "https://recharge-portal.example/user";
    public static final String bank = "https://recharge-portal.example/bank";
    public static final String mobLogin = "https://recharge-portal.example/mob_login";//login
    public static final String otp = "https://recharge-portal.example/otp";
    public static final String fund = "https://recharge-portal.example/fund";//fund request
    public static final String payReq = "https://recharge-portal.example/pay_req";//payment request
    public static final String receipt = "https://recharge-portal.example/upload_profile";//image upload

    public static final String rechrge = "https://recharge-portal.example/rechrge";//recharge
    public static final String chk_avail = "https://recharge-portal.example/check_avail";//check avail
    public static final String payBill = "https://recharge-portal.example/pay_bill";//pay bill
    public static final String fethBill = "https://recharge-portal.example/fetch_bill";//fetch bill
    public static final String busBooking = "https://recharge-portal.example/bus_booking";//bus booking
    /**
     * Plan, operator lookup and DTH calls go to a separate provider host, not the recharge portal.
     * The params sent with them must match what that host reads.
     */
    public static final String plans = "https://plan-provider.example/plans1";//plans
    public static final String find_optr = "https://plan-provider.example/find_optr1";//find operator
    public static final String dthPlans = "https://plan-provider.example/dth_plans1";//dth plans
    public static final String dthCust = "https://plan-provider.example/dth_cust";//dth customer verification

    public static final String mainBal = "https://recharge-portal.example/get_balance";//get main balance
    public static final String getBal = "https://recharge-portal.example/get_bal";//get balance
    public static final String getBank = "https://recharge-portal.example/get_bank";//get bank created
    public static final String getOptr = "https://recharge-portal.example/get_optr";//get operator fetch
    public static final String getCust = "https://recharge-portal.example/get_cust";//get customer
    public static final String reports = "https://recharge-portal.example/reports";//get display reports
    public static final String history = "https://recharge-portal.example/get_history";//get history
    public static final String mnyTransfer = "https://recharge-portal.example/mny_transfer1";//money transfer
    public static final String version = "https://recharge-portal.example/version_update";//version check
    public static final String watsApp = "https://recharge-portal.example/wats_app";//whats app
}
