package com.dalvomex.hap.fv.base;

import android.os.Bundle;
import android.view.View;

import com.dalvomex.hap.fv.R;

/**
 * Screen with a layout and the steps initView, initListener, initData, run in that order once the
 * layout is set. Clicks of views bound to this go to processClick. The title bar's back button
 * (iv_back) finishes the screen unless initView binds it otherwise.
 */
public abstract class FrameActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        initView();
        initListener();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected abstract void processClick(View v);

    @Override
    public void onClick(View v) {
        processClick(v);
    }
}
