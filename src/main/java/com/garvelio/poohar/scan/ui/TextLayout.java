/*
 * Shows scanned text in a scrollable TextView inside this RelativeLayout, turned to match the
 * screen orientation, with a bouncing enter animation and a shrinking exit animation. show
 * inflates the text layout into this view and decodes three HTML entities. On the first global
 * layout it measures the TextView, reads the screen size, sizes the ScrollView and starts the
 * enter animation. showView sends each orientation to a method that rotates the view and sets
 * layout params from the measured height, the screen size and isFullScreen. Taps toggle full
 * screen and notify Callbacks; hide either animates out or removes the children at once, and
 * clears textViewHeight so the next show measures again.
 */
package com.garvelio.poohar.scan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.DisplayUtil;

public class TextLayout extends RelativeLayout {

    /**
     * Set by the one-argument constructor and by onFinishInflate; the two- and three-argument
     * constructors leave it null until inflation finishes, and show, setViews and the sizing code
     * all read it.
     */
    private Context context;
    /**
     * Null until show calls initViews; the orientation methods and hide set its layout params.
     */
    public ScrollView scrollView;
    public TextView textView;

    /**
     * Called without a null check on each tap and at the end of an animated hide, so it must be
     * set before either can happen.
     */
    private Callbacks callbacks;

    // 屏幕旋转方向，初始化为-1
    private int orientation = -1;

    // 屏幕宽和高
    private int screenWidth;
    /**
     * Filled from DeviceUtil.getScreenSize on the first global layout after show; they stay zero
     * before that, so showView called earlier sizes everything from zeros.
     */
    private int screenHeight;

    // TextView的高度
    private int textViewHeight;

    // ScrollView的宽和高
    private int scrollViewWidth;
    /**
     * Written by show's layout callback and by the landscape methods, and read by hide to give the
     * ScrollView the same size again before the exit animation.
     */
    private int scrollViewHeight;

    // 退出动画每段的时长
    private final int DURATION_150 = 150;
    // 进入动画每段的时长
    private final int DURATION_200 = 200;

    // 是否为全屏显示
    private boolean isFullScreen;

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Only this constructor stores the context directly; the others rely on onFinishInflate.
     */
    public TextLayout(Context context) {
        super(context);
        this.context = context;
    }

