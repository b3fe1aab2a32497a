/*
 * Common base for the selector screens. onCreate applies the layout and status bar color, reads
 * the parameters, then sets up the title view. Once baseUrl, stoken, userid and tid are all
 * present, a DataRequestTask runs behind a loading dialog. On success the returned Org tree is
 * pruned by display type and handed to the subclass's getFragment. The resulting fragment is added
 * to the frame and wired to the result callback. Subclasses may use initPersonSearchFragment to
 * add more fragments for the same tree. The request callbacks and onDestroy share isDestory and
 * builder.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.broadcast.Action;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.listener.CallBack;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;
import com.dalvomex.hap.plugin.android.personselector.listener.DataRequestCallBack;
import com.dalvomex.hap.plugin.android.personselector.web.DataRequestTask;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;

import java.util.HashMap;

/**
 * Reads its parameters from the "keyMap" extra, loads the org tree, and hosts the fragment a
 * subclass supplies. A selection is broadcast and set as the result, then the screen finishes.
 */
public abstract class AbsBaseSelectorActivity extends AppCompatActivity {
    private String titleName;
    private String tid;
    private String userid;
    private TextView tvTitle;
    private ImageView imgBack;
    /**
     * Maximum number of selections, read by subclasses through getLimit; 9999 when the caller
     * passes no "limit".
     */
    private int limit ;
    /**
     * From "org_type": 0 keeps only "org" children of the root, 1 keeps only "con" children, and
     * any other value keeps them all.
     */
    private int displayType = 0;
    private final String ORG_TYPE_ORG = "org";
    private final String ORG_TYPE_CON = "con";
    private DataRequestTask requestor ;
    private String baseUrl;
    private String stoken;
    /**
     * Created once and reused by later requests; set to null in onDestroy so late request
     * callbacks skip it.
     */
    private LoadingDialog.Builder builder;
    private int canSelectNotActive = Org.CAN_SELECT_NOTACTIVE;
    private HashMap data;
    /**
     * Checked in the success callback so that no fragment is added after onDestroy.
     */
    private boolean isDestory = false;

