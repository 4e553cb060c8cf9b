/*
 * Shows a bill list in a RecyclerView with three row kinds: daily group rows, transaction detail
 * rows, and a footer that shows loading progress or the end of the list. Tapping a group row
 * expands it. On its first expansion a footer placeholder is inserted and a page request is sent
 * through BillRequestHelper; onReqSuccess and onReqFailure come back to this adapter and insert
 * results just before that footer. The scroll listener starts the next page whenever the last
 * visible row is a footer with hasLast set. The loading flag, pendingItem and groupMap are shared
 * by the click path, the request methods and the scroll listener.
 */
package com.bratelio.cashier.ui.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.BillItemBean;
import com.bratelio.cashier.bean.BillPageResponse;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.infs.BillRequestHelper;
import com.bratelio.cashier.ui.activity.BaseActivity;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.widget.CustomLinearLayoutManager;

import api.ApiConfig;
import callback.ResponseCallback;
import enums.CreditStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

public class BillRecordAdapter extends RecyclerView.Adapter<UniversalViewHodler> implements ResponseCallback<ResponseBean<BillPageResponse>> {

	/**
	 * Adapter positions index straight into this list, so every insert or removal here must be
	 * followed by a notify call.
	 */
	public ArrayList<BillItemBean> items = new ArrayList<>();
	RecyclerView recyclerView;
	CustomLinearLayoutManager layoutManager;
	private ScrollCallback listener;
	/**
	 * Maps a creDt key to its group bean and is filled only when a group row is bound, so a page
	 * result can find its group only once that group has been bound.
	 */
	private ArrayMap<String, BillItemBean> groupMap = new ArrayMap<>();
	int type;
	private BillRequestHelper requestHelper = new BillRequestHelper(this);
	/**
	 * Updated by the scroll listener; toggleGroup reads firstVisiblePos to decide whether to nudge
	 * the list.
	 */
	int firstVisiblePos, lastVisiblePos;
	/**
	 * True from requestPage until a callback clears it; while true, group taps and further page
	 * requests are ignored.
	 */
	boolean loading;
	/**
	 * Footer bean whose page is in flight; the callbacks update its pageNum, pos, hasLast and
	 * tranStsDesc.
	 */
	BillItemBean pendingItem;
	BaseActivity activity;
	private AlertDialog loadingDialog;

	public BillRecordAdapter(int type, BaseActivity activity) {
		this.type = type;
		this.activity = activity;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getViewType();
	}

