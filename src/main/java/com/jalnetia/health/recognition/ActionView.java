/*
 * Weex component showing a camera preview in its TextureView host. start creates an
 * ActionServiceThread with the page's action name and callback, then opens the camera. Each
 * preview frame is turned into a bitmap and handed to that worker, and stop ends the worker and
 * closes the camera.
 */
package com.jalnetia.health.recognition;

import android.content.Context;
import android.view.TextureView;

import com.jalnetia.health.recognition.action.ActionServiceThread;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * 动作识别组件：显示相机预览，每帧识别结果通过回调持续返回页面
 */
public class ActionView extends CameraComponent<TextureView> {

    private ActionServiceThread actionServiceThread;

    public ActionView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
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
        // The worker exists before openCamera, so the first frames already have a target.
        actionServiceThread = new ActionServiceThread(this);
        actionServiceThread.start(actionName, callback);
        openCamera();
    }

    @JSMethod
    public void stop() {
        if (actionServiceThread != null) {
            actionServiceThread.exit();
            actionServiceThread = null;
        }
        closeCamera();
    }

    @Override
    protected void onFrame(byte[] data, int width, int height) {
        // A frame is converted only when the worker reports no pending tasks; other frames are
        // dropped, not queued.
        if (actionServiceThread != null && !actionServiceThread.hasTasks()) {
            actionServiceThread.addData(toBitmap(data, width, height));
        }
    }
}
