/*
 * Holds a direct reference to each view with an id in the activity_main layout, looked up once in
 * the constructor from the root view. DataBinderMapperImpl creates it for that layout id. The
 * layout declares no variables or observed fields, so every binding hook does nothing. setVariable
 * accepts no variable, hasPendingBindings returns false, and executeBindings and invalidateAll are
 * empty. Callers read the fields and drive the views themselves.
 */
package com.welmeza.fun.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.welmeza.fun.R;
import com.welmeza.fun.widget.KBubbleSeekBar;
import com.welmeza.fun.widget.ProgressView;

/**
 * Stands for the binding that the data binding compiler generates for activity_main: one field a
 * view with an id.
 */
public class ActivityMainBinding extends ViewDataBinding {
    /**
     * Every field is final and set only in the constructor; an id that the layout lacks leaves its
     * field null, since findViewById returns null for it.
     */
    public final View vBar;
    public final TextView tvTitle;
    public final KBubbleSeekBar sb;
    public final ProgressView pv;
    public final TextView tvHS;
    public final TextView tvHG;
    public final TextView tvMS;
    public final TextView tvMG;
    public final TextView tvSS;
    public final TextView tvSG;
    public final TextView tvBat;
    public final RelativeLayout rlBat;
    public final ImageView ivBat;
    public final ImageView ivBat1;
    /**
     * iv_open, iv_shake and iv_timer are TextViews, so code must cast or assign them as TextView,
     * not ImageView; FanTest clicks them and checks their backgrounds.
     */
    public final TextView ivOpen;
    public final TextView ivShake;
    public final TextView ivTimer;
    /**
     * These are the eight mode buttons; FanTest clicks rl_model1 to rl_model8 and expects modes 1
     * to 8 in the sent frame.
     */
    public final RelativeLayout rlModel1;
    public final RelativeLayout rlModel2;
    public final RelativeLayout rlModel3;
    public final RelativeLayout rlModel4;
    public final RelativeLayout rlModel5;
    public final RelativeLayout rlModel6;
    public final RelativeLayout rlModel7;
    public final RelativeLayout rlModel8;
    public final LinearLayout llScan;
    public final ProgressBar pbSnake;
    public final TextView shake;
    public final TextView textBat;
    public final TextView textWork;
    public final TextView textShake;
    public final TextView textModel;
    public final TextView textSpeed;
    public final TextView textTiming;

    public ActivityMainBinding(Object bindingComponent, View root) {
        // The 0 is the count of observed local fields, which matches onFieldChange ignoring every
        // change.
        super(bindingComponent, root, 0);
        vBar = root.findViewById(R.id.v_bar);
        tvTitle = root.findViewById(R.id.tv_title);
        sb = root.findViewById(R.id.sb);
        pv = root.findViewById(R.id.pv);
        // Six one-digit TextViews show the timer as hours, minutes and seconds, two digits each;
        // FanTest reads them in this order, so 1 h 2 min 3 s reads 010203.
        tvHS = root.findViewById(R.id.tv_h_s);
        tvHG = root.findViewById(R.id.tv_h_g);
        tvMS = root.findViewById(R.id.tv_m_s);
        tvMG = root.findViewById(R.id.tv_m_g);
        tvSS = root.findViewById(R.id.tv_s_s);
        tvSG = root.findViewById(R.id.tv_s_g);
        tvBat = root.findViewById(R.id.tv_bat);
        rlBat = root.findViewById(R.id.rl_bat);
        ivBat = root.findViewById(R.id.iv_bat);
        ivBat1 = root.findViewById(R.id.iv_bat1);
        ivOpen = root.findViewById(R.id.iv_open);
        ivShake = root.findViewById(R.id.iv_shake);
        ivTimer = root.findViewById(R.id.iv_timer);
        rlModel1 = root.findViewById(R.id.rl_model1);
        rlModel2 = root.findViewById(R.id.rl_model2);
        rlModel3 = root.findViewById(R.id.rl_model3);
        rlModel4 = root.findViewById(R.id.rl_model4);
        rlModel5 = root.findViewById(R.id.rl_model5);
        rlModel6 = root.findViewById(R.id.rl_model6);
        rlModel7 = root.findViewById(R.id.rl_model7);
        rlModel8 = root.findViewById(R.id.rl_model8);
        llScan = root.findViewById(R.id.ll_scan);
        pbSnake = root.findViewById(R.id.pb_snake);
        shake = root.findViewById(R.id.shake);
        textBat = root.findViewById(R.id.text_bat);
        textWork = root.findViewById(R.id.text_work);
        textShake = root.findViewById(R.id.text_shake);
        textModel = root.findViewById(R.id.text_model);
        textSpeed = root.findViewById(R.id.text_speed);
        textTiming = root.findViewById(R.id.text_timing);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells the caller that the variable is not part of this layout.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
