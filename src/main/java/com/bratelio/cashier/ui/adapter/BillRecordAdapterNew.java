/*
 * Shows a list of day groups that expand into paged transaction rows, all kept in one flat items
 * list where each expanded group's rows follow its header. Tapping a header toggles it: the first
 * expand asks for page 1 of that day as request 1002, later expands reinsert the cached rows, and
 * a collapse removes them. When the last row is a header, binding it asks for older days as
 * request 1000, and binding a group's last loaded row asks for its next page. Both callbacks
 * dismiss the loading dialog and clear isLoading, so only one request runs at a time.
 * currentGroupDate and groupMap tell a 1002 reply which group to fill, and the RecyclerView must
 * be attached before any toggle or request.
 */
package com.bratelio.cashier.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.BillDateGroupBean;
import com.bratelio.cashier.bean.BillDetailBean;
import com.bratelio.cashier.bean.BillPageBean;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.TextHolderBean;
import com.bratelio.cashier.infs.BillRequestHelper;
import com.bratelio.cashier.ui.activity.BaseActivity;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import enums.CreditStatus;

/**
 * 帐单记录适配器
 */

public class BillRecordAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ResponseCallback<ResponseBean> {

    /**
     * Sent as pageSize in each detail request; a reply holding exactly this many rows marks the
     * group as having another page.
     */
    public int pageSize = 20;
    /**
     * Rows are BillDateGroupBean headers, each followed by its loaded BillDetailBean or
     * TextHolderBean rows while expanded; the element class picks the view type.
     */
    public ArrayList<Object> items = new ArrayList<>();
    /**
     * Keyed by creDt and filled as headers are bound, so detail rows and 1002 replies can find
     * their group; a header never bound is absent.
     */
    public ArrayMap<String, BillDateGroupBean> groupMap = new ArrayMap<>();
    private AlertDialog loadingDialog;
    /**
     * Replies come back to this adapter's onReqSuccess and onReqFailure.
     */
    private BillRequestHelper requestPresenter = new BillRequestHelper(this);
    BaseActivity activity;
    /**
     * Date of the group whose page was requested last; the 1002 reply is inserted under this
     * group.
     */
    String currentGroupDate = "";
    RecyclerView recyclerView;
    /**
     * Set when a request is sent and cleared in either callback; requests made while it is set are
     * dropped.
     */
    boolean isLoading;

