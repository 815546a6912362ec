/*
 * Turns an incoming Parse push into a system notification. onReceive parses the JSON in the
 * com.parse.Data extra into a title, a message and an optional image URL, all held in fields. If
 * both title and message are present, it calls goAsync and starts GetLargeIconBitmap. That task
 * downloads and decodes the image off the main thread. Its onPostExecute then posts the
 * notification through generateNotification and finishes the pending result. Because these steps
 * share state through the fields, generateNotification relies on onReceive having set context,
 * title and alert first.
 */
package com.garrelin.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.garrelin.android.activities.GoogleMapActivity;
import com.garrelin.android.utils.SharedPreferenceManager;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Handles push notifications received from the server
 * <p/>
 * Broadcast receiver is used to handle these
 */
public class PushReceiver extends BroadcastReceiver {

    SharedPreferenceManager sharedPreferenceManager;

    Bitmap largeIconBitmap;

    NotificationCompat.Builder builder;

    /**
     * Fixed at 1, so every push posts under the same id and replaces the notification already
     * shown instead of adding another.
     */
    int mNotificationId = 1;

    String title;

    String alert;

    Uri notifySound;

    /**
     * Stays null when the payload has no usable image, which makes the background task skip the
     * download.
     */
    URL url;

    Intent resultIntent;

    Context context;

    /**
     * Keeps the broadcast alive until the notification is posted, so the process is not ended
     * while the icon downloads.
     */
    PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.context = context;
            //Extracting the message from the incoming notification
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            Log.i("Notif", "The notif json is " + json);
            // Keys are read in order inside one try. A missing "image" key throws only after title
            // and alert are set, so the notification still posts without a large icon. A missing
            // "title" throws before either is set, so on a fresh receiver both stay null and the
            // method returns below.
            title = json.getString("title");
            alert = json.getString("message");
            String urlString = json.getString("image");

            // An empty string counts as no image; a malformed URL throws inside the try and leaves
            // url null.
            if (!TextUtils.isEmpty(urlString)) {
                url = new URL(urlString);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A payload without a title or message posts nothing.
        if (title == null || alert == null) {
            return;
        }
        // goAsync is called before onReceive returns; the PendingResult is finished only in
        // onPostExecute, after the notification is posted.
        pendingResult = goAsync();
        new GetLargeIconBitmap().execute();
    }

    private class GetLargeIconBitmap extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            // Returns null when there is no URL or the download fails; BitmapFactory.decodeStream
            // also returns null for data it cannot decode.
            Bitmap bitmap = null;
            if (url != null) {
                try {
                    // try-with-resources closes the stream even when decoding throws.
                    try (InputStream inputStream = url.openConnection().getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed download still posts the notification, just without a large icon.
            if (bitmap != null) {
                largeIconBitmap = bitmap;
            }
            generateNotification();
            // Called after generateNotification, so the broadcast stays alive until the
            // notification has been handed to the NotificationManager.
            pendingResult.finish();
        }
    }

    /**
     * Sends the count as the "notification_count" extra on an "update_notification_count"
     * broadcast, reaching any receiver registered for that action.
     */
    static void updateNotificationCount(Context mContext, int notificationCount) {
        Intent updateIntent = new Intent("update_notification_count");
        updateIntent.putExtra("notification_count", notificationCount);
        mContext.sendBroadcast(updateIntent);
    }


    private void generateNotification() {
        notifySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        if (largeIconBitmap != null) {
            builder.setLargeIcon(largeIconBitmap);
        }
        builder.setContentText(alert);
        builder.setContentTitle(title);
        builder.setSound(notifySound);
        builder.setAutoCancel(true);
        builder.setColor(Color.parseColor("#BB4C4D"));
        // BigTextStyle shows the whole message when the notification is expanded, while the
        // collapsed view shows the content text.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(alert);
        builder.setStyle(style);
        // Tapping opens GoogleMapActivity; request code 0 with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent for every push rather than creating a new one each time.
        resultIntent = new Intent(context, GoogleMapActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        // Added to the builder's flags, so FLAG_AUTO_CANCEL from setAutoCancel stays.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mNotificationId allows you to update the notification later on.
        mNotificationManager.notify(mNotificationId, notification);
    }

    private Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }
}
