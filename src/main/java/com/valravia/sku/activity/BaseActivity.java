/*
 * Base class for the app's screens: it creates a subscription container that is disposed in
 * onDestroy, makes the system bars transparent with dark status-bar icons, and provides title-bar
 * helpers. Each title helper, including onBackMain and hideClose, finds its views by id. They must
 * therefore be called after the subclass has set a layout containing those ids; otherwise
 * findViewById returns null and the call throws. Every showActivity overload ends in
 * startActivityForResult. showDeviceOfflinePrompt reads the mainPanelOnline flag, which subclasses
 * may clear.
 */
package com.valravia.sku.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.valravia.sku.R;

import io.reactivex.disposables.CompositeDisposable;

@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity {
    public static final String START_TIME_KEY = "start_time_key";
    public static final String END_TIME_KEY = "end_time_key";
    public static final String STRING_KEY = "string";
    public static final String USER_KEY = "user";
    public static final String LIST_KEY = "list";
    public static final String INFO_KEY = "info";
    public static final String TYPE_KEY = "type";
    public static final String ID_KEY = "id";
    public static final String ACTION_KEY = "action";
    public Context mContext;
    /**
     * The default listener closes the screen. onBack() and onBack(int) pass whatever is stored
     * here, so a listener set by an earlier onBack(listener) call is reused.
     */
    public OnClickListener mBackClickListener = view -> finish();
    public TextView mTitleLeft;
    public View rlBack;
    /**
     * Null until onCreate runs. Subclasses add subscriptions here so that they are cleared in
     * onDestroy.
     */
    protected CompositeDisposable compositeDisposable;
    /**
     * 标记当前面板是否在线
     **/
    protected boolean mainPanelOnline = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 管理订阅
        compositeDisposable = new CompositeDisposable();

        mContext = this;

        // The status bar is recoloured only from KitKat and the navigation bar only from Lollipop,
        // each guarded by its own version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BarUtils.setNavBarColor(this, Color.TRANSPARENT);
        }
        // Light mode gives dark status-bar icons, which stay readable over the transparent bar.
        BarUtils.setStatusBarLightMode(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    public void onBack() {
        onBack(R.mipmap.common_title_back_btn);
    }

    public void onBack(int res) {
        onBack(mBackClickListener, res);
    }

    public void onBack(OnClickListener listener) {
        onBack(listener, R.mipmap.common_title_back_btn);
    }

    /**
     * The click goes on the rl_back container rather than on the text view, so the whole area is
     * tappable. The listener is also stored so the overloads without a listener reuse it.
     */
    public void onBack(OnClickListener listener, int res) {
        mBackClickListener = listener;
        mTitleLeft = findViewById(R.id.title_left_btn);
        rlBack = findViewById(R.id.rl_back);

        Drawable backButton = getResources().getDrawable(res);
        // setCompoundDrawables draws with the drawable's existing bounds, so without this the icon
        // would have zero size.
        backButton.setBounds(0, 0, backButton.getMinimumWidth(), backButton.getMinimumHeight());
        mTitleLeft.setCompoundDrawables(backButton, null, null, null);
        rlBack.setOnClickListener(listener);
        mTitleLeft.setVisibility(View.VISIBLE);
    }

    public void setTitleText(String res) {
        TextView title = findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText(res);
    }

    public void setTitleText(int res) {
        TextView title = findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText(res);
    }

    public void showActivity(Class<?> activity) {
        Intent intent = new Intent();
        intent.setClass(this, activity);
        showActivity(intent);
    }

    /**
     * No listener is set here, so any listener attached earlier stays in place.
     */
    public void showTitleRightDrawableButton(int resId) {
        TextView tvRight = findViewById(R.id.title_right_btn);
        Drawable rightButton = getResources().getDrawable(resId);
        rightButton.setBounds(0, 0, rightButton.getMinimumWidth(), rightButton.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, rightButton, null);
        tvRight.setVisibility(View.VISIBLE);
    }

    public void showTitleRightDrawableButton(OnClickListener listener, int resId) {
        TextView tvRight = findViewById(R.id.title_right_btn);
        Drawable rightButton = getResources().getDrawable(resId);
        rightButton.setBounds(0, 0, rightButton.getMinimumWidth(), rightButton.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, rightButton, null);
        tvRight.setOnClickListener(listener);
        tvRight.setVisibility(View.VISIBLE);
    }

    public void showTitleRightTextBtn(int resId) {
        showTitleRightTextBtn(null, resId);
    }

    public void showTitleRightTextBtn(OnClickListener listener, int resId) {
        showTitleRightTextBtn(listener, resId, -1);
    }

    /**
     * @param listener 监听
     * @param resId    资源
     * @param color    字体颜色
     **/
    public void showTitleRightTextBtn(OnClickListener listener, int resId, int color) {
        // Uses title_right_text_btn, a different view from title_right_btn. Any drawable is
        // cleared so only text shows.
        TextView tvRight = findViewById(R.id.title_right_text_btn);
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setText(resId);
        // color is a colour resource id resolved by getColor, not a raw colour value. -1 keeps the
        // current text colour.
        if (color != -1) {
            tvRight.setTextColor(getResources().getColor(color));
        }
        // A null listener leaves any earlier click listener in place rather than removing it.
        if (listener != null) {
            tvRight.setOnClickListener(listener);
        }
        tvRight.setVisibility(View.VISIBLE);
    }

    public void showActivity(Class<?> activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, activity);
        showActivity(intent, requestCode);
    }

    public void showActivity(Intent intent) {
        // Request code 0 is non-negative, so results still reach onActivityResult with code 0.
        showActivity(intent, 0);
    }

    public void showActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * 显示设备离线提示
     **/
    protected boolean showDeviceOfflinePrompt() {
        // Returns true after showing the offline toast, which tells the caller to abort the
        // action. Returns false while the panel is online.
        if (!mainPanelOnline) {
            Toast.makeText(this, "当前面板已下线，此操作无效，请返回首页重试！", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    protected void onBackMain() {
        findViewById(R.id.rl_back_all).setOnClickListener(view -> {
            Intent intent = new Intent(BaseActivity.this, MainActivity.class);
            // CLEAR_TOP finishes the activities above an existing MainActivity in the task and
            // brings it to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
    }

    protected void hideClose() {
        // GONE also removes the view's space from the layout.
        findViewById(R.id.rl_back_all).setVisibility(View.GONE);
    }

}
