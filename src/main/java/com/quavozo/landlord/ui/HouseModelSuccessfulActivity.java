/*
 * Shows a confirmation screen for a chosen house model, taking the model out of the app's
 * temporary memory store using this activity's intent. The inner view helper finds its views as
 * soon as it is created and fills them from the model. The head picture is also loaded through a
 * displayer that holds the activity only weakly. That displayer sets the bitmap only if the
 * activity is still reachable.
 */
package com.quavozo.landlord.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.HouseModel;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;

public class HouseModelSuccessfulActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private HouseModel mHouseModel;
    private HouseModelSuccessfulView mHouseModelSuccessfulView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_house_model_successful);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("成功选择房模代言");
        // The model is removed from temporary memory, so a later lookup for the same intent may
        // find nothing; when it is null, updateView is skipped and the layout defaults stay.
        mHouseModel = (HouseModel) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_house_model_info");
        // Must come after setContentView, because the helper's field initializers call
        // findViewByID on the inflated layout.
        mHouseModelSuccessfulView = new HouseModelSuccessfulActivity.HouseModelSuccessfulView();
        if (mHouseModel != null) {
            mHouseModelSuccessfulView.updateView();
        }
    }

    private class HouseModelSuccessfulView {
        private ImageView mHead = (ImageView) findViewByID(R.id.houseModelHead);
        private ImageView mStyle = (ImageView) findViewByID(R.id.houseModelStyle);
        private TextView mName = (TextView) findViewByID(R.id.houseModelName);
        private TextView mHeight = (TextView) findViewByID(R.id.houseModelInfo);
        private TextView mDate = (TextView) findViewByID(R.id.houseModelDate);
        private TextView mTitle = (TextView) findViewByID(R.id.houseModelHouse);

        private void updateView() {
            ImageLoader.display(mHouseModel.pictureUrl, mHead);

            // Half of 60dp in pixels, passed twice to the loader; for example, if 60dp is 180px
            // then px is 90.
            int px = DimenUtil.dp2px(60) / 2;
            ImageLoader.display(mHouseModel.pictureUrl, mHead, -1, -1, px, px, null, new HouseModelSuccessfulActivity.AdDisplayer(HouseModelSuccessfulActivity.this), null);
            ImageLoader.display(mHouseModel.stylePictureUrl, mStyle);
            mName.setText(mHouseModel.modelName);
            // Height and measurements are joined with full-width spaces; a null field prints as
            // the text "null" through string concatenation.
            mHeight.setText("身高：" + mHouseModel.modelHeight + "　　三围：" + mHouseModel.bwh);
            // Arrays.toString renders the dates as a bracketed, comma-separated list, such as "[a,
            // b]", or "null" for a null array.
            mDate.setText(Arrays.toString(mHouseModel.applyDate));
            mTitle.setText(mHouseModel.houseTitle);
        }
    }

    /**
     * Static with a weak reference, so a pending image load does not keep a finished activity in
     * memory.
     */
    private static class AdDisplayer extends Displayer<ImageView> {
        private WeakReference<HouseModelSuccessfulActivity> mActivityRef;

        public AdDisplayer(HouseModelSuccessfulActivity activity) {
            mActivityRef = new WeakReference<HouseModelSuccessfulActivity>(activity);
            setFlagShow(4);
        }

        private HouseModelSuccessfulActivity getHouseModelSuccessfulActivity() {
            return mActivityRef.get();
        }

        /**
         * Any call to this displayer's loading or progress callbacks ends in an
         * UnsupportedOperationException; only the end callback does real work.
         */
        @Override
        protected void onShowLoading(ImageView view, Bitmap bitmap, Exception exception, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView view, ProgressInfo progressInfo,
                                      Bitmap bitmap, Exception exception, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception exception, From from) {
            HouseModelSuccessfulActivity activity = getHouseModelSuccessfulActivity();
            // If the activity has been collected, or loading produced no bitmap, the ImageView
            // keeps whatever it already shows.
            if (activity != null && bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }

}
