/*
 * Shows a paged guide whose page backgrounds are five images, each decoded at half size. A row of
 * dots marks the current page. The "webpage" extra picks the mode: in "welcome" mode the close
 * button is hidden and scrolling to the last page opens MainActivity, passing on the extras. In
 * "help" mode the last page is removed and the close button finishes the activity. MyScrollLayout
 * reports page changes through OnViewChange, and setcurrentPoint moves the disabled dot.
 */
package com.lz.ezshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.MainActivity;

import java.io.IOException;
import java.io.InputStream;

public class WelcomeActivity extends BaseActivity implements
		MyScrollLayout.OnViewChangeListener {
	private MyScrollLayout mScrollLayout;
	private ImageView[] imgs;
	private int count;
	private int currentItem;
	private RelativeLayout help01, help02, help03, help04, help05;
	private ImageView closedImg;
	private String webpage = "";
	/**
	 * The bitmaps are kept so onDestroy can recycle them.
	 */
	private Bitmap[] helpBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);
		help01 = (RelativeLayout) findViewById(R.id.help01_back);
		help02 = (RelativeLayout) findViewById(R.id.help02_back);
		help03 = (RelativeLayout) findViewById(R.id.help03_back);
		help04 = (RelativeLayout) findViewById(R.id.help04_back);
		help05 = (RelativeLayout) findViewById(R.id.help05_back);
		helpBitmap = new Bitmap[5];
		helpBitmap[0] = decodeBitmap(R.drawable.help01);
		helpBitmap[1] = decodeBitmap(R.drawable.help02);
		helpBitmap[2] = decodeBitmap(R.drawable.help03);
		helpBitmap[3] = decodeBitmap(R.drawable.help04);
		helpBitmap[4] = decodeBitmap(R.drawable.help05);
		help01.setBackgroundDrawable(new BitmapDrawable(helpBitmap[0]));
		help02.setBackgroundDrawable(new BitmapDrawable(helpBitmap[1]));
		help03.setBackgroundDrawable(new BitmapDrawable(helpBitmap[2]));
		help04.setBackgroundDrawable(new BitmapDrawable(helpBitmap[3]));
		help05.setBackgroundDrawable(new BitmapDrawable(helpBitmap[4]));
		// The launching intent must carry extras with a "webpage" string, because initView
		// compares it with equals.
		webpage = getIntent().getExtras().getString("webpage");
		initView();
	}

	private void initView() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		LinearLayout pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		closedImg = (ImageView) findViewById(R.id.welcome_closed);
		closedImg.setOnClickListener(onClick);
		
		// count is taken from the layout's pages before any page is removed, so the help branch
		// decrements it to match.
		count = mScrollLayout.getChildCount();
		if (webpage.equals("welcome")) {
			closedImg.setVisibility(View.GONE);
		} else if (webpage.equals("help")) {
			// 帮助模式下去掉最后一页
			mScrollLayout.removeViewAt(count - 1);
			closedImg.setVisibility(View.VISIBLE);
			count--;
		}

		// In welcome mode the last slot is left null because that page has no dot, so it must
		// never be indexed.
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			// 欢迎模式下最后一页没有指示点
			if(webpage.equals("welcome") && i == count-1)
				continue;
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(Integer.valueOf(i));
		}
		
		currentItem = 0;
		// A disabled dot marks the current page; page 0 starts as current.
		imgs[currentItem].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.welcome_closed:
				finish();
				break;
			}
		}
	};

	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	/**
	 * Out-of-range or repeated positions are ignored. For example, in welcome mode with 5 pages,
	 * position 4 opens MainActivity instead of moving a dot, so the null last slot is never read.
	 */
	private void setcurrentPoint(int position) {
		if (position < 0 || position > count - 1
				|| currentItem == position)
			return;
		if(webpage.equals("welcome") && position == count -1)
			startEZShare();
		else{
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
		}
	}

	private void startEZShare() {
		Intent intent = new Intent(this, MainActivity.class);
		// Passing on the extras gives MainActivity the same extras, including "webpage".
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}

	/**
	 * inSampleSize 2 halves each side, leaving a quarter of the pixels, and RGB_565 uses 2 bytes
	 * per pixel. On an IOException it returns null, and a null background is then set.
	 */
	public Bitmap decodeBitmap(int res) {
        BitmapFactory.Options opt = new BitmapFactory.Options(); 
        opt.inPreferredConfig = Bitmap.Config.RGB_565;   
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        opt.inSampleSize = 2;
        Bitmap tempbitmap = null;
        try {
            InputStream is = getResources().openRawResource(res);
            tempbitmap = BitmapFactory.decodeStream(is, null, opt);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempbitmap;
    }
	
	/**
	 * Recycling frees each bitmap's pixels; a null or already recycled bitmap is skipped.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if(helpBitmap!=null&&helpBitmap.length>0){
        	for(int i=0;i<helpBitmap.length;i++){
        		if(helpBitmap[i]!=null&&!helpBitmap[i].isRecycled()){
        			helpBitmap[i].recycle();
	          }
        	}
        }
    }
}
