package com.garvelio.poohar.push;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.activity.manager.AppActivityManager;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.task.GetPushInfoTask;
import com.garvelio.poohar.setting.mobile.MobileSettingActivity;
import com.garvelio.poohar.setting.pad.PadSettingActivity;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.util.DialogUtil;
import com.garvelio.poohar.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class PushListActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener, AbsListView.OnScrollListener{
	
	private AppApplication application;
	private ListView listView;
	private ProgressBar progressBar;
	private View listFootView;
	private FrameLayout footerLayoutHolder;
	private Dialog dialog;
	private BottomBar bottomBar;
	private List<PushInfo> pushList;
	private PushInfo pushInfo;
	private GetPushInfoTask getPushInfoTask;
	private PushListAdapter pushListAdapter;
	private View pushListMask;
	
	private String isNextPage="";
	private String selectTime="";
	
	private int page;
	private int pageNum;
	private boolean isOnPause;
	private boolean isLastItem;
	public boolean isLoading;
	
	public Handler handler;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_list);
		
		initParams();
		
		initViews();
		
		initListener();
		
		if(!NetworkUtil.isConnected(this)){
			showNoNetwork();
		}else{
			loadPushListData();
		}
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		isOnPause = false;
		
		application.sendSceenName(getResources().getString(R.string.allpushes_activity));
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		isOnPause = true;
	}
	
	
	private void initViews() {
		
		//bottom bar init
		bottomBar= (BottomBar) findViewById(R.id.bottom_bar);
		bottomBar.onBottonBarClickListener=this;

		//push List init
		pushList=new ArrayList<PushInfo>();
		listView = (ListView) findViewById(R.id.push_list_view);
		listView.setOnScrollListener(this);	
		
		listFootView= LayoutInflater.from(this).inflate(R.layout.listview_foot_view, null);
		footerLayoutHolder = new FrameLayout(this);
		footerLayoutHolder.addView(listFootView, 0,new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		listView.addFooterView(footerLayoutHolder);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		pushListMask = findViewById(R.id.push_list_mask);
		
	}

	private void initParams() {
		
		application = (AppApplication) getApplication();
		pushInfo = new PushInfo(PushListActivity.this);
		pageNum=30;
		page=1;
		
		//Handler
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				if (!isOnPause) {
					showTryAgainDialog();
				}
			}
		};
	}

	private void initListener() {
		
		pushListMask.setOnTouchListener(
				new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener(){
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// 页脚不是推送条目
						if (position >= pushList.size()) {
							return;
						}
						String pushId=pushList.get(position).pushId;
						String aroId=pushList.get(position).aroId;
						
						Intent intent = new Intent(PushListActivity.this, PushDetailActivity.class);
						intent.putExtra("PUSH_ID", pushId);
						intent.putExtra("ARO_ID", aroId);
						intent.putExtra("FROM_ACTIVITY", "pushListActivity");
		        		startActivityForResult(intent,12);
		        		overridePendingTransition(0, 0);
		        		
		        		TextView pushTitleTV = (TextView) view.findViewById(R.id.push_title_tv);
		        		pushTitleTV.setTextColor(Color.rgb(51, 51, 51));
						pushTitleTV.getPaint().setFakeBoldText(false);
						view.findViewById(R.id.red_triangle).setVisibility(View.GONE);
		        		
						if (TextUtils.equals(pushList.get(position).pushStatus, "0")) {
							pushList.get(position).pushStatus = "1";
							
							String count = AroDao.getInstance(getApplicationContext()).getUnreadPushCount(aroId);
							try {
								count = Integer.toString((Integer.parseInt(count)-1));
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							AroDao.getInstance(getApplicationContext()).setUnreadPushCount(aroId, count);
						}
					}
					
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 104:
			finish();
			break;

		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		bottomBar.setPushBtnLight();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		if (getPushInfoTask != null) {
			getPushInfoTask.onCancelled();
		}
	}
	
	/*
	 *init push list data 
	 */
	private void loadPushListData(){
			
		getPushInfoTask = new GetPushInfoTask();
		getPushInfoTask.pushListActivity=PushListActivity.this;
		getPushInfoTask.pushHomeUrl= pushInfo.getPushHomeUrl();
		getPushInfoTask.deviceId= pushInfo.getDeviceID();
		getPushInfoTask.selectTime = selectTime.replace(" ", "_");
		getPushInfoTask.page=page;
		getPushInfoTask.pageNum=pageNum;
		getPushInfoTask.progressBar = progressBar;
		getPushInfoTask.pushListMask = pushListMask;
		getPushInfoTask.execute();
	}
	
	public void udatePushList(ArrayList<PushInfo> pushList, String isNextPage) {
		
		this.isNextPage = isNextPage;
		
		this.pushList.addAll(pushList);
		pushListAdapter.notifyDataSetChanged();
		
		page++;
	}

	public void initPushList(ArrayList<PushInfo> pushList, String isNextPage, String sendFlag, String selectTime) {
		
		setListFootViewGone();
		
		this.pushList= pushList;
		this.isNextPage = isNextPage;
		this.selectTime = selectTime;
		
		if (TextUtils.equals(sendFlag, "0")) {
			pushInfo.saveAllPushSendFlag(false);
		} else {
			pushInfo.saveAllPushSendFlag(true);
		}
		
		pushListAdapter = new PushListAdapter(this,pushList);
		listView.setAdapter(pushListAdapter);
		pushListAdapter.notifyDataSetChanged();
		
		page++;
	}
	
	public void onBackPressed() {
		
		super.onBackPressed();
		AppActivityManager.getInstance().finishAllActivity();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickHistoryBtn() {
		
		AppActivityManager.getInstance().finishAllActivity();
		Intent intent=new Intent();
		intent.setClass(PushListActivity.this, HistoryFragmentActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickScanBtn() {
		
		AppActivityManager.getInstance().finishAllActivity();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickSettingBtn() {
		
		AppActivityManager.getInstance().finishAllActivity();
		Intent intent=new Intent();
		if(application.deviceType!=1){
			intent.setClass(PushListActivity.this, PadSettingActivity.class);
		}else{
			intent.setClass(PushListActivity.this, MobileSettingActivity.class);
		}
		finish();
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickNewsBtn() {
		
		AppActivityManager.getInstance().finishAllActivity();
		Intent intent=new Intent();
		intent.setClass(PushListActivity.this, NewsActivity.class);
		finish();
		startActivity(intent);
		overridePendingTransition(0, 0);
		
	}

	@Override
	public void onClickPushBtn() {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		setListFootViewVisible();
		
		if (TextUtils.equals(isNextPage, "0")) {
			listView.removeFooterView(footerLayoutHolder);
		} else {
			//当到达底部自动加载下一页数据
			if (isLastItem && !isLoading) {
				loadPushListData(); 
			}
			isLastItem = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//判断是否滚到最底部
		int lastIndex = firstVisibleItem + visibleItemCount;
		if (lastIndex == totalItemCount && totalItemCount > 0) {
			isLastItem = true;
		}
		
	}
	
	private void setListFootViewGone() {
		
		listFootView.setVisibility(View.GONE);
		listFootView.setPadding(0, -listFootView.getHeight(), 0, 0);
	}
	
	private void setListFootViewVisible() {
		
		listFootView.setVisibility(View.VISIBLE);
		listFootView.setPadding(0, 0, 0, 0);
	}
	
	/*
	 *no network dialog
	 */
	private void showNoNetwork(){
		
		if (dialog == null) {
			dialog = DialogUtil.createMessageDialog(this, null,
					getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC),
					getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {

							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
							finish();
			        		overridePendingTransition(0, 0);
						}
					}, Color.WHITE);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface,
						int keyCode, KeyEvent event) {
					boolean handled = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						handled = true;
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						finish();
		        		overridePendingTransition(0, 0);
					}

					return handled;
				}
			});
			dialog.show();
		}
	}
	
	/*
	 *try again dialog
	 */
	public void showTryAgainDialog() {

		if (dialog == null) {
			dialog = DialogUtil
					.createMessageDialog(this, null, getString(R.string.please_try_again), getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (PushListActivity.this.dialog != null) {
										PushListActivity.this.dialog.dismiss();
										PushListActivity.this.dialog = null;
									}
									finish();
			        				overridePendingTransition(0, 0);
								}
							}, Color.WHITE);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handleByMe = false;

					if (keyCode == KeyEvent.KEYCODE_BACK) {
						handleByMe = true;
						if (PushListActivity.this.dialog != null) {
							PushListActivity.this.dialog.dismiss();
							PushListActivity.this.dialog = null;
						}
						finish();
	    				overridePendingTransition(0, 0);
					}
					return handleByMe;
				}

			});
			dialog.show();
		}
	}

}
