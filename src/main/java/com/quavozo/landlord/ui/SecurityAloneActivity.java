/*
 * Collects the details for a deposit-guarantee request, uploads two document photos and submits
 * the form to the server before handing off to payment. Text watchers on four amount fields keep a
 * computed first-payment figure and a stored service price current. Each photo slot runs the same
 * chain: a temp file is created off the UI thread, then a chooser offers the camera or the
 * gallery, a 16:9 crop follows, the user confirms, and PictureUploadApiCallback uploads the image
 * and records its URL and count. Submit checks every field and both photo counts, fills mInfo and
 * runs OnlineLoader. An order number from the server opens PaymentActivity, whose OK result
 * finishes this screen.
 */
package com.quavozo.landlord.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestHttpUiCallback;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.ApiResponseHttp;
import com.quavozo.landlord.api.impl.PerfectInformationApi;
import com.quavozo.landlord.api.impl.UploadLogoApi;
import com.quavozo.landlord.api.impl.entity.PerfectInformationEntity;
import com.quavozo.landlord.api.impl.entity.Picture;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.http.HttpApiResponse;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.widget.wheel.OnWheelChangedListener;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.landlord.widget.wheel.WheelView;
import com.quavozo.landlord.widget.wheel.adapter.NumericWheelAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.RegexUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;

/**
 * 完善资料
 * 
 */
public class SecurityAloneActivity extends SupportActivity {

	private TextView mEndDate;
	private TextView mPayDay;
	private TextView mStartDate;
	private EditText mFirstYearRent;
	private EditText mSecondYearRent;
	private EditText mLandlord;
	private EditText mLandlordMobile;
	private EditText mDeposit;
	private TextView mfirstPay;
	private EditText mPay;
	private EditText mMortgage;
	private View mStartDateLayout;
	private View mEndDateLayout;
	private View mPayDayLayout;
	private Button mSubmit;
	private CheckBox mCheckBox;
	private TextView mAgreement;
	private HouseDateWheelViewDialog mHouseDateWheelViewDialog;
	private PerfectInformationEntity mInfo;
	private String Id;
	/**
	 * Shared application data; gives the temp-file directory, the logged-in user and the in-memory
	 * store used to pass mInfo to the next screen.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	private ImageView mUploadBill;
	private ImageView mUploadContract;
	/**
	 * Camera output target, created by submit() before the chooser appears; selectPhotograph and
	 * the camera result branch both read it.
	 */
	private File mFileToTakePicture;
	/**
	 * Random per activity instance; the same value goes to both picture uploads and to the
	 * submitted form.
	 */
	private String mGuid;
	/**
	 * Picture slot type and target ImageView are set by the upload click handlers and copied into
	 * an UploadPic by startAddPicture, which then clears both.
	 */
	private String mPictureType;
	/**
	 * Picture counts reported by the server for each slot; initData refuses to submit while either
	 * is below 1.
	 */
	private int mBillLength;
	private int mContractLength;
	/**
	 * Cropped bitmap waiting for the user to confirm in PictuerDialog.
	 */
	private Bitmap mBitmapToUpload;
	private ImageView mIcon;
	private EditText mBankCard;
	private EditText mOpeningBank;
	/**
	 * Service price shown on the payment screen, set by getPrice.
	 */
	private int mPrice;
	
	/* 上传图片 */
	private static final int REQUEST_CODE_CROP = 2;
	/**
	 * Request codes that onActivityResult uses to tell gallery, camera and crop results apart; any
	 * other code with RESULT_OK is treated as the payment result.
	 */
	private static final int REQUEST_CODE_GALLERY = 3;
	private static final int REQUEST_CODE_TAKE_PICTURE = 6;
	private SupportBar mSupportBar;

	/**
	 * Binds every view, then wires the pickers, upload slots, amount watchers and the agreement
	 * checkbox. Submit stays disabled until the checkbox is ticked.
	 */
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		
		// A non-empty id makes the payment result return to the caller; an empty one opens the
		// success screen instead.
		Id = getIntent().getStringExtra("extra_buy_service_demand_id");
		mGuid = UUIDUtil.randomUUID();
		this.setContentView(R.layout.activity_perfect_information);

		mInfo = new PerfectInformationEntity();
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("押金保障-完善资料");
		mStartDate = (TextView) this.findViewByID(R.id.startDate);
		mBankCard = (EditText) this.findViewByID(R.id.bankCardNumber);
		mOpeningBank = (EditText) this.findViewByID(R.id.openingBank);

