/*
 * Builds a semi-transparent bar of controls over an activity and keeps its icons in step with the
 * login and track-recording state held in C. The constructor creates four image buttons and a text
 * label, stores the buttons in fixed slots of buttons and wires their clicks. Slot 0 toggles
 * following the user's location on the MainActivity. The label and slots 1 and 3 share one
 * listener that either opens login content or toggles recording, and slot 2 opens account content.
 * updateControls reads C.logged_in and C.mRecordMyTracks to pick the account icon and to show or
 * hide the pulsing stop icon; it runs at the end of construction and after each recording toggle.
 */
package nl.selvidor.marrekrite;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ToolbarView extends RelativeLayout
{
    /**
     * Slots are fixed: 0 follow-me, 1 record, 2 account, 3 record-stop. updateControls indexes
     * slots 2 and 3 directly, so it needs the constructor to have filled them first.
     */
    private ImageView buttons[] = new ImageView[4];

    private TextView tv;

    /**
     * Button sizes are in dp and are converted with C.dp2px each time a layout is built.
     */
    final int mButtonWidth = 25;
    final int mButtonHeight = 25;

    final int mPadding = 15;

    public void onRecordClick(View view)
    {
    }

    /**
     * The follow-me listener casts the activity to MainActivity, so passing any other Activity
     * makes that click throw ClassCastException.
     */
    public ToolbarView(final Activity activity)
    {
        super( activity );

        this.setBackgroundColor( 0xC0555555 );
        this.setId( C.getUniqueId() );


        ImageView btn;

        // Followme
        btn = new ImageView( activity );
        buttons[ 0 ] = btn;

        btn.setImageResource( R.drawable.icon_my_location );
        btn.setAdjustViewBounds( true );
        btn.setScaleType( ImageView.ScaleType.CENTER_INSIDE );

        // The follow-me icon is 15dp square and sits 50dp in from the right edge. The 25dp account
        // button pinned 10dp from the right spans 10 to 35dp, so this icon stays 15dp clear of it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( C.dp2px(15.0), C.dp2px(15.0) );
        params.addRule( RelativeLayout.CENTER_VERTICAL );
        params.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        params.rightMargin = C.dp2px(50);
        btn.setLayoutParams( params );

        btn.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Without a last known location the toggle is refused and only a toast is shown,
                // so mFollow never flips while there is no location to go to.
                if( ((MainActivity) activity).mLastKnownLocation != null )
                {
                    ((MainActivity) activity).mFollow = (((MainActivity) activity).mFollow == MainActivity.FOLLOWING.ME) ? MainActivity.FOLLOWING.NOTHING : MainActivity.FOLLOWING.ME;

                    // Only switching on calls goToLocation with the last known location; switching
                    // off leaves the view as it is.
                    if( ((MainActivity) activity).mFollow == MainActivity.FOLLOWING.ME )
                    {
                        ((MainActivity) activity).goToLocation( ((MainActivity) activity).mLastKnownLocation, 15 );
                    }

                    if( ((MainActivity) activity).mFollow == MainActivity.FOLLOWING.ME )
                    {
                        // The pulse fades between 40% and full opacity over one second, reversing
                        // forever until clearAnimation runs on switch-off. setAlpha resets the
                        // view's own alpha to full so only the animation dims it.
                        final AlphaAnimation anim = new AlphaAnimation( 0.4f, 1.f );
                        anim.setDuration( 1000 );
                        anim.setRepeatCount( Animation.INFINITE );
                        anim.setRepeatMode( Animation.REVERSE );
                        anim.setStartOffset( 0 );

                        buttons[ 0 ].startAnimation( anim );
                        C.setAlpha( buttons[ 0 ], 1.f );

                        C.toast( "Locatie volgen AAN" );
                    }
                    else
                    {
                        C.setAlpha( buttons[ 0 ], 1.f );
                        C.toast( "Locatie volgen UIT" );
                        buttons[ 0 ].clearAnimation();
                    }
                }
                else
                {
                    C.toast( "De huidige locatie kon niet bepaald worden." );
                }
            }
        } );

        this.addView( btn );


        // Record button
        final OnClickListener onRecordClick = new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Logged-out users get the "route_opslaan" content page instead of a toggle, so
                // recording can only change while C.logged_in is true.
                if( !C.logged_in)
                {
                    C.showContent( activity, "route_opslaan" );
                }
                else
                {
                    // The flag is flipped through C.setRecordingMode and then read back from
                    // C.mRecordMyTracks, so the toast reports the value after the flip.
                    C.setRecordingMode( !C.mRecordMyTracks );

                    if( C.mRecordMyTracks )
                    {
                        C.toast( "Uw route wordt vanaf nu bijgehouden." );
                    }
                    else
                    {
                        C.toast( "Uw route wordt niet langer bijgehouden." );
                    }

                    updateControls();
                }
            }
        };

        tv = new TextView( activity );
        tv.setId( C.getUniqueId() );
        // The size is given in pixels because dp2px already converted the 12dp; the default SP
        // unit would scale the converted value a second time.
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, C.dp2px( 12 ) );
        tv.setTypeface( C.fonts[0]);
        tv.setTextColor( 0xFFFFFFFF );
        tv.setBackgroundColor( 0x00000000 );
        tv.setClickable( false );
        tv.setPadding( 0, C.dp2px( 15 ), 0, C.dp2px( 15 ) );

        params = new RelativeLayout.LayoutParams( android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
        params.addRule( RelativeLayout.CENTER_VERTICAL );
        params.leftMargin = C.dp2px( 10 );
        tv.setLayoutParams( params );

        tv.setText( R.string.route_record_1 );
        // setOnClickListener also marks the view clickable, overriding the earlier
        // setClickable(false), so a tap on the label acts like the record icon.
        tv.setOnClickListener( onRecordClick );

        this.addView( tv );

        // Record button (stop)
        btn = new ImageView( activity );
        // The stop icon takes the same spot as the record icon (both 115dp from the left) and is
        // added first, so the record icon drawn later lies on top of it. Both share onRecordClick,
        // so a tap on either does the same thing. It starts at alpha 0 until updateControls shows
        // it.
        buttons[ 3 ] = btn;

        btn.setImageResource( R.drawable.icon_record_b );
        btn.setAdjustViewBounds( true );
        btn.setScaleType( ImageView.ScaleType.CENTER_INSIDE );

        params = new RelativeLayout.LayoutParams( C.dp2px(mButtonWidth), C.dp2px(mButtonHeight) );
        params.addRule( RelativeLayout.CENTER_VERTICAL );
        // With a 115dp left margin the icon sits to the right of the label, which starts 10dp in.
        params.leftMargin = C.dp2px( 115 );
        btn.setLayoutParams( params );

        btn.setOnClickListener( onRecordClick );
        this.addView( btn );
        C.setAlpha( btn, 0.0f );

        // Record button
        btn = new ImageView( activity );
        buttons[ 1 ] = btn;

        btn.setImageResource( R.drawable.icon_record );
        btn.setAdjustViewBounds( true );
        btn.setScaleType( ImageView.ScaleType.CENTER_INSIDE );

        params = new RelativeLayout.LayoutParams( C.dp2px(mButtonWidth), C.dp2px(mButtonHeight) );
        params.addRule( RelativeLayout.CENTER_VERTICAL );
        params.leftMargin = C.dp2px( 115 );
        btn.setLayoutParams( params );

        btn.setOnClickListener( onRecordClick );
        this.addView( btn );

        // Account
        btn = new ImageView( activity );
        // No image is set here; the updateControls call at the end of the constructor picks the
        // account icon from the login state.
        buttons[ 2 ] = btn;

        btn.setAdjustViewBounds( true );
        btn.setScaleType( ImageView.ScaleType.CENTER_INSIDE );

        params = new RelativeLayout.LayoutParams( C.dp2px(mButtonWidth), C.dp2px(mButtonHeight) );
        params.addRule( RelativeLayout.CENTER_VERTICAL );
        params.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        params.rightMargin = C.dp2px( 10 );
        btn.setLayoutParams( params );

        btn.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Opens the logged-in or logged-out variant of the account content, chosen by
                // C.logged_in at click time.
                C.showContent( activity, C.logged_in ? "route_opslaan_ingelogd" : "route_opslaan" );
            }
        } );

        this.addView( btn );

        // Must come after all four slots are filled, since updateControls dereferences buttons[2]
        // and buttons[3].
        updateControls();

        // Consume all touch events so they don't reach the views underneath.
        setOnTouchListener( new OnTouchListener()
        {
            @Override
            public boolean onTouch( View v, MotionEvent motionEvent )
            {
                return true;
            }
        } );
    }

    /**
     * Each call builds and starts a fresh animation, so calling it again while recording restarts
     * the stop icon's pulse, including its 1s start offset. Each fade takes 2s between 40% and
     * full opacity. When not recording, alpha 0 plus clearAnimation hides the icon.
     */
    public void updateControls()
    {
        buttons[ 2 ].setImageResource(  C.logged_in ? R.drawable.icon_account_b : R.drawable.icon_account );

        if( C.mRecordMyTracks )
        {
            final AlphaAnimation anim = new AlphaAnimation( 0.4f, 1.f );
            anim.setDuration( 2000 );
            anim.setRepeatCount( Animation.INFINITE );
            anim.setRepeatMode( Animation.REVERSE );
            anim.setStartOffset( 1000 );

            buttons[ 3 ].startAnimation( anim );
            C.setAlpha( buttons[ 3 ], 1.f );

        }
        else
        {
            C.setAlpha( buttons[ 3 ], 0.0f );
            buttons[ 3 ].clearAnimation();
        }
    }

    public interface OnButtonClickListener
    {
        void onClick( MenuButton menuButton );
    }

}
