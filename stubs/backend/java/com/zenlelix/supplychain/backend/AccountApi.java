// Stand-in for the app's backend server: accounts, captcha, sign-in, levels, companies, contacts and follows.
package com.zenlelix.supplychain.backend;

import com.zenlelix.supplychain.backend.Store.Rec;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TreeSet;

import static com.zenlelix.supplychain.backend.BackendServer.env;
import static com.zenlelix.supplychain.backend.BackendServer.fail;
import static com.zenlelix.supplychain.backend.BackendServer.ok;

/**
 * Account and company endpoints. Each public method answers the endpoint of its name.
 */
final class AccountApi {

    private static final SecureRandom CODES = new SecureRandom();

    private final Store st;

    AccountApi(Store st) {
        this.st = st;
    }

    // ---- captcha, login, registration ------------------------------------------------------------

    /** Makes a code for the phone and keeps it ("sends" it: the log shows it). */
    public Object phoneCaptcha(Req r) {
        String phone = r.s("user_phone"), type = r.s("type");
        if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号码");
        boolean known = st.userByPhone(phone) != null;
        if (type.equals("register") && known) throw fail("该手机号码已经存在");
        if (!type.equals("register") && !known) throw fail("该手机号未注册");
        String code = String.format("%04d", CODES.nextInt(10000));
        st.captchas.put(phone + "/" + type, new Rec().set("code", code, "time", st.now()));
        System.out.println("backend stand-in: SMS " + type + " code " + code + " to " + phone);
        return ok("验证码已发送", "");
    }

    private void checkCaptcha(String phone, String type, String code) {
        Rec c = st.captchas.get(phone + "/" + type);
        if (c == null || !c.s("code").equals(code) || st.now() - c.l("time") > 600) throw fail("验证码错误或已过期");
        st.captchas.remove(phone + "/" + type);
    }

    private String bound(Rec u, String login) {
        return st.table("other_login").first("user_id", u.s("user_id"), "login", login) == null ? "0" : "1";
    }

    public Object getIsSalfPwd(Req r) {
        Rec u = st.userByPhone(r.s("user_phone"));
        if (u == null) throw fail("该手机号未注册");
        return env("200", new Rec().set("is_safe_pwd", u.s("pwd_safe"), "is_bind_qq", bound(u, "qq"),
                "is_bind_weixin", bound(u, "weixin")));
    }

    /** Opens a session and logs the login. */
    private Rec signIn(Rec u, Req r, String how) {
        if (!r.s("user_unionid").isEmpty()) u.put("user_unionid", r.s("user_unionid"));
        st.table("login_log").add(new Rec().set("user_id", u.s("user_id"), "user_login_type", how, "time", st.now()));
        return new Rec().set("user_token", st.login(u), "user_id", u.s("user_id"),
                "user_perfect_time", st.perfect(u) ? "" : "10");
    }

    public Object phoneCaptchaLogin(Req r) {
        Rec u = st.userByPhone(r.s("user_phone"));
        if (u == null) throw fail("该账户不存在！");
        checkCaptcha(r.s("user_phone"), "captcha_login", r.s("phone_captcha"));
        return ok("登录成功", signIn(u, r, "captcha"));
    }

    public Object login(Req r) {
        Rec u = st.userByPhone(r.s("user_phone"));
        if (u == null || u.s("user_password").isEmpty() || !u.s("user_password").equals(Store.hash(r.s("user_password"))))
            throw fail("手机号或密码错误");
        return ok("登录成功", signIn(u, r, "password"));
    }

    private void setClasses(Rec u, String classIds) {
        List<String> ids = new ArrayList<>(), names = new ArrayList<>();
        for (String id : classIds.split(",")) {
            Rec c = Store.find(st.classes, "class_id", id.trim());
            if (c != null && !ids.contains(c.s("class_id"))) {
                ids.add(c.s("class_id"));
                names.add(c.s("class_name"));
            }
        }
        u.set("class_id_str", String.join(",", ids), "class_id_name_str", String.join(",", names));
    }

