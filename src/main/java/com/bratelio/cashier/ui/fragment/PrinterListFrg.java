/*
 * Lists Bluetooth printers in two groups, paired devices first and devices found by a scan second,
 * and connects to the one the user taps. startDiscovery clears both lists, reads the bonded set on
 * a worker thread and posts it to MyHandler, then starts a scan. MyBroadcast feeds the scan's
 * ACTION_FOUND broadcasts into the second group. A tap runs ConnectRunnable on its own thread,
 * which reports to MyHandler. MyHandler stores the printer name, moves the device to the top of
 * the first group and clears isConnectting. Both lists and the adapter are shared state touched by
 * all of these paths.
 */
package com.bratelio.cashier.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.BluetoothPrinter;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.utils.BluetoothEnabler;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_printer_list)
public class PrinterListFrg extends SingleFrg {

    @ViewInject(R.id.elv_printer)
    ExpandableListView lvPrinter;

    DeviceAdapter deviceAdapter;

    /**
     * Set when a connection thread starts and cleared only by MyHandler on message 2 or 1, so the
     * child click handler never starts a second attempt while one is running.
     */
    boolean isConnectting;

    /**
     * Group 0 in the adapter: bonded devices, with the most recently connected one moved to index
     * 0 by MyHandler.
     */
    ArrayList<BluetoothPrinter> myPrinter = new ArrayList<>();
    /**
     * Group 1: named devices found by the current scan that are in neither group yet.
     */
    ArrayList<BluetoothPrinter> othPrinter = new ArrayList<>();

    private BluetoothAdapter blueAda;
    private MyBroadcast broadcast;
    MyHandler mHandler;

