/*
 * Shows the paged history of pushes for one item, whose id arrives as the "ARO_ID" intent extra,
 * under a header switch that turns pushes for that item on or off. onCreate either shows a
 * no-network dialog or starts a GetPushInfoTask; the task reports back through initPushList for
 * the first page and udatePushList for later pages, and each of these advances page. Scrolling to
 * the footer row requests the next page until isNextPage comes back as "0". Tapping a row opens
 * PushDetailActivity and marks the row read both in memory and in the stored unread count. The
 * bottom bar and back actions finish with result 105 or 101.
 */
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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.task.GetPushInfoTask;
import com.garvelio.poohar.push.task.UpdateSendFlagTask;
import com.garvelio.poohar.setting.mobile.MobileSettingActivity;
import com.garvelio.poohar.setting.pad.PadSettingActivity;
import com.garvelio.poohar.task.TaskManager;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.util.DialogUtil;
import com.garvelio.poohar.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description   作品推送历史列表界面
 * @Class         ContentPushListActivity.java
 */
public class ContentPushListActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener,AbsListView.OnScrollListener {

    private RelativeLayout backRL;
    private ContentPushListAdapter contentPushListAdapter;
    private BottomBar bottomBar;
    private AppApplication application;
    private PushInfo pushInfo;
    private Switch contentPushAllow;     
    private ListView listView;
    private View listHeadView;
    private View listFootView;
    private FrameLayout footerLayoutHolder;
    /**
     * Set by onScroll when the footer row becomes visible and cleared by each scroll-state change,
     * so each next-page load needs a fresh arrival at the bottom.
     */
    private boolean isLastItem;
    /**
     * This class never assigns it; onScrollStateChanged only reads it to avoid starting a second
     * load while one is running.
     */
    public boolean isLoading;
    private ProgressBar progressBar;
    private View pushListMask;
    /**
     * Next-page flag from the server; "0" means no more pages and removes the footer.
     */
    private String isNextPage = "";
    /**
     * Time returned with the first page and sent with every later page request.
     */
    private String selectTime = "";
    private String aroID = "";
    /**
     * Next page to request; starts at 1 and is advanced once per received page.
     */
    private int page;
    private int pageNum;
    private List<PushInfo> pushList;
    private Dialog dialog;
    /**
     * Any message posted here, whatever its content, shows the try-again dialog, but only while
     * the activity is not paused.
     */
    public Handler handler;
    private GetPushInfoTask getPushInfoTask;
    /**
     * Kept in step by onStart and onPause so that the handler does not open a dialog while the
     * screen is paused.
     */
    private boolean isOnPause;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_push_list);
        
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
        isOnPause=false;
        application.sendSceenName(getResources().getString(R.string.contentpushlist_activity));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        isOnPause=true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the running fetch so that it no longer delivers results to this finished activity.
        if(getPushInfoTask!=null) getPushInfoTask.onCancelled();
    }
    
    /**
     * 初始化界面UI
     */
    private void initViews() {
        //底部按钮栏
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        // The click callbacks in this class handle bottom-bar taps.
        bottomBar.onBottonBarClickListener = this;

        // Temporary empty list; initPushList swaps it for the list of the first page, which the
        // adapter then shares.
        pushList = new ArrayList<PushInfo>();
        
        //推送列表
        listView = (ListView) findViewById(R.id.content_push_listview);
        listView.setOnScrollListener(this);
        listHeadView = LayoutInflater.from(this).inflate(R.layout.content_push_list_switch, null);
        contentPushAllow = (Switch) listHeadView.findViewById(R.id.content_push_switch);
        // Checked before any listener is attached, so this does not send an update; later calls to
        // setChecked fire the listener only when the state actually changes.
        contentPushAllow.setChecked(true);
        
        listFootView = LayoutInflater.from(this).inflate(R.layout.listview_foot_view, null);
        // The footer is wrapped in a FrameLayout so that the wrapper stays in the list while the
        // inner view is hidden or collapsed, and the wrapper is what gets removed once the last
        // page is reached.
        footerLayoutHolder = new FrameLayout(this);
        footerLayoutHolder.addView(listFootView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footerLayoutHolder);
        // Because of this header, a list position is one higher than its index in pushList.
        listView.addHeaderView(listHeadView);
        
        //进度条
        progressBar=(ProgressBar) findViewById(R.id.progress_bar);
        pushListMask=findViewById(R.id.push_list_mask);
                
        //返回按钮
        backRL = (RelativeLayout) findViewById(R.id.rl_back);
    }
    
    /**
     * 初始化全局变量
     */
    private void initParams(){
        application = (AppApplication) getApplication();
        pushInfo=new PushInfo(this);
        page=1;
        pageNum=30;
        //获取作品ID
        Intent intent = this.getIntent();
        // Reads from getExtras(), so the activity expects to be started with an extras bundle.
        aroID = intent.getExtras().getString("ARO_ID","");
        
        //监听
        handler =new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(!isOnPause) showTryAgainDialog();
            }
        };
    }
    
    /**
     * 初始化界面元素监听
     */
    private void initListener() {
        
        //推送开关监听
        contentPushAllow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change of the switch state, including one made by initPushList, stores the
                // flag and sends it to the server.
                updateContentSendFlag(isChecked);
            }
        });
        
        //返回按钮点击监听
        backRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(105);
                finish();
                overridePendingTransition(0, 0);
            }
        });
                
        
        //推送列表遮罩监听
        pushListMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                // Returning true consumes every touch, so the list under the mask cannot be used
                // while a load shows the mask.
                return true;
            }
        });
        
        //推送列表点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id){
                // 头部开关栏与页脚不是推送条目
                if(position<1||position>pushList.size()){
                    return;
                }
                // 传递条目信息给详情界面
                String pushId = pushList.get(position-1).pushId;
                String aroId = pushList.get(position-1).aroId;
                Intent intent = new Intent(ContentPushListActivity.this, PushDetailActivity.class);
                intent.putExtra("PUSH_ID", pushId);
                intent.putExtra("ARO_ID", aroId);
                intent.putExtra("FROM_ACTIVITY","contentPushListActivity");
                startActivityForResult(intent,12);
                //更新推送列表信息
                ((TextView)view.findViewById(R.id.push_title_tv)).setTextColor(Color.rgb(51, 51, 51));
                ((TextView)view.findViewById(R.id.push_title_tv)).getPaint().setFakeBoldText(false);
                view.findViewById(R.id.red_triangle).setVisibility(View.GONE);
                // Only a change from unread ("0") to read lowers the stored count, so tapping the
                // same row again leaves it unchanged.
                if(TextUtils.equals(pushList.get(position-1).pushStatus, "0")){
                    pushList.get(position-1).pushStatus="1";
                    //更新数据库中未读推送数量
                    String unreadPushCount=AroDao.getInstance(getApplicationContext()).getUnreadPushCount(aroId);
                    try{
                        // For example "5" becomes "4"; if the stored value does not parse, the
                        // exception is caught and the original string is written back unchanged.
                        unreadPushCount=Integer.toString(Integer.parseInt(unreadPushCount)-1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    AroDao.getInstance(getApplicationContext()).setUnreadPushCount(aroId,unreadPushCount);
                }
                overridePendingTransition(0,0);
            } 
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Highlights the history button every time the screen comes back to the front.
        bottomBar.setHistoryBtnLight();

    }
    
    /**
     * 加载推送信息数据
     */
    private void loadPushListData(){
        // A new task is built for each page because one AsyncTask instance can run only once; the
        // activity, progress bar and mask are handed over so the task can deliver results and show
        // its progress.
        getPushInfoTask=new GetPushInfoTask();
        getPushInfoTask.contentPushListActivity=ContentPushListActivity.this;
        getPushInfoTask.aroId=aroID;
        getPushInfoTask.page=page;
        getPushInfoTask.pageNum=pageNum;
        // Spaces in the stored time are sent as underscores.
        getPushInfoTask.selectTime=selectTime.replace(" ","_");
        getPushInfoTask.pushHomeUrl=pushInfo.getPushHomeUrl();
        getPushInfoTask.deviceId=pushInfo.getDeviceID();
        getPushInfoTask.progressBar=progressBar;
        getPushInfoTask.pushListMask=pushListMask;
        getPushInfoTask.execute();
    }
    /**
     * 加载推送信息
     * @param pushList 推送信息列表
     * @param isNextPage 下一页标识
     */
    public void udatePushList(ArrayList<PushInfo> pushList,String isNextPage){
        this.isNextPage=isNextPage;
        // this.pushList is the same list the adapter holds from initPushList, so appending here
        // and notifying is enough to show the new rows.
        this.pushList.addAll(pushList);
        contentPushListAdapter.notifyDataSetChanged();
        page++;
    }
    
    /**
     * 初始化加载推送信息
     * @param pushList 推送信息列表
     * @param isNextPage 下一页标识
     * @param selectTime 首次请求时间
     * @param   deviceSendFlag  设备推送开关
     * @param   contentSendFlag 作品推送开关
     */
    public void initPushList(ArrayList<PushInfo> pushList,String isNextPage,String selectTime, String deviceSendFlag, String contentSendFlag){
        // Hides the footer once the first page has arrived; it shows again on the next
        // scroll-state change.
        setListFootViewGone();
        this.pushList=pushList;
        this.isNextPage=isNextPage;
        this.selectTime=selectTime;
        // Any value other than "0", including null, leaves the switch on; unchecking it here fires
        // the listener and sends a "0" update.
        if(TextUtils.equals(contentSendFlag, "0")){
            contentPushAllow.setChecked(false);
        }else{
            contentPushAllow.setChecked(true);
        }
        // When pushes are off for the whole device, the switch is locked and the device-wide flag
        // is saved; any other value saves it as on but does not re-enable the switch.
        if(TextUtils.equals(deviceSendFlag, "0")){
            contentPushAllow.setClickable(false);
            contentPushAllow.setEnabled(false);
            pushInfo.saveAllPushSendFlag(false);
        }else{
            pushInfo.saveAllPushSendFlag(true);
        }
        // The adapter is created only here, so udatePushList relies on the first page having
        // arrived first.
        contentPushListAdapter = new ContentPushListAdapter(this,pushList);
        listView.setAdapter(contentPushListAdapter);
        contentPushListAdapter.notifyDataSetChanged();
        page++;
    }
    
    @Override
    public void onClickHistoryBtn() {
        setResult(105);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickScanBtn() {
        setResult(101);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickSettingBtn() {
        Intent intent = new Intent();
        // A deviceType of 1 opens MobileSettingActivity and any other value opens
        // PadSettingActivity.
        if (application.deviceType != 1) {
            intent.setClass(this, PadSettingActivity.class);
        } else {
            intent.setClass(this, MobileSettingActivity.class);
        }
        startActivity(intent);
        setResult(101);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickNewsBtn() {
        Intent intent = new Intent();
        intent.setClass(this, NewsActivity.class);
        startActivity(intent);
        setResult(101);
        finish();
        overridePendingTransition(0, 0);
    }
    
    @Override
    public void onClickPushBtn() {
        //打开推送列表界面
        Intent intent = new Intent();
        // This activity is not finished and no result is set, so it stays on the back stack under
        // the push list.
        intent.setClass(this, PushListActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
    
    @Override
    public void onBackPressed() {
        setResult(105);
        finish();
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Each scroll-state change shows the footer first and then decides whether to drop it or
        // load more.
        setListFootViewVisible();
        if(TextUtils.equals(isNextPage, "0")){
            //已经到底，隐藏加载更多
            listView.removeFooterView(footerLayoutHolder);
        }else{
            if(isLastItem&&!isLoading){
                //下拉到最后一条，加载下一页
                loadPushListData();           
            }
            // Reset whether or not a load started, so the load waits for onScroll to reach the
            // footer again.
            isLastItem=false;
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        // True when the last visible row is the last row, which is the footer; for example, with
        // the header, 30 items and the footer, 24 + 8 == 32.
        if(firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount>0){
            isLastItem=true;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only result 103 from a started activity is handled: it is passed upward as 101 and this
        // screen closes; other results are ignored.
        switch(resultCode){
            case 103:
                this.setResult(101);
                finish();
                break;
        }
    }
    
    /**
     * 隐藏页脚
     */
    private void setListFootViewGone(){
        listFootView.setVisibility(View.GONE);
        // A negative top padding equal to the view's height collapses it; before layout the height
        // is 0, so only the visibility change has an effect.
        listFootView.setPadding(0, -listFootView.getHeight(), 0, 0);
    }
    
    /**
     * 显示页脚
     */
    private void setListFootViewVisible(){
        listFootView.setVisibility(View.VISIBLE);
        listFootView.setPadding(0, 0, 0, 0);
    }
    
    /**
     * 显示无网络设置对话框
     */
    private void showNoNetwork() {
        // showNoNetwork and showTryAgainDialog share the dialog field, so while one dialog is open
        // neither method opens another.
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(this, null, getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC),
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Clears the field before finishing, so a later call can build a new
                            // dialog.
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
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Back dismisses the dialog and closes the screen as the OK button does; other
                    // keys are passed on by returning false.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        finish();
                        overridePendingTransition(0, 0);
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }
    
    /**
     * 显示请重试对话框
     */
    public void showTryAgainDialog() {
        // Same pattern as showNoNetwork, with the try-again message.
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(this, null, getString(R.string.please_try_again),
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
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
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        finish();
                        overridePendingTransition(0, 0);
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }
    
    /**
     * 修改作品发送标识
     * @param isChecked 是否发送标识
     */
    private void updateContentSendFlag(boolean isChecked){
        TaskManager taskManager=new TaskManager();
        UpdateSendFlagTask updateSendFlagTask=new UpdateSendFlagTask();
        updateSendFlagTask.aroId=aroID;
        updateSendFlagTask.deviceId=pushInfo.getDeviceID();
        updateSendFlagTask.pushHomeUrl=pushInfo.getPushHomeUrl();
        // The flag is stored locally right away and sent to the server by a queued task, so the
        // stored value is not rolled back if the request fails.
        if(isChecked){
            updateSendFlagTask.sendFlag="1";
            AroDao.getInstance(getApplicationContext()).setAroSendFlag(aroID,"1");
        }else{
            updateSendFlagTask.sendFlag="0";
            AroDao.getInstance(getApplicationContext()).setAroSendFlag(aroID,"0");
        }
        taskManager.addTask(updateSendFlagTask);
    }
}
