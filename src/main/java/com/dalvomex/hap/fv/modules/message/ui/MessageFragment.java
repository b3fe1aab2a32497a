/*
 * Shows the message screen: a ViewPager of child pages with a radio-button tab bar and a sliding
 * indicator under it, in one of two layouts chosen by Constant.isShowIM(). With IM on there are
 * three pages (chat, address list, notice) driven by radioGroup; with it off the chat page is
 * dropped and radioGroup2 drives two pages. initView binds the views and calls initListener, while
 * initData uses those views to rebuild the page list and adapter and to build the popup menu. The
 * static viewpager is shared with the static MyReceiver, so a broadcast can switch pages on the
 * live fragment.
 */
package com.dalvomex.hap.fv.modules.message.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.fv.MyApp;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.CachedFrameFragment;
import com.dalvomex.hap.fv.im.global.GlobalSearchActivity;
import com.dalvomex.hap.fv.im.team.PersonSelectorHelper;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.utils.Constant;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */

public class MessageFragment extends CachedFrameFragment {

    private RadioButton rb;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    /**
     * radioGroup holds the three IM-mode tabs and radioGroup2 the two non-IM tabs. Only the one
     * matching Constant.isShowIM() gets listeners.
     */
    private RadioGroup radioGroup;
    private TextView tvTag;
    private PopupWindow popMenu;
    /**
     * Page order matches tab order, so an index is both a tab child index and a pager position.
     * Without IM every page shifts down by one.
     */
    private List<Fragment> fragments;
    private RadioGroup radioGroup2;
    private TextView titleTV;

