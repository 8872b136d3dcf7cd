/*
 * Vertical scroll view with the same start, move and end reporting as ProHoriScrollView:
 * onOverScrolled records offsets and starts a ScrollThread that checks every 100 ms, and that
 * thread posts onLastScroll to the UI thread once a check finds no touch and no movement. It also
 * asks its parent not to intercept touch events. AutoAdjustScrollView relies on the onLastScroll
 * callback to snap to rows.
 */
package com.valravia.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ProScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	// -1 marks "no scroll in progress", so the first scroll after creation is reported too.
	private volatile int mOldScrollX = -1;
	private volatile int mOldScrollY = -1;

	private volatile int mNewScrollX;
	private volatile int mNewScrollY;

	/**
	 * True while a polling thread runs, which stops onOverScrolled from starting a second one.
	 */
	private volatile boolean mIsSliding;
	private boolean mIsOtherSliding;

	/**
	 * While the finger is down, polling continues even if the offset stays the same.
	 */
	private volatile boolean mIsOnTouch;

	public interface OnScrollListener {
		void onScroll(int l, int t);

		void onLastScroll(int l, int t);

		void onFirstScroll(int l, int t);
	}

	public ProScrollView(Context context) {
		this(context, null);
	}

	public ProScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	class ScrollThread extends Thread {
		@Override
		public void run() {

			try {
				while (mIsSliding) {
					sleep(100);
					// Polling continues while the view is touched or has moved since the check 100
					// ms earlier.
					if (mIsOnTouch || (mOldScrollX != mNewScrollX || mOldScrollY != mNewScrollY)) {
						mOldScrollX = mNewScrollX;
						mOldScrollY = mNewScrollY;
					} else {
						mIsSliding = false;
						if (onScrollListener != null) {
							// Posted, so the listener runs on the UI thread and may touch views.
							final OnScrollListener listener = onScrollListener;
							final int x = mNewScrollX, y = mNewScrollY;
							post(() -> listener.onLastScroll(x, y));
							// Reset to -1 so the next movement reports onFirstScroll again.
							mOldScrollX = mOldScrollY = -1;
							break;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onOverScrolled(int l, int t, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(l, t, clampedX, clampedY);

		if (mOldScrollX == -1 && mOldScrollY == -1) {
			// Leaving -1 at once keeps the later movements of this scroll from counting as first.
			mOldScrollX = l;
			mOldScrollY = t;
			if (onScrollListener != null) {
				onScrollListener.onFirstScroll(l, t);
			}
		}

		if (onScrollListener != null) {
			onScrollListener.onScroll(l, t);
		}

		mNewScrollX = l;
		mNewScrollY = t;

		// Starts at most one polling thread per scroll, and none while mIsOtherSliding is set.
		if (!mIsSliding && !mIsOtherSliding) {
			mIsSliding = true;
			new ScrollThread().start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Requested on every event, so an enclosing view does not intercept the rest of the
		// gesture.
		this.getParent().requestDisallowInterceptTouchEvent(true);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsOnTouch = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mIsOnTouch = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setIsOtherSliding(boolean isOtherSliding) {
		this.mIsOtherSliding = isOtherSliding;
	}

}
