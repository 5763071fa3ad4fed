/*
 * Shows the paged list of users returned by like/more.json for the magazine id passed in the "mid"
 * extra, each row with an avatar, a nickname and a follow button. Requests run on plain threads
 * that store the reply text in likeInfo and then send LikeHandler message 0 for the first page or
 * 1 for later pages. The JSON is therefore parsed, and the rows are built, on the main thread. A
 * transparent footer at the end of the layout is added only once the rows overflow the scroll
 * area, and it gates loading of further pages through isNeedRefesh when the scroll view reaches
 * its bottom. Tapping an avatar opens that user's page, and the button follows or unfollows the
 * user.
 */
package com.lz.magazine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebpageFavor extends BaseActivity implements View.OnClickListener {
	private LinearLayout like_layout;
	/**
	 * Every parsed user entry, in display order; likeImageView holds the matching avatar view at
	 * the same index.
	 */
	private Vector<JSONObject> likeVector;
	private GobackView btn_favor_back;
	private IconLoader icomLoader;
	/**
	 * One tenth of the display width, for example 108 px on a 1080 px wide display; used as the
	 * avatar's width and height.
	 */
	private int iconWidth;
	private File iconFolder;
	private String mid;
	/**
	 * Raw reply of the last page request, written by a worker thread and read by the handler after
	 * the message that follows the write.
	 */
	private String likeInfo;
	private Vector<CircularImage> likeImageView;
	private Bundle bundle;
	private BorderScrollView like_scroll;
	/**
	 * Next page number to request; it rises only after a reply has been parsed.
	 */
	private int pageNum = 1;
	private TextView addMore;
	/**
	 * Gate for loading another page: set true when a footer is shown, and cleared while a request
	 * runs and when an empty page arrives.
	 */
	private boolean isNeedRefesh;
	private ProgressDialog addTaskDialog;
	private String moreLikes;
	private LikeHandler likeHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_favor_layout);
		iconWidth = (int) (MainActivity.displayWidth / 10f);

		bundle = getIntent().getExtras();

		iconFolder = new File(StorageUtils.getCacheDirectory(this)
				.getAbsolutePath()
				+ File.separator
				+ "userIconCahch");
		// Avatar files are cached here, one file per user uid.
		if (!iconFolder.exists() || !iconFolder.isDirectory()) {
			iconFolder.mkdir();
		}
		likeImageView = new Vector<CircularImage>();

		mid = bundle.getString("mid");
		btn_favor_back = (GobackView) findViewById(R.id.btn_favor_back);
		btn_favor_back.setOnClickListener(this);

		initAddMore();
		like_scroll = (BorderScrollView) findViewById(R.id.like_scroll);
		like_scroll.setOnBorderListener(new BorderScrollView.OnBorderListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				// Stays false until the first page overflows the visible area, and while a page
				// request is in flight, so only one request runs at a time.
				if (isNeedRefesh) {
					isNeedRefesh = false;
					addMore.setText("正在加载...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							requestLikeList(1);
						}
					}).start();
				}
			}
		});
		like_layout = (LinearLayout) findViewById(R.id.like_layout);

		likeHandler = new LikeHandler();

		icomLoader = new IconLoader();

		addTaskDialog = new ProgressDialog(this);
		addTaskDialog.setMessage("请稍后，正在加载送花列表...");
		// Dismissed by LikeHandler when the first page arrives.
		addTaskDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestLikeList(0);
			};
		}).start();

	}

	private void initAddMore() {
		addMore = new TextView(this);
		addMore.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtil.dip2px(
						this, 50)));
		// The alpha byte is 00, so the footer background is fully transparent.
		addMore.setBackgroundColor(0x00f5f5f5);
		addMore.setGravity(Gravity.CENTER);
		addMore.setText("显示更多");
	}

	private void requestLikeList(int megID) {
		String url = "like/more.json";
		// Example: mid "12" with pageNum 3 gives "mid=12&page=3".
		String para = "mid=" + mid + "&" + "page=" + pageNum;
		likeInfo = HttpUtil.magazineGetInfo(url, para, this);
		if (likeInfo != null) {
			likeHandler.sendEmptyMessage(megID);
		} else if (megID == 1) {
			likeHandler.post(new Runnable() {
				@Override
				public void run() {
					addMore.setText("显示更多");
					isNeedRefesh = true;
				}
			});
		}
	}

	private void initView() {
		if (likeVector == null) {
			likeVector = new Vector<JSONObject>();
		}
		try {
			JSONObject likeJson = new JSONObject(likeInfo);

			Integer.parseInt(likeJson.getString("page"));
			JSONArray jsonArray = likeJson.getJSONArray("list");
			JSONObject tempJson;
			// Entries before this index came from earlier pages; only the newly appended ones get
			// rows.
			int tempPosition = likeVector.size();
			if (jsonArray != null && jsonArray.length() > 0) {				
				for (int i = 0; i < jsonArray.length(); i++) {
					likeVector.add(jsonArray.getJSONObject(i));
				}
				for (int i = tempPosition; i < likeVector.size(); i++) {
					tempJson = likeVector.get(i);
					final String uid = tempJson.getString("uid");
					String nick = tempJson.getString("nick");
					String avatar = tempJson.getString("avatar");
					RelativeLayout rela = (RelativeLayout) LayoutInflater.from(this)
							.inflate(R.layout.magazine_favor_unit, null);

					Button btn_attention = (Button) rela
							.findViewById(R.id.btn_attention);
					btn_attention.setSelected(false);
					btn_attention.setTag(uid);
					btn_attention.setOnClickListener(this);
					CircularImage authorImageView = (CircularImage) rela
							.findViewById(R.id.author_icon);
					authorImageView.getLayoutParams().width = iconWidth;
					authorImageView.getLayoutParams().height = iconWidth;

					// For example, iconWidth 108 gives padding 27 and a layout of 13, 54, 13, 54.
					int padding = iconWidth / 4;
					authorImageView.layout(padding / 2, padding * 2,
							padding / 2, padding * 2);
					authorImageView.setTag(uid);
					authorImageView.setOnClickListener(this);
					likeImageView.add(authorImageView);

					TextView author_name = (TextView) rela
							.findViewById(R.id.author_name);
					author_name.setText(nick);

					like_layout.addView(rela, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(int) AppUtil.dip2px(this, 50)));
					
					String savePath = iconFolder.getAbsoluteFile()
							+ File.separator + uid;

					// The loop index i is handed to the loader and comes back as position, which
					// indexes likeImageView. This works because each entry added to likeVector
					// adds exactly one view there, keeping both lists aligned.
					icomLoader.loadDrawable(this, avatar, savePath,
							new IconLoader.IconCallback() {
								@Override
								public void iconLoaded(Drawable d, String path,
										int position) {
									likeImageView.get(position)
											.setImageDrawable(d);
								}
							}, i);
				}
			}

			int unitHeight = (int) AppUtil.dip2px(this, 50);
			
			// The footer appears only when the rows are taller than the scroll area: with 100 px
			// rows and a 1000 px tall parent, 11 or more rows add it and enable loading, while
			// fewer rows leave loading off.
			if(likeVector.size() * unitHeight > ((View)like_layout.getParent()).getHeight()){
				isNeedRefesh = true;
				like_layout.addView(addMore);
			}			
			pageNum++;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void addMoreLike() {
		try {
			int tempPosition = likeVector.size();
			JSONObject moreLikeJson = new JSONObject(likeInfo);
			moreLikeJson.getString("page");
			JSONArray jsonArray = moreLikeJson.getJSONArray("list");
			JSONObject tempJson;
			if (jsonArray == null || jsonArray.length() == 0) {
				isNeedRefesh = false;
				// An empty page drops the footer, which is the layout's last child, and leaves the
				// gate false, so no further page is requested.
				like_layout.removeViewAt(like_layout.getChildCount() - 1);
				return;
			}
			// Removing the footer first lets the new rows follow the previous ones; it is appended
			// again below if the list still overflows.
			like_layout.removeViewAt(like_layout.getChildCount() - 1);
			for (int i = 0; i < jsonArray.length(); i++) {
				likeVector.add(jsonArray.getJSONObject(i));
			}
			for (int i = tempPosition; i < likeVector.size(); i++) {
				tempJson = likeVector.get(i);
				final String uid = tempJson.getString("uid");
				String nick = tempJson.getString("nick");
				String avatar = tempJson.getString("avatar");
				RelativeLayout rela = (RelativeLayout) LayoutInflater.from(this)
						.inflate(R.layout.magazine_favor_unit, null);

				Button btn_attention = (Button) rela
						.findViewById(R.id.btn_attention);
				btn_attention.setTag(uid);
				btn_attention.setOnClickListener(this);
				CircularImage userIcon = (CircularImage) rela
						.findViewById(R.id.author_icon);
				userIcon.getLayoutParams().width = iconWidth;
				userIcon.getLayoutParams().height = iconWidth;

				int padding = iconWidth / 4;
				userIcon.layout(padding / 2, padding * 2, padding / 2,
						padding * 2);
				userIcon.setTag(uid);
				userIcon.setOnClickListener(this);
				likeImageView.add(userIcon);

				TextView author_name = (TextView) rela
						.findViewById(R.id.author_name);
				author_name.setText(nick);

				like_layout.addView(rela, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) AppUtil.dip2px(this, 50)));

				String savePath = iconFolder.getAbsoluteFile() + File.separator
						+ uid;

				icomLoader.loadDrawable(this, avatar, savePath,
						new IconLoader.IconCallback() {
							@Override
							public void iconLoaded(Drawable d, String path,
									int position) {
								likeImageView.get(position).setImageDrawable(d);
							}
						}, i);
			}

			int unitHeight = (int) AppUtil.dip2px(this, 50);
			
			if(likeVector.size() * unitHeight > ((View)like_layout.getParent()).getHeight()){
				addMore.setText("显示更多");
				like_layout.addView(addMore);
				isNeedRefesh = true;
			}
			// Only a page that parsed and had rows advances the page number here.
			pageNum++;
		} catch (Exception e) {
			e.printStackTrace();
			DefaultExceptionHandler.writeErrorLog(e);
		}
	}

	@Override
	public void onClick(View v) {
		// Avatars and follow buttons both carry the row's uid as their tag; the back view is
		// handled only when it is neither kind.
		if (v instanceof CircularImage) {
			String uid = (String) v.getTag();
            // Compares the tapped uid with the signed-in user's uid from HttpUtil.USERINFO:
            // another user opens GuestAccessActivity, and the user's own avatar opens
            // MyCenterActivity.
            if (!HttpUtil.USERINFO.get("uid").equals(uid)) {
                Intent intent = new Intent();
                intent.setClass(this, GuestAccessActivity.class);
                intent.putExtra("attentionUid", uid);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                Intent gintent = new Intent();
                gintent.setClass(this, MyCenterActivity.class);
                gintent.putExtra("userid", uid);
                this.startActivity(gintent);
                this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
		} else if (v instanceof Button) {
			final String userid = (String) v.getTag();
			Button attentionButton = (Button) v;
			// The button's selected state stands for following, and it decides whether the request
			// removes or adds the follow.
			final boolean isAttention = attentionButton.isSelected();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url;
					if (isAttention) {
						url = "focus/delete.json";
					} else {
						url = "focus/add.json";
					}
					String para = "userids=" + userid;
					String isFavor = HttpUtil.magazinePost(url, para,
							WebpageFavor.this);
					// Any reply other than "false" counts as success; magazinePost answers "false",
					// never null, when the request fails.
					boolean dofavor = !isFavor.equalsIgnoreCase("false");
					if (dofavor) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String info;
								if (!isAttention) {
									info = "关注成功";
								} else {
									info = "取消关注成功";
								}
								Toast toast = Toast.makeText(
										WebpageFavor.this, info, 0);
								toast.show();
								// Flips the selected state and the label only after a successful
								// reply, and on the main thread, where views must be changed.
								attentionButton
										.setSelected(!isAttention ? true
												: false);
								if (attentionButton.isSelected()) {
									attentionButton.setText("已关注");
								} else {
									attentionButton.setText("关注");
								}
							}
						});
					}
				}
			}).start();
		} else if (v.getId() == R.id.btn_favor_back) {
			this.finish();
		}
	}

	/**
	 * Created in onCreate on the main thread, so its messages are handled there: what 0 closes the
	 * progress dialog and builds the first page, and 1 appends a later page.
	 */
	class LikeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (addTaskDialog.isShowing()) {
					addTaskDialog.dismiss();
				}
				initView();
				break;
			case 1:
				addMoreLike();
				break;
			default:
				break;
			}
		}
	}
}