    /** Creates the user, his empty company, his interest classes and his QQ/WeChat binding. */
    public Object register(Req r) {
        String phone = r.s("user_phone"), pw = r.s("user_password"), login = r.s("login"), openid = r.s("openid");
        if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号码");
        if (st.userByPhone(phone) != null) throw fail("该手机号码已经存在");
        if (pw.length() < 6) throw fail("密码不能少于6位");
        if (!pw.equals(r.s("user_com_passwd"))) throw fail("两次输入的密码不一致");
        boolean other = login.matches("qq|weixin") && !openid.isEmpty();
        if (!other) checkCaptcha(phone, "register", r.s("phone_captcha"));
        if (other && st.table("other_login").first("login", login, "openid", openid) != null) throw fail("该账号已注册");
        Rec u = st.table("user").add(new Rec().set("user_phone", phone, "user_password", Store.hash(pw),
                "user_name", r.s("user_name").isEmpty() ? phone : r.s("user_name"), "user_avatar", "",
                "user_unionid", r.s("user_unionid"), "user_integral_num", "0", "pwd_safe", "1", "reg_time", st.now()));
        List<byte[]> avatar = r.files("user_avatar");
        if (!avatar.isEmpty()) u.put("user_avatar", st.save(avatar.get(0)));
        Rec c = st.table("company").add(new Rec().set("user_id", u.s("user_id"), "company_name", Store.PLACEHOLDER,
                "company_logo", "", "company_info", "", "company_contacts_user", "", "company_contacts_phone", "",
                "region_id", "", "region_value", "", "company_state", "3", "company_type_id", "",
                "company_auth_image_1", "", "company_auth_image_2", "", "company_auth_image_3", "",
                "company_auth_image_4", "", "reg_time", st.now()));
        u.put("company_id", c.s("company_id"));
        setClasses(u, r.s("class_id_str"));
        if (other) st.table("other_login").add(new Rec().set("user_id", u.s("user_id"), "login", login, "openid", openid,
                "access_token", r.s("access_token")));
        return ok("注册成功", new Rec().set("user_id", u.s("user_id")));
    }

    /** Append-only; the app sends it once a new account has logged in. */
    public Object addUserLoginLog(Req r) {
        Rec u = r.viewer();
        st.table("login_log").add(new Rec().set("user_id", u == null ? "" : u.s("user_id"), "register_type", r.s("register_type"),
                "user_region", r.s("user_region"), "user_os", r.s("user_os"), "user_login_type", r.s("user_login_type"),
                "login_ip", r.s("login_ip"), "time", st.now()));
        return "";
    }

    public Object addUserExtend(Req r) {
        Rec u = r.viewer();
        String uid = u == null ? "" : u.s("user_id");
        Rec e = uid.isEmpty() ? null : st.table("user_extend").first("user_id", uid);
        if (e == null) e = st.table("user_extend").add(new Rec().set("user_id", uid));
        e.set("register_type", r.s("register_type"), "user_region", r.s("user_region"), "user_os", r.s("user_os"), "time", st.now());
        return "";
    }

    /** QQ/WeChat login: 200 logged in, 500 no account for this openid yet, 300 account without phone. */
    public Object otherLogin(Req r) {
        String login = r.s("login"), openid = r.s("openid");
        if (!login.matches("qq|weixin") || openid.isEmpty()) throw fail("第三方登录信息不完整");
        Rec b = st.table("other_login").first("login", login, "openid", openid);
        if (b == null) return new Rec().set("login_state", "500",
                "user_name", (login.equals("qq") ? "QQ用户" : "微信用户") + openid.substring(Math.max(0, openid.length() - 4)));
        Rec u = st.table("user").get(b.s("user_id"));
        if (u.s("user_phone").isEmpty()) return new Rec().set("login_state", "300", "user_id", u.s("user_id"));
        b.put("access_token", r.s("access_token"));
        return ok("登录成功", signIn(u, r, login).set("login_state", "200"));
    }

    public Object addUserOtherLogin(Req r) {
        Rec u = r.user();
        String login = r.s("login"), openid = r.s("openid");
        if (!login.matches("qq|weixin") || openid.isEmpty()) throw fail("第三方登录信息不完整");
        Rec b = st.table("other_login").first("login", login, "openid", openid);
        if (b != null && !b.s("user_id").equals(u.s("user_id"))) {
            // An account without a phone (otherLogin's 300) hands its binding to the account bound in its stead.
            if (!st.table("user").get(b.s("user_id")).s("user_phone").isEmpty()) throw fail("该账号已绑定其他用户");
            st.table("other_login").remove(b.s("other_id"));
        }
        if (bound(u, login).equals("1")) throw fail("已绑定，请勿重复绑定");
        st.table("other_login").add(new Rec().set("user_id", u.s("user_id"), "login", login, "openid", openid,
                "access_token", r.s("access_token")));
        return ok("绑定成功", "");
    }

