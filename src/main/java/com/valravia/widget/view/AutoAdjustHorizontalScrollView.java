/*
 * Draws a horizontal value picker: a row of equal-width TextViews with blank cells before and
 * after the data. The chosen value is bold, in the selected colour, and is brought into place by a
 * short sliding animation. Cell width is the measured width divided by the visible-cell count, so
 * with equal blanks on each side the chosen cell sits in the middle. A changed layout runs init,
 * which installs the onLastScroll listener, sizes the cells and queues initData; initData builds
 * the cells on the next pre-draw. When onLastScroll fires, a posted runnable snaps to the nearest
 * cell through chooseValue and tells the listener.
 */
package com.valravia.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.sku.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 控件名称：动态调节 TextView 值的控件
 * 
 */
public class AutoAdjustHorizontalScrollView extends ProHoriScrollView {

    /**
     * 控件的布局，包含 前空白项 + 数据项 + 后空白项
     */
    private LinearLayout mChildLayout;
    /**
     * 文字的默认大小
     */
    private float mTextSize;
    /**
     * 文字的正常颜色
     */
    private int mTextColor;
    /**
     * 选中颜色
     */
    private int mSelectedTextColor;
    /**
     * 数据前空白项的个数
     */
    private int mTopNullSize;
    /**
     * 数据后空白项的个数
     */
    private int mBottomNullSize;
    /**
     * 可见项的个数
     */
    private int mShowSize;
    /**
     * 选中的数值位置，从 0 开始
     */
    private int mCurrent;
    /**
     * 数据
     */
    private List<String> mData = new ArrayList<String>();

    /**
     * Taken from the spec in onMeasure; init divides the width by mShowSize to size each cell.
     */
    private int mMeasuredHeight;

    private int mMeasuredWidth;
    /**
     * 控件变化监听器
     */
    private OnScrollChangeListener mListener;

    /**
     * 每个数值显示的宽度
     */
    private int mTextViewWidth;

    private LinearLayout.LayoutParams mLayoutParams;

    public AutoAdjustHorizontalScrollView(Context context) {
        this(context, null);
    }

