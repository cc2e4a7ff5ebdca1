// Stand-in for the app's backend server: taxonomies, logistics, content, shop statistics, market analytics and web pages.
package com.zenlelix.supplychain.backend;

import com.zenlelix.supplychain.backend.Store.Rec;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.zenlelix.supplychain.backend.BackendServer.env;
import static com.zenlelix.supplychain.backend.BackendServer.fail;
import static com.zenlelix.supplychain.backend.BackendServer.ok;

/**
 * Reference data, logistics, content, statistics and analytics endpoints, and the pages under
 * {@code /mobile/}.
 */
final class InfoApi {

    private static final String[] ARTICLE_FIELDS = {"article_id", "article_class_id", "article_title", "article_description",
            "article_image", "article_add_time", "article_body", "article_writer", "article_url", "article_state",
            "article_sort", "article_title_extend", "article_keywords", "article_feedback_state"};
    private static final String[] CLASS_FIELDS = {"class_info", "class_sort", "class_title_extend", "class_keywords",
            "class_description", "class_icon", "class_image"};
    private static final long DAY = 86400;

    private final Store st;

    InfoApi(Store st) {
        this.st = st;
    }

    // ---- taxonomies ----------------------------------------------------------------------------------

    /** The children of a region, in msg; an empty list marks a leaf. */
    public Object region(Req r) {
        List<Rec> out = new ArrayList<>();
        for (Rec g : st.children("region", r.id("region_top_id").isEmpty() ? "0" : r.id("region_top_id")))
            out.add(new Rec().set("region_id", g.s("region_id"), "region_name", g.s("region_name"), "region_top_id", g.s("region_top_id")));
        return env("200", out);
    }

    private static boolean enabled(Rec c) {
        return !c.containsKey("class_state") || c.s("class_state").equals("1");
    }

    /** All classes, or all descendants of class_id, as a flat list. */
    public Object class_(Req r) {
        String id = r.id("class_id");
        Set<String> sub = id.isEmpty() ? null : st.subtree("class", id);
        List<Rec> out = new ArrayList<>();
        for (Rec c : st.classes) {
            if (sub != null && (!sub.contains(c.s("class_id")) || c.s("class_id").equals(id))) continue;
            Rec row = c.copy();
            for (String k : CLASS_FIELDS) if (!row.containsKey(k)) row.put(k, "");
            Set<String> tree = st.subtree("class", c.s("class_id"));
            int posts = 0;
            for (Rec p : st.table("post").where("post_state", "0")) if (tree.contains(p.s("class_id"))) posts++;
            String path = c.s("class_id");
            for (Rec t = Store.find(st.classes, "class_id", c.s("class_top_id")); t != null; t = Store.find(st.classes, "class_id", t.s("class_top_id")))
                path = t.s("class_id") + "," + path;
            out.add(row.set("class_state", enabled(c) ? "1" : "0", "class_path", path, "class_leaf", tree.size() == 1 ? "1" : "0",
                    "has_children", tree.size() == 1 ? "0" : "1", "post_num", posts));
        }
        return out;
    }

    /** The class tree three levels deep, each level under "threeClass". */
    public Object oneClassAndClass(Req r) {
        boolean onlyEnabled = r.s("class_status").equals("1");
        List<Rec> out = new ArrayList<>();
        for (Rec c0 : st.children("class", r.id("class_id").isEmpty() ? "0" : r.id("class_id"))) {
            if (onlyEnabled && !enabled(c0)) continue;
            List<Rec> level1 = new ArrayList<>();
            for (Rec c1 : st.children("class", c0.s("class_id"))) {
                if (onlyEnabled && !enabled(c1)) continue;
                List<Rec> level2 = new ArrayList<>();
                for (Rec c2 : st.children("class", c1.s("class_id")))
                    if (!onlyEnabled || enabled(c2)) level2.add(new Rec().set("class_id", c2.s("class_id"), "class_name", c2.s("class_name"),
                            "class_icon", c2.s("class_icon"), "class_top_id", c1.s("class_id"), "class_top_name", c1.s("class_name")));
                level1.add(new Rec().set("class_id", c1.s("class_id"), "class_name", c1.s("class_name"), "class_icon", c1.s("class_icon"),
                        "threeClass", level2));
            }
            out.add(new Rec().set("class_id", c0.s("class_id"), "class_name", c0.s("class_name"), "class_icon", c0.s("class_icon"),
                    "threeClass", level1));
        }
        return out;
    }

