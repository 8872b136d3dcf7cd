/*
 * Provides Android helpers for checking for and opening a web browser, and for sliding a View open
 * or shut by animating its layout height. The show and hide methods each build a
 * ChangeHeightAnimation, which rewrites the view's layout height on every frame and requests a new
 * layout. The show path makes the view VISIBLE when its animation starts, and the hide path makes
 * it GONE when its animation ends. SlidingAnimation uses the same interpolation to move a
 * ScrollView's vertical scroll position.
 */
package com.valravia.sku.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ScrollView;

import java.util.List;

public class AndroidUtil {

    /**
     * 检查设备上是否存在浏览器
     * @return true：存在；false：不存在
     */
    public static boolean checkBrowser(Context context) {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.baidu.com"));
        // Any activity that can view a plain http URL counts as a browser, so the result is true
        // once at least one activity resolves.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(browser, 0);
        if(resolveInfoList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 使用浏览器打开指定的网址
     * @param context 用于启动浏览器的Context
     * @param url 指定的网址
     */
    public static void startWeb(Context context, String url) {
        if(TextUtils.isEmpty(url) || !url.contains("http")) {
            return;
        }
        Uri webUri = Uri.parse(url);
        Intent browser = new Intent(Intent.ACTION_VIEW, webUri);
        context.startActivity(browser);
    }



    /******************************************************************************************
     ******************************以下是关于用动画实现窗体的展现和隐藏*****************************
     ******************************************************************************************/
    /**
     * 用动画形式展现可被隐藏的View
     * @param viewToShow 需要显示的View
     * @param targetHeight View需要增长到的目标高度
     */
    public static void showViewUseAnim(View viewToShow, int targetHeight) {
        showViewUseAnim(viewToShow, targetHeight, 300L);
    }

    /**
     * 用动画形式展现可被隐藏的View
     * @param viewToShow 需要显示的View
     * @param targetHeight View需要增长到的目标高度
     * @param duration 动画展示持续时间
     */
    public static void showViewUseAnim(final View viewToShow, int targetHeight, long duration) {
        // Cancels any height animation still running on the view, such as a half-finished hide, so
        // two animations do not take turns writing the height.
        viewToShow.clearAnimation();
        // Always grows from 0, so the view collapses at the first frame whatever its current
        // height is.
        ChangeHeightAnimation slideDownAnimation = new ChangeHeightAnimation(viewToShow, 0, targetHeight);
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible at the start so the growth can be seen; a view left
                // GONE by hideViewUseAnim would otherwise stay hidden.
                viewToShow.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                //do nothing
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                //do nothing
            }
        });
        slideDownAnimation.setFillAfter(true);
        slideDownAnimation.setDuration(duration);
        viewToShow.startAnimation(slideDownAnimation);
    }

    /**
     * 用动画形式隐藏可被隐藏的View
     * @param viewToHide 需要隐藏的View
     * @param originHeight View的初始高度
     */
    public static void hideViewUseAnim(View viewToHide, int originHeight) {
        hideViewUseAnim(viewToHide, originHeight, 300L);
    }

    /**
     * 用动画形式隐藏可被隐藏的View
     * @param viewToHide 需要隐藏的View
     * @param originHeight View的初始高度
     * @param duration 动画隐藏持续时间
     */
    public static void hideViewUseAnim(final View viewToHide, int originHeight, long duration) {
        viewToHide.clearAnimation();
        // The height is not read from the view, so the caller must pass the real current height.
        ChangeHeightAnimation slideUpAnimation = new ChangeHeightAnimation(viewToHide, originHeight, 0);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //do nothing
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only after its height reaches 0, and the layout height stays
                // 0, so the next show must pass an explicit targetHeight.
                viewToHide.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                //do nothing
            }
        });
        slideUpAnimation.setDuration(duration);
        viewToHide.startAnimation(slideUpAnimation);
    }




    /******************************************************************************************
     ******************************以下是改变View高度的Animation***********************************
     ******************************************************************************************/
    private static class ChangeHeightAnimation extends Animation {

        /**
         * Stored as an offset so that each frame computes start + delta * progress; a negative
         * delta shrinks the view.
         */
        private int delta;
        private int start;
        private View view;

        private ChangeHeightAnimation(View view, int start, int end) {
            this.start = start;
            this.delta = end - start;
            this.view = view;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Example: start 0 and end 300 at progress 0.5 give 150. At progress 1 the exact end
            // value is used, because the int cast truncates and could stop short.
            int newHeight = interpolatedTime < 1 ? start + (int) (delta * interpolatedTime) : start + delta;
            // Writes into the existing layout params, so the view must already have them; if it
            // has none, this throws a NullPointerException.
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

    }

    /**
     * 滚动动画
     */
    public static class SlidingAnimation extends Animation {

        private int startY;
        private int delta;
        private ScrollView scrollView;

        /**
         * 构造函数
         * @param scrollView 需要滚动动画的ScrollView
         * @param startY 起始的Y坐标位置
         * @param endY 结束的Y坐标位置
         */
        private SlidingAnimation(ScrollView scrollView, int startY, int endY) {
            this.startY = startY;
            this.delta = endY - startY;
            this.scrollView = scrollView;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Uses the same rule as the height animation: startY 100 and endY 500 at progress 0.25
            // give 200, and the last frame lands exactly on endY. The horizontal scroll is set to
            // 0.
            int newY = interpolatedTime < 1 ? startY + (int) (delta * interpolatedTime) : startY + delta;
            scrollView.scrollTo(0, newY);
        }
    }
}