		mEndDate = (TextView) this.findViewByID(R.id.endDate);
		mPayDay = (TextView) this.findViewByID(R.id.payDay);
		mFirstYearRent = (EditText) this.findViewByID(R.id.firstYearRent);
		mSecondYearRent = (EditText) this.findViewByID(R.id.secondYearRent);
		mLandlord = (EditText) this.findViewByID(R.id.landlord);
		mDeposit = (EditText) this.findViewByID(R.id.deposit);
		mFirstYearRent = (EditText) this.findViewByID(R.id.firstYearRent);
		mLandlordMobile = (EditText) this.findViewByID(R.id.landlordMobile);
		mfirstPay = (TextView) this.findViewByID(R.id.firstPay);
		mPay = (EditText) this.findViewByID(R.id.pay);
		mCheckBox = (CheckBox) this.findViewByID(R.id.agreementCheck);
		mAgreement = (TextView) this.findViewByID(R.id.agreement);
		mMortgage = (EditText) this.findViewByID(R.id.mortgage);
		mStartDateLayout = this.findViewByID(R.id.startDateLayout);
		mEndDateLayout = this.findViewByID(R.id.endDateLayout);
		mPayDayLayout = this.findViewByID(R.id.payDayLayout);
		mLandlord = (EditText) this.findViewByID(R.id.landlord);
		mLandlordMobile = (EditText) this.findViewByID(R.id.landlordMobile);
		mSubmit = (Button) this.findViewByID(R.id.sumbit);
		mSubmit.setEnabled(false);
		mUploadBill = (ImageView) this.findViewByID(R.id.uploadBill);
		mUploadContract = (ImageView) this.findViewByID(R.id.uploadContract);

