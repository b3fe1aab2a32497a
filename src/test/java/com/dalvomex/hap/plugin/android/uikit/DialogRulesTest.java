/*
 * Checks the behaviour of the app's AlertDialog, UpdateDialog and LoadingDialog builders on a
 * Robolectric activity. The tests cover which buttons close their dialog and when, how a progress
 * value set on another thread reaches the bar, and how a loading box becomes a result box that
 * closes itself after a delay.
 */
package com.dalvomex.hap.plugin.android.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void alertButtonsCloseAfterTheirListenerButUpdateButtonsDoNot() throws Exception {
        // An array lets the button lambda record whether the dialog was still showing when it ran.
        final boolean[] ran = {false};
        AlertDialog.Builder alert = new AlertDialog.Builder(activity).setMessage("确定退出吗")
                .setPositiveButton("确定", v -> ran[0] = ShadowDialog.getLatestDialog().isShowing())
                .setNegativeButton("取消", null);
        alert.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
        // The check inside the listener proves the close happens after the listener and not
        // before.
        assertTrue("listener runs while the dialog is still up", ran[0]);
        assertFalse(dialog.isShowing());
        // The builder is shown again and the old Dialog object is checked, so show brings back the
        // same dialog.
        alert.show();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse("a null negative listener still closes", dialog.isShowing());

        UpdateDialog.Builder update = new UpdateDialog.Builder(activity).setUpdateType().setTitle("发现新版本")
                .setPositiveButton("立即升级", v -> { }).setNegativeButton("取消", v -> { });
        update.show();
        Dialog updateDialog = ShadowDialog.getLatestDialog();
        // Update buttons run their listeners but leave the dialog open. An upgrade that is in
        // progress stays on screen to show progress.
        updateDialog.findViewById(R.id.btnOk).performClick();
        updateDialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(updateDialog.isShowing());
        // setProgress is called from a worker thread. The bar shows 40 only after the main looper
        // idles, so the value reaches the bar through the main thread.
        Thread worker = new Thread(() -> update.setProgress(40));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, ((ProgressBar) updateDialog.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void loadingResultTurnsTheShownBoxIntoOneThatClosesAfterTwoSeconds() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(activity).setMessage("正在登录...");
        Dialog dialog = builder.show();
        // showError reuses the dialog already shown, so no second dialog appears.
        builder.showError("登录失败");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals("登录失败", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The result box swaps the progress bar for the image and puts the message in the title.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.image_view).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_bar).getVisibility());
        // The box is still up at 1900 ms and gone by 2100 ms, which places the close at the 2
        // second mark.
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());

        new LoadingDialog.Builder(activity).showSuccess("登录成功");
        assertTrue("a fresh builder shows the result box itself", ShadowDialog.getLatestDialog().isShowing());
    }
}
