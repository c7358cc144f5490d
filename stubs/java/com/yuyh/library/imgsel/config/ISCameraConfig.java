// Stand-in for the image picker library com.yuyh.library.imgsel (no registry serves it): options of
// the camera screen.
package com.yuyh.library.imgsel.config;

import java.io.Serializable;

public class ISCameraConfig implements Serializable {
    public boolean needCrop = false;

    private ISCameraConfig() {
    }

    public static class Builder {
        private final ISCameraConfig config = new ISCameraConfig();

        public Builder needCrop(boolean needCrop) {
            config.needCrop = needCrop;
            return this;
        }

        public ISCameraConfig build() {
            return config;
        }
    }
}
