/*
 * Shows plans in a RecyclerView and lets the user pick one, handing its amount back to the screen
 * that started the host activity. onCreateViewHolder inflates plan_itm1 into a PlanHolder, and
 * onBindViewHolder fills it from the PlanList at the position. Tapping either the amount button or
 * the whole row puts getOpName into the result under the key amnt, sets RESULT_OK and finishes the
 * activity.
 */
package com.melratix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melratix.R;
import com.melratix.list.PlanList;

import java.util.ArrayList;

public class PlanOfferAdapter extends RecyclerView.Adapter<PlanOfferAdapter.PlanHolder> {
    private LayoutInflater inflater;
    private ArrayList<PlanList> mList;
    private Context mContext;

    public PlanOfferAdapter(Context mContext, ArrayList<PlanList> mList) {
        this.mContext = mContext;
        this.mList = mList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.plan_itm1, parent, false);
        return new PlanHolder(view);
    }

    @Override
    public void onBindViewHolder(PlanHolder holder, int position) {
        final PlanList currItm = mList.get(position);
        // The talk-time label shows getOpImg and the amount button shows getOpName.
        holder.talkTime.setText(currItm.getOpImg());
        holder.amnt.setText(currItm.getOpName());

        holder.amnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be the AppCompatActivity hosting this list, because it is cast to
                // set the result and close; any other Context throws ClassCastException.
                Intent intent = new Intent();
                intent.putExtra("amnt", currItm.getOpName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((AppCompatActivity) mContext).setResult(Activity.RESULT_OK, intent);
                ((AppCompatActivity) mContext).finish();
            }
        });

        // The row carries the same handler as the button, so a tap anywhere on the item returns
        // the same amount.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("amnt", currItm.getOpName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((AppCompatActivity) mContext).setResult(Activity.RESULT_OK, intent);
                ((AppCompatActivity) mContext).finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the root layout, talk-time label and amount button, looked up once per inflated row,
     * so binding only sets text and listeners.
     */
    public class PlanHolder extends RecyclerView.ViewHolder {
        private TextView talkTime, detail, validity;
        private Button amnt;
        private LinearLayout root;
        public PlanHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            talkTime = (TextView) itemView.findViewById(R.id.talk_time);
            amnt = (Button) itemView.findViewById(R.id.amnt);
        }
    }
}
