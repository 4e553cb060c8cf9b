/*
 * Each layout gets an int code equal to its position in the declaration, zero through seven, so
 * code and ordinal agree as long as the order stays unchanged.
 */
package enums;

/**
 * 列表条目布局类型（getItemViewType 的返回值）。会员账户 accType 同用此码：0 单卡（个人），1 多卡（共享）
 */
public enum LayoutType {
    LAYOUT_TYPE_MEMBER_MANAGE_SINGLE(0),
    LAYOUT_TYPE_MEMBER_MANAGE_MANY(1),
    LAYOUT_TYPE_MEMBER_MANAGE_SINGLE_NOT_IPHONE(2),
    LAYOUT_TYPE_MEMBER_FOOTER(3),
    LAYOUT_TYPE_TEXT(4),
    LAYOUT_TYPE_SMART_TEXT(5),
    LAYOUT_TYPE_BALANCE_DEFAULT(6),
    LAYOUT_TYPE_STORED_DEFAULT(7);

    private final int code;

    LayoutType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
