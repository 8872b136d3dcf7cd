/*
 * Centered dialog for choosing one of seven fixed colors for a panel's background light. Clicking
 * a color swatch goes through onClick to changeColor. changeColor shows only that swatch's check
 * mark, stores the matching Device color constant in mColor, and shows the color's preview image
 * and RGB values. onClick then reports mColor to the registered OnPanelColorClickListener.
 * chooseColor takes a Device color constant and runs the same changeColor step to preselect a
 * swatch without calling the listener, while the close button reports a cancel and dismisses the
 * dialog.
 */
package com.valravia.sku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.valravia.sku.R;
import com.valravia.sku.entity.Device;

public class APanelColorChangeDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Holds the Device color constant of the last swatch chosen and is the value onColorChanged
     * receives; it keeps its initial value until changeColor matches an id.
     */
    private byte mColor = 0;
    /* 全彩面板选色 */
    private ImageView mCloseBtn;
    /**
     * Check-mark overlays, one per swatch; changeColor hides all seven and then shows one, so at
     * most one is visible.
     */
    private View mWhiteChecked;
    private View mRedChecked;
    private View mGreenChecked;
    private View mBlueChecked;
    private View mYellowChecked;
    private View mCyanChecked;    /* 青色 */
    private View mFuchsineChecked;    /* 紫红色 */
    /**
     * Optional: every call site checks it for null, so the dialog also works without a listener.
     */
    private OnPanelColorClickListener mListener;
    /* 颜色值显示 */
    private ImageView mColorSmall;
    private TextView mColorR;
    private TextView mColorG;
    private TextView mColorB;


    public APanelColorChangeDialog(Context context) {
        super(context, R.style.ConfirmDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_apanel_coloe_change);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ScreenUtils.getScreenWidth();
        // Centered at full screen width with a transparent window background; no animation or dim
        // flag is set here.
        win.setGravity(Gravity.CENTER);
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(0));
        // Views and click listeners are wired here, so chooseColor only works once the dialog has
        // been created.
        initViewAndListenerAndData();
    }

    private void initViewAndListenerAndData() {
        mCloseBtn = (ImageView) findViewById(R.id.dialog_close_btn);
        mWhiteChecked = findViewById(R.id.apanel_color_white_checked);
        mRedChecked = findViewById(R.id.apanel_color_red_checked);
        mGreenChecked = findViewById(R.id.apanel_color_green_checked);
        mBlueChecked = findViewById(R.id.apanel_color_blue_checked);
        mYellowChecked = findViewById(R.id.apanel_color_yellow_checked);
        mCyanChecked = findViewById(R.id.apanel_color_cyan_checked);/* 青色 */
        mFuchsineChecked = findViewById(R.id.apanel_color_fuchsine_checked);/* 紫红色 */
        // 显示颜色值
        mColorSmall = (ImageView) findViewById(R.id.dialog_huyin_color_small);
        mColorR = (TextView) findViewById(R.id.dialog_huyin_color_r);
        mColorG = (TextView) findViewById(R.id.dialog_huyin_color_g);
        mColorB = (TextView) findViewById(R.id.dialog_huyin_color_b);

        // The swatch views receive the clicks, while the *_checked views above are only toggled
        // for display.
        findViewById(R.id.apanel_color_white).setOnClickListener(this);
        findViewById(R.id.apanel_color_red).setOnClickListener(this);
        findViewById(R.id.apanel_color_green).setOnClickListener(this);
        findViewById(R.id.apanel_color_blue).setOnClickListener(this);
        findViewById(R.id.apanel_color_yellow).setOnClickListener(this);
        findViewById(R.id.apanel_color_cyan).setOnClickListener(this);
        findViewById(R.id.apanel_color_fuchsine).setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
    }

    public void setListener(OnPanelColorClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apanel_color_blue:
            case R.id.apanel_color_cyan:
            case R.id.apanel_color_fuchsine:
            case R.id.apanel_color_green:
            case R.id.apanel_color_red:
            case R.id.apanel_color_white:
            case R.id.apanel_color_yellow:
                // changeColor runs first so that onColorChanged receives the color just chosen,
                // not the previous one.
                changeColor(v.getId());
                if (null != mListener) {
                    mListener.onColorChanged(APanelColorChangeDialog.this, mColor);
                }
                break;
            case R.id.dialog_close_btn:
                if (null != mListener) {
                    // The listener hears of the cancel before dismiss, while the dialog is still
                    // showing.
                    mListener.onCancelBtnClick(APanelColorChangeDialog.this);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /* 改变颜色 */
    private void changeColor(int buttonId) {
        // Hiding all seven marks first makes the selection exclusive, whichever mark was shown
        // before.
        mWhiteChecked.setVisibility(View.GONE);
        mRedChecked.setVisibility(View.GONE);
        mGreenChecked.setVisibility(View.GONE);
        mBlueChecked.setVisibility(View.GONE);
        mYellowChecked.setVisibility(View.GONE);
        mCyanChecked.setVisibility(View.GONE);
        mFuchsineChecked.setVisibility(View.GONE);
        switch (buttonId) {
            // Each case sets the mark, the Device constant, the small preview drawable and the RGB
            // text as one group; for example, blue shows 0, 0, 255 and red shows 255, 0, 0, and
            // these values are display strings only.
            case R.id.apanel_color_blue:
                mBlueChecked.setVisibility(View.VISIBLE);
                mColor = Device.KEY_BACKGROUND_LIGHT_COLOR_BLUE;
                mColorSmall.setImageResource(R.drawable.apanel_color_blue_small);
                mColorR.setText("0");
                mColorG.setText("0");
                mColorB.setText("255");
                break;
            case R.id.apanel_color_cyan:
                mCyanChecked.setVisibility(View.VISIBLE);
                mColor = Device.KEY_BACKGROUND_LIGHT_COLOR_CYAN;
                mColorSmall.setImageResource(R.drawable.apanel_color_cyan_small);
                mColorR.setText("0");
                mColorG.setText("255");
                mColorB.setText("255");
                break;
            case R.id.apanel_color_fuchsine:
                mFuchsineChecked.setVisibility(View.VISIBLE);
                mColor = Device.KEY_BACKGROUND_LIGHT_COLOR_FUCHSIN;
                mColorSmall.setImageResource(R.drawable.apanel_color_fuchsine_small);
                mColorR.setText("255");
                mColorG.setText("0");
                mColorB.setText("255");
                break;
            case R.id.apanel_color_green:
                mGreenChecked.setVisibility(View.VISIBLE);
                mColor = Device.KEY_BACKGROUND_LIGHT_COLOR_GREEN;
                mColorSmall.setImageResource(R.drawable.apanel_color_green_small);
                mColorR.setText("0");
                mColorG.setText("255");
                mColorB.setText("0");
                break;
            case R.id.apanel_color_red:
                mRedChecked.setVisibility(View.VISIBLE);
                mColor = Device.KEY_BACKGROUND_LIGHT_COLOR_RED;
                mColorSmall.setImageResource(R.drawable.apanel_color_red_small);
                mColorR.setText("255");
                mColorG.setText("0");
                mColorB.setText("0");
                break;
            case R.id.apanel_color_white:
                mColor = Device.KEY_BACKGROUND_LIGHT_COLOR_WHITE;
                mWhiteChecked.setVisibility(View.VISIBLE);
                mColorSmall.setImageResource(R.drawable.apanel_color_white_small);
                mColorR.setText("255");
                mColorG.setText("255");
                mColorB.setText("255");
                break;
            case R.id.apanel_color_yellow:
                mYellowChecked.setVisibility(View.VISIBLE);
                mColor = Device.KEY_BACKGROUND_LIGHT_COLOR_YELLOW;
                mColorSmall.setImageResource(R.drawable.apanel_color_yellow_small);
                mColorR.setText("255");
                mColorG.setText("255");
                mColorB.setText("0");
                break;
            // An id that matches no case leaves every mark hidden and mColor unchanged.
            default:
                break;
        }
    }

    /**
     * Maps a Device color constant back to its swatch id and reuses changeColor, so the display
     * updates but the listener is not called. It needs the views found in onCreate, so call it
     * after the dialog is created; for example,
     * chooseColor(Device.KEY_BACKGROUND_LIGHT_COLOR_CYAN) shows the cyan mark and R 0, G 255, B
     * 255.
     */
    public void chooseColor(int id) {
        switch (id) {
            case Device.KEY_BACKGROUND_LIGHT_COLOR_WHITE:
                changeColor(R.id.apanel_color_white);
                break;
            case Device.KEY_BACKGROUND_LIGHT_COLOR_RED:
                changeColor(R.id.apanel_color_red);
                break;
            case Device.KEY_BACKGROUND_LIGHT_COLOR_GREEN:
                changeColor(R.id.apanel_color_green);
                break;
            case Device.KEY_BACKGROUND_LIGHT_COLOR_BLUE:
                changeColor(R.id.apanel_color_blue);
                break;
            case Device.KEY_BACKGROUND_LIGHT_COLOR_YELLOW:
                changeColor(R.id.apanel_color_yellow);
                break;
            case Device.KEY_BACKGROUND_LIGHT_COLOR_CYAN:
                changeColor(R.id.apanel_color_cyan);
                break;
            case Device.KEY_BACKGROUND_LIGHT_COLOR_FUCHSIN:
                changeColor(R.id.apanel_color_fuchsine);
                break;
            // A value matching none of the constants leaves the current display as it is.
            default:
                break;

        }
    }

    /**
     * Callbacks for the two outcomes; both receive this dialog so the caller can dismiss or keep
     * it, and onColorChanged gets the byte stored in mColor.
     */
    public interface OnPanelColorClickListener {
        /* 取消 */
        void onCancelBtnClick(Dialog dialog);

        /* 选择颜色 */
        void onColorChanged(Dialog dialog, byte color);
    }

}
