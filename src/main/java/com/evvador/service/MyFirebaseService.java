/*
 * Receives Firebase Cloud Messaging pushes and routes each one to a handler, first by the sender
 * topic and otherwise by the numeric "id_event" field of the data payload. Each handler re-sends
 * the relevant ids inside the app as a LocalBroadcastManager broadcast with the action INTENT. The
 * order and booking handlers also post a system notification first, which opens OrdersActivity or
 * BookingActivity when tapped. The helpdesk and Sunday-payment handlers only broadcast. The order
 * notification shows a running count kept in the static numMessagesOrders, which
 * cancelOrderNotification resets when an activity clears that notification.
 */
package com.evvador.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvador.R;
import com.evvador.activities.BookingActivity;
import com.evvador.activities.OrdersActivity;
import com.evvador.utility.Debug;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MyFirebaseService extends FirebaseMessagingService {

    public static final String TAG = "MyFirebaseService";
    public static final String INTENT = "New_Order_Intent";
    /**
     * Each value is used both as the notification id and as the PendingIntent request code, so
     * orders and bookings keep separate notifications and separate pending intents.
     */
    public static final int NOTIFICATION_ORDER_ID = 5;
    public static final int NOTIFICATION_BOOKING_ID = 4;

    /**
     * Matched against the payload's id_event in onMessageReceived; the same number is also copied
     * into every broadcast so receivers can tell events apart.
     */
    public static final int EVENT_NEW_ORDER = 1;
    public static final int EVENT_NEW_BOOKING = 4;
    public static final int EVENT_HELPDESK_SOLUTION = 5;
    public static final int EVENT_HELPDESK_FOLLOWUP = 6;
    public static final int EVENT_SUNDAY_PAYMENT = 10;

    /**
     * Static, so the count survives across messages while the process lives; it becomes the number
     * shown on the single order notification and goes back to 0 in cancelOrderNotification.
     */
    public static int numMessagesOrders = 0;
    public static int numMessagesBookings = 0;

    @Override
    public void onNewToken(String token) {
        // The token is only logged; nothing is stored or sent from here.
        Debug.d(TAG, "Refreshed token: " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Debug.d(TAG, "From: " + remoteMessage.getFrom());
        try {
            // Topic names are checked before id_event, so a message whose sender contains
            // "new_order_" or "new_booking_" goes to that handler whatever its payload says; a
            // null sender throws and ends up in the NullPointerException catch below.
            if (remoteMessage.getFrom().contains("new_order_")) {
                handleNewOrder(remoteMessage);
            } else if (remoteMessage.getFrom().contains("new_booking_")) {
                handleNewBooking(remoteMessage);
            } else if (remoteMessage.getData().size() > 0) { // Check if message contains a data payload.
                // The payload map's string form is parsed back into a Gson JsonObject so fields
                // can be read with typed getters; every handler repeats this parse on its own.
                JsonObject jsonObject = new GsonBuilder().create().fromJson(remoteMessage.getData().toString(), JsonElement.class).getAsJsonObject();
                if (remoteMessage.getData().size() > 0 && jsonObject.has("id_event")) {
                    // getAsInt throws if the field is not numeric, which lands in the generic
                    // catch. Example: id_event 5 and 6 both reach handleNewHelpDesk, while an
                    // unlisted value such as 2 is dropped without any log.
                    int id_event = jsonObject.get("id_event").getAsInt();
                    if(id_event == EVENT_NEW_ORDER) {
                        Debug.d(TAG, "handleNewOrder");
                        handleNewOrder(remoteMessage);
                    } else if (id_event == EVENT_NEW_BOOKING) {
                        Debug.d(TAG, "handleNewBooking");
                        handleNewBooking(remoteMessage);
                    } else if (id_event == EVENT_HELPDESK_SOLUTION) {
                        Debug.d(TAG, "handleNewHelpDesk");
                        handleNewHelpDesk(remoteMessage);
                    } else if (id_event == EVENT_HELPDESK_FOLLOWUP) {
                        Debug.d(TAG, "handleNewHelpDesk");
                        handleNewHelpDesk(remoteMessage);
                    } else if (id_event == EVENT_SUNDAY_PAYMENT) {
                        Debug.d(TAG, "handleNewSundayPayment");
                        handleNewSundayPayment(remoteMessage);
                    }
                }
            }
        } catch (NullPointerException e) {
            Debug.e(TAG, "NullPointerException " + e.getMessage());
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * Requires id_booking in the payload and also reads id_event without a has() check, so both
     * must be present for the broadcast to go out; the notification is posted before the broadcast
     * is built.
     */
    private void handleNewBooking(RemoteMessage remoteMessage) {
        Debug.d(TAG, "handleNewBooking is called");
        if (remoteMessage.getData().size() > 0) { // Check if message contains a data payload.
            Debug.d(TAG, "Message data payload: " + remoteMessage.getData());
            JsonObject jsonObject = new GsonBuilder().create().fromJson(remoteMessage.getData().toString(), JsonElement.class).getAsJsonObject();
            if (jsonObject.has("id_booking")) {
                displayBookingNotification();
                Intent intent = new Intent(INTENT);
                intent.putExtra("id_booking", jsonObject.get("id_booking").getAsLong());
                intent.putExtra("id_event", jsonObject.get("id_event").getAsInt());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Broadcasts id_waiting_note and id_event without posting a notification; payloads lacking
     * id_waiting_note are ignored.
     */
    private void handleNewSundayPayment(RemoteMessage remoteMessage) {
        Debug.d(TAG, "handleNewSundayPayment is called");
        if (remoteMessage.getData().size() > 0) { // Check if message contains a data payload.
            Debug.d(TAG, "Message data payload: " + remoteMessage.getData());
            JsonObject jsonObject = new GsonBuilder().create().fromJson(remoteMessage.getData().toString(), JsonElement.class).getAsJsonObject();
            if (jsonObject.has("id_waiting_note")) {
                Intent intent = new Intent(INTENT);
                intent.putExtra("id_waiting_note", jsonObject.get("id_waiting_note").getAsLong());
                intent.putExtra("id_event", jsonObject.get("id_event").getAsInt());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Serves both helpdesk event codes; receivers tell solution from follow-up by the id_event
     * extra, since the intent otherwise carries only id_helpdesk.
     */
    private void handleNewHelpDesk(RemoteMessage remoteMessage) {
        Debug.d(TAG, "handleNewHelpDesk is called");
        if (remoteMessage.getData().size() > 0) { // Check if message contains a data payload.
            Debug.d(TAG, "Message data payload: " + remoteMessage.getData());
            JsonObject jsonObject = new GsonBuilder().create().fromJson(remoteMessage.getData().toString(), JsonElement.class).getAsJsonObject();
            if (jsonObject.has("id_helpdesk")) {
                Intent intent = new Intent(INTENT);
                intent.putExtra("id_helpdesk", jsonObject.get("id_helpdesk").getAsLong());
                intent.putExtra("id_event", jsonObject.get("id_event").getAsInt());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    private void handleNewOrder(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) { // Check if message contains a data payload.
            Debug.d(TAG, "Message data payload: " + remoteMessage.getData());
            JsonObject jsonObject = new GsonBuilder().create().fromJson(remoteMessage.getData().toString(), JsonElement.class).getAsJsonObject();
            if (jsonObject.has("id_order")) {
                // Cancellation defaults to false and is true only when the field's integer value
                // is exactly 1; for example "cancellation":"1" gives true, while 0, 2 or an absent
                // field give false.
                boolean cancellation = false;
                if(jsonObject.has("cancellation")) {
                    cancellation = jsonObject.get("cancellation").getAsInt() == 1;
                }
                // The notification is shown before the broadcast, and the same cancellation flag
                // picks its title and goes into the intent.
                displayOrderNotification(cancellation);
                Intent intent = new Intent(INTENT);
                intent.putExtra("id_event", jsonObject.get("id_event").getAsInt());
                intent.putExtra("id_order", jsonObject.get("id_order").getAsLong());
                intent.putExtra("cancellation", cancellation);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    protected void displayBookingNotification() {
        // Notification channels exist only from Android O; both notification kinds use the channel
        // id INTENT, so calling createNotificationChannel again reuses that channel rather than
        // adding a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(INTENT, getResources().getString(R.string.new_booking), NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            notificationChannel.setDescription(getResources().getString(R.string.stock_minimum_alert_min_detail));
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Intent viewIntent = new Intent(this, BookingActivity.class);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT reuses a pending intent with the same request code, replacing its
        // extras, and newer Android versions demand an explicit mutability flag, here
        // FLAG_MUTABLE.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(this, NOTIFICATION_BOOKING_ID, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, INTENT);
        notificationBuilder.setContentTitle(getString(R.string.new_booking));
        notificationBuilder.setContentText(getString(R.string.stock_minimum_alert_min_detail));
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_new_order);
        // The sound points at the app's raw resource through an android.resource URI built from
        // the package name and the resource id.
        notificationBuilder.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.cash_sound));
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        // Auto-cancel removes the notification once the user taps it.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(viewPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Posted under the booking notification id, so it stays separate from the order
            // notification.
            notificationManager.notify(NOTIFICATION_BOOKING_ID, notificationBuilder.build());
        }
    }

    protected void displayOrderNotification(boolean cancel) {
        // A cancellation swaps the title to the cancel string; the same title also names the
        // channel when it is created on Android O and later.
        String title = getResources().getString(R.string.new_order);
        if(cancel) {
            title = getResources().getString(R.string.cancel_1);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(INTENT, title, NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            notificationChannel.setDescription(getResources().getString(R.string.stock_minimum_alert_min_detail));
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Intent viewIntent = new Intent(this, OrdersActivity.class);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent viewPendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ORDER_ID, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, INTENT);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(getString(R.string.stock_minimum_alert_min_detail));
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_new_order);
        notificationBuilder.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.cash_sound));
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(viewPendingIntent);

        // Pre-increment, so the first order after a reset shows 1, the next 2, and so on, because
        // each new post replaces the previous one under the same id.
        notificationBuilder.setNumber(++numMessagesOrders);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ORDER_ID, notificationBuilder.build());
        }
    }

    /**
     * Static so an activity can call it without the service; resetting the counter first means the
     * next order notification starts again at 1.
     */
    public static void cancelOrderNotification(Activity activity) {
        numMessagesOrders = 0;
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ORDER_ID);
        }
    }
}
