/*
 * Binds a list of DigitalList records to rows of the report_itm layout and narrows the rows shown
 * by a search text. The constructor copies every record into temp as a full snapshot. mList is the
 * live list: getCount uses its size and getView reads its entries by position. filter rebuilds
 * mList from temp and then calls notifyDataSetChanged so the view asks again for the count and
 * rows. Because mList is the caller's own list object, filtering also changes that list for the
 * caller.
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
import java.util.Locale;

public class ReportAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DigitalList> mList, temp;
    private LayoutInflater inflater;
    private ProgressDialog pDialog;

    public ReportAdapter(Context context, ArrayList<DigitalList> list) {
        mContext = context;
        mList = list;
        // The snapshot must be taken before any filter call, because filter clears mList and
        // refills it only from temp; without the snapshot, a cleared list could never be restored.
        this.temp = new ArrayList<DigitalList>();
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

        // A new row is inflated on every call and the recycled view passed in is ignored, so each
        // row is built fresh from the record at position i.
        View row = inflater.inflate(R.layout.report_itm, viewGroup, false);

        TextView ttrans = (TextView) row.findViewById(R.id.txn);
        TextView optr = (TextView) row.findViewById(R.id.optr);
        TextView tdat = (TextView) row.findViewById(R.id.dat);
        TextView mbno = (TextView) row.findViewById(R.id.mob_no);
        TextView amnt = (TextView) row.findViewById(R.id.amnt);
        TextView status = (TextView) row.findViewById(R.id.status);

        ttrans.setText(lw.getStr2());
        optr.setText(lw.getStr1());
        tdat.setText(lw.getStr3());
        mbno.setText(lw.getStr4());
        amnt.setText(mContext.getResources().getString(R.string.Rs) + " " + lw.getStr5());
        // The status colour is chosen case-insensitively: "SUCCESS" gives dark green, "Failure"
        // gives dark red, and any other text, such as "pending", gives dark orange.
        if (lw.getStr6().equalsIgnoreCase("success")) {
            status.setTextColor(mContext.getResources().getColor(android.R.color.holo_green_dark));
        } else if (lw.getStr6().equalsIgnoreCase("failure")) {
            status.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
        } else {
            status.setTextColor(mContext.getResources().getColor(android.R.color.holo_orange_dark));
        }

        status.setText(lw.getStr6());

        return row;

    }

//Filter------------------------------------------------------------------------------------------

    public void filter(String charText) {
        // Matching is a case-insensitive substring test on getStr4 in the default locale, so "98"
        // keeps a record whose getStr4 is "9876543210". An empty text restores every record from
        // temp.
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        if (charText.toString().length() == 0) {
            mList.addAll(temp);
        } else {
            for (DigitalList wp : temp) {
                if (wp.getStr4().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