    public BillRecordAdapterNew(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * groupPosition is the header's index captured when it was bound. An empty listItem means no
     * page has been fetched yet, so expanding fetches instead of inserting.
     */
    private void toggleGroup(BillDateGroupBean group, int groupPosition) {
        group.isExpanded = !group.isExpanded;
        if (group.isExpanded) {
            if (group.listItem.isEmpty()) {
                requestBillPage(group.creDt, group.endTm, group.dataLastTime, group.pageNum);
            } else {
                // Cached rows go directly below the header.
                items.addAll(groupPosition + 1, group.listItem);
                notifyDataSetChanged(); // < no animation effect
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(groupPosition, 0);
            }
        } else {
            // removeAll matches by equals, so the group's cached rows are removed wherever they
            // sit in items.
            items.removeAll(group.listItem);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
            int lastPos = linearLayoutManager.findLastVisibleItemPosition();
            // Scrolls the header to the top unless it lies strictly between the first and last
            // visible rows; with rows 3 to 10 visible, a header at 5 stays put, one at 3 or 10 is
            // scrolled.
            if (firstPos >= groupPosition || lastPos <= groupPosition)
                linearLayoutManager.scrollToPositionWithOffset(groupPosition, 0);
            notifyDataSetChanged();
        }
        // Position is sent 1-based, with the day's count and sum.
        SensorsEventTracker.getInstance().trackPayDetailClick(SensorsEventTracker.realTimeBookPage,
                "交易账单", "日交易list",
                String.valueOf(groupPosition + 1), group.creDt,
                group.tranCount, group.tranSum);

    }

    /**
     * Builds a one-day query from 000000 to creTm, or to 235959 when creTm is empty, for the given
     * page.
     */
    private void requestBillPage(String creDt, String creTm, String dataLastTime, int pageNum) {
        if (isLoading) return;
        isLoading = true;
        recyclerView.stopScroll();
        // Set before sending so the 1002 reply knows which group to fill.
        currentGroupDate = creDt;
        JSONObject params = new JSONObject();
        try {
            params.put("pageNum", pageNum);
            params.put("pageSize", pageSize);
            params.put("startDt", creDt);
            params.put("startTm", "000000");
            params.put("endDt", creDt);
            params.put("newFlag", "1");
            params.put("endTm", TextUtils.isEmpty(creTm) ? "235959" : creTm);
            // dataLastTime is sent only when the group has one.
            if (!TextUtils.isEmpty(dataLastTime)) params.put("dataLastTime", dataLastTime);
            // Held so either callback can dismiss it.
            loadingDialog = DlgUtils.showLoadingDialog(activity);
            requestPresenter.request(1002, params.toString());
        } catch (JSONException ignore) {
        }
    }


    /**
     * Asks for days before this group by sending endDt one day earlier; the reply is appended
     * after the last row.
     */
    private void requestPreviousDay(BillDateGroupBean group) {
        if (isLoading) return;
        isLoading = true;
        JSONObject params = new JSONObject();
        try {
            params.put("endDt", DateUtils.addDays(group.creDt, -1));
            loadingDialog = DlgUtils.showLoadingDialog(activity);
            requestPresenter.request(1000, params.toString());
        } catch (JSONException ignore) {
        }

    }


    public void insertItems(int index, List<Object> items) {
        // Inserts at index and redraws the whole list.
        this.items.addAll(index, items);
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // No row is visible: findFirstVisibleItemPosition gives -1.
        if (position >= 0 && items.size() > position)
            return items.get(position);
        return null;
    }

    /**
     * Replaces every row with the given headers, dropping any expanded detail rows; groupMap keeps
     * its entries.
     */
    public void setItems(ArrayList<BillDateGroupBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 10001 for headers, 10002 for details, 10003 for text rows, and 0 for any other class.
        Object object = items.get(position);
        if (object instanceof BillDateGroupBean) return 10001;
        else if (object instanceof BillDetailBean) return 10002;
        else if (object instanceof TextHolderBean) return 10003;
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the stopScroll and layout-manager calls in toggleGroup, requestBillPage and
        // onReqSuccess.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final Object item = items.get(position);
        switch (getItemViewType(position)) {
            case 10001:
                BillGroupViewHolder groupViewHolder = (BillGroupViewHolder) holder;
                BillDateGroupBean dateGroup = (BillDateGroupBean) item;
                groupMap.put(dateGroup.creDt, dateGroup);
                // The lambda captures this bind's position, which becomes the index toggleGroup
                // inserts after.
                groupViewHolder.bind(dateGroup, position, groupPosition -> toggleGroup(dateGroup, groupPosition));

                // Acts as endless loading: a header on the last row fetches the previous day until
                // its date gives daysFromToday below -178.
                if (position == items.size() - 1 && !isLoading) {
                    // 前一天
                    if (DateUtils.daysFromToday(dateGroup.getCreDt()) < -178) {
                        LogUtils.logErrorTag("BillRecordAdapterNew", "=========以上为180天数据=========");
                    } else {
                        requestPreviousDay(dateGroup);
                    }
                }
                break;
            case 10002:
                BillDetailBean billDetail = (BillDetailBean) item;
                UniversalViewHodler hodler = (UniversalViewHodler) holder;
                // Shows creTm from index 11 onward.
                hodler.setText(R.id.tv_time, billDetail.creTm.substring(11));
                BillViewBinder.bindBillDetail(hodler, billDetail);

                BillDateGroupBean group = groupMap.get(billDetail.creDt);
                // A group's rows fill indices groupIndex+1 to groupIndex+listItem.size(), so this
                // fires on its last loaded row; a header at 4 with 20 rows fires at position 24.
                if (items.indexOf(group) + group.listItem.size() == position && group.isMore) // 分页请求
                    requestBillPage(billDetail.creDt, group.endTm, group.dataLastTime, group.pageNum);
                break;
            case 10003:
                TextHolderBean holderBean = (TextHolderBean) item;
                FooterNoMoreViewHolder footerNoMoreViewHolder = ((FooterNoMoreViewHolder) holder);
                footerNoMoreViewHolder.hintView.setText(holderBean.text);

                break;
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 10001:
                view = LayoutInflater.from(activity).inflate(R.layout.item_bill_group, parent, false);
                return new BillGroupViewHolder(view);
            case 10002:
                view = LayoutInflater.from(activity).inflate(R.layout.item_bill_detail, parent, false);
                return new BillDetailViewHolder(activity, view);
            case 10003:
                view = LayoutInflater.from(activity).inflate(R.layout.item_footer_no_more, parent, false);
                return new FooterNoMoreViewHolder(view);
            // getItemViewType never gives 10004, so this branch is reached only by other callers.
            case 10004:
                view = LayoutInflater.from(activity).inflate(R.layout.item_footer_loading, parent, false);
                return new FooterLoadingViewHolder(view);
        }
        // Any unlisted type returns null.
        return null;
    }

    @Override
    public void onReqFailure(int reqId, HttpException error, String msg) {
        // Nothing is added to items, so a group expanded by this request keeps its flag with no
        // rows under it.
        isLoading = false;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onReqSuccess(int reqId, ResponseBean bean) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        isLoading = false;
        // A reply that is not reqSuccess only clears the flag and dialog.
        if (bean.reqSuccess()) {
            switch (reqId) {
                case 1000:
                    ArrayList<BillDateGroupBean> preDayData = (ArrayList<BillDateGroupBean>) bean.data;
                    items.addAll(preDayData);
                    // The marker row also ends further 1000 requests, because the last row is then
                    // a TextHolderBean and not a header.
                    if (DateUtils.daysFromToday(preDayData.get(preDayData.size() - 1).getCreDt()) < -178) {
                        items.add(new TextHolderBean("以上为180天数据"));
                    }
                    notifyDataSetChanged();
                    break;

                case 1002:
                    BillPageBean result = (BillPageBean) bean.data;
                    BillDateGroupBean group = groupMap.get(currentGroupDate);
                    int groupIndex = items.indexOf(group);
                    // Lands after the header and any loaded rows; a header at 4 with 20 loaded
                    // rows gives 25.
                    int insertIndex = groupIndex + group.listItem.size() + 1; // first data index

                    // A first page with no rows gets a placeholder row, which also makes later
                    // expands reinsert instead of fetching.
                    if (group.listItem.isEmpty() && result.list.isEmpty()) {
                        group.listItem.add(new TextHolderBean("当日无交易"));
                        items.addAll(insertIndex, group.listItem);
                    } else {
                        items.addAll(insertIndex, result.list);
                        group.listItem.addAll(result.list);
                    }
                    // A full page of 20 sets isMore, 13 rows clears it, and the placeholder case
                    // clears it too.
                    group.isMore = result.list.size() == pageSize;
                    notifyDataSetChanged();
                    // On the first page only, the header is scrolled to the top and hasCredit
                    // becomes 2 when the reply matches CreditStatus.STORED, else 0.
                    if (group.pageNum == 1) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        linearLayoutManager.scrollToPositionWithOffset(groupIndex, 0);
                        group.hasCredit = CreditStatus.STORED.getCode().equals(result.hasCredit) ? 2 : 0;
                    }
                    // Advanced after each reply so the next request asks for the following page.
                    group.pageNum++;
                    break;
            }
        }
    }


