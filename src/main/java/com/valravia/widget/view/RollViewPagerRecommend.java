/*
 * Wraps one Banner in a view that inflates the roll_view_pager_item layout and logs the banner id
 * when clicked. The constructor stores the banner, inflates the layout, and then registers the
 * view as its own click listener.
 */
package com.valravia.widget.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valravia.sku.R;
import com.valravia.widget.model.Banner;

/**
 * 轮滚推荐图片View
 */
public class RollViewPagerRecommend extends LinearLayout implements View.OnClickListener {

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param recommend
	 *            传入图片
	 */
	public RollViewPagerRecommend(Context context, Banner recommend) {
		super(context);

		this.mRecommend = recommend;

		initView(context);
		this.setOnClickListener(this);
	}

	/**
	 * Image view found in the inflated layout; no method of this class sets its image.
	 */
	private ImageView mPic;

	/**
	 * 推荐图片
	 */
	private Banner mRecommend;

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void initView(Context context) {

		// Inflated with a null root and then added as the only child of this layout.
		View view = inflate(context, R.layout.roll_view_pager_item, null);

		mPic = view.findViewById(R.id.view_pager_pic);

		this.addView(view);
	}

	@Override
	public void onClick(View v) {
		Log.i("RollView---onClick", mRecommend.getId() + "");
	}

}
