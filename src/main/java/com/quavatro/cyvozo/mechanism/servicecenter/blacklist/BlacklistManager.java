package com.quavatro.cyvozo.mechanism.servicecenter.blacklist;

/**
 * The user module's blacklist service, registered with ServiceCenter by UserModuleInitializer.
 */
public interface BlacklistManager {
}
