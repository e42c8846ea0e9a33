/*
 * Splash screen that fades an image from 30% to full opacity over three seconds, setting the ad
 * drawable as its background when the fade starts, and opens MainActivity once the animation ends.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import net.nordetec.nail.R;

public class AdActivity extends BaseActivity {

	private ImageView adImg = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad);
		adImg = (ImageView)findViewById(R.id.ad);
		AlphaAnimation anima=new AlphaAnimation(0.3f,1.0f);
        anima.setDuration(3000);//设置动画显示时间
        adImg.startAnimation(anima);
        anima.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation arg0) {
                adImg.setBackgroundResource(R.drawable.ad);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
            	skip();
            }
        });

	}
	
	/**
	 * Finishing right after starting MainActivity takes this screen off the back stack, so Back
	 * from the main screen does not return to the fade.
	 */
	private void skip(){
		startActivity(new Intent(this,MainActivity.class));
		finish();
	}

}
