/*
 * Hosts the history screen: two list fragments share one container, and the segment buttons hide
 * one and show the other, while edit mode, the delete button and the filter dialog act on
 * whichever is shown. The fragments reach shared state through getHistoryListState (edit and share
 * flags), getSnapshotList and the aroList and contents fields, and call back to enable or disable
 * the delete button. One dialog field holds whichever dialog is open, so the filter and not-public
 * dialogs never open at the same time. Result codes from screens opened from the lists decide
 * whether this screen closes or refreshes its contents, and bottom-bar taps start other sections.
 */
package com.garvelio.poohar.history;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseFragmentActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.entity.Snapshot;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.history.entity.HistoryListState;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.setting.mobile.MobileSettingActivity;
import com.garvelio.poohar.setting.pad.PadSettingActivity;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.util.DialogUtil;

import java.util.ArrayList;

/**
 * History screen: the contents list and the snapshot list behind a segment switch, with the
 * contents filter, edit mode with delete, and the bottom bar.
 */
public class HistoryFragmentActivity extends BaseFragmentActivity implements BottomBar.OnBottonBarClickListener {

	/** The contents as loaded (aroList) and as shown (contents); GetAroInfoTask sets both. */
	public ArrayList<AroInfo> aroList;
	/**
	 * The filtered subset of aroList that the contents list shows.
	 */
	public ArrayList<AroInfo> contents;

	private AppApplication application;
	private SettingInfo settingInfo;
	/**
	 * Handed to the fragments by reference, so a flag set here is seen by them at once.
	 */
	private HistoryListState historyListState = new HistoryListState();
	private ContentListFragment contentListFragment;
	private ImageListFragment imageListFragment;
	/**
	 * Chooses which fragment the delete button addresses and which screen name edit mode reports.
	 */
	private boolean isImageList;

