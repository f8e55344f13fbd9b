/*
 * Stand-in for org.miscwidgets.widget.Panel (the android-misc-widgets library), which no registry
 * here serves. Written from the callers: a LinearLayout holding a handle child and a content child,
 * named by the XML attributes handle and content (declared in res/values/attrs_stubs.xml) and
 * placed by position (top, bottom, left, right). A click on the handle opens or closes the panel;
 * a closed panel hides its content. Opening with animation slides the content in from its side.
 */
package org.miscwidgets.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class Panel extends LinearLayout {

	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	/** Told when the panel has been opened or closed. */
	public interface OnPanelListener {
		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}

	private int mHandleId;
	private int mContentId;
	private int mPosition = BOTTOM;
	private int mDuration = 750;
	private View mHandle;
	private View mContent;
	private Interpolator mInterpolator;
	private OnPanelListener mListener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String name = attrs.getAttributeName(i);
				if ("handle".equals(name)) {
					mHandleId = attrs.getAttributeResourceValue(i, 0);
				} else if ("content".equals(name)) {
					mContentId = attrs.getAttributeResourceValue(i, 0);
				} else if ("position".equals(name)) {
					mPosition = attrs.getAttributeIntValue(i, BOTTOM);
				} else if ("animationDuration".equals(name)) {
					mDuration = attrs.getAttributeIntValue(i, mDuration);
				}
			}
		}
		setOrientation(mPosition == TOP || mPosition == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		if (mHandle == null)
			throw new RuntimeException("Panel: the handle attribute must name a child view");
		mContent = findViewById(mContentId);
		if (mContent == null)
			throw new RuntimeException("Panel: the content attribute must name a child view");
		mContent.setVisibility(GONE);
		mHandle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setOpen(!isOpen(), true);
			}
		});
	}

	public void setOnPanelListener(OnPanelListener listener) {
		mListener = listener;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public View getHandle() {
		return mHandle;
	}

	public View getContent() {
		return mContent;
	}

	public boolean isOpen() {
		return mContent.getVisibility() == VISIBLE;
	}

	/**
	 * Opens or closes the panel. Returns false, and tells no listener, when it already was in that
	 * state.
	 */
	public boolean setOpen(boolean open, boolean animate) {
		if (open == isOpen())
			return false;
		mContent.clearAnimation();
		mContent.setVisibility(open ? VISIBLE : GONE);
		if (open && animate)
			mContent.startAnimation(slideIn());
		if (mListener != null) {
			if (open)
				mListener.onPanelOpened(this);
			else
				mListener.onPanelClosed(this);
		}
		return true;
	}

	private Animation slideIn() {
		float fromX = 0, fromY = 0;
		switch (mPosition) {
		case TOP:
			fromY = -1;
			break;
		case BOTTOM:
			fromY = 1;
			break;
		case LEFT:
			fromX = -1;
			break;
		default:
			fromX = 1;
			break;
		}
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(mDuration);
		if (mInterpolator != null)
			animation.setInterpolator(mInterpolator);
		return animation;
	}
}