    public Object delUserOtherLogin(Req r) {
        Rec u = r.user();
        Rec b = st.table("other_login").first("user_id", u.s("user_id"), "login", r.s("login"));
        if (b == null) throw fail("尚未绑定");
        st.table("other_login").remove(b.s("other_id"));
        return ok("解绑成功", "");
    }

    public Object loginOut(Req r) {
        st.tokens.remove(r.s("user_token"));
        return ok("退出成功", "");
    }

    public Object forgotPasswdEdit(Req r) {
        Rec u = st.userByPhone(r.s("user_phone"));
        if (u == null) throw fail("该手机号未注册");
        checkCaptcha(r.s("user_phone"), "forgot_passwd", r.s("phone_captcha"));
        if (r.s("new_passwd").length() < 6) throw fail("密码不能少于6位");
        u.set("user_password", Store.hash(r.s("new_passwd")), "pwd_safe", "1");
        st.logoutAll(u);
        return ok("密码修改成功", "");
    }

    public Object userChangePasswd(Req r) {
        Rec u = r.user();
        if (!u.s("user_password").equals(Store.hash(r.s("old_user_password")))) throw fail("原密码错误");
        if (r.s("user_password").length() < 6) throw fail("密码不能少于6位");
        if (!r.s("user_password").equals(r.s("user_com_passwd"))) throw fail("两次输入的密码不一致");
        u.set("user_password", Store.hash(r.s("user_password")), "pwd_safe", "1");
        st.logoutAll(u);
        return ok("密码修改成功，请重新登录", "");
    }

    // ---- profile ---------------------------------------------------------------------------------

    /** The user joined with his company. */
    public Object userInfo(Req r) {
        Rec u = r.user();
        Rec c = st.companyOf(u);
        List<Rec> contacts = new ArrayList<>();
        if (!c.s("company_contacts_phone").isEmpty()) contacts.add(new Rec().set("id", "-1",
                "user", c.s("company_contacts_user"), "phone", c.s("company_contacts_phone")));
        for (Rec ct : st.table("contact").where("company_id", c.s("company_id")))
            contacts.add(new Rec().set("id", ct.s("id"), "user", ct.s("contacts_user"), "phone", ct.s("contacts_phone")));
        Rec g = st.group(u.l("user_integral_num"));
        Rec out = u.copy();
        out.remove("user_password");
        for (String k : new String[]{"company_name", "company_logo", "company_state", "company_contacts_user",
                "company_contacts_phone", "company_info", "region_id", "region_value", "company_type_id"})
            out.put(k, c.get(k));
        return out.set("group_id", g.s("group_id"), "group_name", g.s("group_name"), "company_contacts_list", contacts,
                "perfect_data", st.perfect(u) ? "0" : "1", "is_safe_pwd", u.s("pwd_safe"),
                "other_login", "{\"qq\":\"" + bound(u, "qq") + "\",\"weixin\":\"" + bound(u, "weixin") + "\"}");
    }

    /** Saves the company profile; the picked picture becomes the logo and the avatar. */
    public Object userSave(Req r) {
        Rec u = r.user();
        Rec c = st.companyOf(u);
        if (r.has("company_name")) {
            String name = r.s("company_name");
            if (name.isEmpty()) throw fail("请输入公司名称");
            if (!name.equals(c.s("company_name")) && c.s("company_state").matches("[12]"))
                throw fail(c.s("company_state").equals("1") ? "公司已认证，不能修改公司名称" : "公司认证审核中，不能修改公司名称");
            c.put("company_name", name);
        }
        for (String k : new String[]{"region_id", "region_value", "company_info", "company_contacts_phone"})
            if (r.has(k)) c.put(k, r.s(k));
        String person = r.s("company_contacts_user").isEmpty() ? r.s("contacts_user") : r.s("company_contacts_user");
        if (r.has("company_contacts_user") || r.has("contacts_user")) c.put("company_contacts_user", person);
        List<byte[]> logo = r.files("company_logo"), avatar = r.files("user_avatar");
        if (!logo.isEmpty()) c.put("company_logo", st.save(logo.get(0)));
        if (!avatar.isEmpty()) u.put("user_avatar", st.save(avatar.get(0)));
        return ok("保存成功", st.companyRow(c).set("perfect_data", st.perfect(u) ? "0" : "1"));
    }

    public Object userFollowClassSave(Req r) {
        Rec u = r.user();
        if (r.ids("class_id_str").isEmpty()) throw fail("请至少选择一个分类");
        setClasses(u, r.s("class_id_str"));
        return ok("保存成功", "");
    }

    public Object userGroupList(Req r) {
        return new Rec().set("user_integral_num", r.user().s("user_integral_num"), "user_group_list", st.groups);
    }

