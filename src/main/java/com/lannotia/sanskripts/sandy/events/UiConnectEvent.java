package com.lannotia.sanskripts.sandy.events;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.string;

import java.net.HttpURLConnection;

public class UiConnectEvent {

    public class Out {            }

    public class In {
        
        int sessionWait = 5000;
        int maxAttempts = 60;
    }

    public int run(IRuntimeContext ctx, In args, Out out ) {        

        if ( !ctx.isDebugEnabled() ) {

            string handle = new string("");

            int i=0;
            // Sleeps sessionWait ms before each of at most maxAttempts counted fetches: 60 × 5000
            // ms is about 5 minutes. A call that throws is not counted, so it is retried without
            // using up an attempt.
            while (i < args.maxAttempts && !Thread.currentThread().isInterrupted())  {

                try  {
                    // wait before each attempt to fetch the session handle
                    Thread.sleep( args.sessionWait );
                    handle = ctx.getEnrollment().getSessionHandle();
                    // only attempts that got this far are counted
                    i++;
                    if ( handle != null && handle.value.length() > 0 ) {
                        break;
                    }
                } catch ( Exception e ) {
                }
            }

            // A null or empty handle means no connection is made; HTTP_OK is returned either way.
            if ( handle != null && handle.value.length() > 0 ) {
                ctx.getConnector().connect( handle );
            }

            return HttpURLConnection.HTTP_OK;            
        }

        BooleanResult result = new BooleanResult();
        result.value = false;
        return HttpURLConnection.HTTP_OK; 
    }
}
