/*
 * Four states with string codes "0" to "3"; getCode returns the stored code unchanged.
 */
package enums;

/**
 * 商户智慧营销签约状态（JxConfigBean.mallSwitch）
 */
public enum MerchantSignStatus {
    NOT_SIGNED("0"),
    OPENED("1"),
    CLOSED("2"),
    TO_BE_SIGNED("3");

    private final String code;

    MerchantSignStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
