/*
 * Drives the prepaid and data-card recharge screens. The tests cover number lookup filling the
 * operator and circle, form checks, a balance refusal, picking an operator by hand, choosing a
 * plan from the tabbed plan browsers, and filling the number from a contact. Activities started
 * for a result are built by hand from the captured intent. Their result intent is then passed back
 * to the first screen with receiveResult, because Robolectric does not make that round trip
 * itself. The tab and row helpers open a pager page and bind one plan row outside any real list,
 * so a plan's text can be read and its amount button tapped. A small contacts provider answers the
 * contact picker with one person.
 */
package com.melratix;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrepaidTest extends Screens {

    /**
     * Returns a field's error text, or null when the field has none, so tests can compare it
     * without checking for null themselves.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Signs in as retailer 4 and opens the prepaid screen.
     */
    private PrepaidActivity prepaid() throws Exception {
        signIn("9000000004", "retail@123");
        return open(PrepaidActivity.class);
    }

    @Test
    public void rechargeFromLookupToRecentList() throws Exception {
        final PrepaidActivity screen = prepaid();
        type(screen, R.id.pre_mob_no, "9840012345");
        // Typing a full number makes the screen look up its operator and circle, shown as
        // "operator - circle" once the reply arrives.
        await(() -> text(screen, R.id.pre_optr).equals("Airtel - Chennai"));
        type(screen, R.id.pre_amnt, "199");
        screen.findViewById(R.id.pre_rc).performClick();
        // startsWith is used because the message goes on past the amount and number.
        assertTrue(sweetText(screen).startsWith("Recharge of Rs 199.00 for 9840012345 is successful"));
        // The 199 recharge comes out of the main wallet, rc_bal, leaving 1801.00.
        assertEquals("1801.00", post("/get_bal", "usr", "4").getString("rc_bal"));
        final LinearLayout recent = (LinearLayout) screen.findViewById(R.id.pre_recent);
        await(() -> recent.getChildCount() == 1);
        assertEquals("9840012345", ((TextView) recent.getChildAt(0).findViewById(R.id.rc_num)).getText().toString());
        assertEquals("SUCCESS", ((TextView) recent.getChildAt(0).findViewById(R.id.rc_stat)).getText().toString());
        // A successful recharge adds the number to the recent list and clears the number field.
        assertEquals("", text(screen, R.id.pre_mob_no));

        // repeat it from the recent list
        recent.getChildAt(0).findViewById(R.id.root).performClick();
        assertEquals("9840012345", text(screen, R.id.pre_mob_no));
        assertEquals("199.00", text(screen, R.id.pre_amnt));
    }

    @Test
    public void formErrorsAndServerRefusal() throws Exception {
        PrepaidActivity screen = prepaid();
        type(screen, R.id.pre_mob_no, "98400");
        screen.findViewById(R.id.pre_rc).performClick();
        // A five-digit number fails the length check before any operator is needed.
        assertEquals("Enter Valid Mobile Number", error(screen, R.id.pre_mob_no));
        type(screen, R.id.pre_mob_no, "9111111111");   // a series nobody knows: no operator
        screen.findViewById(R.id.pre_rc).performClick();
        assertEquals("Select the Operator", error(screen, R.id.pre_optr));
        // The plan button also needs an operator, but it uses different wording from the recharge
        // button.
        screen.findViewById(R.id.plan).performClick();
        assertEquals("Select Operator", error(screen, R.id.pre_optr));

        // Retailer 5 has 20.00 in the main wallet, too little for a 199 recharge.
        signIn("9000000005", "retail@123");
        final PrepaidActivity poor = open(PrepaidActivity.class);
        type(poor, R.id.pre_mob_no, "9840012345");
        await(() -> text(poor, R.id.pre_optr).length() > 0);
        poor.findViewById(R.id.pre_rc).performClick();
        // Once a number and operator are filled, an empty amount is the error that stops the
        // recharge.
        assertEquals("Enter Recharge Amount", error(poor, R.id.pre_amnt));
        type(poor, R.id.pre_amnt, "199");
        poor.findViewById(R.id.pre_rc).performClick();
        // The refusal names the balance and leaves it unchanged.
        assertEquals("Insufficient Main Wallet Balance. Your balance is 20.00", sweetText(poor));
        assertEquals("20.00", post("/get_bal", "usr", "5").getString("rc_bal"));
    }

    @Test
    public void operatorAndCirclePickedByHand() throws Exception {
        PrepaidActivity screen = prepaid();
        // Touching the operator field with no number asks for the number instead of opening the
        // picker.
        touch(screen.findViewById(R.id.pre_optr));
        assertEquals("Enter or select Mobile Number", error(screen, R.id.pre_mob_no));
        type(screen, R.id.pre_mob_no, "9111111111");
        touch(screen.findViewById(R.id.pre_optr));
        // With a number typed, the operator grid is started for a result and is built by hand from
        // that intent.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        final PrepaidOperatorActivity grid = Robolectric.buildActivity(PrepaidOperatorActivity.class, pick).setup().get();
        final GridView operators = (GridView) grid.findViewById(R.id.pre_paid_list);
        await(() -> operators.getAdapter() != null);
        // The grid lists five operators, and position 2 is Vodafone.
        assertEquals(5, operators.getAdapter().getCount());
        View vodafone = tapRow(operators, 2);
        assertEquals("Vodafone", ((TextView) vodafone.findViewById(R.id.op_name)).getText().toString());
        // Tapping an operator shows a dialog listing circles; choosing one finishes the grid with
        // its result.
        AlertDialog circles = (AlertDialog) ShadowDialog.getLatestDialog();
        circles.getListView().performItemClick(null, 14, 14);   // Mumbai
        assertTrue(grid.isFinishing());
        // Feeding the grid's result back fills the field as "operator - circle".
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        assertEquals("Vodafone - Mumbai", text(screen, R.id.pre_optr));
    }

    /** Opens tab `position` of a plan browser and waits for its plans. */
    static RecyclerView.Adapter<?> tab(Activity browser, int position) {
        ViewPager pager = (ViewPager) browser.findViewById(R.id.plan_pager);
        pager.setCurrentItem(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The page for the chosen tab is fetched through the pager's adapter; its plan list is
        // filled from a server reply, so the list's adapter is awaited.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.plan_list);
        await(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    /** The text of a view in row `position` of a plan list, and with tap = true the row's amount button tapped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static String row(RecyclerView.Adapter adapter, int position, int id, boolean tap) {
        // Binds the row without a RecyclerView: a new LinearLayout serves as the parent, and view
        // type 0 is passed for every row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new LinearLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, position);
        if (tap)
            holder.itemView.findViewById(R.id.amnt).performClick();
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void everyPlanTabListsItsCategoryAndAPlanFillsTheAmount() throws Exception {
        final PrepaidActivity screen = prepaid();
        type(screen, R.id.pre_mob_no, "9840012345");
        await(() -> text(screen, R.id.pre_optr).length() > 0);
        screen.findViewById(R.id.plan).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The circle found by the lookup is passed to the browser as the "circle" extra.
        assertEquals("Chennai", open.getStringExtra("circle"));
        BrowsePlanActivity browser = Robolectric.buildActivity(BrowsePlanActivity.class, open).setup().get();
        // Best Offer, Full Talktime, Top Up, 3G/4G, Rate Cutter, SMS, Roaming, COMO, FRC
        String[] first = {"Unlimited calls, 1.5 GB/day for 28 days", "Talktime of Rs 500", "Talktime of Rs 7.47", "5 GB data",
                "Local calls at 30p/min", "200 local and national SMS", "Free incoming calls in roaming",
                "Unlimited calls, 1 GB and 300 SMS", "First recharge: unlimited calls, 2 GB/day"};
        // counts[i] is the number of plans expected on tab i, paired with that tab's first plan
        // text in first[i].
        int[] counts = {2, 2, 2, 2, 1, 1, 1, 1, 1};
        for (int i = 0; i < first.length; i++) {
            RecyclerView.Adapter<?> plans = tab(browser, i);
            assertEquals("tab " + i, counts[i], plans.getItemCount());
            // Tab 0 shows its main text in the talk_time view, while the other tabs use detail.
            assertEquals("tab " + i, first[i], row(plans, 0, i == 0 ? R.id.talk_time : R.id.detail, false));
        }
        // Tapping the second Full Talktime plan closes the browser, and its amount, 1000, lands in
        // the amount field.
        row(tab(browser, 1), 1, R.id.detail, true);
        assertTrue(browser.isFinishing());
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        assertEquals("1000", text(screen, R.id.pre_amnt));
    }

    /** Contacts with one person, for the contact picker's answer. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A phone-number query gets one row holding the number in the data1 column.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                phones.addRow(new Object[]{"+919840012345"});
                return phones;
            }
            // Any other query, such as the one for the picked contact's own row, gets one person
            // with id 7 who has a phone number.
            MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            people.addRow(new Object[]{"7", "1"});
            return people;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactFillsTheNumber() throws Exception {
        // Registers the provider under the contacts authority so that the screen's contact queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        final PrepaidActivity screen = prepaid();
        screen.findViewById(R.id.contact).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked contact's Uri ends in 7, the id the provider reports.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The provider's "+919840012345" appears as "9840012345", and that number then starts the
        // operator lookup.
        assertEquals("9840012345", text(screen, R.id.pre_mob_no));
        await(() -> text(screen, R.id.pre_optr).equals("Airtel - Chennai"));
    }

    @Test
    public void contactsAskedForAgainAfterARefusal() throws Exception {
        PrepaidActivity prepaid = prepaid();
        DataCardActivity dataCard = open(DataCardActivity.class);
        // Both screens share the same contact-button rule: with READ_CONTACTS not granted and a
        // rationale flagged, tapping asks for it again.
        for (Activity screen : new Activity[]{prepaid, dataCard}) {
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
            screen.findViewById(R.id.contact).performClick();
            assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        }
    }

    @Test
    public void outOfServiceRechargeAndOperatorsSayWhy() throws Exception {
        final PrepaidActivity screen = prepaid();
        type(screen, R.id.pre_mob_no, "9840012345");
        await(() -> text(screen, R.id.pre_optr).equals("Airtel - Chennai"));
        type(screen, R.id.pre_amnt, "199");
        down();
        screen.findViewById(R.id.pre_rc).performClick();
        // With the backend failing, the recharge reports HTTP 503.
        assertTrue(failure().contains("503"));
        touch(screen.findViewById(R.id.pre_optr));
        // The operator grid loads its list when it starts, so building it is enough to make the
        // failing call.
        Robolectric.buildActivity(PrepaidOperatorActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        assertEquals("com.android.volley.ServerError", failure());
    }

    @Test
    public void planBrowserLeftBeforeItsPlansFail() throws Exception {
        prepaid();
        down();
        // The browser is opened directly with the operator and circle extras the prepaid screen
        // would send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowsePlanActivity.class)
                .putExtra("operator", "Airtel").putExtra("circle", "Chennai");
        ActivityController<BrowsePlanActivity> browser = Robolectric.buildActivity(BrowsePlanActivity.class, intent).setup();
        ViewPager pager = (ViewPager) browser.get().findViewById(R.id.plan_pager);
        ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.refresh).performClick();
        // The browser is torn down before its failing reply can be handled.
        browser.pause().stop().destroy();
        // Waits at most five seconds, in 10 ms steps, until the main looper has work queued.
        // idle() then delivers that work to the destroyed page, and the test passes if nothing
        // throws.
        for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; )
            Thread.sleep(10);   // the failure is on its way to the page that is gone
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dataCardRechargeWithItsPlans() throws Exception {
        signIn("9000000004", "retail@123");
        final DataCardActivity screen = open(DataCardActivity.class);
        type(screen, R.id.data_num, "7000012345");
        // A data-card number is looked up the same way, here filling "Reliance Jio - Mumbai".
        await(() -> text(screen, R.id.pre_optr).equals("Reliance Jio - Mumbai"));
        screen.findViewById(R.id.plan).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        DatacardPlanActicity browser = Robolectric.buildActivity(DatacardPlanActicity.class, open).setup().get();
        // Both data-card tabs list the same first plan.
        for (int i = 0; i < 2; i++)
            assertEquals("6 GB data", row(tab(browser, i), 0, R.id.detail, false));
        // Tapping the first plan's amount on tab 0 returns 61, which is then recharged.
        row(tab(browser, 0), 0, R.id.detail, true);
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        assertEquals("61", text(screen, R.id.data_amnt));
        screen.findViewById(R.id.data_rc).performClick();
        assertTrue(sweetText(screen).startsWith("Recharge of Rs 61.00 for 7000012345 is successful"));
        final LinearLayout recent = (LinearLayout) screen.findViewById(R.id.data_recent);
        await(() -> recent.getChildCount() == 1);
        JSONObject balance = post("/get_bal", "usr", "4");
        // The 61 comes out of rc_bal, which then reads 1939.00.
        assertEquals("1939.00", balance.getString("rc_bal"));
    }
}
