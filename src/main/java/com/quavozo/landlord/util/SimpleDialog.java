/*
 * A FreeDialog on the simple_dialog layout that exposes its title, message and two buttons as
 * public fields for subclasses. The fields stay null until onCreate(Bundle) runs, so code that
 * runs before the dialog is created must not touch them.
 */
package com.quavozo.landlord.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.landlord.R;

import support.vx.widget.FreeDialog;

/**
 * 简单对话框: 标题、内容、取消和确定按钮
 * <p/>
 * 子类在 onCreate() 里设置文字和按钮的点击事件, 控件在 onCreate() 调用前已取得。
 */
public class SimpleDialog extends FreeDialog {

    public TextView title;
    public TextView content;
    public View btnCancel;
    public TextView btnCancelText;
    public View btnOk;
    public TextView btnOkText;

    public SimpleDialog(Context context) {
        super(context, R.layout.simple_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = (TextView) findViewByID(R.id.title);
        content = (TextView) findViewByID(R.id.content);
        btnCancel = findViewByID(R.id.btnCancel);
        btnCancelText = (TextView) findViewByID(R.id.btnCancelText);
        btnOk = findViewByID(R.id.btnOk);
        btnOkText = (TextView) findViewByID(R.id.btnOkText);
        // The hook is called last, after all six lookups, so a subclass override can rely on every
        // field being set.
        onCreate();
    }

    /**
     * 控件取得之后调用, 子类在这里设置内容
     */
    protected void onCreate() {
    }
}
