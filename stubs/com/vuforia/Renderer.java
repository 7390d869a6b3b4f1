// Stand-in for Vuforia's Renderer: draws the camera image behind the content. The stand-in camera
// has no image, so the background is the cleared GL surface.
package com.vuforia;

public class Renderer {

    private static final Renderer instance = new Renderer();
    private VideoBackgroundConfig videoBackgroundConfig;

    public static Renderer getInstance() {
        return instance;
    }

    public void setVideoBackgroundConfig(VideoBackgroundConfig config) {
        videoBackgroundConfig = config;
    }

    public void begin() {
    }

    public void drawVideoBackground() {
    }

    public void end() {
    }
}
