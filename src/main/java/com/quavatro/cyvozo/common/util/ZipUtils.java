package com.quavatro.cyvozo.common.util;

/**
 * Zip extraction, under the name some callers import.
 */
public class ZipUtils extends com.quavatro.cyvozo.common.zip.ZipUtils {
}
