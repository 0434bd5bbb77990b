/*
 * Shows users in usr_itm rows: name, outlet, mobile, a role label derived from str4, user id, and
 * main and utility balances with a currency prefix. Each row's tree button opens DownLineActivity
 * with extra "usr" set to that row's str5. As in the beneficiary adapter, arrayList holds the
 * starting rows and filter clears and refills mList, which is the caller's own list, from that
 * copy.
 */
package com.melratix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melratix.DownLineActivity;
import com.melratix.R;
import com.melratix.list.DigitalList;

import java.util.ArrayList;
import java.util.Locale;

public class UserAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<DigitalList> mList;
    private Context mContext;
    private ArrayList<DigitalList> arrayList;

    public UserAdapter(Context mContext, ArrayList<DigitalList> mList) {
        this.mContext = mContext;
        this.mList = mList;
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
        // Declared final because the anonymous click listener below captures it; each row's
        // listener thus keeps the row it was built for.
        final DigitalList curr = mList.get(position);
        View view = inflater.inflate(R.layout.usr_itm, parent, false);
        // rs is the currency string plus a space, giving e.g. "Main Balance : " + rs + "250.00".
        // Below, str4 "4" becomes Retailer, "3" Distributor, "2" Master Distributor; any other
        // code, such as "1", leaves the type blank.
        String rs = mContext.getResources().getString(R.string.Rs) + " ";

        ((TextView) view.findViewById(R.id.usr)).setText(curr.getStr1());
        ((TextView) view.findViewById(R.id.outlet)).setText(curr.getStr2());
        ((TextView) view.findViewById(R.id.mob_no)).setText(curr.getStr3());
        ((TextView) view.findViewById(R.id.usr_ype)).setText(curr.getStr4().equals("4") ? "Retailer"
                : curr.getStr4().equals("3") ? "Distributor" : curr.getStr4().equals("2") ? "Master Distributor" : "");
        ((TextView) view.findViewById(R.id.usr_id)).setText(curr.getStr5());
        ((TextView) view.findViewById(R.id.rc_bal)).setText("Main Balance : " + rs + curr.getStr6());
        ((TextView) view.findViewById(R.id.ut_bal)).setText("Utility Balance : " + rs + curr.getStr7());
        Button tree = (Button) view.findViewById(R.id.tree);
        tree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started straight from mContext, so the adapter must be built with an Activity;
                // from a non-activity context Android refuses to start an activity without
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(mContext, DownLineActivity.class);
                intent.putExtra("usr", curr.getStr5());
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    // name, outlet or mobile
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        for (DigitalList wp : arrayList) {
            // Name and outlet are compared lower-cased, the mobile number as stored. Example: "sh"
            // matches outlet "Shiv Stores"; an empty query matches every row.
            if (wp.getStr1().toLowerCase(Locale.getDefault()).contains(charText)
                    || wp.getStr2().toLowerCase(Locale.getDefault()).contains(charText) || wp.getStr3().contains(charText)) {
                mList.add(wp);
            }
        }
        notifyDataSetChanged();
    }
}
