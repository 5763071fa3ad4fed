/*
 * Runs a one-to-one chat screen. It takes the signed-in user from HttpUtil and the chat partner
 * from the intent, shows a cached transcript first, then asks the server for newer messages and
 * polls every 10 seconds for messages from the partner. Every network reply comes back as a
 * Message posted to the activity handler, and handlerMessage dispatches it. That code merges items
 * into mArray, re-sorts by pid and scrolls the list. mArray is the only list behind the adapter
 * and is kept in ascending pid order. relation holds the follow state, which drives both the
 * follow button and the choice of follow or unfollow request.
 */
package com.bravilin.ui.activity.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.data.message.ChatDetailModel;
import com.bravilin.data.message.ChatDetailModel.ChatItem;
import com.bravilin.data.vo.User;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.activity.RegisterActivity;
import com.bravilin.ui.activity.magazine.classic.PhoneInfoUtils;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.BaseHandler.IRequestCallBack;
import com.bravilin.ui.handler.ChatDetailListHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.FormatDataUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.xlistview.XListView;
import com.bravilin.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgChatActivity extends BaseActivity {
	/**
	 * Filled in init: talker_ta is the chat partner read from the intent, and talker_me is the
	 * signed-in user.
	 */
	User talker_ta=null;
	User talker_me=null;
	/**
	 * Follow-state code. The start value "30" matches none of the codes handled later, so the
	 * follow button stays hidden until a server reply sets this field.
	 */
	String relation="30";
	/**
	 * The what codes that handlerMessage switches on; they must stay distinct from each other.
	 */
	public final int MESSAGE_DELETE=10001;
	final int UPDATE_CHAT_UI=10000;
	final int MESSAGE_SEND=10002;
	final int TIMER=10003;
	final int UPDATE_CHAT_NEW=10004;
	final int FOCUS_UPDATE=10005;
	EditText mSendTxtEdt=null;
	TextView title_txt=null;
	TextView btn_send=null;
	TextView btn_focus=null;
	XListView mList=null;
	MsgChatAdapter mAdapter=null;
	ArrayList<ChatItem> mArray=null;
	/**
	 * NEW and OLD are passed as the status to loadingData and read back through getStatus. They
	 * decide whether a reply is appended or prepended. They share values with ADD_FOCUS and
	 * CANCEL_FOCUS, but those live in a separate field.
	 */
	final int NEW=10;
	final int OLD=30;
	final int ADD_FOCUS=10;
	final int CANCEL_FOCUS=20;
	/**
	 * Holds -1 when no follow request is pending. userFocus sets it to ADD_FOCUS or CANCEL_FOCUS,
	 * and FOCUS_UPDATE resets it, so a positive value blocks a second click.
	 */
	int operation=-1;
	/**
	 * Set by goBack so that the TIMER case stops rescheduling itself.
	 */
	boolean finish=false;
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.msg_chat);
        
        // Cleared so that polling runs for this instance.
        this.finish=false;
        
        init(this.getIntent());
    }
    @Override
    public void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	// Re-runs init, which rebuilds the adapter and list, reloads the cache and data, and
    	// restarts the timer.
    	this.init(intent);
    }
    @Override
    public void onResume(){
    	super.onResume();
    	// Only warns the user; loading and polling still go ahead.
    	if(PhoneInfoUtils.isNetworkAvailable(MsgChatActivity.this)==0){
    		DialogUtils.showShortToast(MsgChatActivity.this, "当前网络不通，请连接网络");
    		return;
    	}
    }
    @Override
    public void onPause(){
    	super.onPause();
    }
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    private void init(Intent intent){
    	
    	// An empty uid means nobody is signed in, so the user is sent to RegisterActivity and this
    	// screen closes.
    	Hashtable<String, Object> userinfo=HttpUtil.getInstance().getUserInfo(this);
    	this.talker_me=new User();
    	this.talker_me.uid=(String)userinfo.get("uid");
    	this.talker_me.nick=(String)userinfo.get("nick");
    	this.talker_me.avatar=(String)userinfo.get("avatar");
    	
    	if(StringUtils.isEmpty(this.talker_me.uid)){
    		Intent i=new Intent();
    		i.setClass(this, RegisterActivity.class);
    		this.startActivity(i);
    		this.finish();
    		return;
    	}
        
        // Catches a failing cast of the extra. A missing talker also closes the screen, because
        // every later step reads talker_ta.uid.
        try{
    		if(intent.getSerializableExtra("talker")!=null)
    			talker_ta=(User)intent.getSerializableExtra("talker");
        	if(talker_ta==null){
        		DialogUtils.showShortToast(MsgChatActivity.this, "聊天用户信息获取失败");
        		this.finish();
        		return;
        	}
        }catch (Exception e) {
        	Toast.makeText(this, "传递的JSON数据格式不合法", Toast.LENGTH_LONG).show();
        	this.finish();
        	return;
		}
        
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				goBack();
			}
        	
        });
        mSendTxtEdt=(EditText)findViewById(R.id.im_send_txt_edt);
        title_txt=(TextView)findViewById(R.id.title);
        btn_send=(TextView)findViewById(R.id.btn_send);
        btn_focus=(TextView)findViewById(R.id.btn_focus);
        // Falls back to a generic title when the partner has no nick.
        if(StringUtils.isEmpty(talker_ta.nick))title_txt.setText("聊天对话");
        else title_txt.setText(talker_ta.nick);
        
        btn_send.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				sendTextMessage();
			}
        	
        });
        btn_focus.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Passes relation as it stands at click time, so the request sent depends on the
				// latest server or follow reply.
				userFocus(talker_ta.uid,relation);
			}
        	
        });
        mList=(XListView)findViewById(R.id.list);
        mArray=new ArrayList<ChatItem>();
        mAdapter=new MsgChatAdapter(this, mArray,talker_me, talker_ta);
        mList.setAdapter(mAdapter);
        // Load-more is turned off; only pull-down refresh is used, and it fetches older history.
        mList.setPullLoadEnable(false);
        mList.setHeaderHintVisibility(true);
        mList.setHeaderTimeVisibility(true);
        mList.setRefreshHint("下拉可以查看更多", "松开加载历史消息");
        mList.setXListViewListener(new IXListViewListener(){

			@Override
			public void onRefresh() {
				LogUtils.d(null, "onRefresh");
				//刷新数据
				loadingData(OLD);
			}

			@Override
			public void onLoadMore() {
				LogUtils.d(null, "onLoadMore");
			}

        });
        
        this.mSendTxtEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag=false;
				// Sends on action id 4 or on the Enter key. Returning true consumes the event so
				// no newline is inserted.
				if (actionId == 4 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					flag=true;
					sendTextMessage();
				}
				return flag;
			}
		});
        
        this.mSendTxtEdt.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus, moves the caret to the end of the text and toggles the soft
				// keyboard.
				if(hasFocus){
					mSendTxtEdt.requestFocus();   
					mSendTxtEdt.setSelection(mSendTxtEdt.getText().toString().length());
	                InputMethodManager imm = (InputMethodManager) mSendTxtEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			} 
        	
        });
        this.mSendTxtEdt.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSendTxtEdt.requestFocus();   
                InputMethodManager imm = (InputMethodManager) mSendTxtEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				// Returns false so the EditText still handles the touch itself.
				return false;
			}
        	
        });
        
        // Stays hidden until the first UPDATE_CHAT_UI reply supplies a relation.
        this.btn_focus.setVisibility(View.GONE);
        
        // The cache loads first so that loadingData(NEW) can use the newest cached pid as its
        // anchor and fetch only later messages.
        loadingCache();
        loadingData(NEW);//首次使用新数据加载
        // Removes any pending TIMER before scheduling, so a repeated init through onNewIntent does
        // not start a second polling loop.
        getHandler().removeMessages(TIMER);
        getHandler().sendEmptyMessageDelayed(TIMER, 10000);//开始循环
    }
    private void userFocus(String uid,String relation){
    	// A positive operation means the earlier follow request has not answered yet.
    	if(this.operation>0)//还未结束，不可操作
    		return;
    	// "10" (followed) or "50" (mutual) sends an unfollow; "20" sends a follow. Any other code
    	// does nothing.
    	if("10".equalsIgnoreCase(relation)||"50".equalsIgnoreCase(relation)){
    		this.operation=CANCEL_FOCUS;
    		// Declared final so the callback can post this same handler object, and FOCUS_UPDATE
    		// reads the result from it.
    		final BaseHandler handler=new BaseHandler();
    		Bundle bundle=new Bundle();
    		bundle.putString("userids", uid);
    		handler.request(this, "http://api.chatservice.example:6060/focus/delete.json", bundle, new IRequestCallBack(){
				@Override
				public void doingCallBack() {
					//receive data from sever ,when request do
					getHandler().sendMessage(getHandler().obtainMessage(FOCUS_UPDATE, handler));
				}
    		});
    	}else if("20".equalsIgnoreCase(relation)){
    		this.operation=ADD_FOCUS;
    		final BaseHandler handler=new BaseHandler();
    		Bundle bundle=new Bundle();
    		bundle.putString("userids", uid);
    		handler.request(this, "http://api.chatservice.example:6060/focus/add.json", bundle, new IRequestCallBack(){
				@Override
				public void doingCallBack() {
					//receive data from sever ,when request do
					getHandler().sendMessage(getHandler().obtainMessage(FOCUS_UPDATE, handler));
				}
    		});
    	}
    }
    /**
     * 设置缓存，结束对话
     */
    private void goBack(){
    	// Saves only when there are messages. The list is stored reversed, newest first: pids
    	// [3,5,8] are saved as [8,5,3]. loadingCache re-sorts after reading, which restores the
    	// order. A failure is logged and the screen still closes.
    	try{
	    	if(mArray.size()>0){
	    		SharedPreferences sp=getSharedPreferences("cachedata", 0);
				Editor editor=sp.edit();
				ArrayList<ChatDetailModel.ChatItem> array=new ArrayList<ChatDetailModel.ChatItem>();
				ChatDetailModel model=new ChatDetailModel();
				for(int i=mArray.size()-1;i>=0;i--)array.add(mArray.get(i));
				model.relation=relation;
				model.list=array;
				model.self=talker_me;
				model.user=talker_ta;
	    		// Keyed by partner uid; loadingCache reads this same key.
	    		editor.putString("chat_"+talker_ta.uid, new Gson().toJson(model));
	    		// apply writes to disk in the background, so leaving right after does not wait for
	    		// storage.
	    		editor.apply();
	    	}
    	}catch (Exception e) {
			LogUtils.e(e);
		}
		// Stops the TIMER loop before the activity finishes.
		this.finish=true;
    	this.finish();
    }
    /**
     * 
     * @param status new or old
     */
    private void loadingData(final int status){
		final ChatDetailListHandler handler=new ChatDetailListHandler();
		Bundle bundle=new Bundle();
		// Picks the pid anchor. NEW uses the last, highest-pid item with direction 1, and OLD uses
		// the first, lowest-pid item with direction 0. For pids [101,105,110], NEW sends 110 and
		// OLD sends 101. An empty list sends direction 1 and no pid, whatever the status.
		if(mArray.size()>0){
			if(status==NEW){
				bundle.putString("pid", "" + mArray.get(mArray.size() - 1).getPid());
				bundle.putString("direction", "1");
			}else if(status==OLD){
				bundle.putString("pid", "" + mArray.get(0).getPid());
				bundle.putString("direction", "0");
			}
		}else{
			bundle.putString("direction", "1");
		}
		bundle.putString("userid", talker_ta.uid);
		// status travels with the request, so handlerMessage knows whether to append or prepend.
		handler.request(this, bundle, new IRequestCallBack(){
			@Override
			public void doingCallBack() {
				//receive data from sever ,when request do
				getHandler().sendMessage(getHandler().obtainMessage(UPDATE_CHAT_UI, handler));
			}
		},status);
    }
    /**
     * 加载缓存
     */
    private void loadingCache(){
    	// Cleared first so that a second init does not duplicate the cached items.
    	this.mArray.clear();
    	try{
	    	SharedPreferences sp=getSharedPreferences("cachedata", 0);
			String jsonstr=sp.getString("chat_"+this.talker_ta.uid,"");
			// Skips parsing when nothing is stored, or when "list" is not found after index 0.
			if(StringUtils.isEmpty(jsonstr)||jsonstr.indexOf("list")<=0)return;
			JSONObject jsonObject=new JSONObject(jsonstr);
			if(jsonObject.has("list")){
				ChatDetailModel detail=new ChatDetailModel().JsonToObject(jsonObject);
				this.mArray.addAll(detail.list);
				sortData();
				this.mAdapter.notifyDataSetChanged();
	    		// A selection of item count plus header count scrolls to the bottom, where the
	    		// newest message sits.
	    		this.mList.setSelection(this.mAdapter.getCount() + this.mList.getHeaderViewsCount());
			}
    	}catch(Exception e){
    		LogUtils.e(e);
    	}
    }
    private void sendTextMessage(){
    	// The text is trimmed, so whitespace-only input counts as empty.
    	String content=this.mSendTxtEdt.getEditableText().toString().trim();
    	if(StringUtils.isEmpty(content)){
    		DialogUtils.showShortToast(MsgChatActivity.this, "不能发送空消息");
    		return;
    	}
    	if(PhoneInfoUtils.isNetworkAvailable(MsgChatActivity.this)==0){
    		DialogUtils.showShortToast(MsgChatActivity.this, "网络不通，请检查网络");
    		return;
    	}
    	
    	// Counts UTF-16 chars: 500 passes and 501 is refused.
    	if(content.length()>500){
    		DialogUtils.showShortToast(MsgChatActivity.this, "单条私信长度不能超过500字");
    		return;
    	}
    	
    	try{
    		Bundle bundle=new Bundle();
    		bundle.putString("toid", this.talker_ta.uid);
    		bundle.putString("content", content);
    		
    		final BaseHandler handler=new BaseHandler();
    		handler.request(this, "http://api.chatservice.example:6060/message/send.json", bundle, new IRequestCallBack(){
    			@Override
    			public void doingCallBack() {
    				//receive data from sever ,when request do
    				getHandler().sendMessage(getHandler().obtainMessage(MESSAGE_SEND, handler));
    			}
        	});
    	}catch (Exception e) {
    		LogUtils.e(e);
			DialogUtils.showShortToast(MsgChatActivity.this, "信息发送失败（"+e.getMessage()+"）");
		}
    }
    @Override
    public void handlerMessage(Message msg){
        switch(msg.what){
	        case UPDATE_CHAT_UI:
	        	try{
		        	ChatDetailListHandler listHandler=(ChatDetailListHandler)msg.obj;
		        	// A non-empty error message means the request failed. Only a toast is shown,
		        	// and relation and the list stay as they were.
		        	if(!StringUtils.isEmpty(listHandler.getErrorMsg())){
		        		DialogUtils.showShortToast(MsgChatActivity.this, "消息更新失败（"+listHandler.getErrorMsg()+"）");
		        	}else{
		        		//btn_focus
	        			relation=listHandler.getChatDetailModel().relation;
		        		// Maps the relation code to the button label; any other code hides the
		        		// button.
		        		if("10".equalsIgnoreCase(relation)){
	        				//已经关注
		        			this.btn_focus.setVisibility(View.VISIBLE);
	        				this.btn_focus.setText("已关注");
	        			}else if("20".equalsIgnoreCase(relation)){
	        				//未关注
	        				this.btn_focus.setVisibility(View.VISIBLE);
	        				this.btn_focus.setText("关注");
	        			}else if("50".equalsIgnoreCase(relation)){
	        				//互相关注
	        				this.btn_focus.setVisibility(View.VISIBLE);
	        				this.btn_focus.setText("相互关注");
	        			}else{
	        				this.btn_focus.setVisibility(View.GONE);
	        			}
		        		
		        		// NEW appends and OLD prepends. Both re-sort afterwards, so the insert
		        		// position matters only until the sort. Both then scroll to the bottom.
		        		if(listHandler.getStatus()==NEW){
		        			if(listHandler.getChatDetailModel().list!=null&&listHandler.getChatDetailModel().list.size()>0){
			        			mArray.addAll(listHandler.getChatDetailModel().list);
			        			sortData();
			        			mAdapter.notifyDataSetChanged();
			        			mList.setSelection(mAdapter.getCount() + mList.getHeaderViewsCount());
		        			}
		        		}else if(listHandler.getStatus()==OLD){
		        			if(listHandler.getChatDetailModel().list!=null&&listHandler.getChatDetailModel().list.size()>0){
		        				mArray.addAll(0, listHandler.getChatDetailModel().list);
		        				sortData();
		        				mAdapter.notifyDataSetChanged();
		        				mList.setSelection(mAdapter.getCount() + mList.getHeaderViewsCount());
		        			}
		        		}
		        	}
	        		// Runs after both success and error replies, so the pull-down spinner always
	        		// stops.
	        		refreshSuccessCallback();
	        		
	        	}catch(Exception e){
	        		LogUtils.e(e);
	        		DialogUtils.showShortToast(MsgChatActivity.this, "消息更新失败（"+e.getMessage()+"）");
	        	}
	        	break;
	        case MESSAGE_DELETE:
	        	// msg.obj must be an Integer position in mArray. After removal, the selection
	        	// stays near that position, counting the headers.
	        	int index=(Integer)msg.obj;
	        	this.mArray.remove(index);
	        	sortData();
        		mAdapter.notifyDataSetChanged();
        		mList.setSelection(this.mList.getHeaderViewsCount()+index);
	        	break;
	        case MESSAGE_SEND:
	        	BaseHandler sendHandler=(BaseHandler)msg.obj;
	        	if(!StringUtils.isEmpty(sendHandler.getErrorMsg())){
	        		DialogUtils.showShortToast(MsgChatActivity.this, "消息发送失败("+sendHandler.getErrorMsg()+")");
	        	}else{
	        		// The input is cleared before parsing, so the text is gone even if building
	        		// the item fails.
	        		this.mSendTxtEdt.setText("");
	        		try {
						// The sent message is built from the handler's getRequest data and sorted
						// into place with the rest.
						this.mArray.add(new ChatDetailModel().new ChatItem().JsonToObject(sendHandler.getRequest()));
						sortData();
						mAdapter.notifyDataSetChanged();
		        		mList.setSelection(mAdapter.getCount() + mList.getHeaderViewsCount());
					} catch (Exception e) {
						DialogUtils.showShortToast(MsgChatActivity.this, "消息发送失败("+e.getMessage()+")");
					}
	        		// Toggles the soft keyboard only when the input method is active.
	        		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    			if (imm.isActive()) {
	    				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	    			}
	        	}
        		break;
        	case TIMER:
        		// The finish flag ends the loop. Otherwise the next tick is scheduled before any
        		// request, so polling continues even if this round is skipped or fails.
        		if(this.finish)break;
        		getHandler().sendEmptyMessageDelayed(TIMER, 10000);
        		// With an empty list no request is made; polling waits until some history exists.
        		if(mArray.size()==0)break;
        		final BaseHandler newChatHandler=new BaseHandler();
        		Bundle bundle=new Bundle();
        		if(mArray.size()>0){
        			// Scans from the end for the newest item sent by the partner and uses its pid
        			// as the anchor. If no such item exists, no pid is sent.
        			for(int i=mArray.size()-1;i>=0;i--){
        				if(this.talker_ta.uid.equalsIgnoreCase(mArray.get(i).getFromid())){
        					bundle.putString("pid", ""+mArray.get(i).getPid());
        					break;
        				}
        			}
        			bundle.putString("userid", this.talker_ta.uid);
        			newChatHandler.request(this, "http://api.chatservice.example:6060/message/newchat.json", bundle, new IRequestCallBack(){
        				@Override
        				public void doingCallBack() {
        					//receive data from sever ,when request do
        					getHandler().sendMessage(getHandler().obtainMessage(UPDATE_CHAT_NEW, newChatHandler));
        				}
        	    	});
        		}
        		break;
        	case UPDATE_CHAT_NEW:
        		BaseHandler newMsgHandler=(BaseHandler)msg.obj;
        		if(StringUtils.isEmpty(newMsgHandler.getErrorMsg())){
        			// Walks the array in reverse and stamps each item with fromid set to the
        			// partner and toid set to me. An item that fails to parse is logged and
        			// skipped, and the rest are kept.
        			JSONArray json=newMsgHandler.getmJsonArray();
        			if(json!=null&&json.length()>0){
        				for(int i=json.length()-1;i>=0;i--){
        					try{
	        					JSONObject jsonobj=json.getJSONObject(i);
	        					jsonobj.put("fromid", this.talker_ta.uid);
	        					jsonobj.put("toid", this.talker_me.uid);
	        					this.mArray.add(new ChatDetailModel().new ChatItem().JsonToObject(jsonobj));
        					}catch(Exception e){
        						LogUtils.e(e);
        					}
        				}
        				// Sorts once after the whole batch, then scrolls to the newest message.
        				sortData();
        				mAdapter.notifyDataSetChanged();
        				mList.setSelection(mAdapter.getCount() + mList.getHeaderViewsCount());
        			}
        		}
        		break;
        	case FOCUS_UPDATE:
        		BaseHandler focusHandler=(BaseHandler)msg.obj;
        		if(!StringUtils.isEmpty(focusHandler.getErrorMsg())){
        			DialogUtils.showShortToast(MsgChatActivity.this, "操作失败（"+focusHandler.getErrorMsg()+"）");
        		}else{
        			JSONObject json=focusHandler.getRequest();
        			// For a follow, txt_msg "20" sets relation to "50". "10" or the success text
        			// sets it to "10". Any other value leaves relation and the label unchanged.
        			if(this.operation==ADD_FOCUS){
	        			String result=json.optString("txt_msg","");
	        			if("20".equalsIgnoreCase(result)){
	        				relation="50";
	        				btn_focus.setText("互相关注");
	        			}else if("10".equalsIgnoreCase(result)){
	        				relation="10";
	        				btn_focus.setText("已关注");
	        			}else if("操作成功".equalsIgnoreCase(result)){
	        				relation="10";
	        				btn_focus.setText("已关注");
	        			}
        			}else if(this.operation==CANCEL_FOCUS){
        				btn_focus.setText("关注");
        				relation="20";
        			}
        		}
        		// Reset even after an error, so the user can tap again.
        		this.operation=-1;
        		break;
        }
    }
    
    /**
     * Stops both list indicators and stamps the refresh time as MM-dd hh:mm, which is a 12-hour
     * clock.
     */
    public void refreshSuccessCallback() {
		mList.stopRefresh();
		mList.stopLoadMore();
		mList.setRefreshTime(FormatDataUtils.timeLongToString("MM-dd hh:mm", System.currentTimeMillis()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// The back key goes through goBack, so the transcript is cached before leaving; the event
		// is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			flag=true;
			goBack();
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Sorts mArray in place, ascending by pid. For each i from the end, it swaps with any earlier
	 * item that has a larger pid, so after each pass position i holds the maximum of 0..i. Trace
	 * for [5,3,8]: at i=2, 8 is already the max; at i=1, 3<5 swaps, giving [3,5,8]. Cost is O(n²).
	 */
	private void sortData(){
    	if(mArray==null||mArray.size()==0)return;
    	for(int i=mArray.size()-1;i>=0;i--){
    		for(int j=i-1;j>=0;j--){
    			if(mArray.get(i).getPid()<mArray.get(j).getPid()){
    				ChatItem item=mArray.get(i);
        			mArray.set(i, mArray.get(j));
        			mArray.set(j, item);
    			}
    		}
    	}
    }
}
