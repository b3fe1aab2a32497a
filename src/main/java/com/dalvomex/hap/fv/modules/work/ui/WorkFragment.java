/*
 * Builds the work tab's app list by checking the signed-in user's menu tree and product lists
 * against app definitions read from two JSON asset files. It then gives WorkAdapter three lists:
 * common apps, industry apps the user can open or owns, and apps not yet bought. initData does
 * every step in one pass. It collects menu codes, matches common apps by unique code, and matches
 * industry apps first by unique code, then by product code. It then adds fixed entries and applies
 * the FlavorConfig.privateService and Constant.shapYard switches. The same SimulationBean objects
 * move between lists, so their buy and enable flags change in place.
 */
package com.dalvomex.hap.fv.modules.work.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.CachedFrameFragment;
import com.dalvomex.hap.fv.login.business.FunctionMenu;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.work.business.SimulationBean;
import com.dalvomex.hap.fv.modules.work.ui.adapter.WorkAdapter;
import com.dalvomex.hap.fv.netkit.FlavorConfig;
import com.dalvomex.hap.fv.utils.Constant;
import com.dalvomex.hap.fv.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用主界面
 */
public class WorkFragment extends CachedFrameFragment {


    private Toolbar toolbar;
    private RecyclerView workRecycView;//工作应用列表控件

