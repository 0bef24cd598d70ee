/*
 * Draws body keypoints, text lines and skeleton lines onto a mutable bitmap, and provides bitmap
 * helpers for saving as JPEG, scaling, raw pixel bytes, padding or cropping to an aspect ratio,
 * rotation, and computing scale and offset values. The drawing methods take a flat x,y array,
 * divide each coordinate by the given scale and truncate it to int, and skip any point whose x is
 * zero. drawPerson reads the two pair tables and the colour list; no other state is shared between
 * calls.
 */
package com.quateza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class ImageUtil {
    /**
     * Each pair holds two indexes into the poses array, joined by a line when the person has
     * exactly 17 points; there are 15 pairs.
     */
    private int[][] posePairs17={
            {4,2},{2,0},{1,0},{1,3},
            {6,5},{6,8},{8,10},
            {5,7},{7,9},
            {6,12},{5,11},{12,14},{14,16},
            {11,13},{13,15}
    };
    /**
     * Used when the person has exactly 19 points; there are 18 pairs.
     */
    private int[][] posePairs19={
            {1,8},{1,2},{1,5},// 躯干
            {2,3},{3,4},//右手
            {5,6},{6,7},//左手
            {8,9},{9,10},{10,11},//右腿
            {8,12},{12,13},{13,14},//左腿
            {1,0},{0,15},{15,17},//头
            {0,16},{16,18}
    };
    /**
     * The i-th skeleton line takes color[i], so this list must have at least as many entries as
     * the larger pair table, which has 18.
     */
    private String[] color={"#00F5FF","#4EEE94","#8470FF","#FFFF00","#B8860B","#FF4500",
            "#A020F0","#FF0000","#0000EE","#00868B","#33FFCC","#CC9909","#FFA500",
            "#FA8072","#00FFFF","#F5DEB3","#800000","#FFB6C1"};

    // 画关键点、文字和骨架连线（支持19点和17点）
    public void drawPerson(int[] points,List<String> list,Bitmap canvasBitmap,float scaleX,float scaleY){
        // points holds x,y pairs, and a trailing odd value is dropped by the integer division; for
        // example points[0]=200 with scaleX 2 gives x 100, and the int cast truncates fractions.
        int[][] poses=new int[points.length/2][2];
        for(int i=0,p=0;i<(points.length/2);i++,p+=2){
            poses[i][0]=(int)(points[p]/scaleX);
            poses[i][1]=(int)(points[p+1]/scaleY);
        }
        Canvas canvas=new Canvas(canvasBitmap);
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FF1010"));
            // Bitmaps wider than 1000 px get larger text and line width; the circle radius stays 5
            // in both branches.
            if(canvasBitmap.getWidth()>1000){
                paint.setTextSize(20);
                paint.setStrokeWidth(5);
                for (int i=0;i<poses.length;i++){
                    // An x of zero marks a missing point; y is not checked.
                    if(poses[i][0]!=0)
                        canvas.drawCircle(poses[i][0],poses[i][1],5,paint);
                }
            }else{
                paint.setTextSize(10);
                paint.setStrokeWidth(3);
                for (int i=0;i<poses.length;i++){
                    if(poses[i][0]!=0)
                        canvas.drawCircle(poses[i][0],poses[i][1],5,paint);
                }
            }

            // Lines are drawn at x=10, starting at y=50 and moving down 50 px each, in the red set
            // above, before the skeleton loop changes the colour.
            if(list!=null){
                float height=50;
                for (int i=0;i<list.size();i++){
                    canvas.drawText(list.get(i),10,height,paint);
                    height+=50;
                }
            }

        // Lines are drawn only for exactly 19 or 17 points; any other count gets just circles and
        // text.
        if (poses.length==19){

            for (int i=0;i<posePairs19.length;i++){
                paint.setColor(Color.parseColor(color[i]));
                int ax=posePairs19[i][0],ay=posePairs19[i][1];
                // Both endpoints need a nonzero x, so a line never reaches a missing point.
                if(poses[ax][0]!=0&&poses[ay][0]!=0){
                    canvas.drawLine(poses[ax][0],poses[ax][1],poses[ay][0],poses[ay][1],paint);
                }

            }
        }else if(poses.length==17){

            for (int i=0;i<posePairs17.length;i++){
                paint.setColor(Color.parseColor(color[i]));
                int ax=posePairs17[i][0],ay=posePairs17[i][1];
                if(poses[ax][0]!=0&&poses[ay][0]!=0){
                    canvas.drawLine(poses[ax][0],poses[ax][1],poses[ay][0],poses[ay][1],paint);
                }

            }
        }

    }

    // 画第6、8、10、12、14、16个关键点
    public void drawPoint(int[] points, Bitmap canvasBitmap,float scaleX,float scaleY){
        // Same conversion as drawPerson: flat x,y pairs divided by the scales and truncated.
        int[][] poses=new int[points.length/2][2];
        for(int i=0,p=0;i<(points.length/2);i++,p+=2){
            poses[i][0]=(int)(points[p]/scaleX);
            poses[i][1]=(int)(points[p+1]/scaleY);
        }
        Canvas canvas=new Canvas(canvasBitmap);
        Paint paint=new Paint();

        paint.setStyle(Paint.Style.FILL);

        // Indexes 6 to 16 are read directly, so points must hold at least 17 pairs (34 values) or
        // an ArrayIndexOutOfBoundsException is thrown.
        if (poses[6][0]!=0){
            paint.setColor(Color.parseColor("#FF0000"));
            canvas.drawCircle(poses[6][0],poses[6][1],7,paint);
        }

        if (poses[8][0]!=0){
            paint.setColor(Color.parseColor("#FFFF00"));
            canvas.drawCircle(poses[8][0],poses[8][1],7,paint);
        }
        if (poses[10][0]!=0){
            paint.setColor(Color.parseColor("#FF00FF"));
            canvas.drawCircle(poses[10][0],poses[10][1],7,paint);
        }
        if (poses[12][0]!=0){
            paint.setColor(Color.parseColor("#0000FF"));
            canvas.drawCircle(poses[12][0],poses[12][1],7,paint);
        }
        if (poses[14][0]!=0){
            paint.setColor(Color.parseColor("#00FFFF"));
            canvas.drawCircle(poses[14][0],poses[14][1],7,paint);
        }
        if(poses[16][0]!=0){
            paint.setColor(Color.parseColor("#00FF00"));
            canvas.drawCircle(poses[16][0],poses[16][1],7,paint);
        }
    }

    public void drawSinglePoint(String point, Bitmap canvasBitmap){
        Canvas canvas=new Canvas(canvasBitmap);
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        // point is "x,y" text drawn as given, with no scaling; extra fields are ignored and
        // non-numeric text throws NumberFormatException.
        String[] strings=point.split(",");
        paint.setColor(Color.parseColor("#FF0000"));
        canvas.drawCircle(Float.parseFloat(strings[0]),Float.parseFloat(strings[1]),7,paint);
    }


    public void writeBitmap2Local(String file, Bitmap bitmap)  {
        File image_compressed = new File(file);
        FileOutputStream out_stream = null;
        try {
            out_stream = new FileOutputStream(image_compressed);
            // JPEG at quality 100; an existing file at the path is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out_stream);

            out_stream.flush();
            out_stream.close();
        } catch (IOException e) {
            // An I/O failure is only printed, and the caller gets no signal.
            e.printStackTrace();
        }
    }
    /**
     * 调整图片的大小
     * @param bitmap
     * @param sx 宽度伸缩倍数
     * @param sy 高度伸缩倍数
     * @return 被调整大小的图片
     */
    Bitmap resizeImage(Bitmap bitmap, float sx, float sy){
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy); //长和宽放大缩小的比例
        // The bitmap is rebuilt through the matrix with filtering on, so sx 0.5 halves each
        // dimension.
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    byte[] image2byteArray(Bitmap image){
        // The buffer is sized to the bitmap's byte count, so the array holds the raw pixels in the
        // bitmap's own layout, for example 4 bytes per pixel for ARGB_8888.
        ByteBuffer byteBuffer = ByteBuffer.allocate(image.getByteCount());
        image.copyPixelsToBuffer(byteBuffer);
        return byteBuffer.array();
    }
    /**
     * 将图片居中绘制到符合目标宽高比的画布上
     * @param bitmap 需要进行变换的图片
     * @param rate   目标宽高比
     * @return 新画布上的图片
     */
     Bitmap AdaptiveZoom(Bitmap bitmap,float rate){
        int width=bitmap.getWidth();
        int height=bitmap.getHeight();
        Bitmap map = null;
        Canvas canvas=null;
        Paint paint = new Paint();
        Matrix matrix=new Matrix();
        float k = (float)width/(float)height;//取得当前图片宽高比
          /*
          当前图片宽高比大于目标图片宽高比
           */
        if(k>rate){
            // Too wide: width is kept and height grows to width/rate, with the image centred
            // vertically; 1600x900 at rate 0.5625 gives a 2844 px tall canvas and a 972 px offset.
            // The new bitmap starts transparent, so the padding stays transparent.
            int canvasHeight=(int)(width/rate);
            map=Bitmap.createBitmap(width,canvasHeight,Bitmap.Config.ARGB_8888);
            canvas=new Canvas(map);
            matrix.postTranslate(0,(canvasHeight-height)/2f);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap,matrix,paint);
        }else{
            // Too tall or equal: height is kept and width becomes height*rate; 900x1600 at rate 1
            // gives a 1600 px wide canvas and a 350 px offset.
            int canvasWidth=(int)(height*rate);
            map=Bitmap.createBitmap(canvasWidth,height,Bitmap.Config.ARGB_8888);
            canvas=new Canvas(map);
            matrix.postTranslate((canvasWidth-width)/2f,0);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap,matrix,paint);
        }
        return map;
    }

     float[] getScaleAndMove(Bitmap original,Bitmap cut,int square){
         float[] scaleAndMove=new float[4];
        // Half the size difference, truncated to int, which is the centring offset AdaptiveZoom
        // uses when cut is the padded result of original.
        int moveX=(int)(Math.abs(cut.getWidth()-original.getWidth())/2f);
        int moveY=(int)(Math.abs(cut.getHeight()-original.getHeight())/2f);
        int height=cut.getHeight();
        int width=cut.getWidth();
        // Factor that brings cut's height down to square pixels.
        float h=1.0f*square/height;
        // The scaled width is floored to whole pixels first. Example: width 1000 and square 256
        // over height 1777 gives 144.06, floored to 144, so scaleAndMove[0] is 0.144 while
        // scaleAndMove[1] stays 0.14406.
        scaleAndMove[0]=(int)(h*width)*1.f/width;
        // Result layout is [scaleX, scaleY, moveX, moveY].
        scaleAndMove[1]=h;
        scaleAndMove[2]=moveX;
        scaleAndMove[3]=moveY;
        return scaleAndMove;
    }

     public Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // The matrix rotates about the origin, and createBitmap fits the output to the rotated
        // bounds, so a 90-degree turn swaps width and height.
        matrix.setRotate(alpha);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the same object when the matrix changes nothing, for example
        // alpha 0; recycling it would destroy the result.
        if (newBM.equals(origin)) {
            return newBM;
        }
        // Otherwise the source is recycled, so callers must not use origin after this call.
        origin.recycle();
        return newBM;
    }

    /**
     * 裁剪位图
     * @param bitmap  需要裁剪的图片
     * @param rate 宽高比
     * @return  裁剪好的图片（可能为空）
     */
     Bitmap cutImage(Bitmap bitmap,float rate){
         Bitmap b=null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Wider than rate: a centred 9:16 region sized from the height is cut out, whatever rate
        // is; 1920x1080 has 1080%16=8, so the else branch gives 67 units, a 603x1072 region at x
        // 658, y 4.
        if(width/(float)height>rate){
            if(height%16==0){
                b = Bitmap.createBitmap(bitmap, (width - (height / 16 * 9)) / 2, 0, height / 16 * 9, height, null, false);
            }else{
                b = Bitmap.createBitmap(bitmap, (width - (height / 16) * 9) / 2, (height - (height / 16) * 16) / 2, (height / 16) * 9, (height / 16) * 16, null, false);
            }
        }
         // This test is the complement of the one above, so exactly one branch runs.
         if(bitmap.getWidth()/(float)bitmap.getHeight()<=rate){
            // Narrow image: full width and height width/9*16, centred vertically; 900x1800 at rate
            // 0.5625 gives 900x1600 at y 100.
            if(width%9==0){
                b = Bitmap.createBitmap(bitmap, 0, (height - (width / 9 * 16)) / 2, width, width / 9 * 16, null, false);
            }else{
                b = Bitmap.createBitmap(bitmap, (width - (width / 9) * 9) / 2, (height - (width / 9) * 16) / 2, (width / 9) * 9, (width / 9) * 16, null, false);
            }
        }
         return b;
     }

}
