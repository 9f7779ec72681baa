/*
 * Shows a dialog holding a wheel of strings and reports the chosen index and string, or a cancel,
 * to an optional listener. show builds the dialog, and its onCreate runs initView to look up the
 * wheel, title and buttons and set the wheel's height. Only after the dialog is shown is a
 * SimpleWheelView attached to that wheel with the starting index. Because views are looked up in
 * initView, setWheelViewTitle works only after show.
 */
package com.quavozo.landlord.widget.wheel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavozo.landlord.R;

import java.util.List;

import support.vx.util.DimenUtil;
import support.vx.widget.FreeDialog;

/**
 * 滚轮选择对话框
 */
public class SimpleWheelViewDialog {


    private FreeDialog mDialog;

    private List<String> mList;//当前传入的显示数据

    private WheelView mWheelView;

    private View mOkBtn, mCancelBtn;

    private TextView mDialogTitleText;

    private Context mContext;

    private int mCurrentItem;//当前选中项

    private int mWheelHeight;

    public SimpleWheelViewDialog(Context mContext, List<String> mList, int currentItem) {
        // The default wheel height is 200 dp, converted to pixels.
        this(mContext, mList, currentItem, DimenUtil.dp2px(200.0F));
    }

    public SimpleWheelViewDialog(Context mContext, List<String> mList, int currentItem, int height) {
        this.mContext = mContext;
        this.mList = mList;
        this.mCurrentItem = currentItem;
        this.mWheelHeight = height;
    }

    public void show() {
        mDialog = new FreeDialog(mContext, R.layout.dialog_simple_wheel_view) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                initView();
            }
        };
        // Closing the dialog by touching outside it bypasses both buttons, so the listener is not
        // called.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        // This must follow mDialog.show(), because mWheelView is assigned only when the dialog's
        // onCreate calls initView.
        new SimpleWheelView(mContext, mList, mWheelView, mCurrentItem);
    }

    public void initView() {
        mWheelView = (WheelView) mDialog.findViewByID(R.id.wheelView);
        mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
        // The cast requires the wheel's parent in dialog_simple_wheel_view to be a RelativeLayout;
        // the height is in pixels.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mWheelView.getLayoutParams();
        linearParams.height = mWheelHeight;
        mWheelView.setLayoutParams(linearParams);
        mOkBtn = mDialog.findViewByID(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the index and its string are read from the
                // wheel. For example, index 2 reports mList.get(2).
                mDialog.dismiss();
                if (mOnWheelViewDialogListener != null) {
                    mOnWheelViewDialogListener.onWheelViewOk(mWheelView.getCurrentItem(), mList.get(mWheelView.getCurrentItem()));
                }
            }
        });
        mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mOnWheelViewDialogListener != null) {
                    mOnWheelViewDialogListener.onWheelViewCancel();
                }
            }
        });
    }

    public void setWheelViewTitle(String title) {
        // A null title leaves the layout's existing title text unchanged.
        if (title != null) {
            mDialogTitleText.setText(title);
        }
    }

    private OnWheelViewDialogListener mOnWheelViewDialogListener;

    public void setOnWheelViewDialogListener(OnWheelViewDialogListener listener) {
        this.mOnWheelViewDialogListener = listener;
    }

    public interface OnWheelViewDialogListener {
        public void onWheelViewOk(int index, String value);

        public void onWheelViewCancel();
    }

}
