/*
 * Feeds LocationUtil.pathOptimize a track given as a JSON array of segments, each an array of
 * points with latitude, longitude, timestamp and sometimes milestone. Segments stay apart in the
 * result, and a point that jumps too far is dropped. Kept points keep their keys and milestones,
 * and the middle one of three points is smoothed. A point with no timestamp makes the call throw.
 */
package com.jalnetia.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathOptimizeTest {

    @Test
    public void segmentsAreSmoothedAndJumpsDropped() throws Exception {
        // segment 1: four points 3 s and about 30 m apart, the third a 10 km jump;
        // segment 2: two points
        String track = "[[{\"latitude\":48.8566,\"longitude\":2.3522,\"timestamp\":1000,\"milestone\":0},"
                + "{\"latitude\":48.85687,\"longitude\":2.3522,\"timestamp\":4000},"
                + "{\"latitude\":48.9466,\"longitude\":2.3522,\"timestamp\":7000,\"milestone\":1},"
                + "{\"latitude\":48.85714,\"longitude\":2.3524,\"timestamp\":10000,\"milestone\":2}],"
                + "[{\"latitude\":48.86,\"longitude\":2.36,\"timestamp\":20000},"
                + "{\"latitude\":48.8603,\"longitude\":2.36,\"timestamp\":23000}]]";
        JSONArray result = JSONArray.parseArray(LocationUtil.pathOptimize(track));
        assertEquals(2, result.size());
        JSONArray first = result.getJSONArray(0);
        // The third point lies 0.09 degrees of latitude, about 10 km, from neighbours 3 s away, so
        // only the points at 1000, 4000 and 10000 ms remain.
        assertEquals(3, first.size());
        assertEquals(1000, first.getJSONObject(0).getLongValue("timestamp"));
        assertEquals(4000, first.getJSONObject(1).getLongValue("timestamp"));
        assertEquals(10000, first.getJSONObject(2).getLongValue("timestamp"));
        JSONObject start = first.getJSONObject(0);
        assertTrue(start.keySet().containsAll(java.util.Arrays.asList("latitude", "longitude", "timestamp", "milestone")));
        assertEquals(0, start.getIntValue("milestone"));
        // The kept last point brings its own milestone 2; milestone 1 leaves with the dropped
        // point.
        assertEquals(2, first.getJSONObject(2).getIntValue("milestone"));
        // the middle point moves to the mean of its neighbours and itself
        assertEquals((48.8566 + 48.85687 + 48.85714) / 3, first.getJSONObject(1).getDoubleValue("latitude"), 1e-9);
        assertEquals(2.36, result.getJSONArray(1).getJSONObject(0).getDoubleValue("longitude"), 1e-9);
    }

    @Test(expected = JSONException.class)
    public void aPointWithoutTimestampIsRefused() throws Exception {
        // org.json's JSONException is thrown, rather than a default value used, when timestamp is
        // missing.
        LocationUtil.pathOptimize("[[{\"latitude\":48.8566,\"longitude\":2.3522}]]");
    }
}
