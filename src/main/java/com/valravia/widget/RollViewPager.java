/*
 * Shows a banner carousel: a ViewPager over an endlessly counting adapter, with a row of dots and
 * one selected dot that slides under them as pages scroll. Auto-play runs on a Handler that
 * advances one page per mInterval ms and queues itself again, but only while mAutoScroll is set.
 * The page-state callbacks pause it on drag and start it again on idle. setAdapter must be called
 * before any paging, since the dots, the start item and the dot math all read the adapter's data
 * size.
 */
package com.valravia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.valravia.sku.R;
import com.valravia.widget.adapter.RollViewPagerAdapter;

import java.lang.reflect.Field;

/**
 * 
 * 
 * 控件名称：轮播控件
 * 
 * 
 */
public class RollViewPager extends LinearLayout {
    /**
     * 左右滑块
     */
    private ViewPager mViewPager;
    /**
     * 指示器布局
     */
    private LinearLayout mDotLayout;
    /**
     * 选中的指示点
     */
    private ImageView mDotSel;
    /**
     * 轮番播放的 Adapter
     */
    private RollViewPagerAdapter mAdapter;
    /**
     * 是否自动播 ,用户手动滚动的时候，需要暂停自动播放。当没有触摸 ViewPager 的时候才继续开始自动播放
     */
    private boolean mAutoScroll;
    /**
     * stopAutoScroll 之后为 true，直到再次 startAutoScroll；此时拖动或翻页结束都不恢复自动播放
     */
    private boolean mAutoScrollStopped;
    /**
     * 轮番播放的时间间隔
     */
    private int mInterval = 5000;
    /**
     * 自定OnPageChangeListener。实现该对象，并且注册到 ViewPager 中
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public RollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RollViewPager(Context context) {
        this(context, null);
    }

    /**
     * 设置轮播时间间隔（ms）
     * 
     * @param interval
     *          时间间隔
     */
    public void setInterval(int interval) {
        // Takes effect from the next tick that is scheduled; a tick already queued keeps its old
        // delay.
        mInterval = interval;
    }

    /**
     * Inflates the layout detached and adds it as the only child, then finds the dot row, selected
     * dot and pager by id. The no-argument Handler binds to the constructing thread's Looper and
     * must exist before any scroll message is sent.
     */
    private void init() {
        View view = inflate(getContext(), R.layout.roll_view_pager, null);
        mDotLayout = view.findViewById(R.id.roll_view_pager_dot_layout);
        mDotSel = view.findViewById(R.id.roll_view_pager_dot_sel);
        mViewPager = view.findViewById(R.id.view_pager);
        mChangePageHandler = new ChangePageHandler();
        // Swaps the pager's scroller so page changes, whether swiped or auto-advanced, take the
        // scroller's fixed duration.
        ViewPagerScroller viewPagerScroller = new ViewPagerScroller(getContext());
        viewPagerScroller.initViewPagerScroll(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
               // Idle restarts the auto-play timer after one full interval, unless stopAutoScroll
               // was called. Dragging pauses auto-play and asks the parent not to intercept, so a
               // scrolling parent cannot take over a horizontal swipe. getParent() must be
               // non-null, so the view has to be attached.
               if (state == ViewPager.SCROLL_STATE_IDLE && !mAutoScrollStopped) {
                   // 空闲状态
                   mAutoScroll = true;
                   sendScrollMessage(mInterval);
               } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                   // 拖动状态
                   getParent().requestDisallowInterceptTouchEvent(true);
                   mAutoScroll = false;
               }
               if (mOnPageChangeListener != null) {
                   mOnPageChangeListener.onPageScrollStateChanged(state);
               }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
               // The outside listener gets the raw pager position, but the dot needs the banner
               // index. Example: with 4 banners, position 1073741821 gives dot 1.
               if (mOnPageChangeListener != null) {
                   mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
               }
               if (mAdapter != null) {
                   int currPos = position % mAdapter.getData().size();
                   moveDot(currPos, positionOffset);
               }
            }

