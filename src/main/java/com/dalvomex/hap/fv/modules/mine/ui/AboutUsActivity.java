/*
 * Shows the "about us" screen: a title, the app version and a fixed company description. The view
 * lookups in initView run before initData, which only fills those text views with text.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.view.View;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.utils.SysUtil;

/**
 * 描述: “关于我们”页
 */

public class AboutUsActivity extends FrameActivity {

    private TextView title;
    private TextView version;
    private TextView describe;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        // The title TextView is found inside the R.id.title container, so the base_title used is
        // the one inside that container.
        title = (TextView) findViewById(R.id.title).findViewById(R.id.base_title);
        version = (TextView) findViewById(R.id.version);
        describe = (TextView) findViewById(R.id.describe);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        title.setText("关于我们");
        // The version text comes from SysUtil.getVersionName for this context, prefixed with
        // "版本：".
        version.setText("版本：" + SysUtil.getVersionName(this));
        describe.setText("示例科技公司成立于2000年，提供基于工业物联网技术的产品、解决方案和专业服务。"
                + "其产品现场总管是一款基于行为的生产力管理工具，实现了信息互通及精准管控的综合安全管理模式，"
                + "在石油、化工、交通、广电、工程、电力、煤炭、市政等领域有广泛应用。");
    }

    @Override
    protected void processClick(View v) {

    }
}
