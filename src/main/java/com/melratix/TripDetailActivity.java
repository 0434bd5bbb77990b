/*
 * Collects passenger details for the chosen seats and the boarding and dropping points, then books
 * the seats with three POST requests that must run in order: block, book, confirm. onCreate opens
 * the boarding picker. Its result in onActivityResult opens the dropping picker, and the two
 * picked ids are stored in boarding and dropping. setLayout adds one form row per seat, and each
 * row's listeners write into the parallel genderArr, nameArr and ageArr slots at that row's index.
 * onClick validates the inputs, builds the block JSON from those arrays and the Intent extras, and
 * calls blockTicket. Each reply that carries the fixed timeout banner is stripped of it and passed
 * to the next step, and a confirm reply with success 1 opens the booking history.
 */
package com.melratix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TripDetailActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private EditText emailId,phNo;
    private LinearLayout details;
    private TextView totFare,confirm;
    /**
     * Parallel arrays with one slot per seat from the "seats" extra, in the same order as the form
     * rows. A slot stays null until the user picks a gender or types in that row.
     */
    private String[] genderArr,nameArr,ageArr;
    /**
     * Boarding and dropping point ids stay empty strings until the matching picker returns
     * RESULT_OK with a "bdId" extra. onClick copies them into the block JSON as they are.
     */
    private String boarding = "";
    private String dropping = "";
    /**
     * Request codes that let onActivityResult tell the boarding picker's result from the dropping
     * picker's.
     */
    private int board = 1;
    private int drop = 2;
    private Pref pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_trip_detail);
        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Conform your Tickets");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emailId = (EditText)findViewById(R.id.email_id);
        phNo = (EditText)findViewById(R.id.mob_no);
        details = (LinearLayout)findViewById(R.id.details);
        totFare = (TextView) findViewById(R.id.tot_fare);
        confirm = (TextView)findViewById(R.id.proceed);
        totFare.setText(getIntent().getStringExtra("tot"));
        // Only the boarding picker starts here. The dropping picker starts from onActivityResult
        // after boarding returns OK, so the user always picks the boarding point first.
        Intent intent = new Intent(TripDetailActivity.this, BoardingDroppingActivity.class);
        intent.putExtra("type", "board");
        intent.putExtra("data",getIntent().getStringExtra("boarding"));
        startActivityForResult(intent, board);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setLayout();
        confirm.setOnClickListener(this);
    }

    /**
     * Splits the comma-separated "seats" extra and inflates one passenger row per seat into the
     * details container. For example, "A1,A2" gives rows labelled "Seat : A1" and "Seat : A2" and
     * three arrays of length 2.
     */
    private void setLayout() {
        String[] seatArr = getIntent().getStringExtra("seats").split(",");
        genderArr = new String[seatArr.length];
        nameArr = new String[seatArr.length];
        ageArr = new String[seatArr.length];
        for (int i = 0;i<seatArr.length;i++) {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = li.inflate(R.layout.trip_detail, null);
            TextView seat = (TextView) view.findViewById(R.id.seat_id);
            RadioGroup rdGroup = (RadioGroup) view.findViewById(R.id.gender);
            RadioButton rdMale = (RadioButton) view.findViewById(R.id.male);
            RadioButton rdFemale = (RadioButton) view.findViewById(R.id.female);
            final EditText name = (EditText) view.findViewById(R.id.usr_name);
            final EditText age = (EditText) view.findViewById(R.id.age);
            // The index is copied into a final local so the anonymous listeners can capture it.
            // Each row then writes only its own array slot.
            final int finalI = i;
            seat.setText("Seat : "+ seatArr[i]);
            rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any checked id other than the male button is stored as "female".
                    if(checkedId == R.id.male){
                        genderArr[finalI] = "male";
                    }else{
                        genderArr[finalI] = "female";
                    }
                }
            });
            name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Copies the whole field text after every edit, so the slot always holds the
                    // current content. Clearing the field leaves "" rather than null.
                    nameArr[finalI] = name.getText().toString();
                }
            });
            age.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    ageArr[finalI] = age.getText().toString();
                }
            });
            details.addView(view);
        }
    }

    /**
     * A boarding result stores its "bdId" and chains straight into the dropping picker. A dropping
     * result only stores its "bdId". Results that are not RESULT_OK change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == board && resultCode == RESULT_OK) {
            Intent intent = new Intent(this,BoardingDroppingActivity.class);
            intent.putExtra("type","drop");
            intent.putExtra("data",getIntent().getStringExtra("dropping"));
            startActivityForResult(intent,drop);
            boarding = data.getStringExtra("bdId");
        } else if (requestCode == drop && resultCode == RESULT_OK) {
            dropping = data.getStringExtra("bdId");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The seat, "ladi" and "fare" extras are split by comma, so index i in each refers to the same
     * seat. The checks run in order: email present, email pattern, phone present, phone length,
     * then each passenger's name and age. The first failure shows its error and stops.
     */
    @Override
    public void onClick(View v) {
        String[] seatArr = getIntent().getStringExtra("seats").split(",");
        String[] ladis = getIntent().getStringExtra("ladi").split(",");
        String[] fareArr = getIntent().getStringExtra("fare").split(",");
        String inv = "";
        switch (v.getId()){
            case R.id.proceed:
                if(emailId.getText().toString().length() == 0){
                    emailId.setError("Enter Email Id");
                    emailId.requestFocus();
                }else if(!emailId.getText().toString().matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")){
                    emailId.setError("Enter Valid Email Id");
                    emailId.requestFocus();
                }else if(phNo.getText().toString().length() == 0){
                    phNo.setError("Enter Mobile Number");
                    phNo.requestFocus();
                }else if(phNo.getText().toString().length()==10){
                    boolean ok = true;
                    for (int i=0;i<nameArr.length;i++){
                        // Null covers rows the user never typed in, and isEmpty covers fields that
                        // were typed in and then cleared.
                        if(nameArr[i]==null ||nameArr[i]=="" ||nameArr[i].isEmpty()){
                            SweetDialog.build().setCancelAble(false)
                                    .autoCancel(true)
                                    .setContent("Enter Passenger Name")
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog sweetDialog) {
                                        }
                                    }).showDialog(getSupportFragmentManager(),"normal_dialog");
                            // Stops at the first incomplete passenger, so only one dialog is shown
                            // and nothing is sent.
                            ok = false;
                            break;
                        }else if(ageArr[i]==null || ageArr[i]=="" || ageArr[i].isEmpty()){
                            SweetDialog.build().setCancelAble(false)
                                    .autoCancel(true)
                                    .setContent("Enter Passenger Age")
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog sweetDialog) {
                                        }
                                    }).showDialog(getSupportFragmentManager(),"normal_dialog");
                            ok = false;
                            break;
                        }
                    }
                    if(ok){
                        // Both branches build the same inventory item. The last seat's item has no
                        // trailing comma, so the items join into a valid list. Two seats give
                        // "{...},{...}".
                        for (int i=0;i<seatArr.length;i++){
                            if(i==seatArr.length-1){
                                inv +="{seatName:\""+seatArr[i]+"\",";
                                inv +="ladiesSeat:\""+ladis[i]+"\",";
                                inv +="passenger:{";
                                // Only the first seat's passenger is marked primary and carries
                                // the contact fields (email and mobile). Every other passenger
                                // gets primary "false".
                                if (i == 0) {
                                    inv += "primary:\"true\",";
                                    inv += "idType:\"id\",";
                                    inv += "email:\"" + emailId.getText().toString() + "\",";
                                    inv += "idNumber:\"123456\",";
                                    inv += "address:\"address\",";
                                    // JSONObject.quote escapes quotes and backslashes in the typed
                                    // text so the assembled string still parses. The email is
                                    // inserted without quoting because the validation pattern
                                    // admits no quote characters.
                                    inv += "mobile:" + JSONObject.quote(phNo.getText().toString()) + ",";
                                }else {
                                    inv+="primary:\"false\",";
                                }
                                // An empty age is written as "0" and an unpicked gender as "male",
                                // so every passenger object has both keys.
                                if (ageArr[i] == null || ageArr[i] == "" || ageArr[i].isEmpty()) {
                                    inv += "age:\"0\",";
                                }else{
                                    inv += "age:" + JSONObject.quote(ageArr[i]) + ",";
                                }
                                inv += "name:" + JSONObject.quote(nameArr[i]) + ",";
                                inv += "title:\"Mrs\",";
                                if (genderArr[i] == null || genderArr[i] == "" || genderArr[i].isEmpty()) {
                                    inv += "gender:\"male\"";
                                }else{
                                    inv += "gender:\"" + genderArr[i] + "\"";
                                }
                                inv +="},";
                                inv +="fare:\""+fareArr[i]+"\"}";
                            }else{
                                inv +="{seatName:\""+seatArr[i]+"\",";
                                inv +="ladiesSeat:\""+ladis[i]+"\",";
                                inv +="passenger:{";
                                if (i == 0) {
                                    inv += "primary:\"true\",";
                                    inv += "idType:\"id\",";
                                    inv += "email:\"" + emailId.getText().toString() + "\",";
                                    inv += "idNumber:\"123456\",";
                                    inv += "address:\"address\",";
                                    inv += "mobile:" + JSONObject.quote(phNo.getText().toString()) + ",";
                                }else {
                                    inv+="primary:\"false\",";
                                }
                                if (ageArr[i] == null || ageArr[i] == "" || ageArr[i].isEmpty()) {
                                    inv += "age:\"0\",";
                                }else{
                                    inv += "age:" + JSONObject.quote(ageArr[i]) + ",";
                                }
                                inv += "name:" + JSONObject.quote(nameArr[i]) + ",";
                                inv += "title:\"Mrs\",";
                                if (genderArr[i] == null || genderArr[i] == "" || genderArr[i].isEmpty()) {
                                    inv += "gender:\"male\"";
                                }else{
                                    inv += "gender:\"" + genderArr[i] + "\"";
                                }
                                inv +="},";
                                inv +="fare:\""+fareArr[i]+"\"},";
                            }
                        }
                        // Wraps the items with the trip id, the picked boarding and dropping ids,
                        // and the source and destination extras. Keys are written unquoted, which
                        // the lenient org.json parser accepts.
                        String block = "{availableTripId:\""+getIntent().getStringExtra("trip_id")+"\",";
                        block +="boardingPointId:\""+boarding.toString()+"\",";
                        block +="droppingPointId:\""+dropping+"\",";
                        block +="destination:\""+getIntent().getStringExtra("dest")+"\",";
                        block +="inventoryItems:[";
                        block +=inv;
                        block +="],";
                        block +="source:\""+getIntent().getStringExtra("src")+"\",";
                        block +="bookingType:\"STANDARD\",";
                        block +="bpdpseatlayout:\"true\"";
                        block +="}";
                        JSONObject jsonObject = null;
                        try {
                             // Parsing and then calling toString turns the hand-built text into
                             // standard JSON with quoted keys before it is sent.
                             jsonObject = new JSONObject(block.toString());
                        } catch (Exception e) {}
                        blockTicket(jsonObject.toString());
                    }
                }else{
                    phNo.setError("Enter Valid Mobile Number");
                    phNo.requestFocus();
                }
                break;
        }
    }

    /**
     * Sends mode "block" with the JSON and the stored user id, and shows a non-cancelable progress
     * dialog. If the reply contains the timeout banner, the banner is removed and the trimmed rest
     * goes to bookTicket as its key. Any other reply is shown as raw text in a dialog.
     */
    private void blockTicket(final String json) {
        final ProgressDialog pDialog = new ProgressDialog(TripDetailActivity.this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Block your Tickets");
        pDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/bus_booking", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.cancel();
                try {
                    Log.e("Block Response :",response.toString());
                    if(response.toString().contains("Timeout is: 0<hr></br>Connection timeout is: 0<hr></br>")){
                        String jsona = response.toString().replace("Timeout is: 0<hr></br>Connection timeout is: 0<hr></br>","").trim();
                        bookTicket(jsona);
                    }else{
                        SweetDialog.build().setCancelAble(false)
                                .autoCancel(true)
                                .setContent(response.toString())
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {
                                    }
                                }).showDialog(getSupportFragmentManager(),"normal_dialog");
                    }
                } catch (Exception e) {}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.smallToast(TripDetailActivity.this,error.toString());
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("mode","block");
                param.put("json",json);
                param.put("usr",pref.getUsrId());
                return param;
            }
        };
        Utils.requestQueue(this).add(request);
    }

    /**
     * Second step: sends mode "book" with the text returned by the block step as "key". It uses
     * the same banner check, and the trimmed remainder becomes the booking id that coformTicket
     * sends.
     */
    private void bookTicket(final String jsona) {
        final ProgressDialog pDialog = new ProgressDialog(TripDetailActivity.this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Booking Your Tickets");
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/bus_booking", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    Log.e("Book Response :",response.toString());
                    if(response.toString().contains("Timeout is: 0<hr></br>Connection timeout is: 0<hr></br>")){
                        String string = response.toString().replace("Timeout is: 0<hr></br>Connection timeout is: 0<hr></br>","").trim();
                        coformTicket(string);
                    }else{
                        SweetDialog.build().setCancelAble(false)
                                .autoCancel(true)
                                .setContent(response.toString())
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {
                                    }
                                }).showDialog(getSupportFragmentManager(),"normal_dialog");
                    }
                } catch (Exception e) {}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.smallToast(TripDetailActivity.this,error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("mode","book");
                param.put("key",jsona);
                param.put("usr",pref.getUsrId());
                return param;
            }
        };
        Utils.requestQueue(this).add(request);
    }

    /**
     * Final step: sends mode "confirm" with the primary passenger's name and mobile, the id from
     * the book step, the seats and total fare extras, and the user, admin, master and distributor
     * ids from Pref. The reply is parsed as JSON and its "msg" is shown in a dialog.
     */
    private void coformTicket(final String jsona) {
        final ProgressDialog pDialog = new ProgressDialog(TripDetailActivity.this);
        pDialog.setMessage("Confirm Your Ticket!..");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/bus_booking", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    final JSONObject json = new JSONObject(response.toString());
                    SweetDialog.build().setCancelAble(false)
                            .autoCancel(true)
                            .setContent(json.optString("msg"))
                            .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetDialog sweetDialog) {
                                    try {
                                        // Navigation happens only after the user taps the dialog's
                                        // confirm button, and only when "success" is 1. Otherwise
                                        // the dialog closes and the screen stays open.
                                        if(json.getInt("success") == 1){
                                            Intent intent = new Intent(TripDetailActivity.this,BusBookingHistory.class);
                                            // CLEAR_TOP together with finish() drops this booking
                                            // screen, so going back from the history does not
                                            // return to a finished booking.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } catch (Exception e) {}
                                }
                            }).showDialog(getSupportFragmentManager(),"normal_dialog");
                } catch (Exception e) {}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.smallToast(TripDetailActivity.this,error.toString());
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("usr",pref.getUsrId());
                // Index 0 is the passenger marked primary in the block JSON, so the booker's name
                // and mobile come from the same person.
                param.put("b_name",nameArr[0]);
                param.put("b_mob",phNo.getText().toString());
                param.put("b_id",jsona);
                param.put("seats",getIntent().getStringExtra("seats"));
                param.put("tot_fare",getIntent().getStringExtra("tot"));
                param.put("mode","confirm");
                param.put("adm",pref.getAdmId());
                param.put("mast",pref.getMastId());
                param.put("dist",pref.getDIstId());
                return param;
            }
        };
        Utils.requestQueue(this).add(request);
    }
}
