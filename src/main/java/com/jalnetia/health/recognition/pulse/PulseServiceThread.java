/*
 * Runs camera-frame pulse and blood-pressure measurement on a worker thread and draws a progress
 * overlay above the camera preview. Callers hand frames to addData, which queues them; run takes
 * frames from the queue, first waits until face detection reports that pulse measurement may
 * start, then feeds each frame to pulse measurement until it reports a finished result. That
 * result's signal arrays go to pressure measurement, and the outcome reaches JavaScript through
 * the success or error callback before the engines are released. start(success, error) must be the
 * entry point, because it authenticates and initialises the engines before the thread runs. The
 * target rectangle is kept twice: in view coordinates for drawing and in image coordinates inside
 * params for the engine.
 */
package com.jalnetia.health.recognition.pulse;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import com.jalnetia.health.recognition.PulseView;
import com.jalnetia.health.utils.AssetsUtil;
import com.jalnetia.health.utils.FileUtil;
import com.quateza.Pulse;
import com.taobao.weex.bridge.JSCallback;

import java.math.BigDecimal;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PulseServiceThread extends Thread {

    private String tag = "PulseServiceThread";

    private int status = 0;
    /**
     * Frames wait here from addData until run polls them; the queue is unbounded, and exit empties
     * it.
     */
    private LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private boolean isExit = false;
    private PulseParams params;
    private Pulse pulse;
    private Handler handler = new Handler();
    private PulseView pulseView;
    private JSCallback successJsCallback;
    private JSCallback errJsCallback;

    /**
     * Keeps the caller's rectangle in view coordinates in rect for drawing and stores its
     * image-coordinate form back into params for the engine calls. It also stacks a transparent
     * SurfaceView on top of the preview, with the same layout params as the texture view, so the
     * arc and prompt text sit over the camera image.
     */
    public PulseServiceThread(PulseView pulseView, PulseParams pulseParams) {
        pulse = new Pulse();
        this.params = pulseParams;
        this.pulseView = pulseView;
        rect = pulseParams.getRect();
        pulseParams.setRect(caclRect(rect));
        surfaceView = new SurfaceView(pulseView.getContext());
        surfaceView.setLayoutParams(pulseView.getTextureView().getLayoutParams());
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.pulseView.getHostView().addView(surfaceView);
        paintLine = new Paint();
        paintLine.setARGB(255, 246, 89, 22);
        paintLine.setStyle(Paint.Style.FILL_AND_STROKE);
        paintLine.setTextSize(40);
        paintLine.setStrokeWidth(10);
        paintLine.setAntiAlias(true);
    }

    private SurfaceView surfaceView;
    private Paint paintLine;

    /**
     * Succeeds only when the authentication JSON has status 1 and all three engines return 1 from
     * their init calls. The engines are initialised in the order face detection, pulse, pressure,
     * and a failure at any step releases the ones already up. Image height is passed before width
     * in each call.
     */
    public boolean init() {
        Log.d(tag + "init", this.params.getImageWidth() + "," + this.params.getImageHeight() + "," + this.params.getChanelNum());
        int status;
        try {
            //鉴权
            String authStr = pulse.pulseAuthentication("YOUR_PULSE_APP_ID",
                    "YOUR_PULSE_APP_KEY");
            Log.d(tag, "鉴权:" + authStr);
            JSONObject jsonObject = new JSONObject(authStr);
            status = jsonObject.optInt("status", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (status != 1) {
            return false;
        }
        // Each model file missing on disk is copied from assets whose name is the part of the path
        // after the last '/', so "/data/x/fd.bin" is copied from the asset "fd.bin".
        if (!FileUtil.fileIsExists(this.params.getFdPath())) {
            AssetsUtil.copyFileFromAssets(this.pulseView.getContext(), this.params.getFdPath().substring(this.params.getFdPath().lastIndexOf("/") + 1), this.params.getFdPath());
        }
        if (!FileUtil.fileIsExists(this.params.getFlPath())) {
            AssetsUtil.copyFileFromAssets(this.pulseView.getContext(), this.params.getFlPath().substring(this.params.getFlPath().lastIndexOf("/") + 1), this.params.getFlPath());
        }
        if (!FileUtil.fileIsExists(this.params.getPmPath())) {
            AssetsUtil.copyFileFromAssets(this.pulseView.getContext(), this.params.getPmPath().substring(this.params.getPmPath().lastIndexOf("/") + 1), this.params.getPmPath());
        }
        // Releasing face detection first means a repeated init does not build on an earlier,
        // still-live engine.
        pulse.faceDetectionDeinit();
        if (pulse.faceDetectionInit(this.params.getFdPath(), this.params.getFlPath(), this.params.getImageHeight(), this.params.getImageWidth(), this.params.getChanelNum(), 1) != 1)
            return false;
        // A later init that fails releases the engines already initialised.
        if (pulse.pulseMeasurementInit(this.params.getImageHeight(), this.params.getImageWidth(), this.params.getChanelNum(), 1) != 1) {
            pulse.faceDetectionDeinit();
            return false;
        }
        status = pulse.pressureMeasurementInit(this.params.getPmPath());
        Log.d(tag, "初始化:" + status);
        if (status != 1) {
            pulse.pulseMeasurementDeinit();
            pulse.faceDetectionDeinit();
            return false;
        }
        Log.d(tag, "鉴权成功");
        return true;
    }

    /**
     * True only when more than three frames are waiting, so four queued frames give true and three
     * give false.
     */
    public boolean hasTasks() {
        return queue.size() > 3;
    }

    public void addData(byte[] data) {
        queue.offer(data);
    }

    /**
     * Authentication and engine setup run on the calling thread, before the worker starts. On
     * failure the error callback gets code 4 and the thread is never started. Otherwise
     * Thread.start runs run().
     */
    public void start(JSCallback successJsCallback, JSCallback errJsCallback) {
        this.successJsCallback = successJsCallback;
        this.errJsCallback = errJsCallback;
        if (!init()) {
            Log.d("...", "xxx");
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("code", 4);
            jsonObject.put("msg", "识别鉴权失败,请查看手机是否已经连接网络");
            this.errJsCallback.invoke(jsonObject);
            return;
        }
        this.start();
    }

    @Override
    public void run() {
        try {
            boolean hasFace = false;
            // The loop ends on exit(), on the first finished measurement (break), or on an
            // exception. hasFace latches: once face detection allows measurement, later frames go
            // straight to pulse measurement and face detection is not called again.
            while (!isExit) {
                byte[] data = queue.poll();
                if (data == null) {
                    continue;
                }
                if (!hasFace) {
                    hasFace = faceLocaltion(data);
                }
                if (hasFace) {
                    JSONObject jsonObject = pulseMeasurement(data);
                    // status is true only when the pulse engine reported finish other than 0, so
                    // the pressure step runs just once per session.
                    if (jsonObject.getBoolean("status")) {
                        jsonObject = pressureMeasurementCalc(jsonObject);
                        // finish is 1 when both pressures were computed. If it is 2, or no success
                        // callback was set, the error callback gets the finish value as its code.
                        if (jsonObject.getInt("finish") == 1 && this.successJsCallback != null) {
                            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                            json.put("code", "1");
                            json.put("msg", "检测完成.");
                            json.put("bmp", jsonObject.getInt("bmp"));
                            json.put("resp", jsonObject.getInt("resp"));
                            json.put("dbp", jsonObject.getInt("dbp"));
                            json.put("sbp", jsonObject.getInt("sbp"));
                            Log.d(tag, "检测完成：" + json.toString());
                            this.successJsCallback.invoke(json);
                        } else {
                            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                            json.put("code", jsonObject.getInt("finish"));
                            json.put("msg", "检测未成功");
                            this.errJsCallback.invoke(json);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after exit(), completion, or an exception that escapes the loop.
            destory();
        }
    }

    /**
     * Releases the engines in the reverse of their init order and wipes the overlay. run calls it
     * when the loop ends.
     */
    public void destory() {
        pulse.pressureMeasurementDeinit();
        pulse.pulseMeasurementDeinit();
        pulse.faceDetectionDeinit();
        clearDraw();
    }

    /**
     * Only asks run to stop. The loop sees the flag on its next pass, and run's finally block does
     * the cleanup.
     */
    public void exit() {
        this.isExit = true;
        queue.clear();
    }

    /**
     * The target rectangle in view coordinates (left, top, right, bottom) as given by the caller,
     * used only for drawing.
     */
    int[] rect;

    /**
     * 人脸定位
     *
     * @return {@link Boolean}
     */
    private boolean faceLocaltion(byte[] data) {

        // The rectangle passed here is the image-coordinate one from params. The prompt is redrawn
        // with zero progress on every frame until measurement may start.
        String result = pulse.faceDetectionCalc(data, this.params.getImageHeight(), this.params.getImageWidth(), this.params.getChanelNum(), 1, this.params.getRect(), this.params.getFaceDetectionNum(), 0, 0);
        drawProcess(0, "请将人脸置于框内,并保持稳定");
        Log.d(tag, result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status", 0);
            if (status == 1) {
                int Face_Num = jsonObject.optInt("Face_Num", 0);
                JSONArray rectArray = jsonObject.getJSONArray("Rects");
                int start_pulse = 0;
                // Only the start_pulse flag of the last rectangle counts. An empty Rects array
                // leaves it at 0, so the method returns false.
                for (int i = 0; i < rectArray.length(); i++) {
                    JSONObject rectJSONObj = rectArray.getJSONObject(i);

                    int xmin = rectJSONObj.optInt("xmin", 0);

                    int ymin = rectJSONObj.optInt("ymin", 0);

                    int xmax = rectJSONObj.optInt("xmax", 0);

                    int ymax = rectJSONObj.optInt("ymax", 0);

                    start_pulse = rectJSONObj.optInt("start_pulse", 0);

                }
                if (start_pulse == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 脉搏测量
     */
    private JSONObject pulseMeasurement(byte[] data) {
        // The default status false is returned when the engine output cannot be parsed, so run
        // just moves on to the next frame.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", false);
        } catch (Exception e) {

        }
        String result = pulse.pulseMeasurementCalc(data, this.params.getImageHeight(),
                this.params.getImageWidth(),
                this.params.getChanelNum(), 0, this.params.getRect(), this.params.getMeasurementNum(), this.params.getContinuousNum(), this.params.getMeasurementIntervalTime(),
                0, 0);
        Log.d(tag, result);
        try {
            JSONObject resultJsonObj = new JSONObject(result);
            int status = resultJsonObj.optInt("status", 0);

            int xmin = resultJsonObj.optInt("xmin", 0);
            int ymin = resultJsonObj.optInt("ymin", 0);
            int xmax = resultJsonObj.optInt("xmax", 0);
            int ymax = resultJsonObj.optInt("ymax", 0);
            double progress = resultJsonObj.optDouble("progress", 0);
            int face_status = resultJsonObj.optInt("face_status", 0);
            int ExistPulse = resultJsonObj.optInt("ExistPulse", 0);
            int RealBMP = resultJsonObj.optInt("RealBMP", 0);
            int RealRESP = resultJsonObj.optInt("RealRESP", 0);
            // BMP and RESP default to -1 when absent, while the live readings default to 0 and are
            // then skipped by updateData.
            int bmp = resultJsonObj.optInt("BMP", -1);
            int resp = resultJsonObj.optInt("RESP", -1);
            int finish = resultJsonObj.optInt("finish", 0);

            if (status == 1) {
                // A negative face_status picks the prompt asking the user to place their face in
                // the frame. Otherwise the prompt asks them to hold still.
                drawProcess(progress, face_status < 0 ? "请将人脸置于框内,并保持稳定" : "正在检测，请保持稳定");
                updateData(RealBMP, RealRESP);
            }
            if (finish == 0) {
                jsonObject.put("status", false);
            } else {
                jsonObject.put("status", true);
                jsonObject.put("bmp", bmp);
                jsonObject.put("resp", resp);
                jsonObject.put("finish", finish);
                jsonObject.put("PressureMeanSignals", resultJsonObj.getJSONArray("PressureMeanSignals"));
                jsonObject.put("PressurePulseSignals", resultJsonObj.getJSONArray("PressurePulseSignals"));
                jsonObject.put("PressureHeartRates", resultJsonObj.getJSONArray("PressureHeartRates"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * The pulse and heart-rate arrays are read at the mean array's length n, so each must have at
     * least n entries or getDouble throws. A JSONException propagates to run, whose finally block
     * releases the engines. Sex, age, height and weight from params go to the engine with the
     * three signals.
     */
    private JSONObject pressureMeasurementCalc(JSONObject jsonObject) throws JSONException {
        JSONArray meanArray = jsonObject.getJSONArray("PressureMeanSignals");
        JSONArray pulseArray = jsonObject.getJSONArray("PressurePulseSignals");
        JSONArray heartArray = jsonObject.getJSONArray("PressureHeartRates");
        int n = meanArray.length();
        double pressureMeanSignals[] = new double[n];
        double pressurePulseSignals[] = new double[n];
        double pressureHeartRates[] = new double[n];

        for (int i = 0; i < n; i++) {
            pressureMeanSignals[i] = meanArray.getDouble(i);
            pressurePulseSignals[i] = pulseArray.getDouble(i);
            pressureHeartRates[i] = heartArray.getDouble(i);
        }
        Log.d(tag, this.params.getSex() + "," + this.params.getAge() + "," + this.params.getHeight() + "," + this.params.getWeight());
        String result = pulse.pressureMeasurementCalc(this.params.getSex(), this.params.getAge(), this.params.getHeight(), this.params.getWeight(), pressureMeanSignals, pressurePulseSignals, pressureHeartRates, n);
        JSONObject resultObject = new JSONObject(result);
        double DBP = resultObject.optDouble("DBP", 0);
        double SBP = resultObject.optDouble("SBP", 0);
        // -1 from the engine for either pressure marks a failed estimate: finish becomes 2 and
        // that code reaches the error callback. sbp and dbp are truncated, not rounded, so 119.8
        // becomes 119.
        if (DBP != -1 && SBP != -1) {
            jsonObject.put("finish", 1);
        } else {
            jsonObject.put("finish", 2);
        }
        jsonObject.put("sbp", (int) SBP);
        jsonObject.put("dbp", (int) DBP);
        return jsonObject;
    }

    /**
     * Clears the whole surface with CLEAR mode, then draws in SRC mode. The prompt text is drawn
     * with a thin stroke, then the arc with width 10. The text starts 250 px left of the
     * rectangle's horizontal centre at y 100.
     */
    private void drawProcess(double progress, String title) {
        Canvas canvas = surfaceView.getHolder().lockCanvas();
        // Until the surface is created there is no canvas, and the frame is not drawn.
        if (canvas == null) {
            return;
        }
        paintLine.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paintLine);
        paintLine.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paintLine.setStrokeWidth(1);
        paintLine.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawText(title, (rect[2] - rect[0]) / 2 + rect[0] - 250, 100, paintLine);
        paintLine.setStrokeWidth(10);
        paintLine.setStyle(Paint.Style.STROKE);
        // The sweep starts at -90 degrees, the top of the oval, and grows clockwise with progress
        // out of 100. For example, progress 50 gives 50 * 360 / 100 = 180 degrees, a half circle
        // ending at the bottom.
        canvas.drawArc(rect[0], rect[1], rect[2], rect[3],
                -90, (float) (progress * 360 / 100), false, paintLine);
        surfaceView.getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * 更新数据到UI
     *
     * @param RealBMP
     * @param RealRESP
     */
    private void updateData(final int RealBMP, final int RealRESP) {
        // new Handler() in the field initialiser binds to the looper of the thread that built this
        // object, so the text views are updated there and not on the worker thread. Non-positive
        // readings leave the old text in place.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (RealBMP > 0) {
                    pulseView.getTextViews()[4].setText(RealBMP + "");
                }
                if (RealRESP > 0) {
                    pulseView.getTextViews()[5].setText(RealRESP + "");
                }
            }
        });
    }

    /**
     * Maps (x, y) pairs from image to view space: x * scaleX + tx + the texture view's dx, and y *
     * scaleY + ty. caclRect does the inverse. With an odd-length input the last slot stays 0.
     */
    public float[] caclCoordinate(float[] source) {
        float[] target = new float[source.length];
        float[] f = new float[9];
        Matrix matrix = new Matrix();
        BigDecimal viewWidth = new BigDecimal(pulseView.getTextureView().getWidth());
        BigDecimal imageWidth = new BigDecimal(this.params.getImageWidth());
        BigDecimal viewHeight = new BigDecimal(pulseView.getTextureView().getHeight());
        BigDecimal imageHeight = new BigDecimal(this.params.getImageHeight());
        // Each scale is the view size over the image size, rounded half-up to three decimals.
        // setScale leaves both translations at 0, so tx and ty read back as 0.
        matrix.setScale(viewWidth.divide(imageWidth, 3, BigDecimal.ROUND_HALF_UP).floatValue(), viewHeight.divide(imageHeight, 3, BigDecimal.ROUND_HALF_UP).floatValue());
        matrix.getValues(f);
        float scaleWidth = f[Matrix.MSCALE_X];
        float ty = f[Matrix.MTRANS_Y];
        float scaleHeight = f[Matrix.MSCALE_Y];
        float tx = f[Matrix.MTRANS_X];
        for (int i = 0; i < source.length / 2; i++) {
            target[i * 2] = source[i * 2] * scaleWidth + tx + pulseView.getTextureView().getDx();
            target[i * 2 + 1] = source[i * 2 + 1] * scaleHeight + ty;
        }
        return target;
    }

    /**
     * Turns view coordinates back into image coordinates by subtracting dx and the translation,
     * then dividing by the scale. For a 1080 px wide view and a 640 px image, the scale is 1.6875,
     * rounded to 1.688. With dx 0, x 540 becomes (int)(540 / 1.688) = 319, truncated toward zero.
     */
    public int[] caclRect(int[] rect) {
        int[] target = new int[rect.length];
        float[] f = new float[9];
        Matrix matrix = new Matrix();
        BigDecimal viewWidth = new BigDecimal(pulseView.getTextureView().getWidth());
        BigDecimal imageWidth = new BigDecimal(this.params.getImageWidth());
        BigDecimal viewHeight = new BigDecimal(pulseView.getTextureView().getHeight());
        BigDecimal imageHeight = new BigDecimal(this.params.getImageHeight());
        matrix.setScale(viewWidth.divide(imageWidth, 3, BigDecimal.ROUND_HALF_UP).floatValue(), viewHeight.divide(imageHeight, 3, BigDecimal.ROUND_HALF_UP).floatValue());
        matrix.getValues(f);
        float scaleWidth = f[Matrix.MSCALE_X];
        float ty = f[Matrix.MTRANS_Y];
        float scaleHeight = f[Matrix.MSCALE_Y];
        float tx = f[Matrix.MTRANS_X];
        for (int i = 0; i < rect.length / 2; i++) {
            target[i * 2] = (int) ((rect[i * 2] - pulseView.getTextureView().getDx() - tx) / scaleWidth);
            target[i * 2 + 1] = (int) ((rect[i * 2 + 1] - ty) / scaleHeight);
        }
        return target;
    }

    /**
     * lockCanvas can return null when no surface exists. The resulting exception is caught, and
     * the finally block posts only a canvas that was actually locked.
     */
    private void clearDraw() {
        Canvas canvas = null;
        try {
            canvas = surfaceView.getHolder().lockCanvas();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null)
                surfaceView.getHolder().unlockCanvasAndPost(canvas);
        }

    }
}
