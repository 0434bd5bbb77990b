package com.melratix.utils;

public class Php {
    public static final String user = "http://recharge-portal.example/user";
    public static final String bank = "http://recharge-portal.example/bank";
    public static final String mobLogin = "http://recharge-portal.example/mob_login";//login
    public static final String otp = "http://recharge-portal.example/otp";
    public static final String fund = "http://recharge-portal.example/fund";//fund request
    public static final String payReq = "http://recharge-portal.example/pay_req";//payment request
    public static final String receipt = "http://recharge-portal.example/upload_profile";//image upload

    public static final String rechrge = "http://recharge-portal.example/rechrge";//recharge
    public static final String chk_avail = "http://recharge-portal.example/check_avail";//check avail
    public static final String payBill = "http://recharge-portal.example/pay_bill";//pay bill
    public static final String fethBill = "http://recharge-portal.example/fetch_bill";//fetch bill
    public static final String busBooking = "http://recharge-portal.example/bus_booking";//bus booking
    public static final String plans = "http://plan-provider.example/plans1";//plans
    public static final String find_optr = "http://plan-provider.example/find_optr1";//find operator
    public static final String dthPlans = "http://plan-provider.example/dth_plans1";//dth plans
    public static final String dthCust = "http://plan-provider.example/dth_cust";//dth customer verification

    public static final String mainBal = "http://recharge-portal.example/get_balance";//get main balance
    public static final String getBal = "http://recharge-portal.example/get_bal";//get balance
    public static final String getBank = "http://recharge-portal.example/get_bank";//get bank created
    public static final String getOptr = "http://recharge-portal.example/get_optr";//get operator fetch
    public static final String getCust = "http://recharge-portal.example/get_cust";//get customer
    public static final String reports = "http://recharge-portal.example/reports";//get display reports
    public static final String history = "http://recharge-portal.example/get_history";//get history
    public static final String mnyTransfer = "http://recharge-portal.example/mny_transfer1";//money transfer
    public static final String version = "http://recharge-portal.example/version_update";//version check
    public static final String watsApp = "http://recharge-portal.example/wats_app";//whats app
}
