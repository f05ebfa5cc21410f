/*
 * A horizontally scrolling toolbar of MenuButton items, used either as a top-level menu or, when
 * built with a parent MenuButton, as a shorter submenu with its own edge drawables. onSetup builds
 * the view tree: a MenuScrollView holding a padded LinearLayout of buttons, two fixed edge images,
 * and two edge images that layoutChange shows only while content lies off that side. addItem
 * appends buttons that share one click handler, which tracks the selected button, moves an arrow
 * indicator under it, passes close clicks to the parent button and then calls the registered
 * OnButtonClickListener. start() needs this view to already have a parent and submenuHolder to be
 * assigned.
 */
package nl.selvidor.marrekrite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MenuView extends RelativeLayout implements MenuScrollView.ScrollChangeListener
{
	private LinearLayout container;
	private MenuScrollView menu;
	private OnButtonClickListener onClickListener;
	/**
	 * Button whose submenu is open, followed by the indicator while scrolling; null when none is.
	 */
	private MenuButton activeButton = null;
	/**
	 * The button that opened this menu when it is a submenu, null for a top-level menu; its
	 * onClick runs when the close item is clicked.
	 */
	protected MenuButton parentButton = null;
	/**
	 * Entries 0 and 1 are the fixed left and right edge images; entries 2 and 3 are the scroll
	 * hints toggled by layoutChange.
	 */
	private ImageView[] images = new ImageView[4];
	/**
	 * Created in start(); stays null until then.
	 */
	private ImageView activeButtonIndicator = null;
	private Context context;
	public List<MenuButton> items = new ArrayList<>();
	public RelativeLayout submenuHolder = null;

	public MenuView(Context context) {
		super(context);
		onSetup(context, null);
	}

	/**
	 * Inflated instances get the top-level styling because no parent button is passed to onSetup.
	 */
	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onSetup(context, null);
	}

	public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onSetup(context, null);
	}

	/**
	 * Builds a submenu for menuButton, with edge images limited to the toolbar height.
	 */
	public MenuView(Context context, MenuButton menuButton) {
		super(context);
		onSetup(context, menuButton);
	}

	/**
	 * One listener shared by every item added through addItem.
	 */
	private View.OnClickListener onMenuButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MenuButton b = (MenuButton)v;

			// Only one button stays selected, so the previously active one is deselected first.
			if(activeButton != null && activeButton != b)
				activeButton.setSelected(false);

			// A selected button that has a submenu becomes active; any other click hides the
			// indicator and clears the active button.
			if(b.getSelected() && b.submenu != null) {
				// Move the active button indicator below the current item
				if (activeButtonIndicator != null) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activeButtonIndicator.getLayoutParams();
					// Left margin is the button's left edge in the scrolled content plus 26dp,
					// minus the scroll offset; e.g. left 300px, 26dp as 78px and scroll 120px
					// gives 258px.
					lp.setMargins(b.getLeft() + C.dp2px(26) - menu.getScrollX(), 0, 0, 0);
					activeButtonIndicator.setLayoutParams(lp);
					activeButtonIndicator.setVisibility(View.VISIBLE);
				}
				activeButton = b;
			} else {
				if(activeButtonIndicator != null)
					activeButtonIndicator.setVisibility(View.GONE);
				activeButton = null;
			}

			// The tag must be an Integer string resource id; a null tag throws when unboxed.
			switch((int)b.getTag()) {
				case R.string.submenu_close:
					// We clicked on the close button. Call the click event of the parent to let it handle the
					//  removal of the submenu
					parentButton.onClick(parentButton);
					break;

				default:
					break;
			}

			b.setSelected(b.getSelected());

			// Execute the onClickListener. The button's tag should contain the resource ID of the string with
			//  a descriptor for the button's activity
			onClickListener.onClick(b);
		}
	};

	public MenuButton addItem(int labelId, int normalIconId, int selectedIconId) {
		// Passes mode 3 through to MenuButton.
		return addItem(labelId, normalIconId, selectedIconId, 3);
	}

	/**
	 * Buttons appear in call order; each gets a reference back to this menu and is kept in items.
	 */
	public MenuButton addItem(int labelId, int normalIconId, int selectedIconId, int mode) {
		MenuButton item = new MenuButton(context, labelId, normalIconId, selectedIconId, mode);
		item.setOnClickListener(onMenuButtonClick);
		container.addView(item);
		item.menu = this;
		items.add(item);
		return item;
	}

	private void onSetup(Context context, MenuButton menuButton) {
		// Create the root RelativeLayout
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(rlp);

		// Entries 0 and 1 become the scroll-hint images 2 and 3; entries 2 and 3 become the fixed
		// images 0 and 1.
		int[] image_ids = { R.drawable.msl, R.drawable.msr, R.drawable.ml, R.drawable.mr };
		int layout_height = ViewGroup.LayoutParams.MATCH_PARENT;

		// If we're a separate menu for a submenu then use the appropriate styling
		parentButton = menuButton;
		if(menuButton != null) {
			// A submenu caps its edge images at the toolbar height; a top-level menu lets them
			// fill the parent.
			layout_height = (int) getResources().getDimension(R.dimen.toolbar_height);
			image_ids[0] = R.drawable.ssl;
			image_ids[1] = R.drawable.ssr;
			image_ids[2] = R.drawable.sml;
			image_ids[3] = R.drawable.smr;
		}

		// Shared by the scroll view and the container, so both are one toolbar high.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(getResources().getDimension(R.dimen.toolbar_height)));

		// Create the HorizontalScrollView object
		menu = new MenuScrollView(context);
		this.context = context;
		// Stretches the container to the viewport width when the items do not fill it.
		menu.setFillViewport(true);
		menu.setLayoutParams(lp);
		menu.setBackgroundResource(0);
		menu.setOnScrollChangeListener(this);
		addView(menu);

		// Create a wrapper RelativeLayout for the left and right layout images
		RelativeLayout root = new RelativeLayout(context);
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rlp);
		root.setBackgroundResource(0);
		// Added after the scroll view so the fixed edge images draw above the items.
		addView(root);

		// Create left image
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, layout_height);
		images[0] = new ImageView(context);
		images[0].setImageResource(image_ids[2]);
		images[0].setAdjustViewBounds(true);
		images[0].setScaleType(ImageView.ScaleType.FIT_XY);
		rlp.addRule(ALIGN_PARENT_LEFT);
		images[0].setLayoutParams(rlp);
		root.addView(images[0]);

		// Create right image
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, layout_height);
		images[1] = new ImageView(context);
		images[1].setImageResource(image_ids[3]);
		images[1].setAdjustViewBounds(true);
		images[1].setScaleType(ImageView.ScaleType.FIT_XY);
		rlp.addRule(ALIGN_PARENT_RIGHT);
		images[1].setLayoutParams(rlp);
		root.addView(images[1]);

		// Create the LinearLayout object to hold the items and add it to the HorizontalScrollView object
		container = new LinearLayout(context);
		// The 20dp padding at each end counts toward the content width that layoutChange compares.
		container.setPadding(C.dp2px(20), 0, C.dp2px(20), 0);
		container.setLayoutParams(lp);
		container.setBackgroundResource(0);
		menu.addView(container);

		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, layout_height);
		images[2] = new ImageView(context);
		images[2].setImageResource(image_ids[0]);
		images[2].setAdjustViewBounds(true);
		images[2].setScaleType(ImageView.ScaleType.FIT_XY);
		// Starts hidden; layoutChange decides once sizes are known.
		images[2].setVisibility(View.INVISIBLE);
		rlp.addRule(ALIGN_PARENT_LEFT);
		images[2].setLayoutParams(rlp);
		addView(images[2]);

		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, layout_height);
		images[3] = new ImageView(context);
		images[3].setImageResource(image_ids[1]);
		images[3].setAdjustViewBounds(true);
		images[3].setScaleType(ImageView.ScaleType.FIT_XY);
		rlp.addRule(ALIGN_PARENT_RIGHT, getId());
		images[3].setLayoutParams(rlp);
		addView(images[3]);
	}

	public void start() {
		// Create the active button indicator (the little arrow below the menu)
		activeButtonIndicator = new ImageView(context);
		activeButtonIndicator.setImageResource(R.drawable.s);
		activeButtonIndicator.setAdjustViewBounds(true);
		activeButtonIndicator.setScaleType(ImageView.ScaleType.FIT_XY);
		activeButtonIndicator.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(C.dp2px(10), RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(ALIGN_TOP, getId());
		activeButtonIndicator.setLayoutParams(rlp);
		// The indicator becomes a sibling of this menu in the parent, aligned to this menu's top
		// by id.
		ViewGroup parent = (ViewGroup) getParent();
		if(parent != null)
			parent.addView(activeButtonIndicator);

		// Call the scroll change handler to have the initial state of the items
		for(int i = 0; i < submenuHolder.getChildCount(); i++)
			((MenuView)submenuHolder.getChildAt(i)).onScrollChanged(null, 0, 0, 0, 0);
	}

	public void setOnClickHandler(OnButtonClickListener listener) {
		onClickListener = listener;
	}

	public MenuView.OnButtonClickListener getOnClickHandler() {
		return onClickListener;
	}

	public static interface OnButtonClickListener {
		void onClick(MenuButton b);
	}

	@Override
	public void onScrollChanged(MenuScrollView menuScrollView, int x, int y, int oldx, int oldy) {
		layoutChange();

		// Move the active button indicator below the current item
		if(activeButton != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)activeButtonIndicator.getLayoutParams();
			// Same offset as in the click handler, using the new scroll position x.
			lp.setMargins(activeButton.getLeft() + C.dp2px(26) - x, 0, 0, 0);
			activeButtonIndicator.setLayoutParams(lp);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Hint visibility depends on the measured widths, so it is rechecked whenever the size
		// changes.
		layoutChange();
	}

	/**
	 * The left hint shows only when scrolled away from the start, the right one only while content
	 * extends past the right edge; e.g. 900px of content in a 600px view gives maxScrollX 300, so
	 * at scroll 300 only the left hint shows, and content that fits gives maxScrollX of zero or
	 * less, hiding both.
	 */
	public void layoutChange()
	{
		int scrollX = menu.getScrollX();
		int maxScrollX = menu.getChildAt(0).getMeasuredWidth() - menu.getMeasuredWidth();
		images[2].setVisibility(scrollX > 0 ? View.VISIBLE : View.INVISIBLE);
		images[3].setVisibility(scrollX < maxScrollX ? View.VISIBLE : View.INVISIBLE);
	}
}
