package com.lanvera.selfcare.api;

import com.lanvera.selfcare.impl.MockSelfCareService;
import com.lanvera.selfcare.impl.SelfCareServiceWS;

/**
 * Factory for the SelfCare service
 */
public class SelfCareServiceFactory {

    /**
     * Create a real instance.
     */
    public static SelfCareService getInstance(String appId, String imei, String imsi) {
        // The app id, IMEI and IMSI are handed unchanged to the web-service implementation.
        return new SelfCareServiceWS(appId, imei, imsi);
    }


    /**
     * Create a mock instance
     */
    public static SelfCareService getMockInstance(String msisdn) {
        // Returns a new MockSelfCareService on every call.
        return new MockSelfCareService();
    }
}
