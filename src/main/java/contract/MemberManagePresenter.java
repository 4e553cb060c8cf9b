package contract;

/**
 * 会员管理页面的Presenter
 */
public class MemberManagePresenter {
}
