/*
 * Loads the native libraries the media code depends on, either by short name or from .so files
 * found under a given directory. Both routes record the outcome in the same static flags. Each
 * loader is synchronized and returns early once an earlier load has run or succeeded. getInst
 * hands out a lazily created singleton, and isCompatibleDevice asks CpuInfo whether NEON is
 * supported.
 */
package com.quavatro.meelivevideo;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoEngine {
	private static final String TAG = "VideoEngine";
	private static VideoEngine s_Inst = null;
	public static synchronized VideoEngine getInst() {
		if(s_Inst == null) {
			s_Inst = new VideoEngine();
		}
		return s_Inst;
	}
	
    public static boolean isCompatibleDevice() {
        return CpuInfo.getInstance().isSupportNEON();
    }

    /**
     * Set before the first load in the no-arg loader, so if a load there throws, a later no-arg
     * call does not try again.
     */
    private static boolean isLibsLoaded = false;
    /**
     * Set only after every library has loaded, by either loader; the directory loader checks this
     * flag alone.
     */
    private static boolean isLibsLoadSucceeded = false;

    public static synchronized void loadLibraries() {
        if (!isLibsLoaded) {

            isLibsLoaded = true;

			// Each name maps to lib<name>.so on the app's library path and loads in the listed
			// order.
			System.loadLibrary("stlport_shared");
            System.loadLibrary("yuv");
            System.loadLibrary("cache");
			System.loadLibrary("fdk-aac");
            System.loadLibrary("ijkffmpeg");
            
			System.loadLibrary("Kronos");
			System.loadLibrary("FraunhoferAAC");
			System.loadLibrary("NetworkLinkPreference");
            System.loadLibrary("openh264");
            System.loadLibrary("zegoliveroom");
            Log.e("lzq","load audioEffect");
            System.loadLibrary("audioEffect");
            System.loadLibrary("c++_shared");
            System.loadLibrary("protobuf_lite.cr");
            System.loadLibrary("PI_iLiveBase");
            System.loadLibrary("pslstreaming");
            System.loadLibrary("SpeechEnginen");
            System.loadLibrary("ijksdl");
            System.loadLibrary("ijkplayer");


			Log.e("lzq","load MediaSdk");
			System.loadLibrary("MediaSdk");
			Log.e("lzq","load MediaSdk2");
			isLibsLoadSucceeded = true;
        }
    }


	/**
	 * Walks the tree depth-first and maps each bare file name to its absolute path. When two files
	 * share a name, the one visited later overwrites the earlier entry after a warning. A
	 * directory whose listFiles returns null is skipped.
	 */
	private static  void getFilePath(Map<String,String> map,File file){
		File[]files = file.listFiles();
		if(files != null){
			for(File f:files){
				if(f.isFile()){
					if(map.containsKey(f.getName())){
						Log.e(TAG,String.format("%s have the same name in different directory.",f.getName()));
					}
					map.put(f.getName(),f.getAbsolutePath());
				}else if(f.isDirectory()){
					getFilePath(map,f);
				}
			}
		}
	}
	/**
	 * Returns true at once if a previous load succeeded. Otherwise path must be an existing
	 * directory.
	 */
	public static synchronized boolean loadLibraries(Context context,String  path) {
		if(isLibsLoadSucceeded) return  isLibsLoadSucceeded;

		File file = new File(path);
		if(file.isFile()||!file.exists()){
			Log.e(TAG,"directoryPath not exists or is a file.");
			return false;
		}
		final Map<String, String> map = new HashMap<String, String>();
		getFilePath(map, file);

		// Reached when the directory tree holds no regular files at all.
		if(map.size()==0){
			Log.e(TAG,"map is null.");
			return false;
		}

		// The list fixes the load order; it is built with an instance initializer in an anonymous
		// ArrayList subclass.
		ArrayList<String> strings = new ArrayList<String>()
		{
			{
				add("libstlport_shared.so");
				add("libyuv.so");
				add("libcache.so");
				add("libfdk-aac.so");
				add("libijkffmpeg.so");

				add("libKronos.so");
				add("libFraunhoferAAC.so");
				add("libNetworkLinkPreference.so");
				add("libopenh264.so");
				add("libaudioEffect.so");
				add("libzegoliveroom.so");
				add("libc++_shared.so");
				add("libprotobuf_lite.cr.so");
				add("libPI_iLiveBase.so");
				add("libpslstreaming.so");
				add("libijksdl.so");
				add("libijkplayer.so");
				add("libMediaSdk.so");
			}
		};

		// Stops at the first library that is missing or fails to load. Libraries loaded before it
		// stay loaded, and neither flag is set, so a later call starts again from the top.
		for(String str:strings){
			if(!map.containsKey(str)){
				Log.e(TAG,String.format("%s not exists.",str));
				return false;
			}else{
				try {
					// System.load needs the absolute path found by getFilePath. Any Throwable,
					// including UnsatisfiedLinkError, is caught and turned into false.
					System.load(map.get(str));
				}catch (Throwable e){
					Log.e(TAG,String.format("load %s failed.",str));
					e.printStackTrace();
					return  false;
				}
			}
		}
		isLibsLoaded = true;
		isLibsLoadSucceeded = true;
		return isLibsLoaded;
	}
}
