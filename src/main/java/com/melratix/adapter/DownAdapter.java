/*
 * Shows a list of downline users in a BaseAdapter, labels each row's user type from a numeric
 * code, and gives each row two actions: opening DownLineActivity for that user and fetching that
 * user's balances from a server. A search can narrow the rows through filter, which rebuilds the
 * shown list from a copy taken at construction. The balance lookup posts a Volley form request,
 * shows a progress dialog while it waits, and presents the main and utility balances in a
 * SweetDialog. The Context must be an AppCompatActivity because that dialog is shown through its
 * support fragment manager.
 */
package com.melratix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.DownLineActivity;
import com.melratix.R;
import com.melratix.list.DigitalList;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DownAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<DigitalList> mList;
    private Context mContext;
    private Pref pref;
    /**
     * Snapshot of the rows passed to the constructor; filter always rebuilds mList from this copy,
     * so rows added to mList later disappear on the next filter call.
     */
    private ArrayList<DigitalList> arrayList;
    /**
     * Replaced on each balance lookup; the response and error callbacks close the dialog stored
     * here.
     */
    private ProgressDialog pDialog;

    public DownAdapter(Context mContext, ArrayList<DigitalList> mList) {
        this.mContext = mContext;
        this.mList = mList;
        inflater = LayoutInflater.from(mContext);
        pref = new Pref(mContext);
        this.arrayList = new ArrayList<DigitalList>();
        this.arrayList.addAll(mList);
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
        final DigitalList curr = mList.get(position);
        // convertView is not reused, so every call inflates a fresh down_itm row.
        View view = inflater.inflate(R.layout.down_itm, parent, false);

        TextView usr = (TextView) view.findViewById(R.id.usr);
        TextView outlet = (TextView) view.findViewById(R.id.outlet);
        TextView usrType = (TextView) view.findViewById(R.id.usr_ype);
        Button getBal = (Button) view.findViewById(R.id.get_bal);
        Button tree = (Button) view.findViewById(R.id.tree);

        // Str1 and Str2 are also the two texts that filter searches.
        usr.setText(curr.getStr1());
        outlet.setText(curr.getStr2());
        // The codes are "4" Retailer, "3" Distributor and "2" Master Distributor; any other value
        // leaves the usr_ype view as laid out, and a null Str3 throws here.
        if (curr.getStr3().equalsIgnoreCase("4")) {
            usrType.setTextColor(mContext.getResources().getColor(R.color.third_dark));
            usrType.setText("Retailer");
        } else if (curr.getStr3().equalsIgnoreCase("3")) {
            usrType.setTextColor(mContext.getResources().getColor(R.color.sec_dark));
            usrType.setText("Distributor");
        } else if (curr.getStr3().equalsIgnoreCase("2")) {
            usrType.setTextColor(mContext.getResources().getColor(R.color.main_primary));
            usrType.setText("Master Distributor");
        }

        // The tree button is toggled only when the logged-in user's type from Pref is 1: hidden
        // for retailer rows ("4") and shown otherwise. For other user types, its visibility comes
        // from the layout.
        if (pref.getUsrType() == 1) {
            if (curr.getStr3().equalsIgnoreCase("4"))
                tree.setVisibility(View.GONE);
            else
                tree.setVisibility(View.VISIBLE);
        }

        tree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DownLineActivity.class);
                // Str4 is the user identifier passed both to DownLineActivity as "usr" and to the
                // balance request.
                intent.putExtra("usr", curr.getStr4());
                mContext.startActivity(intent);
            }
        });

        getBal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBal(curr.getStr4());
            }
        });
        return view;
    }

    public void filter(String charText) {
        // Matching is a case-insensitive substring test on Str1 or Str2 in the default locale, so
        // "ram" keeps a row whose Str1 is "Ramesh"; empty text restores every snapshot row.
        charText = charText.toLowerCase(Locale.getDefault());
        // mList is the same list object the caller passed in, so clearing and refilling it here
        // changes that list too.
        mList.clear();
        if (charText.toString().length() == 0) {
            mList.addAll(arrayList);
        } else {
            for (DigitalList wp : arrayList) {
                if (wp.getStr1().toLowerCase(Locale.getDefault()).contains(charText) || wp.getStr2().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList.add(wp);
                }
            }
        }
        // Redraws the attached list with the filtered rows.
        notifyDataSetChanged();
    }

    private void getBal(final String usr) {
        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Getting Balance");
        // Not cancelable, so the user waits until the response or error callback closes it.
        pDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.example/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pDialog.cancel();
                            // optString gives an empty string for a missing key, so an absent
                            // "main" or "ut" shows a blank amount. A response that is not JSON
                            // ends in the catch after the progress dialog has already closed, and
                            // no balance is shown.
                            JSONObject obj = new JSONObject(response.toString());
                            SweetDialog.build()
                                    .setCancelAble(false)
                                    .autoCancel(true)
                                    .setContent("Main Balance : " + mContext.getResources().getString(R.string.Rs) + " " + obj.optString("main") + "\nUtility Balance : " + mContext.getResources().getString(R.string.Rs) + " " + obj.optString("ut"))
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog sweetDialog) {
                                        }
                                    }).showDialog(((AppCompatActivity) mContext).getSupportFragmentManager(), "normal_dialog");
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only closes the progress dialog; no message is
                        // shown.
                        pDialog.cancel();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as POST form fields: the action name and the user identifier taken from
                // Str4.
                params.put("type", "get_bal");
                params.put("usr", usr);

                return params;
            }
        };

        // The request is added to the Volley queue from Utils.requestQueue, and the listeners
        // above run once it completes.
        Utils.requestQueue(mContext).add(request);
    }
}
