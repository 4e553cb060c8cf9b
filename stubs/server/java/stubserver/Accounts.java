// Part of the stand-in backend (no server of the app's maker can be had): the codes of the account screens (first login, roles, bound phone),
// written from what the app sends and reads. Its own seed: accounts.json (the merchants' settlement card and holder).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Accounts implements Backend.Group {
    /** sent by the first-login page (H5) with its new password, not by the app */
    static final int PAGE_SET_PASSWORD = 9001;

    private static final class Data {
        /** SMS codes a session may have sent (42, 44) before each further one needs the image captcha */
        int freeSmsPerSession;
        Map<String, Identity> merchantIdentity = new HashMap<>();
    }

    private static final class Identity {
        String idName;
        String idCardNo;
        String bankCardNo;
        String bnkNm;
    }

    /** 3x5 dot pictures of the digits 0-9, row by row */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private final Backend b;
    private final Data data;
    private final SecureRandom random = new SecureRandom();
    /** session token -> SMS codes sent for the bound phone */
    private final Map<String, Integer> smsSent = new HashMap<>();
    /** userId -> the check code that proved the old phone or the holder (41, 47), for 44 */
    private final Map<String, String> checkCodes = new HashMap<>();
    /** userId -> the new phone a code was sent to (44), for 45 */
    private final Map<String, String> newPhones = new HashMap<>();

    Accounts(Backend b) {
        this.b = b;
        try (InputStream in = Accounts.class.getResourceAsStream("/accounts.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Backend.Ok call(int code, Backend.Session s, JsonObject p) {
        switch (code) {
            case 42:
                return sendCode(s, p, true);
            case 44:
                return sendCode(s, p, false);
            case 43:
                ownUser(s, p);
                JsonObject img = new JsonObject();
                img.addProperty("img", newCaptcha(s));
                return new Backend.Ok("成功", img);
            case 41:
                return checkOldPhone(s, Backend.str(p, "phone"), Backend.str(p, "mesCode"));
            case 45:
                return changePhone(s, p);
            case 29:
                return bankCards(s);
            case 47:
                return checkHolder(s, p);
            case 52:
                // 页面关闭时的移动数据心跳（MobileDataSaver）：会话有效即应答
                return new Backend.Ok("成功", null);
            case PAGE_SET_PASSWORD:
                return setFirstPassword(s, Backend.str(p, "newPwd"));
            default:
                return null;
        }
    }

    /*--------------- 修改绑定手机号 ---------------*/

    /** 42 (old phone) and 44 (new phone): checks, then sends an SMS code to the phone */
    private Backend.Ok sendCode(Backend.Session s, JsonObject p, boolean oldPhone) {
        String phone = Backend.str(p, "phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Backend.Fail("1001", "手机号格式不正确");
        }
        if (oldPhone) {
            if (!phone.equals(s.account.mobile)) {
                throw new Backend.Fail("1011", "与原手机号不一致");
            }
        } else {
            ownUser(s, p);
            String checked = checkCodes.get(s.user.userId);
            if (checked == null || !checked.equals(Backend.str(p, "checkCode"))) {
                throw new Backend.Fail("1012", "身份验证已失效，请重新验证");
            }
            if (phone.equals(s.account.mobile)) {
                throw new Backend.Fail("1013", "新手机号不能与原手机号相同");
            }
            if (b.accountByMobile(phone) != null && !"1".equals(Backend.str(p, "isContinue"))) {
                throw new Backend.Fail("U0001", "该手机号已绑定其他账号，继续修改将解除其原绑定，是否继续？");
            }
        }
        int sent = smsSent.getOrDefault(s.token, 0);
        if (sent >= data.freeSmsPerSession) {
            String want = b.captchas.remove(s.user.userId);
            String imgCode = Backend.str(p, "imgCode");
            if (want == null || !want.equals(imgCode)) {
                Backend.Fail f = new Backend.Fail("3333", imgCode.isEmpty() ? "请输入图片验证码" : "图片验证码错误");
                JsonObject img = new JsonObject();
                img.addProperty("img", newCaptcha(s));
                f.data = img;
                throw f;
            }
        }
        smsSent.put(s.token, sent + 1);
        b.newSmsCode(phone);
        if (!oldPhone) {
            newPhones.put(s.user.userId, phone);
        }
        return new Backend.Ok("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7), null);
    }

    private Backend.Ok checkOldPhone(Backend.Session s, String phone, String mesCode) {
        if (!phone.equals(s.account.mobile) || !b.useSmsCode(phone, mesCode)) {
            throw new Backend.Fail("1003", "验证码错误或已过期");
        }
        return checkCode(s);
    }

    private Backend.Ok changePhone(Backend.Session s, JsonObject p) {
        ownUser(s, p);
        String phone = Backend.str(p, "phone");
        if (!phone.equals(newPhones.get(s.user.userId)) || !b.useSmsCode(phone, Backend.str(p, "mesCode"))) {
            throw new Backend.Fail("1003", "验证码错误或已过期");
        }
        Seed.Account other = b.accountByMobile(phone);
        if (other != null) {
            other.mobile = "";
        }
        s.account.mobile = phone;
        newPhones.remove(s.user.userId);
        checkCodes.remove(s.user.userId);
        return new Backend.Ok("修改成功", null);
    }

    /** 29: the settlement card of the user's merchant, its number shown in part */
    private Backend.Ok bankCards(Backend.Session s) {
        Identity id = data.merchantIdentity.get(s.user.mno);
        JsonArray list = new JsonArray();
        if (id != null) {
            String no = id.bankCardNo;
            JsonObject card = new JsonObject();
            card.addProperty("uuid", Backend.md5(no).substring(0, 16));
            card.addProperty("bnkNm", id.bnkNm);
            card.addProperty("actNm", id.idName.charAt(0) + "**");
            card.addProperty("actNoShow", no.substring(0, 6) + "******" + no.substring(no.length() - 4));
            card.addProperty("actSts", "G");
            card.addProperty("defaultFlg", "Y");
            list.add(card);
        }
        JsonObject o = new JsonObject();
        o.add("bankInfoList", list);
        o.addProperty("poundage", "0");
        return new Backend.Ok("成功", o);
    }

    /** 47: the holder's name, ID number and card number, instead of the old phone */
    private Backend.Ok checkHolder(Backend.Session s, JsonObject p) {
        ownUser(s, p);
        Identity id = data.merchantIdentity.get(s.user.mno);
        if (id == null || !id.idName.equals(Backend.str(p, "idName"))
                || !id.idCardNo.equalsIgnoreCase(Backend.str(p, "idCardNo"))
                || !id.bankCardNo.equals(Backend.str(p, "bankCardNo").replace(" ", ""))) {
            throw new Backend.Fail("1014", "身份信息验证失败，请核对后重试");
        }
        return checkCode(s);
    }

    private Backend.Ok checkCode(Backend.Session s) {
        String code = UUID.randomUUID().toString().replace("-", "");
        checkCodes.put(s.user.userId, code);
        JsonObject o = new JsonObject();
        o.addProperty("checkCode", code);
        return new Backend.Ok("验证成功", o);
    }

    /** usrId, where sent, must be the session's own user */
    private static void ownUser(Backend.Session s, JsonObject p) {
        String usrId = Backend.str(p, "usrId");
        if (!usrId.isEmpty() && !usrId.equals(s.user.userId)) {
            throw new Backend.Fail("1009", "无权操作该账号");
        }
    }

    /** a new four-digit captcha for the user, kept for the next SMS, as a PNG picture (base64) */
    private String newCaptcha(Backend.Session s) {
        String text = String.format("%04d", random.nextInt(10000));
        b.captchas.put(s.user.userId, text);
        int dot = 6;
        BufferedImage img = new BufferedImage((4 * 4 + 1) * dot, 7 * dot, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x33, 0x33, 0x99));
        for (int i = 0; i < 4; i++) {
            String digit = DIGITS[text.charAt(i) - '0'];
            for (int k = 0; k < 15; k++) {
                if (digit.charAt(k) == '1') {
                    g.fillRect((1 + i * 4 + k % 3) * dot, (1 + k / 3) * dot, dot, dot);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /*--------------- 首次登录改密 ---------------*/

    /** the first-login page's form: a new password of 8 to 20 letters and digits, both present */
    private Backend.Ok setFirstPassword(Backend.Session s, String newPwd) {
        if (!newPwd.matches("(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7e]{8,20}")) {
            throw new Backend.Fail("1015", "密码需为8-20位，包含字母和数字");
        }
        if (newPwd.equals(s.account.password)) {
            throw new Backend.Fail("1016", "新密码不能与原密码相同");
        }
        s.account.password = newPwd;
        s.account.firstLogin = "02";
        return new Backend.Ok("修改成功", null);
    }
}
