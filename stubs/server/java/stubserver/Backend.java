// Part of the stand-in backend (no server of the app's maker can be had): its state (seeded from
// seed.json, kept in memory) and the rules of each request code, written from what the app sends
// and reads. StubServer wraps what these methods return in the app's envelope.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers each request code from seed data held in memory, with no delivery outside the process:
 * an SMS code is only stored, and printed when verbose is set, never sent to a phone. call lets
 * codes 1, 56, 57, 83, 123 and 124 run without a live session. Any other code needs a token that
 * has not sat idle past sessionIdleMinutes, and an idle one is dropped when it is looked up. A
 * login that finds several visible roles opens a picking window, for accountPickMinutes, in which
 * 83, 123 and 124 may act on that account without a token. Codes that call does not handle itself
 * go to each group in turn; the first reply that is not null wins, and a code no group answers is
 * refused with 9999. Hiding or showing a role writes hideAuth straight into the seed's user
 * objects.
 */
final class Backend {

    /** a reply with code 0000 */
    static final class Ok {
        final String msg;
        final JsonElement data;

        Ok(String msg, JsonElement data) {
            this.msg = msg;
            this.data = data == null ? JsonNull.INSTANCE : data;
        }
    }

    /** a refused request: code (not 0000) and the message the app shows */
    static final class Fail extends RuntimeException {
        final String code;
        /** what the refusal carries for the app to read (e.g. a new image captcha); null = none */
        JsonElement data;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** no token, or one that no longer works */
    static final class LostSession extends RuntimeException {
    }

    static final class Session {
        final String token;
        final Seed.Account account;
        final Seed.User user;
        /** branch picked with code 120; null = the user's own merchant number */
        String boundMno;
        long lastUsed;

        Session(String token, Seed.Account account, Seed.User user) {
            this.token = token;
            this.account = account;
            this.user = user;
        }
    }

    private static final class SmsCode {
        final String code;
        final long until;

        SmsCode(String code, long until) {
            this.code = code;
            this.until = until;
        }
    }

    final Seed seed;
    private final Map<String, Session> sessions = new HashMap<>();
    /** accountId -> until when it may pick a role with 83 (or hide roles) without a token */
    private final Map<String, Long> picking = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** standalone: print each SMS code made, as the phone would receive it */
    boolean verbose;
    /** the address the app reached this server at, for the links the replies carry */
    String baseUrl = "";

    /** the codes of each group of screens, in that group's own class */
    interface Group {
        /** the reply to a code of this group, or null for a code that is not this group's */
        Ok call(int code, Session s, JsonObject p);
    }

    /** every trade of every merchant: booked by the collecting codes, read by home, bills, members and push */
    final Trades trades;
    private final List<Group> groups;
    /** the collecting group, whose QR orders the customer's pay page reads (set by Collect) */
    Collect collect;

    Backend(Seed seed) {
        this.seed = seed;
        this.trades = new Trades(this);
        this.groups = Arrays.asList(new Accounts(this), new Home(this), new Collect(this), new Bills(this),
                new Devices(this), new Smart(this), new Settings(this), new Bridge(this));
    }

    synchronized Ok call(int code, String token, JsonObject p, String appVer, String baseUrl) {
        this.baseUrl = baseUrl;
        switch (code) {
            case 1:
                return passwordLogin(str(p, "loginAcc"), str(p, "loginPwd"));
            case 56:
                return sendSmsCode(str(p, "mobile"), str(p, "signMobile"));
            case 57:
                return smsLogin(str(p, "mobile"), str(p, "verifyCode"));
            case 83:
                return switchUser(findSession(token), str(p, "accountId"), str(p, "userId"));
            case 124:
                return listHidden(findSession(token), str(p, "accountId"));
            case 123:
                return setHidden(findSession(token), str(p, "userId"), str(p, "hideAuth"));
        }
        Session s = findSession(token);
        if (s == null) {
            throw new LostSession();
        }
        switch (code) {
            case 84:
                return listUsers(s);
            case 120:
                return bindBranch(s, str(p, "mno"));
            case 122:
                return new Ok("成功", loginInfo(s));
            case 49:
                sessions.remove(s.token);
                return new Ok("退出成功", null);
            case 2:
                return versionInfo(appVer, p, baseUrl, merchant(s.user).minVrsnCode);
            case 131:
                return pollConfig(s);
            default:
                for (Group g : groups) {
                    Ok ok = g.call(code, s, p);
                    if (ok != null) {
                        return ok;
                    }
                }
                throw new Fail("9999", "暂未实现该功能（请求码 " + code + "）");
        }
    }

