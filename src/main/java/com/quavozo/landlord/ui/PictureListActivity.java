/*
 * Shows, adds, deletes and picks a cover from the pictures attached to one listing key (mGuid) in
 * a grid, and returns that key and any chosen cover to the caller as the activity result. On
 * create it resolves the key, then loads the list through PictureApi. Adding a picture goes
 * through submit, a type-and-source wheel dialog, the camera or gallery, a 16:9 crop, a confirm
 * dialog, and a background JPEG write, after which PictureUploadLoader posts the file. Deleting
 * and cover marking are modes entered from the bar's right button and applied by tapping grid
 * cells. The static callback classes hold the activity weakly and report through Available whether
 * their results should still be applied.
 */
package com.quavozo.landlord.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestHttpUiCallback;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.ApiResponseHttp;
import com.quavozo.landlord.api.impl.ConstantValues;
import com.quavozo.landlord.api.impl.HousePictureUploadApi;
import com.quavozo.landlord.api.impl.PictureApi;
import com.quavozo.landlord.api.impl.PictureDeleteApi;
import com.quavozo.landlord.api.impl.entity.Picture;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.http.HttpApiResponse;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.widget.wheel.SimpleWheelView;
import com.quavozo.landlord.widget.wheel.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

/**
 * The inner adapter and dialog classes read and write this activity's fields directly, so the edit
 * flags, mDialog, mPictureType and the pending bitmap are state shared across them rather than
 * passed as parameters.
 */
