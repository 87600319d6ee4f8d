package com.cyvozo.gift.base;

/**
 * 用于标识View
 */

public interface ViewMarker {
}
