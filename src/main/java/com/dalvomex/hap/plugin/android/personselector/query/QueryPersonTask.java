/*
 * Collects every user whose username matches a query by walking an Org tree depth-first and
 * appending to a caller-supplied list.
 */
package com.dalvomex.hap.plugin.android.personselector.query;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.ArrayList;

public class QueryPersonTask {
    /**
     * Checks an org's own users before recursing into its children. A user found in two orgs is
     * added twice, and a null org or query adds nothing. The users list must be non-null once any
     * match is added.
     */
    public ArrayList<User> queryUser(ArrayList<User> users, String query, Org org) {
        if (org != null && org.getUsers() != null && !org.getUsers().isEmpty()) {
            for (User user : org.getUsers() ) {
                if (user.getUsername() != null && query != null && TextSearcher.contains(false, user.getUsername(), query)) {
                    users.add(user);
                }
            }
        }
        if(org != null && org.getChildren()!= null && ! org.getChildren().isEmpty()){
            for (Org child: org.getChildren()) {
                queryUser(users, query, child);
            }
        }
        return users;

    }
}
