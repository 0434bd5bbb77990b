/*
 * Lists the current user's bus bookings between two dates. onCreate sets both date fields to today
 * and loads the report at once; the search icon reloads it. Touching a date field opens a
 * DatePickerDialog, and the shared mode field records which field the picked date goes back to.
 * GetBookingReport POSTs the user id, mode get_detail and the two field texts. When success is 1
 * it rebuilds mList from the data array into a BookingAdapter; otherwise it shows the server's msg
 * in a SweetDialog.
 */
package com.melratix;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.adapter.BookingAdapter;
import com.melratix.list.DigitalList;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusBookingHistory extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private Toolbar toolbar;
    private EditText frm, to;
    /**
     * year, month and day hold the date at creation and seed both pickers. onDateSet's parameters
     * shadow these fields, so later picks never change them.
     */
    private int day,month,year,hour, minute;
    /**
     * Holds "frm" or "to". It is set just before a picker opens and read in onDateSet.
     */
    private String mode="";

    private ArrayList<DigitalList> mList;
    private BookingAdapter adapter;
    private ListView mListView;
    private ProgressBar progressBar;
    private Pref pref;
    private ImageView srch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(BusBookingHistory.this);
        setContentView(R.layout.activity_bus_booking_history);
        mList = new ArrayList<DigitalList>();
        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Booking Reports");
        mList = new ArrayList<DigitalList>();
        mListView = (ListView)findViewById(R.id.list_view);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        frm = (EditText) findViewById(R.id.frm);
        to = (EditText) findViewById(R.id.to);
        srch = (ImageView) findViewById(R.id.srch);
        Calendar mcurrentDate = Calendar.getInstance();

        year = mcurrentDate.get(Calendar.YEAR);
        month = mcurrentDate.get(Calendar.MONTH);
        day = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from zero, hence the +1. Month and day are not zero-padded.
        to.setText(year+"-"+(month+1)+"-"+day);
        frm.setText(year+"-"+(month+1)+"-"+day);
        // TYPE_NULL keeps the soft keyboard from opening, so the fields change only through the
        // picker.
        frm.setInputType(InputType.TYPE_NULL);
        to.setInputType(InputType.TYPE_NULL);
        frm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacting only to ACTION_DOWN opens one dialog per touch. Returning false lets
                // the EditText still handle the event.
                if(event.getAction() ==MotionEvent.ACTION_DOWN){
                    mode = "frm";
                    new DatePickerDialog(BusBookingHistory.this, BusBookingHistory.this, year, month, day).show();
                }
                return false;
            }
        });

        to.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() ==MotionEvent.ACTION_DOWN){
                    mode = "to";
                    new DatePickerDialog(BusBookingHistory.this, BusBookingHistory.this, year, month, day).show();
                }
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        srch.setOnClickListener(BusBookingHistory.this);
        // The first load covers today to today.
        GetBookingReport();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if(mode.equalsIgnoreCase("frm")){
            frm.setText(year+"-"+(month+1)+"-"+dayOfMonth);
        }else {
            to.setText(year+"-"+(month+1)+"-"+dayOfMonth);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.srch){
            // The list stays hidden behind the spinner until one of the two listeners restores it.
            progressBar.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            GetBookingReport();
        }
    }

    private void GetBookingReport(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://travelapp.example/bus_booking", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // The list is cleared before parsing, so a new search replaces the old rows
                // instead of adding to them.
                mList.clear();
                try{
                    JSONObject jsonObject = new JSONObject(s.toString());
                    // getInt throws if success is missing or not numeric, and the catch block then
                    // skips the rest.
                    int status = jsonObject.getInt("success");
                    if(status==1){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject json_data = jsonArray.getJSONObject(i);
                            // The eight arguments are positional and follow this DigitalList
                            // constructor's order.
                            mList.add(new DigitalList(json_data.optString("bId"), json_data.optString("sId"), json_data.optString("name"),
                                    json_data.optString("mob"), json_data.optString("dat"), json_data.optString("fare"),
                                    json_data.optString("stat"),json_data.optString("staus")));
                        }
                        adapter = new BookingAdapter(BusBookingHistory.this,mList);
                        mListView.setAdapter(adapter);
                    }else{
                        // The dialog can't be cancelled by the user, but it closes itself. Its
                        // confirm listener adds no further action.
                        final SweetDialog sweetDialog = SweetDialog.build().setCancelAble(false);
                        sweetDialog.autoCancel(true).setContent(jsonObject.optString("msg")).setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetDialog sweetDialog) {

                            }
                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                    }
                }catch (Exception e){}

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error also restores the list's visibility, so the spinner does not
                // stay on screen.
                progressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                Utils.smallToast(BusBookingHistory.this, volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it sends the request, so the field texts current at
                // that moment are used.
                Map<String,String> map = new HashMap<String, String>();
                map.put("usr",pref.getUsrId());
                map.put("mode","get_detail");
                map.put("frm", frm.getText().toString());
                map.put("to", to.getText().toString());
                return map;
            }
        };

        RequestQueue queue = Utils.requestQueue(BusBookingHistory.this);
        queue.add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
