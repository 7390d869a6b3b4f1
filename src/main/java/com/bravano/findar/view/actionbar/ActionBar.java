/*
 * Custom action bar that, once inflated from XML, fills itself with a child layout and switches
 * which child views show and what their clicks do, one "model" at a time. onFinishInflate takes
 * the context and calls initView, which caches every child view, so any setModel, setOk or getter
 * call must come after XML inflation or it finds null fields. setModelDelete sets up a small state
 * cycle: trash click enters editing (cancel shown, title changed), cancel click returns to the
 * photos title with the trash shown, and OK visibility is switched separately through setOkShow,
 * setOkHide and isOkShow.
 */
package com.bravano.findar.view.actionbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.findar.R;

/**
 * 自定义actionBar
 */

public class ActionBar extends RelativeLayout{

    /**
     * Set in onFinishInflate from getContext(), not in the constructors, so it stays null until
     * inflation from XML finishes.
     */
    private Context context;
    private RelativeLayout mRlLeftLayout;//返回键（父）
    private ImageView mIvBack;//返回键
    private TextView mTvCancel;//取消
    private TextView mTvTitle;//标题
    private RelativeLayout mRlRightLayout;//右侧按钮（父）
    private ImageView mIvTrash;//垃圾桶
    private TextView mTvOk;//确定

    public ActionBar(Context context) {
        super(context);

    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Runs only when the bar is inflated from XML; the constructors never call initView, so a bar
     * built with new in code keeps every child field null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        context = this.getContext();
        initView();

    }

