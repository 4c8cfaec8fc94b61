/*
 * Runs an LE scan while the screen is open and lists each fan id it hears once. Tapping a row
 * makes that fan the current one and closes the screen. BaseActivity calls getContentView,
 * initHeader, initListener and initData in that order, so listView is found before the click
 * listener is set, and the adapter exists before the scan that fills it starts.
 * BaseApplication.listData and the adapter's rows grow together, so a row's position is also the
 * index of its MyData. onDestroy stops the scan with the same callback object that started it.
 */
package com.welmeza.fun;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welmeza.fun.base.BaseActivity;
import com.welmeza.fun.base.BaseApplication;
import com.welmeza.fun.model.MyData;
import com.welmeza.fun.utils.CacheUtils;
import com.welmeza.fun.widget.TitleView;

/**
 * Lists the fans heard in an LE scan; picking one remembers it as the current fan.
 */
public class ScanActivity extends BaseActivity {
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private boolean isConected;

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The fan id is receive byte 8, which is byte 19 of the scan record.
            if (scanRecord == null || scanRecord.length < 11 + 9) {
                return;
            }
            // Masking turns the signed byte into 0 to 255, so an id byte of 0x85 gives 133, not
            // -123.
            int deviceId = scanRecord[19] & 0xFF;
            // A scanner reports the same fan many times, so an id already in the list is skipped
            // and each fan gets one row.
            for (MyData data : BaseApplication.listData) {
                if (data.deviceId == deviceId) {
                    return;
                }
            }
            // The entry is added before its row, which keeps the listData index equal to the
            // adapter position that the click handler uses.
            BaseApplication.listData.add(new MyData(deviceId));
            String name = getString(R.string.fan_id, deviceId);
            // The connected mark is added only when the caller passed isConected true and this id
            // is the remembered one.
            if (isConected && deviceId == BaseApplication.mDeviceID) {
                name += " " + getString(R.string.connected);
            }
            adapter.add(name);
        }
    };

    @Override
    public View getContentView() {
        View view = View.inflate(this, R.layout.activity_scan, null);
        listView = view.findViewById(R.id.lv_devices);
        return view;
    }

    @Override
    public void initHeader(TitleView titleView) {
        titleView.setTitle(R.string.choose_fan);
    }

    @Override
    public void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyData data = BaseApplication.listData.get(position);
                BaseApplication.device = data;
                BaseApplication.mDeviceID = data.deviceId;
                // The id is also stored under current_device, so the choice lasts beyond the
                // static fields.
                CacheUtils.saveObjectData("current_device", data.deviceId);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // A missing extra counts as not connected.
        isConected = getIntent().getBooleanExtra("isConected", false);
        // Old entries are cleared so that positions start again at 0, matching the new, empty
        // adapter.
        BaseApplication.listData.clear();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // With no adapter handed over, no scan runs and the list stays empty.
        if (BaseApplication.myAdapter != null) {
            BaseApplication.myAdapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onDestroy() {
        if (BaseApplication.myAdapter != null) {
            BaseApplication.myAdapter.stopLeScan(mLeScanCallback);
        }
        super.onDestroy();
    }
}
