/*
 * Caches Typeface objects loaded from assets by file name so each font is created once; the
 * singleton uses double-checked locking on a volatile field.
 */
package com.quavatro.cyvozo.mechanism.typeface;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
	private Map<String,Typeface> typefaces = new HashMap<String, Typeface>();
	private volatile static TypefaceCache instance;
	
	public static TypefaceCache getInstance(){
		if (instance == null) {
			synchronized (TypefaceCache.class) {
				if (instance == null) {
					instance = new TypefaceCache();
				}
			}
		}
		return instance;
	}
	
	public Typeface getTypeface(AssetManager asset, String ttfName) {
		Typeface typeface = null;
		// Returns null for an empty name or, on a cache miss, for a null AssetManager; a cached
		// face is returned even when asset is null.
		if(TextUtils.isEmpty(ttfName)){
			return typeface;
		}
		typeface = typefaces.get(ttfName);
		if (typeface!=null) {
			return typeface;
		}
		
		if(asset == null){
			return typeface;
		}
		
		typeface = Typeface.createFromAsset(asset, ttfName);
		if (typeface != null) {
			putTypeface(ttfName, typeface);
		}
		return typeface;
	}

	public void putTypeface(String ttfName, Typeface typeface) {
		typefaces.put(ttfName, typeface);
	}
}
