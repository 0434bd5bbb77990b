/*
 * Turns a list of DigitalList records into list-view rows, one per fund record, showing bank, pay
 * mode, reference number, amount, date and time, and a coloured status. The adapter keeps the
 * caller's list rather than a copy, so getCount and getView read whatever that list holds at the
 * moment the view asks. getView inflates fund_itm for the row at the given position, fills each
 * label from the record's string getters, and picks the status colour from the sixth string.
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

public class FundAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<DigitalList> mList;
    private Context mContext;
    private ProgressDialog pDialog;

    public FundAdapter(Context mContext, ArrayList<DigitalList> mList) {
        this.mContext = mContext;
        this.mList = mList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DigitalList curr = mList.get(position);
        View view = inflater.inflate(R.layout.fund_itm, parent, false);

        TextView bank = (TextView) view.findViewById(R.id.bank);
        TextView payMode = (TextView) view.findViewById(R.id.type);
        TextView refNo = (TextView) view.findViewById(R.id.ref);
        TextView amnt = (TextView) view.findViewById(R.id.amnt);
        TextView dateTime = (TextView) view.findViewById(R.id.dat);
        TextView status = (TextView) view.findViewById(R.id.status);

        bank.setText("Bank : " + curr.getStr1());
        payMode.setText("Pay Mode : " + curr.getStr2());
        refNo.setText("Reference No : " + curr.getStr3());
        // The currency text comes from the Rs string resource, so a fourth string of 500 shows as
        // "Amount : ", then that text, a space and 500.
        amnt.setText("Amount : " + mContext.getResources().getString(R.string.Rs) + " " + curr.getStr4());
        dateTime.setText("Date & Time : " + curr.getStr5());

        // Matching ignores case, so SUCCESS is green, Failure is red and any other value, such as
        // pending, is orange; a null sixth string throws here.
        if (curr.getStr6().equalsIgnoreCase("success"))
            status.setTextColor(mContext.getResources().getColor(android.R.color.holo_green_dark));
        else if (curr.getStr6().equalsIgnoreCase("failure"))
            status.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
        else
            status.setTextColor(mContext.getResources().getColor(android.R.color.holo_orange_dark));
        status.setText(curr.getStr6());

        return view;
    }

}
