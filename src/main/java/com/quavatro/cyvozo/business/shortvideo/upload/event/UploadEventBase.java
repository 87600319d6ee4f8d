/*
 * Empty class that declares no fields or methods.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.event;

public class UploadEventBase {
}
