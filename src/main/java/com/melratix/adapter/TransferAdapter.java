/*
 * Renders transfer records from a DigitalList list as rows of the trans_itm layout, one newly
 * inflated view per record. It keeps no snapshot and has no filter, so getCount and getView read
 * the caller's list directly, and changes to that list appear only after the view is refreshed.
 */
package com.melratix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melratix.R;
import com.melratix.list.DigitalList;

import java.util.ArrayList;

public class TransferAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DigitalList> mList;
    private LayoutInflater inflater;
    private ProgressDialog pDialog;

    public TransferAdapter(Context context, ArrayList<DigitalList> list) {
        mContext = context;
        mList = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        DigitalList lw = mList.get(i);

        View row = inflater.inflate(R.layout.trans_itm, viewGroup, false);

        TextView pay_id = (TextView) row.findViewById(R.id.pay_id);
        TextView tdat = (TextView) row.findViewById(R.id.dat);
        TextView sender = (TextView) row.findViewById(R.id.sender);
        TextView acc = (TextView) row.findViewById(R.id.acc);
        TextView beni = (TextView) row.findViewById(R.id.beni);
        TextView amnt = (TextView) row.findViewById(R.id.amnt);
        TextView banref = (TextView) row.findViewById(R.id.bank_ref);
        TextView status = (TextView) row.findViewById(R.id.status);

        // Fields map by position: getStr1 to getStr8 fill the payment id, date, sender, account,
        // beneficiary, amount, bank reference and status, in that order.
        pay_id.setText(lw.getStr1());
        tdat.setText(lw.getStr2());
        sender.setText(lw.getStr3());
        acc.setText(lw.getStr4());
        beni.setText(lw.getStr5());
        // The amount is prefixed with the R.string.Rs resource and a space, so a getStr6 of "500"
        // shows that text, a space, then "500".
        amnt.setText(mContext.getResources().getString(R.string.Rs) + " " + lw.getStr6());
        banref.setText(lw.getStr7());
        // The colour is chosen case-insensitively before the text is upper-cased for display, so
        // "Success" turns dark green and shows as "SUCCESS". Any status other than success or
        // failure is shown in dark orange.
        if (lw.getStr8().equalsIgnoreCase("success")) {
            status.setTextColor(mContext.getResources().getColor(android.R.color.holo_green_dark));
        } else if (lw.getStr8().equalsIgnoreCase("failure")) {
            status.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
        } else {
            status.setTextColor(mContext.getResources().getColor(android.R.color.holo_orange_dark));
        }

        status.setText(lw.getStr8().toUpperCase());

        return row;

    }

}
