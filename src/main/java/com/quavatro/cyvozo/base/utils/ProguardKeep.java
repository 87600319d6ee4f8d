package com.quavatro.cyvozo.base.utils;

/**
 * Marker for classes whose names and members must survive shrinking (models read by Gson,
 * modules called by name). It has no members.
 */
public interface ProguardKeep {
}
