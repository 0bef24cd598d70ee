/*
 * Runs a native pose estimator on a photo taken from the front or the side. When the estimator
 * reports success, it draws guide lines on the landmarks, overwrites the image file with the
 * marked copy, and returns the JSON text and a file URI through AssessmentCallback. Each public
 * method first makes sure six model files exist under modePath, copying any that are missing from
 * the app assets. It then decodes the image, sets up the models, estimates, tears down and calls
 * back, all on a new background thread. Drawing reads the "location" array as flat x,y coordinates
 * by index, and concatAll joins the segment arrays for Canvas.drawLines.
 */
package com.jalnetia.health.recognition.posture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jalnetia.health.utils.AssetsUtil;
import com.jalnetia.health.utils.FileUtil;
import com.quateza.PoseEstimate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 体态评估
 */
public class StaticAssessment {

    private String tag = "StaticAssessment";

    /**
     * 体态正面评估
     */
    public void assessmentFront(final Activity activity, final String modePath, final String imagePath, final AssessmentCallback callback){
        //检查模型是否存在
        for(String fileName : Arrays.asList(
                "sx_face_landmark_pts81.dat",
                "LandmarkAcromionLeft.dat",
                "LandmarkAcromionRight.dat",
                "LandmarkAnkleFront.dat",
                "LandmarkAnkleSide.dat",
                "LandmarkEar.dat"
        )){
            // modePath is joined to the file name with no separator, so it must end with one. The
            // copy runs on the calling thread before the worker starts, so the files are in place
            // when posetureFInit reads modePath.
            if(!FileUtil.fileIsExists(modePath + fileName)){
                //如果模型文件不存在，则将模型文件从APK中拷贝到指定目录下
                AssetsUtil.copyFileFromAssets(activity, fileName, modePath + fileName);
            }
        }
        // The callback is called from this worker thread, not the UI thread, so a caller that
        // touches views must switch threads itself.
        new Thread(){
            @Override
            public void run() {
                // decodeFile returns null when the path cannot be decoded, and that null is passed
                // on to the estimator unchanged.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                Log.d(tag,imagePath);
                //在线程中处理
                PoseEstimate poseEstimate = new PoseEstimate();
                String result = null;
                // Both initBigModel and posetureFInit must run before posetureFEstimate. The
                // finally block releases both models whether or not setup or estimation threw, so
                // the destroy calls can also run after a setup that failed partway.
                try{
                    Log.d(tag,"初始模型");
                    //初始化模型
                    poseEstimate.initBigModel(activity);
                    Log.d(tag,"初始体态");
                    poseEstimate.posetureFInit(modePath);
                    //调用算法
                    result = poseEstimate.posetureFEstimate(bitmap);
                    Log.d(tag,(result == null || result.equals("")) ? "识别返回空" : "识别返回" + result);
                } catch (Exception e){
                    Log.d(tag,"算法抛出了异常：" + e.getLocalizedMessage());
                    e.printStackTrace();
                } finally {
                    Log.d(tag,"关闭模型");

                    poseEstimate.destoryBigModel();
                    Log.d(tag,"关闭体态");
                    poseEstimate.posetureFDestory();
                    Log.d(tag,"调用算法完成");
                }
                // A null or empty result means the algorithm threw or returned nothing. The caller
                // then gets {"status":0} with no image, and no drawing is attempted.
                if(result == null || result.equals("")){
                    try{
                        JSONObject object = new JSONObject();
                        object.put("status", 0);
                        result = object.toJSONString();
                        callback.staticAssessmentComplete(result,null);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return;
                }
                Log.d(tag,"回调页面:" + result);
                // parseObject throws on text that is not a JSON object, and nothing inside run
                // catches it here, so in that case the callback is not reached.
                JSONObject resObject = JSONObject.parseObject(result);
                // Both fields must read as the string "1". getString turns a numeric 1 into "1",
                // so a number or a string value both match.
                if("1".equals(resObject.getString("status")) && "1".equals(resObject.getString("message"))){
                    //返回了正确结果,需要绘制辅助线
                    Object[] objs = JSONObject.parseArray(resObject.getString("location")).toArray();
                    Bitmap bitmapLine = drawFrontLine(bitmap,objs);
                    // The marked image replaces the original file at imagePath, and the URI given
                    // to the callback points at that same path. Running again on the same file
                    // would therefore analyse the marked picture.
                    FileUtil.saveBitmap(bitmapLine,imagePath);
                    String bitmapResult = "file://" + imagePath;
                    callback.staticAssessmentComplete(result, bitmapResult);
                } else {
                    // A result that does not report success is passed through as returned, with no
                    // image.
                    callback.staticAssessmentComplete(result, null);
                }

            }
        }.start();
    }

    /**
     * 正面计算的结果绘图
     * @param bmp 原图
     * @param arcs 传入计算结果数据
     * @return 绘制辅助线后的图片，绘制失败时返回原图
     */
    private Bitmap drawFrontLine(Bitmap bmp, Object[] arcs){
        // The copy is a mutable ARGB_8888 bitmap, because a Canvas can only draw into a mutable
        // bitmap. The decoded source stays untouched.
        Bitmap bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        try{
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setStrokeWidth(3);
            paint.setAntiAlias(true);
            paint.setColor(Color.GREEN);
            // The green line is vertical: both ends use x = arcs[2], which is the x of point 1,
            // and it runs from y = 0 to the full image height.
            Float bianzhunfangjian_botx=Float.valueOf(arcs[2].toString());
            Float bianzhunfangjian_topx=Float.valueOf(arcs[2].toString());
            Float bianzhunfangjian_boty=0f;
            Float bianzhunfangjian_topy=(float)bmp.getHeight();
            canvas.drawLine(bianzhunfangjian_botx,bianzhunfangjian_boty,bianzhunfangjian_topx,bianzhunfangjian_topy, paint);
            paint.setColor(Color.RED);
            // Builds eight red segments of four floats each (x0, y0, x1, y1), 32 floats in all, in
            // the layout drawLines expects. Two ends are midpoints computed as a + (b - a) / 2:
            // from (100, 200) and (140, 220) this gives (120, 210). The segments join points
            // 15–16, their midpoint to 0, 0–1, 1–8, 8 to the midpoint of 11 and 14, 2–5, 9–12 and
            // 11–14. This needs at least 34 entries.
            float[] lines = concatAll(new float[]
                                {Float.valueOf(arcs[30].toString()),Float.valueOf(arcs[31].toString()),Float.valueOf(arcs[32].toString()),Float.valueOf(arcs[33].toString())},
                            new float[]
                                {Float.valueOf(arcs[30].toString())+(Float.valueOf(arcs[32].toString())-Float.valueOf(arcs[30].toString()))/2,Float.valueOf(arcs[31].toString())+(Float.valueOf(arcs[33].toString())-Float.valueOf(arcs[31].toString()))/2
                                ,Float.valueOf(arcs[0].toString()),Float.valueOf(arcs[1].toString())},
                            new float[]
                                {Float.valueOf(arcs[0].toString()),Float.valueOf(arcs[1].toString()),Float.valueOf(arcs[2].toString()),Float.valueOf(arcs[3].toString())},
                            new float[]
                                {Float.valueOf(arcs[2].toString()),Float.valueOf(arcs[3].toString()),Float.valueOf(arcs[16].toString()),Float.valueOf(arcs[17].toString())},
                            new float[]
                                    {Float.valueOf(arcs[16].toString()),Float.valueOf(arcs[17].toString()),Float.valueOf(arcs[22].toString())+(Float.valueOf(arcs[28].toString())-Float.valueOf(arcs[22].toString()))/2,Float.valueOf(arcs[23].toString())+(Float.valueOf(arcs[29].toString())-Float.valueOf(arcs[23].toString()))/2},
                            new float[]
                                    {Float.valueOf(arcs[4].toString()),Float.valueOf(arcs[5].toString()),Float.valueOf(arcs[10].toString()),Float.valueOf(arcs[11].toString())},
                            new float[]
                                    {Float.valueOf(arcs[18].toString()),Float.valueOf(arcs[19].toString()),Float.valueOf(arcs[24].toString()),Float.valueOf(arcs[25].toString())},
                            new float[]
                                    {Float.valueOf(arcs[22].toString()),Float.valueOf(arcs[23].toString()),Float.valueOf(arcs[28].toString()),Float.valueOf(arcs[29].toString())}
                        );
            canvas.drawLines(lines,paint);
            return bitmap;
        } catch (Exception e){
            return bmp;
        }

    }

    /**
     * Sums all the lengths, copies first into an array of that size with the tail padded, then
     * fills in each rest array at a running offset. For example, inputs of lengths 4, 4 and 4 give
     * 12 floats in order. With no rest arrays, the result is a copy of first.
     */
    private float[] concatAll(float[] first, float[] ...rest){
        int totalLength = first.length;
        for(float[] array : rest){
            totalLength += array.length;
        }
        float[] result = Arrays.copyOf(first,totalLength);
        int offset = first.length;
        for(float[] array : rest){
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * 体态侧面评估
     */
    public void assessmentSide(final Activity activity, final String modePath, final String imagePath, final AssessmentCallback callback){
        //检查模型是否存在
        for(String fileName : Arrays.asList(
                "sx_face_landmark_pts81.dat",
                "LandmarkAcromionLeft.dat",
                "LandmarkAcromionRight.dat",
                "LandmarkAnkleFront.dat",
                "LandmarkAnkleSide.dat",
                "LandmarkEar.dat"
        )){
            if(!FileUtil.fileIsExists(modePath + fileName)){
                //如果模型文件不存在，则将模型文件从APK中拷贝到指定目录下
                AssetsUtil.copyFileFromAssets(activity, fileName, modePath + fileName);
            }
        }
        new Thread(){
            @Override
            public void run() {
                // This Thread was created without a Runnable, so super.run() does nothing here.
                super.run();
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                //在线程中处理
                PoseEstimate poseEstimate = new PoseEstimate();
                String result = null;
                try{
                    Log.d(tag,"初始模型");
                    //初始化模型
                    poseEstimate.initBigModel(activity);
                    Log.d(tag,"初始体态");
                    // The side path differs from the front path only in calling the S variants of
                    // init, estimate and destroy, and in using drawSideLine. Setup order and
                    // teardown in the finally block are the same.
                    poseEstimate.posetureSInit(modePath);
                    //调用算法
                    result = poseEstimate.posetureSEstimate(bitmap);
                    Log.d(tag,(result == null || result.equals("")) ? "识别返回空" : "识别返回" + result);
                } catch (Exception e){
                    Log.d(tag,"算法抛出了异常：" + e.getLocalizedMessage());
                    e.printStackTrace();
                } finally {
                    Log.d(tag,"关闭模型");
                    poseEstimate.destoryBigModel();
                    Log.d(tag,"关闭体态");
                    poseEstimate.posetureSDestory();
                    Log.d(tag,"调用算法完成");
                }
                // An empty or missing result is handled as on the front path: the caller gets
                // {"status":0} and no image.
                if(result == null || result.equals("")){
                    try{
                        JSONObject object = new JSONObject();
                        object.put("status", 0);
                        result = object.toJSONString();
                        callback.staticAssessmentComplete(result,null);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return;
                }
                Log.d(tag,"回调页面:" + result);
                JSONObject resObject = JSONObject.parseObject(result);
                // Success needs status and message both read as "1", as on the front path.
                if("1".equals(resObject.getString("status")) && "1".equals(resObject.getString("message"))){
                    //返回了正确结果,需要绘制辅助线
                    Object[] objs = JSONObject.parseArray(resObject.getString("location")).toArray();
                    Bitmap bitmapLine = drawSideLine(bitmap,objs);
                    FileUtil.saveBitmap(bitmapLine,imagePath);
                    String bitmapResult = "file://" + imagePath;
                    callback.staticAssessmentComplete(result, bitmapResult);
                } else {
                    callback.staticAssessmentComplete(result, null);
                }
            }
        }.start();
    }

    /**
     * 侧面计算的结果绘图
     * @param bmp 原图
     * @param arcs 传入计算结果数据
     * @return 绘制辅助线后的图片，绘制失败时返回原图
     */
    private Bitmap drawSideLine(Bitmap bmp, Object[] arcs){
        Bitmap bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        try{
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setStrokeWidth(3);
            paint.setAntiAlias(true);
            paint.setColor(Color.GREEN);
            // The green vertical line passes through the x of point 11 (arcs[22]) for the full
            // image height.
            Float bianzhunfangjian_botx=Float.valueOf(arcs[22].toString());
            Float bianzhunfangjian_topx=Float.valueOf(arcs[22].toString());
            Float bianzhunfangjian_boty=0f;
            Float bianzhunfangjian_topy=(float)bmp.getHeight();
            canvas.drawLine(bianzhunfangjian_botx,bianzhunfangjian_boty,bianzhunfangjian_topx,bianzhunfangjian_topy, paint);
            paint.setColor(Color.RED);
            // Four red segments form one connected chain: point 17 (arcs[34], arcs[35]) to 2, to
            // 9, to 10, and on to 11, the point the green line passes through. This needs at least
            // 36 entries.
            float[] lines = concatAll(new float[]
                                {Float.valueOf(arcs[34].toString()),Float.valueOf(arcs[35].toString()),Float.valueOf(arcs[4].toString()),Float.valueOf(arcs[5].toString())},
                            new float[]
                                {Float.valueOf(arcs[4].toString()),Float.valueOf(arcs[5].toString()),Float.valueOf(arcs[18].toString()),Float.valueOf(arcs[19].toString())},
                            new float[]
                                {Float.valueOf(arcs[18].toString()),Float.valueOf(arcs[19].toString()),Float.valueOf(arcs[20].toString()),Float.valueOf(arcs[21].toString())},
                            new float[]
                                    {Float.valueOf(arcs[20].toString()),Float.valueOf(arcs[21].toString()),Float.valueOf(arcs[22].toString()),Float.valueOf(arcs[23].toString())}
                            );
            canvas.drawLines(lines,paint);
            return bitmap;
        } catch (Exception e){
            return bmp;
        }
    }

    /**
     * Scales both sides by 0.7 and calls itself until the width is at most 480 and the height at
     * most 640. For example, 1080x1920 becomes 756x1344, then about 529x941, then about 370x659,
     * then about 259x461. That is four passes before it returns.
     */
    private Bitmap scaleImage(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        if(width <= 480 && height <= 640){
            return bm;
        } else {
            Matrix matrix = new Matrix();
            matrix.postScale(0.7f,0.7f);
            Bitmap bitP = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
            return scaleImage(bitP);
        }
    }
    private String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // For PNG, which is lossless, the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                // A ByteArrayOutputStream still gives its bytes after close(). Closing it again in
                // the finally block has no effect.
                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP leaves out line breaks, so the Base64 text stays one unbroken string for
                // the data URI.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
                if(result != null) result = "data:image/*;base64," + result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
