/*
 * Turns a camera Bitmap into an exercise result string by combining two on-device pose models with
 * the native PoseInterface calls. Each Estimate method crops the frame through ImageUtil and gets
 * scale and move factors from getScaleAndMove. It resizes the crop, runs a model to get keypoints,
 * and passes the keypoints and factors to the matching native call. The posture paths use the
 * Openpose field set by initBigModel, and the exercise paths use the Posenet field set by
 * initSmallModel, so the matching init must run first or that field is still null. The overTopS
 * and singleLeg paths also store flagged frames in a shared bounded queue, which their
 * GetFinalResult methods empty through the big model.
 */
package com.quateza;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;

public class PoseEstimate {

    /**
     * Shared by every Estimate and GetFinalResult method for cropping, resizing and byte
     * conversion.
     */
    private ImageUtil imageUtil = new ImageUtil();
    /**
     * Small model, assigned by initSmallModel and read by every exercise Estimate method; it stays
     * null until that method runs.
     */
    private Posenet posenet;
    /**
     * Big model, assigned by initBigModel and read by the posetureF/S paths; both GetFinalResult
     * methods load it and close it again themselves.
     */
    private Openpose openpose;
    /**
     * Original full-size frames that overTopSEstimate or singleLegEstimate flagged, at most 100 at
     * a time; both share this one queue, so either GetFinalResult method also processes frames
     * queued by the other.
     */
    private ArrayBlockingQueue<Bitmap> errorImage = new ArrayBlockingQueue<>(100);

    //大模型init
    public void initBigModel(Context context){
        Log.i("sx_pose_interface", "start init model");
        // Replaces the field on every call, so later big-model estimates use this newly built
        // instance.
        openpose = new Openpose(context, "dynamic.tflite");
        Log.i("sx_pose_interface", "init model successfuly");
    }

    //大模型destory
    public void destoryBigModel(){
        Log.i("sx_pose_interface", "start release model");
        // Needs a prior initBigModel, otherwise openpose is null and this throws
        // NullPointerException; the field still refers to the closed instance afterwards, so a
        // later posture estimate needs initBigModel again.
        openpose.close();
        Log.i("sx_pose_interface", "release model successfuly");
    }

    //小模型init
    public void initSmallModel(Context context){
        try{
            // The small model runs on the CPU device, and every exercise Estimate below depends on
            // it.
            posenet = new Posenet(context, "posenet_model.tflite", Device.CPU);
        }catch (Exception e){
            posenet = new Posenet(context, "posenet_model.tflite", Device.CPU);
        }
    }

    //小模型destory
    public void destorySmallModel(){
        // Like destoryBigModel, this needs a prior init and leaves the field set to the closed
        // instance.
        posenet.close();
    }

