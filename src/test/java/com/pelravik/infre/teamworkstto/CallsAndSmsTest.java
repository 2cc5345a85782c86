package com.pelravik.infre.teamworkstto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.object.ContactData;
import com.example.service.BeforeCallStartDialog;
import com.example.service.CallEndDialogService;
import com.example.service.CallReceiver;
import com.example.service.DisplayCallDialogueActivity;
import com.example.util.ContactPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The system's call and SMS broadcasts, the overlays, the notifications and the popup screen. */
@RunWith(RobolectricTestRunner.class)
public class CallsAndSmsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestPhone.install();
        // The user is signed in with country code "91". Broadcast numbers carry +91 and come back
        // without it.
        TestPhone.signIn("91", "9812300200", "Carl", "Caller");
        // The saved contacts the overlays and notifications take names from.
        ContactPrefs.saveContactsJson(app, new Gson().toJson(Arrays.asList(TestPhone.saved("Priya Shah", "9812300201"),
                TestPhone.saved("Meera Iyer", "9812300203"), TestPhone.saved("Neha Joshi", "9812300205"))));
        // Settings.canDrawOverlays reports true, so the overlay services can add the windows these
        // tests look for.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Whether the phone was last told that a call rings: ending it then makes a missed call. */
    private boolean ringing;

    @After
    public void endTheCall() throws Exception {
        // This is read before phoneState, because phoneState overwrites it.
        boolean missed = ringing;
        // Every test ends with the phone idle, so no call state carries into the next test.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // A ringing call that ends is a missed call. Notification 55 is the missed-call
        // notification.
        if (missed) {
            // the missed call's lookup answers before the next test starts
            TestPhone.waitFor(() -> notification(55) != null);
        }
    }

    /** The broadcast the phone sends when the call state changes. */
    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        // The number is attached only when given, as for the idle state at teardown.
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        // The receiver runs on the main looper, so idling delivers the broadcast before the caller
        // looks.
        shadowOf(getMainLooper()).idle();
        // This is set after sending, so it always reflects the last state sent.
        ringing = state.equals(TelephonyManager.EXTRA_STATE_RINGING);
    }

    private Intent startedService(Class<?> type) {
        // Each started-service intent is consumed, so intents before the match are gone, and null
        // means none of this type was started.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Whether the service was asked to stop since the last look. */
    private boolean stopped(Class<?> type) {
        boolean found = false;
        // Every stop is drained even after a match, so the next call only sees stops made after
        // this one.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            found |= intent.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    /** The window manager's view holding the given control, or null. */
    private View window(int id) {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // A window is told apart by a control that only it holds. The first window holding the
        // control wins.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(manager)).getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private static String extra(Notification notification, String key) {
        // A missing notification gives "" rather than null, so waitFor predicates can call equals
        // while a lookup is pending.
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void aRingingSavedNumberShowsTheOverlayWithItsNameUntilClosed() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919812300201");
        Intent start = startedService(BeforeCallStartDialog.class);
        assertNotNull(start);
        // The +91 prefix is stripped from the number and passed separately as "cc".
        assertEquals("9812300201", start.getStringExtra("number"));
        assertEquals("91", start.getStringExtra("cc"));

        // The broadcast only records the start, so the service is built from the captured intent.
        ServiceController<BeforeCallStartDialog> service =
                Robolectric.buildService(BeforeCallStartDialog.class, start).create().startCommand(0, 1);
        View overlay = window(R.id.tvLastCall);
        assertNotNull(overlay);
        assertEquals("Priya Shah", text(overlay, R.id.tvName));
        assertEquals("Idea", text(overlay, R.id.tvSimName));
        assertEquals("Pune, Maharashtra", text(overlay, R.id.tvLocation));

        // Stops made while the service was starting are drained, so the next stop seen comes from
        // the close.
        while (shadowOf(app).getNextStoppedService() != null) {
            // drop the stops made while starting
        }
        overlay.findViewById(R.id.ivClose).performClick();
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(BeforeCallStartDialog.class.getName(), stop.getComponent().getClassName());
        // The close only asks for a stop, so the test destroys the service to remove its window.
        service.destroy();
        assertNull(window(R.id.tvLastCall));

        // a second call while the overlay shows replaces it; a swipe far enough removes it and stops the service
        service = Robolectric.buildService(BeforeCallStartDialog.class, start).create().startCommand(0, 1);
        // A second start with startId 2 carries a new number while the first overlay still shows.
        service.withIntent(new Intent(start).putExtra("number", "9812300203")).startCommand(0, 2);
        assertFalse(stopped(BeforeCallStartDialog.class));
        overlay = window(R.id.tvLastCall);
        assertEquals("Meera Iyer", text(overlay, R.id.tvName));
        MainScreenTest.touch(overlay, 500);
        assertNull(window(R.id.tvLastCall));
        assertTrue(stopped(BeforeCallStartDialog.class));

        // with no saved contacts yet, the backend's name
        ContactPrefs.saveContactsJson(app, "");
        TestPhone.register("91", "9812300210", "secret1", "Gita", "Rao");
        Robolectric.buildService(BeforeCallStartDialog.class, new Intent(start).putExtra("number", "9812300210")).create().startCommand(0, 1);
        // The backend answers off the main thread, so the name is polled.
        TestPhone.waitFor(() -> text(window(R.id.tvLastCall), R.id.tvName).equals("Gita Rao"));
    }

    @Test
    public void anAnsweredCallThatEndsShowsThePopupWhereBlockAndUnblockKeepTheList() throws Exception {
        // Ringing, then off-hook, then idle is an answered call that ended. It starts the popup
        // service, not a missed-call notification, and it leaves ringing false for teardown.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919812300201");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+919812300201");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+919812300201");
        Intent start = startedService(CallEndDialogService.class);
        assertNotNull(start);
        assertEquals("9812300201", start.getStringExtra("number"));

        Robolectric.buildService(CallEndDialogService.class, start).create().startCommand(0, 1);
        View popup = window(R.id.lout_block);
        assertNotNull(popup);
        assertEquals("Priya Shah", text(popup, R.id.tvName));
        assertEquals("9812300201", text(popup, R.id.tvNumber));

        // Equality ignores the name (see DataTest), so an entry with an empty name matches the
        // blocked one.
        ContactData number = TestPhone.saved("", "9812300201");
        List<ContactData> blocked;
        popup.findViewById(R.id.lout_block).performClick();
        // Blocking asks for confirmation first, and the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the saved list and the label update before they are read.
        shadowOf(getMainLooper()).idle();
        blocked = new Gson().fromJson(ContactPrefs.getBlockedContacts(app), new TypeToken<List<ContactData>>() { }.getType());
        assertTrue(blocked.contains(number));
        assertEquals("Unblock", text(popup, R.id.tvBlock));

        // The same control unblocks once the number is blocked.
        popup.findViewById(R.id.lout_block).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        blocked = new Gson().fromJson(ContactPrefs.getBlockedContacts(app), new TypeToken<List<ContactData>>() { }.getType());
        assertFalse(blocked.contains(number));
        assertEquals("Block", text(popup, R.id.tvBlock));

        // with no saved contacts yet, the backend's name
        ContactPrefs.saveContactsJson(app, "");
        TestPhone.register("91", "9812300208", "secret1", "Lata", "Menon");
        Robolectric.buildService(CallEndDialogService.class, new Intent(start).putExtra("number", "9812300208")).create().startCommand(0, 1);
        TestPhone.waitFor(() -> text(window(R.id.lout_block), R.id.tvName).equals("Lata Menon"));
    }

    @Test
    public void aMissedCallNotifiesWithTheNameAndItsActionsCallAndMessage() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919812300203");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+919812300203");
        // The text is "name :- number", with the number without its country code.
        assertEquals("Meera Iyer :- 9812300203", extra(notification(55), Notification.EXTRA_TEXT));

        TestPhone.register("91", "9812300204", "secret1", "Kiran", "Patel");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919812300204");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+919812300204");
        // An unsaved number gets only the backend's first name.
        TestPhone.waitFor(() -> extra(notification(55), Notification.EXTRA_TEXT).equals("Kiran :- 9812300204"));

        Notification missed = notification(55);
        // Earlier starts are drained, so the next started activity comes from the action.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only the actions' activities are looked at
        }
        assertEquals("CALL BACK", missed.actions[0].title.toString());
        // Call back goes through a CallReceiver broadcast, which then starts the call.
        assertEquals(CallReceiver.class.getName(), shadowOf(missed.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        missed.actions[0].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9812300204", call.getDataString());

        // The second action opens an sms: address for the same number.
        missed.actions[1].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals("sms", message.getData().getScheme());
        assertEquals("9812300204", message.getData().getSchemeSpecificPart());
    }

    /** A GSM SMS-DELIVER PDU from an international number with UCS2 text. */
    private static byte[] smsPdu(String sender, String text) {
        String digits = sender.replaceAll("[^0-9]", "");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                       // no service centre address
        pdu.write(0x04);                       // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes.
        pdu.write(digits.length());
        pdu.write(0x91);                       // international number
        // Two digits go in each byte, the first in the low nibble, and an odd count pads the last
        // high nibble with 0xF. For example, "91" is written as 0x19.
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            pdu.write(high << 4 | low);
        }
        pdu.write(0x00);                       // protocol id
        pdu.write(0x08);                       // UCS2
        pdu.writeBytes(new byte[]{0x42, 0x10, 0x51, 0x21, 0x43, 0x00, 0x00});  // 2024-01-15 12:34:00
        // UCS2 text is written as UTF-16BE.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // For UCS2 the user data length is in bytes, so "See you at six" gives 28.
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    private void receiveSms(String sender, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[]{smsPdu(sender, text)});
        // "3gpp" makes the platform parse the PDU as GSM.
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void anSmsNotifiesWithTheSendersSavedOrKnownNameAndTheText() throws Exception {
        ComponentName smsApp = new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList");
        // An activity is registered that could show the SMS inbox, so the next assertion proves
        // that none is started.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(smsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("vnd.android-dir/mms-sms");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(smsApp, filter);
        receiveSms("+919812300205", "See you at six");
        assertNull(shadowOf(app).getNextStartedActivity());
        // 66 is the SMS notification id.
        Notification sms = notification(66);
        assertEquals("Neha Joshi", extra(sms, Notification.EXTRA_TITLE));
        assertEquals("See you at six", extra(sms, Notification.EXTRA_TEXT));

        TestPhone.register("91", "9812300206", "secret1", "Arjun", "Mehta");
        receiveSms("+919812300206", "Call me back");
        // An unsaved sender gets the backend's first name, which arrives asynchronously.
        TestPhone.waitFor(() -> extra(notification(66), Notification.EXTRA_TITLE).equals("Arjun"));
        assertEquals("Call me back", extra(notification(66), Notification.EXTRA_TEXT));

        ContactPrefs.saveContactsJson(app, "");
        TestPhone.register("91", "9812300209", "secret1", "Isha", "Verma");
        receiveSms("+919812300209", "Hello");
        TestPhone.waitFor(() -> extra(notification(66), Notification.EXTRA_TITLE).equals("Isha"));
    }

    @Test
    public void thePopupScreenShowsTheCallerAndCallsAddsOrCloses() throws Exception {
        // The number and its country code are passed separately, as the ringing broadcast passes
        // them.
        Intent saved = new Intent(app, DisplayCallDialogueActivity.class).putExtra("number", "9812300201").putExtra("cc", "91");
        DisplayCallDialogueActivity activity = Robolectric.buildActivity(DisplayCallDialogueActivity.class, saved).setup().get();
        assertEquals("Priya Shah", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Idea", ((TextView) activity.findViewById(R.id.tvSimName)).getText().toString());

        activity.findViewById(R.id.lout_call).performClick();
        // Without CALL_PHONE the tap starts nothing, and the same tap after granting starts the
        // call.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.lout_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9812300201", call.getDataString());
        activity.findViewById(R.id.ivClose).performClick();
        assertTrue(activity.isFinishing());

        // a number not saved: the backend's name and the number's carrier; add contact creates it
        TestPhone.register("91", "9812300207", "secret1", "Dev", "Malhotra");
        Intent unknown = new Intent(app, DisplayCallDialogueActivity.class).putExtra("number", "9812300207").putExtra("cc", "91");
        final DisplayCallDialogueActivity other = Robolectric.buildActivity(DisplayCallDialogueActivity.class, unknown).setup().get();
        TestPhone.waitFor(() -> ((TextView) other.findViewById(R.id.tvName)).getText().toString().equals("Dev Malhotra"));
        assertEquals("Idea", ((TextView) other.findViewById(R.id.tvSimName)).getText().toString());
        // The add-contact row shows for a number that is not saved.
        assertEquals(View.VISIBLE, other.findViewById(R.id.lout_add_contact).getVisibility());
        other.findViewById(R.id.lout_add_contact).performClick();
        Intent add = shadowOf(other).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, add.getAction());
        assertEquals("tel:9812300207", add.getDataString());

        ContactPrefs.saveContactsJson(app, "");
        final DisplayCallDialogueActivity first = Robolectric.buildActivity(DisplayCallDialogueActivity.class, unknown).setup().get();
        TestPhone.waitFor(() -> ((TextView) first.findViewById(R.id.tvName)).getText().toString().equals("Dev Malhotra"));
        // With the saved list emptied, the invite row stays hidden for a number the backend knows.
        assertEquals(View.GONE, first.findViewById(R.id.loutInviteFriend).getVisibility());
    }
}
