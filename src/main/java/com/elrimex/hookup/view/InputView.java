/*
 * A chat input bar that switches between typing and hold-to-talk recording and can open a panel of
 * image-send buttons. The flags isText and isOpen hold the mode. toggleInputType and
 * toggleInputPanel flip them, and each may call the other so that text mode is active whenever the
 * panel opens. Text changes swap the panel button for a send button. Presses on the record button
 * become start, slide, cancel, invalid or send callbacks on the OnActionListener. While a
 * recording press is held, isLock blocks the type, panel and send buttons.
 */
package com.elrimex.hookup.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrimex.hookup.R;
import com.elrimex.hookup.ext.Extension;

public class InputView extends FrameLayout implements View.OnTouchListener {
    // 控件
    private ImageView iv_type;
    private EditText et_message;
    private TextView bt_record;
    private ImageView iv_panel;
    private ImageView iv_send;
    private LinearLayout ll_panel;

    private ImageView iv_send_image_normal;
    private ImageView iv_send_image_private;
    // 标识符
    private boolean isText = true;
    /**
     * isOpen is true exactly while ll_panel is visible, and toggleInputPanel is the only place
     * that flips it.
     */
    private boolean isOpen = false;
    private boolean isSend = false;
    private boolean isCancel = false;
    /**
     * The Y position and time of the press that started recording. They measure slide distance
     * during the press and hold length on release.
     */
    private float mDownY = 0;
    private long mTime = 0;

    private boolean isLock = false;

    /**
     * Set through setOnActionListener. The send, image and record handlers call it without a null
     * check, so it must be set before the user can interact.
     */
    private OnActionListener mActionListener;

