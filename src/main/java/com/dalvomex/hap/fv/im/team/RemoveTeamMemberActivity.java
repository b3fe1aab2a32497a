/*
 * Shows the remove-team-member layout when created; it holds no state, reads no intent extras and
 * attaches no listeners or data.
 */
package com.dalvomex.hap.fv.im.team;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalvomex.hap.fv.R;

/**
 * @Description: 删除群成员
 * @Package: com.dalvomex.hap.fv.im.team
 */
public class RemoveTeamMemberActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_team_member);
    }
}
