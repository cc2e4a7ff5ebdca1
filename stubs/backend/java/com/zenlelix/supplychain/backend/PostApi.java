// Stand-in for the app's backend server: supply and buy posts, their images, messages, ratings, favourites, history and search.
package com.zenlelix.supplychain.backend;

import com.zenlelix.supplychain.backend.Store.Rec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.zenlelix.supplychain.backend.BackendServer.env;
import static com.zenlelix.supplychain.backend.BackendServer.fail;
import static com.zenlelix.supplychain.backend.BackendServer.ok;

/**
 * Post endpoints. Post type "1" is a supply post, "2" a buy post; post_state "0" is active.
 */
final class PostApi {

    private final Store st;

    PostApi(Store st) {
        this.st = st;
    }

    private List<Rec> active(String type) {
        return st.table("post").where("post_type", type, "post_state", "0");
    }

    /** Keeps the posts in the class and region subtrees ("" = any). */
    private List<Rec> filter(List<Rec> posts, String classId, String regionId) {
        Set<String> classes = classId.isEmpty() ? null : st.subtree("class", classId);
        Set<String> regions = regionId.isEmpty() ? null : st.subtree("region", regionId);
        List<Rec> out = new ArrayList<>();
        for (Rec p : posts)
            if ((classes == null || classes.contains(p.s("class_id"))) && (regions == null || regions.contains(p.s("region_id"))))
                out.add(p);
        return out;
    }

    private Rec post(Req r, String type) {
        Rec p = st.table("post").get(r.s("post_id"));
        if (p == null || (type != null && !p.s("post_type").equals(type))) throw fail("信息不存在");
        return p;
    }

    private Rec ownPost(Req r, Rec u, String id) {
        Rec p = st.table("post").get(id);
        if (p == null || !p.s("user_id").equals(u.s("user_id"))) throw fail("信息不存在");
        return p;
    }

    // ---- lists -------------------------------------------------------------------------------------

    /** The public halls: posts, or with list_type company/follow the companies that have such posts. */
    private Object hall(Req r, String type, List<Rec> base) {
        List<Rec> posts = filter(base, r.id("class_id"), r.id("region_id"));
        String sort = r.s("sort_type");
        Store.sort(posts, sort.startsWith("price") ? (type.equals("1") ? "supply_price" : "buy_min_price") : "post_refresh_time",
                !sort.endsWith("_asc"));
        String list = r.s("list_type");
        if (!list.equals("company") && !list.equals("follow")) return st.postRows(r.page(posts));
        Set<String> followed = null;
        if (list.equals("follow")) {
            followed = new HashSet<>();
            for (Rec f : st.table("follow").where("user_id", r.user().s("user_id"))) followed.add(f.s("company_id"));
        }
        Map<String, Rec> companies = new LinkedHashMap<>();
        for (Rec p : posts) {
            String cid = p.s("company_id");
            if ((followed == null || followed.contains(cid)) && !companies.containsKey(cid))
                companies.put(cid, st.companyRow(st.table("company").get(cid)));
        }
        return r.page(new ArrayList<>(companies.values()));
    }

    public Object listSupply(Req r) {
        return hall(r, "1", active("1"));
    }

    public Object buyList(Req r) {
        return hall(r, "2", active("2"));
    }

    private Object mine(Req r, String type) {
        List<Rec> posts = st.table("post").where("user_id", r.user().s("user_id"), "post_type", type, "post_state", "0");
        return st.postRows(r.page(Store.sort(posts, "post_refresh_time", true)));
    }

    public Object userListSupply(Req r) {
        return mine(r, "1");
    }

    public Object userBuyList(Req r) {
        return mine(r, "2");
    }

    /** Posts in the user's interest classes, filtered and sorted as the halls are. */
    private Object liked(Req r, String type) {
        Rec u = r.viewer();
        List<Rec> posts = active(type);
        if (u != null && !u.s("class_id_str").isEmpty()) {
            Set<String> classes = new HashSet<>();
            for (String id : u.s("class_id_str").split(",")) classes.addAll(st.subtree("class", id));
            List<Rec> keep = new ArrayList<>();
            for (Rec p : posts) if (classes.contains(p.s("class_id"))) keep.add(p);
            posts = keep;
        }
        return hall(r, type, posts);
    }