    public AutoAdjustHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
        // Both must exist before init installs the listener that posts the runnable.
        mUpdateViewHandler = new Handler();
        initRunnable();
        FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // 父容器中包含了一个子容器
        mChildLayout = new LinearLayout(context);
        mChildLayout.setOrientation(LinearLayout.HORIZONTAL);
        mChildLayout.setLayoutParams(wrapParams);
        // The only child here, which holds every cell; onLayout depends on it being present.
        addView(mChildLayout);
    }

    /**
     * 得到 XML 中配置的属性
     * 
     * @param context
     *            上下文
     * @param attrs
     *            参数属性
     */
    private void readAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.AutoAdjustHorizontalScroll);
        // 前后空白项个数读取的是同一个属性
        mTopNullSize = typedArray.getInt(R.styleable.AutoAdjustHorizontalScroll_topNullSize, 1);
        mBottomNullSize = typedArray.getInt(R.styleable.AutoAdjustHorizontalScroll_topNullSize, 1);
        // Blanks on both sides plus the chosen cell, e.g. 1 + 1 + 1 = 3 by default.
        mShowSize = mTopNullSize + mBottomNullSize + 1;
        // 设置字体大小
        mTextSize = typedArray.getDimension(R.styleable.AutoAdjustHorizontalScroll_textSize, 30);
        // 设置默认的字体颜色
        mTextColor = typedArray.getColor(R.styleable.AutoAdjustHorizontalScroll_textColor, 0xffcbcbcb);
        mSelectedTextColor = typedArray.getColor(R.styleable.AutoAdjustHorizontalScroll_selectedTextColor, 0xff1d1d25);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST and EXACTLY take the spec size; UNSPECIFIED falls back to 480 px high and the
        // screen width in pixels.
        mMeasuredHeight = measureHeight(heightMeasureSpec);
        mMeasuredWidth = measureWidth(widthMeasureSpec);
        setMeasuredDimension(mMeasuredHeight, mMeasuredWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * 测量高度
     * 
     * @param measureSpec
     *            测量规格，用于解析 MATCH_PARENT 等
     * @return 测量高度
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 480;
        }
        return result;
    }

    /**
     * 测量宽度
     * 
     * @param measureSpec
     *            测量规格，用于解析 MATCH_PARENT 等
     * @return 宽度
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {

            result = displayMetrics.widthPixels;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            int childCount = getChildCount();
            // The constructor adds mChildLayout, so childCount is at least 1 here.
            int height = (b - t) / childCount;
            for (int index = 0; index < childCount; index++) {
                getChildAt(index).layout(l, index * height, r, (index + 1) * height);
            }
            // Runs on every changed layout, not just the first, so a resize rebuilds the cells at
            // the new width.
            init();
        }
        super.onLayout(changed, l, t, r, b);
    }

    public void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(int x, int y) {
            }
            @Override
            public void onFirstScroll(int x, int y) {
            }
            @Override
            public void onLastScroll(int x, int y) {
                // Where the scroll stopped; both the runnable and the next slide start from it.
                mScrollX = x;
                mUpdateViewHandler.post(mUpdateRunnable);
            }
        });
        // 每个textview的宽度
        mLayoutParams = new LinearLayout.LayoutParams(
                mMeasuredWidth / mShowSize, mMeasuredHeight);

        // Integer division: 1080 px over 3 cells gives 360, while 1000 px gives 333 and leaves 1
        // px unfilled.
        mTextViewWidth = mMeasuredWidth / mShowSize;
        initData();
    }

    /**
     * 初始化 滑动选择对应的 textView 的更新
     */
    Handler mUpdateViewHandler;
    Runnable mUpdateRunnable;
    /**
     * 当前的滚动的位置
     */
    int mScrollX;

    /**
     * 初始化滚动结束后更新选中项的任务
     */
    private void initRunnable() {
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // Rounds to the nearest cell, with halves going up. With 360 px cells, 560 gives 1
                // remainder 200; since 200 is at least 180, the index is 2.
                int index = mScrollX / mTextViewWidth;
                if (mScrollX % mTextViewWidth >= mTextViewWidth / 2) {
                    index++;
                }
                chooseValue(index);
                if (mListener != null) {
                    // The listener gets the rounded index before chooseValue clamps it to the last
                    // value.
                    mListener.onChange(AutoAdjustHorizontalScrollView.this, index);
                }
            }
        };
    }

    /**
     * 选中value
     * 
     * @param pos
     *            当前位置
     */
    public void chooseValue(int pos) {
        int previous = mCurrent;
        // mCurrent records pos before the clamp below, and the clamped pos once the rows exist.
        mCurrent = pos;
        // Before initData builds cells, only the position is stored; initData clamps it and calls
        // back here.
        if (mChildLayout.getChildCount() == 0) {
            return;
        }
        // Clamps only from above: any pos past the end selects the last value.
        if (pos > mData.size() - 1) {
            pos = mData.size() - 1;
        }
        mCurrent = pos;

        // Child index is value index plus leading blanks, e.g. pos 2 with one blank is child 3.
        // getChildAt gives null out of range, which the checks absorb.
        TextView oldTextView = (TextView) mChildLayout.getChildAt(previous + mTopNullSize);
        if (oldTextView != null) {
            oldTextView.setTextColor(mTextColor);
            oldTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // 获取到当前的 textView
        TextView textView = (TextView) mChildLayout.getChildAt(pos + mTopNullSize);
        if (textView != null) {
            textView.setTextColor(mSelectedTextColor);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        // 滚动到对应的位置
        final int target = pos;
        // Posted, so the slide runs after the current work on this thread; it starts from the
        // stored mScrollX, not the live scroll.
        post(new Runnable() {
            @Override
            public void run() {
                final int scrollTo = target * mTextViewWidth;
                SlidingAnimation animation = new SlidingAnimation(AutoAdjustHorizontalScrollView.this, mScrollX, scrollTo);
                animation.setDuration(duration);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        setIsOtherSliding(true);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Storing the end point lets the next slide begin where this one finished.
                        setIsOtherSliding(false);
                        clearAnimation();
                        mScrollX = scrollTo;
                    }
                });
                animation.setInterpolator(new DecelerateInterpolator());
                startAnimation(animation);
            }
        });
    }

    /**
     * Length in ms of each snap slide.
     */
    private int duration = 300;

    public void initData() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mChildLayout.removeAllViews();
                // Removed first, so the rebuild runs once per initData call.
                getViewTreeObserver().removeOnPreDrawListener(this);
                // Example: 5 values with one blank each side give 7 cells, with the values in
                // cells 1 to 5.
                for (int i = -mTopNullSize; i < mData.size() + mBottomNullSize; i++) {
                    TextView textView = new TextView(getContext());
                    textView.setLayoutParams(mLayoutParams);
                    // getDimension already returns pixels, hence the pixel unit.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                    textView.setTextColor(mTextColor);
                    textView.setGravity(Gravity.CENTER);
                    if (i >= mData.size() || i < 0) {
                        textView.setText("");
                    } else {
                        textView.setText(mData.get(i));
                    }
                    mChildLayout.addView(textView);
                }
                // Clamps a position chosen before the cells existed.
                if (mCurrent > mData.size() - 1) {
                    mCurrent = mData.size() - 1;
                }
                chooseValue(mCurrent);

                // Returning false cancels this draw, so the frame is drawn again with the new
                // cells.
                return false;
            }
        });
    }

    public void setOnDataChangeListener(OnScrollChangeListener listener) {
        mListener = listener;
    }

    /**
     * 设置列表值
     * @param data 列表值
     */
    public void setData(List<String> data) {
        // Only swaps the list; the cells show it after the next changed layout runs init and then
        // initData.
        mData = data;
    }

    /**
     * 自定义事件接口，实现该接口后可以监听到本控件变化
     */
    public interface OnScrollChangeListener {
        /**
         * 值变化，监听该方法
         * @param view 发生变化的控件
         * @param currPos 当前位置
         */
        void onChange(AutoAdjustHorizontalScrollView view, int currPos);
    }

    /**
     * 得到当前选中的位置
     * @return 当前位置
     */
    public int getPosition() {
            // Once cells exist this is the clamped index; before that it is the last one
            // requested.
            return mCurrent;
    }

    /**
     * 
     * 移动效果
     * 
     */
    private static class SlidingAnimation extends Animation {

        // hsv中的HorizontalScrollView。
        private HorizontalScrollView hsv;

        // 起始位置
        private int startX;

        // 移动的距离
        private int delta;

        /**
         * 构造实例
         * 
         * @param hsv
         *            hsv移动的HorizontalScrollView
         * @param initX
         *            起始位置
         * @param endX
         *            结束位置
         */
        private SlidingAnimation(HorizontalScrollView hsv, int initX, int endX) {
            this.startX = initX;
            // Negative when sliding left.
            this.delta = endX - initX;
            this.hsv = hsv;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            int scrollTo;
            // Frames between start and end truncate toward the start, and the last frame lands
            // exactly on the end. Example: start 0, delta 360, time 0.5 gives 180.
            if (interpolatedTime < 1.0f) {
                scrollTo = startX + (int) (delta * interpolatedTime);
            } else {
                scrollTo = startX + delta;
            }
            hsv.scrollTo(scrollTo, 0);
        }

    }

    /**
     * dp 转换为 px
     * 
     * @param context
     *            上下文
     * @param dpValue
     *            dp
     * @return px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 2 dp at density 3 gives 6.5, truncated to 6.
        return (int) (dpValue * scale + 0.5f);
    }

}
