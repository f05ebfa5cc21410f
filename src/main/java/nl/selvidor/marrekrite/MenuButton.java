/*
 * Builds a menu tile with an icon, an optional small indicator in the top right and a caption, and
 * it can own a submenu. Because onInterceptTouchEvent claims every touch, clicks on any child land
 * in onClick, which toggles the selected flag and calls the listener stored by the overridden
 * setOnClickListener. setSelected shows or hides the submenu and sets the active look through
 * setActive, which in mode 1 also updates the parent button's indicator. The menu field must be
 * set before addItem is called or setActive runs in mode 1.
 */
package nl.selvidor.marrekrite;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuButton extends FrameLayout implements View.OnClickListener {
    /**
     * Width in dp, passed through C.dp2px.
     */
    private static int BUTTON_WIDTH = 75;

    public MenuView menu;
    public MenuView submenu;

    private boolean active = false;
    private boolean selected = false;

    private int drawable_normal;
    private int drawable_selected;
    /**
     * Indicator mode: 0 none, 1 on/off dot that also drives the parent button's indicator, 2 a
     * second on/off style, 3 a hidden on image that mode 1 children show; other values create no
     * indicator.
     */
    private int mode;
    private ImageButton ib;
    private ImageView iv;
    private TextView tv;

    private ViewGroup submenuHolder;

    private OnClickListener onclick = null;

    public MenuButton(Context context, int resId, int drawable_normal, int drawable_selected, int mode) {
        super(context);
        submenu = null;

        this.drawable_normal = drawable_normal;
        this.drawable_selected = drawable_selected;
        this.mode = mode;

        LayoutParams lp = new LayoutParams(C.dp2px(BUTTON_WIDTH), LayoutParams.MATCH_PARENT);

        this.setPadding(0, 0, 10, 0);
        this.setLayoutParams(lp);
        this.setClickable(true);
        // The caption string id doubles as the tag; addItem turns it into the submenu's tag
        // through its resource entry name.
        this.setTag(resId);

        // The frame's real listener is this object; the public setOnClickListener is overridden to
        // store the caller's listener, so onClick can toggle the flag first.
        super.setOnClickListener(this);

        ib = new ImageButton(context);
        ib.setImageResource(drawable_normal);
        ib.setBackgroundResource(0);
        ib.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Children are not clickable, so clicks reach the frame.
        ib.setClickable(false);
        ib.setPadding(0, 0, 0, 0);

        lp = new LayoutParams(C.dp2px(50), C.dp2px(50));
        lp.setMargins(0, C.dp2px(6), 0, 0);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        ib.setLayoutParams(lp);

        this.addView(ib);


        // mode 0: no indicator image
        if (mode != 0) {

            int imageId = 0;
            switch (mode) {
                case 1:
                    imageId = R.drawable.btn_off;
                    break;
                case 2:
                    imageId = R.drawable.btn2_off;
                    break;
                case 3:
                    imageId = R.drawable.btn_on;
                    break;
            }

            if (imageId > 0) {
                iv = new ImageView(context);
                iv.setImageResource(imageId);
                iv.setAdjustViewBounds(true);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                lp = new LayoutParams(C.dp2px(10), C.dp2px(10));
                lp.setMargins(0, C.dp2px(4), C.dp2px(6), 0);
                lp.gravity = Gravity.TOP | Gravity.RIGHT;

                iv.setLayoutParams(lp);
                this.addView(iv);

                // Mode 3 starts hidden; setActive on a mode 1 child in its submenu shows it.
                if (mode == 3) {
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        }

        tv = new TextView(context);
        tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.5f);
        tv.setLineSpacing(0, 0.8f);
        tv.setTypeface(C.fonts[0]);
        tv.setText(resId);
        tv.setTextColor(0xFFFFFFFF);
        tv.setBackgroundColor(0x00000000);
        tv.setClickable(false);
        tv.setPadding(0, 0, 0, C.dp2px(0));

        // Caption height comes from the text_height dimension and is anchored to the bottom.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.text_height));

        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        tv.setLayoutParams(lp);

        this.addView(tv);
    }

    public MenuButton addItem(int resId, int drawable_normal, int drawable_selected) {
        return addItem(resId, drawable_normal, drawable_selected, 0);
    }

    /**
     * The first call creates the submenu inside the menu's shared submenuHolder, hidden, tagged
     * with this button's caption resource name and using the menu's click handler; later calls
     * reuse it.
     */
    public MenuButton addItem(int resId, int drawable_normal, int drawable_selected, int mode) {
        if (submenu == null) {
            submenuHolder = menu.submenuHolder;
            submenu = new MenuView(this.getContext(), this);
            submenu.setTag(getContext().getResources().getResourceEntryName((int) this.getTag()));
            submenu.setOnClickHandler(menu.getOnClickHandler());
            submenuHolder.addView(submenu);
            submenu.setVisibility(View.INVISIBLE);
        }
        MenuButton res = submenu.addItem(resId, drawable_normal, drawable_selected, mode);
        // Submenu captions are black instead of the white set in the constructor.
        res.tv.setTextColor(0xFF000000);
        return res;
    }

    public boolean getActive() {
        return this.active;
    }

    /**
     * Swaps the icon for the selected or normal drawable; other indicator updates depend on the
     * mode.
     */
    public MenuButton setActive(boolean state) {
        this.active = state;
        ib.setImageResource(state ? this.drawable_selected : this.drawable_normal);

        if (this.mode != 0) {

            switch (this.mode) {
                case 1:
                    iv.setImageResource(state ? R.drawable.btn_on : R.drawable.btn_off);

                    // this.active is already updated, so the scan sees the new state; e.g. turning
                    // off the last active item hides the parent's indicator.
                    boolean active = false;

                    for (MenuButton item : this.menu.items) {
                        if (item.active) {
                            active = true;
                            break;
                        }
                    }

                    this.menu.parentButton.iv.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
                    break;
                case 2:
                    iv.setImageResource(state ? R.drawable.btn2_on : R.drawable.btn2_off);
                    break;
            }
        }
        return this;
    }

    @Override
    public void setSelected(boolean state) {
        if (this.submenu != null) {
            this.submenu.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
            this.submenuHolder.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        }
        this.setActive(state);
        this.selected = state;
    }

    public boolean getSelected() {
        return this.selected;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        onclick = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every touch from the children, so this frame handles all clicks.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the flag flips here; the icon and submenu change only through setSelected or
        // setActive.
        this.selected = !this.selected;

        if (onclick != null) {
            onclick.onClick(v);
        }
    }
}
