/*
 * Exposes a map options object through the IMapOptionsPrimitive interface by reading each setting
 * from the object returned by the inherited get(). All values pass through unchanged except the
 * camera, which is converted into a camera primitive.
 */
package com.amazon.geo.mapsv2.pvt;

import com.amazon.geo.mapsv2.AmazonMapOptions;
import com.amazon.geo.mapsv2.internal.IMapOptionsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;
import com.amazon.geo.mapsv2.model.pvt.Primitives;

public class MapOptionsPrimitive extends PrimitiveBase<AmazonMapOptions> implements IMapOptionsPrimitive {
    public MapOptionsPrimitive(AmazonMapOptions apiObject) {
        super(apiObject);
    }

    @Override
    public ICameraPositionPrimitive getCamera() {
        // The camera is converted rather than returned as is, so interface callers receive an
        // ICameraPositionPrimitive instead of the API camera type.
        return Primitives.create(get().getCamera());
    }

    @Override
    public Boolean getCompassEnabled() {
        // Boolean results are returned as the options object gives them, including any null, with
        // no unboxing.
        return get().getCompassEnabled();
    }

    @Override
    public int getMapType() {
        return get().getMapType();
    }

    @Override
    public Boolean getRotateGesturesEnabled() {
        return get().getRotateGesturesEnabled();
    }

    @Override
    public Boolean getScrollGesturesEnabled() {
        return get().getScrollGesturesEnabled();
    }

    @Override
    public Boolean getTiltGesturesEnabled() {
        return get().getTiltGesturesEnabled();
    }

    @Override
    public Boolean getUseViewLifecycleInFragment() {
        return get().getUseViewLifecycleInFragment();
    }

    @Override
    public Boolean getZOrderOnTop() {
        return get().getZOrderOnTop();
    }

    @Override
    public Boolean getZoomControlsEnabled() {
        return get().getZoomControlsEnabled();
    }

    @Override
    public Boolean getZoomGesturesEnabled() {
        return get().getZoomGesturesEnabled();
    }
}
