/*
 * Builds the float ball, a 48 dp icon in a frame that show adds to the window manager as an
 * application window placed from its top-left corner. A touch on the icon drags the window and
 * docks it at a side, or, on a tap, swaps the icon for a horizontal menu of account entries. Timed
 * steps run through the view's handler and the animation listeners. hide drops all pending
 * messages and interrupts animThread before removing the window.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolin.pay2.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The float ball: a sub-window of the game's activity that can be dragged, docks at the nearer
 * side and opens a menu of account entries when tapped.
 */
final class FloatView extends FrameLayout implements View.OnTouchListener {
	/**
	 * Carries the message codes and delayed runnables; show, hide and touch down all use it, so
	 * anything posted here is cancelled by a touch or hide.
	 */
	Handler handler = new FloatViewHandler(this);
	ImageView floatImage;
	Drawable backgroundDrawable;
	Drawable floatDrawable;
	Drawable leftDrawable;
	Drawable rightDrawable;
	/** Pixels past the screen edge; 0 means fully shown. */
	int offsetX;
	WindowManager windowManager;
	WindowManager.LayoutParams windowParams;
	View menuLayout;
	List<Drawable> frames = new ArrayList<>();
	/** True while the menu is open. */
	boolean visible;
	Thread animThread;

	private final int touchSlop;
	private float downX;
	private float downY;
	private int startX;
	private int startY;
	private boolean moved;

	@SuppressWarnings("deprecation")
	FloatView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		floatDrawable = drawable(context, "xy_float_icon");
		leftDrawable = drawable(context, "xy_float_left");
		rightDrawable = drawable(context, "xy_float_right");
		backgroundDrawable = floatDrawable;
		frames.add(floatDrawable);

		int size = DensityUtil.dpToPx(context, 48);
		floatImage = new ImageView(context);
		floatImage.setLayoutParams(new LayoutParams(size, size));
		floatImage.setImageDrawable(floatDrawable);
		floatImage.setOnTouchListener(this);

		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.HORIZONTAL);
		menu.setGravity(Gravity.CENTER_VERTICAL);
		menu.setBackgroundColor(Color.parseColor("#E0263238"));
		menu.setOnClickListener(new EmptyClickListener(this));
		ImageView restore = new ImageView(context);
		restore.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		restore.setImageDrawable(drawable(context, "xy_float_icon"));
		restore.setOnClickListener(new WindowRestoreClickListener(this));
		menu.addView(restore);
		menu.addView(entry(context, "账号", new LaunchModeZeroClickListener(this, context)));
		menu.addView(entry(context, "安全", new LaunchModeOneClickListener(this, context)));
		menu.addView(entry(context, "切换", new LaunchModeTwoClickListener(this, context)));
		menuLayout = menu;

		windowParams = new WindowManager.LayoutParams();
		// TYPE_APPLICATION needs the activity's window token, hence the BadTokenException catch in
		// show; not focusable and not touch-modal let keys and touches outside the ball reach the
		// game.
		windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		windowParams.format = PixelFormat.RGBA_8888;
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.x = 0;
		// Starts at the left edge a third of the way down, e.g. y=800 on a 2400-pixel-high screen.
		windowParams.y = ScreenUtils.getScreenHeight(context) / 3;
	}

	@SuppressWarnings("deprecation")
	private static Drawable drawable(Context context, String name) {
		return context.getResources().getDrawable(ResourceUtils.getResId(context, "drawable", name));
	}

	private static TextView entry(Context context, String text, View.OnClickListener listener) {
		TextView view = new TextView(context);
		int pad = DensityUtil.dpToPx(context, 10);
		view.setPadding(pad, pad, pad, pad);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(15);
		view.setOnClickListener(listener);
		return view;
	}

	void show() {
		addView(floatImage);
		try {
			windowManager.addView(this, windowParams);
		} catch (WindowManager.BadTokenException e) {
			// The activity is gone or not yet shown: no ball this time.
			return;
		}
		// The message sequence starts at 50, and the fade runnable is posted alongside it, three
		// seconds out.
		handler.sendEmptyMessage(50);
		handler.postDelayed(new AlphaResetRunnable(this), 3000L);
	}

	void hide() {
		// Dropping all handler work first keeps a pending fade or animation step from touching a
		// view that is no longer attached.
		handler.removeCallbacksAndMessages(null);
		if (animThread != null) {
			animThread.interrupt();
		}
		// getParent is null when show never attached the view, so hide can run at any time without
		// removeView failing.
		if (getParent() != null) {
			windowManager.removeView(this);
		}
	}

	private void openMenu() {
		// The window is wrap-content, so updateViewLayout resizes it from the ball to the menu.
		removeView(floatImage);
		addView(menuLayout);
		visible = true;
		windowManager.updateViewLayout(this, windowParams);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touching cancels the pending fade.
			handler.removeCallbacksAndMessages(null);
			floatImage.setAlpha(255);
			downX = event.getRawX();
			downY = event.getRawY();
			startX = windowParams.x;
			startY = windowParams.y;
			moved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Offsets are measured from raw screen positions at touch down, so the window follows
			// the finger even though it moves under it.
			int dx = (int) (event.getRawX() - downX);
			int dy = (int) (event.getRawY() - downY);
			// Until the finger has gone touchSlop pixels on either axis the gesture is still a
			// tap; once moved, every later move is followed.
			if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
				return true;
			}
			moved = true;
			windowParams.x = startX + dx;
			windowParams.y = startY + dy;
			windowManager.updateViewLayout(this, windowParams);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!moved) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					openMenu();
				}
				return true;
			}
			// Docks at the nearer side: 100 shows the left icon, 150 the right one.
			int screenWidth = ScreenUtils.getScreenWidth(getContext());
			// Compares the ball's centre with the screen's: width 1080, a 144-pixel ball at x=400
			// gives 472 < 540 and docks at 0; at x=500 the centre 572 docks it at 936.
			boolean left = windowParams.x + getWidth() / 2 < screenWidth / 2;
			windowParams.x = left ? 0 : screenWidth - getWidth();
			windowManager.updateViewLayout(this, windowParams);
			handler.sendEmptyMessage(left ? 100 : 150);
			return true;
		default:
			return false;
		}
	}
}
