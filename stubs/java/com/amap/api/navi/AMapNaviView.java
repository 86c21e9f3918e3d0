// Stand-in for the navigation SDK (com.amap.api.navi.AMapNaviView): the navigation map view.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.amap.api.maps.MapView;

/** A plain map view; while created, AMapNavi draws its route on its map as a polyline. */
public class AMapNaviView extends MapView {
    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AMapNavi.getInstance(getContext()).view = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AMapNavi navi = AMapNavi.getInstance(getContext());
        if (navi.view == this) navi.view = null;
    }
}
