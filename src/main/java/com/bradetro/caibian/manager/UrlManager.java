/*
 * Builds the server endpoint URLs from hosts saved in SharedPreferences. init() reads base_ip and
 * media_ip and sets the static prefixes. Each UrlManager instance then joins those prefixes with
 * fixed paths in its field initializers. Because the fields are computed when an instance is
 * created, init() must run before getInstance(). The newspaper URLs are fixed and do not depend on
 * init().
 */
package com.bradetro.caibian.manager;

import android.content.SharedPreferences;

public class UrlManager {
    public static String ROOT;
    public static String ROOT_IMG;
    public static String BASE;
    public static String FILE_BASE;
    public static String BASE_IP;
    public static String MEDIA_IP;
    public static UrlManager instance;

    private UrlManager() {
    }

    /**
     * This class never assigns instance. Unless other code does, every call builds a new object
     * whose URLs use the prefixes current at that moment.
     */
    public static UrlManager getInstance() {
        if (instance != null) {
            return instance;
        }
        return new UrlManager();
    }

    /**
     * Before init() the prefixes are null, and concatenation then yields text such as
     * "nullappContentCB/addContent.jspx". ROOT-based fields like this one skip the BASE path.
     */
    public String send = ROOT + "appContentCB/addContent.jspx";
    public String sendAgain = ROOT + "appContentCB/updateContent.jspx";
    public String getPushAppName = BASE + "queryPushAppName";
    public String releaseTwoTask = BASE + "releaseTwoTask";
    public String login = BASE + "login";
    public String getList = BASE + "getChannelList";
    public String getLocation = BASE + "getLocation";
    public String saveLocation = BASE + "saveLocation";
    public String getSite = BASE + "getSite";
    public String getListByUserId = BASE + "getListByUserId";
    public String getcheckList = BASE + "getcheckList";
    public String checkContent = BASE + "checkContent";
    public String LIVING_START = BASE + "saveLivingVideoInfo";
    public String LIVING_LIST = BASE + "achieveLivingVideoList";
    public String prepareLivingVideoInfo = BASE + "prepareLivingVideoInfo";
    public String liveFinish = BASE + "liveFinish";
    public String cancelLive = BASE + "cancelLive";
    /**
     * Fields built on FILE_BASE point at the media host, not the base host.
     */
    public String FILE_DIRECTORY = FILE_BASE + "achieveMediaResourceFolderList";
    public String FILE_LIST = FILE_BASE + "achieveFolderResourceList";
    public String getTags = FILE_BASE + "achieveTagList";

    public String uploadImg = FILE_BASE + "uploadFileFromFront";
    public String search = FILE_BASE + "searchTagList";
    public String update_tag = BASE + "saveTag";
    public String get_tags = BASE + "queryTag";
    public String getTask = BASE + "getTask";
    public String releaseTask = BASE + "releaseTask";
    public String receiveTask = BASE + "receiveTask";
    public String uploadAvatars = BASE + "uploadAvatars";
    public String getNewsPaperList = BASE + "findAllType.do";
    public String getNewsPaperDepart = BASE + "findAllGroup.do";
    public String getNewsPaperPersonDepart = BASE + "findAllEmpoly.do";
    public String getDepartList = BASE + "findDept.do";
    public String getDepartPersonList = BASE + "findUserByDept.do";

    public String getMediaList = "http://newspaper.example:8081/api/app/getMediaCode.php";
    public String getEditionList = "http://newspaper.example:8081/api/app/getCode.php";
    //pageNo=mediaCode&time =dateTime&park=parkName&parkNo=editionCode
    public String getImageUrl = "http://newspaper.example:8081/api/app/getNewspagePics.php?pageNo=mediaCode&time=dateTime&park=parkName&parkNo=editionCode";

    public static void init() {
        SharedPreferences sp = SPUtils.getSP();
        BASE_IP = sp.getString("base_ip", "");
        MEDIA_IP = sp.getString("media_ip", "");
        ROOT_IMG = "http://" + BASE_IP + "/";
        ROOT = "http://" + BASE_IP + "/viscms/";
        BASE = ROOT + "visadmin/viscms/frontAPI/";
        FILE_BASE = "http://" + MEDIA_IP + "/bluefile/frontAPI/";
    }
}
