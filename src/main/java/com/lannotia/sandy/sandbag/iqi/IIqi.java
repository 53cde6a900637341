/*
 * Declares the operations an IIqi implementation supplies: a shutdown count, two alert queries and
 * feedback on alerts.
 */
package com.lannotia.sandy.sandbag.iqi;

import com.lannotia.sandy.sandbag.BooleanResult;

public interface IIqi {
    int ShutDownCount();
    boolean[] GetAlerts( String []ids, String started, String completed);
    BooleanResult GetAlerts( String packageName);
    BooleanResult AlertFeedback( String []alertIds, boolean isUseful, boolean dismissed);
}
