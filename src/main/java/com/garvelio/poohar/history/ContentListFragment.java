/*
 * Shows the user's content history as a list and handles taps on it. onActivityCreated starts
 * GetAroInfoTask, handing it this fragment, the progress bar and the touch-blocking mask, and
 * UpdateAroInfo later installs a new adapter over a received list. In edit mode, taps build a
 * delete selection in deleteTreeMap, which the adapter and DeleteVideoTask share by reference.
 * Outside edit mode, taps either show a blocking message or open a detail screen chosen by content
 * type. The single dialog field keeps at most one of this fragment's dialogs open, and every
 * dismiss path resets it to null.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.UserInfo;
import com.garvelio.poohar.history.detail.Aro3DHistoryDetailActivity;
import com.garvelio.poohar.history.detail.ImageHistoryDetailActivity;
import com.garvelio.poohar.history.detail.PluralImageHistoryDetailActivity;
import com.garvelio.poohar.history.detail.SoundHistoryDetailActivity;
import com.garvelio.poohar.history.detail.TextHistoryDetailActivity;
import com.garvelio.poohar.history.detail.VideoHistoryDetailActivity;
import com.garvelio.poohar.history.entity.HistoryListState;
import com.garvelio.poohar.history.task.DeleteVideoTask;
import com.garvelio.poohar.history.task.GetAroInfoTask;
import com.garvelio.poohar.util.DialogUtil;
import com.garvelio.poohar.util.DisplayUtil;
import com.garvelio.poohar.util.StatiaUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

public class ContentListFragment extends ListFragment {

	private HistoryFragmentActivity activity;
	private AppApplication application;
	private ProgressBar progressBar;
	private View videoListMask;
	private ListView listView;
	private ContentsAdapter contentsAdapter;
	private HistoryListState historyListState;
	private GetAroInfoTask task;
	private ArrayList<AroInfo> videoList;
	/**
	 * Delete selection keyed by aroId, with the tapped row view as value; the same map object is
	 * handed to the adapter and to DeleteVideoTask.
	 */
	private TreeMap<String, View> deleteTreeMap;
	/**
	 * Non-null while one of this fragment's dialogs is showing; each show method does nothing
	 * until it is reset to null.
	 */
	private Dialog dialog;
	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		activity = (HistoryFragmentActivity) getActivity();
		application = (AppApplication) activity.getApplication();
		userInfo = new UserInfo(activity);
		// Orders keys in descending string order, not numeric order: compare("12", "9") returns
		// "9".compareTo("12"), which is positive, so "9" iterates before "12". A null or empty key
		// compares equal to every key, so the map treats it as a duplicate of whatever it meets.
		deleteTreeMap = new TreeMap<String, View>(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				if (!TextUtils.isEmpty(lhs) && !TextUtils.isEmpty(rhs)) {
					return String.valueOf(rhs).compareTo(String.valueOf(lhs));
				} else {
					return 0;
				}
			}
		});
		application.sendSceenName(getResources().getString(R.string.screen_name_contents_list));
		
		View rootView = inflater.inflate(R.layout.video_frgment, container, false);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		videoListMask = rootView.findViewById(R.id.video_list_mask);
		// Consuming every touch means nothing reaches the list underneath while the mask is
		// visible.
		videoListMask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Relies on contentsAdapter having been set by UpdateAroInfo before any scroll state
		// change arrives.
		listView = (ListView) rootView.findViewById(android.R.id.list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// idle
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					contentsAdapter.isScrolling = false;
					break;
				// being dragged by the finger
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					contentsAdapter.isScrolling = false;
					break;
				// flinging
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// isScrolling is true only while the list flings; idle and finger drags both
					// clear it.
					contentsAdapter.isScrolling = true;
					break;
				default:
					break;
				}
				// Rows are rebound after every state change so that they pick up the new
				// isScrolling value.
				contentsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// empty spacer at the bottom of the list
		View footerView = new View(getActivity());
		// The height is 20 dp converted to pixels, giving space below the last item. Because a
		// footer is present, ListView wraps the adapter, and the footer position yields a null
		// item.
		footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 20.0F)));
		listView.addFooterView(footerView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		task = new GetAroInfoTask();
		task.setActivity(getActivity());
		task.setVideoListFragment(this);
		task.setProgressBar(progressBar);
		task.setVideoListMask(videoListMask);
		task.execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		task.onCancelled();
	}

	/**
	 * Both activity fields receive the same list object, so a removal through contents also shows
	 * in aroList. A fresh adapter is built each time, but it reuses the existing deleteTreeMap, so
	 * a current selection is kept across reloads.
	 */
	public void UpdateAroInfo(ArrayList<AroInfo> aroList) {
		
		this.activity.aroList = aroList;
		this.activity.contents = aroList;
		historyListState = activity.getHistoryListState();
		contentsAdapter = new ContentsAdapter();
		contentsAdapter.activity = activity;
		contentsAdapter.deleteTreeMap = deleteTreeMap;
		contentsAdapter.historyListState = historyListState;
		setListAdapter(contentsAdapter);
		
		activity.refreshImageListFragment();
		
	}

	public void UpdateView() {
		// Requires UpdateAroInfo to have run first, since contentsAdapter is null until then.
		contentsAdapter.updataView(listView);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {

		super.onListItemClick(listView, view, position, id);
		// Reads the item through the list's own adapter, which also covers the footer; a footer
		// tap returns null and is ignored.
		AroInfo aroInfo = (AroInfo) listView.getAdapter().getItem(position);
		if (aroInfo != null) {
			// In edit mode a tap toggles the row: the flag and mask show or hide together and the
			// map entry is added or removed to match.
			if (historyListState.isEdit) {
				ImageView deleteFlagIV = (ImageView) view.findViewById(R.id.iv_delete_flag);
				View coverMask = view.findViewById(R.id.video_cover_mask);

				if (deleteTreeMap.containsKey(aroInfo.aroId)) {
					deleteFlagIV.setVisibility(View.GONE);
					coverMask.setVisibility(View.GONE);
					deleteTreeMap.remove(aroInfo.aroId);
				} else {
					deleteFlagIV.setVisibility(View.VISIBLE);
					coverMask.setVisibility(View.VISIBLE);
					deleteTreeMap.put(aroInfo.aroId, view);
				}

				// The delete button is enabled exactly when at least one item is selected.
				if (deleteTreeMap.isEmpty()) {
					activity.setDeleteBtnDisable();
				} else {
					activity.setDeleteBtnEnable();
				}
			} else if (!TextUtils.equals(aroInfo.isShare, "1")) {
				showContentsNotPublicDialog();
			} else if (TextUtils.equals(aroInfo.isSaveHistory, "0")) {
				showHistoryNotSaveDialog(aroInfo, view);
			} else {
				enterHistoryDetail(aroInfo);
			}
		}
	}

	private void enterHistoryDetail(AroInfo aroInfo) {

		// The access is reported before the type branch, so it is sent for links as well as for
		// detail screens.
		userInfo.sendUserInfo(aroInfo.aroId,null);
		if (TextUtils.equals(aroInfo.aroType, "9")) {
			openActiBookOrWebLink(aroInfo);
		} else {
			Intent intent = new Intent();
			// Type "4" opens the plural image screen only when imageNames is non-empty, and the
			// single image screen otherwise.
			if (TextUtils.equals(aroInfo.aroType, "100")) {
				intent.setClass(activity, VideoHistoryDetailActivity.class);
			} else if (TextUtils.equals(aroInfo.aroType, "4")) {
				if (!TextUtils.isEmpty(aroInfo.imageNames)) {
					intent.setClass(activity, PluralImageHistoryDetailActivity.class);
				} else {
					intent.setClass(activity, ImageHistoryDetailActivity.class);
				}
			} else if (TextUtils.equals(aroInfo.aroType, "6")) {
				intent.setClass(activity, Aro3DHistoryDetailActivity.class);
			} else if (TextUtils.equals(aroInfo.aroType, "5")) {
				intent.setClass(activity, SoundHistoryDetailActivity.class);
			} else if (TextUtils.equals(aroInfo.aroType, "1")) {
				intent.setClass(activity, TextHistoryDetailActivity.class);
			}
			intent.putExtra("aro_info", aroInfo);
			// The detail screen is started from the host activity with request code 9, so the
			// activity, not this fragment, receives the result. Passing 0, 0 turns off the
			// transition animation.
			getActivity().startActivityForResult(intent, 9);
			getActivity().overridePendingTransition(0, 0);
		}
	}

	public void showDeleteDialog() {

		if (dialog == null) {
			// Confirming starts DeleteVideoTask with the shared selection map and the current
			// adapter, then closes the dialog.
			dialog = DialogUtil.createConfirmDialog(activity, null, getString(R.string.DELETE_LIST_ITEM_MESSAGE), getString(R.string.yes),
					getString(R.string.no), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DeleteVideoTask task = new DeleteVideoTask();
							task.setActivity(activity);
							task.setDeleteTreeMap(deleteTreeMap);
							task.setVideoListAdapter(contentsAdapter);
							task.execute();
							if (ContentListFragment.this.dialog != null) {
								ContentListFragment.this.dialog.dismiss();
								ContentListFragment.this.dialog = null;
							}
						}

					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (ContentListFragment.this.dialog != null) {
								ContentListFragment.this.dialog.dismiss();
								ContentListFragment.this.dialog = null;
							}
						}
					}, Color.WHITE);

			// Back closes the dialog through the same path as the buttons, so the field is cleared
			// and a later call can build a new dialog.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handled = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (ContentListFragment.this.dialog != null) {
							ContentListFragment.this.dialog.dismiss();
							ContentListFragment.this.dialog = null;
						}
						handled = true;
					}
					return handled;
				}
			});
			// With outside touches disabled, the buttons and Back are the only ways to close the
			// dialog, and all of them reset the field.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	public void clearDeleteFlag() {
		// Both checks let this run before the view or the adapter exists. Notifying the adapter
		// makes the rows redraw without their delete flags.
		if (deleteTreeMap != null) {
			deleteTreeMap.clear();
		}
		if (contentsAdapter != null) {
			contentsAdapter.notifyDataSetChanged();
		}
	}

	private void showContentsNotPublicDialog() {
		if (dialog == null) {
			// An OK-only message for content that is not shared; the OK button and Back both clear
			// the dialog field.
			dialog = DialogUtil.createMessageDialog(activity, null, getString(R.string.CONTENTS_WAS_OPENNED_END_DESC), getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (ContentListFragment.this.dialog != null) {
								ContentListFragment.this.dialog.dismiss();
								ContentListFragment.this.dialog = null;
							}
						}

					}, Color.WHITE);

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handled = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (ContentListFragment.this.dialog != null) {
							ContentListFragment.this.dialog.dismiss();
							ContentListFragment.this.dialog = null;
						}
						handled = true;
					}
					return handled;
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	private void showHistoryNotSaveDialog(final AroInfo aroInfo, final View view) {
		if (dialog == null) {
			// An OK-only message for content whose isSaveHistory is "0"; the aroInfo and view
			// arguments are not used in the body.
			dialog = DialogUtil.createMessageDialog(activity, null, getString(R.string.CONTENTS_WAS_NOT_ACCESS_FROM_HISTORY), getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (ContentListFragment.this.dialog != null) {
								ContentListFragment.this.dialog.dismiss();
								ContentListFragment.this.dialog = null;
							}
						}

					}, Color.WHITE);

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handled = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (ContentListFragment.this.dialog != null) {
							ContentListFragment.this.dialog.dismiss();
							ContentListFragment.this.dialog = null;
						}
						handled = true;
					}
					return handled;
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * Removes one item by id from the list the adapter shows and refreshes the rows. Requires the
	 * adapter to exist.
	 */
	public void deleteItem(String id) {
		AroInfo aroInfo = new AroInfo();
		aroInfo.aroId = id;

		// Removal goes through AroInfo equality on a new object holding only the id, from the list
		// the adapter shows.
		activity.contents.remove(aroInfo);
		// The adapter shares activity.contents, so this notify is what makes the removed row
		// disappear.
		contentsAdapter.notifyDataSetChanged();
	}

	public void refreshUI() {
		// Does nothing before UpdateAroInfo has created the adapter.
		if (contentsAdapter != null) {
			contentsAdapter.notifyDataSetChanged();
		}
	}

	public void setVideoListOnTop() {
		// Selecting position 0 scrolls the list back to its first row.
		listView.setSelection(0);
	}

	/** ACTIBOOKやWEBページの情報をOpenする */
	private void openActiBookOrWebLink(AroInfo aroInfo) {
		// An empty linkAddress opens nothing. An ActiBook link opens in that app when it is
		// installed and on Google Play otherwise. Any other link goes to openLinkAddress with the
		// address chosen by getLinkAddress.
		if (!TextUtils.isEmpty(aroInfo.linkAddress)) {
			if (StatiaUtil.isActiBook(aroInfo.linkAddress)) {
				if (StatiaUtil.isActiBookInstalled(activity)) {
					StatiaUtil.openActiBook(activity, aroInfo.linkAddress);
				} else {
					StatiaUtil.openGooglePlay(activity);
				}
			} else {
				StatiaUtil.openLinkAddress(activity, aroInfo, StatiaUtil.getLinkAddress(aroInfo), null);
			}
		}
	}
}