    @Override
    protected void initView() {
        radioGroup = findViewById(R.id.rg_contacts);
        radioGroup2 = findViewById(R.id.rg_contacts2);
        tvTag = findViewById(R.id.tv_tag);
        titleTV = findViewById(R.id.titleTV);
        viewpager = findViewById(R.id.vp_contacts);
        iv_search = findViewById(R.id.iv_search);
        ivMenu = findViewById(R.id.ivMenu);
        rb = findViewById(R.id.rb);
        // The first tab of the shown group starts bold to match page 0, which the pager shows
        // first.
        RadioButton child = (RadioButton) (Constant.isShowIM() ? radioGroup : radioGroup2).getChildAt(0);
        child.getPaint().setFakeBoldText(true);
        initListener();
        // Both modes show search. Only IM mode shows the menu, since team creation lives there.
        // Non-IM mode also swaps which tab group is visible.
        if (Constant.isShowIM()) {
            iv_search.setVisibility(View.VISIBLE);
            ivMenu.setVisibility(View.VISIBLE);
        }else {
            iv_search.setVisibility(View.VISIBLE);
            ivMenu.setVisibility(View.GONE);
            radioGroup2.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
        }

        /**
         * 跳转到搜索页面
         */
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalSearchActivity.start(getActivity());
            }
        });
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    private ImageView ivMenu;
    private ImageView iv_search;
    /**
     * These are static so that MyReceiver can reach them. viewpager holds whichever instance ran
     * initView last, until that instance is destroyed.
     */
    private static ViewPager viewpager;
    private static String position;


    /**
     * The popup is normally built in initData, and is built here only if that has not happened
     * yet. The window is dimmed while it shows and undimmed by its dismiss listener.
     */
    private void showMenu() {
        if (popMenu == null)
            initPopMenu();
        popMenu.showAsDropDown(ivMenu);
        backgroundAlpha(0.5f);
    }


    @Override
    protected void initListener() {
        // Each branch sizes the indicator to its tab count and keeps tabs and pages in step both
        // ways: a swipe checks a tab, and checking a tab moves the pager.
        if (Constant.isShowIM()){
            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The screen is split into thirds, and the indicator is centred at width/6
                    // plus one third per page, scrolling smoothly with positionOffset. For width
                    // 1080 and indicator width 60: page 0 gives 180-30=150, halfway to page 1
                    // gives 150+180=330, and page 1 gives 510.
                    tvTag.setX((MyApp.SCREEN_WIDTH/6.0f)-(tvTag.getWidth()/2.0f)+((MyApp.SCREEN_WIDTH/3.0f)*(position+positionOffset)));
                }

                @Override
                public void onPageSelected(int position) {
                    // The loop assumes the group's children are exactly the tabs, in page order.
                    // Checking a button fires the group listener below, which asks for the page
                    // already showing.
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                        if (i == position) {
                            rb.setChecked(true);
                            rb.getPaint().setFakeBoldText(true);
                        } else {
                            rb.setChecked(false);
                            rb.getPaint().setFakeBoldText(false);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Tab ids map to the three pages: rb to chat, rb_0 to the address list, rb_1
                    // to the notice page. Other ids leave the pager where it is.
                    switch (checkedId) {
                        case R.id.rb:
                            viewpager.setCurrentItem(0);
                            break;
                        case R.id.rb_0:
                            viewpager.setCurrentItem(1);
                            break;
                        case R.id.rb_1:
                            viewpager.setCurrentItem(2);
                            break;
                        default:
                            break;
                    }
                }
            });


        }else {

            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // With two tabs the screen is split into halves, centred at width/4 plus half
                    // a width per page. For width 1080 and indicator width 60: page 0 gives
                    // 270-30=240, and page 1 gives 240+540=780.
                    tvTag.setX((MyApp.SCREEN_WIDTH/4.0f)-(tvTag.getWidth()/2.0f)+((MyApp.SCREEN_WIDTH/2.0f)*(position+positionOffset)));
                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < radioGroup2.getChildCount(); i++) {
                        RadioButton rb = (RadioButton) radioGroup2.getChildAt(i);
                        if (i == position) {
                            rb.setChecked(true);
                            rb.getPaint().setFakeBoldText(true);
                        } else {
                            rb.setChecked(false);
                            rb.getPaint().setFakeBoldText(false);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        // rb_2 maps to the address list (page 0) and rb_3 to the notice page (page
                        // 1).
                        case R.id.rb_2:
                            viewpager.setCurrentItem(0);
                            break;
                        case R.id.rb_3:
                            viewpager.setCurrentItem(1);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {
        //手动移除已经保存的fragment
        try {
            FragmentManager fm = getChildFragmentManager();
            // FragmentPagerAdapter reattaches any fragment it finds under its tag instead of
            // calling getItem. Removing the fragments restored under those tags makes the adapter
            // use the fresh instances in fragments. Three is the most pages the list can hold.
            // commitAllowingStateLoss avoids an exception if state was already saved.
            for (int i = 0; i < 3; i++) {
                Fragment tab = fm.findFragmentByTag(makeFragmentName(viewpager.getId(), i));
                if (tab != null) {
                    fm.beginTransaction().remove(tab).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        fragments = new ArrayList<>();
        if (Constant.isShowIM())
            fragments.add(new ChatFragment());
        fragments.add(new AddressListFragment());
        fragments.add(new NoticeFragment());
        // The title is set only when the tenant name is reachable through every non-null link;
        // otherwise the layout's own text stays.
        LoginInfo info =AppData.getInstance().getLoginInfo();
        if (info!=null){
            if (info.getTenantVO()!=null){
                if (info.getTenantVO().getTenantname()!=null){
                    titleTV.setText(info.getTenantVO().getTenantname());
                }
            }
        }
        PageAdapter pageAdapter = new PageAdapter(getChildFragmentManager());
        viewpager.setAdapter(pageAdapter);
        // Built eagerly so that showMenu usually finds it ready.
        initPopMenu();
    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets go of this fragment's pager, and with it the activity; a newer fragment's stays.
        if (viewpager != null && viewpager.getContext() == getContext()) {
            viewpager = null;
        }
    }

    /**
     * getItem returns the prebuilt instance for a position. It is called only when the child
     * manager has no fragment tagged for that position, which initData ensures on first load.
     */
    private class PageAdapter extends FragmentPagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void createTeam() {
        // The team selector opens only while the NIM client reports LOGINED; in any other state a
        // long toast asks the user to log in again.
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            PersonSelectorHelper.startTeamSelector(getActivity(), 499,"发起群聊");
        } else{
            Toast.makeText(getContext(), "您未登录聊天服务器，请重新登录", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reproduces the tag FragmentPagerAdapter gives the fragment at a position, so initData can
     * look up fragments saved from an earlier instance.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Declared static so the system can instantiate it without a fragment, which is why it works
     * through the static viewpager. "page" selects the notice page (2 with IM, 1 without) and any
     * other value selects the address list (1 with IM, 0 without).
     */
    public static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action throws here and ends up in the catch below. The catch also covers
                // viewpager being null when no live fragment has set it.
                if (intent.getAction().equals("android.intent.action.MY_BROADCAST")) {
                    // The extra is kept in the static field position. A missing extra is null, and
                    // it falls to the address-list branch.
                    position = intent.getStringExtra("position");
                    if (Constant.isShowIM()) {
                        if ("page".equals(position)) {
                            viewpager.setCurrentItem(2);
                        } else {
                            viewpager.setCurrentItem(1);
                        }
                    }else {
                        if ("page".equals(position)) {
                            viewpager.setCurrentItem(1);
                        } else {
                            viewpager.setCurrentItem(0);
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initPopMenu() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_message_fragment_menu, null);
        TextView tvCreateTeam = view.findViewById(R.id.tvCreateTeam);

        // The final true makes the popup focusable, so outside touches and back dismiss it, which
        // in turn fires the listener that restores the window alpha.
        popMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_menu_bg));
        popMenu.setOutsideTouchable(true);

        popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        tvCreateTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first restores the window alpha before the team selector or the toast
                // appears.
                popMenu.dismiss();
                createTeam();
            }
        });
    }

    /**
     * Changes the alpha of the whole host activity window: 0.5 dims it behind the popup, and 1
     * restores it. It needs an attached activity.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
}
