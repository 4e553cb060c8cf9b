/*
 * Paged list of stored-value records with a summary row of total amount and count. setData builds
 * the query from the intent, or an empty one, and starts an automatic refresh, so onRefresh loads
 * page 1. Each page is posted as request 100, and page 1 also posts request 101 for the totals.
 * Responses to 100 replace or extend mList, switch between the list and the empty view, add a
 * footer row once all records are loaded, and turn off load-more. Clicking a record opens its
 * detail as a web page.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.RechargeValueBean;
import com.bratelio.cashier.bean.TradeListPageBean;
import com.bratelio.cashier.bean.request.PagedStoreVipRequest;
import com.bratelio.cashier.bean.TradeRecordItem;
import com.bratelio.cashier.ui.adapter.StoredRecordActAdapter;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.widget.refresh.CashierRefreshHeader;

import api.ApiConfig;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import listener.OnRecyclerItemClickListener;

import org.xutils.ex.HttpException;

import enums.LayoutType;

/**
 * 储值记录界面
 */
public class StoredRecordAct extends ToolsBarActivity implements OnLoadMoreListener,
		OnRefreshListener {
	private RecyclerView mRecyclerView; // 储值记录列表
	private StoredRecordActAdapter mStoredRecordActAdapter;
	private List<TradeRecordItem> mList; // 储值记录列表数据
	private SmartRefreshLayout mSmartRefreshLayout; // 下拉列表布局
	/**
	 * Reused across pages; only the page number and page size are rewritten before each call.
	 */
	private PagedStoreVipRequest mStoredRecordRequestBean; // 储值记录查询实体
	/**
	 * The page last requested; load-more advances it before the response arrives, and failures
	 * move it back.
	 */
	private int pageNum = 1; // 充值记录页码
	private int pageSize = 10; // 充值记录每页显示的数据量
	/**
	 * Server total for the current query, compared against mList.size(), which also counts a
	 * footer row once one has been added.
	 */
	private int count; // 充值列表总数
	private boolean isLoading = false; // 加载标志, true 正在加载，false 加载完毕
	private ViewStub mVsEmpty;
	private LinearLayout mLLEmpty; // 空状态模板视图对象
	private RelativeLayout mRelCensus; // 数据统计布局
	private TextView mTvTotalAmount; // 储值总金额
	private TextView mTvTotalNum; // 储值总数


	/**
	 * 从后台获取数据
	 */
	private void getData(int pageIndex) {
		int pagesize = pageSize;
		// Page fields are written into the shared request before it is serialized, so both
		// requests below send the same JSON.
		mStoredRecordRequestBean.setPageNum(pageIndex);
		mStoredRecordRequestBean.setPageSize(pagesize);
		String param = new Gson().toJson(mStoredRecordRequestBean);
		postForWeb(100, param); // 储值记录
		// Totals are requested only with page 1, so load-more never refetches them.
		if (pageIndex == 1) {
			postForWeb(101, param); // 储值统计
		}
	}


	private void adapterNotifyDataSetChanged() {
		mStoredRecordActAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据列表数据切换空状态布局与列表的显示
	 */
	private void switchViewVisibility() {
		// A null list leaves the views as they are; any row, including a footer row, counts as
		// content here.
		if (null != mList) {
			if (mList.size() > 0) {
				mLLEmpty.setVisibility(View.GONE);
				mSmartRefreshLayout.setVisibility(View.VISIBLE);
				mRelCensus.setVisibility(View.VISIBLE);
			} else if (mList.size() <= 0) {
				mLLEmpty.setVisibility(View.VISIBLE);
				mSmartRefreshLayout.setVisibility(View.GONE);
				mRelCensus.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
		int temp = pageNum;
		// Another page is requested while the server total is at least the current row count; with
		// count 25 and 20 rows, page 3 is requested.
		if (count >= (null != mList ? mList.size() : 0)) {
			temp++;
			pageNum = temp;
			getData(temp);
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}

	/**
	 * 加载失败，回退页码
	 */
	private void loadingFailResetPageNum() {
		isLoading = false;
		// Undoes a load-more increment without going below 1: page 3 falls back to 2, and page 2
		// or 1 falls back to 1.
		pageNum = pageNum > 2 ? (pageNum - 1) : 1;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(@NonNull RefreshLayout refreshLayout) {
		// Pull-down restarts from page 1; the success handler clears mList when the response is
		// for page 1.
		pageNum = 1;
		getData(1);
	}

	/**
	 * 追加列表数据
	 */
	private void addMyListItem(List<TradeRecordItem> list) {
		// A null page body adds nothing, so the list keeps its current rows.
		if (null == list) {
			return;
		}
		mList.addAll(list);
	}

	/**
	 * 数据全部加载后添加底部提示
	 */
	private void addFooterView() {
		int totalCount = count;
		final int listCount = mList != null ? mList.size() : 0;
		// With count 25 and pages of 10, 10 and 5, the third page makes 25 <= 25 and adds the
		// footer; after two pages, 25 > 20 adds none.
		if (totalCount <= listCount) {
			notMoreData(null);
		}
	}

	/**
	 * 添加没有更多数据的底部提示
	 */
	private void notMoreData(final String footText) {
		List<TradeRecordItem> panicList = mList;
		String listFootStr = getResources().getString(R.string.footer_nothing);
		if (panicList != null) {
			int listSize = panicList.size();
			if (listSize > 0) {
				// If the last row is already a footer, only its text is updated, so repeated calls
				// never stack two footers; otherwise a new footer row is appended.
				--listSize;
				TradeRecordItem item = panicList.get(listSize);
				if (LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode() == item.getAdapterType()) {
					item.setFootText(TextUtils.isEmpty(footText) ? listFootStr : footText);
				} else {
					item = new TradeRecordItem();
					item.setFootText(TextUtils.isEmpty(footText) ? listFootStr : footText);
					item.setAdapterType(LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode());
					mList.add(item);
				}
			} else if (listSize == 0) {
				// An empty list still gets a footer row, and it always uses the default text, even
				// when footText was given.
				TradeRecordItem item = new TradeRecordItem();
				item.setFootText(listFootStr);
				item.setAdapterType(LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode());
				mList.add(item);
			}
		}
	}

	@Override
	public void onReqFailure(int reqcode, HttpException error, String msg) {
		super.onReqFailure(reqcode, error, msg);
		if (100 == reqcode) {
			if (mSmartRefreshLayout != null) {
				// Both indicators are closed because the failed request can come from either a
				// refresh or a load-more.
				mSmartRefreshLayout.finishLoadMore();
				mSmartRefreshLayout.finishRefresh();
				switchViewVisibility();
				loadingFailResetPageNum();
			}
		}
	}

	@Override
	public void onReqSuccess(int reqcode, ResponseBean result) {
		super.onReqSuccess(reqcode, result);
		if (100 == reqcode) { // 储值记录
			if (mSmartRefreshLayout != null && mSmartRefreshLayout.isRefreshing()) {
				mSmartRefreshLayout.finishRefresh();
			}
			if (mSmartRefreshLayout != null && mSmartRefreshLayout.isLoading()) {
				mSmartRefreshLayout.finishLoadMore();
			}
			if (null == result.errorType) { // 无错误信息
				// Local copy of the page this response belongs to; page 1 replaces the rows and
				// later pages append them, while a null page body changes nothing.
				final int pageNum = this.pageNum;
				final List<TradeRecordItem> panicList = mList;
				TradeListPageBean tradeListPageBean = (TradeListPageBean) result.data;
				final boolean isRecordDataEmpty = tradeListPageBean == null;
				if (!isRecordDataEmpty) {
					count = tradeListPageBean.getCount(); // 数据总条数
					List<TradeRecordItem> list = tradeListPageBean.getTradeListVoPage(); // 交易列表数据
					final boolean isFirstPage = pageNum == 1;
					// True only when mList itself is null, not when it merely has no rows.
					final boolean isListEmpty = panicList == null;
					if (isFirstPage && !isListEmpty) {
						mList.clear();
						addMyListItem(list);
						// Visibility is decided before addFooterView, so a result with count 0
						// still shows the empty view even though a footer row is then added;
						// load-more is set after the footer, and that row makes size() reach
						// count.
						switchViewVisibility();
						addFooterView();
						setEnableLoadMore();
						adapterNotifyDataSetChanged();
					} else if (!isFirstPage && !isListEmpty) {
						addMyListItem(list);
						switchViewVisibility();
						addFooterView();
						setEnableLoadMore();
						adapterNotifyDataSetChanged();
					}
				}
			} else {
				if (!(null == result.errorType)) {
					// A server-side error shows its message and rolls the page number back, just
					// like a network failure.
					ToastUtils.showCenterToast(result.message);
					loadingFailResetPageNum();
				}
				switchViewVisibility();
			}
		}else if (101 == reqcode){ //储值统计
			if (null == result.errorType) {
				RechargeValueBean data = (RechargeValueBean) result.data;
				final boolean isRechargeValueBeanEmpty = data == null;
				if (!isRechargeValueBeanEmpty){
					// The amount is shown as returned, and the count is converted with
					// String.valueOf.
					mTvTotalAmount.setText(data.getRechargeValueAmount());
					mTvTotalNum.setText(String.valueOf(data.getRechargeValueNum()));
				}
			} else if (!(null == result.errorType)) {
				ToastUtils.showCenterToast(result.message);
			}
		}
	}

	/**
	 * 添加下拉刷新事件
	 */
	private void setOnRefreshListener() {
		mSmartRefreshLayout.setOnRefreshListener(this);
	}


	/**
	 * 数据全部加载后禁止加载更多
	 */
	private void setEnableLoadMore() {
		int totalCount = count;
		final int listCount = mList != null ? mList.size() : 0;
		// With count 10 and 10 rows plus a footer, 10 <= 11 turns load-more off; with count 25 and
		// 10 rows it stays on.
		if (totalCount <= listCount) {
			mSmartRefreshLayout.setEnableLoadMore(false);
		} else {
			mSmartRefreshLayout.setEnableLoadMore(true);
		}
	}

	/**
	 * item 点击事件
	 */
	private void setItemOnClick() {
		mStoredRecordActAdapter.OnRecyclerItemClickListener(new OnRecyclerItemClickListener<TradeRecordItem>() {
			@Override
			public void onItemClick(int position, List<TradeRecordItem> data) {
				TradeRecordItem bean = data.get(position);
				final boolean isFooterItem= (LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode() == bean.getAdapterType());
				if (isFooterItem) { // 底布局不处理
					return;
				}
				// Null or empty fields become "", so the query never contains the text "null".
				String id = TextUtils.isEmpty(bean.getId())?"":bean.getId(); // 交易流水号
				String payType = TextUtils.isEmpty(bean.getPayType())?"":bean.getPayType(); // 交易类型
				String creDt = TextUtils.isEmpty(bean.getCreDt())?"":bean.getCreDt(); // 交易时间
				// The detail URL carries the record id as uuid, plus the pay type and creation
				// time; tranIdent and payBalance are always sent empty.
				String sb =ApiConfig.UrlConstants.STORED_VALUE_LIST_ITEM_ITEM_CODE +
						"?uuid="+id+
						"&payType="+payType+
						"&tranIdent="+""+
						"&payBalance="+""+
						"&creDt="+creDt+""; // 交易流水号+交易类型+交易时间

				final Intent intent = new Intent(StoredRecordAct.this, WebActivity.class);
				intent.putExtra("INTENT_PUT_KEY_WEB_URL", sb);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarDarkMode(this);
	}

	@Override
	public void initView() {
		super.initView();
		mView.setBackgroundResource(R.color.white); // 布局背景色设置为白色
		mRelCensus = v(R.id.rel_census); // 数据统计布局
		mRecyclerView = v(R.id.rv_stored_record); // 储值记录列表
		mTvTotalAmount = v(R.id.tv_total_amount); // 充值总额
		mTvTotalNum = v(R.id.tv_total_num); // 充值总数
		mSmartRefreshLayout = v(R.id.smart_refresh); // 下拉刷新布局
		mVsEmpty = v(R.id.vs_empty); // 空视图状态
		// Inflating the stub first puts the empty-state layout into the hierarchy before ll_empty
		// is looked up.
		mVsEmpty.inflate(); // 加载空状态布局
		mLLEmpty = v(R.id.ll_empty); // 空状态模板视图对象

	}

	@Override
	public int getLayoutResID() {
		return R.layout.activity_stored_record;
	}

	@Override
	public void setData() {
		super.setData();
		setTitle(getResources().getString(R.string.stored_record));
		PagedStoreVipRequest storedRecordRequestBean = (PagedStoreVipRequest) getIntent().
				getSerializableExtra("INTENT_PUT_KEY_STORED_RECORD");
		// A missing extra falls back to a default request, so getData never works on null.
		mStoredRecordRequestBean = (null != storedRecordRequestBean) ? storedRecordRequestBean : new PagedStoreVipRequest();
		mList = new ArrayList<>();
		// 设置recycleview的item为竖向线性布局
		mRecyclerView.setLayoutManager(
				new LinearLayoutManager(StoredRecordAct.this));
		// mList is handed to the adapter here and is afterwards only changed in place, never
		// reassigned, followed by notifyDataSetChanged.
		mStoredRecordActAdapter = new StoredRecordActAdapter(StoredRecordAct.this, mList);
		mRecyclerView.setAdapter(mStoredRecordActAdapter);
		setOnRefreshListener();
		mSmartRefreshLayout.setOnLoadMoreListener(this);
		CashierRefreshHeader refreshHeader = new CashierRefreshHeader(this);
		mSmartRefreshLayout.setRefreshHeader(refreshHeader);
		mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
		// Starting a refresh calls onRefresh, which loads page 1 and the totals.
		mSmartRefreshLayout.autoRefresh();
		setItemOnClick();
	}
}
