/*
 * Covers money transfer for both the pay2All and InstantPay routes: adding senders, adding and
 * searching beneficiaries, sending money within limit and balance, and reading the report. OTPs
 * are taken from log records on the "stubs" logger by a handler attached before each test, like a
 * phone reading an SMS. Tests wait on that map and then type the code into the OTP dialog. Setup
 * that a test does not exercise, such as registering a sender or a beneficiary, is done directly
 * on the backend with post. Screens are opened with intents carrying the api, mobile number and
 * sender id they read.
 */
package com.melratix;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTransferTest extends Screens {

    /** The OTPs the stand-in sent, read from its log as a phone would read the SMS. */
    private final Map<String, String> sms = new HashMap<>();
    /**
     * Parses each log message for the SMS pattern and stores the OTP under the mobile number. A
     * later OTP for the same number overwrites the earlier one, and messages that do not match are
     * ignored.
     */
    private final Handler phone = new Handler() {
        @Override
        public void publish(LogRecord record) {
            Matcher m = Pattern.compile("SMS to (\\d+): your OTP is (\\d+)").matcher(record.getMessage());
            // find is used rather than matches, so the pattern may sit anywhere inside a longer
            // message.
            if (m.find())
                sms.put(m.group(1), m.group(2));
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void listen() throws Exception {
        // The handler must be attached before any OTP is logged, otherwise the code never reaches
        // the map.
        Logger.getLogger("stubs").addHandler(phone);
        signIn("9000000004", "retail@123");
    }

    @After
    public void stopListening() {
        // Detaching it stops this test's handler from receiving records logged by later tests.
        Logger.getLogger("stubs").removeHandler(phone);
    }

    /**
     * Builds an explicit intent for screen, with extras given as key, value pairs; with(X.class,
     * "api", "pay2All") puts one extra. The strings must come in pairs, since an odd count reads
     * past the array's end.
     */
    private static Intent with(Class<?> screen, String... extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /** The OTP dialog once it shows (again, after `before`): type the OTP and send it. */
    private static Dialog answerOtp(Dialog before, String otp) {
        // Passing the dialog answered last makes the wait skip it, because after a wrong OTP the
        // old dialog can stay the latest until the new one shows; null accepts the first dialog
        // that appears.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.otp)).setText(otp);
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The answered dialog is returned so it can be passed as before to the next call.
        return dialog;
    }

    /**
     * Makes an OTP that cannot match by adding one and wrapping within six digits: "123456" gives
     * "123457", and "999999" gives "000000".
     */
    private static String wrong(String otp) {
        return String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000);
    }

    /** A sender registered and saved for user 4 straight on the stand-in; returns its id. */
    private String sender(String api, String mobile, String name) throws Exception {
        JSONObject added = post("/mny_transfer1", "mode", "add_cus", "usr", "4", "api", api, "number", mobile, "name", name, "pin", "600001");
        // One reply shape carries senderid at the top; the other nests the id under
        // data.remitter.id.
        String id = added.has("senderid") ? added.getString("senderid") : added.getJSONObject("data").getJSONObject("remitter").getString("id");
        if (api.equals("pay2All"))
            post("/mny_transfer1", "mode", "reg_cus", "usr", "4", "api", api, "sender", id, "otp", sms.get(mobile));
        post("/mny_transfer1", "mode", "save", "usr", "4", "api", api, "number", mobile, "name", name, "sender", id);
        return id;
    }

    @Test
    public void pay2AllSenderRegisteredWithOtp() throws Exception {
        MoneyTransferActivity list = open(MoneyTransferActivity.class, with(MoneyTransferActivity.class, "api", "pay2All"));
        assertEquals("No Sender Found. Add a Sender", sweetText(list));
        confirm(list);
        list.findViewById(R.id.add_sender).performClick();
        AddSenderActivity add = next(list, AddSenderActivity.class);
        // The five-digit number fails the mobile check, then a valid number with no name fails the
        // first-name check, in that order.
        type(add, R.id.mob_no, "98111");
        add.findViewById(R.id.add_sender).performClick();
        assertEquals("Enter Valid Mobile No.", ((EditText) add.findViewById(R.id.mob_no)).getError().toString());
        type(add, R.id.mob_no, "9811122233");
        add.findViewById(R.id.add_sender).performClick();
        assertEquals("Enter First Name", ((EditText) add.findViewById(R.id.frst_name)).getError().toString());

        type(add, R.id.frst_name, "Anil");
        add.findViewById(R.id.add_sender).performClick();
        await(() -> sms.containsKey("9811122233"));
        // The first OTP is removed so that the next wait sees only the OTP sent after the wrong
        // answer.
        String first = sms.remove("9811122233");
        Dialog wrongAnswer = answerOtp(null, wrong(first));
        await(() -> sms.containsKey("9811122233"));   // a wrong OTP: the sender is asked again, with a new OTP
        // The second dialog must be one other than wrongAnswer, so the fresh OTP goes into the new
        // dialog.
        answerOtp(wrongAnswer, sms.get("9811122233"));
        assertEquals("Sender Added Successfully", sweetText(add));
        confirm(add);
        // Confirming the success message moves on to the sender list, which now holds the new
        // number.
        MoneyTransferActivity back = next(add, MoneyTransferActivity.class);
        final ListView senders = (ListView) back.findViewById(R.id.sender_list);
        await(() -> senders.getAdapter() != null && senders.getAdapter().getCount() == 1);
        assertEquals("9811122233", ((TextView) senders.getAdapter().getView(0, null, senders).findViewById(R.id.c_num)).getText().toString());
    }

    @Test
    public void instantSenderNeedsAValidPincode() throws Exception {
        AddSenderActivity add = open(AddSenderActivity.class, with(AddSenderActivity.class, "api", "InstantPay"));
        type(add, R.id.mob_no, "9811122244");
        type(add, R.id.frst_name, "Bina");
        add.findViewById(R.id.add_sender).performClick();
        // InstantPay asks for a pincode that the pay2All form did not check here. "012345" is
        // refused with "Change PinCode" and "600001" is accepted.
        assertEquals("Enter Pincode", ((EditText) add.findViewById(R.id.pin_cde)).getError().toString());
        type(add, R.id.pin_cde, "012345");
        add.findViewById(R.id.add_sender).performClick();
        assertEquals("Change PinCode", sweetText(add));
        confirm(add);
        type(add, R.id.pin_cde, "600001");
        add.findViewById(R.id.add_sender).performClick();
        await(() -> sweetText(add).equals("Sender Added Successfully"));
        confirm(add);
        assertEquals(".MoneyTransferActivity", started(add));
        // The sender is stored on the backend too, so user 4's InstantPay customer list has one
        // entry.
        assertEquals(1, post("/get_cust", "usr", "4", "api", "InstantPay").getJSONArray("data").length());
    }

    /** Fills the new-beneficiary form: bank in the searchable list, account, then verify or a typed name. */
    private static void fill(final AddBenificiryActivity add, int bank, String account) {
        final Spinner banks = (Spinner) add.findViewById(R.id.bank);
        // The bank list loads asynchronously, so the spinner has no adapter at first; draining the
        // looper after the selection lets the IFSC field follow the chosen bank.
        await(() -> banks.getAdapter() != null);
        banks.setSelection(bank);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(add, R.id.acc_no, account);
    }

    @Test
    public void beneficiariesAddedListedAndSearched() throws Exception {
        // The sender is registered on the backend first, so the test begins on the beneficiary
        // list of a known sender id.
        String sender = sender("pay2All", "9811122255", "Chitra");
        Intent intent = with(BeneficiryListActivity.class, "api", "pay2All", "mob_no", "9811122255", "sender", sender);
        BeneficiryListActivity list = open(BeneficiryListActivity.class, intent);
        assertEquals("No data found", sweetText(list));
        confirm(list);

        // a verified account is added at once
        list.findViewById(R.id.new_benificiry).performClick();
        final AddBenificiryActivity add = next(list, AddBenificiryActivity.class);
        fill(add, 0, "20012345678");
        // Choosing bank position 0 fills its IFSC code without any typing.
        assertEquals("SBIN0000001", text(add, R.id.ifsc_cde));
        add.findViewById(R.id.verify).performClick();
        // Verify fetches the account holder's name and writes it into the holder field once the
        // reply arrives.
        await(() -> text(add, R.id.acc_holder).equals("Kiran Kumar"));
        add.findViewById(R.id.add_acc).performClick();
        // Adding the beneficiary ends by starting the list screen again, which is awaited before
        // next builds it.
        await(() -> shadowOf(add).peekNextStartedActivity() != null);
        list = next(add, BeneficiryListActivity.class);
        final ListView first = (ListView) list.findViewById(R.id.beni_list);
        await(() -> first.getAdapter() != null && first.getAdapter().getCount() == 1);

        // an unchecked account waits for the OTP; an unknown one does not verify
        list.findViewById(R.id.new_benificiry).performClick();
        final AddBenificiryActivity other = next(list, AddBenificiryActivity.class);
        fill(other, 1, "777");
        other.findViewById(R.id.verify).performClick();
        // Verifying an account the backend does not know shows this message; the account and
        // holder name are then typed by hand.
        assertEquals("Your Utility Wallet Balance Low.", sweetText(other));
        confirm(other);
        type(other, R.id.acc_no, "50100987654");
        type(other, R.id.acc_holder, "Meena Iyer");
        other.findViewById(R.id.add_acc).performClick();
        // An account added without verification needs an OTP, sent to the sender's mobile, before
        // it is saved.
        await(() -> sms.containsKey("9811122255"));
        answerOtp(null, sms.get("9811122255"));
        await(() -> shadowOf(other).peekNextStartedActivity() != null);
        list = next(other, BeneficiryListActivity.class);
        final ListView both = (ListView) list.findViewById(R.id.beni_list);
        await(() -> both.getAdapter() != null && both.getAdapter().getCount() == 2);
        // Search matches the holder name regardless of case, so "meena" finds "Meena Iyer" and
        // leaves one row.
        type(list, R.id.srch_edt, "meena");
        assertEquals(1, both.getAdapter().getCount());
        assertEquals("50100987654", ((TextView) both.getAdapter().getView(0, null, both).findViewById(R.id.acc_no)).getText().toString());
    }

    @Test
    public void moneySentWithinLimitAndBalanceThenReported() throws Exception {
        // The beneficiary is set up directly: add_acc returns its id, and final_acc confirms it
        // with the latest OTP logged for the sender's mobile.
        String sender = sender("pay2All", "9811122266", "Deepak");
        String beni = post("/mny_transfer1", "mode", "add_acc", "usr", "4", "api", "pay2All", "senderid", sender, "bankcode", "SBIN",
                "account", "20012345678", "name", "Kiran Kumar").getString("beneficiaryid");
        post("/mny_transfer1", "mode", "final_acc", "usr", "4", "api", "pay2All", "beneficiaryid", beni, "otp", sms.get("9811122266"));
        BeneficiryListActivity list = open(BeneficiryListActivity.class,
                with(BeneficiryListActivity.class, "api", "pay2All", "mob_no", "9811122266", "sender", sender));
        final ListView beneficiaries = (ListView) list.findViewById(R.id.beni_list);
        await(() -> beneficiaries.getAdapter() != null);
        tapRow(beneficiaries, 0);
        final SendMoneyActivity send = next(list, SendMoneyActivity.class);
        // The balance line is filled from a server reply, so it is awaited.
        await(() -> text(send, R.id.bal).equals("Curr. Balance :₹ 10000.00"));
        assertEquals("20012345678", text(send, R.id.acc_no));

        type(send, R.id.amnt, "25000");
        send.findViewById(R.id.snd_mny).performClick();
        // pay2All caps a transfer at 20000.00, so 25000 is refused.
        assertEquals("Your Limit is : 20000.00", sweetText(send));
        confirm(send);
        type(send, R.id.amnt, "12000");
        send.findViewById(R.id.snd_mny).performClick();
        // 12000 is within the limit but above the 10000.00 utility balance.
        assertEquals("Insufficient Utility Wallet Balance. Your balance is Rs 10000.00", sweetText(send));
        confirm(send);
        type(send, R.id.amnt, "1500");
        send.findViewById(R.id.snd_mny).performClick();
        assertEquals("Transaction Success", sweetText(send));
        // The 1500 sent comes out of the utility balance, 10000.00 less 1500 leaving 8500.00, and
        // the screen reloads it.
        await(() -> text(send, R.id.bal).equals("Curr. Balance :₹ 8500.00"));
        confirm(send);
        down();
        type(send, R.id.amnt, "100");
        send.findViewById(R.id.snd_mny).performClick();
        // With the backend failing, the send reports HTTP 503.
        assertTrue(failure().contains("503"));
        open(AddBenificiryActivity.class, with(AddBenificiryActivity.class, "api", "InstantPay", "mob_no", "9811122266", "sender", sender));
        assertEquals("com.android.volley.ServerError", failure());
        // Turns the failing mode off so that the report below can load.
        server.backend().set("down", false);

        MoneyTransferReport report = open(MoneyTransferReport.class);
        final ListView rows = (ListView) report.findViewById(R.id.report_list);
        await(() -> rows.getAdapter() != null);
        // Only the 1500 transfer is listed; the refused attempts and the one made while the
        // backend was failing left no row.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Kiran Kumar", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.beni)).getText().toString());
    }

    @Test
    public void instantBeneficiaryWithOtpAndTransferWithinTheMonthlyLimit() throws Exception {
        String sender = sender("InstantPay", "9811122277", "Esha");
        Intent intent = with(AddBenificiryActivity.class, "api", "InstantPay", "mob_no", "9811122277", "sender", sender);
        final AddBenificiryActivity add = open(AddBenificiryActivity.class, intent);
        // Bank position 2 with this account verifies to a known holder.
        fill(add, 2, "000401234567");
        add.findViewById(R.id.verify).performClick();
        await(() -> text(add, R.id.acc_holder).equals("Joseph Thomas"));
        add.findViewById(R.id.add_acc).performClick();
        await(() -> sms.containsKey("9811122277"));
        Dialog wrongAnswer = answerOtp(null, wrong(sms.remove("9811122277")));
        // A wrong OTP is refused and no screen is started, so the beneficiary is not saved yet.
        assertEquals("Invalid OTP", sweetText(add));
        confirm(add);
        assertNull(shadowOf(add).peekNextStartedActivity());
        // Tapping add again sends a new OTP, which is why the first one was removed from the map.
        add.findViewById(R.id.add_acc).performClick();
        await(() -> sms.containsKey("9811122277"));
        answerOtp(wrongAnswer, sms.get("9811122277"));
        await(() -> shadowOf(add).peekNextStartedActivity() != null);
        BeneficiryListActivity list = next(add, BeneficiryListActivity.class);
        final ListView beneficiaries = (ListView) list.findViewById(R.id.beni_list);
        await(() -> beneficiaries.getAdapter() != null && beneficiaries.getAdapter().getCount() == 1);
        tapRow(beneficiaries, 0);
        final SendMoneyActivity send = next(list, SendMoneyActivity.class);
        // InstantPay shows a limit of 25000.00, higher than pay2All's 20000.00, so 26000 is
        // refused and 2000 goes through.
        assertEquals("Your Limit : ₹ 25000.00", text(send, R.id.limit));
        type(send, R.id.amnt, "26000");
        send.findViewById(R.id.snd_mny).performClick();
        assertEquals("Your Limit is : 25000.00", sweetText(send));
        confirm(send);
        type(send, R.id.amnt, "2000");
        send.findViewById(R.id.snd_mny).performClick();
        assertEquals("Transaction Success", sweetText(send));
        // The 2000 comes out of the utility wallet, which then holds 8000.00.
        assertEquals("8000.00", post("/get_bal", "usr", "4").getString("ut_bal"));
    }
}
