/*
 * Loads the top-up plans for one operator and circle and shows them in a list. onCreateView binds
 * the views and creates an empty plan list. onResume, the refresh button and the try-again button
 * each clear that list and call getPlan. getPlan posts the operator and circle, both read from the
 * fragment's arguments, together with the fixed plan "TUP" through the app-wide Volley queue. The
 * response rebuilds the adapter, or swaps the data panel for the no-data panel when the status is
 * not 1.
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.R;
import com.melratix.adapter.PlanAdapter;
import com.melratix.list.PlanList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.melratix.utils.Php.plans;
import static com.melratix.utils.Utils.isNetwork;
import static com.melratix.utils.Utils.requestQueue;
import static com.melratix.utils.Utils.smallToast;

/**
 * Needs arguments holding "operator" and "circle" strings, because getPlan reads them every time
 * the request body is built.
 */
public class TUPFragment extends Fragment implements View.OnClickListener {


    private LinearLayoutManager mManager;
    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;
    private PlanAdapter adapter;
    /**
     * One list is reused by every fetch and handed to each new PlanAdapter, so it is cleared
     * before each getPlan call.
     */
    private ArrayList<PlanList> mList;
    private RelativeLayout data;
    /**
     * noData is shown when the server status is not 1, and noIntenet is shown when no network is
     * found on resume or on refresh.
     */
    private LinearLayout noData, noIntenet;
    private ImageView refresh;
    private Button tryAgain;

    public TUPFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_tu, container, false);
        progressBar = root.findViewById(R.id.progress_bar);
        mManager = new LinearLayoutManager(getActivity());
        mRecyclerView = root.findViewById(R.id.plan_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mManager);
        noData = root.findViewById(R.id.no_data);
        noIntenet = root.findViewById(R.id.no_internet);
        data = root.findViewById(R.id.data);
        refresh = root.findViewById(R.id.refresh);
        tryAgain = root.findViewById(R.id.try_again);

        mList = new ArrayList<>();

        refresh.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The activity can be null if the fragment has detached, and isNetwork needs it as a
        // Context.
        if (getActivity() != null) {
            if (isNetwork(getActivity())) {
                // onResume runs every time the fragment returns to the foreground, so without this
                // clear each return would append the plans a second time.
                mList.clear();
                getPlan();
                data.setVisibility(View.VISIBLE);
            } else {
                noIntenet.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Unlike onResume, refresh also hides the no-internet panel on success and hides the
            // data panel when offline.
            case R.id.refresh:
                if (isNetwork(getActivity())) {
                    mList.clear();
                    getPlan();
                    noIntenet.setVisibility(View.GONE);
                    data.setVisibility(View.VISIBLE);
                } else {
                    data.setVisibility(View.GONE);
                    noIntenet.setVisibility(View.VISIBLE);
                }
                break;

            // Try-again skips the connectivity check and refetches straight away after hiding the
            // no-data panel.
            case R.id.try_again:
                if (getActivity() != null) {
                    mList.clear();
                    noData.setVisibility(View.GONE);
                    data.setVisibility(View.VISIBLE);
                    getPlan();
                }
                break;
        }
    }

    private void getPlan() {
        StringRequest request = new StringRequest(Request.Method.POST, plans, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                data.setVisibility(View.VISIBLE);
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // optInt gives 0 for a missing or non-numeric status, so that case takes the
                    // no-data branch.
                    int status = object.optInt("status");
                    if (status == 1) {
                        JSONObject plan = object.getJSONObject("records");
                        JSONArray array = plan.getJSONArray("TOPUP");
                        for (int i= 0; i < array.length(); i++){
                            JSONObject obj = array.getJSONObject(i);
                            // rs is passed both first and last, so an entry
                            // {"rs":"49","desc":"d","validity":"28 days"} becomes PlanList("49",
                            // "d", "28 days", "49").
                            mList.add(new PlanList(obj.optString("rs"), obj.optString("desc"), obj.optString("validity"), obj.optString("rs")));
                        }
                    } else {
                        data.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                    // The adapter is rebuilt even when nothing was added, so the no-data case
                    // leaves an empty list behind the no-data panel.
                    adapter = new PlanAdapter(getActivity(), mList);
                    mRecyclerView.setAdapter(adapter);
                } catch (Exception ex) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error can arrive after the fragment has detached, so the toast is only shown
                // while an activity is attached.
                if (getActivity() != null)
                    smallToast(getActivity(), error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                // Volley sends these as form fields in the POST body.
                param.put("operator", getArguments().getString("operator"));
                param.put("circle", getArguments().getString("circle"));
                param.put("plan", "TUP");
                return param;
            }
        };
        // The shared queue from Utils delivers both callbacks on the main thread, so the view
        // updates above can touch views directly.
        requestQueue(getActivity()).add(request);
    }
}
