/*
 * Robolectric tests of the bus booking flow, driven through the screens as a user would: pick
 * source and destination cities, list today's trips, select seats or berths on a map, fill in
 * passenger details and read the booking history. Helper methods chain these steps, and each
 * picker's result is handed back to the screen that opened it with receiveResult. After a booking
 * the tests query balances and seat availability directly with post, to show that both the wallet
 * and the seat map changed.
 */
package com.melratix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melratix.utils.Pref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusTest extends Screens {

    /**
     * Matches the date the booking screen fills in by default; Calendar.MONTH counts from zero,
     * hence the +1, and no part is zero-padded, so a day in March is written with month 3 and not
     * 03.
     */
    private static final String TODAY;

    static {
        Calendar c = Calendar.getInstance();
        TODAY = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** The city picker the booking screen opened: search, then tap the city named `name`. */
    private static void chooseCity(BusBookingActivity booking, String search, String name, int expected) {
        // Takes the intent the booking screen started for a result and runs the picker from it, as
        // the system would.
        Intent open = shadowOf(booking).getNextStartedActivityForResult().intent;
        SearchCityActivity picker = Robolectric.buildActivity(SearchCityActivity.class, open).setup().get();
        final ListView cities = (ListView) picker.findViewById(R.id.city_list);
        await(() -> cities.getAdapter() != null);
        // Before any search the list holds expected cities; the typed text must then leave exactly
        // one.
        assertEquals(expected, cities.getAdapter().getCount());
        type(picker, R.id.srch_edt, search);
        assertEquals(1, cities.getAdapter().getCount());
        View city = tapRow(cities, 0);
        assertEquals(name, ((TextView) city.findViewById(R.id.cty_name)).getText().toString());
        // Handing the picker's result intent back is what fills the booking field; without it the
        // booking screen never learns the choice.
        shadowOf(booking).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private BusAvailablityActivity searchChennaiToBangalore() throws Exception {
        BusBookingActivity booking = open(BusBookingActivity.class);
        booking.findViewById(R.id.srch_bus).performClick();
        // Searching with no source must put an error on the source field instead of starting the
        // search.
        assertEquals("Select Source", ((EditText) booking.findViewById(R.id.src)).getError().toString());
        // Touching the source field is what opens the city picker that chooseCity reads next.
        touch(booking.findViewById(R.id.src));
        chooseCity(booking, "chen", "Chennai", 2);
        chooseCity(booking, "ban", "Bangalore", 2);   // the destinations open on their own after the source
        assertEquals("Bangalore", text(booking, R.id.dest));
        // The date field defaults to today, in the same format as TODAY.
        assertEquals(TODAY, text(booking, R.id.dat));
        booking.findViewById(R.id.srch_bus).performClick();
        return next(booking, BusAvailablityActivity.class);
    }

    /** The seat or berth cell named `name` on the seat map. */
    private static View cell(View view, String name) {
        // A match is the label inside a cell, so its parent is returned as the view that takes
        // clicks.
        if (view instanceof TextView && (view.getId() == R.id.bus_id || view.getId() == R.id.berth_id)
                && ((TextView) view).getText().toString().equals(name))
            return (View) view.getParent();
        // Searches the children depth-first and returns the first match; it returns null when no
        // label in the tree matches, and the caller's click then fails with a
        // NullPointerException.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), name);
                if (found != null)
                    return found;
            }
        return null;
    }

    private BusLayoutActivity seats(BusAvailablityActivity trips, int trip) throws Exception {
        final ListView list = (ListView) trips.findViewById(R.id.avail_bus);
        await(() -> list.getAdapter() != null);
        tapRow(list, trip);
        final BusLayoutActivity layout = next(trips, BusLayoutActivity.class);
        // Returns only after the seat map's spinner is hidden, so callers find the map filled in
        // before they click on it.
        await(() -> layout.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return layout;
    }

    @Test
    public void citiesChosenAndTripsListed() throws Exception {
        signIn("9000000004", "retail@123");
        BusAvailablityActivity trips = searchChennaiToBangalore();
        final ListView list = (ListView) trips.findViewById(R.id.avail_bus);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("KPN Travels", ((TextView) first.findViewById(R.id.travels)).getText().toString());
        assertEquals("09:30 PM", ((TextView) first.findViewById(R.id.dep_time)).getText().toString());
        assertEquals("39 Seats", ((TextView) first.findViewById(R.id.avail_seats)).getText().toString());
        assertEquals("7 Hrs 30 Mins", ((TextView) first.findViewById(R.id.duration)).getText().toString());   // 09:30 PM to 05:00 AM
    }

    @Test
    public void seatsAndBerthsSelectedOnTheMap() throws Exception {
        signIn("9000000004", "retail@123");
        BusAvailablityActivity trips = searchChennaiToBangalore();
        BusLayoutActivity seater = seats(trips, 0);
        assertEquals(View.VISIBLE, seater.findViewById(R.id.seater).getVisibility());
        View root = seater.getWindow().getDecorView();
        cell(root, "5").performClick();   // booked: nothing happens
        assertEquals(View.GONE, seater.findViewById(R.id.proceed).getVisibility());
        cell(root, "2").performClick();
        cell(root, "3").performClick();
        // Seats are listed in the order chosen and the fare is their sum: two seats at 650 each
        // give 1300.0.
        assertEquals("2,3", text(seater, R.id.seats));
        assertEquals("₹ 1300.0", text(seater, R.id.tot_fare));
        cell(root, "3").performClick();   // the last one chosen, chosen off again
        cell(root, "1").performClick();   // the first seat of the map
        // Dropping 3 and adding 1 keeps 2 first and appends 1, and the total is still two fares.
        assertEquals("2,1", text(seater, R.id.seats));
        assertEquals("₹ 1300.0", text(seater, R.id.tot_fare));
        seater.findViewById(R.id.proceed).performClick();
        Intent chosen = shadowOf(seater).getNextStartedActivity();
        // One fare and one flag per seat go to the next screen, in the same order as the seat
        // list; here the flag is false for seat 2 and true for seat 1.
        assertEquals("650,650", chosen.getStringExtra("fare"));
        assertEquals("false,true", chosen.getStringExtra("ladi"));

        // The second trip is a sleeper, and its upper deck stays hidden until the upper toggle is
        // clicked.
        BusLayoutActivity sleeper = seats(trips, 1);
        assertEquals(View.VISIBLE, sleeper.findViewById(R.id.sleeper).getVisibility());
        sleeper.findViewById(R.id.upper).performClick();
        assertEquals(View.VISIBLE, sleeper.findViewById(R.id.upper_lay).getVisibility());
        cell(sleeper.getWindow().getDecorView(), "U2").performClick();
        cell(sleeper.getWindow().getDecorView(), "L2").performClick();
        assertEquals("U2,L2", text(sleeper, R.id.seats));
        sleeper.findViewById(R.id.proceed).performClick();
        Intent detail = shadowOf(sleeper).getNextStartedActivity();
        assertEquals("U2,L2", detail.getStringExtra("seats"));
        // Two berths total 1800.0, passed on in the tot extra.
        assertEquals("1800.0", detail.getStringExtra("tot"));

        // A second retailer, whose balance does not cover one seat, is stopped at proceed with a
        // dialog.
        signIn("9000000005", "retail@123");
        BusLayoutActivity poor = seats(searchChennaiToBangalore(), 0);
        cell(poor.getWindow().getDecorView(), "3").performClick();
        poor.findViewById(R.id.proceed).performClick();
        assertEquals("Update Your Main Wallet", sweetText(poor));

        // Pref holds the id for the whole app, so every screen opened after this runs as user 99.
        new Pref(poor).setUsrId("99");   // no balance comes back for this user
        BusLayoutActivity unknown = seats(searchChennaiToBangalore(), 0);
        cell(unknown.getWindow().getDecorView(), "3").performClick();
        unknown.findViewById(R.id.proceed).performClick();
        assertEquals("Update Your Main Wallet", sweetText(unknown));
    }

    /** The boarding or dropping picker the trip screen opened: tap point `index`; returns the points. */
    private static LinearLayout point(TripDetailActivity detail, int index) {
        // Builds the picker from the trip screen's pending intent, taps the root view of row index
        // and hands the picker's result back so the trip screen records the point.
        Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
        BoardingDroppingActivity points = Robolectric.buildActivity(BoardingDroppingActivity.class, open).setup().get();
        LinearLayout list = (LinearLayout) points.findViewById(R.id.bd_points);
        list.getChildAt(index).findViewById(R.id.root).performClick();
        shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(points).getResultIntent());
        return list;
    }

    @Test
    public void ticketBookedAndInTheHistory() throws Exception {
        signIn("9000000004", "retail@123");
        BusLayoutActivity seater = seats(searchChennaiToBangalore(), 0);
        cell(seater.getWindow().getDecorView(), "2").performClick();
        cell(seater.getWindow().getDecorView(), "3").performClick();
        // Proceed is clicked again on every poll until the seat screen has started another
        // activity.
        await(() -> { seater.findViewById(R.id.proceed).performClick(); return shadowOf(seater).peekNextStartedActivity() != null; });
        TripDetailActivity detail = next(seater, TripDetailActivity.class);
        point(detail, 1);   // boarding at Guindy
        LinearLayout drops = point(detail, 0);   // dropping at Madiwala
        // The third row of the dropping list shows its time, read from the picker that the helper
        // returns.
        assertEquals("12:45 AM", ((TextView) drops.getChildAt(2).findViewById(R.id.tme)).getText().toString());
        type(detail, R.id.email_id, "ravi@store.example");
        type(detail, R.id.mob_no, "9840012345");
        LinearLayout passengers = (LinearLayout) detail.findViewById(R.id.details);
        // One passenger form per chosen seat, so two seats give two forms.
        assertEquals(2, passengers.getChildCount());
        ((EditText) passengers.getChildAt(0).findViewById(R.id.usr_name)).setText("Ravi");
        ((EditText) passengers.getChildAt(0).findViewById(R.id.age)).setText("34");
        detail.findViewById(R.id.proceed).performClick();
        // Only the first passenger is filled in, so the second form's empty name stops the
        // booking.
        assertEquals("Enter Passenger Name", sweetText(detail));
        confirm(detail);
        ((EditText) passengers.getChildAt(1).findViewById(R.id.usr_name)).setText("Priya");
        ((EditText) passengers.getChildAt(1).findViewById(R.id.age)).setText("31");
        passengers.getChildAt(1).findViewById(R.id.female).performClick();
        detail.findViewById(R.id.proceed).performClick();
        await(() -> sweetText(detail).startsWith("Ticket Booked Successfully"));
        confirm(detail);

        // The main balance drops by the two fares: 2000 less 1300 leaves 700.00.
        assertEquals("700.00", post("/get_bal", "usr", "4").getString("rc_bal"));
        // The trip id ends with TODAY, so it names the trip booked above; entries 1 and 2 are now
        // taken and entry 3 is still free.
        JSONArray map = post("/bus_booking", "mode", "seats", "usr", "4", "trip_id", "KPN1_" + TODAY).getJSONArray("seats");
        assertEquals("false", map.getJSONObject(1).getString("available"));
        assertEquals("false", map.getJSONObject(2).getString("available"));
        assertEquals("true", map.getJSONObject(3).getString("available"));

        // The booking leads on to the history, whose first row holds the seats and the first
        // passenger's name.
        BusBookingHistory history = next(detail, BusBookingHistory.class);
        final ListView bookings = (ListView) history.findViewById(R.id.list_view);
        await(() -> bookings.getAdapter() != null);
        View row = bookings.getAdapter().getView(0, null, bookings);
        assertEquals("Seats : 2,3", ((TextView) row.findViewById(R.id.seats)).getText().toString());
        assertEquals("Ravi", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void outOfServiceLeavesNoSpinner() throws Exception {
        signIn("9000000004", "retail@123");
        BusAvailablityActivity trips = searchChennaiToBangalore();
        BusBookingHistory history = open(BusBookingHistory.class);
        confirm(history);
        // After down(), the history search and the seat map must each end with their spinner
        // hidden.
        down();
        history.findViewById(R.id.srch).performClick();
        await(() -> history.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.list_view).getVisibility());
        seats(trips, 0);   // waits for the seat map's spinner to go
    }

    @Test
    public void historyBetweenDates() throws Exception {
        signIn("9000000004", "retail@123");
        BusBookingHistory history = open(BusBookingHistory.class);
        // Opening the history searches from today and, with nothing booked, says so and names
        // TODAY.
        assertTrue(sweetText(history).startsWith("No Booking Found between " + TODAY));
        confirm(history);
        // Asked directly for a range with no bookings, the server answers success 0 with a
        // message.
        JSONObject booked = post("/bus_booking", "mode", "get_detail", "usr", "4", "frm", "2026-1-1", "to", "2026-1-31");
        assertEquals(0, booked.getInt("success"));
        assertNotNull(booked.getString("msg"));
    }
}
