/*
 * Stands in for the app's backend servers, which no registry serves: the API at BASE_REQUEST_URL
 * (users, catalogue, comments, cart, addresses, orders, courier lookup, files) and the WeChat Pay
 * server side at WXPAYAPI_URL (/pay/unifiedorder). Written from the app's callers
 * (utils/Constants, utils/ParseJson). State is kept in memory, seeded from stubs/server/seed.json,
 * images from stubs/server/img/. Payment stays unpaid unless a test calls pay().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SwServer {
    static final int PAGE = 15;
    static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String WX_APPID = "YOUR_WX_APP_ID", WX_MCH = "1000000001", WX_KEY = "local-test-key";

    interface H { Object run(Req r) throws Exception; }

    static class Fail extends RuntimeException {
        Fail(String code) { super(code, null, false, false); }
    }

    static class Req {
        String[] a; Map<String, String> q = new HashMap<>(); List<Object[]> files = new ArrayList<>(); Long uid;
        int i(int k) { return Integer.parseInt(a[k]); }
        String s(String k) { return q.getOrDefault(k, ""); }
        long l(String k) { return s(k).isEmpty() ? 0 : Long.parseLong(s(k)); }
    }

    final HttpServer http;
    final Path dir = Path.of(System.getProperty("sw.server.dir", "stubs/server"));
    final Map<String, H> routes = new HashMap<>();
    final Map<Long, JSONObject> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();      // every token ever issued -> user id
    final Map<String, String> codes = new HashMap<>();     // phone -> last SMS code
    final Map<Integer, JSONObject> labels = new LinkedHashMap<>(), things = new LinkedHashMap<>(),
            comments = new LinkedHashMap<>(), zis = new LinkedHashMap<>(), replies = new LinkedHashMap<>(),
            carts = new LinkedHashMap<>(), addresses = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
    final Map<String, String> marks = new LinkedHashMap<>(); // "collect|praise|read/tid/uid", "cpraise/cid/uid" -> date
    final Map<String, Integer> shares = new HashMap<>();     // "tid/uid/type" -> count
    final Map<String, byte[]> files = new HashMap<>();       // uploaded files by stored name
    final List<JSONObject> opinions = new ArrayList<>();
    JSONObject version, carriage, advert, express, wuliu;
    int minsale, seq = 1000;
    boolean shutNow;

    public static SwServer start() throws Exception { return start(0); }

    public static SwServer start(int port) throws Exception {
        SwServer s = new SwServer(port);
        System.setProperty("sw.api.url", s.url());
        System.setProperty("sw.pay.url", s.url());
        return s;
    }

    public static void main(String[] a) throws Exception {
        System.out.println(start(a.length > 0 ? Integer.parseInt(a[0]) : 0).url());
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Test hooks: the WeChat payment result, the shop's closed window, the published version. */
    public synchronized void pay(String orderno) throws Exception {
        JSONObject o = need(byOrderno(orderno));
        if (o.getInt("status") == 0) o.put("status", 1).put("paydate", now());
    }

    public synchronized void setShutNow(boolean b) { shutNow = b; }

    public synchronized void setVersion(String v) throws Exception { version.put("vcode", v); }

    SwServer(int port) throws Exception {
        load(new JSONObject(Files.readString(dir.resolve("seed.json"))));
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- seed

    void load(JSONObject s) throws Exception {
        minsale = s.getInt("minsale");
        version = s.getJSONObject("version");
        carriage = s.getJSONObject("carriage");
        advert = s.getJSONObject("advert");
        express = s.getJSONObject("express");
        wuliu = s.getJSONObject("wuliu");
        for (JSONObject o : list(s.getJSONArray("labels"), JSONObject.class)) labels.put(o.getInt("id"), o);
        for (JSONObject u : list(s.getJSONArray("users"), JSONObject.class)) {
            users.put(u.getLong("id"), u);
            token(u);
        }
        for (JSONObject t : list(s.getJSONArray("things"), JSONObject.class)) {
            int id = t.getInt("id");
            for (String k : "depict label age video grcode material principle origin wxdepict tip".split(" "))
                if (!t.has(k)) t.put(k, "");
            for (String k : "sales tmenucolor".split(" ")) if (!t.has(k)) t.put(k, 0);
            t.put("serialnum", String.format("SW%04d", id));
            int[] wh = size(t.getString("photo"));
            t.put("width", wh[0]).put("height", wh[1]);
            JSONArray steps = t.getJSONArray("steps");
            for (int i = 0; i < steps.length(); i++) {
                JSONObject st = steps.getJSONObject(i);
                int sid = ++seq;
                wh = size(st.getString("photo"));
                st.put("id", sid).put("tid", id).put("step", i + 1).put("cdate", t.getString("cdate"))
                        .put("width", "" + wh[0]).put("height", "" + wh[1]).put("video", st.optString("video"));
                JSONArray tags = new JSONArray();
                for (JSONArray g : list(st.optJSONArray("tags"), JSONArray.class)) {
                    tags.put(new JSONObject().put("id", ++seq).put("stid", sid).put("lx", g.getDouble(0))
                            .put("ly", g.getDouble(1)).put("label", g.getString(2)).put("price", g.getDouble(3))
                            .put("tid", g.getString(4)));
                }
                st.remove("tags");
                st.put("taginfos", tags);
            }
            JSONArray ms = new JSONArray();
            for (JSONArray m : list(t.getJSONArray("materials"), JSONArray.class)) {
                ms.put(new JSONObject().put("id", ++seq).put("tid", id).put("material", m.getString(0))
                        .put("quantity", m.getString(1)).put("step", m.getInt(2)));
            }
            things.put(id, t.put("materials", ms));
        }
        for (JSONObject c : list(s.getJSONArray("comments"), JSONObject.class)) {
            int cid = ++seq;
            comments.put(cid, c.put("id", cid).put("type", 0));
            for (JSONObject z : list((JSONArray) c.remove("zis"), JSONObject.class)) {
                int zid = ++seq;
                for (JSONObject r : list((JSONArray) z.remove("replies"), JSONObject.class))
                    replies.put(++seq, r.put("id", seq).put("oid", cid).put("cid", zid).put("cdate", now()));
                zis.put(zid, z.put("id", zid).put("oid", cid).put("cdate", now()));
            }
        }
        for (JSONObject c : list(s.getJSONArray("carts"), JSONObject.class)) carts.put(++seq, c.put("id", seq).put("cdate", now()));
        for (JSONObject a : list(s.getJSONArray("addresses"), JSONObject.class)) addresses.put(++seq, a.put("id", seq));
        for (String k : list(s.getJSONArray("marks"), String.class)) marks.put(k, now());
        for (JSONObject o : list(s.getJSONArray("orders"), JSONObject.class)) {
            JSONObject a = defAddress(o.getLong("uid"));
            LocalDateTime t = LocalDateTime.now().minusDays(o.getInt("ago"));
            JSONObject n = order(o.getLong("uid"), a.getString("uname"), a.getString("phone"), a.getString("area"),
                    a.getString("address"), o.getString("items"), 1, t);
            int st = o.getInt("status");
            n.put("status", st);
            if (st != 0 && st != 4) n.put("paydate", t.plusMinutes(5).format(DF));
            if (o.has("wuliuno")) n.put("wuliuno", o.getString("wuliuno")).put("express", o.getString("express"))
                    .put("deliverytime", t.plusDays(11).format(DF));   // receipt confirms itself then (OrderDetails counts down to it)
        }
    }

    // ---------------------------------------------------------------- routes

    void on(String path, H h) { routes.put(path, h); }

    void routes() {
        // users
        on("/user/visitApi", r -> {
            JSONObject u = users.get((long) r.i(0));
            if (u == null || !u.getString("account").isEmpty()) {
                u = new JSONObject().put("id", (long) ++seq).put("account", "").put("password", "")
                        .put("nickname", "0").put("mobile", "").put("photo", "").put("interest", "");
                users.put(u.getLong("id"), u);
                token(u);
            }
            return ok().put("user", user(u));
        });
        on("/code/getVerCodeApi", r -> {
            if (!r.s("phone").matches("1\\d{10}")) throw new Fail("1");
            String c = String.format("%04d", new Random().nextInt(10000));
            codes.put(r.s("phone"), c);
            return ok().put("verCode", c);
        });
        on("/user/registerApi", r -> {
            String acc = r.s("account");
            if (!acc.matches("1\\d{10}") || r.s("password").isEmpty()) throw new Fail("1");
            if (byAccount(acc) != null) throw new Fail("2");
            if (!r.s("code").equals(codes.get(acc))) throw new Fail("3");
            JSONObject u = new JSONObject().put("id", (long) ++seq).put("account", acc).put("password", r.s("password"))
                    .put("nickname", "").put("mobile", acc).put("photo", "").put("interest", "");
            users.put(u.getLong("id"), u);
            return login(u, r.l("visitid"));
        });
        on("/user/loginApi", r -> {
            JSONObject u = byAccount(r.s("account"));
            if (u == null) throw new Fail("1");
            if (!u.getString("password").equals(r.s("password"))) throw new Fail("2");
            return login(u, r.l("visitid"));
        });
        on("/user/updateApi", r -> {
            JSONObject u = need(byAccount(r.s("account")));
            if (r.q.containsKey("password")) {
                if (r.s("password").isEmpty()) throw new Fail("1");
                // a change proves the old password, a reset the code sent to the account's phone
                if (!r.s("oldpassword").equals(u.getString("password")) && !r.s("code").equals(codes.get(r.s("account"))))
                    throw new Fail("3");
                u.put("password", r.s("password"));
                return ok();
            }
            if (r.s("nickname").isEmpty()) throw new Fail("1");
            return ok().put("user", user(u.put("nickname", r.s("nickname"))));
        });
        on("/user/uploadPhotoApi", r -> {
            JSONObject u = need(byAccount(r.s("account")));
            if (r.files.isEmpty()) throw new Fail("1");
            return ok().put("user", user(u.put("photo", store(r.files.get(0)))));
        });
        on("/user/interestApi", r -> {
            need(users.get(r.l("uid"))).put("interest", r.s("labels"));
            return ok();
        });

        // catalogue
        on("/tlabel/labelsApi", r -> ok().put("labels", new JSONArray(labels.values())));
        on("/advert/getAdverApi", r -> ok().put("advert", advert).put("labels", new JSONArray(labels.values())));
        on("/version/getVersionApi", r -> ok().put("version", version));
        on("/carriage/getCarriageApi", r -> ok().put("price", carriage(r.s("area"))));
        on("/shuttime/getShutTimeApi", r -> {
            LocalDateTime s = shutNow ? LocalDateTime.now().minusHours(1) : LocalDateTime.now().plusDays(1);
            return ok().put("shutTime", new JSONObject().put("startdate", s.format(DF))
                    .put("enddate", s.plusHours(shutNow ? 2 : 12).format(DF)));
        });
        on("/thing/thingsApi", r -> {
            int type = r.s("type").isEmpty() ? 0 : Integer.parseInt(r.s("type"));
            List<String> lab = Arrays.asList(r.s("label").split(","));
            String age = r.s("age"), kw = r.s("keyword");
            Predicate<JSONObject> f = t -> (r.s("label").isEmpty()
                    || Arrays.stream(t.optString("label").split(",")).anyMatch(lab::contains))
                    && (age.isEmpty() || Arrays.asList(t.optString("age").split(",")).contains(age))
                    && (kw.isEmpty() || (t.optString("title") + t.optString("depict") + t.optString("material")).contains(kw))
                    && (type != 3 || t.optInt("recommend") == 1) && (type != 4 || t.optInt("sellflag") == 1)
                    && (type != 5 || t.optInt("suitflag") == 1);
            Comparator<JSONObject> c = type == 2 ? Comparator.comparingInt(t -> -(count("read", t) + count("praise", t) + count("collect", t)))
                    : type == 4 ? Comparator.comparingInt(t -> -(t.optInt("baseSale") + t.optInt("sales")))
                    : Comparator.comparing((JSONObject t) -> t.optString("cdate")).reversed();
            List<JSONObject> l = things.values().stream().filter(f).sorted(c).toList();
            return ok().put("things", rows(page(l, r.i(0)), r.l("uid")));
        });
        on("/thing/mythingsApi", r -> {
            long uid = Long.parseLong(r.a[1]);
            List<JSONObject> l = new ArrayList<>();
            for (String k : marks.keySet()) {
                String[] p = k.split("/");
                if (p[0].equals("collect") && p[2].equals("" + uid) && things.containsKey(Integer.parseInt(p[1])))
                    l.add(0, things.get(Integer.parseInt(p[1])));
            }
            return ok().put("things", rows(page(l, r.i(0)), uid));
        });
        on("/thing/infoApi", r -> {
            JSONObject t = need(things.get(r.i(0)));
            long uid = Long.parseLong(r.a[2]);
            int id = t.getInt("id");
            return ok().put("thing", pick(t, "id cdate depict label photo title width height material principle origin"
                            + " wxdepict video price discount stock sales serialnum suitflag sellflag grcode baseSale tip tmenucolor"))
                    .put("isPraise", has("praise", id, uid)).put("isCollect", has("collect", id, uid))
                    .put("commentnum", comments.values().stream().filter(c -> c.optInt("oid") == id).count())
                    .put("tmaterials", t.get("materials")).put("tsteps", t.get("steps"));
        });
        on("/tmaterial/getMaterialApi", r -> ok().put("tmaterials", need(things.get(r.i(0))).get("materials")));
        on("/collect/saveApi", r -> mark("collect", need(things.get(r.i(0))), r.a[1]));
        on("/collect/cancelApi", r -> {
            need(marks.remove("collect/" + r.i(0) + "/" + r.a[1]));
            return ok();
        });
        on("/praise/saveApi", r -> mark(r.i(1) == 1 ? "cpraise" : "praise",
                need((r.i(1) == 1 ? comments : things).get(r.i(0))), r.a[2]));
        on("/reading/readApi", r -> {
            need(things.get(r.i(0)));
            marks.putIfAbsent("read/" + r.i(0) + "/" + r.a[1], now());
            return ok();
        });
        on("/share/shareApi", r -> {
            shares.merge(need(things.get(r.i(0))).getInt("id") + "/" + r.a[1] + "/" + r.a[2], 1, Integer::sum);
            return ok();
        });

        // comments
        on("/comment/saveApi", r -> {
            need(things.get((int) r.l("oid")));
            need(users.get(r.l("uid")));
            if (r.s("comment").trim().isEmpty()) throw new Fail("1");
            List<String> pics = new ArrayList<>();
            for (Object[] f : r.files) pics.add(store(f));
            comments.put(++seq, new JSONObject().put("id", seq).put("oid", r.l("oid")).put("uid", r.l("uid"))
                    .put("type", r.l("type")).put("comment", r.s("comment")).put("picture", String.join(",", pics))
                    .put("cdate", now()));
            return ok();
        });
        on("/comment/commentsApi", r -> {
            int oid = r.i(1);
            List<JSONObject> l = new ArrayList<>(comments.values().stream().filter(c -> c.optInt("oid") == oid).toList());
            Collections.reverse(l);
            JSONArray a = new JSONArray();
            for (JSONObject c : page(l, r.i(0))) a.put(comment(c, Long.parseLong(r.a[2])));
            return ok().put("comments", a);
        });
        on("/comment/zommentsApi", r -> {
            JSONObject c = need(comments.get(r.i(1)));
            long uid = r.a.length > 2 ? Long.parseLong(r.a[2]) : 0;
            JSONArray a = new JSONArray();
            for (JSONObject z : page(zis.values().stream().filter(z -> z.optInt("oid") == r.i(1)).toList(), r.i(0))) {
                JSONArray subs = new JSONArray();
                for (JSONObject y : replies.values()) {
                    if (y.getInt("cid") != z.getInt("id")) continue;
                    JSONObject au = author(y.getLong("uid")), tu = author(y.getLong("tuid"));
                    subs.put(pick(y, "id cdate oid comment tuid cid").put("uuid", y.getLong("uid"))
                            .put("uphoto", au.get("photo")).put("unickname", au.get("nickname")).put("pcount", "0")
                            .put("ccount", "0").put("picture", "").put("tunickname", tu.get("nickname"))
                            .put("tuphoto", tu.get("photo")).put("mobile", au.get("account"))
                            .put("umobile", au.get("account")).put("tumobile", tu.get("account")));
                }
                JSONObject au = author(z.getLong("uid"));
                a.put(pick(z, "id cdate oid uid comment").put("photo", au.get("photo")).put("nickname", au.get("nickname"))
                        .put("pcount", "0").put("ccount", "" + subs.length()).put("picture", "").put("tuid", 0)
                        .put("tunickname", "").put("tuphoto", "").put("mobile", au.get("account"))
                        .put("umobile", au.get("account")).put("tumobile", "").put("cid", 0).put("subcomments", subs));
            }
            return ok().put("isPraise", has("cpraise", r.i(1), uid)).put("commentDetail", comment(c, uid)).put("comments", a);
        });
        on("/comment/saveCommentZiApi", r -> {
            need(comments.get((int) r.l("oid")));
            need(users.get(r.l("uid")));
            if (r.s("comment").trim().isEmpty()) throw new Fail("1");
            zis.put(++seq, new JSONObject().put("id", seq).put("oid", r.l("oid")).put("uid", r.l("uid"))
                    .put("comment", r.s("comment")).put("cdate", now()));
            return ok();
        });
        on("/comment/saveCommentZiReplyApi", r -> {
            JSONObject z = need(zis.get((int) r.l("cid")));
            need(users.get(r.l("uid")));
            need(users.get(r.l("tuid")));
            if (r.s("comment").trim().isEmpty()) throw new Fail("1");
            replies.put(++seq, new JSONObject().put("id", seq).put("oid", z.getInt("oid")).put("cid", z.getInt("id"))
                    .put("uid", r.l("uid")).put("tuid", r.l("tuid")).put("comment", r.s("comment")).put("cdate", now()));
            return ok();
        });
        on("/comment/cancelZiApi", r -> {
            need(zis.remove(r.i(0)));
            replies.values().removeIf(y -> y.optInt("cid") == r.i(0));
            return ok();
        });
        on("/comment/cancelZiReply", r -> {
            need(replies.remove(r.i(0)));
            return ok();
        });

        // cart
        on("/shopcart/shopcartsApi", r -> {
            long uid = Long.parseLong(r.a[0]);
            JSONArray a = new JSONArray();
            for (JSONObject c : page(carts.values().stream().filter(c -> c.optLong("uid") == uid).toList(), r.i(1)))
                a.put(pick(things.get(c.getInt("tid")), "title price discount photo material").put("id", c.get("id"))
                        .put("uid", uid).put("tid", c.get("tid")).put("number", c.get("number")).put("cdate", c.get("cdate")));
            return ok().put("minsale", minsale).put("shopcarts", a);
        });
        on("/shopcart/saveApi", r -> {
            JSONObject t = need(things.get(r.i(0)));
            long uid = need(users.get(Long.parseLong(r.a[1]))).getLong("id");
            if (t.getInt("suitflag") != 1) throw new Fail("1");
            JSONObject c = cart(uid, t.getInt("id"));
            int n = r.a.length > 2 ? r.i(2) : (c == null ? 0 : c.getInt("number")) + 1;
            if (n < 1 || n > t.getInt("stock")) throw new Fail("1");
            if (c == null) carts.put(++seq, c = new JSONObject().put("id", seq).put("uid", uid).put("tid", t.getInt("id"))
                    .put("cdate", now()));
            c.put("number", n);
            return ok();
        });
        on("/shopcart/deleteApi", r -> {
            need(carts.remove(r.i(0)));
            return ok();
        });
        on("/shopcart/shopCountApi", r -> ok().put("count", carts.values().stream()
                .filter(c -> c.optLong("uid") == Long.parseLong(r.a[0])).mapToInt(c -> c.optInt("number")).sum()));

        // addresses
        on("/address/addressApi", r -> {
            long uid = Long.parseLong(r.a[0]);
            List<JSONObject> l = addresses.values().stream().filter(a -> a.optLong("uid") == uid)
                    .sorted(Comparator.comparing((JSONObject a) -> a.optString("defaddr")).reversed()).toList();
            return ok().put("addresses", new JSONArray(page(l, r.i(1))));
        });
        on("/address/defaddressApi", r -> {
            JSONObject a = defAddress(Long.parseLong(r.a[0]));
            return ok().put("address", a == null ? new JSONObject() : a);
        });
        on("/address/saveApi", r -> {
            long uid = need(users.get(r.l("uid"))).getLong("id");
            if (r.s("uname").isEmpty() || r.s("phone").isEmpty() || r.s("area").isEmpty() || r.s("address").isEmpty())
                throw new Fail("1");
            JSONObject a = r.l("id") == 0 ? new JSONObject().put("id", ++seq).put("uid", uid) : need(addresses.get((int) r.l("id")));
            if (a.getLong("uid") != uid) throw new Fail("1");
            for (String k : "uname phone area address".split(" ")) a.put(k, r.s(k));
            boolean first = addresses.values().stream().noneMatch(b -> b.optLong("uid") == uid && b != a);
            a.put("defaddr", first || "1".equals(r.s("defaddr")) ? "1" : "0");
            if (a.getString("defaddr").equals("1"))
                for (JSONObject b : addresses.values()) if (b.getLong("uid") == uid && b != a) b.put("defaddr", "0");
            addresses.put(a.getInt("id"), a);
            return ok();
        });
        on("/address/deleteApi", r -> {
            JSONObject a = need(addresses.remove(r.i(0)));
            for (JSONObject b : addresses.values())
                if (a.getString("defaddr").equals("1") && b.getLong("uid") == a.getLong("uid")) {
                    b.put("defaddr", "1");
                    break;
                }
            return ok();
        });

        // orders
        on("/indent/addApi", r -> {
            long uid = need(users.get(r.l("uid"))).getLong("id");
            if (r.s("uname").isEmpty() || r.s("area").isEmpty() || r.s("address").isEmpty()) throw new Fail("1");
            JSONObject o = order(uid, r.s("uname"), r.s("phone"), r.s("area"), r.s("address"), r.s("indentdetail"),
                    (int) r.l("type"), LocalDateTime.now());
            for (JSONObject x : list(o.getJSONArray("things"), JSONObject.class))
                carts.values().removeIf(c -> c.optLong("uid") == uid && c.optInt("tid") == x.optInt("tid"));
            return ok().put("orderno", o.getString("orderno"));
        });
        on("/indent/indentsApi", r -> {
            long uid = Long.parseLong(r.a[0]);
            int st = r.i(1);
            List<JSONObject> l = new ArrayList<>(orders.values().stream()
                    .filter(o -> o.optLong("uid") == uid && (st == -1 || o.optInt("status") == st)).toList());
            Collections.reverse(l);
            l.sort(Comparator.comparing((JSONObject o) -> o.optString("cdate")).reversed());
            return ok().put("indents", new JSONArray(page(l, r.i(2))));
        });
        on("/indent/cancelApi", r -> move(r.i(0), 0, 4));
        on("/indent/receiveApi", r -> move(r.i(0), 2, 3));
        on("/indent/revokedApi", r -> {
            JSONObject o = need(orders.get(r.i(0)));
            if (o.getInt("status") == 7) throw new Fail("2");
            return move(r.i(0), o.getInt("status") == 6 ? 6 : 5, o.getInt("status") == 6 ? 2 : 1);
        });
        on("/indent/refundApi", r -> {
            JSONObject o = need(orders.get((int) r.l("indentid")));
            if (o.getLong("uid") != r.l("uid")) throw new Fail("1");
            move(o.getInt("id"), o.getInt("status") == 2 ? 2 : 1, o.getInt("status") == 2 ? 6 : 5);
            o.put("refund", new JSONObject().put("price", r.s("price")).put("reason", r.s("reason"))
                    .put("cause", r.s("cause")).put("cdate", now()));
            return ok();
        });
        on("/indent/deleteApi", r -> {
            JSONObject o = need(orders.get(r.i(0)));
            if (!List.of(3, 4, 7).contains(o.getInt("status"))) throw new Fail("1");
            orders.remove(r.i(0));
            return ok();
        });
        on("/kuaidi/rest", r -> {
            String no = r.s("wuliuno");
            if (no.isEmpty() || orders.values().stream().noneMatch(o -> no.equals(o.optString("wuliuno"))))
                return new JSONObject().put("errcode", "0002").put("message", "单号不存在").put("status", "0");
            JSONObject w = wuliu.optJSONObject(no);
            return new JSONObject().put("errcode", "0000").put("id", no).put("order", no).put("message", "ok")
                    .put("name", express.optString(r.s("express"), r.s("express")))
                    .put("status", w == null ? "1" : w.getString("status"))
                    .put("data", w == null ? new JSONArray() : w.getJSONArray("data"));
        });

        // files, feedback, payment
        on("/file/getFileUrl", r -> {
            String n = r.s("fileName");
            byte[] b = files.get(n);
            if (b == null && n.matches("[\\w.-]+") && Files.isRegularFile(dir.resolve("img").resolve(n)))
                b = Files.readAllBytes(dir.resolve("img").resolve(n));
            return b;
        });
        on("/opinion/saveApi", r -> {
            if (r.s("content").trim().isEmpty()) throw new Fail("1");
            List<String> pics = new ArrayList<>();
            for (Object[] f : r.files) pics.add(store(f));
            opinions.add(new JSONObject().put("uid", r.uid == null ? 0 : r.uid).put("content", r.s("content"))
                    .put("contact", r.s("contact")).put("picture", String.join(",", pics)).put("cdate", now()));
            return ok();
        });
        on("/pay/unifiedorder", r -> {
            JSONObject o = byOrderno(r.s("orderno"));
            if (o == null || o.getInt("status") != 0) return new JSONObject().put("retmsg", "订单不存在或已支付");
            if (Math.round(o.getDouble("amount") * 100) != r.l("amount")) return new JSONObject().put("retmsg", "金额不符");
            o.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
            TreeMap<String, String> m = new TreeMap<>(Map.of("appid", WX_APPID, "partnerid", WX_MCH,
                    "prepayid", o.getString("prepayid"), "noncestr", UUID.randomUUID().toString().replace("-", ""),
                    "timestamp", "" + System.currentTimeMillis() / 1000, "package", "Sign=WXPay"));
            StringBuilder b = new StringBuilder();
            m.forEach((k, v) -> b.append(k).append('=').append(v).append('&'));
            byte[] d = MessageDigest.getInstance("MD5").digest((b + "key=" + WX_KEY).getBytes(StandardCharsets.UTF_8));
            JSONObject j = new JSONObject(m).put("retcode", 0);
            return j.put("sign", String.format("%032X", new java.math.BigInteger(1, d)));
        });
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject ok() throws Exception { return new JSONObject().put("errorCode", "0"); }

    static <T> T need(T x) {
        if (x == null) throw new Fail("1");
        return x;
    }

    static String now() { return LocalDateTime.now().format(DF); }

    static <T> List<T> list(JSONArray a, Class<T> c) throws Exception {
        List<T> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(c.cast(a.get(i)));
        return l;
    }

    static <T> List<T> page(List<T> l, int p) {
        int from = Math.max(0, (p - 1) * PAGE);
        return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + PAGE));
    }

    static JSONObject pick(JSONObject s, String keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys.split(" ")) if (s.has(k)) o.put(k, s.get(k));
        return o;
    }

    void token(JSONObject u) throws Exception {
        String t = UUID.randomUUID().toString().replace("-", "");
        u.put("token", t);
        tokens.put(t, u.getLong("id"));
    }

    JSONObject user(JSONObject u) throws Exception { return pick(u, "id account nickname mobile photo interest token"); }

    JSONObject author(long uid) throws Exception {
        JSONObject u = users.get(uid);
        return u != null ? u : new JSONObject().put("nickname", "").put("photo", "").put("account", "");
    }

    JSONObject byAccount(String acc) {
        return acc.isEmpty() ? null : users.values().stream().filter(u -> acc.equals(u.optString("account"))).findFirst().orElse(null);
    }

    /** A new token per login; the visitor's cart moves over to the account. */
    JSONObject login(JSONObject u, long visitid) throws Exception {
        token(u);
        JSONObject v = users.get(visitid);
        if (v != null && v.getString("account").isEmpty())
            for (JSONObject c : new ArrayList<>(carts.values())) {
                if (c.getLong("uid") != visitid) continue;
                JSONObject mine = cart(u.getLong("id"), c.getInt("tid"));
                if (mine == null) c.put("uid", u.getLong("id"));
                else {
                    mine.put("number", mine.getInt("number") + c.getInt("number"));
                    carts.remove(c.getInt("id"));
                }
            }
        return ok().put("user", user(u));
    }

    JSONObject cart(long uid, int tid) {
        return carts.values().stream().filter(c -> c.optLong("uid") == uid && c.optInt("tid") == tid).findFirst().orElse(null);
    }

    int count(String kind, JSONObject t) {
        String p = kind + "/" + t.optInt("id") + "/";
        return t.optInt(kind.equals("read") ? "reading" : kind) + (int) marks.keySet().stream().filter(k -> k.startsWith(p)).count();
    }

    int has(String kind, int id, long uid) { return marks.containsKey(kind + "/" + id + "/" + uid) ? 1 : 0; }

    JSONObject mark(String kind, JSONObject target, String uid) throws Exception {
        need(users.get(Long.parseLong(uid)));
        if (marks.putIfAbsent(kind + "/" + target.getInt("id") + "/" + uid, now()) != null) throw new Fail("1");
        return ok();
    }

    JSONArray rows(List<JSONObject> l, long uid) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject t : l) {
            int id = t.getInt("id");
            a.put(pick(t, "id cdate depict label photo title width height age video price discount stock sales serialnum"
                    + " suitflag sellflag grcode baseSale").put("praise", count("praise", t)).put("collect", count("collect", t))
                    .put("reading", count("read", t)).put("isReading", has("read", id, uid)).put("isCollect", has("collect", id, uid))
                    .put("isPraise", has("praise", id, uid)).put("ccdate", marks.getOrDefault("collect/" + id + "/" + uid, "")));
        }
        return a;
    }

    JSONObject comment(JSONObject c, long uid) throws Exception {
        JSONObject au = author(c.getLong("uid"));
        int id = c.getInt("id");
        return pick(c, "id cdate oid uid comment picture").put("photo", au.get("photo")).put("nickname", au.get("nickname"))
                .put("mobile", au.get("account")).put("umobile", au.get("account"))
                .put("pcount", "" + marks.keySet().stream().filter(k -> k.startsWith("cpraise/" + id + "/")).count())
                .put("ccount", "" + zis.values().stream().filter(z -> z.optInt("oid") == id).count())
                .put("isPraise", has("cpraise", id, uid));
    }

    JSONObject defAddress(long uid) {
        return addresses.values().stream().filter(a -> a.optLong("uid") == uid && "1".equals(a.optString("defaddr")))
                .findFirst().orElse(null);
    }

    double carriage(String area) throws Exception {
        for (Iterator<String> it = carriage.keys(); it.hasNext(); ) {
            String k = it.next();
            if (area.contains(k)) return carriage.getDouble(k);
        }
        return carriage.getDouble("default");
    }

    /** items: "tid-price-discount-number;…" (the app's indentdetail; prices are taken from the catalogue). */
    JSONObject order(long uid, String uname, String phone, String area, String address, String items, int type,
                     LocalDateTime t) throws Exception {
        JSONArray a = new JSONArray();
        double sum = 0;
        for (String it : items.split(";")) {
            String[] p = it.split("-");
            JSONObject th = need(things.get(Integer.parseInt(p[0])));
            int n = (int) Double.parseDouble(p[p.length - 1]);
            if (th.getInt("suitflag") != 1 || n < 1) throw new Fail("1");
            a.put(pick(th, "title price discount photo material").put("id", ++seq).put("tid", th.getInt("id")).put("number", n));
            sum += n * (th.getDouble("discount") > 0 ? th.getDouble("discount") : th.getDouble("price"));
        }
        int id = ++seq;
        JSONObject o = new JSONObject().put("id", id).put("uid", uid).put("cdate", t.format(DF))
                .put("orderno", t.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", id % 10000))
                .put("uname", uname).put("phone", phone).put("area", area).put("address", address).put("type", type)
                .put("status", 0).put("amount", Math.round((sum + carriage(area)) * 100) / 100.0).put("wuliuno", "")
                .put("express", "").put("paydate", "").put("deliverytime", "").put("things", a);
        orders.put(id, o);
        return o;
    }

    JSONObject byOrderno(String no) {
        return orders.values().stream().filter(o -> no.equals(o.optString("orderno"))).findFirst().orElse(null);
    }

    JSONObject move(int id, int from, int to) throws Exception {
        JSONObject o = need(orders.get(id));
        if (o.getInt("status") != from) throw new Fail("1");
        o.put("status", to);
        return ok();
    }

    String store(Object[] f) {
        String n = (String) f[0];
        String name = "up" + (++seq) + (n.matches(".*\\.\\w+$") ? n.substring(n.lastIndexOf('.')) : ".png");
        files.put(name, (byte[]) f[1]);
        return name;
    }

    int[] size(String img) throws Exception {
        Path p = dir.resolve("img").resolve(img);
        byte[] b = Files.isRegularFile(p) ? Files.readAllBytes(p) : new byte[0];
        if (b.length < 24 || b[1] != 'P') return new int[]{0, 0};
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(b);
        return new int[]{bb.getInt(16), bb.getInt(20)};
    }

    // ---------------------------------------------------------------- HTTP

    synchronized void handle(HttpExchange x) {
        try (x) {
            String[] s = x.getRequestURI().getRawPath().split("/");
            H h = s.length >= 3 ? routes.get("/" + s[1] + "/" + s[2]) : null;
            if (h == null) {
                x.sendResponseHeaders(404, -1);
                return;
            }
            Req r = new Req();
            r.a = Arrays.copyOfRange(s, 3, s.length);
            String raw = x.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int e = kv.indexOf('=');
                if (!kv.isEmpty()) r.q.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
            }
            String auth = x.getRequestHeaders().getFirst("Authorization");
            String tok = auth != null && auth.startsWith("token=") ? auth.substring(6) : "";
            r.uid = tokens.get(tok);
            byte[] body = x.getRequestBody().readAllBytes();
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.contains("boundary=")) parts(body, ct.substring(ct.indexOf("boundary=") + 9).trim(), r.files);
            Object out;
            // the sign-in screens' requests may carry the token the account was signed out of
            if (r.uid != null && !s[1].matches("file|code") && !s[2].matches("visitApi|loginApi|registerApi|updateApi")
                    && !tok.equals(users.get(r.uid).optString("token")))
                out = new JSONObject().put("errorCode", "1006");   // logged in elsewhere since
            else {
                try {
                    out = h.run(r);
                } catch (Fail f) {
                    out = new JSONObject().put("errorCode", f.getMessage());
                }
            }
            if (out == null) {
                x.sendResponseHeaders(404, -1);
                return;
            }
            byte[] b;
            if (out instanceof byte[]) {
                b = (byte[]) out;
                String n = r.s("fileName");
                x.getResponseHeaders().set("Content-Type", n.endsWith(".png") ? "image/png"
                        : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
            } else {
                b = out.toString().getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                x.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        }
    }

    /** Percent-decoding to UTF-8 that also accepts raw non-ASCII characters and stray '%'. */
    static String decode(String s) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                o.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') o.write(' ');
            else o.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return o.toString(StandardCharsets.UTF_8);
    }

    /** multipart/form-data: collects the parts named "file" as {filename, bytes}. */
    static void parts(byte[] b, String boundary, List<Object[]> out) {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern fn = Pattern.compile("filename=\"([^\"]*)\"");
        for (int i = find(b, d, 0), n; i >= 0; i = n) {
            int st = i + d.length;
            n = find(b, d, st);
            int h = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), st);
            if (n < 0 || h < 0 || h > n) break;
            String head = new String(b, st, h - st, StandardCharsets.UTF_8);
            Matcher m = fn.matcher(head);
            if (head.contains("name=\"file\"") && m.find())
                out.add(new Object[]{m.group(1), Arrays.copyOfRange(b, h + 4, Math.max(h + 4, n - 2))});
        }
    }

    static int find(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
