/*
 * Static holders shared across the process: a label list that starts null and a list of stroke
 * handlers.
 */
package com.quavatro.panel.registry;

import com.quavatro.panel.callback.StrokeHandler;

import java.util.ArrayList;

public class PanelRegistry {

    public static ArrayList<String> labels = null;
    public static ArrayList<StrokeHandler> strokeHandlers =new ArrayList<StrokeHandler>();
}
