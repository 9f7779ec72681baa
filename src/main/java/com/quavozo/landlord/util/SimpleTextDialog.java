/*
 * A two-button message dialog that fills in the title and message it was built with and passes OK
 * taps to the caller's listener.
 */
package com.quavozo.landlord.util;

import android.content.Context;
import android.view.View;

/**
 * 提示对话框: 显示标题和一段文字, 取消按钮关闭对话框, 确定按钮交给 okListener
 * (对话框不自己关闭, 由 okListener 决定)。okListener 是 OnConfirmClickListener 时还会收到 onConfirm。
 */
public class SimpleTextDialog extends SimpleDialog {

    private final String mTitle;
    private final String mMessage;
    private final View.OnClickListener mOkListener;

    /**
     * The texts are kept in fields rather than applied here because the TextViews only exist once
     * SimpleDialog.onCreate has looked them up.
     */
    public SimpleTextDialog(Context context, String title, String message, View.OnClickListener okListener) {
        super(context);
        mTitle = title;
        mMessage = message;
        mOkListener = okListener;
    }

    @Override
    protected void onCreate() {
        title.setText(mTitle);
        content.setText(mMessage);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null okListener the OK button does nothing, and the dialog stays open
                // until Cancel is pressed.
                if (mOkListener != null) {
                    mOkListener.onClick(v);
                    // onConfirm runs after onClick and receives this dialog, so a confirm listener
                    // can dismiss it.
                    if (mOkListener instanceof OnConfirmClickListener) {
                        ((OnConfirmClickListener) mOkListener).onConfirm(SimpleTextDialog.this);
                    }
                }
            }
        });
    }

    public interface OnConfirmClickListener extends View.OnClickListener {
        void onConfirm(SimpleTextDialog dialog);
    }
}