    public Object cartModels(Req r) {
        return st.cartModels;
    }

    public Object cartModelsSpec(Req r) {
        List<Rec> out = new ArrayList<>();
        for (Rec s : st.cartSpecs) if (s.s("models_id").equals(r.s("models_id"))) out.add(s);
        return out;
    }

    // ---- logistics ---------------------------------------------------------------------------------------

    private Rec transportRow(Rec t) {
        Rec c = st.table("company").get(t.s("company_id"));
        Rec m = Store.find(st.cartModels, "models_id", t.s("transport_models_id"));
        Rec spec = Store.find(st.cartSpecs, "spec_id", t.s("transport_models_spec_id"));
        return t.copy().set("company_name", c.s("company_name"), "company_contacts_phone", c.s("company_contacts_phone"),
                "default_phone", c.s("company_contacts_phone"), "default_user", c.s("company_contacts_user"),
                "models_name", m == null ? "" : m.s("models_name"), "cart_models", m == null ? "" : m.s("models_name"),
                "spec_name", spec == null ? "" : spec.s("spec_name"));
    }

    private List<Rec> transportRows(Req r, List<Rec> list) {
        List<Rec> out = new ArrayList<>();
        for (Rec t : r.page(Store.sort(list, "add_time", true))) out.add(transportRow(t));
        return out;
    }

    /** Creates (empty transport_id) or edits a transport need. */
    public Object postTransport(Req r) {
        Rec u = r.user();
        if (r.s("transport_start_region_id").isEmpty()) throw fail("请选择出发地");
        if (r.s("transport_end_region_id").isEmpty()) throw fail("请选择目的地");
        long from = Store.parseDay(r.s("transport_valid_start_time")), to = Store.parseDay(r.s("transport_valid_end_time"));
        if (from < 0 || to < 0) throw fail("请选择有效期");
        if (to < from) throw fail("结束时间不能早于开始时间");
        if (Store.num(r.s("transport_weight")) <= 0) throw fail("请输入货物重量");
        if (Store.find(st.cartModels, "models_id", r.s("transport_models_id")) == null) throw fail("请选择车型");
        Rec t;
        if (r.s("transport_id").isEmpty()) t = st.table("transport").add(new Rec().set("user_id", u.s("user_id"),
                "company_id", u.s("company_id"), "add_time", st.now()));
        else {
            t = st.table("transport").get(r.s("transport_id"));
            if (t == null || !t.s("user_id").equals(u.s("user_id"))) throw fail("物流信息不存在");
        }
        for (String k : new String[]{"transport_start_region_id", "transport_start_region_value", "transport_end_region_id",
                "transport_end_region_value", "transport_weight", "transport_models_id", "transport_models_spec_id", "transport_info"})
            t.put(k, r.s(k));
        t.set("transport_valid_start_time", String.valueOf(from), "transport_valid_end_time", String.valueOf(to));
        return ok("发布成功", new Rec().set("transport_id", t.s("transport_id")));
    }

    /** Transports still valid today, newest first, under result.list. */
    public Object transportList(Req r) {
        List<Rec> valid = new ArrayList<>();
        for (Rec t : st.table("transport").all()) if (t.l("transport_valid_end_time") >= st.today()) valid.add(t);
        return new Rec().set("list", transportRows(r, valid));
    }

    public Object transportInfo(Req r) {
        Rec t = st.table("transport").get(r.s("transport_id"));
        if (t == null) throw fail("物流信息不存在");
        return transportRow(t);
    }

    public Object userTransportList(Req r) {
        return transportRows(r, st.table("transport").where("user_id", r.user().s("user_id")));
    }

    public Object delTransport(Req r) {
        st.removeOwn("transport", r.ids("transport_id"), r.user());
        return ok("删除成功", "");
    }

    // ---- content -------------------------------------------------------------------------------------------

