/*
 * Shows a magazine's likes and comments and lets the user comment on it, like it or cancel a like.
 * onCreate fetches magazine/info.json on a worker thread, and initInfo parses it into fields and
 * vectors. Every network call runs off the UI thread and reports back through CommentHandler by
 * message code: 0 for a comment result, 1 for the initial load, 2 for another page of comments, 4
 * for an added like and 5 for a cancelled like. The handler then rebuilds the like-avatar strip
 * and the comment list on the UI thread. The liked flag and like count are shared with
 * WebpagePreview through its static fields.
 */
package com.lz.magazine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.bravilin.ui.activity.magazine.classic.BorderScrollView;
import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.ezshare.MainActivity;
import com.lz.imageview.AppUtil;
import com.lz.social.BaseActivity;
import com.lz.social.mine.GuestAccessActivity;
import com.lz.social.mine.MyCenterActivity;
import com.bravilin.network.HttpUtil;
import com.lz.social.network.IconLoader;
import com.bravilin.view.CircularImage;
import com.bravilin.util.StorageUtils;
import com.bravilin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebpageComments extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	public static int likeNum;
	private GobackView goback;
	private TextView comment_title;
	private TextView comment_count;
	private TextView like_count;
	private TextView like_unit;
	private TextView comment_send;
	private EditText comment_content;
	private ImageView comment_favor;
	private LinearLayout comment_author_icon_layout;
	private LinearLayout comment_detail_layout;
	private BorderScrollView borderScrollView;
	private LinearLayout like_layout_layout;
	private String mid;//杂志id
	private String coverUrl;//杂志封面图
	private String nick;//创建者用户昵称
	private String avatarUrl;//创建者用户icon
	private String browse;//浏览次数
	private String like;//喜欢次数
	private String comment;//评论数
	private String magazienTitle;
	private String info;
	private String coverPath;
	private CommentHandler commentHandler;
	private ProgressDialog addTaskDialog;
	private Vector<JSONObject> likesVector;
	private Vector<JSONObject> commentsVector;
	private IconLoader icomLoader;
	// 标识本地icon文件夹
	private File iconFolder;
	// 标识本地杂志图片文件夹
	private File magazineFolder;
	//评论页面用户头像图片宽度
	private int iconWidth;
	//评论页面用户头像图片高度
	private int iconHidth;
	/**
	 * Intent extras, read once in onCreate for "mid" and "title"; onClick declares its own local
	 * bundle for a different purpose.
	 */
	private Bundle bundle = null;
	private Vector<CircularImage> commentImageView;

	// 截取图片图片集合
	private Hashtable<String, Bitmap> iconHash = new Hashtable<String, Bitmap>();
	/**
	 * Holds the text of the last comment that was sent, copied before the input box is cleared so
	 * the locally built row can still show it.
	 */
	private String contentString = "";
	//更多评论的返回数据
	private String moreComments;
	//标识评论加载的页数
	private int page = 2;
	//是否还能加载更多评论
	private boolean isNeedRefesh;
	//是否有更多评论的请求正在进行
	private volatile boolean isLoadingMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_comments_layout);
		// Avatars are square and a tenth of the display width: for example, a width of 1080 gives
		// 108 px icons, margin 27, and setMargins(13, 54, 13, 54) in the like strip.
		iconWidth = (int) (MainActivity.displayWidth / 10.0f);
		iconHidth = iconWidth;
		if (getIntent() != null) {
			bundle = getIntent().getExtras();
			if (bundle != null) {
				mid = bundle.getString("mid");
				magazienTitle = bundle.getString("title");
			}
		}
		iconFolder = new File(StorageUtils.getCacheDirectory(WebpageComments.this).getAbsolutePath()
				+ File.separator + "userIconCahch");
		if (!iconFolder.exists() || !iconFolder.isDirectory()) {
			iconFolder.mkdir();
		}
		magazineFolder = new File(
				StorageUtils.getCacheDirectory(WebpageComments.this).getAbsolutePath()
						+ File.separator + "magazineCahch");
		if (!magazineFolder.exists()) {
			magazineFolder.mkdir();
		}
		icomLoader = new IconLoader();
		coverPath = magazineFolder.getAbsolutePath() + File.separator + mid;
		commentImageView = new Vector<CircularImage>();
		// initComponents must run before the worker thread starts, because that thread posts to
		// commentHandler, which is created there; the null check below is a second guard.
		initComponents();
		addTaskDialog = new ProgressDialog(WebpageComments.this);
		addTaskDialog.setMessage("\u8bf7\u7a0d\u540e\uff0c\u6b63\u5728\u52a0\u8f7d\u8bc4\u8bba\u4fe1\u606f...");
		addTaskDialog.show();
		// Message 1 is sent even when the info request returns null, so the progress dialog is
		// always dismissed; in that case the UI is filled from whatever the fields still hold.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = "magazine/info.json";
				String params = "mid=" + mid;
				info = HttpUtil.magazineGetInfo(path, params, WebpageComments.this);
				if (info != null) {
					initInfo();
				}
				if (commentHandler != null) {
					commentHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * @Title: initComponents
	 * @Description: TODO(初始化页面控件)
	 */
	private void initComponents() {
		commentHandler = new CommentHandler();
		goback = (GobackView) findViewById(R.id.btn_comment_back);
		goback.setOnClickListener(this);
		comment_title = (TextView) findViewById(R.id.comment_title);
		comment_title.setText(this.magazienTitle);
		comment_title.setOnClickListener(this);
		like_layout_layout = (LinearLayout) findViewById(R.id.like_layout);
		like_layout_layout.setOnClickListener(this);
		like_layout_layout.setOnTouchListener(this);
		comment_author_icon_layout = (LinearLayout) findViewById(R.id.comment_author_icon);
		like_count = (TextView) findViewById(R.id.like_count);
		like_unit = (TextView) findViewById(R.id.like_unit);
		comment_count = (TextView) findViewById(R.id.comment_count);
		comment_send = (TextView) findViewById(R.id.comment_send);
		comment_send.setOnClickListener(this);
		comment_send.setOnTouchListener(this);
		comment_content = (EditText) findViewById(R.id.comment_content);
		comment_favor = (ImageView) findViewById(R.id.comment_favor);
		comment_favor.setOnClickListener(this);
		borderScrollView = (BorderScrollView) findViewById(R.id.comment_detail_scroll);
		borderScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {
			@Override
			public void onTop() {
				Toast.makeText(WebpageComments.this, "has reached top", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onBottom() {
				// isNeedRefesh is true only after a list taller than its parent was laid out;
				// isLoadingMore keeps repeated bottom events from starting overlapping page
				// requests.
				if (isNeedRefesh && !isLoadingMore) {
					isLoadingMore = true;
					addMore.setText("\u6b63\u5728\u52a0\u8f7d\u66f4\u591a\u8bc4\u8bba...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							String path = "comment/more.json";
							// page starts at 2 because the first batch of comments arrives inside
							// info.json; page is only incremented after a page has been added
							// successfully.
							String params = "mid=" + mid + "&page=" + page;
							moreComments = HttpUtil.magazineGetInfo(path, params,
									WebpageComments.this);
							if (moreComments != null && commentHandler != null) {
								commentHandler.sendEmptyMessage(2);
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

	private TextView addMore;
	/**
	 * Builds the footer row that is appended below the comments when more pages may exist;
	 * addMoreComment assumes it is the layout's last child whenever it is present.
	 */
	private void initAddMore() {
		addMore = new TextView(this);
		addMore.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtil.dip2px(this, 55)));
		addMore.setBackgroundColor(0xF5F5F5);
		addMore.setGravity(Gravity.CENTER);
		addMore.setText("\u663e\u793a\u66f4\u591a");
	}

	/**
	 * @Description: (初始化杂志的详细信息)
	 */
	private void initInfo() {
		// Any parse error stops at that step, so the fields and vectors read earlier keep their
		// values and the later ones stay as they were.
		try {
			JSONObject infoJson = new JSONObject(info);
			// The "magazine" value is read as a string and parsed again into its own JSONObject.
			String magazineString = infoJson.getString("magazine");
			JSONObject magazineJson = new JSONObject(magazineString);
			// mid from the intent wins; the server's value is used only when no mid was passed in.
			if (mid == null) {
				mid = magazineJson.getString("mid");
			}
			coverUrl = magazineJson.getString("cover");
			nick = magazineJson.getString("nick");
			avatarUrl = magazineJson.getString("avatar");
			// The creator's avatar is saved under iconFolder with the magazine id as the file
			// name, unlike like and comment avatars, which are saved under the user's uid.
			HttpUtil.DownloadBitmap(avatarUrl,
					iconFolder.getAbsoluteFile() + File.separator + mid);
			browse = magazineJson.getString("browse");
			like = magazineJson.getString("like");
			// The like count is also pushed to WebpagePreview's static counter; a non-numeric
			// "like" value throws here and skips the rest of the parsing.
			WebpagePreview.likeNum = Integer.parseInt(like);
			comment = magazineJson.getString("comment");
			//喜欢
			JSONArray likesArray = infoJson.getJSONArray("likes");
			// Vectors are only created when absent and entries are appended, so a second parse
			// would add the same likes and comments again.
			if (likesVector == null) {
				likesVector = new Vector<JSONObject>();
			}
			for (int i = 0; i < likesArray.length(); i++) {
				likesVector.add(likesArray.getJSONObject(i));
			}
			//评论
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

	/**
	 * @Title: initLikes
	 * @Description: (加载like图标集合)
	 */
	private void initLikes() {
		try {
			if (likesVector != null && likesVector.size() > 0) {

				// Each avatar's view id is its index in likesVector, and that index is passed to
				// loadDrawable; the callback uses it to find the matching view inside the strip.
				for (int i = 0; i < likesVector.size(); i++) {
					CircularImage icon = new CircularImage(WebpageComments.this);
					LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(
							iconWidth, iconHidth);
					int margin = iconWidth / 4;
					layoutParms.setMargins(margin / 2, margin * 2, margin / 2, margin * 2);
					icon.setLayoutParams(layoutParms);
					icon.setId(i);
					icon.setOnClickListener(this);
					comment_author_icon_layout.addView(icon);
					JSONObject likeJson = likesVector.get(i);
					String like_avatarUrl = likeJson.getString("avatar");
					String uid = likeJson.getString("uid");
					// The uid tag lets onClick decide whether a tapped avatar belongs to the
					// current user or to someone else.
					icon.setTag(uid);
					icon.setOnClickListener(this);
					String savePath = iconFolder.getAbsoluteFile() + File.separator
							+ uid;
					icomLoader.loadDrawable(WebpageComments.this, like_avatarUrl, savePath,
							new IconLoader.IconCallback() {
								@Override
								public void iconLoaded(Drawable imageDrawable, String imageUrl,
										int id) {
									CircularImage iconImageView = (CircularImage) comment_author_icon_layout
											.findViewById(id);
									iconImageView.setImageDrawable(imageDrawable);
								}
							}, i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			DefaultExceptionHandler.writeErrorLog(e);
		}
	}

	/**
	 * @Title: initComment_detail_layout
	 * @Description: TODO(加载评论列表)
	 */
	private void initComment_detail_layout() {
		try {
			if (commentsVector != null && commentsVector.size() > 0) {
				// Rows are added in commentsVector order, and each icon is appended to
				// commentImageView at the same time, so the callback's id (the loop index) picks
				// the icon of comment i while both vectors start out empty.
				for (int i = 0; i < commentsVector.size(); i++) {
					JSONObject contentJSon = commentsVector.get(i);
					String commentUID = contentJSon.getString("uid");
					String commentNick = contentJSon.getString("nick");
					String commentAvatar = contentJSon.getString("avatar");
					String commentDate = contentJSon.getString("date");
					String commentComment = contentJSon.getString("comment");
					RelativeLayout rela = (RelativeLayout) LayoutInflater
							.from(WebpageComments.this).inflate(
									R.layout.magazine_comment_unit_layout, null);
					CircularImage icomImageView = (CircularImage) rela
							.findViewById(R.id.comment_unit_icon);
					icomImageView.getLayoutParams().width = iconWidth;
					icomImageView.getLayoutParams().height = iconHidth;
					int margin = iconWidth / 4;
					icomImageView.layout(margin / 2, margin * 2, margin / 2, margin * 2);
					icomImageView.setTag(commentUID);
					icomImageView.setOnClickListener(this);
					commentImageView.add(icomImageView);
					TextView comment_authro_tv = (TextView) rela
							.findViewById(R.id.comment_authro_tv);
					TextView comment_content_tv = (TextView) rela
							.findViewById(R.id.comment_content_tv);
					TextView comment_time_tv = (TextView) rela
							.findViewById(R.id.comment_time_tv);
					comment_authro_tv.setText(commentNick + ":");
					comment_content_tv.setText(commentComment);
					comment_time_tv.setText(commentDate);
					comment_detail_layout.addView(rela, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtil.dip2px(this, 55)));
					String savePath = iconFolder.getAbsoluteFile() + File.separator
							+ commentUID;
					icomLoader.loadDrawable(WebpageComments.this, commentAvatar, savePath,
							new IconLoader.IconCallback() {
								@Override
								public void iconLoaded(Drawable imageDrawable, String imageUrl,
										int id) {
									commentImageView.get(id).setImageDrawable(imageDrawable);
								}
							}, i);
				}
				// The footer appears only when the rows, each 55 dp high, would overflow the
				// parent view: for example, at 2 px per dp a row is 110 px, so 10 comments (1100
				// px) in a 1000 px parent enable paging.
				int itemHeight = (int) AppUtil.dip2px(this, 55);
				if (commentsVector.size() * itemHeight > ((View)comment_detail_layout.getParent()).getHeight()) {
					isNeedRefesh = true;
					comment_detail_layout.addView(addMore);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			DefaultExceptionHandler.writeErrorLog(e);
		}
	}

	private void addMoreComment() {
		try {
			// New entries start at this index, so the rendering loop below only inflates the rows
			// this page added.
			int startPosition = commentsVector.size();
			JSONObject moreCommentsJson = new JSONObject(moreComments);
			// The value is discarded, but getString throws when "page" is missing, which sends the
			// whole load to the catch block.
			moreCommentsJson.getString("page");
			JSONArray jsonArray = moreCommentsJson.getJSONArray("list");
			// An empty page ends paging: the footer is removed and isNeedRefesh turns off, so
			// onBottom stops requesting.
			if (jsonArray == null || jsonArray.length() == 0) {
				isNeedRefesh = false;
				comment_detail_layout.removeViewAt(comment_detail_layout.getChildCount() - 1);
				return;
			}
			// The footer is taken off before the new rows are added so that it ends up below them
			// once re-added.
			comment_detail_layout.removeViewAt(comment_detail_layout.getChildCount() - 1);
			for (int i = 0; i < jsonArray.length(); i++) {
				commentsVector.add(jsonArray.getJSONObject(i));
			}
			for (int i = startPosition; i < commentsVector.size(); i++) {
					JSONObject contentJSon = commentsVector.get(i);
					String commentUID = contentJSon.getString("uid");
					String commentNick = contentJSon.getString("nick");
					String commentAvatar = contentJSon.getString("avatar");
					String commentDate = contentJSon.getString("date");
					String commentComment = contentJSon.getString("comment");
					RelativeLayout rela = (RelativeLayout) LayoutInflater
							.from(WebpageComments.this).inflate(
									R.layout.magazine_comment_unit_layout, null);
					CircularImage icomImageView = (CircularImage) rela
							.findViewById(R.id.comment_unit_icon);
					icomImageView.getLayoutParams().width = iconWidth;
					icomImageView.getLayoutParams().height = iconHidth;
					int margin = iconWidth / 4;
					icomImageView.layout(margin / 2, margin * 2, margin / 2, margin * 2);
					icomImageView.setTag(commentUID);
					icomImageView.setOnClickListener(this);
					commentImageView.add(icomImageView);
					TextView comment_authro_tv = (TextView) rela
							.findViewById(R.id.comment_authro_tv);
					TextView comment_content_tv = (TextView) rela
							.findViewById(R.id.comment_content_tv);
					TextView comment_time_tv = (TextView) rela
							.findViewById(R.id.comment_time_tv);
					comment_authro_tv.setText(commentNick + ":");
					comment_content_tv.setText(commentComment);
					comment_time_tv.setText(commentDate);
					comment_detail_layout.addView(rela, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtil.dip2px(this, 55)));
					String savePath = iconFolder.getAbsoluteFile() + File.separator
							+ commentUID;
					// The index i given to the loader is also the position in commentImageView,
					// which holds only if that vector grew in step with commentsVector.
					icomLoader.loadDrawable(WebpageComments.this, commentAvatar, savePath,
							new IconLoader.IconCallback() {
								@Override
								public void iconLoaded(Drawable imageDrawable, String imageUrl,
										int id) {
									commentImageView.get(id).setImageDrawable(imageDrawable);
								}
							}, i);
			}
			int itemHeight = (int) AppUtil.dip2px(this, 55);
			// The total height of every loaded comment is compared again; the footer goes back
			// only if the list still overflows its parent.
			if (commentsVector.size() * itemHeight > ((View)comment_detail_layout.getParent()).getHeight()) {
				addMore.setText("\u663e\u793a\u66f4\u591a");
				comment_detail_layout.addView(addMore);
			}
			page ++;
		} catch (Exception e) {
			e.printStackTrace();
			DefaultExceptionHandler.writeErrorLog(e);
		}
	}

	/**
	 * @Title: invalidComment_detail_layout
	 * @Description: TODO(评论之后，手动控制评论更新)
	 */
	private void invalidComment_detail_layout() {
		// 评论成功之后更新ui
		RelativeLayout rela = (RelativeLayout) LayoutInflater.from(WebpageComments.this)
				.inflate(R.layout.magazine_comment_unit_layout, null);
		CircularImage icomImageView = (CircularImage) rela
				.findViewById(R.id.comment_unit_icon);
		icomImageView.getLayoutParams().width = iconWidth;
		icomImageView.getLayoutParams().height = iconHidth;
		int margin = iconWidth / 4;
		icomImageView.layout(margin / 2, margin * 2, margin / 2, margin * 2);
		// The row is built from the logged-in user's cached info instead of a server reply, so the
		// avatar is shown only if a bitmap is already cached.
		if (HttpUtil.getUserInfo().get("icon") != null) {
			Bitmap icon = (Bitmap) HttpUtil.getUserInfo().get("icon");
			icomImageView.setImageBitmap(icon);
		}
		icomImageView.setTag(HttpUtil.USERINFO.get("uid"));
		icomImageView.setOnClickListener(this);
		commentImageView.add(icomImageView);
		// commentsVector gets a matching entry so that later callback indexes stay aligned.
		if (commentsVector == null) {
			commentsVector = new Vector<JSONObject>();
		}
		// The placeholder is an empty object with no fields.
		commentsVector.add(new JSONObject());
		TextView comment_authro_tv = (TextView) rela
				.findViewById(R.id.comment_authro_tv);
		TextView comment_content_tv = (TextView) rela
				.findViewById(R.id.comment_content_tv);
		TextView comment_time_tv = (TextView) rela
				.findViewById(R.id.comment_time_tv);
		comment_authro_tv.setText((String) HttpUtil.getUserInfo().get("nick") + ":");
		comment_content_tv.setText(contentString);
		//获得系统当前时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// The timestamp is the device's local time at the moment the row is built, not the
		// server's time.
		String currentTime = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
		comment_time_tv.setText(currentTime);
		// 将relativelayout添加到评论的第一条
		Vector<View> tempVector = new Vector<View>();
		// LinearLayout has no cheap "insert first" step here, so every child is detached, the new
		// row is added, and the old children are re-added in their previous order; the footer, if
		// present, stays last.
		for (int i = 0; i < comment_detail_layout.getChildCount(); i++) {
			tempVector.add(comment_detail_layout.getChildAt(i));
		}
		comment_detail_layout.removeAllViews();
		comment_detail_layout.addView(rela, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtil.dip2px(this, 55)));
		for (int i = 0; i < tempVector.size(); i++) {
			comment_detail_layout.addView(tempVector.get(i), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtil.dip2px(this, 55)));
		}
		tempVector.clear();
	}

	@Override
	public void onClick(View v) {
		// Avatar taps are routed by the uid stored in the tag: other users open
		// GuestAccessActivity, the current user opens MyCenterActivity.
		if (v instanceof CircularImage) {
			String tempUid = (String) v.getTag();
			if (!HttpUtil.USERINFO.get("uid").equals(tempUid)) {
				Intent intent = new Intent();
				intent.setClass(WebpageComments.this,
						GuestAccessActivity.class);
				intent.putExtra("attentionUid", tempUid);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Intent gintent = new Intent();
				gintent.setClass(WebpageComments.this,
						MyCenterActivity.class);
				gintent.putExtra("userid", tempUid);
				startActivity(gintent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
		// Avatar views also pass through this switch by id; like-strip icons use ids 0, 1, 2 and
		// so on.
		switch (v.getId()) {
		case R.id.btn_comment_back:
			finish();
			break;
		case R.id.like_layout:// 跳转到favor列表界面
			Intent intent = new Intent(WebpageComments.this,
					WebpageFavor.class);
			Bundle bundle = new Bundle();
			bundle.putString("mid", mid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.comment_favor:// 喜欢杂志
			// The current shared liked flag picks the request; the flag itself only changes when
			// the handler gets a successful reply.
			if (WebpagePreview.liked) {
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
			break;
		case R.id.comment_send:
			new Thread(new Runnable() {
				@Override
				public void run() {
					commitComment();
				}
			}).start();
			break;
		default:
			break;

		}
	}

	/**
	 * Runs on a worker thread. A reply equal to "false" (in any case) counts as failure, as does
	 * any exception, because bol is only set to true after a successful post; the outcome always
	 * reaches the handler as message 0.
	 */
	private void commitComment() {
		boolean bol = false;
		try {
			String path = "comment/add.json";
			String commentContent = comment_content.getText().toString();
			String params = "mid=" + mid + "&comment="
					+ URLEncoder.encode(commentContent, "UTF-8");
			if (!HttpUtil.magazinePost(path, params, this).equalsIgnoreCase("false")) {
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
	 * Same pattern as commitComment, but reporting through message 4 under the key "addLike".
	 */
	private void addLike() {
		boolean bol = false;
		try {
			String path = "like/add.json";
			String params = "mid=" + mid;
			if (!HttpUtil.magazinePost(path, params, this)
					.equalsIgnoreCase("false")) {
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
	 * Same pattern, reporting through message 5 under the key "cancleLike".
	 */
	private void cancleLike() {
		boolean bol = false;
		try {
			String path = "like/cancel.json";
			String params = "mid=" + mid;
			if (!HttpUtil.magazinePost(path, params, this).equalsIgnoreCase(
					"false")) {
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressed views show the highlight colour on ACTION_DOWN and go back to grey on ACTION_UP;
		// the event then goes on to the activity's own onTouchEvent.
		if (v.getId() == R.id.comment_send) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				comment_send.setTextColor(Color.parseColor("#c11924"));
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				comment_send.setTextColor(Color.parseColor("#666666"));
			}
		} else if (v.getId() == R.id.comment_counts_layout) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				like_count.setTextColor(Color.parseColor("#c11924"));
				like_unit.setTextColor(Color.parseColor("#c11924"));
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				like_count.setTextColor(Color.parseColor("#666666"));
				like_unit.setTextColor(Color.parseColor("#666666"));
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Created on the UI thread in initComponents, so it handles every message on that thread,
	 * where views may be changed.
	 */
	class CommentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hideKeyboard();
				boolean bol = msg.getData().getBoolean("uploadComment");
				if (bol) {
					Toast toast = Toast.makeText(WebpageComments.this,
							"评论上传成功！", Toast.LENGTH_SHORT);
					toast.show();
					// The text is copied before the field is cleared, because
					// invalidComment_detail_layout reads contentString to build the new row.
					contentString = comment_content.getText().toString();
					comment_content.setText("");
					invalidComment_detail_layout();
					comment_detail_layout.invalidate();
					// 评论成功之后，评论的数目加一
					String countText = comment_count.getText().toString();
					// An empty count is treated as 0: for example, "" becomes 1 and "7" becomes 8.
					int comment_num = (countText.length() == 0 ? 0 : Integer
							.parseInt(countText)) + 1;
					comment_count.setText("" + comment_num);
				} else {
					Toast toast = Toast.makeText(WebpageComments.this,
							"评论上传失败！", Toast.LENGTH_SHORT);
					toast.show();
				}
				break;
			case 1:
				if (addTaskDialog.isShowing()) {
					addTaskDialog.dismiss();
				}
				like_count.setText(like);
				comment_count.setText(comment);
				// Order matters: setLikeState runs while isInit is still true, so the first call
				// only sets the heart icon and does not change the count.
				initLikes();
				setLikeState();
				initComment_detail_layout();
				isInit = false;
				break;
			case 2:
				addMoreComment();
				// The guard is cleared after the page is rendered, so the next bottom event can
				// request the following page.
				isLoadingMore = false;
				comment_detail_layout.invalidate();
				break;
			case 4:
				if (msg.getData().getBoolean("addLike")) {
					// Both 4 and 5 flip the flag only after the server accepted the request;
					// setLikeLayout runs before setLikeState, which then adjusts the count by one.
					WebpagePreview.liked = !WebpagePreview.liked;
					setLikeLayout(true);
					setLikeState();
				}
				break;
			case 5:
				if (msg.getData().getBoolean("cancleLike")) {
					WebpagePreview.liked = WebpagePreview.liked ? false : true;
					setLikeLayout(false);
					setLikeState();
				}
				break;
			}
		}
	}

	/**
	 * @Title: recycleBitmap
	 * @Description: TODO(回收bitmap)
	 */
	private void recycleBitmap() {
		// Recycles every bitmap still held in iconHash that has not already been recycled, before
		// the activity is torn down.
		if (iconHash != null) {
			Iterator<String> it = iconHash.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Bitmap bitmap = iconHash.get(key);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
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
	 * Decodes a file as RGB_565, two bytes per pixel instead of four for ARGB_8888, with the
	 * purgeable and input-shareable options set; returns null when the file can't be read or
	 * decoding fails.
	 */
	public Bitmap decodeBitmap(String res) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		Bitmap bitmap = null;
		try {
			InputStream is = new FileInputStream(res);
			Bitmap tempbitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			bitmap = tempbitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * @Title: hideKeyboard
	 * @Description: TODO(隐藏键盘)
	 */
	private void hideKeyboard() {
		try {
			// The keyboard is hidden from whichever view has focus; when nothing has focus,
			// nothing happens, and any error is ignored.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				View view = getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 设置是否like该杂志的状态
	 */
	private void setLikeState() {
		if (WebpagePreview.liked) {
			comment_favor.setImageResource(R.drawable.magazine_favour1);
			// After the first load, each toggle moves the visible count by one: for example, "12"
			// becomes 13 on a like and 11 on a cancel; the result is also written to
			// WebpagePreview.likeNum.
			if (!isInit) {
				WebpagePreview.likeNum = Integer
						.parseInt(like_count.getText().toString()) + 1;
				like_count.setText("" + WebpagePreview.likeNum);
			}
		} else {
			comment_favor.setImageResource(R.drawable.magazine_favour0);
			if (!isInit) {
				WebpagePreview.likeNum = Integer.parseInt(like_count.getText().toString()) - 1;
				like_count.setText("" + WebpagePreview.likeNum);
			}
		}
		comment_favor.invalidate();
	}

	/**
	 * True until the first handler message 1 has filled the page; while true, setLikeState leaves
	 * the like count alone.
	 */
	private boolean isInit = true;
	//喜欢或是取消喜欢后，动态改变头像的状态
	private void setLikeLayout(boolean isAdd) {
		if (isAdd) {
			// Adding a like puts the user's own avatar first in the strip; with existing avatars,
			// all children are detached and re-added after it to keep their order.
			if (likesVector == null || likesVector.size() == 0) {
				CircularImage icon = new CircularImage(WebpageComments.this);
				LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(
						iconWidth, iconHidth);
				int margin = iconWidth / 4;
				layoutParms.setMargins(margin / 2, margin * 2, margin / 2, margin * 2);
				icon.setLayoutParams(layoutParms);
				icon.setId(0);
				Bitmap bitmap = (Bitmap) HttpUtil.getUserInfo().get("icon");
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				}
				comment_author_icon_layout.addView(icon);
			} else {
				Vector<ImageView> tempVector = new Vector<ImageView>();
				// 清空原始的图标
				for (int i = 0; i < comment_author_icon_layout.getChildCount(); i++) {
					tempVector.add((ImageView) comment_author_icon_layout.getChildAt(i));
				}
				comment_author_icon_layout.removeAllViews();
				CircularImage icon = new CircularImage(WebpageComments.this);
				LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(
						iconWidth, iconHidth);
				int margin = iconWidth / 4;
				layoutParms.setMargins(margin / 2, margin * 2, margin / 2, margin * 2);
				icon.setLayoutParams(layoutParms);
				icon.setId(0);
				Bitmap bitmap = (Bitmap) HttpUtil.getUserInfo().get("icon");
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				}
				comment_author_icon_layout.addView(icon);
				for (int i = 0; i < tempVector.size(); i++) {
					comment_author_icon_layout.addView(tempVector.get(i));
				}
				tempVector.clear();
			}
			// The user's avatar is now at index 0, so a later cancel can remove it without
			// searching.
			uidPosition = 0;
		} else {
			// If the position is unknown (for example, the like existed before this screen
			// opened), the strip is searched for the child tagged with the current user's uid.
			if (uidPosition < 0) {
				for (int i = 0; i < comment_author_icon_layout.getChildCount(); i++) {
					if (HttpUtil.USERINFO.get("uid").equals(
							comment_author_icon_layout.getChildAt(i).getTag())) {
						uidPosition = i;
						break;
					}
				}
			}
			if (uidPosition >= 0 && uidPosition < comment_author_icon_layout.getChildCount()) {
				comment_author_icon_layout.removeViewAt(uidPosition);
			}
			// Reset after every cancel so that the next cancel searches again instead of reusing a
			// stale index.
			uidPosition = -1;
		}

		comment_author_icon_layout.invalidate();
	}

	/**
	 * Index of the current user's avatar in the like strip, or -1 when unknown.
	 */
	private int uidPosition = -1;
}
