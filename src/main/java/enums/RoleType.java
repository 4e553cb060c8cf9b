/*
 * ADMIN and BOSS share code "1", so the code alone cannot separate them; the other roles have
 * codes of their own.
 */
package enums;

/**
 * 账户角色，code 为 UserInfo.roleId（管理员与老板同为 "1"，是否带门店区分总店/子管理员）
 */
public enum RoleType {
    ADMIN("1"),
    BOSS("1"),
    SHOPOWNER("2"),
    CASHIER("3");

    private final String code;

    RoleType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
