// Stand-in for the SVGA player library (com.opensource.svgaplayer), which no registry serves: only the
// members the project calls. Parsing reads the movie's size, frame rate and frame count from the
// file (SVGA 1.x zip with movie.spec, or 2.x zlib protobuf); nothing is drawn.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
