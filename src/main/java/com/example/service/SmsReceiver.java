/*
 * Turns an incoming SMS broadcast into one call with sender, text and time. onReceive drops other
 * actions and unreadable or empty messages, and joins the bodies of all parts. It takes the sender
 * and timestamp from the first part and splits the sender with the default country code setting.
 * The parts go to onSmsReceived, which does nothing here and is meant to be overridden.
 */
package com.example.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.example.util.PhoneActions;

import java.util.Date;

/**
 * Reads an incoming SMS (sender and text) and hands it to the subclass with the sender split into
 * national number and country code.
 */
public abstract class SmsReceiver extends BroadcastReceiver {

    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if (!ACTION_SMS_RECEIVED.equals(intent.getAction()))
            return;
        SmsMessage[] messages;
        try {
            // Errors while reading the message parts are logged and the broadcast is dropped.
            messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        } catch (Exception e) {
            Log.d("SmsReceiver", "unreadable sms: " + e);
            return;
        }
        if (messages == null || messages.length == 0 || messages[0] == null)
            return;

        // A multipart SMS arrives as several parts, and the first one supplies the sender and
        // timestamp for all.
        String sender = messages[0].getOriginatingAddress();
        StringBuilder text = new StringBuilder();
        // Bodies are appended in order, and null parts or bodies are skipped.
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null)
                text.append(message.getMessageBody());
        }
        long time = messages[0].getTimestampMillis();
        // A timestamp of 0 or less is replaced by the current time.
        Date date = time > 0 ? new Date(time) : new Date();

        // Index 0 is passed as the number and index 1 as the country code.
        String[] split = CallerInfoClient.splitNumber(sender,
                PhoneActions.getValue(context, "param_valid_defaultcountry_code"));
        onSmsReceived(context, split[0], split[1], text.toString(), date);
    }

    /**
     * Does nothing by default.
     */
    protected void onSmsReceived(Context context, String number, String cc, String message, Date date) {
    }
}
