package com.dalvomex.hap.fv.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens; ActivityManager keeps track of every activity through the
 * application's lifecycle callbacks.
 */
public class BaseActivity extends AppCompatActivity {
}
