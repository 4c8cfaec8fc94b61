/*
 * Controls a fan device over Bluetooth LE. Commands go out as LE advertisements, and the device's
 * state comes back in LE scan records. Each button or seek-bar action edits the shared 14-byte
 * sendBuffer through the Cmd* methods, seals it with fillCheckSum, advertises it with
 * bleAdvertiseSending and starts delayStopSend to end the advertisement later. Every scan record
 * reaches didFoundDevice, which keeps only packets from the saved device id, copies their state
 * back into sendBuffer and mFunInfo, and redraws the screen. A repeating 5 s CountDownTimer counts
 * down the shown off-timer, refreshes the battery views and restarts scanning, while handler
 * message 1 resets the screen to unconnected when 10 s pass without a matching packet. Startup
 * goes in order: location permission, then a Bluetooth enable request if needed, then BT_init.
 */
package com.welmeza.fun;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.nirjon.bledemo4_advertising.util.BLEUtil;
import com.google.android.material.snackbar.Snackbar;
import com.gyf.immersionbar.ImmersionBar;
import com.welmeza.fun.base.BaseActivity;
import com.welmeza.fun.base.BaseApplication;
import com.welmeza.fun.databinding.ActivityMainBinding;
import com.welmeza.fun.model.FunInfo;
import com.welmeza.fun.model.MyData;
import com.welmeza.fun.model.TimeData;
import com.welmeza.fun.utils.CacheUtils;
import com.welmeza.fun.utils.CustomTimer;
import com.welmeza.fun.utils.IPermissionsListener;
import com.welmeza.fun.utils.Utils;
import com.welmeza.fun.widget.KBubbleSeekBar;
import com.welmeza.fun.widget.TitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;
import org.jaaksi.pickerview.dialog.DefaultPickerDialog;
import org.jaaksi.pickerview.picker.OptionPicker;

/**
 * 首页
 *
 */

public class Main1Activity extends BaseActivity implements KBubbleSeekBar.OnProgressChangedListener, View.OnClickListener {
    private static final int BLE_PAYLOAD_LENGTH = 11;
    private String Tag = "BLE_MainActivity";

    /**
     * Address bytes passed with the frame to BLEUtil.get_rf_payload. Its length, 4, together with
     * sendBuffer.length + 5, sizes the payload: 4 + 14 + 5 = 23 bytes.
     */
    private byte sendAddr[] = {(byte)0xcc, (byte)0xcc, (byte)0xcc, (byte)0xcc};

    /**
     * True from startAdvertising until the next stop. bleAdvertiseSending checks it to stop a
     * running advertisement before starting a new one, and its stop branch does nothing while it
     * is false.
     */
    private boolean advertising;

    /**
     * Command frame as the Cmd* methods write it: [0] device id; [1] flags (bit 0 power, bit 1
     * shake, bit 2 timer, bits 3-7 mode); [2..10] a speed or a nine-value mode table; [11] timer
     * hour; [12] timer minute; [13] XOR checksum of bytes 0-12.
     */
    private byte sendBuffer[] = new byte[14];//this is data
    /**
     * Slots 0-8 hold bytes 11-19 of the last accepted scan record, and slot 9 is not written
     * anywhere here. didFoundDevice reads [1] flags in the sendBuffer layout, [2..4] remaining
     * hours, minutes and seconds, [5] charging bit and battery level, [6] speed and [8] device id.
     */
    private byte receiveBuffer[] = new byte[10];

    private AdvertiseData myAdvertiseData;
    private AdvertiseSettings myAdvertiseSettings;

    private BluetoothAdapter myAdapter;
    private BluetoothManager myManager;
    private BluetoothLeAdvertiser myAdvertiser;

    /**
     * Created in initData and restarted by its own onFinish, so it repeats every 5 s until
     * onDestroy cancels it.
     */
    CountDownTimer countDownTimer;
    /**
     * Remaining off-timer in seconds, as shown in the six digit views. It drops by one on each
     * tick of countDownTimer while timing is on, and didFoundDevice replaces it when the device's
     * count differs by more than 5 s.
     */
    private int currentTime;
    private BluetoothStateBroadcastReceive mReceive;
    private ActivityMainBinding binding;
    /**
     * 开启蓝牙的requestCode
     */
    private static final int ENABLE_BLUETOOTH = 1234;
    private OptionPicker optionPicker;
    private OptionDataSet[] selectedOptions;

    /**
     * The same object as this, used from inner classes and timer callbacks to reach the activity.
     */
    private Main1Activity weakSelf = this;
    /**
     * Mode whose button is lit now, 0 when none is lit. setupModel compares it with FunInfo_Mode
     * so that unchanged packets do not redraw the buttons.
     */
    private int mModel = 0;
    /**
     * Set when a mode button is tapped and cleared by modeTimer 2 s later. While set, setupModel
     * ignores the mode that packets report, so the tapped highlight is not replaced by the
     * device's earlier state.
     */
    private boolean mLockUpdateModel = false;
    /**
     * Set by the power and timer commands and cleared by btnsTimer 2 s later. While set,
     * didFoundDevice and resetTiming leave the power and timer button images as the tap set them.
     */
    private boolean mLockBtns = false;
    /**
     * Set in onPause and cleared in onResume. While set, didFoundDevice schedules no 10 s timeout,
     * and onResume uses it to know that scanning must restart.
     */
    private boolean mIsEnterbackground = false;
    private boolean isRunInBackground = false;
    /**
     * Created in initData. It mirrors the device state: the Cmd* methods write it, didFoundDevice
     * refreshes it, and the onClick guards and the battery display read it.
     */
    private FunInfo mFunInfo = null;
    /**
     * Built lazily on the first packet that reports shake at speed 0, then reused and restarted
     * for later packets.
     */
    CustomTimer mShakeTimer;
    CustomTimer mScanTimer;
    private ScanCallback mScanCallback;
    CountDownTimer btnsTimer;
    CountDownTimer modeTimer;
    /**
     * Runs on the main thread, so its messages may touch the views. Message 1 is the no-packet
     * timeout that resets the screen; message 2 closes the feedFlag window opened by a seek-bar
     * release.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached 10 s after the last accepted packet or tap, or 1 ms after Bluetooth
                // turns off. Clears the title, seek bar, digits, battery views and mode
                // highlights, restores the power image, and releases both locks with mModel back
                // at 0.
                case 1:
                        binding.tvTitle.setText(getResources().getString(R.string.un_connected));
                        currentTime = 0;

                        binding.sb.setProgress(0F);
                        binding.tvHS.setText("0");
                        binding.tvHG.setText("0");
                        binding.tvMS.setText("0");
                        binding.tvMG.setText("0");
                        binding.tvSS.setText("0");
                        binding.tvSG.setText("0");
                        binding.tvBat.setVisibility(View.INVISIBLE);
                        binding.rlBat.setVisibility(View.INVISIBLE);

                        weakSelf.resetMode();
                        currentTime = 0;
                        weakSelf.resetTiming();

                        binding.ivOpen.setBackgroundResource(R.mipmap.onoff);
                        mLockBtns = false;
                        mLockUpdateModel = false;
                        mModel = 0;
                    break;
                // Ends the one-second window in which didFoundDevice drops packets after a
                // seek-bar release.
                case 2:
                    feedFlag = false;
                    break;
            }
        }
    };
    private List<TimeData> list = new ArrayList<>();
    private IPermissionsListener permissionListener;
    /**
     * While true, didFoundDevice returns at once, so packets still carrying the old speed cannot
     * drag the bar back in the second after a release.
     */
    private boolean feedFlag = false;
    /**
     * Millisecond counter shared with delayStopSend's thread. bleAdvertiseSending sets it to 10000
     * when it restarts advertising, and a delay thread that then reads it returns without stopping
     * anything.
     */
    private int mDelayFlag = 0;

