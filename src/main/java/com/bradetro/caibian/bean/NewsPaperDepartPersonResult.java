/*
 * Holds a response with a String result, a message and a list of entries, each an employee id and
 * name.
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;
import java.util.List;

public class NewsPaperDepartPersonResult {

    private String result;
    private String message;
    private List<NewsPaperDepartPerson> info;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public List<NewsPaperDepartPerson> getInfo() {
        return info;
    }

    /**
     * Serializable while the outer result is not, so single entries can be serialized on their
     * own.
     */
    public static class NewsPaperDepartPerson implements Serializable {
        private String employId;
        private String employName;

        public String getEmployId() {
            return employId;
        }

        public String getEmployName() {
            return employName;
        }
    }
}
