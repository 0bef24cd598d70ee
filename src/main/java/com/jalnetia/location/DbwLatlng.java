/*
 * Immutable track point; PathSmoothTool builds new instances rather than changing one.
 */
package com.jalnetia.location;

/**
 * One recorded track point; milestone may be null.
 */
public class DbwLatlng {
    private final double latitude;
    private final double longitude;
    /**
     * Milliseconds: PathSmoothTool divides the difference of two timestamps by 1000.0 to get
     * seconds.
     */
    private final long timestamp;
    /**
     * Boxed so that null can stand for no milestone.
     */
    private final Integer milestone;

    public DbwLatlng(double latitude, double longitude, long timestamp, Integer milestone) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.milestone = milestone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Integer getMilestone() {
        return milestone;
    }
}
