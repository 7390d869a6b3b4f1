/*
 * Binds each PushInfo to a row that shows its formatted update time and title, with an unread
 * marker and bold black title when pushStatus is "0". It reads the list passed in by reference, so
 * rows that the owning activity appends appear after notifyDataSetChanged.
 */
package com.garvelio.poohar.push;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.util.TimeUtil;

import java.util.List;

/**
 * 
 * @Description   作品推送列表适配器
 * @Class         ContentPushListAdapter.java
 */
public class ContentPushListAdapter extends BaseAdapter {

    private Context context;
    private List<PushInfo> pushList;

    public ContentPushListAdapter(Context context, List<PushInfo> pushList) {
        this.context = context;
        this.pushList = pushList;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return pushList != null ? pushList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return pushList != null ? pushList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when rows are inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Reuses recycled rows and caches their child views in a Holder kept as the view tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.content_push_list_item, parent, false);
            holder.pushDateTV = (TextView) convertView.findViewById(R.id.push_date_tv);
            holder.pushTitleTV = (TextView) convertView.findViewById(R.id.push_title_tv);
            holder.pushNotRead = (ImageView) convertView.findViewById(R.id.red_triangle);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Dashes in the stored time are replaced with slashes before it is formatted without
        // seconds.
        holder.pushDateTV.setText(TimeUtil.getTimeExceptSec(pushList.get(position).pushUpdateTime.replace("-", "/")));
        holder.pushTitleTV.setText(pushList.get(position).pushTitle);
        //已读标识处理
        if(TextUtils.equals(pushList.get(position).pushStatus, "0")){
            holder.pushNotRead.setVisibility(View.VISIBLE);
            holder.pushTitleTV.setTextColor(Color.BLACK);
            holder.pushTitleTV.getPaint().setFakeBoldText(true);
        }else{
            holder.pushNotRead.setVisibility(View.GONE);
            holder.pushTitleTV.setTextColor(Color.rgb(51, 51, 51));
            TextPaint paint=holder.pushTitleTV.getPaint();
            paint.setFakeBoldText(false);
            holder.pushNotRead.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the three child views of one row so that getView does not look them up again for a
     * recycled row.
     */
    class Holder {
        TextView pushDateTV;
        TextView pushTitleTV;
        ImageView pushNotRead;
    }
}
