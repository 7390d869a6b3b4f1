/*
 * Deletes the snapshots picked in the history list. Before execute, the caller sets the map from
 * snapshot file name to row view, the activity, the adapter and the snapshot list. In the
 * background it deletes each snapshot's image and thumbnail files, then its database rows. On the
 * UI thread it disables the delete button and collapses each row with a short animation. Each
 * row's delayed callback removes its entry from the map and from snapshotList, and the adapter is
 * refreshed once the map is empty.
 */
package com.garvelio.poohar.history.task;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.Snapshot;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.history.ImageListAdapter;
import com.garvelio.poohar.history.ViewHolder;
import com.garvelio.poohar.util.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class DeleteImageTask extends AsyncTask<Void, Void, Void>
{
    
    /**
     * Keys are snapshot file names and values their row views; the collapse callbacks remove
     * entries one by one until the map is empty.
     */
    private TreeMap<String, View> deleteTreeMap;
    private HistoryFragmentActivity activity;
    private ImageListAdapter imageListAdapter;
    private ArrayList<Snapshot> snapshotList;
    
    public DeleteImageTask()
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
    
    public void setImageListAdapter(ImageListAdapter imageListAdapter)
    {
        this.imageListAdapter = imageListAdapter;
    }
    
    public void setSnapshotList(ArrayList<Snapshot> snapshotList)
    {
        this.snapshotList = snapshotList;
    }
    
    @Override
    protected Void doInBackground(Void... arg0)
    {
        ArrayList<String> deleteFilePathList = new ArrayList<>();
        ArrayList<Snapshot> deleteSnapshotList = new ArrayList<>();
        
        // Each file name yields two paths, the full snapshot and its thumbnail, gathered so that
        // all files go to one deleteFiles call.
        Set<String> itemKeySet = deleteTreeMap.keySet();
        Iterator<String> fileNameIt = itemKeySet.iterator();
        while (fileNameIt.hasNext())
        {
            String fileName = fileNameIt.next();
            // Only fileName is set on the Snapshot objects handed to the DAO.
            Snapshot snapshot = new Snapshot();
            snapshot.fileName = fileName;
            deleteSnapshotList.add(snapshot);
            
            String snapshotPath = AppFileUtil.getSnapshotPath(fileName);
            String thumnailPath = AppFileUtil.getSnapshotThumnailPath(fileName);
            deleteFilePathList.add(snapshotPath);
            deleteFilePathList.add(thumnailPath);
        }
        
        FileUtil.deleteFiles(deleteFilePathList);
        
        SnapshotDao.getInstance(activity).delete(deleteSnapshotList);
        
        return null;
    }
    
    @Override
    protected void onPostExecute(Void v)
    {
        super.onPostExecute(v);
        activity.setDeleteBtnDisable();
        // The collapse callbacks that remove keys run later through postDelayed, so this loop
        // finishes before the map is changed.
        Set<String> itemKeySet = deleteTreeMap.keySet();
        Iterator<String> fileNameIt = itemKeySet.iterator();
        while (fileNameIt.hasNext())
        {
            String fileName = fileNameIt.next();
            View view = deleteTreeMap.get(fileName);
            collapseItem(fileName, view);
        }
    }
    
    private void collapseItem(final String fileName, final View view)
    {
        // Height is measured once, and each frame sets initial minus initial times progress; a
        // 300px row at progress 0.5 becomes 300 - 150 = 150px. At progress 1 the row is hidden
        // instead.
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
        // fillAfter keeps the end state once the animation stops.
        anim.setFillAfter(true);
        
        // The callback is delayed by the same 200 ms as the animation, so the row is dropped from
        // the data about when it has visibly collapsed.
        view.postDelayed(new Runnable()
        {
            
            @Override
            public void run()
            {
                // The row view's tag must hold a ViewHolder, or this cast fails.
                ViewHolder hoder = (ViewHolder)view.getTag();
                hoder.needInflate = true;
                deleteTreeMap.remove(fileName);
                
                Snapshot snapshot = new Snapshot();
                snapshot.fileName = fileName;
                // This removes an entry only if Snapshot equality matches an object that carries
                // just this file name.
                snapshotList.remove(snapshot);
                
                // The adapter is refreshed once, when the last pending row is removed, rather than
                // after each row.
                if (deleteTreeMap.isEmpty())
                {
                    imageListAdapter.notifyDataSetChanged();
                }
            }
        }, anim.getDuration());
        
        view.startAnimation(anim);
    }
    
}
