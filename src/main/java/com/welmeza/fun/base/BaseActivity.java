package com.welmeza.fun.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.welmeza.fun.R;
import com.welmeza.fun.widget.TitleView;

/**
 * Sets the content view, then runs initHeader, initListener and initData in that order.
 * initHeader gets the layout's TitleView, or null where the layout has none.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        initHeader((TitleView) findViewById(R.id.title_view));
        initListener();
        initData();
    }

    public abstract View getContentView();

    public abstract void initHeader(TitleView titleView);

    public abstract void initListener();

    public abstract void initData();
}
