/*
 * Parses a department-list reply: a result string, a message and a list of departments. Each
 * department has an id and a name and is Serializable, so it can travel in an Intent.
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;
import java.util.List;

public class DepartResult {

    private String result;
    private String message;
    private List<Depart> info;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public List<Depart> getInfo() {
        return info;
    }

    public static class Depart implements Serializable {
        private String deptId;
        private String deptName;

        public String getDeptId() {
            return deptId;
        }

        public String getDeptName() {
            return deptName;
        }
    }
}
