/*
 * Base for data sources: subclasses fetch alerts, meta data and summary data and send feedback,
 * while this class caches the meta data and provides three static XML pull parsers that turn
 * response streams into model objects. getMetaData builds the cached MetaData once, on first use,
 * by converting the AlertsResponse from fetchMetaData. Alert entries become AlertDefs, and each
 * query becomes a QueryDef plus a map of its KPI definitions. clearCache swaps in an empty
 * MetaData, so the next getMetaData fetches again. Each parser walks events in one loop, keeps the
 * text of the latest TEXT event and does most of its work on end tags.
 */
package com.lanvera.selfcare.impl.datasource;

import com.lanvera.selfcare.api.AlertFeedback;
import com.lanvera.selfcare.api.KPI;
import com.lanvera.selfcare.api.SelfCareSDKException;
import com.lanvera.selfcare.api.SummaryRow;
import com.lanvera.selfcare.api.Type;
import com.lanvera.selfcare.api.meta.AlertDef;
import com.lanvera.selfcare.api.meta.KPIDef;
import com.lanvera.selfcare.api.meta.MetaData;
import com.lanvera.selfcare.api.meta.QueryDef;
import com.lanvera.selfcare.impl.datasource.model.AlertDetail;
import com.lanvera.selfcare.impl.datasource.model.AlertsResponse;
import com.lanvera.selfcare.impl.datasource.model.Alert2;
import com.lanvera.selfcare.impl.datasource.model.KeyValue;
import com.lanvera.selfcare.impl.datasource.model.NameValue;
import com.lanvera.selfcare.impl.datasource.model.SummaryResponse;
import com.lanvera.selfcare.impl.datasource.model.UsageDetail;
import com.lanvera.selfcare.impl.datasource.model.UsageDetailList;
import com.lanvera.selfcare.impl.datasource.model.UsageRow;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AbstractDataSource {

	/**
	 * Volatile so that the unsynchronized first check sees the write made inside the lock by
	 * another thread.
	 */
	private volatile boolean metaDataInitialized = false;
	private MetaData metaData = new MetaData();
	private Object initLock = new Object();
	
	private final void initMetaData(){
		// Double-checked locking: the outer check avoids taking the lock once loaded, and the
		// inner check stops a thread that waited on the lock from fetching a second time.
		if(!metaDataInitialized){
			synchronized(initLock){
				if(!metaDataInitialized){
					System.out.println("Start init...");
					// These are the live collections of the current MetaData, so the loop below
					// fills the object that getMetaData returns.
					Map<String,AlertDef> alertDefs = metaData.getAlertDefs();
					List<QueryDef> queryDefs = metaData.getQueryDefs();
					Map<String,Map<String,KPIDef>> queryIDToKPIMap = metaData.getQueryIDToKPIMap();
					try{
						
						List<AlertDef> tmpAlertDefs = new LinkedList<AlertDef>();
						
						AlertsResponse mdResp = fetchMetaData();

						// Each NameValue comes from an alert tag, with its id as name and its
						// description attribute as value. A repeated id replaces the earlier
						// AlertDef in the map.
						for(NameValue nv : mdResp.getDetails()) {
							AlertDef ad = new AlertDef();
							ad.setId(nv.getName());
							ad.setDescription(nv.getValue());
							tmpAlertDefs.add(ad);
							alertDefs.put(nv.getName(), ad);
						}
							
						// Each Alert2 is one query element. Its details carry the summaryElement
						// id as key, the name text as value, the eleValueType text as label and
						// the description text as kind, which map to the KPI id, name, type and
						// description.
						for(Alert2 alert : mdResp.getAlerts()) {
							QueryDef qDef = new QueryDef();
							qDef.setId(alert.getName());
							qDef.setDescription(alert.getMessage());
							queryDefs.add(qDef);
							Map<String,KPIDef> qKPIDefs = new HashMap<String,KPIDef>();
							for (AlertDetail detail : alert.getDetails()) {
								KPIDef kpi = new KPIDef();
								kpi.setId(detail.getKey());
								kpi.setName(detail.getValue());
								kpi.setType(detail.getLabel());
								kpi.setDescription(detail.getKind());
								qKPIDefs.put(detail.getKey(), kpi);								
							}
							// A repeated query id replaces the earlier KPI map, while queryDefs
							// keeps both QueryDefs.
							queryIDToKPIMap.put(alert.getName() ,qKPIDefs);
						}
												
					}catch(Exception e){
						// The flag stays false, so the next getMetaData call tries to fetch again.
						// The exception leaves getMetaData without any throws clause, which only
						// compiles because SelfCareSDKException is unchecked.
						metaDataInitialized = false;
						e.printStackTrace();
						throw new SelfCareSDKException("Error retrieving Alert definitions from server", e);
					}
					// Set only after every collection is filled, so a thread that passes the outer
					// check sees complete data.
					metaDataInitialized = true;
					System.out.println("Finish meta data initialization");
				}
			}
		}
	}
	
	public final MetaData getMetaData(){
		initMetaData();
		return metaData;
	}
	
	/**
	 * Drops the cached meta data so that the next request retrieves it again.
	 */
	public final void clearCache(){
		// The next getMetaData sees false and loads into the fresh object; MetaData instances
		// returned earlier keep their old contents.
		metaDataInitialized = false;
		metaData = new MetaData();
	}
	
	public abstract UsageDetailList fetchAlerts(String deviceId, boolean returnUntriggered) throws IOException, XmlPullParserException;
	
	/**
	 * Retrieves the meta data: the alert definitions and the KPI definitions of each query.
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 */
	public abstract AlertsResponse fetchMetaData() throws IOException, XmlPullParserException;
	
	public abstract SummaryResponse fetchSummaryData(String kpiGroupId, String deviceId) throws IOException, XmlPullParserException;
	
	public abstract void sendFeedback(AlertFeedback feedback, String deviceID);
	
	
	/**
	 * Tag and attribute names; tags are compared case-insensitively.
	 */
	private static String summaryRowTag		= "summaryRow";
	private static String kpiTag			= "kpi";
	private static String idAttribute		= "id";
	private static String binTag			= "bin";
	
	
	/**
	
	from the provided stream, read in the summary data and return that 
	as an object model.
	
	<kpi id='AVGCALLTD' type='Int'>
		<value>0</value>
	</kpi>
	<kpi id='AVGCELLTD' type='Int'/>
	<kpi id='DCLOCNOTIFY' type='Histogram'>
		<histogram>
			<bin id='0'><value>2764</value></bin>
			<bin id='10'><value>0</value></bin>
			<bin id='20'><value>0</value></bin>
			<bin id='2147483647'><value>0</value></bin>
		</histogram>
	</kpi>

	
	*/
	public static SummaryResponse parseSummaryData(InputStream in) throws IOException, XmlPullParserException {
		
		SummaryResponse response = new SummaryResponse();
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();

		// A null encoding lets the parser detect the encoding from the stream.
		xpp.setInput(in, null);
		int eventType = xpp.getEventType();

		String  text = null;
		// text of the last closed value element
		String  value = null;

		// Only one row, KPI, histogram and bin are tracked at a time, so nested elements of the
		// same kind overwrite each other.
		SummaryRow 		summaryRow 		= null;
		KPI 			kpi 			= null;
		String 			attr 			= null;
		Map<String,String> histogram 	= null;
		KeyValue 		bin 			= null;
		String 			binKey			= null;
			
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			String tag = xpp.getName();
			
			switch (eventType) {
			
				case XmlPullParser.START_TAG:
	
					if ( tag.equalsIgnoreCase(summaryRowTag) ) { 
						summaryRow	=  new SummaryRow();
					}
					else if ( tag.equalsIgnoreCase(kpiTag) ) { 
						kpi = new KPI();
						
						kpi.setId(xpp.getAttributeValue(null, idAttribute ));
						
						kpi.setName(xpp.getAttributeValue(null, "name" ));
				
						attr = xpp.getAttributeValue(null, "type" );
						if ( attr != null) {
							// Set only when a type attribute is present; otherwise the KPI keeps
							// its default type.
							Type type = Type.fromString(attr);
							kpi.setType(type);
						}
						
					}
					else if ( tag.equalsIgnoreCase(histogramTag) ) { 
						// LinkedHashMap keeps the bins in document order, so the example above
						// gives the string "{0=2764, 10=0, 20=0, 2147483647=0}".
						histogram = new LinkedHashMap<String,String>();
					}
					else if ( tag.equalsIgnoreCase(binTag) ) { 
						bin = new KeyValue();
						bin.setKey( xpp.getAttributeValue(null, idAttribute ) );
					}	
					else if ( tag.equalsIgnoreCase("key") ) { 
						binKey = xpp.getAttributeValue(null, idAttribute );
					}
					
					break;
					
				case XmlPullParser.TEXT:
					// Whitespace between tags also arrives as TEXT, so text is only meaningful
					// when read at the end tag of the element it belongs to.
					text = xpp.getText();
					break;
					
				case XmlPullParser.END_TAG:
					if ( tag.equalsIgnoreCase(summaryRowTag) ) {
						// A row is added only when its end tag is reached.
						response.getRows().add(summaryRow);
					}
					else if ( tag.equalsIgnoreCase(kpiTag) ) {
						
						if (kpi != null) {
					
							// A histogram KPI already got its value when its histogram closed, so
							// the last bin's value does not replace it. A KPI with no value child,
							// such as AVGCELLTD, keeps a null value because value was reset after
							// the previous KPI.
							if (kpi.getValue()==null) {
								kpi.setValue(value);	
							}
						}
						if ( summaryRow!= null) {
							// KPIs outside a summaryRow are not stored; within a row, a repeated
							// id is handed to addKPI again.
							summaryRow.addKPI(kpi.getId(), kpi);
						}
						
						value = null;
						
					}
					else if ( tag.equalsIgnoreCase(histogramTag) ) { 
						
						// The KPI value becomes the map's string form.
						kpi.setValue( histogram.toString() );
						histogram = null;
					}
					else if ( tag.equalsIgnoreCase("value") ) {
						value = text;
					}
					else if ( tag.equalsIgnoreCase("key") ) { 
						
						if ( summaryRow!= null) {
							// The key element's id attribute is paired with the value read just
							// before it.
							summaryRow.addQueryKey(binKey, value);
						}
						value = null;
					}
					else if ( tag.equalsIgnoreCase(binTag) ) { 
						
						if (histogram != null) {
							// Bins outside a histogram are ignored. Each bin takes the value text
							// that precedes its end tag.
							bin.setValue(value);
							histogram.put(bin.getKey(), bin.getValue());
						}
						
					}
					
					break; //case
			
			} //switch
			   
			//DO NEXT
			eventType = xpp.next();
		   
		}
		
		return response;		
	}

	

	
	/**
	 * The description name serves both the description element of a summary element and the
	 * description attribute of a query or alert.
	 */
	private static String queriesTag				= "queries";
	private static String queryTag					= "query";
	private static String nameTag					= "name";
	private static String typeAttribute				= "type";
	private static String queryDescriptionTag		= "description";
	private static String summaryElementTag			= "summaryElement";
	private static String eleValueTypeTag			= "eleValueType";
	private static String messageTag				= "message";
	private static String paramTag					= "param";
	private static String faultSignatureTag			= "faultSignature";
	private static String alertDescriptionTag		= "description";
	private static String triggeredTag				= "triggered";
	private static String alertTag					= "alert";
	private static String histogramTag				= "histogram";
	private static String dimensionTag				= "dimension";
	private static String keyTag					= "key";
	private static String valueTag					= "value";
	private static String categoryTag				= "category";


	/**
	
	from the provided stream, read in the meta data and return that 
	as an object model: each query with its summary elements (id attribute,
	name, description and eleValueType children) and the alerts with their
	id and description attributes.
	
	 * @throws IOException 
	 * @throws XmlPullParserException 
	
	*/
	
	
	public static AlertsResponse parseMetaData(InputStream in) throws XmlPullParserException, IOException {
		
		AlertsResponse metaData = new AlertsResponse();
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();

		xpp.setInput(in, null);
		int eventType = xpp.getEventType();

		String  text = null;

		Alert2 		alert 		= null;
		AlertDetail 	kpi			= null;
		String 			elementKey	= null;
		String 			messageLabel= null; 
		String 			messageDescription = null;
		boolean inHistogram = false;
		
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			String tag = xpp.getName();
			
			switch (eventType) {
			
				case XmlPullParser.START_TAG:
	
				// The queries wrapper needs no action.
				if ( tag.equalsIgnoreCase(queriesTag) ) { 
				}
				else if ( tag.equalsIgnoreCase(queryTag) ) { 
					
					alert = new Alert2();
					// A query's id attribute becomes the Alert2 name, its name attribute becomes
					// the type, and its description attribute becomes the message.
					alert.setName(xpp.getAttributeValue(null, idAttribute ));
					alert.setType(xpp.getAttributeValue(null, nameTag ));
					alert.setMessage(xpp.getAttributeValue(null, alertDescriptionTag ));
					
				}
				else if ( tag.equalsIgnoreCase(summaryElementTag) ) { 
					
					kpi =  new AlertDetail();
					kpi.setKey(xpp.getAttributeValue(null, idAttribute ));

				}
				else if ( tag.equalsIgnoreCase(alertTag) ) { 
					
					// An alert tag adds a detail wherever it appears, independent of the current
					// query.
					NameValue nv = new NameValue();
					nv.setName(xpp.getAttributeValue(null, idAttribute ));
					nv.setValue(xpp.getAttributeValue(null, alertDescriptionTag ));
					metaData.addDetail( nv );

				}
				else if ( tag.equalsIgnoreCase("histBin") ) { 
						// Marks that the next closing name tag belongs to a histogram bin, not to
						// the summary element.
						inHistogram = true;
					
				}
				
				break;
			case XmlPullParser.TEXT:
				text = xpp.getText();
				break;
			case XmlPullParser.END_TAG:
				if ( tag.equalsIgnoreCase(queriesTag) ) { 
					
				}
				else if ( tag.equalsIgnoreCase(queryTag) ) { 
					
					// The query is added only at its end tag, after all its summary elements.
					metaData.addAlert(alert);
				}
				else if ( tag.equalsIgnoreCase(summaryElementTag) ) { 
					
					// The name, description and eleValueType texts were collected as their child
					// elements closed. They are applied here and cleared, so the next summary
					// element does not inherit them.
					kpi.setKind(messageDescription);
					kpi.setValue(elementKey);
					kpi.setLabel(messageLabel);
					messageDescription = null;
					elementKey = null;
					messageLabel = null;
							
					alert.addDetail(kpi);
					
				}
				else if ( tag.equalsIgnoreCase(nameTag) ) { 
					 
					// a name closing inside a histogram bin must not
					// overwrite the element key
					
					if(inHistogram){
						// Exactly one name is skipped for each histBin opened.
						inHistogram = false;
					}else{
						elementKey = text;	
						
					}
				}		
				else if ( tag.equalsIgnoreCase(queryDescriptionTag) ) { 
					 
					messageDescription = text;					
				}
				else if ( tag.equalsIgnoreCase(eleValueTypeTag) ) { 
					
					messageLabel = text;
					
				}
				
				break; //case
			
		} //switch
		   
		//DO NEXT
		eventType = xpp.next();
		   
		}
		
		return metaData;	
	}
	
	
	/**
	
	from the provided stream, read in the alerts with their parameters,
	dimensions and fault signatures and return them as an object model.
	
	*/
	
	
	/////////////////////////////////////////////
	//			GetAlerts					   //
	/////////////////////////////////////////////
	
	public static UsageDetailList parseAlertsResponse( InputStream in) throws IOException, XmlPullParserException{
		UsageDetailList response = new UsageDetailList();
		// paramType records which container is open (alert, dimension or faultSignature) and is
		// reset to "" when a dimension, fault signature or alert closes; value and param elements
		// use it to route their text.
		String paramType = "";
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();

		xpp.setInput(in, null);
		int eventType = xpp.getEventType();

		String  text = null;


		UsageRow 	faultSignature 	= null;
		UsageDetail alert = null;
		String key = null;
		String value = null;
		String dimension = null;
		String alertID = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			String tag = xpp.getName();
			
			switch (eventType) {
			
				case XmlPullParser.START_TAG:
					// Message  -> title
					// Triggered -> flagged
					if ( tag.equalsIgnoreCase(alertTag) ) { 
						
						paramType = alertTag;
						// The id is kept aside and set on the UsageDetail when the alert closes.
						alertID = xpp.getAttributeValue(null, idAttribute);
						alert = new UsageDetail();
						
					}
					else if ( tag.equalsIgnoreCase(paramTag) ) { 
						key = xpp.getAttributeValue(null, "name");
					}
					else if ( tag.equalsIgnoreCase(dimensionTag) ) { 
						paramType = dimensionTag;
						key = xpp.getAttributeValue(null, idAttribute);
					}
					else if ( tag.equalsIgnoreCase(faultSignatureTag) ) { 
						paramType = faultSignatureTag;
						faultSignature =  new UsageRow();
						faultSignature.setName(xpp.getAttributeValue(null, idAttribute));
						
					}
					break;
					
				case XmlPullParser.TEXT:
					text = xpp.getText();
					break;
					
				case XmlPullParser.END_TAG:

					if ( tag.equalsIgnoreCase(messageTag) ) {
						alert.setTitle(text);
					}
					else if ( tag.equalsIgnoreCase(triggeredTag) ) {
						// Boolean.parseBoolean gives true only for "true" in any letter case; any
						// other text, or null, gives false.
						alert.setFlag(Boolean.parseBoolean(text));
					}
					else if ( tag.equalsIgnoreCase("value")) {
						// A value inside a dimension becomes the dimension text; any other value
						// is held for the next closing param.
						if (paramType.equals(dimensionTag)) {
							dimension = text;
						} else {
							value = text;
						}
					}
					else if ( tag.equalsIgnoreCase(paramTag) ) {
						// Params inside a fault signature go into its row values; all others,
						// including params after a dimension has closed, go to the alert.
						if (paramType.equals(faultSignatureTag))
							faultSignature.putValue(key, value);
						else
							alert.addParam(key, value);
					}
					else if ( tag.equalsIgnoreCase(dimensionTag) ) {
						paramType = "";
						// Dimension text is reset so the next dimension cannot reuse it.
						alert.addOrderedParam(key, dimension);
						dimension = null;
					}
					else if ( tag.equalsIgnoreCase(alertTag) ) { 
						paramType = "";
						alert.setName(alertID);
						response.addUsageDetail(alert);
					}
					else if (tag.equalsIgnoreCase("description")) {
						// The text of any closing description element becomes the title of the
						// current fault signature.
						faultSignature.setTitle(text);
					}
					else if ( tag.equalsIgnoreCase(faultSignatureTag) ) {
						paramType = "";
						alert.addRow(faultSignature);
					}
					
					break;
			
			} //switch
			   
			//DO NEXT
			eventType = xpp.next();
		   
		}
		

		return response;		
	}
	
		
		
}