    public Object specialAd(Req r) {
        Object ad = st.ads.get(r.s("ad_code"));
        return ad == null ? "" : ad;
    }

    private List<Rec> articles(String classId) {
        List<Rec> out = new ArrayList<>();
        for (Rec a : st.articles) {
            if (!a.s("article_class_id").equals(classId) || (a.containsKey("article_state") && !a.s("article_state").equals("1"))) continue;
            Rec row = a.copy();
            for (String k : ARTICLE_FIELDS) if (!row.containsKey(k)) row.put(k, "");
            out.add(row);
        }
        Store.sort(out, "article_add_time", true);
        Collections.sort(out, new Comparator<Rec>() {
            @Override
            public int compare(Rec a, Rec b) {
                return Double.compare(Store.num(a.s("article_sort")), Store.num(b.s("article_sort")));
            }
        });
        return out;
    }

    public Object articleList(Req r) {
        return r.page(articles(r.s("article_class_id")));
    }

    public Object articleBody(Req r) {
        Rec a = Store.find(st.articles, "article_id", r.s("article_id"));
        return a == null ? "" : a;
    }

    public Object specialArticle(Req r) {
        List<Rec> out = new ArrayList<>();
        for (Rec a : st.singleArticles) if (a.s("cms_code").equals(r.s("cms_code"))) out.add(a);
        return out;
    }

    public Object appPushMessage(Req r) {
        Rec m = Store.find(st.pushMessages, "send_id", r.s("send_id"));
        return m == null ? "" : m;
    }

    public Object getAppVersion(Req r) {
        Rec v = Store.find(st.appVersions, "app_type", r.s("app_type").isEmpty() ? "1" : r.s("app_type"));
        return v != null ? v : new Rec().set("app_type", r.s("app_type"), "app_version", "", "app_url", "", "app_force_update", "0");
    }

    /** Keeps the feedback; the screen shows the answer's message. */
    public Object addQuestionFeedback(Req r) {
        Rec u = r.user();
        if (r.s("question_body").isEmpty()) throw fail("请输入反馈内容");
        st.table("feedback").add(new Rec().set("user_id", u.s("user_id"), "question_body", r.s("question_body"), "time", st.now()));
        return ok("提交成功，感谢您的反馈", "");
    }

    // ---- shop statistics ---------------------------------------------------------------------------------

    /** The rows of a table that concern the posts of the user's company. */
    private List<Rec> onMyPosts(Rec u, String table) {
        Set<String> mine = new HashSet<>();
        for (Rec p : st.table("post").where("company_id", u.s("company_id"))) mine.add(p.s("post_id"));
        List<Rec> out = new ArrayList<>();
        for (Rec x : st.table(table).all()) if (mine.contains(x.s("post_id"))) out.add(x);
        return out;
    }

    private void count(Rec out, String name, List<Rec> rows, String timeKey) {
        int today = 0;
        for (Rec x : rows) if (x.l(timeKey) >= st.today()) today++;
        out.set("total_" + name, rows.size(), "today_total_" + name, today);
    }

    public Object userStatistics(Req r) {
        Rec u = r.user();
        String cid = u.s("company_id");
        Rec out = new Rec();
        count(out, "company_click", st.table("visit").where("company_id", cid), "user_time");
        count(out, "favorites", onMyPosts(u, "favorite"), "add_time");
        count(out, "follow", st.table("follow").where("company_id", cid), "add_time");
        count(out, "posts", st.table("post").where("company_id", cid, "post_state", "0"), "post_add_time");
        count(out, "click", onMyPosts(u, "click"), "click_time");
        count(out, "message", onMyPosts(u, "message"), "message_time");
        return out;
    }

    /** Each row's actor (user and company) with the row's own fields and its post's title, newest first. */
    private List<Rec> actors(List<Rec> rows, String timeKey, String... keep) {
        List<Rec> out = new ArrayList<>();
        for (Rec x : Store.sort(rows, timeKey, true)) {
            Rec row = st.who(x.s("user_id")).set(timeKey, x.s(timeKey));
            for (String k : keep) row.put(k, x.s(k));
            Rec p = st.table("post").get(x.s("post_id"));
            if (p != null) row.set("post_id", p.s("post_id"), "post_type", p.s("post_type"), "post_title", p.s("post_title"),
                    "class_path_name_str", st.classPath(p.s("class_id")));
            out.add(row);
        }
        return out;
    }

