/*
 * Wraps a title bar found in the activity layout under R.id.supportBar and looks up its title and
 * back views inside it. If the title text equals the unkown string resource, it is replaced with
 * the activity's simple class name. A click on the back view calls the activity's onBackPressed,
 * so SupportActivity's back-press confirmation still applies. Availability follows the activity.
 */
package support.vx.app;

import android.view.View;
import android.widget.TextView;

import support.vx.R;
import support.vx.lang.Available;
import support.vx.util.ViewUtil;

/**
 * View支持，通过注入的SupportActivity 间接的依附于Activity
 * SupportBar
 */
public class SupportBar implements Available {
    private SupportActivity mActivity;
    // 根View R.id.supportBar
    private View mView;

    // 标题View R.id.supportBarTitle
    private TextView mTitle;
    // 返回View R.id.supportBarBack
    private View mBack;

    public SupportBar(SupportActivity activity) {
        mActivity = activity;

        // Null if the layout lacks the bar; findViewByID then returns null, so title fixing and
        // back wiring are both skipped.
        mView = mActivity.findViewByID(R.id.supportBar);
        mTitle = findViewByID(R.id.supportBarTitle);
        fixTitleIfUnkown();

        mBack = findViewByID(R.id.supportBarBack);
        if(mBack != null) {
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSupportActivity().onBackPressed();
                }
            });
        }
    }

    private void fixTitleIfUnkown() {
        if(mTitle != null) {
            String strUnkown = getSupportActivity().getResources().getString(R.string.unkown);
            // Compares against the resource text, so a title left at its placeholder shows which
            // activity the bar belongs to.
            if(strUnkown.equals(mTitle.getText().toString())) {
                String className = getSupportActivity().getClass().getSimpleName();
                mTitle.setText(className);
            }
        }
    }

    public TextView getTitle() {
        return mTitle;
    }

    public View getBack() {
        return mBack;
    }

    protected SupportActivity getSupportActivity() {
        return mActivity;
    }

    @Override
    public boolean isAvailable() {
        return mActivity.isAvailable();
    }

    public View getView() {
        return mView;
    }

    public <T extends View> T findViewByID(int id) {
        // Searches only inside the bar, so ids elsewhere in the activity are not found here.
        return mView == null ? null : (T) ViewUtil.findViewByID(mView, id);
    }

    public static <T extends View> T findViewByID(View view, int id) {
        return ViewUtil.findViewByID(view, id);
    }
}
