package com.mellelix.co.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen base: sets {@link #getLayoutId()} as the content view, then calls {@link #initViews()}
 * and {@link #initData()} in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initViews, so views looked up there already exist.
        setContentView(getLayoutId());
        initViews();
        initData();
    }
}
