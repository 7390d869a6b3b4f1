/*
 * Replaces the parent's single-image load with DownloadHistoryPluralImageTask and keeps the
 * parent's name, link, share and navigation. load finds the pager and starts the task with the
 * same cover and image views. When downLoadImageSucceed runs, each listed image is decoded from
 * the content's stored folder, and the pager takes the place of the single image view.
 */
package com.garvelio.poohar.history.detail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.history.task.DownloadHistoryPluralImageTask;

import java.util.ArrayList;

/**
 * Shows a content of several images: DownloadHistoryPluralImageTask shows the first and stores
 * all of them, then the pager swipes between the stored files.
 */
public class PluralImageHistoryDetailActivity extends ImageHistoryDetailActivity {

    private ViewPager viewPager;
    private DownloadHistoryPluralImageTask pluralTask;

    @Override
    protected int getLayoutId() {
        return R.layout.plural_image_history_detail;
    }

    /**
     * Does not call super.load, so the parent's task stays null and only pluralTask runs.
     */
    @Override
    protected void load() {
        viewPager = (ViewPager) findViewById(R.id.plural_image_viewpager);
        pluralTask = new DownloadHistoryPluralImageTask();
        pluralTask.setActivity(this);
        pluralTask.setAroInfo(aroInfo);
        pluralTask.setDisplayIV(imageView);
        pluralTask.setCoverLayout(coverLayout);
        pluralTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pluralTask is set here without a null check because load always runs from onCreate.
        pluralTask.cancel(true);
    }

    /** Called once every image is stored under the content's folder. */
    @Override
    public void downLoadImageSucceed() {
        // Keeps the URL up to and including its last slash: "a/b/first.png" gives "a/b/". A URL
        // without a slash gives an empty prefix, because lastIndexOf returns -1 and -1 + 1 is 0.
        String baseUrl = aroInfo.aroURL.substring(0, aroInfo.aroURL.lastIndexOf("/") + 1);
        final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // imageNames is comma-separated. "p1.png,p2.png" decodes the stored files for "a/b/p1.png"
        // and "a/b/p2.png", in list order, and all of them are held in memory for the pager.
        for (String imageName : aroInfo.imageNames.split(",")) {
            bitmaps.add(BitmapFactory.decodeFile(AppFileUtil.getAroPath(aroInfo.aroId, baseUrl + imageName)));
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bitmaps.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the ImageView that instantiateItem returns, so an identity
                // check is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(container.getContext());
                page.setImageBitmap(bitmaps.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }
}
