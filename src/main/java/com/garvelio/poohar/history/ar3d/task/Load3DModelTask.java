/*
 * Downloads a zipped 3D model for one history item, unpacks it, parses its OBJ file and builds a
 * render model, showing progress on the activity's load bar. doInBackground runs these stages in
 * order. Each failing stage stores its helper's error code and returns false. onPostExecute then
 * either hands the render model to the activity or shows an error dialog. The caller must set
 * aroInfo before execute. Cancelling goes through onCancelled, which sets isCancel, stops
 * whichever helpers exist and removes partial files.
 */
package com.garvelio.poohar.history.ar3d.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.garvelio.poohar.ar3d.ObjLoader;
import com.garvelio.poohar.ar3d.RenderModel;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.history.ar3d.handler.Load3DHandler;
import com.garvelio.poohar.history.detail.Aro3DHistoryDetailActivity;
import com.garvelio.poohar.history.detail.HistoryDialogSession;
import com.garvelio.poohar.ui.LoadBar;
import com.garvelio.poohar.util.FileDownloader;
import com.garvelio.poohar.util.FileUtil;
import com.garvelio.poohar.util.UnzipFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class Load3DModelTask extends AsyncTask<Void, Integer, Boolean> {

    private Aro3DHistoryDetailActivity activity;
    private int errorCode;
    private LoadBar loadBar;
    /**
     * The download takes this share of the 0–360 progress scale; unzipping ends at the 0.9 mark
     * and the rest covers parsing and rendering.
     */
    private final float DOWNOAD_PERCENT = 0.8f;
    private final float UNZIP_PERCENT = 0.9f;
    /**
     * Set only after a successful load, so a later onCancelled keeps the files.
     */
    private boolean isFinish;
    private HistoryDialogSession historyDialogSession;
    private Load3DHandler handler;
    public AroInfo aroInfo;
    private FileDownloader fileDownloader;
    private UnzipFile unzipFile;
    private RenderModel renderModel;
    private ObjLoader objLoader;

    /**
     * Checked after each stage, so a cancelled run returns false instead of moving on to the next
     * stage.
     */
    private boolean isCancel;
    private String zipFilePath;
    private String unzipFoldPath;

    public Load3DModelTask(Aro3DHistoryDetailActivity activity) {
        this.activity = activity;
        // The handler is built on the thread that creates the task (the activity's main thread in
        // load3dModel), so messages sent from doInBackground are handled there, where the load bar
        // may be changed.
        handler = new Load3DHandler(this.activity);
        historyDialogSession = activity.historyDialogSession;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadBar = activity.loadBar;
        loadBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // An empty URL fails with the blank-URL code 22.
        String url = aroInfo.aroURL;
        if (TextUtils.isEmpty(url)) {
            errorCode = 22;
            return false;
        }
        URL aro3DURL = null;
        try {
            aro3DURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A MalformedURLException leaves aro3DURL null, so a bad URL fails with the same code 22
        // as an empty one.
        if (aro3DURL == null) {
            errorCode = 22;
            return false;
        }
        FileUtil.createFold(AppConstants.ROOT_DIR);
        FileUtil.createFold(AppConstants.ARO_DIR);
        FileUtil.createFold(AppFileUtil.getAroFoldPath(aroInfo.aroId));

        File file = new File(aro3DURL.getFile());
        String zipFileName = file.getName();//xxx.zip
        zipFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
        SettingInfo settingInfo = new SettingInfo(activity);
        // When the saved database setting is not the language of Locale.SIMPLIFIED_CHINESE ("zh"),
        // any cached zip is removed so the model is downloaded again; with "zh" an existing zip is
        // reused.
        if (!TextUtils.equals(settingInfo.getDataBase(),
                Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            FileUtil.deleteFile(zipFilePath);
        }
        // The unzip target is ARO_DIR plus the zip name without its extension, so model.zip gives
        // ARO_DIR/model. It is cleared first so that no files from an earlier run remain.
        unzipFoldPath = AppConstants.ARO_DIR + File.separator + zipFileName.substring(0, zipFileName.lastIndexOf('.'));
        FileUtil.deleteFold(unzipFoldPath);

        if (!FileUtil.isExists(zipFilePath)) {
            fileDownloader = new FileDownloader(activity);
            fileDownloader.progress = new FileDownloader.Callbacks() {

                @Override
                public void updateProgress(float progress) {
                    // Maps download progress from 0..1 onto the first 80% of 360, e.g. 0.5 gives
                    // 144.
                    publishProgress((int) (progress * 360f * DOWNOAD_PERCENT));
                }
            };

            //开始下载zip文件
            if (!fileDownloader.download(url, zipFilePath)) {
                // A failed download removes the partial zip so that the next attempt does not
                // treat it as cached.
                FileUtil.deleteFile(zipFilePath);
                errorCode = fileDownloader.errCode;
                return false;
            } else if (isCancel) {
                return false;
            }
        } else {
            // A cached zip moves the bar straight to the end of the download share, 288.
            publishProgress((int) (1 * 360f * DOWNOAD_PERCENT));
        }
        //下载完成后，开始解压
        handler.sendEmptyMessage(5);
        unzipFile = new UnzipFile();
        boolean isSucceed = unzipFile.unzip(zipFilePath, unzipFoldPath);
        if (!isSucceed) {
            errorCode = unzipFile.errorCode;
            FileUtil.deleteFile(zipFilePath);
            FileUtil.deleteFold(unzipFoldPath);
            return false;
        } else if (isCancel) {
            return false;
        }
        // 360 × 0.9 = 324 marks the end of unzipping.
        publishProgress((int) (1 * 360f * UNZIP_PERCENT));
        if (!TextUtils.equals(settingInfo.getDataBase(),
                Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            FileUtil.deleteFile(zipFilePath);
        }
        //解压完成后，开始解析文件
        handler.sendEmptyMessage(6);
        String objFileName = null;
        File foldFile = new File(unzipFoldPath);
        // Takes the first entry whose name contains ".obj" after its first character, e.g.
        // car.obj. If there are several, the listing order decides which one is used.
        for (File objFile : foldFile.listFiles()) {
            if (objFile.getName().lastIndexOf(".obj") > 0) {
                objFileName = objFile.getName();
                break;
            }
        }

        objLoader = new ObjLoader(unzipFoldPath, objFileName, activity);
        if (!objLoader.loadObject()) {
            FileUtil.deleteFile(zipFilePath);
            FileUtil.deleteFold(unzipFoldPath);
            errorCode = objLoader.errorCode;
            return false;
        } else if (isCancel) {
            return false;
        }
        renderModel = new RenderModel(objLoader.objModel);
        if (!renderModel.execute()) {
            FileUtil.deleteFile(zipFilePath);
            FileUtil.deleteFold(unzipFoldPath);
            errorCode = renderModel.errorCode;
            return false;
        }
        publishProgress((int) (1 * 360f));
        // Once the render model is built, the unpacked files are removed; the zip remains only
        // when the database setting is "zh".
        FileUtil.deleteFold(unzipFoldPath);
        return true;
    }

    /**
     * Removes whatever a cancelled run left behind. Each path is checked first because a run may
     * stop before either path exists.
     */
    private void deleteDownLoadFile() {
        if (FileUtil.isExists(unzipFoldPath)) {
            FileUtil.deleteFold(unzipFoldPath);
        }
        if (FileUtil.isExists(zipFilePath)) {
            FileUtil.deleteFile(zipFilePath);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        loadBar.setVisibility(View.GONE);
        // AsyncTask calls onCancelled instead of this for a cancelled task, so this only handles
        // completed runs; the bar is hidden whether the run succeeded or failed.
        if (result) {
            isFinish = true;
            activity.onLoad3DModelSucceed(renderModel);
        } else {
            onLoad3DModelFailed();
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        isCancel = true;
        if (fileDownloader != null) {
            fileDownloader.cancel();
        }
        if (unzipFile != null) {
            unzipFile.cancel();
        }
        if (objLoader != null) {
            objLoader.cancel();
        }
        if (renderModel != null) {
            renderModel.cancel();
        }
        if (!isFinish) {
            deleteDownLoadFile();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is a position on the 0–360 scale.
        loadBar.updateProgress(values[0]);
    }

    private void onLoad3DModelFailed() {
        // A cancelled load ends silently; only real failures show the dialog for errorCode.
        if (!isCancel) {
            historyDialogSession.showDialog(errorCode);
        }
    }
}
