/*
 * Shows the signed-in user's profile and lets some rows open pickers. initView finds the rows and
 * value views, initListener makes this activity the click listener for seven rows, and initData
 * fills the avatar text from cached login info, then requests the full profile through NetKit and
 * writes each field into its view when the reply arrives. The industry label has two sources:
 * setIndustry maps the server's code, then showPickedIndustry overrides it with any name stored in
 * the "industry" preferences. onResume reapplies that override each time the screen comes back to
 * the front.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.mine.bean.UserInfoMessage;
import com.dalvomex.hap.fv.modules.mine.business.MineInterface;
import com.dalvomex.hap.plugin.android.actionsheet.ActionSheet;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineDataActivity extends FrameActivity {

    private TextView title;
    /**
     * The RelativeLayout rows are the click targets, while the TextView fields below hold the
     * values written in initData.
     */
    private RelativeLayout myPortrait;
    private RelativeLayout phone;
    private RelativeLayout nickname;
    private RelativeLayout sex;
    private RelativeLayout birthDay;
    private RelativeLayout region;
    private RelativeLayout industry;
    private ImageView portrait;
    private TextView textAvatarTV;
    private TextView industryTV;
    private TextView phoneTv;
    private TextView nicknameTv;
    private TextView tv_sex;
    private TextView tv_birthday;
    private TextView tv_area;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data;
    }

    @Override
    protected void initView() {
        // Every view field is assigned here, and initListener and initData dereference them with
        // no null checks, so they rely on these lookups finding their views in activity_data.
        title = (TextView) findViewById(R.id.base_title);
        myPortrait = (RelativeLayout) findViewById(R.id.my_portrait);
        phone = (RelativeLayout) findViewById(R.id.phone);
        nickname = (RelativeLayout) findViewById(R.id.nickname);
        sex = (RelativeLayout) findViewById(R.id.sex);
        industry = (RelativeLayout) findViewById(R.id.industry);
        birthDay = (RelativeLayout) findViewById(R.id.birthDay);
        region = (RelativeLayout) findViewById(R.id.region);
        industryTV = (TextView) findViewById(R.id.industryTV);
        phoneTv = (TextView) findViewById(R.id.phoneTv);
        nicknameTv = (TextView) findViewById(R.id.nicknameTv);
        textAvatarTV = (TextView) findViewById(R.id.textAvatarTV);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_area = (TextView) findViewById(R.id.tv_area);

    }

    @Override
    protected void initListener() {
        // Passing this makes the activity itself the View.OnClickListener for all seven rows.
        myPortrait.setOnClickListener(this);
        phone.setOnClickListener(this);
        nickname.setOnClickListener(this);
        sex.setOnClickListener(this);
        industry.setOnClickListener(this);
        birthDay.setOnClickListener(this);
        region.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title.setText("我的资料");
        // The cached nickname is shown at once, before any network reply. Each link in the chain
        // is null-checked, so a missing login, user or nickname leaves the layout's text in place.
        LoginInfo loginInfo=AppData.getInstance().getLoginInfo();
        if(null!=loginInfo&&null!=loginInfo.getUserVO()&&null!=loginInfo.getUserVO().getCu_nick()){
            textAvatarTV.setText(loginInfo.getUserVO().getCu_nick());
        }
        MineInterface mineInterface= null;
        // If building the interface throws, the stack trace is printed and mineInterface stays
        // null. The request below is then skipped, and only the cached nickname is shown.
        try {
            mineInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"),MineInterface.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(null!=mineInterface){
            // The reply comes back through this callback, and only the success path changes any
            // view.
            NetKit.getInstance().action(mineInterface.getUserInfo(), new NetKitCallBack<UserInfoMessage>() {
                @Override
                public void success(UserInfoMessage data) {
                    if(null!=data){
                        // Nicknames longer than 10 characters are cut. A 12-character nickname
                        // keeps its first 10 characters followed by "...", one of exactly 10 is
                        // shown whole, and a null nickname takes the else branch and is set as is.
                        if (data.getCu_nick() != null && data.getCu_nick().length()>10 ){
                            String nickNameStr = data.getCu_nick().substring(0,10);
                            nicknameTv.setText(nickNameStr+"...");
                        }else {
                            nicknameTv.setText(data.getCu_nick());
                        }
                        phoneTv.setText(data.getCu_phone());
                        String cu_sex = data.getCu_sex();
                        // Only the exact string "male" selects the male label; any other value,
                        // including null, shows the female label.
                        if("male".equals(cu_sex)){
                            tv_sex.setText("男");
                        }else{
                            tv_sex.setText("女");
                        }
                        tv_birthday.setText(data.getCu_birthday());
                        tv_area.setText(data.getCu_area());

                        // setIndustry must run before showPickedIndustry so that a locally picked
                        // industry replaces the server's label instead of being overwritten by it.
                        // This also holds when the reply arrives after onResume has already run.
                        setIndustry(data);
                        showPickedIndustry();

                    }
                }
                @Override
                public void warning(UserInfoMessage data, Integer status, @NonNull String message, String messageLevel) {
                    // Warnings are only logged under the tag "tag", and the views keep whatever
                    // they showed before.
                    Log.i("tag",message);
                }

                @Override
                public void error(Throwable t) {
                    // String.valueOf turns a null exception message into the text "null", so Log.i
                    // always receives a string.
                    Log.i("tag", String.valueOf(t.getMessage()));
                }
            });
        }

    }

    /**
     * Maps the industry code in data to a display label by exact, case-sensitive comparison. A
     * null or unrecognised code falls through to the final catch-all label.
     */
    private void setIndustry(UserInfoMessage data) {

        String cu_industy = data.getCu_industy();
        if("it".equals(cu_industy)){
            industryTV.setText("IT|通信|电子|互联网");

        }else if("wt".equals(cu_industy)){
            industryTV.setText("文体教育|工艺美术");

        }else if("lh".equals(cu_industy)){
            industryTV.setText("石油炼化");

        }else if("dq".equals(cu_industy)){
            industryTV.setText("电气|电力|水利|热力生产");

        }else if("jr".equals(cu_industy)){
            industryTV.setText("金融业");

        }else if("jz".equals(cu_industy)){
            industryTV.setText("房地产|建筑业");

        }else if("sy".equals(cu_industy)){
            industryTV.setText("商业服务");

        }else if("my".equals(cu_industy)){
            industryTV.setText("贸易|批发|零售|租赁业");

        }else if("sc".equals(cu_industy)){
            industryTV.setText("生产|加工|制造");

        }else if("ft".equals(cu_industy)){
            industryTV.setText("交通|运输|物流|仓储");

        }else if("fw".equals(cu_industy)){
            industryTV.setText("服务业");

        }else if("wh".equals(cu_industy)){
            industryTV.setText("文化|传媒|娱乐|体育");

        }else if("kc".equals(cu_industy)){
            industryTV.setText("矿产|环保");

        }else if("zf".equals(cu_industy)){
            industryTV.setText("政府|非盈利机构");

        }else {
            industryTV.setText("农|林|牧|渔|其他");
        }
    }

    /**
     * The avatar and sex rows each build a three-entry list for an action sheet and show it. Each
     * entry maps "message" to its label and "type" to 0 for a choice or 1 for cancel. Entries appear
     * in the order they are added. The industry row opens BusinessDictionary. The phone, nickname,
     * birthday and region rows do nothing on click.
     */
    @Override
    protected void processClick(View v) {
        // builder stays null for rows that open no sheet, and the check after the switch shows a
        // sheet only when one was built.
        ActionSheet.Builder builder = null;
        List<Map<String, Object>> list = null;
        switch (v.getId()) {
            case R.id.my_portrait:
                list = new ArrayList<>();
                Map<String, Object> cameraItem = new HashMap<String, Object>();
                cameraItem.put("message", "拍照");
                cameraItem.put("type", 0);
                Map<String, Object> albumItem = new HashMap<String, Object>();
                albumItem.put("message", "本地相册");
                albumItem.put("type", 0);
                Map<String, Object> photoCancelItem = new HashMap<String, Object>();
                photoCancelItem.put("message", "取消");
                photoCancelItem.put("type", 1);
                list.add(cameraItem);
                list.add(albumItem);
                list.add(photoCancelItem);
                builder = ActionSheet.createBuilder(this);
                builder.setTitle("设置头像照片"); // 设置标题
                builder.setItems(list);
                break;
            case R.id.phone:
                break;
            case R.id.nickname:
                break;
            case R.id.sex:
                list = new ArrayList<>();
                Map<String, Object> maleItem = new HashMap<String, Object>();
                maleItem.put("message", "男");
                maleItem.put("type", 0);
                Map<String, Object> femaleItem = new HashMap<String, Object>();
                femaleItem.put("message", "女");
                femaleItem.put("type", 0);
                Map<String, Object> sexCancelItem = new HashMap<String, Object>();
                sexCancelItem.put("message", "取消");
                sexCancelItem.put("type", 1);
                list.add(maleItem);
                list.add(femaleItem);
                list.add(sexCancelItem);
                builder = ActionSheet.createBuilder(this);
                builder.setTitle("性别选择"); // 设置标题
                builder.setItems(list);
                break;
            case R.id.industry:
                // The industry choice is made in a separate activity. It reaches this screen
                // through the "industry" preferences that onResume reads.
                Intent intent = new Intent(this, BusinessDictionary.class);
                startActivity(intent);
                break;
            case R.id.birthDay:
                break;
            case R.id.region:
                break;
            default:

                break;
        }
        if (builder != null) {
            builder.buildAndShow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, including after BusinessDictionary closes,
        // so a newly picked industry appears without reloading the profile.
        showPickedIndustry();
    }

    /** The industry picked in BusinessDictionary (preferences "industry", key "name") shows over the server's. */
    private void showPickedIndustry() {
        // A missing key yields null, so the label derived from the server is kept when nothing has
        // been picked.
        String picked = getSharedPreferences("industry", MODE_MULTI_PROCESS).getString("name", null);
        if (picked != null) {
            industryTV.setText(picked);
        }
    }
}
