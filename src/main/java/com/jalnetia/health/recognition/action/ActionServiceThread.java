/*
 * Runs pose recognition for one named exercise on a worker thread. Frames are offered to a static
 * queue, the thread polls them and passes each to the matching PoseEstimate estimator, and each
 * non-null result goes to the page through a JSCallback. The start(name, callback) overload must
 * be the entry point, because it sets the name that init, action and destory all switch on before
 * the thread runs. The thread loads the small model and the exercise state in init, loops until
 * exit sets the flag, then tears both down in destory. The queue is static, so every instance
 * reads and clears the same frames.
 */
package com.jalnetia.health.recognition.action;

import android.graphics.Bitmap;
import android.util.Log;

import com.jalnetia.health.recognition.ActionView;
import com.quateza.PoseEstimate;
import com.taobao.weex.bridge.JSCallback;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class ActionServiceThread extends Thread {


    private String tag="ActionServiceThread";
    private ActionView actionView;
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

    /**
     * One estimator per thread. Its small model is loaded in init on the worker thread, used by
     * action and released in destory.
     */
    private PoseEstimate poseEstimate = new PoseEstimate();

    /**
     * Set by start. Results go out through invokeAndKeepAlive, so this one callback receives the
     * result of every frame.
     */
    private JSCallback jsCallback;

    /**
     * Matched with case-sensitive String.equals against fixed strings, spelled exactly as written
     * there. A name that none of them matches loads only the small model, and every frame then
     * yields null, so nothing is sent. A null name makes init throw, which ends run without
     * destory.
     */
    private String actionName;

    public ActionServiceThread(ActionView actionView) {
        super();
        Log.d(tag,"创建线程.....");
        this.actionView = actionView;
    }

    /**
     * Must run on the worker thread before any frame. The small model comes first, then at most
     * one exercise-specific init chosen by exact name. The names here must match those in action
     * and destory, so adding an exercise means adding a branch in all three.
     */
    public void init() {
        poseEstimate.initSmallModel(actionView.getContext());
        if (actionName.equals("overhead-squat")) {
            poseEstimate.overTopSInit();
        }

        if (actionName.equals("single-leg-squat")) {
            poseEstimate.singleLegDInit();
        }

        if (actionName.equals("single-leg-deadlift")) {
            poseEstimate.oneLegDInit();
        }

        if (actionName.equals("stiff-leg-deadlift")) {
            poseEstimate.straightLegDInit();
        }

        if (actionName.equals("lunge")) {
            poseEstimate.lungeSInit();
        }

        if (actionName.equals("pike-up")) {
            poseEstimate.flatSupportBInit();
        }

        if (actionName.equals("bicycle-kick")) {
            poseEstimate.supinePedalInit();
        }

        if (actionName.equals("v-up")) {
            poseEstimate.lieOnYourBackInit();
        }

        if (actionName.equals("runner")) {
            poseEstimate.pushUpMInit();
        }

        if (actionName.equals("side-plank")) {
            poseEstimate.sideSupportTopHInit();
        }

        if (actionName.equals("4-count-burpee")) {
            poseEstimate.halfwayBInit();
        }

        if (actionName.equals("bent-over-YW")) {
            poseEstimate.squatYWInit();
        }

        if (actionName.equals("cat-camel")) {
            poseEstimate.catStyleInit();
        }

        if (actionName.equals("posterior-leg-stretch")) {
            poseEstimate.calfStretchAfterTInit();
        }

        if (actionName.equals("anterior-leg stretch")) {
            poseEstimate.thighStrethchInit();
        }

        if (actionName.equals("lateral-leg-stretch")) {
            poseEstimate.lowerLegThighSInit();
        }

        if (actionName.equals("glute-stretch")) {
            poseEstimate.hipStretchInit();
        }

        if (actionName.equals("singel-leg-bridging")) {
            poseEstimate.oneLegHipBInit();
        }

        if (actionName.equals("sit-tuck")) {
            poseEstimate.sittingBodyInit();
        }
        Log.d(tag,"初始化完毕");
    }

    /**
     * 返回队列是否有待识别任务
     */
    public boolean hasTasks() {
        // True only when more than two frames are waiting: 3 queued gives true, 2 gives false. The
        // count comes from the shared static queue, so frames added through any instance count.
        return ActionServiceThread.queue.size() > 2;
    }

    /**
     * 添加数据到队列
     */
    public void addData(Bitmap bitmap) {
        // The queue is unbounded, so offer accepts every non-null bitmap. A null throws
        // NullPointerException, since LinkedBlockingQueue rejects nulls.
        ActionServiceThread.queue.offer(bitmap);
    }

    /**
     * Sets the name and callback before Thread.start so that run sees them. A Thread starts only
     * once, and a second call on the same instance throws IllegalThreadStateException, so each
     * session needs a new instance.
     */
    public void start(String actionName, JSCallback jsCallback) {
        Log.d(tag,"开始识别....."+this.actionName);
        this.isExit = false;
        this.actionName = actionName;
        this.jsCallback = jsCallback;
        System.out.println(this.actionName);
        start();
    }

    @Override
    public void run() {
        try {
            this.init();
            while (!this.isExit) {
                // poll does not block, so on an empty queue the loop goes straight back to
                // checking isExit.
                Bitmap bitmap = ActionServiceThread.queue.poll();
                if (bitmap == null) {
                    continue;
                }
                String result = null;
                try {
                    // If the estimator throws, the busy field stays at 1, so the catch resets it
                    // to 0. Without that reset, every later frame would be dropped as busy.
                    result = this.action(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.status = 0;
                }
                // A null result, which comes from a name that matches no estimator or from a frame
                // the estimator failed on, is not sent.
                // The empty string from a dropped frame is sent. invokeAndKeepAlive keeps the
                // callback usable for the next frame.
                if (this.jsCallback != null && result != null) {
                    jsCallback.invokeAndKeepAlive(result);
                }
            }
            //销毁动作
            this.destory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the small model, then the one exercise state that init created for the same name.
     */
    public void destory() {
        poseEstimate.destorySmallModel();

        if (actionName.equals("overhead-squat")) {
            poseEstimate.overTopSDestory();
        }

        if (actionName.equals("single-leg-squat")) {
            poseEstimate.singleLegDestory();
        }

        if (actionName.equals("single-leg-deadlift")) {
            poseEstimate.oneLegDDestory();
        }

        if (actionName.equals("stiff-leg-deadlift")) {
            poseEstimate.straightLegDDestory();
        }

        if (actionName.equals("lunge")) {
            poseEstimate.lungeSDestory();
        }

        if (actionName.equals("pike-up")) {
            poseEstimate.flatSupportBDestory();
        }

        if (actionName.equals("bicycle-kick")) {
            poseEstimate.supinePedalDestory();
        }

        if (actionName.equals("v-up")) {
            poseEstimate.lieOnYourBackDestory();
        }

        if (actionName.equals("runner")) {
            poseEstimate.pushUpMDestory();
        }

        if (actionName.equals("side-plank")) {
            poseEstimate.sideSupportTopHDestory();
        }

        if (actionName.equals("4-count-burpee")) {
            poseEstimate.halfwayBDestory();
        }

        if (actionName.equals("bent-over-YW")) {
            poseEstimate.squatYWDestory();
        }

        if (actionName.equals("cat-camel")) {
            poseEstimate.catStyleDestory();
        }

        if (actionName.equals("posterior-leg-stretch")) {
            poseEstimate.calfStretchAfterTDestory();
        }

        if (actionName.equals("anterior-leg stretch")) {
            poseEstimate.thighStrethchDestory();
        }

        if (actionName.equals("lateral-leg-stretch")) {
            poseEstimate.lowerLegThighSDestory();
        }

        if (actionName.equals("glute-stretch")) {
            poseEstimate.hipStretchDestory();
        }

        if (actionName.equals("singel-leg-bridging")) {
            poseEstimate.oneLegHipBDestory();
        }

        if (actionName.equals("sit-tuck")) {
            poseEstimate.sittingBodyDestory();
        }
        Log.d(tag,"销毁完毕");
    }

    /**
     * Called from another thread. The worker finishes its current frame, leaves the loop and calls
     * destory itself. Clearing the static queue drops pending frames for every instance.
     */
    public void exit() {
        isExit = true;
        queue.clear();
    }

    /**
     * Returns the estimator string for the named exercise. It returns null when no name matches,
     * and the empty string when the busy flag is already set. Each if is tested on its own, but
     * the names are distinct, so at most one estimator runs per frame.
     */
    private String action(Bitmap bitmap) throws IOException {

        if (status == 1) {
            Log.d(tag, "上帧没完成，本帧丢弃");
            return "";
        }
        status = 1;

        long startTime = System.currentTimeMillis();

        // This local shadows the status field, which is why the busy flag is reset below through
        // this.status.
        String status = null;

        if (actionName.equals("overhead-squat")) {
            status = poseEstimate.overTopSEstimate(bitmap);
        } else {
            status = null;
        }

        if (actionName.equals("single-leg-squat")) {
            status = poseEstimate.singleLegEstimate(bitmap);
        }

        if (actionName.equals("single-leg-deadlift")) {
            status = poseEstimate.oneLegDEstimate(bitmap);
        }

        if (actionName.equals("stiff-leg-deadlift")) {
            status = poseEstimate.straightLegDEstimate(bitmap);
        }

        if (actionName.equals("lunge")) {
            status = poseEstimate.lungeSEstimate(bitmap);
        }

        if (actionName.equals("pike-up")) {
            status = poseEstimate.flatSupportBEstimate(bitmap);
        }

        if (actionName.equals("bicycle-kick")) {
            status = poseEstimate.supinePedalEstimate(bitmap);
        }

        if (actionName.equals("v-up")) {
            status = poseEstimate.lieOnYourBackEstimate(bitmap);
        }

        if (actionName.equals("runner")) {
            status = poseEstimate.pushUpMEstimate(bitmap);
        }

        if (actionName.equals("side-plank")) {
            status = poseEstimate.sideSupportTopHEstimate(bitmap);
        }

        if (actionName.equals("4-count-burpee")) {
            status = poseEstimate.halfwayBEstimate(bitmap);
        }

        if (actionName.equals("bent-over-YW")) {
            status = poseEstimate.squatYWEstimate(bitmap);
        }

        if (actionName.equals("cat-camel")) {
            status = poseEstimate.catStyleEstimate(bitmap);
        }

        if (actionName.equals("posterior-leg-stretch")) {
            status = poseEstimate.calfStretchAfterTEstimate(bitmap);
        }

        if (actionName.equals("anterior-leg stretch")) {
            status = poseEstimate.thighStrethchEstimate(bitmap);
        }

        if (actionName.equals("lateral-leg-stretch")) {
            status = poseEstimate.lowerLegThighSEstimate(bitmap);
        }

        if (actionName.equals("glute-stretch")) {
            status = poseEstimate.hipStretchEstimate(bitmap);
        }

        if (actionName.equals("singel-leg-bridging")) {
            status = poseEstimate.oneLegHipBEstimate(bitmap);
        }

        if (actionName.equals("sit-tuck")) {
            status = poseEstimate.sittingBodyEstimate(bitmap);
        }

        Log.d(tag, Thread.currentThread().getId() + "  "+actionName + " 耗时：" + (System.currentTimeMillis() - startTime) + ",结果：" + status);

        this.status = 0;
        return status;
    }

}
