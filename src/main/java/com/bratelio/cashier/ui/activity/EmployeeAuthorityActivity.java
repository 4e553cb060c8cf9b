/*
 * Lists the staff attached to one QR code (the qrCodeId intent extra) and lets the user switch
 * each person's query permission on or off. setData calls get(25) with the code id and the
 * device-selected mno. onReqSuccess replaces the shared listData and refreshes StaffAdapter, which
 * binds one name and checkbox per entry. Toggling a checkbox updates that entry's havePrivilege to
 * "01" or "00", reports the change to SensorsEventTracker, and posts request 26 with the new
 * status. StaffAdapter also has a grouped mode, driven by shopInfo and four counts, that binds
 * rows from ShopInfo lists instead.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserPrivilegeBean;
import com.bratelio.cashier.bean.ShopInfo;
import com.bratelio.cashier.utils.SensorsEventTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeAuthorityActivity extends ToolsBarActivity {
	private RecyclerView mRvStaff;
	private StaffAdapter mStaffAdapter;
	/**
	 * The adapter receives this same list instance, so clearing and refilling it in onReqSuccess
	 * is what the adapter displays.
	 */
	private List<UserPrivilegeBean> listData = new ArrayList<UserPrivilegeBean>();
	private String qrCodeId;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_employee_authority;
	}

	@Override
	public void initView() {
		super.initView();
		setTitle("员工查询权限");
		mRvStaff = findViewById(R.id.rv_staff);
		// getExtras() is dereferenced directly, so the activity expects to be started with extras
		// containing qrCodeId.
		qrCodeId = getIntent().getExtras().getString("qrCodeId");
		mRvStaff.setLayoutManager(new LinearLayoutManager(this));
		mStaffAdapter = new StaffAdapter(this, listData, new CompoundButton.OnCheckedChangeListener() {
			@Override
			@SensorsDataInstrumented
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tag set in onBindViewHolder identifies the row's bean. indexOf gives its
				// 0-based position, reported as 1-based; for example, the third row is sent as
				// "3".
				UserPrivilegeBean userPrivilege = (UserPrivilegeBean) buttonView.getTag();
				int index = listData.indexOf(userPrivilege);
				SensorsEventTracker.getInstance().trackButtonPositionState(
						"员工查询权限页", userPrivilege.userName + "按钮",
						String.valueOf(index + 1), isChecked ? "打开" : "关闭");
				// The bean is updated locally before the request, so later rebinding shows the new
				// state even before the server answers.
				userPrivilege.havePrivilege = isChecked ? "01" : "00";
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("id", qrCodeId);
					jsonObject.put("status", userPrivilege.havePrivilege);
					jsonObject.put("userId", userPrivilege.userId);
					jsonObject.put("mno", Applict.inst().deviceSelectMno);
					post(26, jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
			}
		});
		mRvStaff.setAdapter(mStaffAdapter);
		SensorsEventTracker.getInstance().trackPageShowWithType("员工查询权限页", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReqSuccess(int reqId, ResponseBean result) {
		super.onReqSuccess(reqId, result);
		if (25 == reqId) {
			List<UserPrivilegeBean> list = (List<UserPrivilegeBean>) result.data;
			// A null or empty response leaves the current list untouched instead of clearing it.
			if (list != null && !list.isEmpty()) {
				listData.clear();
				listData.addAll(list);
				if (mStaffAdapter != null) {
					mStaffAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void setData() {
		super.setData();
		getData(qrCodeId);
	}

	private void getData(String qrCodeId) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("id", qrCodeId);
			jsonObject.put("mno", Applict.inst().deviceSelectMno);
			get(25, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Binds rows in one of two modes. With shopInfo null, rows come from dataList and the checked
	 * state is havePrivilege equal to "01". Otherwise rows come from the ShopInfo groups, sized by
	 * the four counts.
	 */
	class StaffAdapter extends RecyclerView.Adapter<StaffAdapter.StaffViewHolder> {
		Context context;
		List<UserPrivilegeBean> dataList;
		CompoundButton.OnCheckedChangeListener checkedListener;
		ShopInfo shopInfo;
		/**
		 * Row counts per ShopInfo group; getItemCount sums them in grouped mode.
		 */
		int microMallCount;
		int editionCount;
		int deccaCount;
		int thirdCount;

		public StaffAdapter(Context context, List<UserPrivilegeBean> dataList, CompoundButton.OnCheckedChangeListener checkedListener) {
			this.context = context;
			this.dataList = dataList;
			this.checkedListener = checkedListener;
		}

		@Override
		public void onBindViewHolder(StaffViewHolder holder, int position) {
			// Grouped rows are ordered: microMall at position 0, then editionList, deccaList and
			// thirdList. For example, with counts 1, 2, 0 and 3, position 0 is microMall.
			// Positions 1–2 are editions, and position 2 gets a 10px gap because third rows
			// follow. Positions 3–5 map to thirdList indexes 0–2.
			if (shopInfo != null) {
				RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.rowView.getLayoutParams();
				ShopInfo userPrivilege = null;
				// Holders are recycled, so the 1px default bottom margin is reset on every bind;
				// only the last row of a group followed by another group gets 10.
				lp.setMargins(0, 0, 0, 1);
				if (microMallCount > 0 && position == 0) {
					userPrivilege = shopInfo.microMall;
					if (editionCount > 0 || deccaCount > 0 || thirdCount > 0) {
						lp.setMargins(0, 0, 0, 10);
					}
				} else if (editionCount > 0 && position < microMallCount + editionCount) {
					userPrivilege = shopInfo.editionList.get(position - microMallCount);
					if (deccaCount > 0 || thirdCount > 0) {
						if (position == microMallCount + editionCount - 1) {
							lp.setMargins(0, 0, 0, 10);
						}
					}
				} else if (deccaCount > 0 && position < microMallCount + editionCount + deccaCount) {
					userPrivilege = shopInfo.deccaList.get(position - microMallCount - editionCount);
					if (thirdCount > 0) {
						if (position == microMallCount + editionCount + deccaCount - 1) {
							lp.setMargins(0, 0, 0, 10);
						}
					}
				} else if (thirdCount > 0) {
					userPrivilege = shopInfo.thirdList.get(position - microMallCount - editionCount - deccaCount);
				} else {
					// No group matches; the recycled row keeps whatever it showed before.
					return;
				}

				holder.nameText.setText(userPrivilege.userName);
				holder.switchBox.setTag(userPrivilege);
				// The listener is detached while setChecked runs so that binding does not fire the
				// checked listener and send request 26; it is reattached afterwards.
				holder.switchBox.setOnCheckedChangeListener(null);
				// In grouped mode the checkbox reflects voiceSwitch == 1 rather than
				// havePrivilege.
				holder.switchBox.setChecked(userPrivilege.voiceSwitch == 1);
				holder.switchBox.setOnCheckedChangeListener(checkedListener);
			} else {
				UserPrivilegeBean userPrivilege = dataList.get(position);
				holder.nameText.setText(userPrivilege.userName);
				holder.switchBox.setTag(userPrivilege);
				holder.switchBox.setOnCheckedChangeListener(null);
				holder.switchBox.setChecked("01".equals(userPrivilege.havePrivilege));
				holder.switchBox.setOnCheckedChangeListener(checkedListener);
			}
		}

		@Override
		public StaffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			StaffViewHolder holder = new StaffViewHolder(LayoutInflater.from(context).inflate(R.layout.item_staff, parent, false));
			return holder;
		}

		@Override
		public int getItemCount() {
			if (shopInfo != null) {
				return microMallCount + editionCount + deccaCount + thirdCount;
			} else {
				return dataList.size();
			}

		}

		class StaffViewHolder extends RecyclerView.ViewHolder {
			TextView nameText;
			CheckBox switchBox;
			View rowView;

			public StaffViewHolder(View itemView) {
				super(itemView);
				nameText = itemView.findViewById(R.id.tv_staff_name);
				switchBox = itemView.findViewById(R.id.cb_switch);
				// rowView is the view whose layout params receive the margins in grouped mode.
				rowView = itemView.findViewById(R.id.r2);
			}
		}
	}
}
