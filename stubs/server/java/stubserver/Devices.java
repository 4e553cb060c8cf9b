// Part of the stand-in backend (no server of the app's maker can be had): the codes of the devices (list, binding, settings) and stores,
// written from what the app sends and reads. The devices start from devices.json on every start.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Devices implements Backend.Group {
    /** fields that stay on the server: never sent with a device */
    private static final List<String> PRIVATE = Arrays.asList("bound", "refundPass", "refundAuth", "voiceSwitch",
            "queryUsers", "authUsers", "iotRenew", "displayUpdates", "owner", "thirdList", "microMall");
    private static final String HEAD = "HEAD_STORE";

    private final Backend b;
    private final List<JsonObject> devices = new ArrayList<>();
    /** merchant number -> switchType -> switchSts (1 on, 2 off) */
    private final JsonObject switches;
    private int terminalSeq = 5000;

    Devices(Backend b) {
        this.b = b;
        try (InputStream in = Devices.class.getResourceAsStream("/devices.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            switches = seed.getAsJsonObject("switches");
            for (JsonElement e : seed.getAsJsonArray("devices")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("bound").getAsBoolean()) {
                    d.addProperty("owner", rootOf(Backend.str(d, "merchantNo")));
                }
                devices.add(d);
            }
        } catch (Exception e) {
            throw new IllegalStateException("devices.json", e);
        }
    }

    @Override
    public Backend.Ok call(int code, Backend.Session s, JsonObject p) {
        switch (code) {
            case 62:
                return new Backend.Ok("成功", stores(s, Backend.str(p, "mno")));
            case 119:
                return chainBoxes(s);
            case 121:
                return new Backend.Ok("成功", stores(s, Backend.str(p, "mno")));
            case 18:
                return deviceLists(s, Backend.str(p, "storeId"));
            case 105:
                return renewal(s);
            case 24:
                return candidates(Backend.str(p, "qrUrl"));
            case 19:
                return bind(s, Backend.str(p, "storeId"), Backend.str(p, "id"));
            case 50:
                return change(s, p);
            case 63:
                return move(s, Backend.str(p, "id"), Backend.str(p, "storeId"));
            case 85:
                return refundPass(s, Backend.str(p, "uuid"), Backend.str(p, "refundPass"));
            case 143:
                return refundConfig(byTerminal(s, Backend.str(p, "trmNo")));
            case 144:
                return setRefundAuth(s, Backend.str(p, "trmNo"), Backend.str(p, "refundAuthority"));
            case 150:
                return updateDisplay(s, Backend.str(p, "id"));
            case 25:
                return queryPrivileges(own(s, Backend.str(p, "id")));
            case 26:
                return setUser(s, Backend.str(p, "id"), "queryUsers", Backend.str(p, "userId"), Backend.str(p, "status"), false);
            case 106:
                return new Backend.Ok("成功", authPrivileges(amCode(own(s, Backend.str(p, "id")))));
            case 107:
                return setUser(s, Backend.str(p, "id"), "authUsers", Backend.str(p, "userId"), Backend.str(p, "status"), true);
            case 60:
                return sources(own(s, Backend.str(p, "rawBody")));
            case 61:
                return voiceSwitch(s, Backend.str(p, "uuid"), Backend.str(p, "voiceSwitch"));
            case 64:
            case 93:
                return switchInfo(s, Backend.str(p, "switchType"), null);
            case 65:
            case 92:
                return switchInfo(s, Backend.str(p, "switchType"), Backend.str(p, "switchSts"));
            default:
                return null;
        }
    }

    /*--------------- 门店 ---------------*/

    /** the stores of the merchant (or of one of its branches); a branch without stores lists its head store */
    private JsonArray stores(Backend.Session s, String mno) {
        Seed.Merchant m = b.merchant(s.user);
        if (!mno.isEmpty() && !mno.equals(m.mno) && b.branch(s, mno) == null) {
            throw new Backend.Fail("1010", "无权查看该分店");
        }
        JsonArray list = new JsonArray();
        for (Seed.Store st : m.stores) {
            boolean own = s.user.storeId == null || s.user.storeId.isEmpty() || st.storeId.equals(s.user.storeId);
            if (own && (mno.isEmpty() || mno.equals(st.mno))) {
                list.add(store(st.storeId, st.storeName, st.mno));
            }
        }
        if (list.size() == 0) {
            list.add(store(HEAD, m.merchantName, mno.isEmpty() ? m.mno : mno));
        }
        return list;
    }

    private static JsonObject store(String storeId, String storeName, String mno) {
        JsonObject o = new JsonObject();
        o.addProperty("storeId", storeId);
        o.addProperty("storeName", storeName);
        o.addProperty("mno", mno);
        o.addProperty("collectSchool", 0);
        return o;
    }

    private Backend.Ok chainBoxes(Backend.Session s) {
        JsonArray boxes = new JsonArray();
        for (Seed.Branch x : b.branches(s.user)) {
            JsonObject box = new JsonObject();
            box.addProperty("mno", x.mno);
            box.addProperty("merName", x.merName);
            box.addProperty("chainHeadStore", x.chainHeadStore);
            boxes.add(box);
        }
        JsonObject o = new JsonObject();
        o.add("chainBoxList", boxes);
        return new Backend.Ok("成功", o);
    }

    /*--------------- 设备列表 ---------------*/

    /** storeId '' = every store; the merchant's number or HEAD_STORE = the head store */
    private Backend.Ok deviceLists(Backend.Session s, String storeId) {
        Seed.Merchant m = b.merchant(s.user);
        String own = s.user.storeId == null ? "" : s.user.storeId;
        if (!own.isEmpty()) {
            storeId = own;
        } else if (HEAD.equals(storeId) || m.mno.equals(storeId)) {
            storeId = HEAD;
        } else if (!storeId.isEmpty() && Backend.store(m, storeId) == null) {
            throw new Backend.Fail("2001", "门店不存在");
        }
        JsonArray pay = new JsonArray(), staff = new JsonArray(), cloud = new JsonArray(), other = new JsonArray();
        for (JsonObject d : devices) {
            String at = Backend.str(d, "storeId");
            if (!m.mno.equals(Backend.str(d, "owner")) || !(storeId.isEmpty() || storeId.equals(at.isEmpty() ? HEAD : at))) {
                continue;
            }
            String type = Backend.str(d, "devicesType");
            if ("收款码".equals(type)) {
                String role = Backend.str(d, "roleId");
                (role.isEmpty() || "1".equals(role) ? pay : staff).add(out(m, d));
            } else {
                ("云设备".equals(type) ? cloud : other).add(out(m, d));
            }
        }
        JsonObject o = new JsonObject();
        o.add("payCodeList", pay);
        o.add("cashierCodeList", staff);
        o.add("cloudList", cloud);
        o.add("deviceList", other);
        return new Backend.Ok("成功", o);
    }

    /** a device as the app reads it: its store's name filled in, the server's own fields left out */
    private JsonObject out(Seed.Merchant m, JsonObject d) {
        JsonObject o = d.deepCopy();
        for (String k : PRIVATE) {
            o.remove(k);
        }
        Seed.Store st = m == null ? null : Backend.store(m, Backend.str(d, "storeId"));
        o.addProperty("storeName", st != null ? st.storeName : m != null ? m.merchantName : "");
        return o;
    }

    /** "1" (ServiceType.RENEWAL) while a cloud device of the merchant has an IoT card to renew */
    private Backend.Ok renewal(Backend.Session s) {
        String mno = b.merchant(s.user).mno;
        for (JsonObject d : devices) {
            if (mno.equals(Backend.str(d, "owner")) && d.has("iotRenew") && d.get("iotRenew").getAsBoolean()) {
                return new Backend.Ok("成功", new JsonPrimitive("1"));
            }
        }
        return new Backend.Ok("成功", new JsonPrimitive("0"));
    }

    /*--------------- 绑定 ---------------*/

    /** the devices a scanned table-card code (its URL), an SN or a kit number stands for */
    private Backend.Ok candidates(String code) {
        if (code.isEmpty()) {
            throw new Backend.Fail("1001", "请扫描或输入设备编号");
        }
        JsonArray list = new JsonArray();
        boolean taken = false;
        for (JsonObject d : devices) {
            if (code.equals(Backend.str(d, "qrUrl")) || code.equalsIgnoreCase(Backend.str(d, "serialNo"))
                    || code.equalsIgnoreCase(Backend.str(d, "bindSn"))) {
                if (d.get("bound").getAsBoolean()) {
                    taken = true;
                } else {
                    list.add(out(null, d));
                }
            }
        }
        if (list.size() == 0) {
            throw new Backend.Fail("2002", taken ? "该设备已被绑定" : "未查询到可绑定的设备");
        }
        return new Backend.Ok("成功", list);
    }

    private Backend.Ok bind(Backend.Session s, String storeId, String id) {
        if (!"1".equals(s.user.roleId)) {
            throw new Backend.Fail("1009", "无权添加设备");
        }
        JsonObject d = find(id);
        if (d == null) {
            throw new Backend.Fail("2003", "设备不存在");
        }
        if (d.get("bound").getAsBoolean()) {
            throw new Backend.Fail("2002", "该设备已被绑定");
        }
        Seed.Merchant m = b.merchant(s.user);
        place(m, d, storeId);
        d.addProperty("bound", true);
        d.addProperty("owner", m.mno);
        JsonObject o = out(m, d);
        o.addProperty("status", "01");
        o.addProperty("merchantName", m.merchantName);
        return new Backend.Ok("绑定成功", o);
    }

    /** puts a device in a store of the merchant ('' or HEAD_STORE or the merchant's number = head store) */
    private static void place(Seed.Merchant m, JsonObject d, String storeId) {
        if (storeId.isEmpty() || HEAD.equals(storeId) || m.mno.equals(storeId)) {
            d.addProperty("storeId", "");
            d.addProperty("merchantNo", m.mno);
            return;
        }
        Seed.Store st = Backend.store(m, storeId);
        if (st == null) {
            throw new Backend.Fail("2001", "门店不存在");
        }
        d.addProperty("storeId", st.storeId);
        d.addProperty("merchantNo", st.mno);
    }

    /*--------------- 设备设置 ---------------*/

    /** 50: name, fixed amount and content, or payment remark; the fields sent are the ones changed */
    private Backend.Ok change(Backend.Session s, JsonObject p) {
        JsonObject d = changeable(s, Backend.str(p, "id"));
        if (p.has("devicesRemark")) {
            String name = Backend.str(p, "devicesRemark");
            if (name.isEmpty()) {
                throw new Backend.Fail("1001", "设备名称不可为空");
            }
            if (name.length() > 32) {
                throw new Backend.Fail("1001", "不可超过32个字");
            }
            d.addProperty("devicesRemark", name);
        }
        if (p.has("amt") || p.has("collectionContent")) {
            payCode(d, "amCanSetAmt", "该设备不支持设置固定金额");
            String amt = Backend.str(p, "amt"), content = Backend.str(p, "collectionContent");
            if (!amt.isEmpty()) {
                BigDecimal v;
                try {
                    v = new BigDecimal(amt);
                } catch (NumberFormatException e) {
                    throw new Backend.Fail("1001", "收款金额格式错误");
                }
                if (v.signum() <= 0) {
                    throw new Backend.Fail("1001", "收款金额必须大于0");
                }
                if (v.compareTo(new BigDecimal("99999.99")) > 0) {
                    throw new Backend.Fail("1001", "收款金额不可超过99999.99");
                }
                if (content.isEmpty()) {
                    throw new Backend.Fail("1001", "请输入收款内容");
                }
                amt = v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            } else {
                content = "";
            }
            d.addProperty("amt", amt);
            d.addProperty("collectionContent", content);
        }
        if (p.has("paymentDescr")) {
            payCode(d, "amCanSetPaymentDescr", "该设备不支持设置付款备注");
            d.addProperty("paymentDescr", Backend.str(p, "paymentDescr"));
        }
        return new Backend.Ok("设置成功", null);
    }

    /** amount and remark belong to payment codes; an AM code only where its flag allows */
    private static void payCode(JsonObject d, String amFlag, String refusal) {
        boolean am = "AM".equals(Backend.str(d, "modelNo"));
        if (!"收款码".equals(Backend.str(d, "devicesType")) || am && !(d.has(amFlag) && d.get(amFlag).getAsBoolean())) {
            throw new Backend.Fail("2004", refusal);
        }
    }

    /** 63: another store of the merchant; a new terminal number, staff permissions to be granted again */
    private Backend.Ok move(Backend.Session s, String id, String storeId) {
        if (!(s.user.storeId == null || s.user.storeId.isEmpty()) || !("1".equals(s.user.roleId) || "4".equals(s.user.roleId))) {
            throw new Backend.Fail("1009", "无权更换门店");
        }
        JsonObject d = own(s, id);
        Seed.Merchant m = b.merchant(s.user);
        place(m, d, storeId);
        if (d.has("terminalNo")) {
            d.addProperty("terminalNo", "T" + (++terminalSeq));
        }
        if (d.has("queryUsers")) {
            d.add("queryUsers", new JsonArray());
        }
        if (d.has("authUsers")) {
            d.add("authUsers", new JsonArray());
        }
        return new Backend.Ok("更换成功", out(m, d));
    }

    /** 85: a six-digit refund password for NFC and school devices */
    private Backend.Ok refundPass(Backend.Session s, String id, String pass) {
        JsonObject d = changeable(s, id);
        if (!d.has("refundPass")) {
            throw new Backend.Fail("2004", "该设备不支持退款密码");
        }
        if (!pass.matches("\\d{6}")) {
            throw new Backend.Fail("1001", "请输入6位数字密码");
        }
        d.addProperty("refundPass", Backend.md5(pass));
        return new Backend.Ok("退款密码设置成功", new JsonPrimitive("退款密码设置成功"));
    }

    private static final String[][] REFUND = {
            {"00", "本门店", "支持门店下所有交易退款"}, {"01", "本终端", "仅能操作本终端发起的交易退款"}, {"02", "不可退", "终端无法操作退款"}};

    private Backend.Ok refundConfig(JsonObject d) {
        String auth = Backend.str(d, "refundAuth");
        JsonObject o = new JsonObject();
        o.addProperty("refundAuth", auth);
        for (String[] r : REFUND) {
            if (r[0].equals(auth)) {
                o.addProperty("copyWriter", "当前退款权限：" + r[1] + "，" + r[2]);
            }
        }
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok setRefundAuth(Backend.Session s, String trmNo, String auth) {
        JsonObject d = byTerminal(s, trmNo);
        changeable(s, Backend.str(d, "id"));
        for (String[] r : REFUND) {
            if (r[0].equals(auth)) {
                d.addProperty("refundAuth", auth);
                return new Backend.Ok("成功", new JsonPrimitive("退款权限已设置为" + r[1]));
            }
        }
        throw new Backend.Fail("1001", "退款权限参数错误");
    }

    private JsonObject byTerminal(Backend.Session s, String trmNo) {
        for (JsonObject d : devices) {
            if (!trmNo.isEmpty() && trmNo.equals(Backend.str(d, "terminalNo")) && d.has("refundAuth")) {
                return own(s, Backend.str(d, "id"));
            }
        }
        throw new Backend.Fail("2003", "终端不存在");
    }

    /** 150: an N7HD shows the device's current name and store after this */
    private Backend.Ok updateDisplay(Backend.Session s, String id) {
        JsonObject d = changeable(s, id);
        if (!"N7HD".equals(Backend.str(d, "modelNo"))) {
            throw new Backend.Fail("2004", "该设备不支持更新显示信息");
        }
        int n = d.has("displayUpdates") ? d.get("displayUpdates").getAsInt() : 0;
        d.addProperty("displayUpdates", n + 1);
        return new Backend.Ok("成功", new JsonPrimitive("设备显示信息已更新"));
    }

    /*--------------- 员工权限 ---------------*/

    /** 25: the cashiers of the device's store, each with or without the right to query its trades */
    private Backend.Ok queryPrivileges(JsonObject d) {
        JsonArray list = new JsonArray();
        if (d.has("queryUsers")) {
            for (Seed.User u : staff(d, "3")) {
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.userId);
                o.addProperty("userName", u.userName);
                o.addProperty("havePrivilege", has(d, "queryUsers", u.userId) ? "01" : "00");
                list.add(o);
            }
        }
        return new Backend.Ok("成功", list);
    }

    /** 106: the store managers and cashiers of an AM code's store, each authorised or not */
    private JsonObject authPrivileges(JsonObject d) {
        JsonObject o = new JsonObject();
        o.add("storeMPrivilegeList", staffInfos(d, "2"));
        o.add("staffPrivilegeList", staffInfos(d, "3"));
        return o;
    }

    private JsonArray staffInfos(JsonObject d, String roleId) {
        JsonArray list = new JsonArray();
        for (Seed.User u : staff(d, roleId)) {
            JsonObject o = new JsonObject();
            o.addProperty("userId", u.userId);
            o.addProperty("roleId", u.roleId);
            o.addProperty("userName", u.userName);
            o.addProperty("storeId", u.storeId);
            o.addProperty("merchantNo", Backend.str(d, "merchantNo"));
            o.addProperty("havePrivilege", has(d, "authUsers", u.userId) ? "01" : "00");
            list.add(o);
        }
        return list;
    }

    private Backend.Ok setUser(Backend.Session s, String id, String key, String userId, String status, boolean am) {
        JsonObject d = changeable(s, id);
        if (am) {
            amCode(d);
        }
        boolean found = false;
        for (Seed.User u : staff(d, am ? null : "3")) {
            found |= u.userId.equals(userId);
        }
        if (!found || !d.has(key)) {
            throw new Backend.Fail("2005", "该员工不属于设备所在门店");
        }
        if (!"01".equals(status) && !"00".equals(status)) {
            throw new Backend.Fail("1001", "参数错误");
        }
        JsonArray users = new JsonArray();
        for (JsonElement e : d.getAsJsonArray(key)) {
            if (!e.getAsString().equals(userId)) {
                users.add(e);
            }
        }
        if ("01".equals(status)) {
            users.add(userId);
        }
        d.add(key, users);
        return new Backend.Ok("设置成功", am ? authPrivileges(d) : null);
    }

    private static boolean has(JsonObject d, String key, String userId) {
        return d.has(key) && d.getAsJsonArray(key).contains(new JsonPrimitive(userId));
    }

    /** users of the device's store with a role (null: store managers and cashiers) */
    private List<Seed.User> staff(JsonObject d, String roleId) {
        List<Seed.User> list = new ArrayList<>();
        String storeId = Backend.str(d, "storeId");
        for (Seed.Account a : b.seed.accounts) {
            for (Seed.User u : a.users) {
                boolean role = roleId == null ? "2".equals(u.roleId) || "3".equals(u.roleId) : roleId.equals(u.roleId);
                if (role && !storeId.isEmpty() && storeId.equals(u.storeId) && u.mno.equals(Backend.str(d, "owner"))) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    private static JsonObject amCode(JsonObject d) {
        if (!"AM".equals(Backend.str(d, "modelNo")) || !"1".equals(Backend.str(d, "roleId"))) {
            throw new Backend.Fail("2004", "该设备不支持授权管理");
        }
        return d;
    }

    /*--------------- 播报来源 ---------------*/

    /** 60: the payment codes of a speaker's store, and its own third-party sources and micro-mall, each announced by it or not */
    private Backend.Ok sources(JsonObject speaker) {
        String type = Backend.str(speaker, "devicesType");
        if (!"云设备".equals(type) && !"NFC设备".equals(type)) {
            throw new Backend.Fail("2004", "该设备不支持播报设置");
        }
        JsonArray decca = new JsonArray(), edition = new JsonArray();
        for (JsonObject d : devices) {
            if (Backend.str(speaker, "owner").equals(Backend.str(d, "owner"))
                    && Backend.str(speaker, "storeId").equals(Backend.str(d, "storeId"))
                    && "收款码".equals(Backend.str(d, "devicesType"))) {
                JsonObject o = new JsonObject();
                o.addProperty("uuid", Backend.str(d, "uuid"));
                o.addProperty("voiceSwitch", d.has("voiceSwitch") ? d.get("voiceSwitch").getAsInt() : 1);
                String name = Backend.str(d, "devicesRemark");
                o.addProperty("userName", name.isEmpty() ? Backend.str(d, "devicesName") : name);
                o.addProperty("serialNo", Backend.str(d, "serialNo"));
                ("AM".equals(Backend.str(d, "modelNo")) ? edition : decca).add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("deccaList", decca);
        o.add("editionList", edition);
        o.add("thirdList", speaker.has("thirdList") ? speaker.get("thirdList").deepCopy() : new JsonArray());
        if (speaker.has("microMall")) {
            o.add("microMall", speaker.get("microMall").deepCopy());
        }
        return new Backend.Ok("成功", o);
    }

    /** a device, and a speaker's own sources (third-party, micro-mall), each with its voiceSwitch */
    private static List<JsonObject> switchable(JsonObject d) {
        List<JsonObject> list = new ArrayList<>();
        list.add(d);
        if (d.has("thirdList")) {
            d.getAsJsonArray("thirdList").forEach(e -> list.add(e.getAsJsonObject()));
        }
        if (d.has("microMall")) {
            list.add(d.getAsJsonObject("microMall"));
        }
        return list;
    }

    private Backend.Ok voiceSwitch(Backend.Session s, String uuid, String sw) {
        if (!"1".equals(sw) && !"2".equals(sw)) {
            throw new Backend.Fail("1001", "参数错误");
        }
        for (JsonObject d : devices) {
            for (JsonObject source : switchable(d)) {
                if (uuid.equals(Backend.str(source, "uuid"))) {
                    changeable(s, Backend.str(d, "id"));
                    source.addProperty("voiceSwitch", Integer.parseInt(sw));
                    return new Backend.Ok("设置成功", null);
                }
            }
        }
        throw new Backend.Fail("2003", "设备不存在");
    }

    /** 64/93 read, 65/92 set a merchant's switch: 1 the speakers' anti-escape reminder, 2 their marketing announcement */
    private Backend.Ok switchInfo(Backend.Session s, String type, String sts) {
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new Backend.Fail("1001", "参数错误");
        }
        String mno = b.merchant(s.user).mno;
        if (!switches.has(mno)) {
            switches.add(mno, new JsonObject());
        }
        JsonObject own = switches.getAsJsonObject(mno);
        if (sts != null) {
            if (!"1".equals(sts) && !"2".equals(sts)) {
                throw new Backend.Fail("1001", "参数错误");
            }
            if ("3".equals(s.user.roleId)) {
                throw new Backend.Fail("1009", "无权设置");
            }
            own.addProperty(type, Integer.parseInt(sts));
        }
        JsonObject o = new JsonObject();
        o.addProperty("switchType", Integer.parseInt(type));
        o.addProperty("switchSts", own.has(type) ? own.get(type).getAsInt() : 2);
        return new Backend.Ok("成功", o);
    }

    /*--------------- 查找 ---------------*/

    private JsonObject find(String id) {
        for (JsonObject d : devices) {
            if (Backend.str(d, "id").equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** a bound device of the session's merchant; a store user sees only its store's */
    private JsonObject own(Backend.Session s, String id) {
        JsonObject d = find(id);
        String store = s.user.storeId == null ? "" : s.user.storeId;
        if (d == null || !b.merchant(s.user).mno.equals(Backend.str(d, "owner"))
                || !store.isEmpty() && !store.equals(Backend.str(d, "storeId"))) {
            throw new Backend.Fail("2003", "设备不存在");
        }
        return d;
    }

    /** cashiers may look, not change */
    private JsonObject changeable(Backend.Session s, String id) {
        JsonObject d = own(s, id);
        if ("3".equals(s.user.roleId)) {
            throw new Backend.Fail("1009", "无权修改设备设置");
        }
        return d;
    }

    /** the head merchant that a merchant or branch number belongs to */
    private String rootOf(String mno) {
        for (Seed.Merchant m : b.seed.merchants) {
            if (m.mno.equals(mno)) {
                return m.mno;
            }
            for (Seed.Branch x : m.branches) {
                if (x.mno.equals(mno)) {
                    return m.mno;
                }
            }
        }
        return "";
    }
}
