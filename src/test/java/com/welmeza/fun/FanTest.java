/*
 * Drives the app through Robolectric as fan 5 would. connect stores 5 as the current fan, launches
 * the app with location and Bluetooth on, and plays one status record, so the screen starts
 * connected. Each test then clicks views or plays more records. It reads back the 14 byte frame
 * the app advertises, the screen's texts and backgrounds, or the timer digits. tearDown resets the
 * static state, since one process runs every test. Every checked frame ends with an XOR checksum
 * over its first 13 bytes.
 */
package com.welmeza.fun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import com.welmeza.fun.utils.CacheUtils;
import com.welmeza.fun.widget.KBubbleSeekBar;
import com.welmeza.fun.widget.ProgressView;
import java.util.Arrays;
import org.jaaksi.pickerview.dialog.DefaultPickerDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Status and commands: the test plays fan 5, which the app remembers from an earlier choice. */
@RunWith(RobolectricTestRunner.class)
public class FanTest {
    /**
     * These are bits of the flags byte, in status records and sent frames alike; the mode sits
     * above them, from bit 3.
     */
    static final int ON = 0x01, SHAKE = 0x02, TIMING = 0x04;

    @After
    public void tearDown() throws Exception {
        Fan.reset();
    }

    Activity connect(int flags, int speed) throws Exception {
        // The id is stored before launch, as an earlier choice in ScanActivity would have stored
        // it.
        CacheUtils.saveObjectData("current_device", 5);
        Activity a = Fan.launch(true, true);
        Fan.hear(Fan.record(5, flags, 0, 0, 0, 60, speed));
        return a;
    }

    static void assertChecksum(byte[] frame) {
        // XOR-ing bytes 0 to 12 must give byte 13: for 5, 0x01, 30 followed by zeros, the result
        // is 5 ^ 1 ^ 30 = 26.
        byte x = 0;
        for (int i = 0; i < 13; i++) {
            x ^= frame[i];
        }
        assertEquals(x, frame[13]);
    }

