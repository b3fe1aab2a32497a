/*
 * Wraps Android foreground NFC dispatch for one host Activity. The constructor fixes the accepted
 * tech lists, and init builds the adapter, a single-top PendingIntent back to the same activity
 * class, and a TECH_DISCOVERED filter. isNFCEnable checks availability and, when it returns true,
 * also turns on foreground dispatch with these values; onPause turns it off. The activity passes
 * new intents to onNewIntent, which stores the tag ID and also puts it in the intent, and
 * getNFCMsg returns the stored ID. The Context must be an Activity, because onPause, onNewIntent
 * and isNFCEnable cast it to one.
 */
package com.dalvomex.hap.plugin.weex.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class NFCReadHelper {
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFiltersArray;
	private String[][] techListsArray;

	/**
	 * Last ID stored by onNewIntent; it starts empty and a later scan replaces it.
	 */
	private String cardnum = "";

    /**
     * Set by init and setNFCEnable; isNFCEnable ANDs it with the adapter state, so false keeps
     * dispatch off without touching the adapter.
     */
    private boolean nfcenable;
    
    private NfcAdapter nfcAdapter;
    private Context activity;
    public NFCReadHelper(Context activity) {
    	// Each inner array is one alternative: a tag matches if it supports every tech in any one
    	// array. For example, a tag that exposes only NfcA matches the last entry.
    	techListsArray = new String[][] { new String[] { NfcV.class.getName() },
                new String[] { MifareClassic.class.getName(), NfcA.class.getName(), Ndef.class.getName() },
                new String[] { IsoDep.class.getName(), NfcA.class.getName(), NdefFormatable.class.getName() },
                new String[] { NfcF.class.getName() }, new String[] { NfcA.class.getName() } };
    	
    	this.activity = activity;
    	// Runs from the constructor so the dispatch fields are set before isNFCEnable or onPause
    	// can use them.
    	init();
	}

    public void init() {
	    nfcenable = true;
    	// This is null on devices without NFC, which is why onPause and isNFCEnable check it.
    	nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        // SINGLE_TOP reopens the running instance of the same activity class, so the tag arrives
        // in its onNewIntent instead of starting a new activity.
        pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Only ACTION_TECH_DISCOVERED is filtered, which is the same action that onNewIntent
        // checks for.
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        intentFiltersArray = new IntentFilter[] { ndef};
    }


    /**
     * Android requires foreground dispatch to be disabled before the activity pauses, so call this
     * from the activity's onPause.
     */
    public void onPause(){
    	 if (nfcAdapter != null)
	         nfcAdapter.disableForegroundDispatch((Activity) activity);
    }

    @Instrumented
    public void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        ((Activity)activity).setIntent(intent);
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String id = NFCReader.readCardId(tagFromIntent.getId(), false);
            cardnum = id;
            // Stored under "nfcmsg" so that code reading the activity's current intent also sees
            // the ID.
            intent.putExtra("nfcmsg", id);
        }
    }

    public String getNFCMsg(){
        // A null or empty ID both yield "".
        if(cardnum != null && cardnum.length() > 0){
            return cardnum;
        }
        else{
            return "";
        }
    }

    // 设置 nfc 功能可用
    public void setNFCEnable(boolean nfcenable) {
        this.nfcenable = nfcenable;
    }

    /**
     * This is not a pure query. When all four conditions hold it also enables foreground dispatch,
     * which Android allows only while the activity is resumed.
     */
    public boolean isNFCEnable(){
	    boolean enable = NFCReader.nfcReadCardEnable()
                && nfcenable
                && null != nfcAdapter && nfcAdapter.isEnabled();
        if(enable) {
            nfcAdapter.enableForegroundDispatch((Activity) activity, pendingIntent, intentFiltersArray, techListsArray);
        }

        return enable;
    }
    
}
