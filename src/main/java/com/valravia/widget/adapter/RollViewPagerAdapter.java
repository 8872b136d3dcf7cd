/*
 * Builds page views from banners for a ViewPager. In endless mode it reports a huge page count and
 * maps each position back onto those views by modulo. The views are built once in the constructor,
 * so later edits to the banner list add or drop no views.
 */
package com.valravia.widget.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valravia.widget.model.Banner;
import com.valravia.widget.view.RollViewPagerRecommend;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播控件的适配器，继承 PagerAdapter
 */
public class RollViewPagerAdapter extends PagerAdapter {
    public Context mContext;
    public List<View> mListViews;
    public int mSize;
    public boolean mIsInfiniteLoop;
    private List<Banner> mBanners;

    public RollViewPagerAdapter(Context context, List<Banner> banners, boolean isInfiniteLoop) {
        mContext = context;
        mBanners = banners;
        mIsInfiniteLoop = isInfiniteLoop;
        packedData();
    }
    
    /**
     * 
     * 将 RollViewPagerRecommend 放入到 mListViews 中
     */
    private void packedData() {
        // Adds one view per banner, then appends whole copies while there are fewer than 4, at
        // most three times: 1 banner gives 4 views, 2 give 4, 3 give 6. Null or empty input leaves
        // mSize at 0.
        mListViews = new ArrayList<View>();
        if (mBanners != null && mBanners.size() > 0) {
            for (int i = 0; i < mBanners.size(); i++) {
                mListViews.add(new RollViewPagerRecommend(mContext, mBanners.get(i)));
            }
            if (mListViews.size() < 4) {
                for (int i = 0; i < mBanners.size(); i++) {
                    mListViews.add(new RollViewPagerRecommend(mContext, mBanners.get(i)));
                }
            }
            if (mListViews.size() < 4) {
                for (int i = 0; i < mBanners.size(); i++) {
                    mListViews.add(new RollViewPagerRecommend(mContext, mBanners.get(i)));
                }
            }
            if (mListViews.size() < 4) {
                for (int i = 0; i < mBanners.size(); i++) {
                    mListViews.add(new RollViewPagerRecommend(mContext, mBanners.get(i)));
                }
            }
        }
        mSize = mListViews.size();
    }

    @Override
    public int getCount() {
        // A count of Integer.MAX_VALUE makes paging look endless. getPosition folds each position
        // back onto the real views. With no banners there is nothing to loop over.
        return mIsInfiniteLoop && mSize > 0 ? Integer.MAX_VALUE : mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        int p = getPosition(position);
        // Skips indexes past the list; the view is removed by identity, the same object
        // instantiateItem added.
        if (mListViews.size() > p) {
            ((ViewPager) container).removeView(mListViews.get(p));
        }
    }
    
    @Override
    public Object instantiateItem(View container, int position) {
        int p = getPosition(position);
        ((ViewPager) container).addView(mListViews.get(p), 0);
        // The View itself is the page key, matched by identity in isViewFromObject.
        return mListViews.get(p);
    }
    
    private int getPosition(int position) {
        // Example: mSize 4 and position 1073741821 map to view 1.
        return mIsInfiniteLoop ? position % mSize : position;
    }

    /**
     * 返回数据
     * @return 轮播数据
     */
    public List<?> getData() {
        return mBanners;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged makes the pager rebuild its
        // current pages.
        return POSITION_NONE;
    }

}
