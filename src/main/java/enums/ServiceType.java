/*
 * A single constant holding the string code "1", which getCode returns.
 */
package enums;

/**
 * 到期续费类服务（MerchantFlags.showFlag、接口 105 的返回）
 */
public enum ServiceType {
    RENEWAL("1");

    private final String code;

    ServiceType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
