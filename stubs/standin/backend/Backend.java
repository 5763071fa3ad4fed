/*
 * Stand-in for the app's own backend server (every path of the API on the *.example hosts,
 * port 6060; the image CDN and the cloud upload service; the web pages; the legacy
 * isCollected.m of host.example:8090). This file holds the state (in memory) and does the work:
 * accounts, verification codes, tokens, profiles, magazines (classic and dynamic), drafts,
 * comments, likes, favourites, follows, albums, activities and feeds, private messages,
 * notifications, upload tokens and uploads, the object store the CDN serves, editor resources
 * and templates, fontpng, version update and the pages. Every list is read from what earlier
 * calls stored; the seed file is applied through the same methods.
 *
 * Conventions: routing by path only; GET and POST alike; every API reply is HTTP 200 with a JSON
 * body; errors {"error":text,"error_code":n}, 1003 = not logged in; session = HTTP Basic
 * "username:token".
 */
package standin.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.backend.Main.Req;
import standin.backend.Main.Resp;

final class Backend {

    /** Base of the pages this server makes (magazine viewer, activity, business pages). */
    static final String API = "http://api.photomag.example:6060/";
    /** Base of the object store (the app's QINIU_URL). */
    static final String CDN = "http://cdn.photomag.example/";
    static final String OFFICIAL = "1000000";
    static final int PAGE_SIZE = 10;
    static final int NO_LOGIN = 1003;
    private static final String ACCESS_KEY = "standin-ak";
    private static final String BUCKET = "photomag";

    /** An API error: shown to the user by the app. */
    static final class Err extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Err(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class User {
        String uid;
        String username;
        String mobile = "";
        String password = "";
        String nick = "";
        String avatar = "";
        String signature = "";
        String sex = "30";
        String type = "10";
        String background = "";
        String detail = "";
        String deviceid = "";
        long created;
        /** SNS bindings: type (10 WeChat, 20 Weibo, 30 QQ, 40 mobile) to sns id. */
        final Map<String, String> sns = new LinkedHashMap<String, String>();
        /** The binding the account was registered with (the main account, which can't be unbound). */
        String main = "";
        /** Uploaded SNS friends: {snsid, nick, avatar, platform}. */
        final List<Map<String, Object>> snsFriends = new ArrayList<Map<String, Object>>();
        /** When notify/clear last ran for 10 fans, 20 comments, 30 likes. */
        final long[] cleared = new long[3];
        long feedCheck;
        long activityCheck;
        final List<String> synced = new ArrayList<String>();
    }

    static final class Mag {
        String mid;
        String kind;
        String owner;
        String style = "";
        Map<String, Object> json;
        boolean published;
        boolean deleted;
        long created;
        long updated;
        long publishedAt;
        int browse;
        String title = "";
        String cover = "";
        List<String> tags = new ArrayList<String>();
        List<String> aids = new ArrayList<String>();

        long shown() {
            return publishedAt > 0 ? publishedAt : updated;
        }
    }

    static final class Comment {
        long pid;
        String mid;
        String uid;
        String text;
        String atid = "";
        String atpos = "";
        long time;
    }

    /** A like, a favourite or a follow: who, what, when. */
    static final class Link {
        long id;
        String from;
        String to;
        long time;
    }

    static final class Act {
        String aid;
        String subject = "";
        String cover = "";
        String background = "";
        String date = "";
        String awards = "";
        String tag = "";
        /** How to take part (shown as "参与方式", the tag highlighted in it). */
        String partake = "";
        String sponsor = OFFICIAL;
        String weburl = "";
        long created;
        long end;
    }

    static final class Album {
        String albumid;
        String owner;
        String name;
        final List<String> mids = new ArrayList<String>();
        long created;
    }

    static final class Msg {
        long pid;
        String from;
        String to;
        String content;
        long time;
        boolean read;
        final Set<String> deletedFor = new HashSet<String>();
    }

    static final class Notice {
        String id;
        String type = "10";
        String mid = "";
        String url = "";
        String description = "";
        String cover = "";
        String userid = OFFICIAL;
        long time;
    }

    static final class Tpl {
        String pid;
        boolean multi;
        long version;
        boolean deleted;
        Map<String, Object> json;
    }

    static final class Obj {
        byte[] data;
        String type;
        String owner;
    }

    // ---- state ----
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Mag> mags = new LinkedHashMap<String, Mag>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final List<Link> likes = new ArrayList<Link>();
    private final List<Link> favorites = new ArrayList<Link>();
    private final List<Link> follows = new ArrayList<Link>();
    private final Map<String, Act> acts = new LinkedHashMap<String, Act>();
    private final Map<String, Album> albums = new LinkedHashMap<String, Album>();
    private final List<Msg> msgs = new ArrayList<Msg>();
    private final List<Notice> notices = new ArrayList<Notice>();
    private final Map<String, Tpl> tpls = new LinkedHashMap<String, Tpl>();
    private final Map<String, Obj> objects = new HashMap<String, Obj>();
    private final Map<String, List<Map<String, Object>>> resources = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, List<Map<String, Object>>> music = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final List<String[]> marquee = new ArrayList<String[]>();
    private final Map<String, String[]> pages = new LinkedHashMap<String, String[]>();
    private final List<Map<String, Object>> complaints = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    /** Legacy radio account token (weibo/upgrade.json) to uid. */
    private final Map<String, String> legacyTokens = new HashMap<String, String>();
    private String latestVersion = "";
    private String versionDownload = "";
    private String versionNote = "";
    private String launcherPicture = "";
    private String launcherFront = "";
    private final byte[] secret = new byte[20];
    private final SecureRandom random = new SecureRandom();
    private long clock;
    private long seq;
    private long tplVersion;

    Backend() {
        // The signing key is new on each run, so upload tokens from an earlier run fail the check
        // here, while Qiniu's secret key stays the same between runs.
        random.nextBytes(secret);
        for (String g : new String[] {"singlecat", "multcat", "tumo", "footfg", "footbg", "animation"}) {
            resources.put(g, new ArrayList<Map<String, Object>>());
        }
    }

    // =====================================================================================
    // Routing
    // =====================================================================================

    synchronized Resp serve(Req r) {
        String path = r.path;
        if ("POST".equals(r.method) && r.parts.containsKey("file") && !path.endsWith(".json")) {
            return upload(r);
        }
        if (path.isEmpty() || path.equals("index.html")) {
            return Resp.html(landing());
        }
        if (path.endsWith(".json")) {
            Object out;
            try {
                out = api(r, path);
            } catch (Err e) {
                out = Json.obj("error", e.getMessage(), "error_code", e.code);
            }
            return Resp.json(Json.write(out));
        }
        if (path.equals("isCollected.m")) {
            return Resp.of("text/plain;charset=utf-8", isCollected(r).getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("system/") || path.startsWith("pages/")) {
            Resp page = page(r, path);
            if (page != null) {
                return page;
            }
        }
        return cdn(path);
    }

    private Object api(Req r, String path) {
        switch (path) {
            // accounts
            case "user/login_bravilin.json":
            case "user/login_pagemag.json":
                return loginMobile(r);
            case "user/register_bravilin.json":
            case "user/register_pagemag.json":
                return registerMobile(r);
            case "user/register_sns.json":
                return sns(r, true);
            case "user/login_sns.json":
                return sns(r, false);
            case "user/logout.json":
                return logout(r);
            case "user/status.json":
                return status(r);
            case "mobile/verify.json":
                return verify(r);
            case "mobile/change.json":
                return changeMobile(r);
            case "password/retrieve.json":
                return retrievePassword(r);
            case "password/reset.json":
                return resetPassword(r);
            case "user/sns_bindings.json":
                return snsBindings(r);
            case "user/bind_sns.json":
                return bindSns(r);
            case "user/profile.json":
                return profile(r);
            case "profile/update.json":
                return updateProfile(me(r), r.p);
            case "user/feedback.json":
                return feedback(r);
            // magazines
            case "publish/classic.json":
                return publish(r, "classic", path);
            case "publish/dynamic.json":
                return publish(r, "dynamic", path);
            case "publish/vertical.json":
            case "publish/horizontal.json":
                return publish(r, "classic", path);
            case "magazine/detail.json":
                return detail(r);
            case "draft/get.json":
                return drafts(r);
            case "draft/delete.json":
                return deleteDraft(r);
            case "magazine/delete.json":
                return deleteMagazines(r);
            case "magazine/action.json":
                return action(r);
            case "magazine/info.json":
                return info(r);
            case "comment/more.json":
                return moreComments(r);
            case "comment/add.json":
                return addComment(r);
            case "like/add.json":
                return like(r, true);
            case "like/cancel.json":
                return like(r, false);
            case "like/more.json":
                return moreLikes(r);
            case "favorite/add.json":
                return favorite(r, true);
            case "favorite/cancel.json":
                return favorite(r, false);
            case "magazine/complaint.json":
                return complaint(r);
            case "user/magazine.json":
                return userMagazines(r);
            case "user/favorite.json":
                return userFavorites(r);
            // editor
            case "magazine/fontpng.json":
                return fontpng(r);
            case "magazine/singlepage.json":
                return templates(r, false);
            case "magazine/multipage.json":
                return templates(r, true);
            case "magazine/music.json":
                return music();
            case "magazine/resource.json":
                return resourcesReply();
            case "tag/hot.json":
                return Json.obj("theme", hotTags(10), "activity", openActivities());
            case "tag/theme.json":
                return hotTags(20);
            case "tag/activity.json":
                return openActivities();
            // square
            case "magazine/hot.json":
                return hot(r);
            case "magazine/ranking.json":
                return ranking(r);
            case "magazine/daren_new.json":
                return darenNew();
            case "magazine/daren.json":
                return list(page(r, darenRows()));
            case "magazine/marquee.json":
                return marqueeReply();
            case "magazine/theme.json":
                return themes(r);
            case "theme/more.json":
                return themeMore(r);
            // search
            case "magazine/search.json":
                return searchMagazines(r);
            case "author/search.json":
                return searchAuthors(r);
            case "theme/search.json":
                return searchThemes(r);
            case "activity/search.json":
                return searchActivities(r);
            case "tag/search.json":
                return searchTag(r);
            // notices of the house
            case "news/list.json":
            case "bravilin/notify.json":
            case "pagemag/notify.json":
                return noticeList(r);
            // activities
            case "activity/detail.json":
                return activityDetail(r);
            case "activity/hot_more.json":
                return activityMore(r, true);
            case "activity/last_more.json":
                return activityMore(r, false);
            case "activity/status.json":
                return activityStatus(r);
            case "activity/new.json":
                return activityNew(r);
            case "user/activity.json":
                return userActivities(r);
            // social
            case "feeds/status.json":
                return feeds(r);
            case "feeds/new.json":
                return feedsNew(r);
            case "focus/add.json":
                return focus(r, true);
            case "focus/delete.json":
                return focus(r, false);
            case "focus/recommend.json":
                return recommend(r);
            case "user/focus.json":
                return focusList(r);
            case "user/fans.json":
                return fansList(r);
            case "user/sinapair.json":
                return sinaPair(r);
            case "upload/sns_upload.json":
                return snsUpload(r);
            // notifications
            case "notify/polling.json":
                return polling(r);
            case "notify/counts.json":
                return counts(r);
            case "notify/clear.json":
                return clear(r);
            case "me/newfriends.json":
                return newFriends(r);
            case "me/comments.json":
                return myComments(r);
            case "me/likes.json":
                return myLikes(r);
            // private messages
            case "message/session.json":
                return sessions(r);
            case "message/detail.json":
                return chatDetail(r);
            case "message/newchat.json":
                return newChat(r);
            case "message/send.json":
                return send(r);
            case "message/delete.json":
                return deleteMessages(r);
            // albums
            case "user/album.json":
                return userAlbums(r);
            case "album/add.json":
                return addAlbum(r);
            case "album/update.json":
                return updateAlbum(r);
            case "album/delete.json":
                return deleteAlbum(r);
            case "album/magazine.json":
                return albumMagazines(r);
            case "album/add_magazine.json":
                return albumAddMagazines(r);
            case "album/del_magazine.json":
                return albumDelMagazines(r);
            // upload and system
            case "upload/token.json":
                return uploadToken(r);
            case "version/update.json":
                return versionUpdate(r);
            case "ezshare/upgrade.json":
                return ezshareUpgrade(r);
            case "weibo/upgrade.json":
                return weiboUpgrade(r);
            default:
                throw new Err(1004, "接口不存在: " + path);
        }
    }

    // =====================================================================================
    // Helpers
    // =====================================================================================

    private long now() {
        long t = System.currentTimeMillis();
        clock = Math.max(t, clock + 1);
        return clock;
    }

    private long next() {
        return ++seq;
    }

    static String fmt(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(t));
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (RuntimeException e2) {
                return def;
            }
        }
    }

