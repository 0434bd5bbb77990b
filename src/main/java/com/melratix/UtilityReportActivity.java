package com.melratix;

// bill payments between two dates: the recharge report for another type
public class UtilityReportActivity extends RechargeReportActivity {

    @Override
    protected String type() {
        return "ut";
    }
}