    public Object showUserGroup(Req r) {
        Rec u = st.table("user").get(r.s("user_id"));
        if (u == null) throw fail("用户不存在");
        Rec g = st.group(u.l("user_integral_num"));
        return new Rec().set("group_id", g.s("group_id"), "group_name", g.s("group_name"), "group_sign", g.s("group_sign"),
                "integral_num", u.s("user_integral_num"));
    }

    public Object userMoreCount(Req r) {
        String uid = r.user().s("user_id");
        return new Rec().set("favorites_count", st.table("favorite").where("user_id", uid).size(),
                "follow_count", st.table("follow").where("user_id", uid).size(),
                "history_count", st.table("history").where("user_id", uid).size());
    }

    /** Signs in for today (only today); the first sign-in of a day earns 10 points. */
    public Object addUserSignin(Req r) {
        Rec u = r.user();
        String date = r.s("signin_date");
        if (Store.parseDay(date) != st.today()) throw fail("只能签到今天");
        date = Store.day(st.today(), "yyyyMMdd");
        if (st.table("signin").first("user_id", u.s("user_id"), "signin_date", date) != null) return ok("今天已经签到过了", "");
        st.table("signin").add(new Rec().set("user_id", u.s("user_id"), "signin_date", date, "time", st.now()));
        u.put("user_integral_num", String.valueOf(u.l("user_integral_num") + 10));
        return ok("签到成功，积分+10", "");
    }

    public Object listUserSignin(Req r) {
        Rec u = r.user();
        String from = r.s("start_date"), to = r.s("end_date");
        TreeSet<String> days = new TreeSet<>();
        for (Rec s : st.table("signin").where("user_id", u.s("user_id"))) {
            String d = s.s("signin_date");
            if ((from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0)) days.add(d);
        }
        return new ArrayList<>(days);
    }

    /** The region whose name matches the located city best; {} when none does. */
    public Object getRegionId(Req r) {
        String name = r.s("region_name");
        Rec best = Store.find(st.regions, "region_name", name);
        if (best == null && !name.isEmpty()) for (Rec g : st.regions)
            if (g.s("region_name").startsWith(name) || name.startsWith(g.s("region_name"))) best = g;
        return best == null ? new Rec() : new Rec().set("region_id", best.s("region_id"), "region_name", best.s("region_name"));
    }

    // ---- companies ---------------------------------------------------------------------------------

    /** My company with its default contact; {} when nobody is logged in. */
    public Object companyInfo(Req r) {
        if (r.s("user_token").isEmpty()) return new Rec();
        Rec c = st.companyOf(r.user());
        return st.companyRow(c).set("default_phone", new Rec().set("id", "-1",
                "company_contacts_user", c.s("company_contacts_user"), "company_contacts_phone", c.s("company_contacts_phone")));
    }

    /** Any company's page; a logged-in visitor other than the owner is counted. */
    public Object showCompany(Req r) {
        Rec c = st.table("company").get(r.s("company_id"));
        if (c == null) throw fail("公司不存在");
        Rec v = r.viewer();
        Rec f = v == null ? null : st.table("follow").first("user_id", v.s("user_id"), "company_id", c.s("company_id"));
        if (v != null && !v.s("user_id").equals(c.s("user_id")))
            st.table("visit").add(new Rec().set("company_id", c.s("company_id"), "user_id", v.s("user_id"), "user_time", st.now()));
        return st.companyRow(c).set("follow_state", f == null ? "0" : "1", "follow_id", f == null ? "" : f.s("follow_id"));
    }

    /** Takes the certification photos (base64 form fields) and puts the company under review. */
    public Object authCompany(Req r) {
        Rec c = st.companyOf(r.user());
        if (c.s("company_state").equals("1")) throw fail("公司已认证");
        if (c.s("company_state").equals("2")) throw fail("认证审核中，请耐心等待");
        for (String k : new String[]{"company_name", "company_contacts_user", "company_contacts_phone", "company_type_id"})
            if (r.s(k).isEmpty()) throw fail("请填写完整的认证信息");
        if (Store.find(st.companyTypes, "company_type_id", r.s("company_type_id")) == null) throw fail("请选择公司类型");
        String[] paths = new String[4];
        for (int i = 0; i < 4; i++) {
            String data = r.s("company_auth_image_" + (i + 1)).replaceFirst("^data:[^,]*,", "").replace(' ', '+');
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(data);
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (bytes.length == 0) throw fail("请上传完整的认证图片");
            paths[i] = st.save(bytes);
        }
        c.set("company_name", r.s("company_name"), "company_contacts_user", r.s("company_contacts_user"),
                "company_contacts_phone", r.s("company_contacts_phone"), "company_type_id", r.s("company_type_id"),
                "company_auth_image_1", paths[0], "company_auth_image_2", paths[1], "company_auth_image_3", paths[2],
                "company_auth_image_4", paths[3], "company_state", "2");
        return ok("提交成功，请等待审核", "");
    }

