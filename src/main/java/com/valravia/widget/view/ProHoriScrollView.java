/*
 * Horizontal scroll view that reports the start of a scroll, each movement and the end of the
 * scroll to one OnScrollListener. onOverScrolled reports the first and the ongoing movement,
 * records the latest offset, and starts a background ScrollThread if none is polling. That thread
 * checks every 100 ms and, once a check finds the finger up and no change since the previous
 * check, posts onLastScroll to the UI thread and restores the -1 markers. onTouchEvent keeps
 * mIsOnTouch current, and setIsOtherSliding lets a caller block new polling threads.
 */
package com.valravia.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ProHoriScrollView extends HorizontalScrollView {

	private OnScrollListener onScrollListener;

	// -1 marks "no scroll in progress", so the first scroll after creation is reported too.
	private volatile int mOldScrollX = -1;
	private volatile int mOldScrollY = -1;

	/**
	 * The latest offset, written on the UI thread and read by ScrollThread; volatile makes these
	 * writes visible to the other thread.
	 */
	private volatile int mNewScrollX;
	private volatile int mNewScrollY;

	/**
	 * True while a ScrollThread is polling, so at most one is started per scroll.
	 */
	private volatile boolean mIsSliding;
	/**
	 * Set by a caller to block new polling threads, for example during its own animated scroll.
	 */
	private boolean mIsOtherSliding;

	/**
	 * While the finger is down, the end of the scroll is not reported, even if the offset has not
	 * changed.
	 */
	private volatile boolean mIsOnTouch;

	public interface OnScrollListener {
		void onScroll(int scrollX, int scrollY);

		void onLastScroll(int l, int t);

		void onFirstScroll(int l, int t);
	}

	public ProHoriScrollView(Context context) {
		this(context, null);
	}

	public ProHoriScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProHoriScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

		
		// The -1 pair is set at creation and when a scroll ends, so onFirstScroll marks the first
		// movement after that; leaving -1 at once keeps later movements from counting as first.
		if (mOldScrollX == -1 && mOldScrollY == -1) {
			mOldScrollX = scrollX;
			mOldScrollY = scrollY;
			if (onScrollListener != null) {
				onScrollListener.onFirstScroll(scrollX, scrollY);
			}
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(scrollX, scrollY);
		}
		
		
		mNewScrollX = scrollX;
		mNewScrollY = scrollY;

		if (!mIsSliding && !mIsOtherSliding) {
			mIsSliding = true;
			new ScrollThread().start();
		}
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
					// Polling continues while the view is touched or has moved since the last
					// check; offsets of 120 and then 120 with the finger up end the scroll.
					if (mIsOnTouch || (mOldScrollX != mNewScrollX || mOldScrollY != mNewScrollY)) {
						mOldScrollX = mNewScrollX;
						mOldScrollY = mNewScrollY;
					} else {
						mIsSliding = false;
						if (onScrollListener != null) {
							System.out.println("---ScrollThread--->onLastScroll----");
							// Posted, so the listener runs on the UI thread and may touch views.
							final OnScrollListener listener = onScrollListener;
							final int x = mNewScrollX, y = mNewScrollY;
							post(() -> listener.onLastScroll(x, y));
						}
						// Restoring -1 makes the next movement report onFirstScroll again.
						mOldScrollX = mOldScrollY = -1;
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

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
