package com.lz.magazine;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.aviary.android.feather.common.utils.SDKUtils;
import com.lz.EZApplication;
import com.lz.social.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WebpageTemplateEditActivity extends BaseActivity {

	private String[] text;
	private int[] textColor;
	private int[] gravity;

	public static Myhandle myhandle;
	ArrayList<File> filelist = new ArrayList<File>();
	ArrayList<View> views;
	int currposotion = 0;
	WebpageDraft.DraftItem draftItem = null;
	boolean isDraft = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	int position;

	/**
	 * Reads the API key off the main thread; onPostExecute then hands it to setApiKey on the UI
	 * thread.
	 */
	class ApiKeyReader extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(final Void... params) {
			return SDKUtils.getApiKey( WebpageTemplateEditActivity.this.getBaseContext() );
		}

		@Override
		protected void onPostExecute( final String result ) {
			super.onPostExecute(result);
			setApiKey( result );
		}
	}
	boolean picadd=false;

	public class Myhandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Closes the editor. When editing a saved draft, the draft item keyed by its time is
			// deleted first.
			case 2:
				if (isDraft) {
					EZApplication.fileService
							.deleteDraftItem(draftItem.time);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;
			case 3:

				// Clamps currentpos to the range 1..size-1, so index 0 is never the current page
				// here. For example, with 5 files a currentpos of 5 becomes 4.
				if (currentpos == 0) {
					currentpos = 1;
				}

				if (currentpos == filelist.size()) {
					currentpos = filelist.size() - 1;

				}

				ImageView imageview1 = getMyImageView(currentpos);
				// If the current page already holds a bitmap, nothing is reloaded and the
				// neighbours are left alone.
				if (imageview1.getDrawable() != null&& ((BitmapDrawable)imageview1.getDrawable()).getBitmap()!=null) {

				} else {

					imageLoader.cancelDisplayTask(imageview1);

					// Decodes synchronously only when this is the page recorded in currposotion
					// and no picture was just added. picadd is cleared below, so it suppresses
					// only one message.
					if (currentpos==currposotion&&!picadd) {
						Bitmap bitmap;
						try {
							bitmap=loadbitmap(currentpos,filelist.get(currentpos),false);
							imageview1.setImageBitmap(bitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// preload the neighbouring pages
					if (filelist.size() > 2&&currentpos<filelist.size()-1) {

						ImageView imageview2 = getMyImageView(currentpos + 1);

						if (imageview2.getDrawable() == null
								|| ((BitmapDrawable) imageview2.getDrawable())
								.getBitmap() == null
								|| ((BitmapDrawable) imageview2.getDrawable())
								.getBitmap().isRecycled()) {

							imageLoader.displayImage("file://" + filelist.get(currentpos+1),
									imageview2, options, simp);

						}

						// The left neighbour is loaded only when currentpos > 1, so index 0 is
						// never preloaded.
						if (currentpos > 1) {

							ImageView imageview3 = getMyImageView(currentpos - 1);

							if (imageview3.getDrawable() == null
									|| ((BitmapDrawable) imageview3
									.getDrawable()).getBitmap() == null
									|| ((BitmapDrawable) imageview3
									.getDrawable()).getBitmap()
									.isRecycled()) {

								imageLoader.displayImage("file://" + filelist.get(currentpos-1),
										imageview3, options, simp);

							}
						}

					}
				}
				picadd = false;

				break;
			case 4:
				if (currentpos == 0) {
					currentpos = 1;
				}

				if (currentpos == filelist.size()) {
					currentpos = filelist.size() - 1;
				}

				ImageView imageview4 = getMyImageView(currentpos);

				// When the current page has a bitmap, only the neighbours are topped up. The break
				// below then skips the freeing and reloading that follows.
				if (imageview4.getDrawable() == null
						|| ((BitmapDrawable) imageview4.getDrawable())
						.getBitmap() == null) {

				} else {

					ImageView imageview = null;

					if (filelist.size() > 2&&currentpos<filelist.size()-1) {

						ImageView imageview2 = getMyImageView(currentpos + 1);

						if (imageview2.getDrawable() == null
								|| ((BitmapDrawable) imageview2.getDrawable())
								.getBitmap() == null
								|| ((BitmapDrawable) imageview2.getDrawable())
								.getBitmap().isRecycled()) {

							imageLoader.displayImage("file://" + filelist.get(currentpos+1),
									imageview2, options, simp);

						}

						if (currentpos > 1) {

							if(position==1){
								imageview = getMyImageView(currentpos - 1);
							}
							else {
								LinearLayout linearLayout=(LinearLayout)views.get(currentpos-1).findViewById(R.id.imageviewLayout);
								imageview=(HorizontalVmookImageView)linearLayout.getChildAt(0);
							}
							if (imageview.getDrawable() == null
									|| ((BitmapDrawable) imageview.getDrawable())
									.getBitmap() == null
									|| ((BitmapDrawable) imageview.getDrawable())
									.getBitmap().isRecycled()) {

								imageLoader.displayImage("file://" + filelist.get(currentpos-1),
										imageview, options, simp);

							}
						}

					}
					break;
				}

				// current page has no bitmap: free the neighbours and load it again
				if (currentpos < filelist.size() - 1) {

					// The display task is cancelled before the recycle so a pending load cannot
					// land on the view. The view is then cleared so it never draws a recycled
					// bitmap.
					ImageView imageview2 = getMyImageView(currentpos + 1);
					imageLoader.cancelDisplayTask(imageview2);

					if (imageview2.getDrawable() == null
							|| ((BitmapDrawable) imageview2.getDrawable())
							.getBitmap() == null
							|| ((BitmapDrawable) imageview2.getDrawable())
							.getBitmap().isRecycled()) {
					} else {
						((BitmapDrawable) imageview2.getDrawable()).getBitmap()
								.recycle();
						imageview2.setImageBitmap(null);
					}

				}

				if (currentpos > 1) {

					ImageView imageview2 = getMyImageView(currentpos - 1);
					imageLoader.cancelDisplayTask(imageview2);

					if (imageview2.getDrawable() == null
							|| ((BitmapDrawable) imageview2.getDrawable())
							.getBitmap() == null
							|| ((BitmapDrawable) imageview2.getDrawable())
							.getBitmap().isRecycled()) {
					} else {
						((BitmapDrawable) imageview2.getDrawable()).getBitmap()
								.recycle();
						imageview2.setImageBitmap(null);
					}

				}

				ImageView imageview11=null;
				// With position 1 the view comes from getMyImageView. Otherwise it is the first
				// child of the page's imageviewLayout.
				if(position==1){
					imageview11 = getMyImageView(currentpos);
				}
				else {
					LinearLayout linearLayout=(LinearLayout)views.get(currentpos).findViewById(R.id.imageviewLayout);
					imageview11=(HorizontalVmookImageView)linearLayout.getChildAt(0);


				}


				if (imageview11.getDrawable() == null
						|| ((BitmapDrawable) imageview11.getDrawable())
						.getBitmap() == null
						|| ((BitmapDrawable) imageview11.getDrawable())
						.getBitmap().isRecycled()) {
					System.out.println("imageloder get pos pic");
					// The reload always targets the getMyImageView view, whichever branch chose
					// the view that was checked.
					imageview11=getMyImageView(currentpos);
					imageLoader.displayImage("file://" + filelist.get(currentpos),
							imageview11, options, simp);

				}

				// Queues case 3 so that the neighbours are preloaded once the current page has
				// been reloaded.
				myhandle.sendEmptyMessageAtTime(3, 1500);
				break;
			}
		}
	}

	/**
	 * Returns null when text is null. Otherwise text and textColor, and gravity when it is
	 * non-null, must have at least counts entries.
	 */
	private EditText[] getEditTexts2(final int counts, String[] text,
			int[] textColor, int[] gravity) {

		EditText[] myEditTexts = null;
		if (text != null) {
			myEditTexts = new EditText[counts];
		} else {
			return null;
		}

		for (int i = 0; i < counts; i++) {

			myEditTexts[i] = new EditText(this);
			myEditTexts[i].setIncludeFontPadding(false);
			// An empty string, compared case-insensitively, counts as no text and shows the title
			// hint instead.
			if (text[i] != null && !text[i].equalsIgnoreCase("")) {
				myEditTexts[i].setHintTextColor(textColor[i]);
				myEditTexts[i].setText(text[i]);
			} else {

				myEditTexts[i].setHint("请点击输入微杂志标题");
				myEditTexts[i].setHintTextColor(textColor[i]);
			}
			if (i == 0) {

				myEditTexts[i].setSingleLine(false);
				myEditTexts[i].setMaxLines(2);

				myEditTexts[i].setTag("multiple");

			}
			myEditTexts[i].setSingleLine(true);
			myEditTexts[i].setTextColor(textColor[i]);
			// The alpha is zero, so the background is fully transparent.
			myEditTexts[i].setBackgroundColor(0x00FF0000);
			myEditTexts[i].setPadding(0, 0, 0, 0);

			// A null gravity array gives every field top-left gravity.
			if (gravity == null) {
				myEditTexts[i].setGravity(Gravity.TOP | Gravity.LEFT);
			} else {

				myEditTexts[i].setGravity(gravity[i]);

			}

			// This decides the final line mode. The first field ends multi-line with a maximum of
			// 2 lines and is tagged "multiple"; every other field is single-line.
			if (i == 0) {

				myEditTexts[i].setSingleLine(false);
			} else {

				myEditTexts[i].setSingleLine(true);

			}

		}

		return myEditTexts;
	}

	int currentpos = -1;

	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are views, so removing the object detaches the page from the pager.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(mListViews.get(position));

			return mListViews.get(position);
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// Reports the settled page to setPosition each time the pager calls this.
			setPosition(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is its own key object, so identity comparison is enough.
			return arg0 == arg1;
		}
	}

}
