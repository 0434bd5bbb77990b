/*
 * Shows booking rows in booking_itm, with str1 as booking id, str2 as seats, str3 name, str4
 * mobile, str5 date, str6 fare after the R.string.Rs text, and str7 and str8 upper-cased into two
 * status fields. The context is kept only to read that currency string, and the list is shown
 * exactly as passed, with no filtering.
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

public class BookingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<DigitalList> mList;
    private Context mContext;

    public BookingAdapter(Context mContext, ArrayList<DigitalList> mList) {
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
        DigitalList curr = mList.get(position);
        // Every call inflates a fresh row. str7 and str8 are upper-cased with the default locale,
        // so each row must be built with at least eight values; a null in either throws.
        View view = inflater.inflate(R.layout.booking_itm, parent, false);

        ((TextView) view.findViewById(R.id.ticket)).setText("Booking Id : " + curr.getStr1());
        ((TextView) view.findViewById(R.id.seats)).setText("Seats : " + curr.getStr2());
        ((TextView) view.findViewById(R.id.name)).setText(curr.getStr3());
        ((TextView) view.findViewById(R.id.mob_no)).setText(curr.getStr4());
        ((TextView) view.findViewById(R.id.dat)).setText(curr.getStr5());
        ((TextView) view.findViewById(R.id.fare)).setText(mContext.getResources().getString(R.string.Rs) + " " + curr.getStr6());
        ((TextView) view.findViewById(R.id.status)).setText(curr.getStr7().toUpperCase());
        ((TextView) view.findViewById(R.id.staus)).setText(curr.getStr8().toUpperCase());
        return view;
    }
}
