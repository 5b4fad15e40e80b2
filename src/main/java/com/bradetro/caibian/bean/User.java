/*
 * Describes a Serializable user account: ids, names, password, IM account id, token, avatar, a
 * lead flag, a type and a chosen site as a PathResult.InfoBean. Only pass and path have setters;
 * every other field keeps the value it was built with.
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;

public class User implements Serializable {

    private String userId;
    private String userName;
    private String realName;
    private String pass;
    private String accId;
    private String token;
    private String avatar;
    /**
     * An int, not a boolean; getIs_lead returns it unchanged.
     */
    private int is_lead;
    private String type;
    private PathResult.InfoBean path;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getAccId() {
        return accId;
    }

    public String getToken() {
        return token;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getIs_lead() {
        return is_lead;
    }

    public String getType() {
        return type;
    }

    public PathResult.InfoBean getPath() {
        return path;
    }

    public void setPath(PathResult.InfoBean path) {
        this.path = path;
    }

    /**
     * Holds only a role name; MapUser lists these as a user's roles.
     */
    public static class RoleEntity implements Serializable {
        private String roleName;

        public String getRoleName() {
            return roleName;
        }
    }
}
