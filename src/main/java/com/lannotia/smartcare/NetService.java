/*
 * Watches connectivity changes while running as a job or started service, and warns the user when
 * Wi-Fi sits behind a captive portal. Starting registers a broadcast receiver for connectivity
 * changes and a network callback for cellular and Wi-Fi. onDestroy unregisters both and clears the
 * PROACTIVE_START preference. On each change, if PROACTIVE_STATE is not set and Wi-Fi is connected
 * or connecting, an AsyncTask probes a fixed HTTP URL that should answer 204. Any other result
 * triggers a second probe plus TCP pings; a 302 then posts notification 1, and anything else
 * cancels it, as does leaving Wi-Fi.
 */
package com.lannotia.smartcare;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.lannotia.smartcare.sandra.Executor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

/**
 * JobService that watches connectivity changes and performs the Captive network check.
 *
 */
public class NetService extends JobService {



    private static final String TAG = "NetService";

    private Executor executor;

    /**
     * Overwritten with the receiver's context on every broadcast before the preference check reads
     * it.
     */
    private Context mContext = null;
    /**
     * Kept so onDestroy can unregister the same instance it registered; null means no start path
     * has run yet.
     */
    private NetWorkChangeReceiver netWorkChangeReceiver = null;
    /**
     * Same pairing rule as the receiver: disable must receive the instance that enable registered.
     */
    private ConnectionStateMonitor connectionStateMonitor = null;

    /**
     * Runs the probe off the main thread, because network calls on Android's main thread throw
     * NetworkOnMainThreadException; the URL parameters are ignored.
     */
    private class ExecuteNetworkCheck extends AsyncTask<URL, Integer, Boolean>
    {
        @Override
        protected Boolean doInBackground(URL... params) {
            // 0 means the request hit an IOException, and 204 means open internet; any other code
            // is treated as a possible portal.
            int rspCode = isCaptivePortal();
            if(rspCode != HttpURLConnection.HTTP_NO_CONTENT)
            {
                checkCaptiveNetwork();
            }
            else
            {
                cancelCaptiveWifiNotification();
            }

            // True whenever the captive check ran; for example both 302 and a failed request (0)
            // give true.
            return (rspCode != HttpURLConnection.HTTP_NO_CONTENT);
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(Long result) {

        }
    }

    public class NetWorkChangeReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            mContext = context;
            // The check runs only while PROACTIVE_STATE is unset or false; once it is true, every
            // connectivity change is ignored.
            if(ProActiveUtil.getProactiveAlert(mContext)==false) {

                final ConnectivityManager cm =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // With no active network nothing is done, so a notification already shown stays
                // up.
                if (activeNetwork != null) {
                    NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // Wi-Fi counts even while still connecting; a probe that fails at that stage
                    // returns 0 and still goes through checkCaptiveNetwork.
                    boolean isWifi = (mWifi != null && mWifi.isConnectedOrConnecting());

                    if(isWifi) {
                        // Queued with no URL arguments, which doInBackground does not use.
                        new ExecuteNetworkCheck().execute();
                    }
                    else
                    {
                        // Any non-Wi-Fi active network removes the captive notification.
                        cancelCaptiveWifiNotification();
                    }
                }
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG,"onStartJob");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        netWorkChangeReceiver = new NetWorkChangeReceiver();
        registerReceiver(netWorkChangeReceiver, filter);
        connectionStateMonitor = new ConnectionStateMonitor();
        connectionStateMonitor.enable(this);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG,"onStopJob");
        // Returning false asks the scheduler not to reschedule the job when the system stops it.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        netWorkChangeReceiver = new NetWorkChangeReceiver();
        registerReceiver(netWorkChangeReceiver, filter);

        connectionStateMonitor = new ConnectionStateMonitor();
        connectionStateMonitor.enable(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // The null checks cover a destroy that happens before either start path has registered
        // anything.
        if(netWorkChangeReceiver != null)
        {
            unregisterReceiver(netWorkChangeReceiver);
        }

        if(connectionStateMonitor != null)
        {
            connectionStateMonitor.disable(this);
        }

        super.onDestroy();
        // After this, getProactiveAlertStart returns false.
        ProActiveUtil.UpdateProactiveAlertStart(NetService.this, false);
    }

    ///<summary>
    //Function checkCaptiveNetwork() is called to check captive portal by making http Get request to  google.com/generate_204

    public void checkCaptiveNetwork()
    {

        String server = "www.carrier.example";
        int port = 443;
        int timeoutSeconds = 1;
        // Issues a fresh probe instead of reusing the caller's code, so the decision below
        // reflects the state at this moment.
        int respCode = isCaptivePortal();

        // TCP connect to port 443 with a 1-second timeout; the second host is tried only when the
        // first connect fails and returns 0.
        int value = doTcpPing(server, port, timeoutSeconds);
        if (value == 0) {
            server = "status.carrier.example";
            doTcpPing(server, port, timeoutSeconds);

        }

        // Only a 302 redirect posts the notification; 0, 200 or any other code cancels
        // notification 1.
        if(respCode==HttpURLConnection.HTTP_MOVED_TEMP)
        {
            sendNotification();
        }
        else
        {
            cancelCaptiveWifiNotification();
        }

    }



