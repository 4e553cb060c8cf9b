/*
 * Both constants carry the same code "1", so only the constant itself tells the two meanings
 * apart.
 */
package enums;

/**
 * 储值标识：STORED 对应账单 hasCredit，PBALANCE 对应交易 payBalance（余额支付）
 */
public enum CreditStatus {
    STORED("1"),
    PBALANCE("1");

    private final String code;

    CreditStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
