/*
 * Passes each scroll change of a horizontal scroll view on to at most one listener, along with the
 * view itself, so one listener can serve several views.
 */
package nl.selvidor.marrekrite;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll to one listener.
 */
public class MenuScrollView extends HorizontalScrollView {
	/**
	 * Null until set. A new call replaces the listener, and passing null stops the reports.
	 */
	private ScrollChangeListener listener = null;

	public MenuScrollView(Context context) {
		super(context);
	}

	public interface ScrollChangeListener {
		void onScrollChanged(MenuScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public void setOnScrollChangeListener(ScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (listener != null) {
			listener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
