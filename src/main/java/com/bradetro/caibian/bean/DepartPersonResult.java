/*
 * Parses a department-members reply: a result string, a message and a list of people. Each person
 * has a user id, nickname and department id, and is Serializable so it can be passed as an Intent
 * extra.
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;
import java.util.List;

public class DepartPersonResult {

    private String result;
    private String message;
    private List<DepartPerson> info;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public List<DepartPerson> getInfo() {
        return info;
    }

    public static class DepartPerson implements Serializable {
        private String userId;
        /**
         * Public, unlike the other fields, so it can be read directly as well as through its
         * getter.
         */
        public String nickname;
        private String deptId;

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getDeptId() {
            return deptId;
        }
    }
}
