/*
 * Searches residential communities by keyword in one city and returns the one the user taps. Each
 * text change sends an autocomplete request. A fresh KeywordsSelectorApiAvailable swaps a token on
 * the activity so that earlier requests report unavailable, and KeywordsSelectorApiCallback
 * replaces the adapter with the results. A tapped item is attached to the result intent under
 * "plot_info" through the shared temporary memory data, and the screen finishes with RESULT_OK.
 * The city comes from the "city_name" extra or, failing that, the selected city.
 */
package com.quavozo.landlord.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.SearchAutoCompleteApi;
import com.quavozo.landlord.api.impl.entity.SearchAutoComplete;
import com.quavozo.landlord.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class KeywordsSelectorActivity extends SupportActivity {
	private SupportBar mSupportBar;

	private ListView mListView;
	private KeywordsAdapter mAdapter;
	private EditText mKeywordsEdit;
	private String mCityName;
	private View mClearBtn;
	private MainData mData = (MainData) MainData.getInstance();
	/**
	 * Token of the newest request, overwritten by each KeywordsSelectorApiAvailable constructor;
	 * only the request holding the current token reports itself available.
	 */
	private Object mKeywordsTag;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_keywords_selector);

		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_plot_title_text));
		mListView = (ListView) findViewByID(R.id.list);

		mCityName = getIntent().getStringExtra("city_name");
		if (EmptyUtil.isEmpty(mCityName)) {
			mCityName = mData.getCitySelected();
		}

		mAdapter = new KeywordsAdapter(getContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The item is stored through the shared temporary memory data rather than put
				// directly as an extra.
				mData.getTmpMemoryData().putIntentObject(intent, "plot_info", mAdapter.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		initKeywordsEdit();

		mClearBtn = findViewById(R.id.clearBtn);
		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mKeywordsEdit.setText("");
			}
		});
	}

	private void initKeywordsEdit() {
		mKeywordsEdit = (EditText) findViewByID(R.id.keywordsEdit);
		mKeywordsEdit.addTextChangedListener(new TextWatcher() {
			// Number of characters the last edit replaced, recorded in beforeTextChanged for
			// afterTextChanged.
			private int mBefore;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				mBefore = count;
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				// Empty text after removing at least one character clears the list and hides the
				// clear button; deleting the last "a" gives mBefore 1. Any other change shows the
				// button and sends a request.
				if (EmptyUtil.isEmpty(key) && mBefore > 0) {
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
					mClearBtn.setVisibility(View.GONE);
				} else {
					mClearBtn.setVisibility(View.VISIBLE);
					loadData(key);
				}
			}
		});
		mKeywordsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event returns false so the editor's default action runs; a key event is
				// consumed and triggers startSearch on ACTION_UP.
				if (event != null) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						startSearch();
					}
				} else {
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Only reacts to empty input, by showing a toast.
	 */
	private void startSearch() {
		String input = mKeywordsEdit.getText().toString();
		if (EmptyUtil.isEmpty(input)) {
			Toast.makeText(getApplicationContext(), "请输入小区名称", Toast.LENGTH_SHORT).show();
		}
	}

	private void loadData(String keyword) {
		Long timeNow = System.currentTimeMillis();
		// Tags the list view with the request time under R.id.list.
		mListView.setTag(R.id.list, timeNow);

		// A new availability object per call takes over the activity token, so any earlier
		// request's isAvailable then returns false.
		SearchAutoCompleteApi api = new SearchAutoCompleteApi(new KeywordsSelectorApiAvailable(this));
		api.setCityName(mCityName);
		api.setKeyword(keyword);
		api.setMiniQuery(false);
		api.execute(new KeywordsSelectorApiCallback(this));
	}

	/**
	 * Created with resource 0 because getView inflates its own row layout.
	 */
	public static class KeywordsAdapter extends ArrayAdapterSupport<SearchAutoCompleteInfo> {
		public KeywordsAdapter(Context context) {
			super(context, 0);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view, and keeps its TextView in a
			// holder set as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_keywords_selector_list_item, null);
				holder.keywordsText = (TextView) convertView.findViewById(R.id.keywords);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.keywordsText.setText(getItem(position).villageName);
			return convertView;
		}

		class ViewHolder {
			TextView keywordsText;
		}
	}

	/**
	 * Fills the list from autocomplete results, holding the activity weakly; the loading and
	 * progress hooks do nothing.
	 */
	private static class KeywordsSelectorApiCallback extends ApiRequestSocketUiCallback.UiCallback<SearchAutoComplete> {
		private WeakObject<KeywordsSelectorActivity> mActivity;

		public KeywordsSelectorApiCallback(KeywordsSelectorActivity activity) {
			mActivity = WeakObject.create(activity);
			setFlagShow(7);
		}

		private KeywordsSelectorActivity getKeywordsSelectorActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		@Override
		protected void onShowLoading(ApiResponse<SearchAutoComplete> result, Exception exception, SocketApiResponse.SARespFrom from) {
		}

		@Override
		protected void onShowProgress(ApiResponse<SearchAutoComplete> result, ProgressInfo progressInfo, Exception exception,
				SocketApiResponse.SARespFrom from) {
		}

		@Override
		protected void onShowEnd(ApiResponse<SearchAutoComplete> result, Exception exception, SocketApiResponse.SARespFrom from) {
			KeywordsSelectorActivity activity = getKeywordsSelectorActivity();
			if (activity != null) {
				if (result != null && result.getStatusCode() == 0) {
					// A null list shows the "no data" toast and is replaced with an empty list, so
					// the old results are still cleared.
					List<SearchAutoCompleteInfo> dataList = result.getEntity().result.list;
					if (dataList == null) {
						Toast.makeText(activity, "没有查询到数据~", Toast.LENGTH_SHORT).show();
						dataList = new ArrayList<SearchAutoCompleteInfo>();
					}
					// A new adapter replaces the old one, and because mAdapter is reassigned, the
					// item click reads from the new results.
					activity.mAdapter = new KeywordsAdapter(activity);
					activity.mAdapter.addAll(dataList);
					activity.mListView.setAdapter(activity.mAdapter);
				} else {
					// An exception gives the "data error" toast; a non-zero status without one
					// gives the "fetch failed" toast.
					if (exception != null) {
						Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Ties a request to the activity and to the token it installs, so only the newest keyword
	 * request stays available.
	 */
	private static class KeywordsSelectorApiAvailable extends WeakAvailable {
		private Object mKeywordsTag = new Object();

		public KeywordsSelectorApiAvailable(KeywordsSelectorActivity activity) {
			super(activity);
			activity.mKeywordsTag = mKeywordsTag;
		}

		@Override
		public boolean isAvailable() {
			if (!super.isAvailable()) {
				return false;
			}

			KeywordsSelectorActivity activity = (KeywordsSelectorActivity) getObject();
			// Available only while the activity passes the weak check and still holds this
			// object's token.
			if (activity == null || mKeywordsTag != activity.mKeywordsTag) {
				return false;
			}

			return true;
		}

	}
}
