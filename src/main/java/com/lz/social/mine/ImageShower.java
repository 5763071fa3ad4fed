/*
 * Shows one image full screen, loaded by the URL in the "touxiang" extra. A loading dialog appears
 * and closes after one second whatever the load state, and any touch that reaches the activity
 * closes it.
 */
package com.lz.social.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.ImageLoader;

public class ImageShower extends BaseActivity{
	ImageLoader asyncImageLoader;
	ImageView bigimage;
	
	String touxiang="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		Intent intent=getIntent();
		touxiang=intent.getExtras().getString("touxiang");
		bigimage=(ImageView) findViewById(R.id.bigimage);
		asyncImageLoader=new ImageLoader();
		// onCreate already runs on the UI thread, so runOnUiThread runs this block immediately. A
		// cached drawable shows at once; otherwise a placeholder shows until the loader's callback
		// supplies the image.
		runOnUiThread(new Runnable() {  
            public void run() { 
            	 Drawable cachedImage = asyncImageLoader.loadDrawable(ImageShower.this, touxiang,new ImageLoader.ImageCallback() {
         			public void imageLoaded(Drawable imageDrawable,String imageUrl) {
         				if (bigimage != null && imageDrawable!=null) {
         					bigimage.setImageDrawable(imageDrawable);
         				}
         			}
         		});
         		if (cachedImage == null) {
         			bigimage.setImageResource(R.drawable.face);
         		} else {
         			bigimage.setImageDrawable(cachedImage);
         		}
            }
		});
		// The dialog ignores touches outside it, so the one-second timer below is what closes it.
		final ImageLoadingDialog dialog= new ImageLoadingDialog(ImageShower.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		// 一秒后关闭加载提示
		Handler handler = new Handler(); 
		Runnable runnable = new Runnable() { 
			public void run() { 
				dialog.dismiss();
            } 
        }; 
        // The one-second delay is fixed and does not depend on whether the image has arrived.
        handler.postDelayed(runnable, 1000);
	}
	
	
	
	  /**
	   * Any touch that reaches the activity finishes it, and returning true marks the event as
	   * handled.
	   */
	  @Override
		public boolean onTouchEvent(MotionEvent event) {
			finish();
			return true;
		}
}
