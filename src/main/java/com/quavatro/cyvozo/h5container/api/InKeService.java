/*
 * A process-wide singleton whose one InKeH5ServiceImpl, built when the class loads, is returned to
 * every caller of getInKeH5Service.
 */
package com.quavatro.cyvozo.h5container.api;

import com.quavatro.cyvozo.h5container.impl.InKeH5ServiceImpl;

/**
 * Entry of the H5 container.
 */
public class InKeService {

    private static final InKeService INSTANCE = new InKeService();

    private final InKeH5Service h5Service = new InKeH5ServiceImpl();

    public static InKeService getInstance() {
        return INSTANCE;
    }

    public InKeH5Service getInKeH5Service() {
        return h5Service;
    }
}
