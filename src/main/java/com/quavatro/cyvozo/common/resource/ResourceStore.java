package com.quavatro.cyvozo.common.resource;

import com.quavatro.cyvozo.common.shader.ShaderManager;

/**
 * Local resources the app prepares at start: the video engine's shaders.
 */
public class ResourceStore {

    private static final ResourceStore INSTANCE = new ResourceStore();

    public static ResourceStore getInstance() {
        return INSTANCE;
    }

    /** Unpacks the shaders from the app's assets when they changed. */
    public void init() {
        ShaderManager.getInstance().init();
    }

    public String getShaderPath() {
        return ShaderManager.getInstance().getShaderPath();
    }
}
