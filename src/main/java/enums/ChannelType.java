/*
 * Holds one channel and its string code, read back through getCode.
 */
package enums;

/**
 * 商户所属渠道（MerchantFlags.merFlag）
 */
public enum ChannelType {
    BRATELIO("1");

    private final String code;

    ChannelType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
