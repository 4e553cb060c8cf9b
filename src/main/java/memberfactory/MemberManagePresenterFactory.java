/*
 * Returns a PresenterFactory whose create() builds a new MemberManagePresenter on each call; its
 * view type is Object.
 */
package memberfactory;

import contract.MemberManagePresenter;
import presenter.PresenterFactory;

public class MemberManagePresenterFactory {

    public static PresenterFactory<MemberManagePresenter, Object> create() {
        return MemberManagePresenter::new;
    }
}
