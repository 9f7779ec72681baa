/*
 * Shows an error message built from a string resource filled with a numeric error code, plus one
 * button that closes the dialog. ERROR_CODE_UPGRADE_ERROR is the only code defined here.
 */
package com.quavozo.landlord;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import support.vx.widget.FreeDialog;

public class CoreUnkownAppErrorDialog extends FreeDialog {

    public static final int ERROR_CODE_UPGRADE_ERROR = 1;

    private int mErrorCode;

    public CoreUnkownAppErrorDialog(Context context, int errorCode) {
        super(context, R.layout.core_unkown_app_error_dialog);
        mErrorCode = errorCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView errText = (TextView) findViewByID(R.id.coreErrorText);
        // mErrorCode fills the resource's format argument, so ERROR_CODE_UPGRADE_ERROR puts 1 in
        // the message.
        errText.setText(getContext().getResources().getString(R.string.core_unkown_app_error, mErrorCode));

        findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
