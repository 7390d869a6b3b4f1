/*
 * Downloads the media for one ARO described by an AroInfo on a background thread, hands the local
 * file to FARUnityPlayerUtils, and reports progress, success or an error code through an
 * HttpCallback. onPreExecute creates the ARO folder. doInBackground first fetches any audio file,
 * then picks one of three paths by aroType and imageNames: a zipped 3D model that is extracted and
 * loaded before returning, a list of images, or a single file. The downloads write
 * aroDownloadProgress and audioDownloadProgress, which updateAroProgress blends into one value on
 * the 0 to PROGRESS_MAX scale. cancel() stops the active downloader or unzipper and sets isCancel,
 * which each stage polls.
 */
package com.bravano.findarsdk.scan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravano.findarsdk.constants.FARSDK;
import com.bravano.findarsdk.entity.AroInfo;
import com.bravano.findarsdk.scan.FARActivity;
import com.bravano.findarsdk.scan.FARUnityPlayerUtils;
import com.bravano.findarsdk.scan.task.callback.HttpCallback;
import com.bravano.findarsdk.scan.task.manager.ITaskController;
import com.bravano.findarsdk.scan.task.manager.TaskManager;
import com.bravano.findarsdk.util.AppFileUtil;
import com.bravano.findarsdk.util.FileDownloader;
import com.bravano.findarsdk.util.FileUtil;
import com.bravano.findarsdk.util.LogUtil;
import com.bravano.findarsdk.util.UnzipFile;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class DownloadAroTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController
{
	/**
	 * Upper end of the progress scale sent to the callback; every phase scales its share against
	 * this value.
	 */
	private static int PROGRESS_MAX = 360;
	
	private AroInfo aroInfo;
	private Context mContext;
	private TaskManager taskManager;
	/**
	 * Set by cancel() from outside the background thread; checked between stages and in
	 * onPostExecute to suppress callbacks.
	 */
	private boolean isCancel;
	/**
	 * Stays 0 unless a stage fails with a known code; onDownloadFailed reports only non-zero
	 * codes.
	 */
	private int errorCode;

	/**
	 * Progress of the main download on the 0 to 360 scale; audioDownloadProgress uses the same
	 * scale.
	 */
	private int aroDownloadProgress;
	private int audioDownloadProgress;

	/**
	 * Holds whichever downloader is currently running so cancel() can stop it.
	 */
	private FileDownloader aroFileDownloader;
	private UnzipFile unzipFile;

	private String aroFoldPath;
	private String aroFilePath;

	private HttpCallback<AroInfo> aroInfoHttpCallback;
	
	/**
	 * For a 3D model, the download fills 0 to 252 (0.7 × 360), the archive is marked done at 288
	 * (0.8), extraction ends at 324 (0.9), and a finished load reaches 360.
	 */
	private final float DOWNOAD_PERCENT = 0.7f;
	private final float DOWNLOAD_ARO_PERCENT = 0.9f;
	private final float DOWNLOAD_THUMNAIL_PERCENT = 0.1f;
	private final float UNZIP_PERCENT = 0.9f;

	public DownloadAroTask(Context mContext, TaskManager taskManager, AroInfo aroInfo,
			HttpCallback<AroInfo> aroInfoHttpCallback)
	{
		this.mContext = mContext;
		this.taskManager = taskManager;
		this.aroInfo = aroInfo;
		this.aroInfoHttpCallback = aroInfoHttpCallback;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		// Runs on the UI thread before doInBackground, so the ARO folder exists before any
		// download writes into it.
		AppFileUtil.initSdCardDirs();
		aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
		FileUtil.createFold(aroFoldPath);
		
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		taskManager.started();

		// A missing URL fails without setting errorCode, so onDownloadFailed sends no onError.
		if (TextUtils.isEmpty(aroInfo.aroURL))
			return false;
		// Audio is fetched first; a failed audio download only records errorCode, and the main
		// download still runs.
		if (!TextUtils.isEmpty(aroInfo.audioFile))
			downloadAudio(aroInfo.audioFile);
		// Types "6" and "3" do their own cleanup inside download3DModel, so the deletion below
		// applies only to the image and single-file paths.
		if(TextUtils.equals(aroInfo.aroType, "6") || TextUtils.equals(aroInfo.aroType, "3"))
		{
			return download3DModel();
		}
		else
		{
			boolean downloadStatus;
			if(!TextUtils.isEmpty(aroInfo.imageNames))
			{
				downloadStatus = downloadPluralImage();
			}
			else
			{
				downloadStatus = downloadAro();
			}
			
			if(downloadStatus == true){
				return true;
			}else{
				// On failure the partial file at aroFilePath is removed, and for every type but
				// "100" the whole ARO folder too.
				FileUtil.deleteFile(aroFilePath);
				if(!TextUtils.equals(aroInfo.aroType, "100"))
				{
					String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
					FileUtil.deleteFile(aroFoldPath);
				}
				return false;
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		// Runs on the UI thread; values[0] is the blended progress from updateAroProgress.
		aroInfoHttpCallback.onProgress(values[0]);
	}

	private void updateAroProgress()
	{
		// With audio, the main download counts for 95% and the audio for 5%: aro 180 and audio 360
		// give 171 + 18 = 189.
		if (TextUtils.isEmpty(aroInfo.audioFile))
			publishProgress(aroDownloadProgress);
		else
		{
			publishProgress((int)(aroDownloadProgress * 0.95f + audioDownloadProgress
					* 0.05f));
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);

		// Called before the cancel check so the manager is notified of completion even when the
		// task was cancelled.
		taskManager.completed();

		if(isCancel)
			return;

		if (result)
		{
			onDownloadSucceed();
		} else
		{
			onDownloadFailed();
		}
	}

	private void onDownloadSucceed()
	{
		// Picks the player call by aroType: "100" loads the file as video, "4" as one or several
		// pictures, "8" as a gif. Other types, including the 3D ones already loaded in the
		// background, only get onSuccess.
		if(TextUtils.equals(aroInfo.aroType, "100"))
		{
			String videoPath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
			FARUnityPlayerUtils.onLoadVideo(videoPath, aroInfo.isTransparent, aroInfo.magnification);
		}
		else if(TextUtils.equals(aroInfo.aroType, "4"))
		{
			if(!TextUtils.isEmpty(aroInfo.imageNames))
			{
				String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
				FARUnityPlayerUtils.onLoadMultipleImage(aroFoldPath, aroInfo.imageNames, aroInfo.magnification);
				// This branch calls onSuccess here and returns, so the callback runs once for
				// multi-image AROs.
				aroInfoHttpCallback.onSuccess(aroInfo);
				return;
			}
			else
			{
				String imagePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
				FARUnityPlayerUtils.onLoadPicture(imagePath, aroInfo.magnification);
			}
		}
		else if(TextUtils.equals(aroInfo.aroType, "8"))
        {
            String imagePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
            FARUnityPlayerUtils.onLoadGif(imagePath, aroInfo.magnification);
        }

		aroInfoHttpCallback.onSuccess(aroInfo);
	}

	private void onDownloadFailed()
	{
		// A failure with errorCode 0 ends without any callback.
		if(errorCode != 0)
			aroInfoHttpCallback.onError("", errorCode);
	}

	private void downloadAudio(String audio)
	{
		String folPath = AppFileUtil.getAroMusicPath(aroInfo.aroId);
		File folPathTemp = new File(folPath);
		if (!folPathTemp.exists())
		{
			folPathTemp.mkdirs();
		}
		// Builds a cached name from the ARO id, the optional password and the last URL segment;
		// aroId 12, password abc and ".../a/song.mp3" give AUDIO_12_abc_song.mp3.
		String audioName = audio.substring(audio.lastIndexOf("/") + 1);
		
		String passWord = TextUtils.isEmpty(aroInfo.password) ? "" : "_" + aroInfo.password;
		String fileName = "AUDIO_" + aroInfo.aroId + passWord + "_" + audioName;
		
		File file = new File(folPathTemp, fileName);
		// Rejects names whose segments resolve outside the music folder.
		if (!isInsideFold(folPath, file.getPath()))
		{
			LogUtil.e("DownloadAro\uff1a", "invalid audio file name: " + fileName);
			return;
		}
		// An earlier download is reused: audioFile is switched to the local path and audio
		// progress is marked full.
		if (file.exists())
		{
			aroInfo.audioFile = file.getAbsolutePath();
			audioDownloadProgress = PROGRESS_MAX;
			updateAroProgress();
			return;
		}
		aroFileDownloader = new FileDownloader(mContext);
		aroFileDownloader.progress = new FileDownloader.Callbacks()
		{
			@Override
			public void updateProgress(float percentage)
			{
				audioDownloadProgress = (int)(PROGRESS_MAX * percentage);
				updateAroProgress();
			}
		};
		if (!aroFileDownloader.download(audio, file.getAbsolutePath()))
		{
			errorCode = aroFileDownloader.errCode;
			LogUtil.e("DownloadAro\uff1a",
					"\u97f3\u9891\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25,\u9519\u8bef\u539f\u56e0\uff1a" + errorCode);
		} else
		{
			// audioFile now holds a local path; on failure it keeps the URL, which download3DModel
			// uses to decide whether to pass audio to the player.
			aroInfo.audioFile = file.getAbsolutePath();
		}
	}
	

	private boolean download3DModel()
    {
        // For type "3", "x/model.zip" becomes "x/model_android.zip"; the index > 0 check leaves a
        // URL without ".zip", or one starting with it, unchanged.
        if(aroInfo.aroType.equals("3"))
        {
            // Use the Android build of the model archive
            String newUrl;
            int index = aroInfo.aroURL.lastIndexOf(".zip");
            if(index > 0){
            	newUrl = aroInfo.aroURL.substring(0, index);
            	newUrl += "_android.zip";
                aroInfo.aroURL = newUrl;
            }
        }

        URL newURL = null;
        try
        {
            newURL = new URL(aroInfo.aroURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if(newURL == null){
            errorCode = 22;
            return false;
        }

        // The extraction folder is named after the file without its extension, so
        // "model_android.zip" unpacks into model_android under FARSDK.getAroPath().
        String fileName = new File(newURL.getFile()).getName();
        String zipFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);

        int lastFileIndex = fileName.lastIndexOf('.');
        if(-1 == lastFileIndex)
        {
            errorCode = 30;
            return false;
        }
        String unzipFoldPath = FARSDK.getAroPath() + File.separator + fileName.substring(0, fileName.lastIndexOf('.'));

        // Any earlier extraction is removed so the archive is unpacked fresh.
        FileUtil.deleteFold(unzipFoldPath);

        // A zip already on disk is reused and only extracted again.
        if(!FileUtil.isExists(zipFilePath))
        {
        	aroFileDownloader = new FileDownloader(mContext);
        	aroFileDownloader.progress = new FileDownloader.Callbacks()
        	{

        		@Override
        		public void updateProgress(float percentage)
        		{
        			aroDownloadProgress = (int)(PROGRESS_MAX * percentage * DOWNOAD_PERCENT);
        			updateAroProgress();
        		}
        	};
        	if (!aroFileDownloader.download(aroInfo.aroURL, zipFilePath))
        	{
        		//Delete download file
        		FileUtil.deleteFile(zipFilePath);
        		errorCode = aroFileDownloader.errCode;
        		return false;
        	}

        	if(isCancel)
        		return false;

        }
        aroDownloadProgress = (int)(PROGRESS_MAX * 0.8f);
        updateAroProgress();

        if(!FileUtil.isExists(unzipFoldPath)) {
			unzipFile = new UnzipFile();
			// On unzip failure the zip and the ARO folder are kept when the task was cancelled,
			// but the partial extraction folder is always removed.
			if (!unzipFile.unzip(zipFilePath, unzipFoldPath))
			{
				if (!isCancel) {
					FileUtil.deleteFile(zipFilePath);
					FileUtil.deleteFold(aroFoldPath);
				}
				FileUtil.deleteFold(unzipFoldPath);
				errorCode = unzipFile.errorCode;
				return false;
			}
		}
        if(isCancel)
            return false;

        aroDownloadProgress = (int)(PROGRESS_MAX * DOWNLOAD_ARO_PERCENT);
        updateAroProgress();

        new File(zipFilePath).length();

        String objFileName = null;
		String assetBundleName = null;

        File[] files = new File(unzipFoldPath).listFiles();
        // Takes the first entry whose name contains ".obj" or ".manifest" after its first
        // character; for a manifest, the asset bundle name is that file name with ".manifest" cut
        // off.
        for (File file : files)
        {
            if (file.getName().lastIndexOf(".obj") > 0)
            {
                objFileName = file.getName();
                break;
            }
            else if (file.getName().lastIndexOf(".manifest") > 0)
            {
                assetBundleName = file.getName().substring(0, file.getName().lastIndexOf(".manifest"));
                break;
            }
        }

        String objPath = unzipFoldPath + File.separator + objFileName;
        String assetBundlePath = unzipFoldPath + File.separator + assetBundleName;
        if(TextUtils.equals(aroInfo.aroType, "6"))
        {
            FARUnityPlayerUtils.onLoadObj(objPath);
        }
        else if(TextUtils.equals(aroInfo.aroType, "3"))
        {
        	String load3DPath = assetBundlePath;
        	
        	String audioName = aroInfo.audioFile;
        	// A local audio path, one not starting with http, is appended as "<bundle>#1#<audio
        	// path>"; an audio URL left by a failed download is not passed.
        	if(!TextUtils.isEmpty(audioName) && !audioName.startsWith("http"))
        	{
        		String type = "1";
        		load3DPath = assetBundlePath + "#" + type + "#" + audioName;
        	}
            FARUnityPlayerUtils.onLoad3D(load3DPath);
        }
        // Poll until the player reports the model as loaded, giving up after about a minute
        int time = 0;
        while (true)
        {
            try
            {
                Thread.sleep(200);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            time++;
            // FARActivity.isLoadName is shared state updated outside this task; the background
            // thread waits for it to contain "Static3D" or "Dynamic3D".
            if(FARActivity.isLoadName.contains("Static3D") || FARActivity.isLoadName.contains("Dynamic3D"))
            {
            	aroDownloadProgress = PROGRESS_MAX;
    			updateAroProgress();
            	return true;
            }
            
            if(isCancel)
            	return false;

            // Going past 300 ticks of 200 ms ends the wait with errorCode 29.
            if(time > 60 * 5)
            {
                errorCode = 29;
                return false;
            }
        }
    }
	
	private boolean downloadPluralImage()
	{
		String[] split = aroInfo.imageNames.split(",");
		List<String> imageList = Arrays.asList(split);
		
		String path = aroInfo.aroURL.substring(0, aroInfo.aroURL.lastIndexOf(("/")) + 1);
		int imageNum = imageList.size();

		if (!FileUtil.isExists(aroFoldPath))
			FileUtil.createFold(aroFoldPath);
		
		for (int i = 0; i < imageNum; i++)
		{
			String imageName = imageList.get(i);
			String aroURL = path + imageName;
			String imageFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroURL);
			// Each target path must resolve inside the ARO folder, else the whole download fails
			// with errorCode 22.
			if (!isInsideFold(aroFoldPath, imageFilePath))
			{
				errorCode = 22;
				return false;
			}
			// aroFilePath tracks the current image so doInBackground can delete that partial file
			// on failure.
			aroFilePath = imageFilePath;

			if (FileUtil.isExists(aroFilePath))
			{
				// Each image owns an equal slice of the first 90%: with two images, finishing the
				// first gives 1 × 360 × 0.9 / 2 = 162, and half of the second gives 243.
				aroDownloadProgress = (int) ((i + 1) * PROGRESS_MAX * DOWNLOAD_ARO_PERCENT / imageNum);
				updateAroProgress();
				continue;
			}

			if (FileUtil.isExists(aroFilePath))
				FileUtil.deleteFile(aroFilePath);

			FileUtil.createFile(aroFilePath);

			// Copied into a final local because the callback captures the loop index.
			final int currentNum = i;
			aroFileDownloader = new FileDownloader(mContext);
			aroFileDownloader.progress = new FileDownloader.Callbacks()
			{
				@Override
				public void updateProgress(float percentage)
				{
					aroDownloadProgress = (int) ((currentNum + percentage) * PROGRESS_MAX * DOWNLOAD_ARO_PERCENT / imageNum);
					updateAroProgress();
				}
			};
			if (!aroFileDownloader.download(aroURL, aroFilePath))
			{
				errorCode = aroFileDownloader.errCode;
				return false;
			}
		}

		return true;
	}

	private boolean downloadAro()
	{
		if (!FileUtil.isExists(aroFoldPath))
			FileUtil.createFold(aroFoldPath);

		aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
		// An existing file is treated as complete and is not downloaded again.
		if (!FileUtil.isExists(aroFilePath))
		{
			FileUtil.createFile(aroFilePath);

			aroFileDownloader = new FileDownloader(mContext);
			aroFileDownloader.progress = new FileDownloader.Callbacks()
			{
				@Override
				public void updateProgress(float percentage)
				{
					aroDownloadProgress = (int)(PROGRESS_MAX * percentage * DOWNLOAD_ARO_PERCENT);
					updateAroProgress();
				}
			};
			if (!aroFileDownloader.download(aroInfo.aroURL, aroFilePath))
			{
				errorCode = aroFileDownloader.errCode;
				return false;
			}
		}

		return true;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and requires the target to
	 * lie below the folder: base /a/b accepts /a/b/c but not /a/b itself or /a/b/../c. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideFold(String foldPath, String filePath)
	{
		try
		{
			String base = new File(foldPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e)
		{
			return false;
		}
	}

	@Override
	public void executeAction()
	{
		// Starts the AsyncTask; like any AsyncTask instance, it can be executed only once.
		execute();
	}

	@Override
	public void cancel()
	{
		// onCancelled() is called directly rather than through AsyncTask.cancel, so onPostExecute
		// still runs and relies on isCancel to skip callbacks.
		isCancel = true;
		
		if(aroFileDownloader != null)
		{
			aroFileDownloader.cancel();
		}
		if(unzipFile != null)
		{
			unzipFile.cancel();
		}
		onCancelled();
	}
}