    public TextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // show inflates with this context; it is set here when the view comes from XML
        // inflation.
        context = getContext();
    }

    /**
     * show passes the result of inflate with this layout as root, which is the root itself, so
     * both lookups search the children just added.
     */
    public void initViews(View view) {
        textView = (TextView) view.findViewById(R.id.textViewDisplay);
        scrollView = (ScrollView) view.findViewById(R.id.id_scrollView_text);
    }

    /**
     * Must run after initViews, because both fields are dereferenced here.
     */
    private void setViews() {
        scrollView.setBackgroundResource(R.drawable.text_background);  // 设置ScrollView的背景
        textView.setMinHeight(DisplayUtil.dip2px(context, 100));  // 设置TextView的最小高度
    }

    /**
     * onTextViewClicked receives the new full-screen state after the layout has already been
     * redone; onExitAnimationFinished runs after the view is GONE and emptied.
     */
    public interface Callbacks {
        void onTextViewClicked(boolean isFullScreen);

        void onExitAnimationFinished();  // 退出动画播放完毕
    }

    /**
     * Each show inflates new views, so the listener is attached again to the new TextView every
     * time.
     */
    public void setListeners() {
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 每点击一次TextView，则isFullScreen取反
                isFullScreen = !isFullScreen;
                // Relayout comes before the callback, so the callback sees the view already in its
                // new full-screen or normal size.
                showView(orientation);
                callbacks.onTextViewClicked(isFullScreen);
            }
        });
    }

    /**
     * The order matters: the layout is inflated and initViews, setViews and setListeners run
     * before textView is used below.
     */
    public void show(String text, final int orientation) {
        this.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(context).inflate(R.layout.text, this);
        initViews(view);
        setViews();
        setListeners();

        if (TextUtils.isEmpty(text)) {  // 如果扫描文字为空
            textView.setText("");
        } else {
            // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<". Each entity is
            // decoded only once. Null and empty text both give an empty TextView.
            textView.setText(text.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&"));
        }
        // The layout callback reads the final parameter, not this field, but the field must be set
        // for taps and hide.
        this.orientation = orientation;
        // The height is read in a global layout callback because getMeasuredHeight is still zero
        // before the first measure pass.
        ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // If the measured height is still zero, the guard stays open and the whole block
                // runs again on a later layout pass; hide sets the field back to zero for the next
                // show.
                if (textViewHeight <= 0) {  // 当textViewHeight没有初始化的时候初始化，如果不判断这个条件，会重复执行
                    textViewHeight = textView.getMeasuredHeight();

                    Point point = DeviceUtil.getScreenSize(context);  // 获取屏幕尺寸
                    screenWidth = point.x;
                    screenHeight = point.y;

                    // For landscape, showView already sets scrollViewWidth and scrollViewHeight
                    // with the same formulas; the lines below set them again for any orientation.
                    // Example on a 1080x1920 screen with a 500 px text: 500 < 720, so the size is
                    // 1280x500; with a 900 px text it is 1280x720.
                    showView(orientation);
                    if (textViewHeight < (screenWidth * 2 / 3)) {  // TextView是否在指定的高度之内
                        scrollViewWidth = (screenHeight * 2 / 3);
                        scrollViewHeight = textViewHeight;
                    } else {
                        scrollViewWidth = (screenHeight * 2 / 3);
                        scrollViewHeight = (screenWidth * 2 / 3);
                    }

                    // In landscape the outer layout becomes a square of screenWidth (1080x1080 in
                    // the example), and the ScrollView takes the size from above, replacing the
                    // MATCH_PARENT params that showView gave it.
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == orientation) {  // 水平显示
                        LayoutParams aroLP = new LayoutParams(screenWidth, screenWidth);
                        aroLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                        setLayoutParams(aroLP);
                        LayoutParams scrollViewLP = new LayoutParams(scrollViewWidth, scrollViewHeight);
                        scrollViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                        scrollView.setLayoutParams(scrollViewLP);
                    } else {  // 非水平显示
                        LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        scrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        scrollView.setLayoutParams(scrollLayoutParams);
                    }
                    // setPadding takes raw pixels, so this is 20 px above and below whatever the
                    // density is.
                    scrollView.setPadding(0, 20, 0, 20);  // 设置ScrollView上下内边距

                    showEnterAnimation();  // 播放进入动画

                    // 移除监听，只执行一次
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    // 退出动画
    private void showExitAnimation() {

        // 最后一个缩小动画
        ScaleAnimation scaleAnimation5 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The exit plays 1.0 to 0.8, then 0.8 to 1.0, then 1.0 to 0.0, 150 ms each and 450 ms in
        // total, pivoting on the centre. The stages are built last-first because each listener
        // refers to the next stage's local variable.
        scaleAnimation5.setDuration((long) DURATION_150);
        // Fill-after holds the zero scale until the end listener hides the view, so it does not
        // flash back to full size first.
        scaleAnimation5.setFillAfter(true);
        scaleAnimation5.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clean-up order: drop the held transform, zero the height so the next show
                // measures again, hide, remove the inflated children, then notify.
                TextLayout.this.clearAnimation();
                textViewHeight = 0;
                TextLayout.this.setVisibility(View.GONE);
                TextLayout.this.removeAllViews();
                callbacks.onExitAnimationFinished();
            }
        });

        // 放大动画
        ScaleAnimation scaleAnimation4 = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation4.setDuration((long) DURATION_150);
        scaleAnimation4.setFillAfter(true);
        scaleAnimation4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing first stops the previous stage's held scale from carrying over as the
                // next stage starts.
                TextLayout.this.clearAnimation();
                TextLayout.this.startAnimation(scaleAnimation5);
            }
        });

        // 第一个缩小动画
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation1.setDuration((long) DURATION_150);
        scaleAnimation1.setFillAfter(true);
        scaleAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TextLayout.this.clearAnimation();
                TextLayout.this.startAnimation(scaleAnimation4);
            }
        });

        // Cancels any enter animation still running, so the exit starts from a known state.
        TextLayout.this.clearAnimation();
        TextLayout.this.startAnimation(scaleAnimation1);
    }

    // 进入动画
    private void showEnterAnimation() {

        // 最后一个缩小动画
        ScaleAnimation scaleAnimation5 = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The enter plays 0.7 to 1.2 in 100 ms, then 1.2 to 0.7, 0.7 to 1.1 and 1.1 to 1.0 at 200
        // ms each, 700 ms in total. The stages are built last-first for the same reason as in the
        // exit.
        scaleAnimation5.setDuration((long) DURATION_200);
        scaleAnimation5.setFillAfter(true);
        scaleAnimation5.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The last stage ends at scale 1.0, so clearing the held transform leaves the view
                // at its laid-out size.
                TextLayout.this.clearAnimation();
            }
        });

        // 第三个放大动画
        ScaleAnimation scaleAnimation4 = new ScaleAnimation(0.7f, 1.1f, 0.7f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation4.setDuration((long) DURATION_200);
        scaleAnimation4.setFillAfter(true);
        scaleAnimation4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TextLayout.this.clearAnimation();
                TextLayout.this.startAnimation(scaleAnimation5);
            }
        });

        ScaleAnimation scaleAnimation3 = new ScaleAnimation(1.2f, 0.7f, 1.2f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation3.setDuration((long) DURATION_200);
        scaleAnimation3.setFillAfter(true);
        scaleAnimation3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TextLayout.this.clearAnimation();
                TextLayout.this.startAnimation(scaleAnimation4);
            }
        });

        ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.7f, 1.2f, 0.7f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Integer division gives 100 ms for this first, quicker stage.
        scaleAnimation2.setDuration((long) (DURATION_200 / 2));
        scaleAnimation2.setFillAfter(true);
        scaleAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TextLayout.this.clearAnimation();
                TextLayout.this.startAnimation(scaleAnimation3);
            }
        });

        // Starts the chain; each stage's end listener starts the next.
        TextLayout.this.clearAnimation();
        TextLayout.this.startAnimation(scaleAnimation2);

    }


    // 设置Portrait显示
    public void showPortraitView() {
        // Rotation and translation are reset because a landscape layout may have left them set.
        setRotation(0);  // 方向恢复原状
        setTranslationX(0);  // 重置View到默认位置

        // 设置布局的宽和高
        if (isFullScreen) {  // 在全屏状态下
            LayoutParams aroLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextLayout.this.setLayoutParams(aroLayoutParams);
            LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollLayoutParams);
        } else {
            LayoutParams aroLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Example on a 1080x1920 screen: the limit is 1280, so a 900 px text makes the layout
            // 900 px high and the screen width minus dip2px(context, 20) wide, centred.
            if (textViewHeight < (screenHeight * 2 / 3)) {
                aroLayoutParams.height = textViewHeight;  // 布局的高度
                aroLayoutParams.width = screenWidth - DisplayUtil.dip2px(context, 20);  // 布局的宽度
                aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                TextLayout.this.setLayoutParams(aroLayoutParams);
            } else {  // TextView在指定高度之外情况
                // A taller text is capped at 1280 px high with a top margin of 1920/6 = 320 px
                // plus dip2px(context, 5), and side margins of dip2px(context, 10).
                aroLayoutParams.height = (screenHeight * 2 / 3);
                aroLayoutParams.width = screenWidth;
                aroLayoutParams.setMargins(DisplayUtil.dip2px(context, 10), (screenHeight / 6) + DisplayUtil.dip2px(context, 5), DisplayUtil.dip2px(context, 10), 0);
                aroLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                aroLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                aroLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                TextLayout.this.setLayoutParams(aroLayoutParams);
            }
            LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollLayoutParams);
        }
    }

    // 设置Reverse Portrait显示
    private void showReversePortraitView() {
        // Same sizing as showPortraitView; only the 180 degree rotation differs.
        setRotation(180);  // 旋转180度
        setTranslationX(0);  // 重置View到默认位置

        // 设置布局的宽和高
        if (isFullScreen) {  // 在全屏状态下
            LayoutParams aroLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextLayout.this.setLayoutParams(aroLayoutParams);
            LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollLayoutParams);
        } else {
            LayoutParams aroLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (textViewHeight < (screenHeight * 2 / 3)) {
                aroLayoutParams.height = textViewHeight;  // 布局的高度
                aroLayoutParams.width = screenWidth - DisplayUtil.dip2px(context, 20);  // 布局的宽度
                aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                TextLayout.this.setLayoutParams(aroLayoutParams);
            } else {  // TextView在指定高度之外情况
                aroLayoutParams.height = (screenHeight * 2 / 3);
                aroLayoutParams.width = screenWidth;
                aroLayoutParams.setMargins(DisplayUtil.dip2px(context, 10), (screenHeight / 6) + DisplayUtil.dip2px(context, 5), DisplayUtil.dip2px(context, 10), 0);
                aroLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                aroLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                aroLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                TextLayout.this.setLayoutParams(aroLayoutParams);
            }
            LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollLayoutParams);
        }
    }

    // 设置Landscape显示
    private void showLandscapeView() {
        // Translation is reset first, so the shift applied further down never adds up over
        // repeated calls.
        setTranslationX(0);  // 重置View到默认位置
        setRotation(90);  // 向右旋转90度

        if (isFullScreen) {  // 全屏显示
            // Width and height are swapped here because the view is turned 90 degrees. On a
            // 1080x1920 screen the left margin is 1080 - 1920 = -840.
            LayoutParams aroLayoutParams = new LayoutParams(screenHeight, screenWidth);
            aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            aroLayoutParams.setMargins(-screenHeight + screenWidth, 0, 0, 0);
            TextLayout.this.setLayoutParams(aroLayoutParams);
            LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollLayoutParams);
        } else {
            LayoutParams aroLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // The rotated view's height runs along the screen's short side, so it is checked
            // against 2/3 of screenWidth (720 px for 1080).
            if (textViewHeight < (screenWidth * 2 / 3)) {  // TextView是否在指定的高度之内
                // The chained assignments keep scrollViewWidth and scrollViewHeight equal to this
                // layout's size for hide to reuse.
                scrollViewWidth = aroLayoutParams.width = (screenHeight * 2 / 3);
                scrollViewHeight = aroLayoutParams.height = textViewHeight;
                aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                TextLayout.this.setLayoutParams(aroLayoutParams);
            } else {
                scrollViewWidth = aroLayoutParams.width = (screenHeight * 2 / 3);
                scrollViewHeight = aroLayoutParams.height = (screenWidth * 2 / 3);
                aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                TextLayout.this.setLayoutParams(aroLayoutParams);
                // Only the capped case is shifted; showReverseLandscapeView shifts by the same
                // amount the other way.
                setTranslationX(-DisplayUtil.dip2px(context, 20));  // 偏移
            }
            LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollLayoutParams);
        }
    }

    // 设置Reverse Landscape显示
    private void showReverseLandscapeView() {
        // Mirrors showLandscapeView, with a -90 degree rotation and the opposite shift when the
        // text is capped.
        setTranslationX(0);  // 重置View到默认位置
        setRotation(-90);  // 向左旋转90度

        if (isFullScreen) {  // 全屏显示
            LayoutParams aroLayoutParams = new LayoutParams(screenHeight, screenWidth);
            aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            aroLayoutParams.setMargins(-screenHeight + screenWidth, 0, 0, 0);
            TextLayout.this.setLayoutParams(aroLayoutParams);
            LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollLayoutParams);
        } else {
            LayoutParams aroLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            if (textViewHeight < (screenWidth * 2 / 3)) {
                scrollViewWidth = aroLayoutParams.width = (screenHeight * 2 / 3);
                scrollViewHeight = aroLayoutParams.height = textViewHeight;
                aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                TextLayout.this.setLayoutParams(aroLayoutParams);
            } else {
                scrollViewWidth = aroLayoutParams.width = (screenHeight * 2 / 3);
                scrollViewHeight = aroLayoutParams.height = (screenWidth * 2 / 3);
                aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                TextLayout.this.setLayoutParams(aroLayoutParams);
                setTranslationX(DisplayUtil.dip2px(context, 20));  // 偏移
            }
            LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollLayoutParams);
        }
    }

    // 以下三个方法为空实现
    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    /**
     * 根据屏幕方向来显示文本布局。
     *
     * @param orientation 屏幕旋转方向
     */
    public void showView(int orientation) {
        // The value is stored even when no case matches, such as -1. An unmatched value leaves the
        // layout untouched, but taps and hide will still use it.
        this.orientation = orientation;
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                showLandscapeView();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                showPortraitView();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                showReverseLandscapeView();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                showReversePortraitView();
                break;
        }
    }

    // 隐藏当前View
    public void hide(boolean isAnimate) {
        // Before the exit animation, landscape gets back the square outer layout and ScrollView
        // size from show, so the exit scales the same shape the enter did. Portrait layouts and an
        // orientation that was never set skip this.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                LayoutParams aroLayoutParams = new LayoutParams(screenWidth, screenWidth);  // 宽高都为屏幕的宽度
                aroLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.setLayoutParams(aroLayoutParams);
                LayoutParams scrollLayoutParams = new LayoutParams(scrollViewWidth, scrollViewHeight);
                scrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                scrollView.setLayoutParams(scrollLayoutParams);
                break;
        }
        // When animated, the children are removed and the view hidden only when the 450 ms exit
        // chain ends.
        if (isAnimate) {  // 动画
            showExitAnimation();
            // The translation is cleared right away, while the exit animation is already running.
            setTranslationX(0);  // 重置View到默认位置
        } else {  // 非动画
            // The same clean-up as at the end of the exit animation, except that Callbacks is not
            // notified.
            textViewHeight = 0;
            this.setVisibility(View.GONE);
            this.removeAllViews();
        }
        // Cleared on both paths, so the next show starts in normal size whatever the last tap
        // left.
        isFullScreen = false;
    }
}