		// Both upload slots start the same chooser flow. mIcon and mPictureType are set in this
		// click, before submit()'s posted work can show the dialog, so the later upload knows
		// which slot it is for.
		mUploadBill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
				mIcon = mUploadBill;
				mPictureType = "HOUSEPROPERTY";
			}
		});

		mAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SecurityAloneActivity.this, SecurityAgreementActivity.class);
				startActivity(intent);

			}
		});

		mUploadContract.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
				mIcon = mUploadContract;
				mPictureType = "PROPERTYDELIVERY";
			}
		});

		// A new date dialog is built on each click, so it always opens at today's date rather than
		// at the last chosen one.
		mStartDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHouseDateWheelViewDialog = new HouseDateWheelViewDialog(getContext(), mStartDate, "入住时间");
				mHouseDateWheelViewDialog.show();
			}
		});

		mEndDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mHouseDateWheelViewDialog = new HouseDateWheelViewDialog(getContext(), mEndDate, "房屋到期时间");
				mHouseDateWheelViewDialog.show();
			}
		});

		mPayDayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SelectPayDayDialog dialog = new SelectPayDayDialog("请选择约定时间", mPayDay);
				dialog.show();
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});

		// The first-payment figure needs all four of deposit, first-year rent, pay and mortgage.
		// Each of those fields recomputes it on every keystroke.
		mDeposit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				geFirstPay();
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mFirstYearRent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				geFirstPay();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mPay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				geFirstPay();
				// Only edits to the pay field refresh the stored price here. initData also calls
				// getPrice just before submitting.
				getPrice();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mMortgage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				geFirstPay();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSubmit.setEnabled(isChecked);

			}
		});

	}

	/**
	 * File creation runs on the background handler. The chooser is shown on the UI thread only if
	 * a temp file exists, so the camera always has somewhere to write. A failure is only printed,
	 * which leaves mFileToTakePicture as it was before.
	 */
	private void submit() {
		mHandlerBackground.post(new Runnable() {
			@Override
			public void run() {
				try {
					mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能", ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mFileToTakePicture != null) {
					mHandlerUi.post(new Runnable() {
						@Override
						public void run() {
							BuyHouseDialog dialog = new BuyHouseDialog("选择上传物业交割单");
							dialog.show();
						}
					});
				}

			}
		});

	}

	/**
	 * Sets mPrice to 15 percent of deposit times mortgage, truncated toward zero. For example,
	 * deposit 2000 and mortgage 1 give 2000 * 1 * 0.15 = 300. If either field is empty, the
	 * first-payment text is cleared and mPrice keeps its previous value.
	 */
	private void getPrice() {
		String depost = mDeposit.getText().toString();
		String pay = mMortgage.getText().toString();
		if (EmptyUtil.isEmpty(depost)) {
			mfirstPay.setText("");
		} else if (EmptyUtil.isEmpty(pay)) {
			mfirstPay.setText("");
		} else {
			// Integer.parseInt throws NumberFormatException for text that is not a whole number,
			// and nothing in this method catches it.
			mPrice = (int) (Integer.parseInt(depost) * Integer.parseInt(pay) * 0.15);		
		}
	}
	
	/**
	 * Shows deposit × mortgage + firstYearRent × pay in mfirstPay, or clears it when any of the
	 * four is empty. For example, 2000 × 1 + 1500 × 3 = 6500.
	 */
	private void geFirstPay() {

		String depost = mDeposit.getText().toString();
		String yearRent = mFirstYearRent.getText().toString();
		String mortage = mMortgage.getText().toString();
		String pay = mPay.getText().toString();

		if (EmptyUtil.isEmpty(depost)) {
			mfirstPay.setText("");
		} else if (EmptyUtil.isEmpty(yearRent)) {
			mfirstPay.setText("");
		} else if (EmptyUtil.isEmpty(mortage)) {
			mfirstPay.setText("");
		} else if (EmptyUtil.isEmpty(pay)) {
			mfirstPay.setText("");
		} else {
			int sumPrice = Integer.parseInt(depost) * Integer.parseInt(mortage) + Integer.parseInt(yearRent)* Integer.parseInt(pay);
			mfirstPay.setText("" + sumPrice);
		}
	}
	
	/**
	 * Runs the checks in a fixed order, and only the first failing check shows a toast. When all
	 * pass, it copies the form into mInfo, refreshes mPrice and starts a new OnlineLoader.
	 */
	private void initData() {
		String startDate = mStartDate.getText().toString();
		String endDate = mEndDate.getText().toString();
		String payDay = mPayDay.getText().toString();
		String deposit = mDeposit.getText().toString();
		String firstYearRent = mFirstYearRent.getText().toString();
		String secondYearRent = mSecondYearRent.getText().toString();
		String landlord = mLandlord.getText().toString();
		String landlordMobile = mLandlordMobile.getText().toString();
		String pay = mPay.getText().toString();
		String mortgage = mMortgage.getText().toString();
		String firstPay = mfirstPay.getText().toString();
		String backcard = mBankCard.getText().toString();
		String openingBank = mOpeningBank.getText().toString();

		if (EmptyUtil.isEmpty(startDate)) {
			Toast.makeText(getContext(), "未选择入住时间", Toast.LENGTH_LONG).show();
		} else if (EmptyUtil.isEmpty(endDate)) {
			Toast.makeText(getContext(), "未选择租房到期时间", Toast.LENGTH_LONG).show();
		} else {
			// Both dates come from HouseDateWheelViewDialog as year-month-day text, and the checks
			// above have made sure neither is empty.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

			java.util.Date d1;
			java.util.Date d2;
			try {
				d1 = sdf.parse(startDate);
				d2 = sdf.parse(endDate);
				// Equal start and end dates are accepted; only an end date before the start date
				// is rejected.
				if (d1.getTime() > d2.getTime()) {
					Toast.makeText(getContext(), "房屋到期时间应晚于入住时间", Toast.LENGTH_LONG).show();
					return;
				}
			} catch (ParseException e) {
				// If the dates fail to parse, the ordering check is skipped and validation
				// continues.
				e.printStackTrace();
			}

			if (EmptyUtil.isEmpty(deposit)) {
				Toast.makeText(getContext(), "未填写押金", Toast.LENGTH_LONG).show();
			} else if (EmptyUtil.isEmpty(payDay)) {
				Toast.makeText(getContext(), "未选择约定房租缴纳日期", Toast.LENGTH_LONG).show();
			} else if (EmptyUtil.isEmpty(firstYearRent)) {
				Toast.makeText(getContext(), "未填写第一年房租", Toast.LENGTH_LONG).show();
			} else if (EmptyUtil.isEmpty(landlord)) {
				Toast.makeText(getContext(), "未填写房东姓名", Toast.LENGTH_LONG).show();
			} else if (landlord.length() > 10) {
				Toast.makeText(getContext(), "请填写正确的姓名", Toast.LENGTH_LONG).show();
			} else if (EmptyUtil.isEmpty(landlordMobile)) {
				Toast.makeText(getContext(), "未填写房东电话", Toast.LENGTH_LONG).show();
			} else if (EmptyUtil.isEmpty(pay)) {
				Toast.makeText(getContext(), "未填写押金方式", Toast.LENGTH_LONG).show();
			} else if (EmptyUtil.isEmpty(mortgage)) {
				Toast.makeText(getContext(), "未填写付", Toast.LENGTH_LONG).show();
			} else if (!RegexUtil.isChineseMobilePhoneNumber(landlordMobile)) {
				Toast.makeText(getContext(), "手机号码格式不正确", Toast.LENGTH_LONG).show();
			} else if (mBillLength < 1) {
				Toast.makeText(getContext(), "您的物业交割单照片没有上传", Toast.LENGTH_LONG).show();
			} else if (mContractLength < 1) {
				Toast.makeText(getContext(), "您的房产证照片没有上传", Toast.LENGTH_LONG).show();
			} else if (EmptyUtil.isEmpty(backcard)) {
				Toast.makeText(getContext(), "未填银行卡号", Toast.LENGTH_LONG).show();
			} else if (EmptyUtil.isEmpty(openingBank)) {
				Toast.makeText(getContext(), "未填开户行", Toast.LENGTH_LONG).show();
			} else {
				mInfo.demandId = Id;
				mInfo.deposit = deposit;
				mInfo.endDate = endDate;
				mInfo.firstYearRent = firstYearRent;
				mInfo.landlord = landlord;
				mInfo.landlordMobile = landlordMobile;
				// The submitting user's mobile and id come from the current login. getLoginUser is
				// passed false here and again in startAssestApi.
				mInfo.mobile = mData.getUserData().getLoginUser(false).mobile;
				mInfo.guid = mGuid;
				mInfo.mortgage = mortgage;
				mInfo.pay = pay;
				mInfo.payDay = payDay;
				mInfo.firstPay = firstPay;
				mInfo.secondYearRent = secondYearRent;
				mInfo.startDate = startDate;
				mInfo.bankName = openingBank;
				mInfo.cardNum = backcard;
				mInfo.userId = mData.getUserData().getLoginUser(false).userId;

				getPrice();
				new OnlineLoader(this).execute();
			}
		}
	}

	/**
	 * Submits mInfo to PerfectInformationApi behind a non-cancelable progress dialog that offers
	 * Cancel and, after a network error, Retry. It keeps only a weak reference to the activity,
	 * and every callback re-reads it and does nothing when it is gone.
	 */
	private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
		private WeakReference<SecurityAloneActivity> mActivityRef;

		public OnlineLoader(SecurityAloneActivity supportActivity) {
			this.setFlagShow(7);
			mActivityRef = new WeakReference<SecurityAloneActivity>(supportActivity);
		}

		private SecurityAloneActivity getPerfectInformationActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * mIsLoading and mIsLoadSuccess form a small state machine guarded by this object's lock.
		 * execute moves idle to loading, and notifyLoadEnd moves loading back to idle and records
		 * the outcome.
		 */
		private FreeDialog mDialog;
		private boolean mIsLoading = false;
		private boolean mIsLoadSuccess = false;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		/**
		 * Calling this while a load is running throws IllegalAccessError. After a successful load
		 * it returns without doing anything, so each instance submits at most once successfully;
		 * initData creates a fresh loader for each submit.
		 */
		public void execute() {
			synchronized (OnlineLoader.this) {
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
		 * Throws IllegalStateException unless a load is in progress. The dialog and its view
		 * references are cleared under the lock, which also makes isAvailable return false from
		 * then on; the dialog is dismissed outside the lock.
		 */
		private void notifyLoadEnd(boolean success) {
			final Dialog dialog;
			synchronized (OnlineLoader.this) {
				if (!mIsLoading) {
					throw new IllegalStateException("已经加载结束或者尚未开始");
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

		/**
		 * The API call starts from the dialog's onCreate, so the retry-button reference is set
		 * before startAssestApi reads it. Cancel calls Dialog.cancel, which reaches the
		 * OnCancelListener even though back-key cancelling is turned off.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = (TextView) this.findViewByID(R.id.text);
					((TextView) dialogText).setText("提示");
					final View dialogBtnCancel = this.findViewByID(R.id.btnCancel);
					final View dialogBtnRetry = this.findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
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
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					notifyLoadEnd(false);
				}
			});

			mDialog.show();
		}

		private void startAssestApi() {
			// Hides Retry for each attempt; onShowEnd shows it again only after a network error.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			SecurityAloneActivity activity = getPerfectInformationActivity();
			if (activity != null) {
				PerfectInformationApi api = new PerfectInformationApi(this);
				api.setDemandId(activity.mInfo.demandId);
				api.setDeposit(activity.mInfo.deposit);
				api.setEndDate(activity.mInfo.endDate);
				api.setFirstYearRent(activity.mInfo.firstYearRent);
				api.setGuid(activity.mInfo.guid);
				api.setLandlord(activity.mInfo.landlord);
				api.setLandlordMobile(activity.mInfo.landlordMobile);
				api.setMobile(activity.mInfo.mobile);
				api.setMortgage(activity.mInfo.mortgage);
				api.setPay(activity.mInfo.pay);
				api.setPayDay(activity.mInfo.payDay);
				// mInfo.rentPrice is sent too, though initData does not assign it.
				api.setRentPrice(activity.mInfo.rentPrice);
				api.setSecondYearRent(activity.mInfo.secondYearRent);
				api.setStartDate(activity.mInfo.startDate);
				api.setFirstPay(activity.mInfo.firstPay);
				api.setCardNum(activity.mInfo.cardNum);
				api.setBankName(activity.mInfo.bankName);
				api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);

				// The loader is its own callback; the progress and end callbacks below receive
				// this call's results.
				api.execute(this);
			}
		}

		/**
		 * True only while the activity can still be reached, the activity reports itself
		 * available, and this loader still holds its dialog.
		 */
		@Override
		public boolean isAvailable() {
			SecurityAloneActivity activity = mActivityRef.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		/**
		 * A network error keeps the dialog open with Retry showing and does not end the load.
		 * Otherwise status code 0 means success: the order number and the price text open
		 * PaymentActivity with request code 1, and any other status only shows a toast. The load
		 * then ends, counting as successful when no exception came back.
		 */
		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception ex, SocketApiResponse.SARespFrom from) {
			if (ExceptionUtil.isNetworkException(ex)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView == null || btnRetry == null) {
					return;
				}
				textView.setText("网络错误\n解决问题后点击重试");
				btnRetry.setVisibility(View.VISIBLE);
			} else {
				SecurityAloneActivity activity = getPerfectInformationActivity();
				if (activity != null) {
					// Checking response for null before reading its status keeps a missing
					// response on the toast path.
					if (response == null || response.getStatusCode() != 0) {
						Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();

					} else {

						String orderNo = response.getEntity().result.orderNo;
				
						Intent intent = new Intent(activity, PaymentActivity.class);
						intent.putExtra("extra_orderNo", orderNo);						
						intent.putExtra("extra_payment_price_info", "押金保障服务费:");
						intent.putExtra("extra_payment_price_num", "￥"+  activity.mPrice);
						
						// Request code 1 is none of the picture codes, so the payment result
						// reaches the final branch of onActivityResult.
						activity.startActivityForResult(intent, 1);					
					}

					notifyLoadEnd(ex == null);
				}
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResponse, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在执行操作...");
			}
		}

		/**
		 * Updates the text only when the percentage is above zero, so the initial loading message
		 * stays until real progress arrives.
		 */
		@Override
		protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo,
				Exception ex, SocketApiResponse.SARespFrom from) {

			TextView textView = mDialogText.get();
			if (textView != null) {
				float p = progressInfo.getProgressPercent();
				if (p > 0) {
					textView.setText("正在执行操作..." + p + "%");
				}
			}
		}

	}

	/**
	 * Three-wheel year/month/day picker that writes its selection into the given TextView when OK
	 * is pressed. The year wheel spans 100 years either side of the current year, so index 100 is
	 * the current year.
	 */
	private class HouseDateWheelViewDialog {

		private Context mContext;
		private TextView mDialogTitleText;
		private TextView mTextView;
		private String mTitle;
		private WheelView mYearWheelView, mMonthWheelView, mDayWheelView;
		private DateNumericAdapter mDayAdapter, mMonthAdapter, mYearAdapter;
		/**
		 * Defaults used only when mCurrItem has no "-"; the constructor always seeds mCurrItem
		 * with today's date, so these are normally replaced.
		 */
		private int mCurYear = 80, mCurMonth = 5, mCurDay = 14;
		private String mCurrItem;
		private FreeDialog mHouseMoreDialog;

		private View mOkBtn;
		private View mCancelBtn;

		public HouseDateWheelViewDialog(Context context, TextView textView, String title) {
			mContext = context;
			mTextView = textView;
			mTitle = title;
			// Seeds mCurrItem with today's date as year-month-day; initWheelViewData turns it into
			// starting wheel positions.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = formatter.format(curDate);
			mCurrItem = str;
		}

		private void show() {
			initDialog();
		}

		/**
		 * The views exist only after the dialog's onCreate, so initView is called from there and
		 * not from show.
		 */
		private void initDialog() {
			mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_pre_rent_date) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					HouseDateWheelViewDialog.this.initView();
				}
			};

			mHouseMoreDialog.setCanceledOnTouchOutside(true);
			mHouseMoreDialog.show();
		}

		private void initView() {
			mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
			mDialogTitleText.setText(mTitle);
			initWheelViewData();

			mCancelBtn = mHouseMoreDialog.findViewByID(R.id.cancelBtn);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHouseMoreDialog.dismiss();
				}
			});
			mOkBtn = mHouseMoreDialog.findViewByID(R.id.okBtn);
			// The toast and the TextView both receive mCurrItem, which the last wheel change left
			// as unpadded "year-month-day" text.
			mOkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHouseMoreDialog.dismiss();
					Toast.makeText(getContext(), mCurrItem, Toast.LENGTH_SHORT).show();
					mTextView.setText(mCurrItem);
				}
			});
		}

		/**
		 * Every wheel change rebuilds the day range and mCurrItem. Refreshing the year and month
		 * adapters lets getItem restyle the newly centred item.
		 */
		private void initWheelViewData() {
			mYearWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView1);
			mMonthWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView2);
			mDayWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView3);
			Calendar calendar = Calendar.getInstance();
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
					mYearAdapter.forceUpdate();
					mMonthAdapter.forceUpdate();
				}
			};

			int curYear = calendar.get(Calendar.YEAR);
			if (mCurrItem != null && mCurrItem.contains("-")) {
				String[] str = mCurrItem.split("-");
				// Turns a year into a wheel index: for the current year, 100 - 0 gives index 100.
				// Month and day are stored 0-based, so a month of 3 becomes index 2.
				mCurYear = 100 - (curYear - Integer.parseInt(str[0]));
				mCurMonth = Integer.parseInt(str[1]) - 1;
				mCurDay = Integer.parseInt(str[2]) - 1;
			}

			// Month wheel values are 1 to 12. The last constructor argument only fills an adapter
			// field that nothing reads.
			mMonthAdapter = new DateNumericAdapter(mContext, 1, 12, 5, mMonthWheelView);
			mMonthWheelView.setViewAdapter(mMonthAdapter);
			mMonthWheelView.setCurrentItem(mCurMonth);
			mMonthWheelView.addChangingListener(listener);
			mYearAdapter = new DateNumericAdapter(mContext, curYear - 100, curYear + 100, 80, mYearWheelView);
			mYearWheelView.setViewAdapter(mYearAdapter);
			mYearWheelView.setCurrentItem(mCurYear);
			mYearWheelView.addChangingListener(listener);
			// The first call builds a day adapter sized for the chosen month, so mCurDay can be
			// applied. The second call rebuilds it with that day in place and records the
			// resulting date in mCurrItem.
			updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
			mDayWheelView.setCurrentItem(mCurDay);
			updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
			mDayWheelView.addChangingListener(listener);

		}

		private void updateDays(WheelView year, WheelView month, WheelView day) {
			Calendar calendar = Calendar.getInstance();
			// Day 1 is set before the year and month so that changing the month cannot roll over.
			// For example, starting on the 31st and choosing February would otherwise land in
			// March.
			calendar.set(Calendar.DAY_OF_MONTH, 1);

			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
			calendar.set(Calendar.MONTH, month.getCurrentItem());

			// Days in the chosen month, for example 29 for February of a leap year.
			int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			mDayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1, day);
			day.setViewAdapter(mDayAdapter);

			// Keeps the day inside the new month. With index 30 (the 31st) and a 30-day month,
			// min(30, 31) gives 30, which is index 29.
			int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
			day.setCurrentItem(curDay - 1, true);

			// Index i shows year curYear - 100 + i. The calendar holds curYear + i, and
			// subtracting 100 gives the same value.
			int years = calendar.get(Calendar.YEAR) - 100;
			mCurrItem = years + "-" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem() + 1);
		}

		/**
		 * initWheelViewData 所用的 wheel Adapter
		 */
		private class DateNumericAdapter extends NumericWheelAdapter {
			/**
			 * Remembers the last index passed to getItemText.
			 */
			int currentItem;
			int currentValue;
			private WheelView mWheelView;

			/**
			 * Numeric adapter with a fixed font size; the centred item is drawn larger than the
			 * others.
			 */
			public DateNumericAdapter(Context context, int minValue, int maxValue, int current, WheelView wheel) {
				super(context, minValue, maxValue);
				this.currentValue = current;
				setTextSize(24);
				this.mWheelView = wheel;
			}

			@Override
			protected void configureTextView(TextView view) {
				super.configureTextView(view);
				view.setTypeface(Typeface.SANS_SERIF);
			}

			@Override
			public CharSequence getItemText(int index) {
				currentItem = index;
				return super.getItemText(index);
			}

			/**
			 * The centred item gets text size 18 and the rest 12, so the adapter needs the wheel
			 * to know which item is current.
			 */
			@Override
			public View getItem(int index, View cachedView, ViewGroup parent) {
				View view = super.getItem(index, cachedView, parent);
				TextView text = (TextView) view;
				int currentItem = mWheelView.getCurrentItem();
				if (currentItem == index) {
					text.setTextSize(18);
				} else {
					text.setTextSize(12);
				}
				return view;
			}

			/**
			 * Tells the wheel its data has changed so every visible item is redrawn with the sizes
			 * from getItem.
			 */
			public void forceUpdate() {
				notifyDataInvalidatedEvent();
			}
		}
	}
	
	/**
	 * Single-wheel picker for a day of the month, 1 to 31; OK writes the chosen text into the
	 * given TextView and Cancel does nothing.
	 */
	public class SelectPayDayDialog {

		String mTitle;
		TextView mTextView;
		String[] mDataArray;
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		/**
		 * Initialised from the outer activity when the dialog object is created.
		 */
		private final Context mContext = getContext();

		public SelectPayDayDialog(String text, TextView textView) {

			this.mTitle = text;
			this.mTextView = textView;
			// The list starts at index 0, which is day 1. The listener and title are set in show,
			// after the dialog itself is shown.
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(), 0, DimenUtil.dp2px(150));

		}

		private void show() {
			mSimpleWheelViewDialog.show();

			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle(mTitle);

		}

		public List<String> addDataList() {
			List<String> list = new ArrayList<String>();
			for (int i = 1; i <= 31; i++) {
				list.add("" + i);
			}
			return list;
		}

		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

			@Override
			public void onWheelViewOk(int currentItem, String content) {
				mTextView.setText(content);

			}

			@Override
			public void onWheelViewCancel() {

			}

		};

	}

	/**
	 * Two-item chooser between the camera and the gallery. The OK handler decides which to open by
	 * comparing the chosen text with the two labels in mDataArray.
	 */
	public class BuyHouseDialog {

		String mTitle;
		String[] mDataArray = { "拍照上传", "相册选择" };
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		private final Context mContext = getContext();

		public BuyHouseDialog(String text) {

			this.mTitle = text;
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0,
					DimenUtil.dp2px(150));

		}

		private void show() {
			mSimpleWheelViewDialog.show();

			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle(mTitle);

		}

		public List<String> addDataList(String[] arr) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < arr.length; i++) {
				list.add(arr[i]);
			}
			return list;
		}

		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
			@Override
			public void onWheelViewOk(int currentItem, String content) {
				// Each label matches exactly one entry in mDataArray, so at most one branch runs.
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

	private void selectAlbum() {
		Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
		intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);

	}

	/**
	 * The camera writes its full-size image to mFileToTakePicture, and the camera branch of
	 * onActivityResult reads it back from there.
	 */
	private void selectPhotograph() {

		Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
		startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);

	}

	/**
	 * Keeps the cropped bitmap in mBitmapToUpload until the user confirms or dismisses the prompt.
	 */
	private void tryAddPicture(Bitmap bitmap) {
		mBitmapToUpload = bitmap;
		PictuerDialog mDialog = new PictuerDialog("图片上传", "是否上传本图片");
		mDialog.show();
	}

	/**
	 * Confirmation prompt for the cropped picture. OK uploads mBitmapToUpload and clears it;
	 * Cancel only closes the prompt and leaves the bitmap held.
	 */
	public class PictuerDialog {

		private String mTitleStr;
		private String mMessageStr;

		private View mOkBtn;
		private View mCancelBtn;
		private FreeDialog mDialog;
		private TextView mTitle;
		private TextView mMessage;

		public PictuerDialog(String dialogTitle, String dialogMessage) {
			this.mTitleStr = dialogTitle;
			this.mMessageStr = dialogMessage;
		}

		public void show() {
			mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
				@Override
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
			mOkBtn = mDialog.findViewByID(R.id.okBtn);
			mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
			mTitle.setText(mTitleStr);
			mMessage.setText(mMessageStr);
			mOkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAddPicture(mBitmapToUpload);
					mBitmapToUpload = null;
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
	 * Snapshot of one upload: target slot icon, picture type, local JPEG path and the activity
	 * guid.
	 */
	private class UploadPic {
		public ImageView icon;
		public String picType;
		public String picPath;
		public String guid;
	}

	/**
	 * Writes the bitmap to a new temp JPEG at quality 100 and syncs it to disk, then starts the
	 * upload with a snapshot of the current slot. If no temp file could be created, it returns
	 * without uploading.
	 */
	private void startAddPicture(Bitmap bitmap) {

		Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
		Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
		UploadPic pic = new UploadPic();
		File tmpFile = null;
		FileOutputStream fos = null;
		try {
			tmpFile = mData.getPublicTmpDirData().createPublicTmpFile("没有找到sd卡，不能上传图片.", ".jpg");
			if (tmpFile == null) {
				mHandlerUi.post(new Runnable() {
					@Override
					public void run() {
					}
				});
				return;
			}
			fos = new FileOutputStream(tmpFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// Syncs the file descriptor so the file is complete on disk before the uploader reads
			// it from its path.
			fos.getFD().sync();

		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			IoUtil.close(fos);
		}

		if (!tmpFile.exists()) {
			Logx.d("unkown tmp file " + tmpFile.getAbsolutePath());

			mHandlerUi.post(new Runnable() {
				@Override
				public void run() {
				}
			});
			return;
		}

		pic.guid = mGuid;
		pic.picType = mPictureType;
		pic.picPath = tmpFile.getAbsolutePath();
		pic.icon = mIcon;
		// Clears the slot selection so the next picture must come through an upload click again.
		mPictureType = null;
		mIcon = null;
		
		// Despite its name, this method starts the upload.
		new PictureUploadApiCallback(this, pic).deletePic();
	}

	/**
	 * Uploads one picture through UploadLogoApi behind a non-cancelable progress dialog with
	 * Cancel and Retry. It uses the same loading/success state machine as OnlineLoader, and on
	 * success it shows the picture in the slot's ImageView and records its URL and count in the
	 * activity.
	 */
	private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
		private WeakObject<SecurityAloneActivity> mActivity;

		private UploadPic mPic;

		public PictureUploadApiCallback(SecurityAloneActivity housePhotoActivity, UploadPic pic) {
			mActivity = WeakObject.create(housePhotoActivity);
			mPic = pic;
			this.setFlagShow(7);
		}

		private SecurityAloneActivity getKeywordsSelectorActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		private FreeDialog mDialog;
		private boolean mIsLoading = false;
		private boolean mIsLoadSuccess = false;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		/**
		 * Same guard as OnlineLoader.execute: a second call during an upload throws, and a call
		 * after success does nothing.
		 */
		public void deletePic() {
			synchronized (PictureUploadApiCallback.this) {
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

		private void notifyLoadEnd(boolean success) {
			final Dialog dialog;
			synchronized (PictureUploadApiCallback.this) {
				if (!mIsLoading) {
					throw new IllegalStateException("上传结束或者尚未开始");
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

		/**
		 * The upload starts from the dialog's onCreate, once the retry-button reference is set,
		 * and starts again each time Retry is pressed.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					((TextView) this.findViewByID(R.id.title)).setText("上传照片");
					final TextView dialogText = (TextView) this.findViewByID(R.id.text);
					final View dialogBtnCancel = this.findViewByID(R.id.btnCancel);
					final View dialogBtnRetry = this.findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startLoadCityArea();
						}
					});

					startLoadCityArea();
				}
			};
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					notifyLoadEnd(false);
				}
			});

			mDialog.show();
		}

		private void startLoadCityArea() {
			mDialogBtnRetry.get().setVisibility(View.GONE);

			UploadLogoApi api = new UploadLogoApi(this);

			api.setGuid(mPic.guid);
			// Asks the server for at most one picture of this type under the guid; a response with
			// isExceedMaxnum set is reported as already uploaded.
			api.setMaxnum(1);
			api.setPictureType(mPic.picType);
			api.setFilePath(mPic.picPath);
			api.execute(this);
		}

		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<Picture> response, Exception ex, HttpApiResponse.HARespFrom from) {

			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在上传...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponseHttp<Picture> response, final ProgressInfo progressInfo, Exception ex,
				HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				float p = progressInfo.getProgressPercent();
				if (p > 0) {
					textView.setText("正在上传..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		/**
		 * A network error shows Retry and keeps the dialog open. Only a successful upload calls
		 * notifyLoadEnd here; after any other outcome the progress dialog stays open until its
		 * Cancel button closes it.
		 */
		@Override
		protected void onShowEnd(ApiResponseHttp<Picture> response, Exception ex, HttpApiResponse.HARespFrom from) {
			if (ExceptionUtil.isNetworkException(ex)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				final SecurityAloneActivity activity = getKeywordsSelectorActivity();
				if (activity == null) {
				} else {
					if (ex != null) {
						ex.printStackTrace();
						Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();

					} else if (response == null) {

						Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
					} else {

						// This HTTP upload treats status 200 as success, while OnlineLoader treats
						// status code 0 as success.
						if (response.getStatusCode() != 200) {

							Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();

						} else {
							final Picture picture = response.getEntity();
							Logx.d(new Logx.DelayMessage() {
								@Override
								public String getDelayMessage() {
									return "" + picture;
								}
							});

							// These two early returns also skip super.onShowEnd.
							if (picture.isError) {
								
								Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
								return;
							}
							if (picture.isExceedMaxnum) {
								Toast.makeText(activity, "此图片已经上传", Toast.LENGTH_LONG).show();
								return;
							}

							Toast.makeText(activity, "图片上传成功 ", Toast.LENGTH_LONG).show();
							
							ImageLoader.display(picture.url, mPic.icon);
							// The slot is identified by comparing the snapshot's icon with the
							// activity's bill view; any other icon counts as the contract slot.
							if (mPic.icon.equals(activity.mUploadBill)) {
								activity.mInfo.billUrl = picture.url;
								activity.mBillLength = picture.pictureCount;
							} else {
								activity.mInfo.contractUrl = picture.url;
								activity.mContractLength = picture.pictureCount;
							}

							notifyLoadEnd(ex == null);
						}

						super.onShowEnd(response, ex, from);
					}
				}
			}
		}
	}

	/**
	 * Gallery and camera results both go to a crop step that returns a 320 × 180 bitmap (16:9,
	 * scale 20) inline. A crop result goes to the upload prompt. Any other request code with
	 * RESULT_OK is treated as the payment result and closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_GALLERY == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				Uri image = data.getData();
				Logx.d("image uri:" + image.toString());

				// 产生CROP动作
				final Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(image, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 16);
				intent.putExtra("aspectY", 9);
				intent.putExtra("outputX", 16 * 20);
				intent.putExtra("outputY", 9 * 20);
				// The cropped image is returned inline as the "data" extra, and the crop branch
				// below reads it from there.
				intent.putExtra("return-data", true);
				startActivityForResult(intent, REQUEST_CODE_CROP);
			}
		} else if (REQUEST_CODE_CROP == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// If the crop returned no bitmap, nothing is uploaded.
				final Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				if (bitmap != null) {
					tryAddPicture(bitmap);
				}
			}
		} else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// The camera was told to write to mFileToTakePicture, so that file is used as the
				// crop source.
				Uri image = Uri.fromFile(mFileToTakePicture);
				Logx.d("image uri:" + image.toString());

				// 产生CROP动作
				final Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(image, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 16);
				intent.putExtra("aspectY", 9);
				intent.putExtra("outputX", 16 * 20);
				intent.putExtra("outputY", 9 * 20);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, REQUEST_CODE_CROP);
			}

		} else if (resultCode == Activity.RESULT_OK) {
			// With a demand id, the form goes back to the caller through the shared memory store
			// under "search_info". Without one, it goes to SecuritySuccessfulActivity the same
			// way. Either way this screen finishes.
			if (!EmptyUtil.isEmpty(Id)) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				mData.getTmpMemoryData().putIntentObject(intent, "search_info", mInfo);

				finish();
			} else {
				Intent intent = new Intent(this, SecuritySuccessfulActivity.class);
				mData.getTmpMemoryData().putIntentObject(intent, "search_info", mInfo);

				startActivity(intent);
				finish();
			}
		}

	}

}
