/*
 * Shows the bus trips available between two stops on a chosen date, and lets the user pick one.
 * onCreate fills the header labels from intent extras and at once calls getAvailableBus. That
 * method POSTs the search with mode get_available and the user id, then turns each entry of
 * availableTrips into a DigitalList row shown through BusAvailableAdapter. getTime formats minute
 * counts as 12-hour clock strings, and timeDiff parses two such strings back into a duration, so
 * each trip's duration is worked out from its formatted times. Tapping a row sends that row's
 * hidden values, with the original search extras, to BusLayoutActivity.
 */
package com.melratix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.adapter.BusAvailableAdapter;
import com.melratix.list.DigitalList;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusAvailablityActivity extends AppCompatActivity {

   private Pref pref;
   /**
    * Filled only inside the response listener, one entry per trip, then handed whole to the
    * adapter.
    */
   private ArrayList<DigitalList> mList;
    private BusAvailableAdapter adapter;
    private ProgressBar progressBar;
    private ListView mListView;
    private ImageView back;
    private TextView frm,to,dat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(BusAvailablityActivity.this);
        setContentView(R.layout.activity_bus_availablity);

        back = (ImageView) findViewById(R.id.back);
        frm = (TextView)findViewById(R.id.frm);
        to = (TextView)findViewById(R.id.to);
        dat = (TextView)findViewById(R.id.dat);

        mList = new ArrayList<DigitalList>();
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        mListView =(ListView)findViewById(R.id.avail_bus);
        frm.setText(getIntent().getStringExtra("frm"));
        to.setText(getIntent().getStringExtra("to"));
        dat.setText(getIntent().getStringExtra("tt"));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The list stays empty until the asynchronous response arrives.
        getAvailableBus();
    }

    private void getAvailableBus(){
        // Volley runs these listeners on the main thread, so they can touch the views directly.
        StringRequest request = new StringRequest(Request.Method.POST, "https://travelapp.example/bus_booking", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                try {

                    JSONObject jsonObj = new JSONObject(s.toString());
                    JSONArray trips = jsonObj.getJSONArray("availableTrips");

                        for(int i=0; i<trips.length(); ++i) {

                            JSONObject jsonObject = trips.getJSONObject(i);

                            // Times arrive as minute counts. A missing or non-numeric value makes
                            // parseInt throw, which jumps straight to the catch block: the loop
                            // stops and no adapter is set.
                            String dtm = getTime(Integer.parseInt(jsonObject.optString("departureTime")));
                            String atm = getTime(Integer.parseInt(jsonObject.optString("arrivalTime")));
                            // The arguments are positional and must follow DigitalList's
                            // constructor order. The duration comes from the two formatted
                            // strings, not from the raw minute counts.
                            mList.add(new DigitalList(jsonObject.optString("travels"),  dtm, jsonObject.optString("busType"), atm, jsonObject.optString("availableSeats"),
                                    timeDiff(dtm,atm),  jsonObject.optString("fares"), jsonObject.optString("boardingTimes"), jsonObject.optString("cancellationPolicy"),
                                    jsonObject.optString("id"),jsonObject.optString("droppingTimes"),jsonObject.optString("seater"), jsonObject.optString("sleeper")));
                        }

                        // The adapter is built once, after the loop, so every parsed trip appears
                        // together.
                        adapter = new BusAvailableAdapter(BusAvailablityActivity.this, mList);
                        mListView.setAdapter(adapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The values are read back from the tapped row's views rather than
                            // from mList, so the adapter's row layout must bind these ids.
                            TextView trip_id = (TextView)view.findViewById(R.id.trip_id);
                            TextView seater = (TextView)view.findViewById(R.id.seater);
                            TextView sleeper = (TextView)view.findViewById(R.id.sleeper);
                            TextView boarding = (TextView)view.findViewById(R.id.boarding);
                            TextView dropping = (TextView)view.findViewById(R.id.dropping);

                            Intent mIntent = new Intent(BusAvailablityActivity.this,BusLayoutActivity.class);
                            mIntent.putExtra("trip_id", trip_id.getText().toString());
                            mIntent.putExtra("seater", seater.getText().toString());
                            mIntent.putExtra("sleeper", sleeper.getText().toString());
                            // The search extras come from this activity's own intent and are the
                            // same for every row.
                            mIntent.putExtra("src", getIntent().getStringExtra("src"));
                            mIntent.putExtra("dest", getIntent().getStringExtra("dest"));
                            mIntent.putExtra("dat", getIntent().getStringExtra("dat"));
                            mIntent.putExtra("boarding",boarding.getText().toString());
                            mIntent.putExtra("dropping", dropping.getText().toString());
                            startActivity(mIntent);
                        }
                    });

                } catch (final Exception e) {}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only shows a toast; no rows are added.
                Utils.smallToast(BusAvailablityActivity.this, volleyError.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so the intent extras are
                // read at send time.
                Map<String,String> map = new HashMap<String, String>();
                map.put("src",getIntent().getStringExtra("src"));
                map.put("dest", getIntent().getStringExtra("dest"));
                map.put("dat",getIntent().getStringExtra("dat"));
                map.put("mode", "get_available");
                map.put("usr", pref.getUsrId());

                return map;
            }
        };

        RequestQueue queue = Utils.requestQueue(BusAvailablityActivity.this);
        queue.add(request);
    }

    /**
     * getTime wraps the count into a day. For 1530: 1530 % 1440 = 90, giving minute 30 and hour 1,
     * so "01:30 AM". For 780: hour 13 becomes "01:00 PM".
     */
    private String getTime(int min){

        int hours = min % 1440;
        int minutes = hours % 60;
        hours = hours / 60;
        String t = "";
        // An hour of 0 or 12 shows as "12", and hours below 10 get a leading zero.
        t = t + String.valueOf(hours % 12 == 0 ? "12" : hours % 12 < 10 ? "0" + hours % 12 : hours % 12 +"");
        if(minutes<10)
            t= t + ":" +"0"+minutes;
        else
            t= t + ":" +minutes;
        // AM/PM is chosen from the 0–23 hour, before the 12-hour reduction.
        t = hours < 12 ? t+" AM" : t+" PM";

        return t;
    }

    /**
     * Turns two "hh:mm AM/PM" strings into "H Hrs M Mins". Both empty input and any parse error
     * give "".
     */
    public String timeDiff(String time1,String time2) {
        String time = "";
        try {
            if(time1.equalsIgnoreCase("") || time2.equalsIgnoreCase(""))
                return "";
            // The suffix is stripped before splitting on ":". A string with neither suffix is
            // split unchanged.
            String[] tt1 = time1.contains(" AM") ? time1.replace(" AM","").split(":") : time1.replace(" PM","").split(":");
            String[] tt2 = time2.contains(" AM") ? time2.replace(" AM","").split(":") : time2.replace(" PM","").split(":");

            // % 12 turns hour 12 into 0, and PM adds 12 back, giving a 0–23 hour on each side.
            int hrs = Integer.parseInt(tt2[0]) % 12 + (time2.contains(" PM") ? 12 : 0) - Integer.parseInt(tt1[0]) % 12 - (time1.contains(" PM") ? 12 : 0);
            int mins = Integer.parseInt(tt2[1]) - Integer.parseInt(tt1[1]);
            // The offset is wrapped into 0–1439, so an arrival after midnight counts forward. For
            // "11:30 PM" to "01:15 AM": hrs = -22, mins = -15, total -1335, wrapped to 105, giving
            // "1 Hrs 45 Mins". Equal times give 0, and whole days are lost.
            mins = ((hrs * 60 + mins) % 1440 + 1440) % 1440;
            int hour = mins / 60;
            int min = mins % 60;
            time = hour+" Hrs "+min+" Mins";
        } catch (Exception et) {
            time = "";
        }
        return time;
    }
}
