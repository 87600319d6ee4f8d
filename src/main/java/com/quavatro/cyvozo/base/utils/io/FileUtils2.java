package com.quavatro.cyvozo.base.utils.io;

/**
 * The file helpers of base.utils.file.FileIO, under the name part of the callers import.
 */
public final class FileUtils2 extends com.quavatro.cyvozo.base.utils.file.FileIO {

	private FileUtils2() {
	}
}