    public InputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewInit();
    }

    public InputView(@NonNull Context context) {
        this(context, null);
    }

    public InputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private void viewInit() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_chat_input, null);

        iv_type = view.findViewById(R.id.iv_type);
        et_message = view.findViewById(R.id.et_message);
        bt_record = view.findViewById(R.id.bt_record);
        iv_panel = view.findViewById(R.id.iv_panel);
        iv_send = view.findViewById(R.id.iv_send);
        ll_panel = view.findViewById(R.id.ll_panel);

        iv_send_image_normal = view.findViewById(R.id.iv_send_image_normal);
        iv_send_image_private = view.findViewById(R.id.iv_send_image_private);

        iv_type.setOnClickListener(v -> {
            if (!isLock) {
                toggleInputType();
            }
        });
        iv_panel.setOnClickListener(v -> {
            if (!isLock) {
                toggleInputPanel(true);
            }
        });
        // Touching the text field while the panel is open closes the panel and brings the keyboard
        // back.
        et_message.setOnFocusChangeListener((v, focused) -> {
            if (focused && isOpen) {
                toggleInputPanel(true);
            }
        });
        et_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including programmatic clears, so clearing the text after a
                // send hides the send button again.
                InputView.this.toggleSend();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        bt_record.setOnTouchListener(this);
        iv_send.setOnClickListener(v -> {
            if (!isLock) {
                mActionListener.onTextSendAction(et_message.getText().toString());
                // Clearing fires onTextChanged, which restores the panel button.
                et_message.setText(null);
            }
        });

        iv_send_image_normal.setOnClickListener(v -> mActionListener.onNormalImageSendAction());
        iv_send_image_private.setOnClickListener(v -> mActionListener.onPrivateImageSendAction());

        addView(view);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView view = (TextView) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Locks the other controls for the whole press. Only ACTION_UP or ACTION_CANCEL
                // clears it.
                isLock = true;
                isCancel = false;
                mDownY = event.getY();
                mTime = System.currentTimeMillis();
                view.setBackgroundResource(R.drawable.bt_cancel_down);
                view.setText(R.string.hint_release_to_send);
                mActionListener.onRecordStartAction();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding up more than 256 pixels from the press point arms cancel. For example,
                // down at y=600 and now at y=300 gives 300, so cancel; y=400 gives 200, so back to
                // send. Every move event fires one of the two slide callbacks, not only the move
                // that crosses the line.
                if (mDownY - event.getY() > 256) {
                    view.setText(R.string.hint_release_to_cancel);
                    isCancel = true;
                    mActionListener.onRecordSlideUpAction();
                    return true;
                } else {
                    view.setText(R.string.hint_release_to_send);
                    isCancel = false;
                    mActionListener.onRecordSlideDownAction();
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
                // A press that the system cancels ends like a release slid up to cancel.
                isCancel = true;
            case MotionEvent.ACTION_UP:
                isLock = false;
                view.setBackgroundResource(R.drawable.bt_cancel);
                view.setText(R.string.hint_hold_to_talk);
                // The length check comes before the cancel check, so any press under one second is
                // reported invalid even if it was slid up or cancelled by the system. For example,
                // a 700 ms hold is invalid, while a 1500 ms hold sends or cancels.
                if (System.currentTimeMillis() - mTime < 1000) {
                    mActionListener.onRecordInvalidAction();
                    return true;
                }
                if (isCancel) {
                    mActionListener.onRecordCancelAction();
                    return true;
                }
                mActionListener.onRecordSendAction();
                return true;
            default:
                // Other actions are not consumed.
                return false;
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        mActionListener = listener;
    }

    public void closePanel() {
        // In text mode with the panel open, close the panel without calling up the keyboard. In
        // text mode with it closed, only hide the keyboard. In voice mode there is nothing to
        // close.
        if (isText && isOpen) {
            toggleInputPanel(false);
        } else {
            if (isText) {
                Extension.hideKeyboard(et_message);
            }
        }
    }

    /*
     * Toggle between text input and voice input.
     */
    private void toggleInputType() {
        if (isOpen) { // If image panel is opened, close it.
            toggleInputPanel(true);
        }
        // Closing the panel first keeps isOpen false in voice mode, so when toggleInputPanel calls
        // back into this method from voice mode, it does not re-enter toggleInputPanel.
        isText = !isText;
        iv_type.setImageResource(isText ? R.drawable.ic_voice : R.drawable.ic_keyboard);
        et_message.setVisibility(isText ? VISIBLE : GONE);
        // Text is cleared on every switch, which also resets the send button through the text
        // watcher.
        et_message.setText(null);
        bt_record.setVisibility(isText ? GONE : VISIBLE);
        if (isText) {
            Extension.showKeyboard(et_message);
        } else {
            Extension.hideKeyboard(et_message);
        }
    }

    /*
     * Toggle whether the image panel show or not, and show keyboard when needed.
     */
    private void toggleInputPanel(boolean showKeyboard) {
        if (!isText) { // If voice input type, switch to text input.
            toggleInputType();
        }
        // When called from voice mode, the call above has already switched to text and shown the
        // keyboard, and opening the panel then hides the keyboard again.
        isOpen = !isOpen;
        iv_panel.setImageResource(isOpen ? R.drawable.ic_close : R.drawable.ic_open);
        ll_panel.setVisibility(isOpen ? VISIBLE : GONE);
        if (isOpen) { // If image panel is about to open, hide the keyboard.
            Extension.hideKeyboard(et_message);
        } else if (showKeyboard) { // If image panel is about to close, show the keyboard.
            Extension.showKeyboard(et_message);
        }
    }

    /*
     * Toggle whether send a message or show the image panel.
     */
    private void toggleSend() {
        // Typing one character gives length 1, which hides the panel button and shows send;
        // deleting it reverses this.
        isSend = et_message.length() != 0;
        iv_panel.setVisibility(isSend ? GONE : VISIBLE);
        iv_send.setVisibility(isSend ? VISIBLE : GONE);
    }

    public interface OnActionListener {
        void onTextSendAction(String message);

        void onRecordInvalidAction();

        void onRecordCancelAction();

        void onRecordSendAction();

        void onRecordStartAction();

        void onRecordSlideUpAction();

        void onRecordSlideDownAction();

        void onNormalImageSendAction();

        void onPrivateImageSendAction();
    }
}
