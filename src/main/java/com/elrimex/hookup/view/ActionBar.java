/*
 * A custom bar view that inflates its own layout once in the constructor and offers setters for
 * the title, the start and end icons with their click listeners, and the background. Every setter
 * returns this, so calls can be chained. reset() clears the title, both images and both listeners
 * and hides both icons, so a screen can set up the bar again from a blank state.
 */
package com.elrimex.hookup.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrimex.hookup.R;

public class ActionBar extends RelativeLayout {
    /**
     * The inflated child views. viewInit assigns them before any setter can run, because every
     * constructor passes through the three-argument one.
     */
    private FrameLayout fl_root;
    private ImageView iv_start;
    private ImageView iv_end;
    private TextView tv_title;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewInit(context);
    }

    /*
     * Set the transparent mode.
     */
    public ActionBar setTransparent(boolean enable) {
        // Only the inner root's background changes: true gives the system transparent color and
        // false restores the app's primary color.
        fl_root.setBackgroundResource(enable ? android.R.color.transparent : R.color.primary);
        return this;
    }

    /*
     * Set the title text.
     */
    public ActionBar setTitle(@StringRes int res) {
        tv_title.setText(res);
        return this;
    }

    /*
     * Set the title text.
     */
    public ActionBar setTitle(String title) {
        tv_title.setText(title);
        return this;
    }

    /*
     * Set the start resource icon.
     */
    public ActionBar setIconStart(@DrawableRes int res) {
        iv_start.setImageResource(res);
        // Setting an image is what reveals an icon, since reset() leaves both icons GONE.
        iv_start.setVisibility(VISIBLE);
        return this;
    }

    /*
     * Set a click action to the start icon.
     */
    public ActionBar setIconStartAction(View.OnClickListener listener) {
        iv_start.setOnClickListener(listener);
        return this;
    }

    /*
     * Set the end resource icon.
     */
    public ActionBar setIconEnd(@DrawableRes int res) {
        iv_end.setImageResource(res);
        iv_end.setVisibility(VISIBLE);
        return this;
    }

    /*
     * Set a click action to the end icon.
     */
    public ActionBar setIconEndAction(View.OnClickListener listener) {
        iv_end.setOnClickListener(listener);
        return this;
    }

    /*
     * Reset the ActionBar.
     */
    public ActionBar reset() {
        // Clearing the listeners means a hidden icon keeps no old action, and the title becomes
        // empty text.
        tv_title.setText(null);
        iv_start.setImageDrawable(null);
        iv_start.setOnClickListener(null);
        iv_start.setVisibility(GONE);
        iv_end.setImageDrawable(null);
        iv_end.setOnClickListener(null);
        iv_end.setVisibility(GONE);
        return this;
    }

    private void viewInit(Context context) {
        // The layout is inflated with this as parent so that the root's layout attributes are
        // resolved, but it is not attached there, so the addView below adds it exactly once.
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_bar, this, false);
        fl_root = view.findViewById(R.id.fl_root);
        iv_start = view.findViewById(R.id.iv_start);
        iv_end = view.findViewById(R.id.iv_end);
        tv_title = view.findViewById(R.id.tv_title);
        addView(view);
    }
}