            @Override
            public void onPageSelected(int position) {
               // In endless mode this is a pager position near Integer.MAX_VALUE / 2, not a banner
               // index.
               if (mOnPageChangeListener != null) {
                   mOnPageChangeListener.onPageSelected(position);
               }
            }
        });
        addView(view);
       
    }

    /**
     * 移动指示点
     * 
     * @param position
     *            当前滚动的ViewPager的位置
     * @param offset
     *            当前页面的偏移量比例
     */
    private void moveDot(int position, float offset) {
        // Uses the first dot's width as the step for every dot, so the dots must share one width
        // and at least one must exist. Example: width 25 px, position 2, offset 0.4 gives x = 50 +
        // 10 = 60.
        int width = mDotLayout.getChildAt(0).getWidth();
        mDotSel.setX((int) ((position * width) + offset * width));
    }

    /**
     * 发送滚动消息
     * @param delayMs 延迟发送 ms 数
     */
    private void sendScrollMessage(long delayMs) {
        // Removing first leaves at most one pending tick, so the idle callback, startAutoScroll
        // and onAttachedToWindow can each call this without stacking timers.
        mChangePageHandler.removeMessages(SCROLL_WHAT);
        mChangePageHandler.sendEmptyMessageDelayed(SCROLL_WHAT, delayMs);
    }

    /**
     * 设置外部自定义监听者
     * @param listener 页面变化监听者
     */
    public void setOnRollViewPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * 移动的handler
     */
    private Handler mChangePageHandler;
    /**
     * A final int with a constant initializer is a compile-time constant, which the case label
     * below needs.
     */
    public final int SCROLL_WHAT = 0;

    private class ChangePageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SCROLL_WHAT:
                // 判断 View 和 ViewPager 的状态
                if (mAutoScroll && mViewPager != null && mViewPager.getChildCount() != 0) {
                    // Moves one page right with smooth scrolling and queues the next tick. When
                    // mAutoScroll is false the tick is dropped and not queued again, which is how
                    // dragging and stopAutoScroll end the loop.
                    int currentPosition = mViewPager.getCurrentItem();
                    // 实现滑动
                    mViewPager.setCurrentItem(currentPosition + 1, true);
                    sendScrollMessage(mInterval);
                }
                break;

            default:
                break;
            }

        };
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoScroll() {
        // A tick already queued is left in place; the handler drops it because mAutoScroll is now
        // false. The stopped flag keeps idle states from turning auto-play back on.
        mAutoScroll = false;
        mAutoScrollStopped = true;
    }

    /**
     * 开始自动播放
     */
    public void startAutoScroll() {
        // Clears the stopped flag and schedules the first advance one full interval from now.
        mAutoScroll = true;
        mAutoScrollStopped = false;
        sendScrollMessage(mInterval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shown again: auto-play resumes if it was on when the view left the window.
        if (mAutoScroll) {
            sendScrollMessage(mInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Off the window no page turns, and no queued tick keeps this view alive.
        mChangePageHandler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }

    /**
     * Null until setAdapter is called.
     */
    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(RollViewPagerAdapter adapter) {
        mAdapter = adapter;
        // The adapter and its data must be non-null, since the size is read at once.
        int size = mAdapter.getData().size();
        mViewPager.setAdapter(mAdapter);

        // 从中间附近、且与第一项对齐的位置开始，保证左右都可以滚动；没有轮播数据时不设置
        if (size > 0) {
            // Example: with 4 banners, 1073741823 % 4 is 3, so the pager starts at 1073741820.
            // That is a multiple of 4, so the first banner shows with about a billion pages either
            // way.
            mViewPager.setCurrentItem((Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % size));
        }
        mAdapter.notifyDataSetChanged();
        // 获取到 mAdapter.getData() 的大小交给 initDot 方法创建指定数量的小点
        initDot(size);

    }

    /**
     * 初始化小点
     * 
     * @param length
     *            小点的数量
     */
    private void initDot(int length) {
        // The row is rebuilt from scratch, so a second setAdapter replaces the dots rather than
        // adding to them.
        mDotLayout.removeAllViews();
        for (int i = 0; i < length; i++) {
            ImageView iv = new ImageView(getContext());
            int leftPadding = dip2px(getContext(), 2);
            int rightPadding = dip2px(getContext(), 2);
            // 9 dp wide including the 2 dp side padding; this full width is the step moveDot uses.
            iv.setLayoutParams(new LayoutParams(dip2px(getContext(), 9),
                    dip2px(getContext(), 5)));
            iv.setImageResource(R.drawable.roll_view_pager_dot_bg);
            iv.setPadding(leftPadding, 0, rightPadding, 0);
            mDotLayout.addView(iv);
        }
    }

    public class ViewPagerScroller extends Scroller {
        /**
         * Milliseconds used for every scroll this scroller starts.
         */
        private int mScrollDuration = 1000;

        public ViewPagerScroller(Context context) {
            super(context);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator,
                boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        public void setScrollDuration(int duration) {
            this.mScrollDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration the pager asks for is ignored.
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }

        /**
         * 通过反射控制 viewPager 的Scroller属性
         */
        public void initViewPagerScroll(ViewPager viewPager) {
            try {
                // Points ViewPager's private mScroller field at this instance. If reflection
                // throws, the trace is printed and the pager keeps its own scroller.
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                mScroller.set(viewPager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * dp 转换为 px
     * 
     * @param context
     *            上下文
     * @param dpValue
     *            dp 值
     * @return px 值
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 9 dp at
        // density 2.75 gives 24.75 + 0.5 = 25.25, so 25.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
