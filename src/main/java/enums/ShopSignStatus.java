/*
 * Store states coded "0" to "3", the same codes as MerchantSignStatus, with NOT_OPEN naming the
 * first.
 */
package enums;

/**
 * 门店营销服务状态（marketStatus，整数形式的字符串）
 */
public enum ShopSignStatus {
    NOT_OPEN("0"),
    OPENED("1"),
    CLOSED("2"),
    TO_BE_SIGNED("3");

    private final String code;

    ShopSignStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
