/*
 * Shows a list of DigitalList records as list-view rows, with seven string fields per row, the
 * amount prefixed by a currency string and the status in orange. The constructor keeps the
 * caller's list for display and copies its entries as the full set. filter rebuilds the displayed
 * list from that copy.
 */
package com.melratix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melratix.R;
import com.melratix.list.DigitalList;

import java.util.ArrayList;
import java.util.Locale;

public class RCAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * mList is the caller's own list object, so filter's clear and add change it too. temp holds
     * the entries as they were at construction.
     */
    private ArrayList<DigitalList> mList, temp;
    private LayoutInflater inflater;

    public RCAdapter(Context context, ArrayList<DigitalList> list) {
        mContext = context;
        mList = list;
        inflater = LayoutInflater.from(mContext);
        temp = new ArrayList<DigitalList>();
        this.temp.addAll(mList);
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

        // A new row is inflated on every call. The passed-in view is not reused.
        View row = inflater.inflate(R.layout.rc_tans_itm, viewGroup, false);

        TextView tbank = (TextView) row.findViewById(R.id.bank);
        TextView tType = (TextView) row.findViewById(R.id.type);
        TextView tcardno = (TextView) row.findViewById(R.id.ref);
        TextView tamnt = (TextView) row.findViewById(R.id.amnt);
        TextView tDate = (TextView) row.findViewById(R.id.dat);
        TextView tMob = (TextView) row.findViewById(R.id.extra);
        TextView tStat = (TextView) row.findViewById(R.id.status);

        tbank.setText(lw.getStr1());
        tType.setText(lw.getStr2());
        tcardno.setText(lw.getStr3());
        tamnt.setText(mContext.getResources().getString(R.string.Rs) + " " + lw.getStr5());
        tDate.setText(lw.getStr4());
        tMob.setText(lw.getStr6());
        tStat.setTextColor(mContext.getResources().getColor(android.R.color.holo_orange_dark));
        tStat.setText(lw.getStr7());

        return row;

    }

    public void filter(String charText) {
        // Both sides are lowercased with the default locale, so "paid" matches "PAID".
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        // An empty query restores every entry from temp. Otherwise only entries whose getStr7
        // contains the query are kept, in temp's order.
        if (charText.toString().length() == 0) {
            mList.addAll(temp);
        } else {
            for (DigitalList wp : temp) {
                if (wp.getStr7().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
