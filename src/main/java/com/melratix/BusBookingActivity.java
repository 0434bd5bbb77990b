/*
 * Collects a bus trip's source city, destination city and travel date, then opens the availability
 * screen. Touching the source field starts a city search for a result, and a returned source
 * immediately starts the destination search with the chosen source id. The destination field falls
 * back to the source search while the source text is empty. The date starts as today and changes
 * through a date picker; the search button requires all three fields to be non-empty before
 * passing ids, the date string and the display texts onward.
 */
package com.melratix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BusBookingActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private Toolbar toolbar;
    private EditText frm, to,dat;
    private Button srchBus;
    /**
     * Request codes that let onActivityResult tell a source result from a destination result.
     */
    private int SRC=1, DEST =2;
    private  String mode;
    private Pref pref;
    /**
     * City ids returned by the search screen; each stays null until that city has been chosen.
     */
    private String frmId,toId;
    /**
     * Today's date, used only as the picker's initial selection; onDateSet does not update these,
     * so the picker reopens on today.
     */
    private int day,month,year;
    private SimpleDateFormat format;
    /**
     * Date string sent to the availability screen, built as year-month-day with a 1-based,
     * unpadded month and day.
     */
    private String slctdat ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(BusBookingActivity.this);
        setContentView(R.layout.activity_bus_booking);
        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Book Your Travel Tickets");
        frm =(EditText)findViewById(R.id.src);
        to = (EditText)findViewById(R.id.dest);
        dat = (EditText)findViewById(R.id.dat);
        srchBus = (Button)findViewById(R.id.srch_bus);

        frm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN launches a search, so one touch starts one search rather than
                // one per move or up event; returning false leaves the touch to the EditText as
                // well.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    if(Utils.isNetwork(BusBookingActivity.this)){
                        mode ="src";
                        Intent mIntent = new Intent(BusBookingActivity.this, SearchCityActivity.class);
                        mIntent.putExtra("title","Select Source");
                        mIntent.putExtra("id","0");
                        startActivityForResult(mIntent, SRC);
                    }else{
                        Utils.netwrk(BusBookingActivity.this);
                    }
                }
                return false;
            }
        });

        to.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    if(Utils.isNetwork(BusBookingActivity.this)){
                        // The destination search needs frmId, so an empty source field sends the
                        // user to the source search first.
                        if(frm.getText().toString().length()==0){
                            mode ="src";
                            Intent mIntent = new Intent(BusBookingActivity.this, SearchCityActivity.class);
                            mIntent.putExtra("title","Select Source");
                            mIntent.putExtra("id","0");
                            startActivityForResult(mIntent, SRC);
                        }else{
                            Intent mIntent = new Intent(BusBookingActivity.this, SearchCityActivity.class);
                            mIntent.putExtra("title","Select Destination");
                            mIntent.putExtra("id",frmId);
                            startActivityForResult(mIntent, DEST);
                        }
                    }else{
                        Utils.netwrk(BusBookingActivity.this);
                    }
                }
                return false;
            }
        });

        Calendar mcurrentDate = Calendar.getInstance();
        year = mcurrentDate.get(Calendar.YEAR);
        month = mcurrentDate.get(Calendar.MONTH);
        day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1: month 2 and day 7 produce "<year>-3-7", with
        // no zero padding.
        slctdat = year+"-"+(month+1)+"-"+day;
        dat.setText(slctdat);

        dat.setOnTouchListener(new View.OnTouchListener() {
            @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    DatePickerDialog datePickerDialog = new DatePickerDialog(BusBookingActivity.this, BusBookingActivity.this, year, month, day);
                    // The minimum sits one second before now so that today stays selectable while
                    // earlier days are blocked.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    datePickerDialog.show();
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

        // The activity is its own click listener; onClick filters on the view id.
        srchBus.setOnClickListener(BusBookingActivity.this);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // These parameters shadow the fields, so the stored year, month and day keep today's
        // values.
        slctdat = year+"-"+(month+1)+"-"+dayOfMonth;
        dat.setText(slctdat);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.srch_bus) {
            // Checked in order; only the first empty field gets the error and the focus.
            if(frm.getText().toString().length()==0){
                frm.setError("Select Source");
                frm.requestFocus();
            }else  if(to.getText().toString().length()==0){
                to.setError("Select Destination");
                to.requestFocus();
            }else  if(dat.getText().toString().length()==0){
                dat.setError("select Travel Date");
                dat.requestFocus();
            }else{
                Intent mIntent = new Intent(BusBookingActivity.this,BusAvailablityActivity.class);
                // Ids and the date string are sent alongside the visible texts, so the next screen
                // gets both the values to query with and the labels to show.
                mIntent.putExtra("src",frmId);
                mIntent.putExtra("dest",toId);
                mIntent.putExtra("dat",slctdat);
                mIntent.putExtra("frm", frm.getText().toString());
                mIntent.putExtra("to", to.getText().toString());
                mIntent.putExtra("tt", dat.getText().toString());
                startActivity(mIntent);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled search, leave the fields and ids
        // unchanged.
        if(requestCode==SRC && resultCode== Activity.RESULT_OK){
            frmId = data.getStringExtra("id");
            frm.setText(data.getStringExtra("name"));
            mode ="dest";

            // Chaining the destination search here means a source choice flows straight into the
            // destination choice; if that search is cancelled, any earlier destination stays in
            // place.
            Intent mIntent = new Intent(BusBookingActivity.this, SearchCityActivity.class);
            mIntent.putExtra("title","Select Destination");
            mIntent.putExtra("id",frmId);
            startActivityForResult(mIntent, DEST);

        }else if(requestCode==DEST && resultCode== Activity.RESULT_OK){
            // A later destination pick overwrites both the name and toId.
            to.setText(data.getStringExtra("name"));
            toId = data.getStringExtra("id");
        }
    }
}
