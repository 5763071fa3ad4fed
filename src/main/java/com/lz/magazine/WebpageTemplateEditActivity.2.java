package com.lz.magazine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bravilin.ui.activity.magazine.classic.AddMusicDialog;
import com.lz.EZApplication;
import com.lz.beauty.Constant;
import com.lz.beauty.MeituFolderSelectActivity;
import com.lz.magazine.effect.AnimationSelectedActive;
import com.lz.magazine.opengl.TemplateGalleryActivity;
import com.lz.pintu.PosterModel;
import com.lz.social.BaseActivity;
import com.bravilin.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WebpageTemplateEditActivity extends BaseActivity {
	GobackView btn_share_back;
	ViewPager viewpage;
	ImageButton fen_mian,review1,addmu,changetemp,new_addmusic,review;
	RelativeLayout shanchu_rl, add_bold_rl, bigsize_rl, smallsize_rl,share_webpage_review_rl,share_webpage_review_rl2,beauty_rl,
	xuanzhuan_rl,  charu_rl, style_fenmian_rl, content_beauty_rl, tihuan_rl, add_flash_rl;

	MyViewPagerAdapter adapter;
	View view3;
	ArrayList<View> views;
	ImageView add_pic,add_bold;

	ProgressDialog progress;

	int position;
	boolean picadd = false;
	TextView add_bold_text;
	LinearLayout linear3 , linear4;
	
	/** 编辑拖动view */
	private PuzzleView puzzleview;
	
	public int currentID = 0;
	private DefaultCoverView defaultCoverView;
	private DefaultCoverHorizontalView defaultCoverHorizontalView;
	private HorizontalDefinitionCover horizontalDefinitionCover;
	private boolean isDefaultTemplate = true;
	
	/** 旋转后图片的保存目录 **/
	private File mGalleryFolder;
	private String[] text;
	String animation = "default";
	
	/** 图片文件列表 **/
	ArrayList<File> filelist=new ArrayList<File>();
	
	private long start = 0;

	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * 实例化一个页卡
		 * */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(mListViews.get(position));
			return mListViews.get(position);
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			WebpageTemplateEditActivity.this.setPosition(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	int currposotion = 0;

	int ADD_PIC_BACK = 1;
	String bgMusic = "";
	AddMusicDialog mdialog;
	AddMusicDialog.MusicCallBack mCallBack = new AddMusicDialog.MusicCallBack() {
		@Override
		public void callBack(String path) {
			bgMusic = path;
		}
	};
	
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_share_back://返回
				back();
				break;
				
				//添加图片
			case R.id.add_pic:
				Intent addintent = new Intent(
						WebpageTemplateEditActivity.this,
						MeituFolderSelectActivity.class);
				Bundle addbundle = new Bundle();
				addbundle
						.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
				addbundle.putInt("intentFlag", 0);
				addintent.putExtras(addbundle);
				picadd = true;
				startActivityForResult(addintent, ADD_PIC_BACK);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;

				//发送
			case R.id.share_webpage_review_rl:
			case R.id.review:
			case R.id.review1:
			case R.id.share_webpage_review_rl2:
				// At most one send per 10 seconds; start is reset before validation, so a rejected
				// title still blocks another try for 10 seconds.
				if (System.currentTimeMillis() - start >= 10000) {
					start = System.currentTimeMillis();
					// position 1 selects the vertical cover and any other value the horizontal
					// one; each branch checks the cover that is active, default or custom, and
					// stops with a toast if its title is empty.
					if (position == 1) {
						if (isDefaultTemplate) {
							if (defaultCoverView.getTitleIsNull()) {//请添加封面标题
								EZApplication.ezToast
										.setText("微杂志封面标题不能为空，请添加标题！");
								EZApplication.ezToast.show();
								return;
							}
						} else
							if (puzzleview.getTitleIsNull()) {//请添加封面标题
								EZApplication.ezToast
										.setText("微杂志封面标题不能为空，请添加标题！");
								EZApplication.ezToast.show();
								return;
							}
					} else
						if (isDefaultTemplate) {
							if (defaultCoverHorizontalView.getTitleIsNull()) {//请添加封面标题
								EZApplication.ezToast
										.setText("微杂志封面标题不能为空，请添加标题！");
								EZApplication.ezToast.show();
								return;
							}
						} else if (position == 1) {
							if (puzzleview.getTitleIsNull()) {//请添加封面标题
								EZApplication.ezToast
										.setText("微杂志封面标题不能为空，请添加标题！");
								EZApplication.ezToast.show();
								return;
							}
						} else
							if (horizontalDefinitionCover.getTitleIsNull()) {
								EZApplication.ezToast
										.setText("微杂志封面标题不能为空，请添加标题！");
								EZApplication.ezToast.show();
								return;
							}
					// The dialog is made non-cancelable before the work thread starts, so the user
					// cannot leave while CompleteContent runs.
					progress.setCancelable(false);
					progress.show();
					new Thread(new CompleteContent()).start();
				} 
				
				break;

			case R.id.new_add_text:
				// Page 0 is the cover and index filelist.size() is the trailing add page, so
				// neither has a text editor to toggle.
				if (currentpos ==0 || currentpos == filelist.size()) {
					return;
				}
				EditText descri = (EditText) views.get(currentpos).findViewById(
						R.id.drawEdit);

				DrawEditView useredit = (DrawEditView) views.get(currentpos)
						.findViewById(R.id.useredit);

				// 0 is View.VISIBLE: when the rich editor is showing, its text is copied into the
				// plain EditText and the keyboard is hidden; otherwise the editor is shown with
				// the cursor moved to the end.
				if (useredit.getVisibility() == 0) {
					linear3.setVisibility(View.VISIBLE);
					linear4.setVisibility(View.GONE);
					useredit.setVisibility(View.GONE);
					descri.setVisibility(View.VISIBLE);

					if (useredit.getText().toString() == null
							&& useredit.getText().toString().equals("")) {
						descri.setText("");
					} else {
						descri.setText(useredit.getText());
					}
					hideSoftInput(WebpageTemplateEditActivity.this, descri);
				} else {
					linear3.setVisibility(View.GONE);
					linear4.setVisibility(View.VISIBLE);
					useredit.setVisibility(View.VISIBLE);
					descri.setVisibility(View.GONE);

					if (useredit.getText().toString() == null
							&& useredit.getText().toString().equals("")) {
						useredit.setText("");
					} else {
						CharSequence text = useredit.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					}
				}
				break;

				//更换模板
			case R.id.changetemp:
				Intent intent = new Intent();
				intent.setClass(WebpageTemplateEditActivity.this, TemplateGalleryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);

				break;

				//编辑封面
			case R.id.fen_mian:
				ArrayList<File> files = new ArrayList<File>();
				files.add(filelist.get(0));
				Intent intent2 = new Intent();
				intent2.setClass(WebpageTemplateEditActivity.this, PosterModel.class);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("poster_list", files);
				intent2.putExtras(bundle2);
				startActivity(intent2);

				break;

				//添加音乐
			case R.id.addmu:
			case R.id.new_addmusic:
					mdialog = new AddMusicDialog(WebpageTemplateEditActivity.this, bgMusic);
					mdialog.setCallBack(mCallBack);
					mdialog.show();
	

				break;

			case R.id.style_fenmian_rl:
				int imgNums;
				String idString = String.valueOf(currentID);
				// The template count is the first decimal digit of currentID, e.g. 3105 gives 3; a
				// multi-digit count cannot be expressed this way.
				String startString = idString.substring(0, 1);
				imgNums = Integer.parseInt(startString);
				// Both branches show the horizontal cover, whatever the position.
				if (position == 1) {
					showHorizontalCover(imgNums);
				}else {
					showHorizontalCover(imgNums);
				}
				getTitleString();
				break;

				//添加翻页效果
			case R.id.add_flash_rl:
				Intent flashintent = new Intent();
				flashintent.setClass(WebpageTemplateEditActivity.this, AnimationSelectedActive.class);
				Bundle flashbundle = new Bundle();
				flashbundle.putString("animation", animation);
				flashintent.putExtras(flashbundle);
				startActivityForResult(flashintent, Constant.ANIMATION_SELECTED);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;

				//美化图片
			case R.id.beauty_rl:
				imgEdit(filelist.get(0));
				break;

				//替换
			case R.id.tihuan_rl:
				Intent intent3 = new Intent(WebpageTemplateEditActivity.this,
						MeituFolderSelectActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
				bundle3.putInt("intentFlag", 0);
				intent3.putExtras(bundle3);
				startActivityForResult(intent3,Constant.SHARE_REPLACE_CODE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);

				break;

				//美化当前图片
			case R.id.content_beauty_rl:
				imgEdit(filelist.get(currposotion));

				break;

				//插入图片
			case R.id.charu_rl:
				// 30 images is the upper limit; at that size the add page is already gone from
				// views.
				if (filelist.size() == 30) {
					EZApplication.ezToast.setText(R.string.webpage_edit_insert_max);
					EZApplication.ezToast.show();
					return;
				}

				Intent intent4 = new Intent(WebpageTemplateEditActivity.this, MeituFolderSelectActivity.class);
				Bundle bundle4 = new Bundle();
				bundle4.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
				bundle4.putInt("intentFlag", 0);
				intent4.putExtras(bundle4);
				startActivityForResult(intent4, 202);

				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);

				break;

				//删除
			case R.id.shanchu_rl:
				new AlertDialog.Builder(WebpageTemplateEditActivity.this)
				.setTitle(R.string.folder_delete)
				.setMessage(R.string.vmook_edit_delete_hint)
				.setPositiveButton(R.string.feather_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			    // The index is saved before removal so the pager can return to the same slot,
			    // which now holds the following page.
			    int selectposition = currposotion;
				views.remove(currposotion);
				filelist.remove(currposotion);
				// Dropping from 30 to 29 images brings the trailing add page back, since at 30 it
				// was not in views.
				if (filelist.size() == 29) {
					views.add(view3);
				}
				// A new adapter is built because the list was changed in place; the offscreen
				// limit of size-1 keeps every page alive, so findViewById on views stays valid for
				// all indices.
				viewpage.removeAllViews();
				adapter = new MyViewPagerAdapter(views);
				adapter.notifyDataSetChanged();
				viewpage.setAdapter(adapter);
				viewpage.setCurrentItem(selectposition);
				viewpage.setOffscreenPageLimit(views.size()-1);
			}
		}).setNegativeButton(R.string.cancel, null).create().show();

				break;

				//旋转
			case R.id.xuanzhuan_rl:
				try {
					ImageView imageview1 = getMyImageView(currentpos);

					// Only a BitmapDrawable holding a live bitmap can be rotated; a recycled
					// bitmap would throw in createBitmap.
					if (imageview1.getDrawable() != null) {
						if (((BitmapDrawable)imageview1.getDrawable()).getBitmap() == null
								|| ((BitmapDrawable)imageview1.getDrawable()).getBitmap().isRecycled()) {
							return;
						}
						Bitmap bitmap = ((BitmapDrawable)imageview1.getDrawable()).getBitmap();

						Matrix m = new Matrix();
						// Each press turns the image 90 degrees clockwise, so a 400x300 bitmap
						// becomes 300x400.
						m.postRotate(90);
						Bitmap b = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(),
								m, true);
						if (position == 1) {
							imageview1.setImageBitmap(b);
						}else {
							// Any position other than 1 expects a HorizontalVmookImageView, which
							// is told it is in rotation before receiving the new bitmap.
							HorizontalVmookImageView realImg = (HorizontalVmookImageView) imageview1;
							realImg.setInRotate(true);
							realImg.setImageBitmap(b);
						}

						// The old bitmap is recycled only after the view has the rotated copy, so
						// the view never draws a recycled bitmap.
						bitmap.recycle();
						bitmap = b;

						// The file is named from the current time in milliseconds, so each
						// rotation writes a new file instead of overwriting the source image.
						File bgFile = new File(mGalleryFolder, System.currentTimeMillis()
								+ ".jpg");
						FileOutputStream fos = null;
						BufferedOutputStream bos = null;
						try {

							fos = new FileOutputStream(bgFile);

							bos = new BufferedOutputStream(
									fos);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);

							bos.flush();

							bos.close();
							fos.close();
						} catch (Exception e) {
							if (bos != null) {
								bos.flush();
								bos.close();
							}

							if (fos != null) {
								fos.close();
							}
						}

						// filelist points at the rotated file from now on, so later sending uses
						// the rotated image.
						filelist.set(currentpos, bgFile);
					}
				} catch (Exception e) {
				} catch (java.lang.Error e) {
				}

				break;

				//醒目
			case R.id.add_bold_rl:



				// The selected state acts as the bold toggle; the button is handed to the editor
				// after it is flipped so the editor reads the new state.
				if (add_bold.isSelected()) {
					add_bold.setSelected(false);
					add_bold.setImageResource(R.drawable.add_bold);
					add_bold_text.setTextColor(Color.parseColor("#666666"));
				} else {
					add_bold.setSelected(true);
					add_bold.setImageResource(R.drawable.add_bold_click);
					add_bold_text.setTextColor(Color.parseColor("#c11924"));
				}


				// Text size and bold act on currposotion, while rotation and the text toggle use
				// currentpos; the two indices are kept apart.
				DrawEditView useredit1= (DrawEditView) views.get(currposotion).findViewById(
						R.id.useredit);
				useredit1.setBoldToggleButton(add_bold);
				break;

				//变大
			case R.id.bigsize_rl:


				DrawEditView useredit2= (DrawEditView) views.get(currposotion).findViewById(
						R.id.useredit);
				useredit2.addSelectTextSize();

				break;

				//变小
			case R.id.smallsize_rl:


				DrawEditView useredit3= (DrawEditView) views.get(currposotion).findViewById(
						R.id.useredit);
				useredit3.defSelectTextSize();

				break;

				//***************编辑封面：切换成1，2，3，4张图片效果
			case R.id.onepic_iv :
				showHorizontalCover(1);
				break;
			case R.id.twopic_iv :
				showHorizontalCover(2);
				break;
			case R.id.threepic_iv :
				showHorizontalCover(3);
				break;
			case R.id.fourpic_iv :
				showHorizontalCover(4);
				break;
				//*****************编辑封面结束

			default:
				break;
			}
		}

	};
	
	int currentpos = -1;
	int index = 0;
	
}
