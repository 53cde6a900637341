/*
 * Service implementation that builds a WebServiceClient for the given app id and identifies the
 * device by its IMEI and IMSI joined with a hyphen. Whether the id sent for alerts and summary
 * data is encrypted is decided by the client's ws.encryptDeviceId property, which is read again on
 * each call. Configuration is read and replaced by casting dataSource to WebServiceClient.
 */
package com.lanvera.selfcare.impl;

import com.lanvera.selfcare.api.SelfCareSDKException;
import com.lanvera.selfcare.api.SelfCareService;
import com.lanvera.selfcare.impl.util.CredentialCodec;
import com.lanvera.selfcare.impl.datasource.WebServiceClient;

import java.util.Properties;

/**
 * Implementation of SelfCareService interface that talks to IQ.Agent SC WebServices.
 */
public class SelfCareServiceWS extends AbstractSelfCareService implements SelfCareService {

	private String IMEI;
	private String IMSI;

	public SelfCareServiceWS(String appId, String imei, String imsi){
		this.IMEI = imei;
		this.IMSI = imsi;
		dataSource = new WebServiceClient(appId);
	}
	
	public Properties getConfigProperties() throws SelfCareSDKException{
		try{
			return ((WebServiceClient)dataSource).loadConfigProperties();
		}catch(Exception e){
			throw new SelfCareSDKException("Error loading configuration.",e);
		}
	}

	/**
	 *
	 * @return "IMEI-IMSI", or its encrypted form if encryption is enabled
	 */
	@Override
	protected String getDeviceId() {
		String deviceId = null;
		// Only the exact string "true" enables encryption; "TRUE" or a missing property, which
		// defaults to "false", sends the plain id. If the configuration fails to load, the
		// SelfCareSDKException propagates out of this method.
		if("true".equals(getConfigProperties().getProperty("ws.encryptDeviceId", "false"))){
			// getBytes uses the platform default charset.
			byte[] rawDeviceId = (IMEI+"-"+IMSI).getBytes();
			deviceId = new CredentialCodec().encrypt(rawDeviceId);
		}else{
			deviceId = IMEI+"-"+IMSI;
		}
		return deviceId;
	}
	
	@Override
	protected String getPlainDeviceId(){
		// For example, imei "A" and imsi "B" give "A-B".
		return IMEI+"-"+IMSI;
	}
	
	public void setConfigurationProperties(Properties cfgProps) throws SelfCareSDKException{
		try{
			((WebServiceClient)dataSource).updateConfig(cfgProps);
		}catch(Exception e){
			throw new SelfCareSDKException("Error loading configuration.",e);
		}
	}
	
}
