/*
 * Shows a fixed set of template preview images in an OpenGL cover-flow view and passes the chosen
 * template on to the next screen. onCreate builds a TemplateItem list from the parallel
 * SAMPLE_IMAGES and TEXTS arrays, reads the "position" and "aid" extras, and gives the list to
 * CoverFlowOpenGL through a listener that supplies the count and rotated bitmaps. A nonzero
 * incoming position switches to result mode: the first template is dropped, the flow starts at
 * position-1, and a turn returns the choice to the caller instead of starting
 * ShareFolderSelectActivity. The cover-flow view is detached in onPause and reattached in
 * onResume.
 */
package com.lz.magazine.opengl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.lz.ezshare.AnimCommon;
import com.lz.magazine.ShareFolderSelectActivity;
import com.lz.magazine.WebpageTemplateEditActivity;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class TemplateGalleryActivity extends BaseActivity {

	// Entry i pairs with TEXTS[i]; onCreate reads both arrays with the same index, so they must
	// keep the same length and order.
	private static int[] SAMPLE_IMAGES = {R.drawable.jingdian, R.drawable.shuban, R.drawable.hengban};
	private static String[] TEXTS = { "经典", "竖版", "横版"};

	private CoverFlowOpenGL mCoverFlow;
	private ArrayList<TemplateItem> templateItems = new ArrayList<TemplateItem>();
	// Incoming "position" extra: 0 shows the full list and a turn opens the folder picker, while
	// any other value selects result mode.
	int position = 0;
	LinearLayout gallery_show;
	private String activityId = null;

	// Receives the tileOnTop and topTileClicked messages; its handleMessage body is empty, so
	// those messages have no visible effect.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_view);

	
		gallery_show = (LinearLayout) findViewById(R.id.gallery_show);
		for (int i = 0; i < SAMPLE_IMAGES.length; i++) {
			TemplateItem item = new TemplateItem();
			item.sourceId = SAMPLE_IMAGES[i];
			item.text = TEXTS[i];
			templateItems.add(item);
		}
		if (getIntent() != null) {
			position = getIntent().getIntExtra("position", 0);
			activityId = getIntent().getStringExtra("aid");
		}
		// In result mode the first template is removed, so list index k stands for template k+1;
		// turn adds the 1 back and setSelection subtracts it. Example: incoming position 2 selects
		// list index 1, which is the third template.
		if (position != 0) {
			templateItems.remove(0);
		}
		mCoverFlow = new CoverFlowOpenGL(this, templateItems);
		mCoverFlow.setCoverFlowListener(new CoverFlowOpenGL.CoverFlowListener() {

			@Override
			public int getCount(CoverFlowOpenGL anotherCoverFlow) {
				return templateItems.size();
			}

			@Override
			public Bitmap getImage(CoverFlowOpenGL anotherCoverFlow, int position) {
				// Each call decodes the resource again and rotates the result by -90 degrees; the
				// rotated copy is what the cover flow receives.
				Bitmap temp = decodeBitmap(templateItems.get(position).sourceId);
				Matrix matrix = new Matrix();
				matrix.setRotate(-90);
				Bitmap bmr = Bitmap.createBitmap(temp, 0, 0, 
								temp.getWidth(),
								temp.getHeight(), matrix, false);
				if (bmr.equals(bmr)) {
					
				}else {
					temp.recycle();
				}
				return bmr;
			}

			@Override
			public void tileOnTop(CoverFlowOpenGL anotherCoverFlow, int position) {
				mHandler.obtainMessage(0, String.format("Image %d is on top.", position)).sendToTarget();
			}

			@Override
			public void topTileClicked(CoverFlowOpenGL anotherCoverFlow, final int position) {
					mHandler.obtainMessage(0, String.format("Image %d is clicked", position)).sendToTarget();

			}

			@Override
			public void turn(int currentTab) {
				// Result mode: currentTab counts in the shortened list, so +1 maps it back to the
				// full-list index (tab 0 returns position 1).
				if (position != 0) {
					Intent intent = new Intent(TemplateGalleryActivity.this, WebpageTemplateEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", currentTab+1);
					intent.putExtras(bundle);
					TemplateGalleryActivity.this.setResult(RESULT_OK, intent);
					TemplateGalleryActivity.this.finish();
				}else {
					// Both branches build the same intent: entry 1, currentTab as "position", and
					// "aid" only when the caller passed one.
					switch (currentTab) {
					case 0:
						Intent intent = new Intent();
						intent.setClass(TemplateGalleryActivity.this, ShareFolderSelectActivity.class);
						intent.putExtra("entry", 1);
						Bundle bundle = new Bundle();
						bundle.putInt("position", currentTab);
						if(activityId!=null){
							bundle.putString("aid", activityId);
						}
						intent.putExtras(bundle);
						// Passes the slide-in-from-right and slide-out-to-left animation resources
						// to AnimCommon before the next screen starts.
						AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
						startActivity(intent);
						break;
					default:
						Intent intent1 = new Intent();
						intent1.setClass(TemplateGalleryActivity.this, ShareFolderSelectActivity.class);
						intent1.putExtra("entry", 1);
						Bundle bundle11 = new Bundle();
						bundle11.putInt("position", currentTab);
						if(activityId!=null){
							bundle11.putString("aid", activityId);
						}
						intent1.putExtras(bundle11);
						AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
						startActivity(intent1);
						break;
					}
				}
				
			}
		});
		// Starts the flow on the template the caller chose, shifted down by one for the removed
		// first item.
		if (position !=0) {
			mCoverFlow.setSelection(position-1);
		}
		gallery_show.addView(mCoverFlow);
	}

	private Bitmap decodeBitmap(int res) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decodes at full ARGB_8888 quality; the purgeable and shareable flags let older Android
		// versions reclaim the pixel memory.
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		InputStream is = getResources().openRawResource(res);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		return bitmap;
	}

	protected void onResume() {
		// Clears the container before adding, so the view is never added twice; onCreate has
		// already added it once before the first onResume, and onPause removes it.
		gallery_show.removeAllViews();
		gallery_show.addView(mCoverFlow);
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the analytics library
		// can pair the two calls.
		MobclickAgent.onPageStart( "TemplageGalleryActivity" ); //统计页面
	    MobclickAgent.onResume(this);
	}

	protected void onPause() {
		gallery_show.removeAllViews();
		super.onPause();
		MobclickAgent.onPageEnd( "TemplageGalleryActivity" );   
	    MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}
    // When this activity is hosted inside another, key events go to the parent; otherwise they get
    // the default handling.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.getParent() != null)
            return this.getParent().onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);     
    }

}
