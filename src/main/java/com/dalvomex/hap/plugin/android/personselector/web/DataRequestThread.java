/*
 * Loads person-selector organisation data in the background and reports one result through the
 * handler. getCall reads the raw and built-org caches into fields and sends the cached versions
 * when a raw cache exists. netRequest then runs the call through NetKit. A non-empty response is
 * merged, cached and turned into an Org in dataCompare, while empty responses, warnings and errors
 * fall back to getDataFromCache. Callbacks read the fields getCall filled, so getCall must run
 * first.
 */
package com.dalvomex.hap.plugin.android.personselector.web;

import android.support.annotation.NonNull;

import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.netkit.ResultData;
import com.dalvomex.hap.plugin.android.personselector.business.DataManager;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.OrgAllowAccess;

import retrofit2.Call;

public class DataRequestThread extends Thread {
    private PersonSelectorInterface selectorInterface;
    private DataRequestHandler handler;

    private String tid;
    private String userid;
    /**
     * Filled by getCall and read afterwards by the callback threads; nothing resets them.
     */
    private OrgAllowAccess orgAllowAccessCache;
    private Org orgCache;
    private boolean existLocalCache;
    private Boolean existOrgCache;

    public DataRequestThread(@NonNull String userid, @NonNull String tid, @NonNull DataRequestHandler handler, PersonSelectorInterface selectorInterface) {
        this.tid = tid;
        this.userid = userid;
        this.handler = handler;
        this.selectorInterface = selectorInterface;
    }

    @Override
    public void run() {
        super.run();
        // getCall runs here, so cache reads happen on the worker thread.
        netRequest(getCall());
    }

    private Call<ResultData<OrgAllowAccess>> getCall() {
        Call<ResultData<OrgAllowAccess>> dataCall;
        orgAllowAccessCache = DataManager.getLocalCache(userid, tid);
        orgCache = DataManager.getOrgCache(userid, tid);
        existOrgCache = orgCache != null;
        if (orgAllowAccessCache != null) existLocalCache = true;
        // With a raw cache and a userid, the cached versions are sent so dataCompare can merge the
        // reply; otherwise both are null, and Retrofit leaves null query values out of the URL.
        if (existLocalCache && userid != null)
            dataCall = selectorInterface.getPersonSelectorData(orgAllowAccessCache.getOrgVersion(), orgAllowAccessCache.getUserVersion());
        else
            dataCall = selectorInterface.getPersonSelectorData(null, null);
        return dataCall;
    }

    private void netRequest(Call<ResultData<OrgAllowAccess>> dataCall) {
        NetKit.getInstance().action(dataCall, new NetKitCallBack<OrgAllowAccess>() {
            @Override
            public void success(final OrgAllowAccess netData) {
                // Each callback does its cache work on a new thread, off whichever thread NetKit
                // calls back on.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        dataCompare(netData);
                    }

                }.start();
            }

            @Override
            public void warning(OrgAllowAccess data, Integer status, @NonNull String message, String messageLevel) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        getDataFromCache();
                    }

                }.start();
            }

            @Override
            public void error(Throwable t) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        getDataFromCache();
                    }

                }.start();
            }
        });
    }

    private void dataCompare(OrgAllowAccess netData) {
        // A response counts as data when it has orgs or users; when both are null or empty, the
        // cached result is used instead.
        if ((netData.getOrgs() != null && !netData.getOrgs().isEmpty()) || (netData.getUsers() != null && !netData.getUsers().isEmpty())) {
            // Merges under the same condition that sent versions in getCall, so a reply fetched
            // without versions is stored as returned.
            if (existLocalCache && userid != null)
                netData = DataManager.mergeData(netData, userid, tid);
            // The raw data is cached, then the Org is built from it and cached, and success is
            // posted last.
            DataManager.addNetDataToCache(netData, userid, tid);
            Org org = DataManager.getOrg(netData);
            DataManager.addOrgToCache(org, userid, tid);
            handler.sendMessage(DataRequestHandler.SUCESS, org);
        } else {
            getDataFromCache();
        }
    }

    private void getDataFromCache() {
        // Prefers the already-built Org; otherwise builds one from the raw cache and stores it;
        // with neither cache, posts an error message.
        if (existOrgCache) {
            handler.sendMessage(DataRequestHandler.SUCESS, orgCache);
            return;
        }
        if (existLocalCache) {
            Org org = DataManager.getOrg(orgAllowAccessCache);
            handler.sendMessage(DataRequestHandler.SUCESS, org);
            DataManager.addOrgToCache(org, userid, tid);
        } else {
            handler.sendMessage(DataRequestHandler.ERROR, "获取数据失败");
        }
    }
}
