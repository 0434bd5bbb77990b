/*
 * Shows the user's transactions for a date range in a list that can be filtered by search text.
 * The from and to fields start at today's date, cannot be typed into, and open a date picker on
 * touch; mode records which field onDateSet should write. GetRechargeReport posts the user, range,
 * user type and the value of type() to the reports endpoint, rebuilds mList and the adapter from a
 * success reply, and links the search box to adapter.filter. It runs on create when
 * Utils.isNetwork is true, and again each time the search icon is tapped.
 */
package com.melratix;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.adapter.ReportAdapter;
import com.melratix.list.DigitalList;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeReportActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private RelativeLayout appBar;
    private ArrayList<DigitalList> mList;
    private ImageView back;
    private ImageView clr;
    private EditText srchEdt;
    private ReportAdapter adapter;
    private ListView reportList;
    private ProgressBar progressBar;
    /**
     * Today's date, read once in onCreate; every date picker opens at these values, because
     * onDateSet's parameters shadow them and never update them.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private EditText frm;
    private EditText to;
    /**
     * Set to "frm" or "to" just before a picker opens; onDateSet writes to the from field only for
     * "frm" and to the to field otherwise.
     */
    private String mode = "";
    private ImageView srch;
    private Pref pref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(RechargeReportActivity.this);
        setContentView(R.layout.activity_recharge_report);
        appBar = (RelativeLayout) findViewById(R.id.app_bar);
        mList = new ArrayList<>();
        back = (ImageView) findViewById(R.id.back);
        clr = (ImageView) findViewById(R.id.clr);
        srchEdt = (EditText) findViewById(R.id.srch_edt);
        reportList = (ListView) findViewById(R.id.report_list);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        frm = (EditText) findViewById(R.id.frm);
        to = (EditText) findViewById(R.id.to);
        srch = (ImageView) findViewById(R.id.srch);
        //date picker
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so 1 is added, and month and day are not zero-padded. The
        // server receives these field texts as the range.
        to.setText(year+"-"+((month + 1))+"-"+day);
        frm.setText(year+"-"+((month + 1))+"-"+day);
        // TYPE_NULL keeps the soft keyboard from opening, so dates change only through the picker.
        frm.setInputType(InputType.TYPE_NULL);
        to.setInputType(InputType.TYPE_NULL);
        frm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mode = "frm";
                    DatePickerDialog datePickerDialog = new DatePickerDialog(RechargeReportActivity.this, RechargeReportActivity.this, year, month, day);
                    datePickerDialog.show();
                }
                // Returning false lets the touch continue to the field's normal handling after the
                // picker is shown.
                return false;
            }
        });
        to.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mode = "to";
                    DatePickerDialog datePickerDialog = new DatePickerDialog(RechargeReportActivity.this, RechargeReportActivity.this, year, month, day);
                    datePickerDialog.show();
                }
                return false;
            }
        });
        //call to service
        if (Utils.isNetwork(RechargeReportActivity.this)) {
            GetRechargeReport();
        } else {
            // With no network the initial report is not requested; the search icon can still
            // trigger one later.
            Utils.netwrk(RechargeReportActivity.this);
        }
        srch.setOnClickListener(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        clr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                srchEdt.setText("");
            }
        });


    }

    /**
     * Sends the range currently in the from and to fields. The reply must be JSON with "success" 1
     * and a "data" array; anything else shows its "msg" in a dialog, and a parse error is ignored.
     */
    private void GetRechargeReport() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://recharge.example/reports", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Progress is hidden and the list shown before parsing, so the screen leaves its
                // loading state even when the reply cannot be used.
                progressBar.setVisibility(View.GONE);
                reportList.setVisibility(View.VISIBLE);
                // Old rows are dropped before parsing, so a failed or empty reply does not add to
                // the previous results.
                mList.clear();
                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    if (jsonObj.getInt("success") == 1) {
                        JSONArray jsonArr = jsonObj.getJSONArray("data");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject json = jsonArr.getJSONObject(i);
                            // Each array entry becomes one row built from operator, transaction,
                            // date, number, amount and status; a missing key becomes an empty
                            // string through optString.
                            mList.add(new DigitalList(json.optString("optr"),
                                    json.optString("txn"), json.optString("dat"),
                                    json.optString("num"), json.optString("amnt"), json.optString("stat")));

                        }
                        adapter = new ReportAdapter(RechargeReportActivity.this, mList);
                        reportList.setAdapter(adapter);
                        // The search text is lowercased with the default locale on every change
                        // and passed to the adapter, which does the matching.
                        srchEdt.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                                // When user changed the Text
                                String text = srchEdt.getText().toString().toLowerCase(Locale.getDefault());
                                adapter.filter(text);
                            }

                            @Override
                            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                                          int arg3) {

                            }

                            @Override
                            public void afterTextChanged(Editable arg0) {
                            }
                        });
                    }else {
                        final SweetDialog sweetDialog =
                                SweetDialog.build().setCancelAble(false)
                                        .autoCancel(true).setContent(jsonObj.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        });
                        sweetDialog.showDialog(getSupportFragmentManager(), "normal_dialog");
                    }

                } catch (Exception e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error the list is shown again and the Volley error text appears as
                // a toast.
                progressBar.setVisibility(View.GONE);
                reportList.setVisibility(View.VISIBLE);
                Utils.smallToast(RechargeReportActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> params = new HashMap<>();
                params.put("usr",  pref.getUsrId());
                params.put("frm",  frm.getText().toString());
                params.put("to",   to.getText().toString());
                // The stored user type is sent as its decimal text.
                params.put("usr_type",  String.valueOf(pref.getUsrType()));
                // Read through type() so a subclass can request a different report while reusing
                // this request and list handling.
                params.put("type", type());
                return params;
            }
        };
        RequestQueue queue = Utils.requestQueue(RechargeReportActivity.this);
        queue.add(stringRequest);
    }

    // the report type posted; UtilityReportActivity asks for another
    protected String type() {
        return "rc";
    }

    /**
     * Writes the picked date in the same unpadded year-month-day form as onCreate, with the
     * zero-based month raised by one.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (mode.equalsIgnoreCase("frm")) {
            frm.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

        } else {
            to.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

        }

    }

    /**
     * The search icon hides the list and shows progress until the response handler reverses both,
     * then requests the report for the current date range.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.srch){
            progressBar.setVisibility(View.VISIBLE);
            reportList.setVisibility(View.GONE);
            GetRechargeReport();
        }
    }
}