	@Override
	public void onBindViewHolder(@NonNull UniversalViewHodler holder, int pos, List<Object> payloads) {
		super.onBindViewHolder(holder, pos, payloads);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(@NonNull UniversalViewHodler holder, @SuppressLint("RecyclerView") int pos) {
		final BillItemBean item = items.get(pos);
		// Stores the current adapter position on the bean, because toggleGroup and the callbacks
		// insert rows relative to it; it is refreshed only on rebind, which is why full data-set
		// notifications follow inserts.
		item.pos = pos;
		switch (item.getViewType()) {
			case R.layout.item_bill_detail: { //日交易细节
				holder.setText(R.id.tv_time, item.creTm.substring(11));
				BillViewBinder.bindBillDetailAlt(holder, item);
				break;
			}
			case R.layout.item_jxsq_bill_detail: { //日交易细节
				// Drops the first 11 characters of tradeTime (date and space) and shows only the
				// time part.
				holder.setText(R.id.tv_trade_time, item.tradeTime.substring(11));
				TextView tvMoney = (TextView) holder.getView(R.id.tv_money);
				// A tranResult of "01" is shown in red with a minus sign; any other value is shown
				// in a dark colour with a plus sign.
				if ("01".equals(item.tranResult)) {
					tvMoney.setTextColor(tvMoney.getResources().getColor(R.color.c_ff3b30));
					tvMoney.setText("-" + item.amt);
				} else {
					tvMoney.setTextColor(tvMoney.getResources().getColor(R.color.c_333333));
					tvMoney.setText("+" + item.amt);
				}
				holder.getRootView().setOnClickListener(view -> openDetail(item, view));
				break;
			}
			case R.layout.item_bill_group://日全部汇总
				String creDt = item.getCreDt();
				// The map is keyed by the raw creDt field, while the row displays getCreDt().
				groupMap.put(item.creDt, item);
				holder.setText(R.id.tv_date, creDt);
				holder.setText(R.id.tv_trade_num, item.tranCount);
				holder.setText(R.id.tv_trade_amount, item.tranSum);
				holder.setImageRes(R.id.iv_foled, item.isOpen ? R.drawable.ic_group_up : R.drawable.ic_group_down);
				View tvHit = holder.getView(R.id.tv_stored_hit);
				//含储值交易时显示提示
				if (item.tradeSourceType == 2) {
					tvHit.setVisibility(View.VISIBLE);
				} else {
					tvHit.setVisibility(View.GONE);
				}
				// The tag carries the bean to toggleGroup. The listener is also stored on the bean
				// so the same toggle can be triggered from outside the row.
				holder.setTag(item);
				View.OnClickListener listener = v -> toggleGroup(item, pos, v);
				holder.getRootView().setOnClickListener(listener);
				item.onClickListener = listener;
				break;
			case R.layout.item_footer_loading: {
				TextView textView = (TextView) holder.getView(R.id.tv_hint);
				ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
				textView.setBackgroundResource(R.drawable.bg_shadow);
				textView.setText(item.tranStsDesc);
				// An end-of-list footer shrinks to a 1-pixel divider. A recycled holder left below
				// 5 px gets its 82dp height back for a loading footer.
				if (item.tranStsDesc.contains("无更多")) {//无更多
					layoutParams.height = 1;
					textView.setBackgroundResource(R.color.c_e5e5e5);
					textView.setText("");
				} else if (layoutParams.height < 5) {
					layoutParams.height = DensityUtils.dp2px(textView.getContext(), 82.0F);
				}
				textView.setLayoutParams(layoutParams);
				break;
			}
		}

	}

	@NonNull
	@Override
	public UniversalViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return UniversalViewHodler.inflate(parent.getContext(), viewType, parent);
	}

	public void addItem(BillItemBean item) {
		items.add(item);
		// The notified range starts at position 1, not at the index of the new item.
		notifyItemRangeChanged(1, items.size());
	}

	public void setItems(ArrayList<BillItemBean> list) {
		// Replaces the list reference; groupMap keeps entries from the previous list.
		this.items = list;
		notifyItemRangeChanged(0, list.size());
	}

	public void appendItems(ArrayList<BillItemBean> list) {
		int startPos = items.size();
		items.addAll(list);
		notifyItemRangeChanged(startPos, list.size());
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
		recyclerView.addOnScrollListener(new BillScrollListener());
		// The cast requires a CustomLinearLayoutManager to be set before the adapter is attached;
		// the scroll lock and alignment depend on it.
		layoutManager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
	}