    public Object likeListSupply(Req r) {
        return liked(r, "1");
    }

    public Object likeListBuy(Req r) {
        return liked(r, "2");
    }

    public Object companyPostList(Req r) {
        String type = r.s("list_type").equals("buy") ? "2" : "1";
        List<Rec> posts = st.table("post").where("company_id", r.s("company_id"), "post_type", type, "post_state", "0");
        return st.postRows(r.page(Store.sort(posts, "post_refresh_time", true)));
    }

    /** Counterparts of a fresh post: same class subtree and halal flag, the same region first. */
    public Object supplyOrBuyRecommend(Req r) {
        Rec v = r.viewer();
        String region = r.id("region_id"), halal = r.s("islamic_state");
        Rec byId = Store.find(st.regions, "region_id", region);
        List<Rec> near = new ArrayList<>(), far = new ArrayList<>();
        for (Rec p : Store.sort(filter(active(r.s("post_type").equals("2") ? "2" : "1"), r.id("class_id"), ""), "post_refresh_time", true)) {
            if ((v != null && p.s("user_id").equals(v.s("user_id"))) || (!halal.isEmpty() && !p.s("islamic_state").equals(halal))) continue;
            boolean same = !region.isEmpty() && (byId != null ? st.subtree("region", region).contains(p.s("region_id"))
                    : p.s("region_value").startsWith(region));
            (same ? near : far).add(p);
        }
        near.addAll(far);
        long limit = Store.toLong(r.s("limit_num"));
        return st.postRows(near.subList(0, (int) Math.min(near.size(), limit > 0 ? limit : 10)));
    }

    /** Matches every word against title, class path, company and region; logs the keywords. */
    public Object search(Req r) {
        String kw = r.s("keywords"), type = r.s("search_type");
        if (!kw.isEmpty() && Store.toLong(r.s("page")) <= 1) keyword(kw, r.viewer(), r.s("user_unionid"));
        String[] words = kw.toLowerCase().split("\\s+");
        List<Rec> out = new ArrayList<>();
        if (type.equals("3")) {
            for (Rec c : st.table("company").all())
                if (!c.s("company_name").equals(Store.PLACEHOLDER)
                        && matches(words, c.s("company_name") + " " + c.s("region_value") + " " + c.s("company_info")))
                    out.add(0, st.companyRow(c));
            return r.page(out);
        }
        for (Rec p : Store.sort(active(type.equals("2") ? "2" : "1"), "post_refresh_time", true)) {
            Rec row = st.postRow(p);
            if (matches(words, row.s("post_title") + " " + row.s("class_path_name_str") + " " + row.s("company_name") + " "
                    + row.s("region_value"))) out.add(row);
        }
        return r.page(out);
    }

    private static boolean matches(String[] words, String text) {
        text = text.toLowerCase();
        for (String w : words) if (!text.contains(w)) return false;
        return true;
    }

    /** One history row per body and searcher (user, else device); a repeat counts up and moves to the top. */
    private void keyword(String body, Rec user, String unionid) {
        String uid = user == null ? "" : user.s("user_id");
        if (uid.isEmpty() && unionid.isEmpty()) return;
        Rec k = uid.isEmpty() ? st.table("keyword").first("user_id", "", "user_unionid", unionid, "keywords_body", body)
                : st.table("keyword").first("user_id", uid, "keywords_body", body);
        if (k == null) k = st.table("keyword").add(new Rec().set("user_id", uid, "user_unionid", unionid,
                "keywords_body", body, "count", "0"));
        k.set("count", String.valueOf(k.l("count") + 1), "time", st.now());
    }

    // ---- detail --------------------------------------------------------------------------------------

