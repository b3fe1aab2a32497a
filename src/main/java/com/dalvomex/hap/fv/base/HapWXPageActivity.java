/*
 * Drives one Weex page inside a native screen. onCreate first applies the fullscreen and
 * orientation extras to the window, then sets the layout and creates the WXSDKInstance, and only
 * then starts an asynchronous render of the url. The rendered root view comes back through
 * onViewCreated and is placed in the wx_container frame. Every later lifecycle step, activity
 * result and permission result is passed to the same instance after the superclass has handled it,
 * so Weex modules see the activity's state.
 */
package com.dalvomex.hap.fv.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalvomex.hap.common.weex.constants.WXActivityConstants;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXLogUtils;

import java.util.Map;

/**
 * Weex页面：renders the extra "url" with the extra "options" (WXPageNavigator), full screen and in
 * the orientation asked for, and hands results, permission results and lifecycle on to the page.
 * Without a url it shows the error box, as WXPageNavigator does.
 */
public class HapWXPageActivity extends BaseActivity implements IWXRenderListener {

    private WXSDKInstance mWXSDKInstance;
    private FrameLayout container;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(WXActivityConstants.EXTRA_FULLSCREEN, false)) {
            // Applied only when the extra is true; a missing extra defaults to false and keeps the
            // normal window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        String orientation = intent.getStringExtra(WXActivityConstants.EXTRA_SCREEN_ORIENTATION);
        // Any other value, or no extra, leaves the requested orientation unchanged.
        if (WXActivityConstants.SCREEN_ORIENTATION_LANDSCAPE.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (WXActivityConstants.SCREEN_ORIENTATION_PORTRAIT.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_wx_page);
        // Looked up before rendering starts, because onViewCreated adds the rendered view to this
        // container.
        container = (FrameLayout) findViewById(R.id.wx_container);
        mWXSDKInstance = new WXSDKInstance(this);
        // The listener is registered before renderByUrl, so the view and error callbacks for this
        // render reach this activity.
        mWXSDKInstance.registerRenderListener(this);
        mWXSDKInstance.onActivityCreate();
        String url = intent.getStringExtra(WXActivityConstants.EXTRA_URL);
        // TextUtils.isEmpty is true for both a missing extra (null) and an empty string, so either
        // case shows the error box instead of rendering.
        if (TextUtils.isEmpty(url)) {
            new LoadingDialog.Builder(this).showError("打开页面报错");
        } else {
            // The page is named after this class. The options extra goes through an unchecked cast
            // and is null when absent. APPEND_ASYNC renders off the call, so the view arrives
            // later in onViewCreated.
            mWXSDKInstance.renderByUrl(getClass().getSimpleName(), url,
                    (Map<String, Object>) intent.getSerializableExtra(WXActivityConstants.EXTRA_OPTIONS), null,
                    WXRenderStrategy.APPEND_ASYNC);
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Clears the container first, so a newly delivered root view replaces the earlier one
        // instead of stacking on top of it.
        container.removeAllViews();
        container.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Render errors are only logged, and the container keeps whatever it showed before.
        WXLogUtils.e("HapWXPageActivity", errCode + " " + msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWXSDKInstance.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWXSDKInstance.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWXSDKInstance.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWXSDKInstance.onActivityDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so a Weex module that started an activity receives its result.
        mWXSDKInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so permission requests made by Weex modules get their answers.
        mWXSDKInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
