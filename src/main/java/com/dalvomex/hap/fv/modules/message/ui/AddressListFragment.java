/*
 * Builds the address-book home list. loadData requests the organization tree for the logged-in
 * user and tenant. On success, getDataSucess picks the first root child of type "org" and the
 * first of type "con", wraps each under a new Org named "通讯录", and builds up to four entries that
 * ItemListViewAdapter renders. Tapping an entry that has a target class opens
 * AddressListDetailActivity with the wrapped Org as "param2" and a node id as "param3". When IM is
 * enabled, a team-count row is shown; it is refreshed on resume, after each network reply and on
 * online-status changes.
 */
package com.dalvomex.hap.fv.modules.message.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.CachedFrameFragment;
import com.dalvomex.hap.fv.im.team.MyTeamActivity;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.message.business.AddressListFragmentItemData;
import com.dalvomex.hap.fv.utils.Constant;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;
import com.liaoinstan.springview.widget.SpringView;
import com.netease.nim.uikit.business.team.business.NimTeamBusiness;
import com.netease.nim.uikit.business.team.business.TeamBusinessInterface;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import java.util.ArrayList;
import java.util.List;

/**
* 通讯录主界面
*/
public class AddressListFragment  extends CachedFrameFragment {
    private RelativeLayout rlTeamCount;
    private TextView tvTeamCount;
    private ListView listAddress;
    private SpringView springView;
    private ImageView headIV;
    /**
     * Stays null until the first successful load. The item-click handler indexes it by list
     * position, which lines up because the adapter is built from this same list.
     */
    private List<AddressListFragmentItemData> addressListFragmentItemData;//明细
    private ItemListViewAdapter adapter;
    /**
     * These values are compared with getOrg_type() of the root's children to pick the group tree
     * ("org") and the contractor tree ("con").
     */
    private final String ORG_TYPE_ORG = "org";//集团
    private final String ORG_TYPE_CON = "con";//集团-承包商

