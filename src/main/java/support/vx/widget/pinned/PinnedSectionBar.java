/*
 * Draws the sections of a SectionIndexer adapter as evenly spaced text labels stacked down the
 * view's padded area, and maps touches to the label under the finger. setAdapter registers an
 * observer, so each data change or invalidation rebuilds the cached section text and objects, then
 * redraws. While pressed, each down or move picks the band under the touch, stores it as selected
 * and notifies the listener. Lifting or cancelling clears the selection and reports nothing
 * selected. When idle, labels draw in the hint size and colour, and in the normal style when
 * pressed; the selected label is drawn last in its own style.
 */
package support.vx.widget.pinned;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.SectionIndexer;

import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.TextUtil;

public class PinnedSectionBar extends View {
	
	public static interface OnSectionSelectedListener {
		void onSectionSelected(int sectionIndex, String sectionText, Object section, PinnedSectionBar sectionBar);
		void onNothingSelected(PinnedSectionBar sectionBar);
	}

	@SuppressWarnings("unused")
	private class SectionDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();
			updateSections();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			updateSections();
		}
	}
	
	@SuppressWarnings("unused")
	private class OnSectionSelectedListenerImpl implements OnSectionSelectedListener {
		@Override
		public void onSectionSelected(int sectionIndex, String sectionText, Object section, PinnedSectionBar sectionBar) {}

		@Override
		public void onNothingSelected(PinnedSectionBar sectionBar) {}
	}
	
	private Adapter mAdapter;
	private SectionDataSetObserver mObserver;
	/**
	 * -1 means no band is selected; otherwise this is an index into both section arrays.
	 */
	private int mSelected;
	private OnSectionSelectedListener mOnSectionSelectedListener;
	private Paint mPaintText;
	/**
	 * Both arrays are null together or have the same length, and each text entry is the string
	 * form of the object at the same index.
	 */
	private String[] mSectionsText;
	private Object[] mSections;
	private float mTextSize;
	private float mTextSizeSelected;
	private float mTextSizeHint;
	private int mTextColor;
	private int mTextColorSelected;
	private int mTextColorHint;
	
	public PinnedSectionBar(Context context) {
		super(context);
		init();
	}
	
	public PinnedSectionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PinnedSectionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The listener is never null: it starts as a no-op, and the setter swaps null for a new
		// no-op, so callbacks need no null check.
		mOnSectionSelectedListener = new OnSectionSelectedListenerImpl();
		mSelected = -1;
		mTextSize = DimenUtil.sp2px(14);
		mTextSizeSelected = DimenUtil.sp2px(18);
		mTextSizeHint = DimenUtil.sp2px(12);
		mTextColor = 0xFF313131;
		mTextColorSelected = 0xFF010101;
		// Same RGB as the normal colour but with a lower alpha, so idle labels look faded.
		mTextColorHint = 0x55313131;
		mObserver = new SectionDataSetObserver();
		mPaintText = new Paint();
	}
	
	public float getTextSize() {
		return mTextSize;
	}

	public void setTextSize(float textSize) {
		mTextSize = textSize;
		// Without an adapter there are no sections to draw, so no redraw is requested.
		if(mAdapter != null) {
			postInvalidate();
		}
	}

	public float getTextSizeSelected() {
		return mTextSizeSelected;
	}

	public void setTextSizeSelected(float textSizeSelected) {
		mTextSizeSelected = textSizeSelected;
		if(mAdapter != null) {
			postInvalidate();
		}
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
		if(mAdapter != null) {
			postInvalidate();
		}
	}

	public int getTextColorSelected() {
		return mTextColorSelected;
	}

	public void setTextColorSelected(int textColorSelected) {
		mTextColorSelected = textColorSelected;
		if(mAdapter != null) {
			postInvalidate();
		}
	}

	public int getTextColorHint() {
		return mTextColorHint;
	}

	public void setTextColorHint(int textColorHint) {
		mTextColorHint = textColorHint;
		if(mAdapter != null) {
			postInvalidate();
		}
	}

	public float getTextSizeHint() {
		return mTextSizeHint;
	}

	public void setTextSizeHint(float textSizeHint) {
		mTextSizeHint = textSizeHint;
		if(mAdapter != null) {
			postInvalidate();
		}
	}

	public void setOnSectionSelectedListener(OnSectionSelectedListener listener) {
		if(listener != null) {
			mOnSectionSelectedListener = listener;
		}
		else {
			mOnSectionSelectedListener = new OnSectionSelectedListenerImpl();
		}
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			// Unregister from the old adapter first so its changes stop rebuilding this bar.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if(mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Also runs when the adapter is null, which clears the cached sections and redraws an
		// empty bar.
		updateSections();
	}
	
	private void updateSections() {
		mSectionsText = null;
		mSections = null;
		// The adapter must implement SectionIndexer; any other adapter makes this cast throw
		// ClassCastException.
		SectionIndexer indexer = (SectionIndexer)mAdapter;
		if(indexer != null) {
			Object[] sections = indexer.getSections();
			if(!EmptyUtil.isEmpty(sections)) {
				int n = sections.length;
				mSectionsText = new String[n];
				for(int i=0;i<n;i++) {
					// String concatenation turns a null section into the text "null" rather than
					// failing.
					mSectionsText[i] = "" + sections[i];
				}
				mSections = sections;
			}
		}
		postInvalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isEnabled()) {
			// While disabled, touches are consumed and a pending press and selection are dropped
			// without any listener callback.
			if(isPressed()) {
				setPressed(false);
				mSelected = -1;
				invalidate();
			}
			return true;
		}
		boolean notifyNothingSelected = false;
		int action = MotionEventCompat.getActionMasked(event);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE: {
				if(!isPressed()) {
					setPressed(true);
				}
				// With no sections, or a view with no room inside its padding, every down or move
				// reports nothing selected.
				if(!onPointSelect(event.getX(), event.getY())) {
					notifyNothingSelected = true;
				}
			} break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			// Other actions, such as a second finger going down, also end the selection.
			default: {
				notifyNothingSelected = true;
				if(isPressed()) {
					setPressed(false);
				}
				mSelected = -1;
			}
		}
		// Redraw after every event so the pressed styling and the highlight follow the finger.
		invalidate();
		if(notifyNothingSelected) {
			mOnSectionSelectedListener.onNothingSelected(this);
		}
		return true;
	}

	private boolean onPointSelect(float x, float y) {
		boolean selected = false;
		String[] sections = mSectionsText;
		if(!EmptyUtil.isEmpty(sections)) {
			RectF rect = getAvailableRect();
			if(rect != null) {
				// Clamping lets a drag above or below the bar keep selecting the first or last
				// band.
				if(y < rect.top) {
					y = rect.top;
				}
				else 
				if(y > rect.bottom) {
					y = rect.bottom;
				}
				int n = sections.length;
				float height = rect.height();
				// Example: 26 sections in a height of 520 give a unit of 20. A touch 45 below the
				// top gives index 2; a touch at the very bottom gives 26, which is pulled back to
				// 25.
				float unit = height / n;
				float indexf = (y - rect.top) / unit;
				int index = (int)indexf;
				if(index == n) {
					index--;
				}
				onSelected(index);
				selected = true;
			}
		}
		return selected;
	}	
	
	private void onSelected(int index) {
		mSelected = index;
		// The listener receives both the label text and the adapter's original section object.
		mOnSectionSelectedListener.onSectionSelected(index, mSectionsText[index], mSections[index], this);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		String[] sections = mSectionsText;
		if(!EmptyUtil.isEmpty(sections)) {
			RectF rect = getAvailableRect();
			if(rect != null) {
				int n = sections.length;
				float height = rect.height();
				float unit = height / n;
				RectF rect1 = new RectF();
				RectF rectSelected = null;
				// Labels use the normal style while the finger is down and the smaller faded hint
				// style when idle.
				if(isPressed()) {
					mPaintText.setColor(mTextColor);
					mPaintText.setTextSize(mTextSize);
				}
				else {
					mPaintText.setColor(mTextColorHint);
					mPaintText.setTextSize(mTextSizeHint);
				}
				for(int i=0;i<n;i++) {
					rect1.left = rect.left;
					rect1.top = rect.top + i * unit;
					rect1.right = rect.right;
					rect1.bottom = rect1.top + unit;
					if(mSelected == i) {
						// The selected band is skipped here and drawn after the loop, so the paint
						// switches to the selected style only once and that label sits on top.
						rectSelected = new RectF(rect1);
					}
					else {
						draw(canvas, sections, i, rect1);
					}
				}
				if(rectSelected != null) {
					mPaintText.setColor(mTextColorSelected);
					mPaintText.setTextSize(mTextSizeSelected);
					draw(canvas, sections, mSelected, rectSelected);
				}
			}
		}
	}
	
	private void draw(Canvas canvas, String[] sections, int i, RectF rect) {
		TextUtil.drawTextCenter(canvas, sections[i], rect.left, rect.top, rect.right, rect.bottom, mPaintText);
	}
	
	/**
	 * Returns the content area inside the padding, or null when the view is not yet laid out or
	 * the padding leaves no positive width or height.
	 */
	private RectF getAvailableRect() {
		RectF rect = null;
		int w = getWidth();
		int h = getHeight();
		if(w > 0 && h > 0) {
			int paddingLeft = getPaddingLeft();
			int paddingRight = getPaddingRight();
			int paddingTop = getPaddingTop();
			int paddingBottom = getPaddingBottom();
			rect = new RectF();
			rect.left = paddingLeft;
			rect.top = paddingTop;
			rect.right = w - paddingRight;
			rect.bottom = h - paddingBottom;
			if(rect.width() <= 0 || rect.height() <= 0) {
				rect = null;
			}
		}
		return rect;
	}
	
}
