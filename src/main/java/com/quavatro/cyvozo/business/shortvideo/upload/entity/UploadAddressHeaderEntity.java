/*
 * Serializable wrapper around a string map of headers for an upload address.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.entity;

import java.io.Serializable;
import java.util.HashMap;

public class UploadAddressHeaderEntity implements Serializable{
    
    public HashMap<String, String> map = new HashMap<String, String>();
}