    @Test
    public void statusFollowsTheChosenFan() throws Exception {
        // 1 << 3 puts mode 1 in the mode bits, so rl_model1 must show pressed and rl_model2
        // unpressed.
        Activity a = connect(ON | SHAKE | TIMING | 1 << 3, 60);
        // 0x80 | 60 sets the top bit of the battery byte; iv_bat1 shows while that bit is set and
        // is gone after a record without it.
        Fan.hear(Fan.record(5, ON | SHAKE | TIMING | 1 << 3, 1, 2, 3, 0x80 | 60, 60));
        assertEquals(a.getString(R.string.connected), Fan.text(a, R.id.tv_title));
        assertEquals(R.mipmap.onoff_h, Fan.bg(a, R.id.iv_open));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pb_snake).getVisibility());
        assertEquals(R.mipmap.btn_pressed, Fan.bg(a, R.id.rl_model1));
        assertEquals(R.mipmap.icon_btn, Fan.bg(a, R.id.rl_model2));
        assertEquals(60f, ((ProgressView) a.findViewById(R.id.pv)).getProgress(), 0);
        assertEquals("010203", Fan.digits(a));

        // The battery area is checked only after a 5 s idle, both here and after the next record.
        Fan.idle(5000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_bat).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_bat1).getVisibility());
        Fan.hear(Fan.record(5, ON, 0, 0, 0, 60, 60));
        Fan.idle(5000);
        assertEquals(a.getString(R.string.medium), Fan.text(a, R.id.tv_bat));
        assertEquals(View.GONE, a.findViewById(R.id.iv_bat1).getVisibility());

        // Another fan's record, or a short one, changes nothing.
        Fan.hear(Fan.record(6, 0, 0, 0, 0, 0, 0));
        // Cut to 19 bytes, the record lacks byte 19, where the id is, so it is dropped.
        Fan.hear(Arrays.copyOf(Fan.record(5, 0, 0, 0, 0, 0, 0), 19));
        assertEquals(R.mipmap.onoff_h, Fan.bg(a, R.id.iv_open));

        // Silence for 10 s since the last record resets the screen.
        Fan.idle(10000);
        assertEquals(a.getString(R.string.un_connected), Fan.text(a, R.id.tv_title));
        assertEquals(R.mipmap.onoff, Fan.bg(a, R.id.iv_open));
    }

    @Test
    public void bluetoothOffResetsAtOnce() throws Exception {
        Activity a = connect(ON, 40);
        // This is the system's Bluetooth-off broadcast; the short idle lets the receiver run on
        // the main looper.
        a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Fan.idle(10);
        assertEquals(a.getString(R.string.un_connected), Fan.text(a, R.id.tv_title));
    }

    @Test
    public void powerOnThenOff() throws Exception {
        Activity a = connect(0, 0);
        a.findViewById(R.id.iv_open).performClick();
        byte[] on = Fan.sent();
        // Bytes 0 to 2 hold fan id 5, the ON bit and speed 30, even though the fan reported speed
        // 0.
        assertArrayEquals(new byte[] {5, 0x01, 30}, Arrays.copyOf(on, 3));
        assertChecksum(on);
        assertEquals(1, Fan.advertising());
        // The check uses a real sleep, not Fan.idle; after 2.5 s the single advertisement has
        // ended.
        Thread.sleep(2500);
        assertEquals(0, Fan.advertising());

        a.findViewById(R.id.iv_open).performClick();
        // A second click sends a frame with the ON bit cleared, still with a valid checksum.
        assertEquals(0, Fan.sent()[1] & ON);
        assertChecksum(Fan.sent());
    }

    @Test
    public void powerWithoutAFanShowsSnackbar() throws Exception {
        // Launched without connect, so no fan is remembered or heard.
        Activity a = Fan.launch(true, true);
        a.findViewById(R.id.iv_open).performClick();
        assertEquals(a.getString(R.string.no_devices_connected), Fan.snackbar(a));
        // Nothing was advertised at all, so lastData is still null.
        assertNull(Fan.lastData());
    }

    @Test
    public void shakeToggles() throws Exception {
        Activity a = connect(ON, 40);
        a.findViewById(R.id.iv_shake).performClick();
        // Masking with 0x07 drops the mode bits and keeps the three flags.
        assertEquals(ON | SHAKE, Fan.sent()[1] & 0x07);

        // At speed 0 nothing is sent, and a fan shaking at speed 0 gets a shake-off 2 s later.
        AdvertiseData before = Fan.lastData();
        Fan.hear(Fan.record(5, ON | SHAKE, 0, 0, 0, 60, 0));
        a.findViewById(R.id.iv_shake).performClick();
        // assertSame proves that no new advertisement was made, not just an equal one.
        assertSame(before, Fan.lastData());
        Fan.idle(2000);
        assertEquals(ON, Fan.sent()[1] & 0x07);
    }

    @Test
    public void sliderSendsSpeed() throws Exception {
        Activity a = connect(ON, 40);
        Fan.drag(a, 2.5f);
        // 2.5 of 5 gives speed 50, the slider value times 20, and the dial shows the same speed.
        assertEquals(50, Fan.sent()[2]);
        assertChecksum(Fan.sent());
        assertEquals(50f, ((ProgressView) a.findViewById(R.id.pv)).getProgress(), 0);
        AdvertiseData first = Fan.lastData();
        // After 300 ms the same speed goes out again in a new AdvertiseData object.
        Fan.idle(300);
        assertNotSame(first, Fan.lastData());
        assertEquals(50, Fan.sent()[2]);

        // Records are ignored for 1 s after a release. Powered off, and then disconnected: the
        // slider snaps back to 0.
        Fan.idle(1000);
        Fan.hear(Fan.record(5, 0, 0, 0, 0, 60, 0));
        Fan.drag(a, 2.5f);
        // Dragging while the fan reports all flags clear shows device_has_disconnect and puts the
        // slider back to 0.
        assertEquals(a.getString(R.string.device_has_disconnect), Fan.snackbar(a));
        assertEquals(0, ((KBubbleSeekBar) a.findViewById(R.id.sb)).getProgress());
        // After 10 s without records the connection is dropped, and the message becomes
        // no_devices_connected.
        Fan.idle(10000);
        Fan.drag(a, 2.5f);
        assertEquals(a.getString(R.string.no_devices_connected), Fan.snackbar(a));
        assertEquals(0, ((KBubbleSeekBar) a.findViewById(R.id.sb)).getProgress());
    }

    @Test
    public void windModes() throws Exception {
        Activity a = connect(ON | TIMING, 40);
        int[] ids = {R.id.rl_model1, R.id.rl_model2, R.id.rl_model3, R.id.rl_model4, R.id.rl_model5, R.id.rl_model6, R.id.rl_model7, R.id.rl_model8};
        for (int mode = 1; mode <= 8; mode++) {
            a.findViewById(ids[mode - 1]).performClick();
            byte[] frame = Fan.sent();
            // The mode is read from bits 3 to 7 of byte 1.
            assertEquals(mode, (frame[1] >> 3) & 0x1f);
            assertEquals(R.mipmap.btn_pressed, Fan.bg(a, ids[mode - 1]));
            // ids[mode % 8] is the next button, with 8 wrapping to the first, and it must look
            // unpressed.
            assertEquals(R.mipmap.icon_btn, Fan.bg(a, ids[mode % 8]));
            // The slider moves to the profile's first step (slider value x 20 = speed).
            assertEquals(frame[2], ((KBubbleSeekBar) a.findViewById(R.id.sb)).getProgress() / 5);
            assertChecksum(frame);
        }
        a.findViewById(R.id.rl_model5).performClick();
        // 0x29 is mode 5 shifted to bit 3 (0x28) plus ON, with TIMING clear. Bytes 2 to 10 hold
        // nine speeds, from 90 down to 20, and bytes 11 and 12, the timer, are 0.
        assertArrayEquals(new byte[] {0x29, 90, 80, 70, 60, 50, 40, 30, 30, 20, 0, 0}, Arrays.copyOfRange(Fan.sent(), 1, 13));

        Fan.hear(Fan.record(5, 0, 0, 0, 0, 60, 0));
        a.findViewById(R.id.rl_model1).performClick();
        assertEquals(a.getString(R.string.device_has_disconnect), Fan.snackbar(a));
    }

    @Test
    public void offTimer() throws Exception {
        Activity a = connect(ON, 40);
        // The timer click opens a picker dialog; the hour and minute wheels are found by their
        // child positions in its content view.
        a.findViewById(R.id.iv_timer).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ViewGroup wheels = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        wheels = (ViewGroup) wheels.getChildAt(1);
        NumberPicker hours = (NumberPicker) wheels.getChildAt(0), minutes = (NumberPicker) wheels.getChildAt(1);
        // The hour wheel has nine entries; the last one leaves a single minute entry, while hour 1
        // offers 60.
        assertEquals(9, hours.getDisplayedValues().length);
        // turn calls the private setter with notify true, so the listener rebuilds the minute
        // wheel as a user's scroll would.
        Fan.turn(hours, 8);
        assertEquals(1, minutes.getDisplayedValues().length);
        Fan.turn(hours, 1);
        assertEquals(60, minutes.getDisplayedValues().length);
        Fan.turn(minutes, 30);
        ((ViewGroup) ((ViewGroup) wheels.getParent()).getChildAt(2)).getChildAt(1).performClick();
        // Confirming 1 h 30 min shows 013000 and sends the hours and minutes in bytes 11 and 12,
        // with TIMING set.
        assertEquals("013000", Fan.digits(a));
        assertArrayEquals(new byte[] {1, 30}, Arrays.copyOfRange(Fan.sent(), 11, 13));
        assertEquals(TIMING, Fan.sent()[1] & TIMING);
        // One second later, the display has counted down to 012959.
        Fan.idle(1000);
        assertEquals("012959", Fan.digits(a));

        a.findViewById(R.id.iv_timer).performClick();
        // The second click shows the same dialog object, so d can be cast to DefaultPickerDialog.
        DefaultPickerDialog picker = (DefaultPickerDialog) d;
        assertEquals(a.getString(R.string.cancel_timing), picker.getTitleView().getText().toString());
        // While a timer runs, the title reads cancel_timing; clicking it clears TIMING and zeroes
        // the digits.
        picker.getTitleView().performClick();
        assertEquals(0, Fan.sent()[1] & TIMING);
        assertEquals("000000", Fan.digits(a));
    }
}
