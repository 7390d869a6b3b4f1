/*
 * Helpers that save, free, scale, rotate, mirror, test, size and combine Bitmaps. rotateBitmap and
 * verticalMirror build a Matrix, draw a mutable ARGB_8888 copy through it into a new Bitmap, then
 * recycle the copy with free. Input bitmaps are never recycled here, so callers still own them and
 * must free them when done. Failures while saving are printed, not thrown.
 */
package com.garvelio.poohar.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    
    public static void saveJpegImage(String filename, Bitmap bitmap) {  
        File file = new File(filename);
        // Any existing file is deleted first, so the write always starts from an empty file.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;  
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush(); 
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }  
    
    public static void free(Bitmap bitmap) {
        // Null and already-recycled bitmaps are ignored, so calling this twice on one bitmap does
        // nothing the second time.
        if (bitmap==null) {
            return ;
        }
        
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    
    public static Bitmap getScaledBitmapByScreen(Bitmap src, float maxWidth, float maxHeight) {
        float dstWidth, dstHeight;
        float ratioScreen = maxWidth/maxHeight;
        float srcWidth = src.getWidth();
        float srcHeight = src.getHeight();
        float ratioSrc = srcWidth/srcHeight;
        
        // Fits the source inside maxWidth by maxHeight, keeping its aspect ratio. For a 2000x1000
        // source and a 1080x1920 box the source ratio 2 exceeds 0.5625, so width is the bound:
        // 1080 wide and 1080/2000*1000 = 540 high.
        if (ratioSrc>ratioScreen) {
            // use screen width as target bitmap's width
            dstWidth = maxWidth;
            dstHeight = dstWidth/srcWidth*srcHeight;
        }
        else {
            // use screen height as taget bitmap's height
            dstHeight = maxHeight;
            dstWidth = dstHeight/srcHeight*srcWidth;
        }
     
        // The float sizes are cut down to whole pixels by the int cast, not rounded.
        Bitmap dst = Bitmap.createScaledBitmap(src, (int)dstWidth, (int)dstHeight, true);
        return dst;
    }
    
    public static Bitmap rotateBitmap(Bitmap bmp, int degree) {
        Matrix matrix = new Matrix(); 
        // Rotates by degree around the bitmap's centre rather than its top-left corner.
        matrix.setRotate(degree, (float)bmp.getWidth()/2.0f, (float)bmp.getHeight()/2.0f);
        Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
        bmp = Bitmap.createBitmap(copy, 0, 0, copy.getWidth(), copy.getHeight(), matrix, true);
        free(copy);
        return bmp;
    }
    
    public static boolean isBitmap(String fileName) {
        // Decodes the whole file only to learn whether it is an image, then recycles the result at
        // once.
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        if (bitmap == null) {
            return false;
        }
        
        bitmap.recycle();
        bitmap = null;
        return true;
    }
    
    /**
     * Doubles the sample size only while both halved dimensions stay at least the request. For
     * 4000x3000 and a 1000x1000 request the loop gives 2; it stops at 2 because 3000/2/2 =
     * 750 is below 1000.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            while ((height / 2) / inSampleSize >= reqHeight
                    && (width / 2) / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    
    public static Bitmap verticalMirror(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scaling y by -1 flips the image top to bottom; createBitmap places the flipped result
        // back at the origin.
        matrix.postScale(1f, -1f);
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap = Bitmap.createBitmap(copy, 0, 0, copy.getWidth(), copy.getHeight(),
                matrix, true);
        free(copy);
        return bitmap;
    }
    
    public static Bitmap getCombinedBitmap(Bitmap background, Bitmap foreground) {
        
        // Returns null when there is no background or the foreground was already recycled; the
        // foreground itself must not be null.
        if (background==null || foreground.isRecycled()) {
            return null;
        }
         
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        
        Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newmap);
        canvas.drawBitmap(background, 0, 0, null);
        // Centres the foreground on the background; with a 100x80 background and a 40x20
        // foreground it is drawn at (30, 30). A larger foreground gets negative offsets and is
        // clipped.
        canvas.drawBitmap(foreground, (bgWidth-fgWidth)/2 , (bgHeight-fgHeight)/2, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        
        return newmap;
    }
    
}
