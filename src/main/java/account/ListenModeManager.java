/*
 * Answers two kinds of question about whoever is logged in: whether the account is in listen mode,
 * and which home-page menu entries the server enabled. Every query re-reads the current UserInfo
 * from Applict on each call, so results follow a new login or a refreshed menu payload at once.
 * Listen mode comes down to a single roleId comparison, and six differently named checks return
 * that same answer. The menu checks walk the menus object down to one entry's flag and treat any
 * missing level as false. getMno also feeds fillCommonParams, which stamps the viewed merchant
 * number onto outgoing request JSON.
 */
package account;

import android.text.TextUtils;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import enums.RoleType;

/**
 * 监听模式与首页菜单权限。
 * 监听模式：角色 "4" 的总部级账号查看（监听）商户数据，可选门店，但不使用听单、播报；
 * 查看的商户为登录信息里绑定的 blindMnoOfToken。
 * 菜单权限取自接口 120/122 返回的 loginUserMenuVo.meuns（APP01..APP13，顺序与首页入口一致）。
 */
public class ListenModeManager {

    private static final String ROLE_LISTEN = "4";

    /**
     * Created on the first getInstance call; the manager keeps no other field, so every answer
     * comes from the live UserInfo.
     */
    private static ListenModeManager instance;

    public static ListenModeManager getInstance() {
        if (instance == null) {
            instance = new ListenModeManager();
        }
        return instance;
    }

    /**
     * May be null; each caller below handles that by returning false or an empty string.
     */
    private UserInfo user() {
        return Applict.inst().getUserInfo();
    }

    private UserInfo.Menus menus() {
        UserInfo user = user();
        // Returns null when there is no user or no menu payload, so each menu check needs only one
        // null test on the result.
        return user == null || user.loginUserMenuVo == null ? null : user.loginUserMenuVo.meuns;
    }

    private UserInfo.Menus.MarketingMenu.MarketingSubMenus marketing() {
        UserInfo.Menus m = menus();
        // Null if the user, the menu payload, APP08 or its subMenus is missing.
        return m == null || m.APP08 == null ? null : m.APP08.subMenus;
    }

    /*--------------- 监听模式 ---------------*/

    public boolean isListenMode() {
        UserInfo user = user();
        // Putting the constant first in equals makes a null roleId give false instead of throwing.
        return user != null && ROLE_LISTEN.equals(user.roleId);
    }

    /**
     * Returns exactly isListenMode, as do the other checks down to canSwitchStore.
     */
    public boolean isListening() {
        return isListenMode();
    }

    public boolean isEnabled() {
        return isListenMode();
    }

    /**
     * 监听模式下隐藏听单入口
     */
    public boolean isListenModeHidden() {
        return isListenMode();
    }

    /**
     * 监听模式下不播报
     */
    public boolean isBroadcastDisabled() {
        return isListenMode();
    }

    /**
     * 监听模式下可管理设备权限
     */
    public boolean hasAuthority() {
        return isListenMode();
    }

    public boolean canSwitchStore() {
        return isListenMode();
    }

    /**
     * 当前查看的商户号：绑定的身份号，没有时为登录商户号
     */
    public String getMno() {
        UserInfo user = user();
        if (user == null) return "";
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the login merchant
        // number; e.g. blindMnoOfToken "" with mno "M1" gives "M1".
        return TextUtils.isEmpty(user.blindMnoOfToken) ? user.mno : user.blindMnoOfToken;
    }

    public String getMerName() {
        UserInfo user = user();
        if (user == null) return "";
        // Same fallback rule as getMno, applied to the merchant name fields.
        return TextUtils.isEmpty(user.blindMnoOfTokenMerName) ? user.merchantName : user.blindMnoOfTokenMerName;
    }

    /**
     * 连锁商户：有多个分店
     */
    public boolean isChainStore() {
        UserInfo user = user();
        // A single branch counts as not a chain; two or more gives true.
        return user != null && user.branchBoxes != null && user.branchBoxes.size() > 1;
    }

    /**
     * 监听模式下请求带上所查看的商户号
     */
    public void fillCommonParams(JSONObject json) throws JSONException {
        // Outside listen mode the JSON is left as the caller built it; in listen mode put
        // overwrites any "mno" key already present.
        if (isListenMode()) {
            json.put("mno", getMno());
        }
    }

    public void appendCommonParams(JSONObject json) throws JSONException {
        // Same behaviour as fillCommonParams.
        fillCommonParams(json);
    }

    public boolean canShowMerchantName() {
        UserInfo user = user();
        return user != null && !TextUtils.isEmpty(user.blindMnoOfTokenMerName);
    }

    /**
     * 总店管理员或监听账号
     */
    public boolean isOwner() {
        UserInfo user = user();
        if (user == null) return false;
        // Example: roleId equal to RoleType.ADMIN's code with an empty storeId gives true, and the
        // same role bound to a store gives false; a listen-mode account passes whatever its
        // storeId.
        return isListenMode() || (RoleType.ADMIN.getCode().equals(user.roleId) && TextUtils.isEmpty(user.storeId));
    }

    /*--------------- 菜单权限 ---------------*/

    public boolean hasCollectEntry() {
        UserInfo.Menus m = menus();
        // Every menu check follows this pattern: missing menus, missing entry or showFlag false
        // all give false.
        return m != null && m.APP02 != null && m.APP02.showFlag;
    }

    public boolean hasStaffManage() {
        UserInfo.Menus m = menus();
        return m != null && m.APP03 != null && m.APP03.showFlag;
    }

    public boolean hasDeviceEntry() {
        UserInfo.Menus m = menus();
        return m != null && m.APP04 != null && m.APP04.showFlag;
    }

    public boolean hasStoreEntry() {
        UserInfo.Menus m = menus();
        return m != null && m.APP05 != null && m.APP05.showFlag;
    }

    public boolean hasSettlementEntry() {
        UserInfo.Menus m = menus();
        return m != null && m.APP06 != null && m.APP06.showFlag;
    }

    public boolean hasMultiStore() {
        UserInfo.Menus m = menus();
        return m != null && m.APP13 != null && m.APP13.showFlag;
    }

    /**
     * 智慧经营入口
     */
    public boolean hasSmartEntry() {
        UserInfo.Menus m = menus();
        return m != null && m.APP08 != null && m.APP08.showFlag;
    }

    public boolean hasSmartBadge() {
        UserInfo.Menus.MarketingMenu.MarketingSubMenus s = marketing();
        // The badge reads labelShowFlag rather than showFlag, unlike the other marketing checks.
        return s != null && s.marketingIcon != null && s.marketingIcon.labelShowFlag;
    }

    public boolean hasSmartTab() {
        UserInfo.Menus.MarketingMenu.MarketingSubMenus s = marketing();
        return s != null && s.marketing != null && s.marketing.showFlag;
    }

    public boolean hasScanTab() {
        UserInfo.Menus.MarketingMenu.MarketingSubMenus s = marketing();
        return s != null && s.scanCodeOrder != null && s.scanCodeOrder.showFlag;
    }

    public boolean isMember() {
        UserInfo.Menus.MarketingMenu.MarketingSubMenus s = marketing();
        // Reports only whether the marketMembers sub-menu is shown; it reads nothing else about
        // the user.
        return s != null && s.marketMembers != null && s.marketMembers.showFlag;
    }

    public boolean hasGroupTab() {
        UserInfo.Menus.MarketingMenu.MarketingSubMenus s = marketing();
        return s != null && s.ticket != null && s.ticket.showFlag;
    }
}
