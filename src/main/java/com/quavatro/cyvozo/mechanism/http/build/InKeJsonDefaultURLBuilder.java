package com.quavatro.cyvozo.mechanism.http.build;

/**
 * The app's URL builder for requests whose params go in a JSON body (request type 1).
 */
public class InKeJsonDefaultURLBuilder extends InkeURLBuilder {
    public InKeJsonDefaultURLBuilder() {
        setRequestType((byte) 1);
    }
}
