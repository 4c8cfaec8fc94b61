/*
 * Checks the main screen's disconnected start and the Bluetooth start-up order: first the
 * fine-location permission request, then a request to enable Bluetooth, then an LE scan. It also
 * checks that granted permission with Bluetooth on scans at once, that a device lacking the LE
 * feature finishes the activity, and that a refused permission starts no scan. Scans are counted
 * through the shadow adapter's LE scan callbacks.
 */
package com.welmeza.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import com.welmeza.fun.widget.KBubbleSeekBar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start, and Bluetooth start-up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() throws Exception {
        Fan.reset();
    }

    @Test
    public void startsDisconnected() throws Exception {
        Activity a = Fan.launch(false, false);
        assertTrue(a instanceof Main1Activity);
        assertEquals(a.getString(R.string.un_connected), Fan.text(a, R.id.tv_title));
        assertEquals(0, ((KBubbleSeekBar) a.findViewById(R.id.sb)).getProgress());
        // Six zero digits are the readout before any fan data arrives.
        assertEquals("000000", Fan.digits(a));
        // The battery views are INVISIBLE, not GONE, so they keep their layout space.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_bat).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_bat).getVisibility());
    }

    @Test
    public void permissionThenEnableRequestThenScan() throws Exception {
        Activity a = Fan.launch(false, false);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Before the permission is answered, no scan may be running.
        assertTrue(shadowOf(Fan.adapter()).getLeScanCallbacks().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered with request code 100 and a granted permission, after the
        // permission is really granted on the application.
        a.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        // With the adapter still off, the granted permission leads to a startActivityForResult
        // asking the user to enable Bluetooth.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // The adapter must be enabled before RESULT_OK arrives. Idling then runs the tasks that
        // register exactly one scan callback.
        shadowOf(Fan.adapter()).setEnabled(true);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
        Fan.idle(0);
        assertEquals(1, shadowOf(Fan.adapter()).getLeScanCallbacks().size());
    }

    @Test
    public void grantedWithBluetoothOnScansAtLaunch() throws Exception {
        Fan.launch(true, true);
        assertEquals(1, shadowOf(Fan.adapter()).getLeScanCallbacks().size());
    }

    @Test
    public void noLeFeatureEndsTheActivity() throws Exception {
        // Only the permission is granted here. Started bare from the launcher intent, the activity
        // must finish at once because the LE feature is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(Fan.start(Fan.launcher()).isFinishing());
    }

    @Test
    public void refusedPermissionStartsNothing() throws Exception {
        Activity a = Fan.launch(false, true);
        // A denied result, even with idling afterwards, leaves no scan callback registered.
        a.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        Fan.idle(0);
        assertTrue(shadowOf(Fan.adapter()).getLeScanCallbacks().isEmpty());
    }
}
