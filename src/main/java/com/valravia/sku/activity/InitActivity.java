/*
 * Shows a full-screen start image for about one second, then opens MainActivity and finishes
 * itself from a background thread.
 */
package com.valravia.sku.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valravia.sku.R;

public class InitActivity extends BaseActivity {

    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate, so the window is already full screen
        // when content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        mContext = this;
        init();
    }

    private void init() {

        ImageView initView = new ImageView(mContext);
        initView.setBackgroundResource(R.mipmap.start_page);
        setContentView(initView);
        // The one-second sleep runs off the main thread so the image can be drawn. If the sleep is
        // interrupted, MainActivity is not opened and the splash stays up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);

                    showActivity(MainActivity.class);

                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
