/*
 * Turns each tag intent this activity receives into a local broadcast that carries the tag id,
 * then closes. readTag handles both the launching intent (onCreate) and intents delivered to a
 * running instance (onNewIntent), so a tag is reported whether or not the activity already exists.
 */
package com.dalvomex.hap.plugin.weex.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the tag that WXNFCModule's foreground dispatch sends, hands its id to the module as the local
 * broadcast GET_NFC_INFO_SUCCESS (extra "data" = {"uid": ...}) and closes.
 */
public class NFCActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readTag(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readTag(intent);
    }

    private void readTag(Intent intent) {
        // A launch without a tag extra sends nothing but still reaches finish().
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            JSONObject data = new JSONObject();
            try {
                // With reverse false the bytes keep the order read, so id {0x04, 0xA1} gives
                // "04A1".
                data.put("uid", NFCReader.readCardId(tag.getId(), false));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The listener gets the JSON as a string; if put fails, data stays empty and "{}" is
            // still sent.
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("org.zywx.wbpalmstar.plugin.uexnfc.GET_NFC_INFO_SUCCESS").putExtra("data", data.toString()));
        }
        finish();
    }
}
