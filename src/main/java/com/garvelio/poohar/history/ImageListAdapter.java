/*
 * Binds each snapshot in a shared list to a reused row view showing its date, name, cover image,
 * delete mark and optional link. getView fills the row through a ViewHolder kept in the view's
 * tag. It shows a cached cover when there is one; otherwise it shows a placeholder and, unless a
 * fling is under way, starts one ImageCoverTask per file name. The list, the selection map and the
 * list state come in through setters and are shared with the owning screen, so the setters must
 * run before the list asks for rows. In edit mode the share button and link text toggle selection;
 * otherwise they share or open a link.
 */
package com.garvelio.poohar.history;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.Snapshot;
import com.garvelio.poohar.history.entity.HistoryListState;
import com.garvelio.poohar.history.task.ImageCoverTask;
import com.garvelio.poohar.util.ShareUtil;
import com.garvelio.poohar.util.StatiaUtil;
import com.garvelio.poohar.util.TextUtil;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ImageListAdapter extends BaseListAdapter {
	private HistoryFragmentActivity activity;
	private ArrayList<Snapshot> snapshotList;
	/**
	 * Rows selected for deletion, keyed by file name and holding each row's view; a key's presence
	 * is what draws the delete mark, and the owning fragment reads the same map.
	 */
	private TreeMap<String, View> deleteTreeMap;
	private HistoryListState historyListState;
	/**
	 * Covers being loaded, keyed by file name, so a row shown again while its task is pending does
	 * not start a second one; each task is also handed this map.
	 */
	private ConcurrentHashMap<String, ImageCoverTask> imageCoverTaskMap = new ConcurrentHashMap<String, ImageCoverTask>();
	/**
	 * True only during a fling, set from the list's scroll listener; while true, getView shows
	 * placeholders without starting loads.
	 */
	private boolean isScrolling;

	// ***********************************************//
	// Constructor
	// ***********************************************//
	public ImageListAdapter() {}
	
	public void setActivity(HistoryFragmentActivity activity) {
		this.activity = activity;
	}
	
	public void setSnapshotList(ArrayList<Snapshot> snapshotList) {
		this.snapshotList = snapshotList;
	}
	
	public void setDeleteTreeMap(TreeMap<String, View> deleteTreeMap) {
		this.deleteTreeMap = deleteTreeMap;
	}
	
	public void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	public void setHistoryListState(HistoryListState historyListState) {
		this.historyListState = historyListState;
	}

	@Override
	public int getCount() {
		// setSnapshotList must have run first, since the list is used with no null check.
		return snapshotList.size();
	}

	@Override
	public Snapshot getItem(int position) {
		return snapshotList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when earlier items are
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.image_item, parent, false);
			setViewHolder(convertView);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			// A holder flagged needInflate marks the recycled view as unusable, so a fresh one is
			// inflated instead; setViewHolder clears the flag on the new holder.
			if (viewHolder.needInflate) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.image_item, parent, false);
				setViewHolder(convertView);
			}
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		Snapshot snapshot = this.getItem(position);
		if (snapshot == null) {
			return null;
		}
		final AroInfo aroInfo = getAroInfo(snapshot.aroId);
		final String fileName = snapshot.fileName;
		viewHolder.imageDateTV.setText(snapshot.generateTime);
		viewHolder.imageNameTV.setText(fileName);
		// The image view is recycled across rows, so its tag records which file it belongs to now.
		viewHolder.coverIV.setTag(fileName);
		// getBitmap comes from the base adapter; a non-null result is shown at once and no task is
		// started.
		Bitmap bitmap = getBitmap(fileName);
		if (bitmap != null) {
			viewHolder.coverIV.setImageBitmap(bitmap);
		} else {
			// A pending task for this file means a load is already under way, so the row keeps
			// whatever image it has.
			if (!imageCoverTaskMap.containsKey(fileName)) {
				loadDefaultCover(viewHolder.coverIV);
				// During a fling only the placeholder is set; when scrolling stops the fragment
				// calls notifyDataSetChanged, which runs this path again and starts the load.
				if (!isScrolling) {
					ImageCoverTask imageCoverTask = new ImageCoverTask();
					imageCoverTask.setSnapshot(snapshot);
					imageCoverTask.setCoverIV(viewHolder.coverIV);
					imageCoverTask.setTaskMap(imageCoverTaskMap);
					imageCoverTask.setContext(activity);
					imageCoverTask.setSnapshotList(snapshotList);
					imageCoverTask.setImageListAdapter(this);
					// Registered before execute so that a rebind of the same file in between sees
					// the load as pending.
					imageCoverTaskMap.put(fileName, imageCoverTask);
					imageCoverTask.execute();
				}
			}
		}
		final View itemView = convertView;
		final ImageView deleteFlagIV = viewHolder.deleteFlagIV;
		final View coverMask = viewHolder.coverMask;
		// Selection lives in deleteTreeMap, not in the view, so a recycled view is reset here to
		// match the file it now shows.
		if (deleteTreeMap.containsKey(fileName)) {
			deleteFlagIV.setVisibility(View.VISIBLE);
			coverMask.setVisibility(View.VISIBLE);
		} else {
			deleteFlagIV.setVisibility(View.GONE);
			coverMask.setVisibility(View.GONE);
		}
		Button shareButton = viewHolder.shareBtn;
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The mode is read at click time, not at bind time, so switching modes takes
				// effect without a rebind.
				if (historyListState.isEdit) {
				    onShareBtnClickedInEditMode(fileName, itemView, deleteFlagIV, coverMask);
				} else {
					String sns = "";
					if (aroInfo != null) {
						sns = aroInfo.snsMessage;
					}
					onShareBtnClickedInBrowseMode(fileName, sns);
				}
			}
		});	
		final TextView linkContentTV = viewHolder.linkContentTV;
		TextView linkTitleTV = viewHolder.linkTitleTV;
		String linkAddress = "";
		if(aroInfo != null) {
			linkAddress = aroInfo.linkAddress;
		}
		// A missing AroInfo or an empty link hides both text views with INVISIBLE, which keeps
		// their space in the row.
		if (TextUtils.isEmpty(linkAddress)) {
			// Either text view may be absent from the inflated layout, hence the null checks.
			if (linkTitleTV != null) {
				linkTitleTV.setText("");
				linkTitleTV.setVisibility(View.INVISIBLE);
			}
			if (linkContentTV != null) {
				linkContentTV.setText("");
				linkContentTV.setVisibility(View.INVISIBLE);
				setLinkOnClickListener(linkContentTV, aroInfo, snapshot, itemView, deleteFlagIV, coverMask);
			}
		} else {
			if (linkTitleTV != null) {
				linkTitleTV.setText(R.string.related_link);
				linkTitleTV.setVisibility(View.VISIBLE);
			}
			if (linkContentTV != null) {
				linkContentTV.setVisibility(View.VISIBLE);
				linkContentTV.setText(TextUtil.encode(linkAddress));
				setLinkOnClickListener(linkContentTV, aroInfo, snapshot, itemView, deleteFlagIV, coverMask);
			}
		}
		return convertView;
	}

	/**
	 * Looks up each child view once and stores them in the row's tag, so later binds skip
	 * findViewById.
	 */
	private void setViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imageDateTV = (TextView) convertView.findViewById(R.id.tvDate);
		viewHolder.imageNameTV = (TextView) convertView.findViewById(R.id.tvName);
		viewHolder.shareBtn = (Button) convertView.findViewById(R.id.image_share_button);
		viewHolder.coverIV = (ImageView) convertView.findViewById(R.id.iv_cover);
		viewHolder.deleteFlagIV = (ImageView) convertView.findViewById(R.id.iv_delete_flag);
		viewHolder.linkTitleTV = (TextView) convertView.findViewById(R.id.tv_link_title);
		viewHolder.linkContentTV = (TextView) convertView.findViewById(R.id.tv_link_content);
		viewHolder.coverMask = convertView.findViewById(R.id.image_cover_mask);
		viewHolder.needInflate = false;
		convertView.setTag(viewHolder);
	}
	
	private void loadDefaultCover(ImageView coverIV) {
		AppApplication appApplication = (AppApplication) activity.getApplication();
		int deviceType = appApplication.deviceType;
		if (deviceType != 1) {
			coverIV.setImageResource(R.drawable.thumb_noimage);
		} else {
			coverIV.setImageResource(R.drawable.thumb_noimage);
		}
	}
	
	/**
	 * Toggles the file's selection: if present it is removed and the mark hidden; otherwise the
	 * row view is stored and the mark shown. The delete button is then enabled exactly when at
	 * least one file is selected, e.g. deselecting the only selected file disables it.
	 */
	private void onShareBtnClickedInEditMode(String fileName, View view, ImageView deleteFlagIV, View coverMask) {
		if (this.deleteTreeMap.containsKey(fileName)) {
			this.deleteTreeMap.remove(fileName);
			deleteFlagIV.setVisibility(View.GONE);
			coverMask.setVisibility(View.GONE);
		} else {
			this.deleteTreeMap.put(fileName, view);
			deleteFlagIV.setVisibility(View.VISIBLE);
			coverMask.setVisibility(View.VISIBLE);
		}
		if (this.deleteTreeMap.isEmpty()) {
			this.activity.setDeleteBtnDisable();
		} else {
			this.activity.setDeleteBtnEnable();
		}
	}

	private void onShareBtnClickedInBrowseMode(String fileName, String sns) {
		// isShare blocks a second share while it is set; nothing in this adapter clears it.
		if (!this.historyListState.isShare) {
			this.historyListState.isShare = true;
			String imageFilePath = AppFileUtil.getSnapshotPath(fileName);
			// A null message from AroInfo becomes an empty string before it is shared.
			if (TextUtils.isEmpty(sns)) {
				sns = "";
			}
			AppApplication application = (AppApplication) activity.getApplication();
			application.sendSceenName(activity.getResources().getString(R.string.screen_name_share));
			ShareUtil.shareTextAndImage(activity, sns, imageFilePath);
		}
	}


	/**
	 * Linear search of the activity's list that returns the first entry whose id matches.
	 * TextUtils.equals treats two nulls as equal. Returns null when the list is null or nothing
	 * matches.
	 */
	private AroInfo getAroInfo(String aroId) {
		if (activity.aroList != null) {
			for (AroInfo aroInfo : activity.aroList) {
				if (TextUtils.equals(aroInfo.aroId, aroId)) {
					return aroInfo;
				}
			}
		}
		return null;
	}

	private void setLinkOnClickListener(final TextView linkContentTV, final AroInfo aroInfo, final Snapshot snapshot,
			final View itemView, final ImageView deleteFlagIV, final View coverMask) {
		linkContentTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same edit-mode toggle as the share button, so tapping the link while editing
				// selects the row instead of opening it.
				final String fileName = snapshot.fileName;
				if (historyListState.isEdit) {
					onShareBtnClickedInEditMode(fileName, itemView, deleteFlagIV, coverMask);
				} else {
					String linkAddress = "";
					// Browse mode acts only on a non-empty link.
					if (!TextUtils.isEmpty(aroInfo.linkAddress)) {
						linkAddress = aroInfo.linkAddress;
						// An ActiBook link opens in that app when it is installed, and
						// openGooglePlay is called otherwise; any other link is rebuilt by
						// getLinkAddress from the whole AroInfo before it is opened.
						if (StatiaUtil.isActiBook(linkAddress)) {
							if (StatiaUtil.isActiBookInstalled(activity)) {
								StatiaUtil.openActiBook(activity, linkAddress);
							} else {
								StatiaUtil.openGooglePlay(activity);
							}
						} else {
							linkAddress = StatiaUtil.getLinkAddress(aroInfo);
							StatiaUtil.openLinkAddress(activity, aroInfo, linkAddress, linkContentTV);
						}
					}
				}
			}
		});
	}
	
}
