package com.uu.uunavi.ui.widget.popup.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoRect;
import com.uu.uunavi.R;

/**
 * 公交方案地图上步行的一步：它的说明（如“向东步行171米”），地图看着它的范围
 */
public class RouteBusDetailWalkPopup extends MapPopup {

    /**
     * What the popup shows: its name and the walk's bound.
     */
    public static class RouteBusDetailWalkPopupBuilder {
        private final Context context;
        private String name;
        private GeoRect bound;

        public RouteBusDetailWalkPopupBuilder(Context context) {
            this.context = context;
        }

        // no name and no bound
        public RouteBusDetailWalkPopupBuilder withDefaults() {
            name = "";
            bound = null;
            return this;
        }

        public RouteBusDetailWalkPopupBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public RouteBusDetailWalkPopupBuilder setBound(GeoRect bound) {
            this.bound = bound;
            return this;
        }
    }

    private final GeoRect bound;

    public RouteBusDetailWalkPopup(RouteBusDetailWalkPopupBuilder builder) {
        super(builder.context);
        this.bound = builder.bound;
        LayoutInflater.from(builder.context).inflate(R.layout.popup_bus_walk, this, true);
        ((TextView) findViewById(R.id.bus_walk_popup_name)).setText(builder.name);
    }

    public GeoRect getBound() {
        return bound;
    }
}
