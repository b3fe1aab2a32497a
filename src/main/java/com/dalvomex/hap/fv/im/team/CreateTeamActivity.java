/*
 * Builds a new group chat from a list of users passed in by intent. It shows them in a grid, lets
 * the user add more through the person picker or drop some through a selection screen, then
 * creates the team through the NIM team business object and opens its chat. The users list is the
 * shared state: the adapter, the headcount label, the default name hint and the create call all
 * read it, and addUsers and removeUsers change it in place before refreshing those views. The
 * logged-in user is kept out of users and counted separately, so every headcount is users.size() +
 * 1. initView must run before initData, which writes to the views it looks up.
 */
package com.dalvomex.hap.fv.im.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.im.session.SessionHelper;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.message.adapter.CreateTeamAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;
import com.netease.nim.uikit.business.team.activity.SimplePersonSelectorActivity;
import com.netease.nim.uikit.business.team.business.TeamBusinessFactory;
import com.netease.nim.uikit.business.team.business.TeamBusinessInterface;
import com.netease.nim.uikit.business.team.model.SimplePersonEntity;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTeamActivity extends FrameActivity {

    /**
     * Members chosen so far, excluding the logged-in user; the same list object is handed to
     * CreateTeamAdapter, so edits here show up after notifyDataSetChanged.
     */
    private List<User> users;
    private GridView gv;
    private Button btEnsure;
    private TextView tvTitle;
    private TeamBusinessInterface teamBusiness;
    private EditText tvTeamName;
    private TextView tvTeamNumCount;
    /**
     * Created lazily on the first create attempt and reused, so retries after a failure show the
     * same dialog.
     */
    private LoadingDialog.Builder builder;
    private CreateTeamAdapter adapter;

    private static final int REQUEST_CODE_REMOVE = 105;//移除群成员

    private static final String TEAM_MEMBERS = "team_member";
    /**
     * Stays null when no login info or user VO is available, in which case dataFilter matches no
     * one.
     */
    private Long teamOwnerId;
    private String teamOwnerName;//群主名称

    /**
     * The cast means callers must pass an ArrayList (or subclass), since the extra is stored as a
     * Serializable list and read back in initData.
     */
    public static void startCreateTeamActivity(Context context, List<User> users) {
        Intent intent = new Intent(context, CreateTeamActivity.class);
        intent.putExtra(TEAM_MEMBERS, (ArrayList) users);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_team;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.title).findViewById(R.id.base_title);
        tvTeamName = (EditText) findViewById(R.id.tvTeamName);
        tvTeamNumCount = (TextView) findViewById(R.id.tvTeamNumCount);
        gv = (GridView) findViewById(R.id.gv);
        btEnsure = (Button) findViewById(R.id.btEnsure);
        btEnsure.setOnClickListener(this);
        tvTeamName.setOnClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        tvTitle.setText("发起群聊");
        //群业务处理对象
        teamBusiness = TeamBusinessFactory.createTeamBusiness(TeamBusinessFactory.TYPE_NIM);
        users = (List<User>) getIntent().getSerializableExtra(TEAM_MEMBERS);

        //登录用户信息
        LoginInfo loginInfo = AppData.getInstance().getLoginInfo();
        // Both the owner id and the owner name depend on the user VO; the name becomes the first
        // part of the default team name.
        if (loginInfo != null && loginInfo.getUserVO() != null) {
            teamOwnerId = loginInfo.getUserVO().getUserid();
            teamOwnerName = loginInfo.getUserVO().getUsername();
        }

        // The grid adapter and its click listener are set up only when at least one member was
        // passed in.
        if (users != null && !users.isEmpty()) {

            //移除登录用户
            dataFilter(users);

            // Adds one for the logged-in user, who is not in users; for example 3 selected members
            // show "4人".
            tvTeamNumCount.setText((users.size() + 1) + "人");
            adapter = new CreateTeamAdapter(this, users);
            gv.setAdapter(adapter);

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);

                    // The grid positions right after the last member are treated as actions:
                    // users.size() opens the picker to add people, users.size() + 1 opens the
                    // removal screen, and any other position does nothing.
                    if (position == users.size()) { //用户添加的

                        //可选人数
                        if ((PersonSelectorHelper.TeamMaxPerson - 1) - users.size() <= 0) {
                            Toast toast = Toast.makeText(CreateTeamActivity.this, "可选人数已达上限", Toast.LENGTH_LONG);
                            VdsAgent.showToast(toast);
                        } else {
                            // The limit leaves one seat for the owner out of TeamMaxPerson, so
                            // with 500 seats and 3 members the picker may return up to 496 more
                            // people.
                            PersonSelectorHelper.startTeamSelector(CreateTeamActivity.this, (PersonSelectorHelper.TeamMaxPerson - 1) - users.size(), "发起群聊");
                        }

                    } else if (position == users.size() + 1) {  //用户移除群成员的时候

                        intoRemoveTeamMumber();

                    }

                }
            });
        }

        // The hint doubles as the fallback team name in creatTeam when the name field is left
        // empty.
        tvTeamName.setHint(getTeamName());
    }

    /**
     * 轮询数据，移除登录用户
     *
     * @param users
     */
    private void dataFilter(List<User> users) {
        // Removes at most one matching user and leaves the loop at once, which avoids iterating a
        // list that was just modified.
        for (User user : users) {
            if (teamOwnerId == user.getUserid()) {
                users.remove(user);
                break;
            }
        }
    }

    /**
     * 移除群成员
     */
    private void intoRemoveTeamMumber() {
        List<SimplePersonEntity> listTemp = new ArrayList<>(); // 数据源

        // The first entry has type 1 and no id; every member after it has type 2 and carries its
        // user id as a string, which is what comes back in the removal result.
        SimplePersonEntity selectAllEntity = new SimplePersonEntity();
        selectAllEntity.setType(1);
        listTemp.add(selectAllEntity);

        // 现在添加的好友
        for (User friendBean : users) {
            SimplePersonEntity memberEntity = new SimplePersonEntity();
            memberEntity.setType(2);
            memberEntity.setId("" + friendBean.getUserid());
            memberEntity.setName(friendBean.getUsername());
            listTemp.add(memberEntity);
        }

        // Subtracting the leading type 1 entry leaves the member count; with no members left, a
        // toast is shown instead of opening the screen.
        if ((listTemp.size() - 1) <= 0) {
            Toast toast = Toast.makeText(this, "没有可移除的群成员", Toast.LENGTH_LONG);
            VdsAgent.showToast(toast);
        } else {
            Intent intent = new Intent(CreateTeamActivity.this, SimplePersonSelectorActivity.class);
            intent.putExtra(SimplePersonSelectorActivity.class.getName(), (Serializable) listTemp);
            startActivityForResult(intent, REQUEST_CODE_REMOVE);
        }
    }

    /**
     * Joins the owner name with at most the first two members; for example owner "A" with members
     * B, C, D gives "A,B,C", and owner "A" with only B gives "A,B".
     */
    private String getTeamName() {

        String tname = "";
        if (TextUtils.isEmpty(teamOwnerName)) {
            tname = tname;
        } else {
            tname = teamOwnerName;
        }

        if (users.size() > 0) {
            tname = tname + ",";
            if (users.size() > 2) {
                for (int i = 0; i < 2; i++) {
                    tname += (i == 1 ? users.get(i).getUsername() : users.get(i).getUsername() + ",");
                }
            } else {

                for (int i = 0; i < users.size(); i++) {
                    tname += (i == (users.size() - 1) ? users.get(i).getUsername() : users.get(i).getUsername() + ",");
                }
            }
        }

        return tname;
    }

    @Override
    protected void processClick(View v) {
        // Only the confirm button is handled here; clicks on the name field reach this method but
        // match no case.
        switch (v.getId()) {
            case R.id.btEnsure:
                //添加群
                creatTeam(users);
                break;
        }
    }

    /**
     * 创建一个群
     *
     * @param users
     */
    private void creatTeam(List<User> users) {
        // Only members with a non-empty IM id are sent, so a member without one is left out of the
        // team silently.
        ArrayList<String> member = new ArrayList<String>();

        for (User user : users) {
            if (!TextUtils.isEmpty(user.getIm_uuid())) {
                member.add(user.getIm_uuid());
            }
        }
        String teamName = "";
        // A name typed by the user wins; if the field is blank after trimming, the generated hint
        // is used instead.
        if (TextUtils.isEmpty(tvTeamName.getText().toString().trim())) {
            teamName = tvTeamName.getHint().toString().trim();
        } else {
            teamName = tvTeamName.getText().toString().trim();
        }
        creatTeam(member, teamName);
    }

    private void creatTeam(final ArrayList<String> teamMembers, final String teamName) {
        // Validation happens before the loading dialog appears, so a rejected name never shows the
        // dialog.
        if (TextUtils.isEmpty(teamName)) {
            Toast toast = Toast.makeText(this, "群名称不能为空", Toast.LENGTH_LONG);
            VdsAgent.showToast(toast);
            return;
        }

        // Each character is compared with a single space, so a name such as "my team" is rejected,
        // while other whitespace characters pass.
        char[] strChars = teamName.toCharArray();
        for (int i = 0; i < strChars.length; i++) {
            if (String.valueOf(strChars[i]).equals(" ")) {
                Toast toast = Toast.makeText(this, "群名称不能包含空格", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                return;
            }
        }
        if (builder == null) {
            builder = new LoadingDialog.Builder(this);
            builder.setMessage("正在创建群聊...");
        }
        builder.show();

        // 创建高级群
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        // The team is created with the chosen name and fixed verification, invite and be-invited
        // modes taken from the NIM SDK enums.
        fields.put(TeamFieldEnum.Name, teamName);
        fields.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);// 验证方式
        fields.put(TeamFieldEnum.InviteMode, TeamInviteModeEnum.All);//邀请模式
        fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);//被邀请模式

        // The callback decides what happens next: success closes the dialog and this screen and
        // opens the new team's chat, while failure or exception leaves the screen open and shows
        // the error code or message in the dialog.
        teamBusiness.createTeam(fields, teamMembers, new RequestCallback<CreateTeamResult>() {
            @Override
            public void onSuccess(CreateTeamResult teamResult) {
                if (CreateTeamActivity.this == null) {
                    return;
                }
                if (builder != null) {
                    builder.dismiss();
                }
                // finish() only schedules the activity to close, so it can still be used as the
                // context for starting the team session right after.
                finish();
                Team team = teamResult.getTeam();

                // jump to the team chat page
                SessionHelper.startTeamSession(CreateTeamActivity.this, team.getId());
            }

            @Override
            public void onFailed(int code) {
                if (CreateTeamActivity.this == null) {
                    return;
                }
                if (builder != null) {
                    builder.showError("创建群聊失败,错误码:" + code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (CreateTeamActivity.this == null) {
                    return;
                }
                if (builder != null) {
                    builder.showError("创建群聊失败," + (exception == null ? "" : exception.getMessage()));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the person picker arrive as a JSON array of users, parsed with Gson and
        // merged into the current list.
        if (requestCode == PersonSlector.REQUEST_CODE && resultCode == PersonSlector.RESULT_CODE) { //返回
            String usersJson = data.getStringExtra(PersonSlector.KEY_DATA);
            ArrayList<User> list = new Gson().fromJson(usersJson, new TypeToken<List<User>>() {
            }.getType());
            addUsers(list);
        }
        // The removal screen returns the string user ids to drop under "result_data".
        if (requestCode == REQUEST_CODE_REMOVE && resultCode == Activity.RESULT_OK) {
            // 把移除的成员从列表中删除
            List<String> removeIds = data.getStringArrayListExtra("result_data");
            removeUsers(removeIds);
        }
    }

    private void removeUsers(List<String> removeIds) {
        // Stepping i back after a removal keeps the index on the element that just moved into the
        // freed slot, so consecutive matches are not skipped.
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            for (String removeId : removeIds) {
                if (removeId.equals("" + user.getUserid())) {
                    users.remove(i);
                    i--;
                    break;
                }
            }
        }
        tvTeamNumCount.setText((users.size() + 1) + "人");
        tvTeamName.setHint(getTeamName());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void addUsers(List<User> list) {
        // Users whose id is already in the list are skipped, so picking the same person twice adds
        // them only once.
        for (User user : list) {
            boolean iContains = false;
            for (User member : users) {
                if (user.getUserid() == member.getUserid()) {
                    iContains = true;
                    break;
                }
            }
            if (!iContains) {
                users.add(user);
            }
        }
        // Runs the filter again because the picker may return the logged-in user, who must stay
        // out of users.
        dataFilter(users);
        tvTeamNumCount.setText((users.size() + 1) + "人");
        tvTeamName.setHint(getTeamName());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
