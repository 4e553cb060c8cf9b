package contract;

/**
 * 会员管理页面的视图
 */
public interface MemberManageView {
}
