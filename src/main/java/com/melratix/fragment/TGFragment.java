/*
 * Fetches and lists 3G/4G plans for the operator and circle given in the fragment's arguments.
 * Resuming, tapping refresh or tapping try again clears mList and calls getPlan, which queues a
 * form POST built from those arguments. The success listener parses records.3G/4G into PlanList
 * rows and binds them with a new PlanAdapter, or shows noData when status is not 1. Failures in
 * the request itself reach the user only as a toast.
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
import com.melratix.adapter.PlanAdapter;
import com.melratix.list.PlanList;
import com.melratix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TGFragment extends Fragment implements View.OnClickListener
{
    private Button tryAgain;
    /**
     * Shown instead of data: noIntenet when Utils finds no connection, noData when the server
     * status is not 1.
     */
    private LinearLayout noIntenet, noData;
    private ImageView refresh;
    private RecyclerView mRecyclerView;
    /**
     * Holds the rows of the latest reply; emptied before each request and filled in onResponse.
     */
    private ArrayList<PlanList> mList;
    private LinearLayoutManager mManager;
    private PlanAdapter adapter;
    private RelativeLayout data;
    private ProgressBar progressBar;

    /**
     * Kept public and argument-free so the framework can re-instantiate the fragment; inputs come
     * from getArguments.
     */
    public TGFragment()
    {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tgfg, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.plan_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mManager);

        noData = (LinearLayout) view.findViewById(R.id.no_data);
        noIntenet = (LinearLayout) view.findViewById(R.id.no_internet);
        data = (RelativeLayout) view.findViewById(R.id.data);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        tryAgain = (Button) view.findViewById(R.id.try_again);
        // mList is created here with the views, so any later call to getPlan relies on
        // onCreateView having run.
        mList = new ArrayList<>();
        refresh.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        return view;
    }
    @Override
    public void onResume()
    {
        super.onResume();

        if(getActivity()!=null)
        {
            // When offline, only noIntenet is made visible; data keeps whatever visibility it had.
            if (Utils.isNetwork(getActivity()))
            {
                mList.clear();
                getPlan();
                data.setVisibility(View.VISIBLE);
            }
            else
            {
                noIntenet.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.refresh:
                // Refresh re-checks the network and shows either the data panel or the offline
                // panel, never both.
                if (Utils.isNetwork(getActivity()))
                {
                    mList.clear();
                    getPlan();
                    noIntenet.setVisibility(View.GONE);
                    data.setVisibility(View.VISIBLE);
                }
                else
                {
                    data.setVisibility(View.GONE);
                    noIntenet.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.try_again:
                // Try again clears noData and refetches, skipping the connectivity check that
                // refresh makes.
                if(getActivity()!=null)
                {
                    mList.clear();
                    noData.setVisibility(View.GONE);
                    data.setVisibility(View.VISIBLE);
                    getPlan();
                }
                break;
        }
    }
    private void getPlan()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://wallet-api.example/plans1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                progressBar.setVisibility(View.GONE);
                data.setVisibility(View.VISIBLE);
                try
                {
                    JSONObject mJson = new JSONObject(response.toString());
                    // A missing or non-numeric status reads as 0 through optInt and falls to the
                    // else branch.
                    if(mJson.optInt("status")==1)
                    {
                        // If records or 3G/4G is absent, this throws; the catch swallows it and
                        // the adapter is not replaced.
                        JSONArray jsonArray1 = mJson.getJSONObject("records").getJSONArray("3G/4G");
                        for(int i=0; i<jsonArray1.length(); i++)
                        {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                            // Example: {"rs":"199","desc":"2GB/day","validity":"56 days"} produces
                            // PlanList("199", "2GB/day", "56 days", "199"); the rs value is used
                            // for two arguments, and missing keys become empty strings.
                            mList.add(new PlanList(jsonObject1.optString("rs"),jsonObject1.optString("desc"),jsonObject1.optString("validity"),jsonObject1.optString("rs")));
                        }
                    }
                    else
                    {
                        data.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }

                    // Built whether or not status was 1, so the view is always rebound to the
                    // current mList once parsing succeeds.
                    adapter = new PlanAdapter(getActivity(),mList);
                    mRecyclerView.setAdapter(adapter);
                }
                catch (Exception e){}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Only while attached, since Toast needs the activity as context; no panel is
                // changed here.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams to form-encode the POST body; both argument keys must
                // have been set by whoever created the fragment.
                params.put("operator",getArguments().getString("operator"));
                params.put("circle",getArguments().getString("circle"));
                // Plan type is fixed to 3G; the matching rows are read from the 3G/4G key.
                params.put("plan","3G");
                return params;
            }};
        RequestQueue requestQueue = Utils.requestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
}