    private void initView() {
        // Passing this as root attaches the inflated children to this bar and returns the bar
        // itself, so each findViewById below searches the newly added children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.activity_actionbar,this);
        mRlLeftLayout = (RelativeLayout) rootView.findViewById(R.id.rl_actionbar_left_layout);
        mIvBack = (ImageView) rootView.findViewById(R.id.iv_actionbar_back);
        mTvCancel = (TextView) rootView.findViewById(R.id.tv_actionbar_cancel);
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_actionbar_title);
        mRlRightLayout = (RelativeLayout) rootView.findViewById(R.id.rl_actionbar_right_layout);
        mIvTrash = (ImageView) rootView.findViewById(R.id.iv_actionbar_trash);
        mTvOk = (TextView) rootView.findViewById(R.id.tv_actionbar_enter);
    }

    /**
     * 设置标题
     */
    private void setTitle(int resTitle) {
        // Takes a string resource id, not literal text.
        mTvTitle.setText(resTitle);
    }

    /**
     * 设置返回键
     */
    private void setBack(final Activity activity) {
        // The click is set on the whole left container, not only the icon, so tapping anywhere in
        // it finishes the given activity.
        mRlLeftLayout.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.VISIBLE);
        mRlLeftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * type1:只有标题
     */
    public void setModelOnlyTitle(int resTitle) {
        // Changes only the title; every other child keeps the visibility set by the layout or by
        // earlier model calls.
        setTitle(resTitle);
    }

    /**
     * type2 标题，返回键
     */
    public void setModelBack(int resTitle, final Activity activity) {

        setTitle(resTitle);
        setBack(activity);
    }

    /**
     * Same look as the Activity overload, but the tap is handed to the caller's listener with the
     * left container as the clicked view.
     */
    public void setModelBack(int resTitle, final OnClickListener onClickListener) {

        setTitle(resTitle);

        mRlLeftLayout.setVisibility(VISIBLE);
        mIvBack.setVisibility(VISIBLE);

        mRlLeftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }

    /**
     * type3 标题，确定
     */
    public void setModelOk(int resTitle, final OnClickListener onClickListener) {
        // The OK view is relabelled with R.string.choose, and the tap is taken by the whole right
        // container, not the text view.
        setTitle(resTitle);
        // 隐藏左按钮
        mRlLeftLayout.setVisibility(View.GONE);
        mIvBack.setVisibility(View.GONE);
        // 设置选择按钮
        mTvOk.setText(R.string.choose);
        mTvOk.setVisibility(View.VISIBLE);
        mRlRightLayout.setVisibility(View.VISIBLE);
        // 设置选择按钮点击事件
        mRlRightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }

    /**
     * type4 标题， 返回键，垃圾桶键
     */
    public void setModelBackAndTrash(int resTitle, Activity activity, final OnClickListener onClickListener) {
        setTitle(resTitle);
        setBack(activity);
        // Trash and OK share the right container; this model shows the trash, hides OK, and routes
        // container taps to the listener.
        mRlRightLayout.setVisibility(View.VISIBLE);
        mIvTrash.setVisibility(View.VISIBLE);
        mTvOk.setVisibility(View.GONE);
        mRlRightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }

    /**
     * type8 标题 删除键， 取消键，确定键
     */
    public void setModelDelete(int resTitle, final OnActionBarDeleteListener onActionBarDeleteListener) {

        setTitle(resTitle);
        // Starts in the non-editing state: trash shown, cancel, OK and back icon hidden.
        initModelDelete();
        // Attached to the trash icon itself, so only taps on the icon enter editing.
        mIvTrash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏垃圾桶 显示取消按钮
                mIvTrash.setVisibility(GONE);
                mRlLeftLayout.setVisibility(VISIBLE);
                mTvCancel.setVisibility(VISIBLE);
                setTitle(R.string.editing);

                // 编辑模式
                onActionBarDeleteListener.OnTrash();
            }
        });

        mTvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, while the bar still shows the editing layout; the views
                // are reset only after it returns.
                onActionBarDeleteListener.OnCancel();
                // 隐藏取消键 展示垃圾桶
                mRlLeftLayout.setVisibility(GONE);
                mTvCancel.setVisibility(GONE);
                mTvOk.setVisibility(GONE);
                setTitle(R.string.photos);
                mIvTrash.setVisibility(VISIBLE);
            }
        });
        mTvOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only notifies; the bar changes no views here, so the caller decides what to show
                // next.
                onActionBarDeleteListener.OnOk();
            }
        });
    }
    /**
     * Public so a caller can put the bar back into the non-editing delete layout after a confirmed
     * delete.
     */
    public void initModelDelete() {
        mTvCancel.setVisibility(GONE);
        mIvBack.setVisibility(GONE);
        mRlRightLayout.setVisibility(VISIBLE);
        mTvOk.setVisibility(GONE);
        mIvTrash.setVisibility(VISIBLE);
    }

    /**
     * 显示OK键，隐藏垃圾桶
     */
    public void setOkShow(){
        // Swaps the trash for OK inside the right container.
        mRlRightLayout.setVisibility(VISIBLE);
        mTvOk.setVisibility(VISIBLE);
        mIvTrash.setVisibility(GONE);
    }
    /**
     * 隐藏OK键
     */
    public void setOkHide(){
        // Leaves the trash hidden, so after setOkShow the right area shows nothing until setOkShow
        // or initModelDelete runs again.
        mTvOk.setVisibility(GONE);
    }

    /**
     * 判断OK键是否显示
     */
    public boolean isOkShow(){
        // isShown is true only when the OK view and all its ancestors are visible and attached to
        // a window, so this returns false while the whole bar is hidden even if OK itself is
        // VISIBLE.
        return mTvOk.isShown();
    }

    /**
     * Callbacks for setModelDelete: OnTrash on entering editing, OnOk on the OK tap, OnCancel on
     * leaving editing.
     */
    public interface OnActionBarDeleteListener {
        void OnTrash();
        void OnOk();
        void OnCancel();
    }

    /**
     * The getters hand out the live child views; changes made through them bypass the model
     * methods.
     */
    public RelativeLayout getmRlLeftLayout() {
        return mRlLeftLayout;
    }

    public ImageView getmIvBack() {
        return mIvBack;
    }

    public TextView getmTvCancel() {
        return mTvCancel;
    }

    public TextView getmTvTitle() {
        return mTvTitle;
    }

    public RelativeLayout getmRlRightLayout() {
        return mRlRightLayout;
    }

    public ImageView getmIvTrash() {
        return mIvTrash;
    }

    public TextView getmTvOk() {
        return mTvOk;
    }
}
