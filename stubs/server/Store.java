// Stand-in for the game centre's servers: what the stand-in keeps in memory (accounts and tokens
// it issued, friends, chat messages, forum posts and their messages, system messages, its own
// small game list with strategy pages and files) and the API calls over it. One lock: the
// methods that take requests are synchronized.
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class Store {
    static final String STATIC = "http://static.example", DOWNLOADS = "http://downloads.example";
    static final int STAMP = 1; // version stamp of the strategy pages ("page.html?1")

    /** An error reply: result 0 with ret and msg. */
    static final class Fail extends RuntimeException {
        final int ret;
        Fail(int ret, String msg) { super(msg); this.ret = ret; }
    }

    static final class Acct {
        int uid, sex, addPermission = 1, iconVersion;
        String token, openId, openToken, uuid, nick, sign = "";
        byte[] avatar;
        final Set<Integer> friends = new LinkedHashSet<>(), myApps = new LinkedHashSet<>();
        final Deque<Long> recent = new ArrayDeque<>(); // times of recent posts and replies
    }

    static final class Game {
        int appId, version;
        String name, pkg, type, versionName, apkPath;
        String[] articles;
        boolean listed() { return appId < 10000; }
        boolean strategy() { return articles.length > 0; }
    }

    static final class Chat { int id, from, to; String type, content; long time; boolean delivered; }
    static final class Post { int id, appId, boardId, author; String subject; }
    static final class Reply { int id, postId, author; }
    static final class BbsMsg {
        int id, to, type, appId, postId, boardId, replyId, parentId, author, sender;
        String title, content; long time; boolean read, remind = true;
    }
    static final class SysMsg { int id, appId; String subType, title, content, page, param, imgUrl; long time; }

    private final SecureRandom rnd = new SecureRandom();
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int nextUid = 10001, nextId = 1;
    private final Map<Integer, Acct> accts = new LinkedHashMap<>();
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    private final List<Chat> chats = new ArrayList<>();
    private final Map<Integer, Post> posts = new HashMap<>();
    private final Map<Integer, Reply> replies = new HashMap<>();
    private final List<BbsMsg> bbs = new ArrayList<>();
    private final List<SysMsg> sys = new ArrayList<>();
    private final Set<String> sysRead = new HashSet<>(), remindOff = new HashSet<>(), noticesShown = new HashSet<>();
    private final Map<Integer, Integer> questions = new HashMap<>(), needs = new HashMap<>();
    private final List<int[]> userReports = new ArrayList<>();
    private final Map<String, String> vcodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();

    Store() {
        game(101, "Star Miner", "com.example.starminer", "Adventure", 3, "1.2",
                "Beginner route through the first mine", "Upgrading the drill", "Boss: the Crystal Worm");
        game(102, "Castle Rush", "com.example.castlerush", "Strategy", 7, "2.0",
                "Tower placement basics", "Gold economy", "Wave 30 walkthrough");
        game(103, "Ocean Tales", "com.example.oceantales", "RPG", 5, "1.5", "Choosing a class", "Where to find pearls");
        game(104, "Pixel Racer", "com.example.pixelracer", "Racing", 2, "1.1");
        game(10000, "Game Centre", "com.braroza.client", "", 12, "1.12");
        game(10004, "Game Guide", "com.braroza.guide", "", 2, "2.0");
        String[][] people = {{"Lina", "Castle Rush every night"}, {"Marco", "Racing fan"}, {"Kai", "Ocean Tales guild leader"}};
        for (String[] n : people) {
            Acct a = newAcct(n[0]);
            a.sign = n[1];
            a.addPermission = 0; // these accept friend requests at once
        }
        sys(0, "notice", "Welcome", "Welcome to the game guide: strategies for the games on your phone.", "", "", STATIC + "/icon/welcome.png");
        sys(0, "customer", "Customer service", "Ask us anything from the feedback page.", "com.braroza.guide.ui.FeedbackActivity", "", "");
        sys(101, "notice", "New Star Miner guide", "The Crystal Worm boss guide is online.", "game-strategy", "gameId=101", "");
        Game g = games.get(102);
        notices.add(Json.o("trigger", "1", "type", 0, "title", "What's new", "content", "Strategies for Castle Rush are updated.",
                "btnName", "Open", "page", "game-strategy", "param", "gameId=102"));
        notices.add(Json.o("trigger", "2", "type", 1, "title", "Try " + g.name, "content", "A tower defence game with a full guide.",
                "btnName", "Download", "appId", g.appId, "cName", g.name, "icon", icon(g), "downloadUrl", DOWNLOADS + "/down/" + g.appId,
                "packageName", g.pkg, "fileSize", files.get(g.apkPath).length));
    }

    private void game(int id, String name, String pkg, String type, int version, String versionName, String... articles) {
        Game g = new Game();
        g.appId = id; g.name = name; g.pkg = pkg; g.type = type; g.version = version; g.versionName = versionName; g.articles = articles;
        byte[] apk = apk(pkg, versionName, version);
        g.apkPath = "/apk/" + id + "_" + md5(apk) + "/" + pkg + ".apk";
        files.put(g.apkPath, apk);
        for (int i = 0; g.strategy() && i <= articles.length; i++) {
            String name0 = i == 0 ? "index" : "a" + i;
            files.put("/guide/strategy/" + id + "/" + name0 + ".zip", zip(name0 + ".html", page(g, i).getBytes(StandardCharsets.UTF_8)));
        }
        games.put(id, g);
    }

    private Acct newAcct(String nick) {
        Acct a = new Acct();
        a.uid = nextUid++;
        a.nick = nick != null ? nick : "Visitor" + a.uid;
        a.token = hex(16);
        a.openId = "op" + a.uid;
        a.openToken = hex(16);
        accts.put(a.uid, a);
        return a;
    }

    private void sys(int appId, String subType, String title, String content, String page, String param, String img) {
        SysMsg m = new SysMsg();
        m.id = nextId++; m.appId = appId; m.subType = subType; m.title = title; m.content = content;
        m.page = page; m.param = param; m.imgUrl = img; m.time = System.currentTimeMillis();
        sys.add(m);
    }

    // ---- requests -------------------------------------------------------------------------

    static Map<String, Object> err(int ret, String msg) { return Json.o("result", 0, "ret", ret, "msg", msg); }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Json.o("result", 1);
        m.putAll(Json.o(kv));
        return m;
    }

    /** One HTTP call, by the last two path segments (lower case); null when there is no such call. */
    synchronized Object api(String key, Map<String, String> p, byte[] file) {
        try {
            Object r = open(key, p);
            if (r != null) return r;
            Acct me = auth(p);
            switch (key) {
                case "detail/getaccountinfo": return ok("data", acctJson(must(me), me));
                case "detail/uploadicon": return uploadIcon(must(me), file);
                case "friend/getfriendlist": return page(p, people(must(me), p, true), "list");
                case "friend/findfriend": return page(p, people(must(me), p, false), "list");
                case "friend/showinfo": must(me); return ok("data", acctJson(user(p, "friendId"), me));
                case "friend/applyuser": return applyUser(must(me), user(p, "friendId"));
                case "friend/handleaddmessage": return handleAdd(must(me), p);
                case "play/reportuser": return reportUser(must(me), user(p, "reportUserId"));
                case "play/getconfig": must(me); return ok("data", Json.o("upload_net_way", 0, "upload_way", 1,
                        "upload_data_save", 7, "upload_online_check_rate", 60, "upload_sensor_check_rate", 10,
                        "upload_arrive_check_rate", 7200, "upload_location_check_rate", 7200));
                case "app/addmyapp": must(me).myApps.add(game(p, "appId").appId); return ok("data", Json.o("count", me.myApps.size()));
                case "forum/createpost": return createPost(must(me), p);
                case "forum/replypost": return replyPost(must(me), p);
                case "forum/getmessages": return forumMessages(must(me), p);
                case "forum/setmessagestatusread": return setRead(must(me), p);
                case "forum/setpostremind": case "forum/setrelatedremind": return remind(must(me), p);
                case "forum/getnewmessagescount": return counts(opt(p), p);
                case "question/createquestion": must(me); text(p, "content"); questions.put(nextId, me.uid);
                    return ok("data", Json.o("questionId", nextId++));
                case "question/replyquestion": return replyQuestion(must(me), p);
                default: return null;
            }
        } catch (Fail f) {
            return err(f.ret, f.getMessage());
        }
    }

    /** The calls that need no signed-in account. */
    private Object open(String key, Map<String, String> p) {
        switch (key) {
            case "account/visitorlogin": return visitorLogin(p);
            case "account/checklogin": return checkLogin(p);
            case "strategy/getallstrategyapp": {
                List<Object> list = new ArrayList<>();
                for (Game g : games.values()) if (g.listed() && g.strategy()) list.add(gameJson(g));
                return ok("list", list);
            }
            case "strategy/getuserapps": return userApps(p);
            case "strategy/searchstrategy": return search(p);
            case "strategy/getdownloadurls": return downloadUrls(game(p, "gameId"));
            case "strategy/adduserneed": return ok("data", Json.o("needCount", needs.merge(game(p, "gameId").appId, 1, Integer::sum)));
            case "strategy/getwodaconfig": return wodaConfig(p);
            case "app/checkthirdpartyversion": return version(games.get(num(p, "appId", 0)), p);
            case "app/checkplatformversion": return version(games.get(10000), p);
            case "app/checksdkversion": return version(games.getOrDefault(num(p, "appId", 0), games.get(10000)), p);
            case "message/getpushmessage": return pushMessages(p);
            case "message/setpushmessageread": return pushRead(p);
            case "notice/getnotice": return notice(p);
            default: return null;
        }
    }

    // ---- accounts and friends -------------------------------------------------------------

    private Acct auth(Map<String, String> p) {
        Acct a = accts.get(num(p, "uid", -1));
        String t = str(p, "token");
        return a != null && !t.isEmpty() && t.equals(a.token) ? a : null;
    }

    private static Acct must(Acct me) {
        if (me == null) throw new Fail(-1, "not signed in or token invalid");
        return me;
    }

    /** The account when uid and token are sent (an error when they are wrong), else null. */
    private Acct opt(Map<String, String> p) {
        return str(p, "uid").isEmpty() && str(p, "token").isEmpty() ? null : must(auth(p));
    }

    private Acct user(Map<String, String> p, String key) {
        Acct a = accts.get(num(p, key, -1));
        if (a == null) throw new Fail(-3, "no such user");
        return a;
    }

    private Map<String, Object> session(Acct a) {
        return ok("uid", "" + a.uid, "token", a.token, "openId", a.openId, "openToken", a.openToken, "data", acctJson(a, a));
    }

    private Object visitorLogin(Map<String, String> p) {
        String uuid = text(p, "uuid");
        for (Acct a : accts.values()) if (uuid.equals(a.uuid)) return session(a);
        Acct a = newAcct(null);
        a.uuid = uuid;
        return session(a);
    }

    private Object checkLogin(Map<String, String> p) {
        Acct a = auth(p);
        for (Iterator<Acct> it = accts.values().iterator(); a == null && it.hasNext(); ) {
            Acct x = it.next();
            if (x.openId.equals(str(p, "openId")) && x.openToken.equals(str(p, "openToken"))) a = x;
        }
        if (a == null) throw new Fail(-1, "not signed in or token invalid");
        return session(a);
    }

    private String icon(Acct a) { return STATIC + "/avatar/" + a.uid + ".png" + (a.iconVersion > 0 ? "?v=" + a.iconVersion : ""); }

    private Map<String, Object> acctJson(Acct a, Acct viewer) {
        String rel = a == viewer ? "self" : viewer.friends.contains(a.uid) ? "friend" : "stranger";
        return Json.o("userId", "" + a.uid, "account", a.openId, "nickName", a.nick, "icon", icon(a), "sex", a.sex,
                "sign", a.sign, "addPermission", a.addPermission, "relation", rel, "status", 0);
    }

    /** The friends of me, or (search) the accounts matching searchText, as friend list entries. */
    private List<Object> people(Acct me, Map<String, String> p, boolean friends) {
        String q = friends ? "" : text(p, "searchText").toLowerCase();
        List<Object> list = new ArrayList<>();
        for (Acct a : accts.values()) {
            boolean hit = friends ? me.friends.contains(a.uid)
                    : a != me && (a.nick.toLowerCase().contains(q) || q.equals("" + a.uid))
                      && !("stranger".equals(str(p, "scope")) && me.friends.contains(a.uid));
            if (hit) list.add(Json.o("userId", "" + a.uid, "nickName", a.nick, "icon", icon(a), "pinyin", a.nick.toLowerCase()));
        }
        return list;
    }

    private Object applyUser(Acct me, Acct to) {
        if (to == me) throw new Fail(-2, "you cannot add yourself");
        if (me.friends.contains(to.uid)) throw new Fail(-4, "already friends");
        if (to.addPermission == 0) {
            me.friends.add(to.uid);
            to.friends.add(me.uid);
            chat(to, me, "auto", to.nick + " accepted your friend request");
            return ok("data", Json.o("added", true));
        }
        Chat c = chat(me, to, "addFriend", me.nick + " wants to add you as a friend");
        return ok("data", Json.o("added", false, "messageId", c.id));
    }

    private Object handleAdd(Acct me, Map<String, String> p) {
        Acct from = user(p, "friendId");
        String mode = str(p, "handleMode");
        Chat req = null;
        for (Chat c : chats) if (c.id == num(p, "messageId", -1) && c.from == from.uid && c.to == me.uid && "addFriend".equals(c.type)) req = c;
        if (req == null) throw new Fail(-5, "no such friend request");
        if (!mode.equals("accept") && !mode.equals("acceptAndAdd")) throw new Fail(-2, "bad handleMode");
        req.delivered = true;
        from.friends.add(me.uid);
        if (mode.equals("acceptAndAdd")) me.friends.add(from.uid);
        chat(me, from, "auto", me.nick + " accepted your friend request");
        return ok();
    }

    private Object reportUser(Acct me, Acct who) {
        if (who == me) throw new Fail(-2, "you cannot report yourself");
        userReports.add(new int[] {me.uid, who.uid});
        return ok("data", Json.o("reports", userReports.stream().filter(r -> r[1] == who.uid).count()));
    }

    private Object uploadIcon(Acct me, byte[] file) {
        if (file == null || file.length == 0) throw new Fail(-2, "no image sent");
        me.avatar = file;
        me.iconVersion++;
        return ok("data", Json.o("icon", icon(me)));
    }

    // ---- chat (port 9080) -----------------------------------------------------------------

    private Chat chat(Acct from, Acct to, String type, String content) {
        Chat c = new Chat();
        c.id = nextId++; c.from = from.uid; c.to = to.uid; c.type = type; c.content = content; c.time = System.currentTimeMillis();
        chats.add(c);
        return c;
    }

    /** A command of the framed socket protocol: 1 message counts, 1000/1001 fetch, 1002 sync, 1003 send. */
    synchronized Object socket(int cmd, Map<String, String> p) {
        try {
            if (cmd == 1) return appCounts(opt(p), p);
            Acct me = must(auth(p));
            if (cmd == 1000 || cmd == 1001) return fetch(me, p, cmd == 1000);
            if (cmd == 1002) {
                int n = 0;
                for (Chat c : chats) if (c.to == me.uid && c.id <= num(p, "lastMessageId", 0) && !c.delivered) { c.delivered = true; n++; }
                return ok("data", Json.o("synced", n));
            }
            if (cmd == 1003) {
                Acct to = user(p, "friendId");
                if (to == me) throw new Fail(-2, "you cannot chat with yourself");
                Chat c = chat(me, to, "user", text(p, "content"));
                return ok("data", Json.o("messageId", c.id, "createTime", fmt.format(new Date(c.time))));
            }
            throw new Fail(-404, "no such command " + cmd);
        } catch (Fail f) {
            return err(f.ret, f.getMessage());
        }
    }

    /** 1000: the messages not yet delivered (newer than lastMessageTime if sent); 1001: those after lastMessageId. */
    private Object fetch(Acct me, Map<String, String> p, boolean first) {
        int last = num(p, "lastMessageId", 0), count = Math.max(1, num(p, "count", 30));
        String since = str(p, "lastMessageTime"), newest = since;
        Map<String, Object> data = new LinkedHashMap<>();
        for (Chat c : chats) {
            String time = fmt.format(new Date(c.time));
            boolean want = first && last == 0 ? !c.delivered && time.compareTo(since) >= 0 : c.id > last;
            if (c.to != me.uid || !want || count-- <= 0) continue;
            if (first) c.delivered = true;
            Acct from = accts.get(c.from);
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) ((Map<String, Object>) data.computeIfAbsent("" + c.from,
                    k -> Json.o("list", new ArrayList<>()))).get("list");
            list.add(Json.o("messageId", c.id, "userId", "" + c.from, "nickName", from.nick, "icon", icon(from), "sex", from.sex,
                    "content", c.content, "createTime", time, "type", c.type));
            if (time.compareTo(newest) > 0) newest = time;
        }
        return ok("lastMessageTime", newest.isEmpty() ? null : newest, "data", data);
    }

    private int pending(Acct me, String type) {
        int n = 0;
        for (Chat c : chats) if (me != null && c.to == me.uid && !c.delivered && c.type.equals(type)) n++;
        return n;
    }

    /** The notify socket (function 1) and forum/getNewMessagesCount: counts for the signed-in user and uuid. */
    synchronized Object counts(Acct me, Map<String, String> p) {
        String app = str(p, "appId");
        return ok("data", Json.o("bbsMsgCount", unreadBbs(me, app), "systemMsgCount", unreadSys(str(p, "uuid"), app).size(),
                "friendRequestCount", pending(me, "addFriend"), "friendAcceptCount", pending(me, "auto"),
                "chatMsgCount", pending(me, "user")));
    }

    synchronized Object notify(int fun, Map<String, String> p) {
        try {
            if (fun != 1) throw new Fail(-404, "no such function " + fun);
            return counts(opt(p), p);
        } catch (Fail f) {
            return err(f.ret, f.getMessage());
        }
    }

    /**
     * Command 1: unread system messages (by uuid) and forum messages (by user), per app id; the
     * system counts for appId and for each app in extAppInfo ("appId|package|version" records
     * joined by "$").
     */
    private Object appCounts(Acct me, Map<String, String> p) {
        Map<String, Object> sysCount = new LinkedHashMap<>(), bbsCount = new LinkedHashMap<>();
        List<String> apps = new ArrayList<>(List.of(str(p, "appId")));
        for (String rec : str(p, "extAppInfo").split("\\$")) if (!rec.isBlank()) apps.add(rec.split("\\|")[0].trim());
        for (String app : apps) {
            int n = unreadSys(str(p, "uuid"), app).size();
            if (n > 0 && !app.isEmpty()) sysCount.put(app, n);
        }
        for (BbsMsg m : bbs) if (me != null && m.to == me.uid && !m.read) bbsCount.merge("" + m.appId, 1, (a, b) -> (Integer) a + 1);
        return ok("data", Json.o("systemMsgCount", sysCount, "bbsMsgCount", bbsCount));
    }

    // ---- forum and system messages --------------------------------------------------------

    /** Three posts or replies within a minute need the code from vcode.php (ret -6001). */
    private void captcha(Acct me, Map<String, String> p) {
        long now = System.currentTimeMillis();
        while (!me.recent.isEmpty() && me.recent.peekFirst() < now - 60000) me.recent.removeFirst();
        if (me.recent.size() >= 3) {
            String code = vcodes.get(me.token);
            if (code == null || !code.equals(str(p, "imgVcode"))) throw new Fail(-6001, "verification code required");
            vcodes.remove(me.token);
            me.recent.clear();
        }
        me.recent.addLast(now);
    }

    private Object createPost(Acct me, Map<String, String> p) {
        String subject = text(p, "subject"), content = text(p, "content");
        captcha(me, p);
        Post post = new Post();
        post.id = nextId++; post.appId = num(p, "appId", 0); post.boardId = num(p, "boardId", 0); post.author = me.uid;
        post.subject = subject.isEmpty() ? content : subject;
        posts.put(post.id, post);
        return ok("data", Json.o("postId", post.id, "appId", post.appId));
    }

    private Object replyPost(Acct me, Map<String, String> p) {
        Post post = posts.get(num(p, "postId", -1));
        if (post == null) throw new Fail(-3, "no such post");
        String content = text(p, "content");
        captcha(me, p);
        Reply r = new Reply();
        r.id = nextId++; r.postId = post.id; r.author = me.uid;
        replies.put(r.id, r);
        Reply parent = replies.get(num(p, "parentId", -1));
        int to = parent != null ? parent.author : post.author;
        if (to != me.uid && !remindOff.contains(to + ":" + post.id)) {
            BbsMsg m = new BbsMsg();
            m.id = nextId++; m.to = to; m.type = parent != null ? 2 : 1; m.appId = post.appId; m.postId = post.id;
            m.boardId = post.boardId; m.replyId = r.id; m.parentId = parent != null ? parent.id : 0; m.author = post.author;
            m.sender = me.uid; m.time = System.currentTimeMillis(); m.content = content;
            m.title = me.nick + (parent != null ? " replied to your reply in " : " replied to your post ") + post.subject;
            bbs.add(m);
        }
        return ok("data", Json.o("replyId", r.id, "postId", post.id));
    }

    private int unreadBbs(Acct me, String app) {
        int n = 0;
        for (BbsMsg m : bbs) if (me != null && m.to == me.uid && !m.read && (app.isEmpty() || app.equals("" + m.appId))) n++;
        return n;
    }

    private Object forumMessages(Acct me, Map<String, String> p) {
        String app = str(p, "appId");
        boolean all = app.isEmpty() || app.equals("0") || app.equals("10000");
        int last = num(p, "lastMsgId", 0), count = Math.max(1, num(p, "count", 20));
        List<Object> list = new ArrayList<>();
        boolean more = false;
        for (int i = bbs.size() - 1; i >= 0; i--) {
            BbsMsg m = bbs.get(i);
            if (m.to != me.uid || (last > 0 && m.id >= last) || !(all || app.equals("" + m.appId))) continue;
            if (list.size() == count) { more = true; break; }
            Acct s = accts.get(m.sender);
            Game g = games.get(m.appId);
            list.add(Json.o("msgId", m.id, "msgType", m.type, "subType", "forum", "appId", m.appId,
                    "packageName", g != null ? g.pkg : "", "title", m.title, "content", m.content, "msgTime", m.time,
                    "senderId", "" + m.sender, "receiverId", "" + m.to, "nickName", s.nick, "icon", icon(s),
                    "author", "" + m.author, "postId", m.postId, "boardId", m.boardId, "replyId", m.replyId,
                    "parentId", m.parentId, "isRead", m.read ? 1 : 0, "isRemind", m.remind ? 1 : 0, "isMultiUser", 0,
                    "count", unreadBbs(me, "" + m.appId), "page", "", "imgUrl", "", "icons", List.of(icon(s)),
                    "param", Json.o("postId", m.postId, "boardId", m.boardId, "replyId", m.replyId, "parentId", m.parentId, "author", "" + m.author)));
        }
        return ok("data", Json.o("hasMore", more ? 1 : 0, "serverTime", now(), "messages", list));
    }

    /** The server's time as the messages' screens read it. */
    private static String now() { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()); }

    private BbsMsg myMsg(Acct me, Map<String, String> p) {
        for (BbsMsg m : bbs) if (m.id == num(p, "msgId", -1) && m.to == me.uid) return m;
        throw new Fail(-3, "no such message");
    }

    /** A forum message of this user's, or a system message: that one is read on the device the user signed in from. */
    private Object setRead(Acct me, Map<String, String> p) {
        SysMsg s = null;
        for (SysMsg m : sys) if (m.id == num(p, "msgId", -1)) s = m;
        if (s != null) sysRead.add(me.uuid + ":" + s.id);
        else myMsg(me, p).read = true;
        return ok("data", Json.o("unread", unreadBbs(me, "")));
    }

    /** The client sends the current remind state; the call turns it over for the message's post. */
    private Object remind(Acct me, Map<String, String> p) {
        BbsMsg msg = myMsg(me, p);
        boolean on = num(p, "isRemind", msg.remind ? 1 : 0) == 0;
        if (on) remindOff.remove(me.uid + ":" + msg.postId); else remindOff.add(me.uid + ":" + msg.postId);
        for (BbsMsg m : bbs) if (m.to == me.uid && m.postId == msg.postId) m.remind = on;
        return ok("data", Json.o("isRemind", on ? 1 : 0, "postId", msg.postId));
    }

    private List<SysMsg> unreadSys(String uuid, String app) {
        List<SysMsg> list = new ArrayList<>();
        for (SysMsg m : sys) if (!uuid.isEmpty() && !sysRead.contains(uuid + ":" + m.id) && (m.appId == 0 || app.equals("" + m.appId))) list.add(m);
        return list;
    }

    private Object pushMessages(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        String app = str(p, "appId");
        for (SysMsg m : unreadSys(text(p, "uuid"), app)) {
            Game g = games.get(m.appId != 0 ? m.appId : num(p, "appId", 0));
            list.add(0, Json.o("msgId", m.id, "msgType", 4, "subType", m.subType, "appId", m.appId != 0 ? m.appId : num(p, "appId", 0),
                    "packageName", g != null ? g.pkg : "", "title", m.title, "content", m.content, "msgTime", m.time,
                    "senderId", "0", "nickName", "System", "icon", "", "page", m.page, "param", m.param, "imgUrl", m.imgUrl,
                    "isRead", 0, "isRemind", 1, "isMultiUser", 1, "count", 1));
        }
        return ok("data", Json.o("hasMore", 0, "serverTime", now(), "messages", list));
    }

    private Object pushRead(Map<String, String> p) {
        String uuid = text(p, "uuid");
        int n = 0;
        for (String id : str(p, "msgIds").split("\\|"))
            for (SysMsg m : sys) if (id.trim().equals("" + m.id) && sysRead.add(uuid + ":" + m.id)) n++;
        return ok("data", Json.o("count", n));
    }

    private Object replyQuestion(Acct me, Map<String, String> p) {
        Integer asker = questions.get(num(p, "questionId", -1));
        if (asker == null) throw new Fail(-3, "no such question");
        text(p, "content");
        return ok("data", Json.o("questionId", num(p, "questionId", -1), "replyId", nextId++));
    }

    /** Each notice is shown once per uuid, for its trigger. */
    private Object notice(Map<String, String> p) {
        String uuid = text(p, "uuid");
        for (Map<String, Object> n : notices)
            if (n.get("trigger").equals(str(p, "noticeTrigger")) && noticesShown.add(uuid + ":" + n.get("trigger"))) return ok("data", n);
        return ok();
    }

    // ---- games and strategies -------------------------------------------------------------

    private Game game(Map<String, String> p, String key) {
        Game g = games.get(num(p, key, -1));
        if (g == null) throw new Fail(-3, "no such game");
        return g;
    }

    private static String icon(Game g) { return STATIC + "/icon/" + g.appId + ".png"; }

    private static String pageUrl(Game g, int i) {
        return STATIC + "/guide/strategy/" + g.appId + "/" + (i == 0 ? "index" : "a" + i) + ".html?" + STAMP;
    }

    private Map<String, Object> gameJson(Game g) {
        return Json.o("appId", g.appId, "appName", g.name, "packageName", g.pkg, "icon", icon(g), "type", g.type,
                "hasStrategy", g.strategy(), "strategyUrl", g.strategy() ? pageUrl(g, 0) : "");
    }

    /** packageNames: "package|versionName|versionCode|systemFlag|label" records joined by "$". */
    private Object userApps(Map<String, String> p) {
        Map<String, Object> list = new LinkedHashMap<>();
        for (String rec : str(p, "packageNames").split("\\$"))
            for (Game g : games.values()) if (g.listed() && g.pkg.equals(rec.split("\\|")[0])) list.put(g.pkg, gameJson(g));
        return ok("list", list);
    }

    private Object search(Map<String, String> p) {
        String q = text(p, "searchText").toLowerCase();
        List<Object> hits = new ArrayList<>();
        String only = str(p, "gameId");
        for (Game g : games.values())
            for (int i = 0; g.listed() && (only.isEmpty() || only.equals("" + g.appId)) && i < g.articles.length; i++)
                if (g.articles[i].toLowerCase().contains(q) || g.name.toLowerCase().contains(q))
                    hits.add(Json.o("title", g.name + ": " + g.articles[i], "strategyUrl", pageUrl(g, i + 1), "appId", "" + g.appId));
        return page(p, hits, "list");
    }

    private Object downloadUrls(Game g) {
        if (!g.strategy()) throw new Fail(-3, "this game has no strategy yet");
        List<Object> urls = new ArrayList<>(), sizes = new ArrayList<>();
        long total = 0;
        for (int i = 0; i <= g.articles.length; i++) {
            String path = "/guide/strategy/" + g.appId + "/" + (i == 0 ? "index" : "a" + i) + ".zip";
            urls.add(STATIC + path + "?" + STAMP);
            sizes.add(files.get(path).length);
            total += files.get(path).length;
        }
        return ok("list", urls, "sizeList", sizes, "totalSize", total);
    }

    /** Racing games are on the speed-up black list; one store channel may not download games. */
    private Object wodaConfig(Map<String, String> p) {
        List<Object> pkgs = new ArrayList<>(), names = new ArrayList<>();
        for (Game g : games.values()) if ("Racing".equals(g.type)) { pkgs.add(g.pkg); names.add(g.name); }
        return ok("speedUp", 1, "validDownLoad", "googleplay".equals(str(p, "channel")) ? 0 : 1,
                "blackList", Json.o("packageNames", pkgs, "appNames", names));
    }

    /** version is a version code, or a version name such as "1.2". */
    private Object version(Game g, Map<String, String> p) {
        if (g == null) throw new Fail(-3, "no such app");
        String v = text(p, "version");
        int c;
        try { c = Integer.compare(Integer.parseInt(v), g.version); } catch (NumberFormatException e) { c = compareNames(v, g.versionName); }
        boolean newer = c < 0;
        return ok("appId", g.appId, "appName", g.name, "packageName", g.pkg, "icon", icon(g), "version", g.version,
                "versionName", g.versionName, "latestVersion", g.versionName, "haveNewVersion", newer ? 1 : 0,
                "mustUpdate", newer && v.equals("0") ? 1 : 0, "apkUrl", DOWNLOADS + "/down/" + g.appId,
                "apkSize", files.get(g.apkPath).length, "zipUrl", "", "zipSize", 0, "updateTime", fmt.format(new Date()),
                "updateContent", newer ? g.name + " " + g.versionName + " is out" : "");
    }

    private static int compareNames(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    // ---- files (strategy pages, apks, images) ---------------------------------------------

    private String page(Game g, int i) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(g.name)
                .append("</title><link rel=\"stylesheet\" href=\"css/guide.css?" + STAMP + "\"><script src=\"js/guide.js?" + STAMP
                        + "\"></script></head><body><h1>").append(g.name).append("</h1>\n");
        if (i == 0) {
            sb.append("<ul>\n");
            for (int k = 0; k < g.articles.length; k++)
                sb.append("<li><a href=\"a").append(k + 1).append(".html?").append(STAMP).append("\">").append(g.articles[k]).append("</a></li>\n");
            sb.append("</ul>\n");
        } else {
            sb.append("<h2>").append(g.articles[i - 1]).append("</h2>\n<p>").append(g.name).append(" (").append(g.type)
                    .append("), version ").append(g.versionName).append(": ").append(g.articles[i - 1].toLowerCase()).append(".</p>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    /** The redirect target of /down/{appId} or /apk/{package}.apk (the apk path carries its md5), or null. */
    synchronized String redirect(String path) {
        for (Game g : games.values()) if (path.equals("/apk/" + g.pkg + ".apk")) return DOWNLOADS + g.apkPath;
        if (!path.startsWith("/down/")) return null;
        Game g = games.get(num(path.substring(6)));
        return g == null ? null : DOWNLOADS + g.apkPath;
    }

    /** The bytes served at path, or null. */
    synchronized byte[] file(String path) {
        byte[] f = files.get(path);
        if (f != null) return f;
        String[] s = path.split("/");
        if (path.startsWith("/guide/strategy/") && s.length == 5 && s[4].endsWith(".html")) {
            Game g = games.get(num(s[3]));
            String n = s[4].replace(".html", "");
            int i = n.equals("index") ? 0 : n.startsWith("a") ? num(n.substring(1)) : -1;
            return g != null && g.strategy() && i >= 0 && i <= g.articles.length ? page(g, i).getBytes(StandardCharsets.UTF_8) : null;
        }
        if (path.equals("/guide/css/guide.css")) return "body{font-family:sans-serif;margin:8px}h1{font-size:20px}\n".getBytes();
        if (path.equals("/guide/js/guide.js")) return "var gc = window.gc || {};\n".getBytes();
        java.util.regex.Matcher apk = java.util.regex.Pattern.compile("/apk/(\\d+)_\\w+/([\\w.]+)\\.apk").matcher(path);
        if (apk.matches() && games.containsKey(num(apk.group(1))) && games.get(num(apk.group(1))).pkg.equals(apk.group(2)))
            return files.get(games.get(num(apk.group(1))).apkPath); // a stale link: today's file, which its md5 does not match
        if (path.startsWith("/apk/wodaRoot/") && path.endsWith(".apk")) {
            files.put(path, f = apk(s[3].replace(".apk", ""), "1.0", 1));
            return f;
        }
        if (path.startsWith("/avatar/") && path.endsWith(".png")) {
            Acct a = accts.get(num(s[2].replace(".png", "")));
            return a == null ? null : a.avatar != null ? a.avatar : png(a.nick, null);
        }
        if (path.startsWith("/icon/") && path.endsWith(".png")) return png(s[2], null);
        return null;
    }

    /** The captcha image for a token; the code is kept for the token's next post or reply. */
    synchronized byte[] vcode(String token) {
        String code = String.format("%04d", rnd.nextInt(10000));
        vcodes.put(token == null ? "" : token, code);
        return png("", code);
    }

    synchronized void report(String body) { reports.add(body); }

    synchronized Object reports() { return ok("count", reports.size(), "list", new ArrayList<>(reports)); }

    /** A 48x48 square coloured after name, or (digits) a captcha drawn as seven-segment digits. */
    private static byte[] png(String name, String digits) {
        int w = digits == null ? 48 : 80, h = digits == null ? 48 : 32;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(digits == null ? 0x404040 | (name.hashCode() & 0xBFBFBF) : 0xF0F0F0));
        g.fillRect(0, 0, w, h);
        int[] seg = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        g.setColor(java.awt.Color.DARK_GRAY);
        for (int d = 0; digits != null && d < digits.length(); d++) {
            int m = seg[digits.charAt(d) - '0'], x = 6 + d * 18, y = 4;
            int[][] r = {{x, y, 12, 3}, {x + 9, y, 3, 12}, {x + 9, y + 12, 3, 12}, {x, y + 21, 12, 3}, {x, y + 12, 3, 12}, {x, y, 3, 12}, {x, y + 11, 12, 3}};
            for (int k = 0; k < 7; k++) if ((m >> k & 1) != 0) g.fillRect(r[k][0], r[k][1], r[k][2], r[k][3]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new RuntimeException(e); }
        return out.toByteArray();
    }

    private static byte[] apk(String pkg, String versionName, int version) {
        return zip("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\nCreated-By: stand-in\r\n\r\n".getBytes(),
                "assets/package.txt", (pkg + "\n" + versionName + "\n" + version + "\n").getBytes(),
                "assets/game.dat", noise(pkg, 128 * 1024));
    }

    /** n bytes that don't compress, the same for the same seed: an apk's game data. */
    private static byte[] noise(String seed, int n) {
        byte[] b = new byte[n];
        new Random(seed.hashCode()).nextBytes(b);
        return b;
    }

    private static byte[] zip(Object... nameBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (int i = 0; i < nameBytes.length; i += 2) {
                ZipEntry e = new ZipEntry((String) nameBytes[i]);
                e.setTime(0);
                z.putNextEntry(e);
                z.write((byte[]) nameBytes[i + 1]);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    // ---- small helpers --------------------------------------------------------------------

    private static String md5(byte[] b) {
        try { return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(b))); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    private String hex(int n) {
        byte[] b = new byte[n];
        rnd.nextBytes(b);
        return String.format("%0" + 2 * n + "x", new java.math.BigInteger(1, b));
    }

    private static String str(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

    /** A parameter that must be there. */
    private static String text(Map<String, String> p, String k) {
        String v = str(p, k);
        if (v.isEmpty()) throw new Fail(-2, k + " is missing");
        return v;
    }

    private static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; } }

    private static int num(Map<String, String> p, String k, int def) { String v = str(p, k); return v.isEmpty() || num(v) == -1 && !v.equals("-1") ? def : num(v); }

    /** A start/count page of list, with hasMore and total. */
    private static Object page(Map<String, String> p, List<Object> all, String key) {
        int start = Math.max(0, num(p, "start", 0)), count = Math.max(1, num(p, "count", 30));
        List<Object> list = all.subList(Math.min(start, all.size()), Math.min(all.size(), start + count));
        return ok("hasMore", start + count < all.size(), "total", all.size(), key, new ArrayList<>(list));
    }
}
