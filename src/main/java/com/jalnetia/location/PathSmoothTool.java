package com.jalnetia.location;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Smooths one track segment: a point that would need more than MAX_SPEED m/s from the last kept
 * point is dropped, then each kept point between two others moves to the mean of the three.
 * Order, timestamps and milestones stay.
 */
public class PathSmoothTool {
    private static final float MAX_SPEED = 50f;

    public List<DbwLatlng> pathOptimize(List<DbwLatlng> points) {
        List<DbwLatlng> kept = new ArrayList<>();
        for (DbwLatlng point : points) {
            if (kept.isEmpty()) {
                kept.add(point);
                continue;
            }
            DbwLatlng last = kept.get(kept.size() - 1);
            float distance = AMapUtils.calculateLineDistance(
                    new LatLng(last.getLatitude(), last.getLongitude()),
                    new LatLng(point.getLatitude(), point.getLongitude()));
            double seconds = (point.getTimestamp() - last.getTimestamp()) / 1000.0;
            if (distance > 0 && (seconds <= 0 || distance / seconds > MAX_SPEED)) {
                continue;
            }
            kept.add(point);
        }

        List<DbwLatlng> result = new ArrayList<>();
        for (int i = 0; i < kept.size(); i++) {
            DbwLatlng point = kept.get(i);
            if (i == 0 || i == kept.size() - 1) {
                result.add(point);
                continue;
            }
            DbwLatlng prev = kept.get(i - 1);
            DbwLatlng next = kept.get(i + 1);
            result.add(new DbwLatlng(
                    (prev.getLatitude() + point.getLatitude() + next.getLatitude()) / 3,
                    (prev.getLongitude() + point.getLongitude() + next.getLongitude()) / 3,
                    point.getTimestamp(), point.getMilestone()));
        }
        return result;
    }
}
