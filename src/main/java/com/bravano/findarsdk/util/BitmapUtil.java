/*
 * Bitmap helpers for the SDK: rotation-angle lookups, loading and saving image files, fitting
 * images to a screen size, rotating, mirroring and layering bitmaps, and computing a decode sample
 * size. The transform methods work on a mutable ARGB_8888 copy of their input, recycle that copy
 * through free, and return a new bitmap, so the caller keeps ownership of both the input and the
 * result. No state is shared between calls.
 */
package com.bravano.findarsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Exact float comparison: 90 becomes -90, -90 becomes 90, while 0 and 180 are returned
     * unchanged. Any other value, including 270 or 89.9, falls through to 0.
     */
    public static int getRotatedDegree(float currentRotatedDegree) {
        int rotatedDegree = 0;

        if (90 == currentRotatedDegree)
            rotatedDegree = -90;
        else if (-90 == currentRotatedDegree)
            rotatedDegree = 90;
        else if (0 == currentRotatedDegree)
            rotatedDegree = 0;
        else if (180 == currentRotatedDegree)
            rotatedDegree = 180;


        // Stays 0 when no branch matched, so an unlisted angle means no rotation.
        return rotatedDegree;
    }

    //Maps an orientation value to the rotation to apply; unknown values give 0
    public static int getRotatedDegreeFromOrientation(int orientation) {
        // Only 8, 9 and 0 are mapped (to 90, 180 and -90). Every other value keeps this default of
        // 0.
        int rotatedDegree = 0;

        switch (orientation) {
            case 8:
                rotatedDegree = 90;
                break;
            case 9:
                rotatedDegree = 180;
                break;
            case 0:
                rotatedDegree = -90;
                break;
        }

        return rotatedDegree;
    }


    /**
     * Get local bitmap by path
     *
     * @param path Image local path
     * @return Bitmap
     */
    public static Bitmap getLoacalBitmap(String path) {
        // Returns null when the file is missing, when decodeFile cannot decode it, or when any
        // exception is thrown. Exceptions are only printed, so callers must check for null.
        try {
            // only decode when the file exists
            File file = new File(path);
            if (file.exists()) {
                return BitmapFactory.decodeFile(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Save bitmap to local folder as  JPEG
     *
     * @param strFilePath Save path
     * @param bitmap      Save bitmap
     */
    public static void saveJpegImage(String strFilePath, Bitmap bitmap) {
        // Any existing file at the path is deleted first, so the JPEG always replaces it rather
        // than being appended.
        File file = new File(strFilePath);

        if (file.exists()) {
            file.delete();
        }

        FileOutputStream outputStream = null;

        try {
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality. Failures in create, write or flush are only
            // printed, so the caller gets no signal that the file is missing or partial.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so the file handle is released even when compress or
            // flush throws.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null or already recycled bitmaps are ignored, so it can be called more than once on the same
     * bitmap.
     */
    public static void free(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Scales the image to fit inside the screen while keeping its aspect ratio. One side matches
     * the screen exactly and the other is equal or smaller. The input is neither recycled nor
     * changed.
     */
    public static Bitmap getScaledBitmapByScreen(Bitmap originBitmap, float screenWidth, float screenHeight) {
        float bitmapWidth, bitmapHeight;
        float widthHeightRate = screenWidth / screenHeight;

        float originBitmapWidth = originBitmap.getWidth();
        float originBitmapHeight = originBitmap.getHeight();

        // Compares aspect ratios. Example: a 2000x1000 image on a 1080x1920 screen has ratio 2 >
        // 0.5625, so the width becomes 1080 and the height 0.54*1000 = 540.
        if (originBitmapWidth / originBitmapHeight > widthHeightRate) {
            //Image is too wide, so we  use screenWidth scale to zoom
            bitmapWidth = screenWidth;

            float scaleWidthByScreenRate = screenWidth / originBitmapWidth;
            bitmapHeight = scaleWidthByScreenRate * originBitmapHeight;
        } else {
            //Image is too tall, so we use screenHeight scale to zoom
            bitmapHeight = screenHeight;

            float scaleHeightByScreenRate = screenHeight / originBitmapHeight;
            bitmapWidth = scaleHeightByScreenRate * originBitmapWidth;
        }

        // Casting to int truncates, so a computed 539.9 becomes 539.
        Bitmap tempScaledBitmap = Bitmap.createScaledBitmap(originBitmap, (int) bitmapWidth, (int) bitmapHeight, true);

        return tempScaledBitmap;
    }

    /**
     * Same fit-inside-screen math as getScaledBitmapByScreen, but on a size only: sizeArr[0] is
     * the width and sizeArr[1] the height. Example: 1000x2000 on 1080x1920 has ratio 0.5 <=
     * 0.5625, so the height becomes 1920 and the width 0.96*1000 = 960, giving {960, 1920}.
     */
    public static int[] getScaledSizeByScreen(int[] sizeArr, float screenWidth, float screenHeight) {

        float bitmapWidth, bitmapHeight;
        float widthHeightRate = screenWidth / screenHeight;

        float originBitmapWidth = sizeArr[0];
        float originBitmapHeight = sizeArr[1];

        float bitmapRate = originBitmapWidth / originBitmapHeight;
        if (bitmapRate > widthHeightRate) {
            //Image is too wide, so we  use screenWidth scale to zoom
            bitmapWidth = screenWidth;

            float scaleWidthByScreenRate = screenWidth / originBitmapWidth;
            bitmapHeight = scaleWidthByScreenRate * originBitmapHeight;
        } else {
            //Image is too tall, so we use sreenHeight scale to zoom
            bitmapHeight = screenHeight;

            float scaleHeightByScreenRate = screenHeight / originBitmapHeight;
            bitmapWidth = scaleHeightByScreenRate * originBitmapWidth;
        }

        return new int[]{(int) bitmapWidth, (int) bitmapHeight};
    }

    //Rotate the image
    public static Bitmap rotateBitmap(Bitmap origin, int rotateAngle) {
        // Rotation is about the image centre. createBitmap then sizes the result to the rotated
        // bounds, so 90 or -90 swaps width and height.
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateAngle, origin.getWidth() / 2.0F, origin.getHeight() / 2.0F);

        Bitmap tempRotateBitmap = null;

        // Works on a mutable ARGB_8888 copy and recycles it afterwards. The caller's origin is
        // left intact and still owned by the caller.
        Bitmap temp = origin.copy(Bitmap.Config.ARGB_8888, true);
        tempRotateBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);

        free(temp);

        return tempRotateBitmap;
    }

    /**
     * Tells whether the path decodes to an image. It does a full decode, then recycles the result
     * at once, so the check costs as much memory as loading the image.
     */
    public static boolean isBitmap(String strPicFilePath) {

        boolean isBitmap = false;

        //decodeFile returns null when the file can't be decoded
        Bitmap exampleBitmap = BitmapFactory.decodeFile(strPicFilePath);
        if (exampleBitmap != null) {
            exampleBitmap.recycle();
            isBitmap = true;
        }


        return isBitmap;
    }

    /**
     * Reads outHeight and outWidth, so options must already hold the image bounds. Returns 1 or a
     * power of two. Example: 4000x3000 with a 1000x750 request gives halves of 2000x1500. At 1,
     * both exceed the request, so it becomes 2. At 2, 750 > 750 fails, so the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that already fits within the request on both sides keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double inSampleSize while both scaled height and width are still
            // larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap verticalMirror(Bitmap origin) {
        Matrix matrix = new Matrix();
        // A scale of (1, -1) flips rows top to bottom. The copy-then-recycle pattern is the same
        // as in rotateBitmap.
        matrix.postScale(1, -1);

        Bitmap temp = origin.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap tempRotateBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
        free(temp);

        return tempRotateBitmap;
    }

    /**
     * Combine two bitmaps
     *
     * @param backgroundBitmap Backgound bitmap
     * @param frontBitmap      Front bitmap
     * @return Combine bitmap
     */
    public static Bitmap getCombinedBitmap(Bitmap backgroundBitmap, Bitmap frontBitmap) {
        // Returns null when the background is null or the front bitmap is recycled. A null
        // frontBitmap is not checked here and throws at isRecycled.
        if (backgroundBitmap == null)
            return null;
        if (frontBitmap.isRecycled())
            return null;

        int width = backgroundBitmap.getWidth();
        int height = backgroundBitmap.getHeight();
        int width2 = frontBitmap.getWidth();
        int height2 = frontBitmap.getHeight();
        // The result takes the background's size and config ARGB_8888, so any part of the front
        // image beyond it is cropped.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        // Centres the front image. Example: 100x100 background and 40x20 front gives offset (30,
        // 40). A larger front gives negative offsets. Integer division drops half pixels.
        canvas.drawBitmap(frontBitmap, (width - width2) / 2, (height - height2) / 2, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return bitmap;
    }

}
