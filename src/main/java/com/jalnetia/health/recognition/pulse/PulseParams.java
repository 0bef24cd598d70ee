/*
 * Plain mutable holder for the pulse measurement options: PulseView.start fills every field from
 * the page's JSON and hands the object to PulseServiceThread. No setter checks its argument.
 */
package com.jalnetia.health.recognition.pulse;

/**
 * 脉搏血压检测参数，由页面传入的options填充
 */
public class PulseParams {
    /** 检测框 x0,y0,x1,y1，先为视图坐标，PulseServiceThread换算为图像坐标 */
    private int[] rect;
    /**
     * Image size as sent by the page; nothing in this class ties it to the camera's preview size.
     */
    private int imageWidth;
    private int imageHeight;
    private int chanelNum;
    /** 人脸检测、人脸关键点、血压模型路径 */
    private String fdPath;
    private String flPath;
    private String pmPath;
    /**
     * Count and timing settings are stored as given, and are zero when the page left them out;
     * this class sets no unit for them.
     */
    private int faceDetectionNum;
    private int measurementNum;
    private int continuousNum;
    private int measurementIntervalTime;
    /**
     * Kept as a plain int code, passed on unchanged.
     */
    private int sex;
    private int age;
    /**
     * Floats, so fractional body height and weight survive from the page options.
     */
    private float height;
    private float weight;

    /**
     * Returns the same array that was set, not a copy, so holder and caller share it; rewriting it
     * in place changes these params.
     */
    public int[] getRect() { return rect; }
    public void setRect(int[] rect) { this.rect = rect; }
    public int getImageWidth() { return imageWidth; }
    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
    public int getImageHeight() { return imageHeight; }
    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
    public int getChanelNum() { return chanelNum; }
    public void setChanelNum(int chanelNum) { this.chanelNum = chanelNum; }
    public String getFdPath() { return fdPath; }
    public void setFdPath(String fdPath) { this.fdPath = fdPath; }
    public String getFlPath() { return flPath; }
    public void setFlPath(String flPath) { this.flPath = flPath; }
    public String getPmPath() { return pmPath; }
    public void setPmPath(String pmPath) { this.pmPath = pmPath; }
    public int getFaceDetectionNum() { return faceDetectionNum; }
    public void setFaceDetectionNum(int faceDetectionNum) { this.faceDetectionNum = faceDetectionNum; }
    public int getMeasurementNum() { return measurementNum; }
    public void setMeasurementNum(int measurementNum) { this.measurementNum = measurementNum; }
    public int getContinuousNum() { return continuousNum; }
    public void setContinuousNum(int continuousNum) { this.continuousNum = continuousNum; }
    public int getMeasurementIntervalTime() { return measurementIntervalTime; }
    public void setMeasurementIntervalTime(int measurementIntervalTime) { this.measurementIntervalTime = measurementIntervalTime; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public float getHeight() { return height; }
    public void setHeight(float height) { this.height = height; }
    public float getWeight() { return weight; }
    public void setWeight(float weight) { this.weight = weight; }
}
