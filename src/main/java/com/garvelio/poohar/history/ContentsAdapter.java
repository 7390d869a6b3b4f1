/*
 * Binds each entry of activity.contents to a history list row, choosing a full layout when the
 * item's isSaveHistory is "1" and a reduced one otherwise, and fills in date, name, push badge,
 * bell and, for full rows, cover, duration, share button and related link. Rows are recycled
 * through a ViewHolder stored as the view tag. The public fields activity and deleteTreeMap are
 * read while binding and must be assigned before the list first asks for rows, and
 * historyListState is read by every click handler, whose isEdit flag routes a click either to
 * toggling the row in deleteTreeMap or to sharing, opening the link or starting
 * ContentPushListActivity. A bell click records the row position and item so that updataView can
 * later refresh just that row's badge and bell. Cover bitmaps come from a cache or from a
 * ContentCoverTask, with at most one task per aroId tracked in contentCoverTaskMap and none
 * started while isScrolling is true.
 */
package com.garvelio.poohar.history;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.history.entity.HistoryListState;
import com.garvelio.poohar.history.task.ContentCoverTask;
import com.garvelio.poohar.push.ContentPushListActivity;
import com.garvelio.poohar.util.ShareUtil;
import com.garvelio.poohar.util.StatiaUtil;
import com.garvelio.poohar.util.TextUtil;
import com.garvelio.poohar.util.TimeUtil;

