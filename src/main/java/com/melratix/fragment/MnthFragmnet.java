/*
 * Loads plan entries for the operator given in the fragment arguments and lists only those that
 * carry a "1 MONTHS" price, using a DTHAdapter. onCreateView binds the views and creates mlist;
 * onResume and the refresh and try_again clicks then empty mlist and call getPlan. getPlan posts
 * the operator and a fixed plan value, and on reply walks records.Plan, filters entries and binds
 * a new adapter over mlist. Unlike the sibling plan fragments, it sends no circle and does not
 * check a status field, so the no_data panel only changes when try_again hides it.
 */
package com.melratix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.R;
import com.melratix.adapter.DTHAdapter;
import com.melratix.list.PlanList;
import com.melratix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class MnthFragmnet extends Fragment implements View.OnClickListener {

    private ProgressBar progressBar;
    private RelativeLayout data;
    private RecyclerView rv_view;
    private LinearLayoutManager mManager;
    /**
     * Filled by the response listener and emptied before every request; the adapter built after
     * parsing holds this same list.
     */
    private ArrayList<PlanList> mlist;
    private LinearLayout no_intenet, no_data;
    private ImageView refresh;
    private Button try_again;
    private DTHAdapter adapter;

    public MnthFragmnet() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mnth_fragmnet, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mManager = new LinearLayoutManager(getActivity());
        rv_view = (RecyclerView) view.findViewById(R.id.plan_list);
        rv_view.setHasFixedSize(true);
        rv_view.setLayoutManager(mManager);
        no_data = (LinearLayout) view.findViewById(R.id.no_data);
        no_intenet = (LinearLayout) view.findViewById(R.id.no_internet);
        data = (RelativeLayout) view.findViewById(R.id.data);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        try_again = (Button) view.findViewById(R.id.try_again);
        mlist = new ArrayList<>();

        refresh.setOnClickListener(this);
        try_again.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early while detached, since the network check and the queue lookup both need the
        // activity.
        if (getActivity() != null) {
            if (Utils.isNetwork(getActivity())) {
                // Emptying first keeps a resume after a finished load from showing each plan
                // twice.
                mlist.clear();
                getPlan();
                data.setVisibility(View.VISIBLE);
            } else {
                no_intenet.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {

            case R.id.refresh:

                // When online, refresh hides the offline panel again; when offline, it hides the
                // results and shows that panel instead.
                if (Utils.isNetwork(getActivity())) {
                    mlist.clear();
                    getPlan();
                    no_intenet.setVisibility(View.GONE);
                    data.setVisibility(View.VISIBLE);
                } else {

                    data.setVisibility(View.GONE);
                    no_intenet.setVisibility(View.VISIBLE);

                }
                break;

            case R.id.try_again:

                // This path skips the network check, so an offline retry fails through the error
                // listener and shows a toast.
                if (getActivity() != null) {
                    mlist.clear();
                    no_data.setVisibility(View.GONE);
                    data.setVisibility(View.VISIBLE);
                    getPlan();
                }

                break;
        }
    }

    private void getPlan() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/dth_plans1", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressBar.setVisibility(View.GONE);
                data.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(s.toString());
                    // No status check here: a reply without records or Plan throws, and the catch
                    // below leaves mlist and the current adapter as they were.
                    JSONObject object = jsonObject.getJSONObject("records");
                    JSONArray array = object.getJSONArray("Plan");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject dataObject = array.getJSONObject(i);
                        // Each entry must hold an rs object; if any entry lacks one, getJSONObject
                        // throws and parsing stops, leaving the entries added so far in mlist but
                        // not bound to a new adapter.
                        JSONObject rsObject = dataObject.getJSONObject("rs");
                        // optString returns an empty string when the key is absent, so only
                        // entries priced under "1 MONTHS" pass. Example: rs {"1 MONTHS":"200"}
                        // with desc "d" and plan_name "P" adds PlanList("200","d","P"), while rs
                        // {"3 MONTHS":"500"} is skipped.
                        if (rsObject.optString("1 MONTHS").toString().length() != 0) {
                            mlist.add(new PlanList(rsObject.optString("1 MONTHS"), dataObject.optString("desc"), dataObject.optString("plan_name")));
                        }
                    }
                    // Runs after the loop, so the adapter always sees the complete filtered list
                    // from this reply.
                    adapter = new DTHAdapter(getActivity(), mlist);
                    rv_view.setAdapter(adapter);

                } catch (Exception e) {
                    // malformed responses are ignored
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The reply may come after the fragment detaches; without an activity there is no
                // context for the toast.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), volleyError.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> prams = new HashMap<>();
                // Read when Volley builds the POST body, so the arguments Bundle must already hold
                // operator; the plan value is sent exactly as this string is written.
                prams.put("operator", getArguments().getString("operator"));
                prams.put("plan", "Monthly%20Pack");
                return prams;
            }
        };
        // The queue from Utils runs the request in the background and hands the result back on the
        // main thread.
        RequestQueue queue = Utils.requestQueue(getActivity());
        queue.add(request);
    }
}
