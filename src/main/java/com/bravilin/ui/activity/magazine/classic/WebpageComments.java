/*
 * Shows one magazine's likes and comments and lets the user like it, cancel the like, comment on
 * it or @-mention one user. onCreate reads mid, the title and, when opened from the preview, a
 * like count and state from the intent extras. A worker thread then fetches magazine/info.json,
 * and initInfo parses it into likesVector, commentsVector and the like and comment fields. Each
 * network call runs on its own thread and reports to CommentHandler with code 0, 1, 2, 4 or 5, and
 * the view changes for those results are made there on the UI thread. The mention in progress
 * lives in echo_uid, echo_nick and echo_index, which addEchoContent sets and the text watcher,
 * resetEchoLocalData or a successful post clears.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.imageview.AppUtil;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.activity.mine.CommentThumbListActivity;
import com.bravilin.ui.activity.mine.GuestActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MagazineActionHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.StorageUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;
import com.bravilin.view.GobackView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebpageComments extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Value of the "fromwhere" extra that makes onCreate read likenum and liked from the intent
	 * instead of asking MagazineActionHandler for the like state.
	 */
	public static final int FROM_PREVIEW = 1;
	
	/**
	 * Request code for SearchEchoActivity; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int REQUEST_ACTIVITY_ECHO = 1;
	
	/**
	 * Caps how many liker avatars initLikes adds; further entries stay in likesVector but get no
	 * icon. With 10 likes, icons with ids 0 to 6 are shown.
	 */
	public static final int LIKE_ICONSHOW_MAXNUMBER = 7;
	
	private Bundle bundle = null; 
	
	private GobackView goback;
	private TextView thumb_count;
	private TextView comment_send;
	private TextView comment_echo;
	
	private TextView no_like_text;
	private TextView no_comment_text;
	
	private EditText comment_content;
	
	private Resources res;
	
	private TextView addMore;
	
	private ProgressDialog addTaskDialog;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * Every bitmap in this table is recycled in onDestroy through recycleBitmap.
	 */
	private Hashtable<String, Bitmap> iconHash = new Hashtable<String, Bitmap>();
	/**
	 * Side of every avatar icon in pixels, a tenth of MainUtils.wWidth; the margins around each
	 * icon are derived from it as iconWidth/4.
	 */
	private int iconWidth;
	private int iconHidth;
	
	private BorderScrollView borderScrollView;
	private LinearLayout comment_detail_layout;
	private RelativeLayout comment_bottom_layout;
	private LinearLayout comment_author_icon_layout;
	private Vector<CircularImage> commentImageView;
	
	/**
	 * initInfo fills this on the worker thread and addMoreComment appends each later page; its
	 * size also estimates the height of the comment list.
	 */
	private Vector<JSONObject> commentsVector;
	private Vector<JSONObject> likesVector;
	
	/**
	 * Text of the comment just posted, copied in message 0 before invalidComment_detail_layout
	 * builds its card and then clears the edit box.
	 */
	private String contentString = "";
	/**
	 * Page sent to comment/more.json; it starts at 2 and addMoreComment raises it by one only
	 * after a non-empty page has been added without error.
	 */
	private int page = 2;
	private String mid;
	private String magazienTitle;
	/**
	 * Raw info.json response, null until the first fetch returns; thumb_count hands it to
	 * CommentThumbListActivity.
	 */
	private String info;
	private String moreComments;
	private String like;
	private String avatarUrl;
	private String comment;
	private File iconFolder;
	private File magazineFolder;
	/**
	 * Stays true until message 1 has done the first fill; setLikeState changes likeNum only once
	 * it is false.
	 */
	private boolean isInit = true;
	
	private ImageView comment_favor;
	/**
	 * Lets only one like or cancel request run at a time; messages 4 and 5 set it back whether the
	 * request succeeded or not.
	 */
	private boolean likeFinished = true;
	/**
	 * Set when the comment cards are taller than the scroll area; onBottom loads more only while
	 * it is set, and an empty page clears it.
	 */
	private boolean isNeedRefesh;
	private volatile boolean isLoadingMore = false;
	
	private String echo_uid;
	private String echo_nick;
	private int echo_index = 0;
	
	// set by a clickable span so that the enclosing text view's click is skipped once
	private boolean isClickPriority = false;
	
	private int fromWhere = 0;
	/**
	 * Like count that setLikeState raises or lowers by one on each toggle and that the back button
	 * returns as likenum.
	 */
	private int likeNum = 0;
	private boolean liked = false;
	
	/**
	 * Index of the logged-in user's icon for setLikeLayout to remove; it is left at 0 between
	 * calls.
	 */
	private int uidPosition;
	

	/**
	 * Created in initComponents on the UI thread, so every message it receives is handled on the
	 * main looper.
	 */
	private CommentHandler commentHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_comments_layout);
		
		res = getResources();
		imageLoader = ImageLoader.getInstance();
		// Avatars show the face drawable while loading, for an empty URI and on failure; RGB_565
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.face)
		.showImageForEmptyUri(R.drawable.face)
		.showImageOnFail(R.drawable.face)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// With wWidth 1080 this gives 108-pixel icons and a margin value of 27.
		iconWidth = (int) (MainUtils.wWidth/10f);
		iconHidth = iconWidth;
		
		
		if (getIntent() != null) {
			bundle = getIntent().getExtras();
			if (bundle != null) {
				mid = bundle.getString("mid");
				magazienTitle = bundle.getString("title");
				fromWhere = bundle.getInt("fromwhere", 0);
				if (fromWhere == FROM_PREVIEW) {
					likeNum = bundle.getInt("likenum", 0);
					liked = bundle.getBoolean("liked", false);
				}
			}
		}
		
		// The preview caller already supplied liked, so only other callers ask the server, and
		// only once mid is known.
		if (fromWhere != FROM_PREVIEW && !StringUtils.isEmpty(mid)) {
			Bundle bundle = new Bundle();
			bundle.putString("mid", mid);
			final MagazineActionHandler handler = new MagazineActionHandler();
			handler.request(WebpageComments.this, bundle, new BaseHandler.IRequestCallBack() {
				@Override
				public void doingCallBack() {
					// The callback may come on a worker thread, so the result is posted to the UI
					// thread. It sets liked and shows it on the icon, leaving the count to setLikeState.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							liked = handler.isLiked();
							comment_favor.setImageResource(liked ? R.drawable.magazine_favour1 : R.drawable.magazine_favour0);
						}
					});
				}
			});
		}
		
		// mkdir creates only the last folder level, so the cache directory returned by
		// StorageUtils must already exist.
		iconFolder = new File(StorageUtils.getCacheDirectory(this).getAbsolutePath() + File.separator + "userIconCahch");
		if (!(iconFolder.exists() && iconFolder.isDirectory())) {
			iconFolder.mkdir();
		}
		
		magazineFolder = new File(StorageUtils.getCacheDirectory(this).getAbsolutePath() + File.separator + "magazineCahch");
		if (!magazineFolder.exists()) {
			magazineFolder.mkdir();
		}
			
		// commentImageView and commentHandler have to exist before the loading thread starts,
		// because the thread reports through commentHandler.
		commentImageView = new Vector<CircularImage>();
		initComponents();
		
		addTaskDialog = new ProgressDialog(this);
		addTaskDialog.setMessage("请稍后，正在加载评论信息...");
		addTaskDialog.show();
		
		// Message 1 is sent even when info is null, so the progress dialog is dismissed whether or
		// not the fetch succeeded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = "magazine/info.json";
				String params = "mid=" + mid;
				info = HttpUtil.getInstance().magazineGetInfo(path, params, WebpageComments.this);
				if (info != null) {
					initInfo();
				}
				if (commentHandler != null) {
					commentHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	
	private void initComponents() {
		
		commentHandler = new CommentHandler();
		
		goback = (GobackView) findViewById(R.id.btn_comment_back);
		goback.setOnClickListener(this);
		
		comment_bottom_layout = (RelativeLayout) findViewById(R.id.comment_bottom);
		
		comment_author_icon_layout = (LinearLayout) findViewById(R.id.comment_author_icon);
		thumb_count = (TextView) findViewById(R.id.thumb_count);
		thumb_count.setOnClickListener(this);
		
		
		comment_send = (TextView) findViewById(R.id.comment_send);
		comment_echo = (TextView) findViewById(R.id.comment_echo);
		
		no_like_text = (TextView) findViewById(R.id.no_like_text);
		no_comment_text = (TextView) findViewById(R.id.no_comment_text);
		
		comment_echo.setOnClickListener(this);
		comment_send.setOnClickListener(this);
		// comment_send has both listeners; onTouch only changes its text color, and the click
		// starts the post.
		comment_send.setOnTouchListener(this);

		comment_content = (EditText) findViewById(R.id.comment_content);
		// Grows the bottom bar with the line count, puts the caret back after each edit and drops
		// the mention once its text is gone.
		comment_content.addTextChangedListener(new TextWatcher() {
			
			int lineCount = 1;
			int location;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// location becomes the caret position after the edit: the end of inserted text, or
				// the start of a deleted range. Typing two characters at offset 5 gives 7.
				if (count > 0) {
					location = start + count;
				} else if (before > 0) {
					location = start;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// 增加满足多行
				int line = comment_content.getLineCount();
				if (line != lineCount) {
					lineCount = line;
					// The bar is 50dp plus 10dp for each line beyond the first; 3 lines give 70dp,
					// converted to pixels.
					int height = MainUtils.dip2px((lineCount-1)*10+50);
					RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
					rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					comment_bottom_layout.setLayoutParams(rParams);
				}
				
				// 增加插入和删除光标的控制
				if (location >= 0 && location < s.length()) {
					// A location at or past the end falls through to the else branch and puts the
					// caret at the end of the text.
					Selection.setSelection(s, location);
				} else {
					Selection.setSelection(s, s.length());
				}
				
				// 增加回退@响应。当用户已选@，可目前直接进行删除
				if (!StringUtils.isEmpty(echo_uid)) {
					String echoNickStr = "@" + echo_nick;
					String text = s.toString();
					// echo_index is re-read on every edit, so typing before the mention shifts the
					// offset that commitComment later cuts at.
					echo_index = text.indexOf(echoNickStr);
					if (echo_index < 0) {
						echo_uid = null;
						echo_nick = null;
					}
				}
				
			}
		});
		
		comment_favor = (ImageView) findViewById(R.id.comment_favor);
		comment_favor.setOnClickListener(this);
		
		borderScrollView = (BorderScrollView) findViewById(R.id.comment_detail_scroll);
		borderScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener () {
			@Override
			public void onTop() {
				Toast.makeText(WebpageComments.this, "has reached top", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onBottom() {
				// isLoadingMore keeps another request from starting while one is in flight, since
				// the fields moreComments and page are shared between them.
				if(isNeedRefesh && !isLoadingMore) {
					isLoadingMore = true;
					addMore.setText("正在加载更多评论...");
					// moreComments is written on this thread and read by addMoreComment in message
					// 2; on a null result the flag is cleared here so the next bottom scroll can
					// try again.
					new Thread(new Runnable() {
						@Override
						public void run () {
							String path = "comment/more.json";
							String params = "mid=" + mid + "&page=" + page;
							moreComments = HttpUtil.getInstance().magazineGetInfo(path, params, WebpageComments.this);
							if (moreComments != null) {
								if (commentHandler != null) {
									commentHandler.sendEmptyMessage(2);
								}
							} else {
								isLoadingMore = false;
							}
						}
					}).start();
				}
			}
		});
		
		comment_detail_layout = (LinearLayout) findViewById(R.id.comment_detail_layout);
		
		initAddMore();
	}
	
	private void initAddMore() {
		// Footer kept as the last child of comment_detail_layout; addMoreComment removes the last
		// child on the assumption that it is this view.
		addMore = new TextView(this);
		addMore.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)AppUtil.dip2px(this, 55)));
		addMore.setBackgroundColor(0xf5f5f5);
		addMore.setGravity(Gravity.CENTER);
		addMore.setText("显示更多");
	}
	
	
	/**
	 * Runs on the loading thread. "magazine" holds a JSON string that is parsed a second time, and
	 * any missing key or bad number ends parsing through the catch, leaving the later fields
	 * unset.
	 */
	private void initInfo() {
		JSONObject infoJson;
		try {
			infoJson = new JSONObject(info);
			String magazineString = infoJson.getString("magazine");
			JSONObject magazineJson = new JSONObject(magazineString);
			
			// The server's mid is taken only when the intent gave none.
			if (mid == null) {
				mid = magazineJson.getString("mid");  // 服务器最新mid
			}
			
			// 缓存头像
			avatarUrl = magazineJson.getString("avatar");
			// The magazine avatar is downloaded on this thread to iconFolder, under a file named
			// after mid.
			HttpUtil.getInstance().DownloadBitmap(avatarUrl, iconFolder.getAbsoluteFile() + File.separator + mid);
			// 保存信息
			like = magazineJson.optString("like", "0");
			likeNum = Integer.parseInt(like);
			
			comment = magazineJson.getString("comment");
			
			// 缓存like
			JSONArray likesArray = infoJson.getJSONArray("likes");
			// New entries are appended to the vectors, which are not cleared first.
			if (likesVector == null) {
				likesVector = new Vector<JSONObject>();
			}
			for (int i = 0; i < likesArray.length(); i++) {
				likesVector.add(likesArray.getJSONObject(i));
			}
			
			// 缓存comments
			JSONArray commentsArray = infoJson.getJSONArray("comments");
			if (commentsVector == null) {
				commentsVector = new Vector<JSONObject>();
			}
			for (int i = 0; i < commentsArray.length(); i++) {
				commentsVector.add(commentsArray.getJSONObject(i));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 初始化点赞头像
	private void initLikes() {
		try {
			if (likesVector.size() == 0) {
				setLikeChangedView(false);
			}
			
			// 添加头像
			if(likesVector != null && likesVector.size() > 0) {
				setLikeChangedView(true);
				
				for (int i = 0; i < likesVector.size() && i < LIKE_ICONSHOW_MAXNUMBER; i++) {
					CircularImage icon = new CircularImage(this);
					LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(iconWidth, iconHidth);
					int margin = iconWidth/4;
					// With iconWidth 108 the margin is 27, giving 13 pixels left and right and 54
					// top and bottom.
					layoutParms.setMargins(margin/2, margin*2, margin/2, margin*2);
					icon.setLayoutParams(layoutParms);
					icon.setId(i);
					icon.setOnClickListener(this);
					comment_author_icon_layout.addView(icon);
					
					JSONObject likeJson = likesVector.get(i);
					String like_avatarUrl = likeJson.getString("avatar");
					String uid = likeJson.getString("uid");
					icon.setTag(uid);
					
					icon.setOnClickListener(this);
					
					imageLoader.displayImage(like_avatarUrl, icon, options);
					
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			DefaultExceptionHandler.writeErrorLog(e);
		}

	}
	
	// 初始化评论列表
	private void initComment_detail_layout() {
		try {
			
			if (commentsVector.size() == 0) {
				setCommentChangedView(false);
			}
			
			if(commentsVector != null && commentsVector.size() > 0) {
				setCommentChangedView(true);
				
				for (int i = 0; i < commentsVector.size(); i++) {
					
					JSONObject contentJSon = commentsVector.get(i);
					final String commentUID = contentJSon.getString("uid");
					final String commentNick = contentJSon.getString("nick");
					String commentAvatar = contentJSon.getString("avatar");
					String commentDate = contentJSon.getString("date");
					String commentComment = contentJSon.getString("comment");
					// getString throws when a comment lacks atid, atnick or atpos, and the catch
					// then stops the cards that follow.
					String comment_echoId = contentJSon.getString("atid");
					String comment_echoNick = contentJSon.getString("atnick");
					String comment_echoPos = contentJSon.getString("atpos");
					
					int comment_echoIndex = 0;
					if (!StringUtils.isEmpty(comment_echoPos)) {
						comment_echoIndex = Integer.parseInt(comment_echoPos);
					}
					
					RelativeLayout rela = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.magazine_comment_unit_layout, null);
					
					CircularImage icomImageView = (CircularImage) rela.findViewById(R.id.comment_unit_icon);
					icomImageView.getLayoutParams().width = iconWidth;
					icomImageView.getLayoutParams().height = iconHidth;
					int margin = iconWidth/4;
					icomImageView.layout(margin/2, margin*2, margin/2, margin*2);
					
					icomImageView.setTag(commentUID);
					icomImageView.setOnClickListener(this);
					
					commentImageView.add(icomImageView);
					
					TextView comment_content_tv = (TextView) rela.findViewById(R.id.comment_content_tv);
					TextView comment_time_tv = (TextView) rela.findViewById(R.id.comment_time_tv);
					comment_time_tv.setText(commentDate);
					
					
					// A tap on the text outside a name starts a reply mention to that commenter; a
					// tap on a name span sets isClickPriority first, so this listener only clears
					// it.
					comment_content_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isClickPriority) {
								isClickPriority = false;
								return;
							} else {
								addEchoContent(commentUID, commentNick, comment_content.getText().toString());
							}
						}
					});
					

					if (StringUtils.isEmpty(comment_echoId)) {
						String commentText = commentNick+":"+commentComment;
						comment_content_tv.setMovementMethod(LinkMovementMethod.getInstance());
						
						comment_content_tv.setText(addClickablePart(commentText, commentNick, 0, commentUID, 
								null, 0, null), TextView.BufferType.SPANNABLE);
					} else {
						// The mention is spliced into the body at atpos. Nick "Ann", comment "hi
						// there", atpos 3 and atnick "Bob" give "Ann:hi @Bob there", and the
						// second span starts at 3+3+1=7, the '@'.
						String commentText = commentNick+":"+commentComment.substring(0, comment_echoIndex)+"@"+comment_echoNick+commentComment.substring(comment_echoIndex);
						comment_content_tv.setMovementMethod(LinkMovementMethod.getInstance());
						
						comment_content_tv.setText(addClickablePart(commentText, commentNick, 0, commentUID, 
								"@"+comment_echoNick, commentNick.length()+comment_echoIndex+1, comment_echoId), TextView.BufferType.SPANNABLE);
					}
									
					comment_detail_layout.addView(rela, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)AppUtil.dip2px(this, 85)));
					imageLoader.displayImage(commentAvatar, icomImageView, options);
				
				}
				
				// 需要显示更多
				int cardHeight = (int)AppUtil.dip2px(this, 85); // ViewCard卡片大小
				// Ten cards of 85dp take 850dp; only if that exceeds the parent's height is the
				// footer added and loading more turned on.
				if (commentsVector.size() * cardHeight > ((View)comment_detail_layout.getParent()).getHeight()) {
					isNeedRefesh = true;
					comment_detail_layout.addView(addMore);
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			DefaultExceptionHandler.writeErrorLog(e);
		}

	}
	
	/**
	 * Colors the range from clickIndex over clickText's length and, when clickText2 is not empty,
	 * the second range too. A click on either range opens UserProfileHandler unless the uid
	 * belongs to the logged-in user.
	 */
	private SpannableStringBuilder addClickablePart(String text, String clickText, int clickIndex, final String uid, 
			String clickText2, int clickIndex2, final String uid2) {
		
		int end = clickIndex+clickText.length();
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(res.getColor(R.color.comment_text_color)), clickIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if (!StringUtils.isEmpty(clickText2)) {
			int end2 = clickIndex2+clickText2.length();
			span.setSpan(new ForegroundColorSpan(res.getColor(R.color.comment_text_color)), clickIndex2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// The color spans go on a SpannableString, which is copied into a builder before the
		// clickable spans are added.
		SpannableStringBuilder ssb = new SpannableStringBuilder(span);
		ssb.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				isClickPriority = true;
				
				if(!HttpUtil.getInstance().isUserLoginId(uid)){
					Bundle bundle = new Bundle();
					bundle.putString("userid", uid);
					new UserProfileHandler(WebpageComments.this, bundle, uid);
				}
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Turning off the underline keeps the names in comment_text_color without the
				// default link look.
				ds.setUnderlineText(false);
			}
			
		},
		clickIndex, end, 0);

		if (!StringUtils.isEmpty(clickText2)) {
			ssb.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					isClickPriority = true;
					if(!HttpUtil.getInstance().isUserLoginId(uid2)){
						Bundle bundle = new Bundle();
						bundle.putString("userid", uid2);
						new UserProfileHandler(WebpageComments.this, bundle, uid2);
					}
					
				}
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}
				
			},
			clickIndex2, clickIndex2 + clickText2.length(), 0);
		}
		return ssb;
	}
	
	
	/**
	 * Runs in message 2 on the UI thread and renders only the entries of the new page, taken from
	 * the "list" array of moreComments.
	 */
	private void addMoreComment() {
		try {
			int startPosition = commentsVector.size();
			JSONObject moreCommentsJson = new JSONObject(moreComments);
			
			moreCommentsJson.getString("page");
			
			JSONArray jsonArray = moreCommentsJson.getJSONArray("list");
			// An empty page removes the footer and clears isNeedRefesh so onBottom stops asking;
			// page is left as it was.
			if (jsonArray == null || jsonArray.length() == 0) {
				isNeedRefesh = false;
				comment_detail_layout.removeViewAt(comment_detail_layout.getChildCount()-1);
				return;
			}
			
			// 移除"显示更多"
			comment_detail_layout.removeViewAt(comment_detail_layout.getChildCount()-1);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				commentsVector.add(jsonArray.getJSONObject(i));
			}
			
			// Starting at startPosition renders only the comments added from this page.
			for (int i = startPosition; i < commentsVector.size(); i++) {
				
				JSONObject contentJSon = commentsVector.get(i);
				final String commentUID = contentJSon.getString("uid");
				final String commentNick = contentJSon.getString("nick");
				String commentAvatar = contentJSon.getString("avatar");
				String commentDate = contentJSon.getString("date");
				String commentComment = contentJSon.getString("comment");
				String comment_echoId = contentJSon.getString("atid");
				String comment_echoNick = contentJSon.getString("atnick");
				String comment_echoPos = contentJSon.getString("atpos");
				
				int comment_echoIndex = 0;
				if (!StringUtils.isEmpty(comment_echoPos)) {
					comment_echoIndex = Integer.parseInt(comment_echoPos);
				}
				
				RelativeLayout rela = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.magazine_comment_unit_layout, null);
				
				CircularImage icomImageView = (CircularImage) rela.findViewById(R.id.comment_unit_icon);
				icomImageView.getLayoutParams().width = iconWidth;
				icomImageView.getLayoutParams().height = iconHidth;
				int margin = iconWidth/4;
				icomImageView.layout(margin/2, margin*2, margin/2, margin*2);
				
				icomImageView.setTag(commentUID);
				icomImageView.setOnClickListener(this);
				
				commentImageView.add(icomImageView);
				
				TextView comment_content_tv = (TextView) rela.findViewById(R.id.comment_content_tv);
				TextView comment_time_tv = (TextView) rela.findViewById(R.id.comment_time_tv);
				
				if (StringUtils.isEmpty(comment_echoId)) {
					String commentText = commentNick+":"+commentComment;
					comment_content_tv.setMovementMethod(LinkMovementMethod.getInstance());
					comment_content_tv.setText(addClickablePart(commentText, commentNick, 0, commentUID, 
							null, 0, null), TextView.BufferType.SPANNABLE);
				} else {
					String commentText = commentNick+":"+commentComment.substring(0, comment_echoIndex)+"@"+comment_echoNick+commentComment.substring(comment_echoIndex);
					comment_content_tv.setMovementMethod(LinkMovementMethod.getInstance());
					
					comment_content_tv.setText(addClickablePart(commentText, commentNick, 0, commentUID, 
							"@"+comment_echoNick, commentNick.length()+comment_echoIndex+1, comment_echoId), TextView.BufferType.SPANNABLE);
				}
				
				comment_time_tv.setText(commentDate);
				
				comment_detail_layout.addView(rela, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)AppUtil.dip2px(this, 85)));
				imageLoader.displayImage(commentAvatar, icomImageView, options);
			}
			
			// 需要显示更多
			int cardHeight = (int)AppUtil.dip2px(this, 85); // ViewCard卡片大小
			// The footer is shown again only while all the cards together are still taller than
			// the parent.
			if (commentsVector.size() * cardHeight > ((View)comment_detail_layout.getParent()).getHeight()) {
				addMore.setText("显示更多");
				comment_detail_layout.addView(addMore);
			} 
			
			// An exception earlier in this method skips this line, so the next bottom scroll asks
			// for the same page again.
			page++;
			
		} catch (Exception e) {
			e.printStackTrace();
			DefaultExceptionHandler.writeErrorLog(e);
		}
	}
	
	
	/**
	 * Builds a card for the comment just posted from the logged-in user's info and contentString,
	 * then moves it to the top by removing every child and adding them back after it. The footer
	 * therefore stays last.
	 */
	private void invalidComment_detail_layout() {
		if (commentsVector == null || commentsVector.size() == 0) {
			setCommentChangedView(true);
		}
		
		RelativeLayout rela = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.magazine_comment_unit_layout, null);
		CircularImage icomImageView = (CircularImage) rela.findViewById(R.id.comment_unit_icon);
		icomImageView.getLayoutParams().width = iconWidth;
		icomImageView.getLayoutParams().height = iconHidth;
		
		int margin = iconWidth/4;
		icomImageView.layout(margin/2, margin*2, margin/2, margin*2);

		if (HttpUtil.getInstance().getUserInfo(this).get("icon") != null) {
			Bitmap icon = (Bitmap)HttpUtil.getInstance().getUserInfo(this).get("icon");
			icomImageView.setImageBitmap(icon);
		}
		icomImageView.setTag(HttpUtil.getLoginUserId());
		icomImageView.setOnClickListener(this);
		
		commentImageView.add(icomImageView);
		
		TextView comment_content_tv = (TextView) rela.findViewById(R.id.comment_content_tv);
		TextView comment_time_tv = (TextView) rela.findViewById(R.id.comment_time_tv);
		
		final String commentUID = (String) HttpUtil.getInstance().getUserInfo(this).get("uid");
		final String commentNick = (String) HttpUtil.getInstance().getUserInfo(this).get("nick");
		if (StringUtils.isEmpty(echo_uid)) {
			String commentText = commentNick+":"+contentString;
			comment_content_tv.setMovementMethod(LinkMovementMethod.getInstance());
			comment_content_tv.setText(addClickablePart(commentText, commentNick, 0, commentUID, 
					null, 0, null), TextView.BufferType.SPANNABLE);
		} else {
			// The typed text still contains "@nick", so the second span starts after "nick:". Nick
			// "Me" and echo_index 5 give 2+1+5=8.
			String commentText = commentNick+":"+contentString;
			comment_content_tv.setMovementMethod(LinkMovementMethod.getInstance());
			
			comment_content_tv.setText(addClickablePart(commentText, commentNick, 0, commentUID, 
					"@"+echo_nick, echo_index+commentNick.length()+1, echo_uid), TextView.BufferType.SPANNABLE);
		}
		
		// The date shown is the device's current time, not a date returned by the server.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		String currentTime = sDateFormat.format(System.currentTimeMillis());
		comment_time_tv.setText(currentTime);
		
		Vector<View> tempVector = new Vector<View>();
		for (int i = 0; i < comment_detail_layout.getChildCount(); i++) {
			tempVector.add(comment_detail_layout.getChildAt(i));
		}
		
		comment_detail_layout.removeAllViews();
		comment_detail_layout.addView(rela, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)AppUtil.dip2px(this, 85)));
		
		for (int i = 0; i < tempVector.size(); i++) {
			comment_detail_layout.addView(tempVector.get(i), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)AppUtil.dip2px(this, 85)));
		}

		tempVector.clear();
		
		// The mention fields are cleared before setText(""), so the watcher finds echo_uid empty
		// during that change.
		resetEchoLocalData(); // 重置
		
		// 完成文本重置，清除编辑里面文本。
		comment_content.setText("");
	}
	

	
	@Override
	public void onClick(View v) {
		
		// This check runs before the switch and does not return; tapping the logged-in user's own
		// avatar does nothing.
		if (v instanceof CircularImage) {
			String tempUid = (String) v.getTag();
			if(!HttpUtil.getInstance().isUserLoginId(tempUid)){
				Intent intent = new Intent();
				intent.setClass(this, GuestActivity.class);
				intent.putExtra("attentionUid", tempUid);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}	
		}
		
		switch (v.getId()) {
		// likenum and liked go back to the caller so it can show the state changed here.
		case R.id.btn_comment_back: {
			Intent backIntent = new Intent();
			backIntent.putExtra("likenum", likeNum);
			backIntent.putExtra("liked", liked);
			setResult(Activity.RESULT_OK, backIntent);
			finish();
			break;
		}
		case R.id.thumb_count: {
			// info is empty until the first fetch has succeeded, and nothing opens before then.
			if (StringUtils.isEmpty(info)) {
				return;
			}
			Intent thumbIntent = new Intent();
			thumbIntent.setClass(this, CommentThumbListActivity.class);
			thumbIntent.putExtra("info", info);
			startActivity(thumbIntent);
			break;
		}
		case R.id.comment_favor: {
			// likeFinished stays false until message 4 or 5 arrives, so repeated taps meanwhile
			// are ignored.
			if (likeFinished) {
				likeFinished = false;
				if (liked) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							cancleLike();
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							addLike();
						}
					}).start();
				}
			}
			break;
		}
		case R.id.comment_send: {
			// The post starts without checking the text, on a new thread each time.
			new Thread(new Runnable() {
				@Override
				public void run() {
					commitComment();
				}
			}).start();
			break;
		}
		case R.id.comment_echo: {
			Intent intent = new Intent();
			intent.setClass(WebpageComments.this, SearchEchoActivity.class);
			startActivityForResult(intent, REQUEST_ACTIVITY_ECHO);
			break;
		}
		}
	}
	
	/**
	 * Runs on a worker thread and reads the edit box from there; message 0 is always sent, with
	 * false after any exception.
	 */
	private void commitComment() {
		boolean bol = false;
		try {
			String path = "comment/add.json";
			String params;
			String commentContent = comment_content.getText().toString();
			if (StringUtils.isEmpty(echo_uid)) {
				// 无@ID请求
				params = "mid=" + mid + "&"
						+ "comment=" + URLEncoder.encode(commentContent, "UTF-8");
			} else {
				// 增加评论中有@ID请求
				String echoNickStr = "@" + echo_nick;
				// Cuts "@nick" out and sends atid and atpos instead, the form that the comment
				// cards splice back in. With "hi @Bob ok", echo_index 3 and "@Bob" the sent text
				// is "hi " + " ok".
				String comment = commentContent.substring(0, echo_index) + commentContent.substring(echo_index+echoNickStr.length());
				StringBuffer sb = new StringBuffer();
				sb.append("mid=").append(mid).append("&")
				  .append("comment=").append(URLEncoder.encode(comment, "UTF-8")).append("&")
				  .append("atid=").append(echo_uid).append("&")
				  .append("atpos=").append(echo_index);
				params = sb.toString();
			}
			
			String result = HttpUtil.getInstance().magazinePost(path, params, this);

			// Any reply other than "false", in any case, counts as success; an exception,
			// including one from a null reply, leaves bol false.
			if (!result.equalsIgnoreCase("false")) {
				bol = true;
			} else {
				bol = false;
			}
		} catch (Exception e) {
			DefaultExceptionHandler.writeErrorLog(e);
			e.printStackTrace();
		}
		
		Message msg = new Message();
		msg.what = 0;
		Bundle bundle = new Bundle();
		bundle.putBoolean("uploadComment", bol);
		msg.setData(bundle);
		commentHandler.sendMessage(msg);
	}
	
	/**
	 * Same pattern as commitComment, on a worker thread, reporting with message 4.
	 */
	private void addLike() {
		boolean bol = false;
		try {
			String path = "like/add.json";
			String params = "mid=" + mid;
			String result = HttpUtil.getInstance().magazinePost(path, params, this);
			if (!result.equalsIgnoreCase("false")) {
				bol = true;
			} else {
				bol = false;
			}
		} catch (Exception e) {
			DefaultExceptionHandler.writeErrorLog(e);
			e.printStackTrace();
		}
		
		Message msg = new Message();
		msg.what = 4;
		Bundle bundle = new Bundle();
		bundle.putBoolean("addLike", bol);
		msg.setData(bundle);
		commentHandler.sendMessage(msg);
	}
	
	/**
	 * Same pattern, reporting with message 5.
	 */
	private void cancleLike() {
		boolean bol = false;
		try {
			String path = "like/cancel.json";
			String params = "mid=" + mid;
			String result = HttpUtil.getInstance().magazinePost(path, params, this);
			if (!result.equalsIgnoreCase("false")) {
				bol = true;
			} else {
				bol = false;
			}
		} catch (Exception e) {
			DefaultExceptionHandler.writeErrorLog(e);
			e.printStackTrace();
		}
		
		Message msg = new Message();
		msg.what = 5;
		Bundle bundle = new Bundle();
		bundle.putBoolean("cancleLike", bol);
		msg.setData(bundle);
		commentHandler.sendMessage(msg);
	}
	
	/**
	 * Turns the send text red on press and grey on release; the return value comes from the
	 * activity's own onTouchEvent.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if  (v.getId() == R.id.comment_send) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				comment_send.setTextColor(Color.parseColor("#c11924"));
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				comment_send.setTextColor(Color.parseColor("#666666"));
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Skips bitmaps that are null or already recycled.
	 */
	private void recycleBitmap() {
		if (iconHash != null) {
			for(String key : iconHash.keySet()) {
				Bitmap value = iconHash.get(key);
				if (value != null && !value.isRecycled()){
					value.recycle();
				}
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		recycleBitmap();
		super.onDestroy();
	}

	
	/**
	 * Decodes the file at this path as RGB_565; it returns null when the file cannot be opened or
	 * read.
	 */
	public Bitmap decodeBitmap(String res) {
		Bitmap bitmap = null;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		try {
			InputStream is = new FileInputStream(res);
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	
	/**
	 * Hides the keyboard only for the view that has focus, and swallows any exception.
	 */
	private void hideKeyboard() {
		try {
			// hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				View view = getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Message codes: 0 comment posted, 1 first load done, 2 more comments fetched, 4 like added, 5
	 * like cancelled.
	 */
	class CommentHandler extends Handler {

		public CommentHandler() {
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				try {
					// hide keyboard
					hideKeyboard();
					
					boolean bol = msg.getData().getBoolean("uploadComment");
					if (bol) {
						Toast toast = Toast.makeText(WebpageComments.this, "评论上传成功！", Toast.LENGTH_SHORT);
						toast.show();
						
						// The text is copied before invalidComment_detail_layout, which builds the
						// card from contentString and then clears the edit box.
						contentString = comment_content.getText().toString();								
						invalidComment_detail_layout();
						comment_detail_layout.invalidate();
					} else {
						Toast toast = Toast.makeText(WebpageComments.this, "评论上传失败！", Toast.LENGTH_SHORT);
						toast.show();
					}
				} finally {
					
				}
				break;
			}
			case 1: {
				try {
					
					if (addTaskDialog.isShowing()) {
						addTaskDialog.dismiss();
					}
					
					// The order matters: setLikeState runs while isInit is still true, so it only
					// sets the icon, and clearing isInit last makes later toggles change the
					// count.
					thumb_count.setText(like+"人"); // 点赞人数
					initLikes();
					setLikeState();
					initComment_detail_layout();
					isInit = false;
					
				} finally {
					
				}
				break;
			}
			case 2: {
				try {
					// The flag is cleared before parsing, so an exception in addMoreComment does
					// not block later loads.
					isLoadingMore = false;
					addMoreComment();
					comment_detail_layout.invalidate();
				} finally {
					
				}
				break;
			}
			case 4: {
				try {
					// A failed request leaves liked and the views as they were.
					likeFinished = true;
					boolean bol = msg.getData().getBoolean("addLike");
					if (bol) {
						liked = true;
					
						// The icon row changes before setLikeState adjusts the count and image.
						setLikeLayout(true);
						setLikeState();
					}
				} finally {
					
				}
				break;
			}
			case 5: {
				try {
					likeFinished = true;
					boolean bol = msg.getData().getBoolean("cancleLike");
					if (bol) {
						liked = false;
						
						setLikeLayout(false);
						setLikeState();
					}
				} finally {
					
				}
				break;
			}
			}
		}
	};
	
	
	// 显示没有点赞文字。显示gridview
	private void setLikeChangedView(boolean hasLiked) {
		// The count label is hidden together with the avatar row when there are no likes.
		if (hasLiked) {
			no_like_text.setVisibility(View.GONE);
			thumb_count.setVisibility(View.VISIBLE);
			comment_author_icon_layout.setVisibility(View.VISIBLE);
		} else {
			no_like_text.setVisibility(View.VISIBLE);
			thumb_count.setVisibility(View.GONE);
			comment_author_icon_layout.setVisibility(View.GONE);
		}
	}
	
	// 显示没有评论文字。显示list
	private void setCommentChangedView(boolean hasComment) {
		// The scroll view and the empty text are shown in turn, never both.
		if (hasComment) {
			no_comment_text.setVisibility(View.GONE);
			borderScrollView.setVisibility(View.VISIBLE);
		} else {
			no_comment_text.setVisibility(View.VISIBLE);
			borderScrollView.setVisibility(View.GONE);
		}
	}
	
	// 设置是否点赞状态
	private void setLikeState() {
		if (liked) {
			comment_favor.setImageResource(R.drawable.magazine_favour1);
			if (!isInit) {
				String thumbCount = thumb_count.getText().toString();
				// The count is taken from likeNum rather than read back from the label, then
				// adjusted by one. isInit skips this during the first fill, because the server
				// count already includes the user's own like.
				likeNum = likeNum + 1;
				// Liking with likeNum 5 gives 6 and the label "6人".
				thumb_count.setText(likeNum + "人");
			}
	
		} else {
			comment_favor.setImageResource(R.drawable.magazine_favour0);
			if (!isInit) {
				String thumbCount = thumb_count.getText().toString();
				likeNum = likeNum - 1;
				thumb_count.setText(likeNum + "人");
			}
		}
		comment_favor.invalidate();
	}
	
	// 增加或减少头像
	private void setLikeLayout(boolean isAdd) {
		if (isAdd) {
			if (comment_author_icon_layout.getChildCount() == 0) {
				setLikeChangedView(true);
				
				CircularImage icon = new CircularImage(this);
				LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(iconWidth, iconHidth);
				int margin = iconWidth/4;
				layoutParms.setMargins(margin/2, margin*2, margin/2, margin*2);
				icon.setLayoutParams(layoutParms);
				icon.setId(0); // 点赞置于第一位得到0号id
				Bitmap bitmap = (Bitmap) HttpUtil.getInstance().getUserInfo(this).get("icon");
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				}
				comment_author_icon_layout.addView(icon);
				
			} else {
				Vector<ImageView> tempVector = new Vector<ImageView>();
				for (int i = 0; i < comment_author_icon_layout.getChildCount(); i++) {
					tempVector.add((ImageView)comment_author_icon_layout.getChildAt(i));
				}
				
				comment_author_icon_layout.removeAllViews();
				CircularImage icon = new CircularImage(this);
				LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(iconWidth, iconHidth);
				int margin = iconWidth/4;
				layoutParms.setMargins(margin/2, margin*2, margin/2, margin*2);
				icon.setLayoutParams(layoutParms);
				icon.setId(0); // 点赞置于第一位得到0号id
				Bitmap bitmap = (Bitmap) HttpUtil.getInstance().getUserInfo(this).get("icon");
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				}
				comment_author_icon_layout.addView(icon);
				
				for (int i = 0; i < tempVector.size(); i++) {
					comment_author_icon_layout.addView(tempVector.get(i));
				}
				
				tempVector.clear();
			}
			
			uidPosition = 0; // 取消赞，增加赞加入第一个，直接进行删除第一个
		} else {
			
			// setLikeLayout(true) puts the user's icon first; a like that came from the server is
			// found by the uid tag its icon carries.
			for (int i = 0; i < comment_author_icon_layout.getChildCount(); i++) {
				if (HttpUtil.isUserLoginId((String) comment_author_icon_layout.getChildAt(i).getTag())) {
					uidPosition = i;
				}
			}
			comment_author_icon_layout.removeViewAt(uidPosition);
			uidPosition = 0;
			
			if (comment_author_icon_layout.getChildCount() == 0) {
				setLikeChangedView(false);
			}
		}
		
		comment_author_icon_layout.invalidate();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SearchEchoActivity returns the chosen uid and nick, which are appended to the current
		// text as a mention.
		if (requestCode == REQUEST_ACTIVITY_ECHO && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String uid = bundle.getString("uid");
				String nick = bundle.getString("nick");
				String text = comment_content.getText().toString();
				addEchoContent(uid, nick, text);
			}
		}
	}


	private void addEchoContent(String uid, String nick, String text) {
		if (StringUtils.isEmpty(echo_uid)) {
			echo_uid = uid;
			echo_nick = nick;
			
			String echoNick = "@"+nick+" ";
			String echoText = text+echoNick;
			echo_index = echoText.indexOf(echoNick);
			SpannableString span = new SpannableString(echoText);
			span.setSpan(new ForegroundColorSpan(Color.BLUE), echo_index, echo_index+echoNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			comment_content.setText(span);
		} else {
			DialogUtils.showShortToast(this, "请勿@多个用户");
		}
	}
	
	
	/**
	 * Clears the mention fields so the next post is sent without atid and atpos.
	 */
	private void resetEchoLocalData() {
		echo_uid = null;
		echo_nick = null;
		echo_index = 0;
	}
	
}
