/*
 * Repositions two views inside the map fragment's own layout once it is created: the view found
 * with id 1 moves to the top-left and the one with id 2 to the top-right, each 10px from its
 * edges. Either lookup may return null, and that view is then left untouched.
 */
package nl.selvidor.marrekrite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class MyMapFragment extends SupportMapFragment
{
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		View mView = super.onCreateView(inflator, container, savedInstanceState);

		View first = mView.findViewById(1);
		if(first != null)
		{
			// The cast requires the found view's parent layout to be a RelativeLayout.
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)first.getLayoutParams();
			// Passing 0 removes the bottom rule so the view anchors to the top.
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			rlp.setMargins(10, 10, 0, 0);
		}

		first = mView.findViewById(2);
		if(first != null)
		{
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)first.getLayoutParams();
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			rlp.setMargins(0, 10, 10, 0);
		}

		return mView;
	}
}
