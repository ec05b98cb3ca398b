// Stand-in for the unserved AMap location SDK (com.amap.api.location.AMapLocationClient): no positioning
// hardware or network. startLocation reports one fix, on the main looper, read from the system property
// "youxuan.location" = "lat,lng[,province[,city[,district]]]" (default "31.2304,121.4737,上海市,上海市,黄浦区"),
// or a failure for "error:<code>[:<info>]". A later startLocation reports again (so a changed setting shows).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapLocationClient {
    public static final String LOCATION_PROPERTY = "youxuan.location";
    public static final String DEFAULT_LOCATION = "31.2304,121.4737,上海市,上海市,黄浦区";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile boolean started;
    private volatile AMapLocation lastKnownLocation;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation location = readLocation(option.isNeedAddress());
            if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) lastKnownLocation = location;
            if (option.isOnceLocation()) started = false;
            for (AMapLocationListener l : listeners) l.onLocationChanged(location);
        }
    };

    public AMapLocationClient(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option.clone();
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    public AMapLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    static AMapLocation readLocation(boolean needAddress) {
        String setting = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).trim();
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        if (setting.startsWith("error")) {
            String[] parts = setting.split(":", 3);
            location.setErrorCode(parseCode(parts.length > 1 ? parts[1] : ""));
            location.setErrorInfo(parts.length > 2 ? parts[2] : "location failed");
            return location;
        }
        String[] parts = setting.split(",");
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            location.setErrorCode(AMapLocation.ERROR_CODE_INVALID_PARAMETER);
            location.setErrorInfo("bad " + LOCATION_PROPERTY + ": " + setting);
            return location;
        }
        if (needAddress) {
            location.setCountry("中国");
            location.setProvince(parts.length > 2 ? parts[2].trim() : "");
            location.setCity(parts.length > 3 ? parts[3].trim() : "");
            location.setDistrict(parts.length > 4 ? parts[4].trim() : "");
            location.setAddress(location.getProvince() + location.getCity() + location.getDistrict());
        }
        return location;
    }

    private static int parseCode(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return AMapLocation.ERROR_CODE_FAILURE_LOCATION;
        }
    }
}
