// Stand-in for the SVGA player library (com.opensource.svgaplayer), which no registry serves: only the
// members the project calls. Parsing reads the movie's size, frame rate and frame count from the
// file (SVGA 1.x zip with movie.spec, or 2.x zlib protobuf); nothing is drawn.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;

/** The library's older name of SVGAImageView. */
public class SVGAPlayer extends SVGAImageView {
    public SVGAPlayer(Context context) {
        super(context);
    }

    public SVGAPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
