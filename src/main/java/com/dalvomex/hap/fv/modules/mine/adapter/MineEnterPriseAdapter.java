/*
 * Lists the tenants the signed-in account belongs to and lets the user switch the active one in
 * place. Each row shows the tenant name and either a current-tenant label or a switch button,
 * chosen by the item's current flag. Pressing switch logs out of the NetEase IM service, then logs
 * in again with the stored phone and password plus the chosen tenant id. On success, the current
 * flags are reset so only the chosen row is current, and the whole list is rebound. Taps elsewhere
 * on a row are passed to the registered listener with the row position.
 */
package com.dalvomex.hap.fv.modules.mine.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.login.business.LoginBusiness;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.mine.ui.MineEnterPriseActivity;
import com.dalvomex.hap.fv.utils.SHAUtils;
import com.dalvomex.hap.fv.utils.SpfHelper;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.util.List;

/**企业切换
 */

public class MineEnterPriseAdapter extends RecyclerView.Adapter<MineEnterPriseAdapter.ViewHolder> {
    private MineEnterPriseActivity context;
    private List<LoginInfo.OwnTenantVOsBean> mList;
    LoginInfo.TenantVOBean mTenantVO;

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called without a null check when a row is tapped, so it must be set before any row can be
     * clicked.
     */
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onItemClickListener(View view, int position);
    }


    public MineEnterPriseAdapter(MineEnterPriseActivity context, List<LoginInfo.OwnTenantVOsBean> mList, LoginInfo.TenantVOBean tenantVO) {
        this.context = context;
        this.mList = mList;
        this.mTenantVO = tenantVO;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.item_recycler_enterprise_mine, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
                LoginInfo.OwnTenantVOsBean ownTenantVOsBean = mList.get(position);
                String ownName=ownTenantVOsBean.getTenantname();
                holder.enterprise.setText(ownName);
                // Exactly one of the two views is made visible on every bind, so a recycled holder
                // never shows both.
                if (mList.get(position).isCurrent()){
                    holder.currentCompany.setVisibility(View.VISIBLE);
                    holder.switching.setVisibility(View.GONE);
                }else{
                    holder.currentCompany.setVisibility(View.GONE);
                    holder.switching.setVisibility(View.VISIBLE);

                }

                holder.switching.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the tenant id at the position captured when the row was bound,
                        // ends the NetEase IM session, then starts the re-login for that tenant.
                        Long ownId=mList.get(position).getTenantid();
                        NIMClient.getService(AuthService.class).logout();
                        getReloginMessage(ownId,holder,position);

                    }
                });




                //每个点击事件
        holder.item_enterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.onItemClickListener(view,position);
            }
        });

    }
    class ViewHolder extends RecyclerView.ViewHolder{

        private final RelativeLayout item_enterprise;
        private final TextView enterprise;
        private final RelativeLayout switching;
        private final TextView currentCompany;

        public ViewHolder(View itemView) {
            super(itemView);
            item_enterprise = (RelativeLayout) itemView.findViewById(R.id.item_enterprise);
            enterprise = (TextView) itemView.findViewById(R.id.enterprise);
            switching = (RelativeLayout) itemView.findViewById(R.id.switching);
            currentCompany = (TextView) itemView.findViewById(R.id.current_company);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mList==null?0:mList.size();
    }

    /**
     * Credentials read for the pending login, kept in fields so the success callback can save the
     * phone and a hash of the password.
     */
    private String phone;
    private String loginPwd;
    /**
     * Shows a loading dialog with no progress indicator and light dimming, then logs in with the
     * phone stored under "phone", the password stored under "test_selector" and the target tenant
     * id. The dialog is dismissed only on a status-1 reply; every failure path turns it into a
     * "切换失败" error instead.
     */
    private void getReloginMessage( final Long ownId, final ViewHolder holder, final int position) {
        final LoadingDialog.Builder builder=new LoadingDialog.Builder(context);
        builder.showProgress(false);
        builder.setOpacity(0.15f);
        builder.show();
        phone = SpfHelper.getString(context, "phone");
        loginPwd = SpfHelper.getString(context, "test_selector");
        LoginBusiness.LoginParam loginParam = new LoginBusiness.LoginParam();
        loginParam.setUserName(phone);
        loginParam.setPassword(loginPwd);
        loginParam.setTenantid(ownId);

        LoginBusiness loginBusiness = new LoginBusiness();

        loginBusiness.login("",context, loginParam, new LoginBusiness.LoginListener() {
            @Override
            public void loginStart() {

            }

            @Override
            public void loginSuccess(LoginInfo data) {

                if (data != null) {
                    // Status 1 counts as success; any other status leaves the current tenant
                    // unchanged and reports the failure.
                    if (data.getStatus() == 1) {
                        builder.dismiss();
                        SpfHelper.saveString(context, "phone", phone);
                        // The saved password is its SHA-256 hash, written under "password", not
                        // under the key it was read from.
                        SpfHelper.saveString(context, "password", SHAUtils.sha256Encrypt(loginPwd));
                        // The row is only marked current when the server returns the requested
                        // tenant; otherwise the dialog is dismissed and nothing changes.
                        if (ownId.equals(data.getTenantVO().getTenantid())) {
                            holder.currentCompany.setVisibility(View.VISIBLE);
                            holder.switching.setVisibility(View.GONE);
                            // Clearing every flag before setting the chosen one keeps a single
                            // current tenant. The full notifyDataSetChanged then rebinds every
                            // row, including the one that was current before.
                            for (int i = 0; i < mList.size(); i++) {
                             mList.get(i).setCurrent(false);

                            }
                            mList.get(position).setCurrent(true);
                            notifyDataSetChanged();


                        }
                    }else {
                        builder.showError("切换失败");
                    }

                }
            }

            @Override
            public void loginFailed(LoginInfo loginInfo, Integer status, @NonNull String message, String messageLevel) {
                Log.i("tag", message);
                builder.showError("切换失败");
            }

            @Override
            public void loginError(Throwable t) {
                Log.i("tag", String.valueOf(t.getMessage()));
                builder.showError("切换失败");
            }
        });

    }



}