    private String btName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personselection_activity_org_selection);
        setStatusBar();
        // initData must run before initView, because initView shows titleName, which initData
        // fills in.
        initData();
        initView();
    }

    protected  void initData(){
        isDestory = false;
        // The caller must pass a "keyMap" extra. Each parameter below is read only when its key is
        // present; otherwise the field keeps its default.
        data = (HashMap) getIntent().getSerializableExtra("keyMap");
        if(data.containsKey("btName")) btName = (String) data.get("btName");
        if(data.containsKey("title")) titleName = (String) data.get("title");
        // An absent or empty title falls back to the subclass's getTitleName.
        titleName = TextUtils.isEmpty(titleName) ? getTitleName():titleName;
        if(data.containsKey("baseUrl")) baseUrl = (String) data.get("baseUrl");
        if(data.containsKey("stoken")) stoken = (String) data.get("stoken");
        // tid and userid go through toString, so numeric values are accepted as well; baseUrl and
        // stoken are cast and must already be strings.
        if(data.containsKey("tid")) tid = data.get("tid").toString();
        if(data.containsKey("userid")) userid = data.get("userid").toString();
        if(data.containsKey("limit")){
            // Casting an Object to int unboxes an Integer, so the map value must be an Integer; a
            // Long or a String here throws ClassCastException.
            limit = (int) data.get("limit");
        }else{
            limit = 9999;
        }
        if(data.containsKey("canSelectNotActive")){
            canSelectNotActive = (int) data.get("canSelectNotActive");
        }
        if(data.containsKey("org_type")){
            // Parsed from the value's string form, so both 1 and "1" give displayType 1.
            displayType = Integer.parseInt(data.get("org_type").toString());
        }

        // The checks run in this order and stop at the first empty value, showing a toast that
        // names it. If any value is missing, no request starts and no fragment is ever added.
        if(TextUtils.isEmpty(baseUrl)){
            Toast.makeText(this,"请传入baseUrl",Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(stoken)){
            Toast.makeText(this,"请传入stoken",Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(userid)){
            Toast.makeText(this,"请传入userid",Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(tid)){
            Toast.makeText(this,"请传入tid",Toast.LENGTH_LONG).show();
        }else{
            initRequestor();
        }
    }
    /**
     * Each call shows the dialog and starts a new task. The callbacks update the dialog's message,
     * dismiss it on success, or pass the message to showError.
     */
    private void initRequestor(){
        if(builder==null) {
            builder = new LoadingDialog.Builder(this);
            builder.setMessage("正在加载...");
        }
        builder.show();
        requestor = new DataRequestTask(baseUrl, stoken,userid,tid, new DataRequestCallBack<Org>() {

            @Override
            public void loading(String message) {
                if(builder!=null){
                    builder.setMessage(message);
                }
            }

            @Override
            public void success(Org data) {
                if(builder!=null){
                    builder.dismiss();
                }
                // Stops here if onDestroy has already run, so no fragment is added to a destroyed
                // activity.
                if(AbsBaseSelectorActivity.this==null||isDestory)return;
                Org org = filterOrg(data,displayType);
                initFragment(getFragment(org),org);
            }

            @Override
            public void error(String message) {
                if(builder!=null){
                    // On error no fragment is created; only the dialog receives the message.
                    builder.showError(message);
                }
            }
        });
        requestor.execute();
    }
    /**
     * Prunes only the root's direct children, in place, and returns the same object; this happens
     * only when the root name matches the fixed string. For example, children [org A, con B, org
     * C] become [A, C] with displayType 0 and [B] with 1. Children with any other org_type survive
     * both cases.
     */
    private Org filterOrg(Org data, int displayType){
        if("通讯录".equals(data.getOrgname())){
            if(data!=null&&data.getChildren()!=null&&!data.getChildren().isEmpty()){
                switch (displayType){
                    case 0://组织
                        for(int i=0;i< data.getChildren().size();i++){
                            Org org = data.getChildren().get(i);
                            if(ORG_TYPE_CON.equals(org.getOrg_type())){
                                data.getChildren().remove(org);
                                // Removing an item shifts the later ones left, so i steps back to
                                // revisit the index that now holds the next child.
                                i--;
                            }
                        }
                        break;
                    case 1://人员
                        for(int i=0;i< data.getChildren().size();i++){
                            Org org = data.getChildren().get(i);
                            if(ORG_TYPE_ORG.equals(org.getOrg_type())){
                                data.getChildren().remove(org);
                                i--;
                            }
                        }
                        break;
                    default:break;
                }
            }
        }
        return data;
    }
    protected  void initView(){
        tvTitle = findViewById(R.id.tvTitle);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText(titleName);
    }
    public abstract AbsBaseSelectorFragment getFragment(Org data);
    public abstract String getTitleName();

    /**
     * commitAllowingStateLoss lets the add proceed even if state was saved while the request ran.
     * The commit is scheduled on the main thread, so the callback and setters below are applied
     * before the fragment is attached.
     */
    protected void initFragment(AbsBaseSelectorFragment fragment,Org org){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.personselection_activity_org_selection_frame,fragment);
        transaction.commitAllowingStateLoss();
        fragment.setCallBack(new CallBack() {
            @Override
            public void onEvent(String result) {
                // The result goes out as the "keyData" extra of a PERSONSELECTOR_ACTION broadcast and of the activity result.
                Intent intent = new Intent(Action.PERSONSELECTOR_ACTION);
                intent.putExtra("keyData",result);
                sendBroadcast(intent);
                setResult(PersonSlector.RESULT_CODE, intent);
                finish();
            }
        });
        fragment.setBtName(btName);
        fragment.setCanSelectNotActive(canSelectNotActive);
        // Called last, so the tree fragment already has its callback, button name and active-state
        // setting; the base version does nothing.
        initPersonSearchFragment(fragment, org,canSelectNotActive);
    }

    protected void initPersonSearchFragment(AbsBaseSelectorFragment fragment, Org org, int canSelectNotActive) {
    }

    private void setStatusBar(){
        // setStatusBarColor exists only from API 21, so older devices keep the default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.personselection_title_bg_color));
        }
    }

    /**
     * Valid only after initData has run in onCreate; subclasses read it while building fragments.
     */
    public int getLimit(){
        return limit;
    }

    @Override
    protected void onDestroy() {
        // Set before super so pending callbacks see the screen as destroyed. The loading dialog
        // is closed and dropped, so a late callback shows nothing on the gone screen.
        isDestory = true;
        if(builder!=null){
            builder.dismiss();
            builder = null;
        }
        super.onDestroy();
    }
}
