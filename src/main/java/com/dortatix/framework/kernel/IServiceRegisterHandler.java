package com.dortatix.framework.kernel;

import com.dortatix.framework.services.Service;

/** Takes the registration of a service under its name (ServiceManager). */
public interface IServiceRegisterHandler {
    void registerService(String serviceName, Service serviceInstance);
}
