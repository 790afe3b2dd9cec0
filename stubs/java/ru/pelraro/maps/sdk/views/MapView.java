// Stand-in for the map SDK (the part that is not in this tree), which no registry serves: the
// map's view, a plain one: it draws no map. Once attached to a window it makes its map from the
// settings of MapConfigHolder, hands it to the ready callback d (if one is set) and keeps it in e.
package ru.pelraro.maps.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.map.MapDepsContainer;
import app.map.config.MapConfigHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MapView extends FrameLayout {
    /** Called with the map once it is ready. */
    public Function1<? super MapDepsContainer, Unit> d;
    /** The map, once ready. */
    public MapDepsContainer e;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (e == null) {
            post(() -> {
                MapDepsContainer map = new MapDepsContainer(MapConfigHolder.config);
                if (d != null) {
                    d.invoke(map);
                }
                e = map;
            });
        }
    }
}