    /** A post's detail, in msg; a logged-in viewer other than the owner counts a click and a history row. */
    private Object body(Req r, String type) {
        Rec p = post(r, type);
        Rec v = r.viewer();
        Rec row = st.postRow(p);
        Rec fav = null;
        if (v != null) {
            String uid = v.s("user_id"), now = String.valueOf(st.now());
            fav = st.table("favorite").first("user_id", uid, "post_id", p.s("post_id"));
            if (!uid.equals(p.s("user_id"))) {
                st.table("click").add(new Rec().set("post_id", p.s("post_id"), "user_id", uid, "click_time", now));
                Rec h = st.table("history").first("user_id", uid, "post_id", p.s("post_id"));
                if (h == null) h = st.table("history").add(new Rec().set("user_id", uid, "post_id", p.s("post_id"),
                        "post_type", p.s("post_type")));
                h.put("history_time", now);
            }
        }
        List<Rec> images = new ArrayList<>();
        for (Rec i : st.images(p.s("post_id")))
            images.add(new Rec().set("image_id", i.s("image_id"), "post_image", i.s("post_image"),
                    "post_thum_image", i.s("post_thumbnail_image")));
        return env("200", row.set("image_list", images, "favorites_state", fav == null ? "0" : "1",
                "favorites_id", fav == null ? "" : fav.s("favorites_id"),
                "company", st.companyRow(st.table("company").get(p.s("company_id")))));
    }

    public Object supplyBody(Req r) {
        return body(r, "1");
    }

    public Object buyBody(Req r) {
        return body(r, "2");
    }

    // ---- writes ----------------------------------------------------------------------------------------

    /**
     * Creates (empty post_id, or new_product=1) or updates a post. A supply post takes the user's
     * pending uploads as its images; a changed price is logged.
     */
    private Object save(Req r, String type) {
        Rec u = r.user();
        Rec c = st.companyOf(u);
        boolean supply = type.equals("1");
        if (c.s("company_name").isEmpty() || c.s("company_name").equals(Store.PLACEHOLDER)) throw fail("请先完善公司资料");
        if (Store.find(st.classes, "class_id", r.s("class_id")) == null) throw fail("请选择分类");
        if (r.s("post_title").isEmpty()) throw fail("请输入标题");
        double price = Store.num(r.s(supply ? "supply_price" : "buy_min_price"));
        if (price <= 0) throw fail("请输入价格");
        if (Store.num(r.s("post_num")) <= 0) throw fail("请输入数量");
        Rec old = r.s("post_id").isEmpty() ? null : ownPost(r, u, r.s("post_id"));
        if (old != null && !old.s("post_type").equals(type)) throw fail("信息不存在");
        long now = st.now();
        Rec p = old != null && !r.s("new_product").equals("1") ? old : st.table("post").add(new Rec().set("post_type", type,
                "user_id", u.s("user_id"), "company_id", c.s("company_id"), "post_state", "0", "post_add_time", now,
                "supply_price", "", "buy_min_price", "", "buy_max_price", ""));
        String unit = r.s("post_unit_id").isEmpty() ? "2" : r.s("post_unit_id");
        Rec unitRec = Store.find(st.units, "unit_id", unit);
        String priceKey = supply ? "supply_price" : "buy_min_price", oldPrice = p.s(priceKey);
        p.set("class_id", r.s("class_id"), "post_title", r.s("post_title"), "post_unit_id", unit, "post_num", r.s("post_num"),
                "post_weight", String.valueOf(Math.round(Store.num(r.s("post_num")) * (unitRec == null ? 1 : Store.num(unitRec.s("unit_kg"))))),
                "islamic_state", r.s("islamic_state").equals("1") ? "1" : "2", "region_id", r.id("region_id"),
                "region_value", r.s("region_value"), "contacts_id", r.s("contacts_id").isEmpty() ? "-1" : r.s("contacts_id"),
                "post_refresh_time", now);
        if (supply) {
            long date = Store.parseDay(r.s("supply_date"));
            p.set("supply_price", Store.money(price), "supply_area", r.s("supply_area").equals("2") ? "2" : "1",
                    "supply_date", date < 0 ? "" : String.valueOf(date), "supply_info", r.s("supply_info"),
                    "default_image_id", r.s("default_image_id"));
        } else {
            p.set("buy_min_price", Store.money(price), "buy_max_price", Store.money(Math.max(price, Store.num(r.s("buy_max_price")))),
                    "buy_area", "1", "buy_info", r.s("buy_info"));
        }
        if (!p.s(priceKey).equals(oldPrice))
            st.table("price_log").add(new Rec().set("post_id", p.s("post_id"), "post_price", p.s(priceKey), "change_time", now));
        if (supply) {
            List<Rec> pending = st.table("image").where("user_id", u.s("user_id"), "post_id", "");
            for (Rec i : pending) i.put("post_id", p.s("post_id"));
            if (pending.isEmpty() && old != null && p != old)
                for (Rec i : st.images(old.s("post_id"))) st.table("image").add(i.copy().set("post_id", p.s("post_id")));
        }
        return ok("发布成功", new Rec().set("post_id", p.s("post_id")));
    }

