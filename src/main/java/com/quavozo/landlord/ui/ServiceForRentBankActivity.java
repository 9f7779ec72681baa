/*
 * Shows the logged-in landlord's rent-bank services in a pull-to-refresh list and lets the
 * landlord upload a contract signature page photo or start a deposit return for each row.
 * onCreateSupport builds ListContent and SearchOptions; SearchOptions.loadData starts a
 * DataLoader, whose socket callbacks go back through SearchOptions into ListContent, which fills
 * the adapter. Tapping a row's contract image records mItem and mPictureType and runs submit,
 * which opens a camera/album chooser; the picked image comes back through onActivityResult to a
 * confirm dialog and then to PictureUploadApiCallback, which writes the returned URL into mItem.
 * Tapping the deposit area runs returnSecurity, which starts a ReturnScurityLoader that gets an
 * order number and opens PaymentActivity.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestHttpUiCallback;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.ApiResponseHttp;
import com.quavozo.landlord.api.impl.ReturnSecurityApi;
import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.UploadLogoApi;
import com.quavozo.landlord.api.impl.entity.Picture;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.http.HttpApiResponse;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.ServiceRentBankUtil;
import com.quavozo.landlord.util.SimpleDialog;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportData;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.ContextUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ServiceForRentBankActivity extends SupportActivity {

    /**
     * Shared app data singleton, cast to MainData; it supplies the login user here and the public
     * temp directory in submit.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private SupportBar mSupportBar;
    /**
     * Set in onCreateSupport. ReturnScurityLoader reads its userId when it sends the deposit
     * return request.
     */
    private User mUser;
    /**
     * Written on a background thread in submit. It is then read by the camera intent as the output
     * target and by the base confirm dialog as the file to upload. If temp file creation throws,
     * the field keeps whatever value it already had.
     */
    private File mFileToTakePicture;

    //照片上传
    private String mPictureType;
    /**
     * The row whose contract image was tapped last. startAddPicture reads its houseInfo.guid, and
     * a successful upload writes the new picture URL into it. mPictureType is set in the same tap
     * and reset to null as soon as an UploadPic captures it, so every upload needs a fresh tap
     * first.
     */
    private ServiceDetailApi.ServiceDetailRentBank mItem;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The content view must be set before ListContent is built, because ListContent's field
        // initializer and constructor look up views in it.
        setContentView(R.layout.service_for_security_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的租房银行服务");

        // ListContent has to exist before loadData runs, because the loader callbacks forward
        // straight into mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        // SearchOptions reads the same login user again in its constructor and stores its userId
        // for every list request.
        mUser = mData.getUserData().getLoginUser(false);
        // Starts the first list load. Later loads come from pull-to-refresh in
        // ListContent.onRefresh.
        mSearchOptions.loadData();
    }

    /**
     * Asks the landlord to confirm a deposit return for one row. Only OK starts a
     * ReturnScurityLoader, with the row's demandId and the text from
     * ServiceRentBankUtil.getPayInterval. The loader stores that text as its deposit value and
     * later sends it to PaymentActivity as extra_payment_price_num.
     */
    public void returnSecurity(final ServiceDetailApi.ServiceDetailRentBank item) {
        SimpleDialog simpleDialog = new SimpleDialog(getContext()) {
            @Override
            protected void onCreate() {
                title.setText("退还押金");
                content.setText("确认退还押金？");
                btnCancelText.setText("取消");
                btnOkText.setText("确定");
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is dismissed first, because the loader shows its own
                        // progress dialog.
                        dismiss();
                        new ReturnScurityLoader(ServiceForRentBankActivity.this, item.demandId, ServiceRentBankUtil.getPayInterval(item)).execute();
                    }
                });
            }
        };
        // Touching outside closes the dialog the same way Cancel does, and no request is sent.
        simpleDialog.setCanceledOnTouchOutside(true);
        simpleDialog.show();
    }

    //上传照片
    private static final int REQUEST_CODE_GALLERY = 3;
    /**
     * These two codes tell the two picker results apart in onActivityResult. They only need to be
     * different from each other.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;

    /**
     * A gallery result carries a content Uri in data.getData(). A camera result carries no data we
     * use: the image was already written to mFileToTakePicture through EXTRA_OUTPUT. Any result
     * other than RESULT_OK, such as the user backing out, does nothing, and other request codes
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_GALLERY == requestCode) {
            if (RESULT_OK == resultCode) {
                // With RESULT_OK the gallery result is expected to carry a data Intent with a Uri,
                // because both are dereferenced without a null check.
                Uri image = data.getData();
                Logx.d("image uri:" + image.toString());
                tryAddPicture(image);
            }
        } else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
            if (RESULT_OK == resultCode) {
                // Uses the file that was chosen before the camera was launched. Nothing is read
                // from the result intent.
                tryAddPicture(mFileToTakePicture);
            }
        }
    }

    /**
     * Shows the confirm dialog for a camera shot. The upload starts only if the user taps OK.
     */
    private void tryAddPicture(File file) {
        // The base dialog's OK uploads the camera file.
        PictuerDialog pictuerDialog = new PictuerDialog("图片上传", "是否上传本图片");
        pictuerDialog.show();
    }

    /**
     * Shows the confirm dialog for an album pick. The Uri subclass swaps the OK action so that
     * this Uri is uploaded instead of the camera file.
     */
    private void tryAddPicture(Uri image) {
        PictureDialogUri pictuerDialog = new PictureDialogUri("图片上传", "是否上传本图片", image);
        pictuerDialog.show();
    }

    /**
     * Reuses the base layout, title, message and Cancel wiring. Only the OK action changes, so
     * that the upload uses mUri.
     */
    public class PictureDialogUri extends PictuerDialog {
        private final Uri mUri;

        public PictureDialogUri(String titleStr, String messageStr, Uri uri) {
            super(titleStr, messageStr);
            this.mUri = uri;
        }

        @Override
        protected void initView() {
            super.initView();
            // This runs after super.initView, so it replaces the base OK listener: a View keeps a
            // single click listener.
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAddPicture(mUri);
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Copies the target row's guid and the pending picture type into an UploadPic, together with
     * the Uri. mItem must already be set by a contract-image tap, because its houseInfo is
     * dereferenced here. Each upload gets a new callback, so that object's one-shot loading flags
     * apply to this picture only.
     */
    private void startAddPicture(Uri imageFile) {
        Logx.d("开始上传图片 file uri:" + imageFile);
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        UploadPic pic = new UploadPic();
        pic.guid = mItem.houseInfo.guid;
        pic.picType = mPictureType;
        pic.picUri = imageFile;
        // Resetting the type after it is captured means a later upload cannot reuse it without a
        // new tap.
        mPictureType = null;
        PictureUploadApiCallback callback = new PictureUploadApiCallback(
                ServiceForRentBankActivity.this, pic);
        // deletePic sets the loading flag and opens the progress dialog. The dialog's onCreate
        // then sends the actual upload.
        callback.deletePic();
    }

    /**
     * Exactly one of picPath or picUri is set when an upload starts. startLoadCityArea picks its
     * path by checking whether picUri is non-null, and the Uri path fills picPath after it copies
     * the image to a temp file.
     */
    private class UploadPic {
        public String guid;
        public String picType;

        public String picPath;
        public Uri picUri;
    }

    /**
     * A confirm dialog built lazily. show creates a new FreeDialog each time, and initView runs
     * inside that dialog's onCreate so its views exist. dismiss must only be called after show,
     * because mDialog is null until then.
     */
    public class PictuerDialog {
        private  TextView mTitle;
        private TextView mMessage;
        protected FreeDialog mDialog;
        protected View mOkBtn;
        protected View mCancelBtn;
        private String mTitleStr;
        private String mMessageStr;

        public PictuerDialog(String titleStr, String messageStr) {
            mTitleStr = titleStr;
            mMessageStr = messageStr;
        }

        public void show() {
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    // initView has to run here, after the dialog's content view exists; if it ran
                    // earlier, findViewByID would have nothing to search.
                    initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        /**
         * Protected so that subclasses can rewire buttons after calling super. The base OK action
         * uploads mFileToTakePicture.
         */
        protected void initView() {

            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);

            mMessage = (TextView) mDialog.findViewByID(R.id.message);

            mOkBtn = mDialog.findViewByID(R.id.okBtn);

            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);

            mTitle.setText(mTitleStr);

            mMessage.setText(mMessageStr);

            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The upload starts before this dialog closes. The upload shows its own
                    // progress dialog.
                    startAddPicture(mFileToTakePicture);
                    mDialog.dismiss();
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Camera variant: the same snapshot as the Uri version, but it records the file's absolute
     * path. The upload then skips the copy step.
     */
    private void startAddPicture(File imageFile) {
        Logx.d("开始上传图片 file size:" + imageFile.length());
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        UploadPic pic = new UploadPic();
        pic.guid = mItem.houseInfo.guid;
        pic.picType = mPictureType;
        // An absolute path is passed to UploadLogoApi through setFilePath.
        pic.picPath = imageFile.getAbsolutePath();
        mPictureType = null;
        PictureUploadApiCallback callback = new PictureUploadApiCallback(
                ServiceForRentBankActivity.this, pic);
        callback.deletePic();
    }

    /**
     * A one-shot upload driver. It is static and holds the activity only weakly, so a pending
     * upload does not keep the activity alive. deletePic starts it, load shows a blocking progress
     * dialog with Cancel and Retry, and onShowEnd either offers Retry (network errors) or ends the
     * load. mIsLoading and mIsLoadSuccess are guarded by this object's lock, so each start is
     * matched by exactly one notifyLoadEnd.
     */
    private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture>
            implements Available {
        /**
         * Besides holding the progress dialog, this field acts as an availability flag:
         * isAvailable turns false once notifyLoadEnd sets it to null.
         */
        private FreeDialog mDialog;
        /**
         * Weak references to views inside the progress dialog. They are set in the dialog's
         * onCreate and cleared on load end.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakObject<ServiceForRentBankActivity> mActivity;
        private UploadPic mPic;

        public PictureUploadApiCallback(ServiceForRentBankActivity housePhotoActivity,
                                        UploadPic pic) {
            // Only a weak handle is kept. Every use goes through get() and has to allow for null.
            this.mActivity = WeakObject.create(housePhotoActivity);
            this.mPic = pic;
            // 显示加载、进度和结束
            setFlagShow(7);
        }

        /**
         * Returns null once the activity has been collected, and callers then skip all UI work.
         */
        private ServiceForRentBankActivity getKeywordsSelectorActivity() {
            return (mActivity == null) ? null : mActivity.get();
        }

        /**
         * Calling this again while a load is running throws IllegalAccessError. After a successful
         * load it returns without doing anything. After a failed or cancelled load it may start
         * again. Only the flag check sits inside the lock; load itself runs outside it.
         */
        public void deletePic() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Must only run while a load is in progress, otherwise it throws IllegalStateException, so
         * every start has to end here exactly once. The references are cleared under the lock, and
         * the dialog is dismissed afterwards, outside it.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {

            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("上传结束或者尚未开始");
                }
                mIsLoadSuccess = isLoadSuccess;
                mIsLoading = false;

                dialog = mDialog;

                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            // The dialog comes from the local copy, because the field has already been set to null
            // inside the lock.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Builds the progress dialog. Its onCreate finds the views, stores weak references to them
         * and sends the first attempt, so nothing is uploaded until the dialog is actually shown.
         */
        private void load() {

            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("上传照片");

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() still fires the OnCancelListener below, even though the
                            // dialog is not cancelable, so this is the path that ends the load
                            // with a failure.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry re-runs the same attempt with the same UploadPic.
                            startLoadCityArea();
                        }
                    });

                    startLoadCityArea();
                }
            };
            // With these two settings, the back key and outside touches do nothing. The user can
            // end the dialog only through the Cancel button or a final result.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });

            mDialog.show();
        }

        /**
         * Hides Retry for the new attempt. A gallery Uri is first copied to a file on a background
         * thread; a camera file is uploaded directly. The same callback object is given both to
         * the API constructor and to execute, and maxnum is always 10.
         */
        private void startLoadCityArea() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            if (mPic.picUri != null) {
                handleUriToFile();
            } else {
                UploadLogoApi api = new UploadLogoApi(this);
                api.setGuid(mPic.guid);
                api.setMaxnum(10);
                api.setPictureType(mPic.picType);
                api.setFilePath(mPic.picPath);

                api.execute(this);
            }

        }

        /**
         * Opens the Uri through the ContentResolver, copies it into a new inner temp .png file and
         * starts the upload from that background thread. Any exception, including a failed open or
         * copy, is delivered to onShowEnd on the UI thread with a null response and DISK as the
         * source.
         */
        private void handleUriToFile() {
            SupportData.getInstance().postBackgroundRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context applicationContext = ContextUtil.getApplicationContext();
                        File file = SupportData.getInstance()
                                .getInnerTmpDirData().createInnerTmpFile(".png");
                        InputStream is = null;
                        try {
                            is = applicationContext.getContentResolver().openInputStream(mPic.picUri);
                            IoUtil.copy(is, file, PictureUploadApiCallback.this, null);
                        } finally {
                            // The stream is closed even when the copy throws.
                            IoUtil.close(is);
                        }

                        // picUri stays set, so a Retry goes through this copy again and writes a
                        // new temp file.
                        mPic.picPath = file.getAbsolutePath();
                        System.out.println("文件大小" + file.length());
                        UploadLogoApi api = new UploadLogoApi(PictureUploadApiCallback.this);
                        api.setGuid(mPic.guid);
                        api.setMaxnum(10);
                        api.setPictureType(mPic.picType);
                        api.setFilePath(mPic.picPath);
                        api.execute(PictureUploadApiCallback.this);

                    } catch (final Exception e) {
                        // This is posted to the UI thread because onShowEnd updates views and
                        // shows toasts.
                        SupportData.getInstance().postUiRunnable(new Runnable() {
                            @Override
                            public void run() {
                                onShowEnd(null, e, HttpApiResponse.HARespFrom.DISK);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Callbacks are wanted only while the activity is alive and available and the load has not
         * ended. After notifyLoadEnd, mDialog is null and this returns false.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity supportActivity = mActivity.get();
            return supportActivity != null && supportActivity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<Picture> response, Exception exception,
                                     HttpApiResponse.HARespFrom from) {
            // The weak reference exists only after the dialog's onCreate. If the view is already
            // gone, only an error is logged.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在上传...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        /**
         * The percentage is cut down to an int, and 0 is not shown. For example, 37.8 becomes
         * "正在上传...37%".
         */
        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> response,
                                      ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                float v = progressInfo.getProgressPercent();
                if (v > 0) {
                    textView.setText("正在上传..." + (int) v + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        /**
         * A network exception leaves the load open: the dialog stays up with a message and a
         * visible Retry. Every other outcome is decided below. An exception or a null response
         * ends the load with a toast. A 200 response is checked first for isError, then for
         * isExceedMaxnum, and only then counts as success.
         */
        @Override
        protected void onShowEnd(final ApiResponseHttp<Picture> response, final Exception exception,
                                 HttpApiResponse.HARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
                // 当是非网络错的时候，取消
            } else {

                ServiceForRentBankActivity supportActivity = getKeywordsSelectorActivity();
                if (supportActivity != null) {

                    // Here exception is non-null, so notifyLoadEnd receives false and a later
                    // deletePic call on this object may start again.
                    if (exception != null) {
                        exception.printStackTrace();
                        Toast.makeText(supportActivity, "图片上传失败", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(exception == null);
                    } else if (response == null) {
                        Toast.makeText(supportActivity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(exception == null);
                    } else {

                        int statusCode = response.getStatusCode();

                        if (statusCode == 200) {
                            // The entity is the parsed Picture. Its flags are checked before its
                            // URL is used.
                            final Picture picture = response.getEntity();
                            Logx.d(new Logx.DelayMessage() {
                                @Override
                                public String getDelayMessage() {
                                    return "" + picture;
                                }
                            });
                            if (picture.isError) {
                                Toast.makeText(supportActivity, "图片上传失败", Toast.LENGTH_LONG).show();
                                notifyLoadEnd(exception == null);
                                return;
                            }
                            if (picture.isExceedMaxnum) {
                                Toast.makeText(supportActivity, "此图片已经上传", Toast.LENGTH_LONG).show();
                                notifyLoadEnd(exception == null);
                                return;
                            }
                            Toast.makeText(supportActivity, "图片上传成功 ", Toast.LENGTH_LONG).show();


                            // 更新为上传后的图片地址
                            supportActivity.mItem.picurl = picture.url;

                            // Redraws the rows so that getView loads the new picurl through
                            // ImageLoader. mItem is the same object the adapter holds, so the
                            // tapped row changes.
                            supportActivity.mListContent.mAdapter.notifyDataSetChanged();
                            notifyLoadEnd(exception == null);
                        } else {
                            Toast.makeText(supportActivity, "图片上传失败", Toast.LENGTH_LONG).show();
                        }
                        super.onShowEnd(response, exception, from);
                    }
                }
            }
        }

    }

    /**
     * Holds the user id fixed at construction and starts list loads. Each loadData creates a new
     * DataLoader, and its three callbacks are forwarded to ListContent after any exception has
     * been printed.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {
        private final String mUserId;

        public SearchOptions() {
            User loginUser = mData.getUserData().getLoginUser(false);
            mUserId = loginUser.userId;
        }

        /**
         * Each new DataLoader replaces the static load tag, so results from older loaders still
         * running are dropped by their isAvailable.
         */
        private synchronized void loadData() {
            DataLoader dataLoader = new DataLoader(this, ServiceForRentBankActivity.this);
            dataLoader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailRentBank>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) exception.printStackTrace();
            // The loading phase only updates the refresh tip; the list stays as it is.
            mListContent.onApiLoading(response, exception, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailRentBank>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) exception.printStackTrace();
            mListContent.onApiProgress(response, progressInfo, exception, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailRentBank>> response,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) exception.printStackTrace();
            mListContent.onApiEnd(response, exception, from);
        }
    }

    /**
     * Owns the list view, pull-to-refresh, the refresh tip in the support bar and the row adapter.
     * It also hosts the camera/album chooser used for contract uploads.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

        private SwipeRefreshLayout mRefreshLayout;
        private FrameLayout mListContent;
        private ListView mList;

        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        /**
         * Field initializers run before the constructor body, so the activity's content view must
         * already be set when a ListContent is created.
         */
        private TextView mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);

        public ListContentAdapter mAdapter;

        public ListContent() {
            // The tip starts hidden. From here on, the show and hide animations control its
            // visibility.
            mSupportBarRefreshTip.setVisibility(View.GONE);

            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // The hide animation sets GONE only when it ends, so the tip stays visible while it
            // slides out.
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Each view is looked up inside its parent: the list content frame, then the swipe
            // layout, then the list.
            mListContent = (FrameLayout) findViewByID(R.id.listContent);

            mRefreshLayout = SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = SupportActivity.findViewByID(mRefreshLayout, R.id.list);

            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);

            mList.setOnItemClickListener(this);

        }

        /**
         * Creates the public temp .jpg on the background handler, then opens the chooser on the UI
         * thread. If creation throws and no earlier file exists, no chooser appears. The chooser
         * opens only after both posts have run, so the caller's later assignments of mItem and
         * mPictureType are already in place by then.
         */
        private void submit() {

            mHandlerBackground.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mFileToTakePicture = mData.getPublicTmpDirData()
                                .createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能", ".jpg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mFileToTakePicture != null) {
                        // The dialog must be created on the UI thread, so this is posted back from
                        // the background runnable.
                        mHandlerUi.post(new Runnable() {
                            @Override
                            public void run() {
                                BuyHouseDialog buyHouseDialog = new BuyHouseDialog("上传租房合同签名页");
                                buyHouseDialog.show();
                            }
                        });
                    }
                }
            });
        }

        /**
         * Asks for any image from the external image store. The picked Uri comes back under
         * REQUEST_CODE_GALLERY.
         */
        private void selectAlbum() {
            //启动相册程序
            Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
            intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intentGallery, REQUEST_CODE_GALLERY); // 从相册获取相片
        }

        /**
         * The camera writes the full image to mFileToTakePicture through a file Uri, so the result
         * intent carries nothing we need.
         */
        private void selectPhotograph() {
            //启动相机拍照程序
            Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(mFileToTakePicture));
            startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE); // 拍照获取相片
        }

        public void onApiLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailRentBank>> response,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        /**
         * Maps the two socket phases onto one 0–100 scale: the request phase fills 0–50 and the
         * response phase fills 50–100. For example, request at 60% becomes 30, and response at 60%
         * becomes 80. Any other phase throws. progressInfo is assumed to be a
         * SocketApiProgressInfo.
         */
        public void onApiProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailRentBank>> response, ProgressInfo progressInfo, Exception exception,
                                  SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = (int) pi.getProgressPercent();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = (progress / 2);
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = (progress / 2) + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            mSupportBarRefreshTip.setText("正在加载..." + progress + "%");
            ensureRefreshTipShowing();
        }

        /**
         * Stops the spinner and hides the tip. A missing response or entity gives a "load failed"
         * toast and keeps the old rows. An empty result clears the list and gives a "no records"
         * toast. Any other result replaces the rows. The exception parameter is not checked here;
         * only the entity decides.
         */
        public void onApiEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailRentBank>> response, final Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();

            List<ServiceDetailApi.ServiceDetailRentBank> list = null;
            if (response == null || response.getEntity() == null) {
            } else {
                list = response.getEntity().result;
            }
            try {
                if (list != null) {
                    // Clearing first makes a refresh replace the rows instead of adding to them.
                    mAdapter.clear();
                    int size = list.size();
                    if (size > 0) {
                        mAdapter.addAll(list);
                    } else {
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Starts the show animation only when the tip is not visible and not already running that
         * animation, so repeated progress ticks do not restart it.
         */
        private void ensureRefreshTipShowing() {
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Starts the hide animation only when the tip is visible and not already hiding. GONE is
         * set by the animation's end listener.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Pull-to-refresh starts a new DataLoader, and any older loader's results become ignored.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            mSearchOptions.loadData();
        }

        @Override
        public void onDrag(float yOffset, float startDistanceToLoad) {
                // Each drag update sets the pull-to-refresh hint and makes sure the tip is
                // showing.
                mSupportBarRefreshTip.setText("下拉刷新");
                ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            // Hides the tip if the user lets go without triggering a refresh.
            ensureRefreshTipHiding();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row taps only log. The actions sit on the row's child views.
            Logx.d("onItemClick #" + position);
        }

        //底部弹出框（上传合同签名页）
        public class BuyHouseDialog {

            /**
             * onWheelViewOk matches these exact labels, so changing a label here means changing
             * the listener to match.
             */
            String[] mDataArray = new String[]{"拍照上传", "相册选择"};
            /**
             * 弹出显示的标题
             */
            String mTitle;
            private SimpleWheelViewDialog mSimpleWheelViewDialog;   //底部滑动选择器对象
            private final Context mContext;

            public BuyHouseDialog(String text) {
                this.mContext = getContext();
                mTitle = text;
                List<String> data = addDataList(mDataArray);  //获取数据数组
                // The list is built from mDataArray before the wheel dialog is created, with 0 and
                // DimenUtil.dp2px(150) passed as given.
                mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, data, 0, DimenUtil.dp2px(150));
            }

            /**
             * The listener and title are set after show(). Selection needs the listener, which is
             * set before the user can pick.
             */
            private void show() {
                mSimpleWheelViewDialog.show();
                mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
                mSimpleWheelViewDialog.setWheelViewTitle(mTitle);       //设置滑动选择器的标题
            }

            /**
             * Copies the array into a new mutable list, keeping the order.
             */
            public List<String> addDataList(String[] strings) {     //mDataArray数组的值添加到这个list集合中
                List<String> list = new ArrayList<>();
                for (int i = 0; i < strings.length; i++) {
                    list.add(strings[i]);
                }
                return list;
            }

            // 以下为底部弹出框的回调方法
            private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                @Override
                public void onWheelViewOk(int currentItem, String content) {
                    // The labels are matched by text, not by index. The camera option relies on
                    // the mFileToTakePicture that submit prepared before opening this dialog.
                    if (content.equals("拍照上传")) {
                        selectPhotograph();
                    }
                    if (content.equals("相册选择")) {
                        selectAlbum();
                    }
                }

                @Override
                public void onWheelViewCancel() {
                }
            };
        }

        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailApi.ServiceDetailRentBank> {

            public ListContentAdapter() {
                // The resource id is 0 because getView inflates its own row layout.
                super(ServiceForRentBankActivity.this, 0);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ServiceDetailApi.ServiceDetailRentBank item = getItem(position);
                Holder holder;

                // The usual holder reuse: views are looked up once per inflated row and stored as
                // a tag keyed by R.id.title.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_rent_bank_activity_item, parent, false);
                    holder = new Holder();
                    holder.title = findViewByID(convertView, R.id.title);
                    holder.openTime = findViewByID(convertView, R.id.openTime);
                    holder.uploadContract = findViewByID(convertView, R.id.uploadContract);
                    holder.uploadContractLayout = findViewByID(convertView, R.id.uploadContractLayout);
                    holder.state = findViewByID(convertView, R.id.state);
                    holder.inMoneyView = findViewByID(convertView, R.id.inMoneyView);
                    holder.inMoney = findViewByID(convertView, R.id.inMoney);
                    holder.endTimeInfo = findViewByID(convertView, R.id.endTimeInfo);
                    holder.payInterval = findViewByID(convertView, R.id.payInterval);
                    holder.rentMoney = findViewByID(convertView, R.id.rentMoney);
                    holder.accountMoney = findViewByID(convertView, R.id.accountMoney);
                    holder.securityView = findViewByID(convertView, R.id.securityView);
                    holder.optionPanel = findViewByID(convertView, R.id.optionPanel);
                    holder.btnLeft = findViewByID(convertView, R.id.btnLeft);
                    holder.btnLeftText = findViewByID(holder.btnLeft, R.id.btnLeftText);
                    convertView.setTag(R.id.title, holder);
                } else {
                    // A recycled row gets its holder back from the same tag key.
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                // 填写基本信息
                fillBase(holder, item);

                // 按钮显示状态
                fillBtn(holder, item);
                return convertView;
            }

            /**
             * Picks a display state for the row. It is -1 when demandId is null, when
             * recommendState is not "23", or when depositInfo is null. It is 1 when depositState
             * is "5", "7" or "9", and 0 otherwise. For example, demandId set, recommendState "23",
             * depositInfo present and depositState "7" gives 1. recommendState must be non-null
             * whenever demandId is set.
             */
            private void fillBtn(final Holder holder, final ServiceDetailApi.ServiceDetailRentBank item) {
                if (item.demandId != null) {

                    if (item.recommendState.equals("23")) {
                        if (item.depositInfo != null) {
                            if (item.depositState != null &&
                                    (item.depositState.equals("5") || item.depositState.equals("7") || item.depositState.equals("9"))) {
                                fillViewStatus(holder, item, 1);
                            } else {
                                fillViewStatus(holder, item, 0);
                            }
                        } else {
                            fillViewStatus(holder, item, -1);
                        }
                    } else {
                        fillViewStatus(holder, item, -1);
                    }
                } else {
                    fillViewStatus(holder, item, -1);
                }
            }

            /**
             * State -1 hides the option, money and deposit views and shows the house state. State
             * 0 shows them and lets the left button reveal the upload area. State 1 does the same
             * and also makes the deposit view start a return. All states then set the contract
             * image and its tap action.
             */
            private void fillViewStatus(final Holder holder, final ServiceDetailApi.ServiceDetailRentBank item, int state) {
                final View uploadContractLayout = holder.uploadContractLayout;
                if (state == -1) {
                    holder.optionPanel.setVisibility(View.GONE);
                    holder.inMoneyView.setVisibility(View.GONE);
                    holder.securityView.setVisibility(View.GONE);
                    holder.state.setText(ServiceRentBankUtil.getHouseState(item));
                } else if (state == 0) {
                    if (item.depositState != null) {
                        holder.state.setText(ServiceRentBankUtil.getState(item));
                    }
                    holder.optionPanel.setVisibility(View.VISIBLE);
                    holder.inMoneyView.setVisibility(View.VISIBLE);
                    holder.securityView.setVisibility(View.VISIBLE);

                    holder.btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadContractLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    // Rows are recycled, so a listener left over from a state-1 row has to be
                    // removed here.
                    holder.securityView.setOnClickListener(null);
                } else if (state == 1) {
                    if (item.depositState != null) {
                        holder.state.setText(ServiceRentBankUtil.getState(item));
                    }
                    holder.optionPanel.setVisibility(View.VISIBLE);
                    holder.inMoneyView.setVisibility(View.VISIBLE);
                    holder.securityView.setVisibility(View.VISIBLE);
                    holder.btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadContractLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    // 租期已到期: 点押金信息退还押金
                    holder.securityView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            returnSecurity(item);
                        }
                    });
                }

                // 填写租房合同签名页
                if (!EmptyUtil.isEmpty(item.picurl)) {
                    System.out.println(item.picurl);
                    // The placeholder branch matters for recycled rows: without it, an ImageView
                    // would keep the image of another row.
                    ImageLoader.display(item.picurl, holder.uploadContract);
                } else {
                    holder.uploadContract.setImageResource(R.drawable.default_loading);
                }
                // A tap runs submit first and then sets mItem and mPictureType. This is safe only
                // because submit's chooser opens after two posted runnables.
                holder.uploadContract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                        mItem = item;
                        mPictureType = "HOUSEAGREEMENT";
                        Toast.makeText(ListContentAdapter.this.getContext(), "上传租房合同签名页", Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * Fills the text fields from ServiceRentBankUtil. A null title is shown as an empty
             * name after the prefix.
             */
            private void fillBase(Holder holder, ServiceDetailApi.ServiceDetailRentBank item) {
                String title = ServiceRentBankUtil.getTitle(item);
                if (title == null) {
                    title = "";
                }
                holder.title.setText("房源：" + title);
                holder.openTime.setText(ServiceRentBankUtil.getOpenTime(item));
                holder.inMoney.setText(ServiceRentBankUtil.getInMoney(item));
                holder.endTimeInfo.setText(ServiceRentBankUtil.getEndTimeInfo(item));
                holder.payInterval.setText(ServiceRentBankUtil.getPayInterval(item));
                holder.rentMoney.setText(ServiceRentBankUtil.getRentMoney(item));
                holder.accountMoney.setText(ServiceRentBankUtil.getAccountMoney(item));
            }

            /**
             * Views cached per row, filled once when the row is inflated.
             */
            class Holder {
                TextView title;
                TextView openTime;
                ImageView uploadContract;
                View uploadContractLayout;

                TextView state;

                View inMoneyView;
                TextView inMoney;
                TextView endTimeInfo;
                TextView payInterval;
                TextView rentMoney;
                TextView accountMoney;
                View securityView;

                View optionPanel;
                View btnLeft;
                TextView btnLeftText;
            }
        }
    }

    /**
     * A one-shot deposit return request with the same start/end flag protocol as the upload
     * callback. It sends the user id and demand id and shows a blocking dialog with Retry. When an
     * entity comes back, it opens PaymentActivity with the returned order number.
     */
    private static class ReturnScurityLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<ServiceForRentBankActivity> mActivityRef;
        private String mDemandId;
        /**
         * Not sent with the request. It is only passed on to PaymentActivity as the amount extra.
         */
        private String mDeposit;

        public ReturnScurityLoader(ServiceForRentBankActivity supportActivity, String demandId, String deposit) {
            // 显示加载、进度和结束
            setFlagShow(7);
            this.mActivityRef = new WeakReference<>(supportActivity);
            this.mDemandId = demandId;
            this.mDeposit = deposit;
        }

        private ServiceForRentBankActivity getServiceForRentBankActivity() {
            return (mActivityRef == null) ? null : mActivityRef.get();
        }

        /**
         * A second call while loading throws. A call after success does nothing. After a failure
         * or cancel, it may run again.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Must only run while loading, otherwise it throws IllegalStateException. The references
         * are cleared under the lock, and the dialog is dismissed outside it.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {

            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isLoadSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {

            // The dialog's onCreate sets the initial text, stores weak references to the text and
            // Retry views and sends the first request.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener, which ends the load with a
                            // failure.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
            // Only the Cancel button or a result can close this dialog: the back key and outside
            // touches are blocked.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });

            mDialog.show();
        }

        /**
         * Hides Retry and sends the request only if the activity is still reachable. The user id
         * comes from the activity's mUser.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            ServiceForRentBankActivity activity = getServiceForRentBankActivity();
            if (activity != null) {
                ReturnSecurityApi api = new ReturnSecurityApi(this);
                api.setUserId(activity.mUser.userId);
                api.setDemandId(mDemandId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            ServiceForRentBankActivity supportActivity = mActivityRef.get();
            return supportActivity != null && supportActivity.isAvailable() && mDialog != null;
        }

        /**
         * Network errors keep the dialog up and show Retry. Otherwise, when the activity is still
         * reachable, an entity opens PaymentActivity and a missing response or entity gives a
         * failure toast. Either way the load then ends, with success meaning no exception.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
                // 当是非网络错的时候，取消
            } else {
                ServiceForRentBankActivity activity = getServiceForRentBankActivity();
                if (activity != null) {
                    if (response != null) {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = response.getEntity();
                        if (entity != null) {
                            Toast.makeText(activity, "获取订单号成功！", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(activity, PaymentActivity.class);
                            // The order number is read from entity.result, so a non-null entity is
                            // expected to carry a result.
                            intent.putExtra("extra_orderNo", entity.result.orderNo);
                            intent.putExtra("extra_payment_price_info", "退还房客押金");
                            intent.putExtra("extra_payment_price_num", mDeposit);
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, "退还失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "退还失败！", Toast.LENGTH_SHORT).show();
                    }
                    // This is reached only when the activity is still reachable.
                    notifyLoadEnd(exception == null);
                }

            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在退还押金...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        /**
         * Unlike the upload callback, the float is printed unchanged. For example, 42.5 is shown
         * as "正在退还押金...42.5%".
         */
        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                float v = progressInfo.getProgressPercent();
                if (v > 0) {
                    textView.setText("正在退还押金..." + v + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * A one-shot socket loader for the rent-bank list. Its show callbacks go to a weakly held
     * listener. The static tag marks the newest loader, so only its results are delivered.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailApi.ServiceDetailRentBank>>
            implements Available {
        /**
         * Static, so it is shared by every DataLoader. The most recently constructed loader owns
         * it.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private boolean mHasExecute;
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForRentBankActivity> mActivityRef;

        public DataLoader(OnDataLoadListener listener, ServiceForRentBankActivity serviceForRentBankActivity) {
            // 显示加载、进度和结束
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Assigning the tag here makes every earlier loader report unavailable from now on.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(serviceForRentBankActivity);
        }

        /**
         * Available only for the newest loader, with a live, available activity and a listener not
         * yet collected. For example, after refreshes that create loaders A and then B, A's tag no
         * longer matches, so A's late results are dropped.
         */
        @Override
        public boolean isAvailable() {
            boolean loadTagEquals = mLoadTag == mLoadTagPrivate;
            if (loadTagEquals) {
                ServiceForRentBankActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable()) {
                    return mListenerRef.get() != null;
                }
            }
            return false;
        }

        /**
         * Each loader may run once; a second call throws IllegalAccessError. The request uses the
         * user id that SearchOptions captured.
         */
        public void load(SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;

            ServiceDetailApi.ServiceDetailApiRentBankImpl api =
                    new ServiceDetailApi.ServiceDetailApiRentBankImpl(options.mUserId, this);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailRentBank>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // The listener may have been collected. In that case this update is dropped without
            // any error.
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(response, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailRentBank>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(response, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailRentBank>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(response, exception, from);
            }
        }

        /**
         * The three callback phases a DataLoader forwards: loading, progress and end, each with
         * the response, any exception and the data source.
         */
        public interface OnDataLoadListener {
            void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailRentBank>>  response,
                                       Exception exception, SocketApiResponse.SARespFrom from);

            void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailRentBank>>  response,
                                        ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailRentBank>> response,
                                   Exception exception, SocketApiResponse.SARespFrom from);
        }
    }

}
