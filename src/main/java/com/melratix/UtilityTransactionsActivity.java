package com.melratix;

// ledger of the utility wallet: the main wallet's ledger for another type
public class UtilityTransactionsActivity extends RechargeTransactionActivity {

    @Override
    protected String type() {
        return "ut_trans";
    }
}
