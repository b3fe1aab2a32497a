/*
 * Builds an Org tree from an OrgAllowAccess, which holds top-level orgs plus a flat user list, and
 * caches both shapes per user and tid through CacheManager. getOrg hangs each user under the org
 * whose orgid matches, using Org.addUserToOrg and the static Org.isExit flag. mergeData fills null
 * parts of fresh data from the cached OrgAllowAccess. The two caches use separate key names built
 * by getCacheName and getOrgCacheName.
 */
package com.dalvomex.hap.plugin.android.personselector.business;

import com.dalvomex.hap.plugin.android.cacheManager.CacheManager;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.OrgAllowAccess;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

public class DataManager {


    /**
     * 把OrgAllowAccess 类的对象 转化为Org
     * @param orgAllowAccess
     * @return
     */
    public static Org getOrg(OrgAllowAccess orgAllowAccess)
    {
        // A null input returns null, not an empty tree.
        Org org = null;
        if(orgAllowAccess != null)
        {
            org = new Org();
            // The root is synthetic with orgid -1, so only users whose orgid is -1 attach directly
            // to it. Every other user is searched for among its descendants.
            org.setOrgname("通讯录");
            org.setOrgid(-1);
            // The children list is assigned, not copied, so adding users to the tree also changes
            // the org objects held by orgAllowAccess.
            org.setChildren(orgAllowAccess.getOrgs());
            if(orgAllowAccess.getUsers() != null && orgAllowAccess.getUsers().size() > 0)
            {
                for(User user : orgAllowAccess.getUsers())
                {
                    // isExit is static and is set to 1 once a user is placed, which halts the
                    // search. It must be reset before each user. A user whose orgid matches no org
                    // is not added anywhere.
                    Org.isExit = 0;
                    org.addUserToOrg(user);
                }
            }
        }

        return org;
    }




    /**
     * The new root has orgid 0 and is not returned. The lasting effect is users added into the
     * shared child orgs from orgAllowAccess.getOrgs().
     */
    public static void addUserToOrg(OrgAllowAccess orgAllowAccess) {
        Org org = new Org();
        org.setChildren(orgAllowAccess.getOrgs());
        if (orgAllowAccess.getUsers() != null && orgAllowAccess.getUsers().size() > 0) {
            for (User user : orgAllowAccess.getUsers()) {
                Org.isExit = 0;
                org.addUserToOrg(user);
            }
        }
    }

    /**
     * 是否存在缓存
     * @param userid
     * @param tid
     * @return
     */
    public static boolean isExistLocalCache(String userid, String tid)
    {
        // Tests for existence by loading and deserializing the whole cached object.
        return DataManager.getLocalCache(userid, tid) != null;
    }


    /**
     * 是否存在Org 缓存
     * @param userid
     * @param tid
     * @return
     */
    public static boolean isExistOrgCache(String userid, String tid)
    {
        return DataManager.getOrgCache(userid, tid) != null;
    }


    /**
     * 本地缓存
     * @return
     */
    public static OrgAllowAccess getLocalCache(String userid, String tid)
    {
        String cacheName = getCacheName(userid, tid);
        return CacheManager.get(cacheName, OrgAllowAccess.class);
    }


    /**
     * 本地缓存
     * @return
     */
    public static Org getOrgCache(String userid, String tid)
    {
        String cacheName = getOrgCacheName(userid, tid);
        return CacheManager.get(cacheName, Org.class);
    }


    /**
     * 合并网络数据 和 缓存数据
     * @param netData
     */
    public static OrgAllowAccess mergeData(OrgAllowAccess netData, String userid, String tid)
    {
        // Only null lists are replaced, so an empty list from the network is kept. netData is
        // modified in place and returned, and it must be non-null when a cache exists.
        OrgAllowAccess orgAllowAccess = DataManager.getLocalCache(userid, tid);
        if(orgAllowAccess != null)
        {
            if(netData.getOrgs() == null)
            {
                netData.setOrgs(orgAllowAccess.getOrgs());
            }

            if(netData.getUsers() == null)
            {
                netData.setUsers(orgAllowAccess.getUsers());
            }
        }

        return netData;
    }




    /**
     * 将网络数据存储（缓存）到本地
     * @param netData
     */
    public static void addNetDataToCache(OrgAllowAccess netData, String userid, String tid)
    {
        // Missing data, userid or tid means nothing is written, without any error.
        if(netData != null && userid != null && tid != null)
        {
            String cacheName = getCacheName(userid, tid);
            CacheManager.put(cacheName, netData);
        }

    }



    /**
     * 将网络数据转化的Org 存储（缓存）到本地
     * @param org
     */
    public static void addOrgToCache(Org org, String userid, String tid)
    {
        if(org != null && userid != null && tid != null)
        {
            String cacheName = getOrgCacheName(userid, tid);
            CacheManager.put(cacheName, org);
        }

    }


    //获得通讯录缓存名称
    public static String getCacheName(String userid, String tid)
    {
        // For userid "u1" and tid "t9" this gives "personSelector_u1_t9_adresslistcache". The org
        // tree uses the same pattern ending in "orgcache".
        return "personSelector" + "_" + userid + "_" + tid + "_" + "adresslistcache";
    }

    //获得通讯录缓存（Org）名称
    public static String getOrgCacheName(String userid, String tid)
    {
        return "personSelector" + "_" + userid + "_" + tid + "_" + "orgcache";
    }




}
