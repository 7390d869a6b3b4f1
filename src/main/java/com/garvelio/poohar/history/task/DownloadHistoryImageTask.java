/*
 * Loads a content item's full image for the detail activity. The local saved file is decoded only
 * when the database setting equals the simplified Chinese language code and that file exists;
 * otherwise the image is fetched from aroURL over HTTP. Any decoded bitmap larger than the screen
 * is scaled down. A cover layout is shown while loading, then hidden. On success the image is
 * shown, the activity is told, and the bitmap is saved as a JPEG in the item's folder unless that
 * file is already present under the same setting. On a null result the activity is told of the
 * failure. Cancelling disconnects the open connection and skips all result handling.
 */
package com.garvelio.poohar.history.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.history.detail.ImageHistoryDetailActivity;
import com.garvelio.poohar.util.BitmapUtil;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.FileUtil;
import com.garvelio.poohar.util.StorageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class DownloadHistoryImageTask extends AsyncTask<Void, Integer, Bitmap>
{
    
    private ImageHistoryDetailActivity activity;
    private AroInfo aroInfo;
    private ImageView imagView;
    /**
     * Held in a field so that onCancelled, on the UI thread, can disconnect it while the
     * background thread is still reading.
     */
    private HttpURLConnection connection;
    private RelativeLayout coverLayout;
    /**
     * Set by onCancelled and checked first in onPostExecute.
     */
    private boolean isCancel;
    
    public DownloadHistoryImageTask()
    {
    }
    
    public void setActivity(ImageHistoryDetailActivity activity)
    {
        this.activity = activity;
    }
    
    public void setAroInfo(AroInfo aroInfo)
    {
        this.aroInfo = aroInfo;
    }
    
    public void setDisplayIV(ImageView imagView)
    {
        this.imagView = imagView;
    }
    
    public void setCoverLayout(RelativeLayout coverLayout)
    {
        this.coverLayout = coverLayout;
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        coverLayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected Bitmap doInBackground(Void... arg0)
    {
        SettingInfo info = new SettingInfo(activity);
        // Locale.SIMPLIFIED_CHINESE.getLanguage() is "zh", so the local file is tried only when
        // getDataBase returns exactly that; if the file is missing, the code falls through to the
        // download.
        if (TextUtils.equals(info.getDataBase(),
            Locale.SIMPLIFIED_CHINESE.getLanguage()))
        {
            String fileName = AppFileUtil.getAroPath(aroInfo.aroId,
                aroInfo.aroURL);
            if (FileUtil.isExists(fileName))
            {
                Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                // A file that fails to decode gives a null bitmap, which is returned as a
                // failure.
                if (bitmap == null)
                {
                    return null;
                }
                bitmap = getScaleBitmap(bitmap);
                return bitmap;
            }
        }
        
        InputStream is = null;
        try
        {
            URL url = new URL(aroInfo.aroURL);
            
            connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            int length = connection.getContentLength();
            
            // The free space asked for is the content length plus 50 MiB (52,428,800 bytes); a
            // 2,000,000-byte image needs 54,428,800 bytes. When the length is unknown,
            // getContentLength gives -1.
            if (!StorageUtil.isSDCardEnough(length + 50 * 1024 * 1024))
            {
                return null;
            }
            
            // Cancellation is checked only once, before the stream opens; after that, stopping
            // relies on the disconnect in onCancelled.
            if (isCancelled())
            {
                return null;
            }
            
            is = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            
            // decodeStream gives null for data that is not an image, and this is reported as a
            // failure.
            if (bitmap == null)
            {
                return null;
            }
            
            bitmap = getScaleBitmap(bitmap);
            return bitmap;
        }
        catch (MalformedURLException e)
        {
            // Both exceptions are only logged and fall through to the final null, which
            // onPostExecute reports as a failure.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The connection is released and the field cleared on every exit path; errors from
            // closing the stream are ignored.
            if (connection != null)
            {
                connection.disconnect();
                connection = null;
            }
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        
        return null;
    }
    
    @Override
    protected void onPostExecute(Bitmap result)
    {
        if (isCancel)
        {
            return;
        }
        
        // The cover is hidden for both success and failure, but not after a cancel.
        coverLayout.setVisibility(View.GONE);
        
        if (result != null)
        {
            // With no ImageView set, nothing is shown and downLoadImageSucceed is not called, but
            // the bitmap is still saved below.
            if (imagView != null)
            {
                imagView.setImageBitmap(result);
                imagView.setVisibility(View.VISIBLE);
                activity.downLoadImageSucceed();
            }
            
            SettingInfo info = new SettingInfo(activity);
            // The same setting check as in doInBackground; if the file is present it was the
            // source, so it is not written again.
            if (TextUtils.equals(info.getDataBase(),
                Locale.SIMPLIFIED_CHINESE.getLanguage()))
            {
                String fileName = AppFileUtil.getAroPath(aroInfo.aroId,
                    aroInfo.aroURL);
                if (FileUtil.isExists(fileName))
                {
                    return;
                }
            }
            
            String path = AppFileUtil.getAroFoldPath(aroInfo.aroId);
            if (!FileUtil.isExists(path))
            {
                FileUtil.createFold(path);
            }
            String filePath =
                AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
            // The saved JPEG is the screen-scaled bitmap, not the original download; under any
            // other setting, each successful load writes the file again.
            FileUtil.createFile(filePath);
            BitmapUtil.saveJpegImage(filePath, result);
        }
        else
        {
            activity.downLoadImageFail();
        }
    }
    
    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        isCancel = true;
        if (connection != null)
        {
            connection.disconnect();
            connection = null;
        }
    }
    
    /**
     * Scales only when the width or the height exceeds the screen; on a 1080x1920 screen, a
     * 2000x1000 bitmap is scaled because its width is too large. The original is then freed, so
     * callers must use only the returned bitmap. A bitmap within bounds is returned unchanged.
     */
    public Bitmap getScaleBitmap(Bitmap bitmap)
    {
        int screenWidth = DeviceUtil.getScreenWidth(activity);
        int screenHeight = DeviceUtil.getScreenHeight(activity);
        if (bitmap.getWidth() > screenWidth
            || bitmap.getHeight() > screenHeight)
        {
            Bitmap temp = bitmap;
            bitmap =
                BitmapUtil.getScaledBitmapByScreen(bitmap, screenWidth,
                    screenHeight);
            BitmapUtil.free(temp);
        }
        
        return bitmap;
    }
}
