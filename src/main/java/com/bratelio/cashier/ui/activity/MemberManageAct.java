/*
 * Shows a paged list of member accounts for one store, filtered by the mobile text typed in the
 * search box, and lets admins or listen mode switch store. setData wires the views and calls
 * setDefaultCurrentStore, which either fetches the default store (request 145) or picks a store id
 * directly, then starts a pull-to-refresh. onRefresh, the search button and onMyLoadMore all post
 * request 96 through getMemberList. onReqSuccess flattens each page with getNewList and merges it
 * into mList, the list the adapter draws, keeping a footer row at its end once one is added.
 * pageNum, totalPage and isLoading are shared between the load-more triggers and the reply
 * handlers.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.MemberPageBean;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.StoreInfoBean;
import com.bratelio.cashier.bean.VipAccountBean;
import com.bratelio.cashier.bean.VipMemberBean;
import com.bratelio.cashier.bean.request.MemberListRequest;
import com.bratelio.cashier.bean.DefaultStore;
import com.bratelio.cashier.infs.RecyclerOnScrollListener;
import com.bratelio.cashier.mvp.base.activity.BaseMVPCompatActivity;
import com.bratelio.cashier.ui.adapter.MemberManageActAdapter;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.widget.OverScrollLayout;
import com.bratelio.cashier.widget.refresh.CashierRefreshHeader;

import account.ListenModeManager;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import listener.OnRecyclerItemClickListener;
import enums.LayoutType;
import presenter.PresenterFactory;
import memberfactory.MemberManagePresenterFactory;

import java.util.ArrayList;
import java.util.List;

import contract.MemberManagePresenter;
import contract.MemberManageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/*
 * 会员管理
 * */
public class MemberManageAct extends BaseMVPCompatActivity<MemberManageView, MemberManagePresenter> implements OnRefreshListener, TextWatcher, OverScrollLayout.ScrollListener {

    private ViewStub mVsEmpty;
    private ViewStub mVsTopView;

    //头部
    private LinearLayout mLayoutSelectStore;
    private TextView mTvSelectStore;
    private EditText mEditText;
    private ImageView mIvClear;
    private TextView mTvSearch;
    private TextView mTvMemberNum;
    private RelativeLayout mRelClear;

    //内容
    private RecyclerView mRecyclerView;
    private OverScrollLayout mOverScrollLayout;
    private SmartRefreshLayout mSmartRefreshLayout;
    private CashierRefreshHeader cashierRefreshHeader;
    private MemberManageActAdapter mMemberManageActAdapter;
    /**
     * The same list instance is handed to the adapter in setData, so each change must be followed
     * by adapterNotifyDataSetChanged; when present, a LAYOUT_TYPE_MEMBER_FOOTER item is always its
     * last element.
     */
    private List<VipAccountBean> mList;
    private LinearLayout mLLEmpty;
    /**
     * Search text copied on every keystroke by onTextChanged and sent with the next list request;
     * empty after the box is cleared.
     */
    private String mobile = "";
    /**
     * Page last requested, starting at 1; onMyLoadMore raises it before sending and
     * loadingFailResetPageNum lowers it after a failed load.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Store filter sent with each list request and passed to the detail screen; starts as "all"
     * and is replaced by setDefaultCurrentStore, the 145 reply or a store picked in
     * SelectStoreAct.
     */
    private String storeId = "all";

    //其他
    private UserInfo user;
    private String TAG = getClass().getName();
    /**
     * Member total from the last successful reply, shown again by onReqFailure so a failed load
     * leaves the count on screen unchanged.
     */
    private int totalCount = 0;
    /**
     * Page count from the last reply; onMyLoadMore asks for another page only while this exceeds
     * pageNum.
     */
    private int totalPage = 0;
    /**
     * Passed to SelectStoreAct as the current choice; created empty in setDefaultCurrentStore and
     * filled or replaced once the store is resolved.
     */
    private StoreInfoBean currentStoreBean;

