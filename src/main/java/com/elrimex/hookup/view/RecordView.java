/*
 * A frame holding an image and a hint text. A caller switches it between three recording states
 * with setStatus, and each state sets its own hint string and drawable. Only RECORDING starts an
 * animation. The last status set is kept for getStatus, which returns null before the first call.
 */
package com.elrimex.hookup.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrimex.hookup.R;

public class RecordView extends FrameLayout {

    private Status mStatus;

    private ImageView iv_anim;
    private TextView tv_hint;

    public RecordView(@NonNull Context context) {
        this(context, null);
    }

    public RecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewInit();
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * A null status throws a NullPointerException at the switch, after mStatus has already been
     * set to null.
     */
    public void setStatus(Status status) {
        mStatus = status;
        switch (mStatus) {
            case RECORDING:
                tv_hint.setText(R.string.hint_release_to_send);
                iv_anim.setImageResource(R.drawable.ui_record_anim);
                ((AnimationDrawable) iv_anim.getDrawable()).start();
                break;
            case CANCEL:
                tv_hint.setText(R.string.hint_release_to_cancel);
                iv_anim.setImageResource(R.drawable.ui_record_cancel);
                break;
            case SHORT:
                tv_hint.setText(R.string.hint_message_too_short);
                iv_anim.setImageResource(R.drawable.ui_record_short);
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void viewInit() {
        // Because there is no parent at inflation, the layout's root layout_* attributes are
        // ignored, and addView gives the child default frame layout params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_record, null);

        iv_anim = view.findViewById(R.id.iv_anim);
        tv_hint = view.findViewById(R.id.tv_hint);

        addView(view);
    }

    public enum Status {
        RECORDING, CANCEL, SHORT
    }
}
