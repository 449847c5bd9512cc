/*
 * Stand-in for the drag-sort list library's list view (com.mobeta.android.dslv.DragSortListView):
 * a ListView whose rows can be dragged by their drag handle (the view with id "drag_handle" in
 * the row) while dragging is enabled. The dragged row floats under the finger, the rows between
 * make room, and the list scrolls near its edges; the drop calls the adapter's a(from, to).
 * a(which) removes a row: the adapter's a(which) is called afterwards, posted to the UI thread.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class DragSortListView extends ListView {

	private final int handleId;
	private boolean dragEnabled = true;
	private c listener;

	private boolean dragging;
	private int from;
	private int to;
	private int floatTop;
	private int floatHeight;
	private int touchOffset;
	private Bitmap floatBitmap;
	private final Paint floatPaint = new Paint();
	/** Rows moved or hidden by the drag, put back when it ends even if recycled meanwhile. */
	private final Set<View> shifted = new HashSet<View>();

	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			if (!dragging) {
				return;
			}
			int edge = getHeight() / 6;
			int step = 0;
			if (floatTop < edge && canScrollVertically(-1)) {
				step = -Math.max(1, (edge - floatTop) / 4);
			} else if (floatTop + floatHeight > getHeight() - edge && canScrollVertically(1)) {
				step = Math.max(1, (floatTop + floatHeight - getHeight() + edge) / 4);
			}
			if (step != 0) {
				scrollListBy(step);
				updateTarget();
				postOnAnimation(this);
			}
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handleId = context.getResources().getIdentifier("drag_handle", "id", context.getPackageName());
		floatPaint.setAlpha(200);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		listener = adapter instanceof c ? (c) adapter : null;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
		if (!enabled && dragging) {
			stopDrag(false);
		}
	}

	/** Removes the row at which: the adapter hears of it once this event is done. */
	public void a(final int which) {
		if (listener == null) {
			return;
		}
		final c target = listener;
		post(new Runnable() {
			@Override
			public void run() {
				target.a(which);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
				return true;
			}
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				floatTop = (int) ev.getY() - touchOffset;
				updateTarget();
				removeCallbacks(autoScroll);
				autoScroll.run();
				break;
			case MotionEvent.ACTION_UP:
				floatTop = (int) ev.getY() - touchOffset;
				updateTarget();
				stopDrag(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag(false);
				break;
		}
		return true;
	}

	/** Starts a drag when the point is on the drag handle of a row. */
	private boolean startDrag(int x, int y) {
		if (!dragEnabled || listener == null || dragging || handleId == 0) {
			return false;
		}
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(handleId);
		if (handle == null || handle.getVisibility() != VISIBLE || !handle.isShown()) {
			return false;
		}
		Rect hit = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		offsetDescendantRectToMyCoords(handle, hit);
		if (!hit.contains(x, y)) {
			return false;
		}
		dragging = true;
		from = position;
		to = position;
		floatTop = row.getTop();
		floatHeight = row.getHeight();
		touchOffset = y - row.getTop();
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(floatBitmap));
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		applyShift();
		return true;
	}

	/** Finds the row under the floating row's middle and makes room for it there. */
	private void updateTarget() {
		int middle = floatTop + floatHeight / 2;
		int first = getFirstVisiblePosition();
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int target = first + count - 1;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (middle < child.getBottom()) {
				target = first + i;
				break;
			}
		}
		int last = getAdapter().getCount() - 1;
		to = Math.max(0, Math.min(target, last));
		applyShift();
	}

	/** Hides the dragged row and moves the rows between it and the target by its height. */
	private void applyShift() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = first + i;
			float shift = 0;
			if (dragging) {
				if (from < to && position > from && position <= to) {
					shift = -floatHeight;
				} else if (to < from && position >= to && position < from) {
					shift = floatHeight;
				}
			}
			boolean hidden = dragging && position == from;
			if (shift != 0 || hidden) {
				shifted.add(child);
			}
			child.setTranslationY(shift);
			child.setVisibility(hidden ? INVISIBLE : VISIBLE);
		}
		if (!dragging) {
			for (View child : shifted) {
				child.setTranslationY(0);
				child.setVisibility(VISIBLE);
			}
			shifted.clear();
		}
		invalidate();
	}

	private void stopDrag(boolean drop) {
		removeCallbacks(autoScroll);
		dragging = false;
		applyShift();
		if (floatBitmap != null) {
			floatBitmap.recycle();
			floatBitmap = null;
		}
		if (drop && from != to && listener != null) {
			listener.a(from, to);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (dragging) {
			applyShift();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && floatBitmap != null) {
			canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
		}
	}
}
