// Part of the stand-in backend (no server of the app's maker can be had): the codes of settings, printing and voice,
// written from what the app sends and reads. Each merchant's settings start from settings.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Settings implements Backend.Group {

    /** one merchant's settings (settings.json) */
    static final class MerchantSettings {
        /** the merchant's responsible person: only this user changes the collection settings (117, 142) */
        String holderUserId;
        /** "02" on, "01" off */
        String qrCodeCreditSwitch = "01";
        Contract contract = new Contract();
        /** 1: the online shop is open, so orders can be accepted automatically */
        int dredgeStatus;
        /** switchType ("1" cloud speaker anti-escape, "2" pre-broadcast marketing) -> switchSts (1 on, 2 off) */
    }

    /** the instalment contract: status "00" signed, "01"/"02" disabled, "03" unsigned, "04" not offered */
    static final class Contract {
        String status = "03";
        /** 1 on, 2 off */
        int switchSts = 2;
        String signTime = "";
    }

    private static final class SettingsFile {
        Map<String, MerchantSettings> merchants = new HashMap<>();
    }

    private final Backend b;
    private final Map<String, MerchantSettings> merchants;
    /** orderNo -> merMapId of the shop that accepted it (58) */
    private final Map<String, String> acceptedOrders = new HashMap<>();

    Settings(Backend b) {
        this.b = b;
        try (InputStream in = Settings.class.getResourceAsStream("/settings.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            merchants = new Gson().fromJson(reader, SettingsFile.class).merchants;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Backend.Ok call(int code, Backend.Session s, JsonObject p) {
        switch (code) {
            case 116:
                return new Backend.Ok("成功", new JsonPrimitive(of(s).qrCodeCreditSwitch));
            case 117:
                return setQrCredit(s, Backend.str(p, "qrCodeCreditSwitch"));
            case 140:
                return contract(s);
            case 142:
                return setContractSwitch(s, Backend.str(p, "switchSts"));
            case 59:
                return dredgeStatus(s);
            case 58:
                return acceptOrder(Backend.str(p, "orderNo"), Backend.str(p, "merMapId"));
            default:
                return null;
        }
    }

    /** the settings of the merchant the user belongs to; a merchant that settings.json leaves out starts from the defaults */
    private MerchantSettings of(Backend.Session s) {
        return merchants.computeIfAbsent(b.merchant(s.user).mno, mno -> {
            MerchantSettings m = new MerchantSettings();
            for (Seed.Account a : b.seed.accounts) {
                for (Seed.User u : a.users) {
                    if (m.holderUserId == null && mno.equals(u.mno) && "1".equals(u.roleId) && u.storeId.isEmpty()) {
                        m.holderUserId = u.userId;
                    }
                }
            }
            return m;
        });
    }

    private MerchantSettings holderOf(Backend.Session s) {
        MerchantSettings m = of(s);
        if (!s.user.userId.equals(m.holderUserId)) {
            throw new Backend.Fail("2002", "仅商户负责人可修改收款设置");
        }
        return m;
    }

    private Backend.Ok setQrCredit(Backend.Session s, String sw) {
        if (!"01".equals(sw) && !"02".equals(sw)) {
            throw new Backend.Fail("1001", "参数错误");
        }
        holderOf(s).qrCodeCreditSwitch = sw;
        return new Backend.Ok("设置成功", new JsonPrimitive(sw));
    }

    private Backend.Ok contract(Backend.Session s) {
        Contract c = of(s).contract;
        JsonObject o = new JsonObject();
        o.addProperty("status", c.status);
        o.addProperty("switchSts", c.switchSts);
        o.addProperty("signTime", c.signTime);
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok setContractSwitch(Backend.Session s, String sts) {
        if (!"1".equals(sts) && !"2".equals(sts)) {
            throw new Backend.Fail("1001", "参数错误");
        }
        Contract c = holderOf(s).contract;
        if (!"00".equals(c.status)) {
            throw new Backend.Fail("2003", "未签约或已禁用，无法修改");
        }
        c.switchSts = Integer.parseInt(sts);
        return new Backend.Ok("设置成功", new JsonPrimitive(sts));
    }

    private Backend.Ok dredgeStatus(Backend.Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("dredgeStatus", of(s).dredgeStatus);
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok acceptOrder(String orderNo, String merMapId) {
        if (orderNo.isEmpty() || merMapId.isEmpty()) {
            throw new Backend.Fail("1001", "参数错误");
        }
        if (acceptedOrders.containsKey(orderNo)) {
            throw new Backend.Fail("2004", "该订单已接单");
        }
        acceptedOrders.put(orderNo, merMapId);
        return new Backend.Ok("接单成功", null);
    }



    /** the shop that accepted an order with 58, or null */
    String acceptedOrder(String orderNo) {
        return acceptedOrders.get(orderNo);
    }
}
