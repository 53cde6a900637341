/*
 * Contract for the bulletin service: list groups, page through incident summaries, fetch one
 * incident, mark it read, and manage pending notifications. Incident ids travel as the package's
 * own string type, and getPendingNotifications yields an IncidentNotification whose count fills
 * its text.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.string;

public interface IBulletins
{

    // Bulletins
    BulletinGroupListResult getBulletinGroupList();
    IncidentListResult getIncidentList( int pageNumber, int pageSize, int filters);
    IncidentResult getIncident( string incidentId);
    HttpResult markIncidentAsRead( string incidentId);

    IncidentNotification getPendingNotifications();
    NumericResult getPendingNotificationsCount();
    NumericResult getAlertNotificatinCount();
    BooleanResult clearNotifications();

    HttpResult enableNotification( DataArray<string> incidentIds);
    HttpResult disableNotification( DataArray<string> incidentIds, long timeToWait);

}