    @Override
    protected int getLayoutId() {
        //设置相关内容显示的view
        return R.layout.fragment_work;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        workRecycView = (RecyclerView) findViewById(R.id.work_recyc_view);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

        List<FunctionMenu> commonMenu = new ArrayList<>();
        List<FunctionMenu> industryMenu = new ArrayList<>();
        // A failing getLoginInfo is caught and treated like no login, leaving both menu lists
        // empty.
        LoginInfo loginInfo = null;
        try {
            loginInfo = AppData.getInstance().getLoginInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (loginInfo != null) {
            List<FunctionMenu> menuList = loginInfo.getMenuList();
            // Walks the menu tree two levels down: the "work" node, then its "common_app" and
            // "industry_app" children, whose own children are collected. Other codes are ignored.
            for (FunctionMenu menu : menuList) {
                if (menu.getUniquecode().equals("work")) {
                    List<FunctionMenu> workMenus = menu.getChildren();
                    for (FunctionMenu workMenu : workMenus) {
                        if (workMenu.getUniquecode().equals("common_app")) {
                            commonMenu.addAll(workMenu.getChildren());
                        } else if (workMenu.getUniquecode().equals("industry_app")) {
                            industryMenu.addAll(workMenu.getChildren());
                        }
                    }
                }
            }
        }

        List<SimulationBean> commonAppData = new ArrayList<>();
        // Common apps come from the asset file only unless both switches are on. The result keeps
        // asset-file order, and a bean is added once per matching menu entry.
        if (!FlavorConfig.privateService() || !Constant.shapYard()) {
            List<SimulationBean> appData = JsonUtil.jsonToArrayListFromAssets(getContext(), "common-app-data.json", SimulationBean.class);
            for (SimulationBean bean : appData) {
                for (FunctionMenu menu : commonMenu) {
                    if (bean.getUniqueCode().equals(menu.getUniquecode())) {
                        commonAppData.add(bean);
                    }
                }
            }
        }

        List<SimulationBean> industryAppData = JsonUtil.jsonToArrayListFromAssets(getContext(), "industry-app-data.json", SimulationBean.class);
        List<SimulationBean> enableAppData = new ArrayList<>();
        // An industry app whose unique code is in the user's industry menu can be opened. It is
        // marked bought and enabled.
        for (SimulationBean bean : industryAppData) {
            for (FunctionMenu menu : industryMenu) {
                if (bean.getUniqueCode().equals(menu.getUniquecode())) {
                    bean.setBuy(true);
                    bean.setEnable(true);
                    enableAppData.add(bean);
                }
            }
        }
        // Drops the enabled apps, so the not-bought and bought passes below only see apps without
        // a menu entry.
        industryAppData.removeAll(enableAppData);

        //未购买
        List<LoginInfo.Product> hasNotBuyProduct = null;
        try {
            // A null login info throws inside the try and is caught, so hasNotBuyProduct stays
            // null and the not-bought pass is skipped.
            hasNotBuyProduct = AppData.getInstance().getLoginInfo().getUnBuyProduct();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<SimulationBean> hasNotBuyAppData = new ArrayList<>();
        if (hasNotBuyProduct != null) {
            // Not-bought apps are matched by product code, not unique code, and are flagged not
            // bought but enabled.
            for (SimulationBean bean : industryAppData) {
                for (LoginInfo.Product product : hasNotBuyProduct) {
                    if (bean.getProductCode().equals(product.getProd_code())) {
                        bean.setBuy(false);
                        bean.setEnable(true);
                        hasNotBuyAppData.add(bean);
                    }
                }
            }
        }
        //已购买
        List<LoginInfo.Product> buyedProduct = null;
        try {
            buyedProduct = AppData.getInstance().getLoginInfo().getBuyedProduct();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<SimulationBean> buyedAppData = new ArrayList<>();
        if (buyedProduct != null) {
            // Bought apps without a menu entry are flagged bought but disabled. Because the beans
            // are shared, one that matches both product lists sits in both lists and keeps these
            // later flags.
            for (SimulationBean bean : industryAppData) {
                for (LoginInfo.Product product : buyedProduct) {
                    if (bean.getProductCode().equals(product.getProd_code())) {
                        bean.setBuy(true);
                        bean.setEnable(false);
                        buyedAppData.add(bean);
                    }
                }
            }
        }
        buyedAppData.removeAll(enableAppData);

        // Order in the industry section: apps with access first, then bought-but-disabled ones,
        // which shapYard leaves out.
        List<SimulationBean> industryAppDataList = new ArrayList<>();
        //已有权限应用
        industryAppDataList.addAll(enableAppData);
        if (!Constant.shapYard()) {
            industryAppDataList.addAll(buyedAppData);
        }
        if (FlavorConfig.privateService() || Constant.shapYard()) {
        } else {
            SimulationBean assignedApp = new SimulationBean();
            assignedApp.setBuy(false);
            assignedApp.setEnable(true);
            assignedApp.setName("交办");
            assignedApp.setImagePath("file:///android_asset/img/work/app_assigned.webp");
            commonAppData.add(assignedApp);
            SimulationBean shiftHandoverApp = new SimulationBean();
            shiftHandoverApp.setBuy(false);
            shiftHandoverApp.setEnable(true);
            shiftHandoverApp.setName("交接班");
            shiftHandoverApp.setImagePath("file:///android_asset/img/work/app_succession.webp");
            commonAppData.add(shiftHandoverApp);
            SimulationBean statisticsApp = new SimulationBean();
            statisticsApp.setBuy(false);
            statisticsApp.setEnable(true);
            statisticsApp.setName("统计分析");
            statisticsApp.setImagePath("file:///android_asset/img/work/app_statistics.webp");
            commonAppData.add(statisticsApp);
            SimulationBean trainingApp = new SimulationBean();
            trainingApp.setBuy(false);
            trainingApp.setEnable(true);
            trainingApp.setName("人员培训");
            trainingApp.setImagePath("file:///android_asset/img/work/app_people.webp");
            hasNotBuyAppData.add(trainingApp);
            SimulationBean sparePartsApp = new SimulationBean();
            sparePartsApp.setBuy(false);
            sparePartsApp.setEnable(true);
            sparePartsApp.setName("备件管理");
            sparePartsApp.setImagePath("file:///android_asset/img/work/app_spare.webp");
            hasNotBuyAppData.add(sparePartsApp);
            SimulationBean superviseApp = new SimulationBean();
            superviseApp.setBuy(false);
            superviseApp.setEnable(true);
            superviseApp.setName("监督检查");
            superviseApp.setImagePath("file:///android_asset/img/work/app_supervise.webp");
            hasNotBuyAppData.add(superviseApp);
        }
        // In shapYard mode only the enabled industry apps remain shown.
        if (Constant.shapYard()) {
            commonAppData.clear();
            hasNotBuyAppData.clear();
        }

        workRecycView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Each list becomes one section of the adapter, which receives the lists themselves.
        WorkAdapter workAdapter = new WorkAdapter(getContext(), commonAppData, industryAppDataList, hasNotBuyAppData);
        workRecycView.setAdapter(workAdapter);
        LoginInfo loginUserInfo = AppData.getInstance().getLoginInfo();
        // The toolbar title changes only when the tenant name is present. Otherwise the layout's
        // own title stays.
        if (loginUserInfo != null && loginUserInfo.getTenantVO() != null && loginUserInfo.getTenantVO().getTenantname() != null) {
            toolbar.setTitle(loginUserInfo.getTenantVO().getTenantname());
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // A click is only reported to GrowingIO; no action runs here.
        VdsAgent.onClick(this, v);
    }

    @Override
    protected void processClick(View v) {

    }
}
