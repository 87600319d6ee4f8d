package com.facebook.react.shell;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. The options of React's main package.
 */
public class MainPackageConfig {

    private final ImagePipelineConfig frescoConfig;

    private MainPackageConfig(Builder builder) {
        this.frescoConfig = builder.frescoConfig;
    }

    public ImagePipelineConfig getFrescoConfig() {
        return frescoConfig;
    }

    public static class Builder {

        private ImagePipelineConfig frescoConfig;

        public Builder setFrescoConfig(ImagePipelineConfig frescoConfig) {
            this.frescoConfig = frescoConfig;
            return this;
        }

        public MainPackageConfig build() {
            return new MainPackageConfig(this);
        }
    }
}