    public Object companyTypeList(Req r) {
        return st.companyTypes;
    }

    /** The main contact (id -1) first, then the others. */
    public Object companyContactsList(Req r) {
        Rec c = st.companyOf(r.user());
        List<Rec> out = new ArrayList<>();
        out.add(new Rec().set("id", "-1", "company_name", c.s("company_name"), "company_contacts_user", c.s("company_contacts_user"),
                "company_contacts_phone", c.s("company_contacts_phone")));
        for (Rec ct : st.table("contact").where("company_id", c.s("company_id")))
            out.add(new Rec().set("id", ct.s("id"), "company_name", c.s("company_name"),
                    "company_contacts_user", ct.s("contacts_user"), "company_contacts_phone", ct.s("contacts_phone")));
        return out;
    }

    /** Adds ("" id) or edits a contact; id -1 is the main contact; default=-1 makes it the main one. */
    public Object saveCompanyContacts(Req r) {
        Rec c = st.companyOf(r.user());
        String name = r.s("contacts_user"), phone = r.s("contacts_phone"), id = r.s("contacts_id");
        if (name.isEmpty() || phone.isEmpty()) throw fail("请填写联系人和联系电话");
        Rec ct = null;
        if (id.equals("-1")) c.set("company_contacts_user", name, "company_contacts_phone", phone);
        else if (id.isEmpty()) ct = st.table("contact").add(new Rec().set("company_id", c.s("company_id"),
                "contacts_user", name, "contacts_phone", phone));
        else {
            ct = st.table("contact").first("id", id, "company_id", c.s("company_id"));
            if (ct == null) throw fail("联系人不存在");
            ct.set("contacts_user", name, "contacts_phone", phone);
        }
        if (ct != null && r.s("default").equals("-1")) {
            String oldName = c.s("company_contacts_user"), oldPhone = c.s("company_contacts_phone");
            c.set("company_contacts_user", ct.s("contacts_user"), "company_contacts_phone", ct.s("contacts_phone"));
            if (oldPhone.isEmpty()) st.table("contact").remove(ct.s("id"));
            else ct.set("contacts_user", oldName, "contacts_phone", oldPhone);
        }
        return ok("保存成功", "");
    }

    public Object delCompanyContacts(Req r) {
        Rec c = st.companyOf(r.user());
        if (r.s("contacts_id").equals("-1")) throw fail("默认联系人不能删除");
        Rec ct = st.table("contact").first("id", r.s("contacts_id"), "company_id", c.s("company_id"));
        if (ct == null) throw fail("联系人不存在");
        st.table("contact").remove(ct.s("id"));
        for (Rec p : st.table("post").where("contacts_id", ct.s("id"), "company_id", c.s("company_id"))) p.put("contacts_id", "-1");
        return ok("删除成功", "");
    }

    // ---- follows -----------------------------------------------------------------------------------

    public Object addCompanyFollow(Req r) {
        Rec u = r.user();
        Rec c = st.table("company").get(r.s("company_id"));
        if (c == null) throw fail("公司不存在");
        if (c.s("user_id").equals(u.s("user_id"))) throw fail("不能关注自己的公司");
        if (st.table("follow").first("user_id", u.s("user_id"), "company_id", c.s("company_id")) != null) throw fail("已经关注过了");
        Rec f = st.table("follow").add(new Rec().set("user_id", u.s("user_id"), "company_id", c.s("company_id"), "add_time", st.now()));
        return ok("关注成功", new Rec().set("follow_id", f.s("follow_id")));
    }

    public Object delUserCompanyFollow(Req r) {
        st.removeOwn("follow", r.ids("follow_id_str"), r.user());
        return ok("已取消关注", "");
    }

    public Object userCompanyFollowList(Req r) {
        List<Rec> out = new ArrayList<>();
        for (Rec f : Store.sort(st.table("follow").where("user_id", r.user().s("user_id")), "follow_id", true))
            out.add(st.companyRow(st.table("company").get(f.s("company_id"))).set("follow_id", f.s("follow_id")));
        return r.page(out);
    }
}
