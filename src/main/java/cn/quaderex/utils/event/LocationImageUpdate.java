package cn.quaderex.utils.event;

import java.io.Serializable;

/**
 * Posted by the image viewer when its location image changed; the study screens keep the latest
 * one and hand it back to the viewer as the "location_data" extra.
 */
public class LocationImageUpdate implements Serializable {
    private final String seriesUuid;
    /** 0-based position of the image in its series. */
    private final int index;

    public LocationImageUpdate(String seriesUuid, int index) {
        this.seriesUuid = seriesUuid;
        this.index = index;
    }

    public String getSeriesUuid() {
        return seriesUuid;
    }

    public int getIndex() {
        return index;
    }
}
