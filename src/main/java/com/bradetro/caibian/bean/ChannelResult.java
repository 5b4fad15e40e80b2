/*
 * Parses a channel-list reply: a numeric result, a message and a list of channels. Each channel
 * can hold child channels.
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;
import java.util.List;

public class ChannelResult {

    /**
     * An int here, whereas the department replies carry result as a String.
     */
    private int result;
    private String msg;
    private List<Channel> info;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<Channel> getInfo() {
        return info;
    }

    public static class Channel implements Serializable {
        private String id;
        private String name;
        /**
         * Child channels of the same type, so the channels form a tree of any depth.
         */
        private List<Channel> coin;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<Channel> getCoin() {
            return coin;
        }
    }
}
