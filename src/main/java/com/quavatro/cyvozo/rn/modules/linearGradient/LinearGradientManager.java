/*
 * Exposes LinearGradientView to React Native under the JS name BVLinearGradient. React makes one
 * view for each element through createViewInstance. It then calls the @ReactProp setters as the
 * colors, locations, startPoint and endPoint props change. Each setter turns the bridge values
 * into plain int or float data and hands them to the view, which redraws.
 */
package com.quavatro.cyvozo.rn.modules.linearGradient;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class LinearGradientManager extends SimpleViewManager<LinearGradientView> {

    public static final String REACT_CLASS = "BVLinearGradient";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected LinearGradientView createViewInstance(ThemedReactContext reactContext) {
        return new LinearGradientView(reactContext);
    }

    @ReactProp(name = "colors")
    public void setColors(LinearGradientView view, ReadableArray colors) {
        // A null colors prop becomes an empty array, and the view then draws nothing. Each entry
        // is read as an int color.
        int[] values = new int[colors == null ? 0 : colors.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = colors.getInt(i);
        }
        view.setColors(values);
    }

    @ReactProp(name = "locations")
    public void setLocations(LinearGradientView view, ReadableArray locations) {
        // A null prop stays null, so the view spaces the colors evenly. The JS doubles are
        // narrowed to float.
        float[] values = null;
        if (locations != null) {
            values = new float[locations.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = (float) locations.getDouble(i);
            }
        }
        view.setLocations(values);
    }

    @ReactProp(name = "startPoint")
    public void setStartPosition(LinearGradientView view, ReadableMap start) {
        // start must not be null here. x and y are fractions of the view's width and height, so
        // {x: 0, y: 0.5} starts at the left edge, half way down.
        view.setStartPosition((float) start.getDouble("x"), (float) start.getDouble("y"));
    }

    @ReactProp(name = "endPoint")
    public void setEndPosition(LinearGradientView view, ReadableMap end) {
        view.setEndPosition((float) end.getDouble("x"), (float) end.getDouble("y"));
    }
}
