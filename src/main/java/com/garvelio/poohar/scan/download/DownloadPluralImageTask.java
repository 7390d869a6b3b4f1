/*
 * Downloads every image named in a scanned record's comma-separated imageNames into that record's
 * folder on a background thread, reporting progress to the activity's load bar. On success it
 * saves the record to the database and starts the renderer's plural-image setup; on failure it
 * shows an error dialog or leaves loading mode. The task is run by TaskManager through
 * executeAction. It calls taskManager.started when background work begins and
 * taskManager.completed in onPostExecute, so the manager's active count stays balanced. The
 * activity's isOnPause flag is checked before and after downloading, and cancel sets isCancel so
 * neither result handler acts.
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
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DownloadPluralImageTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {
    private ScanActivity activity;

    private SettingInfo settingInfo;
    private AroInfo aroInfo;
    private TaskManager taskManager;
    private ScanDialogSession scanDialogSession;

    private FileDownloader aroFileDownloader;

    private LoadBar loadBar;

    private int errorCode;
    private boolean isCancel;

    /**
     * The image downloads fill 90% of the 360-unit progress scale, so the bar reaches at most 324
     * here.
     */
    private final float DOWNLOAD_ARO_PERCENT = 0.9f;
    private String aroFilePath;
    private String aroDownloadFilePath;

    public DownloadPluralImageTask(ScanActivity activity) {
        this.activity = activity;
        this.loadBar = activity.loadBar;
        this.aroInfo = activity.aroInfo;
        this.taskManager = activity.taskManager;
        this.scanDialogSession = activity.scanDialogSession;
        this.settingInfo = new SettingInfo(activity);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    @Override
    protected Boolean doInBackground(Void... params) {
        taskManager.started();


        // A page already paused aborts before any work. Code 23 makes onDownloadFailed leave
        // loading mode instead of showing a dialog.
        if (activity.isOnPause) {
            errorCode = 23;

            return false;
        }

        InitApp initApp = new InitApp();
        initApp.initSdCardDirs();

        boolean downloadAroStatus = downloadAro();

        //如果下载失败
        if (!downloadAroStatus) {
            FileUtil.deleteFile(aroDownloadFilePath);
            // aroFilePath still holds the image that was being fetched when the loop stopped, so
            // its partial file is removed rather than later reused as complete.
            FileUtil.deleteFile(aroFilePath);
            return false;
        }

        // Checked again after downloading, so a page left mid-download gets no database write or
        // renderer start.
        if (activity.isOnPause) {
            errorCode = 23;
            return false;
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is already scaled to the 0–360 range computed in downloadAro.
        loadBar.updateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Balances taskManager.started from doInBackground, which lets the manager's worker take
        // the next queued task.
        taskManager.completed();

        if (result) {
            onDownloadSucceed();
        } else {
            onDownloadFailed();
        }
        // File cleanup runs only when the database setting equals the simplified Chinese language
        // code, success or failure alike.
        if(TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            InitApp initApp = new InitApp();
            initApp.setActivity(activity);
            initApp.deleteFiles();
        }
    }

    //下载数据成功后写入数据显示
    private void writeToDatabase() {
        //将当前时间赋值给lastPlayTime,方便作排序判断
        aroInfo.lastPlayTime = TimeUtil.getCurrentTime("yyyy/MM/dd HH:mm:ss");
        // The record is stored with its fresh lastPlayTime, so the count checked by
        // deleteIfExceedLimit includes it.
        AroService.getInstance(activity).addAroInfo(aroInfo);


        PushInfo pushInfo = new PushInfo(activity);
        pushInfo.saveDeviceAroRequset(aroInfo);


        //加入判断是否超过历史容量，删除
        deleteIfExceedLimit();
    }

    private void onDownloadSucceed() {
        // A cancelled task writes nothing and leaves the renderer untouched.
        if (isCancel) {
            return;
        }
        writeToDatabase();

        // The loading flag is cleared before the renderer begins initialising the downloaded
        // images.
        activity.scanRenderer.isLoadingAro = false;

        activity.scanRenderer.startInitPluralImage();
    }

    private void onDownloadFailed() {
        if (isCancel) {
            return;
        }
        // A failure with no recorded code, errorCode 0, shows nothing.
        if (errorCode != 0) {
            if (errorCode == 23) {//退出当前页面
                activity.exitLoadingMode();
            } else {
                scanDialogSession.showDialog(errorCode);
            }
        }
    }

    private boolean downloadAro() {
        // For "a.jpg,b.jpg" this gives two names; an empty imageNames still yields one empty name,
        // so one download is attempted.
        List<String> imageNames = Arrays.asList(aroInfo.imageNames.split(","));
        // Keeps everything up to and including the last slash, e.g. "dir/sub/file.zip" gives
        // "dir/sub/"; with no slash, lastIndexOf returns -1 and the base is empty.
        String baseUrl = aroInfo.aroURL.substring(0, aroInfo.aroURL.lastIndexOf("/") + 1);
        final int imageNum = imageNames.size();

        String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        if (!FileUtil.isExists(aroFoldPath)) {
            FileUtil.createFold(aroFoldPath);
        }
        // Progress after each finished image is (i+1)*324/imageNum; with 4 images, finishing index
        // 1 reports 162.
        for (int i = 0; i < imageNum; i++) {
            final int currentNum = i;
            final String imageUrl = baseUrl + imageNames.get(i);
            aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, imageUrl);
            // In simplified Chinese mode an image already on disk is counted as done and skipped.
            // Otherwise it is always fetched again.
            if (TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
                if (FileUtil.isExists(aroFilePath)) {
                    publishProgress((int) ((i + 1) * 360 * DOWNLOAD_ARO_PERCENT / imageNum));
                    continue;
                }
            }


            // Any stale file is removed and an empty one created before the download writes to it.
            if (FileUtil.isExists(aroFilePath)) {
                FileUtil.deleteFile(aroFilePath);
            }
            FileUtil.createFile(aroFilePath);

            // A new downloader is made for each image, and the field is kept so cancel reaches the
            // one currently running.
            aroFileDownloader = new FileDownloader(activity);
            aroFileDownloader.progress = new FileDownloader.Callbacks() {
                @Override
                public void updateProgress(float percent) {
                    // The callback's percent is added to the count of finished images. With 4
                    // images, currentNum 1 and percent 0.5, this gives (int)(1.5*360*0.9/4) = 121.
                    publishProgress((int) ((currentNum + percent) * 360 * DOWNLOAD_ARO_PERCENT / imageNum));
                }
            };
            // The first failed image ends the loop, and its downloader's errCode becomes the code
            // shown to the user.
            if (!aroFileDownloader.download(imageUrl, aroFilePath)) {
                errorCode = aroFileDownloader.errCode;
                return false;
            }


        }
        return true;
    }

    @Override
    public void executeAction() {
        // Called by TaskManager's worker thread; execute() starts the AsyncTask.
        execute();
    }

    @Override
    public void cancel() {
        // The AsyncTask itself is not cancelled. The flag stops the result handlers, the current
        // download is stopped, and onCancelled is invoked directly.
        isCancel = true;
        if (aroFileDownloader != null) {
            aroFileDownloader.cancel();

        }
        onCancelled();
    }

    /**
     * 判断aro记录数量是否超过最大值，超过则删除历史aro
     */
    private void deleteIfExceedLimit() {
        ArrayList<AroInfo> aroInfoList = AroDao.getInstance(activity).queryAll();
        int currentCount = aroInfoList.size();
        // Pruning begins only past 100 stored records. With 103 records, those at indices 100–102
        // become the delete list.
        if (currentCount > 100) {
            List<AroInfo> usableVideoList = null;
            List<AroInfo> idleVideoList = null;
            if (currentCount > 100) {
                int start = 100;
                int end = currentCount;
                //获取最新的100条记录
                usableVideoList = aroInfoList.subList(0, 100);
                //将超过100之外的历史aro加入需要删除的集合
                idleVideoList = new ArrayList<AroInfo>(aroInfoList.subList(start, end));


            }

            // Every record past the first 100 is removed from the database and from PushInfo,
            // before the name filter below is applied.
            AroDao.getInstance(activity).delete(idleVideoList);

            PushInfo pushInfo = new PushInfo(activity);
            pushInfo.deleteAroRequest(idleVideoList);

            //在查询出重复的aro集合中，删除aro
            Iterator<AroInfo> idleIterator = idleVideoList.iterator();
            // Removes from the delete list any record whose aroName matches a kept record.
            // Removing through the iterator alters only the copied delete list, not aroInfoList.
            while (idleIterator.hasNext()) {
                AroInfo idelAroInfo = idleIterator.next();
                for (AroInfo usableAroInfo : usableVideoList) {
                    if (TextUtils.equals(idelAroInfo.aroName, usableAroInfo.aroName)) {
                        idleIterator.remove();
                        break;
                    }

                }
            }
            //删除历史aro下载过的aro文件，保留通过扫描获取的aro，防止多个aro用到同一个aro文件
            if (idleVideoList != null) {
                // For each remaining idle record, the thumbnail path and the whole record folder
                // are deleted. Records whose aroName matches a kept record were filtered out
                // above, so their files stay.
                List<String> deleteFilePathList = new ArrayList<String>();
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
