/*
 * Shows help pages in a ViewFlipper with no title bar. Horizontal swipes anywhere on the activity
 * page through them with slide animations, and the back button finishes the activity.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.bluetooth.smart.light.R;

/**
 * Help pages. A swipe to the left shows the next page, a swipe to the right the previous one, and
 * btn_back closes the screen.
 */
public class ViewFipperActivity extends Activity {
	private ViewFlipper viewFlipper;
	/**
	 * Holds the X of the last ACTION_DOWN, which onTouchEvent compares with each ACTION_UP to
	 * choose the direction.
	 */
	private float downX;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android throws if a window feature is requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewfippe);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only the sign of the horizontal difference counts, so lifting at 299 after pressing
			// at 300 pages forward, while an equal X changes nothing.
			if (event.getX() < downX) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				viewFlipper.showNext();
			} else if (event.getX() > downX) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				viewFlipper.showPrevious();
			}
		}
		// Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP here.
		return true;
	}
}
