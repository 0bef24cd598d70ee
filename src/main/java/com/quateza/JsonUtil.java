/*
 * Parses JSON response text: getErrorInformation collects the "code" string of each entry in the
 * "result" array, and getLocation turns a bracketed, comma-separated "location" string into 38
 * ints.
 */
package com.quateza;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * A missing "result" or "code" key throws JSONException to the caller, because nothing here
     * catches it.
     */
    public static List<String> getErrorInformation(String json) throws JSONException {
        List<String> list=new ArrayList<>();
        JSONObject object=new JSONObject(json);
        JSONArray arr=object.getJSONArray("result");
        for(int i=0;i<arr.length();i++){
            JSONObject item=arr.getJSONObject(i);
            String code=item.getString("code");
            list.add(code);
        }
        return list;
    }

    // 获取关键点坐标
    public static int[] getLocation(String json) throws JSONException {
        // 38 values are 19 x,y pairs, the size drawPerson joins with its 19-point table.
        int[] location=new int[38];
        try{
            JSONObject object=new JSONObject(json);
            String loc=object.getString("location");
            if(loc.length()<1){
                return location;
            }
            // Drops the first and last characters, so "[12,34,...]" becomes "12,34,...".
            loc = loc.substring(1, loc.length() - 1);
            String[] locList = loc.split(",");
            for(int i=0; i<38; i++){
                // Integer.parseInt rejects spaces, so values must be plain integers such as
                // "12,34".
                location[i] = Integer.parseInt(locList[i]);
            }
        }catch (Exception e){
            // 解析失败时返回已解析的部分，其余为0
        }

        return location;
    }

}
