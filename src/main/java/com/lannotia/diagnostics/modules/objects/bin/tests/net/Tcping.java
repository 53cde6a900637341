/*
 * Classifies connectivity by combining a captive-portal check with a TCP connect test, and reports
 * the class through the command callback as a DOUBLE. execute first requests the generate_204 URL
 * without following redirects. It then tries a TCP connection to the server and port from the ping
 * arguments, retrying once if that fails. The pair of results maps to 2 (204 and connected), 1
 * (302, with or without a connection) or 0 (no HTTP response and no connection). Any other pair,
 * such as 204 with no connection, gives -1.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.net;

import android.os.SystemClock;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.PingArgsData;
import com.lannotia.messages.datatype.DOUBLE;
import com.lannotia.tools.IToolService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

public class Tcping extends ExecuteSyncOnlyDMObject {

    public Tcping(IToolService toolService, Node parent) {
        super(toolService, parent);

    }

    @Override
    public void execute(String caseId, short sessionId, CommandResult.ICommandCallback callback, DataRecord args)
            throws Exception {

        double pingRtt = -1;

        PingArgsData pingArgs=args.getData(PingArgsData.class);

        // Neither check throws on a network failure; each reports failure as 0, which feeds the
        // case mapping below.
        int respCode= isCaptivePortal();
        int value =  doTcpPing(pingArgs.server,pingArgs.port,pingArgs.timeoutSeconds);
        // Only a failed first attempt is retried, and only once, so one transient connect failure
        // does not count as no connectivity.
        if(value == 0){
            value =  doTcpPing(pingArgs.server,pingArgs.port,pingArgs.timeoutSeconds);
        }

        if(respCode == 204 && value== 1){ // Scenario 1     // Http success + ping success => No captive + Good connectivity => good internet
            pingRtt = 2;  // no captive // good internet

        }else if(respCode == 302 && value== 1){ // Scenario 2    // Http redirect + ping success => captive + Good connectivity => can't accept
            pingRtt = 1; // captive // can't accept

        }else if(respCode == 0 && value== 0){  // Scenario 3    // Http failed + ping failure => No captive + no connectivity =>can't accept
            pingRtt = 0; // no captive // can't accept

        }else if( respCode == 302 && value== 0){  // Scenario 4    // Http redirect + ping failure => captive + no connectivity => can't accept
            pingRtt = 1;                         // captive + can't accept

        }

        DataRecord dataRecord = new DataRecord(DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
        DOUBLE pingDouble=new DOUBLE();
        if (!Double.isNaN(pingRtt)) {
            pingDouble.setData(pingRtt);
        } else {
            pingDouble.setData((double) -1);
        }
        dataRecord.setData(DOUBLE.class,pingDouble);
        callback.onCommandCompleted(sessionId, CommandResult.createCompleted(dataRecord));

    }


    private int doTcpPing(String ip, int port, int socketTimeout){
        Socket socket=null;
        // value stays 0 for any exception from address resolution or connect, including a timeout.
        int value = 0;
        try {
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(ip, port);
            // The timeout is given in seconds and converted to milliseconds; a timeoutSeconds of 0
            // gives the connect no time limit.
            socket.connect(socketAddress, socketTimeout * 1000);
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


    private int isCaptivePortal() {
        HttpURLConnection urlConnection = null;
        String mUrl="http://clients3.google.com/generate_204";
        int resp=0;
        try {

            URL url = new URL(mUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            // Both Cache-Control values and setUseCaches(false) keep a cached reply from standing
            // in for a live probe.
            urlConnection.addRequestProperty("Cache-Control", "max-age=0");
            urlConnection.addRequestProperty("Cache-Control", "no-cache");

            // Redirects are not followed, so a portal's redirect surfaces as 302 instead of the
            // status of the page it points to.
            urlConnection.setInstanceFollowRedirects(false);

            //both connect timeout and read timeout are set to 10 seconds.
            urlConnection.setConnectTimeout(10* 1000);
            urlConnection.setReadTimeout(10* 1000);
            urlConnection.setUseCaches(false);

            final long timeBeforeConnect = android.os.SystemClock.elapsedRealtime();
            // Reading the input stream forces the request; an error status or a network failure
            // throws IOException, which yields 0.
            urlConnection.getInputStream();
            final long timeAfterConnect = android.os.SystemClock.elapsedRealtime();
            long timeUsed = timeAfterConnect - timeBeforeConnect;

            return urlConnection.getResponseCode();

        } catch (IOException e) {

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return resp;
    }



}