    public Object postSupply(Req r) {
        return save(r, "1");
    }

    public Object postBuy(Req r) {
        return save(r, "2");
    }

    public Object postRefresh(Req r) {
        ownPost(r, r.user(), r.s("post_id")).put("post_refresh_time", String.valueOf(st.now()));
        return ok("刷新成功", "");
    }

    /** Soft delete: favourites still show the post, flagged is_del. */
    private Object delete(Req r, String type) {
        Rec u = r.user();
        for (String id : r.ids("post_id_str")) {
            Rec p = ownPost(r, u, id);
            if (p.s("post_type").equals(type)) p.put("post_state", "1");
        }
        return ok("删除成功", "");
    }

    public Object delSupply(Req r) {
        return delete(r, "1");
    }

    public Object delBuy(Req r) {
        return delete(r, "2");
    }

    public Object listPostPriceLog(Req r) {
        long from = Store.parseDay(r.s("start_date")), to = Store.parseDay(r.s("end_date"));
        List<Rec> out = new ArrayList<>();
        for (Rec l : st.table("price_log").where("post_id", r.s("post_id"))) {
            long t = l.l("change_time");
            if ((from < 0 || t >= from) && (to < 0 || t < to + 86400))
                out.add(new Rec().set("post_price", l.s("post_price"), "change_time", l.s("change_time")));
        }
        return out;
    }

    public Object addPostCallLog(Req r) {
        Rec v = r.viewer();
        st.table("call_log").add(new Rec().set("post_id", r.s("post_id"), "phone_number", r.s("phone_number"),
                "user_id", v == null ? "" : v.s("user_id"), "time", st.now()));
        return "";
    }

    // ---- images ------------------------------------------------------------------------------------------

    /** Keeps uploaded photos as the user's pending images (attached by the next postSupply). */
    private List<Rec> upload(Req r) {
        Rec u = r.user();
        List<byte[]> files = r.files("postimage");
        if (files.isEmpty()) throw fail("请选择图片");
        List<Rec> out = new ArrayList<>();
        for (byte[] f : files) {
            String path = st.save(f);
            Rec i = st.table("image").add(new Rec().set("user_id", u.s("user_id"), "post_id", "", "post_image", path,
                    "post_thumbnail_image", path));
            out.add(new Rec().set("image_id", i.s("image_id"), "post_image", path, "post_thumbnail_image", path));
        }
        return out;
    }

    public Object uploadPostImage(Req r) {
        return ok("上传成功", upload(r).get(0));
    }

    public Object moreUploadPostImage(Req r) {
        return ok("上传成功", upload(r));
    }

    public Object listPostImage(Req r) {
        r.user();
        List<Rec> out = new ArrayList<>();
        for (Rec i : st.images(r.s("post_id")))
            out.add(new Rec().set("image_id", i.s("image_id"), "post_image", i.s("post_image"),
                    "post_thumbnail_image", i.s("post_thumbnail_image")));
        return out;
    }

    public Object delPostImage(Req r) {
        st.removeOwn("image", r.ids("image_id"), r.user());
        return ok("删除成功", "");
    }

    public Object delPostSupplyImage(Req r) {
        for (Rec i : st.table("image").where("user_id", r.user().s("user_id"), "post_id", "")) st.table("image").remove(i.s("image_id"));
        return ok("操作成功", "");
    }

    // ---- messages and ratings ------------------------------------------------------------------------------

    private Rec messageRow(Rec m) {
        Rec row = st.who(m.s("user_id"));
        row.putAll(m);
        return row;
    }