    /**
     * Only logs the result. bleAdvertiseSending sets the advertising field whether or not the
     * start succeeds.
     */
    AdvertiseCallback myAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Log.v("TAG", "Advertise start succeeds: " + settingsInEffect.toString());
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            Log.v("Tag", "Advertise start failed: " + errorCode);
        }
    };

    /**
     * Milliseconds each command stays advertised before delayStopSend stops it.
     */
    private int sendTime = 2000;
    private MyData device;
    //                                                                                    1  2  3  4  5  6  7  8  9
    byte WIND_MODEL_NATURAL_MOUNTAIN[] = new byte[]     {50,60,70,80,90,99,90,80,70};
    /**
     * These nine-value tables are what CmdWindModel copies into sendBuffer[2..10] for modes 1 to
     * 8, in declaration order. A tapped mode also moves the seek bar to its table's first value /
     * 20; for example 50 gives 2.5.
     */
    byte WIND_MODEL_NATURAL_VALLEY[] = new byte[]         {20,40,60,80,99,80,60,40,20};
    byte WIND_MODEL_NATURAL_LAKE[] = new byte[]             {20,30,40,50,60,70,80,90,99};
    byte WIND_MODEL_NATURAL_SEA[] = new byte[]         {30,40,50,80,90,99,99,90,80};
    byte WIND_MODEL_SLEEP_1[] = new byte[]            {90,80,70,60,50,40,30,30,20};
    byte WIND_MODEL_SLEEP_2[] = new byte[]             {80,70,60,50,50,40,30,30,20};
    byte WIND_MODEL_SLEEP_3[] = new byte[]             {70,60,60,50,50,40,40,30,20};
    byte WIND_MODEL_SLEEP_4[] = new byte[]             {60,50,50,50,40,40,40,30,20};

    private int mNumFlag = 0;
    private List<MyData> listData = new ArrayList<>();

    LocalBroadcastManager localBroadcastManager;
    BroadcastReceiver broadcastReceiver;
    /**
     * Legacy scan callback. Every scan record goes straight to didFoundDevice, which does all the
     * filtering.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            didFoundDevice("TEMP",scanRecord);

        }
    };

    /**
     * Shake state the last shake tap asked for, the opposite of FunInfo_Shake_Flag at the time of
     * the tap.
     */
    private boolean isShake = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system Bluetooth-state receiver and the local "ble_ok_notification" receiver are
        // both registered here and both removed in onDestroy.
        registerBluetoothReceiver(this);
        addNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the highlight memory and both locks, so the next packet redraws mode and buttons
        // from the device's state.
        mModel = 0;
        mLockBtns = false;
        mLockUpdateModel = false;

        // Scanning was stopped in onPause, so it restarts only when the activity comes back from
        // the background.
        if(mIsEnterbackground){
            mIsEnterbackground = false;
            scanLeDevice(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsEnterbackground = true;
        // Dropping a pending timeout keeps the screen from turning unconnected while no packets
        // can arrive.
        if(handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        if(myAdapter != null) {
            myAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    public View getContentView() {
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_main, null, false);
        return binding.getRoot();
    }

    @Override
    public void initHeader(TitleView titleView) {
        // 判断是否有隐私权限提示
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("preference", Context.MODE_PRIVATE);
        boolean hasPrivacy = sharedPreferences.getBoolean("has-show", false);//false为默认值
        // The privacy notice shows on each start until showDialog stores "has-show" as true.
        if (!hasPrivacy) {
            showDialog();
        }
    }

    @Override
    public void initListener() {
        //调整全面屏标题栏
        binding.vBar.getLayoutParams().height = ImmersionBar.getStatusBarHeight(this);
        ImmersionBar.with(this).statusBarView(binding.vBar).autoDarkModeEnable(false)//只有一张切图，又不想换状态栏字体颜色，当顶部有背景图时只能设置为false，否则不显示背景了
                .statusBarColor(R.color.transparent).navigationBarColor(R.color.white).init();
        binding.sb.setOnProgressChangedListener(this);
        binding.ivOpen.setOnClickListener(this);
        binding.ivShake.setOnClickListener(this);
        binding.ivTimer.setOnClickListener(this);
        binding.rlModel1.setOnClickListener(this);
        binding.rlModel2.setOnClickListener(this);
        binding.rlModel3.setOnClickListener(this);
        binding.rlModel4.setOnClickListener(this);
        binding.rlModel5.setOnClickListener(this);
        binding.rlModel6.setOnClickListener(this);
        binding.rlModel7.setOnClickListener(this);
        binding.rlModel8.setOnClickListener(this);
        binding.llScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the adapter to the scan screen through BaseApplication. Connection state
                // is passed by comparing the title text with the connected string.
                BaseApplication.myAdapter = myAdapter;
                Intent intent = new Intent(Main1Activity.this, ScanActivity.class);
                intent.putExtra("isConected", getResources().getString(R.string.connected).equals(binding.tvTitle.getText()));
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        binding.tvTitle.setText(getResources().getString(R.string.un_connected));
        binding.sb.setProgress(0F);
        binding.tvHS.setText("0");
        binding.tvHG.setText("0");
        binding.tvMS.setText("0");
        binding.tvMG.setText("0");
        binding.tvSS.setText("0");
        binding.tvSG.setText("0");

        binding.tvBat.setVisibility(View.INVISIBLE);
        binding.rlBat.setVisibility(View.INVISIBLE);
        BaseApplication.device = null;
        // Restores the device id saved under "current_device", so packets from that device are
        // accepted at once. Without a saved value, mDeviceID keeps its current value, and while it
        // is 0 didFoundDevice drops every packet.
        Object data = CacheUtils.getObjectData("current_device");
        if(data != null){
            BaseApplication.mDeviceID = (int) data;
        }

        mFunInfo = new FunInfo();
        // The id fills byte 0 of every command frame. FunInfo_Sendbuffer is assigned the same
        // array reference, so later edits to sendBuffer show there too.
        sendBuffer[0] = (byte) BaseApplication.mDeviceID;
        mFunInfo.FunInfo_ID = (byte) BaseApplication.mDeviceID;
        mFunInfo.FunInfo_Sendbuffer = sendBuffer;

        //app启动时启动定时器
        long total = 5*1000;
        long interval = 1 * 1000;
        // Five ticks about a second apart, then onFinish. Because onFinish calls start again, the
        // timer runs as a loop until onDestroy.
        countDownTimer = new CountDownTimer(total, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While timing is on, each tick takes one second off currentTime and stops at 0.
                // With timing off, the count and digits are cleared.
                if (mFunInfo.FunInfo_Timing_flag) {
                    if (currentTime >= 1) {
                        currentTime -= 1;
                    } else {
                        currentTime = 0;
                    }

                    // s2dhms returns two-digit strings; 3725 s gives "01","02","05", and their
                    // characters fill the tens and units views of hours, minutes and seconds.
                    String[] hms = s2dhms(currentTime);
                    binding.tvHS.setText("" + hms[0].toCharArray()[0]);
                    binding.tvHG.setText("" + hms[0].toCharArray()[1]);
                    binding.tvMS.setText("" + hms[1].toCharArray()[0]);
                    binding.tvMG.setText("" + hms[1].toCharArray()[1]);
                    binding.tvSS.setText("" + hms[2].toCharArray()[0]);
                    binding.tvSG.setText("" + hms[2].toCharArray()[1]);
                } else {
                    currentTime = 0;
                    weakSelf.resetTiming();
                }
            }

            @Override
            public void onFinish() {
                // Battery and shake views refresh only while the title does not show the
                // unconnected text.
                if (!getResources().getString(R.string.un_connected).equals(binding.tvTitle.getText())) {
                    byte bat = mFunInfo.FunInfo_Bat_level;
                    // The level is the low 7 bits of receiveBuffer[5]: up to 54 shows low, 55 to
                    // 62 medium, above 62 high. A level of 56 therefore shows medium.
                    if (bat <= 54) {
                        binding.tvBat.setText(getResources().getString(R.string.low));
                        binding.ivBat.setImageResource(R.drawable.ic_dianchi1);
                    } else if (bat > 54 && bat <= 62) {
                        binding.tvBat.setText(getResources().getString(R.string.medium));
                        binding.ivBat.setImageResource(R.drawable.ic_dianchi2);
                    } else {
                        binding.tvBat.setText(getResources().getString(R.string.high));
                        binding.ivBat.setImageResource(R.drawable.ic_dianchi3);
                    }
                    // While charging, only the charging image shows and the level text is hidden.
                    // Otherwise the level text and level image show.
                    if (mFunInfo.FunInfo_Charging_Flag) {
                        binding.ivBat.setVisibility(View.GONE);
                        binding.ivBat1.setVisibility(View.VISIBLE);
                        binding.rlBat.setVisibility(View.VISIBLE);
                        binding.tvBat.setVisibility(View.INVISIBLE);

                    } else {
                        binding.tvBat.setVisibility(View.VISIBLE);
                        binding.ivBat.setVisibility(View.VISIBLE);
                        binding.rlBat.setVisibility(View.VISIBLE);
                        binding.ivBat1.setVisibility(View.GONE);
                    }

                    if (mFunInfo.FunInfo_Shake_Flag) {
                        binding.pbSnake.setVisibility(View.VISIBLE);
                        binding.shake.setVisibility(View.GONE);
                    } else {
                        binding.pbSnake.setVisibility(View.GONE);
                        binding.shake.setVisibility(View.VISIBLE);
                    }

                    // Debug line showing the raw level and the charging bit read again from
                    // receiveBuffer[5].
                    binding.textBat.setText(bat + ",是否充电：" + getChargingState(receiveBuffer[5]));
                }

                // Starts the legacy scan again at the end of each 5 s cycle while
                // isRunInBackground is false.
                if (!isRunInBackground) {
                    scanLeDevice(true);
                }

                // Restarting here is what turns the one-shot CountDownTimer into a repeating 5 s
                // loop.
                countDownTimer.start();
            }
        };
        countDownTimer.start();

        //定时
        optionPicker = new OptionPicker.Builder(this, 2, new OptionPicker.OnOptionSelectListener() {
            @Override
            public void onOptionSelect(OptionPicker picker, int[] position, OptionDataSet[] selectedData) {
                // The picked values are two-digit strings such as "02" and "30". Their characters
                // fill the hour and minute views, and the seconds show 0.
                binding.tvHS.setText("" + selectedData[0].getValue().toCharArray()[0]);
                binding.tvHG.setText("" + selectedData[0].getValue().toCharArray()[1]);
                binding.tvMS.setText("" + selectedData[1].getValue().toCharArray()[0]);
                binding.tvMG.setText("" + selectedData[1].getValue().toCharArray()[1]);
                binding.tvSS.setText("0");
                binding.tvSG.setText("0");

                // Worked example for "02" and "30": (0*10+2)*3600 + (3*10+0)*60 = 7200 + 1800 =
                // 9000 s.
                currentTime = (Integer.parseInt(selectedData[0].getValue().toCharArray()[0] + "") * 10 + Integer.parseInt(selectedData[0].getValue().toCharArray()[1] + "")) * 60 * 60 +
                        (Integer.parseInt(selectedData[1].getValue().toCharArray()[0] + "") * 10 + Integer.parseInt(selectedData[1].getValue().toCharArray()[1] + "")) * 60;

                // Kept so the picker reopens on the same hour and minute next time.
                selectedOptions = selectedData;
                // Byte.parseByte("02") gives 2. Picker values stay within 0-59, so they fit a
                // byte.
                byte h = Byte.parseByte(selectedData[0].getValue());
                byte m = Byte.parseByte(selectedData[1].getValue());
                Log.i("twy",h + ":" + m);
                buttonTiming(h, m);
            }
        }).create();

        ((DefaultPickerDialog) optionPicker.dialog()).getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消定时关机
                buttonTimingDisable();
                currentTime = 0;
                binding.tvHS.setText("0");
                binding.tvHG.setText("0");
                binding.tvMS.setText("0");
                binding.tvMG.setText("0");
                binding.tvSS.setText("0");
                binding.tvSG.setText("0");
                ((DefaultPickerDialog) optionPicker.dialog()).dismiss();
            }
        });
        // Builds hours 0 to 8. Hour 0 offers minutes 01-59, hours 1-7 offer 00-59, and hour 8
        // offers only 00 with a 00 second entry, so a timer runs from 00:01 up to 08:00.
        TimeData hour;
        for (int i=0;i<=8;i++){
            hour = new TimeData(Utils.unitFormat(i)+getResources().getString(R.string.hour),Utils.unitFormat(i));
            List<TimeData> mList = new ArrayList<>();

            if(i==8){
                TimeData mData = new TimeData("00"+getResources().getString(R.string.mintue),"00");
                List<TimeData> secondList = new ArrayList<>();
                TimeData ss = new TimeData("00"+getResources().getString(R.string.second),"00");

                secondList.add(ss);
                mData.subList = secondList;
                mList.add(mData);
            }else{
                // the zero hour starts at one minute
                for(int k=(i == 0 ? 1 : 0); k<60; k++){

                    TimeData mData = new TimeData(Utils.unitFormat(k)+getResources().getString(R.string.mintue),Utils.unitFormat(k));

                    mList.add(mData);
                }
            }


            hour.subList = mList;
            list.add(hour);
        }

        optionPicker.setData(list);


        //开机权限 定位服务 蓝牙
        startRequestPermission(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), () -> initBle());
    }

    /**
     * Bluetooth turned on through the enable request leads to BT_init by the local broadcast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
            localBroadcastManager.sendBroadcast(new Intent("ble_ok_notification"));
        }
    }

    private void initBle() {
        // Requires LE support and a default adapter; without an adapter the activity finishes and
        // returns here.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            finish();
            return;
        }
        // An enable request returns through onActivityResult, whose local broadcast runs BT_init.
        // An adapter that is already on goes to BT_init directly.
        if (!adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, ENABLE_BLUETOOTH);
        } else {
            BT_init();
        }
    }

    @Override
    public void onProgressChanged(KBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

        // The gauge uses the same scale as the speed byte, seek-bar value times 20; 2.5 shows 50.
        binding.pv.setProgress(progressFloat * 20);
    }

    @Override
    public void getProgressOnActionUp(KBubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

        // A release while unconnected or powered off shows a message and snaps the bar back to 0
        // without sending anything.
        if(binding.tvTitle.getText().equals(getResources().getString(R.string.un_connected))){
            Snackbar.make(binding.getRoot(), getResources().getString(R.string.no_devices_connected), Snackbar.LENGTH_LONG).show();
            binding.sb.setProgress(0);
            return;
        }

        if (!mFunInfo.FunInfo_Open_Flag) {
            Snackbar.make(binding.getRoot(), getResources().getString(R.string.device_has_disconnect), Snackbar.LENGTH_LONG).show();
            binding.sb.setProgress(0);
            return;
        }

        // Speed is the bar value times 20, cast to a byte: 2.5 sends 50. The same command is sent
        // again 300 ms later.
        buttonSpeed((byte) (progressFloat * 20));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonSpeed((byte) (progressFloat * 20));
            }
        },300);

        // For one second packets are dropped, so a reported old speed cannot move the bar. A
        // pending message 2 is replaced, so the window counts from the latest release.
        feedFlag = true;
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        handler.sendEmptyMessageDelayed(2, 1000);

        // A manual speed is mode 0, so all mode highlights are cleared. setupModeTimer only
        // schedules the clearing of mLockUpdateModel.
        resetMode();
        setupModeTimer();
    }

    /**
     * Gets the adapter and advertiser used by every later send and scan.
     */
    private void BT_init() {
        myManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        myAdapter = myManager.getAdapter();
        myAdvertiser = myAdapter.getBluetoothLeAdvertiser();

        // Without multiple-advertisement support this returns before the settings are built and
        // before scanning starts.
        if (!myAdapter.isMultipleAdvertisementSupported()) {
            Log.d(Tag, "Device does not support BLE advertisement.");
            return;
        }

        bleAdvertiseSettingInit();
        bleScanInit(true);

    }

    /**
     * True as soon as any device id is saved, even with no packets yet. onClick checks the title
     * separately for live packets.
     */
    private boolean checkConnect() {
        return BaseApplication.mDeviceID != 0;

    }

    /**
     * Low-latency, high-power advertising with timeout 0. bleAdvertiseSending builds these
     * settings itself if they are still null.
     */
    private void bleAdvertiseSettingInit() {
        myAdvertiseSettings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY) //设置发送速度的模式
                .setConnectable(true) //true:有连接 false:不连接
                .setTimeout(0)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH) //设置在数据包中的发送功率含义
                .build();
    }

    /**
     * With bSetPara_bit true, it asks to enable Bluetooth if it is off, sending nothing; otherwise
     * it stops any running advertisement, wraps the frame and starts a new one. With false, it
     * only stops a running advertisement, and the frame may be null.
     */
    private void bleAdvertiseSending(Boolean bSetPara_bit, byte sendBuffer[]) {
        if (bSetPara_bit) {
            if (!myAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, ENABLE_BLUETOOTH);
                return;
            } else {
                Log.d(Tag, "send cmd buffer:" + bytesToHexString(sendBuffer));
            }
            // Without peripheral mode the adapter may give no advertiser, and nothing can be sent.
            if (myAdvertiser == null) {
                Log.d(Tag, "Device does not support BLE advertisement.");
                return;
            }

            // Setting mDelayFlag to 10000 makes an older delayStopSend thread that reads it next
            // return, so that thread does not stop the advertisement about to start.
            if (advertising) {
                mDelayFlag=10000;
                myAdvertiser.stopAdvertising(myAdvertiseCallback);
                advertising = false;
            }
            // The payload is address, frame and 5 more bytes, filled by BLEUtil.get_rf_payload: 4
            // + 14 + 5 = 23 bytes. It is sent as manufacturer data under id 0xFFF0.
            byte payload[] = new byte[sendAddr.length+sendBuffer.length+5];
            BLEUtil.get_rf_payload(sendAddr, sendAddr.length, sendBuffer, sendBuffer.length, payload);
            myAdvertiseData = new AdvertiseData.Builder()
                    .addManufacturerData(0xFFF0, payload)
                    .build();

            if (myAdvertiseSettings == null) {
                bleAdvertiseSettingInit();
            }

            myAdvertiser.startAdvertising(myAdvertiseSettings, myAdvertiseData, myAdvertiseCallback);

            // Blocks the calling thread for 55 ms after starting the advertisement.
            sleep(55);

            advertising = true;
        } else if (advertising) {
            Log.d(Tag, "stop send cmd");
            myAdvertiser.stopAdvertising(myAdvertiseCallback);
            advertising = false;
        }
    }

    /**
     * Resets the counter, then starts a thread that adds 50 after each 50 ms sleep. When the
     * counter reaches time it stops advertising and resets the counter; 2000 takes about 40 steps.
     * If the counter reaches 10000 first, the thread returns without stopping.
     */
    private void delayStopSend(int time){
        mDelayFlag = 0;
        new Thread(new Runnable() {
            @Override
            public void run(){
                while(true){
                    sleep(50);
                    mDelayFlag+=50;
                    if(mDelayFlag>=10000)return;
                    if(mDelayFlag<time)continue;
                    Log.d(Tag, "ready-----");
                    bleAdvertiseSending(false, null);
                    mDelayFlag = 0;
                    break;
                }
            }
        }).start();
    }

    private void buttonOpen() {
        // Power on sends a full default frame: power on, shake off, timer off, mode 0 at speed 30.
        // Power off sends only the cleared power bit and resets the shown count.
        if (!mFunInfo.FunInfo_Open_Flag) {
            Log.d(Tag, "buttonOpen");
            CmdOpen(true);
            CmdShake(false);
            CmdTiming(false, (byte) 0, (byte) 0);
            CmdWindModel((byte) 0, (byte) 30);
            fillCheckSum();
            bleAdvertiseSending(true, sendBuffer);
            delayStopSend(sendTime);
            mFunInfo.FunInfo_Open_Flag = true;
            // The power image flips at once and is locked for 2 s, so packets still reporting the
            // old state do not flip it back.
            mLockBtns = true;
            binding.ivOpen.setBackgroundResource(R.mipmap.onoff_h);
            setupBtnsTimer();

        } else {
            buttonClose();
            currentTime = 0;
            mLockBtns = false;
            mFunInfo.FunInfo_Open_Flag = false;
            binding.ivOpen.setBackgroundResource(R.mipmap.onoff);
            setupBtnsTimer();
        }
    }

    private void buttonClose() {
        CmdOpen(false);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);
    }

    /**
     * Hour and minute come from the picker. The timer image lights at once and is locked for 2 s
     * like the power image.
     */
    private void buttonTiming(byte Hour, byte Min) {
        CmdTiming(true, Hour, Min);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);
        mLockBtns = true;
        mFunInfo.FunInfo_Timing_flag = true;
        setupBtnsTimer();
        binding.ivTimer.setBackgroundResource(R.mipmap.timing_h);

    }

    /**
     * Sends the cleared timer bit with bytes 11-12 zeroed. CmdTiming also clears the digit views.
     */
    private void buttonTimingDisable() {
        CmdTiming(false, (byte) 0, (byte) 0);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);
        mLockBtns = true;
        mFunInfo.FunInfo_Timing_flag = false;
        setupBtnsTimer();
        binding.ivTimer.setBackgroundResource(R.mipmap.timing);
    }

    /**
     * Sends only the changed shake bit. The rest of the frame keeps whatever the last command or
     * packet left in it.
     */
    private void buttonShake(boolean enable) {
        CmdShake(enable);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);

    }

    /**
     * Manual speed: mode 0, speed in byte 2, bytes 3-10 zeroed.
     */
    private void buttonSpeed(byte speed) {
        CmdWindModel((byte) 0, speed);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);
    }

    /**
     * Modes 1-4 pass speed 0, but CmdWindModel fills bytes 2-10 from the mode table, so that 0 is
     * not sent.
     */
    private void buttonMountain(){
        CmdWindModel((byte) 1, (byte)0);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);
    }

    private void buttonValley(){
        CmdWindModel((byte) 2, (byte)0);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);
    }

    private void buttonLake(){
        CmdWindModel((byte) 3, (byte)0);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);
    }

    private void buttonSea(){
        CmdWindModel((byte) 4, (byte)0);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);
    }

    /**
     * Modes 5-8 first clear the timer bit and bytes 11-12, then load their table.
     */
    private void buttonSleep1(){
        CmdTiming(false, (byte) 0, (byte) 0);
        CmdWindModel((byte) 5, (byte)0);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);
    }

    private void buttonSleep2(){
        CmdTiming(false, (byte) 0, (byte) 0);
        CmdWindModel((byte) 6, (byte)0);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);
    }

    private void buttonSleep3(){
        CmdTiming(false, (byte) 0, (byte) 0);
        CmdWindModel((byte) 7, (byte)0);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);
    }

    private void buttonSleep4(){
        CmdTiming(false, (byte) 0, (byte) 0);
        CmdWindModel((byte) 8, (byte)0);
        fillCheckSum();
        bleAdvertiseSending(true, sendBuffer);
        delayStopSend(sendTime);
    }

    /**
     * Changes only bit 0 of byte 1 and the matching mFunInfo flag. The other flags stay as they
     * are.
     */
    private void CmdOpen(Boolean enable) {
        mFunInfo.FunInfo_Open_Flag = enable;
        if (enable) {
            sendBuffer[1] |= 0x01;
        } else {
            sendBuffer[1] &= ~0x01;
        }
    }

    /**
     * Changes only bit 1 of byte 1 and the shake flag in mFunInfo.
     */
    private void CmdShake(Boolean enable) {
        mFunInfo.FunInfo_Shake_Flag = enable;

        if (enable) {
            sendBuffer[1] |= 0x02;
        } else {
            sendBuffer[1] &= ~0x02;
        }
    }

    /**
     * Enabling stores hour and minute in bytes 11-12. If the current mode is 5-8, it also switches
     * to mode 0 at the speed in byte 2, that table's first value, so mode 5 becomes speed 90.
     * Disabling zeros bytes 11-12 and the digit views.
     */
    private void CmdTiming(Boolean enable, byte Hour, byte Min) {
        mFunInfo.FunInfo_Timing_flag = enable;
        if (enable) {
            sendBuffer[1] |= 0x04;

            sendBuffer[11] = Hour;
            sendBuffer[12] = Min;

            mFunInfo.FunInfo_Set_Hour = Hour;
            mFunInfo.FunInfo_Set_Min = Min;

            // The mode sits in bits 3-7 of byte 1; 0x2C >> 3 = 5.
            byte mode = (byte)((sendBuffer[1]>>3)&0x1f);
            if(mode > 4 && mode < 9)
            CmdWindModel((byte) 0, sendBuffer[2]);
        } else {
            sendBuffer[1] &= ~0x04;
            sendBuffer[11] = 0;
            sendBuffer[12] = 0;

            binding.tvHS.setText("0");
            binding.tvHG.setText("0");
            binding.tvMS.setText("0");
            binding.tvMG.setText("0");
            binding.tvSS.setText("0");
            binding.tvSG.setText("0");
            mFunInfo.FunInfo_Set_Hour = 0;
            mFunInfo.FunInfo_Set_Min = 0;

        }
    }

    /**
     * Byte 1 keeps its low 3 flag bits and receives the mode in bits 3-7; mode 5 ORs in 5<<3 =
     * 0x28. Mode 0 writes the speed to byte 2 and zeros bytes 3-10. Modes 1-8 copy their table
     * into bytes 2-10. Any other value leaves those bytes unchanged.
     */
    private void CmdWindModel(byte Model, byte Speed) {
        mFunInfo.FunInfo_Mode = Model;
        mFunInfo.FunInfo_Speed = Speed;

        sendBuffer[1] &= 0x07;
        sendBuffer[1] |= ((Model << 3) & 0xF8);

        switch (Model) {
            case 0:
                sendBuffer[2] = Speed;
                sendBuffer[3] = 0;
                sendBuffer[4] = 0;
                sendBuffer[5] = 0;
                sendBuffer[6] = 0;
                sendBuffer[7] = 0;
                sendBuffer[8] = 0;
                sendBuffer[9] = 0;
                sendBuffer[10] = 0;
                break;
            case 1:
                copyByte(sendBuffer, 2, WIND_MODEL_NATURAL_MOUNTAIN);
                break;
            case 2:
                copyByte(sendBuffer, 2, WIND_MODEL_NATURAL_VALLEY);
                break;
            case 3:
                copyByte(sendBuffer, 2, WIND_MODEL_NATURAL_LAKE);
                break;
            case 4:
                copyByte(sendBuffer, 2, WIND_MODEL_NATURAL_SEA);
                break;
            case 5:
                copyByte(sendBuffer, 2, WIND_MODEL_SLEEP_1);
                break;
            case 6:
                copyByte(sendBuffer, 2, WIND_MODEL_SLEEP_2);
                break;
            case 7:
                copyByte(sendBuffer, 2, WIND_MODEL_SLEEP_3);
                break;
            case 8:
                copyByte(sendBuffer, 2, WIND_MODEL_SLEEP_4);
                break;
        }

    }

    /**
     * Copies all of src into dst from offset; dst must have room, and 9 values at offset 2 end at
     * index 10.
     */
    private void copyByte(byte[] dst, int offset, byte src[]){
        for(int i=0; i<src.length; i++) {
            dst[offset + i] = src[i];
        }
    }
    /**
     * Copies length bytes from src[srcoffset] onward into dst[dstoffset] onward. Both arrays must
     * hold that range.
     */
    private void copyByte(byte[] dst, int dstoffset, byte src[], int srcoffset, int length){
        for(int i=0; i<length; i++) {
            dst[dstoffset + i] = src[srcoffset + i];
        }
    }

    /**
     * XORs bytes 0-12 into byte 13, so {1, 3, 0, ...} gives 2. Every command calls it after its
     * last Cmd* change and before bleAdvertiseSending; a change made after it would leave byte 13
     * out of date.
     */
    private void fillCheckSum() {
        byte CheckSumValue = 0;
        for (int i = 0; i < 13; i++) {
            CheckSumValue ^= sendBuffer[i];
        }
        sendBuffer[13] = CheckSumValue;
    }

    private void bleScanInit(boolean enable) {
        if (enable) {
            scanLeDevice(true);
        } else {
            scanLeDevice(false);
        }
    }
    /**
     * Does nothing while the adapter is missing or off. Otherwise it starts or stops the legacy
     * scan with mLeScanCallback.
     */
    private void scanLeDevice(final boolean enable) {
        if(myAdapter == null || !myAdapter.isEnabled()) {
            return;
        }

        if(mLeScanCallback == null) return;

        if (enable) {
            myAdapter.startLeScan(mLeScanCallback);
        } else {
            myAdapter.stopLeScan(mLeScanCallback);
        }
    }
    private static boolean isContainDevice(int deviceId) {
        List<MyData> list = BaseApplication.listData;

        for (int i = 0; i < list.size(); i++) {
            MyData data = list.get(i);

            if (data.deviceId == deviceId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks the device up again by address and returns its name. A null address gives "".
     */
    private String getLocalNameByDevice(BluetoothDevice device) {

        String address = device.getAddress();
        if (address != null) {
            BluetoothDevice bluetoothDevice = myAdapter.getRemoteDevice(address);
            return bluetoothDevice.getName();
        }

        return "";
    }


    /**
     * Decodes one scan record and, if it comes from the saved device, mirrors its state into
     * sendBuffer, mFunInfo and every view. It ends by pushing the 10 s timeout forward.
     */
    private void didFoundDevice(String name, byte RawData[]) {

        // Inside the one-second window after a seek-bar release, all packets are dropped.
        if(feedFlag) {
            return;
        }
        // At least 20 bytes are needed, because bytes 11-19 are copied.
        if (RawData == null || RawData.length < 11 + 9) {
            return;
        }
        copyByte(receiveBuffer, 0, RawData, 11, 9);
        // 0x7f+128 is 0xFF, so this reads byte 8 as unsigned: 0xC8, stored as -56, gives 200.
        int deviceId = receiveBuffer[8]<0?receiveBuffer[8]&0x7f+128:receiveBuffer[8];

        // Packets from any other device are ignored, and all packets are ignored while no id is
        // saved.
        if (BaseApplication.mDeviceID == 0 || BaseApplication.mDeviceID != deviceId) {
            return;
        }

        if (getResources().getString(R.string.un_connected).equals(binding.tvTitle.getText())) {
            if (BaseApplication.mDeviceID == 0) {
                BaseApplication.mDeviceID = deviceId;
                CacheUtils.saveObjectData("current_device", BaseApplication.mDeviceID);
            }
        }

        sendBuffer[0] = receiveBuffer[8];
        mFunInfo.FunInfo_ID = receiveBuffer[8];


        binding.tvTitle.setText(getResources().getString(R.string.connected));



        // Each flag bit goes through the matching Cmd* method, so the next command starts from the
        // device's reported state. Power off also zeros the bar and the digits.
        if ((receiveBuffer[1] & 0x01) == 0) {
            binding.textWork.setText("开关机状态： 关机");
            binding.sb.setProgress(0F);
            binding.tvHS.setText("0");
            binding.tvHG.setText("0");
            binding.tvMS.setText("0");
            binding.tvMG.setText("0");
            binding.tvSS.setText("0");
            binding.tvSG.setText("0");
            CmdOpen(false);
        } else {
            binding.textWork.setText("开关机状态： 开机");
            CmdOpen(true);
        }
        if ((receiveBuffer[1] & 0x02) == 0) {
            binding.textShake.setText("是否摇头： 否");
            CmdShake(false);
        } else {
            binding.textShake.setText("是否摇头： 是");
            CmdShake(true);
        }
        if ((receiveBuffer[1] & 0x04) == 0) {
            CmdTiming(false, (byte) 0, (byte) 0);
        } else {
            // The reported remaining hours and minutes become the frame's timer values in bytes
            // 11-12.
            CmdTiming(true, receiveBuffer[2], receiveBuffer[3]);
        }

        // Mode comes from bits 3-7 of byte 1 and speed from byte 6. This call overwrites any mode
        // change that CmdTiming made just above.
        CmdWindModel((byte) ((receiveBuffer[1] >> 3) & 0xFF), (byte) (receiveBuffer[6] & 0xFF));

        // When the device reports shake at speed 0, a shake off command is sent once mShakeTimer
        // fires (2000 is passed to its constructor). Any other state stops that timer.
        if(mFunInfo.FunInfo_Shake_Flag && mFunInfo.FunInfo_Speed == 0) {
            if(mShakeTimer == null) {
                mShakeTimer = new CustomTimer(2000, false);
                mShakeTimer.callBack =new CustomTimer.CustomTimerCallBack() {
                    @Override
                    public void timerCallback(CustomTimer timer) {
                        if(timer == mShakeTimer) {
                            buttonShake(false);
                        }
                    }
                };
            }
            mShakeTimer.startTimer(false);
        }else{
            if(mShakeTimer != null){
                mShakeTimer.stopTimer();
            }
        }

        if (mFunInfo.FunInfo_Shake_Flag) {
            binding.pbSnake.setVisibility(View.VISIBLE);
            binding.shake.setVisibility(View.GONE);
        } else {
            binding.pbSnake.setVisibility(View.GONE);
            binding.shake.setVisibility(View.VISIBLE);
        }
        // Debug views show the raw mode and speed in hex.
        binding.textModel.setText(Integer.toHexString((receiveBuffer[1] >> 3) & 0xFF));
        binding.textSpeed.setText(Integer.toHexString(receiveBuffer[6] & 0xFF));


        // The gauge follows byte 6 only while the device reports power on.
        if (mFunInfo.FunInfo_Open_Flag){
            binding.pv.setProgress(receiveBuffer[6]);
        }


        // Bit 7 of byte 5 is the charging flag and the low 7 bits the level: 0xB8 means charging
        // with level 56.
        if ((receiveBuffer[5] & 0x80) > 0) {
            mFunInfo.FunInfo_Charging_Flag = true;
        } else {
            mFunInfo.FunInfo_Charging_Flag = false;
        }
        mFunInfo.FunInfo_Bat_level = (byte) (receiveBuffer[5] & 0x7F & 0xFF);


        // Mode highlights follow the device unless a mode tap holds the lock. The power image
        // follows it unless a button tap holds mLockBtns.
        if (!mFunInfo.FunInfo_Open_Flag) {
            weakSelf.resetMode();
            if(!mLockBtns) {
                binding.ivOpen.setBackgroundResource(R.mipmap.onoff);
            }
        } else {
            weakSelf.setupModel();
            if(!mLockBtns) {
                binding.ivOpen.setBackgroundResource(R.mipmap.onoff_h);
            }
        }

        // With the device on and its timer running, the reported h:m:s replaces the local count
        // only when they differ by more than 5 s. For 1:02:05 = 3725 s, a local 3719 is replaced
        // but 3720 is kept.
        if (!mFunInfo.FunInfo_Open_Flag || !mFunInfo.FunInfo_Timing_flag) {
            currentTime = 0;
            weakSelf.resetTiming();
        } else {
            byte hour = receiveBuffer[2];
            byte min = receiveBuffer[3];
            byte sec = receiveBuffer[4];

            int time = hour * 60 * 60 + min * 60 + sec;
            int tm = Math.abs(time-currentTime);

            if(tm > 5) {
                currentTime = time;
                String hms0H = Utils.unitFormat(hour);
                String hms0M = Utils.unitFormat(min);
                String hms0S = Utils.unitFormat(sec);

                binding.tvHS.setText("" + hms0H.toCharArray()[0]);
                binding.tvHG.setText("" + hms0H.toCharArray()[1]);
                binding.tvMS.setText("" + hms0M.toCharArray()[0]);
                binding.tvMG.setText("" + hms0M.toCharArray()[1]);
                binding.tvSS.setText("" + hms0S.toCharArray()[0]);
                binding.tvSG.setText("" + hms0S.toCharArray()[1]);
            }

            if(!mLockBtns) {
                binding.ivTimer.setBackgroundResource(R.mipmap.timing_h);
            }
        }


        binding.textTiming.setText(Integer.toHexString(receiveBuffer[2] & 0xFF) + ":" + Integer.toHexString(receiveBuffer[3] & 0xFF) + ":" + Integer.toHexString(receiveBuffer[4] & 0xFF));

        // Stores the last reported remaining time in mFunInfo, separate from the set hour and
        // minute.
        mFunInfo.FunInfo_Receive_Hour =(byte) (receiveBuffer[2]&0xFF);
        mFunInfo.FunInfo_Receive_Min = (byte)(receiveBuffer[3]&0xFF);
        mFunInfo.FunInfo_Receive_Sec = (byte)(receiveBuffer[4]&0xFF);

        // Each accepted packet moves the 10 s timeout forward. In the background no timeout is
        // scheduled.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }

        if (!mIsEnterbackground) {
            handler.sendEmptyMessageDelayed(1, 10000);
        }

    }


    /**
     * Stops scanning, then mScanTimer, created with 1000, starts the legacy scan again when it
     * fires.
     */
    private void startDelayScan(){
        if(mScanTimer == null) {
            mScanTimer = new CustomTimer(1000, false);
            mScanTimer.callBack = new CustomTimer.CustomTimerCallBack() {
                @Override
                public void timerCallback(CustomTimer timer) {
                    myAdapter.startLeScan(mLeScanCallback);
                }
            };
        }
        scanLeDevice(false);
        mScanTimer.startTimer(true);
    }

    /**
     * Two lowercase hex digits per byte, so {0x0A, 0xFF} gives "0aff". A null or empty array gives
     * null, not "".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            String hv = Integer.toHexString(src[i] & 0xFF);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * An interruption ends the sleep early and is only printed.
     */
    private void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static final String HEX = "0123456789abcdef";

        /**
         * One character maps to its index in HEX. Two characters combine as high and low nibble:
         * "3f" gives 3<<4 | 15 = 63. Characters outside lowercase hex give index -1.
         */
        private byte strToByte(String str)
        {
            if (str.length()==1) {
                return (byte)(HEX.indexOf(str) & 0xFF);
            } else {
                return (byte)((charToByte(str.charAt(0))<<4 | charToByte(str.charAt(1))) & 0xFF);
            }
        }

        private byte charToByte(char c)
        {
            return (byte) HEX.indexOf(c);
        }

        /**
         * Writes the first count bytes as two lowercase hex digits and a space each: {0x05, 0xA3}
         * gives "05 a3 ".
         */
        private String bytesToStr (byte[] buffer, int count)
        {
            String s = "";
            for (int i=0;i!=count;i++)
            {
                if ((buffer[i] & 0xF0) == 0) {
                    s += "0";
                    s += HEX.charAt(buffer[i] & 0xF);
                }
                else {
                    s += HEX.charAt((buffer[i]>>4) & 0xF);
                    s += HEX.charAt(buffer[i] & 0xF);
                }

                s += " ";
            }
            return s;
        }

    /**
     * Casts each byte to a char; negative bytes sign-extend into the range 0xFF80-0xFFFF.
     */
    static String byteArrToString(byte[] byteArr)
    {
        char[] charArr = new char[byteArr.length];
        for (int i=0; i<byteArr.length; i++)
        {
            charArr[i] = (char)(byteArr[i]);
        }
        return new String(charArr);
    }

    /**
     * Sets all eight mode buttons to the plain image. mModel is left unchanged.
     */
    public void resetMode() {
        binding.rlModel1.setBackgroundResource(R.mipmap.icon_btn);
        binding.rlModel2.setBackgroundResource(R.mipmap.icon_btn);
        binding.rlModel3.setBackgroundResource(R.mipmap.icon_btn);
        binding.rlModel4.setBackgroundResource(R.mipmap.icon_btn);
        binding.rlModel5.setBackgroundResource(R.mipmap.icon_btn);
        binding.rlModel6.setBackgroundResource(R.mipmap.icon_btn);
        binding.rlModel7.setBackgroundResource(R.mipmap.icon_btn);
        binding.rlModel8.setBackgroundResource(R.mipmap.icon_btn);

    }

    /**
     * Zeros the six digit views. The timer image returns to off only when mLockBtns is clear.
     */
    public void resetTiming() {

        binding.tvHS.setText("0");
        binding.tvHG.setText("0");
        binding.tvMS.setText("0");
        binding.tvMG.setText("0");
        binding.tvSS.setText("0");
        binding.tvSG.setText("0");

        if(!mLockBtns) {
            binding.ivTimer.setBackgroundResource(R.mipmap.timing);
        }
    }

    /**
     * Skipped while a mode tap holds the lock. If the mode has not changed, only mode 0 clears the
     * highlights. Otherwise all are cleared, the reported mode 1-8 is lit, and mModel records it;
     * mode 0 or above 8 lights none.
     */
    public void setupModel() {
        if(mLockUpdateModel){
            return ;
        }
        if (mFunInfo.FunInfo_Mode == mModel) {
            if(mModel == 0){
                resetMode();
            }
            return ;
        }
        resetMode();
        if (mFunInfo.FunInfo_Mode == 1) {
            binding.rlModel1.setBackgroundResource(R.mipmap.btn_pressed);
        } else if (mFunInfo.FunInfo_Mode == 2) {
            binding.rlModel2.setBackgroundResource(R.mipmap.btn_pressed);
        } else if (mFunInfo.FunInfo_Mode == 3) {
            binding.rlModel3.setBackgroundResource(R.mipmap.btn_pressed);
        } else if (mFunInfo.FunInfo_Mode == 4) {
            binding.rlModel4.setBackgroundResource(R.mipmap.btn_pressed);
        } else if (mFunInfo.FunInfo_Mode == 5) {
            binding.rlModel5.setBackgroundResource(R.mipmap.btn_pressed);
        } else if (mFunInfo.FunInfo_Mode == 6) {
            binding.rlModel6.setBackgroundResource(R.mipmap.btn_pressed);
        } else if (mFunInfo.FunInfo_Mode == 7) {
            binding.rlModel7.setBackgroundResource(R.mipmap.btn_pressed);
        } else if (mFunInfo.FunInfo_Mode == 8) {
            binding.rlModel8.setBackgroundResource(R.mipmap.btn_pressed);
        }

        mModel = mFunInfo.FunInfo_Mode;
    }

    private void resetAllTimer(){
    }

    /**
     * The 2 s timer clears mLockUpdateModel when it finishes. After that, received packets may
     * redraw the mode buttons again.
     */
    private void setupModeTimer(){
        long total = 2 * 1000;
        long interval = 2 * 1000;

        modeTimer = new CountDownTimer(total, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick comes at start, so only onFinish ends the lock.
            }

            @Override
            public void onFinish() {
                weakSelf.mLockUpdateModel = false;
            }
        };
        modeTimer.start();
    }

    /**
     * While this 2 s CountDownTimer runs, mLockBtns keeps received packets from redrawing the
     * power and timer buttons, so the image set by the tap stays. onFinish clears the lock, and
     * each call starts a new timer.
     */
    private void setupBtnsTimer(){
        long total = 2 * 1000;
        long interval = 2 * 1000;

        btnsTimer = new CountDownTimer(total, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick comes at start, so only onFinish ends the lock.
            }

            @Override
            public void onFinish() {
                weakSelf.mLockBtns = false;
            }
        };
        btnsTimer.start();
    }

    @Override
    public void onClick(View v) {

        // Three guards in order: a saved device id, a title that does not show unconnected, and
        // power on for every button except power itself.
        if(!checkConnect()){
            Log.d(Tag, "没有找到设备");
            Snackbar.make(binding.getRoot(), getResources().getString(R.string.no_devices_connected), Snackbar.LENGTH_LONG).show();
            return;
        }
        if(binding.tvTitle.getText().equals(getResources().getString(R.string.un_connected))){
            Snackbar.make(binding.getRoot(), getResources().getString(R.string.no_devices_connected), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (!mFunInfo.FunInfo_Open_Flag && v.getId() != R.id.iv_open) {
            Snackbar.make(binding.getRoot(), getResources().getString(R.string.device_has_disconnect), Snackbar.LENGTH_LONG).show();
            return;
        }

        // Each tap that passes the guards restarts the 10 s timeout.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        handler.sendEmptyMessageDelayed(1, 10000);

        switch (v.getId()) {
            case R.id.iv_open:
                buttonOpen();
                break;
            case R.id.iv_shake:

                // Shake taps are ignored while the speed is 0. Otherwise the shake views flip at
                // once and the opposite state is sent.
                if (mFunInfo.FunInfo_Speed == 0) {
                    return;
                }
                isShake = !mFunInfo.FunInfo_Shake_Flag;
                if (isShake) {
                    binding.pbSnake.setVisibility(View.VISIBLE);
                    binding.shake.setVisibility(View.GONE);
                } else {
                    binding.pbSnake.setVisibility(View.GONE);
                    binding.shake.setVisibility(View.VISIBLE);
                }
                buttonShake(isShake);
                break;
            case R.id.iv_timer:
                if (!mFunInfo.FunInfo_Open_Flag) {
                    return;
                }
                // The picker reopens on the last chosen values. While the timer is on, its title
                // shows a cancel prompt, and tapping that title cancels the timer.
                if (selectedOptions != null && selectedOptions.length > 1) {

                    if(mFunInfo.FunInfo_Timing_flag){
                        ((DefaultPickerDialog) optionPicker.dialog()).getTitleView().setText(getResources().getString(R.string.cancel_timing));
                    }else {
                        ((DefaultPickerDialog) optionPicker.dialog()).getTitleView().setText("");
                    }

                    optionPicker.setSelectedWithValues(selectedOptions[0].getValue(), selectedOptions[1].getValue());
                }

                optionPicker.show();
                break;
            case R.id.rl_model1:
                if (!mFunInfo.FunInfo_Open_Flag) {
                    return ;
                }
                // A mode tap picks the mode, locks packet updates for 2 s, lights only this
                // button, moves the bar to the table's first value / 20 (50 gives 2.5) and sends
                // the command.
                mModel = 1;
                mLockUpdateModel = true;
                setupModeTimer();
                binding.rlModel1.setBackgroundResource(R.mipmap.btn_pressed);
                binding.rlModel2.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel3.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel4.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel5.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel6.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel7.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel8.setBackgroundResource(R.mipmap.icon_btn);
                binding.sb.setProgress((WIND_MODEL_NATURAL_MOUNTAIN[0]/20F));
                buttonMountain();
                break;
            case R.id.rl_model2:
                if (!mFunInfo.FunInfo_Open_Flag) {
                    return ;
                }
                mModel = 2;
                mLockUpdateModel = true;
                setupModeTimer();
                binding.rlModel1.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel2.setBackgroundResource(R.mipmap.btn_pressed);
                binding.rlModel3.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel4.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel5.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel6.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel7.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel8.setBackgroundResource(R.mipmap.icon_btn);
                binding.sb.setProgress((WIND_MODEL_NATURAL_VALLEY[0]/20F));
                buttonValley();
                break;
            case R.id.rl_model3:
                if (!mFunInfo.FunInfo_Open_Flag) {
                    return ;
                }
                mModel = 3;
                mLockUpdateModel = true;
                setupModeTimer();
                binding.rlModel1.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel2.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel3.setBackgroundResource(R.mipmap.btn_pressed);
                binding.rlModel4.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel5.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel6.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel7.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel8.setBackgroundResource(R.mipmap.icon_btn);
                binding.sb.setProgress((WIND_MODEL_NATURAL_LAKE[0]/20F));
                buttonLake();
                break;
            case R.id.rl_model4:
                if (!mFunInfo.FunInfo_Open_Flag) {
                    return ;
                }
                mModel = 4;
                mLockUpdateModel = true;
                setupModeTimer();
                binding.rlModel1.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel2.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel3.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel4.setBackgroundResource(R.mipmap.btn_pressed);
                binding.rlModel5.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel6.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel7.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel8.setBackgroundResource(R.mipmap.icon_btn);
                binding.sb.setProgress((WIND_MODEL_NATURAL_SEA[0]/20F));
                buttonSea();
                break;
            case R.id.rl_model5:
                if (!mFunInfo.FunInfo_Open_Flag) {
                    return ;
                }
                mModel = 5;
                mLockUpdateModel = true;
                setupModeTimer();
                binding.rlModel1.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel2.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel3.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel4.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel5.setBackgroundResource(R.mipmap.btn_pressed);
                binding.rlModel6.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel7.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel8.setBackgroundResource(R.mipmap.icon_btn);
                CmdTiming(false, (byte) 0, (byte) 0);
                binding.sb.setProgress((WIND_MODEL_SLEEP_1[0]/20F));
                buttonSleep1();
                break;
            case R.id.rl_model6:
                if (!mFunInfo.FunInfo_Open_Flag) {
                    return ;
                }
                mModel = 6;
                mLockUpdateModel = true;
                setupModeTimer();
                binding.rlModel1.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel2.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel3.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel4.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel5.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel6.setBackgroundResource(R.mipmap.btn_pressed);
                binding.rlModel7.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel8.setBackgroundResource(R.mipmap.icon_btn);
                binding.sb.setProgress((WIND_MODEL_SLEEP_2[0]/20F));
                buttonSleep2();
                break;
            case R.id.rl_model7:
                if (!mFunInfo.FunInfo_Open_Flag) {
                    return ;
                }
                mModel = 7;
                mLockUpdateModel = true;
                setupModeTimer();
                binding.rlModel1.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel2.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel3.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel4.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel5.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel6.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel7.setBackgroundResource(R.mipmap.btn_pressed);
                binding.rlModel8.setBackgroundResource(R.mipmap.icon_btn);
                binding.sb.setProgress((WIND_MODEL_SLEEP_3[0]/20F));
                buttonSleep3();
                break;
            case R.id.rl_model8:
                if (!mFunInfo.FunInfo_Open_Flag) {
                    return ;
                }
                mModel = 8;
                mLockUpdateModel = true;
                setupModeTimer();
                binding.rlModel1.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel2.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel3.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel4.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel5.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel6.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel7.setBackgroundResource(R.mipmap.icon_btn);
                binding.rlModel8.setBackgroundResource(R.mipmap.btn_pressed);

                binding.sb.setProgress((WIND_MODEL_SLEEP_4[0]/20F));
                buttonSleep4();
                break;
            default:
                break;
        }

    }

    /**
     * Calls the listener at once when nothing is denied, or below API 16. Otherwise it requests
     * only the denied permissions with code 100 and leaves the result to
     * onRequestPermissionsResult.
     */
    public void startRequestPermission(List<String> list, IPermissionsListener permissionListener) {
        this.permissionListener = permissionListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            List<String> permissions = new ArrayList<>();
            for (String per : list) {
                int mPermissionLocation = ContextCompat.checkSelfPermission(this, per);
                if (mPermissionLocation == PackageManager.PERMISSION_DENIED) {
                    permissions.add(per);
                }
            }
            if (permissions.size() <= 0) {
                this.permissionListener.permissionsOnSuccess();
            } else {
                String[] permissionArr = new String[permissions.size()];
                permissions.toArray(permissionArr);
                ActivityCompat.requestPermissions(this, permissionArr, 100);
            }
        } else {
            this.permissionListener.permissionsOnSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The listener runs only when every result is granted. After any denial, nothing further
        // happens here.
        if (requestCode == 100) {
            boolean hasPermissionDismiss = false;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
            if (!hasPermissionDismiss) {
                permissionListener.permissionsOnSuccess();
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so its onFinish cannot restart it after the activity is gone.
        countDownTimer.cancel();
        countDownTimer = null;
        unregisterBluetoothReceiver(this);

        removeNotifications();
        super.onDestroy();
    }

    /**
     * Splits seconds into two-digit hours, minutes and seconds. For 3725: min 62, hour 1, mm 2,
     * sec 3725-3600-120 = 5, giving {"01","02","05"}; 75 gives {"00","01","15"}.
     */
    public String[] s2dhms(long s) {
        long min = s / 60;
        long hour = min / 60;
        String[] hms = {"00","00","00"};

        if (s < 60) {
            hms[2] = unitFormat((int) s);
        } else if (min < 60) {
            long sec = s % 60;
            hms[1] = unitFormat((int) min);
            hms[2] = unitFormat((int) sec);
        } else {
            long mm = min % 60;
            long sec = (s - hour * 3600 - mm * 60);
            hms[0] = unitFormat((int) hour);
            hms[1] = unitFormat((int) mm);
            hms[2] = unitFormat((int) sec);
        }

        //'HH:MM:SS'
        return hms;
    }

    /**
     * Pads 0-9 with a leading zero. Other values, negatives included, are written as plain digits.
     */
    private String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }


    @Override
    public void getProgressOnFinally(KBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

    }


    /**
     * Registers on the given context, so unregisterBluetoothReceiver must get the same one.
     */
    public void registerBluetoothReceiver(Context context) {
        // init receiver
        if (mReceive == null) {
            mReceive = new BluetoothStateBroadcastReceive();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        context.registerReceiver(mReceive, intentFilter);
    }

    public void unregisterBluetoothReceiver(Context context) {
        if(mReceive != null){
            context.unregisterReceiver(mReceive);
        }
        mReceive = null;
    }

    /**
     * Only the state change to STATE_OFF acts: it posts message 1, so the screen turns unconnected
     * almost at once. ACL events and the other states do nothing.
     */
    class BluetoothStateBroadcastReceive extends BroadcastReceiver {

        public BluetoothStateBroadcastReceive() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            // 正在打开
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // 打开完毕
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            handler.sendEmptyMessageDelayed(1, 1);
                            break;
                    }
                    break;
            }
        }
    }


    /**
     * Builds the first-run notice. The protocol and privacy strings are found in the dialog text
     * and turned into blue clickable spans that open the web screen. Both strings must occur in
     * the text, since indexOf gives -1 otherwise.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View content = View.inflate(this, R.layout.custom_privacy_view, null);

        String stringProtocol = getString(R.string.protocol);
        String stringPrivacy = getString(R.string.privacy);

        TextView tvDialogContent = content.findViewById(R.id.dialo_content);
        String strContent = tvDialogContent.getText().toString();
        int protocolIndex = strContent.indexOf(stringProtocol);//从0开始算，
        int privacyIndex = strContent.indexOf(stringPrivacy);
        int protocolLength = stringProtocol.length();
        int privacyLength = stringPrivacy.length();
        int protocolindex = protocolIndex + protocolLength;
        int privacyindex = privacyIndex + privacyLength;
        SpannableStringBuilder builder1 = new SpannableStringBuilder(strContent);

        builder1.setSpan(new ClickableSpan() {
            @Override//点击事件
            public void onClick(@NonNull View widget) {
                Log.d("tag","highlight tag");
                showWebActivityWithUrl("http://fan-vendor.example/smartfun/userAgreement.html");
            }

            @Override//highLight
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff568BDA"));
            }
        }, protocolIndex, protocolindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.d("tag","highlight tag2");
                showWebActivityWithUrl("http://fan-vendor.example/smartfun/SmartFun.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff568BDA"));
            }
        }, privacyIndex, privacyindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvDialogContent.setText(builder1);
        tvDialogContent.setMovementMethod(LinkMovementMethod.getInstance());//可触摸
        builder.setView(content);
        TextView btnCancle = content.findViewById(R.id.btn_cancel);
        TextView btnOk = content.findViewById(R.id.btn_agreed);

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // "has-show" is stored as soon as the dialog appears, whichever button closes it.
        mDialog = builder.show();
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("has-show", true);
        edit.commit();

    }

    AlertDialog mDialog;

    /**
     * Closes the notice before opening WebViewActivity with the link under "webUrl".
     */
    private void showWebActivityWithUrl(String urlString) {
        mDialog.dismiss();
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webUrl", urlString);
        startActivity(intent);
    }

    /**
     * The local "ble_ok_notification" comes from onActivityResult after Bluetooth is enabled, and
     * it runs BT_init.
     */
    private void addNotifications(){
        localBroadcastManager = LocalBroadcastManager.getInstance(this);


        IntentFilter filter =new IntentFilter("ble_ok_notification");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("ble_ok_notification")){

                    BT_init();
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    private void removeNotifications(){

        if(localBroadcastManager != null){
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Battery level is the low 7 bits: 0xB8 gives 56.
     */
    private byte getBat(byte bat){
        return (byte)(bat & 0x7F);
    }

    /**
     * Bit 7 is the charging flag: 0xB8 gives true and 0x38 false.
     */
    private boolean getChargingState(byte bat){
        return (bat & 0x80) != 0;
    }


}
