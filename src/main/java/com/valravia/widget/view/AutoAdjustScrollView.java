/*
 * Vertical picker that turns the data strings into equal-height text rows inside one vertical
 * LinearLayout, with blank rows above and below, and snaps a scroll that comes to rest onto the
 * nearest row. Each changed layout calls init, which sets the scroll listener and the row height
 * and registers a one-time pre-draw pass that builds the rows and highlights mCurrent. When
 * ProScrollView reports the last scroll, mUpdateRunnable rounds mScrollY to a row index,
 * chooseValue restyles the old and new rows, and a SlidingAnimation scrolls to that row while new
 * polling threads are blocked. setData and setDefault only take effect when a later pre-draw pass
 * rebuilds the rows.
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
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valravia.sku.R;

import java.util.ArrayList;
import java.util.List;

public class AutoAdjustScrollView extends ProScrollView {

	private LinearLayout mChildLayout;// 子布局,因为scrollView只能有一个子导航
	private LinearLayout.LayoutParams mLayoutParams;// 子布局参数

	/**
	 * setData stores the caller's list reference here, and the rows are built from it only in the
	 * pre-draw pass of initData.
	 */
	private List<String> mData = new ArrayList<String>();

	/**
	 * Written on every onMeasure; init divides mMeasuredHeight by mShowSize to get the row height.
	 */
	private int mMeasuredHeight;
	private int mMeasuredWidth;

	/**
	 * Height of one row in px, for example 160 with mShowSize 3 and a 480 px view; it turns a
	 * scroll offset into a position and a position back into an offset.
	 */
	private int mTextViewHeight;

	private OnScrollChangeListener mListener;

	private float mTextSize;
	private float mSelectedTextSize;
	private int mTextColor;
	private int mSelectedTextColor;
	/**
	 * Only the exact value "bold" changes the typeface of the selected row.
	 */
	private String mSelectedTextStyle;

	// 顶部与底部显示补空数,默认为1
	private int mTopNullSize;
	private int mBottomNullSize;

	/**
	 * Rows visible at once: the blank rows above, plus the blank rows below, plus the selected
	 * row, so 3 with the defaults.
	 */
	private int mShowSize;

	// 选中值
	private int mCurrent;

	/**
	 * Length of the snap animation in milliseconds.
	 */
	private int duration = 300;

	public AutoAdjustScrollView(Context context) {
		this(context, null);
	}

	public AutoAdjustScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		readAttrs(context, attrs);

		// The Handler is bound to the thread that constructs the view, and onLastScroll posts the
		// snap runnable to it.
		mUpdateViewHandler = new Handler();
		initRunnable();

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		mChildLayout = new LinearLayout(context);
		mChildLayout.setOrientation(LinearLayout.VERTICAL);
		mChildLayout.setLayoutParams(layoutParams);

		addView(mChildLayout);
	}

	private void readAttrs(Context context, AttributeSet attrs) {
		// textSize falls back to 30 px, selectedSize falls back to textSize, and selectedTextStyle
		// may stay null.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoAdjustHorizontalScroll);
		mTopNullSize = a.getInt(R.styleable.AutoAdjustHorizontalScroll_topNullSize, 1);
		mBottomNullSize = a.getInt(R.styleable.AutoAdjustHorizontalScroll_bottomNullSize, 1);
		mShowSize = mTopNullSize + mBottomNullSize + 1;

		mTextSize = a.getDimension(R.styleable.AutoAdjustHorizontalScroll_textSize, 30);
		mSelectedTextSize = a.getDimension(R.styleable.AutoAdjustHorizontalScroll_selectedSize, mTextSize);
		mTextColor = a.getColor(R.styleable.AutoAdjustHorizontalScroll_textColor, 0xFFCBCBCB);
		mSelectedTextColor = a.getColor(R.styleable.AutoAdjustHorizontalScroll_selectedTextColor, 0xFF1D1D25);
		mSelectedTextStyle = a.getString(R.styleable.AutoAdjustHorizontalScroll_selectedTextStyle);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mMeasuredHeight = measureHeight(heightMeasureSpec);
		mMeasuredWidth = measureWidth(widthMeasureSpec);
		setMeasuredDimension(mMeasuredHeight, mMeasuredWidth);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Under AT_MOST or EXACTLY the spec size is used as it is; only an unspecified spec falls back
	 * to a default.
	 */
	private int measureHeight(int heightMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);

		if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// An unspecified height becomes 160dp, which is 320 px at density 2.
			result = dip2px(getContext(), 160f);
		}
		return result;
	}

	private int measureWidth(int widthMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

		if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// An unspecified width falls back to the full display width in pixels.
			result = dm.widthPixels;
		}
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Work happens only when the bounds change, and each time init registers a fresh listener
		// and pre-draw pass.
		if (changed) {
			int childCount = getChildCount();

			// Splits the view's height evenly between the direct children and stacks them top to
			// bottom.
			int childHeight = (b - t) / childCount;

			for (int i = 0; i < childCount; i++) {
				View childView = getChildAt(i);
				childView.layout(l, i * childHeight, r, (i + 1) * childHeight);
			}
			init();
		}
		super.onLayout(changed, l, t, r, b);
	}

	public void init() {

		this.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(int scrollX, int scrollY) {

			}

			@Override
			public void onLastScroll(int scrollX, int scrollY) {
				// Snapping is posted to the handler created in the constructor, after this
				// callback returns.
				mScrollY = scrollY;
				mUpdateViewHandler.post(mUpdateRunnable);
			}

			@Override
			public void onFirstScroll(int scrollX, int scrollY) {
			}
		});

		// Every row shares these params: the full measured width and a height of mMeasuredHeight /
		// mShowSize, which uses the latest measured size because init runs after measure.
		mLayoutParams = new LinearLayout.LayoutParams(mMeasuredWidth, mMeasuredHeight / (mShowSize));

		mTextViewHeight = mMeasuredHeight / (mShowSize);

		initData();
	}

	/**
	 * These are shared between the scroll listener and the snap logic; mScrollY is the offset that
	 * onLastScroll reported last, and the snap animation starts from it.
	 */
	Handler mUpdateViewHandler;
	Runnable mUpdateRunnable;
	int mScrollY;

	private void initRunnable() {
		mUpdateRunnable = new Runnable() {

			@Override
			public void run() {
				// 按滚动位置四舍五入到最近的一项
				int position = mScrollY / mTextViewHeight;
				// With 160 px rows and mScrollY 250, the quotient is 1 and the remainder 90; 90 >=
				// 80, so the position becomes 2.
				if (mScrollY % mTextViewHeight >= mTextViewHeight / 2) {
					position++;
				}

				chooseValue(position);

				if (mListener != null) {
					// The listener gets the rounded row position, not the raw offset, and only
					// after the rows have been restyled.
					mListener.onChange(AutoAdjustScrollView.this, position);
				}
			}
		};
	}

	/**
	 * Only stores the index; the next pre-draw pass applies it through chooseValue(mCurrent).
	 */
	public void setDefault(int position) {
		mCurrent = position;
	}

	private void chooseValue(final int position) {
		// The child index is shifted by mTopNullSize because the leading rows are blanks; the null
		// checks skip positions that have no built row.
		TextView oldTextView = (TextView) mChildLayout.getChildAt(mCurrent + mTopNullSize);
		if (oldTextView != null) {
			oldTextView.setTextColor(mTextColor);
			oldTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			// Resets the weight to normal, so a bold selection does not stay on a row after the
			// selection moves away.
			oldTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}

		TextView newTextView = (TextView) mChildLayout.getChildAt(position + mTopNullSize);
		if (newTextView != null) {
			newTextView.setTextColor(mSelectedTextColor);
			newTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedTextSize);
			if (mSelectedTextStyle != null && mSelectedTextStyle.equals("bold")) {
				newTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}
		}

		// Updated before the animation starts, so getPosition already returns the target row.
		mCurrent = position;

		this.post(new Runnable() {
			@Override
			public void run() {
				// The target offset is position times the row height, for example 2 * 160 = 320.
				int newY = position * mTextViewHeight;

				// Starts from mScrollY, which is 0 until onLastScroll has reported an offset.
				SlidingAnimation sa = new SlidingAnimation(AutoAdjustScrollView.this, mScrollY, newY);

				sa.setDuration(duration);
				sa.setFillAfter(true);

				sa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// While this flag is set, ProScrollView starts no new polling thread, so
						// movement during the snap does not start another snap cycle.
						AutoAdjustScrollView.this.setIsOtherSliding(true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						AutoAdjustScrollView.this.setIsOtherSliding(false);
						// Detaches the finished animation, which fillAfter would otherwise leave
						// attached.
						AutoAdjustScrollView.this.clearAnimation();
					}

				});

				sa.setInterpolator(new DecelerateInterpolator());
				AutoAdjustScrollView.this.startAnimation(sa);
			}
		});
	}

	private void initData() {
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Removed first so this registration builds the rows only once, replacing the rows
				// an earlier layout built.
				getViewTreeObserver().removeOnPreDrawListener(this);
				mChildLayout.removeAllViews();

				// i runs from -mTopNullSize to mData.size() + mBottomNullSize - 1, and indices
				// outside the data give blank rows; 5 items with the defaults make 7 rows.
				for (int i = -mTopNullSize; i < mData.size() + mBottomNullSize; i++) {
					TextView textView = new TextView(getContext());
					textView.setLayoutParams(mLayoutParams);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
					textView.setTextColor(mTextColor);
					textView.setGravity(Gravity.CENTER);
					String data = "";
					if (i < mData.size() && i >= 0) {
						data = mData.get(i);
					}
					textView.setText(data);
					mChildLayout.addView(textView);
				}

				chooseValue(mCurrent);

				// Returning false cancels this draw pass, so the next frame draws the new rows.
				return false;
			}
		});

	}

	public void setOnDataChangeListener(OnScrollChangeListener listener) {
		this.mListener = listener;
	}

	public void setData(List<String> mData) {
		this.mData = mData;
	}

	public interface OnScrollChangeListener {
		void onChange(AutoAdjustScrollView view, int position);
	}

	public int getPosition() {
		return mCurrent;
	}

	/**
	 * Rounds to the nearest pixel: 160dp at density 1.5 gives 240 + 0.5, which truncates to 240.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Calls scrollTo on each frame along a line from startY to startY + delta, for example 250 to
	 * 320 passing 285 at time 0.5; the last frame sets the exact target so int truncation cannot
	 * leave it short.
	 */
	private static class SlidingAnimation extends Animation {

		private int startY;
		private ScrollView sv;
		private int delta;

		private SlidingAnimation(ScrollView sv, int startY, int newY) {
			this.startY = startY;
			delta = newY - startY;
			this.sv = sv;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			int newY = 0;
			if (interpolatedTime < 1.0f) {
				newY = startY + (int) (delta * interpolatedTime);
			} else {
				newY = startY + delta;
			}
			sv.scrollTo(0, newY);
		}
	}

}