    public Object viewCompanyStatistics(Req r) {
        return r.page(actors(st.table("visit").where("company_id", r.user().s("company_id")), "user_time"));
    }

    public Object viewPostOrTransportClickStatistics(Req r) {
        return r.page(actors(onMyPosts(r.user(), "click"), "click_time"));
    }

    public Object viewFavoritesPostStatistics(Req r) {
        return r.page(actors(onMyPosts(r.user(), "favorite"), "add_time", "favorites_id"));
    }

    public Object viewFollowStatistics(Req r) {
        return r.page(actors(st.table("follow").where("company_id", r.user().s("company_id")), "add_time", "follow_id"));
    }

    /** One entry per post of mine with messages (latest first), each with all its messages. */
    @SuppressWarnings("unchecked")
    public Object viewPostMessageStatistics(Req r) {
        Map<String, Rec> posts = new LinkedHashMap<>();
        for (Rec m : actors(onMyPosts(r.user(), "message"), "message_time", "post_message_id", "parent_message_id",
                "message_id_path", "message_body")) {
            // the screen lists every reply under its top-level message (the path tells whom it answers)
            if (!m.s("parent_message_id").equals("0")) m.put("parent_message_id", m.s("message_id_path").split(",")[0]);
            Rec e = posts.get(m.s("post_id"));
            if (e == null) posts.put(m.s("post_id"), e = new Rec().set("post_id", m.s("post_id"), "post_type", m.s("post_type"),
                    "post_title", m.s("post_title"), "sub_message", new ArrayList<Rec>()));
            ((List<Rec>) e.get("sub_message")).add(m);
        }
        return r.page(new ArrayList<>(posts.values()));
    }

    // ---- market analytics -----------------------------------------------------------------------------------

    /** Supply price changes of active posts in the class and region subtrees, logged in [from, to). */
    private List<Rec> prices(String classId, String regionId, long from, long to) {
        Set<String> classes = classId.isEmpty() ? null : st.subtree("class", classId);
        Set<String> regions = regionId.isEmpty() ? null : st.subtree("region", regionId);
        List<Rec> out = new ArrayList<>();
        for (Rec l : st.table("price_log").all()) {
            Rec p = st.table("post").get(l.s("post_id"));
            long t = l.l("change_time");
            if (t >= from && t < to && p.s("post_type").equals("1") && p.s("post_state").equals("0")
                    && (classes == null || classes.contains(p.s("class_id"))) && (regions == null || regions.contains(p.s("region_id"))))
                out.add(l.copy().set("company_id", p.s("company_id"), "post_weight", p.s("post_weight"), "class_id", p.s("class_id")));
        }
        return out;
    }

    /** {n, max, min, average, tons} of price rows; tons count each post once. */
    private static double[] stats(List<Rec> logs) {
        if (logs.isEmpty()) return new double[5];
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE, sum = 0, kg = 0;
        Set<String> posts = new HashSet<>();
        for (Rec l : logs) {
            double v = Store.num(l.s("post_price"));
            max = Math.max(max, v);
            min = Math.min(min, v);
            sum += v;
            if (posts.add(l.s("post_id"))) kg += Store.num(l.s("post_weight"));
        }
        return new double[]{logs.size(), max, min, sum / logs.size(), kg / 1000};
    }

