// Stand-in for OneSignal (com.onesignal, push notifications); it is not that library.
package com.onesignal;

/** What the push service hands over when the user opens one of its notifications. */
public class OSNotificationOpenResult {
}
