/*
 * Lists member accounts in a RecyclerView and picks one of four layouts from each item's accType:
 * a single card with phone, a single card without phone, a family card, or a footer hint that also
 * covers null items. Binding builds the user id and balance strings from string resources and
 * shows a top divider only at position 0. Family cards switch between main-card and secondary-card
 * styling by comparing hasMain with mainFlagValue. Every created row forwards clicks, with the
 * current adapter position and the whole list, to the listener set through
 * OnRecyclerItemClickListener.
 */
package com.bratelio.cashier.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.VipAccountBean;
import com.bratelio.cashier.utils.DensityUtils;

import java.util.List;

import listener.OnRecyclerItemClickListener;

import enums.LayoutType;

public class MemberManageActAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<VipAccountBean> accounts;
    private OnRecyclerItemClickListener recyclerItemClickListener;
    /**
     * The hasMain value that marks a family's main card; the test is
     * mainFlagValue.equals(hasMain), so a null hasMain counts as not main.
     */
    private String mainFlagValue = "0";

    public MemberManageActAdapter(Context context, List<VipAccountBean> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    /**
     * 提取设置布局显示隐藏的方法
     */
    private void setLayoutVisibility(LinearLayout layout, int position) {
        // Used with each holder's zeroLineLayout so that only the row at position 0 shows it;
        // every other position is explicitly set to GONE, so a recycled holder cannot keep it
        // visible.
        layout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Acts as a setter despite its listener-style name; a null listener leaves row clicks with
     * only the auto-tracked event.
     */
    public void OnRecyclerItemClickListener(OnRecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.accounts.size();
    }

    /**
     * Checks the three member layout codes in turn against accType; a null item, or an accType
     * matching none of them, becomes the footer type, which onCreateViewHolder turns into a
     * FooterViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        VipAccountBean item = accounts.get(position);
        if (item != null && LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_SINGLE.getCode() == item.getAccType()) {
            return LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_SINGLE.getCode();
        } else if (item != null && LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_SINGLE_NOT_IPHONE.getCode() == item.getAccType()) {
            return LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_SINGLE_NOT_IPHONE.getCode();
        } else if (item != null && LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_MANY.getCode() == item.getAccType()) {
            return LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_MANY.getCode();
        } else {
            return LayoutType.LAYOUT_TYPE_MEMBER_FOOTER.getCode();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VipAccountBean accountBean = accounts.get(position);
        // b guards every accountBean access below, so a null entry binds with empty strings and no
        // bottom line.
        boolean b = accountBean == null;

        String userId = b ? "" : accountBean.getHolderVipUserId();
        if (userId == null)
            userId = ""; // 如果 userId 为 null，则默认为空字符串
        String mobile = b ? "" : accountBean.getHolderMobile();
        String acctCbal = b ? "" : String.valueOf(accountBean.getAcctCbal());
        // Affects only the secondary family card's bottom margin and bottom line.
        boolean showBottomLine = b ? false : accountBean.isShowBottomLine();
        String personBalance = context.getString(R.string.person_balance);
        String yuanUnit = context.getString(R.string.money_unit);
        context.getString(R.string._0_00);
        String shareBalance = context.getString(R.string.share_balance);
        // Only the footer row uses footText.
        String footText = b ? "" : accountBean.getFootText();

        if (holder instanceof SingleViewHolder) {
            SingleViewHolder singleViewHolder = (SingleViewHolder) holder;
            setLayoutVisibility(singleViewHolder.zeroLineLayout, position);
            singleViewHolder.userIdText.setText(userId);
            singleViewHolder.userIdText.setVisibility(View.VISIBLE);
            // A null mobile hides the phone text with INVISIBLE, which keeps its space in the row;
            // an empty mobile, as for a null item, is shown as empty text.
            if (mobile != null) {
                singleViewHolder.phoneNumberText.setText(mobile);
                singleViewHolder.phoneNumberText.setVisibility(View.VISIBLE);
            } else {
                singleViewHolder.phoneNumberText.setVisibility(View.INVISIBLE);
            }
            singleViewHolder.balanceText.setText(personBalance + acctCbal + yuanUnit);
        } else if (holder instanceof SingleNoIphoneViewHolder) {
            // Same binding as the single card minus the phone field, which this holder does not
            // have.
            SingleNoIphoneViewHolder singleNoIphoneViewHolder = (SingleNoIphoneViewHolder) holder;
            setLayoutVisibility(singleNoIphoneViewHolder.zeroLineLayout, position);

            singleNoIphoneViewHolder.userIdText.setText(userId);
            singleNoIphoneViewHolder.userIdText.setVisibility(View.VISIBLE);
            singleNoIphoneViewHolder.balanceText.setText(personBalance + acctCbal + yuanUnit);
        } else if (holder instanceof FamilyViewHolder) {
            FamilyViewHolder familyViewHolder = (FamilyViewHolder) holder;
            setLayoutVisibility(familyViewHolder.zeroLineLayout, position);

            // 如果b为true，使用空字符串，否则使用accountBean中的值
            String hasMain = b ? "" : accountBean.getHasMain();
            // 检查mainFlagValue是否与hasMain相等
            boolean isMainFlagEqual = mainFlagValue.equals(hasMain);
            // The family statistics header, with the main card number and the shared balance,
            // shows only on the main card; secondary cards hide it.
            if (isMainFlagEqual) {
                familyViewHolder.familyStatisticsLayout.setVisibility(View.VISIBLE);
                familyViewHolder.mainCardNumberText.setText(mobile == null ? "" : mobile);
                familyViewHolder.familyBalanceText.setText(shareBalance + acctCbal + yuanUnit);
            } else {
                familyViewHolder.familyStatisticsLayout.setVisibility(View.GONE);
            }

            if (isMainFlagEqual) {
                // New LayoutParams are built on each bind, so no margin from an earlier binding
                // survives recycling; both branches use a 348x108dp card centred horizontally. The
                // main card gets no margins, the master-card icon and no bottom line.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 348.0F), DensityUtils.dp2px(context, 108.0F));
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                familyViewHolder.cardLayout.setLayoutParams(layoutParams);
                familyViewHolder.phoneNumberText.setText(mobile == null ? "" : mobile);
                familyViewHolder.userIdText.setText(userId);
                familyViewHolder.masterCardFlag.setBackground(context.getDrawable(R.drawable.icon_master_card));
                familyViewHolder.bottomLine.setVisibility(View.GONE);

            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 348.0F), DensityUtils.dp2px(context, 108.0F));
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                // Secondary cards sit 10dp below the previous card; with showBottomLine they get a
                // 15dp bottom margin and a visible bottom line, otherwise 0dp and no line.
                layoutParams.setMargins(0, DensityUtils.dp2px(context, 10.0F), 0, DensityUtils.dp2px(context, showBottomLine ? 15.0F : 0.0F));
                familyViewHolder.cardLayout.setLayoutParams(layoutParams);
                familyViewHolder.phoneNumberText.setText(mobile == null ? "" : mobile);
                familyViewHolder.userIdText.setText(userId);
                familyViewHolder.masterCardFlag.setBackground(context.getDrawable(R.drawable.icon_secondary));
                familyViewHolder.bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
            }
        } else {
            // Any holder not matched above is a FooterViewHolder, because onCreateViewHolder
            // builds one for every other view type.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.hintText.setText(footText);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        // Each view-type code from getItemViewType selects its layout; the else branch inflates
        // the loading footer for the footer type and for any unknown code.
        if (viewType == LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_SINGLE.getCode()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_manage_person_item, parent, false);
            viewHolder = new SingleViewHolder(view);
        } else if (viewType == LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_SINGLE_NOT_IPHONE.getCode()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_manage_person_no_iphone_item, parent, false);
            viewHolder = new SingleNoIphoneViewHolder(view);
        } else if (viewType == LayoutType.LAYOUT_TYPE_MEMBER_MANAGE_MANY.getCode()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_manage_family_item, parent, false);
            viewHolder = new FamilyViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_loading, parent, false);
            viewHolder = new FooterViewHolder(view);
        }

        // The listener is attached once per created view, footers included, and reads
        // getAdapterPosition at click time so the position reflects moves and inserts since
        // creation; RecyclerView reports NO_POSITION for a holder pending removal.
        RecyclerView.ViewHolder finalViewHolder = viewHolder;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (null != recyclerItemClickListener) {
                    recyclerItemClickListener.onItemClick(finalViewHolder.getAdapterPosition(), accounts);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return viewHolder;
    }

    /**
     * Views of member_manage_person_item: user id, top divider, phone number and balance.
     */
    public class SingleViewHolder extends RecyclerView.ViewHolder {
        private TextView userIdText;
        private LinearLayout zeroLineLayout;
        private TextView phoneNumberText;
        private TextView balanceText;

        public SingleViewHolder(View itemView) {
            super(itemView);
            ImageView accountLogo = itemView.findViewById(R.id.img_account_logo);
            userIdText = itemView.findViewById(R.id.tv_tq_userid);
            zeroLineLayout = itemView.findViewById(R.id.ll_top_zero_line);
            phoneNumberText = itemView.findViewById(R.id.tv_iphone_number);
            balanceText = itemView.findViewById(R.id.tv_balance);
        }
    }

    /**
     * Same as SingleViewHolder without the phone field, for member_manage_person_no_iphone_item.
     */
    public class SingleNoIphoneViewHolder extends RecyclerView.ViewHolder {
        private TextView userIdText;
        private LinearLayout zeroLineLayout;
        private TextView balanceText;

        public SingleNoIphoneViewHolder(View itemView) {
            super(itemView);
            ImageView accountLogo = itemView.findViewById(R.id.img_account_logo);
            userIdText = itemView.findViewById(R.id.tv_tq_userid);
            zeroLineLayout = itemView.findViewById(R.id.ll_top_zero_line);
            balanceText = itemView.findViewById(R.id.tv_balance);
        }
    }

    /**
     * Views of member_manage_family_item; familyStatisticsLayout and masterCardFlag differ between
     * main and secondary cards, and cardLayout gets new LayoutParams on every bind.
     */
    public class FamilyViewHolder extends RecyclerView.ViewHolder {
        private TextView userIdText;
        private LinearLayout zeroLineLayout;
        private RelativeLayout familyStatisticsLayout;
        private TextView mainCardNumberText;
        private TextView familyBalanceText;
        private TextView phoneNumberText;
        private ImageView masterCardFlag;
        private RelativeLayout cardLayout;
        private LinearLayout bottomLine;


        public FamilyViewHolder(View itemView) {
            super(itemView);
            ImageView accountLogo = itemView.findViewById(R.id.img_account_logo);
            userIdText = itemView.findViewById(R.id.tv_tq_userid);
            zeroLineLayout = itemView.findViewById(R.id.ll_top_zero_line);
            familyStatisticsLayout = itemView.findViewById(R.id.rel_top_family_statistics);
            mainCardNumberText = itemView.findViewById(R.id.tv_main_card_number);
            familyBalanceText = itemView.findViewById(R.id.tv_family_balance);
            phoneNumberText = itemView.findViewById(R.id.tv_iphone_number);
            masterCardFlag = itemView.findViewById(R.id.iv_family_master_flag);
            cardLayout = itemView.findViewById(R.id.rel_card);
            bottomLine = itemView.findViewById(R.id.ll_bottom_line);
        }
    }

    /**
     * Footer row from item_footer_loading; only its hint text is bound.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView hintText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            hintText = itemView.findViewById(R.id.tv_hint);
        }
    }
}
