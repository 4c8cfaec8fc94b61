/*
 * Checks the utility classes one by one: the tips dialog's window setup, round trips through the
 * "FUN" shared preferences and the object cache, the restart and stop rules of CustomTimer on
 * Robolectric's clock driven by Fan.idle, and the colour mix of LinearGradientUtil.
 */
package com.welmeza.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import androidx.databinding.DataBindingUtil;
import com.welmeza.fun.base.Constants;
import com.welmeza.fun.databinding.ActivityMainBinding;
import com.welmeza.fun.utils.CacheUtils;
import com.welmeza.fun.utils.CustomTimer;
import com.welmeza.fun.utils.DialogUtils;
import com.welmeza.fun.utils.LinearGradientUtil;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The utilities. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @After
    public void tearDown() throws Exception {
        Fan.reset();
    }

    @Test
    public void tipsDialog() throws Exception {
        Activity a = Fan.launch(false, false);
        ActivityMainBinding binding = DataBindingUtil.inflate(a.getLayoutInflater(), R.layout.activity_main, null, false);
        Dialog d = DialogUtils.getTipsDialog(a, binding);
        // assertSame shows the dialog reuses the binding's own title view rather than inflating
        // another one.
        assertSame(binding.tvTitle, d.findViewById(R.id.tv_title));
        assertFalse(shadowOf(d).isCancelableOnTouchOutside());
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        assertEquals(Gravity.CENTER_VERTICAL, lp.gravity);
        assertEquals(R.style.dialogconm, lp.windowAnimations);
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, Constants.DISPLAYW);
        // The width is the screen width less 50 dp, rounded. For example, 720 px at density 2
        // gives 720 - 100 = 620.
        assertEquals(Constants.DISPLAYW - Math.round(50 * a.getResources().getDisplayMetrics().density), lp.width);
    }

    @Test
    public void cacheRoundTrips() {
        Context c = RuntimeEnvironment.getApplication();
        CacheUtils.setString(c, "s", "v");
        // Values land in the preferences file "FUN", opened in mode 0 (private).
        assertEquals("v", c.getSharedPreferences("FUN", 0).getString("s", null));
        // Writing null removes the key, so the getter falls back to its default "d".
        CacheUtils.setString(c, "s", null);
        assertFalse(c.getSharedPreferences("FUN", 0).contains("s"));
        assertEquals("d", CacheUtils.getString(c, "s", "d"));
        CacheUtils.setBoolean(c, "b", true);
        assertTrue(CacheUtils.getBoolean(c, "b"));
        CacheUtils.setInt(c, "i", 7);
        assertEquals(7, CacheUtils.getInt(c, "i"));
        // 1L << 40 is beyond int range, so this proves the value is stored as a long without
        // truncation.
        CacheUtils.setLong(c, "l", 1L << 40);
        assertEquals(1L << 40, CacheUtils.getLong(c, "l"));
        ArrayList<String> list = new ArrayList<>();
        list.add("x");
        assertTrue(CacheUtils.saveObjectData("o", list));
        assertEquals(list, CacheUtils.getObjectData("o"));
        // Saving null clears the object, and reading it back gives null.
        CacheUtils.saveObjectData("o", null);
        assertNull(CacheUtils.getObjectData("o"));
    }

    @Test
    public void customTimer() {
        int[] runs = new int[3];
        // The clock is counted from 0 ms. startTimer(false) at 600 ms keeps the pending run, which
        // fires at 1000. A call with true at 1600 restarts the countdown, so nothing fires at 2000
        // and the second run comes at 2600. A one-shot timer never fires again after that.
        CustomTimer once = new CustomTimer(1000, false);
        once.callBack = t -> runs[0]++;
        once.startTimer(false);
        Fan.idle(600);
        once.startTimer(false);
        Fan.idle(400);
        assertEquals(1, runs[0]);
        once.startTimer(false);
        Fan.idle(600);
        once.startTimer(true);
        Fan.idle(400);
        assertEquals(1, runs[0]);
        Fan.idle(600);
        assertEquals(2, runs[0]);
        Fan.idle(3000);
        assertEquals(2, runs[0]);

        // Runs fire at 1000, 2000 and 3000 ms, which makes three. After stopTimer, 3000 more ms
        // bring no run.
        CustomTimer repeating = new CustomTimer(1000, true);
        repeating.callBack = t -> runs[1]++;
        repeating.startTimer(false);
        Fan.idle(1000);
        // Started again after a run, it keeps the pending run: still one run an interval.
        repeating.startTimer(false);
        Fan.idle(2000);
        assertEquals(3, runs[1]);
        repeating.stopTimer();
        Fan.idle(3000);
        assertEquals(3, runs[1]);

        // Stopped from its own callback, it runs no more.
        CustomTimer selfStopping = new CustomTimer(1000, true);
        // stopTimer called inside the callback cancels the next repetition, so 3000 ms give a
        // single run.
        selfStopping.callBack = t -> {
            runs[2]++;
            t.stopTimer();
        };
        selfStopping.startTimer(false);
        Fan.idle(3000);
        assertEquals(1, runs[2]);
    }

    @Test
    public void gradient() {
        LinearGradientUtil g = new LinearGradientUtil(Color.argb(0, 0, 10, 20), Color.rgb(255, 30, 40));
        // The start colour has alpha 0, yet both ends come back opaque, so getColor ignores alpha
        // and returns full opacity.
        assertEquals(Color.rgb(0, 10, 20), g.getColor(0));
        assertEquals(Color.rgb(255, 30, 40), g.getColor(1));
        // The midpoint mixes each channel linearly. Red is (0 + 255) / 2 = 127.5, which comes out
        // as 128; green is 20 and blue is 30.
        assertEquals(Color.rgb(128, 20, 30), g.getColor(0.5f));
    }
}
