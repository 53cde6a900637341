/*
 * Data source backed by XML files bundled under mockdata/ on the class path. Each fetch opens its
 * fixed resource and runs the matching parser from AbstractDataSource, ignoring the device id, KPI
 * group id and untriggered flag. Feedback is only printed to standard output.
 */
package com.lanvera.selfcare.impl.datasource;

import com.lanvera.selfcare.api.AlertFeedback;
import com.lanvera.selfcare.impl.datasource.model.AlertsResponse;
import com.lanvera.selfcare.impl.datasource.model.SummaryResponse;
import com.lanvera.selfcare.impl.datasource.model.UsageDetailList;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class MockDataSource extends AbstractDataSource {

	private static final String SUMMARY_FILE = "CustomerExperience_14DayAggregate.xml";
	private static final String META_DATA_FILE = "GetMetaData.xml";
	private static final String ALERTS_FILE = "GetAlerts.xml"; 
	
	private InputStream loadMockResource(String fileName){
		// The name is resolved from the class loader's root with the mockdata/ prefix, so the
		// files must be packaged at that path.
		return getClass().getClassLoader().getResourceAsStream("mockdata/"+fileName);
	}

	@Override
	public UsageDetailList fetchAlerts(String deviceId, boolean returnUntriggered) throws IOException, XmlPullParserException {
		return parseAlertsResponse(loadMockResource(ALERTS_FILE));
	}

	@Override
	public AlertsResponse fetchMetaData() throws IOException, XmlPullParserException {
		return parseMetaData(loadMockResource(META_DATA_FILE));
	}

	@Override
	public SummaryResponse fetchSummaryData(String kpiId, String deviceId) throws IOException, XmlPullParserException {
		return parseSummaryData(loadMockResource(SUMMARY_FILE));
	}

	@Override
	public void sendFeedback(AlertFeedback feedback, String deviceID){
		// The message uses the feedback object's toString.
		System.out.println("For device:"+deviceID+", send feedback:"+feedback);
	}
	
}