    /**
     * Header row: a click passes the position stored at bind time to the listener.
     */
    static class BillGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mTvDate;
        public View item;
        public TextView mTvTradeNum;
        public TextView mTvTradeAmount;
        public TextView mTvStoredHit;
        public ImageView mIvFoled;
        public int position;
        public OnGroupItemClickListener onGroupItemClickListener;

        public BillGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvDate = itemView.findViewById(R.id.tv_date);
            item = itemView.findViewById(R.id.rl_group);
            mTvTradeNum = itemView.findViewById(R.id.tv_trade_num);
            mTvTradeAmount = itemView.findViewById(R.id.tv_trade_amount);
            mTvStoredHit = itemView.findViewById(R.id.tv_stored_hit);
            mIvFoled = itemView.findViewById(R.id.iv_foled);
            item.setOnClickListener(this);
        }

        public void bind(BillDateGroupBean groupBean, int position, OnGroupItemClickListener onGroupItemClickListener) {
            mTvDate.setText(groupBean.getCreDt());
            mTvTradeNum.setText(groupBean.tranCount);
            mTvTradeAmount.setText(groupBean.tranSum);
            mIvFoled.setImageResource(groupBean.isExpanded ? R.drawable.ic_group_up : R.drawable.ic_group_down);
            // The stored hint appears only while expanded and hasCredit is 2.
            mTvStoredHit.setVisibility(groupBean.isExpanded && groupBean.hasCredit == 2 ? View.VISIBLE : View.GONE);
            this.position = position;
            this.onGroupItemClickListener = onGroupItemClickListener;
            // The listener is also kept on the bean.
            groupBean.onGroupItemClickListener = onGroupItemClickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (onGroupItemClickListener != null)
                onGroupItemClickListener.onGroupClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static interface OnGroupItemClickListener {
        void onGroupClick(int groupPosition);
    }


    static class BillDetailViewHolder extends UniversalViewHodler {
        public BillDetailViewHolder(Context context, @NonNull View itemView) {
            super(context, itemView);
        }
    }

    static class FooterNoMoreViewHolder extends RecyclerView.ViewHolder {

        public TextView hintView;

        public FooterNoMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            hintView = itemView.findViewById(R.id.tv_hint);
        }
    }

    static class FooterLoadingViewHolder extends RecyclerView.ViewHolder {

        public FooterLoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }
}
