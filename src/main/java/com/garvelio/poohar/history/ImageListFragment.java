/*
 * Shows the snapshot history as a list backed by ImageListAdapter and handles row taps,
 * multi-select deletion and the dialogs around them. onCreateView creates the deletion map and the
 * scroll handling. onActivityCreated then builds the adapter with that map and the activity's
 * snapshot list and list state, so those objects are shared by this fragment, the adapter and the
 * tasks it starts. A tap toggles selection in edit mode and otherwise opens the detail screen. A
 * missing image or thumbnail leads to a SynchronizeImageTask. One dialog field serves both
 * dialogs, so at most one is open at a time.
 */
package com.garvelio.poohar.history;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.Snapshot;
import com.garvelio.poohar.history.detail.SnapshotHistoryDetailActivity;
import com.garvelio.poohar.history.entity.HistoryListState;
import com.garvelio.poohar.history.task.DeleteImageTask;
import com.garvelio.poohar.history.task.SynchronizeImageTask;
import com.garvelio.poohar.util.DialogUtil;
import com.garvelio.poohar.util.DisplayUtil;
import com.garvelio.poohar.util.FileUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

public class ImageListFragment extends ListFragment {
	private HistoryFragmentActivity activity;
	private ImageListAdapter imageListAdapter;
	private ArrayList<Snapshot> snapshotList;
	/**
	 * Shared by the delete and file-missing dialogs and non-null while one is open; each close
	 * path sets it back to null so the next request can build a new dialog.
	 */
	private Dialog dialog;
	private HistoryListState historyListState;
	/**
	 * File names selected for deletion, mapped to their row views; shared with the adapter and the
	 * delete task.
	 */
	private TreeMap<String, View> deleteTreeMap;
	private AppApplication application;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity = (HistoryFragmentActivity) this.getActivity();
		application = (AppApplication) activity.getApplication();
		// Keys sort in descending string order because the comparison is reversed: with "a.jpg"
		// and "b.jpg" selected, "b.jpg" comes first.
		deleteTreeMap = new TreeMap<String, View>(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				if (TextUtils.isEmpty(lhs) || TextUtils.isEmpty(rhs)) {
					return 0;
				} else {
					return String.valueOf(rhs).compareTo(String.valueOf(lhs));
				}
			}
		});
		application.sendSceenName(getResources().getString(R.string.screen_name_screen_shot_list));
		View rootView = inflater.inflate(R.layout.image_fragment, container, false);
        listView = (ListView)rootView.findViewById(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling pauses cover loading; idle and touch-scroll resume it.
				switch (scrollState) {
				case SCROLL_STATE_FLING:
					imageListAdapter.setScrolling(true);
					break;
				case SCROLL_STATE_IDLE:
					imageListAdapter.setScrolling(false);
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					imageListAdapter.setScrolling(false);
					break;
				}
				// Rebinding after every state change lets visible rows start the loads that were
				// skipped during a fling.
				imageListAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
        // An empty footer adds 20dp of space below the last row.
        View footerView = new View(getActivity());
		footerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
        		DisplayUtil.dip2px(activity, 20)));
		listView.addFooterView(footerView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so deleteTreeMap already exists when it is handed to the
		// adapter; the list and state objects belong to the activity, so changes it makes show
		// here after notifyDataSetChanged.
		snapshotList = activity.getSnapshotList();
		historyListState = activity.getHistoryListState();
		imageListAdapter = new ImageListAdapter();
		imageListAdapter.setActivity(activity);
		imageListAdapter.setSnapshotList(snapshotList);
		imageListAdapter.setDeleteTreeMap(deleteTreeMap);
		imageListAdapter.setHistoryListState(historyListState);
		setListAdapter(imageListAdapter);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// Because of the footer, the list's adapter wraps ours, and the footer row's item is null,
		// which the check below skips.
		Snapshot snapshot = (Snapshot)listView.getAdapter().getItem(position);
		if (snapshot != null) {
			final String snapshotName = snapshot.fileName;
			String imageFilePath = AppFileUtil.getSnapshotPath(snapshotName);
			// A missing full image stops here with a dialog whose dismissal starts a sync.
			if (!FileUtil.isExists(imageFilePath)) {
				showImageFileNotExistsDialog();
				return;
			}
			String thumnailFilePath = AppFileUtil.getSnapshotThumnailPath(snapshotName);
			// A missing thumbnail only starts a background sync; the tap still goes on.
			if (!FileUtil.isExists(thumnailFilePath)) {
				SynchronizeImageTask synchronizeImageTask = new SynchronizeImageTask();
				synchronizeImageTask.setSnapshotList(this.snapshotList);
				synchronizeImageTask.setActivity(activity);
				synchronizeImageTask.setImageListAdapter(imageListAdapter);
				synchronizeImageTask.execute();
			}
			ImageView deleteFlagIV = (ImageView)view.findViewById(R.id.iv_delete_flag);
			View coverMask = view.findViewById(R.id.image_cover_mask);
			// Mirrors the adapter's edit-mode toggle, and the delete button is enabled exactly
			// when the map is non-empty.
			if (historyListState.isEdit) {
				if (this.deleteTreeMap.containsKey(snapshotName)) {
					deleteFlagIV.setVisibility(View.GONE);
					coverMask.setVisibility(View.GONE);
					this.deleteTreeMap.remove(snapshotName);
				} else {
					deleteFlagIV.setVisibility(View.VISIBLE);
					coverMask.setVisibility(View.VISIBLE);
					this.deleteTreeMap.put(snapshotName, view);
				}
				if (this.deleteTreeMap.isEmpty()) {
					this.activity.setDeleteBtnDisable();
				} else {
					this.activity.setDeleteBtnEnable();
				}
			} else {
				Intent intent = new Intent(activity, SnapshotHistoryDetailActivity.class);
				intent.putExtra("SNAOSHOT_NAME", snapshot.fileName);
				// Without a matching AroInfo, the link, message and mode go out as empty strings
				// and no aro_info extra is added.
				String aroLinkAddress = "";
				String sns = "";
				String openLinkMode = "";
				AroInfo aroInfo = getAroInfo(snapshot.aroId);
				if(aroInfo != null) {
					aroLinkAddress = aroInfo.linkAddress;
					sns = aroInfo.snsMessage;
					openLinkMode = aroInfo.openLinkMode;
					intent.putExtra("aro_info", aroInfo);
				}
				intent.putExtra("ARO_LINK", aroLinkAddress);
				intent.putExtra("SNS_MESSAGE", sns);
				intent.putExtra("OPEN_LINK_MODE", openLinkMode);
				// Started from the host activity with request code 3, so the result arrives in the
				// activity's onActivityResult, not in this fragment's.
				this.getActivity().startActivityForResult(intent, 3);
				// Zero for both resources turns off the transition animation.
				this.getActivity().overridePendingTransition(0, 0);
			}
		}
	}

	/**
	 * Clears all selections and rebinds so every delete mark disappears; the null checks allow
	 * calls before the views or the adapter exist.
	 */
	public void clearDeleteFlag() {
		if (deleteTreeMap != null) {
			deleteTreeMap.clear();
		}
		if (imageListAdapter != null) {
			imageListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * ArrayList.remove matches with Snapshot.equals, so this throwaway object removes an entry
	 * only if equals compares fileName; only the first match is removed.
	 */
	public void deleteItem(String imageFileName) {
		Snapshot snapshot = new Snapshot();
		snapshot.fileName = imageFileName;
		snapshotList.remove(snapshot);
		imageListAdapter.notifyDataSetChanged();
	}

	public void showDeleteDialog() {
		// An open dialog blocks a new one.
		if (null == dialog) {
			dialog = DialogUtil.createConfirmDialog(activity, null, this.getString(R.string.DELETE_LIST_ITEM_MESSAGE),
					this.getString(R.string.yes), this.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							// Deletion runs in DeleteImageTask with the shared selection map, list
							// and adapter, and the dialog closes right after the task is started.
							DeleteImageTask deleteImageTask = new DeleteImageTask();
							deleteImageTask.setActivity(activity);
							deleteImageTask.setDeleteTreeMap(deleteTreeMap);
							deleteImageTask.setSnapshotList(snapshotList);
							deleteImageTask.setImageListAdapter(imageListAdapter);
							deleteImageTask.execute();
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
						}
					}, Color.WHITE);
			// Back closes the dialog and clears the field, the same as No, and consumes the key.
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					boolean handled = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						handled = true;
					}
					return handled;
				}
			});
			// Outside taps are ignored, so the field is only reset through the handlers above.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	private void showImageFileNotExistsDialog() {
		if (null == dialog) {
			dialog = DialogUtil.createMessageDialog(activity,
					getString(R.string.IMAGE_DETAIL_ERROR_FILE_NOT_EXISTS_TITLE),
					getString(R.string.IMAGE_DETAIL_ERROR_FILE_NOT_EXISTS_DESC), getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							// Confirming starts a sync of the shared list and then closes the
							// dialog.
							SynchronizeImageTask synchronizeImageTask = new SynchronizeImageTask();
							synchronizeImageTask.setSnapshotList(snapshotList);
							synchronizeImageTask.setActivity(activity);
							synchronizeImageTask.setImageListAdapter(imageListAdapter);
							synchronizeImageTask.execute();
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
						}
					}, Color.WHITE);
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					// Back does the same as OK: it starts a sync and closes the dialog.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						SynchronizeImageTask synchronizeImageTask = new SynchronizeImageTask();
						synchronizeImageTask.setSnapshotList(snapshotList);
						synchronizeImageTask.setActivity(activity);
						synchronizeImageTask.setImageListAdapter(imageListAdapter);
						synchronizeImageTask.execute();
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						return true;
					} else {
						return false;
					}
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * Same lookup as the adapter's: the first AroInfo whose id matches under TextUtils.equals, or
	 * null if the list is null or nothing matches.
	 */
	private AroInfo getAroInfo(String aroId) {
		if(activity.aroList != null) {
			for(AroInfo aroInfo : activity.aroList) {
				if(TextUtils.equals(aroInfo.aroId, aroId)) {
					return aroInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Null-safe rebind for callers that may run before onActivityCreated.
	 */
	public void refreshUI() {
		if (imageListAdapter != null) {
			imageListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * listView is set in onCreateView, so this must not be called before then.
	 */
	public void setImageListOnTop() {
		listView.setSelection(0);
	}

}
