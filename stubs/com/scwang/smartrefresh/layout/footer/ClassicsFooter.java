// Stand-in for SmartRefreshLayout's ClassicsFooter (com.scwang.smartrefresh), which no registry here
// serves. A line of text below the content that SmartRefreshLayout shows while it loads more.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("正在加载...");
    }
}
