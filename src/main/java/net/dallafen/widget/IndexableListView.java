package net.dallafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index bar along its right edge. With setFastScrollEnabled(true) and an adapter
 * that is a SectionIndexer, the bar shows the adapter's sections top to bottom. Touching or
 * dragging over a section selects the adapter's getPositionForSection for it, and the touched
 * section is shown large in the middle of the list until the finger lifts.
 */
public class IndexableListView extends ListView {

	private boolean mIndexBarEnabled = false;
	private boolean mTouching = false;
	private int mCurrentSection = -1;
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public IndexableListView(Context context) {
		this(context, null);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = context.getResources().getDisplayMetrics().density;
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Shows or hides the index bar (instead of the platform's fast scroller). */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexBarEnabled = enabled;
		invalidate();
	}

	@Override
	public boolean isFastScrollEnabled() {
		return mIndexBarEnabled;
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getSections() {
		SectionIndexer indexer = getIndexer();
		Object[] sections = indexer == null ? null : indexer.getSections();
		return sections == null || sections.length == 0 ? null : sections;
	}

	/** The bar: 20dp wide, 5dp in from the right, top and bottom edges. */
	private RectF getBarRect() {
		float margin = 5 * mDensity;
		return new RectF(getWidth() - margin - 20 * mDensity, margin, getWidth() - margin,
				getHeight() - margin);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = getSections();
		if (!mIndexBarEnabled || sections == null)
			return;

		RectF bar = getBarRect();
		mBarPaint.setColor(mTouching ? Color.argb(0xE0, 0x20, 0x20, 0x20)
				: Color.argb(0xA0, 0x40, 0x40, 0x40));
		canvas.drawRoundRect(bar, 5 * mDensity, 5 * mDensity, mBarPaint);

		float step = bar.height() / sections.length;
		mTextPaint.setTextSize(Math.min(12 * mDensity, step * 0.9f));
		float baseline = (step - mTextPaint.descent() - mTextPaint.ascent()) / 2;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + step * i
					+ baseline, mTextPaint);
		}

		// While the bar is touched, the section is shown in a 50dp box in the middle.
		if (mTouching && mCurrentSection >= 0 && mCurrentSection < sections.length) {
			float half = 25 * mDensity;
			RectF box = new RectF(getWidth() / 2f - half, getHeight() / 2f - half,
					getWidth() / 2f + half, getHeight() / 2f + half);
			canvas.drawRoundRect(box, 5 * mDensity, 5 * mDensity, mBarPaint);
			mTextPaint.setTextSize(30 * mDensity);
			canvas.drawText(String.valueOf(sections[mCurrentSection]), box.centerX(),
					box.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		}
	}

	private boolean isOnBar(float x, float y) {
		return mIndexBarEnabled && getSections() != null && getBarRect().contains(x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isOnBar(ev.getX(), ev.getY()))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isOnBar(ev.getX(), ev.getY()))
				break;
			mTouching = true;
			selectSectionAt(ev.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mTouching)
				break;
			selectSectionAt(ev.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mTouching)
				break;
			mTouching = false;
			mCurrentSection = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Selects the position of the section under y; above or below the bar gives the end one. */
	private void selectSectionAt(float y) {
		SectionIndexer indexer = getIndexer();
		Object[] sections = getSections();
		if (sections == null)
			return;
		RectF bar = getBarRect();
		int section = (int) ((y - bar.top) / (bar.height() / sections.length));
		section = Math.max(0, Math.min(sections.length - 1, section));
		if (section != mCurrentSection) {
			mCurrentSection = section;
			setSelection(indexer.getPositionForSection(section));
		}
		invalidate();
	}
}
