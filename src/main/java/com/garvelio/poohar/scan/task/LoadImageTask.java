/*
 * Decodes a single image that is already stored on disk, downsampled to fit the screen, and passes
 * the bitmap to the scan renderer before the activity enters content mode. A missing file or a
 * failed decode makes the task return false, and no dialog is shown in that case. The task has
 * nothing to stop, so cancel does nothing.
 */
package com.garvelio.poohar.scan.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.scan.download.mgr.TaskManager;
import com.garvelio.poohar.util.BitmapUtil;
import com.garvelio.poohar.util.DeviceUtil;

import java.io.File;

public class LoadImageTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {

    private ScanActivity activity;
    private TaskManager taskManager;
    private AroInfo aroInfo;

    public LoadImageTask(ScanActivity activity) {
        this.activity = activity;
        this.aroInfo = activity.aroInfo;
        this.taskManager = activity.taskManager;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        taskManager.started();
        String imagePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
        File file = new File(imagePath);
        if (!file.exists()) {
            return false;
        }

        Bitmap bitmap = getBitmap(imagePath);
        if (bitmap == null) {
            return false;
        }

        activity.scanRenderer.startLoadImage(bitmap);
        return true;
    }

    /**
     * Decodes twice: the first pass reads only the image bounds, which calculateInSampleSize
     * compares with the screen size; the second pass decodes at that sample size so a large image
     * is not loaded at full resolution.
     */
    private Bitmap getBitmap(String filePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        Point screenSize = DeviceUtil.getScreenSize(activity);
        options.inSampleSize = BitmapUtil.calculateInSampleSize(options, screenSize.x, screenSize.y);
        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(filePath, options);

        return bitmap;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        taskManager.completed();
        if (result) {
            // Content mode is entered only after the background thread has already handed the
            // bitmap to the renderer.
            activity.enterContentMode();
        }
    }

    @Override
    public void executeAction() {
        execute();
    }

    @Override
    public void cancel() {
        //no need to do anything
    }

}