public class PictureListActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private MainData mData;
    private Button mSubmit;
    private View mSubmitFloating;
    private View mPictrueFloating;
    private GridView mGridView;
    private TextView mEdit;

    /**
     * Delete mode: a tap opens a confirm dialog for that cell. Only PictureEditDialog sets it, and
     * only when neither mode is on, and the bar button clears both flags together, so at most one
     * mode is active at a time.
     */
    private boolean mEditDeleteModel;
    /**
     * Cover mode: a tap toggles the cell's isEditCaver mark and rewrites the activity result.
     */
    private boolean mEditCoverModel;

    private PictureListAdapter mAdapter;

    /**
     * Cropped bitmap waiting for the upload confirm; mPictrueUploadListener passes it to
     * startAddPicture and then clears it.
     */
    private Bitmap mBitmapToUpload;
    /**
     * One slot for whichever confirm dialog is open, upload or delete; the OK listeners dismiss
     * through it, so opening a new confirm replaces the handle of the previous one.
     */
    private PictuerDialog mDialog;
    /**
     * Picture chosen for deletion while its confirm dialog is up; cleared once the delete has been
     * started.
     */
    private Picture mItemToDelete;

    /**
     * City captured in confirmParam and copied into each UploadPic.
     */
    private String mCityId;
    /**
     * Listing key sent with the list load and every upload, and returned to the caller under
     * extra_guid.
     */
    private String mGuid;

    private PictureEditDialog mEditDialog;

    /**
     * Three request codes let onActivityResult tell the sources apart; gallery and camera results
     * both lead into a crop request under REQUEST_CODE_CROP.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_CROP = 2;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;

    /**
     * Labels for the type wheel. markPictureType compares against these entries by index, so their
     * order fixes the mapping to ROOMTYPE, BEDROOM and LIVINGROOM.
     */
    private String[] mDataArray1 = {"户型图", "卧室图", "客厅图"};
    /**
     * Labels for the source wheel. In selectUploadPhoto, index 0 launches the camera and index 1
     * the gallery.
     */
    private String[] mDataArray2 = {"从手机拍照", "相册上传"};
    /**
     * Type sent with the next upload; it keeps its last value when the wheel text matches no
     * label.
     */
    private String mPictureType = "ROOMTYPE";

    /**
     * Temp file created in submit. The camera writes its shot here and the camera branch of
     * onActivityResult crops from it, so it has to exist before a source is chosen.
     */
    private File mFileToTakePicture;

    public PictureListActivity() {
        // The singleton is fetched at construction so confirmParam can read the city from it
        // during onCreateSupport.
        mData = (MainData) MainData.getInstance();
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Runs before the views are built so mGuid and mCityId are set before loadData, at the end
        // of this method, sends mGuid.
        confirmParam();
        setContentView(R.layout.activity_house_photo);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(R.string.support_bar_photo_title_text);
        mSubmit = (Button) findViewByID(R.id.submit);
        mSubmitFloating = findViewByID(R.id.submitFloating);
        mPictrueFloating = findViewByID(R.id.pictrueFloating);
        mGridView = (GridView) findViewByID(R.id.grid);
        mEdit = (TextView) findViewByID(R.id.supportBarRight);
        mAdapter = new PictureListAdapter(getContext());
        mGridView.setAdapter(mAdapter);
        // Outside the edit modes a tap does nothing. With a mode active, the tap either opens a
        // delete confirm or toggles the cover mark on the tapped Picture.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Picture item = (Picture) adapterView.getAdapter().getItem(position);
                if (mEditDeleteModel) {
                    removePicture(item);
                }

                if (mEditCoverModel) {
                    coverPictrue(item, adapterView, position);

                }
            }
        });

        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar button is both the edit entry and the done button. With no mode on, it
                // opens the mode chooser; otherwise it leaves both modes and redraws so the
                // per-cell icons disappear.
                if (!mEditDeleteModel && !mEditCoverModel) {
                    mEditDialog = new PictureEditDialog(getContext());
                    mEditDialog.show();
                } else {
                    mEditDeleteModel = false;
                    mEditCoverModel = false;
                    mAdapter.notifyDataSetChanged();
                    notifyEditSetChanged();
                }
            }
        });

        // The floating and the regular submit buttons start the same add flow.
        mSubmitFloating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        loadData();
    }

    /**
     * Takes the caller's extra_guid, or a random UUID when EmptyUtil reports it empty. It sets
     * RESULT_OK with that key immediately, so the caller receives the key even if the user leaves
     * without marking a cover.
     */
    private void confirmParam() {
        String guid = getIntent().getStringExtra("extra_guid");
        if (EmptyUtil.isEmpty(guid)) {
            guid = UUIDUtil.randomUUID();
        }
        mGuid = guid;
        mCityId = mData.getCitySelectedId();

        Intent intentBack = new Intent();
        intentBack.putExtra("extra_guid", mGuid);
        setResult(RESULT_OK, intentBack);
    }

    /**
     * Toggles the cover mark on a tapped item. Selecting a new cover clears the mark on every
     * other picture and reports the new picture's type and id as the result. Unmarking
     * leaves the earlier result in place, so the caller still gets the last cover chosen.
     */
    private void coverPictrue(Picture item, AdapterView<?> adapterView, int position) {
        if (!item.isEditCaver) {
            // Removing pictures shifts positions, so the previous mark is cleared on every item.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mAdapter.getItem(i).isEditCaver = false;
            }
            item.isEditCaver = true;
            mAdapter.notifyDataSetChanged();
            // The replacement result carries mGuid again, because setResult overwrites the Intent
            // that confirmParam set.
            Intent intentBack = new Intent();
            intentBack.putExtra("extra_pictrue_type", item.pictureType);
            intentBack.putExtra("extra_pictrue_id", item.id);
            intentBack.putExtra("extra_guid", mGuid);
            setResult(RESULT_OK, intentBack);
        } else {
            item.isEditCaver = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    private void removePicture(Picture item) {
        // Stored in a field because the OK listener runs later; that listener starts the delete,
        // clears the field and dismisses through mDialog.
        mItemToDelete = item;
        mDialog = new PictuerDialog("删除图片", "您是否删除本图片", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRemovePicture(mItemToDelete);
                mItemToDelete = null;
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    private void submit() {
        // The temp file is created on mHandlerBackground, off the UI thread, and the chooser
        // dialog is posted back to mHandlerUi only when mFileToTakePicture is non-null.
        mHandlerBackground.post(new Runnable() {
            public void run() {
                //手机sd卡是否安装
                try {
                    // A new file is made on every submit and replaces mFileToTakePicture; if this
                    // throws, the assignment does not happen and the field keeps its previous
                    // value.
                    mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能", ".jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != mFileToTakePicture) {
                    mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            UploadDialog dialog = new UploadDialog(mDataArray1, mDataArray2, "选择照片");
                            dialog.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * With neither mode active the button shows the first label, and with either mode active it
     * shows the second.
     */
    private void notifyEditSetChanged() {
        if (!mEditDeleteModel && !mEditCoverModel) {
            mEdit.setText("编辑");
        } else {
            mEdit.setText("完成");
        }
    }

    /**
     * Keeps the bitmap in a field for mPictrueUploadListener and asks for confirmation; nothing is
     * written or sent until OK is pressed.
     */
    private void tryAddPicture(Bitmap bitmap) {
        mBitmapToUpload = bitmap;
        mDialog = new PictuerDialog("图片上传", "是否上传本图片", mPictrueUploadListener);
        mDialog.show();
    }

    View.OnClickListener mPictrueRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startRemovePicture(mItemToDelete);
            mItemToDelete = null;
            mDialog.dismiss();
        }
    };

    /**
     * OK handler for the upload confirm: starts the upload with the pending bitmap, clears it so
     * it is not sent twice, and closes the dialog through the shared mDialog slot.
     */
    View.OnClickListener mPictrueUploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startAddPicture(mBitmapToUpload);
            mBitmapToUpload = null;
            mDialog.dismiss();
        }
    };

    private void loadData() {
        // The Available wrapper is what PictureApi receives; a newer wrapper makes this one report
        // unavailable, as described on PrictureUpLoadApiAvailable.
        PictureApi api = new PictureApi(new PrictureUpLoadApiAvailable(this));
        // HOUSE_PIC_ALL requests every picture type for the key in one call, and
        // PictrueApiCallback fills the grid with the result.
        api.setPictureType("HOUSE_PIC_ALL");
        api.setGuid(mGuid);
        api.execute(new PictrueApiCallback(this));
    }

    private void startRemovePicture(Picture item) {
        // A new callback object is made for each delete, so each delete gets its own progress
        // dialog and its own once-only state.
        new PictureDeleteApiCallback(this, item).deletePic();
    }

    private void startAddPicture(final Bitmap bitmap) {
        // The log and toast run on the UI thread; compressing and writing the file run on
        // MainData's background runner. The loader is started back on mHandlerUi because it opens
        // a dialog.
        Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        mData.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                File tmpFile = null;
                FileOutputStream os = null;

                try {
                    // A fresh temp file for each upload, separate from the camera file in
                    // mFileToTakePicture.
                    tmpFile = mData.getPublicTmpDirData().createPublicTmpFile("没有找到sd卡，不能上传图片.", ".jpg");
                    if (tmpFile != null) {
                        os = new FileOutputStream(tmpFile);
                        // JPEG at quality 100. getFD().sync() forces the bytes to disk before the
                        // stream is closed in finally and the path is handed on.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        os.getFD().sync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtil.close(os);
                }


                // The UploadPic is a snapshot of key, city, type and path at this moment, so
                // changing mPictureType afterwards does not affect this upload. If no file was
                // written, the upload is skipped and only logged.
                if (tmpFile != null && tmpFile.exists()) {
                    final UploadPic pic = new UploadPic();
                    pic.guid = mGuid;
                    pic.cityId = mCityId;
                    pic.picType = mPictureType;
                    pic.picPath = tmpFile.getAbsolutePath();
                    mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            new PictureUploadLoader(PictureListActivity.this, pic).execute();
                        }
                    });
                } else {
                    Logx.d("unkown tmp file " + tmpFile);
                }
            }
        });
    }

    /**
     * Maps the type label to the API value by exact match against mDataArray1; for example, the
     * second label sets BEDROOM. Text that matches no label leaves mPictureType as it was.
     */
    private void markPictureType(String text) {
        if (text.equals(mDataArray1[0])) {
            mPictureType = "ROOMTYPE";
        } else if (text.equals(mDataArray1[1])) {
            mPictureType = "BEDROOM";
        } else if (text.equals(mDataArray1[2])) {
            mPictureType = "LIVINGROOM";
        }

    }

    /**
     * Matches with endsWith against mDataArray2: the first entry starts the camera and the second
     * the gallery, and any other text launches neither.
     */
    private void selectUploadPhoto(String text) {
        if (text.endsWith(mDataArray2[0])) {
            selectPhotograph();
            Toast.makeText(getContext(), "拍照 ", Toast.LENGTH_SHORT).show();
        }
        else if (text.endsWith(mDataArray2[1])) {
            selectAlbum();
            Toast.makeText(getContext(), "相册选择", Toast.LENGTH_SHORT).show();
        }
    }

    private void selectPhotograph() {
        // The camera writes to mFileToTakePicture through EXTRA_OUTPUT, which is why
        // onActivityResult reads that file rather than the returned Intent.
        Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
        startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
    }

    private void selectAlbum() {
        // Gallery pick limited to images from the external media store; the chosen Uri comes back
        // under REQUEST_CODE_GALLERY.
        Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
        intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chain of results: a gallery or camera result starts a crop under REQUEST_CODE_CROP,
        // and the crop result goes to tryAddPicture. A non-OK result ends the chain at that step.
        if (REQUEST_CODE_GALLERY == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // getData holds the picked image's Uri, which is used directly as the crop source.
                Uri image = data.getData();
                Logx.d("image uri:" + image.toString());
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(image, "image/*");
                intent.putExtra("crop", "true");
                // The 16:9 aspect and the 320x180 output have the same ratio, since 320/16 = 180/9
                // = 20. return-data asks for the bitmap in the result's data extra rather than in
                // a file.
                intent.putExtra("aspectX", 16);
                intent.putExtra("aspectY", 9);
                intent.putExtra("outputX", 320);
                intent.putExtra("outputY", 180);
                intent.putExtra("return-data", true); // 如果为false需要加 MediaStore.EXTRA_OUTPUT
                startActivityForResult(intent, REQUEST_CODE_CROP);
            }
        } else if (REQUEST_CODE_CROP == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The cropped bitmap arrives as the data parcelable; a null bitmap skips the
                // upload.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    tryAddPicture(bitmap);
                }
            }
        }
        else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Crops the file the camera wrote through EXTRA_OUTPUT, using the same 16:9,
                // 320x180 settings as the gallery branch.
                Uri image = Uri.fromFile(mFileToTakePicture);
                Logx.d("image uri:" + image.toString());
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(image, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 16);
                intent.putExtra("aspectY", 9);
                intent.putExtra("outputX", 320);
                intent.putExtra("outputY", 180);
                intent.putExtra("return-data", true); // 如果为false需要加 MediaStore.EXTRA_OUTPUT
                startActivityForResult(intent, REQUEST_CODE_CROP);
            }
        }
    }

    /**
     * Appends the uploaded picture to the grid, then shows either the edit button or the
     * empty-state view depending on the adapter's count.
     */
    private void finishPictureUpload(Picture picture, PictureListActivity houseActivity) {
        houseActivity.mAdapter.add(picture);

        if (houseActivity.mAdapter.getCount() != 0) {
            houseActivity.mEdit.setVisibility(View.VISIBLE);
            houseActivity.mPictrueFloating.setVisibility(View.GONE);
        } else {
            houseActivity.mEdit.setVisibility(View.GONE);
            houseActivity.mPictrueFloating.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Grid adapter. As an inner class it reads the activity's mode flags in getView, so
     * notifyDataSetChanged after a mode change redraws every cell's overlay.
     */
    public class PictureListAdapter extends ArrayAdapterSupport<Picture> {

        public PictureListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Picture item = getItem(position);
            ViewHolder holder;
            // A new cell is inflated only when there is no recycled view; otherwise the ViewHolder
            // stored in the tag supplies the child views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.activity_picturegrid_item, parent, false);
                holder.icon = (ImageView) findViewByID(convertView, R.id.pictureIcon);
                holder.text = (TextView) findViewByID(convertView, R.id.pictureText);
                holder.edit = (ImageView) findViewByID(convertView, R.id.pictureEdit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The overlay is hidden first because a recycled cell can still show the icon from the
            // previous mode; mEdit is made visible because a cell exists.
            holder.edit.setVisibility(View.GONE);
            mEdit.setVisibility(View.VISIBLE);

            ImageLoader.display(item.url, holder.icon);
            // The caption is the label that ConstantValues returns for the picture's type code.
            holder.text.setText(ConstantValues.getPictureType(item.pictureType));
            // Delete mode shows the delete icon on every cell. Cover mode shows a checked radio on
            // the picture marked isEditCaver and an unchecked one on the rest.
            if (mEditDeleteModel) {
                holder.edit.setVisibility(View.VISIBLE);
                holder.edit.setImageResource(R.drawable.ic_picture_delete);
            } else if (mEditCoverModel) {
                holder.edit.setVisibility(View.VISIBLE);
                if (item.isEditCaver) {
                    holder.edit.setImageResource(R.drawable.radio_btn_checked_checked);
                } else {
                    holder.edit.setImageResource(R.drawable.radio_btn_checked_normal);

                }
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView text;
            ImageView edit;
        }
    }

    /**
     * Inputs captured for one upload, so PictureUploadLoader can retry with exactly the same
     * values.
     */
    private class UploadPic {
        public String cityId;
        public String guid;
        public String picType;
        public String picPath;
    }

    /**
     * Confirm dialog with a title and message. The caller's listener goes on OK and has to dismiss
     * the dialog itself; Cancel only dismisses.
     */
    public class PictuerDialog {
        private FreeDialog mDialog;
        private TextView mTitle;
        private TextView mMessage;
        private View mOkBtn;
        private View mCancelBtn;
        private String mTitleStr;
        private String mMessageStr;
        private View.OnClickListener mOnClickListener;

        public PictuerDialog(String title, String message,
                             View.OnClickListener listener) {
            this.mTitleStr = title;
            this.mMessageStr = message;
            this.mOnClickListener = listener;
        }

        /**
         * A new FreeDialog is built on each show, and its views are wired in onCreate, once its
         * layout exists. dismiss depends on show having run first, because mDialog is first
         * assigned here.
         */
        public void show() {
            mDialog = new FreeDialog(getContext(),
                    R.layout.dialog_picture_upload) {
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        private void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView) mDialog.findViewByID(R.id.message);
            mOkBtn = (View) mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = (View) mDialog.findViewByID(R.id.cancelBtn);
            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);
            mOkBtn.setOnClickListener(mOnClickListener);
            mCancelBtn
                    .setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Chooser for the two edit modes; each option turns on one mode, redraws the grid and the bar
     * label, and closes the chooser.
     */
    public class PictureEditDialog {
        private FreeDialog mDialog;
        private LinearLayout mDeleteLayout;
        private LinearLayout mCaveLayout;
        private Context mContext;

        public PictureEditDialog(Context context) {
            this.mContext = context;
        }

        public void show() {
            mDialog = new FreeDialog(mContext,
                    R.layout.dialog_pictrue_edit) {
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.show();
        }

        public void initView() {
            mDeleteLayout = (LinearLayout) mDialog.findViewByID(R.id.deleteLayout);
            mCaveLayout = (LinearLayout) mDialog.findViewByID(R.id.coverLayout);
            mDeleteLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEditDeleteModel = true;
                    mAdapter.notifyDataSetChanged();
                    notifyEditSetChanged();
                    mDialog.dismiss();
                }
            });
            mCaveLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEditCoverModel = true;
                    mAdapter.notifyDataSetChanged();
                    notifyEditSetChanged();
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Two-wheel picker: the first wheel chooses the picture type and the second the source. Its
     * array fields shadow the activity's fields of the same name.
     */
    public class UploadDialog {
        Context mContext;
        String[] mDataArray1;
        String[] mDataArray2;
        FreeDialog mDialog;
        TextView mDialogTitleText;
        WheelView mWheelView1;
        WheelView mWheelView2;
        FrameLayout mOkBtn;
        FrameLayout mCancelBtn;

        String mTitle;

        public UploadDialog(String[] date1, String[] date2, String title) {
            mContext = getContext();
            mDataArray1 = date1;
            mDataArray2 = date2;
            mTitle = title;
        }

        public void show() {
            // initView is called after show so the dialog's views can be looked up; the wheels are
            // then filled from list copies of the arrays.
            mDialog = new FreeDialog(mContext, R.layout.dialog_upload_photo);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
            initView();

            new SimpleWheelView(mContext, addData(mDataArray1), mWheelView1);
            new SimpleWheelView(mContext, addData(mDataArray2), mWheelView2);

        }

        /**
         * Copies the array into a new list in the same order; an empty array gives an empty list.
         */
        private List<String> addData(String dateArr[]) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < dateArr.length; i++) {
                list.add(dateArr[i]);
            }
            return list;
        }

        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);

            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText(mTitle);

            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wheel positions index straight into the arrays. The type is recorded
                    // before the source is launched, so mPictureType is already set when the
                    // upload later reads it.
                    String text1 = mDataArray1[mWheelView1.getCurrentItem()];
                    String text2 = mDataArray2[mWheelView2.getCurrentItem()];

                    markPictureType(text1);
                    selectUploadPhoto(text2);

                    mDialog.dismiss();
                }
            });
            mCancelBtn = (FrameLayout) mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

    }

    /**
     * Each new instance overwrites the static mTagGlobal with its own tag, so only the most
     * recently created instance can report available. For example, after two loadData calls, the
     * first wrapper's isAvailable returns false even while the activity is alive.
     */
    private static class PrictureUpLoadApiAvailable extends WeakAvailable {

        private static Object mTagGlobal;
        private Object mTagPrivate = new Object();

        public PrictureUpLoadApiAvailable(PictureListActivity activity) {
            super(activity);
            mTagGlobal = mTagPrivate;
        }

        @Override
        public boolean isAvailable() {

            return super.isAvailable() && mTagGlobal == mTagPrivate;
        }
    }

    /**
     * Receives the picture list from PictureApi. It holds the activity weakly and does nothing
     * once the activity is gone.
     */
    private static class PictrueApiCallback extends ApiRequestSocketUiCallback.UiCallback<List<Picture>> {
        private WeakObject<PictureListActivity> mActivity;

        public PictrueApiCallback(PictureListActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private PictureListActivity getPictureListActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Picture>> apiResponse, Exception e, SocketApiResponse.SARespFrom arespFrom) {

        }

        @Override
        protected void onShowProgress(ApiResponse<List<Picture>> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom arespFrom) {

        }

        @Override
        protected void onShowEnd(ApiResponse<List<Picture>> apiResponse, Exception e, SocketApiResponse.SARespFrom arespFrom) {
            PictureListActivity houseActivity = getPictureListActivity();
            if (houseActivity != null) {
                // A missing response or a nonzero status counts as a network failure.
                if (apiResponse == null || apiResponse.getStatusCode() != 0) {
                    Toast.makeText(houseActivity, "网络不畅通  请重试~", Toast.LENGTH_SHORT).show();
                }
                else if (e != null) {
                    Toast.makeText(houseActivity, "数据获取异常~", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Results are added after any existing cells rather than replacing them. The
                    // edit button shows only when the grid has at least one picture; otherwise the
                    // empty-state view shows.
                    List<Picture> data = apiResponse.getEntity().result;
                    houseActivity.mAdapter.addAll(data);
                    if (houseActivity.mAdapter.getCount() != 0) {
                        houseActivity.mEdit.setVisibility(View.VISIBLE);
                        houseActivity.mPictrueFloating.setVisibility(View.GONE);
                    } else {
                        houseActivity.mEdit.setVisibility(View.GONE);
                        houseActivity.mPictrueFloating.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

    }


    /**
     * Runs one upload with its own progress dialog. The dialog's onCreate starts the request, a
     * network failure reveals a retry button that resends the same UploadPic, and ending the load
     * clears mDialog, so isAvailable becomes false.
     */
    private static class PictureUploadLoader extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
        private WeakObject<PictureListActivity> mActivity;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private UploadPic mPic;

        /**
         * Set by execute so one loader instance starts at most once; a second call throws
         * IllegalAccessError.
         */
        private boolean mExecute;


        public PictureUploadLoader(PictureListActivity houseActivity, UploadPic mPic) {
            this.mActivity = WeakObject.create(houseActivity);
            this.mPic = mPic;
            setFlagShow(7);
        }

        private PictureListActivity getActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        public void execute() {
            if (mExecute) {
                throw new IllegalAccessError("已经执行过");
            }

            mExecute = true;
            showUploadDialog();
        }

        /**
         * The dialog references are cleared before dismissing, so isAvailable reports false from
         * this point on.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog = mDialog;
            mDialog = null;
            mDialogText = null;
            mDialogBtnRetry = null;

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void showUploadDialog() {
            // Uses mActivity.get() directly, so the activity must still be reachable when execute
            // runs.
            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("上传照片");

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // Weak references to the dialog's views; the progress and end callbacks check
                    // them for null before use.
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // through notifyLoadEnd(false).
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startUpload();
                        }
                    });
                    startUpload();
                }
            };
            // Back-key and outside-tap cancels are blocked, so the Cancel button is the only way
            // to cancel.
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

        private void startUpload() {
            // Hides retry while a request is in flight. This loader is both the Available given to
            // the API and the callback given to execute.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            HousePictureUploadApi api = new HousePictureUploadApi(this);
            api.setGuid(mPic.guid);
            api.setCityId(mPic.cityId);
            api.setPictureType(mPic.picType);
            api.setFilePath(mPic.picPath);
            api.execute(this);
        }

        /**
         * 确定是否可用, 调用execute时可能已经销毁(cancel, dismiss), 不再执行回调
         *
         * @return true: 可用, false: 不可用
         */
        @Override
        public boolean isAvailable() {
            SupportActivity addHouseActivity = mActivity.get();
            // True only while the activity is reachable and available and notifyLoadEnd has not
            // yet released the dialog.
            return !(addHouseActivity == null || !addHouseActivity.isAvailable() || mDialog == null);

        }

        @Override
        protected void onShowLoading(ApiResponseHttp<Picture> apiResponse, Exception e, HttpApiResponse.HARespFrom httpfrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在上传...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> apiResponse, ProgressInfo progressInfo, Exception e, HttpApiResponse.HARespFrom httpfrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Progress is shown only above zero, as the float joined to the text; for example,
                // 42.5 shows as the uploading text followed by 42.5%.
                float percent = progressInfo.getProgressPercent();
                if (percent > 0) {
                    textView.setText("正在上传..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<Picture> apiResponse, Exception e, HttpApiResponse.HARespFrom httpfrom) {
            // A network error keeps the dialog open and shows retry instead of ending the load.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }

            } else {
                PictureListActivity houseActivity = getActivity();
                if (houseActivity != null) {
                    if (e != null) {
                        e.printStackTrace();
                        Toast.makeText(houseActivity, "图片上传失败", Toast.LENGTH_LONG).show();
                    }
                    else if (apiResponse == null) {
                        Toast.makeText(houseActivity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Only a 200 status whose entity has neither isError nor isExceedMaxnum
                        // adds the picture. e is null on this branch, so notifyLoadEnd receives
                        // true.
                        if (apiResponse.getStatusCode() == 200) {
                            final Picture picture = apiResponse.getEntity();
                            Logx.d(new Logx.DelayMessage() {
                                @Override
                                public String getDelayMessage() {
                                    return picture + "";
                                }
                            });
                            if (picture.isError) {
                                Toast.makeText(houseActivity, "图片上传失败", Toast.LENGTH_LONG).show();
                                return;
                            }
                            else if (picture.isExceedMaxnum) {
                                Toast.makeText(houseActivity, "图片数量已到上限，可删除一些图片后重试。", Toast.LENGTH_LONG).show();
                                return;
                            }
                            else {
                                Toast.makeText(houseActivity, "图片上传成功 ", Toast.LENGTH_LONG).show();
                                houseActivity.finishPictureUpload(picture, houseActivity);
                            }

                            notifyLoadEnd(e != null ? false : true);
                        } else {
                            Toast.makeText(houseActivity, "图片上传失败", Toast.LENGTH_LONG).show();
                        }
                        // super.onShowEnd runs for a non-200 response, and for a successful 200
                        // response after the dialog has closed.
                        super.onShowEnd(apiResponse, e, httpfrom);
                    }
                }
            }
        }
    }

    /**
     * Runs one delete with a progress dialog and guarded flags. mIsLoading is true from deletePic
     * until notifyLoadEnd, and mIsLoadSuccess turns a repeat call after success into a no-op.
     */
    private static class PictureDeleteApiCallback extends ApiRequestHttpUiCallback.UiCallback<SimpleResult> implements Available {
        private WeakObject<PictureListActivity> mActivity;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private Picture picture;

        public PictureDeleteApiCallback(PictureListActivity houseActivity, Picture picture) {
            this.mActivity = WeakObject.create(houseActivity);
            this.picture = picture;
            setFlagShow(7);
        }

        private PictureListActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        public void deletePic() {
            // Only the flag checks and updates hold this object's lock; the dialog and the request
            // start outside it. A call while a delete is loading throws IllegalAccessError.
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Must follow deletePic, since a call while nothing is loading throws. Inside the lock it
         * records the outcome and releases the dialog references; it dismisses outside the lock.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("删除结束或者尚未开始");
                }
                mIsLoadSuccess = success;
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
            // Same dialog layout and flow as the upload: onCreate wires Cancel and Retry and
            // starts the request immediately.
            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("删除照片");

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startDeletePicture();
                        }
                    });
                    startDeletePicture();
                }
            };
            // Only the Cancel button can cancel; its OnCancelListener ends the load through
            // notifyLoadEnd(false).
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

        private void startDeletePicture() {
            // The picture is identified by its guid, type and id; a retry sends the same picture
            // again.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PictureDeleteApi api = new PictureDeleteApi(this);
            api.setGuid(picture.guid);
            api.setPictureType(picture.pictureType);
            api.setId(picture.id);
            api.execute(this);
        }

        /**
         * 确定是否可用, 调用execute时可能已经销毁(cancel, dismiss), 不再执行回调
         *
         * @return true: 可用, false: 不可用
         */
        @Override
        public boolean isAvailable() {
            SupportActivity addHouseActivity = mActivity.get();
            // True only while the activity is reachable and available and the dialog has not been
            // released.
            return !(addHouseActivity == null || !addHouseActivity.isAvailable() || mDialog == null);

        }

        @Override
        protected void onShowLoading(ApiResponseHttp<SimpleResult> apiResponse, Exception e, HttpApiResponse.HARespFrom httpfrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<SimpleResult> apiResponse, ProgressInfo progressInfo, Exception e, HttpApiResponse.HARespFrom httpfrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Same progress rule as the upload: only a percent above zero is shown.
                float percent = progressInfo.getProgressPercent();
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<SimpleResult> apiResponse, Exception e, HttpApiResponse.HARespFrom httpfrom) {
            // A network error keeps the dialog open with retry visible instead of ending the load.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }

            } else {
                PictureListActivity houseActivity = getKeywordsSelectorActivity();
                if (houseActivity != null) {
                    if (e != null) {
                        e.printStackTrace();
                        Toast.makeText(houseActivity, "图片删除失败", Toast.LENGTH_LONG).show();
                    } else if (apiResponse == null) {
                        Toast.makeText(houseActivity, "图片删除失败, 数据异常", Toast.LENGTH_LONG).show();
                    } else {
                        if (apiResponse.getStatusCode() == 200) {
                            SimpleResult result = apiResponse.getEntity();
                            // Success needs status 200 and a result equal to "true" ignoring case,
                            // for example "TRUE". The cell is then removed and the dialog closed,
                            // and the method returns before super.onShowEnd. A 200 response with
                            // any other result reaches super.onShowEnd without a toast.
                            if (result != null && "true".equalsIgnoreCase(result.result)) {

                                finishPictureRemove(picture, houseActivity);
                                notifyLoadEnd(e != null ? false : true);
                                return;
                            }
                        } else {
                            Toast.makeText(houseActivity, "图片删除失败", Toast.LENGTH_LONG).show();
                        }
                        super.onShowEnd(apiResponse, e, httpfrom);
                    }
                }
            }
        }

        /**
         * Removes the cell. When the list becomes empty, it hides the edit button and shows the
         * empty-state view.
         */
        private void finishPictureRemove(Picture picture, PictureListActivity houseActivity) {
            houseActivity.mAdapter.remove(picture);
            if (houseActivity.mAdapter.getCount() != 0) {
                houseActivity.mEdit.setVisibility(View.VISIBLE);
                houseActivity.mPictrueFloating.setVisibility(View.GONE);
            } else {
                houseActivity.mEdit.setVisibility(View.GONE);
                houseActivity.mPictrueFloating.setVisibility(View.VISIBLE);
            }
        }
    }
}
