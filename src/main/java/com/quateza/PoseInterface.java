/*
 * Declares the static native entry points that PoseEstimate calls, and loads the sx_pose_interface
 * shared library once when the class is first initialized. Each exercise group has an Init, one or
 * more Estimate variants that return a String, and a Destory. The posture Estimates take the
 * cropped image bytes with float keypoints, the exercise Estimates take int keypoints with integer
 * move offsets, and the two GetFinalResult variants take float keypoints with float scale factors.
 */
package com.quateza;

public class PoseInterface {

    static {
        // Runs in the static initializer: if the library cannot be loaded, the first use of the
        // class throws UnsatisfiedLinkError and later uses throw NoClassDefFoundError.
        System.loadLibrary("sx_pose_interface");
    }


    /**
     * functioin 通用姿态
     */
    public native static void posetureFInit(String modelPath);
    /**
     * Receives the crop's bytes and dimensions plus the big-model keypoints; PoseEstimate passes
     * scaleFactor[0] and scaleFactor[1] as the two float factors, whatever their parameter names
     * say.
     */
    public native static String posetureFEstimate(byte[] image_bytes, float[] modelOutput, int cut_width, int cut_height,
                                                  float OP_scale_factory, float posenet_scale_factory,
                                                  int move_x, int move_y);
    public native static String posetureFPreEstimate(float[] modelOutput, int cut_width, int cut_height,
                                                     float OP_scale_factory, float posenet_scale_factory,
                                                     int move_x, int move_y);
    /**
     * Called only through PoseEstimate.posetureFDestory.
     */
    public native static void posetureFDestory();



    /**
     * functioin 通用姿态S
     */
    public native static void posetureSInit(String modelPath);
    /**
     * Same argument order as posetureFEstimate, with the factors named as x and y scale and move
     * values.
     */
    public native static String posetureSEstimate(byte[] image_bytes, float[] modelOutput, int cut_width, int cut_height,
                                                  float keypoint_scale_factory_x, float keypoint_scale_factory_y,
                                                  int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void posetureSDestory();


    /**
     * functioin 飞机式S
     */
    public native static void overTopSInit();
    /**
     * Receives the small model's int keypoints; PoseEstimate expects the returned string to end in
     * a status digit, strips it, and queues the frame when the digit is 1.
     */
    public native static String overTopSEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    /**
     * Called once per queued frame with big-model float keypoints and the float scale pair instead
     * of move offsets.
     */
    public native static String overTopSGetFinalResult(float[] modelOutput, float keypoint_scale_factory_x, float keypoint_scale_factory_y);
    public native static void overTopSDestory();


    //==单腿站立D==
    public native static void singleLegInit();
    /**
     * Same contract as overTopSEstimate as PoseEstimate uses it: a trailing status digit, where 1
     * queues the frame.
     */
    public native static String singleLegEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    /**
     * Called once per queued frame by singleLegGetFinalResult; only the last call's result reaches
     * that method's caller.
     */
    public native static String singleLegGetFinalResult(float[] modelOutput, float keypoint_scale_factory_x, float keypoint_scale_factory_y);
    public native static void singleLegDestory();


    //==直腿硬拉D==
    public native static void straightLegDInit();
    /**
     * This and each Estimate declared below it is called with int keypoints and int move offsets,
     * and PoseEstimate returns its string unchanged.
     */
    public native static String straightLegDEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void straightLegDDestory();


    //==箭步蹲S==
    public native static void lungeSInit();
    public native static String lungeSEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void lungeSDestory();


    //==单腿站立H==
    public native static void oneLegDInit();
    public native static String oneLegDEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void oneLegDDestory();


    //==平板支撑B==
    public native static void flatSupportBInit();
    public native static String flatSupportBEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void flatSupportBDestory();


    //==仰卧蹬车F==
    public native static void supinePedalInit();
    public native static String supinePedalEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void supinePedalDestory();


    //==仰卧支撑B==
    public native static void lieOnYourBackInit();
    public native static String lieOnYourBackEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void lieOnYourBackDestory();


    //==俯卧撑M==
    public native static void pushUpMInit();
    public native static String pushUpMEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void pushUpMDestory();


    //==侧支撑H==
    public native static void sideSupportTopHMInit();
    /**
     * Paired with sideSupportTopHMInit, whose name carries an extra M.
     */
    public native static String sideSupportTopHEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void sideSupportTopHDestory();


    //==半蹲B==
    public native static void halfwayBInit();
    public native static String halfwayBEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void halfwayBDestory();


    //==深蹲YW==
    public native static void squatYWInit();
    public native static String squatYWEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void squatYWDestory();


    //==猫式YW==
    public native static void catStyleInit();
    public native static String catStyleEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void catStyleDestory();


    //==小腿后拉深蹲伸展YW==
    public native static void calfStretchAfterTInit();
    public native static String calfStretchAfterTEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void calfStretchAfterTDestory();


    //==大腿拉伸E==
    public native static void thighStrethchInit();
    public native static String thighStrethchEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void thighStrethchDestory();


    //==小腿大腿后拉S==
    public native static void lowerLegThighSInit();
    public native static String lowerLegThighSEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void lowerLegThighSDestory();


    //==髋后伸展==
    public native static void hipStretchInit();
    public native static String hipStretchEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void hipStretchDestory();


    //==单腿髋关节B==
    public native static void oneLegHipBInit();
    public native static String oneLegHipBEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void oneLegHipBDestory();


    //==坐姿法YW==
    public native static void sittingBodyInit();
    /**
     * Last Estimate entry point; like the others in this run, its result goes back to the caller
     * as is.
     */
    public native static String sittingBodyEstimate(int[] modelOutput, int keypoint_move_factory_x, int keypoint_move_factory_y);
    public native static void sittingBodyDestory();


}