    /**
     * 是否正在加载
     */
    private boolean isLoading = false;

    /**
     * Target position and flag saved when smoothMoveToPosition is asked for a row past the last
     * visible one.
     */
    private int mToPosition;
    private boolean mShouldScroll;

    /**
     * 适配器更新
     */
    private void adapterNotifyDataSetChanged() {
        mMemberManageActAdapter.notifyDataSetChanged();
    }

    /**
     * 添加底部
     */
    private void addFooterView(final int totalPage, int pageNo) {
        // Acts only on the last page or beyond: totalPage 3 with pageNo 3 gives the "nothing more"
        // footer, pageNo 2 leaves the list as is. Zero pages with pageNo 1 also qualifies, so an
        // empty result still gets a footer row.
        if(totalPage <= pageNo){
            notMoreData(null);
        }
    }

    private void addFooterViewLoading(){
        // Puts the loading text in the last slot before the next page is requested, so
        // addMyListItem has a footer to insert the new rows in front of.
        notMoreData(getResources().getString(R.string.footer_loading));
    }

    private void addMyListItem(List<VipAccountBean> pageBeanList) {
        // Inserts the page ahead of the footer when the list ends in one, or appends when the list
        // is empty; a non-empty list without a footer gets nothing added, which is why
        // onMyLoadMore places the loading footer before requesting a page.
        int listSize = 0;
        if (mList != null) {
            listSize = mList.size();
        }
        if (listSize > 0) {
            //插入到底部之前
            int footPosition = listSize - 1;
            VipAccountBean vipAccountBean = mList.get(footPosition);
            int type = vipAccountBean.getAccType();
            if (LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode() == type) {
                mList.addAll(footPosition,pageBeanList);
            }
        } else {
            mList.addAll(pageBeanList);
        }
    }

    private void getMemberList(int pageNum) {
        // Sends search text, store filter, page size 10 and the given page as JSON; the reply
        // arrives in onReqSuccess or onReqFailure under request id 96.
        MemberListRequest memberListRequest = new MemberListRequest(this.mobile,pageNum,pageSize,storeId);
        String memberListRequestJsonString = new Gson().toJson(memberListRequest);
        postForWeb(96, memberListRequestJsonString);
    }

    /**
     * 返回可用信息
     * @param oldList
     * @return
     */
    private List<VipAccountBean> getNewList(List<VipAccountBean> oldList) {
        // Single-card accounts pass through, and those with an empty holder mobile are retyped on
        // the same object to LAYOUT_TYPE_MEMBER_MANAGE_SINGLE_NOT_IPHONE. Accounts of types other
        // than single or multi-card are dropped; null input gives an empty list.
        List<VipAccountBean> newList = new ArrayList<>();
        if(oldList ==null){
            return newList;
        }
        for (VipAccountBean vipMemberBean : oldList){
            if(LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_SINGLE.getCode() == vipMemberBean.getAccType()){//单会员卡

                if(TextUtils.isEmpty(vipMemberBean.getHolderMobile())){
                    vipMemberBean.setAccType(LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_SINGLE_NOT_IPHONE.getCode());
                    newList.add(vipMemberBean);
                }else{
                    newList.add(vipMemberBean);
                }
            }
            if(LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_MANY.getCode() == vipMemberBean.getAccType()){//多会员卡 显示为单独卡片
                // Each card of a multi-card account becomes its own row and the account itself
                // adds none: with three cards, row one carries the account balance and row three
                // shows the bottom line; an account with no cards adds nothing.
                List<VipMemberBean> vips = vipMemberBean.getVips();
                if(vips !=null && vips.size()>0) {
                    int length = vips.size();
                    for(int index=0;index<length;index++){
                        VipMemberBean vipMemberBean1 = vips.get(index);
                        String mobileString = vipMemberBean1.getMobile();
                        String vipUserId = vipMemberBean1.getVipUserId();
                        String hasMain = vipMemberBean1.getHasMain();
                        VipAccountBean vipAccountBean = new VipAccountBean(vipUserId,mobileString,hasMain,LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_MANY.getCode());
                        if(index ==0){
                            vipAccountBean.setAcctCbal(vipMemberBean.getAcctCbal());
                        }
                        if(index+1==length){
                            vipAccountBean.setShowBottomLine(true);
                        }else{
                            vipAccountBean.setShowBottomLine(false);
                        }
                        newList.add(vipAccountBean);
                    }
                }
            }
        }
        return newList;
    }

