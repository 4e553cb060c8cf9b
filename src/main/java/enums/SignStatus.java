/*
 * Both constants have code "0", so the code alone cannot tell which one was meant.
 */
package enums;

/**
 * 电子签约状态（SignStatusBean.signStatus / popUpSignStatus）
 */
public enum SignStatus {
    NOT_SIGN("0"),
    SIGN_POP_NOT_SHOW("0");

    private final String code;

    SignStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
