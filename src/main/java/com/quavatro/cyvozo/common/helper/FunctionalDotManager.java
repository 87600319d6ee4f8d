/*
 * Keeps a show or hide flag for each feature id, for the green dots in the function center,
 * persisted as one JSON object in preferences. loadDotStates fills the in-memory map from the
 * stored string, and isDotShown reads that map with true as the default. setDotShown updates one
 * id, then rewrites and commits the whole map. The shared instance comes from getInstance and is
 * created on first use.
 */
package com.quavatro.cyvozo.common.helper;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

/**
 * <b>功能:</b>功能中心小绿点管理器<br/>
 */
public class FunctionalDotManager
{
    private static FunctionalDotManager instance;
    private HashMap<String, Boolean> dotStates;
    
    public FunctionalDotManager()
    {
        dotStates = new HashMap<String, Boolean>();
    }
    
    public static FunctionalDotManager getInstance()
    {
        if(instance == null)
        {
            instance = new FunctionalDotManager();
        }
        return instance;
    }
    
    public void loadDotStates()
    {
        String states = PreferenceManager.getInstance().getString("FUNCTIONAL_CENTER_DOT_INFO", null);
        if(!TextUtils.isEmpty(states))
        {
            // The map is cleared only when something is stored, and entries parsed before a JSON
            // error are kept.
            dotStates.clear();
            
            try {
                // A stored value such as {"a":true,"b":false} restores two entries.
                JSONObject jsonObject = new JSONObject(states);
                Iterator<String> keys = jsonObject.keys();
                while(keys.hasNext())
                {
                    String key = keys.next();
                    boolean value = jsonObject.getBoolean(key);
                    dotStates.put(key, value);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
    
    /**
     * 
     * 返回小绿点的状态
     * @param id
     * @return 保存的状态，未保存时为true
     */
    public boolean isDotShown(String id)
    {
        boolean result = true;//未保存时默认为true
        
        try {
            // For an unknown id get() returns null and unboxing it throws NullPointerException,
            // which is caught, so result keeps its default of true.
            result = dotStates.get(id);
        } catch (Throwable e) {
            Logger.errorThrowable(e, "");
        }
        
        return result;
    }
    
    public void setDotShown(String id, boolean isDotShown)
    {
        dotStates.put(id, isDotShown);
        
        Iterator<String> keys = dotStates.keySet().iterator();
        
        // The whole map is serialized, not just the changed id, so the stored string matches the
        // map after each call.
        JSONObject jsonObject = new JSONObject();
        while(keys.hasNext())
        {
            String key = keys.next();
            boolean hidden = dotStates.get(key);
            
            try {
                jsonObject.put(key, hidden);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        
        String states = jsonObject.toString();
        PreferenceManager.getInstance().putString("FUNCTIONAL_CENTER_DOT_INFO", states);
        PreferenceManager.getInstance().commit();
    }
}
