// Stand-in for the map SDK (com.amap.api.maps.TextureMapView): the same plain map view as MapView.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

/** A MapView drawn in a texture in the real SDK; here the same plain view. */
public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