    /** The JSON objects of a JSON array (anything else gives none). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (list instanceof List) {
            for (Object o : (List<Object>) list) {
                if (o instanceof Map) {
                    out.add((Map<String, Object>) o);
                }
            }
        }
        return out;
    }

    private static String need(Req r, String key, String what) {
        String v = r.p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Err(1001, what);
        }
        return v.trim();
    }

    private static String opt(Req r, String key) {
        String v = r.p.get(key);
        return v == null ? "" : v.trim();
    }

    private static Map<String, Object> ok(Object txt) {
        return Json.obj("result", "ok", "txt_msg", str(txt));
    }

    private static Map<String, Object> list(List<?> rows) {
        return Json.obj("list", rows);
    }

    /** One page (1-based "page", PAGE_SIZE rows) of a list; all of it when no page is sent. */
    private static <T> List<T> page(Req r, List<T> all) {
        String ps = r.p.get("page");
        if (ps == null || ps.trim().isEmpty()) {
            return all;
        }
        int p = Math.max(1, num(ps, 1));
        int from = (p - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** A stored key or a full URL, as a full URL. */
    static String url(String keyOrUrl) {
        if (keyOrUrl == null || keyOrUrl.isEmpty()) {
            return "";
        }
        if (keyOrUrl.startsWith("http://") || keyOrUrl.startsWith("https://")) {
            return keyOrUrl;
        }
        return CDN + (keyOrUrl.startsWith("/") ? keyOrUrl.substring(1) : keyOrUrl);
    }

    /** The logged-in user of a request (HTTP Basic username:token), or null. */
    private User viewer(Req r) {
        String user = null;
        String token = null;
        String auth = r.header("authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String plain = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int c = plain.indexOf(':');
                if (c >= 0) {
                    user = plain.substring(0, c);
                    token = plain.substring(c + 1);
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        if (token == null) {
            return null;
        }
        String uid = tokens.get(token);
        User u = uid == null ? null : users.get(uid);
        if (u == null || !u.username.equals(user)) {
            return null;
        }
        return u;
    }

    private User me(Req r) {
        User u = viewer(r);
        if (u == null) {
            throw new Err(NO_LOGIN, "请登录后再操作");
        }
        return u;
    }

    private User user(String uid) {
        User u = users.get(uid == null ? "" : uid.trim());
        if (u == null) {
            throw new Err(1004, "用户不存在");
        }
        return u;
    }

    /** The user named by "userid", else the logged-in user. */
    private User subject(Req r) {
        String uid = opt(r, "userid");
        return uid.isEmpty() ? me(r) : user(uid);
    }

    private Mag mag(String mid) {
        Mag m = mags.get(mid == null ? "" : mid.trim());
        if (m == null || m.deleted) {
            throw new Err(1004, "微杂志不存在");
        }
        return m;
    }

    private Mag visible(Mag m, User viewer) {
        if (!m.published && (viewer == null || !viewer.uid.equals(m.owner))) {
            throw new Err(1004, "微杂志不存在");
        }
        return m;
    }

    private String avatar(User u) {
        return u.avatar.isEmpty() ? CDN + "default_avatar.png" : u.avatar;
    }

    private Map<String, Object> brief(User u) {
        return Json.obj("uid", u.uid, "nick", u.nick, "avatar", avatar(u));
    }

    private List<Mag> published() {
        List<Mag> out = new ArrayList<Mag>();
        for (Mag m : mags.values()) {
            if (m.published && !m.deleted) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparingLong(Mag::shown).reversed());
        return out;
    }

    private List<Mag> publishedBy(String uid) {
        List<Mag> out = new ArrayList<Mag>();
        for (Mag m : published()) {
            if (m.owner.equals(uid)) {
                out.add(m);
            }
        }
        return out;
    }

    private static int count(List<Link> links, String to) {
        int n = 0;
        for (Link l : links) {
            if (l.to.equals(to)) {
                n++;
            }
        }
        return n;
    }

    private static Link find(List<Link> links, String from, String to) {
        for (Link l : links) {
            if (l.from.equals(from) && l.to.equals(to)) {
                return l;
            }
        }
        return null;
    }

    private int commentCount(String mid) {
        int n = 0;
        for (Comment c : comments) {
            if (c.mid.equals(mid)) {
                n++;
            }
        }
        return n;
    }

    private boolean follows(String a, String b) {
        return find(follows, a, b) != null;
    }

    private int fans(String uid) {
        return count(follows, uid);
    }

    private int focusCount(String uid) {
        int n = 0;
        for (Link l : follows) {
            if (l.from.equals(uid)) {
                n++;
            }
        }
        return n;
    }

    static String click(Mag m) {
        return API + "pages/user_" + m.kind + ".html?mid=" + m.mid;
    }

    static String oldClick(Mag m) {
        return API + "pages/" + m.mid + "/magazine.html";
    }

    /** A magazine as the list screens read it. */
    private Map<String, Object> item(Mag m) {
        User a = users.get(m.owner);
        Map<String, Object> o = Json.obj("mid", m.mid, "click", click(m), "title", m.title, "cover", m.cover,
                "date", fmt(m.shown()), "browse", m.browse, "like", count(likes, m.mid),
                "comment", commentCount(m.mid));
        o.put("uid", a.uid);
        o.put("nick", a.nick);
        o.put("avatar", avatar(a));
        return o;
    }

    private int score(Mag m) {
        return m.browse + 5 * count(likes, m.mid) + 3 * commentCount(m.mid) + 2 * count(favorites, m.mid);
    }

    // =====================================================================================
    // Accounts
    // =====================================================================================

    /** Makes an account (register calls and the seed). */
    User register(String forcedUid, String mobile, String password, String nick, String deviceid) {
        User u = new User();
        if (forcedUid != null && !forcedUid.isEmpty()) {
            if (users.containsKey(forcedUid)) {
                throw new Err(1007, "用户已存在");
            }
            u.uid = forcedUid;
        } else {
            long max = Long.parseLong(OFFICIAL);
            for (String id : users.keySet()) {
                try {
                    max = Math.max(max, Long.parseLong(id));
                } catch (NumberFormatException ignored) {
                    // not numeric
                }
            }
            u.uid = String.valueOf(max + 1);
        }
        u.mobile = mobile == null ? "" : mobile;
        u.username = u.mobile.isEmpty() ? "u" + u.uid : u.mobile;
        u.password = password == null ? "" : password;
        u.nick = nick == null || nick.isEmpty() ? "用户" + u.uid.substring(Math.max(0, u.uid.length() - 4)) : nick;
        u.deviceid = deviceid == null ? "" : deviceid;
        u.created = now();
        if (!u.mobile.isEmpty()) {
            u.sns.put("40", u.mobile);
            u.main = "40";
        }
        users.put(u.uid, u);
        return u;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private User bySns(String type, String snsId) {
        for (User u : users.values()) {
            if (snsId.equals(u.sns.get(type))) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> loginData(User u, boolean fresh) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) {
            t.append(String.format("%02x", x));
        }
        tokens.put(t.toString(), u.uid);
        Map<String, Object> profile = Json.obj("userid", u.uid, "username", u.username, "avatar", avatar(u),
                "nick", u.nick, "signature", u.signature, "sex", u.sex, "type", u.type);
        return Json.obj("result", "ok", "profile", profile, "auth_token", t.toString(), "image_base", CDN,
                "new_register", fresh ? "1" : "0");
    }

    private void checkCode(String mobile, String function, String code) {
        String want = codes.get(mobile + "/" + function);
        if (want == null || !want.equals(code)) {
            throw new Err(1006, "验证码错误");
        }
        codes.remove(mobile + "/" + function);
    }

    String code(String mobile, String function) {
        synchronized (this) {
            return codes.get(mobile + "/" + function);
        }
    }

    private Object loginMobile(Req r) {
        String mobile = need(r, "mobile", "请输入手机号");
        String password = need(r, "password", "请输入密码");
        User u = byMobile(mobile);
        if (u == null) {
            throw new Err(1004, "该手机号未注册");
        }
        if (!u.password.equals(password)) {
            throw new Err(1002, "密码错误");
        }
        return loginData(u, false);
    }

    private Object registerMobile(Req r) {
        String mobile = need(r, "mobile", "请输入手机号");
        String password = need(r, "password", "请输入密码");
        String code = need(r, "identifying", "请输入验证码");
        if (byMobile(mobile) != null) {
            throw new Err(1007, "该手机号已注册");
        }
        checkCode(mobile, "10", code);
        User u = register(null, mobile, password, opt(r, "nick"), opt(r, "deviceid"));
        return loginData(u, true);
    }

    private Object sns(Req r, boolean mayCreate) {
        String snsId = need(r, "sns_id", "缺少第三方账号");
        String type = need(r, "type", "缺少第三方类型");
        User u = bySns(type, snsId);
        boolean fresh = false;
        if (u == null) {
            if (!mayCreate) {
                throw new Err(1004, "该账号未注册");
            }
            u = register(null, null, null, opt(r, "nick"), opt(r, "deviceid"));
            u.sns.put(type, snsId);
            u.main = type;
            if (!opt(r, "avatar").isEmpty()) {
                u.avatar = url(opt(r, "avatar"));
            }
            String sex = opt(r, "sex");
            if (sex.equals("10") || sex.equals("20") || sex.equals("30")) {
                u.sex = sex;
            }
            fresh = true;
        }
        return loginData(u, fresh);
    }

    private Object logout(Req r) {
        User u = me(r);
        String auth = r.header("authorization");
        String plain = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        tokens.remove(plain.substring(plain.indexOf(':') + 1));
        return ok(u.uid);
    }

    private Object status(Req r) {
        User u = viewer(r);
        if (u == null) {
            String uid = tokens.get(opt(r, "token"));
            User byToken = uid == null ? null : users.get(uid);
            if (byToken != null && byToken.username.equals(opt(r, "username"))) {
                u = byToken;
            }
        }
        if (u == null) {
            throw new Err(NO_LOGIN, "登录已失效，请重新登录");
        }
        return Json.obj("result", "ok", "txt_msg", u.uid);
    }

    private Object verify(Req r) {
        String mobile = need(r, "mobile", "请输入手机号");
        String function = need(r, "function", "缺少验证类型");
        if (!mobile.matches("\\d{5,15}")) {
            throw new Err(1001, "手机号格式不正确");
        }
        User owner = byMobile(mobile);
        if (function.equals("10") && owner != null) {
            throw new Err(1007, "该手机号已注册");
        }
        if (function.equals("30") && owner == null) {
            throw new Err(1004, "该手机号未注册");
        }
        if (function.equals("20") && owner != null) {
            throw new Err(1007, "该手机号已绑定其他账号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "/" + function, code);
        System.err.println("[standin] verification code for " + mobile + " (function " + function + "): " + code);
        return ok("验证码已发送到您手机");
    }

    private Object changeMobile(Req r) {
        User u = me(r);
        String mobile = need(r, "new_mobile", "请输入手机号");
        String code = need(r, "identifying", "请输入验证码");
        User other = byMobile(mobile);
        if (other != null && other != u) {
            throw new Err(1007, "该手机号已绑定其他账号");
        }
        checkCode(mobile, "20", code);
        u.mobile = mobile;
        u.sns.put("40", mobile);
        if (!opt(r, "new_password").isEmpty()) {
            u.password = opt(r, "new_password");
        }
        return ok(mobile);
    }

    private Object retrievePassword(Req r) {
        String mobile = need(r, "mobile", "请输入手机号");
        String password = need(r, "password", "请输入新密码");
        String code = need(r, "identifying", "请输入验证码");
        User u = byMobile(mobile);
        if (u == null) {
            throw new Err(1004, "该手机号未注册");
        }
        checkCode(mobile, "30", code);
        u.password = password;
        return ok("密码已重置");
    }

    private Object resetPassword(Req r) {
        User u = me(r);
        String current = opt(r, "current_password");
        String fresh = need(r, "new_password", "请输入新密码");
        if (!u.password.isEmpty() && !u.password.equals(current)) {
            throw new Err(1002, "当前密码错误");
        }
        u.password = fresh;
        return ok("密码已修改");
    }

    private Object snsBindings(Req r) {
        User u = me(r);
        List<Object> rows = new ArrayList<Object>();
        for (String type : new String[] {"10", "20", "30", "40"}) {
            String id = u.sns.get(type);
            // bind -1: the main account (SocialActivity: "主账号不能解绑定")
            rows.add(Json.obj("type", Integer.parseInt(type), "bind", type.equals(u.main) ? -1 : id == null ? 0 : 1,
                    "sns_id", id == null ? "" : id));
        }
        return list(rows);
    }

    private Object bindSns(Req r) {
        User u = me(r);
        String type = need(r, "type", "缺少第三方类型");
        String action = opt(r, "action");
        if ("1".equals(action)) {
            if (type.equals(u.main)) {
                throw new Err(1005, "主账号不能解绑定");
            }
            u.sns.remove(type);
            return ok("已解除绑定");
        }
        String snsId = need(r, "sns_id", "缺少第三方账号");
        User other = bySns(type, snsId);
        if (other != null && other != u) {
            throw new Err(1007, "该账号已绑定其他用户");
        }
        u.sns.put(type, snsId);
        return ok("绑定成功");
    }

    private Object profile(Req r) {
        User viewer = viewer(r);
        User u = subject(r);
        String relation = viewer == null ? "30" : viewer == u ? "40" : follows(viewer.uid, u.uid) ? "10" : "20";
        Map<String, Object> basic = Json.obj("frmuid", viewer == null ? "" : viewer.uid, "requid", u.uid,
                "relation", relation, "type", num(u.type, 10));
        Map<String, Object> user = Json.obj("nick", u.nick, "signature", u.signature, "sex", num(u.sex, 30),
                "fans", fans(u.uid), "focus", focusCount(u.uid), "avatar", avatar(u), "background", url(u.background));
        List<Object> works = new ArrayList<Object>();
        for (Mag m : publishedBy(u.uid)) {
            works.add(item(m));
        }
        Map<String, Object> out = Json.obj("basic", basic, "user", user);
        if ("20".equals(u.type)) {
            List<Object> fanRows = new ArrayList<Object>();
            for (Link l : newestFirst(follows)) {
                if (l.to.equals(u.uid) && fanRows.size() < 8) {
                    User f = users.get(l.from);
                    fanRows.add(Json.obj("uid", f.uid, "avatar", avatar(f)));
                }
            }
            out.put("qiye", Json.obj("name", u.nick, "signature", u.signature, "avatar", avatar(u),
                    "background", url(u.background), "detail", u.detail, "fans", fans(u.uid),
                    "click", API + "pages/business.html?uid=" + u.uid, "focus", fanRows));
        }
        out.put("magazine", works);
        return out;
    }

    /** profile/update.json (and the seed's users): nick, avatar, signature, sex, background. */
    Object updateProfile(User u, Map<String, String> p) {
        String nick = p.get("nick");
        if (nick != null) {
            nick = nick.trim();
            if (nick.isEmpty() || nick.codePointCount(0, nick.length()) > 16) {
                throw new Err(1001, "昵称长度为1-16个字");
            }
            u.nick = nick;
        }
        if (p.get("avatar") != null && !p.get("avatar").trim().isEmpty()) {
            u.avatar = url(p.get("avatar").trim());
        }
        if (p.get("signature") != null) {
            u.signature = p.get("signature");
        }
        String sex = p.get("sex");
        if (sex != null && (sex.equals("10") || sex.equals("20") || sex.equals("30"))) {
            u.sex = sex;
        }
        if (p.get("background") != null && !p.get("background").trim().isEmpty()) {
            u.background = url(p.get("background").trim());
        }
        return ok("修改成功");
    }

    private Object feedback(Req r) {
        User u = viewer(r);
        String text = need(r, "feedback", "请输入反馈内容");
        feedback.add(Json.obj("uid", u == null ? "" : u.uid, "feedback", text, "time", fmt(now())));
        return ok("感谢您的反馈");
    }

    // =====================================================================================
    // Magazines
    // =====================================================================================

    @SuppressWarnings("unchecked")
    private Object publish(Req r, String kind, String path) {
        User u = me(r);
        boolean oldClient = !r.p.containsKey("flag");
        String text = need(r, "magazine", "缺少微杂志数据");
        Map<String, Object> json;
        try {
            json = Json.parseObject(text);
        } catch (IllegalArgumentException e) {
            throw new Err(1001, "微杂志数据格式错误");
        }
        String mid = opt(r, "mid");
        if (mid.isEmpty() && oldClient) {
            mid = str(json.get("mid"));
        }
        Mag m;
        if (!mid.isEmpty() && mags.containsKey(mid)) {
            m = mag(mid);
            if (!m.owner.equals(u.uid)) {
                throw new Err(1005, "无权修改该微杂志");
            }
            if (!m.kind.equals(kind)) {
                throw new Err(1001, "微杂志类型不符");
            }
        } else {
            m = new Mag();
            m.kind = kind;
            m.mid = kind + "_" + next();
            m.owner = u.uid;
            m.created = now();
            mags.put(m.mid, m);
        }
        json.put("mid", m.mid);
        if (!(json.get("pages") instanceof List)) {
            json.put("pages", new ArrayList<Object>());
        }
        if (kind.equals("classic")) {
            json.putIfAbsent("cover", "");
            json.putIfAbsent("bgClassic", "");
            if (json.get("cover") == null) {
                json.put("cover", "");
            }
            if (json.get("bgClassic") == null) {
                json.put("bgClassic", "");
            }
            if (oldClient && !json.containsKey("style")) {
                json.put("style", path.substring(path.indexOf('/') + 1, path.indexOf('.')));
            }
        } else {
            for (Object pg : (List<Object>) json.get("pages")) {
                if (pg instanceof Map) {
                    Map<String, Object> page = (Map<String, Object>) pg;
                    for (String k : new String[] {"picture", "paragraph", "shape"}) {
                        if (!(page.get(k) instanceof List)) {
                            page.put(k, new ArrayList<Object>());
                        }
                    }
                }
            }
        }
        m.json = json;
        m.updated = now();
        m.style = str(json.get("style"));
        m.title = str(json.get("title"));
        Object cover = json.get("cover");
        if (cover instanceof Map && ((Map<String, Object>) cover).get("img") instanceof Map) {
            m.cover = url(str(((Map<String, Object>) ((Map<String, Object>) cover).get("img")).get("url")));
        } else if (cover instanceof String) {
            m.cover = url((String) cover);
        } else {
            m.cover = "";
        }
        if (m.cover.isEmpty()) {
            m.cover = firstPicture(json);
        }
        m.tags = new ArrayList<String>();
        if (json.get("tag") instanceof List) {
            for (Object t : (List<Object>) json.get("tag")) {
                String tag = str(t).trim();
                if (!tag.isEmpty() && !m.tags.contains(tag)) {
                    m.tags.add(tag);
                }
            }
        }
        m.aids = new ArrayList<String>();
        if (json.get("activity") instanceof List) {
            for (Object a : (List<Object>) json.get("activity")) {
                String aid = a instanceof Map ? str(((Map<String, Object>) a).get("aid")) : str(a);
                if (acts.containsKey(aid) && !m.aids.contains(aid)) {
                    m.aids.add(aid);
                }
            }
        }
        if (oldClient || "1".equals(opt(r, "flag"))) {
            if (!m.published) {
                m.publishedAt = now();
            }
            m.published = true;
        } else {
            m.published = false;
            m.publishedAt = 0;
        }
        String link = oldClient ? oldClick(m) : click(m);
        return Json.obj("result", "ok", "mid", m.mid, "url", link, "txt_msg", link);
    }

    @SuppressWarnings("unchecked")
    private String firstPicture(Map<String, Object> json) {
        if (!(json.get("pages") instanceof List)) {
            return "";
        }
        for (Object pg : (List<Object>) json.get("pages")) {
            if (!(pg instanceof Map)) {
                continue;
            }
            Map<String, Object> page = (Map<String, Object>) pg;
            if (!str(page.get("url")).isEmpty()) {
                return url(str(page.get("url")));
            }
            if (page.get("picture") instanceof List) {
                for (Object pic : (List<Object>) page.get("picture")) {
                    if (pic instanceof Map && !str(((Map<String, Object>) pic).get("url")).isEmpty()) {
                        return url(str(((Map<String, Object>) pic).get("url")));
                    }
                }
            }
            if (!str(page.get("bgimage")).isEmpty()) {
                return url(str(page.get("bgimage")));
            }
        }
        return "";
    }

    private Object detail(Req r) {
        Mag m = visible(mag(need(r, "mid", "缺少微杂志id")), viewer(r));
        return m.json;
    }

    private Object drafts(Req r) {
        User u = me(r);
        List<Mag> mine = new ArrayList<Mag>();
        for (Mag m : mags.values()) {
            if (!m.deleted && !m.published && m.owner.equals(u.uid)) {
                mine.add(m);
            }
        }
        mine.sort(Comparator.comparingLong((Mag m) -> m.updated).reversed());
        List<Object> rows = new ArrayList<Object>();
        for (Mag m : page(r, mine)) {
            rows.add(Json.obj("mid", m.mid, "title", m.title, "cover", m.cover, "date", fmt(m.updated),
                    "click", click(m), "style", m.kind));
        }
        return list(rows);
    }

    private Object deleteDraft(Req r) {
        User u = me(r);
        Mag m = mag(need(r, "mid", "缺少微杂志id"));
        if (!m.owner.equals(u.uid)) {
            throw new Err(1005, "无权删除");
        }
        m.deleted = true;
        return ok("删除成功");
    }

    private Object deleteMagazines(Req r) {
        User u = me(r);
        String mids = need(r, "mids", "缺少微杂志id");
        List<Mag> hit = new ArrayList<Mag>();
        for (String mid : mids.split(",")) {
            if (mid.trim().isEmpty()) {
                continue;
            }
            Mag m = mag(mid);
            if (!m.owner.equals(u.uid)) {
                throw new Err(1005, "无权删除");
            }
            hit.add(m);
        }
        for (Mag m : hit) {
            m.deleted = true;
            for (Album a : albums.values()) {
                a.mids.remove(m.mid);
            }
        }
        return ok("删除成功");
    }

    private Object action(Req r) {
        User u = me(r);
        Mag m = mag(need(r, "mid", "缺少微杂志id"));
        return Json.obj("liked", find(likes, u.uid, m.mid) != null ? 1 : 0,
                "favorited", find(favorites, u.uid, m.mid) != null ? 1 : 0);
    }

    private List<Comment> commentsOf(String mid) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.mid.equals(mid)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((Comment c) -> c.time).reversed());
        return out;
    }

    private Map<String, Object> commentRow(Comment c) {
        User a = users.get(c.uid);
        User at = c.atid.isEmpty() ? null : users.get(c.atid);
        return Json.obj("pid", String.valueOf(c.pid), "uid", a.uid, "nick", a.nick, "avatar", avatar(a),
                "date", fmt(c.time), "comment", c.text, "atid", at == null ? "" : at.uid,
                "atnick", at == null ? "" : at.nick, "atpos", at == null ? "" : c.atpos);
    }

    private static <T> List<T> firstPage(List<T> all, int p) {
        int from = (Math.max(1, p) - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private Object info(Req r) {
        User viewer = viewer(r);
        Mag m = visible(mag(need(r, "mid", "缺少微杂志id")), viewer);
        User a = users.get(m.owner);
        Map<String, Object> magazine = Json.obj("mid", m.mid, "title", m.title, "cover", m.cover, "click", click(m),
                "uid", a.uid, "nick", a.nick, "avatar", avatar(a), "browse", m.browse,
                "like", String.valueOf(count(likes, m.mid)), "comment", commentCount(m.mid),
                "favorite", count(favorites, m.mid), "date", fmt(m.shown()));
        List<Object> likeRows = new ArrayList<Object>();
        for (Link l : newestFirst(likes)) {
            if (l.to.equals(m.mid)) {
                User f = users.get(l.from);
                // nick and focused too: CommentThumbListActivity lists these rows with follow buttons
                likeRows.add(Json.obj("uid", f.uid, "avatar", avatar(f), "nick", f.nick,
                        "focused", viewer != null && follows(viewer.uid, f.uid) ? "1" : "0"));
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Comment c : firstPage(commentsOf(m.mid), 1)) {
            rows.add(commentRow(c));
        }
        return Json.obj("magazine", magazine, "likes", likeRows, "comments", rows);
    }

    private Object moreComments(Req r) {
        Mag m = mag(need(r, "mid", "缺少微杂志id"));
        int p = num(opt(r, "page"), 2);
        List<Object> rows = new ArrayList<Object>();
        for (Comment c : firstPage(commentsOf(m.mid), p)) {
            rows.add(commentRow(c));
        }
        return Json.obj("page", String.valueOf(p), "list", rows);
    }

    private Object addComment(Req r) {
        User u = me(r);
        Mag m = visible(mag(need(r, "mid", "缺少微杂志id")), u);
        String text = opt(r, "comment");
        String atid = opt(r, "atid");
        if (text.isEmpty() && atid.isEmpty()) {
            throw new Err(1001, "评论内容不能为空");
        }
        if (text.length() > 500) {
            throw new Err(1001, "评论内容过长");
        }
        Comment c = new Comment();
        c.pid = next();
        c.mid = m.mid;
        c.uid = u.uid;
        c.text = text;
        if (!atid.isEmpty() && users.containsKey(atid)) {
            c.atid = atid;
            c.atpos = String.valueOf(Math.max(0, Math.min(num(opt(r, "atpos"), 0), text.length())));
        }
        c.time = now();
        comments.add(c);
        return ok(c.pid);
    }

    private Link link(List<Link> links, String from, String to) {
        Link l = new Link();
        l.id = next();
        l.from = from;
        l.to = to;
        l.time = now();
        links.add(l);
        return l;
    }

    private static List<Link> newestFirst(List<Link> links) {
        List<Link> out = new ArrayList<Link>(links);
        out.sort(Comparator.comparingLong((Link l) -> l.time).reversed());
        return out;
    }

    private Object like(Req r, boolean add) {
        User u = me(r);
        Mag m = visible(mag(need(r, "mid", "缺少微杂志id")), u);
        Link l = find(likes, u.uid, m.mid);
        if (add && l == null) {
            link(likes, u.uid, m.mid);
        } else if (!add && l != null) {
            likes.remove(l);
        }
        return ok(count(likes, m.mid));
    }

    private Object moreLikes(Req r) {
        User viewer = viewer(r);
        Mag m = mag(need(r, "mid", "缺少微杂志id"));
        int p = num(opt(r, "page"), 1);
        List<Link> all = new ArrayList<Link>();
        for (Link l : newestFirst(likes)) {
            if (l.to.equals(m.mid)) {
                all.add(l);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Link l : firstPage(all, p)) {
            User f = users.get(l.from);
            rows.add(Json.obj("uid", f.uid, "nick", f.nick, "avatar", avatar(f),
                    "focused", viewer != null && follows(viewer.uid, f.uid) ? "1" : "0"));
        }
        return Json.obj("page", String.valueOf(p), "list", rows);
    }

    private Object favorite(Req r, boolean add) {
        User u = me(r);
        String mid = need(r, "mid", "缺少微杂志id");
        Link l = find(favorites, u.uid, mid);
        if (add) {
            Mag m = visible(mag(mid), u);
            if (l == null) {
                link(favorites, u.uid, m.mid);
            }
        } else if (l != null) {
            favorites.remove(l);
        }
        return ok(count(favorites, mid));
    }

    private Object complaint(Req r) {
        User u = viewer(r);
        Mag m = mag(need(r, "mid", "缺少微杂志id"));
        complaints.add(Json.obj("mid", m.mid, "uid", u == null ? "" : u.uid, "item", opt(r, "item"),
                "detail", opt(r, "detail"), "mobile", opt(r, "mobile"), "time", fmt(now())));
        return ok("举报已提交，我们会尽快处理");
    }

    private Object userMagazines(Req r) {
        User u = subject(r);
        List<Object> rows = new ArrayList<Object>();
        for (Mag m : page(r, publishedBy(u.uid))) {
            rows.add(item(m));
        }
        return list(rows);
    }

    private Object userFavorites(Req r) {
        User u = subject(r);
        List<Object> rows = new ArrayList<Object>();
        List<Mag> favs = new ArrayList<Mag>();
        for (Link l : newestFirst(favorites)) {
            Mag m = mags.get(l.to);
            if (l.from.equals(u.uid) && m != null && !m.deleted && m.published) {
                favs.add(m);
            }
        }
        for (Mag m : page(r, favs)) {
            rows.add(item(m));
        }
        return list(rows);
    }

    // =====================================================================================
    // Editor: fontpng, templates, music, resources, tags
    // =====================================================================================

    private Object fontpng(Req r) {
        String txt = need(r, "txt", "请输入文字");
        Media.Text t = Media.text(txt, opt(r, "font"), num(opt(r, "size"), 32), opt(r, "color"),
                num(opt(r, "degree"), 0), num(opt(r, "align"), 0), num(opt(r, "rowmax"), 0));
        String key = "fontpng_" + hash(t.png).replace("-", "").replace("_", "").substring(0, 20) + ".png";
        store(key, t.png, "image/png", null);
        return Json.obj("txt", txt, "png", CDN + key, "width", t.width, "height", t.height);
    }

    /** Adds (or, with "deleted":true, removes) a page template; each change raises the version. */
    void template(boolean multi, Map<String, Object> json) {
        String pid = str(json.get("pid"));
        if (pid.isEmpty()) {
            pid = (multi ? "m" : "s") + next();
        }
        Tpl t = tpls.get(pid);
        if (t == null) {
            t = new Tpl();
            t.pid = pid;
            tpls.put(pid, t);
        }
        t.multi = multi;
        t.version = ++tplVersion;
        t.deleted = Boolean.TRUE.equals(json.get("deleted"));
        json.remove("deleted");
        json.put("pid", pid);
        if (multi && str(json.get("click")).isEmpty()) {
            json.put("click", API + "pages/template_dynamic.html?pid=" + pid);
        }
        json.put("version", String.valueOf(t.version));
        t.json = json;
    }

    private Object templates(Req r, boolean multi) {
        long since = num(opt(r, "version"), 0);
        List<Object> rows = new ArrayList<Object>();
        List<String> deleted = new ArrayList<String>();
        long version = 0;
        for (Tpl t : tpls.values()) {
            if (t.multi != multi) {
                continue;
            }
            version = Math.max(version, t.version);
            if (t.version <= since) {
                continue;
            }
            if (t.deleted) {
                deleted.add(t.pid);
            } else {
                rows.add(t.json);
            }
        }
        return Json.obj("version", String.valueOf(Math.max(version, since)), "deleted", String.join(",", deleted),
                multi ? "multis" : "pages", rows);
    }

    private Object music() {
        List<Object> groups = new ArrayList<Object>();
        for (Map.Entry<String, List<Map<String, Object>>> e : music.entrySet()) {
            groups.add(Json.obj("c", e.getKey(), "l", e.getValue()));
        }
        return Json.obj("base", CDN, "list", groups);
    }

    private Object resourcesReply() {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.putAll(resources);
        return out;
    }

    private List<Object> hotTags(int max) {
        Map<String, Integer> n = tagCounts();
        List<String> tags = new ArrayList<String>(n.keySet());
        tags.sort((a, b) -> n.get(b) - n.get(a));
        List<Object> out = new ArrayList<Object>();
        for (String t : tags) {
            if (out.size() < max) {
                out.add(t);
            }
        }
        return out;
    }

    private Map<String, Integer> tagCounts() {
        Map<String, Integer> n = new LinkedHashMap<String, Integer>();
        List<Mag> all = published();
        Collections.reverse(all);
        for (Mag m : all) {
            for (String t : m.tags) {
                n.merge(t, 1, Integer::sum);
            }
        }
        return n;
    }

    private List<Object> openActivities() {
        List<Object> out = new ArrayList<Object>();
        long t = System.currentTimeMillis();
        for (Act a : activitiesNewestFirst()) {
            if (a.end == 0 || a.end > t) {
                out.add(Json.obj("aid", a.aid, "name", a.subject));
            }
        }
        return out;
    }

    // =====================================================================================
    // Square
    // =====================================================================================

    private Object hot(Req r) {
        List<Mag> all = published();
        all.sort(Comparator.comparingInt(this::score).reversed());
        List<Mag> pg = page(r, all);
        int base = (Math.max(1, num(opt(r, "page"), 1)) - 1) * PAGE_SIZE;
        int[] pattern = {10, 21, 22, 20, 20};
        List<Object> rows = new ArrayList<Object>();
        for (int k = 0; k < pg.size(); k++) {
            Map<String, Object> o = item(pg.get(k));
            int type = pattern[k % pattern.length];
            if (type != 10 && (k % pattern.length) % 2 == 1 && k == pg.size() - 1) {
                type = 10;
            }
            o.put("type", type);
            o.put("seq", base + k + 1);
            rows.add(o);
        }
        return list(rows);
    }

    private Object ranking(Req r) {
        List<Mag> all = published();
        all.sort((a, b) -> {
            int d = count(likes, b.mid) - count(likes, a.mid);
            return d != 0 ? d : b.browse - a.browse;
        });
        List<Mag> pg = page(r, all);
        int base = (Math.max(1, num(opt(r, "page"), 1)) - 1) * PAGE_SIZE;
        List<Object> rows = new ArrayList<Object>();
        for (int k = 0; k < pg.size(); k++) {
            Map<String, Object> o = item(pg.get(k));
            o.put("seq", base + k + 1);
            rows.add(o);
        }
        return list(rows);
    }

    private List<Object> darenRows() {
        List<User> people = new ArrayList<User>();
        Map<String, Integer> score = new HashMap<String, Integer>();
        for (Mag m : published()) {
            User a = users.get(m.owner);
            if (!"10".equals(a.type)) {
                continue;
            }
            if (!score.containsKey(a.uid)) {
                people.add(a);
            }
            score.merge(a.uid, 1 + count(likes, m.mid) * 2 + commentCount(m.mid), Integer::sum);
        }
        people.sort((a, b) -> score.get(b.uid) - score.get(a.uid));
        List<Object> rows = new ArrayList<Object>();
        for (User u : people) {
            rows.add(Json.obj("uid", u.uid, "signature", u.signature, "nick", u.nick, "avatar", avatar(u)));
        }
        return rows;
    }

    private Object darenNew() {
        List<Object> rows = darenRows();
        if (rows.isEmpty()) {
            throw new Err(1004, "暂无达人");
        }
        return rows.get(0);
    }

    /** Marquee picks (the seed's); the most popular magazines when there are none. */
    void pick(String mid, String type) {
        mag(mid);
        marquee.add(new String[] {mid, type});
    }

    private Object marqueeReply() {
        List<Object> rows = new ArrayList<Object>();
        for (String[] p : marquee) {
            Mag m = mags.get(p[0]);
            if (m != null && !m.deleted && m.published) {
                Map<String, Object> o = item(m);
                o.put("type", num(p[1], 1));
                o.put("seq", rows.size() + 1);
                rows.add(o);
            }
        }
        if (rows.isEmpty()) {
            List<Mag> all = published();
            all.sort(Comparator.comparingInt(this::score).reversed());
            for (Mag m : all.subList(0, Math.min(5, all.size()))) {
                Map<String, Object> o = item(m);
                o.put("type", 1);
                o.put("seq", rows.size() + 1);
                rows.add(o);
            }
        }
        return list(rows);
    }

    private Object themes(Req r) {
        Map<String, Integer> n = tagCounts();
        List<String> tags = new ArrayList<String>(n.keySet());
        tags.sort((a, b) -> n.get(b) - n.get(a));
        int p = Math.max(1, num(opt(r, "page"), 1));
        int per = 3;
        List<Object> rows = new ArrayList<Object>();
        for (int k = (p - 1) * per; k < Math.min(tags.size(), p * per); k++) {
            String tag = tags.get(k);
            int shown = 0;
            for (Mag m : published()) {
                if (m.tags.contains(tag) && shown < 4) {
                    Map<String, Object> o = item(m);
                    o.put("page", String.valueOf(p));
                    o.put("tag", tag);
                    o.put("theme", tag);
                    o.put("seq", ++shown);
                    rows.add(o);
                }
            }
        }
        return list(rows);
    }

    private Object themeMore(Req r) {
        String theme = need(r, "theme", "缺少主题");
        List<Mag> all = new ArrayList<Mag>();
        for (Mag m : published()) {
            if (m.tags.contains(theme)) {
                all.add(m);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        int seqNo = 0;
        for (Mag m : page(r, all)) {
            Map<String, Object> o = item(m);
            o.put("tag", theme);
            o.put("theme", theme);
            o.put("seq", ++seqNo);
            o.put("page", opt(r, "page"));
            rows.add(o);
        }
        return list(rows);
    }

    // =====================================================================================
    // Search
    // =====================================================================================

    private static boolean has(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    private Object searchMagazines(Req r) {
        String key = opt(r, "searchkey");
        List<Mag> hit = new ArrayList<Mag>();
        for (Mag m : published()) {
            boolean tagHit = false;
            for (String t : m.tags) {
                tagHit |= has(t, key);
            }
            if (has(m.title, key) || tagHit) {
                hit.add(m);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Mag m : page(r, hit)) {
            rows.add(item(m));
        }
        return list(rows);
    }

    private Object searchAuthors(Req r) {
        String key = opt(r, "searchkey");
        List<User> hit = new ArrayList<User>();
        for (User u : users.values()) {
            if (!key.isEmpty() && (has(u.nick, key) || u.uid.equals(key) || u.mobile.equals(key))) {
                hit.add(u);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (User u : page(r, hit)) {
            rows.add(Json.obj("uid", u.uid, "nick", u.nick, "type", num(u.type, 10), "avatar", avatar(u),
                    "signature", u.signature));
        }
        return list(rows);
    }

    private Object searchThemes(Req r) {
        String key = opt(r, "searchkey");
        Map<String, Integer> n = tagCounts();
        List<Object> rows = new ArrayList<Object>();
        List<String> hit = new ArrayList<String>();
        for (String t : n.keySet()) {
            if (has(t, key)) {
                hit.add(t);
            }
        }
        for (String t : page(r, hit)) {
            rows.add(Json.obj("name", t, "sums", n.get(t)));
        }
        return list(rows);
    }

    private Object searchActivities(Req r) {
        String key = opt(r, "searchkey");
        List<Act> hit = new ArrayList<Act>();
        for (Act a : activitiesNewestFirst()) {
            if (has(a.subject, key) || has(a.tag, key)) {
                hit.add(a);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Act a : page(r, hit)) {
            rows.add(Json.obj("aid", a.aid, "name", a.subject, "cover", url(a.cover)));
        }
        return list(rows);
    }

    private Object searchTag(Req r) {
        String key = opt(r, "searchkey");
        List<Mag> hit = new ArrayList<Mag>();
        for (Mag m : published()) {
            if (m.tags.contains(key)) {
                hit.add(m);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Mag m : page(r, hit)) {
            rows.add(item(m));
        }
        return list(rows);
    }

    // =====================================================================================
    // House notices
    // =====================================================================================

    /** Adds an official notice (the seed). */
    void notice(Map<String, Object> json) {
        Notice n = new Notice();
        n.id = String.valueOf(next());
        n.type = str(json.getOrDefault("type", "10"));
        n.mid = str(json.get("mid"));
        n.url = str(json.get("url"));
        n.description = str(json.get("description"));
        n.cover = str(json.get("cover"));
        if (json.containsKey("userid")) {
            n.userid = str(json.get("userid"));
        }
        user(n.userid);
        if (n.type.equals("10")) {
            mag(n.mid);
        } else if (n.url.isEmpty()) {
            n.url = API + "pages/notice.html?id=" + n.id;
        }
        n.time = now();
        notices.add(n);
    }

    private Object noticeList(Req r) {
        List<Notice> all = new ArrayList<Notice>(notices);
        all.sort(Comparator.comparingLong((Notice n) -> n.time).reversed());
        List<Object> rows = new ArrayList<Object>();
        for (Notice n : page(r, all)) {
            User poster = users.get(n.userid);
            Mag m = n.mid.isEmpty() ? null : mags.get(n.mid);
            boolean live = m != null && !m.deleted;
            rows.add(Json.obj("id", n.id, "type", n.type, "mid", n.mid,
                    "click", n.type.equals("10") && live ? click(m) : n.url,
                    "cover", !n.cover.isEmpty() ? url(n.cover) : live ? m.cover : "",
                    "description", n.description, "userid", poster.uid, "nick", poster.nick,
                    "avatar", avatar(poster), "post_time", fmt(n.time),
                    "comment", live ? commentCount(m.mid) : 0, "like", live ? count(likes, m.mid) : 0));
        }
        return list(rows);
    }

    // =====================================================================================
    // Activities
    // =====================================================================================

    /** Adds an activity (the seed): subject, cover, background, date, awards, tag, partake, sponsor, weburl, end. */
    Act activity(Map<String, Object> json) {
        Act a = new Act();
        a.aid = json.containsKey("aid") ? str(json.get("aid")) : String.valueOf(next());
        a.subject = str(json.get("subject"));
        a.cover = str(json.get("cover"));
        a.background = str(json.get("background"));
        a.date = str(json.get("date"));
        a.awards = str(json.get("awards"));
        a.tag = str(json.get("tag"));
        a.partake = json.containsKey("partake") ? str(json.get("partake"))
                : "发布微杂志时选择本活动，并添加主题“" + a.tag + "”";
        if (json.containsKey("sponsor")) {
            a.sponsor = str(json.get("sponsor"));
        }
        user(a.sponsor);
        a.weburl = str(json.get("weburl"));
        if (!str(json.get("end")).isEmpty()) {
            try {
                a.end = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(str(json.get("end"))).getTime()
                        + 24L * 3600 * 1000 - 1;
            } catch (ParseException e) {
                throw new IllegalArgumentException("bad end date " + json.get("end"));
            }
        }
        a.created = now();
        acts.put(a.aid, a);
        return a;
    }

    private List<Act> activitiesNewestFirst() {
        List<Act> out = new ArrayList<Act>(acts.values());
        out.sort(Comparator.comparingLong((Act a) -> a.created).reversed());
        return out;
    }

    private Act act(String aid) {
        Act a = acts.get(aid == null ? "" : aid.trim());
        if (a == null) {
            throw new Err(1004, "活动不存在");
        }
        return a;
    }

    private List<Mag> entries(Act a, boolean hottest) {
        List<Mag> out = new ArrayList<Mag>();
        for (Mag m : published()) {
            if (m.aids.contains(a.aid)) {
                out.add(m);
            }
        }
        if (hottest) {
            out.sort(Comparator.comparingInt(this::score).reversed());
        }
        return out;
    }

    private Map<String, Object> entryRow(Mag m) {
        return Json.obj("mid", m.mid, "click", click(m), "title", m.title, "cover", m.cover, "browse", m.browse);
    }

    private Object activityDetail(Req r) {
        Act a = act(need(r, "activityid", "缺少活动id"));
        List<Mag> all = entries(a, false);
        // total: people taking part; today: people whose first entry is from today
        Map<String, Long> first = new HashMap<String, Long>();
        for (Mag m : all) {
            first.merge(m.owner, m.publishedAt, Math::min);
        }
        int today = 0;
        String day = fmt(System.currentTimeMillis()).substring(0, 10);
        for (long t : first.values()) {
            if (fmt(t).startsWith(day)) {
                today++;
            }
        }
        User sponsor = users.get(a.sponsor);
        Map<String, Object> activity = Json.obj("activityid", a.aid, "subject", a.subject,
                "background", url(a.background), "date", a.date, "partake", a.partake, "awards", a.awards,
                "total", first.size(), "tag", a.tag, "today", today,
                "mid", API + "pages/activity.html?aid=" + a.aid, "qiyeid", sponsor.uid, "qiye", sponsor.nick,
                "cover", url(a.cover), "weburl", a.weburl);
        List<Object> hot = new ArrayList<Object>();
        for (Mag m : firstPage(entries(a, true), 1)) {
            hot.add(entryRow(m));
        }
        List<Object> last = new ArrayList<Object>();
        for (Mag m : firstPage(all, 1)) {
            last.add(entryRow(m));
        }
        return Json.obj("activity", activity, "hot", hot, "last", last);
    }

    private Object activityMore(Req r, boolean hottest) {
        Act a = act(need(r, "activityid", "缺少活动id"));
        List<Object> rows = new ArrayList<Object>();
        for (Mag m : page(r, entries(a, hottest))) {
            rows.add(entryRow(m));
        }
        return list(rows);
    }

    /** Activity posts by the people the user follows, newest first. */
    private List<Mag> activityPosts(User u) {
        List<Mag> out = new ArrayList<Mag>();
        for (Mag m : published()) {
            if (!m.aids.isEmpty() && follows(u.uid, m.owner)) {
                out.add(m);
            }
        }
        return out;
    }

    private Object activityStatus(Req r) {
        User u = me(r);
        List<Object> rows = new ArrayList<Object>();
        for (Mag m : page(r, activityPosts(u))) {
            Act a = acts.get(m.aids.get(0));
            Map<String, Object> o = item(m);
            o.put("activity", a.subject);
            o.put("aid", a.aid);
            o.put("share_date", fmt(m.publishedAt));
            rows.add(o);
        }
        return list(rows);
    }

    private Object activityNew(Req r) {
        User u = me(r);
        int n = 0;
        for (Mag m : activityPosts(u)) {
            if (m.publishedAt > u.activityCheck) {
                n++;
            }
        }
        u.activityCheck = now();
        return Json.obj("result", "ok", "txt_msg", n);
    }

    private Object userActivities(Req r) {
        User u = subject(r);
        List<Act> mine = new ArrayList<Act>();
        for (Act a : activitiesNewestFirst()) {
            if (a.sponsor.equals(u.uid)) {
                mine.add(a);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        long t = System.currentTimeMillis();
        for (Act a : page(r, mine)) {
            rows.add(Json.obj("activityid", a.aid, "cover", url(a.cover),
                    "status", a.end != 0 && a.end < t ? "已结束" : "进行中", "total", entries(a, false).size(),
                    "subject", a.subject));
        }
        return list(rows);
    }

    // =====================================================================================
    // Social: feeds, follows, recommendations, SNS friends
    // =====================================================================================

    private List<Mag> feedMags(User u) {
        List<Mag> out = new ArrayList<Mag>();
        for (Mag m : published()) {
            if (follows(u.uid, m.owner)) {
                out.add(m);
            }
        }
        return out;
    }

    private Object feeds(Req r) {
        User u = me(r);
        List<Object> rows = new ArrayList<Object>();
        for (Mag m : page(r, feedMags(u))) {
            User a = users.get(m.owner);
            rows.add(Json.obj("mid", m.mid, "type", 10, "click", click(m), "title", m.title, "cover", m.cover,
                    "date", fmt(m.shown()), "browse", m.browse, "like", count(likes, m.mid),
                    "comment", commentCount(m.mid), "share_date", fmt(m.publishedAt),
                    "author", brief(a), "focus", brief(a)));
        }
        return list(rows);
    }

    private Object feedsNew(Req r) {
        User u = me(r);
        int n = 0;
        for (Mag m : feedMags(u)) {
            if (m.publishedAt > u.feedCheck) {
                n++;
            }
        }
        u.feedCheck = now();
        return Json.obj("result", "ok", "txt_msg", n);
    }

    /** Follows or unfollows (focus/add.json, focus/delete.json, and the seed). */
    private Object focus(Req r, boolean add) {
        User u = me(r);
        String ids = need(r, "userids", "缺少用户id");
        String relation = "0";
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            User other = user(id);
            if (other == u) {
                if (ids.contains(",")) {
                    continue;
                }
                throw new Err(1001, "不能关注自己");
            }
            Link l = find(follows, u.uid, other.uid);
            if (add && l == null) {
                link(follows, u.uid, other.uid);
            } else if (!add && l != null) {
                follows.remove(l);
            }
            relation = add ? (follows(other.uid, u.uid) ? "20" : "10") : "0";
        }
        return ok(relation);
    }

    private Map<String, Object> recommendRow(User me, User u, int type, String snsNick) {
        return Json.obj("userid", u.uid, "nick", u.nick, "avatar", avatar(u), "type", type,
                "sns_nick", snsNick, "relation", follows(me.uid, u.uid) ? 1 : 0,
                "status", follows(me.uid, u.uid) ? "10" : "0");
    }

    private Object recommend(Req r) {
        User u = me(r);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Set<String> seen = new HashSet<String>();
        seen.add(u.uid);
        User official = users.get(OFFICIAL);
        if (official != null && !follows(u.uid, OFFICIAL)) {
            rows.add(recommendRow(u, official, 50, ""));
            seen.add(OFFICIAL);
        }
        for (Map<String, Object> f : u.snsFriends) {
            User friend = bySns("20", str(f.get("snsid")));
            if (friend != null && seen.add(friend.uid) && !follows(u.uid, friend.uid)) {
                rows.add(recommendRow(u, friend, 30, str(f.get("nick"))));
            }
        }
        List<User> others = new ArrayList<User>(users.values());
        others.sort((a, b) -> fans(b.uid) - fans(a.uid));
        for (User o : others) {
            if (seen.add(o.uid) && !follows(u.uid, o.uid)) {
                rows.add(recommendRow(u, o, "20".equals(o.type) ? 50 : 40, ""));
            }
        }
        return list(page(r, rows));
    }

    private Object focusList(Req r) {
        User u = subject(r);
        List<Object> rows = new ArrayList<Object>();
        List<Link> mine = new ArrayList<Link>();
        for (Link l : newestFirst(follows)) {
            if (l.from.equals(u.uid)) {
                mine.add(l);
            }
        }
        for (Link l : page(r, mine)) {
            User o = users.get(l.to);
            rows.add(Json.obj("userid", o.uid, "status", follows(o.uid, u.uid) ? "20" : "10", "nick", o.nick,
                    "avatar", avatar(o), "create_time", fmt(l.time), "signature", o.signature));
        }
        return list(rows);
    }

    private Object fansList(Req r) {
        User u = subject(r);
        List<Object> rows = new ArrayList<Object>();
        List<Link> mine = new ArrayList<Link>();
        for (Link l : newestFirst(follows)) {
            if (l.to.equals(u.uid)) {
                mine.add(l);
            }
        }
        for (Link l : page(r, mine)) {
            User o = users.get(l.from);
            rows.add(Json.obj("userid", o.uid, "status", follows(u.uid, o.uid) ? "20" : "0", "nick", o.nick,
                    "avatar", avatar(o), "create_time", fmt(l.time), "signature", o.signature));
        }
        return list(rows);
    }

    private Object sinaPair(Req r) {
        User u = me(r);
        List<Map<String, Object>> withAccount = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> invite = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : u.snsFriends) {
            User friend = bySns("20", str(f.get("snsid")));
            int ret = 0;
            if (friend != null && follows(u.uid, friend.uid)) {
                ret = follows(friend.uid, u.uid) ? 2 : 1;
            }
            Map<String, Object> row = Json.obj("bravilin_account", friend == null ? "" : friend.uid,
                    "weibo_id", str(f.get("snsid")), "avatarURL", str(f.get("avatar")), "avatar", str(f.get("avatar")),
                    "nickname", str(f.get("nick")), "ret", ret);
            (friend == null ? invite : withAccount).add(row);
        }
        withAccount.addAll(invite);
        return list(page(r, withAccount));
    }

    @SuppressWarnings("unchecked")
    private Object snsUpload(Req r) {
        User u = me(r);
        String platform = opt(r, "platform");
        Map<String, Object> data;
        try {
            data = Json.parseObject(need(r, "import_data", "缺少好友数据"));
        } catch (IllegalArgumentException e) {
            throw new Err(1001, "好友数据格式错误");
        }
        u.snsFriends.removeIf(f -> platform.equals(str(f.get("platform"))));
        if (data.get("list") instanceof List) {
            for (Object o : (List<Object>) data.get("list")) {
                if (o instanceof Map) {
                    Map<String, Object> f = (Map<String, Object>) o;
                    u.snsFriends.add(Json.obj("snsid", str(f.get("snsid")), "nick", str(f.get("nick")),
                            "avatar", str(f.get("avatar")), "platform", platform));
                }
            }
        }
        return ok(u.snsFriends.size());
    }

    // =====================================================================================
    // Notifications
    // =====================================================================================

    private List<Comment> commentsForMe(User u) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : comments) {
            Mag m = mags.get(c.mid);
            if (m == null || m.deleted || c.uid.equals(u.uid)) {
                continue;
            }
            if (m.owner.equals(u.uid) || c.atid.equals(u.uid)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((Comment c) -> c.time).reversed());
        return out;
    }

    private List<Link> likesForMe(User u) {
        List<Link> out = new ArrayList<Link>();
        for (Link l : newestFirst(likes)) {
            Mag m = mags.get(l.to);
            if (m != null && !m.deleted && m.owner.equals(u.uid) && !l.from.equals(u.uid)) {
                out.add(l);
            }
        }
        return out;
    }

    private List<Link> fansOf(User u) {
        List<Link> out = new ArrayList<Link>();
        for (Link l : newestFirst(follows)) {
            if (l.to.equals(u.uid)) {
                out.add(l);
            }
        }
        return out;
    }

    private int unreadMessages(User u) {
        int n = 0;
        for (Msg m : msgs) {
            if (m.to.equals(u.uid) && !m.read && !m.deletedFor.contains(u.uid)) {
                n++;
            }
        }
        return n;
    }

    private int[] unread(User u) {
        int fans = 0;
        for (Link l : fansOf(u)) {
            fans += l.time > u.cleared[0] ? 1 : 0;
        }
        int cs = 0;
        for (Comment c : commentsForMe(u)) {
            cs += c.time > u.cleared[1] ? 1 : 0;
        }
        int ls = 0;
        for (Link l : likesForMe(u)) {
            ls += l.time > u.cleared[2] ? 1 : 0;
        }
        return new int[] {fans, cs, ls, unreadMessages(u)};
    }

    private Object polling(Req r) {
        User u = me(r);
        long since = 0;
        try {
            since = Long.parseLong(opt(r, "last_time"));
        } catch (NumberFormatException ignored) {
            // first poll: everything counts
        }
        boolean activity = false;
        for (Act a : acts.values()) {
            activity |= a.created > since;
        }
        for (Mag m : activityPosts(u)) {
            activity |= m.publishedAt > since;
        }
        boolean feed = false;
        for (Mag m : feedMags(u)) {
            feed |= m.publishedAt > since;
        }
        int[] n = unread(u);
        return Json.obj("activity_flag", activity ? "1" : "0", "feed_flag", feed ? "1" : "0",
                "message_flag", n[3] > 0 ? "1" : "0", "notify_flag", n[0] + n[1] + n[2] > 0 ? "1" : "0",
                "last_time", now());
    }

    private Object counts(Req r) {
        int[] n = unread(me(r));
        return Json.obj("fans", n[0], "comments", n[1], "likes", n[2], "messages", n[3]);
    }

    private Object clear(Req r) {
        User u = me(r);
        String function = need(r, "function", "缺少类型");
        int idx = function.equals("10") ? 0 : function.equals("20") ? 1 : function.equals("30") ? 2 : -1;
        if (idx < 0) {
            throw new Err(1001, "类型错误");
        }
        u.cleared[idx] = now();
        return ok(function);
    }

    private Object newFriends(Req r) {
        User u = me(r);
        List<Object> rows = new ArrayList<Object>();
        for (Link l : page(r, fansOf(u))) {
            User o = users.get(l.from);
            rows.add(Json.obj("userid", o.uid, "status", follows(u.uid, o.uid) ? "20" : "10", "nick", o.nick,
                    "avatar", avatar(o), "create_time", fmt(l.time)));
        }
        return list(rows);
    }

    private Object myComments(Req r) {
        User u = me(r);
        List<Object> rows = new ArrayList<Object>();
        for (Comment c : page(r, commentsForMe(u))) {
            Mag m = mags.get(c.mid);
            User a = users.get(c.uid);
            User at = c.atid.isEmpty() ? null : users.get(c.atid);
            rows.add(Json.obj("pid", String.valueOf(c.pid), "mid", m.mid, "userid", a.uid, "toid", m.owner,
                    "atid", c.atid, "atnick", at == null ? "" : at.nick, "atpos", c.atpos, "avatar", avatar(a),
                    "comment", c.text, "create_time", fmt(c.time), "title", m.title, "cover", m.cover,
                    "nick", a.nick, "click", click(m)));
        }
        return list(rows);
    }

    private Object myLikes(Req r) {
        User u = me(r);
        List<Object> rows = new ArrayList<Object>();
        for (Link l : page(r, likesForMe(u))) {
            Mag m = mags.get(l.to);
            User a = users.get(l.from);
            rows.add(Json.obj("pid", String.valueOf(l.id), "mid", m.mid, "userid", a.uid,
                    "create_time", fmt(l.time), "title", m.title, "cover", m.cover, "nick", a.nick,
                    "avatar", avatar(a), "click", click(m)));
        }
        return list(rows);
    }

    // =====================================================================================
    // Private messages
    // =====================================================================================

    private boolean visibleTo(Msg m, String uid) {
        return (m.from.equals(uid) || m.to.equals(uid)) && !m.deletedFor.contains(uid);
    }

    private Map<String, Object> chatItem(Msg m) {
        return Json.obj("pid", m.pid, "fromid", m.from, "toid", m.to, "content", m.content,
                "create_time", fmt(m.time));
    }

    private Object sessions(Req r) {
        User u = me(r);
        Map<String, Msg> latest = new LinkedHashMap<String, Msg>();
        Map<String, Integer> unread = new HashMap<String, Integer>();
        for (Msg m : msgs) {
            if (!visibleTo(m, u.uid)) {
                continue;
            }
            String partner = m.from.equals(u.uid) ? m.to : m.from;
            latest.put(partner, m);
            if (m.to.equals(u.uid) && !m.read) {
                unread.merge(partner, 1, Integer::sum);
            }
        }
        List<Msg> rowsMsgs = new ArrayList<Msg>(latest.values());
        rowsMsgs.sort(Comparator.comparingLong((Msg m) -> m.pid).reversed());
        List<Object> rows = new ArrayList<Object>();
        for (Msg m : page(r, rowsMsgs)) {
            String partner = m.from.equals(u.uid) ? m.to : m.from;
            // type: direction of the latest message; flag_receive "0" = the conversation has unread messages
            boolean received = m.to.equals(u.uid);
            rows.add(Json.obj("msgid", String.valueOf(m.pid), "content", m.content, "create_time", fmt(m.time),
                    "type", received ? "receive" : "send",
                    "flag_receive", received && unread.containsKey(partner) ? "0" : "1",
                    "unread", unread.getOrDefault(partner, 0), "user", brief(users.get(partner))));
        }
        return list(rows);
    }

    private Object chatDetail(Req r) {
        User u = me(r);
        User other = user(need(r, "userid", "缺少对方id"));
        String pidText = opt(r, "pid");
        boolean older = "0".equals(opt(r, "direction"));
        List<Msg> conv = new ArrayList<Msg>();
        for (Msg m : msgs) {
            if (visibleTo(m, u.uid) && (m.from.equals(other.uid) || m.to.equals(other.uid))) {
                conv.add(m);
            }
        }
        List<Msg> chosen = new ArrayList<Msg>();
        if (pidText.isEmpty()) {
            chosen.addAll(conv.subList(Math.max(0, conv.size() - 20), conv.size()));
        } else {
            long pid = Long.parseLong(pidText.trim());
            List<Msg> side = new ArrayList<Msg>();
            for (Msg m : conv) {
                if (older ? m.pid < pid : m.pid > pid) {
                    side.add(m);
                }
            }
            chosen.addAll(older ? side.subList(Math.max(0, side.size() - 20), side.size())
                    : side.subList(0, Math.min(20, side.size())));
        }
        Collections.reverse(chosen);
        List<Object> rows = new ArrayList<Object>();
        for (Msg m : chosen) {
            rows.add(chatItem(m));
        }
        // opening the conversation reads all of it (the session list's unread flag)
        for (Msg m : conv) {
            if (m.to.equals(u.uid)) {
                m.read = true;
            }
        }
        boolean mine = follows(u.uid, other.uid);
        String relation = mine && follows(other.uid, u.uid) ? "50" : mine ? "10" : "20";
        return Json.obj("relation", relation, "self", brief(u), "user", brief(other), "list", rows);
    }

    private Object newChat(Req r) {
        User u = me(r);
        User other = user(need(r, "userid", "缺少对方id"));
        long pid = 0;
        try {
            pid = Long.parseLong(opt(r, "pid"));
        } catch (NumberFormatException ignored) {
            // all of them
        }
        List<Object> rows = new ArrayList<Object>();
        for (int k = msgs.size() - 1; k >= 0; k--) {
            Msg m = msgs.get(k);
            if (m.from.equals(other.uid) && m.to.equals(u.uid) && m.pid > pid && !m.deletedFor.contains(u.uid)) {
                m.read = true;
                rows.add(Json.obj("pid", m.pid, "content", m.content, "create_time", fmt(m.time)));
            }
        }
        return rows;
    }

    private Object send(Req r) {
        User u = me(r);
        User other = user(need(r, "toid", "缺少对方id"));
        String content = opt(r, "content");
        if (content.isEmpty()) {
            throw new Err(1001, "消息内容不能为空");
        }
        if (content.length() > 500) {
            throw new Err(1001, "消息内容不能超过500字");
        }
        if (other == u) {
            throw new Err(1001, "不能给自己发私信");
        }
        Msg m = new Msg();
        m.pid = next();
        m.from = u.uid;
        m.to = other.uid;
        m.content = content;
        m.time = now();
        msgs.add(m);
        return chatItem(m);
    }

    private Object deleteMessages(Req r) {
        User u = me(r);
        String msgid = opt(r, "msgid");
        String userid = opt(r, "userid");
        int n = 0;
        for (Msg m : msgs) {
            if (!visibleTo(m, u.uid)) {
                continue;
            }
            boolean hit = !msgid.isEmpty() ? String.valueOf(m.pid).equals(msgid)
                    : !userid.isEmpty() && (m.from.equals(userid) || m.to.equals(userid));
            if (hit) {
                m.deletedFor.add(u.uid);
                m.read = m.read || m.to.equals(u.uid);
                n++;
            }
        }
        if (msgid.isEmpty() && userid.isEmpty()) {
            throw new Err(1001, "缺少消息id");
        }
        return ok(n);
    }

    // =====================================================================================
    // Albums
    // =====================================================================================

    private Album album(User owner, String albumid) {
        Album a = albums.get(albumid == null ? "" : albumid.trim());
        if (a == null) {
            throw new Err(1004, "专辑不存在");
        }
        if (owner != null && !a.owner.equals(owner.uid)) {
            throw new Err(1005, "无权操作该专辑");
        }
        return a;
    }

    private List<Mag> albumMags(Album a) {
        List<Mag> out = new ArrayList<Mag>();
        for (String mid : a.mids) {
            Mag m = mags.get(mid);
            if (m != null && !m.deleted && m.published) {
                out.add(m);
            }
        }
        return out;
    }

    private Object userAlbums(Req r) {
        User u = subject(r);
        List<Album> mine = new ArrayList<Album>();
        for (Album a : albums.values()) {
            if (a.owner.equals(u.uid)) {
                mine.add(a);
            }
        }
        Collections.reverse(mine);
        List<Object> rows = new ArrayList<Object>();
        for (Album a : page(r, mine)) {
            List<Mag> in = albumMags(a);
            List<Object> covers = new ArrayList<Object>();
            for (Mag m : in) {
                if (covers.size() < 4) {
                    covers.add(m.cover);
                }
            }
            rows.add(Json.obj("albumid", a.albumid, "album", a.name, "count", in.size(),
                    "create_time", fmt(a.created), "list", covers));
        }
        return list(rows);
    }

    private Object addAlbum(Req r) {
        User u = me(r);
        String name = need(r, "name", "请输入专辑名称");
        Album a = new Album();
        a.albumid = String.valueOf(next());
        a.owner = u.uid;
        a.name = name;
        a.created = now();
        albums.put(a.albumid, a);
        return ok(a.albumid);
    }

    private Object updateAlbum(Req r) {
        User u = me(r);
        Album a = album(u, need(r, "albumid", "缺少专辑id"));
        a.name = need(r, "name", "请输入专辑名称");
        return ok(a.name);
    }

    private Object deleteAlbum(Req r) {
        User u = me(r);
        Album a = album(u, need(r, "albumid", "缺少专辑id"));
        albums.remove(a.albumid);
        return ok(a.albumid);
    }

    private Object albumMagazines(Req r) {
        Album a = album(null, need(r, "albumid", "缺少专辑id"));
        List<Object> rows = new ArrayList<Object>();
        for (Mag m : page(r, albumMags(a))) {
            rows.add(item(m));
        }
        return list(rows);
    }

    private Object albumAddMagazines(Req r) {
        User u = me(r);
        Album a = album(u, need(r, "albumid", "缺少专辑id"));
        List<String> add = new ArrayList<String>();
        for (String mid : need(r, "mids", "缺少微杂志id").split(",")) {
            if (!mid.trim().isEmpty()) {
                Mag m = visible(mag(mid), u);
                if (!a.mids.contains(m.mid) && !add.contains(m.mid)) {
                    add.add(m.mid);
                }
            }
        }
        a.mids.addAll(add);
        return ok(a.mids.size());
    }

    private Object albumDelMagazines(Req r) {
        User u = me(r);
        Album a = album(u, need(r, "albumid", "缺少专辑id"));
        for (String mid : need(r, "mids", "缺少微杂志id").split(",")) {
            a.mids.remove(mid.trim());
        }
        return ok(a.mids.size());
    }

    // =====================================================================================
    // Upload, object store, CDN
    // =====================================================================================

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hash(byte[] data) {
        try {
            return b64(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The upload token: "ak:sign:urlsafe_base64(policy)" with scope and deadline (seconds). Handed
     * without a session too (an SNS sign-in uploads the avatar before it registers); a session that
     * is no longer valid is refused.
     */
    private Object uploadToken(Req r) {
        User u = viewer(r);
        if (u == null && r.header("authorization") != null) {
            throw new Err(NO_LOGIN, "请登录后再操作");
        }
        int expire = 3600;
        String policy = Json.write(Json.obj("scope", BUCKET, "deadline", System.currentTimeMillis() / 1000 + expire,
                "uid", u == null ? "" : u.uid, "function", opt(r, "function")));
        String encoded = b64(policy.getBytes(StandardCharsets.UTF_8));
        String token = ACCESS_KEY + ":" + b64(hmac(encoded)) + ":" + encoded;
        return Json.obj("token", token, "expire", expire, "base", CDN);
    }

    /** The uid a valid upload token was made for, or null. */
    private String checkUploadToken(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.trim().split(":");
        // Qiniu also enforces the policy's scope (a bare bucket allows only new keys, bucket:key
        // allows overwriting that key); this stub checks only the access key, the signature and
        // the deadline.
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(b64(hmac(parts[2])))) {
            return null;
        }
        try {
            Map<String, Object> policy = Json.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]),
                    StandardCharsets.UTF_8));
            long deadline = ((Number) policy.get("deadline")).longValue();
            if (deadline < System.currentTimeMillis() / 1000) {
                return null;
            }
            return str(policy.get("uid"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Resp uploadReply(int status, String reason, Object json) {
        Resp resp = Resp.json(Json.write(json)).status(status, reason);
        byte[] id = new byte[12];
        random.nextBytes(id);
        resp.headers.put("X-Reqid", b64(id).replace("=", ""));
        return resp;
    }

    /** The cloud upload service: multipart token, key, file. */
    private Resp upload(Req r) {
        String uid = checkUploadToken(r.p.get("token"));
        if (uid == null) {
            return uploadReply(401, "Unauthorized", Json.obj("error", "bad token"));
        }
        Main.Part file = r.parts.get("file");
        if (file.data == null || file.data.length == 0) {
            return uploadReply(400, "Bad Request", Json.obj("error", "file is empty"));
        }
        // Qiniu names a key-less upload by its own etag (qetag), which differs from this plain
        // url-safe Base64 SHA-1, so such keys and the returned hash won't match the service's.
        String h = hash(file.data);
        String key = r.p.get("key");
        if (key == null || key.isEmpty()) {
            key = h;
        }
        Obj old = objects.get(key);
        if (old != null && !java.util.Arrays.equals(old.data, file.data)) {
            return uploadReply(614, "Conflict", Json.obj("error", "file exists"));
        }
        String type = Media.contentType(key);
        if (type.equals("application/octet-stream") && file.type != null) {
            type = file.type;
        }
        store(key, file.data, type, uid);
        return uploadReply(200, "OK", Json.obj("hash", h, "key", key));
    }

    /** Puts an object into the store the CDN serves (uploads, fontpng, the seed's media). */
    void store(String key, byte[] data, String type, String owner) {
        Obj o = new Obj();
        o.data = data;
        o.type = type == null ? Media.contentType(key) : type;
        o.owner = owner;
        objects.put(key, o);
    }

    private Resp cdn(String path) {
        String key = Main.Forms.decode(path.replace("+", "%2B"));
        Obj o = objects.get(key);
        if (o == null) {
            return Resp.of("text/plain;charset=utf-8", ("no such object: " + key).getBytes(StandardCharsets.UTF_8))
                    .status(404, "Not Found");
        }
        return Resp.of(o.type, o.data);
    }

    // =====================================================================================
    // System: version, legacy sync, pages
    // =====================================================================================

    void version(String version, String downloadKey, String note, String picture, String front) {
        latestVersion = version;
        versionDownload = downloadKey;
        versionNote = note;
        launcherPicture = picture;
        launcherFront = front;
    }

    /** Offers a newer app version with the same launcher pictures; its package is made as the seed's is. */
    synchronized void newVersion(String version, String note) {
        String key = "bravilin_" + version + ".apk";
        store(key, Media.apk(version, note), null, null);
        version(version, key, note, launcherPicture, launcherFront);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? num(x[k], 0) : 0;
            int q = k < y.length ? num(y[k], 0) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private Object versionUpdate(Req r) {
        String client = opt(r, "version");
        Map<String, Object> version = new LinkedHashMap<String, Object>();
        if (!latestVersion.isEmpty() && (client.isEmpty() || compareVersions(latestVersion, client) > 0)) {
            version.put("version", latestVersion);
            version.put("download", url(versionDownload));
            version.put("release_note", versionNote);
        }
        return Json.obj("version", version, "launcher",
                Json.obj("picture", url(launcherPicture), "front", url(launcherFront)));
    }

    private Object ezshareUpgrade(Req r) {
        User u = me(r);
        String url = need(r, "url", "缺少地址");
        if (!u.synced.contains(url)) {
            u.synced.add(url);
        }
        return ok(u.synced.size());
    }

    private Object weiboUpgrade(Req r) {
        User u = me(r);
        need(r, "userid", "缺少账号");
        legacyTokens.put(need(r, "token", "缺少令牌"), u.uid);
        return ok("同步成功");
    }

    private String isCollected(Req r) {
        String uid = legacyTokens.get(opt(r, "token"));
        return uid != null && find(favorites, uid, opt(r, "mid")) != null ? "true" : "false";
    }

    /** A fixed page of the house (seed): help, recommend, device help, agreements. */
    void page(String path, String title, String html) {
        pages.put(Main.normalise(path), new String[] {title, html});
    }

    private static String shell(String title, String head, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + Media.esc(title) + "</title><style>body{font-family:sans-serif;margin:0;padding:12px;}"
                + "img{max-width:100%;} .meta{color:#888;font-size:12px;} a{color:#0070c0;}</style>" + head
                + "</head><body>" + body + "</body></html>";
    }

    private Resp page(Req r, String path) {
        String[] fixed = pages.get(path);
        if (fixed != null) {
            return Resp.html(shell(fixed[0], "", "<h2>" + Media.esc(fixed[0]) + "</h2>" + fixed[1]));
        }
        if (path.equals("pages/user_classic.html") || path.equals("pages/user_dynamic.html")) {
            return magazinePage(r.p.get("mid"));
        }
        if (path.startsWith("pages/") && path.endsWith("/magazine.html")) {
            return magazinePage(path.substring(6, path.length() - "/magazine.html".length()));
        }
        if (path.startsWith("pages/") && (path.endsWith("/cover.png") || path.endsWith(".jpg"))) {
            String mid = path.substring(6, path.lastIndexOf('/'));
            Mag m = mags.get(mid);
            if (m == null || m.deleted) {
                return null;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            String pic = m.cover;
            if (name.matches("\\d+\\.jpg")) {
                List<String> all = pictures(m);
                int k = Integer.parseInt(name.substring(0, name.length() - 4)) - 1;
                pic = k >= 0 && k < all.size() ? all.get(k) : "";
            }
            if (pic.startsWith(CDN)) {
                return cdn(pic.substring(CDN.length()));
            }
            return null;
        }
        if (path.equals("pages/activity.html") || path.equals("pages/join.html")) {
            return activityPage(r.p.get("aid"), path.equals("pages/join.html") ? r.p.get("uid") : null);
        }
        if (path.equals("pages/template_dynamic.html")) {
            return templatePage(r.p.get("pid"));
        }
        if (path.equals("pages/business.html")) {
            return businessPage(r.p.get("uid"));
        }
        if (path.equals("pages/notice.html")) {
            for (Notice n : notices) {
                if (n.id.equals(r.p.get("id"))) {
                    return Resp.html(shell("公告", "", "<h2>公告</h2><p class=\"meta\">" + fmt(n.time) + "</p><p>"
                            + Media.esc(n.description) + "</p>"));
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<String> pictures(Mag m) {
        List<String> out = new ArrayList<String>();
        for (Object pg : (List<Object>) m.json.get("pages")) {
            if (!(pg instanceof Map)) {
                continue;
            }
            Map<String, Object> page = (Map<String, Object>) pg;
            if (!str(page.get("url")).isEmpty()) {
                out.add(url(str(page.get("url"))));
            }
            if (page.get("picture") instanceof List) {
                for (Object pic : (List<Object>) page.get("picture")) {
                    if (pic instanceof Map && !str(((Map<String, Object>) pic).get("url")).isEmpty()) {
                        out.add(url(str(((Map<String, Object>) pic).get("url"))));
                    }
                }
            }
        }
        return out;
    }

    private static final String PAGE_SCRIPT = "<script>"
            + "function $(s){var n=document.querySelectorAll(s),o={length:n.length};"
            + "for(var i=0;i<n.length;i++)o[i]=n[i];o.size=function(){return n.length;};"
            + "o.eq=function(i){return{attr:function(a){return n[i].getAttribute(a);}};};return o;}"
            + "function setCommentStatus(kind,state,count){var e=document.getElementById(kind+'_count');"
            + "if(e){e.innerHTML=count;e.className=state==1?'on':'';}}"
            + "function audioInit(){var a=document.getElementById('bg_music');if(a&&a.getAttribute('src')){"
            + "try{if(a.paused){a.play();}else{a.pause();}}catch(e){}}}"
            + "function getcontent(){try{window.content.shareclick(document.title,"
            + "document.getElementById('desc').innerText);}catch(e){}}"
            + "function openAuthor(uid,t){try{window.homepage.homepageOpen(uid,t);}catch(e){}}"
            + "window.onload=function(){/*onload*/try{window.bravilin.bravilinOnload();}catch(e){}};"
            + "</script><style>.on{color:#c00000;font-weight:bold;}"
            + ".m-page{position:relative;width:640px;height:1008px;overflow:hidden;margin:0 auto 12px;"
            + "transform-origin:0 0;}.m-page>div{position:absolute;}.m-img img{width:100%;height:100%;}"
            + ".page-content{margin-bottom:12px;}</style>";

    @SuppressWarnings("unchecked")
    private Resp magazinePage(String mid) {
        Mag m = mid == null ? null : mags.get(mid);
        if (m == null || m.deleted) {
            return Resp.html(shell("微杂志不存在", "", "<p>微杂志不存在或已删除</p>"));
        }
        m.browse++;
        User a = users.get(m.owner);
        StringBuilder b = new StringBuilder();
        b.append("<h2>").append(Media.esc(m.title)).append("</h2><p class=\"meta\"><a href=\"javascript:openAuthor('")
                .append(a.uid).append("',").append("20".equals(a.type) ? 1 : 0).append(")\">")
                .append(Media.esc(a.nick)).append("</a> · ").append(fmt(m.shown())).append("</p>");
        String music = url(str(m.json.get("bgMusic")));
        b.append("<audio id=\"bg_music\" loop").append(music.isEmpty() ? "" : " src=\"" + Media.esc(music) + "\"")
                .append("></audio>");
        StringBuilder desc = new StringBuilder();
        if (m.kind.equals("classic")) {
            Object cover = m.json.get("cover");
            if (cover instanceof Map && ((Map<String, Object>) cover).get("img") instanceof Map) {
                Map<String, Object> img = (Map<String, Object>) ((Map<String, Object>) cover).get("img");
                b.append("<div class=\"page-content cover\"><img src=\"").append(Media.esc(url(str(img.get("url")))))
                        .append("\"><p>").append(Media.esc(str(img.get("description")))).append("</p></div>");
                desc.append(str(img.get("description")));
            }
            for (Object pg : (List<Object>) m.json.get("pages")) {
                if (pg instanceof Map) {
                    Map<String, Object> page = (Map<String, Object>) pg;
                    b.append("<div class=\"page-content\">");
                    if (!str(page.get("url")).isEmpty()) {
                        b.append("<img src=\"").append(Media.esc(url(str(page.get("url"))))).append("\">");
                    }
                    b.append("<p>").append(Media.esc(str(page.get("description")))).append("</p></div>");
                }
            }
            b.append("<p>").append(Media.esc(str(m.json.get("end")))).append("</p>");
        } else {
            dynamicPages(b, m.json.get("pages"), desc);
        }
        b.append("<div id=\"desc\" style=\"display:none\">").append(Media.esc(desc.toString().trim())).append("</div>");
        b.append("<p class=\"meta\">浏览 ").append(m.browse).append(" · 赞 <span id=\"like_count\">")
                .append(count(likes, m.mid)).append("</span> · 评论 <span id=\"comment_count\">")
                .append(commentCount(m.mid)).append("</span> · 收藏 <span id=\"favorite_count\">")
                .append(count(favorites, m.mid)).append("</span></p>");
        if (!m.tags.isEmpty()) {
            b.append("<p class=\"meta\">主题: ").append(Media.esc(String.join(" ", m.tags))).append("</p>");
        }
        // the counts (as numbers) and the cover, handed to the app's bridges once the page is loaded
        String onload = "try{window.likeAndCommentCounts.setLikeAndCommentCounts(" + count(likes, m.mid) + ","
                + commentCount(m.mid) + "," + count(favorites, m.mid) + ");}catch(e){}"
                + "try{window.setcover.setCover('" + m.cover.replace("\\", "\\\\").replace("'", "\\'") + "');}catch(e){}";
        return Resp.html(shell(m.title, PAGE_SCRIPT.replace("/*onload*/", onload), b.toString()));
    }

    /** The pages of a dynamic magazine or a multi-page template, laid out on the 640x1008 page. */
    private void dynamicPages(StringBuilder b, Object pageList, StringBuilder desc) {
        for (Map<String, Object> page : maps(pageList)) {
            b.append("<div class=\"m-page\" style=\"background-color:").append(cssColor(str(page.get("bgcolor"))));
            if (!str(page.get("bgimage")).isEmpty()) {
                b.append(";background-image:url('").append(Media.esc(url(str(page.get("bgimage")))))
                        .append("');background-size:cover");
            }
            b.append("\">");
            for (Map<String, Object> s : maps(page.get("shape"))) {
                b.append("<div class=\"m-shape\" style=\"").append(box(s.get("x1"), s.get("y1"), s.get("w"), s.get("h")))
                        .append("background-color:").append(cssColor(str(s.get("color"))))
                        .append(";border-radius:").append(num(str(s.get("r")), 0)).append("px\"></div>");
            }
            for (Map<String, Object> p : maps(page.get("picture"))) {
                b.append("<div class=\"m-img\" style=\"").append(box(p.get("x1"), p.get("y1"), p.get("w"), p.get("h")))
                        .append("transform:rotate(").append(num(str(p.get("degree")), 0)).append("deg)\"><img src=\"")
                        .append(Media.esc(url(str(p.get("url"))))).append("\"></div>");
            }
            for (Map<String, Object> t : maps(page.get("paragraph"))) {
                b.append("<div class=\"m-txt\" style=\"").append(box(t.get("x"), t.get("y"), t.get("w"), t.get("h")))
                        .append("\">");
                if (!str(t.get("url1")).isEmpty()) {
                    b.append("<img class=\"line\" src=\"").append(Media.esc(url(str(t.get("url1"))))).append("\">");
                } else {
                    b.append("<span style=\"color:").append(cssColor(str(t.get("color")))).append(";font-size:")
                            .append(Math.max(8, num(str(t.get("size")), 24))).append("px\">")
                            .append(Media.esc(str(t.get("txt"))).replace("\n", "<br>")).append("</span>");
                }
                b.append("</div>");
                desc.append(str(t.get("txt"))).append(' ');
            }
            b.append("</div>");
        }
    }

    private Resp templatePage(String pid) {
        Tpl t = pid == null ? null : tpls.get(pid);
        if (t == null || t.deleted || !t.multi) {
            return Resp.html(shell("模板不存在", "", "<p>模板不存在</p>"));
        }
        StringBuilder b = new StringBuilder("<h2>" + Media.esc(str(t.json.get("title"))) + "</h2>");
        String music = url(str(t.json.get("bgmusic")));
        b.append("<audio id=\"bg_music\" loop").append(music.isEmpty() ? "" : " src=\"" + Media.esc(music) + "\"")
                .append("></audio>");
        StringBuilder desc = new StringBuilder();
        dynamicPages(b, t.json.get("pages"), desc);
        b.append("<div id=\"desc\" style=\"display:none\">").append(Media.esc(desc.toString().trim())).append("</div>");
        b.append("<span id=\"like_count\"></span><span id=\"comment_count\"></span><span id=\"favorite_count\"></span>");
        return Resp.html(shell(str(t.json.get("title")), PAGE_SCRIPT, b.toString()));
    }

    private static String cssColor(String c) {
        String h = c.startsWith("#") ? c.substring(1) : c;
        return h.matches("[0-9a-fA-F]{6}") ? "#" + h : "transparent";
    }

    /** Position and size given as fractions of the 640x1008 page (as the editor writes them), in page pixels. */
    private static String box(Object x, Object y, Object w, Object h) {
        return "left:" + px(x, 640) + "px;top:" + px(y, 1008) + "px;width:" + px(w, 640) + "px;height:"
                + px(h, 1008) + "px;";
    }

    private static long px(Object fraction, int size) {
        try {
            return Math.round(Double.parseDouble(str(fraction).trim()) * size);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Resp activityPage(String aid, String joiner) {
        Act a = aid == null ? null : acts.get(aid);
        if (a == null) {
            return Resp.html(shell("活动不存在", "", "<p>活动不存在</p>"));
        }
        StringBuilder b = new StringBuilder();
        b.append("<h2>").append(Media.esc(a.subject)).append("</h2>");
        if (!a.background.isEmpty()) {
            b.append("<img src=\"").append(Media.esc(url(a.background))).append("\">");
        }
        b.append("<p class=\"meta\">").append(Media.esc(a.date)).append("</p><p>").append(Media.esc(a.awards))
                .append("</p><p>主题: ").append(Media.esc(a.tag)).append("</p>");
        if (joiner != null) {
            User u = users.get(joiner);
            b.append("<p>").append(u == null ? "请先登录" : Media.esc(u.nick) + "，发布微杂志时选择本活动即可参与")
                    .append("</p>");
        }
        b.append("<ul>");
        for (Mag m : entries(a, false)) {
            b.append("<li><a href=\"").append(Media.esc(click(m))).append("\">").append(Media.esc(m.title))
                    .append("</a> — ").append(Media.esc(users.get(m.owner).nick)).append("</li>");
        }
        b.append("</ul>");
        return Resp.html(shell(a.subject, "", b.toString()));
    }

    private Resp businessPage(String uid) {
        User u = uid == null ? null : users.get(uid);
        if (u == null) {
            return Resp.html(shell("用户不存在", "", "<p>用户不存在</p>"));
        }
        StringBuilder b = new StringBuilder();
        b.append("<img src=\"").append(Media.esc(avatar(u))).append("\" style=\"width:80px\"><h2>")
                .append(Media.esc(u.nick)).append("</h2><p>").append(Media.esc(u.signature)).append("</p><p>")
                .append(Media.esc(u.detail)).append("</p><p class=\"meta\">粉丝 ").append(fans(u.uid)).append("</p><ul>");
        for (Mag m : publishedBy(u.uid)) {
            b.append("<li><a href=\"").append(Media.esc(click(m))).append("\">").append(Media.esc(m.title))
                    .append("</a></li>");
        }
        b.append("</ul>");
        return Resp.html(shell(u.nick, "", b.toString()));
    }

    private String landing() {
        StringBuilder b = new StringBuilder("<h2>微杂志</h2><p>用照片做一本自己的微杂志。</p>");
        if (!versionDownload.isEmpty()) {
            b.append("<p><a href=\"").append(Media.esc(url(versionDownload))).append("\">下载 Android 版 ")
                    .append(Media.esc(latestVersion)).append("</a></p>");
        }
        b.append("<ul>");
        for (Mag m : published()) {
            b.append("<li><a href=\"").append(Media.esc(click(m))).append("\">").append(Media.esc(m.title))
                    .append("</a></li>");
        }
        b.append("</ul>");
        return shell("微杂志", "", b.toString());
    }

    // =====================================================================================
    // Seed
    // =====================================================================================

    /**
     * Applies the seed text: one directive a line ("#" starts a comment). Users, follows,
     * magazines, comments, likes and favourites go through the same methods as the API calls
     * ("call" runs an API path as the current seed user); the rest fills the stores the API reads.
     */
    @SuppressWarnings("unchecked")
    synchronized void loadSeed(String text) {
        User current = null;
        int lineNo = 0;
        List<String> seedMids = new ArrayList<String>();
        for (String raw : text.split("\r?\n")) {
            lineNo++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+", 2);
            String rest = w.length > 1 ? w[1].trim() : "";
            // "@magN": the mid of the seed's N-th published magazine
            for (int k = seedMids.size(); k >= 1; k--) {
                rest = rest.replace("@mag" + k, seedMids.get(k - 1));
            }
            try {
                switch (w[0]) {
                    case "image": {
                        // image <key> <width> <height> <rrggbb> [label]
                        String[] a = rest.split("\\s+", 5);
                        store(a[0], Media.picture(Integer.parseInt(a[1]), Integer.parseInt(a[2]), a[3],
                                a.length > 4 ? a[4] : ""), "image/png", null);
                        break;
                    }
                    case "tone": {
                        // tone <key> <seconds> <hz>
                        String[] a = rest.split("\\s+");
                        store(a[0], Media.wav(Double.parseDouble(a[1]), Double.parseDouble(a[2])), "audio/wav", null);
                        break;
                    }
                    case "user": {
                        Map<String, Object> j = Json.parseObject(rest);
                        User u = register(str(j.get("uid")), str(j.get("mobile")), str(j.get("password")),
                                str(j.get("nick")), "");
                        Map<String, String> p = new HashMap<String, String>();
                        for (String k : new String[] {"avatar", "signature", "sex", "background"}) {
                            if (j.containsKey(k)) {
                                p.put(k, str(j.get(k)));
                            }
                        }
                        updateProfile(u, p);
                        if (j.containsKey("type")) {
                            u.type = str(j.get("type"));
                        }
                        u.detail = str(j.get("detail"));
                        if (j.get("sns") instanceof Map) {
                            for (Map.Entry<String, Object> e : ((Map<String, Object>) j.get("sns")).entrySet()) {
                                u.sns.put(e.getKey(), str(e.getValue()));
                            }
                        }
                        current = u;
                        break;
                    }
                    case "as":
                        current = user(rest);
                        break;
                    case "call": {
                        // call <path> {params}: an API call as the current seed user
                        String[] a = rest.split("\\s+", 2);
                        Req r = new Req();
                        r.method = "POST";
                        r.path = Main.normalise(a[0]);
                        if (a.length > 1) {
                            for (Map.Entry<String, Object> e : Json.parseObject(a[1]).entrySet()) {
                                Object v = e.getValue();
                                r.p.put(e.getKey(), v instanceof Map || v instanceof List ? Json.write(v) : str(v));
                            }
                        }
                        String token = null;
                        if (current != null) {
                            token = str(loginData(current, false).get("auth_token"));
                            String auth = current.username + ":" + token;
                            r.headers.put("authorization", "Basic " + Base64.getEncoder().encodeToString(
                                    auth.getBytes(StandardCharsets.UTF_8)));
                        }
                        Object out;
                        try {
                            out = api(r, r.path);
                        } finally {
                            if (token != null) {
                                tokens.remove(token);
                            }
                        }
                        if (out instanceof Map && ((Map<String, Object>) out).containsKey("error")) {
                            throw new IllegalStateException(str(((Map<String, Object>) out).get("error")));
                        }
                        if (r.path.startsWith("publish/") && out instanceof Map) {
                            seedMids.add(str(((Map<String, Object>) out).get("mid")));
                        }
                        break;
                    }
                    case "activity":
                        activity(Json.parseObject(rest));
                        break;
                    case "single":
                        template(false, Json.parseObject(rest));
                        break;
                    case "multi":
                        template(true, Json.parseObject(rest));
                        break;
                    case "resource": {
                        // resource <group> <name> <value>
                        String[] a = rest.split("\\s+", 3);
                        List<Map<String, Object>> g = resources.get(a[0]);
                        if (g == null) {
                            throw new IllegalArgumentException("unknown resource group " + a[0]);
                        }
                        g.add(Json.obj("n", a[1], "u", a[2].startsWith("@") ? url(a[2].substring(1)) : a[2]));
                        break;
                    }
                    case "music": {
                        // music <group> <name> <key>
                        String[] a = rest.split("\\s+", 3);
                        music.computeIfAbsent(a[0], k -> new ArrayList<Map<String, Object>>())
                                .add(Json.obj("n", a[1], "u", a[2]));
                        break;
                    }
                    case "version": {
                        Map<String, Object> j = Json.parseObject(rest);
                        String key = str(j.get("download"));
                        store(key, Media.apk(str(j.get("version")), str(j.get("release_note"))), null, null);
                        version(str(j.get("version")), key, str(j.get("release_note")), str(j.get("picture")),
                                str(j.get("front")));
                        break;
                    }
                    case "marquee": {
                        String[] a = rest.split("\\s+");
                        pick(a[0], a.length > 1 ? a[1] : "1");
                        break;
                    }
                    case "notice":
                        notice(Json.parseObject(rest));
                        break;
                    case "page": {
                        // page <path> <title> | <html>
                        String[] a = rest.split("\\s+", 2);
                        int bar = a[1].indexOf('|');
                        page(a[0], a[1].substring(0, bar).trim(), a[1].substring(bar + 1).trim());
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("unknown directive " + w[0]);
                }
            } catch (RuntimeException e) {
                throw new IllegalStateException("seed line " + lineNo + ": " + e.getMessage(), e);
            }
        }
    }
}
