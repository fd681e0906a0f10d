/*
 * Holds a bind's center text and turns it into an osmdroid GeoPoint.
 */
package com.torverio.rf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.osmdroid.util.GeoPoint;

public class RFBindObject
{
    @SerializedName("center")
    @Expose
    public String center;

    /**
     * Splits center on a comma with latitude first, so "10.5,20.25" gives GeoPoint(10.5, 20.25).
     * Returns null for empty text, a split that is not exactly two parts, or an unparsable number.
     */
    public GeoPoint getGeoPoint()
    {
        if (center == null || center.isEmpty())
            return null;

        String[] split = center.split(",");
        if (split.length != 2)
            return null;

        try
        {
            double lat = Double.parseDouble(split[0]);
            double lon = Double.parseDouble(split[1]);
            return new GeoPoint(lat, lon);
        }catch (Exception ignored){}
        return null;
    }
}
