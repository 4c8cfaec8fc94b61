package com.welmeza.fun;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.welmeza.fun.base.BaseApplication;
import com.welmeza.fun.utils.CacheUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the fan for the tests and the start class, and reads the screen. */
final class Fan {
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Starts the manifest's launcher activity, after granting location and switching Bluetooth on if asked. */
    static Activity launch(boolean location, boolean bluetooth) throws Exception {
        if (location) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        shadowOf(adapter()).setEnabled(bluetooth);
        shadowOf(adapter()).setIsMultipleAdvertisementSupported(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return start(launcher());
    }

    /** The intent that starts the manifest's MAIN/LAUNCHER activity. */
    static Intent launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        return main.setClassName(RuntimeEnvironment.getApplication(), name);
    }

    /** Starts the activity that the intent names, as the system would. */
    static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        destroy(false);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().visible();
        started.add(c);
        idle(0);
        return c.get();
    }

    /** Destroys the started activities that have finished, or all of them, as the system would. */
    private static void destroy(boolean all) {
        for (Iterator<ActivityController<? extends Activity>> it = started.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (all || c.get().isFinishing()) {
                c.pause().stop().destroy();
                it.remove();
            }
        }
    }

    /**
     * Ends the activities a test started and clears the app's static state, which Robolectric
     * keeps from one test to the next (one process, as on a phone).
     */
    static void reset() throws Exception {
        destroy(true);
        BaseApplication.mDeviceID = 0;
        BaseApplication.listData.clear();
        Field sp = CacheUtils.class.getDeclaredField("mSp");
        sp.setAccessible(true);
        sp.set(null, null);
    }

    /** A scan record whose bytes 11 to 19 are the fan's status: flags, h, m, s, battery, speed, id. */
    static byte[] record(int id, int flags, int h, int m, int s, int battery, int speed) {
        byte[] r = new byte[31];
        byte[] status = {0, (byte) flags, (byte) h, (byte) m, (byte) s, (byte) battery, (byte) speed, 0, (byte) id};
        System.arraycopy(status, 0, r, 11, 9);
        return r;
    }

    /** Hands the record to every LE scan callback registered with the adapter. */
    static void hear(byte[] record) {
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter()).getLeScanCallbacks()) {
            cb.onLeScan(adapter().getRemoteDevice("11:22:33:44:55:66"), -40, record);
        }
        idle(0);
    }

    /** The 14 byte command frame last advertised, taken from the 0xFFF0 data after its 3 header and 4 address bytes. */
    static byte[] sent() {
        return Arrays.copyOfRange(lastData().getManufacturerSpecificData().get(0xFFF0), 7, 21);
    }

    /** What the app advertised last, or null. */
    static AdvertiseData lastData() {
        return shadowOf(adapter().getBluetoothLeAdvertiser()).getLastAdvertisingData();
    }

    static int advertising() {
        return shadowOf(adapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String digits(Activity a) {
        int[] ids = {R.id.tv_h_s, R.id.tv_h_g, R.id.tv_m_s, R.id.tv_m_g, R.id.tv_s_s, R.id.tv_s_g};
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(text(a, id));
        }
        return sb.toString();
    }

    /** The text of the Snackbar showing, or null. */
    static String snackbar(Activity a) {
        idle(0);
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** The resource the view's background was made from. */
    static int bg(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Drags the slider to the value (0 to 5) and lets go, as a finger would. */
    static void drag(Activity a, float value) {
        View sb = a.findViewById(R.id.sb);
        float x = sb.getPaddingLeft() + (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight()) * value / 5;
        sb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, sb.getHeight() / 2f, 0));
        sb.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, sb.getHeight() / 2f, 0));
        idle(0);
    }

    /** Turns a picker wheel to the index as a user's scroll would, telling its listener. */
    static void turn(NumberPicker wheel, int index) throws Exception {
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(wheel, index, true);
    }

    static File save(View root, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    static String tree(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        }
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append(v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE").append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(tree(((ViewGroup) v).getChildAt(i), indent + "  "));
            }
        }
        return sb.toString();
    }
}
