/*
 * Checks the dialogs and toasts that the uiKit, modal and actionSheet modules show for a page,
 * using Robolectric shadows to find the latest dialog or toast, click its views and read their
 * text. Each step acts on ShadowDialog.getLatestDialog(), so it reads whatever dialog the call
 * just before it opened. The page receives answers through Page.Fn, and the tests compare them as
 * parsed JSON. Some steps reuse a dialog from an earlier step, such as changeBtns reshowing the
 * alert and the final dismiss closing the update notice, so the order within a test matters.
 */
package com.dalvomex.hap.plugin.weex;

import static com.dalvomex.hap.plugin.weex.Page.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.fv.R;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** uiKit, modal and actionSheet called by a page. */
@RunWith(RobolectricTestRunner.class)
public class UIKitModuleTest {

    private WXSDKInstance page;

    @Before
    public void register() {
        page = Page.open();
    }

    /**
     * Returns the text of the TextView with this id inside the dialog.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void alertAndChangeBtnsGiveTheClickedButtonAndDestroyCloses() throws Exception {
        // As the asserts show, the first button's text goes on btnOk and the second's on
        // btnCancel.
        Page.Fn fn = Page.call(page, "uiKit", "alert", "[{title:'提示',message:'删除吗',buttons:[{text:'删除',id:1},{text:'保留',id:2}]}]");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("删除吗", text(d, R.id.messageTV));
        assertEquals("删除", text(d, R.id.btnOk));
        // Clicking btnCancel answers with the second button's id and text, and it closes the
        // dialog.
        d.findViewById(R.id.btnCancel).performClick();
        fn.gets("{id:2,text:'保留'}");
        assertFalse(d.isShowing());

        // changeBtns shows the same dialog d again. One button takes btnOk, btnCancel falls back
        // to 取消, and clicking it answers click cancel.
        Page.Fn again = Page.call(page, "uiKit", "changeBtns", "[[{text:'重试'}]]");
        assertTrue(d.isShowing());
        assertEquals("重试", text(d, R.id.btnOk));
        assertEquals("取消", text(d, R.id.btnCancel));
        d.findViewById(R.id.btnCancel).performClick();
        again.gets("{click:'cancel'}");

        // An alert without buttons answers a plain string when OK is clicked, not an object.
        Page.Fn plain = Page.call(page, "uiKit", "alert", "[{message:'好的'}]");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("确认点击了", plain.next());

        Page.call(page, "uiKit", "alert", "[{message:'离开页面'}]");
        // Destroying the page must close the dialog it still has open.
        page.destroy();
        assertFalse("the page's dialog closes with the page", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateShowsPercentAndLoadingTurnsIntoResults() throws Exception {
        Page.Fn fn = Page.call(page, "uiKit", "update", "[{title:'发现新版本',message:'修复问题',opacity:'0.5',buttons:[{text:'升级'},{text:'稍后'}]}]");
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.btnOk).performClick();
        // OK on the update dialog answers with the buttons array as given, and the dialog stays
        // up.
        fn.gets("[{text:'升级'},{text:'稍后'}]");
        assertTrue("upgrading keeps the notice up for its progress", update.isShowing());
        // setPercent is called with no callback, and its value goes straight to the update
        // dialog's progress bar.
        page.callModuleMethod("uiKit", "setPercent", args("[40]"));
        assertEquals(40, ((ProgressBar) update.findViewById(R.id.progressBar)).getProgress());

        // Type progress shows the circular percent view, with the message as the title.
        Page.call(page, "uiKit", "progress", "[{type:'progress',message:'上传中',opacity:'0.3'}]");
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, box.findViewById(R.id.circle_percent_view).getVisibility());
        assertEquals("上传中", text(box, R.id.dialog_title));
        // Dismiss with type success reuses the same box to show the text and the result image.
        Page.call(page, "uiKit", "dismiss", "[{type:'success',text:'上传完成'}]");
        assertEquals("上传完成", text(box, R.id.dialog_title));
        assertEquals(View.VISIBLE, box.findViewById(R.id.image_view).getVisibility());

        Page.call(page, "uiKit", "progress", "[{type:'spinner',opacity:'0.3'}]");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, loading.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, loading.findViewById(R.id.circle_percent_view).getVisibility());
        // showFail opens a new dialog instead of changing the spinner one.
        page.callModuleMethod("uiKit", "showFail", args("['保存失败']"));
        Dialog fail = ShadowDialog.getLatestDialog();
        assertNotSame(loading, fail);
        assertEquals("保存失败", text(fail, R.id.dialog_title));
        // Dismiss with null closes both the loading dialog and the update dialog still up from
        // earlier.
        Page.call(page, "uiKit", "dismiss", "[null]");
        assertFalse(loading.isShowing());
        assertFalse(update.isShowing());
    }

    @Test
    public void toastIsLongOnlyPastThreeSeconds() {
        // Duration is in seconds, and only a value above three gives LENGTH_LONG: 4 is long while
        // 3 stays short.
        page.callModuleMethod("modal", "toast", args("[{message:'已保存',duration:4}]"));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals("已保存", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        page.callModuleMethod("modal", "toast", args("[{message:'已删除',duration:3}]"));
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void actionSheetGivesThePickOrTheCancel() throws Exception {
        // Items of type 0, given as a number or a string, are picks, and the item of type 1 is the
        // cancel.
        String options = "[{title:'分享到',items:[{message:'微信',type:0,tag:'wx'},{message:'邮件',type:'0'},{message:'取消',type:1}]}]";
        Page.Fn fn = Page.call(page, "actionSheet", "show", options);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("分享到", text(sheet, R.id.action_sheet_title));
        ((ViewGroup) sheet.findViewById(R.id.action_sheet_options)).getChildAt(1).performClick();
        // Child 1 of the options container answers as index 0. The label is the item's message and
        // the tag passes through.
        fn.gets("{index:0,label:'微信',result:'success',tag:'wx'}");

        Page.Fn cancel = Page.call(page, "actionSheet", "show", options);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_cancels)).getChildAt(0).performClick();
        // The cancel item sits in its own container, and clicking it answers only result cancel.
        cancel.gets("{result:'cancel'}");
    }
}
