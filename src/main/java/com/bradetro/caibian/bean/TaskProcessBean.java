/*
 * Describes one step in a task's history: an int type, content text, the MapUser who acted and a
 * time, each readable and settable.
 */
package com.bradetro.caibian.bean;


public class TaskProcessBean {

    private int type;
    private String content;
    private MapUser user;
    /**
     * Stored as given; no date parsing or format applies here.
     */
    private String time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MapUser getUser() {
        return user;
    }

    public void setUser(MapUser user) {
        this.user = user;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
