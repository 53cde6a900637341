/*
 * Detects when the connected Wi-Fi network answers a 204 probe with some other code, and shows or
 * clears a notification that invites sign-in through a browser. Any broadcast other than "captive"
 * probes in a background task, but only when ProActiveUtil's flags allow it and Wi-Fi is
 * connected. The notification's button sends "captive" back here, which clears all of the app's
 * notifications and updates the alert state through ProActiveUtil. The context from the latest
 * onReceive is kept in a field that the task and helpers read later.
 */
package com.lannotia.smartcare;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.core.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lannotia.smartcare.sandra.Executor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

public class NetReceiver extends BroadcastReceiver {
    /**
     * Null until the first broadcast, then replaced on each one.
     */
    private Context mContext;
    private Executor executor;
    private class ExecuteNetworkCheck extends AsyncTask<URL, Integer, Boolean> {
        protected Boolean doInBackground(URL... urls){
            // Any answer other than 204, including 0 from a failed request, leads on to the fuller
            // check.
            int rspCode = isCaptivePortal();
            if (rspCode != HttpURLConnection.HTTP_NO_CONTENT) {
                checkCaptiveNetwork();
            } else {
                cancelCaptiveWifiNotification();
            }
            return (rspCode != HttpURLConnection.HTTP_NO_CONTENT);
        }

        protected void onProgressUpdate(Integer... progress){

        }

        protected void onPostExecute(Long result){

        }
    }
    public NetReceiver() {
        mContext = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // The "captive" branch is reached from the left button wired up in sendNotification.
        if (intent != null && intent.getAction().equalsIgnoreCase("captive")) {
            Handler leftHandler = new Handler(Looper.getMainLooper());
            leftHandler.post(new Runnable() {
                @Override
                public void run() {
                    NotificationManager nm=(NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                    ProActiveUtil.UpdateProactiveAlert(mContext);
                }
            });
        } else {
            if (!ProActiveUtil.getProactiveAlert(mContext)) {
                if (ProActiveUtil.isWifiProactiveAlertEnabled(mContext)) {
                    ConnectivityManager cm =
                            (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    // With no active network nothing happens, so an existing notification stays in
                    // place.
                    if (activeNetwork != null) {
                        boolean isConnected;

                        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // Wi-Fi is checked apart from the active network, so a device on mobile
                        // data with Wi-Fi down has the notification cleared.
                        isConnected = (mWifi != null) && (mWifi.isConnectedOrConnecting());

                        if (isConnected) {
                            // The probes do blocking network I/O, so they run off the main thread.
                            new ExecuteNetworkCheck().execute();
                        } else {
                            cancelCaptiveWifiNotification();
                        }
                    }
                }
            }
        }
    }

    private void checkCaptiveNetwork() {

        String testHost = "www.carrier.example";
        int port = 443;
        int tCPTimeout = 1;
        int respCode;
        int NetwConnStatus;

        // The probe is repeated so the decision uses a fresh answer. A timeout of 1 becomes a 1000
        // ms connect limit in doTcpPing.
        respCode = isCaptivePortal();
        NetwConnStatus = doTcpPing(testHost, port, tCPTimeout);

        // The second host is tried only when the first one cannot be reached.
        if (NetwConnStatus == 0) {
            testHost = "mrs.carrier.example";
            NetwConnStatus = doTcpPing(testHost, port, tCPTimeout);
        }

        // doTcpPing returns only 0 or 1, so this condition reduces to respCode not being 204.
        if ((respCode != HttpURLConnection.HTTP_NO_CONTENT && NetwConnStatus == 0)
                || (respCode != HttpURLConnection.HTTP_NO_CONTENT && NetwConnStatus == 1)) {
            // A code of 0 means the request itself failed, and then nothing is shown or cancelled.
            if (respCode != 0) {
                sendNotification();
            }
        } else {
            cancelCaptiveWifiNotification();
        }
    }
    /**
     * Returns 1 only when connect finishes within socketTimeout seconds. Any exception gives 0,
     * and the socket is closed on every path.
     */
    private int doTcpPing(String ip, int port, int socketTimeout) {
        int value = 0;
        Socket s = new Socket();
        try {
            SocketAddress socketAddress = new InetSocketAddress(ip, port);
            s.connect(socketAddress, 1000 * socketTimeout);
            if (s.isConnected()) {
                value = 1;
            }

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            // any other failure counts as unreachable
        } finally {

            try {
                s.close();
            } catch (Exception e) {

            }
        }
        return value;
    }
    private int isCaptivePortal() {
        HttpURLConnection urlConnection = null;
        String mUrl = "http://clients3.google.com/generate_204";
        int errorCode=0;
        try {
            URL url = new URL(mUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.addRequestProperty("Cache-Control", "max-age=0");
            urlConnection.addRequestProperty("Cache-Control", "no-cache");
            // Without following redirects, a 3xx reply is reported as its own code and not as the
            // code of the page it points to.
            urlConnection.setInstanceFollowRedirects(false);

            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setUseCaches(false);
            // Reading the stream sends the request; an error status that makes it throw
            // IOException yields 0.
            urlConnection.getInputStream();

            return urlConnection.getResponseCode();
        } catch (IOException e) {
            return errorCode;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
    private void cancelCaptiveWifiNotification() {
        NotificationManager nManager = (NotificationManager)mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nManager != null){
            // Id 1 matches the notify call in sendNotification.
            nManager.cancel(1);
        }
    }
    private void sendNotification() {
        RemoteViews expandedView = new RemoteViews(mContext.getPackageName(), R.layout.view_expanded_notification);
        Intent iClose = new Intent(mContext, NetReceiver.class);
        iClose.setAction("captive");
        expandedView.setOnClickPendingIntent(R.id.left_button, PendingIntent.getBroadcast(mContext, 0, iClose, PendingIntent.FLAG_UPDATE_CURRENT));
        RemoteViews collapsedView = new RemoteViews(mContext.getPackageName(),R.layout.view_collapsed_notification);
        NotificationManager notificationManager = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "channel-01";
        String channelName = "Channel Name";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Notification channels exist only from API 26; creating an existing channel id again does
        // not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Tapping the body opens a fixed http address in a viewer app, and auto-cancel then
        // removes the notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.icon_notify)
                .setContentTitle("Wi-Fi connection")
                .setContentText("Tap here to get connected through your browser.")
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, 0,
                        new Intent(Intent.ACTION_VIEW, Uri.parse("http://carrier.example")),
                        0)).setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        // Reusing id 1 makes a repeat notification replace the current one instead of stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
