// Stand-in for the SVGA player library (com.opensource.svgaplayer), which no registry serves: only the
// members the project calls. Parsing reads the movie's size, frame rate and frame count from the
// file (SVGA 1.x zip with movie.spec, or 2.x zlib protobuf); nothing is drawn.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final double width;
    private final double height;
    private final int fps;
    private final int frames;

    public SVGAVideoEntity(double width, double height, int fps, int frames) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.frames = frames;
    }

    public double getVideoWidth() {
        return width;
    }

    public double getVideoHeight() {
        return height;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}
