package com.quavatro.cyvozo.h5container.api;

/**
 * Options of an H5 page opened full screen.
 */
public class InKeH5ActivityParams extends InKeH5Params {
}
