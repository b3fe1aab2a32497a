/*
 * Serializable reply of the login, findPwd, completeRegister and completeActive calls, with nested
 * bean types for the user, organisation, tenant, app version, owned tenants and products. Every
 * nested class and FunctionMenu also implements Serializable, which Java serialization requires of
 * the whole object graph. Apart from OwnTenantVOsBean.setCurrent there are no setters, so other
 * code can only change which owned tenant is marked current.
 */
package com.dalvomex.hap.fv.login.business;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 登录返回的信息：状态、会话、用户、机构、租户、菜单、产品与各模块的地址。
 * status 1 is a successful login; any other status comes with errorMsg.
 */
public class LoginInfo implements Serializable {

    /**
     * An int, so a reply without status reads 0, which LoginBusiness treats like any other non-1
     * status.
     */
    private int status;
    private String errorMsg;
    private boolean showCaptcha; //连续失败后需要图片验证码
    /**
     * LoginBusiness hands this token to NetKit's setHeader after a status-1 reply.
     */
    private String st; //会话令牌
    /**
     * Checked first by LoginBusiness.loginIM; false skips IM login entirely.
     */
    private boolean canImLogin; //套餐是否允许登录IM
    private Map<String, String> mapping; //模块编码 -> 模块地址
    /**
     * Root items of FunctionMenu trees; each item may carry its own children.
     */
    private List<FunctionMenu> menuList;
    private UserVOBean userVO;
    private OrgVOBean orgVO;
    /**
     * Its tenantid is the value LoginBusiness passes to NetKit and stores under "tenantid".
     */
    private TenantVOBean tenantVO;
    private CuvoBean cuvo;
    private NewAppVerBean newAppVer;
    /**
     * Each entry carries a current flag that callers can change with setCurrent.
     */
    private List<OwnTenantVOsBean> ownTenantVOs;
    private List<Product> buyedProduct;
    private List<Product> unBuyProduct;

    public int getStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isShowCaptcha() {
        return showCaptcha;
    }

    public String getSt() {
        return st;
    }

    public boolean isCanImLogin() {
        return canImLogin;
    }

    public Map<String, String> getMapping() {
        return mapping;
    }

    public List<FunctionMenu> getMenuList() {
        return menuList;
    }

    public UserVOBean getUserVO() {
        return userVO;
    }

    public OrgVOBean getOrgVO() {
        return orgVO;
    }

    public TenantVOBean getTenantVO() {
        return tenantVO;
    }

    public CuvoBean getCuvo() {
        return cuvo;
    }

    public NewAppVerBean getNewAppVer() {
        return newAppVer;
    }

    public List<OwnTenantVOsBean> getOwnTenantVOs() {
        return ownTenantVOs;
    }

    public List<Product> getBuyedProduct() {
        return buyedProduct;
    }

    public List<Product> getUnBuyProduct() {
        return unBuyProduct;
    }

    public static class UserVOBean implements Serializable {
        /**
         * The ids are boxed Longs, so absent values are null rather than 0.
         */
        private Long userid;
        private String username;
        private String cu_nick;
        private Long groupid;
        private Long quarters;
        /**
         * im_uuid and im_token are the credentials LoginBusiness.loginIM passes to the IM SDK;
         * after a successful login, im_uuid is also cached in lower case.
         */
        private String im_uuid;
        private String im_token;

        public Long getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getCu_nick() {
            return cu_nick;
        }

        public Long getGroupid() {
            return groupid;
        }

        public Long getQuarters() {
            return quarters;
        }

        public String getIm_uuid() {
            return im_uuid;
        }

        public String getIm_token() {
            return im_token;
        }
    }

    public static class OrgVOBean implements Serializable {
        private Long orgid;
        private String orgcode;
        private String orgname;

        public Long getOrgid() {
            return orgid;
        }

        public String getOrgcode() {
            return orgcode;
        }

        public String getOrgname() {
            return orgname;
        }
    }

    public static class TenantVOBean implements Serializable {
        private Long tenantid;
        private String tenantcode;
        private String tenantname;
        /**
         * An int, so it reads 0 when the reply omits it.
         */
        private int isExperience; //1 = 体验租户

        public Long getTenantid() {
            return tenantid;
        }

        public String getTenantcode() {
            return tenantcode;
        }

        public String getTenantname() {
            return tenantname;
        }

        public int getIsExperience() {
            return isExperience;
        }
    }

    public static class CuvoBean implements Serializable {
        private Long cuid;
        private String nick;
        private String cu_nick;

        public Long getCuid() {
            return cuid;
        }

        public String getNick() {
            return nick;
        }

        public String getCu_nick() {
            return cu_nick;
        }
    }

    public static class NewAppVerBean implements Serializable {
        private String currentVer;
        private String forceUpgradeVer; //不高于此版本须升级
        private String upgradeUrl;
        private long app_size;

        public String getCurrentVer() {
            return currentVer;
        }

        public String getForceUpgradeVer() {
            return forceUpgradeVer;
        }

        public String getUpgradeUrl() {
            return upgradeUrl;
        }

        public long getApp_size() {
            return app_size;
        }
    }

    public static class OwnTenantVOsBean implements Serializable {
        private Long tenantid;
        private String tenantname;
        /**
         * A primitive boolean, so it stays false unless the reply or setCurrent sets it.
         */
        private boolean current;

        public Long getTenantid() {
            return tenantid;
        }

        public String getTenantname() {
            return tenantname;
        }

        public boolean isCurrent() {
            return current;
        }

        public void setCurrent(boolean current) {
            this.current = current;
        }
    }

    /**
     * Only the product code is kept; buyedProduct and unBuyProduct are lists of these.
     */
    public static class Product implements Serializable {
        private String prod_code;

        public String getProd_code() {
            return prod_code;
        }
    }
}
