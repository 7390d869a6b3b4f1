/*
 * Builds a list of screen-sized bitmaps from the comma-separated image names of one record and
 * passes them to the scan renderer. The first image sets the size of a transparent background.
 * Each image, the first one included, is scaled to the screen, then to the background size, and
 * combined with the background. Cancellation is a flag polled between images; onPostExecute checks
 * it first, so a cancelled run neither enters content mode nor shows a dialog.
 */
package com.garvelio.poohar.scan.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.scan.download.mgr.TaskManager;
import com.garvelio.poohar.util.BitmapUtil;
import com.garvelio.poohar.util.DeviceUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadPluralImageTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {

    private ScanActivity activity;
    private TaskManager taskManager;
    private AroInfo aroInfo;
    private boolean isCancel;

    public LoadPluralImageTask(ScanActivity activity) {
        this.activity = activity;
        this.aroInfo = activity.aroInfo;
        this.taskManager = activity.taskManager;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        taskManager.started();
        String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);

        String imgNames = aroInfo.imageNames;
        // Names are split on commas with no trimming, so "a.png,b.png" resolves to <folder>/a.png
        // and <folder>/b.png.
        List<String> imageList = Arrays.asList(imgNames.split(","));
        int size = imageList.size();

        ArrayList<String> imagePathList = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            String path = aroFoldPath + "/" + imageList.get(i);
            imagePathList.add(path);
        }

        ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

        InputStream back = null;
        try {
            // The first image is decoded here only to learn the background size; the loop decodes
            // it again.
            back = new FileInputStream(imagePathList.get(0));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmapFirst = BitmapFactory.decodeStream(back);

        if (bitmapFirst == null) {
            return false;
        }

        bitmapFirst = this.getScaleBitmap(bitmapFirst);
        // blank background sized after the first image
        Bitmap bitmapback = Bitmap.createBitmap(bitmapFirst.getWidth(), bitmapFirst.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < imagePathList.size(); i++) {

            // Returning true on cancel is harmless, because onPostExecute returns before it reads
            // the result.
            if (isCancel) {
                return true;
            }
            InputStream is = null;
            try {
                is = new FileInputStream(imagePathList.get(i));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap mBitmap = BitmapFactory.decodeStream(is);
            // One image that cannot be decoded fails the whole set, and the error dialog follows.
            if (mBitmap == null) {
                return false;
            }
            mBitmap = this.getScaleBitmap(mBitmap);
            Bitmap scaleBitmap = BitmapUtil.getScaledBitmapByScreen(mBitmap, bitmapback.getWidth(), bitmapback.getHeight());
            Bitmap bitmapEnd = BitmapUtil.getCombinedBitmap(bitmapback, scaleBitmap);
            bitmapList.add(bitmapEnd);
            // The intermediate bitmaps are freed once combined; only the combined results in
            // bitmapList are kept for the renderer.
            BitmapUtil.free(mBitmap);
            BitmapUtil.free(scaleBitmap);
        }
        BitmapUtil.free(bitmapFirst);
        BitmapUtil.free(bitmapback);

        if (isCancel) {
            return true;
        }


        activity.scanRenderer.startLoadPluralImage(bitmapList);
        return true;
    }
    /**
     * Scales a bitmap against the full screen width and height; the loop then scales it a second
     * time to the background size.
     */
    public Bitmap getScaleBitmap(Bitmap src) {
        int screenWidth = DeviceUtil.getScreenWidth(activity);
        int screenHeight = DeviceUtil.getScreenHeight(activity);
        Bitmap scaleBitmap = BitmapUtil.getScaledBitmapByScreen(src, screenWidth, screenHeight);

        return scaleBitmap;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        taskManager.completed();
        if (isCancel) {
            return;
        }

        if (result) {
            activity.enterContentMode();
        } else {
            // The same dialog code is used for every failure in this task.
            activity.scanDialogSession.showDialog(17);
        }

    }

    @Override
    public void executeAction() {
        execute();
    }

    @Override
    public void cancel() {
        isCancel = true;
        onCancelled();
    }

}
