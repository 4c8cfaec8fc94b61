/*
 * Builds its two children in code: a back arrow that finishes the hosting activity, and a title
 * TextView that setTitle fills from a string resource. BaseActivity passes the layout's TitleView
 * to initHeader.
 */
package com.welmeza.fun.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar: a back button that closes the screen, and a title.
 */
public class TitleView extends LinearLayout {
    private TextView mTitle;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(context);
        back.setText("<");
        back.setTextSize(20);
        // Padding is in raw pixels, while the text sizes are in sp.
        back.setPadding(32, 0, 32, 0);
        // The click casts the view's context to Activity, so the view must be inflated with an
        // activity context, or the click throws ClassCastException.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        addView(back);
        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        addView(mTitle);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }
}
