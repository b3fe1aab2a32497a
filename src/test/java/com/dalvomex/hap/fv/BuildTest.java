/*
 * Uses Robolectric's package manager to check that the app manifest makes the splash screen the
 * launcher activity.
 */
package com.dalvomex.hap.fv;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void manifestNamesTheSplashScreenAsLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Resolves MAIN with LAUNCHER inside this app's package only; a null result fails on the
        // next line before the comparison.
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        assertEquals("com.dalvomex.hap.fv.login.ui.SplashActivity", info.activityInfo.name);
    }
}
