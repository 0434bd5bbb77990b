/*
 * Loads a list of money transfer records for a date range and shows them in a ListView. onCreate
 * puts today's date in both date fields and requests the report straight away. Touching either
 * field opens a date picker, and onDateSet writes the picked date into the field named by the
 * shared mode string. The search icon hides the list, shows the progress bar and sends the same
 * POST again; getParams reads both fields only when the request is sent. The response listener
 * rebuilds mList from the returned JSON array and swaps the progress bar back for the list.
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
import com.melratix.adapter.TransferAdapter;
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

public class MoneyTransferReport extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private Toolbar toolbar;
    private EditText frm, to;
    /**
     * Today's date, set once in onCreate and used as the starting selection of every date picker;
     * onDateSet does not update these, so a picker always opens on today rather than on the last
     * picked date. month is zero-based, as Calendar returns it.
     */
    private int year, month, day;
    private int hour, minute;

    /**
     * Rows of the current report; the response listener empties and refills it each time.
     */
    private ArrayList<DigitalList> mList;

    private ProgressBar progressBar;
    private ListView reportList;
    private TransferAdapter adapter;
    private Pref pref;
    private ImageView srch;
    /**
     * Chooses which field the next picker result goes to. "frm" targets the start field; any other
     * value, including the initial empty string, targets the end field.
     */
    private String mode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = new Pref(this);

        setContentView(R.layout.activity_money_transfer_report);

        mList = new ArrayList<>();

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Money Transfer Report");

        reportList = (ListView) findViewById(R.id.report_list);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        frm = (EditText) findViewById(R.id.frm);
        to = (EditText) findViewById(R.id.to);
        srch = (ImageView) findViewById(R.id.srch);

        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar months run 0 to 11, hence the +1, and nothing is zero-padded: month index 2
        // with day 5 is written as -3-5, not -03-05. onDateSet builds dates the same way, so both
        // fields always share one format.
        to.setText(year + "-" + (month + 1) + "-" + day);
        frm.setText(year + "-" + (month + 1) + "-" + day);

        // Dates are picked from a dialog instead of typed
        frm.setInputType(InputType.TYPE_NULL);
        to.setInputType(InputType.TYPE_NULL);

        frm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN opens a picker, so a tap that also produces move and up events
                // opens one dialog, not several. Returning false leaves the event for the
                // EditText's own handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // mode must be set before the dialog opens, because onDateSet has no other way
                    // to tell which field was touched.
                    mode = "frm";
                    new DatePickerDialog(MoneyTransferReport.this, MoneyTransferReport.this, year,
                            month, day).show();
                }
                return false;
            }
        });

        to.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mode = "to";
                    new DatePickerDialog(MoneyTransferReport.this, MoneyTransferReport.this, year,
                            month, day).show();
                }
                return false;
            }
        });

        // First load, with today's date as both bounds.
        GetRechargeReport();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        srch.setOnClickListener(this);
    }

    private void GetRechargeReport() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://topupapp.example/reports", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The progress bar and list are switched before parsing, so the spinner goes away
                // even when the body is not valid JSON or success is not 1.
                progressBar.setVisibility(View.GONE);
                reportList.setVisibility(View.VISIBLE);
                // Cleared before parsing, so each response replaces the previous rows rather than
                // adding to them.
                mList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(s.toString());
                    // getInt throws when "success" is missing or not numeric, and the catch then
                    // ends the handler. Any numeric value other than 1 shows the server's "msg"
                    // text in a dialog instead of rows.
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // optString gives an empty string for a missing key, so a record with
                            // gaps still becomes a row.
                            mList.add(new DigitalList(object.optString("payId"),
                                    object.optString("dat"),
                                    object.optString("sender"),
                                    object.optString("account"),
                                    object.optString("beni"),
                                    object.optString("amnt"),
                                    object.optString("bank_ref"),
                                    object.optString("status")));
                        }
                        // A new adapter is built for every successful response instead of the
                        // existing one being refreshed.
                        adapter = new TransferAdapter(MoneyTransferReport.this, mList);
                        reportList.setAdapter(adapter);
                    } else {
                        SweetDialog.build()
                                .setCancelAble(false)
                                .autoCancel(true)
                                .setContent(jsonObject.optString("msg"))
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {

                                    }
                                }).showDialog(getSupportFragmentManager(), "normal_dialog");
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or HTTP failure only a toast with the error text appears; the views
                // keep their visibility.
                Utils.smallToast(MoneyTransferReport.this, volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Called by Volley when the body is built. "type" is fixed to transfer, and
                // usr_type is sent as the decimal string of the stored int.
                final Map<String, String> param = new HashMap<>();
                param.put("usr", pref.getUsrId());
                param.put("usr_type", String.valueOf(pref.getUsrType()));
                param.put("frm", frm.getText().toString());
                param.put("to", to.getText().toString());
                param.put("type", "transfer");
                return param;
            }
        };
        RequestQueue queue = Utils.requestQueue(this);
        queue.add(request);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int years, int months, int days) {
        // equalsIgnoreCase on the mode string; every value other than "frm" falls through to the
        // end field.
        if (mode.equalsIgnoreCase("frm")) {
            frm.setText(years + "-" + (months + 1) + "-" + days);
        } else {
            to.setText(years + "-" + (months + 1) + "-" + days);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.srch:
                // Reverses the state that onResponse sets, so the list stays hidden until new data
                // arrives.
                progressBar.setVisibility(View.VISIBLE);
                reportList.setVisibility(View.GONE);
                GetRechargeReport();
                break;
        }
    }
}
