/*
 * Describes a user with a position given as latitude and longitude, plus name, account id, avatar
 * and a list of roles. It is Serializable, and its User.RoleEntity entries are as well, so the
 * whole object can be serialized.
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;
import java.util.List;

public class MapUser implements Serializable {

    private int appsuerId;
    private String userName;
    private String accId;
    private String avatar;
    private double lat;
    private double lon;
    private List<User.RoleEntity> role;

    public int getAppsuerId() {
        return appsuerId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccId() {
        return accId;
    }

    public String getAvatar() {
        return avatar;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public List<User.RoleEntity> getRole() {
        return role;
    }
}