    /**
     * Returns 1 when a TCP connection to ip:port opens within socketTimeout seconds, else 0; for
     * example, 1 becomes a 1000 ms connect timeout. Any exception, including a failed host-name
     * lookup, yields 0, and the finally block closes the socket on every path.
     */
    private int doTcpPing(String ip, int port, int socketTimeout) {

        Socket socket = null;
        int value = 0;

        try {
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(ip, port);

            // Connect
            socket.connect(socketAddress, (socketTimeout * 1000));
            if (socket.isConnected()) {
                value = 1;

                socket.close();

            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }

        return value;
    }

    ///<summary>
    ///Function open Http connection and return the response code.
    ///The server responds back with a 204 if there is no captive, returns 302 if captive e-portal exists.
    private int isCaptivePortal() {
        // Redirects are disabled so a portal's 302 comes back as-is instead of being followed to
        // its login page.
        String mUrl = "http://clients3.google.com/generate_204";

        HttpURLConnection urlConnection = null;
        int responseCode = 0;
        try {
            URL url = new URL(mUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // The no-cache headers and setUseCaches(false) keep a stored 204 from hiding a portal.
            urlConnection.addRequestProperty("Cache-Control", "max-age=0");
            urlConnection.addRequestProperty("Cache-Control", "no-cache");
            urlConnection.setInstanceFollowRedirects(false);
            // The connect and read timeouts bound the wait to about 20 seconds before an
            // IOException is thrown.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setUseCaches(false);

            // getInputStream sends the request; for 4xx and 5xx codes it throws, so those codes
            // come back as 0, not as themselves.
            urlConnection.getInputStream();
            return urlConnection.getResponseCode();
        } catch (IOException e) {
            // 0 stands for any I/O failure, such as a timeout or no route.
            return responseCode;
        } finally {
            // disconnect runs on both the return path and the catch path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    ///<summary>
    ///Cancel the notificaiton with 'id'
    private void cancelCaptiveWifiNotification() {

        NotificationManager nManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != nManager) {
            // Id 1 is the id sendNotification posts with; cancelling when nothing is shown has no
            // effect.
            nManager.cancel(1);
        }

    }

    ///<summary>
    ///Show notification if http get request returns  302,
    private void sendNotification() {
        // create the custom expanded view

        RemoteViews bigView = new RemoteViews(getPackageName(), R.layout.view_expanded_notification);

        Intent captiveNotification = new Intent(this, com.lannotia.smartcare.NetReceiver.class);
        captiveNotification.setAction("captive");
        // The expanded view's left button broadcasts action "captive" to NetReceiver; request code
        // 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
        bigView.setOnClickPendingIntent(R.id.left_button, PendingIntent.getBroadcast(this, 0, captiveNotification, PendingIntent.FLAG_UPDATE_CURRENT));

        // create the collapsed view
        RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.view_collapsed_notification);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "channel-01";
        String channelName = "Channel Name";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Notification channels exist only from Android O; below that, NotificationCompat ignores
        // the channel id given to the builder.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);

        }



        // Shares id 1 with cancelCaptiveWifiNotification, so a new post replaces the notification
        // already shown.
        int id = 1;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon_notify)
                .setContentTitle("Wi-Fi connection")
                .setContentText("Tap here to get connected through your browser.")
                .setAutoCancel(true)
                .setContentIntent(
                        PendingIntent.getActivity(
                                this,
                                0,
                                new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("http://carrier.example")), 0))
                .setCustomContentView(smallView)
                .setCustomBigContentView(bigView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());


        notificationManager.notify(id, builder.build());


    }


    /**
     * Network callback for cellular or Wi-Fi networks; every override either is empty or only
     * calls the base class, so the captive check never depends on it.
     */
    public class ConnectionStateMonitor extends ConnectivityManager.NetworkCallback {

        final NetworkRequest networkRequest;

        public ConnectionStateMonitor() {
            // A request with two transport types matches a network that has either one.
            networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
        }

        /**
         * Registering with the system keeps callbacks coming until disable is called with this
         * same instance.
         */
        public void enable(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerNetworkCallback(networkRequest, this);
        }

        /**
         * Unregistering an instance that was never registered throws IllegalArgumentException,
         * which is why onDestroy checks for null first.
         */
        public void disable(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(this);
        }

        @Override
        public void onAvailable(Network network) {
        }


        @Override
        public void onLost(Network network) {
            super.onLost(network);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
        }

        @Override
        public void onNetworkResumed(Network network) {
            super.onNetworkResumed(network);
        }

        @Override
        public void onNetworkSuspended(Network network) {
            super.onNetworkSuspended(network);
        }

        @Override
        public void onPreCheck(Network network) {
            super.onPreCheck(network);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
        }
    }
}