    private TeamBusinessInterface teamBusiness;
    private Observer<StatusCode> statusCodeObserver;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_addresslist;
    }

    @Override
    protected void initView() {
        listAddress = (ListView)findViewById(R.id.listAddress);
        springView = (SpringView)findViewById(R.id.springview);

        headIV = (ImageView) findViewById(R.id.headIV);
        // Animated loading GIF for the pull-to-refresh header. DATA caches the original GIF
        // file.
        Glide.with(getContext()).asGif().load(R.mipmap.down_loading).diskCacheStrategy(DiskCacheStrategy.DATA).into(headIV);
        rlTeamCount = (RelativeLayout) findViewById(R.id.rlTeamCount);
        rlTeamCount.setOnClickListener(this);
        // The team-count row is visible only when IM is enabled; its clicks reach processClick
        // through this fragment as listener.
        if (Constant.isShowIM()) {
            rlTeamCount.setVisibility(View.VISIBLE);
        } else {
            rlTeamCount.setVisibility(View.GONE);
        }
        tvTeamCount = (TextView) findViewById(R.id.tvTeamCount);
        //下拉刷新
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reruns the whole network load; the callbacks and the catch in
                // loadData close the header.
                loadData();
            }
            @Override
            public void onLoadmore() {

            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        if (Constant.isShowIM()) {
            // teamBusiness and statusCodeObserver are created only under this flag; getTeamCount
            // and onDestroyView check the same flag before touching them.
            teamBusiness = new NimTeamBusiness();
            statusCodeObserver  = new Observer<StatusCode>() {
                @Override
                public void onEvent(StatusCode code) {
                    //网络不可用/连接中/登录中时不刷新团队数量
                    if (!code.wontAutoLogin() && code != StatusCode.NET_BROKEN &&
                            code != StatusCode.UNLOGIN &&
                            code != StatusCode.CONNECTING &&
                            code != StatusCode.LOGINING) {
                        // Reached for any status outside the listed ones for which wontAutoLogin()
                        // is false.
                        getTeamCount();
                    }
                }
            };
            // Paired with observeOnlineStatus(false) in onDestroyView, which removes the same
            // observer instance.
            observeOnlineStatus(true);//监听登录状态
        }
        // The first load runs before the click listener is set, but the listener only reads the
        // list once a row exists to tap.
        loadData();
        listAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the click to the analytics agent before the app handles it.
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The plain "通讯录" header entry has no target class, so tapping it does nothing;
                // every other entry opens the detail screen.
                if(addressListFragmentItemData.get(position).getTargetActivityClass() != null){
                    Intent intent = new Intent(AddressListFragment.this.getActivity(), addressListFragmentItemData.get(position).getTargetActivityClass());
                    intent.putExtra("param2",addressListFragmentItemData.get(position).getOrg());
                    intent.putExtra("param3",addressListFragmentItemData.get(position).getOrgid());
                    AddressListFragment.this.getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取当前个人团队数量
     */
    private void getTeamCount() {
        if (Constant.isShowIM()) {
            int teamCount = teamBusiness.queryTeamListCount();
            // Appending "" turns the int into a String; setText(int) would instead treat the
            // number as a string resource id.
            tvTeamCount.setText(teamCount + "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getTeamCount();
    }

    /**
     * 从网络请求通讯录
     */
    private void loadData(){
        // Without login info nothing is requested.
        LoginInfo loginUserInfo = AppData.getInstance().getLoginInfo();
        if(loginUserInfo != null){
            try{
                // The base URL is looked up in AppData under the key "sy_m".
                String orgUrl = AppData.getInstance().getUrl("sy_m");
                // A null user or tenant id throws here and lands in the catch below, so no request
                // is sent; the catch then ends the refresh and says so.
                PersonSlector.getOrgListFromNet(orgUrl, loginUserInfo.getSt(), loginUserInfo.getUserVO().getUserid().toString(),loginUserInfo.getTenantVO().getTenantid().toString(), new NetKitCallBack<Org>() {
                    @Override
                    public void success(Org data) {
                        // The success, warning and error branches each close the refresh header
                        // and re-read the team count before showing anything. The getContext()
                        // check skips the toast when the fragment is no longer attached as the
                        // reply arrives.
                        springView.onFinishFreshAndLoad();//关闭刷新
                        getTeamCount();
                        if(data != null){
                            // Only a non-null tree rebuilds the list; a null reply leaves the
                            // current entries and shows a toast instead.
                            getDataSucess(data);
                        }else if(getContext() != null) {
                            Toast toast = Toast.makeText(getContext(),"未获取到通讯录数据",Toast.LENGTH_LONG);
                            VdsAgent.showToast(toast);
                        }
                    }

                    @Override
                    public void warning(Org data, Integer status, @NonNull String message, String messageLevel) {
                        // Any Org passed with a warning is ignored; only the server's message is
                        // shown.
                        springView.onFinishFreshAndLoad();//关闭刷新
                        getTeamCount();
                        if(getContext() != null) {
                            Toast toast = Toast.makeText(getContext(),message,Toast.LENGTH_LONG);
                            VdsAgent.showToast(toast);
                        }
                    }

                    @Override
                    public void error(Throwable t) {
                        getTeamCount();
                        springView.onFinishFreshAndLoad();//关闭刷新
                        if(getContext() != null) {
                            Toast toast = Toast.makeText(getContext(),"通讯录数据获取失败",Toast.LENGTH_LONG);
                            VdsAgent.showToast(toast);
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                springView.onFinishFreshAndLoad();//关闭刷新
                if(getContext() != null) {
                    Toast toast = Toast.makeText(getContext(),"通讯录数据获取失败",Toast.LENGTH_LONG);
                    VdsAgent.showToast(toast);
                }
            }
        }
    }

    /**
     * 通讯录数据加载成功
     */
    private void getDataSucess(Org data){
        // A tree with no children list changes nothing, so whatever list was shown before stays on
        // screen.
        if( data != null && data.getChildren() != null){
            data.computeUserCount();//对个人数量进行统计
            List<Org> orgs = data.getChildren();//取根节点的子节点作为展示数据
            Org orgCurrentTeam = null;//当前组织架构
            long orgid = -1;
            //获取组织架构
            for(Org org:orgs){
                if(ORG_TYPE_ORG.equals(org.getOrg_type())){
                    orgCurrentTeam = new Org();
                    orgCurrentTeam.setOrgname("通讯录");
                    ArrayList<Org> children = new ArrayList<>();
                    children.add(org);
                    orgCurrentTeam.setChildren(children);
                    break;
                }
            }
            LoginInfo.OrgVOBean loginOrg = null;
            // The login org id is read only when a group tree exists. It stays -1 if getOrgid() is
            // null, which the detail fragment treats as "start at the root".
            if(orgCurrentTeam != null){
                //获取当前角色的节点
                LoginInfo loginUserInfo = AppData.getInstance().getLoginInfo();
                if(loginUserInfo != null && loginUserInfo.getOrgVO() != null){
                    loginOrg = loginUserInfo.getOrgVO();
                    if(loginOrg.getOrgid() != null){
                        // Unboxes the Long id; the null check above guards the unboxing.
                        orgid = loginOrg.getOrgid();
                    }
                }
            }
            Org orgCBS = null;//组织-承包商
            //获取承包商
            for(Org org:orgs){
                if(ORG_TYPE_CON.equals(org.getOrg_type())){
                    orgCBS = new Org();
                    orgCBS.setOrgname("通讯录");
                    ArrayList<Org> children = new ArrayList<>();
                    children.add(org);
                    orgCBS.setChildren(children);
                    break;
                }
            }
            // The entries are appended in a fixed order: header, group tree, current login org,
            // contractor. With both types present and a named login org there are four entries;
            // with no "org" child there are only the header and the contractor entry.
            addressListFragmentItemData = new ArrayList<>();
            //通讯录
            AddressListFragmentItemData itemDatatongxu = new AddressListFragmentItemData();
            itemDatatongxu.setItemImgID(R.mipmap.ico_address_home);
            itemDatatongxu.setItemName("通讯录");
            // The header shows no arrow and carries no target class, which marks it as not
            // clickable.
            itemDatatongxu.setShowArrow(false);
            addressListFragmentItemData.add(itemDatatongxu);

            //组织架构
            if(orgCurrentTeam != null){
                AddressListFragmentItemData itemDataZhuzhijiagou = new AddressListFragmentItemData();
                itemDataZhuzhijiagou.setItemImgID(R.mipmap.ico_address_organization);
                itemDataZhuzhijiagou.setItemName("组织架构");
                itemDataZhuzhijiagou.setShowArrow(true);
                itemDataZhuzhijiagou.setTargetActivityClass(AddressListDetailActivity.class);
                itemDataZhuzhijiagou.setOrg(orgCurrentTeam);
                addressListFragmentItemData.add(itemDataZhuzhijiagou);
            }

            //当前登录组织
            if(orgCurrentTeam != null && loginOrg != null && loginOrg.getOrgname() != null){
                AddressListFragmentItemData itemDataTongjizuzhi = new AddressListFragmentItemData();
                itemDataTongjizuzhi.setItemImgID(R.mipmap.ico_address_coordinate);
                itemDataTongjizuzhi.setItemName(loginOrg.getOrgname());
                itemDataTongjizuzhi.setShowArrow(true);
                itemDataTongjizuzhi.setTargetActivityClass(AddressListDetailActivity.class);
                itemDataTongjizuzhi.setOrg(orgCurrentTeam);
                itemDataTongjizuzhi.setOrgid(orgid);
                addressListFragmentItemData.add(itemDataTongjizuzhi);
            }

            //承包商
            if(orgCBS != null){
                AddressListFragmentItemData itemDataCBS = new AddressListFragmentItemData();
                itemDataCBS.setItemImgID(R.mipmap.ico_address_contractor);
                itemDataCBS.setItemName("承包商");
                itemDataCBS.setShowArrow(true);
                itemDataCBS.setTargetActivityClass(AddressListDetailActivity.class);
                itemDataCBS.setOrg(orgCBS);
                addressListFragmentItemData.add(itemDataCBS);
            }
            //展示数据
            adapter = new ItemListViewAdapter(addressListFragmentItemData);
            listAddress.setAdapter(adapter);
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.rlTeamCount:
                // The team-count row opens the user's team list.
                Intent intent = new Intent(getActivity(), MyTeamActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void observeOnlineStatus(boolean observe) {
        // true registers the observer and false removes it, both through the NIM auth observer
        // service.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusCodeObserver, observe);
    }

//------------------------------------------------------------ 通讯录列表数据 适配器 -------------------------------------------------------------------------------------------------
    private class ItemListViewAdapter extends BaseAdapter {
        private List<AddressListFragmentItemData> data;

        ItemListViewAdapter(List<AddressListFragmentItemData> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; the entries have no stable ids of their
            // own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder listViewHolder = null;
            // Inflates only when the ListView has no recycled row. Each view is then set on every
            // call, arrow visibility included, because a recycled row may still show the previous
            // entry's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_item_listview_fragment_address, parent, false);
                listViewHolder = new ViewHolder();
                listViewHolder.itemImg = (ImageView) convertView.findViewById(R.id.itemImg);
                listViewHolder.itemNameTV = (TextView) convertView.findViewById(R.id.itemNameTV);
                listViewHolder.itemImgArrow = (ImageView) convertView.findViewById(R.id.itemImgArrow);
                convertView.setTag(listViewHolder);
            } else {
                listViewHolder = (ViewHolder) convertView.getTag();
            }
            listViewHolder.itemImg.setImageResource(data.get(position).getItemImgID());
            listViewHolder.itemNameTV.setText(data.get(position).getItemName());
            if (data.get(position).isShowArrow()) {
                listViewHolder.itemImgArrow.setVisibility(View.VISIBLE);
            } else {
                listViewHolder.itemImgArrow.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView itemImg;//图标
            TextView itemNameTV;//标题
            ImageView itemImgArrow;//右箭头
        }
    }

//---------------------------------------------------------------- 生命周期 -------------------------------------------------------------------------------------------------

    @Override

    public void onDestroyView() {
        super.onDestroyView();
        // This uses the same flag as initData, since the observer exists only when IM is enabled.
        if (Constant.isShowIM()) {
            observeOnlineStatus(false);//取消监听登录状态
        }
    }
}
