package com.dortatix.framework.services.discovery;

/** Takes the registration of a discovery method under its name (the Discovery service). */
public interface IDiscoveryMethodRegisterHandler {
    void registerDiscoveryMethod(String discoveryMethodName, DiscoveryMethod discoveryMethod);
}
