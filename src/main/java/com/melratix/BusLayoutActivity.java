/*
 * Shows one trip's seat and berth map, lets the user pick several places, and forwards the pick to
 * TripDetailActivity. onCreate wires the views and, when a network is present, sends two Volley
 * POSTs. getBal stores a balance in balnce. getSeats splits the seat list into lower and upper
 * lists, then inflates one cell per grid position into row containers chosen by the seater and
 * sleeper intent extras. Each cell's click handler toggles it in three parallel comma-separated
 * strings and a float total, which the footer shows; proceed forwards them only when balnce exists
 * and exceeds that total.
 */
package com.melratix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.list.DigitalList;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single screen that is also the click listener for the upper and lower tabs and the proceed
 * button. It reads the intent extras seater, sleeper and trip_id to build the map, and src, dest,
 * dat, boarding and dropping only to pass them on. All selection state lives in instance fields
 * that are shared by every cell's click handler, so selections from the lower and upper decks go
 * into one list.
 */
public class BusLayoutActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Row containers for the sleeper layouts. Grid cells are appended to them in column order by
     * getSeats. Which rows receive cells depends on the seater and sleeper branch taken: the lower
     * rows can hold both seat cells and berth cells in the mixed layout.
     */
    private LinearLayout lowerBerthRow0, lowerBerthRow1, lowerBerthRow2, lowerBerthRow3, lowerBerthRow4, upperBerthRow0, upperBerthRow1, upperBerthRow2, upperBerthRow3, upperBerthRow4;
    /**
     * Row containers for the seater-only layout. Rows 0, 1 and 2 of the data go to seatRow0,
     * seatRow1 and seatRow2, but data row 3 is appended to seatRow4 and data row 4 to seatRow3.
     */
    private  LinearLayout seatRow0, seatRow1, seatRow2, seatRow3, seatRow4;
    /**
     * zindex0 collects entries whose zIndex is "0" (case-insensitive). zindex1 collects every
     * other entry, including ones whose zIndex is absent and so reads as an empty string.
     */
    private ArrayList<DigitalList> zindex0, zindex1;
    /**
     * Row and column numbers parsed from each entry, kept per deck. Only Collections.max of each
     * list is used, as the inclusive bound of the grid loops. For example, lower rows {0,1,3,4}
     * and columns {0,1,2} make the lower grid visit 5 rows by 3 columns.
     */
    private ArrayList<Integer> lowerRows, upperRows, lowerColumns, upperColumns;
    /**
     * details is the footer panel holding the selected ids and total. It is shown only while at
     * least one place is selected.
     */
    private RelativeLayout seaterLay, sleeperLay, details;
    private ScrollView lowerLay, upperLay;
    /**
     * The field fare is the footer's total label. Local TextViews named fare inside getSeats hide
     * it, which is why the handlers write BusLayoutActivity.this.fare.
     */
    private TextView upper, lower, slctSeat, proceed,seats,fare;
    private ProgressBar progressBar;
    private boolean indx1 = false;
    private boolean indx2 = false;
    private String seater = "true";
    private String sleeper = "true";
    private Pref pref;
    /**
     * Three parallel comma-separated lists of the selected cells' ids, fares and ladies flags,
     * always kept in the same order. An empty clikId means nothing is selected, and the handlers
     * test that before splitting. Example: after picking A1 (500, false) then B2 (600, true), they
     * hold "A1,B2", "500,600" and "false,true".
     */
    private String clikCol = "", clikId = "", clickfare="", clikLadi="";
    /**
     * Running sum of the fares in clickfare. It is increased or decreased per click, and set
     * straight back to 0 when the last single selection is removed.
     */
    private float totFare = 0;
    private int maxSeat;
    /**
     * Boxed, so it stays null until getBal gets a successful reply. The proceed check relies on
     * that null to block navigation.
     */
    private Float balnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pref is created first because both requests read pref.getUsrId() when Volley builds
        // their bodies.
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        // The content view must be set before any findViewById below, or every lookup returns
        // null.
        setContentView(R.layout.activity_bus_layout);
        seaterLay = (RelativeLayout) findViewById(R.id.seater);

        // The ids z00, z01, z2, z10 and z11 map in that order to seatRow0 to seatRow4.
        seatRow0 = (LinearLayout) findViewById(R.id.z00);
        seatRow1 = (LinearLayout) findViewById(R.id.z01);
        seatRow2 = (LinearLayout) findViewById(R.id.z2);
        seatRow3 = (LinearLayout) findViewById(R.id.z10);
        seatRow4 = (LinearLayout) findViewById(R.id.z11);
        // The lists are created here, before getSeats is called, because its response handler adds
        // to them. A second getSeats call would append to the same lists rather than replace them.
        zindex0 = new ArrayList<>();
        zindex1 = new ArrayList<>();
        lowerRows = new ArrayList<>();
        upperRows = new ArrayList<>();
        lowerColumns = new ArrayList<>();
        upperColumns = new ArrayList<>();
        details = (RelativeLayout) findViewById(R.id.detail);
        slctSeat = (TextView) findViewById(R.id.slct_seat);
        proceed = (TextView) findViewById(R.id.proceed);
        seats = (TextView) findViewById(R.id.seats);
        fare = (TextView) findViewById(R.id.tot_fare);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        sleeperLay = (RelativeLayout) findViewById(R.id.sleeper);
        upper = (TextView) findViewById(R.id.upper);
        lower = (TextView) findViewById(R.id.lower);
        lowerLay = (ScrollView) findViewById(R.id.lower_lay);
        upperLay = (ScrollView) findViewById(R.id.upper_lay);

        // Lower berth rows use ids z000 to z004 and upper berth rows use z110 to z114, matched by
        // the trailing digit.
        lowerBerthRow0 = (LinearLayout) findViewById(R.id.z000);
        lowerBerthRow1= (LinearLayout) findViewById(R.id.z001);
        lowerBerthRow2= (LinearLayout) findViewById(R.id.z002);
        lowerBerthRow3= (LinearLayout) findViewById(R.id.z003);
        lowerBerthRow4= (LinearLayout) findViewById(R.id.z004);
        upperBerthRow0= (LinearLayout) findViewById(R.id.z110);
        upperBerthRow1= (LinearLayout) findViewById(R.id.z111);
        upperBerthRow2= (LinearLayout) findViewById(R.id.z112);
        upperBerthRow3= (LinearLayout) findViewById(R.id.z113);
        upperBerthRow4= (LinearLayout) findViewById(R.id.z114);

        // The upper, lower and proceed taps all go to this activity's onClick(View), which
        // switches on the view id.
        lower.setOnClickListener(this);
        upper.setOnClickListener(this);
        proceed.setOnClickListener(this);
        // slctSeat is the prompt shown while nothing is selected. Tapping it only shows a toast,
        // and the footer logic swaps it for proceed once a place is picked.
        slctSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.smallToast(BusLayoutActivity.this, "Select Seats to Proceed");
            }
        });
        // Both requests are queued together and answer in no fixed order. A user can therefore
        // finish selecting before getBal answers, in which case balnce is still null and proceed
        // shows the dialog. Without a network neither request is sent and the map stays empty.
        if (Utils.isNetwork(this)){
        getSeats();
        getBal();
        }else {
          Utils.netwrk(this);
        }
    }

    /**
     * Posts the user id and stores the returned balance in balnce for the proceed check in
     * onClick. Nothing else reads the response.
     */
    private void getBal(){

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/get_bal",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s.toString());
                            // getInt throws if success is absent or not numeric; that exception
                            // lands in the catch below.
                            if (jsonObject.getInt("success") == 1) {
                               // optString yields an empty string when rc_bal is absent.
                               // Float.parseFloat then throws, so balnce keeps its previous value,
                               // which is null on the first call.
                               balnce= Float.parseFloat(jsonObject.optString("rc_bal"));
                            }
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and HTTP errors are shown as a short toast of the VolleyError text.
                // balnce is left as it was.
                Utils.smallToast(BusLayoutActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("usr", pref.getUsrId());

                return params;
            }
        };
        // Enqueues on the queue returned by Utils.requestQueue. The response arrives later through
        // the listeners above.
        Utils.requestQueue(this).add(request);
    }

    // the comma-separated list without its entry at index
    private static String drop(String list, int index) {
        // split(",") drops trailing empty strings, so "A1,B2," yields two parts. Wrapping the
        // array in a new ArrayList makes it resizable so that remove can work.
        ArrayList<String> parts = new ArrayList<>(Arrays.asList(list.split(",")));
        // remove(int) removes by position, so index must be below the number of parts or an
        // IndexOutOfBoundsException follows. Example: drop("A1,B2,C3", 1) removes "B2".
        parts.remove(index);
        // Rejoins with commas, so the example gives "A1,C3". Removing the only part gives an empty
        // string.
        return TextUtils.join(",", parts);
    }

    /**
     * Fetches the seat list for trip_id, fills zindex0/zindex1 and the row and column lists, and
     * then builds the grid for the layout named by the intent extras. Each cell carries its own
     * data in TextViews so its click handler can read it back. Any exception during parsing or
     * drawing ends in the single catch at the bottom, which hides the progress bar and toasts the
     * message.
     */
    private void getSeats() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/bus_booking",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s.toString());
                            // getJSONArray throws JSONException when seats is absent, which skips
                            // straight to the catch.
                            JSONArray jsonArray = jsonObject.getJSONArray("seats");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                // Entries are split into decks by zIndex alone. The row and column
                                // lists grow in step with the entry lists, one value per entry.
                                if (json.optString("zIndex").equalsIgnoreCase("0")) {
                                    // optString returns an empty string for an absent row or
                                    // column, and Integer.parseInt then throws a
                                    // NumberFormatException. Entries parsed before that point
                                    // remain in the lists.
                                    lowerRows.add(Integer.parseInt(json.optString("row")));
                                    lowerColumns.add(Integer.parseInt(json.optString("column")));
                                    // The eight values go to DigitalList in the order available,
                                    // ladiesSeat, length, width, row, column, name, fare. The
                                    // drawing code below compares getStr5 with the grid row,
                                    // getStr6 with the column, getStr3 with "1" or "2", and reads
                                    // getStr1, getStr2, getStr7 and getStr8 for the cell texts.
                                    zindex0.add(new DigitalList(json.optString("available"), json.optString("ladiesSeat"), json.optString("length"), json.optString("width"), json.optString("row"), json.optString("column"), json.optString("name"),
                                            json.optString("fare")));
                                } else {
                                    upperRows.add(Integer.parseInt(json.optString("row")));
                                    upperColumns.add(Integer.parseInt(json.optString("column")));
                                    zindex1.add(new DigitalList(json.optString("available"), json.optString("ladiesSeat"), json.optString("length"), json.optString("width"), json.optString("row"), json.optString("column"), json.optString("name"),
                                            json.optString("fare")));
                                }
                            }

                            // The progress bar is hidden as soon as parsing succeeds, before the
                            // views are built. The catch hides it as well if parsing fails.
                            progressBar.setVisibility(View.GONE);
                            // getStringExtra returns null for an absent extra, and the
                            // equalsIgnoreCase call then throws inside this try. When both extras
                            // are "false", or hold other text, no branch runs and the screen stays
                            // empty.
                            if (getIntent().getStringExtra("seater").equalsIgnoreCase("true") && getIntent().getStringExtra("sleeper").equalsIgnoreCase("false")) {
                                // Seater-only layout: the seat panel is shown and the sleeper
                                // panel hidden. Only zindex0 is drawn, and the upper deck is not
                                // drawn.
                                seaterLay.setVisibility(View.VISIBLE);
                                sleeperLay.setVisibility(View.GONE);
                                // These hold the row-2 seat found by the lookup below. They sit
                                // outside both loops, so once isZero is set it stays true and the
                                // same values are reused for every column.
                                int seatColumn=0;
                                boolean isZero=false;
                                String nm="", lad="", ff="", avl="";

                                // Both bounds are inclusive. With a maximum row of 4 and a maximum
                                // column of 3, the loops visit 5 by 4 = 20 positions.
                                // Collections.max throws NoSuchElementException if no lower
                                // entries arrived, which the catch turns into a toast.
                                for (int i = 0; i <= Collections.max(lowerRows); i++) {
                                    for (int j = 0; j <= Collections.max(lowerColumns); j++) {
                                        // The cell is inflated with a null parent, so the cell
                                        // root's own layout parameters are not applied until
                                        // addView gives it the row's defaults.
                                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View view = layoutInflater.inflate(R.layout.bus_seat_itm, null);
                                        LinearLayout root = view.findViewById(R.id.root);
                                        ImageView layout = view.findViewById(R.id.seat_lay);
                                        // These four TextViews store the cell's availability, id,
                                        // fare and ladies flag. The click handler reads them back
                                        // instead of looking into zindex0, so each handler depends
                                        // only on its own cell.
                                        final TextView sId = view.findViewById(R.id.bus_id);
                                        final TextView fare = view.findViewById(R.id.bus_fare);
                                        final TextView ladi = view.findViewById(R.id.ladi);
                                        final TextView avail = view.findViewById(R.id.avail);

                                        // Row 2 shows only the first seat found in it; its other columns stay empty
                                        if (i == 2) {
                                            // This lookup runs again for every column j of row 2.
                                            // It finds the same first entry whose row is "2" each
                                            // time, because break stops at the first match in list
                                            // order.
                                            for (int k=0; k<zindex0.size(); k++) {

                                             if (zindex0.get(k).getStr5().equalsIgnoreCase("2")) {

                                                 seatColumn= Integer.parseInt(zindex0.get(k).getStr6());
                                              nm  =zindex0.get(k).getStr7();
                                                 lad = zindex0.get(k).getStr2();
                                                 ff = zindex0.get(k).getStr8();
                                                 avl = zindex0.get(k).getStr1();
                                                 isZero=true;
                                                 break;
                                                }
                                            }
                                            // If no entry has row "2", isZero stays false and row
                                            // 2 gets no cells and no handlers.
                                            if (isZero){
                                              // Only the column of the found seat shows it.
                                              // Example: with a maximum column of 3 and seatColumn
                                              // 2, columns 0, 1 and 3 get the no_seat image and
                                              // column 2 gets the seat.
                                              if (j==seatColumn)
                                                {
                                                    avail.setText(avl);
                                                    sId.setText(nm);
                                                    fare.setText(ff);
                                                    ladi.setText(lad);

                                                    // The image is chosen from the availability and
                                                    // ladies texts. Any value other than "true" or
                                                    // "false" matches no branch and leaves the image
                                                    // from the item layout.
                                                    if (avl.equalsIgnoreCase("true") && lad.equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.available_seat);
                                                    } else if (avl.equalsIgnoreCase("true") && lad.equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.available_seat_ladies);
                                                    } else if (avl.equalsIgnoreCase("false") && lad.equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.booked_seat);
                                                    } else if (avl.equalsIgnoreCase("false") && lad.equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.selected_ladies_seat);
                                                    }
                                                }else {
                                                  // Filler cells set no texts, so avail keeps whatever
                                                  // the item layout gives it. Their click handler
                                                  // changes the selection only if that text is "true".
                                                  layout.setImageResource(R.drawable.no_seat);
                                              }
                                                // Every column of row 2, filler or seat, is
                                                // appended, so row 2 keeps one cell per grid column.
                                                seatRow2.addView(view);
                                                // Toggles this cell in the shared selection and then
                                                // refreshes the footer. The same logic is repeated
                                                // for every cell kind, differing only in the images
                                                // set.
                                                root.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        // Booked cells skip the toggle entirely, but still
                                                        // fall through to the footer refresh below.
                                                        if (avail.getText().toString().equalsIgnoreCase("true")) {
                                                            // First pick: each list starts with this cell's
                                                            // value and no comma, and the total becomes this
                                                            // cell's fare.
                                                            if (clikId.equalsIgnoreCase("")) {

                                                                layout.setImageResource(R.drawable.selected_seat);
                                                                clikId = clikId + sId.getText().toString();
                                                                clickfare=clickfare+fare.getText().toString();
                                                                // Float.parseFloat throws NumberFormatException on a
                                                                // non-numeric fare text. That happens inside a click
                                                                // handler, outside the try in onResponse.
                                                                totFare=totFare + Float.parseFloat(fare.getText().toString());
                                                                clikLadi=clikLadi+ladi.getText().toString();
                                                            } else {

                                                                // Splitting tells the single-selection case from the
                                                                // multi-selection case. A single id gives one part,
                                                                // while "A1,B2" gives two.
                                                                String[] parts = clikId.split(",");
                                                                // With two or more picks, the loop looks for this
                                                                // cell's id. If found, the pick is removed; if not,
                                                                // the cell is appended.
                                                                if (parts.length != 1) {

                                                                    boolean contains = false;

                                                                    // This i is the handler's own index into parts, not
                                                                    // the grid row of the enclosing loop.
                                                                    for (int i = 0; i < parts.length; i++) {

                                                                        // Ids are compared without case, so two cells whose
                                                                        // ids differ only in case count as the same pick.
                                                                        if (parts[i].equalsIgnoreCase(sId.getText().toString())) {
                                                                            // The total is reduced by this cell's own fare text.
                                                                            // Example: total 1100 with A1 at 500 selected;
                                                                            // tapping A1 again gives 600.
                                                                            totFare=totFare- Float.parseFloat(fare.getText().toString());
                                                                            // The same index is dropped from all three lists,
                                                                            // which keeps ids, fares and ladies flags aligned.
                                                                            // Deselecting always restores the plain
                                                                            // available_seat image, even for a ladies seat.
                                                                            clikId = drop(clikId, i);
                                                                            layout.setImageResource(R.drawable.available_seat);
                                                                            clickfare = drop(clickfare, i);
                                                                            clikLadi = drop(clikLadi, i);
                                                                            contains = true;
                                                                            break;
                                                                        }
                                                                    }
                                                                    // Not yet selected: append with a leading comma.
                                                                    // Example: "A1,B2" plus C3 gives "A1,B2,C3", and the
                                                                    // total rises by C3's fare.
                                                                    if (!contains) {
                                                                        clikId = clikId + "," + sId.getText().toString();
                                                                        clikLadi=clikLadi+","+ladi.getText().toString();
                                                                        clickfare=clickfare+","+fare.getText().toString();
                                                                        totFare=totFare+ Float.parseFloat(fare.getText().toString());
                                                                        layout.setImageResource(R.drawable.selected_seat);
                                                                    }

                                                                } else {
                                                                    // Exactly one pick so far. If it is this cell, all
                                                                    // four fields are reset; otherwise this cell becomes
                                                                    // the second pick.
                                                                    if (parts[0].equalsIgnoreCase(sId.getText().toString())) {
                                                                        clikId = "";
                                                                        // The total is set to zero directly instead of
                                                                        // subtracting, so any float drift from earlier
                                                                        // additions and subtractions is discarded.
                                                                        totFare=0;
                                                                        clikLadi="";
                                                                        clickfare="";
                                                                        layout.setImageResource(R.drawable.available_seat);
                                                                    } else {
                                                                        // Example: "A1" with total 500, tapping B2 at 600
                                                                        // gives "A1,B2" and 1100.
                                                                        clikId = clikId + "," + sId.getText().toString();
                                                                        clikLadi=clikLadi+","+ladi.getText().toString();
                                                                        clickfare=clickfare+","+fare.getText().toString();
                                                                        totFare=totFare+ Float.parseFloat(fare.getText().toString());
                                                                        layout.setImageResource(R.drawable.selected_seat);
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // The footer follows clikId alone. A non-empty
                                                        // selection shows proceed and the details panel; an
                                                        // empty one shows the prompt again.
                                                        if (!clikId.equalsIgnoreCase("")){
                                                            slctSeat.setVisibility(View.GONE);
                                                            proceed.setVisibility(View.VISIBLE);
                                                            details.setVisibility(View.VISIBLE);
                                                            seats.setText(clikId);
                                                            // The label joins the Rs string resource, a space
                                                            // and the float total. Float string conversion
                                                            // appends ".0" to whole numbers, so a total of 1100
                                                            // displays as 1100.0.
                                                            BusLayoutActivity.this.fare.setText(getResources().getString(R.string.Rs)+" "+totFare);
                                                        }else {
                                                            slctSeat.setVisibility(View.VISIBLE);
                                                            proceed.setVisibility(View.GONE);
                                                            details.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }
                                        } else {

                                            // Rows other than 2 search zindex0 for the entry at
                                            // this exact row and column. The first match wins, and
                                            // a position with no match adds no view to any row.
                                            for (int k = 0; k < zindex0.size(); k++) {
                                                // The column is compared as text against ""+j, so a
                                                // column sent as "01" would never match grid column
                                                // 1, although parseInt above accepted it for the
                                                // bounds.
                                                if (i == 0 && zindex0.get(k).getStr5().equalsIgnoreCase("0") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                    // An entry with an empty name is shown as no_seat
                                                    // and leaves its texts unset. Its handler then acts
                                                    // only if the layout's default avail text is "true".
                                                    if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                        avail.setText(zindex0.get(k).getStr1());
                                                        sId.setText(zindex0.get(k).getStr7());
                                                        fare.setText(zindex0.get(k).getStr8());
                                                        ladi.setText(zindex0.get(k).getStr2());

                                                        // Same four-way image choice as row 2, read directly
                                                        // from the matched entry.
                                                        if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.available_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.available_seat_ladies);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.booked_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.selected_ladies_seat);
                                                        }
                                                    } else {
                                                       layout.setImageResource(R.drawable.no_seat);
                                                    }
                                                    // Appends to row 0, then break stops the search so a
                                                    // duplicate entry for the same position is not drawn
                                                    // twice.
                                                    seatRow0.addView(view);
                                                    break;

                                                } else if (i == 1 && zindex0.get(k).getStr5().equalsIgnoreCase("1") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                    if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                        avail.setText(zindex0.get(k).getStr1());
                                                        sId.setText(zindex0.get(k).getStr7());
                                                        fare.setText(zindex0.get(k).getStr8());
                                                        ladi.setText(zindex0.get(k).getStr2());

                                                        if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.available_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.available_seat_ladies);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.booked_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.selected_ladies_seat);
                                                        }
                                                    } else {
                                                        layout.setImageResource(R.drawable.no_seat);
                                                    }
                                                    // One cell per matched position, appended in column
                                                    // order because j increases.
                                                    seatRow1.addView(view);
                                                    break;

                                                } else if (i == 3 && zindex0.get(k).getStr5().equalsIgnoreCase("3") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                    if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                        avail.setText(zindex0.get(k).getStr1());
                                                        sId.setText(zindex0.get(k).getStr7());
                                                        fare.setText(zindex0.get(k).getStr8());
                                                        ladi.setText(zindex0.get(k).getStr2());

                                                        if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.available_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.available_seat_ladies);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.booked_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.selected_ladies_seat);
                                                        }
                                                    } else {
                                                        layout.setImageResource(R.drawable.no_seat);
                                                    }
                                                    // The break after the add ends the search for this
                                                    // position.
                                                    seatRow4.addView(view);
                                                    break;
                                                } else if (i == 4 && zindex0.get(k).getStr5().equalsIgnoreCase("4") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                    if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                        avail.setText(zindex0.get(k).getStr1());
                                                        sId.setText(zindex0.get(k).getStr7());
                                                        fare.setText(zindex0.get(k).getStr8());
                                                        ladi.setText(zindex0.get(k).getStr2());

                                                        if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.available_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.available_seat_ladies);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.booked_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.selected_ladies_seat);
                                                        }
                                                    } else {
                                                        layout.setImageResource(R.drawable.no_seat);
                                                    }
                                                    // Rows above 4 match no branch, so they are visited
                                                    // by the loops but never shown.
                                                    seatRow3.addView(view);
                                                    break;

                                                }
                                            }

                                            // The listener is attached whether or not one of the
                                            // rows above received this view.
                                            root.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // Same toggle as the row-2 handler. It reads this
                                                    // cell's stored texts and updates the shared fields.
                                                    if (avail.getText().toString().equalsIgnoreCase("true")) {
                                                        if (clikId.equalsIgnoreCase("")) {

                                                            layout.setImageResource(R.drawable.selected_seat);
                                                            clikId = clikId + sId.getText().toString();
                                                            clickfare=clickfare+fare.getText().toString();
                                                            totFare=totFare + Float.parseFloat(fare.getText().toString());
                                                            clikLadi=clikLadi+ladi.getText().toString();
                                                        } else {

                                                            String[] parts = clikId.split(",");
                                                            if (parts.length != 1) {

                                                                boolean contains = false;

                                                                // Example with three picks "A1,B2,C3": tapping B2
                                                                // finds it at i=1, and drop gives "A1,C3" in all
                                                                // three lists.
                                                                for (int i = 0; i < parts.length; i++) {

                                                                    if (parts[i].equalsIgnoreCase(sId.getText().toString())) {
                                                                        totFare=totFare- Float.parseFloat(fare.getText().toString());
                                                                        clikId = drop(clikId, i);
                                                                        layout.setImageResource(R.drawable.available_seat);
                                                                        clickfare = drop(clickfare, i);
                                                                        clikLadi = drop(clikLadi, i);
                                                                        contains = true;
                                                                        break;
                                                                    }
                                                                }
                                                                // A fourth pick is appended after the existing ones,
                                                                // so list order is the order of tapping.
                                                                if (!contains) {
                                                                    clikId = clikId + "," + sId.getText().toString();
                                                                    clikLadi=clikLadi+","+ladi.getText().toString();
                                                                    clickfare=clickfare+","+fare.getText().toString();
                                                                    totFare=totFare+ Float.parseFloat(fare.getText().toString());
                                                                    layout.setImageResource(R.drawable.selected_seat);
                                                                }

                                                            } else {
                                                                // With one pick, tapping the same cell clears
                                                                // everything; tapping another appends it.
                                                                if (parts[0].equalsIgnoreCase(sId.getText().toString())) {
                                                                    clikId = "";
                                                                    totFare=0;
                                                                    clikLadi="";
                                                                    clickfare="";
                                                                    layout.setImageResource(R.drawable.available_seat);
                                                                } else {
                                                                    clikId = clikId + "," + sId.getText().toString();
                                                                    clikLadi=clikLadi+","+ladi.getText().toString();
                                                                    clickfare=clickfare+","+fare.getText().toString();
                                                                    totFare=totFare+ Float.parseFloat(fare.getText().toString());
                                                                    layout.setImageResource(R.drawable.selected_seat);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The footer is refreshed after every tap, including
                                                    // taps on booked cells, where it simply shows the
                                                    // unchanged state.
                                                    if (!clikId.equalsIgnoreCase("")){
                                                        slctSeat.setVisibility(View.GONE);
                                                        proceed.setVisibility(View.VISIBLE);
                                                        details.setVisibility(View.VISIBLE);
                                                        seats.setText(clikId);
                                                        BusLayoutActivity.this.fare.setText(getResources().getString(R.string.Rs)+" "+totFare);
                                                    }else {
                                                        slctSeat.setVisibility(View.VISIBLE);
                                                        proceed.setVisibility(View.GONE);
                                                        details.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } else if (getIntent().getStringExtra("seater").equalsIgnoreCase("false") && getIntent().getStringExtra("sleeper").equalsIgnoreCase("true")) {
                                // Sleeper-only layout: the lower deck is drawn from zindex0 and
                                // the upper deck from zindex1, both as berth cells.
                                sleeperLay.setVisibility(View.VISIBLE);
                                seaterLay.setVisibility(View.GONE);
                                // Lower berth grid. Only data rows 0, 1 and 3 have a branch below,
                                // so lower entries in rows 2 or 4 are not shown in this layout.
                                for (int i = 0; i <= Collections.max(lowerRows); i++) {
                                    for (int j = 0; j <= Collections.max(lowerColumns); j++) {
                                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        // Inflated with a null parent, as the lint suppression
                                        // acknowledges. The row container supplies the layout
                                        // parameters when it adds the view.
                                        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.bus_sleep_itm, null);
                                        LinearLayout root = view.findViewById(R.id.root1);
                                        ImageView imageView = view.findViewById(R.id.berth_lay);
                                        final TextView sId = view.findViewById(R.id.berth_id);
                                        final TextView fare = view.findViewById(R.id.berth_fare);
                                        final TextView ladi = view.findViewById(R.id.berth_ladi);
                                        final TextView avail = view.findViewById(R.id.berth_avail);

                                        // First match for the row and column wins. A position with
                                        // no match is inflated but added to no row.
                                        for (int k = 0; k < zindex0.size(); k++) {
                                            if (i == 0 && zindex0.get(k).getStr5().equalsIgnoreCase("0") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                // Unlike the seat cells, an entry with an empty name
                                                // sets no image here, so the berth keeps the image
                                                // from bus_sleep_itm.
                                                if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                    avail.setText(zindex0.get(k).getStr1());
                                                    sId.setText(zindex0.get(k).getStr7());
                                                    fare.setText(zindex0.get(k).getStr8());
                                                    ladi.setText(zindex0.get(k).getStr2());

                                                    if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        // Available non-ladies berth. The four branches
                                                        // mirror the seat images, with berth drawables.
                                                        imageView.setImageResource(R.drawable.berth_available);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        imageView.setImageResource(R.drawable.berth_ladies_available);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        imageView.setImageResource(R.drawable.berth_booked);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        // Booked ladies berths get their own
                                                        // berth_ladies_booked image.
                                                        imageView.setImageResource(R.drawable.berth_ladies_booked);
                                                    }
                                                }
                                                // Row 0 goes to lowerBerthRow0; break prevents a
                                                // duplicate for the same position.
                                                lowerBerthRow0.addView(view);
                                                break;

                                            } else if (i == 1 && zindex0.get(k).getStr5().equalsIgnoreCase("1") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                    avail.setText(zindex0.get(k).getStr1());
                                                    sId.setText(zindex0.get(k).getStr7());
                                                    fare.setText(zindex0.get(k).getStr8());
                                                    ladi.setText(zindex0.get(k).getStr2());

                                                    if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        imageView.setImageResource(R.drawable.berth_available);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        imageView.setImageResource(R.drawable.berth_ladies_available);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        imageView.setImageResource(R.drawable.berth_booked);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        imageView.setImageResource(R.drawable.berth_ladies_booked);
                                                    }
                                                }
                                                lowerBerthRow1.addView(view);
                                                break;

                                            } else if (i == 3 && zindex0.get(k).getStr5().equalsIgnoreCase("3") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                    avail.setText(zindex0.get(k).getStr1());
                                                    sId.setText(zindex0.get(k).getStr7());
                                                    fare.setText(zindex0.get(k).getStr8());
                                                    ladi.setText(zindex0.get(k).getStr2());

                                                    if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        imageView.setImageResource(R.drawable.berth_available);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        imageView.setImageResource(R.drawable.berth_ladies_available);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        imageView.setImageResource(R.drawable.berth_booked);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        imageView.setImageResource(R.drawable.berth_ladies_booked);
                                                    }
                                                }
                                                lowerBerthRow3.addView(view);
                                                break;

                                            }
                                        }

                                        // Berth toggle: the same selection logic as the seat
                                        // cells, using the berth_selected and berth_available
                                        // images.
                                        root.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                        if (avail.getText().toString().equalsIgnoreCase("true")){
                                            if (clikId.equalsIgnoreCase("")) {

                                                imageView.setImageResource(R.drawable.berth_selected);
                                                // The empty string adds nothing. The first pick's id
                                                // is stored without a comma.
                                                clikId = clikId + "" + sId.getText().toString();
                                                totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                clickfare=clickfare+fare.getText().toString();
                                                clikLadi=clikLadi+ladi.getText().toString();
                                            }else{
                                                String[] parts = clikId.split(",");
                                                if (parts.length != 1) {
                                                    boolean contains = false;

                                                    for (int i = 0; i < parts.length; i++) {

                                                        if (parts[i].equalsIgnoreCase(sId.getText().toString())) {
                                                            // Deselecting restores berth_available for any
                                                            // berth, ladies or not.
                                                            imageView.setImageResource(R.drawable.berth_available);
                                                            totFare=totFare-Float.parseFloat(fare.getText().toString());
                                                            clikId = drop(clikId, i);
                                                            clikLadi = drop(clikLadi, i);
                                                            clickfare = drop(clickfare, i);
                                                            contains = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!contains) {

                                                        clikId = clikId + "," + sId.getText().toString();
                                                        clikLadi=clikLadi+","+ladi.getText().toString();
                                                        totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                        clickfare=clickfare+","+fare.getText().toString();
                                                        imageView.setImageResource(R.drawable.berth_selected);
                                                    }

                                                } else {
                                                    // The single-pick case, as for seats: the same berth
                                                    // clears the selection, while another berth becomes
                                                    // the second pick.
                                                    if (parts[0].equalsIgnoreCase(sId.getText().toString())) {
                                                        clikId = "";
                                                        totFare=0;
                                                        clikLadi="";
                                                        clickfare="";
                                                        imageView.setImageResource(R.drawable.berth_available);
                                                    } else {
                                                        clikId = clikId + "," + sId.getText().toString();
                                                        clikLadi=clikLadi+","+ladi.getText().toString();
                                                        totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                        clickfare=clickfare+","+fare.getText().toString();
                                                        imageView.setImageResource(R.drawable.berth_selected);
                                                    }
                                                }
                                            }
                                        }

                                                // Lower and upper berths share the footer and the
                                                // selection lists, so the total spans both decks.
                                                if (!clikId.equalsIgnoreCase("")){
                                                    slctSeat.setVisibility(View.GONE);
                                                    proceed.setVisibility(View.VISIBLE);
                                                    details.setVisibility(View.VISIBLE);
                                                    seats.setText(clikId);
                                                    BusLayoutActivity.this.fare.setText(getResources().getString(R.string.Rs)+" "+totFare);
                                                }else {
                                                    slctSeat.setVisibility(View.VISIBLE);
                                                    proceed.setVisibility(View.GONE);
                                                    details.setVisibility(View.GONE);
                                                }
                                            }
                                        });

                                    }
                                }

                                // Upper berth grid, bounded by the upper lists. Collections.max
                                // throws if zindex1 is empty, after the lower deck has already
                                // been built.
                                for (int i = 0; i <= Collections.max(upperRows); i++) {
                                    for (int j = 0; j <= Collections.max(upperColumns); j++) {
                                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.bus_sleep_itm, null);
                                        LinearLayout root=view.findViewById(R.id.root1);
                                        ImageView imageView = view.findViewById(R.id.berth_lay);
                                        final TextView sId = view.findViewById(R.id.berth_id);
                                        final TextView fare = view.findViewById(R.id.berth_fare);
                                        final TextView ladi = view.findViewById(R.id.berth_ladi);
                                        final TextView avail = view.findViewById(R.id.berth_avail);

                                        for (int k = 0; k < zindex1.size(); k++) {
                                            // Only upper data rows 1, 2 and 4 have branches, so
                                            // upper entries in rows 0 or 3 are not shown.
                                            if (i == 1 && zindex1.get(k).getStr5().equalsIgnoreCase("1") && zindex1.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                if (!zindex1.get(k).getStr7().equalsIgnoreCase("")) {
                                                    avail.setText(zindex1.get(k).getStr1());
                                                    sId.setText(zindex1.get(k).getStr7());
                                                    fare.setText(zindex1.get(k).getStr8());
                                                    ladi.setText(zindex1.get(k).getStr2());

                                                    if (zindex1.get(k).getStr1().equalsIgnoreCase("true") && zindex1.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        imageView.setImageResource(R.drawable.berth_available);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("true") && zindex1.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        imageView.setImageResource(R.drawable.berth_ladies_available);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("false") && zindex1.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        imageView.setImageResource(R.drawable.berth_booked);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("false") && zindex1.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        imageView.setImageResource(R.drawable.berth_ladies_booked);
                                                    }
                                                }
                                                // Row 1 goes to upperBerthRow1.
                                                upperBerthRow1.addView(view);
                                                break;

                                            } else if (i == 2 && zindex1.get(k).getStr5().equalsIgnoreCase("2") && zindex1.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                if (!zindex1.get(k).getStr7().equalsIgnoreCase("")) {
                                                    avail.setText(zindex1.get(k).getStr1());
                                                    sId.setText(zindex1.get(k).getStr7());
                                                    fare.setText(zindex1.get(k).getStr8());
                                                    ladi.setText(zindex1.get(k).getStr2());

                                                    if (zindex1.get(k).getStr1().equalsIgnoreCase("true") && zindex1.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        imageView.setImageResource(R.drawable.berth_available);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("true") && zindex1.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        imageView.setImageResource(R.drawable.berth_ladies_available);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("false") && zindex1.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        imageView.setImageResource(R.drawable.berth_booked);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("false") && zindex1.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        imageView.setImageResource(R.drawable.berth_ladies_booked);
                                                    }
                                                }
                                                // Row 2 goes to upperBerthRow2.
                                                upperBerthRow2.addView(view);
                                                break;

                                            } else if (i == 4 && zindex1.get(k).getStr5().equalsIgnoreCase("4") && zindex1.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                if (!zindex1.get(k).getStr7().equalsIgnoreCase("")) {
                                                    avail.setText(zindex1.get(k).getStr1());
                                                    sId.setText(zindex1.get(k).getStr7());
                                                    fare.setText(zindex1.get(k).getStr8());
                                                    ladi.setText(zindex1.get(k).getStr2());

                                                    if (zindex1.get(k).getStr1().equalsIgnoreCase("true") && zindex1.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        imageView.setImageResource(R.drawable.berth_available);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("true") && zindex1.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        imageView.setImageResource(R.drawable.berth_ladies_available);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("false") && zindex1.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        imageView.setImageResource(R.drawable.berth_booked);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("false") && zindex1.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        imageView.setImageResource(R.drawable.berth_ladies_booked);
                                                    }
                                                }
                                                // Row 4 goes to upperBerthRow4.
                                                upperBerthRow4.addView(view);
                                                break;

                                            }
                                        }
                                        // Same berth toggle as the lower deck. An upper and a
                                        // lower berth with the same id would be treated as one
                                        // pick, because ids are matched by text.
                                        root.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                if (avail.getText().toString().equalsIgnoreCase("true")){
                                                    if (clikId.equalsIgnoreCase("")) {

                                                        imageView.setImageResource(R.drawable.berth_selected);
                                                        clikId = clikId + "" + sId.getText().toString();
                                                        totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                        clikLadi=clikLadi+ladi.getText().toString();
                                                        clickfare=clickfare+fare.getText().toString();
                                                    }else{
                                                        String[] parts = clikId.split(",");
                                                        if (parts.length != 1) {
                                                            boolean contains = false;

                                                            for (int i = 0; i < parts.length; i++) {

                                                                if (parts[i].equalsIgnoreCase(sId.getText().toString())) {
                                                                    imageView.setImageResource(R.drawable.berth_available);
                                                                    totFare=totFare-Float.parseFloat(fare.getText().toString());
                                                                    clikId = drop(clikId, i);
                                                                    clikLadi = drop(clikLadi, i);
                                                                    clickfare = drop(clickfare, i);
                                                                    contains = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (!contains) {

                                                                clikId = clikId + "," + sId.getText().toString();
                                                                clikLadi=clikLadi+","+ladi.getText().toString();
                                                                totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                                clickfare=clickfare+","+fare.getText().toString();
                                                                imageView.setImageResource(R.drawable.berth_selected);
                                                            }

                                                        } else {
                                                            if (parts[0].equalsIgnoreCase(sId.getText().toString())) {
                                                                clikId = "";
                                                                totFare=0;
                                                                clikLadi="";
                                                                clickfare="";
                                                                imageView.setImageResource(R.drawable.berth_available);
                                                            } else {
                                                                clikId = clikId + "," + sId.getText().toString();
                                                                clikLadi=clikLadi+","+ladi.getText().toString();
                                                                totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                                clickfare=clickfare+","+fare.getText().toString();
                                                                imageView.setImageResource(R.drawable.berth_selected);
                                                            }
                                                        }
                                                    }
                                                }

                                                if (!clikId.equalsIgnoreCase("")){
                                                    slctSeat.setVisibility(View.GONE);
                                                    proceed.setVisibility(View.VISIBLE);
                                                    details.setVisibility(View.VISIBLE);
                                                    seats.setText(clikId);
                                                    BusLayoutActivity.this.fare.setText(getResources().getString(R.string.Rs)+" "+totFare);
                                                }else {
                                                    slctSeat.setVisibility(View.VISIBLE);
                                                    proceed.setVisibility(View.GONE);
                                                    details.setVisibility(View.GONE);
                                                }
                                            }
                                        });

                                    }
                                }


                            } else if (getIntent().getStringExtra("seater").equalsIgnoreCase("true") && getIntent().getStringExtra("sleeper").equalsIgnoreCase("true")) {
                                // Mixed layout: the sleeper panel is shown and the seater panel's
                                // visibility is left as the layout defines it. The lower deck is
                                // drawn in two passes into the same berth rows, seats first and
                                // berths second.
                                sleeperLay.setVisibility(View.VISIBLE);

                                // Fresh row-2 state for this branch. As before, once isZero is set
                                // it stays set for all columns.
                                int seatColumn=0;
                                boolean isZero=false;
                                String nm="", lad="", ff="", avl="";

                                // First pass: only entries whose getStr3 is "1" are drawn, using
                                // the seat item. Entries with other values leave these positions
                                // without a view.
                                for (int i = 0; i <= Collections.max(lowerRows); i++) {
                                    for (int j = 0; j <= Collections.max(lowerColumns); j++) {
                                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View view = layoutInflater.inflate(R.layout.bus_seat_itm, null);
                                        LinearLayout root = view.findViewById(R.id.root);
                                        ImageView layout = view.findViewById(R.id.seat_lay);
                                        final TextView sId = view.findViewById(R.id.bus_id);
                                        final TextView fare = view.findViewById(R.id.bus_fare);
                                        final TextView ladi = view.findViewById(R.id.ladi);
                                        final TextView avail = view.findViewById(R.id.avail);

                                        if (i == 2) {
                                            for (int k=0; k<zindex0.size(); k++) {

                                                // The row-2 lookup also requires getStr3 "1", so a
                                                // berth in row 2 is never picked as the row-2 seat.
                                                if (zindex0.get(k).getStr5().equalsIgnoreCase("2") && zindex0.get(k).getStr3().equalsIgnoreCase("1")) {

                                                    seatColumn= Integer.parseInt(zindex0.get(k).getStr6());
                                                    nm  =zindex0.get(k).getStr7();
                                                    lad = zindex0.get(k).getStr2();
                                                    ff = zindex0.get(k).getStr8();
                                                    avl = zindex0.get(k).getStr1();
                                                    isZero=true;
                                                    break;
                                                }
                                            }
                                            // Without such a row-2 entry, lowerBerthRow2 gets
                                            // nothing in this pass. The berth pass below has no
                                            // row-2 branch either.
                                            if (isZero){
                                                // As in the seater layout, the found seat occupies
                                                // its column and every other column gets a no_seat
                                                // filler.
                                                if (j==seatColumn)
                                                {
                                                    avail.setText(avl);
                                                    sId.setText(nm);
                                                    fare.setText(ff);
                                                    ladi.setText(lad);

                                                    if (avl.equalsIgnoreCase("true") && lad.equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.available_seat);
                                                    } else if (avl.equalsIgnoreCase("true") && lad.equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.available_seat_ladies);
                                                    } else if (avl.equalsIgnoreCase("false") && lad.equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.booked_seat);
                                                    } else if (avl.equalsIgnoreCase("false") && lad.equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.selected_ladies_seat);
                                                    }
                                                }else {
                                                    layout.setImageResource(R.drawable.no_seat);
                                                }
                                                // Row 2 goes into lowerBerthRow2 rather than a seat
                                                // row, because both kinds share the sleeper panel
                                                // here.
                                                lowerBerthRow2.addView(view);
                                                // Seat-style toggle. It writes to the same lists as
                                                // the berth cells, so a mixed pick such as "S1,B4"
                                                // is possible.
                                                root.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        if (avail.getText().toString().equalsIgnoreCase("true")) {
                                                            if (clikId.equalsIgnoreCase("")) {

                                                                layout.setImageResource(R.drawable.selected_seat);
                                                                clikId = clikId + sId.getText().toString();
                                                                clickfare=clickfare+fare.getText().toString();
                                                                totFare=totFare + Float.parseFloat(fare.getText().toString());
                                                                clikLadi=clikLadi+ladi.getText().toString();
                                                            } else {

                                                                String[] parts = clikId.split(",");
                                                                if (parts.length != 1) {

                                                                    boolean contains = false;

                                                                    for (int i = 0; i < parts.length; i++) {

                                                                        if (parts[i].equalsIgnoreCase(sId.getText().toString())) {
                                                                            totFare=totFare- Float.parseFloat(fare.getText().toString());
                                                                            clikId = drop(clikId, i);
                                                                            layout.setImageResource(R.drawable.available_seat);
                                                                            clickfare = drop(clickfare, i);
                                                                            clikLadi = drop(clikLadi, i);
                                                                            contains = true;
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (!contains) {
                                                                        clikId = clikId + "," + sId.getText().toString();
                                                                        clikLadi=clikLadi+","+ladi.getText().toString();
                                                                        clickfare=clickfare+","+fare.getText().toString();
                                                                        totFare=totFare+ Float.parseFloat(fare.getText().toString());
                                                                        layout.setImageResource(R.drawable.selected_seat);
                                                                    }

                                                                } else {
                                                                    if (parts[0].equalsIgnoreCase(sId.getText().toString())) {
                                                                        clikId = "";
                                                                        totFare=0;
                                                                        clikLadi="";
                                                                        clickfare="";
                                                                        layout.setImageResource(R.drawable.available_seat);
                                                                    } else {
                                                                        clikId = clikId + "," + sId.getText().toString();
                                                                        clikLadi=clikLadi+","+ladi.getText().toString();
                                                                        clickfare=clickfare+","+fare.getText().toString();
                                                                        totFare=totFare+ Float.parseFloat(fare.getText().toString());
                                                                        layout.setImageResource(R.drawable.selected_seat);
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        if (!clikId.equalsIgnoreCase("")){
                                                            slctSeat.setVisibility(View.GONE);
                                                            proceed.setVisibility(View.VISIBLE);
                                                            details.setVisibility(View.VISIBLE);
                                                            seats.setText(clikId);
                                                            BusLayoutActivity.this.fare.setText(getResources().getString(R.string.Rs)+" "+totFare);
                                                        }else {
                                                            slctSeat.setVisibility(View.VISIBLE);
                                                            proceed.setVisibility(View.GONE);
                                                            details.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }
                                        } else {

                                            // Rows 0, 1, 3 and 4 look for a seat entry, with
                                            // getStr3 "1", at this exact position.
                                            for (int k = 0; k < zindex0.size(); k++) {
                                                // A matched entry with an empty name sets neither
                                                // texts nor an image here, unlike the seater-only
                                                // layout, which used no_seat.
                                                if (i == 0 && zindex0.get(k).getStr5().equalsIgnoreCase("0") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j) && zindex0.get(k).getStr3().equalsIgnoreCase("1")) {

                                                    if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                        avail.setText(zindex0.get(k).getStr1());
                                                        sId.setText(zindex0.get(k).getStr7());
                                                        fare.setText(zindex0.get(k).getStr8());
                                                        ladi.setText(zindex0.get(k).getStr2());

                                                        if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.available_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.available_seat_ladies);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.booked_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.selected_ladies_seat);
                                                        }
                                                    }
                                                    // Seat cells for row 0 go to lowerBerthRow0, ahead
                                                    // of any berth cells the second pass appends to the
                                                    // same row.
                                                    lowerBerthRow0.addView(view);
                                                    break;

                                                } else if (i == 1 && zindex0.get(k).getStr5().equalsIgnoreCase("1") && (zindex0.get(k).getStr6().equalsIgnoreCase("" + j) && zindex0.get(k).getStr3().equalsIgnoreCase("1"))) {

                                                    if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                        avail.setText(zindex0.get(k).getStr1());
                                                        sId.setText(zindex0.get(k).getStr7());
                                                        fare.setText(zindex0.get(k).getStr8());
                                                        ladi.setText(zindex0.get(k).getStr2());

                                                        if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.available_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.available_seat_ladies);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.booked_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.selected_ladies_seat);
                                                        }
                                                    }
                                                    lowerBerthRow1.addView(view);
                                                    break;

                                                } else if (i == 3 && zindex0.get(k).getStr5().equalsIgnoreCase("3") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j) && zindex0.get(k).getStr3().equalsIgnoreCase("1")) {

                                                    if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                        avail.setText(zindex0.get(k).getStr1());
                                                        sId.setText(zindex0.get(k).getStr7());
                                                        fare.setText(zindex0.get(k).getStr8());
                                                        ladi.setText(zindex0.get(k).getStr2());

                                                        if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.available_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.available_seat_ladies);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.booked_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.selected_ladies_seat);
                                                        }
                                                    }
                                                    lowerBerthRow3.addView(view);
                                                    break;

                                                } else if (i == 4 && zindex0.get(k).getStr5().equalsIgnoreCase("4") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j) && zindex0.get(k).getStr3().equalsIgnoreCase("1")) {

                                                    if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                        avail.setText(zindex0.get(k).getStr1());
                                                        sId.setText(zindex0.get(k).getStr7());
                                                        fare.setText(zindex0.get(k).getStr8());
                                                        ladi.setText(zindex0.get(k).getStr2());

                                                        if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.available_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.available_seat_ladies);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                            layout.setImageResource(R.drawable.booked_seat);
                                                        } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                            layout.setImageResource(R.drawable.selected_ladies_seat);
                                                        }
                                                    }
                                                    lowerBerthRow4.addView(view);
                                                    break;

                                                }
                                            }

                                            // Seat toggle for rows other than 2. It updates the
                                            // same lists and total as every other cell.
                                            root.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    if (avail.getText().toString().equalsIgnoreCase("true")) {
                                                        if (clikId.equalsIgnoreCase("")) {

                                                            layout.setImageResource(R.drawable.selected_seat);
                                                            clikId = clikId + sId.getText().toString();
                                                            // In this handler the total and ladies list are
                                                            // updated before the fares list. All three are still
                                                            // appended exactly once per pick, so they stay
                                                            // aligned.
                                                            totFare=totFare + Float.parseFloat(fare.getText().toString());
                                                            clikLadi=clikLadi+ladi.getText().toString();
                                                            clickfare=clickfare+fare.getText().toString();
                                                        } else {

                                                            String[] parts = clikId.split(",");
                                                            if (parts.length != 1) {

                                                                boolean contains = false;

                                                                for (int i = 0; i < parts.length; i++) {

                                                                    if (parts[i].equalsIgnoreCase(sId.getText().toString())) {
                                                                        layout.setImageResource(R.drawable.available_seat);
                                                                        totFare=totFare-Float.parseFloat(fare.getText().toString());
                                                                        clikId = drop(clikId, i);
                                                                        clikLadi = drop(clikLadi, i);
                                                                        clickfare = drop(clickfare, i);
                                                                        contains = true;
                                                                        break;
                                                                    }
                                                                }
                                                                if (!contains) {

                                                                    clikId = clikId + "," + sId.getText().toString();
                                                                    clikLadi=clikLadi+","+ladi.getText().toString();
                                                                    totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                                    clickfare=clickfare+","+fare.getText().toString();
                                                                    layout.setImageResource(R.drawable.selected_seat);
                                                                }

                                                            } else {
                                                                // Deselecting the only pick resets every list and
                                                                // the total together.
                                                                if (parts[0].equalsIgnoreCase(sId.getText().toString())) {
                                                                    clikId = "";
                                                                    totFare=0;
                                                                    clikLadi="";
                                                                    clickfare="";
                                                                    layout.setImageResource(R.drawable.available_seat);
                                                                } else {
                                                                    clikId = clikId + "," + sId.getText().toString();
                                                                    clikLadi=clikLadi+","+ladi.getText().toString();
                                                                    totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                                    clickfare=clickfare+","+fare.getText().toString();
                                                                    layout.setImageResource(R.drawable.selected_seat);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (!clikId.equalsIgnoreCase("")){
                                                        slctSeat.setVisibility(View.GONE);
                                                        proceed.setVisibility(View.VISIBLE);
                                                        details.setVisibility(View.VISIBLE);
                                                        seats.setText(clikId);
                                                        BusLayoutActivity.this.fare.setText(getResources().getString(R.string.Rs)+" "+totFare);
                                                    }else {
                                                        slctSeat.setVisibility(View.VISIBLE);
                                                        proceed.setVisibility(View.GONE);
                                                        details.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }

                                // Second pass over the same lower grid: entries whose getStr3 is
                                // "2" are drawn as berths. Their cells are appended after the seat
                                // cells already in rows 0, 1 and 3. Example: two seats then three
                                // berths in row 0 leave lowerBerthRow0 with five cells in that
                                // order.
                                for (int i = 0; i <= Collections.max(lowerRows); i++) {
                                    for (int j = 0; j <= Collections.max(lowerColumns); j++) {
                                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.bus_sleep_itm, null);
                                        LinearLayout root=view.findViewById(R.id.root1);
                                        ImageView layout = view.findViewById(R.id.berth_lay);
                                        final TextView sId = view.findViewById(R.id.berth_id);
                                        final TextView fare = view.findViewById(R.id.berth_fare);
                                        final TextView ladi = view.findViewById(R.id.berth_ladi);
                                        final TextView avail = view.findViewById(R.id.berth_avail);

                                        for (int k = 0; k < zindex0.size(); k++) {
                                            // Both the position and getStr3 "2" must match, so a
                                            // seat entry at the same position is skipped here.
                                            if (i == 0 && zindex0.get(k).getStr5().equalsIgnoreCase("0") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j) && zindex0.get(k).getStr3().equalsIgnoreCase("2")) {

                                                if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                    avail.setText(zindex0.get(k).getStr1());
                                                    sId.setText(zindex0.get(k).getStr7());
                                                    fare.setText(zindex0.get(k).getStr8());
                                                    ladi.setText(zindex0.get(k).getStr2());

                                                    if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.berth_available);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.berth_ladies_available);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.berth_booked);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.berth_ladies_booked);
                                                    }
                                                }
                                                // Row 0 berths go to lowerBerthRow0 after its seats.
                                                lowerBerthRow0.addView(view);
                                                break;

                                            } else if (i == 1 && zindex0.get(k).getStr5().equalsIgnoreCase("1") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j) && zindex0.get(k).getStr3().equalsIgnoreCase("2")) {

                                                if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                    avail.setText(zindex0.get(k).getStr1());
                                                    sId.setText(zindex0.get(k).getStr7());
                                                    fare.setText(zindex0.get(k).getStr8());
                                                    ladi.setText(zindex0.get(k).getStr2());

                                                    if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.berth_available);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.berth_ladies_available);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.berth_booked);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.berth_ladies_booked);
                                                    }
                                                }
                                                // Row 1 berths go to lowerBerthRow1.
                                                lowerBerthRow1.addView(view);
                                                break;

                                            } else if (i == 3 && zindex0.get(k).getStr5().equalsIgnoreCase("3") && zindex0.get(k).getStr6().equalsIgnoreCase("" + j) && zindex0.get(k).getStr3().equalsIgnoreCase("2")) {

                                                if (!zindex0.get(k).getStr7().equalsIgnoreCase("")) {
                                                    avail.setText(zindex0.get(k).getStr1());
                                                    sId.setText(zindex0.get(k).getStr7());
                                                    fare.setText(zindex0.get(k).getStr8());
                                                    ladi.setText(zindex0.get(k).getStr2());

                                                    if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.berth_available);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("true") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.berth_ladies_available);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.berth_booked);
                                                    } else if (zindex0.get(k).getStr1().equalsIgnoreCase("false") && zindex0.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.berth_ladies_booked);
                                                    }
                                                }
                                                // Row 3 berths go to lowerBerthRow3. Lower berths in
                                                // rows 2 and 4 have no branch.
                                                lowerBerthRow3.addView(view);
                                                break;

                                            }
                                        }

                                        // Berth toggle for the mixed lower deck. It keeps the same
                                        // shared selection as the seat cells drawn in the first
                                        // pass.
                                        root.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                if (avail.getText().toString().equalsIgnoreCase("true")){
                                                    if (clikId.equalsIgnoreCase("")) {

                                                        layout.setImageResource(R.drawable.berth_selected);
                                                        clikId = clikId + "" + sId.getText().toString();
                                                        totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                        clickfare=clickfare+fare.getText().toString();
                                                        clikLadi=clikLadi+ladi.getText().toString();
                                                    }else{
                                                        String[] parts = clikId.split(",");
                                                        if (parts.length != 1) {
                                                            boolean contains = false;

                                                            for (int i = 0; i < parts.length; i++) {

                                                                if (parts[i].equalsIgnoreCase(sId.getText().toString())) {
                                                                    // Removal updates the image, total and all three
                                                                    // lists before the loop breaks, so each tap changes
                                                                    // at most one entry.
                                                                    layout.setImageResource(R.drawable.berth_available);
                                                                    totFare=totFare-Float.parseFloat(fare.getText().toString());
                                                                    clikId = drop(clikId, i);
                                                                    clickfare = drop(clickfare, i);
                                                                    clikLadi = drop(clikLadi, i);
                                                                    contains = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (!contains) {

                                                                clikId = clikId + "," + sId.getText().toString();
                                                                clikLadi=clikLadi+","+ladi.getText().toString();
                                                                totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                                clickfare=clickfare+","+fare.getText().toString();
                                                                layout.setImageResource(R.drawable.berth_selected);
                                                            }

                                                        } else {
                                                            if (parts[0].equalsIgnoreCase(sId.getText().toString())) {
                                                                clikId = "";
                                                                totFare=0;
                                                                clikLadi="";
                                                                clickfare="";
                                                                layout.setImageResource(R.drawable.berth_available);
                                                            } else {
                                                                clikId = clikId + "," + sId.getText().toString();
                                                                clikLadi=clikLadi+","+ladi.getText().toString();
                                                                totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                                clickfare=clickfare+","+fare.getText().toString();
                                                                layout.setImageResource(R.drawable.berth_selected);
                                                            }
                                                        }
                                                    }
                                                }

                                                if (!clikId.equalsIgnoreCase("")){
                                                    slctSeat.setVisibility(View.GONE);
                                                    proceed.setVisibility(View.VISIBLE);
                                                    details.setVisibility(View.VISIBLE);
                                                    seats.setText(clikId);
                                                    BusLayoutActivity.this.fare.setText(getResources().getString(R.string.Rs)+" "+totFare);
                                                }else {
                                                    slctSeat.setVisibility(View.VISIBLE);
                                                    proceed.setVisibility(View.GONE);
                                                    details.setVisibility(View.GONE);
                                                }
                                            }
                                        });

                                    }
                                }

                                // Upper deck of the mixed layout. It is drawn exactly as in
                                // sleeper-only mode, and zindex1 is not filtered by getStr3.
                                for (int i = 0; i <= Collections.max(upperRows); i++) {
                                    for (int j = 0; j <= Collections.max(upperColumns); j++) {
                                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.bus_sleep_itm, null);
                                        LinearLayout root=view.findViewById(R.id.root1);
                                        ImageView layout = view.findViewById(R.id.berth_lay);
                                        final TextView sId = view.findViewById(R.id.berth_id);
                                        final TextView fare = view.findViewById(R.id.berth_fare);
                                        final TextView ladi = view.findViewById(R.id.berth_ladi);
                                        final TextView avail = view.findViewById(R.id.berth_avail);

                                        for (int k = 0; k < zindex1.size(); k++) {
                                            // Upper rows 1, 2 and 4 only, as before.
                                            if (i == 1 && zindex1.get(k).getStr5().equalsIgnoreCase("1") && zindex1.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                if (!zindex1.get(k).getStr7().equalsIgnoreCase("")) {
                                                    avail.setText(zindex1.get(k).getStr1());
                                                    sId.setText(zindex1.get(k).getStr7());
                                                    fare.setText(zindex1.get(k).getStr8());
                                                    ladi.setText(zindex1.get(k).getStr2());

                                                    if (zindex1.get(k).getStr1().equalsIgnoreCase("true") && zindex1.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.berth_available);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("true") && zindex1.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.berth_ladies_available);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("false") && zindex1.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.berth_booked);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("false") && zindex1.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.berth_ladies_booked);
                                                    }
                                                }
                                                // Row 1 goes to upperBerthRow1.
                                                upperBerthRow1.addView(view);
                                                break;

                                            } else if (i == 2 && zindex1.get(k).getStr5().equalsIgnoreCase("2") && zindex1.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                if (!zindex1.get(k).getStr7().equalsIgnoreCase("")) {
                                                    avail.setText(zindex1.get(k).getStr1());
                                                    sId.setText(zindex1.get(k).getStr7());
                                                    fare.setText(zindex1.get(k).getStr8());
                                                    ladi.setText(zindex1.get(k).getStr2());

                                                    if (zindex1.get(k).getStr1().equalsIgnoreCase("true") && zindex1.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.berth_available);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("true") && zindex1.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.berth_ladies_available);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("false") && zindex1.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.berth_booked);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("false") && zindex1.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.berth_ladies_booked);
                                                    }
                                                }
                                                // Row 2 goes to upperBerthRow2.
                                                upperBerthRow2.addView(view);
                                                break;

                                            } else if (i == 4 && zindex1.get(k).getStr5().equalsIgnoreCase("4") && zindex1.get(k).getStr6().equalsIgnoreCase("" + j)) {

                                                if (!zindex1.get(k).getStr7().equalsIgnoreCase("")) {
                                                    avail.setText(zindex1.get(k).getStr1());
                                                    sId.setText(zindex1.get(k).getStr7());
                                                    fare.setText(zindex1.get(k).getStr8());
                                                    ladi.setText(zindex1.get(k).getStr2());

                                                    if (zindex1.get(k).getStr1().equalsIgnoreCase("true") && zindex1.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.berth_available);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("true") && zindex1.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.berth_ladies_available);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("false") && zindex1.get(k).getStr2().equalsIgnoreCase("false")) {
                                                        layout.setImageResource(R.drawable.berth_booked);
                                                    } else if (zindex1.get(k).getStr1().equalsIgnoreCase("false") && zindex1.get(k).getStr2().equalsIgnoreCase("true")) {
                                                        layout.setImageResource(R.drawable.berth_ladies_booked);
                                                    }
                                                }
                                                // Row 4 goes to upperBerthRow4.
                                                upperBerthRow4.addView(view);
                                                break;

                                            }
                                        }
                                        // Same berth toggle as the other decks. After it, the
                                        // footer reflects picks from all decks together.
                                        root.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                if (avail.getText().toString().equalsIgnoreCase("true")){
                                                    if (clikId.equalsIgnoreCase("")) {

                                                        layout.setImageResource(R.drawable.berth_selected);
                                                        clikId = clikId + "" + sId.getText().toString();
                                                        totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                        clikLadi=clikLadi+ladi.getText().toString();
                                                        clickfare=clickfare+fare.getText().toString();
                                                    }else{
                                                        String[] parts = clikId.split(",");
                                                        if (parts.length != 1) {
                                                            boolean contains = false;

                                                            for (int i = 0; i < parts.length; i++) {

                                                                if (parts[i].equalsIgnoreCase(sId.getText().toString())) {
                                                                    layout.setImageResource(R.drawable.berth_available);
                                                                    totFare=totFare-Float.parseFloat(fare.getText().toString());
                                                                    clikId = drop(clikId, i);
                                                                    clikLadi = drop(clikLadi, i);
                                                                    clickfare = drop(clickfare, i);
                                                                    contains = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (!contains) {

                                                                clikId = clikId + "," + sId.getText().toString();
                                                                clikLadi=clikLadi+","+ladi.getText().toString();
                                                                totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                                clickfare=clickfare+","+fare.getText().toString();
                                                                layout.setImageResource(R.drawable.berth_selected);
                                                            }

                                                        } else {
                                                            if (parts[0].equalsIgnoreCase(sId.getText().toString())) {
                                                                clikId = "";
                                                                totFare=0;
                                                                clikLadi="";
                                                                clickfare="";
                                                                layout.setImageResource(R.drawable.berth_available);
                                                            } else {
                                                                clikId = clikId + "," + sId.getText().toString();
                                                                clikLadi=clikLadi+","+ladi.getText().toString();
                                                                totFare=totFare+Float.parseFloat(fare.getText().toString());
                                                                clickfare=clickfare+","+fare.getText().toString();
                                                                layout.setImageResource(R.drawable.berth_selected);
                                                            }
                                                        }
                                                    }
                                                }

                                                if (!clikId.equalsIgnoreCase("")){
                                                    slctSeat.setVisibility(View.GONE);
                                                    proceed.setVisibility(View.VISIBLE);
                                                    details.setVisibility(View.VISIBLE);
                                                    seats.setText(clikId);
                                                    BusLayoutActivity.this.fare.setText(getResources().getString(R.string.Rs)+" "+totFare);
                                                }else {
                                                    slctSeat.setVisibility(View.VISIBLE);
                                                    proceed.setVisibility(View.GONE);
                                                    details.setVisibility(View.GONE);
                                                }
                                            }
                                        });

                                    }
                                }

                            }


                        } catch (Exception e) {
                            // Any exception in parsing or drawing lands here. Cells added before
                            // the failure stay on screen, and the message is toasted.
                            progressBar.setVisibility(View.GONE);
                            Utils.smallToast(BusLayoutActivity.this, e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure hides the spinner and toasts the error. No lists are
                // touched.
                progressBar.setVisibility(View.GONE);
                Utils.smallToast(BusLayoutActivity.this, error.toString());

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mode", "seats");
                params.put("trip_id", getIntent().getStringExtra("trip_id"));
                params.put("usr", pref.getUsrId());

                return params;
            }
        };
        // Queued alongside getBal from onCreate. The grid is built only when this response
        // arrives.
        Utils.requestQueue(this).add(request);
    }


    /**
     * Handles the upper and lower tabs and proceed. Any other id that routes here does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Highlights the upper tab, resets the lower tab's colours, and shows the upper deck's
            // scroll view in place of the lower one.
            case R.id.upper:
                upper.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                upper.setTextColor(getResources().getColor(R.color.white));

                lower.setTextColor(getResources().getColor(R.color.colorPrimary));
                lower.setBackgroundColor(getResources().getColor(R.color.transparent));

                upperLay.setVisibility(View.VISIBLE);
                lowerLay.setVisibility(View.GONE);
                break;

            // Mirror of the upper case, which brings the lower deck back into view.
            case R.id.lower:
                lower.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                lower.setTextColor(getResources().getColor(R.color.white));

                upper.setTextColor(getResources().getColor(R.color.colorPrimary));
                upper.setBackgroundColor(getResources().getColor(R.color.transparent));

                lowerLay.setVisibility(View.VISIBLE);
                upperLay.setVisibility(View.GONE);
                break;

            case R.id.proceed:
                // The network is checked again at tap time; without it the shared network message
                // appears and nothing is forwarded.
                if (Utils.isNetwork(this)) {
                    // Requires a loaded balance strictly greater than the total. Example: balance
                    // 1000 with total 1000 shows the dialog, while 1000.5 proceeds. A null balnce,
                    // because getBal failed or has not answered yet, also shows the dialog.
                    if (balnce != null && balnce > totFare){
                // Trip details are passed through from this activity's own intent extras
                // unchanged.
                Intent intent = new Intent(this, TripDetailActivity.class);
                intent.putExtra("src", getIntent().getStringExtra("src"));
                intent.putExtra("dest", getIntent().getStringExtra("dest"));
                intent.putExtra("dat", getIntent().getStringExtra("dat"));
                intent.putExtra("trip_id", getIntent().getStringExtra("trip_id"));
                intent.putExtra("boarding", getIntent().getStringExtra("boarding"));
                intent.putExtra("dropping", getIntent().getStringExtra("dropping"));
                // The three parallel lists go on as comma-separated strings, so the receiver can
                // split them index by index. Example: seats "A1,B2", fare "500,600", ladi
                // "false,true".
                intent.putExtra("seats", clikId.toString());
                intent.putExtra("fare", clickfare.toString());
                intent.putExtra("ladi", clikLadi.toString());
                // The total is sent as text. Because it is a float, a total of 1100 arrives as
                // "1100.0".
                intent.putExtra("tot", String.valueOf(totFare));
                startActivity(intent);
                    }else {
                        // Non-cancelable dialog with autoCancel set, showing the alert image and a
                        // message. It is shown through the support fragment manager under a fixed
                        // tag.
                        SweetDialog.build()
                                .setCancelAble(false)
                                .autoCancel(true)
                                .setCustomImage(R.drawable.alert)
                                .setContent("Update Your Main Wallet")
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    // The confirm callback is empty, so confirming runs no code in
                                    // this class.
                                    @Override
                                    public void onClick(SweetDialog dialog) {

                                    }
                                })
                                .showDialog(getSupportFragmentManager(), "normal_dialog");
                    }
                }else {
                    // Same network message as in onCreate when there is no connection.
                    Utils.netwrk(this);
                }
                break;
        }
    }

}
