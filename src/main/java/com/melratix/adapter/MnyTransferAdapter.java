/*
 * Shows money transfer entries, one row per DigitalList, with the first three strings as name,
 * number and sender, and filters them by the second string. The constructor copies the incoming
 * list into arrayList as a fixed snapshot, while mList stays the caller's list. filter rebuilds
 * mList from that snapshot, so a later, shorter query can widen the results again.
 */
package com.melratix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melratix.R;
import com.melratix.list.DigitalList;

import java.util.ArrayList;
import java.util.Locale;

public class MnyTransferAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    public ArrayList<DigitalList> mList;
    public Context mContext;
    private ArrayList<DigitalList> arrayList;

    public MnyTransferAdapter(Context mContext, ArrayList<DigitalList> mList) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DigitalList curr = mList.get(position);
        View view = inflater.inflate(R.layout.mny_transfer_itm, parent, false);

        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);
        TextView cName = (TextView) view.findViewById(R.id.c_name);
        TextView cNum = (TextView) view.findViewById(R.id.c_num);
        TextView sender = (TextView) view.findViewById(R.id.sender);
        cName.setText(curr.getStr1());
        cNum.setText(curr.getStr2());
        sender.setText(curr.getStr3());

        return view;
    }

    public void filter(String charText) {
        // Both the query and each number are lower-cased with the device locale, so the match
        // ignores case; a null query throws here.
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        // An empty query restores every snapshot entry; otherwise a record stays when its second
        // string contains the query, so 98 keeps 9876543210 but drops 1234567890.
        if (charText.toString().length() == 0) {
            mList.addAll(arrayList);
        } else {
            for (DigitalList wp : arrayList) {
                if (wp.getStr2().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList.add(wp);
                }
            }
        }
        // Tells the attached list to redraw with the rebuilt contents.
        notifyDataSetChanged();
    }
}
