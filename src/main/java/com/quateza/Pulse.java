package com.quateza;

/**
 * JNI bindings to the sx_pulse_interface library: licence check, face detection, pulse and
 * blood-pressure measurement. Results come back as JSON strings; the Init calls return 1 on
 * success. The native side keeps one engine of each kind, so a Deinit releases it for every
 * instance.
 */
public class Pulse {

    static {
        System.loadLibrary("sx_pulse_interface");
    }

    /**
     * Online licence check; {"status":1} when the app is licensed.
     */
    public native String pulseAuthentication(String appId, String appKey);

    /**
     * Frame sizes are given height first, then width and channel count.
     */
    public native int faceDetectionInit(String fdPath, String flPath, int imageHeight, int imageWidth, int chanelNum, int format);
    public native String faceDetectionCalc(byte[] image, int imageHeight, int imageWidth, int chanelNum, int format,
                                           int[] rect, int faceDetectionNum, int rotate, int mirror);
    public native void faceDetectionDeinit();

    public native int pulseMeasurementInit(int imageHeight, int imageWidth, int chanelNum, int format);
    public native String pulseMeasurementCalc(byte[] image, int imageHeight, int imageWidth, int chanelNum, int format,
                                              int[] rect, int measurementNum, int continuousNum, int measurementIntervalTime,
                                              int rotate, int mirror);
    public native void pulseMeasurementDeinit();

    public native int pressureMeasurementInit(String pmPath);
    public native String pressureMeasurementCalc(int sex, int age, float height, float weight,
                                                 double[] pressureMeanSignals, double[] pressurePulseSignals,
                                                 double[] pressureHeartRates, int n);
    public native void pressureMeasurementDeinit();
}
