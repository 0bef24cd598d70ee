/*
 * Gives app code static entry points for the background location service and for smoothing
 * recorded tracks. startService registers one receiver for the service's broadcasts, which routes
 * each JSON result to a LocationCallback by its errorCode, and then starts LocationService.
 * stopService sends the close broadcast and unregisters that receiver. The receiver lives in a
 * static field so a later start or stop can unregister it. pathOptimize stands apart: it parses
 * segments of points, smooths each with PathSmoothTool and returns them as JSON.
 */
package com.jalnetia.location;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {
    /**
     * At most one receiver is held per process; each startService call replaces it.
     */
    private static BroadcastReceiver locationChangeBroadcastReceiver;
    /**
     * LocationService sends its results with this same action.
     */
    public final static String RECEIVER_ACTION ="dbw_location_in_background";


    public static void startService(final Context context, final LocationCallback callback) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_ACTION);

        // A receiver from an earlier start is unregistered before it is replaced.
        try {
            if (locationChangeBroadcastReceiver != null) {
                // Unregistering a receiver that is no longer registered on this context throws,
                // and that exception is ignored.
                context.unregisterReceiver(locationChangeBroadcastReceiver);
            }
        } catch (Exception e) {
        }
        locationChangeBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Results go to the callback captured by the startService call that created this
                // receiver.
                if(intent.getAction().equals(RECEIVER_ACTION)) {
                    String result = intent.getStringExtra("result");
                    try {
                        Log.d("接收到:",result);
                        JSONObject resultJson = new JSONObject(result);
                        // A missing result, invalid JSON or absent errorCode lands in the catch,
                        // and neither callback runs.
                        if(resultJson.getInt("errorCode")==0){
                            Log.d("成功:",result);
                            callback.success(result);
                        }else{
                            callback.fail(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // From API 33 a non-system broadcast receiver must declare an export flag;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(locationChangeBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(locationChangeBroadcastReceiver, filter);
        }

        // 启动
        Intent serviceIntent = new Intent(context, LocationService.class);
        // LocationService.onStartCommand does not read these extras.
        serviceIntent.putExtra("name", "name");
        serviceIntent.putExtra("path", "path");
        context.startService(serviceIntent);
        LocationStatusManager.getInstance().resetToInit(context);
    }


    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(1000);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            Log.i("服务运行1：", "" + serviceList.get(i).service.getClassName());
            // A substring test, so a simple name such as "LocationService" matches any running
            // class name that contains it.
            if (serviceList.get(i).service.getClassName().contains(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    public static void stopService(Context context){
        // The service is not stopped through Context.stopService here; the intent from
        // Utils.getCloseBrodecastIntent is broadcast instead.
        context.sendBroadcast(Utils.getCloseBrodecastIntent());
        LocationStatusManager.getInstance().resetToInit(context);
        try {
            // The field is not cleared afterwards, so a later start or stop unregisters again and
            // the resulting exception is ignored.
            if (locationChangeBroadcastReceiver != null) {
                context.unregisterReceiver(locationChangeBroadcastReceiver);
            }
        } catch (Exception e) {
        }
    }



    /**
     * Expects an array of segments, each an array of points with latitude, longitude, timestamp
     * and an optional milestone; for [[p1,p2],[p3]] it returns two smoothed lists in the same
     * order, and a missing required field throws JSONException to the caller.
     */
    public static String pathOptimize(String data) throws JSONException {
        Log.d("xxxxx",data);
        List<List<DbwLatlng>> result = new ArrayList<>();

        JSONArray jsonArray = new JSONArray(data);
        PathSmoothTool pathSmoothTool = new PathSmoothTool();
        for (int i=0;i<jsonArray.length();i++){
            JSONArray segmentArray = jsonArray.getJSONArray(i);
            List<DbwLatlng> latlngList =new ArrayList<>();
            Log.d("xxxxx",segmentArray.length()+"");
            for (int j=0;j<segmentArray.length();j++){
                JSONObject jsonObject = segmentArray.getJSONObject(j);
                latlngList.add(new DbwLatlng(
                        jsonObject.getDouble("latitude")
                        , jsonObject.getDouble("longitude")
                        , jsonObject.getLong("timestamp")
                        , jsonObject.has("milestone")?jsonObject.getInt("milestone"):null));
            }
            // Each segment is smoothed on its own, so no point is joined or smoothed across a
            // segment boundary.
            List<DbwLatlng> resultList = pathSmoothTool.pathOptimize(latlngList);
            Log.d("yyyy",resultList.size()+"");
            result.add(resultList);
        }
        // An empty input array gives an empty list, serialized as "[]".
        return com.alibaba.fastjson.JSONObject.toJSONString(result);
    }
}
