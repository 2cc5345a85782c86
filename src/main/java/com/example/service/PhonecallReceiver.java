package com.example.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.example.util.PhoneActions;

import java.util.Date;

/**
 * Works out from the system's call broadcasts when a call rings, goes out, is missed or ends, and
 * hands the number (split into national number and country code) to the subclass.
 */
public abstract class PhonecallReceiver extends BroadcastReceiver {

    public static final String ACTION_NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
    /**
     * Custom actions for calling back or messaging the number given in the "num" extra.
     */
    public static final String ACTION_CALL_BACK = "com.call";
    public static final String ACTION_MESSAGE = "com.message";

    // The phone's last call state and the call it belongs to; a new receiver is made for every broadcast
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static boolean outgoingReported;
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This broadcast comes before OFFHOOK. Setting outgoingReported keeps the OFFHOOK branch
        // from reporting the same call a second time.
        if (ACTION_NEW_OUTGOING_CALL.equals(action)) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            isIncoming = false;
            callStartTime = new Date();
            if (savedNumber != null) {
                outgoingReported = true;
                String[] split = split(context, savedNumber);
                onOutgoingCallStarted(context, split[0], split[1]);
            }
        } else if (ACTION_CALL_BACK.equals(action) || ACTION_MESSAGE.equals(action)) {
            String num = intent.getStringExtra("num");
            try {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Clears notification 55 before acting; that id has to match the one the
                // notification was shown with.
                manager.cancel(55);
            } catch (Exception e) {

            }
            if (num != null && !num.equals("")) {
                if (ACTION_CALL_BACK.equals(action))
                    PhoneActions.call(context, num);
                else
                    PhoneActions.sendMessage(context, num);
            }
        } else {
            String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Broadcasts with no state, or with an unknown one, are ignored.
            if (stateStr == null)
                return;
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            int state;
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr))
                state = TelephonyManager.CALL_STATE_RINGING;
            else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr))
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr))
                state = TelephonyManager.CALL_STATE_IDLE;
            else
                return;
            onCallStateChanged(context, state, number);
        }
    }

    public void onCallStateChanged(Context context, int state, String number) {
        Log.d("PhonecallReceiver", "state " + lastState + " -> " + state);
        // The static fields last only as long as the process; after a restart lastState is IDLE
        // again.
        if (lastState == state) {
            // the phone may send a state twice, the number only the second time
            if (state == TelephonyManager.CALL_STATE_RINGING && savedNumber == null && number != null) {
                savedNumber = number;
                String[] split = split(context, savedNumber);
                onIncomingCallStarted(context, split[0], split[1], callStartTime);
            }
            return;
        }
        // RINGING then IDLE is a missed call, RINGING, OFFHOOK, IDLE is an incoming call ended,
        // and IDLE, OFFHOOK, IDLE is an outgoing call ended.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                outgoingReported = false;
                callStartTime = new Date();
                savedNumber = number;
                if (number != null) {
                    String[] split = split(context, number);
                    onIncomingCallStarted(context, split[0], split[1], callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    // a call going out; after RINGING it is an answered incoming call
                    isIncoming = false;
                    // Keeps the start time set by the outgoing broadcast. A new one is taken only
                    // when that broadcast did not report the call.
                    if (callStartTime == null || !outgoingReported)
                        callStartTime = new Date();
                    if (!outgoingReported) {
                        outgoingReported = true;
                        // Without the outgoing broadcast savedNumber is null here, and the call is
                        // reported with a null number.
                        String[] split = split(context, savedNumber);
                        onOutgoingCallStarted(context, split[0], split[1]);
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Falls back to this broadcast's number when none was saved.
                String[] split = split(context, savedNumber != null ? savedNumber : number);
                if (lastState == TelephonyManager.CALL_STATE_RINGING)
                    onMissedCall(context, split[0], split[1]);
                else if (isIncoming)
                    onIncomingCallEnded(context, split[0], split[1]);
                else
                    onOutgoingCallEnded(context, split[0], split[1]);
                // Cleared so the next call starts with no number, direction or start time.
                savedNumber = null;
                isIncoming = false;
                outgoingReported = false;
                callStartTime = null;
                break;
        }
        // Updated only after the switch, so the branches above still see the previous state.
        lastState = state;
    }

    /** {national number, country code}; the number is null when the phone did not give it. */
    private String[] split(Context context, String number) {
        String defaultCc = PhoneActions.getValue(context, "param_valid_defaultcountry_code");
        if (number == null)
            return new String[]{null, CallerInfoClient.splitNumber(null, defaultCc)[1]};
        return CallerInfoClient.splitNumber(number, defaultCc);
    }

    protected void onIncomingCallStarted(Context context, String number, String cc, Date start) {
    }

    protected void onOutgoingCallStarted(Context context, String number, String cc) {
    }

    protected void onIncomingCallEnded(Context context, String number, String cc) {
    }

    protected void onMissedCall(Context context, String number, String cc) {
    }

    protected void onOutgoingCallEnded(Context context, String number, String cc) {
    }

    public abstract boolean isContactSaved(Context context, String phoneNumber);
}
