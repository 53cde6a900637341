package com.lanvera.selfcare.impl;

import com.lanvera.selfcare.api.SelfCareService;
import com.lanvera.selfcare.impl.datasource.MockDataSource;

/**
 * Test-rig API Instance which can be used for developing with the
 * SDK, uses hard coded data shipped with the SDK.
 */
public final class MockSelfCareService extends AbstractSelfCareService implements SelfCareService {
	
	/**
	 * The mock data source ignores the id, so this fixed value only labels calls.
	 */
	private static String mockDeviceId = "MOCK_DEVICE_ID";
	
	public MockSelfCareService(){
		dataSource = new MockDataSource();
	}
	
	@Override
	protected final String getDeviceId(){
		return mockDeviceId;
	}
	
	@Override
	protected final String getPlainDeviceId(){
		// The mock never encrypts, so both forms are the same.
		return getDeviceId();
	}
	
}
