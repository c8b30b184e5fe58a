// Stand-in for AMap's AMapLocationClient (com.amap.api.location), written for this project: it hands
// on to Android's LocationManager and answers once, on the main thread, with the last known fix of
// the network provider, else of GPS, else a failure.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The option is kept but never read in this stub: the client answers once per startLocation
     * whatever isOnceLocation says, unlike AMap's client, which keeps reporting at an interval
     * unless once-location is set.
     */
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;

    private final Runnable mAnswer = new Runnable() {
        @Override
        public void run() {
            AMapLocationListener listener = mListener;
            if (!mStarted || listener == null) {
                return;
            }
            mStarted = false;
            listener.onLocationChanged(locate());
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        mStarted = true;
        mMainHandler.removeCallbacks(mAnswer);
        mMainHandler.post(mAnswer);
    }

    public void stopLocation() {
        mStarted = false;
        mMainHandler.removeCallbacks(mAnswer);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location fix = null;
            if (manager != null) {
                fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
                if (fix == null) {
                    fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
                }
            }
            if (fix != null) {
                return new AMapLocation(fix);
            }
            return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location fix");
        } catch (SecurityException e) {
            return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, String.valueOf(e.getMessage()));
        }
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (IllegalArgumentException e) {
            // The device has no such provider.
            return null;
        }
    }

    private static AMapLocation failure(int code, String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }
}