    private void addBluetoothDevice(BluetoothDevice bluetoothDevice) {
        BluetoothPrinter printer = new BluetoothPrinter(bluetoothDevice);

        // Discovery can report the same device several times; only new entries are added, and both
        // groups are checked.
        if (!othPrinter.contains(printer) && !myPrinter.contains(printer)) {
            othPrinter.add(printer);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs for events tagged "Printer", the tag PrinterDetailFrg posts. The running scan is
     * cancelled and a new one starts 200 ms later through the list view's queue, rebuilding both
     * groups.
     */
    @Subscriber(tag = "Printer")
    private void callBack(int press) {
        blueAda.cancelDiscovery();
        lvPrinter.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDiscovery();
            }
        }, 200);
    }

    private void startDiscovery() {

        // Cleared on the calling thread before the worker starts. myPrinter is refilled later by
        // message 1001 and othPrinter by ACTION_FOUND broadcasts.
        myPrinter.clear();
        othPrinter.clear();


        // Bonded devices are copied into a fresh list on the worker, so the worker never touches
        // myPrinter itself. Discovery starts only after that message is queued, and the post is
        // skipped if mHandler is still null.
        new Thread(() -> {
            // 1.搜索已经配对的经典蓝牙设备
            Set<BluetoothDevice> pairedDevices = blueAda.getBondedDevices();
            ArrayList<BluetoothPrinter> ds = new ArrayList<>();
            for (BluetoothDevice device : pairedDevices) ds.add(new BluetoothPrinter(device));

            if (mHandler != null) {
                Message msg= Message.obtain();
                msg.what=1001;
                msg.obj=ds;
                mHandler.sendMessage(msg);
            }
            // 2.开启搜索
            blueAda.startDiscovery();


        }).start();

    }

    @Override
    public void initView() {
        super.initView();
        // Created before any scan so startDiscovery's worker has a target. It is bound to the
        // looper of the thread running initView.
        mHandler = new MyHandler(this);
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.setPriority(1000);
        broadcast = new MyBroadcast();
        // Unregistered in onDestroy. The STARTED and FINISHED actions drive the searching spinner
        // on group 1.
        getActivity().registerReceiver(broadcast, intent);

        setTitle("蓝牙打印机");

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        blueAda = BluetoothAdapter.getDefaultAdapter();

        lvPrinter.setGroupIndicator(null);

        // Consuming every group click stops the list from collapsing a group, so both stay
        // expanded after the loop below.
        lvPrinter.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                v.setClickable(true);
                return true;
            }
        });

        deviceAdapter = new DeviceAdapter(mActivity);
        lvPrinter.setAdapter(deviceAdapter);

        // Two matches getGroupCount. Expanding runs after setAdapter so both groups show their
        // children from the start.
        for (int i = 0; i < 2; i++) {
            lvPrinter.expandGroup(i);
        }

        initEventBus();

    }

    @Override
    public void onClick(int viewId) {
        super.onClick(viewId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        getActivity().unregisterReceiver(broadcast);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Discovery runs on the shared adapter, so it is stopped here rather than left running
        // after the view is gone.
        blueAda.cancelDiscovery();
    }

    @Override
    public void setData() {
        super.setData();
        // Initial scan. A "Printer" event reruns it through callBack.
        startDiscovery();
    }

    @Override
    public void setEvents() {
        super.setEvents();
        lvPrinter.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // 未打开
                if (!BluetoothEnabler.requestEnable(PrinterListFrg.this)) return false;

                // The child comes from whichever group was tapped: group 0 for paired, group 1 for
                // discovered.
                BluetoothPrinter choseDevice = deviceAdapter.getChild(groupPosition, childPosition);

                // A tap during a running attempt only shows a toast. MyHandler resets the flag
                // after success or failure.
                if (isConnectting) {
                    ToastUtils.showCenterToast("正在连接中...");
                    return true;
                }

                ToastUtils.showCenterToast("正在连接,请稍后");
                isConnectting = true;
                // 新建线程连接
                new Thread(new ConnectRunnable(choseDevice)).start();
                return false;
            }

        });

    }

    /**
     * Handles the actions registered in initView and updates the lists and adapter directly.
     */
    class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    // 找到设备，添加到设备列表中
                    BluetoothDevice fdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // Devices with an empty name are dropped, and so are the three device classes
                    // checked next, so neither kind ever reaches group 1.
                    if (!TextUtils.isEmpty(fdevice.getName())) {

                        int type=fdevice.getBluetoothClass().getDeviceClass();
                        // 排除手机和电脑
                        if (type!=0x020C&&type!=0x010C&&type!=0x0104) {
                            LogUtils.logError("deviceName:" + fdevice.getName() + "|type:" + fdevice.getType() + "|" + fdevice.getBluetoothClass().getDeviceClass());
                            addBluetoothDevice(fdevice);
                        }
                    }

                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    // 找完
                    deviceAdapter.setViewStatus(true);
                    deviceAdapter.notifyDataSetChanged();
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    // 开始找
                    deviceAdapter.setViewStatus(false);
                    deviceAdapter.notifyDataSetChanged();
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    LogUtils.logError("ACTION_STATE_CHANGED");
                    break;

            }

        }

    }

    /**
     * Serves two fixed groups backed directly by myPrinter and othPrinter. Index 0 picks myPrinter
     * and any other index picks othPrinter, so every change to either list must be followed by
     * notifyDataSetChanged.
     */
    class DeviceAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        /**
         * false while a scan runs. It starts false, so the spinner shows until the first
         * ACTION_DISCOVERY_FINISHED arrives.
         */
        private boolean viewStatus;


        private class GroupViewHolder {
            private TextView tvGroupName;
            private ProgressBar pbSearching;
        }

        private class ChildViewHolder {
            private TextView tvName;
            private TextView tvStatus;

        }

        public DeviceAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildrenCount(int i) {
            ArrayList<BluetoothPrinter> list = i == 0 ? myPrinter : othPrinter;
            return list.size();
        }

        @Override
        public BluetoothPrinter getChild(int i, int i1) {

            ArrayList<BluetoothPrinter> list = i == 0 ? myPrinter : othPrinter;
            return list.get(i1);
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public String getGroup(int i) {
            return i == 0 ? "我的设备" : "其他设备";
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {

            GroupViewHolder holder;
            if (view == null) {
                holder = new GroupViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_group_bluetooth, null);
                holder.tvGroupName = view.findViewById(R.id.tv_group_name);
                holder.pbSearching = view.findViewById(R.id.pb_searching);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }

            holder.tvGroupName.setText(getGroup(i));

            // INVISIBLE rather than GONE keeps the header's layout unchanged whether or not the
            // spinner shows.
            if (!viewStatus && i == 1) {
                holder.pbSearching.setVisibility(View.VISIBLE);
            } else {
                holder.pbSearching.setVisibility(View.INVISIBLE);
            }

            return view;
        }


        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {

            final BluetoothPrinter mPrinter = getChild(i, i1);

            ChildViewHolder holder;

            if (view == null) {
                holder = new ChildViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_printer, null);
                holder.tvName = view.findViewById(R.id.tv_printer_name);
                holder.tvStatus = view.findViewById(R.id.tv_connect_sts);

                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }

            holder.tvName.setText(mPrinter.name);
            // Only bonded printers show the status label, which is also the only way into
            // PrinterDetailFrg.
            holder.tvStatus.setVisibility(mPrinter.isBonded ? View.VISIBLE : View.GONE);
            holder.tvStatus.setText(mPrinter.getConnectSts());

            // A new listener is set on every bind, so a recycled row opens the printer it
            // currently shows. The device goes under fragment_extra2, the key
            // PrinterDetailFrg.initView reads.
            holder.tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("fragment_extra2", mPrinter.getDevice());
                    FrgActivity.start(view.getContext(), PrinterDetailFrg.class.getName(), bundle);

                }
            });

            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

        public void setViewStatus(boolean viewStatus) {
            this.viewStatus = viewStatus;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Dispatches on msg.what: 1001 replaces group 0 with a bonded list, 1002 adds one found
     * device, 2 records a successful connection and 1 a failed one.
     */
    public static class MyHandler extends Handler {

        private WeakReference<PrinterListFrg> mWr;
        private PrinterListFrg mFm;
        MyHandler(PrinterListFrg frg) {
            mFm=frg;
            mWr = new WeakReference<>(frg);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            if (msg.what==1001) {
                ArrayList<BluetoothPrinter> as=(ArrayList<BluetoothPrinter>)msg.obj;
                // Replaces the whole group rather than appending, so a repeated 1001 never
                // duplicates entries.
                mWr.get().myPrinter.clear();
                mWr.get().myPrinter.addAll(as);
                mWr.get().deviceAdapter.notifyDataSetChanged();
            }

            if (msg.what==1002) {
                BluetoothDevice b=(BluetoothDevice)msg.obj;
                mWr.get().addBluetoothDevice(b);
            }

            if (msg.what == 2) {
                BluetoothPrinter printer = (BluetoothPrinter) msg.obj;
                // Only the printer name is stored under myPrinter, overwriting any earlier choice.
                PreferenceUtils.putToFile(Applict.inst().getContext(), "sxp", "myPrinter", printer.name);

                // Example: a bonded device at myPrinter index 2 moves to index 0. A device from
                // othPrinter is marked bonded, leaves group 1 and also lands at index 0; only this
                // path shows the completion toast.
                if (printer.isBonded) {
                    mWr.get().myPrinter.remove(printer);
                    mWr.get().myPrinter.add(0, printer);
                    mWr.get().deviceAdapter.notifyDataSetChanged();
                } else {
                    printer.isBonded = true;
                    mWr.get().othPrinter.remove(printer);
                    mWr.get().myPrinter.add(0, printer);
                    mWr.get().deviceAdapter.notifyDataSetChanged();
                    ToastUtils.showCenterToast("连接完成");
                }
                // Cleared on both outcomes so the next tap can start another attempt.
                mWr.get().isConnectting = false;

            }

            if (msg.what == 1) {
                ToastUtils.showCenterToast("连接失败，请确认设备蓝牙已开启并在可用范围内");
                mWr.get().isConnectting = false;
            }

        }
    }

    /**
     * Runs the blocking connect off the UI thread and reports the result as message 2, carrying
     * the printer, or message 1.
     */
    class ConnectRunnable implements Runnable {

        BluetoothPrinter printer;
        public ConnectRunnable(BluetoothPrinter choseDevice) {
            printer = choseDevice;
        }

        @Override
        public void run() {
            // The scan is stopped first because an ongoing discovery competes with the connection
            // for the Bluetooth radio.
            blueAda.cancelDiscovery();
            // Fully qualified because the imported bean class has the same simple name as this
            // connection helper.
            boolean ret = com.bratelio.cashier.utils.BluetoothPrinter.connectDevice(printer.getDevice());
            if (ret) {
                Message msg=mHandler.obtainMessage(2);
                msg.obj=printer;
                mHandler.sendMessage(msg);
            } else mHandler.obtainMessage(1).sendToTarget();
        }

    }
}
