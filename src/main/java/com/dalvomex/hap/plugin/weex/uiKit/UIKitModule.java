/*
 * Provides the uiKit dialogs for Weex pages. alert and update build an AlertDialog.Builder,
 * progress builds a LoadingDialog.Builder, and the latest builder of each kind is kept in aBuilder
 * and lBuilder. Later calls act on these kept builders: changeBtns rewires the buttons of the last
 * alert, setPercent pushes progress to both, and dismiss either shows a result note on the loading
 * builder or closes both. Button clicks send the page's own button map back through the
 * JSCallback, and destroy closes whatever is still held when the page goes away.
 */
package com.dalvomex.hap.plugin.weex.uiKit;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.uikit.AlertDialog;
import com.dalvomex.hap.plugin.android.uikit.HapAlertDialog;
import com.dalvomex.hap.plugin.android.uikit.HapProgressDialog;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ================================================
 * 均采用agent进行支持
 * ================================================
 */
public class UIKitModule extends WXSDKEngine.DestroyableModule {
    /**
     * Button list from the last alert, update or changeBtns call that supplied one; update's click
     * handler reads it at click time, not at call time.
     */
    private List buttons = null;//按钮列表
    private HapProgressDialog progressDialog;
    private HapAlertDialog alertDialog;

    /**
     * Builder of the most recent alert or update dialog; it is replaced on each such call and then
     * reused by changeBtns, setPercent, dismiss and destroy.
     */
    private AlertDialog.Builder aBuilder;
    /**
     * Builder of the most recent progress dialog, also reached by setPercent, dismiss and destroy.
     */
    private LoadingDialog.Builder lBuilder;

