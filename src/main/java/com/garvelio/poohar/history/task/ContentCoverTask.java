/*
 * Loads one content item's thumbnail in the background and shows it in a list cell's ImageView.
 * The caller fills the public fields before calling execute. doInBackground reuses a saved
 * thumbnail file under the item's folder, or downloads one from thumbnailURL, and caches the
 * decoded bitmap in the adapter as a soft reference keyed by aroId. onPostExecute then shows the
 * bitmap or a placeholder, and removes this task from taskMap.
 */
package com.garvelio.poohar.history.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.history.ContentsAdapter;
import com.garvelio.poohar.util.BitmapUtil;
import com.garvelio.poohar.util.FileDownloader;
import com.garvelio.poohar.util.FileUtil;
import com.garvelio.poohar.util.UrlUtil;

import java.lang.ref.SoftReference;
import java.util.Map;

public class ContentCoverTask extends AsyncTask<Void, Void, Bitmap>
{
    
    public ImageView coverIV;
    public AroInfo aroInfo;
    public Activity activity;
    public ContentsAdapter contentsAdapter;
    /**
     * Shared map of running tasks keyed by aroId; onPostExecute removes this task's entry in both
     * the success and the failure branch.
     */
    public Map<String, ContentCoverTask> taskMap;
    
    public ContentCoverTask()
    {
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }
    
    @Override
    protected Bitmap doInBackground(Void... arg0)
    {
        Bitmap bitmap = getThumnail();
        if (bitmap != null)
        {
            contentsAdapter.putBitmap(aroInfo.aroId,
                new SoftReference<Bitmap>(bitmap));
        }
        
        return bitmap;
    }
    
    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        super.onPostExecute(bitmap);
        // The view's tag must still equal this item's aroId, because a recycled cell may by now
        // show another item and must not get this bitmap.
        String key = (String)coverIV.getTag();
        if (bitmap != null)
        {
            if (!TextUtils.isEmpty(aroInfo.aroId)
                && TextUtils.equals(aroInfo.aroId, key))
            {
                coverIV.setImageBitmap(bitmap);
            }
        }
        else
        {
            // With no bitmap, an aroType of "5" gets the thumbnail_sound drawable on black, and
            // any other type gets thumb_noimage on a transparent background.
            if (TextUtils.equals(aroInfo.aroType, "5"))
            {
                
                coverIV.setBackgroundColor(Color.BLACK);
                coverIV.setImageResource(R.drawable.thumbnail_sound_transeparent2x);
            }
            else
            {
                coverIV.setBackgroundColor(Color.TRANSPARENT);
                coverIV.setImageResource(R.drawable.thumb_noimage);
            }
            
            contentsAdapter.notifyDataSetChanged();
        }
        taskMap.remove(aroInfo.aroId);
    }
    
    /**
     * Returns null when thumbnailURL is empty, when the cached file is not a valid bitmap and the
     * URL fails checkURL, or when no decodable file results.
     */
    private Bitmap getThumnail()
    {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(aroInfo.thumbnailURL))
        {
            return bitmap;
        }
        
        String path = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        // The item's folder is created first so the thumbnail file has a place to be written.
        if (!FileUtil.isExists(path))
        {
            FileUtil.createFold(path);
        }
        
        String fileName = AppFileUtil.getThumnailPath(aroInfo.aroId,
            aroInfo.thumbnailURL);
        if (FileUtil.isExists(fileName) && BitmapUtil.isBitmap(fileName))
        {
            bitmap = BitmapFactory.decodeFile(fileName);
        }
        else if (UrlUtil.checkURL(aroInfo.thumbnailURL))
        {
            FileDownloader downloader = new FileDownloader(activity);
            downloader.download(aroInfo.thumbnailURL, fileName);
            // The download's outcome is judged only by whether the file now exists; decodeFile can
            // still give null if the content is not an image.
            if (FileUtil.isExists(fileName))
            {
                bitmap = BitmapFactory.decodeFile(fileName);
            }
        }
        
        return bitmap;
    }
}
