/*
 * Builds a centered dialog around a data-binding layout, with custom style and animation, that
 * touches outside do not cancel.
 */
package com.welmeza.fun.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;

import androidx.databinding.ViewDataBinding;

import com.welmeza.fun.R;
import com.welmeza.fun.base.BaseApplication;
import com.welmeza.fun.base.Constants;

public class DialogUtils {
    public static Dialog getTipsDialog(Activity activity, ViewDataBinding binding) {
        Dialog mDialog = new Dialog(activity, R.style.float_base);
        mDialog.setContentView(binding.getRoot());
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        window.getAttributes().windowAnimations = R.style.dialogconm;
        // Width is Constants.DISPLAYW minus 50 dp in pixels.
        window.getAttributes().width = Constants.DISPLAYW - dip2px(50);
        window.setGravity(Gravity.CENTER_VERTICAL);
        return mDialog;
    }

    private static int dip2px(int dipValue) {
        float scale = BaseApplication.instance.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. density 2.75: 50 × 2.75 + 0.5 = 138.
        return (int) (dipValue * scale + 0.5f);
    }
}
