/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the SlidingMenu library), which no
 * registry here serves. Written from the callers: it holds a menu ("behind") view and a content
 * ("above") view side by side. While the menu is shown, it sits at the left (or right) edge and the
 * content is pushed aside, leaving behindOffset pixels of the content visible; a tap on that visible
 * part closes the menu. No dragging, fading or shadow is drawn; those setters only keep their value.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private boolean mMenuShowing = false;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private float mFadeDegree = 0f;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Replaces the content (above) view. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setContent(int layoutResId) {
		mAbove.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mAbove, true);
	}

	public View getContent() {
		return mAbove.getChildCount() > 0 ? mAbove.getChildAt(0) : null;
	}

	/** Replaces the menu (behind) view. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	public View getMenu() {
		return mBehind.getChildCount() > 0 ? mBehind.getChildAt(0) : null;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		setMenuShowing(true);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		setMenuShowing(false);
	}

	/** Shows the menu when the content is shown, and the content when the menu is shown. */
	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		setMenuShowing(!mMenuShowing);
	}

	private void setMenuShowing(boolean showing) {
		mMenuShowing = showing;
		mBehind.setVisibility(showing ? View.VISIBLE : View.GONE);
		requestLayout();
		invalidate();
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT)
			throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
		mMode = mode;
		requestLayout();
	}

	public int getMode() {
		return mMode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public int getTouchModeAbove() {
		return mTouchModeAbove;
	}

	/** Width in pixels of the content that stays visible beside the shown menu. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset((int) getContext().getResources().getDimension(resId));
	}

	public int getBehindOffset() {
		return mBehindOffset;
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth((int) getContext().getResources().getDimension(resId));
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		if (mBehind.getVisibility() != View.GONE)
			mBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth(width), MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int shift = 0;
		if (mMenuShowing) {
			int bw = behindWidth(width);
			if (mMode == LEFT) {
				mBehind.layout(0, 0, bw, height);
				shift = bw;
			} else {
				mBehind.layout(width - bw, 0, width, height);
				shift = -bw;
			}
		}
		mAbove.layout(shift, 0, shift + width, height);
	}

	private int behindWidth(int width) {
		return Math.max(0, width - mBehindOffset);
	}

	/** While the menu is shown, a touch on the visible part of the content closes the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMenuShowing && isOnContent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mMenuShowing || !isOnContent(ev))
			return false;
		if (ev.getAction() == MotionEvent.ACTION_UP)
			showContent();
		return true;
	}

	private boolean isOnContent(MotionEvent ev) {
		float x = ev.getX();
		return x >= mAbove.getLeft() && x < mAbove.getRight();
	}
}