    /** The replies to a message as {id: {id: record, replyId: {...}}}, or "" without any. */
    @SuppressWarnings("unchecked")
    private Object replies(Rec m) {
        Map<String, Object> kids = new LinkedHashMap<>();
        for (Rec c : st.table("message").where("parent_message_id", m.s("post_message_id"))) {
            Rec node = new Rec();
            node.put(c.s("post_message_id"), messageRow(c));
            Object more = replies(c);
            if (more instanceof Map) node.putAll((Map<String, Object>) more);
            kids.put(c.s("post_message_id"), node);
        }
        return kids.isEmpty() ? "" : kids;
    }

    public Object postMessageList(Req r) {
        List<Rec> out = new ArrayList<>();
        for (Rec m : Store.sort(st.table("message").where("post_id", r.s("post_id"), "parent_message_id", "0"), "post_message_id", true))
            out.add(messageRow(m).set("child", replies(m)));
        return r.page(out);
    }

    public Object addPostMessage(Req r) {
        Rec u = r.user();
        Rec p = post(r, null);
        if (r.s("message_body").isEmpty()) throw fail("请输入留言内容");
        if (!st.perfect(u)) throw fail("请先完善公司资料");
        Rec parent = null;
        if (!r.s("post_message_id").isEmpty()) {
            parent = st.table("message").first("post_message_id", r.s("post_message_id"), "post_id", p.s("post_id"));
            if (parent == null) throw fail("留言不存在");
        }
        Rec m = st.table("message").add(new Rec().set("post_id", p.s("post_id"), "user_id", u.s("user_id"),
                "parent_message_id", parent == null ? "0" : parent.s("post_message_id"), "message_body", r.s("message_body"),
                "message_time", String.valueOf(st.now())));
        m.put("message_id_path", (parent == null ? "" : parent.s("message_id_path") + ",") + m.s("post_message_id"));
        return ok("留言成功", new Rec().set("post_message_id", m.s("post_message_id")));
    }

    /** The author deletes a message with its replies. */
    public Object delUserPostMessage(Req r) {
        Rec u = r.user();
        Rec m = st.table("message").get(r.s("post_message_id"));
        if (m == null || !m.s("user_id").equals(u.s("user_id"))) throw fail("留言不存在");
        for (Rec x : st.table("message").where("post_id", m.s("post_id")))
            if ((x.s("message_id_path") + ",").startsWith(m.s("message_id_path") + ",")) st.table("message").remove(x.s("post_message_id"));
        return ok("删除成功", "");
    }

    public Object addPostEvaluate(Req r) {
        Rec u = r.user();
        Rec p = post(r, null);
        if (p.s("user_id").equals(u.s("user_id"))) throw fail("不能评价自己发布的信息");
        if (st.table("evaluate").first("user_id", u.s("user_id"), "post_id", p.s("post_id")) != null) throw fail("您已经评价过了");
        if (!st.perfect(u)) throw fail("请先完善公司资料");
        Rec e = new Rec().set("post_id", p.s("post_id"), "company_id", p.s("company_id"), "user_id", u.s("user_id"), "time", st.now());
        for (String k : new String[]{"product_evaluate", "store_evaluate", "price_evaluate"})
            e.set(k + "_star", r.s(k + "_star"), k, r.s(k));
        st.table("evaluate").add(e);
        return ok("评价成功", "");
    }

    public Object postEvaluateUser(Req r) {
        Rec e = st.table("evaluate").first("post_id", r.s("post_id"), "user_id", r.s("user_id"));
        return e == null ? "" : e;
    }

    // ---- favourites and history ------------------------------------------------------------------------------

    public Object addPostFavorites(Req r) {
        Rec u = r.user();
        Rec p = post(r, null);
        if (p.s("user_id").equals(u.s("user_id"))) throw fail("不能收藏自己发布的信息");
        if (st.table("favorite").first("user_id", u.s("user_id"), "post_id", p.s("post_id")) != null) throw fail("已经收藏过了");
        Rec f = st.table("favorite").add(new Rec().set("user_id", u.s("user_id"), "post_id", p.s("post_id"),
                "post_type", p.s("post_type"), "add_time", st.now()));
        return ok("收藏成功", new Rec().set("favorites_id", f.s("favorites_id")));
    }

