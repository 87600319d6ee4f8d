package com.quavatro.cyvozo.common.file;

/**
 * The app's storage folders, under the name some callers import.
 */
public class StoragePaths extends com.quavatro.cyvozo.common.storage.StoragePaths {
}
