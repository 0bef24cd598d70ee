/*
 * Collects frames for one of two posture exercises on a worker thread and reports a single final
 * result when the session ends. The callback is fixed in the constructor, and start(name) sets the
 * exercise. run loads the small model and the exercise state, feeds each polled frame to the
 * estimator and discards the per-frame results. After exit it calls doCNN, which computes the
 * final result, tears everything down and invokes the callback once. The static queue here is
 * separate from the one in ActionServiceThread.
 */
package com.jalnetia.health.recognition.posture;

import android.graphics.Bitmap;
import android.util.Log;

import com.jalnetia.health.recognition.PostureView;
import com.quateza.PoseEstimate;
import com.taobao.weex.bridge.JSCallback;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class PostureServiceThread extends Thread {


    private String tag="PostureServiceThread";
    private PostureView postureView;
    /**
     * 队列
     */
    public static LinkedBlockingQueue<Bitmap> queue = new LinkedBlockingQueue<Bitmap>();
    /**
     * 0:线程未工作，1：识别动作
     */
    private int status = 0;
    /**
     * 是否退出标志
     */
    private boolean isExit = false;

    private PoseEstimate poseEstimate = new PoseEstimate();

    private JSCallback jsCallback;

    private String actionName;

    public PostureServiceThread(PostureView postureView, JSCallback jsCallback) {
        super();
        this.postureView = postureView;
        this.jsCallback = jsCallback;
    }

    /**
     * Only overhead-squat and single-leg-squat get exercise state. Any other name loads just the
     * small model.
     */
    public void init() {
        Log.d(tag,"初始小模型");
        poseEstimate.initSmallModel(postureView.getContext());
        Log.d(tag,"初始动作");
        if (actionName.equals("overhead-squat")) {
            poseEstimate.overTopSInit();
        }

        if (actionName.equals("single-leg-squat")) {
            poseEstimate.singleLegDInit();
        }
    }

    /**
     * 返回队列是否有待识别任务
     */
    public boolean hasTasks() {
        // True only with more than three waiting frames: 4 gives true, 3 gives false.
        return queue.size() > 3;
    }

    /**
     * 添加数据到队列
     */
    public void addData(Bitmap bitmap) {
        queue.offer(bitmap);
    }

    public void start(String actionName) {
        this.isExit = false;
        this.actionName = actionName;
        start();
    }

    @Override
    public void run() {
        try {
            this.init();
            while (!this.isExit) {
                Bitmap bitmap = queue.poll();
                if (bitmap == null) {
                    continue;
                }
                // Per-frame results are discarded here. Only doCNN() reports to the page. A frame
                // the estimator fails on is dropped, and the session goes on.
                try {
                    this.action(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.status = 0;
                }
            }
            //销毁动作
            this.doCNN();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a matched name the callback gets the final result, or "0" when the computation throws.
     * The exercise state is destroyed in the finally block either way. An unmatched name invokes
     * nothing, so the page gets no reply.
     */
    public void doCNN() {
        Log.d(tag,"销毁小模型");
        poseEstimate.destorySmallModel();

        if (actionName.equals("overhead-squat")) {
            String status = "0";
            try {
                Log.d(tag,"计算");
                // The small model is already released above. The final result is computed from the
                // view's context, not from a frame.
                status = poseEstimate.overTopSGetFinalResult(postureView.getContext());
                Log.d(tag,"计算返回结果:"+status);
            }catch (Exception e){
                Log.d(tag,"算法抛出了异常："+e.getLocalizedMessage());
                e.printStackTrace();
            }finally {
                Log.d(tag,"销毁动作");
                poseEstimate.overTopSDestory();
            }
            Log.d(tag,"返回页面"+status);
            this.jsCallback.invoke(status);
        }

        if (actionName.equals("single-leg-squat")) {
            String status = "0";
            try {
                Log.d(tag,"计算");
                status = poseEstimate.singleLegGetFinalResult(postureView.getContext());
                Log.d(tag,"计算返回结果:"+status);
            }catch (Exception e){
                Log.d(tag,"算法抛出了异常："+e.getLocalizedMessage());
                e.printStackTrace();
            }finally {
                Log.d(tag,"销毁动作");
                poseEstimate.singleLegDestory();
            }
            Log.d(tag,"返回页面"+status);
            this.jsCallback.invoke(status);
        }
    }

    /**
     * The worker leaves its loop after the current frame and then runs doCNN, which sends the
     * result.
     */
    public void exit() {
        isExit = true;
        queue.clear();
    }

    private String action(Bitmap bitmap) throws IOException {

        if (status == 1) {
            Log.d(tag, "上帧没完成，本帧丢弃");
            return "";
        }
        status = 1;

        long startTime = System.currentTimeMillis();

        String status = null;
        Log.d(tag,"识别动作");
        if (actionName.equals("overhead-squat")) {
                status = poseEstimate.overTopSEstimate(bitmap);
        } else {
            status = null;
        }

        if (actionName.equals("single-leg-squat")) {
            status = poseEstimate.singleLegEstimate(bitmap);
        }

        Log.d(tag, Thread.currentThread().getId() + " 耗时：" + (System.currentTimeMillis() - startTime) + ",结果：" + status);

        this.status = 0;
        return status;
    }

}
