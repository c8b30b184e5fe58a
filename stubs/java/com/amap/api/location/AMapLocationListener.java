// Stand-in for AMap's AMapLocationListener (com.amap.api.location), written for this project.
package com.amap.api.location;

public interface AMapLocationListener {
    /** Called with each result; never null (a failed one has a non-zero error code). */
    void onLocationChanged(AMapLocation location);
}