    /*--------------- 登录 ---------------*/

    private Ok passwordLogin(String loginAcc, String loginPwd) {
        if (loginAcc.isEmpty() || loginPwd.isEmpty()) {
            throw new Fail("1001", "请输入账号和密码");
        }
        Seed.Account a = null;
        for (Seed.Account x : seed.accounts) {
            if (a == null && (loginAcc.equals(x.loginAcc) || loginAcc.equals(x.mobile))) {
                a = x;
            }
        }
        if (a == null || !a.password.equals(decryptPwd(loginPwd))) {
            throw new Fail("1002", "账号或密码错误");
        }
        return login(a);
    }

    /**
     * LoginAct sends Base64(AES/ECB/PKCS5Padding(password)); the H5 page's auto-login (WebFrg) sends
     * what the page gives it, so a value that does not decrypt is taken as it stands.
     */
    private String decryptPwd(String loginPwd) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(seed.loginPwdKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(loginPwd)), StandardCharsets.UTF_8);
        } catch (Exception notEncrypted) {
            return loginPwd;
        }
    }

    private Ok sendSmsCode(String mobile, String signMobile) {
        if (!md5(mobile + seed.smsSignSalt).equalsIgnoreCase(signMobile)) {
            throw new Fail("1001", "请求签名错误");
        }
        if (accountByMobile(mobile) == null) {
            throw new Fail("1005", "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new SmsCode(code, now() + minutes(seed.smsCodeMinutes)));
        if (verbose) {
            System.out.println("[stub] 短信验证码 " + mobile + ": " + code);
        }
        return new Ok("验证码已发送", null);
    }

    private Ok smsLogin(String mobile, String verifyCode) {
        SmsCode sms = smsCodes.get(mobile);
        if (sms == null || sms.until < now() || !sms.code.equals(verifyCode)) {
            throw new Fail("1003", "验证码错误或已过期");
        }
        Seed.Account a = accountByMobile(mobile);
        if (a == null) {
            throw new Fail("1005", "该手机号未注册");
        }
        smsCodes.remove(mobile);
        return login(a);
    }

    /**
     * UserAccount: one visible role logs straight in (its UserInfo carries the token); several go to
     * the app's chooser, which picks one with 83.
     */
    private Ok login(Seed.Account a) {
        List<Seed.User> shown = users(a, "00");
        if (shown.isEmpty()) {
            throw new Fail("1006", "该账号没有可登录的角色");
        }
        JsonArray users = new JsonArray();
        if (shown.size() == 1) {
            picking.remove(a.accountId);
            users.add(userInfo(a, shown.get(0), newSession(a, shown.get(0)).token));
        } else {
            picking.put(a.accountId, now() + minutes(seed.accountPickMinutes));
            for (Seed.User u : shown) {
                users.add(userInfo(a, u, null));
            }
        }
        JsonObject account = new JsonObject();
        account.addProperty("accountId", a.accountId);
        account.addProperty("firstLogin", a.firstLogin);
        account.addProperty("userInfoCount", shown.size());
        account.add("users", users);
        return new Ok("登录成功", account);
    }

    /*--------------- 账号下的角色 ---------------*/

    private Ok switchUser(Session s, String accountId, String userId) {
        Seed.Account a = allowedAccount(s, accountId);
        Seed.User u = userOf(a, userId);
        if (u == null) {
            throw new Fail("1007", "该角色不存在");
        }
        if (s != null) {
            sessions.remove(s.token);
        }
        picking.remove(a.accountId);
        return new Ok("切换成功", userInfo(a, u, newSession(a, u).token));
    }

    private Ok listUsers(Session s) {
        JsonArray list = new JsonArray();
        for (Seed.User u : users(s.account, "00")) {
            list.add(userInfo(s.account, u, null));
        }
        return new Ok("成功", list);
    }

    private Ok listHidden(Session s, String accountId) {
        Seed.Account a = allowedAccount(s, accountId);
        JsonObject o = new JsonObject();
        o.add("userInfoList", userInfos(a, "00"));
        o.add("hideInfoList", userInfos(a, "01"));
        return new Ok("成功", o);
    }

    private Ok setHidden(Session s, String userId, String hideAuth) {
        if (!"00".equals(hideAuth) && !"01".equals(hideAuth)) {
            throw new Fail("1001", "参数错误");
        }
        Seed.Account a = null;
        for (Seed.Account x : seed.accounts) {
            if (userOf(x, userId) != null) {
                a = x;
            }
        }
        if (a == null) {
            throw new Fail("1007", "该角色不存在");
        }
        allowedAccount(s, a.accountId);
        Seed.User u = userOf(a, userId);
        if ("01".equals(hideAuth) && "00".equals(u.hideAuth) && users(a, "00").size() <= 1) {
            throw new Fail("1008", "至少保留1个角色");
        }
        u.hideAuth = hideAuth;
        return new Ok("设置成功", new JsonPrimitive(hideAuth));
    }

    /**
     * An account may be read or changed with a token of one of its roles, or without a token while
     * it picks a role after logging in.
     */
    private Seed.Account allowedAccount(Session s, String accountId) {
        Seed.Account a = null;
        for (Seed.Account x : seed.accounts) {
            if (x.accountId.equals(accountId)) {
                a = x;
            }
        }
        if (s != null) {
            if (a != s.account) {
                throw new Fail("1009", "无权操作该账号");
            }
            return a;
        }
        Long until = picking.get(accountId);
        if (a == null || until == null || until < now()) {
            throw new LostSession();
        }
        return a;
    }

    /*--------------- 登录信息与菜单 ---------------*/

    private Ok bindBranch(Session s, String mno) {
        if (branch(s, mno) == null && !mno.equals(ownMno(s.user))) {
            throw new Fail("1010", "无权查看该分店");
        }
        s.boundMno = mno;
        return new Ok("成功", loginInfo(s));
    }

    /** LoginInfo: the merchant number the token looks at, the branches and the role's menu tree */
    private JsonObject loginInfo(Session s) {
        String bound = s.boundMno == null ? ownMno(s.user) : s.boundMno;
        Seed.Branch b = branch(s, bound);
        JsonObject o = new JsonObject();
        o.addProperty("blindMnoOfToken", bound);
        o.addProperty("blindMnoOfTokenMerName", b != null ? b.merName : merchant(s.user).merchantName);
        JsonArray boxes = new JsonArray();
        for (Seed.Branch x : branches(s.user)) {
            JsonObject box = new JsonObject();
            box.addProperty("mno", x.mno);
            box.addProperty("merName", x.merName);
            box.addProperty("chooseFlag", x.mno.equals(bound));
            box.addProperty("chainHeadStore", x.chainHeadStore);
            boxes.add(box);
        }
        o.add("branchBoxes", boxes);
        JsonObject vo = new JsonObject();
        vo.add("meuns", menus(seed.roles.get(s.user.roleId)));
        o.add("loginUserMenuVo", vo);
        return o;
    }

    private JsonObject menus(Seed.Role role) {
        JsonObject menus = new JsonObject();
        for (Map.Entry<String, String> e : seed.menuNames.entrySet()) {
            JsonObject item = menuItem(e.getValue(), role != null && role.menus.contains(e.getKey()));
            if ("APP08".equals(e.getKey())) {
                JsonObject sub = new JsonObject();
                for (Map.Entry<String, String> m : seed.marketingNames.entrySet()) {
                    JsonObject subItem = menuItem(m.getValue(), role != null && role.marketing.contains(m.getKey()));
                    if ("marketingIcon".equals(m.getKey())) {
                        subItem.addProperty("labelShowFlag", role != null && role.marketingLabel);
                    }
                    sub.add(m.getKey(), subItem);
                }
                item.add("subMenus", sub);
            }
            menus.add(e.getKey(), item);
        }
        return menus;
    }

    private static JsonObject menuItem(String authName, boolean show) {
        JsonObject item = new JsonObject();
        item.addProperty("showFlag", show);
        item.addProperty("authName", authName);
        return item;
    }

    /** merchant-level users (no store) see every branch; store users only their own */
    List<Seed.Branch> branches(Seed.User u) {
        return u.storeId == null || u.storeId.isEmpty() ? merchant(u).branches : new ArrayList<>();
    }

    Seed.Branch branch(Session s, String mno) {
        for (Seed.Branch b : branches(s.user)) {
            if (b.mno.equals(mno)) {
                return b;
            }
        }
        return null;
    }

    /*--------------- 版本与轮询 ---------------*/

    /** the app's version: header appVer, else vrsCode of the body ({'vrsCode':N}) */
    private Ok versionInfo(String appVer, JsonObject p, String baseUrl, Integer merchantMin) {
        int current;
        try {
            current = Integer.parseInt(appVer);
        } catch (NumberFormatException e) {
            current = p.has("vrsCode") ? p.get("vrsCode").getAsInt() : 0;
        }
        Seed.Version v = seed.version;
        boolean hasUpdate = current < v.vrsnCode;
        JsonObject o = new JsonObject();
        o.addProperty("hasUpdate", hasUpdate);
        o.addProperty("force", hasUpdate && current < (merchantMin != null ? merchantMin : v.minVrsnCode));
        o.addProperty("frontPopFlag", hasUpdate && v.frontPop);
        o.addProperty("vrsnCode", v.vrsnCode);
        o.addProperty("vrsnName", v.vrsnName);
        o.addProperty("info", v.info);
        o.addProperty("downLoadeUrl", baseUrl + v.downLoadeUrl);
        return new Ok(hasUpdate ? "发现新版本" : "已是最新版本", o);
    }

    private Ok pollConfig(Session s) {
        Seed.PollConfig c = merchant(s.user).pollConfig;
        JsonObject o = new JsonObject();
        o.addProperty("tranPollSwitch", c.tranPollSwitch);
        o.addProperty("tranPollFrequency", c.tranPollFrequency);
        o.addProperty("selfFrequency", c.selfFrequency);
        return new Ok("成功", o);
    }

    /*--------------- 会话 ---------------*/

    private Session newSession(Seed.Account a, Seed.User u) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), a, u);
        s.lastUsed = now();
        sessions.put(s.token, s);
        return s;
    }

    /** the live session of a token, or null; an idle one ends here */
    Session findSession(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null && s.lastUsed + minutes(seed.sessionIdleMinutes) < now()) {
            sessions.remove(token);
            s = null;
        }
        if (s != null) {
            s.lastUsed = now();
        }
        return s;
    }

    synchronized boolean expireToken(String token) {
        return sessions.remove(token) != null;
    }

    synchronized void expireAllSessions() {
        sessions.clear();
        picking.clear();
    }

    /** the group of that class, for the test's look into its state */
    <T extends Group> T group(Class<T> type) {
        for (Group g : groups) {
            if (type.isInstance(g)) {
                return type.cast(g);
            }
        }
        return null;
    }

    synchronized String smsCodeFor(String mobile) {
        SmsCode sms = smsCodes.get(mobile);
        return sms == null ? null : sms.code;
    }

    /** userId -> the image captcha last made for it (code 43, or a "3333" refusal) */
    final Map<String, String> captchas = new HashMap<>();

    synchronized String captchaFor(String userId) {
        return captchas.get(userId);
    }

    /** a new SMS code for this phone, as code 56 makes one */
    String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new SmsCode(code, now() + minutes(seed.smsCodeMinutes)));
        if (verbose) {
            System.out.println("[stub] 短信验证码 " + mobile + ": " + code);
        }
        return code;
    }

    /** true (and the code used up) when it is this phone's live SMS code */
    boolean useSmsCode(String mobile, String code) {
        SmsCode sms = smsCodes.get(mobile);
        if (sms == null || sms.until < now() || !sms.code.equals(code)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    /*--------------- 数据 ---------------*/

    JsonObject userInfo(Seed.Account a, Seed.User u, String token) {
        Seed.Merchant m = merchant(u);
        Seed.Store st = store(m, u.storeId);
        Seed.Role r = seed.roles.get(u.roleId);
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("accountId", a.accountId);
        o.addProperty("account", a.loginAcc);
        if (token != null) {
            o.addProperty("token", token);
        }
        o.addProperty("userName", u.userName);
        o.addProperty("roleId", u.roleId);
        o.addProperty("roleName", r == null ? "" : r.roleName);
        o.addProperty("merchantName", m.merchantName);
        o.addProperty("merchantType", m.merchantType);
        o.addProperty("mno", ownMno(u));
        o.addProperty("storeId", st == null ? "" : st.storeId);
        o.addProperty("storeName", st == null ? "" : st.storeName);
        o.addProperty("storeAddress", st == null ? "" : st.storeAddress);
        o.addProperty("mobile", a.mobile);
        o.addProperty("firstLogin", a.firstLogin);
        o.addProperty("hideAuth", u.hideAuth);
        o.addProperty("mallAuth", m.mallAuth);
        o.addProperty("thirdPartyId", m.thirdPartyId);
        o.addProperty("orgType", m.orgType);
        o.addProperty("jxsqIsOpen", m.jxsqIsOpen);
        return o;
    }

    private JsonArray userInfos(Seed.Account a, String hideAuth) {
        JsonArray list = new JsonArray();
        for (Seed.User u : users(a, hideAuth)) {
            list.add(userInfo(a, u, null));
        }
        return list;
    }

    private static List<Seed.User> users(Seed.Account a, String hideAuth) {
        List<Seed.User> list = new ArrayList<>();
        for (Seed.User u : a.users) {
            if (hideAuth.equals(u.hideAuth)) {
                list.add(u);
            }
        }
        return list;
    }

    static Seed.User userOf(Seed.Account a, String userId) {
        for (Seed.User u : a.users) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    Seed.User user(String userId) {
        for (Seed.Account a : seed.accounts) {
            if (userOf(a, userId) != null) {
                return userOf(a, userId);
            }
        }
        throw new IllegalArgumentException("no user " + userId);
    }

    Seed.Account accountByMobile(String mobile) {
        for (Seed.Account a : seed.accounts) {
            if (a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    Seed.Merchant merchant(Seed.User u) {
        for (Seed.Merchant m : seed.merchants) {
            if (m.mno.equals(u.mno)) {
                return m;
            }
        }
        throw new IllegalStateException("seed.json: no merchant " + u.mno);
    }

    static Seed.Store store(Seed.Merchant m, String storeId) {
        for (Seed.Store st : m.stores) {
            if (st.storeId.equals(storeId)) {
                return st;
            }
        }
        return null;
    }

    /** a store user's merchant number is its store's (branch) number */
    String ownMno(Seed.User u) {
        Seed.Store st = store(merchant(u), u.storeId);
        return st == null ? u.mno : st.mno;
    }

    static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static long minutes(int n) {
        return n * 60_000L;
    }
}
