/*
 * Shows plans from the COMBO group of a server reply for the operator and circle given in the
 * fragment's arguments. onCreateView binds the views and creates mList. onResume and the refresh
 * and try-again buttons clear that list and call getPlan. getPlan sends a Volley POST and, on a
 * reply with status 1, fills mList from records.COMBO and sets a new PlanAdapter. Any other status
 * hides the data panel and shows the no-data panel instead. Visibility of the data, no-data and
 * no-internet panels is changed only by these handlers and the response callback.
 */
package com.melratix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class COMOFragment extends Fragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private PlanAdapter adapter;
    /**
     * The same list instance lives for the view's lifetime; loads clear it and the response
     * appends to it.
     */
    private ArrayList<PlanList> mList;
    private LinearLayoutManager mManager;
    private ProgressBar progressBar;
    private ImageView refresh;
    private LinearLayout noIntenet, noData;
    private RelativeLayout data;
    private Button tryAgain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_como, container, false);
        progressBar = mView.findViewById(R.id.progress_bar);
        mManager = new LinearLayoutManager(getActivity());
        mRecyclerView = mView.findViewById(R.id.plan_list);
        // The item size does not depend on adapter contents, so changes to the list skip a full
        // relayout.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mManager);
        noData = mView.findViewById(R.id.no_data);
        noIntenet = mView.findViewById(R.id.no_internet);
        data = mView.findViewById(R.id.data);
        refresh = mView.findViewById(R.id.refresh);
        tryAgain = mView.findViewById(R.id.try_again);
        mList = new ArrayList<>();
        refresh.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A context is needed for the network check and the request queue, so nothing is done
        // while detached.
        if (getActivity() != null){
            if (Utils.isNetwork(getActivity())){
                // Clearing before the request keeps a reload from stacking new rows under old
                // ones.
                mList.clear();
                getPlan();
                data.setVisibility(View.VISIBLE);
            } else {
                noIntenet.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.refresh:
                // Rechecks the network on each tap and shows either the data panel or the
                // no-internet panel.
                if (Utils.isNetwork(getActivity())){
                    mList.clear();
                    getPlan();
                    noIntenet.setVisibility(View.GONE);
                    data.setVisibility(View.VISIBLE);
                } else {
                    data.setVisibility(View.GONE);
                    noIntenet.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.try_again:
                if (getActivity() != null){
                    // Clears the list and the no-data panel before asking again; there is no
                    // network check here.
                    mList.clear();
                    noData.setVisibility(View.GONE);
                    data.setVisibility(View.VISIBLE);
                    getPlan();
                }
                break;
        }
    }

    private void getPlan(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://plans.example/plans1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress bar is hidden as soon as any reply arrives, before parsing.
                progressBar.setVisibility(View.GONE);
                data.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // A missing or non-numeric status reads as 0 through optInt, which falls into
                    // the no-data branch.
                    if (jsonObject.optInt("status") == 1){
                        // records is an object here, and only its COMBO array is read.
                        JSONArray array = jsonObject.getJSONObject("records").getJSONArray("COMBO");
                        for (int j = 0; j < array.length(); j++){
                            JSONObject object = array.getJSONObject(j);
                            // rs is passed as both the first and the fourth argument of the
                            // four-argument PlanList, with desc and validity between them.
                            mList.add(new PlanList(object.optString("rs"), object.optString("desc"), object.optString("validity"), object.optString("rs")));
                        }
                    } else {
                        data.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                    // Also runs after a failed status; mList is then empty, so the list shows no
                    // rows behind the no-data panel.
                    adapter = new PlanAdapter(getActivity(), mList);
                    mRecyclerView.setAdapter(adapter);
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback may arrive after detach, and the toast needs a context.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The fragment needs an arguments bundle with operator and circle; a null bundle
                // makes this throw.
                params.put("operator", getArguments().getString("operator"));
                params.put("circle", getArguments().getString("circle"));
                // The plan type sent is fixed; the COMBO selection is made on the reply, not in
                // the request.
                params.put("plan", "RMG");
                return params;
            }
        };
        RequestQueue requestQueue = Utils.requestQueue(getActivity());
        // Enqueuing starts the request, and the reply is handled later in the listeners above.
        requestQueue.add(stringRequest);
    }
}