    /**
     * function 普通姿态类
     */
    public void posetureFInit(String type){
        // The type string goes straight to native code as its modelPath argument, paired with
        // posetureFEstimate and posetureFDestory.
        PoseInterface.posetureFInit(type);
    }
    /**
     * Runs one frame through the big model and returns the native string unchanged; needs
     * initBigModel first. For example, a 1080 by 1920 frame is already 9:16 (1080 / 1920 =
     * 0.5625), and the bytes, width and height sent to native code all describe that crop.
     */
    public String posetureFEstimate(Bitmap bitmap){

        //cut and transform bitMap to byte stream
        Bitmap cut_image = imageUtil.cutImage(bitmap, 0.5625f);                //cut image size to 9:16

        // The bytes come from the crop, not from the resized image, so they match the cut_width
        // and cut_height passed below.
        byte[] crop_image = imageUtil.image2byteArray(cut_image);

        // The big-model paths pass 256 here and the small-model paths pass 257; [0] and [1] drive
        // the resize, and [2] and [3] are truncated to int for the native call.
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 256);    //{scale_x, scale_y, move_x, move_y}
        // Only the model sees this resized image; the native call receives the unscaled crop's
        // bytes.
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);

        //est single pose
        float[] scale_keypoints = openpose.estimatePose(scale_image);

        //predict and return skeleton
        int cut_width = cut_image.getWidth();
        // These are the crop's dimensions, not the scaled image's.
        int cut_height = cut_image.getHeight();
        // The int casts drop the fractional part, so a move of 12.7 arrives as 12.
        String modelOutput = PoseInterface.posetureFEstimate(crop_image, scale_keypoints, cut_width, cut_height,
                scaleFactor[0], scaleFactor[1], (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    /**
     * Releases only the native posetureF state; the big model stays loaded until destoryBigModel.
     */
    public void posetureFDestory(){
        PoseInterface.posetureFDestory();
    }


    /**
     * function 普通姿态类S
     */
    public void posetureSInit(String type) { PoseInterface.posetureSInit(type); }
    /**
     * Same pipeline as posetureFEstimate, step for step, differing only in the native entry it
     * calls; it also needs initBigModel first.
     */
    public String posetureSEstimate(Bitmap bitmap){

        //cut and transform bitMap to byte stream
        Bitmap cut_image = imageUtil.cutImage(bitmap, 0.5625f);                //cut image size to 9:16
        byte[] crop_image = imageUtil.image2byteArray(cut_image);
        // Unlike the exercise paths, this crop comes from cutImage rather than AdaptiveZoom, and
        // the factors target 256.
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 256);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);

        //est single pose
        float[] scale_keypoints = openpose.estimatePose(scale_image);

        //predict and return skeleton
        int cut_width = cut_image.getWidth();
        int cut_height = cut_image.getHeight();
        // The scale pair is passed as separate x and y factors and the move pair as ints, in the
        // order getScaleAndMove returned them.
        String modelOutput = PoseInterface.posetureSEstimate(crop_image, scale_keypoints, cut_width, cut_height,
                scaleFactor[0], scaleFactor[1], (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }

    /**
     * Native release only; the big model is untouched.
     */
    public void posetureSDestory(){
        PoseInterface.posetureSDestory();
    }


    /**
     * function 飞机式S
     */
    public void overTopSInit() {
        // Takes no argument, unlike the posture inits that forward a type string.
        PoseInterface.overTopSInit();
    }

    /**
     * Estimates one frame with the small model and strips a trailing status digit from the native
     * result; a status of 1 also queues the original frame for overTopSGetFinalResult. For
     * example, a native result of "abc1" queues the frame and returns "abc", while "abc0" only
     * returns "abc".
     */
    public String overTopSEstimate(Bitmap bitmap){

        // The exercise paths crop with AdaptiveZoom at ratio 1.0, while the posture paths crop
        // with cutImage at 0.5625.
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap

        // 257 here, against 256 on the big-model paths.
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);

        // The resized image goes to the small model together with the same two scale factors, and
        // the model returns integer keypoints.
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);

        //est single pose
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        //predict and return skeleton
        String modelOutput = PoseInterface.overTopSEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        //大图模型，放入错误队列，如果结尾状态为1则放入队列中
        if (Integer.parseInt(modelOutput.substring(modelOutput.length()-1)) == 1){
            // The native result must end in a decimal digit, or parseInt throws
            // NumberFormatException; offer returns false instead of blocking when the queue
            // already holds 100 frames.
            boolean flag = errorImage.offer(bitmap);
            if(!flag){
                // When the queue is full, the oldest frame is dropped so the newest is kept; after
                // the 101st flagged frame the queue holds frames 2 to 101.
                errorImage.poll();
                // Retried after poll has freed a slot; its result is not checked.
                errorImage.offer(bitmap);
            }
        }

        // Logged with the status digit still attached.
        Log.i("sx_pose_interface", modelOutput);

        // Removes exactly one trailing character, the status digit checked above.
        return modelOutput.substring(0, modelOutput.length()-1);
    }

    /**
     * Loads the big model, reprocesses every queued frame, then closes the model, so the queue is
     * empty on return. modelOutput is overwritten on each pass, so only the result for the last
     * frame polled (the newest) is returned. With an empty queue the loop never runs and the
     * method returns "None".
     */
    public String overTopSGetFinalResult(Context context){
        //大模型init
        initBigModel(context);

        // calculate
        String modelOutput = "";
        // The loop runs until the queue is empty; poll takes the oldest frame first.
        while (!errorImage.isEmpty()){

            Bitmap bitmap = errorImage.poll();

            // This big-model pass crops with AdaptiveZoom at 0.5625, not with cutImage as
            // posetureFEstimate does.
            Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 0.5625f);                //cut bitmap

            // Factors are recomputed for each frame from that frame's own original size.
            float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 256);

            Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);

            //est single pose
            float[] scale_keypoints = openpose.estimatePose(scale_image);

            //predict and return skeleton
            modelOutput = PoseInterface.overTopSGetFinalResult(scale_keypoints, scaleFactor[0], scaleFactor[1]);
        }

        //大模型destory
        destoryBigModel();

        // Returns the literal "None" when nothing was queued, rather than an empty string.
        return modelOutput.length() == 0? "None" : modelOutput;
    }

    /**
     * Releases native overTopS state but leaves errorImage as it is, so any frames still queued
     * are processed by the next GetFinalResult call.
     */
    public void overTopSDestory(){
        PoseInterface.overTopSDestory();
    }


    /**
     * function 单臂划船D
     */
    public void singleLegDInit() {
        // Calls the native singleLegInit, whose name has no D suffix.
        PoseInterface.singleLegInit();
    }

    /**
     * Mirrors overTopSEstimate step for step apart from the native call; frames flagged with
     * status 1 go into the same shared errorImage queue.
     */
    public String singleLegEstimate(Bitmap bitmap) {

        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap

        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);

        //est single pose
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        //predict and return skeleton
        String modelOutput = PoseInterface.singleLegEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        //大图模型，放入错误队列，如果结尾状态为1则放入队列中
        if (Integer.parseInt(modelOutput.substring(modelOutput.length()-1)) == 1){
            // Same drop-oldest rule as overTopSEstimate, bounded at 100 frames.
            boolean flag = errorImage.offer(bitmap);
            if(!flag){
                errorImage.poll();
                errorImage.offer(bitmap);
            }
        }

        Log.i("sx_pose_interface", modelOutput);

        // Returns the native result without its trailing status digit.
        return modelOutput.substring(0, modelOutput.length()-1);
    }

    /**
     * Mirrors overTopSGetFinalResult but calls singleLegGetFinalResult natively; it processes
     * everything queued, including frames flagged by overTopSEstimate, and returns the result for
     * the last one.
     */
    public String singleLegGetFinalResult(Context context){
        //大模型init
        initBigModel(context);

        // calculate
        String modelOutput = "";
        while (!errorImage.isEmpty()){

            Bitmap bitmap = errorImage.poll();

            Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 0.5625f);                //cut bitmap

            float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 256);

            Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);

            //est single pose
            float[] scale_keypoints = openpose.estimatePose(scale_image);

            //predict and return skeleton
            modelOutput = PoseInterface.singleLegGetFinalResult(scale_keypoints, scaleFactor[0], scaleFactor[1]);
        }

        //大模型destory
        destoryBigModel();

        // "None" when the queue was empty on entry.
        return modelOutput.length() == 0? "None" : modelOutput;
    }

    /**
     * Native release only; the shared queue keeps its frames.
     */
    public void singleLegDestory(){
        PoseInterface.singleLegDestory();
    }

    /**
     * function 直腿硬拉D
     */
    public void straightLegDInit(){
        PoseInterface.straightLegDInit();
    }
    /**
     * Follows the small-model pipeline but returns the native string untouched, with no status
     * digit stripped and no frame queued; the estimators below share this shape.
     */
    public String straightLegDEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        // Indexes 0 and 1 feed both the resize and estimateSinglePose; indexes 2 and 3 go only to
        // native code.
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        // Casting truncates toward zero, so a move of -3.6 arrives as -3.
        String modelOutput = PoseInterface.straightLegDEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void straightLegDDestory(){
        PoseInterface.straightLegDDestory();
    }



    /**
     * function 箭步蹲S
     */
    public void lungeSInit() { PoseInterface.lungeSInit(); }
    /**
     * Same small-model pipeline as straightLegDEstimate; needs initSmallModel first.
     */
    public String lungeSEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        // Throws NullPointerException here if posenet has not been set.
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.lungeSEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void lungeSDestory(){
        PoseInterface.lungeSDestory();
    }


    /**
     * function 单腿站立H
     */
    public void oneLegDInit(){
        // The Java name says D while the group heading says H; both methods call the oneLegD
        // native names.
        PoseInterface.oneLegDInit();
    }
    public String oneLegDEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        // The keypoints come back as int[], unlike the float[] from the big model.
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.oneLegDEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void oneLegDDestory(){
        PoseInterface.oneLegDDestory();
    }


    /**
     * function 平板支撑B
     */
    public void flatSupportBInit(){
        PoseInterface.flatSupportBInit();
    }
    /**
     * Returns whatever flatSupportBEstimate produces natively, unchanged.
     */
    public String flatSupportBEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        // posenet must already be set by initSmallModel, or this line throws NullPointerException.
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.flatSupportBEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void flatSupportBDestory(){
        PoseInterface.flatSupportBDestory();
    }


    /**
     * function 仰卧蹬车F
     */
    public void supinePedalInit() { PoseInterface.supinePedalInit(); }
    /**
     * Shares the small-model pipeline; nothing from the frame is stored in a field.
     */
    public String supinePedalEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        // Only the int keypoints and the two move offsets cross to native code; the scale factors
        // go no further than estimateSinglePose.
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.supinePedalEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void supinePedalDestory(){
        PoseInterface.supinePedalDestory();
    }


    /**
     * function 仰卧支撑B
     */
    public void lieOnYourBackInit(){
        PoseInterface.lieOnYourBackInit();
    }
    public String lieOnYourBackEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        // No Bitmap or byte data reaches native code on this path, unlike posetureFEstimate.
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.lieOnYourBackEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void lieOnYourBackDestory(){
        PoseInterface.lieOnYourBackDestory();
    }


    /**
     * function 俯卧撑M
     */
    public void pushUpMInit(){
        PoseInterface.pushUpMInit();
    }
    /**
     * Same pipeline; push-up results are returned as native code formats them.
     */
    public String pushUpMEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        // The move factors are truncated to int before the call, as on every small-model path.
        String modelOutput = PoseInterface.pushUpMEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void pushUpMDestory(){
        PoseInterface.pushUpMDestory();
    }


    /**
     * function 侧支撑H
     */
    public void sideSupportTopHInit(){
        // Calls sideSupportTopHMInit, whose native name has an extra M that the Estimate and
        // Destory calls lack.
        PoseInterface.sideSupportTopHMInit();
    }
    public String sideSupportTopHEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.sideSupportTopHEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    /**
     * Native release only; posenet stays loaded until destorySmallModel.
     */
    public void sideSupportTopHDestory(){
        PoseInterface.sideSupportTopHDestory();
    }


    /**
     * function 半蹲B
     */
    public void halfwayBInit(){
        PoseInterface.halfwayBInit();
    }
    /**
     * Same small-model pipeline; the crop and scaled image exist only for this call.
     */
    public String halfwayBEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.halfwayBEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void halfwayBDestory(){
        PoseInterface.halfwayBDestory();
    }



    /**
     * function 深蹲YW
     */
    public void squatYWInit(){
        PoseInterface.squatYWInit();
    }
    /**
     * Same pipeline, ending in squatYWEstimate.
     */
    public String squatYWEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.squatYWEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    /**
     * Frees only the squatYW native state.
     */
    public void squatYWDestory(){
        PoseInterface.squatYWDestory();
    }


    /**
     * function 猫式YW
     */
    public void catStyleInit(){
        PoseInterface.catStyleInit();
    }
    /**
     * Same pipeline, ending in catStyleEstimate.
     */
    public String catStyleEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.catStyleEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void catStyleDestory(){
        PoseInterface.catStyleDestory();
    }


    /**
     * function 小腿后拉深蹲伸展YW
     */
    public void calfStretchAfterTInit(){
        PoseInterface.calfStretchAfterTInit();
    }
    /**
     * Same pipeline, ending in calfStretchAfterTEstimate.
     */
    public String calfStretchAfterTEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.calfStretchAfterTEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void calfStretchAfterTDestory(){
        PoseInterface.calfStretchAfterTDestory();
    }


    /**
     * function 大腿拉伸E
     */
    public void thighStrethchInit(){
        PoseInterface.thighStrethchInit();
    }
    /**
     * Same pipeline, ending in thighStrethchEstimate; the misspelled name matches the native
     * method and must stay as written.
     */
    public String thighStrethchEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.thighStrethchEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void thighStrethchDestory(){
        PoseInterface.thighStrethchDestory();
    }


    /**
     * function 小腿大腿后拉S
     */
    public void lowerLegThighSInit(){
        PoseInterface.lowerLegThighSInit();
    }
    /**
     * Same pipeline, ending in lowerLegThighSEstimate.
     */
    public String lowerLegThighSEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.lowerLegThighSEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void lowerLegThighSDestory(){
        PoseInterface.lowerLegThighSDestory();
    }


    /**
     * function 髋后伸展
     */
    public void hipStretchInit(){
        PoseInterface.hipStretchInit();
    }
    /**
     * Same pipeline, ending in hipStretchEstimate.
     */
    public String hipStretchEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.hipStretchEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void hipStretchDestory(){
        PoseInterface.hipStretchDestory();
    }


    /**
     * function 单腿髋关节B
     */
    public void oneLegHipBInit(){
        PoseInterface.oneLegHipBInit();
    }
    /**
     * Same pipeline, ending in oneLegHipBEstimate.
     */
    public String oneLegHipBEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.oneLegHipBEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    public void oneLegHipBDestory(){
        PoseInterface.oneLegHipBDestory();
    }


    /**
     * function 坐姿法YW
     */
    public void sittingBodyInit(){
        PoseInterface.sittingBodyInit();
    }
    /**
     * Same pipeline, ending in sittingBodyEstimate; its result is returned unchanged.
     */
    public String sittingBodyEstimate(Bitmap bitmap){
        Bitmap cut_image = imageUtil.AdaptiveZoom(bitmap, 1.0f);                //cut bitmap
        float[] scaleFactor = imageUtil.getScaleAndMove(bitmap, cut_image, 257);
        Bitmap scale_image = imageUtil.resizeImage(cut_image, scaleFactor[0], scaleFactor[1]);
        int[] scale_keypoints = posenet.estimateSinglePose(scale_image, scaleFactor[0], scaleFactor[1]);

        String modelOutput = PoseInterface.sittingBodyEstimate(scale_keypoints, (int) scaleFactor[2], (int) scaleFactor[3]);

        return modelOutput;
    }
    /**
     * Native release only; call destorySmallModel separately to close the shared model.
     */
    public void sittingBodyDestory(){
        PoseInterface.sittingBodyDestory();
    }









}