    public Object delUserPostFavorites(Req r) {
        st.removeOwn("favorite", r.ids("favorites_id_str"), r.user());
        return ok("已取消收藏", "");
    }

    /** The user's favourites or history rows of a post type, newest first, each joined with its post. */
    private List<Rec> joined(Req r, String table, String timeKey) {
        List<Rec> rows = st.table(table).where("user_id", r.user().s("user_id"), "post_type", r.s("post_type").equals("2") ? "2" : "1");
        List<Rec> out = new ArrayList<>();
        for (Rec x : r.page(Store.sort(rows, timeKey, true))) {
            Rec p = st.table("post").get(x.s("post_id"));
            out.add(st.postRow(p).set(st.table(table).key, x.s(st.table(table).key), timeKey, x.s(timeKey),
                    "is_del", p.s("post_state").equals("0") ? "0" : "1"));
        }
        return out;
    }

    public Object userPostFavoritesList(Req r) {
        return joined(r, "favorite", "add_time");
    }

    public Object userBrowseHistory(Req r) {
        return joined(r, "history", "history_time");
    }

    public Object delUserBrowseHistory(Req r) {
        st.removeOwn("history", r.ids("history_id_str"), r.user());
        return ok("删除成功", "");
    }

    // ---- search helpers ----------------------------------------------------------------------------------------

    /** The most searched keywords, then the configured ones, as "[a,b,c]". */
    public Object siteInfo(Req r) {
        Map<String, Long> counts = new LinkedHashMap<>();
        for (Rec k : st.table("keyword").all()) {
            Long n = counts.get(k.s("keywords_body"));
            counts.put(k.s("keywords_body"), (n == null ? 0 : n) + k.l("count"));
        }
        List<Rec> ranked = new ArrayList<>();
        for (Map.Entry<String, Long> e : counts.entrySet()) ranked.add(new Rec().set("w", e.getKey(), "n", e.getValue()));
        Set<String> hot = new LinkedHashSet<>();
        for (Rec k : Store.sort(ranked, "n", true)) hot.add(k.s("w").replace(",", " "));
        hot.addAll(st.hotKeys);
        List<String> top = new ArrayList<>(hot).subList(0, Math.min(8, hot.size()));
        return new Rec().set("hot_key", "[" + String.join(",", top) + "]");
    }

    /** Class names, post titles and past keywords containing the input. */
    public Object searchRecommend(Req r) {
        String kw = r.s("keywords").toLowerCase();
        Set<String> words = new LinkedHashSet<>();
        if (!kw.isEmpty()) {
            for (Rec c : st.classes) words.add(c.s("class_name"));
            for (Rec p : active("1")) words.add(p.s("post_title"));
            for (Rec p : active("2")) words.add(p.s("post_title"));
            for (Rec k : st.table("keyword").all()) words.add(k.s("keywords_body"));
        }
        List<Rec> out = new ArrayList<>();
        for (String w : words) if (out.size() < 10 && w.toLowerCase().contains(kw)) out.add(new Rec().set("word", w));
        return out;
    }

    /** The user's search history, or the device's when nobody is logged in. */
    private List<Rec> keywords(Req r) {
        Rec v = r.viewer();
        if (v != null) return st.table("keyword").where("user_id", v.s("user_id"));
        return r.s("user_unionid").isEmpty() ? new ArrayList<Rec>() : st.table("keyword").where("user_id", "", "user_unionid", r.s("user_unionid"));
    }

    public Object searchKeywordsList(Req r) {
        List<Rec> out = new ArrayList<>();
        for (Rec k : Store.sort(keywords(r), "time", true))
            out.add(new Rec().set("keywords_id", k.s("keywords_id"), "keywords_body", k.s("keywords_body")));
        return out;
    }

    public Object delSearchKeywords(Req r) {
        List<String> ids = r.ids("keywords_id_str");
        for (Rec k : keywords(r)) if (ids.contains(k.s("keywords_id"))) st.table("keyword").remove(k.s("keywords_id"));
        return ok("删除成功", "");
    }
}
