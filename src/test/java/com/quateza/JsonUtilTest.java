/*
 * Checks JsonUtil's parsing of error and keypoint JSON. getErrorInformation lists each code under
 * result and throws org.json's JSONException when one is missing. getLocation reads a location
 * string into a 38-int array, keeping what it parsed before a bad value.
 */
package com.quateza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void getErrorInformationListsTheCodes() throws Exception {
        assertEquals(Arrays.asList("E1", "E7"),
                JsonUtil.getErrorInformation("{\"result\":[{\"code\":\"E1\"},{\"code\":\"E7\"}]}"));
    }

    @Test(expected = JSONException.class)
    public void getErrorInformationNeedsACode() throws Exception {
        JsonUtil.getErrorInformation("{\"result\":[{\"message\":\"x\"}]}");
    }

    @Test
    public void getLocationReadsNineteenPoints() throws Exception {
        StringBuilder values = new StringBuilder();
        int[] expected = new int[38];
        for (int i = 0; i < 38; i++) {
            expected[i] = i * 3;
            values.append(i == 0 ? "" : ",").append(i * 3);
        }
        // location is a string holding a bracketed list, here 0, 3, 6 and so on up to 111.
        assertArrayEquals(expected, JsonUtil.getLocation("{\"location\":\"[" + values + "]\"}"));
    }

    @Test
    public void getLocationKeepsWhatParsedBeforeAFailure() throws Exception {
        int[] location = JsonUtil.getLocation("{\"location\":\"[5,6,x,8]\"}");
        assertEquals(5, location[0]);
        assertEquals(6, location[1]);
        // Parsing ends at x, so index 3 stays 0 even though 8 follows, and the array keeps its
        // fixed length of 38.
        assertEquals(0, location[3]);
        assertEquals(38, location.length);
    }
}