    private static String plain(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** The [from, to) range of start_date..end_date (yyyyMMdd); the last 7 days by default. */
    private long[] range(Req r) {
        long from = Store.parseDay(r.s("start_date")), to = Store.parseDay(r.s("end_date"));
        if (from < 0 || to < 0 || to < from) {
            to = st.today();
            from = to - 6 * DAY;
        }
        return new long[]{from, Math.min(to, from + 365 * DAY) + DAY};
    }

    /** Daily average, highest and lowest supply price and quantity (tons) of a class. */
    public Object dataTradeTrend(Req r) {
        Rec u = r.user();
        String cls = r.id("class_id");
        if (cls.isEmpty()) cls = u.s("class_id_str").split(",")[0];
        long[] range = range(r);
        List<Rec> days = new ArrayList<>();
        for (long d = range[0]; d < range[1]; d += DAY) {
            double[] s = stats(prices(cls, r.id("region_id"), d, d + DAY));
            days.add(new Rec().set("date", Store.day(d, "yyyy-MM-dd"), "stock", plain(s[4]), "ave_price", Store.money(s[3]),
                    "max_price", Store.money(s[1]), "min_price", Store.money(s[2])));
        }
        return new Rec().set("price", days);
    }

    private static String trend(double now, double before) {
        return now > before ? "up" : now < before ? "down" : "";
    }

    /** One row per child class with supply in the period, with arrows against the period before. */
    public Object itemRanking(Req r) {
        r.user();
        String cls = r.id("class_id"), region = r.id("region_id");
        List<Rec> kids = st.children("class", cls.isEmpty() ? "0" : cls);
        if (kids.isEmpty()) kids.add(Store.find(st.classes, "class_id", cls));
        long[] range = range(r);
        List<Rec> out = new ArrayList<>();
        for (Rec c : kids) {
            double[] now = stats(prices(c.s("class_id"), region, range[0], range[1]));
            double[] before = stats(prices(c.s("class_id"), region, 2 * range[0] - range[1], range[0]));
            if (now[0] == 0) continue;
            out.add(new Rec().set("class_id", c.s("class_id"), "class_name", c.s("class_name"), "stock", plain(now[4]),
                    "max_price", Store.money(now[1]), "min_price", Store.money(now[2]), "ave_price", Store.money(now[3]),
                    "max_price_state", before[0] == 0 ? "" : trend(now[1], before[1]),
                    "min_price_state", before[0] == 0 ? "" : trend(now[2], before[2]),
                    "ave_price_state", before[0] == 0 ? "" : trend(now[3], before[3])));
        }
        String sort = r.s("sort_type");
        if (sort.matches("\\w+_(asc|desc)")) Store.sort(out, sort.substring(0, sort.lastIndexOf('_')), sort.endsWith("_desc"));
        return r.page(out);
    }

    /** Per supplier in the class: the latest price change (negative = fall), phone and quantity (tons). */
    public Object dataAnalysisDetail(Req r) {
        r.user();
        long[] range = r.s("start_date").isEmpty() && r.s("end_date").isEmpty() ? new long[]{0, Long.MAX_VALUE} : range(r);
        Map<String, List<Rec>> byCompany = new LinkedHashMap<>();
        for (Rec l : prices(r.id("class_id"), r.id("region_id"), range[0], range[1])) {
            if (!byCompany.containsKey(l.s("company_id"))) byCompany.put(l.s("company_id"), new ArrayList<Rec>());
            byCompany.get(l.s("company_id")).add(l);
        }
        List<Rec> out = new ArrayList<>();
        for (Map.Entry<String, List<Rec>> e : byCompany.entrySet()) {
            List<Rec> logs = Store.sort(e.getValue(), "change_time", false);
            int n = logs.size();
            double change = n < 2 ? 0 : Store.num(logs.get(n - 1).s("post_price")) - Store.num(logs.get(n - 2).s("post_price"));
            Rec c = st.table("company").get(e.getKey());
            out.add(new Rec().set("company_id", e.getKey(), "name", c.s("company_name"), "price", Store.money(change),
                    "phone", c.s("company_contacts_phone"), "stock", plain(stats(logs)[4])));
        }
        String sort = r.s("sort_type");
        if (sort.matches("(price|stock)_(asc|desc)")) Store.sort(out, sort.substring(0, sort.indexOf('_')), sort.endsWith("_desc"));
        return r.page(out);
    }

    /** Average price per class at the end of a day: each active supply post's last price before then. */
    private Map<String, Double> averages(String regionId, long end) {
        Set<String> regions = regionId.isEmpty() ? null : st.subtree("region", regionId);
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (Rec p : st.table("post").where("post_type", "1", "post_state", "0")) {
            if (regions != null && !regions.contains(p.s("region_id"))) continue;
            Rec last = null;
            for (Rec l : st.table("price_log").where("post_id", p.s("post_id"))) if (l.l("change_time") < end) last = l;
            if (last == null) continue;
            double[] s = sums.get(p.s("class_id"));
            if (s == null) sums.put(p.s("class_id"), s = new double[2]);
            s[0] += Store.num(last.s("post_price"));
            s[1]++;
        }
        Map<String, Double> out = new LinkedHashMap<>();
        for (Map.Entry<String, double[]> e : sums.entrySet()) out.put(e.getKey(), e.getValue()[0] / e.getValue()[1]);
        return out;
    }

    /** Classes whose average supply price rose or fell yesterday against the day before. */
    public Object priceAnalysisYesterday(Req r) {
        r.user();
        Map<String, Double> yesterday = averages(r.id("region_id"), st.today()), before = averages(r.id("region_id"), st.today() - DAY);
        List<Rec> up = new ArrayList<>(), down = new ArrayList<>();
        for (Map.Entry<String, Double> e : yesterday.entrySet()) {
            Double old = before.get(e.getKey());
            if (old == null || old == 0 || old.equals(e.getValue())) continue;
            double rose = (e.getValue() - old) / old * 100;
            (rose > 0 ? up : down).add(new Rec().set("class_id", e.getKey(), "class_name", Store.find(st.classes, "class_id", e.getKey()).s("class_name"),
                    "average_price", Store.money(e.getValue()), "rose_perc", Store.money(rose), "rose", rose));
        }
        return new Rec().set("up", Store.sort(up, "rose", true), "down", Store.sort(down, "rose", false));
    }

    // ---- web pages -----------------------------------------------------------------------------------------

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The pages the app opens or shares: post, transport, company, member level and banner pages. */
    String page(String path, Req r) {
        List<String> lines = new ArrayList<>();
        String title = "冻品供应链";
        if (path.startsWith("/mobile/goods/")) {
            Rec p = st.table("post").get(r.s("post_id"));
            if (p != null) {
                Rec row = st.postRow(p);
                title = row.s("post_title");
                Collections.addAll(lines, row.s("class_path_name_str"), row.s("region_value"), row.s("company_name"),
                        p.s("post_type").equals("1") ? row.s("supply_price") + " 元/" + row.s("unit_name") : row.s("buy_min_price") + " 元",
                        row.s(p.s("post_type").equals("1") ? "supply_info" : "buy_info"));
            }
        } else if (path.startsWith("/mobile/transport/")) {
            Rec t = st.table("transport").get(r.s("transport_id"));
            if (t != null) {
                Rec row = transportRow(t);
                title = row.s("transport_start_region_value") + " → " + row.s("transport_end_region_value");
                Collections.addAll(lines, row.s("company_name"), row.s("models_name"), row.s("transport_weight") + " 吨", row.s("transport_info"));
            }
        } else if (path.startsWith("/mobile/own/companyDetail")) {
            Rec c = st.table("company").get(r.s("company_id"));
            if (c != null) {
                title = c.s("company_name");
                Collections.addAll(lines, c.s("region_value"), c.s("company_contacts_user"), c.s("company_info"));
            }
        } else if (path.startsWith("/mobile/own/level")) {
            title = "会员等级";
            Rec u = r.viewer();
            if (u != null) lines.add("V" + st.group(u.l("user_integral_num")).s("group_name") + " · 积分 " + u.s("user_integral_num"));
            for (Rec g : st.groups) lines.add("V" + g.s("group_name") + ": " + g.s("integral_num_start") + " - " + g.s("integral_num_end"));
        } else {
            Object home = st.ads.get("ad_home_slide");
            Object slides = home instanceof Map ? ((Map<?, ?>) home).get("ad_body") : null;
            if (slides instanceof List) for (Object s : (List<?>) slides)
                if (path.equals(((Map<?, ?>) s).get("ad_slide_url"))) title = String.valueOf(((Map<?, ?>) s).get("ad_slide_info"));
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body><h1>").append(esc(title)).append("</h1>");
        for (String l : lines) html.append("<p>").append(esc(l)).append("</p>");
        return html.append("</body></html>").toString();
    }
}