	/**
	 * 打开详情
	 */
	@SensorsDataInstrumented
	private void openDetail(BillItemBean item, View view) {
		// Opens the web detail page with the order number passed as the uuid query parameter.
		Bundle bundle = WebFrg.setBundle(ApiConfig.UrlConstants.billDetailUrl + "?uuid=" + item.orderNo);
		FrgActivity.start(view.getContext(), WebFrg.class.getName(), bundle, true);
		// The time is the part of tradeTime after the space, and the result is reported as failed
		// when tranStsDesc contains "失败".
		SensorsEventTracker.getInstance().trackModButtonClickSimple(SensorsEventTracker.realTimeBookPage,
				type == 0 ? "交易账单" : "余额消费", "交易list",
				item.creDt, item.tradeTime.split(" ")[1], item.amt,
				item.tranStsDesc != null && item.tranStsDesc.contains("失败") ? "失败" : "成功");
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	@SensorsDataInstrumented
	private void toggleGroup(BillItemBean parent, int pos, View view) {
		try {
			// While a page is loading, taps are tracked but the group does not change.
			if (this.loading) {
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
				return;
			}
			BillItemBean obj = (BillItemBean) view.getTag();
			obj.isOpen = obj.isOpen == false;
			if (!obj.isOpen) {
				ArrayList<BillItemBean> list = obj.childData;
				if (list != null) {
					// Removes the children, including their footer, from the visible list but
					// keeps childData, so reopening reinserts them without a request. A
					// stored-value flag of 2 is parked in openTradeSourceType so the hint hides
					// while collapsed.
					items.removeAll(list);
					if (parent.tradeSourceType == 2) {
						parent.tradeSourceType = 0;
						parent.openTradeSourceType = 2;//记录原来值
					}
				}
			} else {
				ArrayList<BillItemBean> list = obj.childData;
				if (list == null) {
					//尚未加载
					list = new ArrayList<>();
					// The placeholder footer sits right after the group and has hasLast set, so
					// the scroll listener also treats it as the trigger for later pages.
					BillItemBean footer = new BillItemBean();
					footer.creDt = obj.creDt;
					footer.uuid = "footerId";
					// For the top group the query's end time is the current HHmmss instead of
					// 235959.
					if (obj.pos == 0 && TextUtils.isEmpty(footer.creTm)) {//第一条
						footer.creTm = DateUtils.formatNow("HHmmss");
					}
					footer.tranStsDesc = "加载中...";
					footer.hasLast = true;
					footer.pos = obj.pos + 1;
					list.add(footer);
					obj.childData = list;
					items.add(obj.pos + 1, footer);
					requestPage(footer);
				} else {
					// Restores the stored-value hint flag parked when the group was collapsed.
					parent.tradeSourceType = parent.openTradeSourceType;//还原标志
					items.addAll(obj.pos + 1, list);
				}
			}
			notifyDataSetChanged();
			// Scrolls the group to the top. If it was already first, the 1 px scrollBy produces an
			// onScrolled event so the listener still runs.
			alignToPosition(obj.pos);
			if (firstVisiblePos == obj.pos) {
				recyclerView.scrollBy(0, 1);
			}
		} catch (Exception ignored) {
		}
		// Runs even when the toggle above threw, because the catch swallows the error.
		SensorsEventTracker.getInstance().trackPayDetailClick(SensorsEventTracker.realTimeBookPage,
				type == 0 ? "交易账单" : "余额消费",
				"日交易list", String.valueOf(pos + 1),
				parent.creDt, parent.tranCount, parent.tranSum);
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	private void requestPage(BillItemBean item) {
		if (loading) {
			return;
		}
		this.loading = true;
		this.pendingItem = item;
		JSONObject obj = new JSONObject();
		try {
			// Post-increment sends the current page number and leaves pageNum one higher. For
			// example, a sent 0 leaves 1, which onReqSuccess treats as the first page. Both
			// failure paths decrement it, so a retry asks for the same page again.
			obj.put("pageNum", this.pendingItem.pageNum++);
			obj.put("pageSize", 20);
			if (type == 0) {
				obj.put("startDt", item.creDt);
				obj.put("startTm", "000000");
				obj.put("endDt", item.creDt);
				// Queries the single day in creDt, up to creTm when the footer carries one.
				obj.put("endTm", TextUtils.isEmpty(this.pendingItem.creTm) ? "235959" : this.pendingItem.creTm);
				loadingDialog = DlgUtils.showLoadingDialog(activity);
				// The result comes back through this adapter's onReqSuccess or onReqFailure,
				// because the helper was built with this as its callback.
				requestHelper.sendRequest(72, obj.toString());
			}
		} catch (JSONException ignored) {
		}
	}

	private void alignToPosition(int pos) {
		this.layoutManager.scrollToPositionWithOffset(pos, 0);
	}

	@Override
	public void onReqFailure(int reqCode, HttpException ex, String errMsg) {
		// Releases the scroll lock set by the listener, undoes the page advance and scrolls back
		// to the footer.
		loading = false;
		layoutManager.setScrollEnabled(true);
		pendingItem.pageNum--;
		layoutManager.scrollToPosition(pendingItem.pos);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onReqSuccess(int reqCode, ResponseBean<BillPageResponse> response) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loading = false;
		layoutManager.setScrollEnabled(true);
		if (response.reqSuccess()) {
			// The group is found by date, so its childData list gets the results.
			BillItemBean obj = groupMap.get(pendingItem.creDt);
			BillPageResponse data = response.data;
			obj.tranCount = data.sum.tranCount;
			obj.tranSum = data.sum.tranSum;
			List<BillItemBean> curData = data.list;
			if (curData != null && !curData.isEmpty()) {
				// Inserts before the last element of childData, which keeps the footer last.
				obj.childData.addAll(obj.childData.size() - 1, data.list);
				// A full page of 20 means more may follow. For example, 20 rows keep hasLast true,
				// while 7 rows end paging and change the footer text.
				pendingItem.hasLast = data.list.size() == 20;//有下一页
				if (!pendingItem.hasLast) {
					//只剩底部加载项时表示当日无交易
					if (obj.childData.size() < 2) {
						pendingItem.tranStsDesc = "当日无交易";
					} else {
						pendingItem.tranStsDesc = "无更多记录";
					}
				}
				//首页
				if (1 == this.pendingItem.pageNum) {
					// On the first page the footer follows its group directly, so pos - 1 is the
					// group row whose stored-value flag is set from hasCredit.
					int index = pendingItem.pos - 1;
					if (index < 0) index = 0;
					BillItemBean temp = items.get(index);
					temp.tradeSourceType = CreditStatus.STORED.getCode().equals(data.hasCredit) ? 2 : 0;//是否含储值交易
					// Inserting at the footer's position pushes the footer down below the new
					// rows; its pos is refreshed on rebind.
					items.addAll(pendingItem.pos, data.list);
					notifyDataSetChanged();
				} else {//后面直接插入
					try {
						FilterRequest:
						{
							// For later pages the flag is applied to the group of the first
							// visible row, and it is only ever set to 2 here.
							int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
							BillItemBean first = items.get(findFirstVisibleItemPosition);
							BillItemBean firObj = groupMap.get(first.creDt);
							if (firObj == null) {
								break FilterRequest;
							}
							if (CreditStatus.STORED.getCode().equals(data.hasCredit)) {
								firObj.tradeSourceType = 2;//是否含储值交易
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					items.addAll(pendingItem.pos, data.list);
					notifyDataSetChanged();
				}
			} else {
				// An empty page ends paging. The footer text depends on whether anything besides
				// the footer was loaded.
				pendingItem.hasLast = false;
				if (obj.childData.size() < 2) {
					pendingItem.tranStsDesc = "当日无交易";
				} else {
					pendingItem.tranStsDesc = "无更多记录";
				}
				notifyItemChanged(pendingItem.pos);
			}
		} else {
			// A response that reports no success undoes the page advance so the same page can be
			// requested again.
			pendingItem.pageNum--;
			layoutManager.scrollToPosition(pendingItem.pos);
		}
	}

	public void setScrollCallback(ScrollCallback listener) {
		this.listener = listener;
	}

	/**
	 * Receives each vertical scroll delta, plus the first visible position with its group and the
	 * last visible row.
	 */
	public interface ScrollCallback {
		void onScrolled(int dy);

		void onItemChanged(int firVisibleItemPos, BillItemBean itemGroup, BillItemBean tailVisibleItem);
	}

	class BillScrollListener extends RecyclerView.OnScrollListener {

		@SuppressLint("LongLogTag")
		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			if (listener != null) {
				listener.onScrolled(dy);
			}
			lastVisiblePos = layoutManager.findLastVisibleItemPosition();
			firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
			try {
				BillItemBean tailVisibleItem = items.get(lastVisiblePos);
				BillItemBean firVisibleItem = items.get(firstVisiblePos);
				if (listener != null) {
					BillItemBean itemGroup;
					// Rows without creDt get their group key from tradeTime: its first 10
					// characters with the dashes removed.
					if (!TextUtils.isEmpty(firVisibleItem.creDt)) {
						itemGroup = groupMap.get(firVisibleItem.creDt);
					} else {
						//tradeTime 格式为 yyyy-MM-dd hh:mm:ss
						itemGroup = groupMap.get(firVisibleItem.tradeTime.substring(0, 10).replace("-", ""));
					}
					// The change callback is skipped only when the list rests at position 0 with
					// no scroll delta and a group was found.
					if (itemGroup == null || firstVisiblePos != 0 || dy != 0) {
						listener.onItemChanged(firstVisiblePos, itemGroup, tailVisibleItem);
					}
				}
				// Stops scrolling and locks the layout manager until a callback unlocks it, so the
				// footer stays in view while its page loads.
				if (tailVisibleItem.hasLast) {//有下一页
					recyclerView.scrollToPosition(lastVisiblePos);
					recyclerView.stopScroll();
					layoutManager.setScrollEnabled(false);
					Log.e("BillAdatper", "onScrolled:================== ");
					requestPage(tailVisibleItem);
				}
			} catch (Exception e) {

			}

		}

		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
		}
	}
}
