/*
 * Shows a selectable list of boarding or dropping points, built from JSON passed in the launching
 * intent, and hands the chosen point's id back to the caller. onCreate reads the "type" extra to
 * set the title, finds the container and then calls dataBinding. dataBinding picks the
 * "boardingTimes" or "droppingTimes" array and inflates one row per entry, formatting its minute
 * value with getTime. Tapping a row returns the point's id and the type with RESULT_OK and closes
 * the screen.
 */
package com.melratix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melratix.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoardingDroppingActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Container that dataBinding fills with one inflated row per point, in array order.
     */
    private LinearLayout bdPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boarding_dropping);
        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Only "board", ignoring case, means boarding; any other value falls to dropping, the same
        // split dataBinding uses.
        if(getIntent().getStringExtra("type").equalsIgnoreCase("board")){
            getSupportActionBar().setTitle("Select Boarding Point");
        }else{
            getSupportActionBar().setTitle("Select Dropping Point");
        }
        bdPoints = (LinearLayout)findViewById(R.id.bd_points);
        dataBinding();
    }

    private void dataBinding() {
        try{
            // Both branches do the same work; they differ only in the JSON array key they read.
            if(getIntent().getStringExtra("type").equalsIgnoreCase("board")){
                JSONObject jb = new JSONObject(getIntent().getStringExtra("data"));
                JSONArray jarray = jb.getJSONArray("boardingTimes");
                for(int i=0;i<jarray.length();i++){
                    JSONObject jsonObject = jarray.getJSONObject(i);
                    LayoutInflater layoutInflater
                            = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent, so the row is not attached until bdPoints.addView
                    // at the end of the loop.
                    View addView = layoutInflater.inflate(R.layout.bd_points_itm, null);
                    final LinearLayout lay = (LinearLayout)addView.findViewById(R.id.root);
                    final TextView tme = (TextView)addView.findViewById(R.id.tme);
                    final TextView addr = (TextView)addView.findViewById(R.id.addr_Point);
                    final TextView bd = (TextView)addView.findViewById(R.id.bd);
                    // optString gives "" for a missing "time" key, so parseInt throws; the catch
                    // below then ends the loop, but rows already added stay on screen.
                    tme.setText(getTime(Integer.parseInt(jsonObject.optString("time"))));
                    addr.setText(jsonObject.optString("bpName"));
                    // The click listener reads the id back from this TextView, so the returned
                    // "bdId" is whatever text was set here.
                    bd.setText(jsonObject.optString("bpId"));
                    lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("bdId",bd.getText().toString());
                            // Echoing the type lets the caller tell whether a boarding or a
                            // dropping point came back.
                            intent.putExtra("type",getIntent().getStringExtra("type"));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    bdPoints.addView(addView);
                }
            }else{
                JSONObject jb = new JSONObject(getIntent().getStringExtra("data"));
                // The "droppingTimes" array goes through the same row building as the boarding
                // branch above.
                JSONArray jarray = jb.getJSONArray("droppingTimes");
                for(int i=0;i<jarray.length();i++){
                    JSONObject jsonObject = jarray.getJSONObject(i);
                    LayoutInflater layoutInflater
                            = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View addView = layoutInflater.inflate(R.layout.bd_points_itm, null);
                    final LinearLayout lay = (LinearLayout)addView.findViewById(R.id.root);
                    final TextView tme = (TextView)addView.findViewById(R.id.tme);
                    final TextView addr = (TextView)addView.findViewById(R.id.addr_Point);
                    final TextView bd = (TextView)addView.findViewById(R.id.bd);
                    tme.setText(getTime(Integer.parseInt(jsonObject.optString("time"))));
                    addr.setText(jsonObject.optString("bpName"));
                    bd.setText(jsonObject.optString("bpId"));
                    lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("bdId",bd.getText().toString());
                            intent.putExtra("type",getIntent().getStringExtra("type"));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    bdPoints.addView(addView);

                }
            }
        }catch(Exception e){
            // Any parse or lookup failure is shown as the exception's text in a short toast,
            // leaving the list partly built.
            Utils.smallToast(BoardingDroppingActivity.this, e.toString());
        }
    }
    /**
     * Turns minutes after midnight into a 12-hour "hh:mm AM/PM" string, e.g. 1395 gives hr 23,
     * mins 15 and hour12 11, so "11:15 PM".
     */
    private String getTime(int mins) {
        // Wraps values of a day or more, so 1500 becomes 60 and reads "01:00 AM".
        mins = mins%1440;
        int hr = mins/60;
        mins = mins%60;
        String time = "";
        // Hours 0 and 12 both give 0 here and print as "12": 750 gives "12:30 PM" and 45 gives
        // "12:45 AM".
        int hour12 = hr%12;
        if(hour12==0) {
            time = time + "12";
        } else if(hour12<10) {
            time = time + "0"+hour12;
        } else {
            time = time + hour12;
        }
        time = time + ":";
        if(mins<10) {
            time = time +"0"+ mins;
        } else {
            time = time + mins;
        }
        // AM or PM is decided from the 24-hour value hr, not from hour12.
        if(hr<12) {
            time = time + " AM";
        } else {
            time = time + " PM";
        }
        return time;
    }
}
