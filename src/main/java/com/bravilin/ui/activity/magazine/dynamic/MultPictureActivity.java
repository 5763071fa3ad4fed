/*
 * Edits the picture list of a Page received in the "mpage" extra and hands the page back on
 * confirm. The list is copied into pictureList and shown as one large image plus a thumbnail
 * strip, and it is changed by deleting, appending or replacing entries. A new picture comes from
 * the gallery (request 2) or the camera (request 1) and is cropped (request 0). It is then
 * uploaded with the Qiniu UploadManager, whose callback posts EVENT_UPLOAD_SUCCESS to the handler,
 * which appends or replaces according to isInsert. Confirm copies pictureList back into the page
 * and returns it under "page" with RESULT_OK, while back leaves without a result.
 */
package com.bravilin.ui.activity.magazine.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.view.PopupMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.data.magazine.PictureData;
import com.bravilin.data.vo.Page;
import com.bravilin.ui.activity.magazine.PictureSelectActivity;
import com.bravilin.ui.adapter.magazine.PictureSelectAdapter;
import com.lz.util.DialogUtils;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.UploadUtils;
import com.bravilin.util.VersionUtils;
import com.bravilin.view.GobackView;
import com.bravilin.view.PictureSelectLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class MultPictureActivity extends BaseActivity {
	/**
	 * Message codes handled in handlerMessage: EVENT_UPLOAD_SUCCESS carries the uploaded URL and
	 * EVENT_REFRESH_PICTURES carries the index to show after a rebuild.
	 */
	private static final int EVENT_UPLOAD_SUCCESS = 10001;
	private static final int EVENT_REFRESH_PICTURES = 10002;
	
	/**
	 * Working list that every edit goes to; the page's own list is only rebuilt from it when
	 * confirm is pressed.
	 */
	public List<PictureData> pictureList = new LinkedList<PictureData>();
	private Page mPage;
	private TextView txt_title;
	private ImageView picture;
	private DisplayImageOptions options;
	private PopupMenu mPopup = null;
	/**
	 * Kept in a field because the upload completion callback reads its base to build the final
	 * URL.
	 */
	private UploadUtils.UploadToken upload_token = null;
	/**
	 * Set by imageChooseItem before the popup opens and read when the upload finishes: true
	 * appends the uploaded picture, false replaces the one currently shown.
	 */
	private boolean isInsert = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mult_picture_edit);
		
		// 显示图片的配置  
        options = new DisplayImageOptions.Builder().cacheInMemory(true)  
                .cacheOnDisk(true)  
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)  
                .bitmapConfig(Bitmap.Config.RGB_565)  
                .build(); 
        
		// Without the extra only a toast is shown; initView is never called, so no listeners are
		// attached and nothing is displayed.
		if(getIntent().getSerializableExtra("mpage") == null) {
			DialogUtils.showShortToast(this, "没有传递必须参数");
		} else {
			mPage = (Page) getIntent().getSerializableExtra("mpage");
			// Starting at index 0, the large image, the title counter and the thumbnail strip are
			// all filled in.
			pictureList.addAll(mPage.getPicture());
			initView();
			showPicture(0);
			setViewTitleText(0);
			showPictures(0);
		}
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}});
		GobackView btn_confirm = (GobackView) findViewById(R.id.btn_confirm);
		btn_confirm.setBtnIds(R.drawable.confirm, R.drawable.confirm_click, R.string.empty);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//先清空掉，再赋值内容
				mPage.getPicture().clear();
    			// Clearing first and then adding keeps the page's list object but replaces its
    			// content and order with those of pictureList.
    			mPage.getPicture().addAll(pictureList);
    			
				Bundle bundle = new Bundle();    
				bundle.putSerializable("page", mPage);  
				Intent intent = new Intent();    
				intent.putExtras(bundle);    
				setResult(RESULT_OK, intent);    
				
				finish();
			}});
		
		picture = (ImageView) findViewById(R.id.picture);
		txt_title = (TextView) findViewById(R.id.txt_title);
		
		// Tapping the large picture opens the source menu with insert false, so the upload that
		// follows replaces the picture whose index is stored in the view's tag.
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String [] items = new String[] {"相册图片", "直接拍照"};
				imageChooseItem(v, items, false);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void setViewTitleText(int index){
		// Clamps the index before building the counter; with 4 pictures and index 0 the text is "1
		// / 4", formatted into the select_picture string.
		if (index > pictureList.size()) {
			index = pictureList.size() - 1;
		}
		if (index < 0) {
			index = 0;
		}
		String txt = "";
		txt = (index + 1) + " / " + pictureList.size();
		String pageTitle = String.format(getResources().getString(R.string.select_picture), txt);
		txt_title.setText(pageTitle);
	}
	
	public void showPicture(int index) {
		if(index < 0 || index > pictureList.size() -1)
			return;
		// The tag records which entry is displayed, and replacePicture reads it back to know which
		// entry to overwrite.
		picture.setTag(index);
		ImageLoader.getInstance().displayImage(pictureList.get(index).url, picture, options);
		setViewTitleText(index);
	}
	
	/**
	 * Rebuilds the whole thumbnail adapter from pictureList on every change, then shows the
	 * picture at index.
	 */
	private void showPictures(int index) {
		findViewById(R.id.picture_view).setVisibility(View.VISIBLE);
		PictureSelectLayout pageLayout = (PictureSelectLayout) findViewById(R.id.pictureLayout);
		PictureSelectAdapter adapter = new PictureSelectAdapter(this);
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < pictureList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", pictureList.get(i).url);
            map.put("index", i);
            dataList.add(map);
        }
        // One extra entry with an empty image and an index equal to the list size follows the real
        // ones; with 4 pictures the strip gets 5 entries, the last with index 4.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("image", "");
        map.put("index", pictureList.size());
        dataList.add(map);
		adapter.setListData(dataList);
		pageLayout.setAdapter(adapter);
		showPicture(index);
	}
	
	public void delPicture(int index) {
		// Deletion is refused while three or fewer pictures remain, so this method never takes the
		// list below three.
		if(pictureList.size() <= 3) {
			DialogUtils.showShortToast(this, "最少保留三张图");
			return;
		}
		if(index < 0 || index > pictureList.size() -1)
			return;
		pictureList.remove(index);
		
		// The previous picture is shown after removal: deleting index 2 shows index 1, and
		// deleting index 0 shows the new index 0.
		int idx = 0;
		if(index > 0) idx = index -1;
		
		// The rebuild is posted to the handler and runs in a later message rather than inside this
		// call.
		getHandler().sendMessage(getHandler().obtainMessage(EVENT_REFRESH_PICTURES, idx));
	}
	
	public void addPicture(int index, String url) {
		// The index is clamped to 0..size, so the handler's call with the list size appends at the
		// end.
		if(index > pictureList.size()) index = pictureList.size();
		if(index < 0) index = 0;
		// The new entry is a copy of the first picture with only its url changed, so it takes
		// every other field from entry 0; this needs the list to be non-empty.
		PictureData picdata = pictureList.get(0).getCopy();
		picdata.url = url;
		pictureList.add(index, picdata);
		showPictures(index);
	}
	
	public void imageChooseItem(View v, String[] items, boolean insert) {
		// The nine-picture cap applies only when inserting; replacing is allowed at any count.
		if (insert && pictureList.size() >= 9) {
			DialogUtils.showShortToast(this, "最多添加九张图");
			return;
		}
		
		ArrayList<PopupMenu.ItemBean> list = new ArrayList<PopupMenu.ItemBean>();
		int size = items.length;
        for (int i = 0; i < size; i++) {
            PopupMenu.ItemBean item = new PopupMenu.ItemBean();
            item.setValue(items[i]);
            item.setId(i);
            list.add(item);
        }
        // Any open menu is dismissed before a new one is built, so only one popup shows at a time.
        if (mPopup != null && mPopup.isShowing()) {
        	mPopup.dismiss();
        }
        mPopup = new PopupMenu(this);
        mPopup.setData(v, list);
        isInsert = insert;
        mPopup.setIOnClickListener(new PopupMenu.IOnClickListener() {
        	
            @Override
            public void onClick(View v, PopupMenu.ItemBean obj) {
	                // Item 0 opens the in-app picker limited to exactly one picture, with the
	                // result returning under request 2; item 1 starts the camera under request 1.
	                if (obj.getId() == 0) {
	                	Intent intent = new Intent(MultPictureActivity.this, PictureSelectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 50);
                        bundle.putInt("min_counts", 1);
                        bundle.putInt("max_counts", 1);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	                } else if (obj.getId() == 1) {
						ImageUtils.startActionCamera(MultPictureActivity.this, 1);
					}
            }
        });
	}
	
	private void uploadPicture(final String picfile, final Bitmap picdata) throws Exception{
		// When no token is obtained, a toast is shown and no progress dialog is opened, so nothing
		// needs dismissing.
		upload_token = UploadUtils.getUploadToken(this, "picture");
        if (upload_token == null) {
            DialogUtils.showShortToast(this, "获取文件上传令牌失败");
            return;
        }
        showProgress();
        UploadManager uploadManager = new UploadManager();
        // The bitmap is uploaded as bytes under the key picfile. On success the handler receives
        // the token's base followed by that key as the picture URL; on failure only a toast with
        // the error is shown.
        uploadManager.put(ImageUtils.bitmap2Bytes(picdata), picfile, upload_token.getToken(),
                new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        dismissDialog();
                        if (!info.isOK()) {
                            DialogUtils.showShortToast(MultPictureActivity.this, "图片上传失败(" + info.error + ")");
                            return;
                        }
                        getHandler().sendMessage(getHandler().obtainMessage(EVENT_UPLOAD_SUCCESS, (upload_token.getBase() + picfile)));
                        LogUtils.d(null, "upload success(" + picfile + ")");
                    }
                }, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Handles the crop result; the image is uploaded under a random name made from a lowercase
		// UUID with its dashes removed, 32 hex characters followed by ".jpg".
		case 0://裁剪后上传
			if(data != null) {
				try {
					// Before Honeycomb the cropped bitmap arrives in the "data" extra; later
					// versions decode it from the portrait path after asking the media scanner to
					// index that file.
					if(!VersionUtils.hasHoneycomb()) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							String file = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "") + ".jpg";
							uploadPicture(file, (Bitmap)extras.getParcelable("data"));
						}
					} else {
						// 更新相册图片信息
						ImageUtils.scanPhoto(this, ImageUtils.getProtraitPath());
						String file = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "") + ".jpg";
						uploadPicture(file, BitmapFactory.decodeFile(ImageUtils.getProtraitPath()));
					}
				} catch (Exception e) {
					// Any exception from decoding or uploadPicture ends here, where it is shown in
					// a toast and logged.
					DialogUtils.showShortToast(this, "图片上传失败(" + e.getMessage() + ")");
					LogUtils.e(null, "图片上传失败", e);
				}
			}
			break;
		case 1://拍照
			if (resultCode == RESULT_OK) {
				// The crop uri from ImageUtils is preferred, and the intent's data uri is the
				// fallback.
				Uri camera_uri = ImageUtils.getCropUri();
				if (camera_uri == null && data != null) {
					camera_uri = data.getData();
				}
				if (camera_uri != null) {
					// Crop sizes come from the first picture: 640 scaled by its w and 1008 scaled
					// by its h, truncated to int. For a w of "0.5" the first and third sizes are
					// 320. The cropped result returns under request 0.
					ImageUtils.startActionCrop(
							this, 
							0, 
							camera_uri, 
							(int)(640 * Double.parseDouble(pictureList.get(0).w)),
							(int)(1008 * Double.parseDouble(pictureList.get(0).h)),
							(int)(640 * Double.parseDouble(pictureList.get(0).w)),
							(int)(1008 * Double.parseDouble(pictureList.get(0).h)));
				} else {
					DialogUtils.showShortToast(this, "图片获取失败2");
				}
			}
			break;
		case 2://相册
			if (resultCode == RESULT_OK) {
				if(data.getExtras() == null || data.getExtras().getSerializable("share_list") == null) {
					DialogUtils.showShortToast(this, "图片获取失败");
					break;
				}
				@SuppressWarnings("unchecked")
				ArrayList<String> list = (ArrayList<String>) data.getExtras().getSerializable("share_list");
				ImageUtils.startActionCrop(
						this, 
						0, 
						Uri.fromFile(new File(list.get(0))), 
						(int)(640 * Double.parseDouble(pictureList.get(0).w)),
						(int)(1008 * Double.parseDouble(pictureList.get(0).h)),
						(int)(640 * Double.parseDouble(pictureList.get(0).w)),
						(int)(1008 * Double.parseDouble(pictureList.get(0).h)));
			}
			break;
		}
	}
	
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case EVENT_UPLOAD_SUCCESS:
			// The isInsert value set by the most recent imageChooseItem decides whether the URL is
			// appended or written into the shown entry.
			if(isInsert) {
				addPicture(pictureList.size(), (String) msg.obj);
			} else {
				replacePicture(picture, (String) msg.obj);
			}
			break;
		case EVENT_REFRESH_PICTURES:
			showPictures((Integer) msg.obj);
			break;
		}
	}
	
	private void replacePicture(ImageView picture, String url) {
		try {
			// Reads the index stored by showPicture; a missing tag or an out-of-range index
			// throws, and the exception is caught and reported in a toast instead.
			int index = (Integer) picture.getTag();
			PictureData picdata = pictureList.get(index);
			// Only the url changes, and the entry keeps its other fields and its position.
			picdata.url = url;
			showPictures(index);
		} catch (Exception e) {
			DialogUtils.showShortToast(this, "图片替换失败（" + e.getMessage() + "）");
		}
	}
}
