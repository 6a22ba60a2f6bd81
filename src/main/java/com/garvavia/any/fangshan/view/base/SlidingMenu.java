/*
 * Two stacked frames make up the menu: behind holds the menu and above holds the content, and
 * opening shifts above sideways with translationX. Mode 1 opens toward the left (sign -1); any
 * other mode opens toward the right. update derives behind's padding, visibility, alpha and
 * parallax offset from above's current translation, and it runs after the setters that affect
 * these, on each animation frame and on size changes. A horizontal drag starts from the edge or
 * from anywhere depending on touchModeAbove; on release, moving past half the range opens the
 * menu, otherwise it closes.
 */
package com.garvavia.any.fangshan.view.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：behind 是菜单，above 是内容，打开时内容向一侧滑开
 */
public class SlidingMenu extends FrameLayout {
	/**
	 * Package-private so BaseSlidingFragmentActivity can inflate layouts straight into these
	 * frames.
	 */
	final FrameLayout behind, above;
	private int mode, behindOffset, shadowWidth, touchModeAbove;
	private Drawable shadow, secondaryShadow;
	private boolean fadeEnabled, menuShowing, canDrag, dragging;
	private float fadeDegree, scrollScale, downX, downY;
	/**
	 * margin is a 48 dp edge zone, for example 96 px at density 2.
	 */
	private final int margin, touchSlop;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		// 内容一侧吃掉所有触摸，菜单关闭时不会点到下面的菜单
		above.setClickable(true);
		// behind is added first so that above is drawn over it.
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		margin = (int) (48 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		update();
	}

	public void setMode(int mode) {
		this.mode = mode;
		update();
	}

	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		update();
	}

	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow = getResources().getDrawable(resId);
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
		update();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
		update();
	}

	public void setBehindScrollScale(float scrollScale) {
		this.scrollScale = scrollScale;
		update();
	}

	// 0 边缘可拖开，1 全屏可拖开，2 不可拖开
	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu(boolean animate) {
		menuShowing = true;
		// Before layout the width is 0, so range is 0; onSizeChanged later moves above to the full
		// range because menuShowing is already true.
		slideTo(sign() * range(), animate);
	}

	public void showContent(boolean animate) {
		menuShowing = false;
		slideTo(0, animate);
	}

	private int sign() {
		return mode == 1 ? -1 : 1;
	}

	// 菜单打开时内容滑开的距离
	private int range() {
		// Example: width 1080 and behindOffset 200 give a range of 880; the result is never
		// negative.
		return Math.max(getWidth() - behindOffset, 0);
	}

	private void slideTo(float x, boolean animate) {
		// Cancels any running slide so the new target replaces it instead of competing with it.
		above.animate().cancel();
		if (animate) {
			above.animate().translationX(x).setDuration(250).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Calls update on every frame so the fade and parallax follow the content as
					// it moves.
					update();
				}
			}).start();
		} else {
			above.setTranslationX(x);
			update();
		}
	}

	// 按打开的程度设置菜单的位置、透明度和阴影
	private void update() {
		// Pads the side away from the opening edge, so the menu fills only the strip that the slid
		// content uncovers.
		behind.setPadding(mode == 1 ? behindOffset : 0, 0, mode == 1 ? 0 : behindOffset, 0);
		int range = range();
		// open is how far the menu is open, from 0 to 1; for example, a translation of 440 with a
		// range of 880 gives 0.5.
		float open = range > 0 ? Math.abs(above.getTranslationX()) / range : 0;
		// When fully closed and not opening, behind is hidden so it is not drawn under the
		// content.
		behind.setVisibility(open > 0 || menuShowing ? VISIBLE : INVISIBLE);
		// Example: fadeDegree 0.35 with open 0.5 gives alpha 0.825, and fully open gives 1.
		behind.setAlpha(fadeEnabled ? 1 - fadeDegree * (1 - open) : 1);
		// Parallax: with range 880 and scrollScale 0.25, a closed menu sits 220 px toward the
		// content side and moves to 0 when fully open.
		behind.setTranslationX(-sign() * (1 - open) * range * scrollScale);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Resets the translation on resize, since range depends on width and the old value would
		// be stale.
		above.setTranslationX(menuShowing ? sign() * range() : 0);
		update();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Screen x of the content's left edge, including the current slide.
		int left = (int) (above.getLeft() + above.getTranslationX());
		Drawable d = mode == 1 ? secondaryShadow : shadow;
		if (d != null) {
			// The shadow sits just outside the content edge that faces the menu: to the right of
			// the content in mode 1, to the left otherwise.
			int x = mode == 1 ? left + above.getWidth() : left - shadowWidth;
			d.setBounds(x, 0, x + shadowWidth, getHeight());
			d.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = ev.getY();
			// 菜单打开时点内容一侧就关上
			if (menuShowing && (mode == 1 ? x <= behindOffset : x >= range())) {
				showContent(true);
				return true;
			}
			// Dragging can only open the menu, never close it. Example: mode 0 with touch mode 0
			// and a 96 px margin accepts a down event at x <= 96.
			canDrag = !menuShowing && (touchModeAbove == 1
					|| touchModeAbove == 0 && (mode == 1 ? x >= getWidth() - margin : x <= margin));
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = sign() * (x - downX);
			// The drag must move in the opening direction by more than the touch slop and more
			// horizontally than vertically, so vertical scrolling stays with the content.
			if (canDrag && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				// Returning true takes the rest of the gesture away from the children, so later
				// events arrive in onTouchEvent.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragging) {
			// Clamps the drag to the range 0 to range, so over-dragging cannot slide past fully
			// open or back past closed.
			float dx = Math.max(0, Math.min(range(), sign() * (ev.getX() - downX)));
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_MOVE) {
				above.setTranslationX(sign() * dx);
				update();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				dragging = false;
				// Example: with a range of 880, releasing at 500 opens the menu and releasing at
				// 400 closes it.
				if (dx > range() / 2)
					showMenu(true);
				else
					showContent(true);
			}
		}
		// Always returns true, so any gesture that reaches this view keeps delivering its later
		// events here.
		return true;
	}
}
