package cn.quaderex.utils.event;

import java.io.Serializable;

/**
 * Posted by the image viewer when its location image changed; the study screens keep the latest
 * one and hand it back to the viewer as the "location_data" extra.
 */
public class LocationImageUpdate implements Serializable {
}
