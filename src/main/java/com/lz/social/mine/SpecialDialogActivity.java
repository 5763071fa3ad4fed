/*
 * Shows one album's items as paged three-column grids of up to nine cells, and lets the user
 * rename the album, add items and delete them. onCreate reads the album id, title, user id and the
 * isfromcenter flag from the intent extras. MyThread then fetches the item list into vmooklist off
 * the main thread and posts an "rmsg" of "1" to MyHandler. MyHandler builds one GridView per page,
 * each with an AppAdapter that takes its own slice of vmooklist. Adding items (through the
 * AddMagazineActivity result) and deleting them both change vmooklist and post "2", which rebuilds
 * every page. Delete and rename results arrive on Myhandle as numeric what codes, and every way
 * out (back key, touch, back view) goes through backAndChange.
 */
package com.lz.social.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.magazine.GobackView;
import com.lz.magazine.WebpagePreview;
import com.lz.social.BaseActivity;
import com.lz.social.data.MineUserAlbumVmook_OprRlt;
import com.lz.social.data.MineUserVmook;
import com.lz.social.data.MineUserVmookAlbum_OprRlt;
import com.lz.social.mine.ui.SpecialActivity;
import com.lz.social.network.HttpRequest;
import com.bravilin.network.ImageLoader;
import com.bravilin.view.RoundAngleImageView;
import com.bravilin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SpecialDialogActivity extends BaseActivity{
	private ScrollLayout mScrollLayout;
	private PageControlView pageControl;
	public MyHandler myHandler;
	private DataLoading dataLoad;
	EditText edittitle;
	String titletx;
	String uid;
	/**
	 * Read from the intent extras; these stay null when the activity starts without extras.
	 */
	String albumid;
	Context context;
	public int n = 0;
	/**
	 * Index into vmooklist of the item whose delete button was pressed last; it is set before the
	 * request starts and read when the success message arrives.
	 */
	int currentpos=0;
	GobackView pic_back;
	
	/**
	 * The full item list shared by the fetch thread, the add result merge, the delete handler and
	 * every page adapter.
	 */
	ArrayList<MineUserVmook> vmooklist=new ArrayList<MineUserVmook>();
	/**
	 * When true, the title can be edited, page 0 starts with an add tile, and long press reveals
	 * delete buttons.
	 */
	boolean isfromcenter=false;
	/**
	 * A float, so the page counts in MyHandler divide without truncation before Math.ceil.
	 */
	private static final float APP_PAGE_SIZE =9.0f;
    public ArrayList<MineUserVmook> midlist;
    int screenWidth;
    ArrayList<GridView> gvlist=new ArrayList<GridView>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_dialog_view);
		
		// Must exist before any delete or rename thread posts to it.
		myHandle=new Myhandle();
		if(getIntent().getExtras() !=null){
			albumid= getIntent().getExtras().getString("albumid");
			titletx= getIntent().getExtras().getString("album");
			uid=getIntent().getExtras().getString("uid");
			isfromcenter=getIntent().getExtras().getBoolean("isfromcenter");
		}
		pic_back=(GobackView)findViewById(R.id.pic_back);
		pic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backAndChange();
			}
		});
		context=this;
	    edittitle=(EditText)findViewById(R.id.title);
	    edittitle.setText(titletx);
		// Outside the center flow the title field cannot take focus, so it stays read-only.
		if(!isfromcenter){
			edittitle.setFocusable(false);  
			edittitle.setFocusableInTouchMode(false); 
		}
		  WindowManager w = getWindowManager();  
	        Display d = w.getDefaultDisplay();
	        screenWidth=d.getWidth();
	 
		dataLoad = new DataLoading();
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
		// Assigned before the fetch thread starts because that thread posts to it; built with no
		// Looper argument, it runs on the main thread that created it.
		myHandler = new MyHandler(context,1);
		MyThread m = new MyThread();
		new Thread(m).start();
		
	}

	void createNewVoolAlbum(){
		// Request code 10 is the one onActivityResult checks for.
		Intent intent= new Intent(context, AddMagazineActivity.class);
		intent.putExtra("albumid", albumid);
		intent.putExtra("uid", uid);
		((Activity) context).startActivityForResult(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			if(b !=null){
				midlist = (ArrayList<MineUserVmook>) b.getSerializable("midlist");
				// Holds the mids already shown, so returned items are only appended when new. For
				// example, existing A,B plus returned B,C adds only C, at the end.
				HashMap<String,String> midHash=new HashMap<String,String>();
				
				for(int i=0;i<vmooklist.size();i++){
					midHash.put(vmooklist.get(i).mid, vmooklist.get(i).mid);
				}
				
				for(int i = 0; i < midlist.size(); i++){
			    	if(!midHash.containsKey(midlist.get(i).mid)){
			    		vmooklist.add(midlist.get(i));
			    	}
			    }
			
				 // "2" makes MyHandler drop and rebuild all pages from the merged list.
				 String msglist="2";
				 Message msg=new Message();
				 Bundle b1=new Bundle();
				 b1.putString("rmsg", msglist);
				 msg.setData(b1);
				 myHandler.sendMessage(msg);
				
			}
			
		}
		
	}
	
	
	/**
	 * Runs the delete request off the main thread and reports on myHandle: 1 for an "ok" result, 0
	 * for a null or other result. An IO or JSON exception posts nothing, so no toast appears.
	 */
	public void deletevmook(final String albumid,final String mid){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("albumid", albumid);
			    hashMap.put("mids", mid);
				HttpRequest httpreq = new HttpRequest();
				try {
					MineUserAlbumVmook_OprRlt res = httpreq.delMineAlbumVmookToURL(hashMap,context);
					 if(res==null)
			            	myHandle.sendEmptyMessage(0);
			             else{
			            	 if(res.result.equals("ok")){
			 					myHandle.sendEmptyMessage(1);
								}else
									myHandle.sendEmptyMessage(0);
			             }
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	
	/**
	 * An empty title does nothing, so back and touch do not leave then. A changed title is sent to
	 * the server and the activity finishes once Myhandle gets code 3 or 4. An unchanged title
	 * finishes at once.
	 */
	public void backAndChange(){
		String mEditTxt=edittitle.getText().toString();
		
	
		if(!mEditTxt.equals("")){
			if(!mEditTxt.equals(titletx)){
				new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> hashMap = new HashMap<String, String>();
					   hashMap.put("albumid", albumid);
					    // Reads the field again inside the thread rather than reusing mEditTxt.
					    hashMap.put("name", edittitle.getText().toString());
						HttpRequest httpreq = new HttpRequest();
						try {
							MineUserVmookAlbum_OprRlt res = httpreq.updateMineVmookAlbumToURL(hashMap,context);
							 if(res==null)
					            	myHandle.sendEmptyMessage(4);
					             else{
					            	 if(res.result.equals("ok")){
					 					myHandle.sendEmptyMessage(3);
									}else
										myHandle.sendEmptyMessage(4);
					             }
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}).start();
				
			}else
				finish();
			
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed because true is always returned; only back acts.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backAndChange();
		}
		return true;
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch-down that reaches the activity rather than a child view is treated like back.
		int action=event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			backAndChange();
			break;

		default:
			break;
		}
		return true;
	}
	
	   
	   public Myhandle myHandle;
		public class Myhandle extends Handler{
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
				break;
				case 1:
					Toast.makeText(context,"删除成功", Toast.LENGTH_LONG).show();
				// Removes the entry recorded in currentpos from the local list only after the
				// server reports "ok", then rebuilds the pages.
				vmooklist.remove(currentpos);
					String msglist="2";
					 Message m=new Message();
					 Bundle b=new Bundle();
					 b.putString("rmsg", msglist);
					 m.setData(b);
					 myHandler.sendMessage(m);
					
				break;
				case 2:
					finish();
				break;
				case 3:
					Toast.makeText(context,"修改成功", Toast.LENGTH_LONG).show();
					// Signals SpecialActivity through its static refreshHandler before this
					// activity closes.
					SpecialActivity.refreshHandler.sendEmptyMessage(0);
					finish();
			break; 
				case 4:
					Toast.makeText(context,"修改失败", Toast.LENGTH_LONG).show();
					finish();
			break;	
				default:
					break;
				}
			}
		}



	class MyThread implements Runnable {// 线程
		public void run() {
			try {
				// Delays the first fetch by one second.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			HttpRequest httpReq = new HttpRequest();
			ArrayList<MineUserVmook> mineUserAlbumVmook;
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("albumid", albumid);
			try {
				mineUserAlbumVmook = httpReq.getMineAlbumVmookFromURL(hashMap,context);
				// A null result posts nothing, so no pages are built and pageControl stays
				// unbound.
				if (mineUserAlbumVmook != null) {
					if (mineUserAlbumVmook.size() != 0) {
						for (int i = 0; i < mineUserAlbumVmook.size(); i++) {
							vmooklist.add(mineUserAlbumVmook.get(i));
						}
					}
					
					 // Items are appended to whatever vmooklist already holds before the page
					 // build is requested.
					 String msglist="1";
					 Message msg=new Message();
					 Bundle b=new Bundle();
					 b.putString("rmsg", msglist);
					 msg.setData(b);
					 myHandler.sendMessage(msg);
					
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 通过外部接口进行数据加载
	class DataLoading {

		private int count;

		public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
			// Records the page count at bind time; the listener set below has an empty body.
			this.count = scrollViewGroup.getChildCount();

			scrollViewGroup
					.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {
						public void onScreenChange(int currentIndex) {
						}
					});

		}

		private void generatePageControl(int currentIndex) {

			// Starts another fetch only when the given index is the last page recorded.
			if (count == currentIndex + 1) {
				MyThread m = new MyThread();
				new Thread(m).start();
			}
		}
	}


	public AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			System.out.println("position="+position);
			System.out.println("getCurScreen=="+mScrollLayout.getCurScreen());
			// Uses the same one-cell offset as the add tile. For example, screen 1 position 2
			// gives 9+2-1 = 10, and only indices above zero open a preview.
			int seleteitem=(mScrollLayout.getCurScreen() *9) + (int)position-1;
			    if(seleteitem>0){//从第二个放起
				Intent intent=new Intent(context, WebpagePreview.class);
				Bundle bundle=new Bundle();
				bundle.putString("nickName", "");
			    bundle.putString("path", vmooklist.get(seleteitem).murl);
				bundle.putInt("type", 1);
				bundle.putString("title", vmooklist.get(seleteitem).title);
				bundle.putString("mid", vmooklist.get(seleteitem).mid);
				bundle.putString("content", "");
			    intent.putExtras(bundle);
				context.startActivity(intent);
			}
			
		}
		
		
    };
    	

public class AppAdapter extends BaseAdapter {
		ImageLoader asyncImageLoader;
		GridView mgridview;
		private Context mContext;
		private List<MineUserVmook> mList;
		public static final int APP_PAGE_SIZE = 9;
		int mpage;
		ImageButton add,delete_speclia;
		RelativeLayout dialog_item,add_special_item;
		RoundAngleImageView imageview,addImageView;
		TextView descrip;
		/**
		 * Copies this page's slice of vmooklist into mList.
		 */
		public AppAdapter(Context context,ArrayList<MineUserVmook> vmooklist,int page,GridView gridview) {
	        mContext = context;
	        mpage=page;
	        asyncImageLoader=new ImageLoader();
			mList = new ArrayList<MineUserVmook>();
			mgridview=gridview;
			// In the center flow, page 0 holds indices 0..7 because the add tile takes cell 0.
			// Page p>0 holds indices 9p-1..9p+7, so page 1 shows 8..16. Otherwise page p holds
			// 9p..9p+8.
			int i=page * APP_PAGE_SIZE;
			int iEnd=i+APP_PAGE_SIZE;
			if(isfromcenter){//是从我的特刊中进来的
				if(mpage==0){
					while ((i < vmooklist.size()) && (i < iEnd-1)) {
						mList.add(vmooklist.get(i));  // 页面包含的应程数
						i++;
					}
				}else{
					while (((i-1) < vmooklist.size()) && ((i-1) < iEnd-1)) {
						mList.add(vmooklist.get(i-1));  // 页面包含的应程数
						i++;
					}
				}
				
			}else{
				while ((i < vmooklist.size()) && (i < iEnd)) {
					mList.add(vmooklist.get(i));  // 页面包含的应程数
					i++;
				}
			}
			
			
		}
		/**
		 * An empty page shows the add tile alone (count 1) in the center flow, and nothing
		 * otherwise. Center page 0 adds one cell for the tile.
		 */
		public int getCount()
	    {
	    	if(mList.size()==0)
            {
                if (isfromcenter)
                    return 1;
                return mList.size();
            }
            if(isfromcenter && mpage==0)
            {
            	return mList.size() + 1;
            }
	    	return mList.size();
	    }

	    public Object getItem(int position)
	    {
	        return mList.get(position);
	    }

	    public long getItemId(int position)
	    {
	        return position;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent)
	    {
	    	final String MID;
			final String TITLE;
			final String MURL;
			View view;
	        // Cell 0 of the first page is the add tile only in the center flow.
	        if((mpage==0&&position==0)&&isfromcenter){
	        	view = LayoutInflater.from(context).inflate(R.layout.addimageviewlayout, null);
	        	((RelativeLayout)view).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	        	// Each cell is a square one third of the scroll layout wide. The image is 0.216 by
	        	// 0.189 of that width, so 720 gives a 240 cell and a 155x136 image.
	        	view.setLayoutParams(new AbsListView.LayoutParams(mScrollLayout.getWidth()/3,mScrollLayout.getWidth()/3));
	            view.setPadding(3,6,3,6);
	            addImageView=(RoundAngleImageView)view.findViewById(R.id.add_image);
	            addImageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(mScrollLayout.getWidth()*0.3*0.9*0.8),(int)(mScrollLayout.getWidth()*0.3*0.9*0.7)));
	            view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						createNewVoolAlbum();
					}
				});
	        }else{
	            view = LayoutInflater.from(context).inflate(R.layout.special_dialog_item, null);
	        	((RelativeLayout)view).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	        	view.setLayoutParams(new AbsListView.LayoutParams(mScrollLayout.getWidth()/3,mScrollLayout.getWidth()/3));
	            view.setPadding(3,6,3,6);
	            String mid,murl,title,converurl;
	        	if(mpage==0){
	        		if(isfromcenter){
		        		// The add tile shifts page 0 items one place, so position p shows
		        		// mList[p-1].
		        		mid=mList.get(position-1).mid;
		        		murl=mList.get(position-1).murl;
		                 title=mList.get(position-1).title;
		                  converurl=mList.get(position-1).coverURL;
		        	}else{
		        		mid=mList.get(position).mid;
		        		murl=mList.get(position).murl;
		                 title=mList.get(position).title;
		                  converurl=mList.get(position).coverURL;
		        	}
	        	}else{
	        		mid=mList.get(position).mid;
	        		murl=mList.get(position).murl;
	                 title=mList.get(position).title;
	                  converurl=mList.get(position).coverURL;
	        	}
	        	
	        	MID=mid;
	        	TITLE=title;
	        	MURL=murl;
	        	dialog_item=(RelativeLayout)view.findViewById(R.id.dialog_item);
	        	imageview=(RoundAngleImageView)view.findViewById(R.id.imageview);
                imageview.setLayoutParams(new RelativeLayout.LayoutParams((int)(mScrollLayout.getWidth()*0.3*0.9*0.8),(int)(mScrollLayout.getWidth()*0.3*0.9*0.7)));
				// Appends resize parameters for the cover, and the result also serves as the
				// view's tag.
				converurl=converurl+"?imageView2/3/w/200/h/200";
				imageview.setTag(converurl);
				// The callback finds the image through its URL tag within this grid and skips the
				// update when no view carries that tag any more or no drawable came back.
				Drawable cachedImage = asyncImageLoader.loadDrawable(context, converurl,
					 new ImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView)mgridview.findViewWithTag(imageUrl);
						Log.i("test", "Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
					    if (imageViewByTag != null && imageDrawable!=null) {
					        imageViewByTag.setImageDrawable(imageDrawable);
					        
					    } 
					}
				 }
				);
				
				// A placeholder shows until the callback delivers the image.
				if (cachedImage == null) {
					imageview.setImageResource(R.drawable.default2_loadimg);
				}else
					imageview.setImageDrawable(cachedImage);
	        	descrip=(TextView)view.findViewById(R.id.descrip);
	        	descrip.setText(title);
	        	delete_speclia=(ImageButton)view.findViewById(R.id.delete_speclia);
	        	// The tag lets the long press handler find this cell's delete button.
	        	delete_speclia.setTag(MID);
	        	delete_speclia.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// In the center flow this maps back to the vmooklist index. For example,
						// page 0 position 3 gives 2, matching mList[2].
						currentpos=mpage*APP_PAGE_SIZE + position-1;
						deletevmook(albumid,MID);
					}
				});
	        	if(isfromcenter){
	        		// Long press shows this cell's delete button, found through its MID tag, and
	        		// enables the title field.
	        		dialog_item.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View arg0) {
							
							 for (int i = 0; i <vmooklist.size(); i++) {
								 	 ImageButton img=(ImageButton)mgridview.findViewWithTag(MID);
	        	    	            img.setVisibility(View.VISIBLE);
							 }
							edittitle.setEnabled(true);
							return true;
						}
					});
	        	}
	        	// Opens the preview with this cell's own values.
	        	dialog_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(context, WebpagePreview.class);
						Bundle bundle=new Bundle();
						bundle.putString("nickName", "");
					    bundle.putString("path", MURL);
						bundle.putInt("type", 1);
						bundle.putString("title", TITLE);
						bundle.putString("mid", MID);
						bundle.putString("content", "");
					    intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
	        }
			return view;
	    }
	 
	}
	
	
	/*
	 * 接收消息
	 */

	class MyHandler extends Handler{

		private Context mContext;
		public MyHandler(Looper loop){
			super(loop);
		}
		/**
		 * Handler's no-argument constructor binds to the creating thread's Looper; the int is not
		 * stored.
		 */
		public MyHandler(Context conn,int c){
			mContext = conn;
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			
			// "1" builds pages after the first fetch, and "2" rebuilds them after an add or
			// delete.
			String rmsg=msg.getData().getString("rmsg");
				if("1".equals(rmsg)){
					int pageNo;
					// The center flow counts one more cell for the add tile: 8 items give
					// ceil(9/9) = 1 page, and 9 items give ceil(10/9) = 2.
					if(isfromcenter)
						pageNo = (int) Math.ceil((vmooklist.size()+1) / APP_PAGE_SIZE);
					else
						pageNo = (int) Math.ceil(vmooklist.size() / APP_PAGE_SIZE);
				// Reached only with an empty list outside the center flow, which still yields one
				// empty page.
				if(pageNo == 0)
					pageNo = 1;
				for (int i = 0; i < pageNo; i++) {
					GridView appPage = new GridView(mContext);
		            appPage.setPadding(0, 0, 0, 0);
		            gvlist.add(appPage);
		            appPage.setAdapter(new AppAdapter(mContext,vmooklist,i,appPage));
		            appPage.setNumColumns(3);
		            appPage.setOnItemClickListener(listener);
		            mScrollLayout.addView(appPage);
					}
			// pageControl is bound only here, after all pages are added; the "2" branch relies on
			// a "1" having been handled first.
			pageControl = (PageControlView) findViewById(R.id.pageControl);
			pageControl.bindScrollViewGroup(mScrollLayout);
			dataLoad.bindScrollViewGroup(mScrollLayout);
				}else if("2".equals(rmsg)){
					
					for (int i = 0; i < gvlist.size(); i++) {
						((GridView)gvlist.get(i)).setAdapter(null);
			            gvlist.remove(i);
			            }
					mScrollLayout.removeAllViews();
					// This count always includes the add tile.
					int pageNo = (int) Math.ceil((vmooklist.size()+1) / APP_PAGE_SIZE);
					if(pageNo == 0)
						pageNo = 1;
					for (int i = 0; i < pageNo; i++) {
                        GridView appPage = new GridView(mContext);
			        	gvlist.add(appPage);
			            appPage.setAdapter(new AppAdapter(mContext,vmooklist,i,appPage));
			            appPage.setNumColumns(3);
			            appPage.setOnItemClickListener(listener);
			            mScrollLayout.addView(appPage);
			            }
                
    				// Clears the old page indicators before binding to the rebuilt pages.
    				pageControl.removeAllViewsInLayout();
    				pageControl.bindScrollViewGroup(mScrollLayout);
				}
			 
		

		}

	}
	
		
	
	
	
}
