/*
 * Lists operators as rows of logo and name built from PlanList records, backed directly by the
 * caller's list. getItem returns the record at a position and getItemId returns the position
 * itself.
 */
package com.melratix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melratix.R;
import com.melratix.list.PlanList;

import java.util.ArrayList;

public class OperatorAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PlanList> mList;
    private Context mContext;
    private String operator, circle;
    private String[] cName, cCode;

    public OperatorAdapter(Context mContext, ArrayList<PlanList> mList) {
        this.mContext = mContext;
        this.mList = mList;
        inflater = LayoutInflater.from(mContext);
        // Circle names and codes are read from string array resources once, when the adapter is
        // built.
        cName = mContext.getResources().getStringArray(R.array.circle_name);
        cCode = mContext.getResources().getStringArray(R.array.circle_code);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PlanList curr = mList.get(position);
        View view = inflater.inflate(R.layout.operator_itm, parent, false);

        ImageView logo = (ImageView) view.findViewById(R.id.op_img);
        TextView opName = (TextView) view.findViewById(R.id.op_name);

        // Glide loads the image named by getOpImg into the logo view and shows the app logo
        // drawable until that load completes.
        Glide.with(mContext).load(curr.getOpImg())
                .placeholder(R.drawable.logo).into(logo);

        opName.setText(curr.getOpName());

        return view;
    }
}
