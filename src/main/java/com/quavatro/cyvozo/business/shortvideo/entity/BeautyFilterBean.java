/*
 * Holds one beauty-filter setting and converts its float value to and from a 0–100 slider progress
 * scaled by maxValue.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

public class BeautyFilterBean
{
    public int     resIcon;

    public String  name;
    
    public boolean isSelected;

    public String  key;

    public float   value;

    public float   maxValue;

    public final float defaultValue;
    
    public BeautyFilterBean(int pResIcon, String name, boolean isSelected, String key, float pValue,
                            float pMaxValue)
    {
        super();
        resIcon = pResIcon;
        this.name = name;
        this.isSelected = isSelected;
        this.key = key;
        value = pValue;
        // Captures the starting value once, so later setProgress calls still leave the original
        // level in defaultValue.
        defaultValue = value;
        maxValue = pMaxValue;
    }

    public void setProgress(int pProgress)
    {
        // Progress 50 with maxValue 2.0 yields value 1.0.
        value = pProgress * 1.0f / 100.0f * maxValue;
    }
    
    public int getProgressValue()
    {
        // Value 1.0 with maxValue 2.0 gives 50; the int cast truncates, so 0.999 of 1.0 gives 99.
        return (int) (value/maxValue*100.0f);
    }
}
