/*
 * Weex component that lays a TextureView preview over its whole FrameLayout host, with a
 * bottom-centred row of label, value and unit texts for heart rate and breathing. start copies the
 * page options into PulseParams, opens the camera, then creates a PulseServiceThread with this
 * component and those params and starts it with the success and error callbacks. Raw NV21 frames,
 * not bitmaps, go to that worker while it has no pending tasks. stop ends the worker and closes
 * the camera.
 */
package com.jalnetia.health.recognition;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnetia.health.recognition.pulse.PulseParams;
import com.jalnetia.health.recognition.pulse.PulseServiceThread;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * 脉搏血压检测组件：相机预览，下方显示心率和呼吸率
 */
public class PulseView extends CameraComponent<FrameLayout> {

    /**
     * 预览视图，getDx()为预览在组件中的水平偏移
     */
    public static class PreviewTextureView extends TextureView {
        public PreviewTextureView(Context context) {
            super(context);
        }

        /**
         * getX() is the left edge plus translationX, in pixels of the parent FrameLayout.
         */
        public float getDx() {
            return getX();
        }
    }

    private PreviewTextureView textureView;
    /** 0心率、1单位、2呼吸、3单位为标签，4心率值，5呼吸率值 */
    private TextView[] textViews;
    private PulseServiceThread pulseServiceThread;

    public PulseView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        textureView = new PreviewTextureView(context);
        // Added first, so the text row added later draws on top of the preview.
        layout.addView(textureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Indices 4 and 5 start as the placeholder "--" until values are set.
        String[] texts = {"心率", "次/分", "呼吸", "次/分", "--", "--"};
        textViews = new TextView[texts.length];
        for (int i = 0; i < texts.length; i++) {
            textViews[i] = new TextView(context);
            textViews[i].setText(texts[i]);
            textViews[i].setTextColor(Color.WHITE);
            textViews[i].setPadding(8, 8, 8, 8);
        }
        LinearLayout row = new LinearLayout(context);
        // Row order 0,4,1,2,5,3 reads label, value, unit for heart rate, then the same for
        // breathing: 心率 -- 次/分 呼吸 -- 次/分.
        for (int index : new int[]{0, 4, 1, 2, 5, 3}) {
            row.addView(textViews[index]);
        }
        layout.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return layout;
    }

    public PreviewTextureView getTextureView() {
        getHostView();
        return textureView;
    }

    public TextView[] getTextViews() {
        getHostView();
        return textViews;
    }

    @Override
    protected TextureView getPreview() {
        return getTextureView();
    }

    /**
     * options: rect(视图坐标x0,y0,x1,y1)、imageWidth、imageHeight、chanelNum、fdPath、flPath、pmPath、
     * faceDetectionNum、measurementNum、continuousNum、measurementIntervalTime、sex、age、height、weight
     */
    @JSMethod
    public void start(JSONObject options, JSCallback success, JSCallback error) {
        PulseParams params = new PulseParams();
        JSONArray rect = options.getJSONArray("rect");
        // The array keeps whatever length the page sent; no count of four is checked here.
        int[] rectValues = new int[rect.size()];
        for (int i = 0; i < rectValues.length; i++) {
            rectValues[i] = rect.getIntValue(i);
        }
        params.setRect(rectValues);
        // fastjson's getIntValue and getFloatValue give 0 for a missing key and getString gives
        // null, so absent options arrive as these defaults.
        params.setImageWidth(options.getIntValue("imageWidth"));
        params.setImageHeight(options.getIntValue("imageHeight"));
        params.setChanelNum(options.getIntValue("chanelNum"));
        params.setFdPath(options.getString("fdPath"));
        params.setFlPath(options.getString("flPath"));
        params.setPmPath(options.getString("pmPath"));
        params.setFaceDetectionNum(options.getIntValue("faceDetectionNum"));
        params.setMeasurementNum(options.getIntValue("measurementNum"));
        params.setContinuousNum(options.getIntValue("continuousNum"));
        params.setMeasurementIntervalTime(options.getIntValue("measurementIntervalTime"));
        params.setSex(options.getIntValue("sex"));
        params.setAge(options.getIntValue("age"));
        params.setHeight(options.getFloatValue("height"));
        params.setWeight(options.getFloatValue("weight"));
        // The camera opens before the worker exists; frames arriving in between are dropped by the
        // null check in onFrame.
        openCamera();
        pulseServiceThread = new PulseServiceThread(this, params);
        pulseServiceThread.start(success, error);
    }

    @JSMethod
    public void stop() {
        if (pulseServiceThread != null) {
            pulseServiceThread.exit();
            pulseServiceThread = null;
        }
        closeCamera();
    }

    @Override
    protected void onFrame(byte[] data, int width, int height) {
        if (pulseServiceThread != null && !pulseServiceThread.hasTasks()) {
            // The worker receives the NV21 bytes alone, without the width and height passed to
            // this method.
            pulseServiceThread.addData(data);
        }
    }
}