    private void getStoreInfo() {
        // Asks for the default store with storeId "all"; the reply is handled under request id 145
        // in onReqSuccess.
        JSONObject postData = new JSONObject();
        try {
            postData.put("storeId", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postForWeb(145, postData);
    }

    private void loadingFailResetPageNum(){
        // Clears isLoading and steps back the page raised by onMyLoadMore, never below 1: pageNum
        // 3 becomes 2, while 2 or 1 becomes 1.
        isLoading = false;
        pageNum = pageNum > 2 ?pageNum-1:1;
    }

    private void notMoreData(String singleText){
        // Uses singleText when non-empty and the "nothing" string otherwise: a footer already in
        // the last slot is relabelled, otherwise a new footer is appended; an empty list gets a
        // footer with the "nothing" text whatever singleText is.
        List<VipAccountBean> pageBeanList = mList;
        String storeText = getResources().getString(R.string.footer_nothing);
        if(pageBeanList !=null){
            int listSize = pageBeanList.size();
            if(listSize>0){
                //更新或添加底部
                int footPosition = listSize -1;
                VipAccountBean vipAccountBean = pageBeanList.get(footPosition);
                if(LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode() == vipAccountBean.getAccType()){
                    vipAccountBean.setFootText(TextUtils.isEmpty(singleText)?storeText:singleText);
                }else{
                    vipAccountBean = new VipAccountBean();
                    vipAccountBean.setFootText( TextUtils.isEmpty(singleText)?storeText:singleText);
                    vipAccountBean.setAccType(LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode());
                    mList.add(vipAccountBean);
                }
            }else if(listSize==0){
                VipAccountBean vipAccountBean = new VipAccountBean();
                vipAccountBean.setFootText(storeText);
                vipAccountBean.setAccType(LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode());
                mList.add(vipAccountBean);
            }
        }
    }

    /**
     * 恢复智能刷新控件到正常状态
     */
    private void resetSmartRefreshLayout() {
        // Ends whichever header refresh or footer load-more animation is running, so each reply or
        // failure of request 96 returns the layout to idle.
        if (mSmartRefreshLayout != null && mSmartRefreshLayout.isRefreshing()) {
            mSmartRefreshLayout.finishRefresh();
        }

        if (mSmartRefreshLayout != null && mSmartRefreshLayout.isLoading()) {
            mSmartRefreshLayout.finishLoadMore();
        }
    }

    private void setDefaultCurrentStore() {
        // A main shop whose user is a boss, or any main shop in listen mode, waits for the 145
        // reply before refreshing; another main shop filters by user.mno, and other shops by
        // user.storeId.
        currentStoreBean = new StoreInfoBean();
        String storeId = "";
        if (user != null) {
            storeId = user.storeId;
        }
        String storeName = user == null ? "" : user.storeName;
        mTvSelectStore.setText(storeName);
        // onClick opens the store picker only for admins or listen mode, so for other users the
        // drawables on the store label are removed.
        if (!isAdmin() && !ListenModeManager.getInstance().isListenMode()) {
            mTvSelectStore.setCompoundDrawables(null, null, null, null);
        }

        if (isMainShop() && (isBoss() || ListenModeManager.getInstance().isListenMode())) {
            getStoreInfo();
        } else if (isMainShop()) {
            storeId = user.mno;
            this.storeId = storeId;
            currentStoreBean.setStoreId(storeId);
            mSmartRefreshLayout.autoRefresh();
        } else {
            storeId = user.storeId;
            this.storeId = storeId;
            currentStoreBean.setStoreId(storeId);
            mSmartRefreshLayout.autoRefresh();
        }
    }

    private void setItemOnClick() {
        mMemberManageActAdapter.OnRecyclerItemClickListener(new OnRecyclerItemClickListener<VipAccountBean>() {
            @Override
            public void onItemClick(int position, List<VipAccountBean> list) {
                // The footer row is not a member, so taps on it do nothing; other rows open
                // MemberCardDetailAct with that item and the current store filter.
                if (LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode() == list.get(position).getAccType()){
                    return;
                }
                Intent intent = new Intent(MemberManageAct.this, MemberCardDetailAct.class);
                intent.putExtra("INTENT_PUT_KEY_MEMBER_INFOR", list.get(position));
                intent.putExtra("INTENT_PUT_KEY_MEMBER_INFOR_STOREID", storeId);
                startActivity(intent);
            }
        });
    }

    private void setTotalCountView(int count){
        // Called with the reply total on success and with the kept totalCount on failure.
        String countString = String.format(getResources().getString(R.string.member_num_format),count);
        mTvMemberNum.setText(countString);
    }


    /**
     * Chooses the scroll call by where position sits relative to the attached children;
     * onReqSuccess calls it with 0 after a refresh to return to the first row.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if(position < firstItem){
            // 如果跳转位置在第一个可见位置之前，就smoothScrollToPosition可以直接跳转
            mRecyclerView.smoothScrollToPosition(position);
        }else if(position <= lastItem){
            // 跳转位置在第一个可见项之后，最后一个可见项之前
            // smoothScrollToPosition根本不会动，此时调用smoothScrollBy来滑动到指定位置
            int movePosition = position - firstItem;
            // movePosition is the target's index among attached children: firstItem 4 and position
            // 6 give child 2, whose top offset is the distance scrolled.
            if(movePosition >= 0 && movePosition < mRecyclerView.getChildCount()){
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        }else{
            // 如果要跳转的位置在最后可见项之后，则先调用smoothScrollToPosition将要跳转的位置滚动到可见位置
            mRecyclerView.smoothScrollToPosition(position);

            mToPosition = position;
            mShouldScroll = true;


        }
    }

    private void switchViewVisibility(){
        // Switches from the empty view to the list whenever mList holds any row, a lone footer
        // included; an empty list leaves visibility as it is.
        if(mList !=null && mList.size()>0){
            mLLEmpty.setVisibility(View.GONE);
            mSmartRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @NonNull
    @Override
    public PresenterFactory<MemberManagePresenter, Object> initPresenter() {
        return MemberManagePresenterFactory.create();
    }

    @Override
    public void initView() {
        super.initView();

        mVsEmpty = v(R.id.vs_empty);
        mVsTopView = v(R.id.vs_member_manage_top_view);

        // Both stubs are inflated before the lookups below so the views in their layouts are in
        // the hierarchy when v() searches for them.
        mVsTopView.inflate();
        mVsEmpty.inflate();

        //头部
        mLayoutSelectStore = v(R.id.ll_select_store);
        mTvSelectStore = v(R.id.tv_select_store);
        mEditText = v(R.id.editText);
        mIvClear = v(R.id.iv_clear);
        mTvSearch = v(R.id.tv_search);
        mTvMemberNum = v(R.id.tv_member_num);
        mRelClear = v(R.id.rel_clear);

        //内容
        mRecyclerView = v(R.id.recycleView);
        mOverScrollLayout = v(R.id.overScrollLayout);
        mSmartRefreshLayout = v(R.id.refresh_layout);
        mLLEmpty = v(R.id.ll_empty);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 60 is the store picker opened in onClick; a result with a store name
            // replaces the filter and restarts from page 1 through a pull-to-refresh.
            case 60:
                if (RESULT_OK == resultCode) {
                    StoreInfoBean selectStoreInfoBean = (StoreInfoBean) data.getSerializableExtra("INTENT_PUT_KEY_SELECT_STORE_BEAN");
                    if (selectStoreInfoBean != null && !TextUtils.isEmpty(selectStoreInfoBean.getStoreName())) {
                        currentStoreBean = selectStoreInfoBean;
                        mTvSelectStore.setText(selectStoreInfoBean.getStoreName());
                        storeId = selectStoreInfoBean.getStoreId();
                        pageNum = 1;
                        mSmartRefreshLayout.autoRefresh();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(int id) {
        super.onClick(id);
        switch (id) {
            case R.id.ll_select_store:
            case R.id.tv_select_store:
                // The picker gets the current store and INTENT_PUT_KEY_IS_SHOW_ALL_STORE set to
                // false.
                if (isAdmin() || ListenModeManager.getInstance().isListenMode()) {
                    Intent intent = new Intent(this, SelectStoreAct.class);
                    intent.putExtra("INTENT_PUT_KEY_SELECT_STORE_BEAN", currentStoreBean);
                    intent.putExtra("INTENT_PUT_KEY_IS_SHOW_ALL_STORE", false);
                    startActivityForResult(intent, 60);
                }

                break;

            case R.id.iv_clear:
            case R.id.rel_clear:
                // Emptying the box fires onTextChanged, which hides the clear icon and resets
                // mobile; no list request is sent.
                mEditText.setText("");

                break;
            case R.id.tv_search:
                // Requests page 1 directly, without starting the refresh header animation; the
                // page-1 reply then replaces the list.
                pageNum = 1;
                getMemberList(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBarDarkMode(this);

    }

    /**
     * Reached from both the OverScrollLayout callback and the RecyclerView load-more listener;
     * isLoading stops the second call from sending the same page before a reply arrives. With
     * totalPage 3 and pageNum 1 the loading footer is shown and page 2 is requested; at pageNum 3
     * nothing happens.
     */
    public void onMyLoadMore() {
        LogUtils.logDebug("onMyLoadMore 加载更多");
        int pageNo = pageNum;
        int listSize = 0;
        if (mList != null) {
            listSize = mList.size();
        }
        if (totalPage > pageNo && !isLoading) {
            LogUtils.logDebug("onMyLoadMore 加载更多 发起请求");
            isLoading = true;

            addFooterViewLoading();
            adapterNotifyDataSetChanged();

            pageNo++;
            pageNum = pageNo;
            //发起请求
            getMemberList(pageNo);
        }
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        LogUtils.logDebugTag(TAG, "onRefresh 下拉刷新");
        // Every pull-down, including those started by autoRefresh, asks for page 1, whose reply
        // clears and rebuilds mList.
        pageNum = 1;
        getMemberList(pageNum);
    }

    @Override
    public void onReqFailure(int reqId, HttpException error, String msg) {
        super.onReqFailure(reqId, error, msg);
        // A failed list request keeps the rows and previous total on screen, stops the animation
        // and undoes the page step made by onMyLoadMore.
        if(96 == reqId){
            int currentCount = totalCount;
            resetSmartRefreshLayout();
            switchViewVisibility();
            setTotalCountView(currentCount);
            loadingFailResetPageNum();
        }
    }

    @Override
    public void onReqSuccess(int reqId, ResponseBean response) {
        super.onReqSuccess(reqId, response);

        if(96 == reqId){
            resetSmartRefreshLayout();
            if (response.errorType == null) {
                MemberPageBean memberPageBean = (MemberPageBean) response.data;
                if (memberPageBean != null){
                    String  defaultStoreId = memberPageBean.getDefaultStoreId();
                    String defaultStoreName =memberPageBean.getDefaultStoreName();
                    int pageNumTemp = memberPageBean.getPageNum();
                    int totalCountTemp = memberPageBean.getTotalCount();
                    int totalPageTemp = memberPageBean.getTotalPage();
                    totalPage = totalPageTemp;
                    List<VipAccountBean> pageBeanList = memberPageBean.getList();
                    // The reply's own page number picks the path: page 1 clears and rebuilds
                    // mList, any later page is merged before the footer.
                    boolean isRefresh = pageNumTemp ==1;
                    boolean isListNull = mList == null;
                    totalCount = totalCountTemp;
                    setTotalCountView(totalCountTemp); //设置当前会员总数

                    /**
                     *刷新 更新列表
                     * 加载 判断总数
                     */
                    isLoading = false;
                    if (isRefresh && !isListNull) { //刷新直接更新

                        mList.clear();

                        List<VipAccountBean> newList = getNewList(pageBeanList);
                        addMyListItem(newList);
                        addFooterView(totalPageTemp,pageNumTemp);
                        adapterNotifyDataSetChanged();
                        switchViewVisibility();
                        smoothMoveToPosition(mRecyclerView,0);
                    } else if (!isRefresh && !isListNull) {
                        List<VipAccountBean> newList = getNewList(pageBeanList);
                        addMyListItem(newList);
                        addFooterView(totalPageTemp,pageNumTemp);
                        adapterNotifyDataSetChanged();
                    }
                    // A reply with data returns here, so the switchViewVisibility below runs only
                    // for error replies or empty data.
                    return;
                }

            } else if (response.errorType != null) {
                // An error reply also steps back the page and shows the server message.
                loadingFailResetPageNum();
                ToastUtils.showCenterToast( response.message);
            }

            switchViewVisibility();
        }else if(145 == reqId){
            // This is the reply to getStoreInfo. The store it names, or mno when it names none,
            // becomes the filter, and only then is the first member refresh started.
            DefaultStore defaultStore = (DefaultStore) response.data;
            if (defaultStore != null) {
                mTvSelectStore.setText(defaultStore.storeName);
                currentStoreBean.setStoreName(defaultStore.storeName);
                currentStoreBean.setStoreId(defaultStore.storeId);
                this.storeId = defaultStore.storeId;
            } else {
                this.storeId = user.mno;
                currentStoreBean.setStoreId(this.storeId);
            }
            mSmartRefreshLayout.autoRefresh();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 滚动Item通知
     */
    @Override
    public void onScroll() {
        onMyLoadMore();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is only stored here; the list reloads when the user taps search or pulls to
        // refresh.
        String etString = s.toString();
        if (!TextUtils.isEmpty(etString)) {
            mIvClear.setVisibility(View.VISIBLE);
            mobile = etString;
        } else {
            mIvClear.setVisibility(View.GONE);
            mobile = "";
        }
    }

    @Override
    public void setData() {
        // user must be read before setDefaultCurrentStore, and the refresh listener and adapter
        // set before it, since that call may start a refresh at once.
        super.setData();
        user = Applict.inst().getUserInfo();
        mView.setBackgroundResource(R.color.white);
        setTitle(getResources().getString(R.string.member_manage));

        cashierRefreshHeader = new CashierRefreshHeader(this);
        mSmartRefreshLayout.setRefreshHeader(cashierRefreshHeader);
        mSmartRefreshLayout.setOnRefreshListener(this);

        // Pull-up on the over-scroll layout reports to onScroll, a second route to onMyLoadMore
        // besides the RecyclerView listener.
        mOverScrollLayout.setDisablePullUp(false);
        mOverScrollLayout.setScrollListener(this);


        mList = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMemberManageActAdapter = new MemberManageActAdapter(this, mList);
        mRecyclerView.setAdapter(mMemberManageActAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                LogUtils.logDebug("onLoadMore 一");
                onMyLoadMore();
            }
        });

        setOnClickListeners(mLayoutSelectStore, mTvSelectStore, mIvClear, mTvSearch,mRelClear);

        setItemOnClick();

        mEditText.addTextChangedListener(this);

        setDefaultCurrentStore();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_member_manage;
    }
}
