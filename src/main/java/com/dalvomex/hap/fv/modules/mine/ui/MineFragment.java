/*
 * Builds the profile tab: a ListView whose header shows the logged-in user's nickname, username
 * and organisation name, followed by grouped sections of menu entries. initView inflates the
 * header and fills it from AppData's login info, and onResume refills it. initData builds the
 * sections into mData and attaches an outer adapter. Each outer row holds its own inner ListView,
 * fed by a second adapter over one section. Tapping an inner entry starts that entry's target
 * activity and passes its url as an extra when it has one; tapping the header opens
 * MineDataActivity.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.CachedFrameFragment;
import com.dalvomex.hap.fv.base.WebActivity;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.mine.business.MineFragmentItemData;
import com.dalvomex.hap.fv.netkit.FlavorConfig;
import com.dalvomex.hap.fv.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends CachedFrameFragment {
    //    底部子Fragment
    public MineFragment() {}

    private ListView mListView;
    private RelativeLayout myData;
    private TextView userNameTV, orgNameTV, textAvatarTV;
    //头像

    private List<List<MineFragmentItemData>> mData;
    private ListViewAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.listView);
        // The header is inflated with the ListView as parent only to get layout params
        // (attachToRoot is false). It is attached later by addHeaderView, so it sits above adapter
        // position 0 and is not counted in the adapter's positions.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.header_listview_fragment_mine, mListView, false);
        myData = (RelativeLayout) headView.findViewById(R.id.myData);
        userNameTV = (TextView) headView.findViewById(R.id.userNameTV);
        orgNameTV = (TextView) headView.findViewById(R.id.orgNameTV);
        //头像
        textAvatarTV = (TextView) headView.findViewById(R.id.textAvatarTV);

        // The header is filled only when the login info, its user object and its nickname are all
        // non-null; otherwise the three TextViews keep their layout text. The organisation name is
        // checked on its own, so a missing org leaves only orgNameTV untouched, while the username
        // is set even when it is null.
        LoginInfo loginInfo = AppData.getInstance().getLoginInfo();
        if (loginInfo != null && loginInfo.getUserVO() != null) {
            if (loginInfo.getUserVO().getCu_nick() != null) {
                textAvatarTV.setText(loginInfo.getUserVO().getCu_nick());
                userNameTV.setText(loginInfo.getUserVO().getUsername());
                if (loginInfo.getOrgVO() != null && loginInfo.getOrgVO().getOrgname() != null) {
                    orgNameTV.setText(loginInfo.getOrgVO().getOrgname());
                }
            }
        }

        // On older Android versions a header must be added before setAdapter is called, and that
        // call happens in initData, so this relies on initView running first.
        mListView.addHeaderView(headView);
    }

    @Override
    public void onResume() {
        super.onResume();
        //更新用户名头像信息
        LoginInfo loginInfo = AppData.getInstance().getLoginInfo();
        // Repeats the initView fill so values changed on other screens show when the tab comes
        // back. The same null rules apply: if the nickname has become null, nothing is updated and
        // the old text stays.
        if (loginInfo != null && loginInfo.getUserVO() != null) {
            if (loginInfo.getUserVO().getCu_nick() != null) {
                textAvatarTV.setText(loginInfo.getUserVO().getCu_nick());
                userNameTV.setText(loginInfo.getUserVO().getUsername());
                if (loginInfo.getOrgVO() != null && loginInfo.getOrgVO().getOrgname() != null) {
                    orgNameTV.setText(loginInfo.getOrgVO().getOrgname());
                }
            }
        }
    }

    @Override
    protected void initListener() {
        // Only the header is registered here; the entries get their item-click listeners from the
        // outer adapter in getView.
        myData.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // mData holds one list per section, in display order. With both flags false this gives
        // three sections of 2, 4 and 2 entries. With Constant.shapYard() or
        // FlavorConfig.privateService() true it gives two sections: 2 entries, then only the
        // settings entry.
        mData = new ArrayList<>();

        //账号列
        final List<MineFragmentItemData> listOfAccount = new ArrayList<>();
        MineFragmentItemData accountItem = new MineFragmentItemData();
        accountItem.setItemImgID(R.mipmap.ic_account);
        accountItem.setItemName("账号安全");
        accountItem.setTargetActivityClass(MineSecurityActivity.class);
        listOfAccount.add(accountItem);
        MineFragmentItemData enterpriseItem = new MineFragmentItemData();
        enterpriseItem.setItemImgID(R.mipmap.ic_enterprise);
        enterpriseItem.setItemName("我的企业");
        enterpriseItem.setTargetActivityClass(MineEnterPriseActivity.class);
        listOfAccount.add(enterpriseItem);
        mData.add(listOfAccount);

        //售卖列
        final List<MineFragmentItemData> listOfSale = new ArrayList<>();
        // shapYard 和 privateService 模式下不显示售卖服务列表
        if (!Constant.shapYard() && !FlavorConfig.privateService()) {
            // Each web entry targets WebActivity and carries its page address in url, which the
            // click handler passes on as the "url" extra.
            MineFragmentItemData equipmentItem = new MineFragmentItemData();
            equipmentItem.setItemImgID(R.mipmap.ic_equipment);
            equipmentItem.setItemName("硬件设备");
            equipmentItem.setUrl("http://vendor.example/wiki/webdoc/view/Pub136.html");
            equipmentItem.setTargetActivityClass(WebActivity.class);
            listOfSale.add(equipmentItem);

            MineFragmentItemData productServiceItem = new MineFragmentItemData();
            productServiceItem.setItemImgID(R.mipmap.ic_increment);
            productServiceItem.setTargetActivityClass(WebActivity.class);
            productServiceItem.setUrl("http://vendor.example/wiki/webdoc/view/Pub142.html");
            productServiceItem.setItemName("产品服务");
            listOfSale.add(productServiceItem);

            MineFragmentItemData trialItem = new MineFragmentItemData();
            trialItem.setItemImgID(R.mipmap.ic_apply);
            trialItem.setTargetActivityClass(WebActivity.class);
            trialItem.setUrl("https://www.wenjuan.com/s/rQvmAbv/");
            trialItem.setItemName("申请试用");
            listOfSale.add(trialItem);

            MineFragmentItemData customerServiceItem = new MineFragmentItemData();
            customerServiceItem.setItemImgID(R.mipmap.ic_custom);
            customerServiceItem.setTargetActivityClass(WebActivity.class);
            customerServiceItem.setUrl("http://vendor.example/wiki/webdoc/view/Pub140.html");
            customerServiceItem.setItemName("联系客服");
            listOfSale.add(customerServiceItem);
            // The section is added only inside the branch, so no empty card appears when the flags
            // hide it.
            mData.add(listOfSale);
        }


        //帮助与设置列
        final List<MineFragmentItemData> listOfHelpAndSetting = new ArrayList<>();
        // shapYard 和 privateService 模式下不显示帮助中心
        if (!Constant.shapYard() && !FlavorConfig.privateService()) {
            MineFragmentItemData helpItem = new MineFragmentItemData();
            helpItem.setItemImgID(R.mipmap.ic_help);
            helpItem.setTargetActivityClass(WebActivity.class);
            helpItem.setUrl("http://vendor.example/wiki/");
            helpItem.setItemName("帮助中心");
            listOfHelpAndSetting.add(helpItem);
        }

        // The settings entry is added unconditionally, so this last section is never empty, and
        // the help entry, when present, comes before it.
        MineFragmentItemData settingItem = new MineFragmentItemData();
        settingItem.setItemImgID(R.mipmap.ic_setup);
        settingItem.setItemName("设置");
        settingItem.setTargetActivityClass(SettingActivity.class);
        listOfHelpAndSetting.add(settingItem);
        mData.add(listOfHelpAndSetting);


        // Setting the adapter makes the ListView call the outer getView once per visible section.
        mListView.setAdapter(new ListViewAdapter(mData));
    }

    @Override
    protected void processClick(View v) {
        // Only the header's myData view is routed here, by the listener set in initListener.
        switch (v.getId()) {
            case R.id.myData:
                startActivity(new Intent(getActivity(), MineDataActivity.class));
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to the analytics agent first, then hands it to the base class
        // handling.
        VdsAgent.onClick(this, view);
        super.onClick(view);
    }

    /**
     * outerListViewAdapter
     */
    private class ListViewAdapter extends BaseAdapter {

        /**
         * Holds the same list object as mData; each element becomes one outer row.
         */
        private List<List<MineFragmentItemData>> data;

        ListViewAdapter(List<List<MineFragmentItemData>> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // Counts sections, not entries; the header is managed by the ListView itself and is
            // not included.
            return data.size();
        }

        @Override
        public Object getItem(int pos) {
            return data.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            View rowView = convertView;
            // Rows are recycled: a new row inflates its inner ListView once and caches it in the
            // tag, and a recycled row reuses it.
            if (rowView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_listview_fragment_mine, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.itemListView = (ListView) rowView.findViewById(R.id.itemListView);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            // A new inner adapter and click listener are set on every bind, even for recycled
            // rows, so a row recycled from another section shows and reacts for this section.
            ItemListViewAdapter itemListViewAdapter = new ItemListViewAdapter(data.get(pos));
            viewHolder.itemListView.setAdapter(itemListViewAdapter);
            viewHolder.itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    VdsAgent.onItemClick(this, adapterView, view, index, id);
                    // index is the position inside this section's inner list, which has no header,
                    // so it indexes data.get(pos) directly. For example, tapping the second entry
                    // of the first section (pos 0, index 1) starts MineEnterPriseActivity with no
                    // url extra.
                    if (data.get(pos).get(index).getTargetActivityClass() != null) {
                        Intent intent = new Intent(getContext(), data.get(pos).get(index).getTargetActivityClass());
                        // Only entries with a non-empty url get the extra. The account and
                        // settings entries have none, so their activities receive no "url".
                        if (!TextUtils.isEmpty(data.get(pos).get(index).getUrl())) {
                            intent.putExtra("url", data.get(pos).get(index).getUrl());
                        }
                        startActivity(intent);
                    } else {
                        // Fallback for an entry without a target class. Every entry built in
                        // initData sets one, so this toast shows only if such an entry is added.
                        Toast toast = Toast.makeText(getContext(), "功能开发中,敬请期待", Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    }
                }
            });
            return rowView;
        }

        private class ViewHolder {
            ListView itemListView;
        }
    }

    /**
     * innerListViewAdapter
     */
    private class ItemListViewAdapter extends BaseAdapter {
        /**
         * One section's entries, in the order initData added them.
         */
        private List<MineFragmentItemData> data;

        ItemListViewAdapter(List<MineFragmentItemData> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int pos) {
            return data.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View rowView = convertView;
            if (rowView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_item_listview_fragment_mine, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.itemImg = (ImageView) rowView.findViewById(R.id.itemImg);
                viewHolder.itemNameTV = (TextView) rowView.findViewById(R.id.itemNameTV);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            // The icon and label come straight from the entry. Clicks are not handled here,
            // because the outer adapter sets the inner list's item listener.
            viewHolder.itemImg.setImageResource(data.get(pos).getItemImgID());
            viewHolder.itemNameTV.setText(data.get(pos).getItemName());
            return rowView;
        }


        private class ViewHolder {
            ImageView itemImg;
            TextView itemNameTV;
        }
    }
}
