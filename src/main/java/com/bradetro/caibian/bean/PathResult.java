/*
 * Holds a response with an int result, a message and a list of InfoBean sites, each with an id,
 * name, IP and a select flag. User keeps one InfoBean as its path.
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;
import java.util.List;

public class PathResult {

    private int result;
    private String message;
    private List<InfoBean> info;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean implements Serializable {
        private String siteId;
        private String siteName;
        private String siteIp;
        /**
         * Defaults to false and is the only field with a setter; it takes no part in equals, so a
         * selected site still matches its unselected copy.
         */
        private boolean select;

        public String getSiteId() {
            return siteId;
        }

        public String getSiteName() {
            return siteName;
        }

        public String getSiteIp() {
            return siteIp;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        /**
         * Sites are matched by siteId, so a stored site equals the same site from a new list.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof InfoBean)) return false;
            String other = ((InfoBean) o).siteId;
            // Two null siteIds count as equal.
            return siteId == null ? other == null : siteId.equals(other);
        }

        @Override
        public int hashCode() {
            // Matches equals; a null siteId hashes to 0.
            return siteId == null ? 0 : siteId.hashCode();
        }
    }
}
