package com.melratix;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melratix.adapter.FundAdapter;
import com.melratix.list.DigitalList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// the user's own fund requests between two dates, with their status: the wallet ledger's screen for another type
public class FundReportActivity extends RechargeTransactionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requests have no number to filter on
        findViewById(R.id.srch_edt).setVisibility(View.GONE);
        findViewById(R.id.clr).setVisibility(View.GONE);
    }

    @Override
    protected String type() {
        return "fund";
    }

    @Override
    protected void show(JSONArray jsonArr) throws Exception {
        ArrayList<DigitalList> mList = new ArrayList<>();
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject json = jsonArr.getJSONObject(i);
            mList.add(new DigitalList(json.optString("bank"), json.optString("mode"), json.optString("ref"),
                    json.optString("amnt"), json.optString("dat"), json.optString("stat")));
        }
        ((ListView) findViewById(R.id.report_list)).setAdapter(new FundAdapter(this, mList));
    }
}
