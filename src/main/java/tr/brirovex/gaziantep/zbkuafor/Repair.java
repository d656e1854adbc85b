/*
 * Shows a message passed in the "message" extra on two lines and keeps animating the logo until
 * the user closes the screen. Two listener fields drive the loop and call each other. The zoom-in
 * listener waits 5 s and then starts a zoom-out. The zoom-out listener immediately starts a
 * zoom-in. The first zoom-in is posted 100 ms after onCreate. The isFinishing checks in both
 * listeners stop the cycle once the activity is finishing.
 */
package tr.brirovex.gaziantep.zbkuafor;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import tr.brirovex.extras.MyTextView;

public class Repair extends FragmentActivity {
	private String part2;
	/**
	 * These are fields, not locals, so each anonymous listener can refer to the other even though
	 * the other is assigned later.
	 */
	Animator.AnimatorListener zoomOutListener=null;
	Animator.AnimatorListener zoomInListener=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The "message" extra is required. A missing extras bundle throws here, and a missing key
		// makes the split below throw.
		part2 = extras.getString("message");
		setContentView(R.layout.repair);
		final ImageView logo = (ImageView) findViewById(R.id.logo);
		
		MyTextView tv2=(MyTextView) findViewById(R.id.tv2);
		// Example: "Title[#]Body[#]x" shows "Title\nBody", and the third piece is dropped. Text
		// with no separator shows as "Title\n".
		String[] temp = part2.split("\\[#\\]");
		tv2.setText((temp.length>0?temp[0]:"")+"\n"+(temp.length>1?temp[1]:""));
		
		LinearLayout close=(LinearLayout) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// after the zoom-in and a pause the zoom-out plays, then the zoom-in again, looping until the screen closes
		zoomInListener= new Animator.AnimatorListener() {
	        @Override
	        public void onAnimationStart(Animator animation) {
	        	// Makes the logo visible each time an animation begins.
	        	logo.setVisibility(View.VISIBLE);
	        }

	        @Override
	        public void onAnimationEnd(Animator animation) {
	        	Handler handler=new Handler();
	        	 handler.postDelayed(new Runnable() {
	        		 public void run() {	        	            	 
	        			// The 5 s delay can outlive the activity, so the check runs when the
	        			// delayed task fires, not when it is scheduled.
	        			if(isFinishing()) return;
        	      	    YoYo.with(Techniques.ZoomOutDown)
        	      	    .duration(1200)
        	      	    .interpolate(new AccelerateDecelerateInterpolator())
        	      	    .withListener(zoomOutListener)
        	      	    .playOn(logo);
        	                     
        	         }
        	      }, 5000);
	        	
	        }

	        @Override
	        public void onAnimationCancel(Animator animation) {

	        }

	        @Override
	        public void onAnimationRepeat(Animator animation) {

	        }
	    }; 
		

		zoomOutListener= new Animator.AnimatorListener() {
	        @Override
	        public void onAnimationStart(Animator animation) {
	        	logo.setVisibility(View.VISIBLE);
	        }

	        @Override
	        public void onAnimationEnd(Animator animation) {
	        	// Stopping here ends the loop, because the zoom-in listener is the only place that
	        	// schedules the next zoom-out.
	        	if(isFinishing()) return;
	        	 YoYo.with(Techniques.ZoomInDown)
    	    	    .duration(1200)
    	    	    .interpolate(new AccelerateDecelerateInterpolator())
    	    	    .withListener(zoomInListener)
    	    	    .playOn(logo);
	        
	        }

	        @Override
	        public void onAnimationCancel(Animator animation) {

	        }

	        @Override
	        public void onAnimationRepeat(Animator animation) {

	        }
	    }; 
		
		// Starts the cycle. This first zoom-in has no isFinishing check of its own.
		Handler handler=new Handler();
   	 handler.postDelayed(new Runnable() {
   		 public void run() {	        	            	 
 	      	    YoYo.with(Techniques.ZoomInDown)
 	      	    .duration(1200)
 	      	    .interpolate(new AccelerateDecelerateInterpolator())
 	      	    .withListener(zoomInListener)
 	      	    .playOn(logo);
 	                     
 	         }
 	      }, 100);
		
	}

}