    /**
     * 弹出提示窗口并设置参数
     *
     * @param option:包含了所有的参数配置
     * option.title(标题)
     * option.message（内容）
     * option.opacity（透明度）
     * option.CanClickBG（是可点击背景外部关闭）
     * option.buttons list（button数组）
     * option.buttons.text(按钮文本）
     * option.buttons.click(点击通知）
     * option.buttons.htmlDom(按钮的dom对象）
     * @param callback 通过回调进行实现
     */
    @JSMethod(uiThread = true)
    public void alert(Map option, final JSCallback callback) {
        // option must be non-null, and title and message must be strings or absent, otherwise the
        // casts throw.
        String title = (String) option.get("title");
        final String message = (String) option.get("message");

        // Defaults to 0.35 when the key is absent; otherwise the value's text is parsed, so 0.5 or
        // "0.5" both give 0.5f.
        Float opacity = 0.35f;
        if (option.containsKey("opacity")) {
            opacity = Float.parseFloat(option.get("opacity").toString());
        }
        // Background taps close the dialog only when CanClickBG is exactly the string "1".
        boolean cancelAble = getBooleanValueFromKey(option, "CanClickBG", "1");

        //按钮的取名字
        String rightBtn = "确定";
        // Defaults are 确定 on the right and 取消 on the left; with exactly one button given, only the
        // left keeps its default.
        String leftBtn = "取消";
        final Map positive;
        final Map negtive;
        // A fresh builder per call replaces the stored one, so later changeBtns and dismiss calls
        // act on this dialog.
        aBuilder = new AlertDialog.Builder(this.mWXSDKInstance.getUIContext());
        //检测内容
        if (null != message) {
            aBuilder.setMessage(message);
        }
        //检测按钮个数
        if (option.containsKey("buttons")) {
            buttons = (List) option.get("buttons");
            // The first map becomes the right (positive) button and the second the left; entries
            // after the second are ignored. An empty list matches neither branch, so no dialog
            // appears even though aBuilder was replaced.
            if (buttons.size() >= 2) {
                positive = (Map) buttons.get(0);
                negtive = (Map) buttons.get(1);
                rightBtn = (String) positive.get("text");
                leftBtn = (String) negtive.get("text");

                AlertDialog.Builder builder = aBuilder
                        .setProgress(0)
                        .setTitle(title)
                        .setCanceledOnTouchOutside(cancelAble)
                        .setOpacity(opacity)
                        .setPositiveButton(rightBtn, new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                // The click goes to VdsAgent first, then the tapped button's own
                                // map is sent back, so the page tells buttons apart by their
                                // fields.
                                VdsAgent.onClick(this, v);
                                callback.invoke(positive);
                            }
                        })
                        .setNegativeButton(leftBtn, new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                callback.invoke(negtive);
                            }
                        });
                builder.show();
            } else if (buttons.size() == 1) {
                positive = (Map) buttons.get(0);
                rightBtn = (String) positive.get("text");

                AlertDialog.Builder builder = aBuilder.setProgress(0)
                        .setTitle(title)
                        .setCanceledOnTouchOutside(cancelAble)
                        .setOpacity(opacity)
                        .setPositiveButton(rightBtn, new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                callback.invoke(positive);
                            }
                        })
                        .setNegativeButton(leftBtn, null);
                builder.show();
            }
        } else {//默认显示,如果没有给Button的情况下

            //直接弹出取消和确定即可
            AlertDialog.Builder builder = aBuilder.setProgress(0)
                    .setTitle(title)
                    .setCanceledOnTouchOutside(cancelAble)
                    .setOpacity(opacity)
                    .setPositiveButton(rightBtn, new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Without a buttons key, the callback receives a fixed string instead
                            // of a map.
                            callback.invoke("确认点击了");
                        }
                    })
                    .setNegativeButton(leftBtn, null);
            builder.show();
        }
    }

    /**
     * 升级公告框的展示
     *
     * @param option
     * option.title(标题)
     * option.message（内容）
     * option.opacity（透明度）
     * option.CanClickBG（是可点击背景外部关闭）
     * option.buttons list（button数组）
     * option.buttons.text(按钮文本）
     * @param callback 点击确定按钮时回传按钮列表
     */
    @JSMethod(uiThread = true)
    public void update(Map option, final JSCallback callback) {
        String title = (String) option.get("title");
        String message = (String) option.get("message");
        // Unlike alert, opacity is required here and must be a String; a missing key makes
        // parseFloat throw.
        Float opacity = Float.parseFloat((String) option.get("opacity"));
        boolean cancelAble = getBooleanValueFromKey(option, "CanClickBG", "1");

        //按钮的取名字
        String rightBtn = "确定";
        String leftBtn = "取消";
        // With fewer than two buttons, both default labels stay, but the list is still stored and
        // sent back on click.
        if (null != option.get("buttons")) {
            buttons = (List) option.get("buttons");
            if (buttons.size() >= 2) {
                Map positive = (Map) buttons.get(0);
                Map negtive = (Map) buttons.get(1);
                rightBtn = (String) positive.get("text");
                leftBtn = (String) negtive.get("text");
            }
        }
        aBuilder = new AlertDialog.Builder(this.mWXSDKInstance.getUIContext());

        AlertDialog.Builder builder = aBuilder.setProgress(0)
                .setTitle(title)
                .setUpdateType()
                .setCanceledOnTouchOutside(cancelAble)
                .setMessage(message)
                .setOpacity(opacity)
                .setPositiveButton(rightBtn, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Sends the whole stored list rather than one button map.
                        callback.invoke(buttons);
                    }
                })
                .setNegativeButton(leftBtn, null);
        builder.show();
    }

    /**
     * 加载进度条配置
     *
     * @param option：加载的进度条参数配置
     * option.type(spinner or progress)
     * option.opacity（透明度）
     * option.message（消息提示）
     */
    @JSMethod(uiThread = true)
    public void progress(Map option, JSCallback callback) {
        String type = (String) option.get("type");
        String message = (String) option.get("message");
        Float opacity = Float.parseFloat((String) option.get("opacity"));
        boolean cancelAble = getBooleanValueFromKey(option, "CanClickBG", "1");
        // Progress mode is on only when type is exactly "progress"; spinner, any other value or no
        // type gives false.
        boolean showProgress = getBooleanValueFromKey(option, "type", "progress");

        // The box of an earlier progress goes first, as only the last one can be dismissed.
        if (null != this.lBuilder) {
            this.lBuilder.dismiss();
        }
        // The new builder is kept so that setPercent, dismiss and destroy reach this dialog.
        this.lBuilder = new LoadingDialog.Builder(this.mWXSDKInstance.getUIContext());
        this.lBuilder.setMessage(message)
                .showProgress(showProgress)
                .show();
        lBuilder.setProgress(0f);
        lBuilder.setCancelable(cancelAble);
        lBuilder.setOpacity(opacity);
    }

    /**
     * 判断参数中该键的值是否等于目标值
     */
    private boolean getBooleanValueFromKey(Map option, String key, String target) {
        // Returns true only for a present key whose value equals target. For example, with target
        // "1", the value "1" gives true while "0" or a missing key gives false. A present key
        // holding null or a non-String value throws.
        boolean result = false;
        if (option.containsKey(key)) {
            String value = (String) option.get(key);
            if (value.equals(target)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 加载窗口的消失和提示
     */
    @JSMethod(uiThread = true)
    public void dismiss(Map option, JSCallback callback) {
        // Missing builders are created first, so the calls below never see null and the later null
        // checks always pass.
        if (null == this.lBuilder) {
            this.lBuilder = new LoadingDialog.Builder(this.mWXSDKInstance.getUIContext());
        }
        if (null == this.aBuilder) {
            this.aBuilder = new AlertDialog.Builder(this.mWXSDKInstance.getUIContext());
        }
        if (null != option) {
            String type = (String) option.get("type");
            String text = (String) option.get("text");
            // With an option, type "success" shows a success note with text, and any other type
            // shows an error note. type must be present or equals throws, and neither dialog is
            // closed on this path.
            if (type.equals("success")) {
                lBuilder.showSuccess(text);
            } else {
                lBuilder.showError(text);
            }
        } else {
            // A null option closes both the alert and the loading dialog.
            if (null != this.aBuilder) {
                this.aBuilder.dismiss();
            }
            if (null != this.lBuilder) {
                this.lBuilder.dismiss();
            }
        }

    }

    /**
     * 切换点击按钮
     *
     * @param option
     * text(按钮的文字)，切换按钮的效果
     */
    @JSMethod(uiThread = true)
    public void changeBtns(List option, JSCallback callback) {
        //修改alert中的button
        if (null != option) {
            // Replaces the stored list, rewires the buttons on the current aBuilder and shows it
            // again. aBuilder must already exist from an alert, update or dismiss call; a null
            // list changes nothing, and an empty list only replaces the stored one.
            buttons = option;
            //检测按钮的数量
            String rightBtn;
            String leftBtn;
            final Map positive;
            final Map negtive;
            if (buttons.size() >= 2) {

                positive = (Map) buttons.get(0);
                negtive = (Map) buttons.get(1);

                rightBtn = (String) positive.get("text");
                leftBtn = (String) negtive.get("text");

                AlertDialog.Builder builder = aBuilder.setPositiveButton(rightBtn, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        callback.invoke(positive);
                    }
                }).setNegativeButton(leftBtn, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        callback.invoke(negtive);
                    }
                });
                builder.show();
            } else if (buttons.size() == 1) {//至少一个按钮
                positive = (Map) buttons.get(0);
                negtive = new HashMap();
                negtive.put("click", "cancel");
                rightBtn = (String) positive.get("text");
                leftBtn = "取消";
                AlertDialog.Builder builder = aBuilder.setPositiveButton(rightBtn, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        callback.invoke(positive);
                    }
                }).setNegativeButton(leftBtn, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        callback.invoke(negtive);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * 进度值更新
     *
     * @param percent 进度值
     */
    @JSMethod(uiThread = true)
    public void setPercent(int percent) {
        // Updates whichever builders exist; neither is created here, so before any dialog call
        // this does nothing.
        if (null != this.aBuilder) {
            this.aBuilder.setProgress(percent);
        }
        if (null != this.lBuilder) {
            this.lBuilder.setProgress(percent);
        }

    }

    /**
     * 信息的反馈显示
     *
     * @param text 提示文本
     */

    @JSMethod(uiThread = true)
    public void showSuccess(String text) {
        // Uses a throwaway builder, so lBuilder and any open progress dialog are left alone.
        LoadingDialog.Builder cBuilder = new LoadingDialog.Builder(this.mWXSDKInstance.getUIContext());
        cBuilder.showSuccess(text);
    }

    @JSMethod(uiThread = true)
    public void showFail(String text) {
        // Same as showSuccess, but shows the error note.
        LoadingDialog.Builder cBuilder = new LoadingDialog.Builder(this.mWXSDKInstance.getUIContext());
        cBuilder.showError(text);
    }

    /**
     * 页面destroy后的销毁
     */
    @Override
    public void destroy() {
        //dismiss the dialog instance
        if (aBuilder != null) aBuilder.dismiss();
        // Both builders are dismissed without checking whether their dialogs are showing.
        if (lBuilder != null) lBuilder.dismiss();
        // These two dialog fields are closed only when currently showing, each with a warning
        // logged.
        if (progressDialog != null && progressDialog.isShowing()) {
            WXLogUtils.w("Dismiss the progress dialog");
            progressDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            WXLogUtils.w("Dismiss the alert dialog");
            alertDialog.dismiss();
        }
    }
}
