/*
 * Shows beneficiary rows in the benificiry_itm layout, with str1 to str4 of each DigitalList as
 * name, bank, account number and id. The constructor copies the starting rows into arrayList, and
 * filter rebuilds the shown list mList from that copy, so each search runs over the full set
 * rather than the last result. mList is the very list the caller passed in, so filtering also
 * clears and refills the caller's list.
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

public class BenificiryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<DigitalList> mList;
    private ArrayList<DigitalList> arrayList;

    public BenificiryAdapter(Context mContext, ArrayList<DigitalList> mList) {
        this.mList = mList;
        // Snapshot taken once here; rows added to the caller's list afterwards are shown but never
        // found by filter.
        this.arrayList = new ArrayList<DigitalList>();
        this.arrayList.addAll(mList);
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
        DigitalList curr = mList.get(position);
        // A new row view is inflated on every call and convertView is not reused, so nothing from
        // an earlier row carries over.
        View view = inflater.inflate(R.layout.benificiry_itm, parent, false);

        ((TextView) view.findViewById(R.id.beni_name)).setText(curr.getStr1());
        ((TextView) view.findViewById(R.id.bank)).setText(curr.getStr2());
        ((TextView) view.findViewById(R.id.acc_no)).setText(curr.getStr3());
        ((TextView) view.findViewById(R.id.beni_id)).setText(curr.getStr4());
        return view;
    }

    // name or account number
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        for (DigitalList wp : arrayList) {
            // Only the name is lower-cased; the account number is matched as stored. Example:
            // "Ram" becomes "ram" and matches name "RAMESH"; an empty query matches every row and
            // restores the full list.
            if (wp.getStr1().toLowerCase(Locale.getDefault()).contains(charText) || wp.getStr3().contains(charText)) {
                mList.add(wp);
            }
        }
        notifyDataSetChanged();
    }
}
