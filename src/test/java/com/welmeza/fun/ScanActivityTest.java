/*
 * Walks the fan chooser. It opens ScanActivity from the main screen's scan row and feeds
 * advertisement records through Fan.hear. It checks that repeated fans are merged, that the chosen
 * fan is stored under "current_device" and marked connected, and that a fresh launch restores the
 * choice.
 */
package com.welmeza.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import com.welmeza.fun.base.BaseApplication;
import com.welmeza.fun.utils.CacheUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choose the fan. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    @After
    public void tearDown() throws Exception {
        Fan.reset();
    }

    @Test
    public void chooseTheFan() throws Exception {
        Activity main = Fan.launch(true, true);
        main.findViewById(R.id.ll_scan).performClick();
        Activity scan = Fan.start(shadowOf(main).getNextStartedActivity());
        assertTrue(scan instanceof ScanActivity);
        // The first record is heard twice and 0x85 once, so the list holds two entries, not three.
        Fan.hear(Fan.record(5, 0, 0, 0, 0, 0, 0));
        Fan.hear(Fan.record(0x85, 0, 0, 0, 0, 0, 0));
        Fan.hear(Fan.record(5, 0, 0, 0, 0, 0, 0));
        ListView list = scan.findViewById(R.id.lv_devices);
        assertEquals(2, list.getAdapter().getCount());
        // 0x85 is 133, the number passed to fan_id, and it sits at position 1 because it was heard
        // second.
        assertEquals(scan.getString(R.string.fan_id, 133), list.getAdapter().getItem(1));

        list.performItemClick(null, 1, 1);
        assertTrue(scan.isFinishing());
        assertEquals(133, (int) CacheUtils.getObjectData("current_device"));
        // The title turns connected only once a record from the chosen fan arrives, not at the
        // moment of choosing.
        Fan.hear(Fan.record(0x85, 0, 0, 0, 0, 0, 0));
        assertEquals(main.getString(R.string.connected), Fan.text(main, R.id.tv_title));

        // The list marks the connected fan.
        main.findViewById(R.id.ll_scan).performClick();
        scan = Fan.start(shadowOf(main).getNextStartedActivity());
        Fan.hear(Fan.record(0x85, 0, 0, 0, 0, 0, 0));
        list = scan.findViewById(R.id.lv_devices);
        // In this new scan only 133 has been heard, so it is entry 0, with the connected label
        // appended after a space.
        assertEquals(scan.getString(R.string.fan_id, 133) + " " + scan.getString(R.string.connected), list.getAdapter().getItem(0));

        // A new start restores the choice.
        BaseApplication.mDeviceID = 0;
        // With mDeviceID cleared, the choice can only come back from the cached "current_device"
        // value.
        Activity again = Fan.launch(true, true);
        Fan.hear(Fan.record(0x85, 0, 0, 0, 0, 0, 0));
        assertEquals(again.getString(R.string.connected), Fan.text(again, R.id.tv_title));
    }
}