	private Button videoButton;
	private Button imageButton;
	private Button filterButton;
	private TextView editTV;
	private TextView finishTV;
	private Button deleteBtn;
	private BottomBar bottomBar;
	/**
	 * Null when no dialog is open; dismissDialog resets it, and both dialogs open only while it is
	 * null.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_fragment);
		application = (AppApplication) getApplication();
		settingInfo = new SettingInfo(this);

		videoButton = (Button) findViewById(R.id.video_button);
		imageButton = (Button) findViewById(R.id.image_button);
		filterButton = (Button) findViewById(R.id.filter);
		editTV = (TextView) findViewById(R.id.edit);
		finishTV = (TextView) findViewById(R.id.finish_tv);
		deleteBtn = (Button) findViewById(R.id.delete_btn);
		bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
		// Bottom-bar taps arrive at the onClick...Btn methods below.
		bottomBar.onBottonBarClickListener = this;

		// Both lists live in one container; the segment switch shows one and hides the other.
		contentListFragment = new ContentListFragment();
		imageListFragment = new ImageListFragment();
		// Both are added at once, so switching later is only show and hide and each fragment keeps
		// its state; the image list starts hidden.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.item_detail_container, contentListFragment)
				.add(R.id.item_detail_container, imageListFragment)
				.hide(imageListFragment).commit();

		videoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(false);
			}
		});
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(true);
			}
		});
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterDialog();
			}
		});
		editTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEdit(true);
			}
		});
		finishTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEdit(false);
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isImageList) {
					imageListFragment.showDeleteDialog();
				} else {
					contentListFragment.showDeleteDialog();
				}
			}
		});
		// Runs after both fragments exist, since setEdit(false) calls clearDeleteFlag on each.
		setEdit(false);
		showList(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings may have changed the language while away, so it is applied on each return.
		settingInfo.updateLanguage();
		bottomBar.setHistoryBtnLight();
		// The adapters set isShare when they open the share chooser; back here a share may start again.
		historyListState.isShare = false;
	}

	public HistoryListState getHistoryListState() {
		return historyListState;
	}

	public ArrayList<Snapshot> getSnapshotList() {
		// Queried from the DAO on every call, not cached here.
		return SnapshotDao.getInstance(this).queryAll();
	}

	public void refreshImageListFragment() {
		imageListFragment.refreshUI();
	}

	public void setDeleteBtnEnable() {
		deleteBtn.setEnabled(true);
	}

	public void setDeleteBtnDisable() {
		deleteBtn.setEnabled(false);
	}

	private void showList(boolean isImage) {
		isImageList = isImage;
		// Switching lists always leaves edit mode, clearing pending delete marks in both lists.
		setEdit(false);
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (isImage) {
			fragmentManager.beginTransaction().hide(contentListFragment).show(imageListFragment).commit();
			// Reloaded each time it is shown, so snapshots added since the last visit appear.
			imageListFragment.refreshUI();
		} else {
			fragmentManager.beginTransaction().hide(imageListFragment).show(contentListFragment).commit();
		}
		videoButton.setBackgroundResource(isImage ? R.drawable.video_segment_off : R.drawable.video_segment_on);
		imageButton.setBackgroundResource(isImage ? R.drawable.image_segment_on : R.drawable.image_segment_off);
		// The filter applies only to the contents list.
		filterButton.setVisibility(isImage ? View.GONE : View.VISIBLE);
	}

	private void setEdit(boolean isEdit) {
		historyListState.isEdit = isEdit;
		editTV.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		finishTV.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		deleteBtn.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		bottomBar.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		// Disabled on entering and on leaving edit mode; the fragments enable it through
		// setDeleteBtnEnable.
		setDeleteBtnDisable();
		if (isEdit) {
			// Reports the edit view's screen name, chosen by which list is shown.
			application.sendSceenName(getString(isImageList ? R.string.screen_name_screen_shot_list_edit
					: R.string.screen_name_contents_list_edit));
		} else {
			contentListFragment.clearDeleteFlag();
			imageListFragment.clearDeleteFlag();
		}
	}

	private void showFilterDialog() {
		// A tap while any dialog is open does nothing.
		if (dialog == null) {
			dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.history_filter_dialog);
			setFilterListener(R.id.history_all_tv, AppConstants.HISTORY_ALL);
			setFilterListener(R.id.history_remain_tv, AppConstants.HISTORY_REMAIN);
			setFilterListener(R.id.history_no_remain_tv, AppConstants.HISTORY_NOT_REMAIN);
			// The cancel row passes null, so it only closes the dialog.
			setFilterListener(R.id.history_cancel, null);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
					// Closing through dismissDialog also clears the field; a plain back-key cancel
					// would leave it set and keep both dialogs from opening again.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dismissDialog();
						return true;
					}
					return false;
				}
			});
			dialog.show();
		}
	}

	/** A null filter only closes the dialog; any other is saved and the contents are loaded again. */
	private void setFilterListener(int id, final String filter) {
		dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closed first, so the dialog is gone before the list is rebuilt.
				dismissDialog();
				if (filter != null) {
					new PushInfo(HistoryFragmentActivity.this).saveHistoryFilter(filter);
					// a new fragment runs GetAroInfoTask again, which applies the filter
					ContentListFragment fragment = new ContentListFragment();
					// The filter is already saved when the new fragment starts; the field is
					// repointed so delete, edit and result handling reach the new fragment.
					getSupportFragmentManager().beginTransaction().remove(contentListFragment)
							.add(R.id.item_detail_container, fragment).commit();
					contentListFragment = fragment;
				}
			}
		});
	}

	private void dismissDialog() {
		// Does nothing when no dialog is open, so both the button and the back key may call it.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void showContentsNotPublicDialog() {
		// Skipped while another dialog is open.
		if (dialog == null) {
			dialog = DialogUtil.createMessageDialog(this, null, getString(R.string.CONTENTS_WAS_OPENNED_END_DESC),
					getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							dismissDialog();
						}
					}, Color.WHITE);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dismissDialog();
						return true;
					}
					return false;
				}
			});
			// Only OK or the back key closes it, both through dismissDialog.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * Details (9), snapshots (3), a content's pushes (11) and the in-app browser (4) answer 101 when
	 * the user left for another section, and the push list 105 when its read state changed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 101) {
			// Closes without an animation so the next section appears directly.
			finish();
			overridePendingTransition(0, 0);
		} else if (resultCode == 105) {
			// 105 reloads the contents list to show the new read state.
			contentListFragment.UpdateView();
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves the history screen without an animation.
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickHistoryBtn() {
	}

	@Override
	public void onClickScanBtn() {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickNewsBtn() {
		Intent intent = new Intent();
		intent.setClass(this, NewsActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickSettingBtn() {
		Intent intent = new Intent();
		// deviceType 1 opens the mobile settings; any other value opens the pad settings.
		if (application.deviceType != 1) {
			intent.setClass(this, PadSettingActivity.class);
		} else {
			intent.setClass(this, MobileSettingActivity.class);
		}
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickPushBtn() {
		Intent intent = new Intent();
		intent.setClass(this, PushListActivity.class);
		// This screen is not finished, so leaving the push list returns here.
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
}
