/*
 * Weex component showing a camera preview in its TextureView host. start creates a
 * PostureServiceThread bound to the page callback, starts it with the action name and opens the
 * camera. Each preview frame becomes a bitmap for that worker, and stop ends the worker before
 * closing the camera.
 */
package com.jalnetia.health.recognition;

import android.content.Context;
import android.view.TextureView;

import com.jalnetia.health.recognition.posture.PostureServiceThread;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * 深蹲评估组件：显示相机预览，停止后返回一次最终结果
 */
public class PostureView extends CameraComponent<TextureView> {

    private PostureServiceThread postureServiceThread;

    public PostureView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected TextureView initComponentHostView(Context context) {
        return new TextureView(context);
    }

    @Override
    protected TextureView getPreview() {
        return getHostView();
    }

    @JSMethod
    public void start(String actionName, JSCallback callback) {
        postureServiceThread = new PostureServiceThread(this, callback);
        postureServiceThread.start(actionName);
        openCamera();
    }

    @JSMethod
    public void stop() {
        if (postureServiceThread != null) {
            postureServiceThread.exit();
            // Clearing the field means frames that still arrive before closeCamera are dropped in
            // onFrame.
            postureServiceThread = null;
        }
        closeCamera();
    }

    @Override
    protected void onFrame(byte[] data, int width, int height) {
        // When the worker is busy the frame is dropped, so bitmap conversion is paid only for
        // frames actually handed over.
        if (postureServiceThread != null && !postureServiceThread.hasTasks()) {
            postureServiceThread.addData(toBitmap(data, width, height));
        }
    }
}
