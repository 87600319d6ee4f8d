/*
 * Holds a URI string paired with an int token, both set by the constructor.
 */
package com.quavatro.cyvozo.business.imchat.event;

public class UriToken {
    public UriToken(String uri,int token){
        this.uri = uri;
        this.token = token;
    }

    public String uri;
    public int token;
}
