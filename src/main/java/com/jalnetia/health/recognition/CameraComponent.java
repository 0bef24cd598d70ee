/*
 * Base for camera-backed Weex components. openCamera picks the first front-facing camera, or
 * camera 0 if none faces front, registers this object for preview frames and attaches the camera
 * to the subclass's TextureView, either at once or when its surface becomes available. Every frame
 * reaches onFrame with the current preview size, and toBitmap turns that NV21 data into an upright
 * ARGB bitmap using the sensor angle saved by openCamera. closeCamera can be called repeatedly.
 */
package com.jalnetia.health.recognition;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import com.quateza.ImageUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.IOException;

/**
 * 相机组件基类：打开前置相机（没有则用第一个），在预览视图上显示，并把每一帧预览数据交给子类
 */
public abstract class CameraComponent<T extends View> extends WXComponent<T>
        implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {

    private Camera camera;
    /** 相机图像转为正向需要旋转的角度 */
    private int orientation;
    private ImageUtil imageUtil = new ImageUtil();

    public CameraComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /** 显示预览的视图 */
    protected abstract TextureView getPreview();

    /** 一帧NV21预览数据 */
    protected abstract void onFrame(byte[] data, int width, int height);

    protected void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        // Read again for the chosen id: when no camera is front-facing, info still holds the last
        // camera checked.
        Camera.getCameraInfo(cameraId, info);
        orientation = info.orientation;
        camera = Camera.open(cameraId);
        // Registered before the preview starts, so the first frame is delivered too.
        camera.setPreviewCallback(this);
        TextureView preview = getPreview();
        preview.setSurfaceTextureListener(this);
        // The listener covers a surface that is not ready yet; one already available gets no
        // callback, so the preview starts here.
        if (preview.isAvailable()) {
            startPreview(preview.getSurfaceTexture());
        }
    }

    protected void closeCamera() {
        if (camera == null) {
            return;
        }
        // The callback is cleared first so no frame reaches onFrame while the camera stops and is
        // released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview(SurfaceTexture surface) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        onFrame(data, size.width, size.height);
    }

    /**
     * NV21转为位图，并按相机方向转正
     */
    protected Bitmap toBitmap(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            // NV21 stores width*height luma bytes followed by interleaved V,U rows at half
            // resolution, so two luma rows share one chroma row: with width 640 and j=3, chroma is
            // read from 307200+640.
            int uvp = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = nv21[j * width + i] & 0xff;
                // i & ~1 rounds down to the even column, so a pixel pair shares one V,U couple, V
                // first: pixel 5 uses bytes 4 and 5 of the chroma row.
                int v = (nv21[uvp + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uvp + (i & ~1) + 1] & 0xff) - 128;
                // BT.601 full-range YUV to RGB; for example y=250 and v=20 give 278.04, which
                // clamps to 255.
                int r = clamp(y + 1.402f * v);
                int g = clamp(y - 0.344f * u - 0.714f * v);
                int b = clamp(y + 1.772f * u);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        return imageUtil.rotateBitmap(bitmap, orientation);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, (int) value));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
