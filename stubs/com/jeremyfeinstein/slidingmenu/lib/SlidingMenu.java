/*
 * Stand-in for the sliding menu library's view (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu):
 * a ViewGroup holding the content above two menus, the "behind" menu on the left (on the right in
 * RIGHT mode) and, in LEFT_RIGHT mode, the secondary menu on the right. Showing a menu slides the
 * content aside, leaving the behind offset of it in view; a tap on that strip or a drag closes it,
 * and a drag from the content's edge opens a menu. The menu underneath fades in and the content's
 * edge casts the shadow drawable. Shortened names: b() show the content, d() is a menu showing,
 * e() is the secondary menu showing.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;

	private final FrameLayout behind;
	private final FrameLayout secondary;
	private final FrameLayout content;

	private int mode = LEFT;
	private int behindOffset;
	private boolean fadeEnabled = true;
	private float fadeDegree = 0.33f;
	private Drawable shadow;
	private int shadowWidth;
	private OnOpenedListener openedListener;
	private final Paint fadePaint = new Paint();

	/** What is showing, or being moved to. */
	private int showing = SHOWING_CONTENT;
	/** The content's horizontal shift: above 0 with a left menu showing, below 0 with a right one. */
	private float offset;
	private ValueAnimator animator;

	private final int touchSlop;
	private final int minFling;
	private final int margin;
	private VelocityTracker velocity;
	private float downX;
	private float downY;
	private float downOffset;
	private boolean canDrag;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		secondary = new FrameLayout(context);
		content = new FrameLayout(context);
		addView(behind);
		addView(secondary);
		addView(content);
		behind.setVisibility(INVISIBLE);
		secondary.setVisibility(INVISIBLE);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity() * 4;
		margin = (int) (48 * context.getResources().getDisplayMetrics().density);
		fadePaint.setColor(Color.BLACK);
	}

	/** Puts this menu between the activity and its window (SLIDING_WINDOW) or its content view. */
	public void attachToActivity(Activity activity, int slideStyle) {
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		if (slideStyle == SLIDING_WINDOW) {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			View decorChild = decor.getChildAt(0);
			decor.removeView(decorChild);
			decor.addView(this);
			setContent(decorChild);
			if (decorChild.getBackground() == null) {
				decorChild.setBackgroundResource(background);
			}
		} else {
			ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
			View view = contentParent.getChildAt(0);
			contentParent.removeView(view);
			contentParent.addView(this);
			setContent(view);
			// The menus must not show through a transparent content.
			if (view.getBackground() == null) {
				view.setBackgroundResource(background);
			}
		}
	}

	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSecondaryMenu(int layout) {
		secondary.removeAllViews();
		View view = LayoutInflater.from(getContext()).inflate(layout, null);
		secondary.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
			throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or LEFT_RIGHT");
		}
		this.mode = mode;
		show(SHOWING_CONTENT, false);
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		if (degree > 1.0f || degree < 0.0f) {
			throw new IllegalStateException("The FadeDegree must be between 0.0f and 1.0f");
		}
		fadeDegree = degree;
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	/** Shows the behind menu. */
	public void showMenu() {
		show(SHOWING_MENU, true);
	}

	/** Shows the secondary menu (LEFT_RIGHT mode only). */
	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT) {
			show(SHOWING_SECONDARY, true);
		}
	}

	/** Shows the behind menu, or the content when a menu is showing. */
	public void toggle() {
		if (d()) {
			b();
		} else {
			showMenu();
		}
	}

	/** Shows the content, closing any menu. */
	public void b() {
		show(SHOWING_CONTENT, true);
	}

	/** Whether a menu is showing. */
	public boolean d() {
		return showing != SHOWING_CONTENT;
	}

	/** Whether the secondary menu is showing. */
	public boolean e() {
		return showing == SHOWING_SECONDARY;
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	/** Which side a menu lies on: -1 left, 1 right. */
	private int sideOf(int menu) {
		if (menu == SHOWING_SECONDARY) {
			return 1;
		}
		return mode == RIGHT ? 1 : -1;
	}

	private float offsetFor(int state) {
		return state == SHOWING_CONTENT ? 0 : -sideOf(state) * menuWidth();
	}

	private void show(int state, boolean animate) {
		showing = state;
		float target = offsetFor(state);
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (!animate || getWidth() == 0 || offset == target) {
			setOffset(target);
			settled();
			return;
		}
		int duration = (int) (250 * Math.min(1f, Math.abs(target - offset) / Math.max(1, menuWidth())));
		animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(Math.max(duration, 50));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					animator = null;
					settled();
				}
			}
		});
		animator.start();
	}

	private void settled() {
		if (showing != SHOWING_CONTENT && openedListener != null) {
			openedListener.onOpened();
		}
	}

	/** Moves the content and shows the menu it uncovers. */
	private void setOffset(float value) {
		offset = value;
		content.setTranslationX(value);
		View left = mode == RIGHT ? null : behind;
		View right = mode == RIGHT ? behind : (mode == LEFT_RIGHT ? secondary : null);
		behind.setVisibility(value != 0 && (value > 0 ? left : right) == behind ? VISIBLE : INVISIBLE);
		secondary.setVisibility(value < 0 && right == secondary ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = Math.max(0, width - behindOffset);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
		behind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), exactHeight);
		secondary.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), exactHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = menuWidth();
		content.layout(0, 0, width, height);
		if (mode == RIGHT) {
			behind.layout(width - menuWidth, 0, width, height);
		} else {
			behind.layout(0, 0, menuWidth, height);
		}
		secondary.layout(width - menuWidth, 0, width, height);
		if (animator == null && !dragging) {
			setOffset(offsetFor(showing));
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child != content && child.getVisibility() == VISIBLE && fadeEnabled && menuWidth() > 0) {
			float open = Math.min(1f, Math.abs(offset) / menuWidth());
			fadePaint.setAlpha((int) (fadeDegree * 255 * (1 - open)));
			canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), fadePaint);
		}
		return more;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && shadowWidth > 0 && offset != 0) {
			int edge = offset > 0 ? (int) offset : getWidth() + (int) offset;
			int left = offset > 0 ? edge - shadowWidth : edge;
			shadow.setBounds(left, 0, left + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}

	/** Whether x lies on the part of the content left in view. */
	private boolean onContent(float x) {
		return offset > 0 ? x >= offset : (offset < 0 ? x <= getWidth() + offset : true);
	}

	private float minOffset() {
		boolean right = mode == RIGHT || mode == LEFT_RIGHT;
		return right ? -menuWidth() : 0;
	}

	private float maxOffset() {
		return mode == RIGHT ? 0 : menuWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				downOffset = offset;
				dragging = false;
				if (d()) {
					canDrag = onContent(downX);
					// While a menu shows, the content strip only closes it.
					return canDrag;
				}
				canDrag = (downX < margin && maxOffset() > 0) || (downX > getWidth() - margin && minOffset() < 0);
				return false;
			case MotionEvent.ACTION_MOVE:
				if (canDrag && startDragging(ev)) {
					return true;
				}
				return false;
			default:
				return dragging;
		}
	}

	private boolean startDragging(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			if (animator != null) {
				animator.cancel();
				animator = null;
			}
			downX = ev.getX();
			downOffset = offset;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return canDrag;
			case MotionEvent.ACTION_MOVE:
				if (canDrag && startDragging(ev)) {
					float value = downOffset + ev.getX() - downX;
					setOffset(Math.max(minOffset(), Math.min(maxOffset(), value)));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					velocity.computeCurrentVelocity(1000);
					float speed = velocity.getXVelocity();
					float half = menuWidth() / 2f;
					dragging = false;
					boolean open;
					if (Math.abs(speed) > minFling) {
						// A fling opens the menu it moves towards, or closes the one showing.
						open = offset > 0 ? speed > 0 : speed < 0;
					} else {
						open = Math.abs(offset) > half;
					}
					if (!open || offset == 0) {
						show(SHOWING_CONTENT, true);
					} else if (offset > 0) {
						show(SHOWING_MENU, true);
					} else {
						show(mode == RIGHT ? SHOWING_MENU : SHOWING_SECONDARY, true);
					}
				} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && d() && onContent(ev.getX())) {
					b();
				}
				velocity.recycle();
				velocity = null;
				canDrag = false;
				return true;
		}
		return true;
	}
}
