/*
 * Lists available buses in bus_itm rows: operator, departure, bus type, arrival, seat count with "
 * Seats" appended, duration and fare after the R.string.Rs text. Each row also carries trip id,
 * seater and sleeper values and the boarding and dropping data as text. The adapter keeps the
 * passed list as is, and the context serves only to read the currency string.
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

public class BusAvailableAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<DigitalList> mList;
    private Context mContext;

    public BusAvailableAdapter(Context mContext, ArrayList<DigitalList> mList) {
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
        // Rows must come from the thirteen-value DigitalList constructor, since str10 to str13 are
        // read. str9 is never shown here.
        DigitalList curr = mList.get(position);
        // Boarding and dropping text is wrapped without escaping: str8 "[{...}]" becomes
        // {"boardingTimes":[{...}]}, so str8 and str11 must already hold valid JSON for a later
        // parse to succeed.
        View view = inflater.inflate(R.layout.bus_itm, parent, false);

        ((TextView) view.findViewById(R.id.travels)).setText(curr.getStr1());
        ((TextView) view.findViewById(R.id.dep_time)).setText(curr.getStr2());
        ((TextView) view.findViewById(R.id.bus_type)).setText(curr.getStr3());
        ((TextView) view.findViewById(R.id.arr_time)).setText(curr.getStr4());
        ((TextView) view.findViewById(R.id.avail_seats)).setText(curr.getStr5() + " Seats");
        ((TextView) view.findViewById(R.id.duration)).setText(curr.getStr6());
        ((TextView) view.findViewById(R.id.fare)).setText(mContext.getResources().getString(R.string.Rs) + " " + curr.getStr7());
        // BusLayoutActivity hands these on; BoardingDroppingActivity reads them as objects holding the arrays
        ((TextView) view.findViewById(R.id.boarding)).setText("{\"boardingTimes\":" + curr.getStr8() + "}");
        ((TextView) view.findViewById(R.id.trip_id)).setText(curr.getStr10());
        ((TextView) view.findViewById(R.id.dropping)).setText("{\"droppingTimes\":" + curr.getStr11() + "}");
        ((TextView) view.findViewById(R.id.seater)).setText(curr.getStr12());
        ((TextView) view.findViewById(R.id.sleeper)).setText(curr.getStr13());
        return view;
    }
}
