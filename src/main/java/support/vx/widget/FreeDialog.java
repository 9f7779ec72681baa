/*
 * Shows a dialog whose window size and gravity come from the root layout params of an inflated
 * layout resource, and picks an enter and exit animation from that gravity when none is given. The
 * constructors only store the layout id and animation style. onCreate inflates the layout, sets it
 * as content, then copies width, height and gravity into the window attributes before applying
 * them.
 */
package support.vx.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import support.vx.R;
import support.vx.util.GravityUtil;
import support.vx.util.ViewUtil;

public class FreeDialog extends Dialog {
	private final int mLayoutId;
	private final int mAnimStyle; 
	
	public FreeDialog(Context context, int layoutId) {
		// A style of -1 tells onCreate to choose an animation from the window gravity.
		this(context, layoutId, -1);
	}
	
	public FreeDialog(Context context, int layoutId, int animStyle) {
		super(context, R.style.FreeDialog);
		mLayoutId = layoutId;
		mAnimStyle = animStyle;
	}
	
	protected void	onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout root = new FrameLayout(context);
		// Inflating against a FrameLayout parent without attaching gives the root
		// FrameLayout.LayoutParams, which the cast below relies on.
		View view = inflater.inflate(mLayoutId, root, false);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
		setContentView(view);
		Window window = getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.width = layoutParams.width;
		windowParams.height = layoutParams.height;
		// A layout root with no gravity attribute is placed at the bottom of the window.
		windowParams.gravity = (layoutParams.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY ? Gravity.BOTTOM : layoutParams.gravity);
		if(mAnimStyle < 0) {
			//如果没有显示设置动画样式，则自动选择一个
			if(GravityUtil.hasCenterVerticalGravity(windowParams.gravity)) {
				windowParams.windowAnimations = R.style.FreeDialogAnimationFromDownParent50;
			}
			else
			if(GravityUtil.hasTopGravity(windowParams.gravity)) {
				windowParams.windowAnimations = R.style.FreeDialogAnimationFromUpSelf100;
			}
			else {
				windowParams.windowAnimations = R.style.FreeDialogAnimationFromDownSelf100;
			}
		}
		else 
		if(mAnimStyle > 0){
			//如果显示设置了动画样式，则默认使用
			windowParams.windowAnimations = mAnimStyle;
		}
		window.setAttributes(windowParams);
	}
	
	public <T extends View> T findViewByID(int id) {
		// Unchecked cast: the caller's expected type decides T, so a mismatched view fails with
		// ClassCastException at the caller's assignment.
		return (T)findViewById(id);
	}
	
	public static <T extends View> T findViewByID(View view, int id) {
		return ViewUtil.findViewByID(view, id);
	}
}
