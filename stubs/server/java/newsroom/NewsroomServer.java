// Stand-in for the newsroom back end (采编, 媒资 and newspaper hosts): only the endpoints the app calls.
package newsroom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class NewsroomServer {
    private static final String BASE = "/viscms/visadmin/viscms/frontAPI/";
    private static final String ROOT = "/viscms/appContentCB/";
    private static final String FILE_BASE = "/bluefile/frontAPI/";
    private static final String NP = "/api/app/";
    private static final int PAGE = 10;
    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    static final class Blob {
        final byte[] data;
        final String type;
        final int code;

        Blob(byte[] data, String type, int code) {
            this.data = data;
            this.type = type;
            this.code = code;
        }
    }

    static final class User {
        String id, name, realName, md5, avatar, accId, token, type, role, leadId;
        int isLead;
        double lat, lon;
        List<String> sites = new ArrayList<>();
        List<String> tags = new ArrayList<>();
    }

    static final class Task {
        int id, readStatus, replyStatus, isTwo;
        String releaseId, receiveId, title, content, releaseTime, finishTime, readTime, readReply, replyTime, replyContent, siteId;
        List<Integer> subTasks = new ArrayList<>();
    }

    static final class News {
        String id, title, author, content, keyword, date, video, cover, opinion, authorId, siteId, channelId;
        int type, status = 1;
        List<String> pics = new ArrayList<>();
        List<String> reviewers = new ArrayList<>();
        Set<String> checkedBy = new HashSet<>();
    }

    static final class Tag {
        String id, name;
        int uses;
    }

    static final class MFile {
        String tagId, fileName, createTime, url;
        int fileType;
    }

    static final class Live {
        int id, state;
        String anchorId, name, cover, cid, pushUrl, pullUrl, video, snapshot;
        long beginTime;
        boolean record = true;
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Blob> files = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final Map<String, News> news = new LinkedHashMap<>();
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    private final List<MFile> mediaFiles = new ArrayList<>();
    private final Map<Integer, Live> lives = new LinkedHashMap<>();
    private int seq = 1;
    private HttpServer server;
    private ExecutorService pool;

    private NewsroomServer() {
        seed = JsonParser.parseReader(new InputStreamReader(
                NewsroomServer.class.getResourceAsStream("/newsroom/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        loadSeed();
        routes();
    }

    public static NewsroomServer start(int port) throws IOException {
        NewsroomServer s = new NewsroomServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::serve);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "newsroom-http");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        NewsroomServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Newsroom server replacement on http://127.0.0.1:" + s.getPort());
    }

    // ---------- seed ----------

    private void loadSeed() {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = s(o, "userId");
            u.name = s(o, "userName");
            u.realName = s(o, "realName");
            u.md5 = s(o, "password");
            u.accId = s(o, "accId");
            u.token = s(o, "token");
            u.type = s(o, "type");
            u.role = s(o, "role");
            u.leadId = s(o, "leadId");
            u.isLead = o.get("is_lead").getAsInt();
            u.lat = o.get("lat").getAsDouble();
            u.lon = o.get("lon").getAsDouble();
            for (JsonElement site : o.getAsJsonArray("sites")) {
                u.sites.add(site.getAsString());
            }
            u.avatar = store("viscms/upload/avatar/" + u.id + ".png", png(u.name, new Color(70, 130, 180), 200, 200), "image/png");
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("tags")) {
            Tag t = new Tag();
            t.id = s(e.getAsJsonObject(), "tagId");
            t.name = s(e.getAsJsonObject(), "tagName");
            tags.put(t.id, t);
        }
        for (JsonElement e : seed.getAsJsonArray("files")) {
            JsonObject o = e.getAsJsonObject();
            String name = s(o, "fileName");
            int type = fileType(name, null);
            byte[] data = type == 1 ? png(name, new Color(60, 120, 90), 640, 400)
                    : ("Seed media file " + name + "\n").getBytes(StandardCharsets.UTF_8);
            addMediaFile(s(o, "tagId"), name, s(o, "createTime"), data, null);
        }
        for (JsonElement e : seed.getAsJsonArray("tasks")) {
            JsonObject o = e.getAsJsonObject();
            Task t = newTask(s(o, "releaseId"), s(o, "receiveId"), s(o, "content"), s(o, "releaseTime"), s(o, "finishTime"), s(o, "siteId"));
            t.isTwo = users.get(t.receiveId).isLead == 0 ? 1 : 0;
        }
        for (JsonElement e : seed.getAsJsonArray("lives")) {
            JsonObject o = e.getAsJsonObject();
            Live l = new Live();
            l.id = seq++;
            l.anchorId = s(o, "anchorId");
            l.name = s(o, "channelName");
            l.state = o.get("state").getAsInt();
            l.cid = "cid" + Long.toHexString(0x10000L * l.id);
            l.pushUrl = "rtmp://127.0.0.1:1935/live/" + l.cid;
            l.pullUrl = "live/" + l.cid + ".flv";
            l.cover = store("viscms/upload/cover/live" + l.id + ".png", png(l.name, new Color(150, 40, 40), 480, 270), "image/png");
            l.beginTime = System.currentTimeMillis() + o.get("startInHours").getAsLong() * 3600000L;
            if (l.state == 2) {
                recorded(l);
            }
            lives.put(l.id, l);
        }
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The given keys of every object in a, as a list of maps. */
    private static List<Object> pick(JsonArray a, String... keys) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : a) {
            Map<String, Object> v = new LinkedHashMap<>();
            for (String k : keys) {
                v.put(k, s(e.getAsJsonObject(), k));
            }
            list.add(v);
        }
        return list;
    }

    private JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------- HTTP ----------

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Object out;
            synchronized (this) {
                Handler h = routes.get(r.path);
                if (h != null) {
                    out = h.handle(r);
                } else {
                    String p = r.path.substring(1);
                    int semi = p.indexOf(';');
                    out = files.get(semi < 0 ? p : p.substring(0, semi));
                }
            }
            if (out == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof Blob) {
                Blob b = (Blob) out;
                send(ex, b.code, b.type, b.data);
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    private void routes() {
        routes.put(BASE + "login", this::login);
        routes.put(BASE + "getSite", this::getSite);
        routes.put(BASE + "getChannelList", this::getChannelList);
        routes.put(BASE + "getLocation", this::getLocation);
        routes.put(BASE + "saveLocation", this::saveLocation);
        routes.put(BASE + "uploadAvatars", this::uploadAvatars);
        routes.put(BASE + "getTask", this::getTask);
        routes.put(BASE + "releaseTask", this::releaseTask);
        routes.put(BASE + "receiveTask", this::receiveTask);
        routes.put(BASE + "releaseTwoTask", this::releaseTwoTask);
        routes.put(BASE + "getListByUserId", this::getListByUserId);
        routes.put(BASE + "getcheckList", this::getcheckList);
        routes.put(BASE + "checkContent", this::checkContent);
        routes.put(BASE + "saveLivingVideoInfo", this::saveLivingVideoInfo);
        routes.put(BASE + "achieveLivingVideoList", this::achieveLivingVideoList);
        routes.put(BASE + "prepareLivingVideoInfo", this::prepareLivingVideoInfo);
        routes.put(BASE + "cancelLive", this::cancelLive);
        routes.put(BASE + "liveFinish", this::liveFinish);
        routes.put(BASE + "saveTag", this::saveTag);
        routes.put(BASE + "queryTag", this::queryTag);
        routes.put(BASE + "findDept.do", this::findDept);
        routes.put(BASE + "findUserByDept.do", this::findUserByDept);
        routes.put(BASE + "findAllType.do", this::findAllType);
        routes.put(BASE + "findAllGroup.do", this::findAllGroup);
        routes.put(BASE + "findAllEmpoly.do", this::findAllEmpoly);
        routes.put(ROOT + "addContent.jspx", this::addContent);
        routes.put(ROOT + "updateContent.jspx", this::updateContent);
        routes.put(FILE_BASE + "achieveTagList", this::achieveTagList);
        routes.put(FILE_BASE + "searchTagList", this::searchTagList);
        routes.put(FILE_BASE + "achieveFolderResourceList", this::achieveFolderResourceList);
        routes.put(FILE_BASE + "uploadFileFromFront", this::uploadFileFromFront);
        routes.put(NP + "getMediaCode.php", this::getMediaCode);
        routes.put(NP + "getCode.php", this::getCode);
        routes.put(NP + "getNewspagePics.php", this::getNewspagePics);
    }

    // ---------- envelopes and views ----------

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> nr(int result, String message, List<?> info) {
        return m("result", result, "message", message, "info", info, "success", result == 200);
    }

    private static Map<String, Object> ok(List<?> info) {
        return nr(200, "成功", info);
    }

    private static Map<String, Object> ok(String message) {
        return nr(200, message, new ArrayList<>());
    }

    private static Map<String, Object> fail(String message) {
        return nr(400, message, new ArrayList<>());
    }

    private static Map<String, Object> strResult(String result, String message, List<?> info) {
        return m("result", result, "message", message, "info", info);
    }

    private static <T> List<T> page(List<T> all, String page) {
        int p = Math.max(1, toInt(page, 1));
        int from = (p - 1) * PAGE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String abs(Req r, String rel) {
        return rel == null ? null : "http://" + r.host + "/" + rel;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Map<String, Object> site(Req r, String id) {
        JsonObject o = find(seed.getAsJsonArray("sites"), "siteId", id);
        return m("siteId", id, "siteName", s(o, "siteName"), "siteIp", r.host);
    }

    private Map<String, Object> mapUser(Req r, User u) {
        return m("appsuerId", Integer.parseInt(u.id), "userName", u.realName, "avatar", abs(r, u.avatar), "accId", u.accId,
                "lat", u.lat, "lon", u.lon, "role", List.of(m("roleName", u.role)));
    }

    private User user(String id) {
        return id == null ? null : users.get(id.trim());
    }

    private User userByName(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    // ---------- files ----------

    private String store(String rel, byte[] data, String type) {
        files.put(rel, new Blob(data, type, 200));
        return rel;
    }

    private String storeUpload(String dir, Req.Part part) {
        String name = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        return store(dir + "/" + (seq++) + "_" + name, part.data, contentType(name, part.type));
    }

    private static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase();
    }

    private static String contentType(String name, String partType) {
        switch (ext(name)) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "aac": case "m4a": return "audio/mp4";
            case "amr": return "audio/amr";
            case "wav": return "audio/wav";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mov": return "video/quicktime";
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "txt": return "text/plain; charset=utf-8";
            default: return partType != null && !partType.isEmpty() ? partType : "application/octet-stream";
        }
    }

    static int fileType(String name, String partType) {
        String t = contentType(name, partType);
        if (t.startsWith("image/")) return 1;
        if (t.startsWith("audio/")) return 2;
        if (t.startsWith("video/")) return 3;
        return Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps").contains(ext(name)) ? 4 : 5;
    }

    private void addMediaFile(String tagId, String fileName, String createTime, byte[] data, String partType) {
        MFile f = new MFile();
        f.tagId = tagId;
        f.fileName = fileName;
        f.createTime = createTime;
        f.fileType = fileType(fileName, partType);
        f.url = store("bluefile/files/" + (seq++) + "/" + fileName, data, contentType(fileName, partType));
        mediaFiles.add(f);
        tags.get(tagId).uses++;
    }

    /** Drawn once per JVM: each server start (one per test) asks for the same seed pictures again. */
    static byte[] png(String label, Color bg, int w, int h) {
        return PNGS.computeIfAbsent(label + "|" + bg.getRGB() + "|" + w + "x" + h, k -> draw(label, bg, w, h));
    }

    private static byte[] draw(String label, Color bg, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawRect(8, 8, w - 17, h - 17);
        try {
            g.drawString(label, 20, h / 2);
        } catch (Throwable ignored) {
            // no fonts in this environment: the frame alone will do
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------- account, sites, channels, locations ----------

    private Object login(Req r) {
        User u = userByName(r.get("userName"));
        if (u == null || !u.md5.equalsIgnoreCase(r.get("password"))) {
            return fail("用户名或密码错误");
        }
        return ok(List.of(m("userId", u.id, "userName", u.name, "realName", u.realName, "avatar", abs(r, u.avatar),
                "accId", u.accId, "token", u.token, "is_lead", u.isLead, "type", u.type, "path", site(r, u.sites.get(0)))));
    }

    private Object getSite(Req r) {
        User u = userByName(r.get("userName"));
        if (u == null) {
            return fail("用户不存在");
        }
        return ok(u.sites.stream().map(id -> site(r, id)).collect(Collectors.toList()));
    }

    private Object getChannelList(Req r) {
        JsonElement tree = seed.getAsJsonObject("channels").get(r.get("siteId"));
        if (tree == null) {
            return m("result", 400, "msg", "站点不存在", "info", new ArrayList<>());
        }
        return m("result", 200, "msg", "成功", "info", tree);
    }

    private Object getLocation(Req r) {
        User me = user(r.get("appuserId"));
        if (me == null) {
            return fail("用户不存在");
        }
        List<Object> subs = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && u.sites.stream().anyMatch(me.sites::contains)) {
                // direct subordinates first
                (me.id.equals(u.leadId) ? subs : others).add(mapUser(r, u));
            }
        }
        subs.addAll(others);
        return ok(subs);
    }

    private Object saveLocation(Req r) {
        User u = user(r.get("appuserId"));
        if (u == null) {
            return fail("用户不存在");
        }
        try {
            double lat = Double.parseDouble(r.get("lat"));
            u.lon = Double.parseDouble(r.get("lon"));
            u.lat = lat;
        } catch (NumberFormatException e) {
            return fail("位置信息错误");
        }
        return ok("位置已保存");
    }

    private Object uploadAvatars(Req r) {
        User u = user(r.get("appsuerId"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (r.file() == null) {
            return fail("请选择头像图片");
        }
        u.avatar = storeUpload("viscms/upload/avatar", r.file());
        return ok("上传成功");
    }

    // ---------- tasks ----------

    private Task newTask(String releaseId, String receiveId, String content, String releaseTime, String finishTime, String siteId) {
        Task t = new Task();
        t.id = tasks.size() + 1;
        t.releaseId = releaseId;
        t.receiveId = receiveId;
        t.content = content;
        t.title = content.length() > 20 ? content.substring(0, 20) + "…" : content;
        t.releaseTime = releaseTime;
        t.finishTime = finishTime;
        t.siteId = siteId;
        tasks.put(t.id, t);
        return t;
    }

    private Map<String, Object> taskView(Req r, Task t) {
        Map<String, Object> v = m("id", t.id, "releaseTitle", t.title, "releaseContent", t.content, "releaseTime", t.releaseTime,
                "readStatus", t.readStatus, "readTime", t.readTime, "readReplyContent", t.readReply,
                "replyStatus", t.replyStatus, "replyTime", t.replyTime, "replyContent", t.replyContent,
                "finishTime", t.finishTime, "releaseUser", mapUser(r, users.get(t.releaseId)),
                "receiceUser", mapUser(r, users.get(t.receiveId)), "isTwo", t.isTwo);
        List<Object> two = new ArrayList<>();
        for (int subId : t.subTasks) {
            Task sub = tasks.get(subId);
            User su = users.get(sub.receiveId);
            two.add(m("TwoReadTime", sub.readTime, "TwoReplyTime", sub.replyTime,
                    "TwoTaskStatus", sub.replyStatus == 1 ? 2 : sub.readStatus,
                    "TwoReadReplyContent", sub.readReply, "TwoReplyContent", sub.replyContent,
                    "TworeleaseUser", m("TwouserName", su.realName, "TwoappuserId", Integer.parseInt(su.id),
                            "TwoaccId", su.accId, "TworealName", su.realName, "Twoavatar", abs(r, su.avatar))));
        }
        v.put("infotwo", two);
        return v;
    }

    private Object getTask(Req r) {
        String uid = r.get("appuserId");
        boolean released = "1".equals(r.get("status"));
        String taskStatus = r.get("taskStatus");
        String siteId = r.get("siteId");
        List<Task> list = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (!uid.equals(released ? t.releaseId : t.receiveId)) continue;
            if (!siteId.isEmpty() && !siteId.equals(t.siteId)) continue;
            if (!released && !taskStatus.isEmpty()) {
                int st = t.replyStatus == 1 ? 2 : t.readStatus;
                if (t.isTwo == 1 && !t.subTasks.isEmpty()) {
                    // a lead's task follows its sub-tasks: 进行中 once one is accepted, 已完成 once all are complete
                    st = t.subTasks.stream().allMatch(id -> tasks.get(id).replyStatus == 1) ? 2
                            : t.subTasks.stream().anyMatch(id -> tasks.get(id).readStatus == 1) ? 1 : 0;
                }
                if (st != toInt(taskStatus, -1)) continue;
            }
            list.add(0, t);
        }
        return ok(page(list, r.get("page")).stream().map(t -> taskView(r, t)).collect(Collectors.toList()));
    }

    private Object releaseTask(Req r) {
        User from = user(r.get("releaseId"));
        User to = user(r.get("receiveId"));
        if (from == null || to == null) {
            return fail("用户不存在");
        }
        if (r.get("content").isEmpty()) {
            return fail("请输入任务内容");
        }
        // the receiver's task list shows his sites' tasks only
        if (!to.sites.contains(r.get("siteId"))) {
            return fail("该人员不在本站点");
        }
        String finish = r.get("finishTime");
        if (finish.matches("\\d{10,}")) {
            finish = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(finish)));
        }
        String time = r.get("datetime").isEmpty() ? now() : r.get("datetime");
        Task t = newTask(from.id, to.id, r.get("content"), time, finish, r.get("siteId"));
        t.isTwo = to.isLead == 0 ? 1 : 0;
        return ok("发布成功");
    }

    private Object receiveTask(Req r) {
        Task t = tasks.get(toInt(r.get("taskId"), -1));
        if (t == null) {
            return fail("任务不存在");
        }
        String time = r.get("datetime").isEmpty() ? now() : r.get("datetime");
        if ("1".equals(r.get("type"))) {
            t.readStatus = 1;
            t.readTime = time;
            t.readReply = r.get("content");
        } else if ("0".equals(r.get("type"))) {
            if (t.readStatus == 0) {
                t.readStatus = 1;
                t.readTime = time;
            }
            t.replyStatus = 1;
            t.replyTime = time;
            t.replyContent = r.get("content");
        } else {
            return fail("任务已完成");
        }
        return ok("成功");
    }

    private Object releaseTwoTask(Req r) {
        Task t = tasks.get(toInt(r.get("taskId"), -1));
        User sub = user(r.get("appuserId"));
        if (t == null || sub == null) {
            return strResult("400", "任务或人员不存在", new ArrayList<>());
        }
        if (sub.id.equals(t.receiveId)) {
            return strResult("400", "不能安排给自己", new ArrayList<>());
        }
        for (int id : t.subTasks) {
            if (tasks.get(id).receiveId.equals(sub.id)) {
                return strResult("400", "已安排给该用户", new ArrayList<>());
            }
        }
        Task child = newTask(t.receiveId, sub.id, t.content, now(), t.finishTime, t.siteId);
        child.title = t.title;
        t.subTasks.add(child.id);
        return strResult("200", "安排成功", new ArrayList<>());
    }

    // ---------- submissions and review ----------

    private Map<String, Object> newsView(Req r, News n) {
        return m("contentId", n.id, "title", n.title, "author", n.author,
                "content", n.type == 5 ? abs(r, n.video) : n.content, "keyword", n.keyword, "date", n.date,
                "pic", String.join(";", n.pics), "type", n.type, "coverChart", abs(r, n.cover), "opinion", n.opinion,
                "checkUser", n.reviewers.stream().map(id -> mapUser(r, users.get(id))).collect(Collectors.toList()),
                "currentFlowStep", 1);
    }

    private String reviewerFor(Req r, String siteId) {
        if (!r.get("userId").isEmpty()) {
            return user(r.get("userId")) == null ? null : r.get("userId");
        }
        if (!r.get("employId").isEmpty()) {
            return user(r.get("employId")) == null ? null : r.get("employId");
        }
        if (!r.get("channelId").isEmpty()) {
            JsonObject site = find(seed.getAsJsonArray("sites"), "siteId", siteId);
            return site == null ? null : s(site, "reviewerId");
        }
        return null;
    }

    /** Applies the form to n (title, text, files, reviewer); returns an error message or null. */
    private String fill(Req r, News n, boolean update) {
        String siteId = r.get("siteId");
        if (find(seed.getAsJsonArray("sites"), "siteId", siteId) == null) {
            return "站点不存在";
        }
        String channelId = r.get("channelId");
        if (!channelId.isEmpty() && !String.valueOf(seed.getAsJsonObject("channels").get(siteId)).contains("\"id\":\"" + channelId + "\"")) {
            return "栏目不存在";
        }
        if (r.get("title").isEmpty()) {
            return "请输入标题";
        }
        String reviewer = reviewerFor(r, siteId);
        if (reviewer == null && !(update && !n.reviewers.isEmpty())) {
            return "请选择发布路径";
        }
        boolean video = "5".equals(r.get("type")) || (update && n.type == 5);
        if (video && r.file() == null && n.video == null) {
            return "请上传视频";
        }
        n.siteId = siteId;
        n.title = r.get("title");
        n.keyword = r.get("keyWord");
        n.author = r.get("author");
        if (r.params.containsKey("content")) {
            n.content = r.get("content");
        }
        if (!r.get("channelId").isEmpty()) {
            n.channelId = r.get("channelId");
        }
        if (reviewer != null) {
            n.reviewers = new ArrayList<>(List.of(reviewer));
        }
        if (video) {
            n.type = 5;
            if (r.file() != null) {
                n.video = storeUpload("viscms/upload/video", r.file());
                n.cover = store("viscms/upload/cover/" + (seq++) + ".png", png(n.title, new Color(40, 40, 40), 480, 270), "image/png");
            }
        } else {
            if (update) {
                n.pics.clear();
                for (String p : r.get("picPaths").split(";")) {
                    if (p.contains("viscms")) n.pics.add(p.trim());
                }
            }
            for (Req.Part part : r.files) {
                n.pics.add(storeUpload("viscms/upload", part));
            }
            n.type = Math.min(3, n.pics.size());
        }
        n.date = now().substring(0, 16);
        n.status = 1;
        n.opinion = null;
        return null;
    }

    private Object addContent(Req r) {
        User u = userByName(r.get("userName"));
        if (u == null) {
            return fail("用户不存在");
        }
        News n = new News();
        n.authorId = u.id;
        String err = fill(r, n, false);
        if (err != null) {
            return fail(err);
        }
        n.id = String.valueOf(1000 + news.size() + 1);
        news.put(n.id, n);
        return ok("发布成功，等待审核");
    }

    private Object updateContent(Req r) {
        User u = userByName(r.get("userName"));
        News n = news.get(r.get("contentId"));
        if (u == null || n == null || !n.authorId.equals(u.id)) {
            return fail("稿件不存在");
        }
        String err = fill(r, n, true);
        return err != null ? fail(err) : ok("发布成功，等待审核");
    }

    private Object newsList(Req r, java.util.function.Predicate<News> p) {
        String siteId = r.get("siteId");
        List<Object> list = new ArrayList<>();
        for (News n : news.values()) {
            if ((siteId.isEmpty() || siteId.equals(n.siteId)) && p.test(n)) {
                list.add(0, newsView(r, n));
            }
        }
        return m("info", list, "msg", "成功");
    }

    private Object getListByUserId(Req r) {
        int status = toInt(r.get("status"), 1);
        return newsList(r, n -> n.authorId.equals(r.get("userId")) && n.status == status);
    }

    private Object getcheckList(Req r) {
        String uid = r.get("userId");
        if ("1".equals(r.get("status"))) {
            return newsList(r, n -> n.status == 1 && n.reviewers.contains(uid));
        }
        return newsList(r, n -> n.status != 1 && n.checkedBy.contains(uid));
    }

    private Object checkContent(Req r) {
        News n = news.get(r.get("contentId"));
        String uid = r.get("userId");
        if (n == null) {
            return fail("稿件不存在");
        }
        if (!n.reviewers.contains(uid)) {
            return fail("您不是该稿件的审核人");
        }
        if (n.status != 1) {
            return fail("该稿件已审核");
        }
        if (r.get("suggestion").isEmpty()) {
            return fail("请输入审核意见");
        }
        String status = r.get("status");
        if (!"0".equals(status) && !"1".equals(status)) {
            return fail("审核状态错误");
        }
        n.opinion = r.get("suggestion");
        n.status = "0".equals(status) ? 2 : 3;
        n.checkedBy.add(uid);
        return ok("审核成功");
    }

    // ---------- live ----------

    private Map<String, Object> liveView(Req r, Live l) {
        User a = users.get(l.anchorId);
        Map<String, Object> v = m("liveState", l.state,
                "anchor", m("appuserId", a.id, "nickName", a.realName, "headIcon", abs(r, a.avatar)),
                "live", m("channeName", l.name, "picsrc", abs(r, l.cover), "httpPullUrl", abs(r, l.pullUrl)));
        if (l.state == 0) {
            v.put("preLive", m("id", l.id, "channeName", l.name, "picsrc", abs(r, l.cover),
                    "beginTime", l.beginTime, "startLivingTime", l.beginTime));
        }
        if (l.state == 2) {
            v.put("liveVideo", m("videoUrl", abs(r, l.video), "snapshotUrl", abs(r, l.snapshot), "width", 1280, "height", 720));
        }
        return v;
    }

    private Live newLive(Req r, User u) {
        Live l = new Live();
        l.id = seq++;
        l.anchorId = u.id;
        l.name = r.get("channelName");
        lives.put(l.id, l);
        return l;
    }

    private Object saveLivingVideoInfo(Req r) {
        User u = user(r.get("appuserId"));
        if (u == null) {
            return m("code", 400, "msg", "用户不存在");
        }
        Live l;
        if ("2".equals(r.get("livingType"))) {
            l = lives.get(toInt(r.get("liveId"), -1));
            if (l == null || l.state != 0 || !l.anchorId.equals(u.id)) {
                return m("code", 400, "msg", "预约直播不存在");
            }
        } else {
            if (r.get("channelName").isEmpty()) {
                return m("code", 400, "msg", "请输入直播标题");
            }
            l = newLive(r, u);
            l.cover = store("viscms/upload/cover/live" + l.id + ".png", png(l.name, new Color(150, 40, 40), 480, 270), "image/png");
        }
        l.state = 1;
        l.beginTime = System.currentTimeMillis();
        l.record = !"0".equals(r.get("needRecord"));
        l.cid = "cid" + Long.toHexString(0x10000L * l.id + seq++);
        String hostName = r.host.contains(":") ? r.host.substring(0, r.host.lastIndexOf(':')) : r.host;
        l.pushUrl = "rtmp://" + hostName + ":1935/live/" + l.cid;
        l.pullUrl = "live/" + l.cid + ".flv";
        return m("code", 200, "msg", "成功", "ret", m("cid", l.cid, "pushUrl", l.pushUrl));
    }

    private Object prepareLivingVideoInfo(Req r) {
        User u = user(r.get("appuserId"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (r.get("channelName").isEmpty()) {
            return fail("请输入直播标题");
        }
        long time;
        try {
            time = Long.parseLong(r.get("datetime"));
        } catch (NumberFormatException e) {
            return fail("请选择正确的直播时间");
        }
        if (r.file() == null) {
            return fail("请上传直播封面");
        }
        Live l = newLive(r, u);
        l.beginTime = time;
        l.cover = storeUpload("viscms/upload/cover", r.file());
        return ok("预直播生成成功");
    }

    private Object cancelLive(Req r) {
        Live l = lives.get(toInt(r.get("liveId"), -1));
        if (l == null || l.state != 0) {
            return fail("预约直播不存在");
        }
        lives.remove(l.id);
        return ok("预直播已取消");
    }

    private Object liveFinish(Req r) {
        for (Live l : lives.values()) {
            if (l.state == 1 && l.pushUrl.equals(r.get("pushUrl")) && l.anchorId.equals(r.get("appuserId"))) {
                if (!l.record) {
                    lives.remove(l.id);
                    return ok("直播已结束");
                }
                recorded(l);
                return ok("直播已结束");
            }
        }
        return fail("直播不存在");
    }

    private void recorded(Live l) {
        l.state = 2;
        l.video = store("viscms/upload/live/" + l.cid + ".mp4",
                ("Recorded live " + l.cid + "\n").getBytes(StandardCharsets.UTF_8), "video/mp4");
        l.snapshot = store("viscms/upload/live/" + l.cid + ".png", png(l.name, new Color(90, 60, 140), 640, 360), "image/png");
    }

    private Object achieveLivingVideoList(Req r) {
        List<Live> list = new ArrayList<>(lives.values());
        java.util.Collections.reverse(list);
        return ok(page(list, r.get("page")).stream().map(l -> liveView(r, l)).collect(Collectors.toList()));
    }

    // ---------- tags and media library ----------

    private Map<String, Object> tagView(Tag t) {
        return m("tagId", t.id, "tagName", t.name, "type", 2);
    }

    private Object saveTag(Req r) {
        User u = user(r.get("userId"));
        Tag t = tags.get(r.get("tagId"));
        if (u == null || t == null) {
            return fail("标签不存在");
        }
        if (!u.tags.contains(t.id)) {
            u.tags.add(t.id);
        }
        t.uses++;
        return ok("保存成功");
    }

    private Object queryTag(Req r) {
        User u = user(r.get("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        return ok(u.tags.stream().map(id -> tagView(tags.get(id))).collect(Collectors.toList()));
    }

    private Object achieveTagList(Req r) {
        List<Tag> list = new ArrayList<>(tags.values());
        list.sort((a, b) -> b.uses - a.uses);
        return ok(list.stream().map(this::tagView).collect(Collectors.toList()));
    }

    private Object searchTagList(Req r) {
        String q = r.get("tag").toLowerCase();
        return ok(tags.values().stream().filter(t -> !q.isEmpty() && t.name.toLowerCase().contains(q))
                .map(this::tagView).collect(Collectors.toList()));
    }

    private Object achieveFolderResourceList(Req r) {
        Tag tag = tags.values().stream().filter(t -> t.name.equals(r.get("tag"))).findFirst().orElse(null);
        if (tag == null) {
            return fail("标签不存在");
        }
        Set<String> types = new HashSet<>(Arrays.asList(r.get("fileType").split(",")));
        List<Object> list = new ArrayList<>();
        for (MFile f : mediaFiles) {
            if (f.tagId.equals(tag.id) && (r.get("fileType").isEmpty() || types.contains(String.valueOf(f.fileType)))) {
                list.add(m("fileName", f.fileName, "createTime", f.createTime, "fileType", f.fileType, "fileUrl", abs(r, f.url)));
            }
        }
        list.sort((a, b) -> ((String) ((Map<?, ?>) b).get("createTime")).compareTo((String) ((Map<?, ?>) a).get("createTime")));
        return ok(list);
    }

    private Object uploadFileFromFront(Req r) {
        Tag t = tags.get(r.get("tag"));
        if (t == null) {
            return fail("请选择标签");
        }
        if (userByName(r.get("userName")) == null) {
            return fail("用户不存在");
        }
        if (r.get("sourceName").isEmpty() || r.files.isEmpty()) {
            return fail("请选择上传文件");
        }
        for (Req.Part part : r.files) {
            addMediaFile(t.id, part.fileName.replaceAll("[^A-Za-z0-9._-]", "_"), now(), part.data, part.type);
        }
        return ok("上传成功");
    }

    // ---------- publishing targets ----------

    private Object findDept(Req r) {
        return strResult("200", "成功", pick(seed.getAsJsonArray("departs"), "deptId", "deptName"));
    }

    private Object findUserByDept(Req r) {
        JsonObject d = find(seed.getAsJsonArray("departs"), "deptId", r.get("deptId"));
        if (d == null) {
            return strResult("400", "部门不存在", new ArrayList<>());
        }
        List<Object> list = new ArrayList<>();
        for (JsonElement id : d.getAsJsonArray("persons")) {
            list.add(m("userId", id.getAsString(), "nickname", users.get(id.getAsString()).realName, "deptId", s(d, "deptId")));
        }
        return strResult("200", "成功", list);
    }

    private Object findAllType(Req r) {
        return strResult("200", "成功", pick(seed.getAsJsonArray("newspapers"), "mediaId", "mediaName"));
    }

    private JsonObject paperDept(String deptId) {
        for (JsonElement e : seed.getAsJsonArray("newspapers")) {
            JsonObject d = find(e.getAsJsonObject().getAsJsonArray("departs"), "deptId", deptId);
            if (d != null) return d;
        }
        return null;
    }

    private Object findAllGroup(Req r) {
        JsonObject p = find(seed.getAsJsonArray("newspapers"), "mediaId", r.get("mediaId"));
        if (p == null) {
            return strResult("400", "报纸不存在", new ArrayList<>());
        }
        return strResult("200", "成功", pick(p.getAsJsonArray("departs"), "deptId", "deptName"));
    }

    private Object findAllEmpoly(Req r) {
        JsonObject d = paperDept(r.get("deptId"));
        if (d == null) {
            return strResult("400", "部门不存在", new ArrayList<>());
        }
        List<Object> list = new ArrayList<>();
        for (JsonElement id : d.getAsJsonArray("staff")) {
            list.add(m("employId", id.getAsString(), "employName", users.get(id.getAsString()).realName));
        }
        return strResult("200", "成功", list);
    }

    // ---------- newspaper host ----------

    private Object getMediaCode(Req r) {
        return m("state", 1, "msg", "成功", "data", pick(seed.getAsJsonArray("media"), "code", "medianame"));
    }

    private Object getCode(Req r) {
        JsonObject media = find(seed.getAsJsonArray("media"), "code", r.get("code_type"));
        if (media == null) {
            return m("state", 0, "msg", "报纸不存在", "data", new ArrayList<>());
        }
        return m("state", 1, "msg", "成功", "data", pick(media.getAsJsonArray("editions"), "code", "name"));
    }

    private Object getNewspagePics(Req r) {
        JsonObject media = find(seed.getAsJsonArray("media"), "code", r.get("pageNo"));
        JsonObject edition = media == null ? null : find(media.getAsJsonArray("editions"), "code", r.get("parkNo"));
        LocalDate day;
        try {
            day = LocalDate.parse(r.get("time"));
        } catch (RuntimeException e) {
            day = null;
        }
        if (edition == null || day == null || day.isAfter(LocalDate.now()) || day.isBefore(LocalDate.parse(s(media, "firstIssue")))
                || gson.fromJson(media.get("restDays"), List.class).contains((double) day.getDayOfWeek().getValue())) {
            return new Blob("No page for this date".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8", 404);
        }
        return new Blob(png(r.get("pageNo") + " " + r.get("parkNo") + " " + day, new Color(120, 110, 90), 800, 1100), "image/png", 200);
    }
}
