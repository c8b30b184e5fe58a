/*
 * A settings-style row that inflates a layout with an icon, a name label, a value label and a
 * trailing arrow, and takes its starting icon, texts and visibility from XML attributes. Every
 * public setter returns the same instance so calls can be chained. The value label also shows
 * placeholders: an empty value is displayed as the "unfilled" text in its own color, and getValue
 * turns that text and the VIP-only text back into null.
 */
package com.elrimex.hookup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrimex.hookup.R;

public class MenuItem extends RelativeLayout {

    private ImageView iv_icon, iv_next;
    private TextView tv_name, tv_value;

    public MenuItem(Context context) {
        this(context, null);
    }

    public MenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewInit(context, attrs, defStyleAttr);
    }

    public MenuItem setIcon(@DrawableRes int resId) {
        iv_icon.setImageResource(resId);
        return this;
    }

    public MenuItem setName(@StringRes int resId) {
        tv_name.setText(resId);
        return this;
    }

    /**
     * Compares the displayed text with both placeholder strings, so a real value whose text equals
     * either placeholder is also reported as null.
     */
    public String getValue() {
        String value = tv_value.getText().toString();
        if (value.equals(getContext().getString(R.string.text_unfilled))
                || value.equals(getContext().getString(R.string.text_vip_only))) {
            return null;
        }
        return value;
    }

    /**
     * Null or "" recurses once with the unfilled string, which then takes the else branch and gets
     * the primary color. The VIP-only string gets accent, and any other text gets text_light.
     */
    public MenuItem setValue(String value) {
        if (value == null || value.equals("")) {
            setValue(getContext().getString(R.string.text_unfilled));
        } else {
            int defaultColor = getResources().getColor(R.color.text_light);
            int color;
            if (value.equals(getContext().getString(R.string.text_unfilled))) {
                color = getContext().getResources().getColor(R.color.primary);
            } else if (value.equals(getContext().getString(R.string.text_vip_only))) {
                color = getContext().getResources().getColor(R.color.accent);
            } else {
                color = getContext().getResources().getColor(R.color.text_light);
            }
            tv_value.setText(value);
            tv_value.setTextColor(color);
        }

        return this;
    }

    public MenuItem showValue(boolean show) {
        tv_value.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public MenuItem showNext(boolean show) {
        iv_next.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    private void viewInit(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflated with attachToRoot false so the row's views can be set up first and then
        // attached by the addView at the end.
        View view = LayoutInflater.from(context).inflate(R.layout.view_menu_item, this, false);

        iv_icon = view.findViewById(R.id.iv_icon);
        tv_name = view.findViewById(R.id.tv_name);
        tv_value = view.findViewById(R.id.tv_value);
        iv_next = view.findViewById(R.id.iv_next);

        // Defaults: icon ic_image_normal, showValue false, showNext true. A missing name or value
        // comes back null, and a null value goes through setValue, so the unfilled placeholder is
        // shown.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuItem, defStyleAttr, 0);
        int icon = ta.getResourceId(R.styleable.MenuItem_icon, R.drawable.ic_image_normal);
        String name = ta.getString(R.styleable.MenuItem_name);
        String value = ta.getString(R.styleable.MenuItem_value);
        boolean showValue = ta.getBoolean(R.styleable.MenuItem_showValue, false);
        boolean showNext = ta.getBoolean(R.styleable.MenuItem_showNext, true);
        // Every attribute is read before recycle, because a TypedArray must not be used after it
        // is recycled.
        ta.recycle();

        iv_icon.setImageResource(icon);
        tv_name.setText(name);
        setValue(value);
        tv_value.setVisibility(showValue ? VISIBLE : GONE);
        iv_next.setVisibility(showNext ? VISIBLE : GONE);
        addView(view);
    }
}
