/*
 * Downloads a zipped 3D model, unpacks it, loads its .obj file and prepares a render model off the
 * UI thread, then hands the result to the scan screen. doInBackground runs the steps in order: zip
 * download, optional thumbnail download, unzip, OBJ load, render preparation. It checks the shared
 * isCancel flag between steps and reports progress as an angle from 0 to 360 for the load bar.
 * onPostExecute saves the record, trims stored records to 100 and switches the activity into
 * content mode, or shows an error dialog unless the task was cancelled.
 */
package com.garvelio.poohar.scan.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.garvelio.poohar.ar3d.ObjLoader;
import com.garvelio.poohar.ar3d.RenderModel;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.scan.InitApp;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.scan.ScanDialogSession;
import com.garvelio.poohar.scan.download.mgr.TaskManager;
import com.garvelio.poohar.scan.handler.ScanHandler;
import com.garvelio.poohar.service.AroService;
import com.garvelio.poohar.ui.LoadBar;
import com.garvelio.poohar.util.FileDownloader;
import com.garvelio.poohar.util.FileUtil;
import com.garvelio.poohar.util.TimeUtil;
import com.garvelio.poohar.util.UnzipFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Load3DModelTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {

    private ScanActivity activity;
    private TaskManager taskManager;
    private AroInfo aroInfo;
    private ScanHandler scanHandler;
    private ScanDialogSession scanDialogSession;
    private int errorCode;
    private FileDownloader fileDownloader;
    private FileDownloader thumnailFileDownloader;
    private UnzipFile unzipFile;
    private ObjLoader objLoader;
    private RenderModel renderModel;
    private SettingInfo settingInfo;
    private String thumnailPath;

    private LoadBar loadBar;
    private String aroFoldPath;
    private boolean isCancel;

    /**
     * The three fractions split the 360-degree progress circle: the download ends at 0.7 (252),
     * the thumbnail adds a 0.1 span (to 288), and the unzip ends at 0.9 (324).
     */
    private final float DOWNOAD_PERCENT=0.7f;
    private final float UNZIP_PERCENT=0.9f;
    private final float DOWNLOAD_THUMNAIL_PERCENT=0.1f;
    public Load3DModelTask(ScanActivity activity) {
        this.activity = activity;
        this.taskManager = activity.taskManager;
        this.aroInfo = activity.aroInfo;
        this.scanHandler = activity.scanHandler;
        this.scanDialogSession = activity.scanDialogSession;
        this.loadBar = activity.loadBar;
        this.settingInfo = new SettingInfo(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        taskManager.started();
        // An empty URL fails without setting errorCode, so the dialog gets whatever errorCode
        // already holds, which is 0 for a new task.
        if (TextUtils.isEmpty(aroInfo.aroURL)) {
            return false;
        }

        URL url = null;
        try {
            url = new URL(aroInfo.aroURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (url == null) {
            errorCode = 22;
            return false;
        }

        FileUtil.createFold(AppConstants.ROOT_DIR);
        FileUtil.createFold(AppConstants.ARO_DIR);
        FileUtil.createFold(AppFileUtil.getAroFoldPath(aroInfo.aroId));


        // The local folder name comes from the URL's file part, so for ".../model.zip" the archive
        // unpacks into ARO_DIR/model.
        File file = new File(url.getFile());
        String fileName = file.getName();
        String zipFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
        // When the database setting is not the Simplified Chinese language code ("zh"), any cached
        // zip is removed so the model is always downloaded again; with "zh" a cached zip is
        // reused.
        if (!TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            FileUtil.deleteFile(zipFilePath);
        }
        // A file name without a dot would make the substring below fail, so it is rejected here.
        if (-1 == fileName.lastIndexOf('.')) {
            errorCode = 30;
            return false;
        }

        String unzipFoldName = fileName.substring(0, fileName.lastIndexOf('.'));
        String unzipFoldPath = AppConstants.ARO_DIR + File.separator + unzipFoldName;
        // Clears any earlier unpack so the folder holds only this archive's files.
        FileUtil.deleteFold(unzipFoldPath);

        if (!FileUtil.isExists(zipFilePath)) {
            fileDownloader = new FileDownloader(activity);
            fileDownloader.progress = new FileDownloader.Callbacks() {
                @Override
                public void updateProgress(float progress) {
                    // Download progress fills the first 70% of the circle; progress 0.5 gives
                    // (int)(360 * 0.5 * 0.7) = 126.
                    publishProgress((int) (360 * progress*DOWNOAD_PERCENT));
                }
            };
            boolean status = fileDownloader.download(aroInfo.aroURL, zipFilePath);
            if (!status) {
                FileUtil.deleteFile(zipFilePath);
                errorCode = fileDownloader.errCode;
                return false;
            }

            if (isCancel) {
                return false;
            }

        }

        // A failed thumbnail is not fatal; its partial file is removed and loading goes on, though
        // downloadThumnail may have set errorCode.
        boolean downloadThumnailStatus=downloadThumnail();
        if(!downloadThumnailStatus){
        	FileUtil.deleteFile(thumnailPath);
        	
        }
        if (isCancel) {
            return false;
        }
        int angle = (int) (360 * (DOWNOAD_PERCENT+DOWNLOAD_THUMNAIL_PERCENT));
        publishProgress(angle);
        scanHandler.sendEmptyMessage(5);

        unzipFile = new UnzipFile();
        boolean status = unzipFile.unzip(zipFilePath, unzipFoldPath);
        if (!status) {
            FileUtil.deleteFile(zipFilePath);
            FileUtil.deleteFold(unzipFoldPath);
            // aroFoldPath is set only inside downloadThumnail, so it stays null when the thumbnail
            // URL is empty; deleteFold then deletes nothing.
            FileUtil.deleteFold(aroFoldPath);
            errorCode = unzipFile.errorCode;
            return false;
        }

        if (isCancel) {
            return false;
        }
        angle = (int) (360 * UNZIP_PERCENT);
        publishProgress(angle);
        if (!TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            FileUtil.deleteFile(zipFilePath);
        }
        scanHandler.sendEmptyMessage(6);
        String objFileName = null;

        // The first entry whose name contains ".obj" after its first character is used, so
        // "car.obj" matches but ".obj" alone does not.
        File[] files = new File(unzipFoldPath).listFiles();
        for (File f : files) {
            if (f.getName().lastIndexOf(".obj") > 0) {
                objFileName = f.getName();
                break;
            }
        }

        objLoader = new ObjLoader(unzipFoldPath, objFileName, activity);
        status = objLoader.loadObject();
        if (!status) {
            FileUtil.deleteFile(zipFilePath);
            FileUtil.deleteFold(unzipFoldPath);
            FileUtil.deleteFold(aroFoldPath);
            errorCode = objLoader.errorCode;
            return false;
        }

        if (isCancel) {
            return false;
        }

        renderModel = new RenderModel(objLoader.objModel);
        status = renderModel.execute();
        if (!status) {
            FileUtil.deleteFile(zipFilePath);
            FileUtil.deleteFold(unzipFoldPath);
            FileUtil.deleteFold(aroFoldPath);
            errorCode = renderModel.errorCode;
            return false;
        }
        angle = 360;
        publishProgress(angle);
        // The unpacked folder is removed even on success; only the zip, kept under the "zh"
        // setting, and the thumbnail folder remain on disk.
        FileUtil.deleteFold(unzipFoldPath);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        taskManager.completed();
        loadBar.setVisibility(View.GONE);
        if (result) {
            aroInfo.lastPlayTime = TimeUtil.getCurrentTime("yyyy/MM/dd HH:mm:ss");
            AroService.getInstance(activity).addAroInfo(aroInfo);
            PushInfo pushInfo = new PushInfo(activity);
            pushInfo.saveDeviceAroRequset(aroInfo);
            // Trimming runs after addAroInfo, so the record just saved counts toward the limit of
            // 100.
            deleteIfExceedLimit();
            onLoad3DModelSucceed();
        } else {
            onLoad3DModelFailed();
        }
        // Under the "zh" database setting, InitApp.deleteFiles runs after every load, successful
        // or not.
        if (TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            InitApp initApp = new InitApp();
            initApp.setActivity(activity);
            initApp.deleteFiles();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (fileDownloader != null)
            fileDownloader.cancel();
        if (unzipFile != null)
            unzipFile.cancel();
        if (objLoader != null)
            objLoader.cancel();
        if (renderModel != null)
            renderModel.cancel();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int angle = values[0];
        loadBar.updateProgress(angle);
    }

    @Override
    public void executeAction() {
        execute();
    }

    @Override
    public void cancel() {
        isCancel = true;
        if (fileDownloader != null)
            fileDownloader.cancel();
        if (unzipFile != null)
            unzipFile.cancel();
        if (objLoader != null)
            objLoader.cancel();
        if (thumnailFileDownloader != null)
            thumnailFileDownloader.cancel();
        onCancelled();
    }

    private void onLoad3DModelSucceed() {
        activity.scanRenderer.renderModel = renderModel;
        activity.glView.initParams();
        activity.scanRenderer.startInitStatic3D();
        activity.enterContentMode();
    }

    private void onLoad3DModelFailed() {
        // A cancelled load ends quietly, without an error dialog.
        if (!isCancel) {
            scanDialogSession.showDialog(errorCode);
        }
    }

    /**
     * Keeps the first 100 records in queryAll order and removes the rest from the database and the
     * push requests. For 103 records, entries 100 to 102 are removed. Their thumbnail files and
     * folders are then deleted unless a kept record shares the same aroName.
     */
    private void deleteIfExceedLimit(){
    	AroDao aroDao=AroDao.getInstance(activity);
    	ArrayList<AroInfo> aroInfoList=aroDao.queryAll();
    	int currentCount=aroInfoList.size();
    	if(currentCount>100){
    		List<AroInfo> usableVideoList=null;
    		List<AroInfo> idleVideoList=null;
    		if(currentCount>100){
    			int start=100;
    			int end=currentCount;

    			usableVideoList=aroInfoList.subList(0, 100);
    			idleVideoList=aroInfoList.subList(start, end);
    		}


    		aroDao.delete(idleVideoList);
        	PushInfo pushInfo=new PushInfo(activity);
        	pushInfo.deleteAroRequest(idleVideoList);

    		// entries whose name is still in use keep their files
    		idleVideoList=new ArrayList<AroInfo>(idleVideoList);
    		for(AroInfo idelAroInfo:new ArrayList<AroInfo>(idleVideoList)){
    			for(AroInfo usableAroInfo:usableVideoList){
    				if(TextUtils.equals(idelAroInfo.aroName, usableAroInfo.aroName)){
    					idleVideoList.remove(idelAroInfo);
    					break;
    				}
    			}
    		}
    		if(idleVideoList!=null){
    			List<String> deleteFilePathList=new ArrayList<String>();
    			for(AroInfo aroInfo:idleVideoList){
					String thumnailPath=AppFileUtil.getThumnailPath(aroInfo.aroId,aroInfo.thumbnailURL);
					deleteFilePathList.add(thumnailPath);
					String aroFoldPath=AppFileUtil.getAroFoldPath(aroInfo.aroId);
					deleteFilePathList.add(aroFoldPath);
    			}
    			FileUtil.deleteFiles(deleteFilePathList);
    		}
    	}


    }
	/**
	 * Creates the record's folder, replaces any old thumbnail with an empty file and downloads
	 * into it, mapping progress into the 0.7 to 0.8 band. Returns false when there is no thumbnail
	 * URL or the download fails, in which case errorCode takes the downloader's code.
	 */
	private boolean downloadThumnail() {
		boolean downloaded=false;
		if(!TextUtils.isEmpty(aroInfo.thumbnailURL)){

			 aroFoldPath=AppFileUtil.getAroFoldPath(aroInfo.aroId);
		        FileUtil.createFold(aroFoldPath);

		     thumnailPath=AppFileUtil.getThumnailPath(aroInfo.aroId,aroInfo.thumbnailURL);
		    FileUtil.deleteFile(thumnailPath);
		    FileUtil.createFile(thumnailPath);
		    thumnailFileDownloader=new FileDownloader(activity);
		    thumnailFileDownloader.progress=new FileDownloader.Callbacks() {
				
				@Override
				public void updateProgress(float progress) {
					// Progress 0.5 gives (int)(360 * 0.5 * 0.1) + 252 = 18 + 252 = 270.
					publishProgress((int) (360 * progress*DOWNLOAD_THUMNAIL_PERCENT)+(int) (360 * DOWNOAD_PERCENT));
				}
			};
			 boolean status = thumnailFileDownloader.download(aroInfo.thumbnailURL, thumnailPath);
			 if(!status){
				     errorCode = thumnailFileDownloader.errCode;
			 }else{
				 downloaded=true;
			 }
			
		}
		return downloaded;
		
	}
	
	

}
