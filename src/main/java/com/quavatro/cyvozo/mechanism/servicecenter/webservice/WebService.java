package com.quavatro.cyvozo.mechanism.servicecenter.webservice;

/**
 * The web module's service, registered with ServiceCenter by WebModuleInitializer.
 */
public interface WebService {
}