import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ContentsAdapter extends BaseListAdapter {

	/**
	 * Source of the contents list, resources, DAO context and dialogs; getCount dereferences it,
	 * so it must be set before the adapter is attached.
	 */
	public HistoryFragmentActivity activity;

	/**
	 * isEdit decides edit or browse handling in every click listener; isShare is only ever set to
	 * true by this adapter, blocking further shares until something else clears it.
	 */
	public HistoryListState historyListState;

	// 削除対象コンテンツを含むTreeMap
	public TreeMap<String, View> deleteTreeMap;

	// listviewのスクロールフラグ
	public boolean isScrolling;

	/**
	 * Item whose bell was last clicked, read by updataView; null until the first bell click.
	 */
	private AroInfo aroInfoClick;

	/**
	 * List position of the last bell click, compared against the visible range in updataView.
	 */
	private int clickPosition;

	// viewのタイプ
	private final int ITEM_TYPE_HAVE_IMAGE = 0;
	/**
	 * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1, as
	 * ListView requires.
	 */
	private final int ITEM_TYPE_NO_INMAGE = 1;

	// 非同期タスクマップ
	private ConcurrentHashMap<String, ContentCoverTask> contentCoverTaskMap;

	public ContentsAdapter() {
		// Only the task map is created here; the public fields are left for the owner to fill.
		contentCoverTaskMap = new ConcurrentHashMap<String, ContentCoverTask>();
	}

	@Override
	public int getItemViewType(int position) {
		final AroInfo aroInfo = getItem(position);

		// TextUtils.equals accepts null, so a null or any value other than "1" yields the reduced
		// row type.
		if (TextUtils.equals(aroInfo.isSaveHistory, "1")) {
			return ITEM_TYPE_HAVE_IMAGE;
		} else {
			return ITEM_TYPE_NO_INMAGE;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return so recycled views
		// are handed back per layout.
		return 2;
	}

	@Override
	public int getCount() {
		// A null contents list shows an empty list rather than failing.
		return activity.contents != null ? activity.contents.size() : 0;
	}

	@Override
	public AroInfo getItem(int position) {
		// The null branch is not reached by ListView because getCount is then 0.
		return activity.contents != null ? activity.contents.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id, so ids shift when items are inserted or removed.
		return position;
	}

	/**
	 * Full row for saved-history items. Besides setting views it writes unreadPushCount and
	 * sendFlag from AroDao back into the AroInfo on every bind, so the item carries the latest
	 * stored values; covers are text for aroType "1" and image otherwise.
	 */
	private void setHistoryIsRemainView(final AroInfo aroInfo, View convertView, ViewGroup parent, final ViewHolder viewHolder, final View view, final int position) {
		// 不要な秒を除いて日時を取得
		final String lastPlayTime = TimeUtil.getTimeExceptSec(aroInfo.lastPlayTime);

		// 日時表示
		viewHolder.imageDateTV.setText(lastPlayTime);

		// コンテンツ名称表示
		viewHolder.imageNameTV.setText(aroInfo.aroName + "　");

		// 動画再生時間を取得
		final String hmsDuration = aroInfo.duration;

		// 動画再生時間をフォーマットして取得
		final String msDuration = TimeUtil.HMS2MS(hmsDuration);

		// 動画再生時間を表示
		viewHolder.durationTV.setText(msDuration);

		// 未読プッシュ数取得
		aroInfo.unreadPushCount = AroDao.getInstance(activity).getUnreadPushCount(aroInfo.aroId);

		// 履歴供給フラグ取得、プッシュの供給状態を取得
		aroInfo.sendFlag = AroDao.getInstance(activity).getAroSendFlag(aroInfo.aroId);

		// サムネイル表示
		if (TextUtils.equals(aroInfo.aroType, "1")) {
			// サムネイルに文字を表示する場合
			showConverTV(viewHolder, aroInfo);
		} else {
			// サムネイルに画像を表示する場合
			showConverIV(viewHolder, aroInfo);
		}

		// 映像上影を非表示処理を行う
		if (TextUtils.equals(aroInfo.aroType, "6") || TextUtils.equals(aroInfo.aroType, "1") || TextUtils.equals(aroInfo.aroType, "9")) {
			// 映像上影を非表示
			viewHolder.shadowIV.setVisibility(View.GONE);
		} else {
			// 映像上影を表示
			viewHolder.shadowIV.setVisibility(View.VISIBLE);
		}

		// 動画再生時間を設定
		if (TextUtils.equals(aroInfo.aroType, "5") || TextUtils.equals(aroInfo.aroType, "100")) {
			// 動画再生時間を表示
			viewHolder.durationTV.setVisibility(View.VISIBLE);
		} else {
			// 動画再生時間を非表示
			viewHolder.durationTV.setVisibility(View.GONE);
		}

		// 編集モード
		if (deleteTreeMap.containsKey(aroInfo.aroId)) {
			// Rows whose aroId is in deleteTreeMap show the delete flag and mask; both branches
			// set visibility because the view may be recycled from a selected row.
			viewHolder.deleteFlagIV.setVisibility(View.VISIBLE);
			viewHolder.coverMask.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteFlagIV.setVisibility(View.GONE);
			viewHolder.coverMask.setVisibility(View.GONE);
		}

		// 公開フラグ判定
		if (TextUtils.equals(aroInfo.isPublic, "1") && TextUtils.equals(aroInfo.isShare, "1")) {
			// 共有ボタン表示
			viewHolder.shareBtn.setEnabled(true);

			// ボタンイメージ設定
			viewHolder.shareBtn.setBackgroundResource(R.drawable.btn_share_style);

			// 共有ボタン表示
			viewHolder.shareBtn.setVisibility(View.VISIBLE);

			// 共有ボタン押下
			setShareOnClickListener(viewHolder, aroInfo, view);
		} else {
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			viewHolder.shareBtn.setVisibility(View.INVISIBLE);
		}

		// プッシュ数を表示
		if (TextUtils.equals(aroInfo.pushCount, "0")) {
			// With pushCount "0" neither bell nor badge is shown, whatever the unread count.
			viewHolder.pushNumTV.setVisibility(View.GONE);
			viewHolder.pushBellBtn.setVisibility(View.GONE);
		} else {
			viewHolder.pushBellBtn.setVisibility(View.VISIBLE);
			if (TextUtils.equals(aroInfo.unreadPushCount, "0")) {
				viewHolder.pushNumTV.setVisibility(View.GONE);
			} else {
				viewHolder.pushNumTV.setVisibility(View.VISIBLE);

				// Counts of 100 or more are shown as "...": "127" becomes "...", "42" stays "42";
				// unreadPushCount must be a decimal integer string here.
				if (Integer.parseInt(aroInfo.unreadPushCount) >= 100) {
					viewHolder.pushNumTV.setText("...");
				} else {
					viewHolder.pushNumTV.setText(aroInfo.unreadPushCount);
				}
			}
		}

		// gps
		if (TextUtils.equals(aroInfo.gps, "1")) {
			viewHolder.historyGps.setVisibility(View.VISIBLE);
		} else {
			viewHolder.historyGps.setVisibility(View.GONE);
		}

		// コンテンツ配信の公開フラグがoffの場合
		if (TextUtils.equals(aroInfo.isDelete, "1")) {
			// プッシュ数表示を non-visible
			viewHolder.pushNumTV.setVisibility(View.GONE);
			// When isDelete is "1" the badge is always hidden; bell visibility is recomputed with
			// the same pushCount test as above, so only the badge changes.
			if (TextUtils.equals(aroInfo.pushCount, "0")) {
				// プッシュ鈴OFF
				viewHolder.pushBellBtn.setVisibility(View.GONE);
			} else {
				// プッシュ鈴ON
				viewHolder.pushBellBtn.setVisibility(View.VISIBLE);
			}
		}

		// ベルボタンを設定
		PushInfo pushInfo = new PushInfo(activity);
		// If the global push switch is off, the bell always uses the not-receive style; only when
		// it is on does the per-item sendFlag "0" pick that style.
		if (pushInfo.getAllPushSendFlag()) {
			if (TextUtils.equals(aroInfo.sendFlag, "0")) {
				viewHolder.pushBellBtn.setBackgroundResource(R.drawable.btn_pushbell_not_recive_style);
			} else {
				viewHolder.pushBellBtn.setBackgroundResource(R.drawable.btn_pushbell_style);
			}
		} else {
			viewHolder.pushBellBtn.setBackgroundResource(R.drawable.btn_pushbell_not_recive_style);
		}

		// 鈴ボタン押下
		setPushOnClickListener(viewHolder, aroInfo, view, position);

		// 関連リンクTextView表示
		final TextView linkContentTV = viewHolder.linkContentTV;
		// 関連リンクタイトルTextView表示
		final TextView linkTitleTV = viewHolder.linkTitleTV;

		// リンクが存在する場合、関連リンクを表示する
		if (TextUtils.isEmpty(aroInfo.linkAddress)) {
			// The null checks let a layout without link views bind; an empty address clears and
			// hides both texts.
			if (linkTitleTV != null) {
				linkTitleTV.setText("");
				linkTitleTV.setVisibility(View.INVISIBLE);
			}
			if (linkContentTV != null) {
				linkContentTV.setText("");
				linkContentTV.setVisibility(View.INVISIBLE);

				// リンクタイトル押下
				setLinkOnClickListener(viewHolder, aroInfo, view);
			}
		} else {
			// 関連リンクタイトル表示
			if (linkTitleTV != null) {
				linkTitleTV.setText(R.string.related_link);
				linkTitleTV.setVisibility(View.VISIBLE);
			}
			if (linkContentTV != null) {
				linkContentTV.setVisibility(View.VISIBLE);
				// 関連リンク表示
				String text = TextUtil.encode(aroInfo.linkAddress);
				// The encoded text is only displayed; the click handler works from
				// aroInfo.linkAddress.
				linkContentTV.setText(text);

				// リンクタイトル押下
				setLinkOnClickListener(viewHolder, aroInfo, view);
			}
		}
	}

	// 履歴保存用フラグ=0の場合の表示
	private void setHistoryNotRemainView(final AroInfo aroInfo, View convertView, ViewGroup parent, final ViewHolder viewHolder, final View view, final int position) {
		// 不要な秒を除いて日時を取得
		final String lastPlayTime = TimeUtil.getTimeExceptSec(aroInfo.lastPlayTime);

		// 日時表示
		viewHolder.imageDateTV.setText(lastPlayTime);

		// コンテンツ名称表示
		viewHolder.imageNameTV.setText(aroInfo.aroName + "　");

		// 未読プッシュ数取得
		aroInfo.unreadPushCount = AroDao.getInstance(activity).getUnreadPushCount(aroInfo.aroId);

		// 履歴供給フラグ取得、プッシュの供給状態を取得
		aroInfo.sendFlag = AroDao.getInstance(activity).getAroSendFlag(aroInfo.aroId);

		// 編集モード
		if (deleteTreeMap.containsKey(aroInfo.aroId)) {
			// Reduced row for items whose isSaveHistory is not "1": no cover, duration, share or
			// link, but the same DAO refresh, selection marks, badge and bell rules as
			// setHistoryIsRemainView.
			viewHolder.deleteFlagIV.setVisibility(View.VISIBLE);
			viewHolder.coverMask.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteFlagIV.setVisibility(View.GONE);
			viewHolder.coverMask.setVisibility(View.GONE);
		}

		// プッシュ数を表示
		if (TextUtils.equals(aroInfo.pushCount, "0")) {
			viewHolder.pushNumTV.setVisibility(View.GONE);
			viewHolder.pushBellBtn.setVisibility(View.GONE);
		} else {
			viewHolder.pushBellBtn.setVisibility(View.VISIBLE);
			if (TextUtils.equals(aroInfo.unreadPushCount, "0")) {
				viewHolder.pushNumTV.setVisibility(View.GONE);
			} else {
				viewHolder.pushNumTV.setVisibility(View.VISIBLE);

				// Same cap: 100 or more unread shows "...".
				if (Integer.parseInt(aroInfo.unreadPushCount) >= 100) {
					viewHolder.pushNumTV.setText("...");
				} else {
					viewHolder.pushNumTV.setText(aroInfo.unreadPushCount);
				}
			}
		}

		// コンテンツ配信の公開フラグがoffの場合
		if (TextUtils.equals(aroInfo.isDelete, "1")) {
			// プッシュ数表示を non-visible
			viewHolder.pushNumTV.setVisibility(View.GONE);
			// isDelete "1" hides the badge and keeps the pushCount-based bell visibility.
			if (TextUtils.equals(aroInfo.pushCount, "0")) {
				// プッシュ鈴OFF
				viewHolder.pushBellBtn.setVisibility(View.GONE);
			} else {
				// プッシュ鈴ON
				viewHolder.pushBellBtn.setVisibility(View.VISIBLE);
			}
		}

		// ベルボタンを設定
		PushInfo pushInfo = new PushInfo(activity);
		// Bell style follows the global push flag first, then sendFlag.
		if (pushInfo.getAllPushSendFlag()) {
			if (TextUtils.equals(aroInfo.sendFlag, "0")) {
				viewHolder.pushBellBtn.setBackgroundResource(R.drawable.btn_pushbell_not_recive_style);
			} else {
				viewHolder.pushBellBtn.setBackgroundResource(R.drawable.btn_pushbell_style);
			}
		} else {
			viewHolder.pushBellBtn.setBackgroundResource(R.drawable.btn_pushbell_not_recive_style);
		}

		// 鈴ボタン押下
		setPushOnClickListener(viewHolder, aroInfo, view, position);
	}

	/**
	 * Picks the layout by view type, reuses convertView unless its holder asks for reinflation,
	 * then binds with the setter matching the item's isSaveHistory.
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// 表示するViewを選択
		View view = null;

		final AroInfo aroInfo = getItem(position);

		// convertViewがnull、またはneedInflateの場合はlayoutをInflateし、それ以外は再利用する

		int viewType = getItemViewType(position);

		ViewHolder viewHolder = null;

		// No view to recycle: inflate the layout for this type and attach a fresh holder through
		// setViewHolder.
		if (convertView == null) {
			switch (viewType) {
			case ITEM_TYPE_HAVE_IMAGE:
				view = LayoutInflater.from(activity).inflate(R.layout.content_item, parent, false);
				setViewHolder(view);
				break;
			case ITEM_TYPE_NO_INMAGE:
				view = LayoutInflater.from(activity).inflate(R.layout.content_notremain_item, parent, false);
				setViewHolder(view);
				break;
			}
		} else {
			// ListView only passes back a view of the same type, so the tag is a holder built for
			// this layout; needInflate is set false by setViewHolder, so only code outside this
			// adapter can force reinflation here.
			switch (viewType) {
			case ITEM_TYPE_HAVE_IMAGE:
				viewHolder = (ViewHolder) convertView.getTag();
				if (viewHolder.needInflate) {
					view = LayoutInflater.from(activity).inflate(R.layout.content_item, parent, false);
					setViewHolder(view);
				} else {
					view = convertView;
				}
				break;
			case ITEM_TYPE_NO_INMAGE:
				viewHolder = (ViewHolder) convertView.getTag();
				if (viewHolder.needInflate) {
					view = LayoutInflater.from(activity).inflate(R.layout.content_notremain_item, parent, false);
					setViewHolder(view);
				} else {
					view = convertView;
				}
				break;
			}
		}

		// Whichever branch ran, the tag now holds a holder created by setViewHolder.
		viewHolder = (ViewHolder) view.getTag();

		// Same test as getItemViewType, so the binder always matches the layout just chosen.
		if (TextUtils.equals(aroInfo.isSaveHistory, "1")) {
			setHistoryIsRemainView(aroInfo, convertView, parent, viewHolder, view, position);
		} else {
			setHistoryNotRemainView(aroInfo, convertView, parent, viewHolder, view, position);
		}

		return view;
	}

	// ContentPushListActivityから戻ってきた時に、鈴のバッジを更新する
	public void updataView(ListView listView) {
		// 可視範囲の最初のItemのposition
		int visibleFirstPosi = listView.getFirstVisiblePosition();
		// 可視範囲の最後のItemのposition
		int visibleLastPosi = listView.getLastVisiblePosition();
		// Only a visible row is touched; getChildAt is relative to the first visible row, e.g.
		// first visible 5 and clickPosition 7 gives child 2. Rows off screen get fresh DAO values
		// on their next getView.
		if (clickPosition >= visibleFirstPosi && clickPosition <= visibleLastPosi) {
			// 現在の可視範囲内にあるViewの取得
			View view = listView.getChildAt(clickPosition - visibleFirstPosi);
			ViewHolder holder = (ViewHolder) view.getTag();

			// Reads the DAO for the item saved by the last bell click, so a bell click must have
			// happened first; only the views change, not the AroInfo fields.
			String unreadPushCount = AroDao.getInstance(activity).getUnreadPushCount(aroInfoClick.aroId);

			// バッジ数字表示
			if (TextUtils.equals(unreadPushCount, "0")) {
				holder.pushNumTV.setVisibility(View.GONE);
			} else {
				holder.pushNumTV.setVisibility(View.VISIBLE);
				// Same 100 cap as in binding.
				holder.pushNumTV.setText(Integer.parseInt(unreadPushCount) >= 100 ? "..." : unreadPushCount);
			}

			// 履歴供給フラグ取得、プッシュの供給状態を取得
			String aroSendFlag = AroDao.getInstance(activity).getAroSendFlag(aroInfoClick.aroId);

			// 鈴イメージ設定
			PushInfo pushInfo = new PushInfo(activity);
			// Same bell style rule as in binding, using the freshly read sendFlag.
			if (pushInfo.getAllPushSendFlag()) {
				if (TextUtils.equals(aroSendFlag, "0")) {
					holder.pushBellBtn.setBackgroundResource(R.drawable.btn_pushbell_not_recive_style);
				} else {
					holder.pushBellBtn.setBackgroundResource(R.drawable.btn_pushbell_style);
				}
			} else {
				holder.pushBellBtn.setBackgroundResource(R.drawable.btn_pushbell_not_recive_style);
			}
		}
	}

	/*
	 * 編集モード時の処理設定
	 */
	private void onShareBtnClickedInEditMode(final ViewHolder viewHolder, String aroId, View view) {
		// Toggles the row's selection: a present aroId is removed and its marks hidden, an absent
		// one is stored with its row view and marked. Share, link and bell clicks all lead here in
		// edit mode.
		if (deleteTreeMap.containsKey(aroId)) {
			deleteTreeMap.remove(aroId);

			viewHolder.deleteFlagIV.setVisibility(View.GONE);
			viewHolder.coverMask.setVisibility(View.GONE);
		} else {
			deleteTreeMap.put(aroId, view);

			viewHolder.deleteFlagIV.setVisibility(View.VISIBLE);
			viewHolder.coverMask.setVisibility(View.VISIBLE);
		}

		// The activity's delete button is enabled exactly when at least one row is selected.
		if (deleteTreeMap.isEmpty()) {
			activity.setDeleteBtnDisable();
		} else {
			activity.setDeleteBtnEnable();
		}
	}

	/*
	 * weblinkヘッダー取得(sns表示文字列 + webリンク)
	 */
	private String getShareWebLink(AroInfo aroInfo) {
		// The first line is snsMessage, or an ideographic space (U+3000) when it is empty, ended
		// by CRLF; then linkAddress if non-empty. snsMessage "Hi" with linkAddress "x" gives
		// "Hi\r\nx".
		String shareMessage = "";

		// sns表示文字列を取得
		if (!TextUtils.isEmpty(aroInfo.snsMessage)) {
			shareMessage += aroInfo.snsMessage + "\r\n";
		} else {
			shareMessage += "\u3000\r\n";
		}

		// リンクアドレス
		if (!TextUtils.isEmpty(aroInfo.linkAddress)) {
			shareMessage += aroInfo.linkAddress;
		}

		return shareMessage;
	}

	/*
	 * コンテンツヘッダー取得(sns表示文字列 + コンテンツURL)
	 */
	private String getShareMessage(AroInfo aroInfo) {
		// Same first line as getShareWebLink, followed by aroURL when non-empty.
		String shareMessage = "";

		// sns表示文字列を取得
		if (!TextUtils.isEmpty(aroInfo.snsMessage)) {
			shareMessage += aroInfo.snsMessage + "\r\n";
		} else {
			shareMessage += "\u3000\r\n";
		}

		if (!TextUtils.isEmpty(aroInfo.aroURL)) {
			shareMessage += aroInfo.aroURL;
		}

		return shareMessage;
	}

	/*
	 * Textヘッダー取得(sns表示文字列 + 表示テキスト)
	 */
	private String getShareText(AroInfo aroInfo) {
		// Same first line, followed by displayText when non-empty.
		String shareMessage = "";

		// sns表示文字列を取得
		if (!TextUtils.isEmpty(aroInfo.snsMessage)) {
			shareMessage += aroInfo.snsMessage + "\r\n";
		} else {
			shareMessage += "\u3000\r\n";
		}

		if (!TextUtils.isEmpty(aroInfo.displayText)) {
			shareMessage += aroInfo.displayText;
		}

		return shareMessage;
	}

	/*
	 * シェア対象コンテンツを選択した場合の処理
	 */
	private void onShareBtnClickedInBrowseMode(AroInfo aroInfo) {
		// Only runs while isShare is false and sets it at once, so repeated taps do nothing; a
		// screen name is reported before the share sheet opens.
		if (!historyListState.isShare) {
			// シェアフラグを変更
			historyListState.isShare = true;

			AppApplication application = (AppApplication) activity.getApplication();
			application.sendSceenName(activity.getResources().getString(R.string.screen_name_share));

			// シェア内容
			String shareMessage = "";
			// aroType "1" shares displayText, "9" shares linkAddress, any other type shares
			// aroURL.
			if (TextUtils.equals(aroInfo.aroType, "1")) {
				shareMessage = getShareText(aroInfo);
			} else if (TextUtils.equals(aroInfo.aroType, "9")) {
				shareMessage = getShareWebLink(aroInfo);
			} else {
				shareMessage = getShareMessage(aroInfo);
			}

			ShareUtil.shareText(activity, shareMessage);
		}
	}

	/**
	 * Looks up every child view once per inflation; a view missing from a layout leaves its field
	 * null, which is why some binders check for null.
	 */
	private void setViewHolder(View view) {
		// 履歴の要素を解析
		final ViewHolder viewHolder = new ViewHolder();

		// 日付
		viewHolder.imageDateTV = (TextView) view.findViewById(R.id.tvDate);
		// 名称
		viewHolder.imageNameTV = (TextView) view.findViewById(R.id.tvName);
		// 動画再生時間
		viewHolder.durationTV = (TextView) view.findViewById(R.id.tv_video_duration);
		// シェアボタン
		viewHolder.shareBtn = (Button) view.findViewById(R.id.share_button);
		// サムネイルImageView
		viewHolder.coverIV = (ImageView) view.findViewById(R.id.iv_cover);
		// サムネイルTextView
		viewHolder.coverTV = (TextView) view.findViewById(R.id.tv_cover);
		// 削除フラグ
		viewHolder.deleteFlagIV = (ImageView) view.findViewById(R.id.iv_delete_flag);
		// 関連リンクタイトルtextview
		viewHolder.linkTitleTV = (TextView) view.findViewById(R.id.tv_link_title);
		// 関連リンクtextview
		viewHolder.linkContentTV = (TextView) view.findViewById(R.id.tv_link_content);
		// マスク画像
		viewHolder.coverMask = view.findViewById(R.id.video_cover_mask);
		// 映像上影
		viewHolder.shadowIV = (ImageView) view.findViewById(R.id.shadow_image_view);
		// Push通知
		viewHolder.pushBellBtn = (Button) view.findViewById(R.id.push_bell_button);
		// 未読Push数
		viewHolder.pushNumTV = (TextView) view.findViewById(R.id.push_num_tv);
		// gps
		viewHolder.historyGps = (ImageView) view.findViewById(R.id.history_gps_image);

		// 再利用可能viewフラグをfalseに設定
		viewHolder.needInflate = false;

		// The holder rides on the view so getView and updataView can recover it through getTag.
		view.setTag(viewHolder);
	}

	/*
	 * リンク押下処理
	 */
	private void setLinkOnClickListener(final ViewHolder viewHolder, final AroInfo aroInfo, final View view) {
		// A new listener is attached on every bind, replacing the previous row's, so the captured
		// aroInfo always matches the current item.
		viewHolder.linkContentTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode toggles selection; otherwise a non-empty link that isActiBook accepts
				// opens that app or, if it is absent, the store page, and any other link goes to
				// openLinkAddress.
				if (historyListState.isEdit) {
					// 編集モード時
					onShareBtnClickedInEditMode(viewHolder, aroInfo.aroId, view);
				} else {
					String linkAddress = aroInfo.linkAddress;
					// リンクが存在する場合
					if (!TextUtils.isEmpty(linkAddress)) {
						// ActiBookチェック
						if (StatiaUtil.isActiBook(linkAddress)) {
							// 端末にActiBookがインストールされている場合
							if (StatiaUtil.isActiBookInstalled(activity)) {
								// ActiBookを起動
								StatiaUtil.openActiBook(activity, linkAddress);
							} else {
								// ActiBookダウンロードGoogleplayを開く
								StatiaUtil.openGooglePlay(activity);
							}
						} else {
							// リンク開く
							StatiaUtil.openLinkAddress(activity, aroInfo, StatiaUtil.getLinkAddress(aroInfo), viewHolder.linkContentTV);
						}
					}
				}
			}
		});
	}

	/*
	 * シエア押下処理
	 */
	private void setShareOnClickListener(final ViewHolder viewHolder, final AroInfo aroInfo, final View view) {
		// Rebound on each bind like the link listener so the captured item stays current.
		viewHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (historyListState.isEdit) {
					// 編集モード時
					onShareBtnClickedInEditMode(viewHolder, aroInfo.aroId, view);
				} else {
					// In browse mode sharing is skipped for items whose isSaveHistory is "0".
					if (!TextUtils.equals(aroInfo.isSaveHistory, "0")) {
						// ブラウズモード時
						onShareBtnClickedInBrowseMode(aroInfo);
					}
				}
			}
		});
	}

	/*
	 * 鈴押下処理
	 */
	private void setPushOnClickListener(final ViewHolder viewHolder, final AroInfo aroInfo, final View view, final int position) {
		// One listener serves both the bell and the badge, so either opens the push list.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (historyListState.isEdit) {
					// 編集モード時
					onShareBtnClickedInEditMode(viewHolder, aroInfo.aroId, view);
				} else {
					// コンテンツ配信の公開フラグがoffの場合
					if (TextUtils.equals(aroInfo.isDelete, "1")) {
						// Items flagged isDelete "1" show a dialog instead of the push list.
						activity.showContentsNotPublicDialog();
					} else {
						// ブラウズモード時
						clickPosition = position;
						// Saving the row and item lets updataView refresh this row when the push
						// list activity returns; request code 11 identifies that result.
						aroInfoClick = aroInfo;
						Intent intent = new Intent();
						intent.setClass(activity, ContentPushListActivity.class);
						intent.putExtra("ARO_ID", aroInfo.aroId);
						activity.startActivityForResult(intent, 11);
						// Zero resources turn off the transition animation.
						activity.overridePendingTransition(0, 0);
					}
				}

			}
		};

		viewHolder.pushBellBtn.setOnClickListener(onClickListener);

		// The badge shares the bell's listener.
		viewHolder.pushNumTV.setOnClickListener(onClickListener);
	}

	/*
	 * サムネイルImageView表示
	 */
	private void showConverIV(final ViewHolder viewHolder, final AroInfo aroInfo) {
		// 文字列を非表示
		if (viewHolder.coverTV != null) {
			// Image cover: hides the text cover and resets the image to the placeholder so a
			// recycled row does not keep the previous row's bitmap.
			viewHolder.coverTV.setVisibility(View.GONE);
		}

		// 画像タイプ表示
		viewHolder.coverIV.setImageResource(R.drawable.thumb_noimage);

		// 画像を表示
		viewHolder.coverIV.setVisibility(View.VISIBLE);

		// 画像タグ設定
		viewHolder.coverIV.setTag(aroInfo.aroId);

		// aroType = 100, 4, 6, 5の場合、サムネイルを表示
		if (TextUtils.equals(aroInfo.aroType, "100") || TextUtils.equals(aroInfo.aroType, "4") || TextUtils.equals(aroInfo.aroType, "6") || TextUtils.equals(aroInfo.aroType, "5")) {
			// aroType "100", "4", "6" and "5" use thumbnailURL; without one, "5" shows its
			// drawable on black and the others the placeholder on a transparent background; with
			// one, the bitmap is loaded.
			final String thumbUrl = aroInfo.thumbnailURL;
			if (TextUtils.isEmpty(thumbUrl)) {
				// aroType = 5の場合、背景を黒にする
				if (TextUtils.equals(aroInfo.aroType, "5")) {
					viewHolder.coverIV.setBackgroundColor(Color.BLACK);
					viewHolder.coverIV.setImageResource(R.drawable.thumbnail_sound_transeparent2x);
				} else {
					viewHolder.coverIV.setBackgroundColor(Color.TRANSPARENT);
					viewHolder.coverIV.setImageResource(R.drawable.thumb_noimage);
				}
			} else {
				// 非同期タスクを起動
				asyncTaskGetThumbnail(aroInfo, viewHolder);
			}
		} else if (TextUtils.equals(aroInfo.aroType, "9")) {
			// aroType "9" shows a grey (224, 224, 224) background and a drawable chosen by
			// isActiBook; other types keep the placeholder.
			viewHolder.coverIV.setBackgroundColor(Color.rgb(224, 224, 224));
			if (StatiaUtil.isActiBook(aroInfo.linkAddress)) {
				viewHolder.coverIV.setImageResource(R.drawable.thumbnail_actibook_transeparent2x);
			} else {
				viewHolder.coverIV.setImageResource(R.drawable.thumbnail_web_transeparent2x);
			}
		}
	}

	/*
	 * サムネイル非同期処理実施
	 */
	private void asyncTaskGetThumbnail(final AroInfo aroInfo, final ViewHolder viewHolder) {
		// キャッシュからサムネイルイメージを取得
		Bitmap bitmap = getBitmap(aroInfo.aroId);

		// キャッシュ中にサムネイルがあれば、それを表示
		if (bitmap != null) {
			// Cache hit: shown at once, no task started.
			viewHolder.coverIV.setImageBitmap(bitmap);

		} else {
			// Map中に同じaroId非同期タスクが存在している場合は、新規タスクを作成しない
			if (!contentCoverTaskMap.containsKey(aroInfo.aroId)) {
				// ListViewがスクラール中ではない場合
				if (!isScrolling) {
					// 非同期タスクで画像をダウンロードする
					ContentCoverTask coverTask = new ContentCoverTask();
					coverTask.aroInfo = aroInfo;
					coverTask.coverIV = viewHolder.coverIV;
					coverTask.activity = activity;
					coverTask.contentsAdapter = this;
					coverTask.taskMap = contentCoverTaskMap;
					// A task starts only if none is tracked for this aroId and the list is not
					// scrolling; otherwise the placeholder stays until a later bind. The task gets
					// the map and adapter references.
					coverTask.execute();

					// Map保存
					contentCoverTaskMap.put(aroInfo.aroId, coverTask);
				}
			}
		}
	}

	/*
	 * サムネイルTextView表示
	 */
	private void showConverTV(final ViewHolder viewHolder, final AroInfo aroInfo) {
		// 画像を非表示
		viewHolder.coverIV.setVisibility(View.GONE);

		// 文字列を表示
		viewHolder.coverTV.setVisibility(View.VISIBLE);
		// テキストタグ設定
		viewHolder.coverTV.setTag(aroInfo.aroId);

		// 文字列を設定
		viewHolder.coverTV.setText(aroInfo.displayText);
		// 文字列行見る
		viewHolder.coverTV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Line count is only known after layout, so truncation waits for the global layout
			// pass.
			@Override
			public void onGlobalLayout() {

				// 最大行取得
				int maxLineCount = getMaxLineCount();
				if (viewHolder.coverTV.getLineCount() > maxLineCount) {
					// 最大行の末尾位置を取得
					int lineEndIndex = viewHolder.coverTV.getLayout().getLineEnd(maxLineCount - 1);
					// ...追加
					String text = viewHolder.coverTV.getText().subSequence(0, lineEndIndex - 3) + "...";
					viewHolder.coverTV.setText(text);
				}
				// Removing the listener makes truncation run once, so the setText above does not
				// trigger it again.
				viewHolder.coverTV.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/*
	 * テキスト型サムネイルの最大行数を取得(xlarge端末は10行、それ以外は8行)
	 */
	private int getMaxLineCount() {
		Resources resources = activity.getResources();
		int screenLayout = resources.getConfiguration().screenLayout;
		// Screen size bits are masked out of screenLayout; extra-large screens allow 10 lines, all
		// others 8.
		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return 10;
		} else {
			return 8;
		}
	}
}
