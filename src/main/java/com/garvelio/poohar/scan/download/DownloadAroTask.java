/*
 * Downloads an aro file on a background thread, plus a thumbnail for type "100". Progress goes to
 * the activity's load bar on a 0–360 scale. doInBackground removes partial files on failure and
 * returns success or failure. onPostExecute then either saves the aro and starts the renderer, or
 * shows an error dialog or leaves loading mode. The worker writes errorCode and the main thread
 * reads it after completion. cancel() sets isCancel, which suppresses both outcomes.
 */
package com.garvelio.poohar.scan.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.scan.InitApp;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.scan.ScanDialogSession;
import com.garvelio.poohar.scan.download.mgr.TaskManager;
import com.garvelio.poohar.scan.task.ITaskController;
import com.garvelio.poohar.service.AroService;
import com.garvelio.poohar.ui.LoadBar;
import com.garvelio.poohar.util.FileDownloader;
import com.garvelio.poohar.util.FileUtil;
import com.garvelio.poohar.util.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DownloadAroTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {

    /**
     * The aro download fills 90% of the 360-unit bar and the thumbnail the rest, so a full aro
     * download ends at roughly 324.
     */
    private final float DOWNLOAD_ARO_PERCENT = 0.9f;// percent
    private final float DOWNLOAD_THUMNAIL_PERCENT = 0.1f;// percent
    private ScanActivity activity;
    private FileDownloader aroFileDownloader;
    private String aroDownloadFilePath;
    private FileDownloader thumnailFileDownloader;
    private String thumnailDownloadPath;
    private String aroFilePath;
    private String thumnailPath;
    private TaskManager taskManager;
    private ScanDialogSession scanDialogSession;
    private AroInfo aroInfo;
    /**
     * Zero means nothing is shown on failure, 23 marks a pause that leads to exitLoadingMode, and
     * other values are copied from FileDownloader.errCode.
     */
    private int errorCode;
    private LoadBar loadBar;
    private boolean isCancel = false;
    private SettingInfo settingInfo;

    public DownloadAroTask(ScanActivity scanActivity) {
        super();
        this.activity = scanActivity;
        this.loadBar = activity.loadBar;
        this.aroInfo = activity.aroInfo;
        this.taskManager = activity.taskManager;
        this.scanDialogSession = activity.scanDialogSession;
        settingInfo = new SettingInfo(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Signalled before the pause check so it always pairs with completed() in onPostExecute.
        taskManager.started();
        // A paused activity gets no download at all; code 23 makes onDownloadFailed leave loading
        // mode quietly.
        if (activity.isOnPause) {
            errorCode = 23;
            return false;
        } else {
            new InitApp().initSdCardDirs();
        }
        boolean isDownloadAroSuccess = downloadAro();
        // For types other than "100" the whole aro folder is removed; type "100" keeps its folder.
        if (!isDownloadAroSuccess) {
            FileUtil.deleteFile(aroDownloadFilePath);
            FileUtil.deleteFile(aroFilePath);
            if (!TextUtils.equals(aroInfo.aroType, "100")) {
                String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
                FileUtil.deleteFile(aroFoldPath);
            }
            return false;
        } else {
            if (TextUtils.equals(aroInfo.aroType, "100")) {
                boolean isDownloadThumnailSuccess = downloadThumnail();
                // A failed thumbnail does not fail the task, so any errorCode set by
                // downloadThumnail is never shown.
                if (!isDownloadThumnailSuccess) {
                    FileUtil.deleteFile(thumnailPath);
                    FileUtil.deleteFile(thumnailDownloadPath);
                }
            }
            // The activity may have paused while downloading; returning false with 23 keeps the
            // renderer from starting.
            if (activity.isOnPause) {
                errorCode = 23;
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the 0–360 value computed in the downloader callbacks.
        loadBar.updateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean isDownLoadSuccess) {
        super.onPostExecute(isDownLoadSuccess);
        // The manager is told of completion before either outcome handler runs.
        taskManager.completed();
        if (isDownLoadSuccess) {
            onDownloadSucceed();
        } else {
            onDownloadFailed();
        }
        // Runs after success and failure alike when the database setting equals the language code
        // of Locale.SIMPLIFIED_CHINESE.
        if (TextUtils.equals(settingInfo.getDataBase(),
                Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            InitApp initApp = new InitApp();
            initApp.setActivity(activity);
            initApp.deleteFiles();
        }
    }

    private void writeToDatabase() {
        aroInfo.lastPlayTime = TimeUtil.getCurrentTime("yyyy/MM/dd HH:mm:ss");
        AroService.getInstance(activity).addAroInfo(aroInfo);
        PushInfo pushInfo = new PushInfo(activity);
        pushInfo.saveDeviceAroRequset(aroInfo);
        // Trimming runs after the insert so the new entry counts toward the limit.
        deleteIfExceedLimit();
    }

    private void onDownloadSucceed() {
        if(!isCancel){
            writeToDatabase();
            // Types other than "100" and "4" are only saved and start no renderer init.
            activity.scanRenderer.isLoadingAro = false;
            if (TextUtils.equals(aroInfo.aroType, "100")) {
                activity.scanRenderer.startInitVideo(aroInfo.isTransparent);
            } else if (TextUtils.equals(aroInfo.aroType, "4")) {
                activity.scanRenderer.startInitImage();
            }
        }
    }

    private void onDownloadFailed() {
        if (!isCancel) {
            // A failure with errorCode 0 leaves the UI unchanged.
            if (errorCode != 0) {
                if (errorCode == 23) {
                    activity.exitLoadingMode();
                } else {
                    scanDialogSession.showDialog(errorCode);
                }
            }
        }
    }

    private boolean downloadAro() {
        boolean isSuccess = true;
        String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        if (!FileUtil.isExists(aroFoldPath)) {
            FileUtil.createFold(aroFoldPath);
        }
        aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
        // In that database mode an existing file is reused, and the one-second sleep replaces the
        // download without publishing progress.
        if (TextUtils.equals(settingInfo.getDataBase(),
                Locale.SIMPLIFIED_CHINESE.getLanguage())
                && FileUtil.isExists(aroFilePath)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise any old file is replaced by a fresh empty one before downloading into it.
            if (FileUtil.isExists(aroFilePath)) {
                FileUtil.deleteFile(aroFilePath);
            }
            FileUtil.createFile(aroFilePath);
            aroFileDownloader = new FileDownloader(activity);
            aroFileDownloader.progress = new FileDownloader.Callbacks() {

                @Override
                public void updateProgress(float progress) {
                    // For example, progress 0.5 gives (int)(360 * 0.5 * 0.9) = 162.
                    int percent = (int) (360 * progress * DOWNLOAD_ARO_PERCENT);
                    publishProgress(percent);
                }
            };
            // Blocks this background thread while the callback publishes progress.
            boolean isDownloadSuccess = aroFileDownloader.download(aroInfo.aroURL, aroFilePath);

            if (!isDownloadSuccess) {
                errorCode = aroFileDownloader.errCode;
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    private boolean downloadThumnail() {
        boolean isSuccess = true;
        // An empty thumbnail URL counts as success without downloading anything.
        if (!TextUtils.isEmpty(aroInfo.thumbnailURL)) {
            thumnailPath = AppFileUtil.getThumnailPath(aroInfo.aroId, aroInfo.thumbnailURL);
            if (FileUtil.isExists(thumnailPath)) {
                FileUtil.deleteFile(thumnailPath);
            }
            FileUtil.createFile(thumnailPath);
            thumnailFileDownloader = new FileDownloader(activity);
            thumnailFileDownloader.progress = new FileDownloader.Callbacks() {

                @Override
                public void updateProgress(float progress) {
                    // The aro share is added as a base, so thumbnail progress 0.5 gives 18 plus
                    // about 324, roughly 342.
                    int percent = (int) (360 * progress * DOWNLOAD_THUMNAIL_PERCENT)
                            + (int) (360 * DOWNLOAD_ARO_PERCENT);
                    publishProgress(percent);
                }
            };
            boolean isDownloadSuccess = thumnailFileDownloader.download(aroInfo.thumbnailURL,
                    thumnailPath);

            if (!isDownloadSuccess) {
                errorCode = thumnailFileDownloader.errCode;
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    @Override
    public void executeAction() {
        // An AsyncTask can only be executed once, so calling this twice on the same instance
        // throws IllegalStateException.
        execute();
    }

    @Override
    public void cancel() {
        // The flag is set before stopping the downloaders so that a download finishing now still
        // has its result ignored in onPostExecute.
        isCancel = true;
        if(aroFileDownloader != null){
            aroFileDownloader.cancel();
        }
        if(thumnailFileDownloader != null){
            thumnailFileDownloader.cancel();
        }
        // Calls the hook directly instead of AsyncTask.cancel, so onPostExecute still runs and
        // isCancel turns it into a no-op.
        onCancelled();
    }

    private void deleteIfExceedLimit() {
        // Entries are kept or dropped by their position in the order queryAll returns them.
        List<AroInfo> aroInfoList = AroDao.getInstance(activity).queryAll();

        int currentCount = aroInfoList.size();
        // For example, 103 rows keep indices 0–99 and drop indices 100–102.
        if (currentCount > 100) {
            List<AroInfo> usableVideoList = null;
            List<AroInfo> idleVideoList = null;
            if (currentCount > 100) {
                int start = 100;
                int end = currentCount;
                usableVideoList = aroInfoList.subList(0, 100);
                // The idle part is copied because removing through a subList view would also
                // remove from aroInfoList.
                idleVideoList = new ArrayList<AroInfo>(aroInfoList.subList(start, end));
            }
            // Rows and push requests are deleted for every idle entry before the name filter,
            // which only narrows which files are removed.
            AroDao.getInstance(activity).delete(idleVideoList);
            PushInfo pushInfo = new PushInfo(activity);
            pushInfo.deleteAroRequest(idleVideoList);
            // keep the files of removed entries whose name is still used by a kept entry
            Iterator<AroInfo> idleIterator = idleVideoList.iterator();
            while (idleIterator.hasNext()) {
                AroInfo idelAroInfo = idleIterator.next();
                for (AroInfo usableAroInfo : usableVideoList) {
                    if (TextUtils.equals(idelAroInfo.aroName, usableAroInfo.aroName)) {
                        idleIterator.remove();
                        break;
                    }
                }
            }
            if (idleVideoList != null) {
                List<String> deleteFilePathList = new ArrayList<String>();
                // Each remaining idle entry loses its thumbnail and its whole aro folder.
                for (AroInfo aroInfo : idleVideoList) {
                    String thumnailPath = AppFileUtil.getThumnailPath(aroInfo.aroId,
                            aroInfo.thumbnailURL);
                    deleteFilePathList.add(thumnailPath);
                    String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
                    deleteFilePathList.add(aroFoldPath);
                }
                FileUtil.deleteFiles(deleteFilePathList);
            }

        }
    }
}
