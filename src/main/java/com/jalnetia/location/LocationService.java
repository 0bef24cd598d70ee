/*
 * Runs a background service that requests continuous AMap location fixes and rebroadcasts each
 * accepted fix to the app as a JSON string under LocationUtil.RECEIVER_ACTION. onStartCommand
 * applies the notification keep mechanism, turns on the Wi-Fi auto-close delegate when the
 * delegate reports itself useful, and calls startLocation; onDestroy undoes these steps. The
 * client hands every fix to the listener, which filters it through sendLocationBroadcast and then
 * reports success or failure to the delegate. lastLocation is the anchor shared between fixes:
 * distance and speed are measured from it, and stopLocation clears it so a restart begins fresh.
 */
package com.jalnetia.location;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class LocationService extends NotiService {
    private String tag = "LocationService";
    /**
     * Consulted only while mIsWifiCloseable is true.
     */
    private IWifiAutoCloseDelegate mWifiAutoCloseDelegate = new WifiAutoCloseDelegate();


    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * Set in onStartCommand when the delegate is useful and never cleared in this class, so once
     * on, delegate callbacks stay on for the life of the service.
     */
    private boolean mIsWifiCloseable = false;

    /**
     * Metres between the accepted fix and the previous anchor, reset to 0 for each successful fix
     * and broadcast in kilometres.
     */
    private float distance = 0;
    /**
     * Anchor fix, set by the first nonzero fix after a start and advanced only when a fix passes
     * both the 0.5 m and the 50 m/s checks.
     */
    private AMapLocation lastLocation;
    private int locationCount;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        applyNotiKeepMech();

        if (mWifiAutoCloseDelegate.isUseful(getApplicationContext())) {
            mIsWifiCloseable = true;
            mWifiAutoCloseDelegate.initOnServiceStarted(getApplicationContext());
        }

        // startLocation stops any running request first, so a repeated start command restarts
        // location instead of stacking requests.
        startLocation();

        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // the intent may be null; this method never reads it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the notification mechanism before the client stops and the anchor is cleared,
        // then releases the client.
        unApplyNotiKeepMech();
        stopLocation();
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }


    /**
     * Receives every fix, failed ones included; the broadcast step runs before the delegate is
     * told the outcome.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Returns early for failed, duplicate-position or implausible fixes, but the delegate
            // below is still informed of each one.
            sendLocationBroadcast(location);
            if (mIsWifiCloseable) {
                // Success and failure pass different network checks to the delegate.
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    mWifiAutoCloseDelegate.onLocateSuccess(
                            getApplicationContext()
                            , PowerManagerUtil.getInstance().isScreenOn(getApplicationContext())
                            , NetUtil.getInstance().isMobileAva(getApplicationContext()));
                } else {
                    mWifiAutoCloseDelegate.onLocateFail(
                            getApplicationContext()
                            , location.getErrorCode()
                            , PowerManagerUtil.getInstance().isScreenOn(getApplicationContext())
                            , NetUtil.getInstance().isWifiCon(getApplicationContext()));
                }
            }
        }

        // Sums the straight-line distances between consecutive points of a fixed JSON sample,
        // logging each leg and the total in metres.
        private void test() {
            String json = "[{\"latitude\":25.184379,\"longitude\":102.908298,\"timestamp\":1593698370283},{\"latitude\":25.118346,\"longitude\":102.834539,\"timestamp\":1593698373000}]";
            JSONArray array = JSONObject.parseArray(json);
            LatLng lastLatlng = null;
            int i = 0;
            double disSum=0;
            for (Object item : array) {
                JSONObject point = (JSONObject)item;
                LatLng currentLatlng = new LatLng(point.getDouble("latitude"), point.getDouble("longitude"));
                i++;
                if(lastLatlng!=null){
                    float d= AMapUtils.calculateLineDistance(lastLatlng,currentLatlng);
                    Log.d(tag,i+":"+d);
                    disSum+=d;
                }
                lastLatlng = currentLatlng;
            }
            Log.d(tag,""+disSum+"m");
        }


        private void sendLocationBroadcast(AMapLocation location) {
            Log.d(tag,JSONObject.toJSONString(location));
            if(location==null){
                return;
            }

            // Failed fixes are logged and never broadcast, so receivers only see fixes whose error
            // code is LOCATION_SUCCESS.
            if(location.getErrorCode()!=AMapLocation.LOCATION_SUCCESS){
                GpsLog.d(tag,"本次定位失败:"+location.toString());
                return;
            }

            //排除定位到零点的情况。
            distance = 0;
            float speed = 0;
            // A fix at exactly (0, 0) is marked with unknown GPS accuracy and broadcast with
            // distance and speed 0, without touching the anchor.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                location.setGpsAccuracyStatus(AMapLocation.GPS_ACCURACY_UNKNOWN);
            } else {
                // The first valid fix after a start becomes the anchor and is broadcast with
                // distance 0 and speed 0.
                if(lastLocation==null){
                    lastLocation = location;
                }else{
                    LatLng lastLatlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    LatLng currentLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                    // Straight-line distance in metres between the two fixes.
                    float lineDistance = AMapUtils.calculateLineDistance(currentLatlng, lastLatlng);

                    GpsLog.d(tag,"================start========================");
                    GpsLog.d(tag,"上次定位点:"+lastLocation.toString());
                    GpsLog.d(tag,"本次定位点:"+location.toString());
                    // Returns without moving the anchor, so jitter of 0.5 m or less sends nothing,
                    // and slow drift keeps being measured from the older anchor until it exceeds
                    // 0.5 m.
                    if(lineDistance<=0.5f){
                        GpsLog.d(tag,"距离太短忽略："+lineDistance+"m");
                        GpsLog.d(tag,"================end========================");
                        return;
                    }

                    // The time gap is taken in fractional seconds, so 30 m after 3500 ms gives
                    // about 8.6 m/s. Two fixes with the same time give infinity, rejected below.
                    speed = lineDistance / ((location.getTime() - lastLocation.getTime()) / 1000f);
                    // 50 m/s is 180 km/h; a faster jump is dropped and the anchor is kept, so the
                    // next fix is compared with the last accepted one.
                    if(speed>50f){
                        GpsLog.d(tag,"异常情况，距离："+lineDistance+"m,速度："+speed+"m/s");
                        GpsLog.d(tag,"================end========================");
                        return;
                    }
                    // Only here does the anchor advance, after both checks have passed.
                    distance = lineDistance;
                    lastLocation = location;
                }
            }

            Intent intent = new Intent(LocationUtil.RECEIVER_ACTION);
            // Limits delivery to receivers in this app's own package.
            intent.setPackage(getPackageName());
            try {
                org.json.JSONObject resultJson = new org.json.JSONObject();
                resultJson.put("accuracy", location.getAccuracy());
                resultJson.put("adCode", location.getAdCode());
                resultJson.put("address", location.getAddress());
                resultJson.put("altitude", location.getAltitude());
                resultJson.put("aoiName", location.getAoiName());
                resultJson.put("bearing", location.getBearing());
                resultJson.put("city", location.getCity());
                resultJson.put("cityCode", location.getCityCode());
                resultJson.put("country", location.getCountry());
                resultJson.put("description", location.getDescription());
                resultJson.put("district", location.getDistrict());
                resultJson.put("errorCode", location.getErrorCode());
                resultJson.put("errorInfo", location.getErrorInfo());
                // Fixes from any provider other than "gps" are reported with unknown accuracy
                // status whatever the fix itself carries.
                resultJson.put("gpsAccuracyStatus", location.getProvider().equals("gps") ? location.getGpsAccuracyStatus() : AMapLocation.GPS_ACCURACY_UNKNOWN);
                resultJson.put("latitude", location.getLatitude());
                resultJson.put("locationType", location.getLocationType());
                resultJson.put("longitude", location.getLongitude());
                resultJson.put("poiName", location.getPoiName());
                resultJson.put("provider", location.getProvider());
                resultJson.put("province", location.getProvince());
                resultJson.put("satellites", location.getSatellites());
                resultJson.put("speed", speed);
                // Metres are converted to kilometres, so a 1250 m step is sent as 1.25.
                resultJson.put("distance",distance / 1000f);
                resultJson.put("time", location.getTime());
                intent.putExtra("result", resultJson.toString());
                LocationService.this.sendBroadcast(intent);
                GpsLog.d(tag,"返回："+resultJson.toString());
                GpsLog.d(tag,"================end========================");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 开启定位服务
     */
    void startLocation() {
        // Stopping first halts the previous request and clears the anchor before new options are
        // applied.
        stopLocation();
        // The client is created once and reused across restarts; only its options and listener are
        // set again.
        if (null == mLocationClient) {
            mLocationClient = new AMapLocationClient(this.getApplicationContext());
        }
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setOnceLocation(false);
        mLocationOption.setLocationCacheEnable(false);
        mLocationOption.setSensorEnable(true);//是否启用传感器
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        // A 3000 ms interval means consecutive fixes are normally about 3 s apart, which is the
        // divisor in the speed check.
        mLocationOption.setInterval(3000);
        mLocationOption.setNeedAddress(false);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(locationListener);
        mLocationClient.startLocation();
    }


    /**
     * 停止定位
     */
    void stopLocation() {
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
        }
        // Clearing the anchor keeps the first fix after a restart from being compared with a fix
        // taken before the stop.
        lastLocation = null;
    }
}
