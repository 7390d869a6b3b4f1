/*
 * Deletes the content items picked in the history list. Before execute, the caller sets the map
 * from aroId to row view, the activity and the adapter; the item list is taken from the activity
 * during the background step. In the background it finds each picked aroId in that list and
 * deletes its thumbnail file and folder. It then deletes its database records and sends a delete
 * request through PushInfo. On the UI thread it disables the delete button, collapses each row,
 * and runs InitApp's file cleanup. Each row's delayed callback removes the item from the map and
 * the list, and the adapter is refreshed when the map empties.
 */
package com.garvelio.poohar.history.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.history.ContentsAdapter;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.history.ViewHolder;
import com.garvelio.poohar.scan.InitApp;
import com.garvelio.poohar.util.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class DeleteVideoTask extends AsyncTask<Void, Void, Void>
{
    
    /**
     * Keys are aroIds and values their row views; entries are removed by the collapse callbacks.
     */
    private TreeMap<String, View> deleteTreeMap;
    private HistoryFragmentActivity activity;
    private ContentsAdapter videoListAdapter;
    private ArrayList<AroInfo> contents;
    
    public DeleteVideoTask()
    {
    }
    
    public void setDeleteTreeMap(TreeMap<String, View> deleteTreeMap)
    {
        this.deleteTreeMap = deleteTreeMap;
    }
    
    public void setActivity(HistoryFragmentActivity activity)
    {
        this.activity = activity;
    }
    
    public void setVideoListAdapter(ContentsAdapter videoListAdapter)
    {
        this.videoListAdapter = videoListAdapter;
    }
    
    @Override
    protected Void doInBackground(Void... arg0)
    {
        ArrayList<String> deleteFilePathList = new ArrayList<>();
        ArrayList<AroInfo> deleteAroInfoList = new ArrayList<>();
        
        // The same list object is later changed on the UI thread by the collapse callbacks, which
        // remove the deleted items.
        contents = activity.contents;
        
        Set<String> itemKeySet = deleteTreeMap.keySet();
        Iterator<String> aroIdIt = itemKeySet.iterator();
        while (aroIdIt.hasNext())
        {
            String aroId = aroIdIt.next();
            // Every entry in contents is checked for each picked id, so an aroId that appears
            // twice in contents is added twice to both delete lists; an id with no match adds
            // nothing.
            for (AroInfo contentInfo : contents)
            {
                if (TextUtils.equals(contentInfo.aroId, aroId))
                {
                    deleteAroInfoList.add(contentInfo);
                    // Both the thumbnail file and the item's whole folder are queued, and then
                    // deleted in one call.
                    String thumnailPath =
                        AppFileUtil.getThumnailPath(aroId,
                            contentInfo.thumbnailURL);
                    deleteFilePathList.add(thumnailPath);
                    String foldPath = AppFileUtil.getAroFoldPath(aroId);
                    deleteFilePathList.add(foldPath);
                }
            }
        }
        
        FileUtil.deleteFiles(deleteFilePathList);
        
        // The DAO and the push request get the same list, which is empty if no picked id matched.
        AroDao.getInstance(activity).delete(deleteAroInfoList);
        
        PushInfo pushInfo = new PushInfo(activity);
        pushInfo.deleteAroRequest(deleteAroInfoList);
        
        return null;
    }
    
    @Override
    protected void onPostExecute(Void v)
    {
        super.onPostExecute(v);
        activity.setDeleteBtnDisable();
        Set<String> itemKeySet = deleteTreeMap.keySet();
        Iterator<String> aroIdIt = itemKeySet.iterator();
        while (aroIdIt.hasNext())
        {
            String aroId = aroIdIt.next();
            View view = deleteTreeMap.get(aroId);
            collapseItem(aroId, view);
        }
        
        /**
         * 删除无用文件
         */
        InitApp initApp = new InitApp();
        // This cleanup starts as soon as the collapse animations are started, not after they end,
        // since those run on later frames.
        initApp.setActivity(activity);
        initApp.deleteFiles();
        
    }
    
    private void collapseItem(final String id, final View view)
    {
        // Height is measured once; a 120px row at progress 0.25 is set to 120 - 30 = 90px, and at
        // progress 1 it is hidden.
        final int initialHeight = view.getMeasuredHeight();
        Animation anim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime,
                Transformation t)
            {
                if (interpolatedTime == 1)
                {
                    view.setVisibility(View.GONE);
                }
                else
                {
                    view.getLayoutParams().height =
                        initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
            
            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        
        anim.setDuration(200);
        anim.setFillAfter(true);
        
        // The callback is delayed by the animation's 200 ms duration.
        view.postDelayed(new Runnable()
        {
            
            @Override
            public void run()
            {
                ViewHolder hoder = (ViewHolder)view.getTag();
                hoder.needInflate = true;
                deleteTreeMap.remove(id);
                
                AroInfo aroInfo = new AroInfo();
                aroInfo.aroId = id;
                // This removes an item only if AroInfo equality matches an object that carries
                // just this aroId.
                contents.remove(aroInfo);
                
                // The adapter is refreshed once, after the last pending row is removed.
                if (deleteTreeMap.isEmpty())
                {
                    videoListAdapter.notifyDataSetChanged();
                }
            }
        }, anim.getDuration());
        
        view.startAnimation(anim);
    }
    
}
