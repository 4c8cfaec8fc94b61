package com.welmeza.fun.base;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.welmeza.fun.model.MyData;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
    public static BaseApplication instance;
    /**
     * The adapter that Main1Activity hands to ScanActivity.
     */
    public static BluetoothAdapter myAdapter;
    public static MyData device;
    /**
     * The chosen fan's id; 0 means none has been chosen.
     */
    public static int mDeviceID;
    /**
     * The fans heard by ScanActivity.
     */
    public static List<MyData> listData = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Constants.DISPLAYW = getResources().getDisplayMetrics().widthPixels;
    }
}
