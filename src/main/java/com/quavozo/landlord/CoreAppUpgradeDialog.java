/*
 * Shows an upgrade prompt whose title names the new version, above a description. Pressing OK
 * downloads the APK from the given URL and installs it, with status written on the button's label.
 * Each press builds a new AppUpgrade worker that holds the dialog and views only weakly and can
 * download just once. Static tokens let a newer download or install replace an older one: the
 * Available handed to the older job reports false once its token is replaced or the dialog stops
 * showing. A failed download rewires OK for a fresh attempt; a failed install retries only the
 * install step.
 */
package com.quavozo.landlord;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavozo.landlord.api.impl.entity.AppUpgradeInfo;

import java.io.File;
import java.lang.ref.WeakReference;

import support.vx.app.ext.ApkManagerData;
import support.vx.app.ext.SimpleFileDownloadData;
import support.vx.lang.Available;
import support.vx.widget.FreeDialog;

/**
 * <p>
 * <b>应用升级</b><br>
 * <p>
 */

public class CoreAppUpgradeDialog extends FreeDialog {

    private String mTitle;
    private String mContent;
    private String mUrl;

    public CoreAppUpgradeDialog(Context context, AppUpgradeInfo upgradeInfo) {
        super(context, R.layout.core_app_upgrade_dialog);

        // With both off, back presses and outside taps do not close the dialog; the OK button is
        // the only control wired here.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // versionName fills the format argument of the title resource.
        mTitle = context.getResources().getString(R.string.core_app_upgrade_dialog_title, upgradeInfo.versionName);
        mContent = upgradeInfo.description;
        mUrl = upgradeInfo.downUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView title = (TextView) findViewByID(R.id.title);
        title.setText(mTitle);

        TextView content = (TextView) findViewByID(R.id.content);
        content.setText(mContent);

        final FrameLayout btnOk = (FrameLayout) findViewByID(R.id.btnOk);
        // The label is looked up inside btnOk; AppUpgrade later writes progress and status text
        // into it.
        final TextView btnOkText = (TextView) findViewByID(btnOk, R.id.btnOkText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new AppUpgrade on every click, because download throws if the same instance
                // runs twice; download also makes the button unclickable until a failure enables
                // it again.
                new AppUpgrade(CoreAppUpgradeDialog.this, btnOk, btnOkText).download(mUrl);
            }
        });
    }

    /**
     * Installs the same listener as onCreate; onException calls it so the next click starts a
     * fresh AppUpgrade.
     */
    private void reset() {
        final FrameLayout btnOk = (FrameLayout) findViewByID(R.id.btnOk);
        final TextView btnOkText = (TextView) findViewByID(btnOk, R.id.btnOkText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppUpgrade(CoreAppUpgradeDialog.this, btnOk, btnOkText).download(mUrl);
            }
        });
    }

    private static class AppUpgrade implements Available, SimpleFileDownloadData.SimpleDownloaderCallback, ApkManagerData.InstallApkCallback {
        /**
         * Static, so the tokens are shared by every AppUpgrade: only the latest job's token
         * matches, and older jobs' Available checks return false.
         */
        private static Object mDownloadAvailable;
        private static Object mInstallApkAvailable;
        private SimpleFileDownloadData.SimpleDownloader mDownloader;
        /**
         * Weak references leave the dialog and views collectable once they are gone, so each
         * getter may return null.
         */
        private WeakReference<CoreAppUpgradeDialog> mDialog;
        private WeakReference<View> mBtnOk;
        private WeakReference<TextView> mBtnOkText;
        /**
         * Set by the first download call; a second call on the same instance throws.
         */
        private boolean mHasExecute;

        public AppUpgrade(CoreAppUpgradeDialog dialog, View btnOk, TextView btnOkText) {
            mDialog = new WeakReference<CoreAppUpgradeDialog>(dialog);
            mBtnOk = new WeakReference<View>(btnOk);
            mBtnOkText = new WeakReference<TextView>(btnOkText);
        }

        private void download(String url) {
            if (mHasExecute) {
                throw new IllegalAccessError("AppUpgrade只能执行一次");
            }
            mHasExecute = true;
            getBtnOk().setClickable(false);

            // A fresh object per download, compared by identity with ==, marks this run as the
            // current one.
            final Object downloadAvaObject = new Object();
            mDownloadAvailable = downloadAvaObject;
            Available available = new Available() {
                @Override
                public boolean isAvailable() {
                    return AppUpgrade.this.isAvailable() && mDownloadAvailable == downloadAvaObject;
                }
            };

            // Precondition: MainData.getInstance returns a MainData, or this cast throws.
            MainData data = (MainData) MainData.getInstance();
            SimpleFileDownloadData.SimpleDownloader downloader = data.getSimpleFileDownloadData().newSimpleDownloader(url, available);

            // This worker receives the progress, exception and success callbacks.
            downloader.execute(this);
        }

        private CoreAppUpgradeDialog getDialog() {
            return mDialog.get();
        }

        private View getBtnOk() {
            return mBtnOk.get();
        }

        private TextView getBtnOkText() {
            return mBtnOkText.get();
        }

        @Override
        public boolean isAvailable() {
            CoreAppUpgradeDialog dialog = getDialog();
            return dialog != null && dialog.isShowing();
        }

        @Override
        public void onProgress(SimpleFileDownloadData.SimpleDownloader downloader, long current, long total) {
            TextView textView = getBtnOkText();
            if (textView == null) {
                return;
            }

            // Example: current 0 shows the downloading text; current 2048 with total 0 shows
            // 2048/--; current 2048 with total 4096 shows 2048/4096.
            if (current <= 0) {
                textView.setText("正在下载");
            } else {
                String currentText = "--";
                if (current > 0) {
                    currentText = String.valueOf(current);
                }

                String totalText = "--";
                if (total > 0) {
                    totalText = String.valueOf(total);
                }

                String text = currentText + "/" + totalText;
                textView.setText(text);
            }
        }

        @Override
        public void onException(SimpleFileDownloadData.SimpleDownloader downloader, Exception exception) {
            TextView textView = getBtnOkText();
            if (textView == null) {
                return;
            }

            textView.setText("下载失败,点击重试");
            // After the retry text, reset rewires OK to build a new AppUpgrade, since this one
            // cannot download again; if the label was already collected the early return leaves
            // the button unclickable.
            getDialog().reset();
            getBtnOk().setClickable(true);
        }

        /**
         * Left empty, so nothing is shown for exceptions passed here.
         */
        @Override
        public void onAvailableException(SimpleFileDownloadData.SimpleDownloader downloader, Exception exception) {

        }

        @Override
        public void onSuccess(SimpleFileDownloadData.SimpleDownloader downloader) {
            TextView textView = getBtnOkText();
            if (textView == null) {
                return;
            }

            textView.setText("下载完成");
            // Stored so startToIntallApk and any install retry can read the downloaded file's
            // path.
            mDownloader = downloader;
            startToIntallApk();
        }

        private void startToIntallApk() {
            // Unclickable during installation; only an install failure enables it again.
            getBtnOk().setClickable(false);

            MainData data = (MainData) MainData.getInstance();
            File apk = mDownloader.getDownloadPath();

            final Object installApkAvailable = new Object();
            // Each attempt gets a new token, so a retry's install replaces the earlier one.
            mInstallApkAvailable = installApkAvailable;
            Available available = new Available() {
                @Override
                public boolean isAvailable() {
                    return AppUpgrade.this.isAvailable() && mInstallApkAvailable == installApkAvailable;
                }
            };

            // This worker receives the prepare, start and exception callbacks for the install.
            data.getApkManagerData().asyncInstallApk(apk, this, available);
        }

        @Override
        public void onApkInstallPrepare() {
            TextView textView = getBtnOkText();
            if (textView == null) {
                return;
            }

            textView.setText("准备安装");
        }

        @Override
        public void onApkInstallStart() {
            TextView textView = getBtnOkText();
            if (textView == null) {
                return;
            }

            textView.setText("正在安装");
        }

        @Override
        public void onApkInstallException(Exception e) {
            TextView textView = getBtnOkText();
            if (textView == null) {
                return;
            }

            textView.setText("安装失败,点击重试");

            View btnOk = getBtnOk();
            // The retry reruns only the install with the file already downloaded, not the
            // download.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToIntallApk();
                }
            });
            btnOk.setClickable(true);
        }
    }
}
