/*
 * A hint strip with two independent banners, one for unread messages and one for a new visitor.
 * Taps do not call back directly. Each of the four clickable parts posts a HintEvent of its own
 * type to the default EventBus, and the subscriber decides what follows. onNewMessage and
 * onNewVisitor reveal the banners, and only closeMessage and closeVisitor hide them.
 */
package com.elrimex.hookup.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.elrimex.hookup.R;
import com.elrimex.hookup.bean.Visitor;
import com.elrimex.hookup.event.HintEvent;
import com.elrimex.hookup.ext.Extension;

import org.greenrobot.eventbus.EventBus;

public class HintView extends RelativeLayout {
    private LinearLayout ll_message, ll_visitor;
    private TextView tv_hint_message;
    private RoundedImageView iv_avatar;

    public HintView(Context context) {
        this(context, null);
    }

    public HintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewInit();
    }

    /*
     * View init.
     */
    @SuppressLint("InflateParams")
    private void viewInit() {
        // Inflated without a parent, so the root's layout attributes are not applied, and addView
        // gives it this layout's default parameters.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_hint, null);
        ll_message = view.findViewById(R.id.ll_message);
        ll_visitor = view.findViewById(R.id.ll_visitor);
        tv_hint_message = view.findViewById(R.id.tv_hint_message);
        iv_avatar = view.findViewById(R.id.iv_avatar);
        // Opening and closing are both only events. Even the close buttons hide nothing until a
        // subscriber calls the close methods.
        ll_message.setOnClickListener(v -> EventBus.getDefault().post(new HintEvent(HintEvent.Type.OPEN_MESSAGE)));
        ll_visitor.setOnClickListener(v -> EventBus.getDefault().post(new HintEvent(HintEvent.Type.OPEN_VISITOR)));
        view.findViewById(R.id.iv_close_message)
                .setOnClickListener(v -> EventBus.getDefault().post(new HintEvent(HintEvent.Type.CLOSE_MESSAGE)));
        view.findViewById(R.id.iv_close_visitor)
                .setOnClickListener(v -> EventBus.getDefault().post(new HintEvent(HintEvent.Type.CLOSE_VISITOR)));
        addView(view);
    }

    /*
     * Close the message layout of hint view.
     */
    public void closeMessage() {
        ll_message.setVisibility(GONE);
    }

    /*
     * Close the visitor layout of hint view.
     */
    public void closeVisitor() {
        ll_visitor.setVisibility(GONE);
    }

    /*
     * Set the message layout of hint view visible when having unread
     * message.
     */
    public void onNewMessage(int count) {
        // A count of zero leaves the banner as it is rather than hiding it. Any other value, such
        // as 3, is formatted into the hint_message string.
        if (count != 0) {
            ll_message.setVisibility(VISIBLE);
            tv_hint_message.setText(getResources().getString(R.string.hint_message, count));
        }
    }

    /*
     * Set the visitor layout of hint view visible when having unread
     * visitor.
     */
    public void onNewVisitor(Visitor visitor) {
        ll_visitor.setVisibility(VISIBLE);
        // visitor must be non-null. The avatar is loaded against a media host read from a system
        // property, which has a built-in default, with ic_holder_avatar passed as the placeholder.
        Extension.setRemoteImage(iv_avatar, visitor.getAvatar(), R.drawable.ic_holder_avatar, false, true,
                System.getProperty("hookup.media.host", "http://www.image-host.example"));
    }
}
