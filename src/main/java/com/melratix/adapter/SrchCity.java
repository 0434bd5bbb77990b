/*
 * Shows city records from a DigitalList list as rows of the srch_cty layout, with an id and a name
 * in each row, and narrows them by a search text. The constructor keeps a full copy in temp.
 * filter rebuilds the public mList from that copy and notifies the view, so getCount and getView
 * read the filtered list.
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

public class SrchCity extends BaseAdapter {

    public ArrayList<DigitalList> mList;
    private ArrayList<DigitalList> temp;
    public Context mContext;
    private LayoutInflater inflater;

    public SrchCity(Context context, ArrayList<DigitalList> list) {
        mContext = context;
        mList = list;
        temp = new ArrayList<DigitalList>();
        // This copy is the only source filter refills from once it has cleared mList, so it has to
        // be taken here, before any filtering.
        this.temp.addAll(mList);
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
        View row = inflater.inflate(R.layout.srch_cty, viewGroup, false);

        TextView cty_id = (TextView) row.findViewById(R.id.cty_id);
        TextView cty_name = (TextView) row.findViewById(R.id.cty_name);

        cty_id.setText(lw.getStr1());
        cty_name.setText(lw.getStr2());

        return row;
    }

    /**
     * Matching is a case-insensitive substring test on the name in getStr2, so "ber" keeps
     * "Berlin". An empty text restores every record from temp.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        if (charText.toString().length() == 0) {
            mList.addAll(temp);
        } else {
            for (DigitalList wp : temp) {
                if (wp.getStr2().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

}
