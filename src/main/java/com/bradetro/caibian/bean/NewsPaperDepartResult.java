/*
 * Holds a response with a String result, a message and a list of departments, each an id and a
 * name.
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;
import java.util.List;

public class NewsPaperDepartResult {

    private String result;
    private String message;
    private List<NewsPaperDepart> info;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public List<NewsPaperDepart> getInfo() {
        return info;
    }

    /**
     * Serializable while the outer result is not; deptId is readable both directly and through its
     * getter.
     */
    public static class NewsPaperDepart implements Serializable {
        public String deptId;
        private String deptName;

        public String getDeptId() {
            return deptId;
        }

        public String getDeptName() {
            return deptName;
        }
    }
}
