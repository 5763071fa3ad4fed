/*
 * Shows a paged list of recommended users that the signed-in user can follow or unfollow, plus
 * entry points for searching and for inviting friends over QQ or Weixin. Pages are fetched on
 * worker threads by getRecommendFriendsData, which appends rows to recommendFriendsData on the UI
 * thread and creates the adapter on the first page. Each follow button starts a network call whose
 * result comes back through Myhandle as a message carrying the row position. That position matches
 * the string tag set on the row's button in getView. Shared state is the data list, the page
 * counter and currpostion.
 */
package com.lz.social.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.ezshare.AnimCommon;
import com.lz.magazine.GobackView;
import com.lz.social.BaseActivity;
import com.bravilin.util.ShareManager;
import com.lz.social.data.MineUserAlbumVmook_OprRlt;
import com.lz.social.data.MineUserRecommendFirends;
import com.lz.social.network.HttpRequest;
import com.bravilin.network.HttpUtil;
import com.bravilin.network.ImageLoader;
import com.bravilin.view.CircularImage;
import com.lz.social.square.PullDownView;
import com.lz.social.square.PullDownView.OnPullDownListener;
import com.bravilin.view.RoundAngleImageView;
import com.lz.social.square.SquareActivity;
import com.lz.social.square.handler.UserProfileHandler;
import com.lz.social.square.ui.SearchActivity;
import com.lz.util.DialogUtils;
import com.bravilin.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 推荐关注
 */
@SuppressLint("WrongViewCast")
public class RecommendFriends2Activity extends BaseActivity implements
		OnPullDownListener {
	GobackView pic_back;
	ListView recommendFriendsList;
	/**
	 * Backing list for the adapter; the adapter holds this same reference, so rows appended here
	 * show up after notifyDataSetChanged.
	 */
	ArrayList<MineUserRecommendFirends> recommendFriendsData = new ArrayList<MineUserRecommendFirends>();
	/**
	 * Read from the default display in onCreate.
	 */
	int screenWidth, screenHeight;
	RecommendFriendsAdapter recommendFriendsAdapter;
	/**
	 * Number of the last page requested; it is raised before each request and lowered again when
	 * the request yields nothing, so the next load asks for the same page.
	 */
	int recommendFriendsPageCount = 0;
	/**
	 * Position of the follow button most recently tapped; deletefocus and addfocus copy it before
	 * starting their request thread.
	 */
	int currpostion = 0;
	Myhandle myhandle;
	private PullDownView mPullDownView;
	/**
	 * Message sent after a pull-down refresh; Myhandle only redraws the current rows for it.
	 */
	private static final int WHAT_DID_REFRESH = 8;
	RelativeLayout search_sina_next;
	RelativeLayout search_qq_next;
	RelativeLayout search_weixin_next;
	EditText searchfriends;// 搜索框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bravilin_recommendfriends_view2);
		myhandle = new Myhandle();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// The first page is requested before the views below are looked up. This works because its
		// UI work is queued with runOnUiThread, which cannot run until onCreate has returned on
		// the main thread.
		new Thread(new LoadRecommendFriends()).start();

		searchfriends = (EditText) findViewById(R.id.search_input);
		searchfriends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the square screen's remembered tab before opening search, and the extra
				// tells SearchActivity it was opened from this screen.
				SquareActivity.oldTabBeforeSearch = -1;
				Intent intent = new Intent(RecommendFriends2Activity.this,
						SearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("RecommendFriends", "1");
				intent.putExtras(bundle);
				startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		mPullDownView = (PullDownView) findViewById(R.id.recommendfriends_list);
		mPullDownView.setOnPullDownListener(this);
		recommendFriendsList = mPullDownView.getListView();
		recommendFriendsList.setDividerHeight(0);

		pic_back = (GobackView) findViewById(R.id.pic_back);
		pic_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RecommendFriends2Activity.this.finish();
				RecommendFriends2Activity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		search_sina_next = (RelativeLayout) findViewById(R.id.search_sina_next);
		search_sina_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecommendFriends2Activity.this,
						RecommendFriends2NextActivity.class);
				startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		search_qq_next = (RelativeLayout) findViewById(R.id.search_qq_next);
		search_qq_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = RecommendFriends2Activity.this.getResources().getString(R.string.bravilin_recommend_title);
				String text = RecommendFriends2Activity.this.getResources().getString(R.string.bravilin_recommend_desc);
				// The invite text is a format string filled with the current user's nick from
				// HttpUtil.USERINFO.
				String desc = String.format(text, HttpUtil.USERINFO.get("nick"));
				String url = "http://app.example/";
				ShareManager.getInstance().inviteToQQ(RecommendFriends2Activity.this,
						title,
						desc,
						url,
						null,
						new ShareManager.ShareCallback() {
							@Override
							public void onComplete(SHARE_MEDIA media, int eCode) {
								// A callback code of 200 counts as a sent invite; any other code
								// shows the failure toast.
								if (eCode == 200) {
									DialogUtils.showShortToast(RecommendFriends2Activity.this, "发送好友邀请成功");
								} else {
									DialogUtils.showShortToast(RecommendFriends2Activity.this, "发送好友邀请失败");
								}
							}
						});

			}
		});

		search_weixin_next = (RelativeLayout) findViewById(R.id.search_weixin_next);
		search_weixin_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = RecommendFriends2Activity.this.getResources().getString(R.string.bravilin_recommend_title);
				String text = RecommendFriends2Activity.this.getResources().getString(R.string.bravilin_recommend_desc);
				// Same invite text as the QQ button, sent through Weixin instead.
				String desc = String.format(text, HttpUtil.USERINFO.get("nick"));
				String url = "http://app.example/";
				ShareManager.getInstance().inviteToWeixin(RecommendFriends2Activity.this,
						title,
						desc,
						url,
						null,
						new ShareManager.ShareCallback() {
							@Override
							public void onComplete(SHARE_MEDIA media, int eCode) {
								if (eCode == 200) {
									DialogUtils.showShortToast(RecommendFriends2Activity.this, "发送好友邀请成功");
								} else {
									DialogUtils.showShortToast(RecommendFriends2Activity.this, "发送好友邀请失败");
								}
							}
						});
			}
		});

	}

	/**
	 * Copies a raw resource into the given file, but only if the file does not exist yet. The
	 * whole resource is read into one buffer sized by available(). Exceptions are caught and
	 * dropped, so the caller gets no result either way.
	 */
	private void write(int resInputStream, File file) {
		if (!file.exists()) {// 文件不存在时才写入
			InputStream inputStream = null;
			try {
				inputStream = RecommendFriends2Activity.this.getResources()
						.openRawResource(resInputStream);
				int size = inputStream.available();
				byte[] buffer = new byte[size];
				inputStream.read(buffer);
				inputStream.close();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(buffer);
				fos.close();
			} catch (Exception e) {
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}

		}
	}

	@Override
	public void onRefresh() {
		// No data is reloaded on pull-down; the thread only ends the refresh state and posts
		// WHAT_DID_REFRESH so the existing rows are redrawn.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mPullDownView.RefreshComplete();
				Message msg = myhandle.obtainMessage(WHAT_DID_REFRESH);
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onMore() {
		// Runs on a worker thread because getRecommendFriendsData blocks on the network. After a
		// 2-second pause the footer is reset and the next page is requested.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.notifyDidMore();
				getRecommendFriendsData();
			}
		}).start();
	}

	/**
	 * Binds each MineUserRecommendFirends to a row holding the nick, the source line, the avatar
	 * and a follow button. It also owns the follow and unfollow requests for those rows.
	 */
	class RecommendFriendsAdapter extends BaseAdapter {
		Context context;
		ArrayList<MineUserRecommendFirends> recommendFriendsArray;
		ImageLoader asyncImageLoader;
		ListView listview;

		public RecommendFriendsAdapter(Context context, ListView listview,
				ArrayList<MineUserRecommendFirends> recommendFriendsArray) {
			this.context = context;
			this.listview = listview;
			this.recommendFriendsArray = recommendFriendsArray;
			asyncImageLoader = new ImageLoader();
		}

		@Override
		public int getCount() {
			return recommendFriendsArray.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendFriendsArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void recyclePart(int start, int end) {
		}

		/**
		 * Clears the bitmaps of the row at visible child index imageIndex: one view for a single
		 * URL, two for two URLs, nothing for any other count. getChildAt counts visible children,
		 * not adapter positions.
		 */
		public void recycle(ArrayList<String> l_images_url, int imageIndex) {
			int imageNum = l_images_url.size();
			View view = listview.getChildAt(imageIndex);
			if (imageNum == 1 && view != null) {
				RoundAngleImageView imageview = (RoundAngleImageView) view
						.findViewById(R.id.image_view);
				if (imageview != null) {
					if (imageview.getDrawable() != null
							&& ((BitmapDrawable) imageview.getDrawable())
									.getBitmap() != null
							&& !((BitmapDrawable) imageview.getDrawable())
									.getBitmap().isRecycled()) {
						imageview.setImageBitmap(null);
					}
				}
			}
			if (imageNum == 2 && view != null) {
				RoundAngleImageView imageview1 = (RoundAngleImageView) view
						.findViewById(R.id.image_view1);
				RoundAngleImageView imageview2 = (RoundAngleImageView) view
						.findViewById(R.id.image_view2);
				if (imageview1 != null) {
					if (imageview1.getDrawable() != null
							&& ((BitmapDrawable) imageview1.getDrawable())
									.getBitmap() != null
							&& !((BitmapDrawable) imageview1.getDrawable())
									.getBitmap().isRecycled()) {
						imageview1.setImageBitmap(null);
					}
				}
				if (imageview2 != null) {
					if (imageview2.getDrawable() != null
							&& ((BitmapDrawable) imageview2.getDrawable())
									.getBitmap() != null
							&& !((BitmapDrawable) imageview2.getDrawable())
									.getBitmap().isRecycled()) {
						imageview2.setImageBitmap(null);
					}
				}
			}
		}

		@SuppressWarnings("null")
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Stays null when the item is null, in which case no row is built.
			View rowView = null;

			MineUserRecommendFirends item = (MineUserRecommendFirends) getItem(position);
			if (null != item) {
				ViewHolder viewHolder = null;
				// Inflates and caches child lookups only for a new row; a recycled convertView
				// reuses the ViewHolder stored in its tag.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.recommend_line2, null);
					viewHolder.auther_name = (TextView) convertView
							.findViewById(R.id.nick);
					viewHolder.from_id = (TextView) convertView
							.findViewById(R.id.msg);
					viewHolder.recommend = (TextView) convertView
							.findViewById(R.id.recommend);
					viewHolder.auther_bg = (CircularImage) convertView
							.findViewById(R.id.avatar);
					convertView.setTag(viewHolder);
				} else
					viewHolder = (ViewHolder) convertView.getTag();

				final String userid = recommendFriendsArray.get(position).userid;
				String nick = recommendFriendsArray.get(position).nick;
				// A fixed query suffix is appended to every avatar URL, and the same string is
				// later used as the avatar view's tag.
				String avatarURL = recommendFriendsArray.get(position).avatarURL
						+ "?imageView2/3/w/45/h/45";
				int type = recommendFriendsArray.get(position).type;
				String sns_nick = recommendFriendsArray.get(position).sns_nick;
				int ret = recommendFriendsArray.get(position).ret;

				viewHolder.auther_name.setText(nick);

				// The type picks the prefix for the source line: 10 uses from_weixin, 20 from_sina
				// and 30 from_qq, each followed by sns_nick. Any other type shows bravilin_id
				// followed by the user id.
				if (type == 10) {
					viewHolder.from_id
							.setText(context.getResources().getString(
									R.string.from_weixin) + sns_nick);
				} else if (type == 20) {
					viewHolder.from_id.setText(context.getResources()
							.getString(R.string.from_sina) + sns_nick);
				} else if (type == 30) {
					viewHolder.from_id.setText(context.getResources()
							.getString(R.string.from_qq) + sns_nick);
				} else {
					viewHolder.from_id.setText(context.getResources()
							.getString(R.string.bravilin_id) + userid);
				}
				// The follow button is hidden only for user id "1000000".
				if (userid.equals("1000000")) {
					viewHolder.recommend.setVisibility(View.GONE);
				} else {
					viewHolder.recommend.setVisibility(View.VISIBLE);
				}

				// The position string tag is how Myhandle finds this button again when a follow or
				// unfollow result arrives, e.g. tag "3" for the fourth row.
				viewHolder.recommend.setTag(""+position);
				// ret 1 shows the one-way label and ret 2 the two-way label; every other value
				// shows the plain follow label.
				if (ret == 1) {
					viewHolder.recommend.setText(context.getResources()
							.getString(R.string.oneway_concern));
				} else if (ret == 2) {
					viewHolder.recommend.setText(context.getResources()
							.getString(R.string.twoway_concern));
				} else {
					viewHolder.recommend.setText(context.getResources()
							.getString(R.string.concern));
				}

				// 添加或取消关注
				viewHolder.recommend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// currpostion is shared by every row, so it is set and read by
								// deletefocus or addfocus under one lock; each reply carries its
								// own position to the handler.
								synchronized (RecommendFriends2Activity.this) {
								currpostion = position;
								// ret is read again from the list at tap time rather than captured
								// at bind time, so it reflects any change already made by an
								// earlier request.
								int ret = recommendFriendsArray.get(position).ret;
								switch (ret) {
								case 1:
								case 2:// 取消关注
									deletefocus(userid);
									break;
								default:// 添加关注
									addfocus(userid);
									break;
								}
								}
							}
						}).start();
					}
				});

				// 加载头像并添加点击事件
				viewHolder.auther_bg.setTag(avatarURL);
				Drawable cachedImage = asyncImageLoader.loadDrawable(context,
						avatarURL, new ImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) listview
										.findViewWithTag(imageUrl);
								Log.i("test",
										"Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
								if ((imageViewByTag != null)
										&& (imageDrawable != null)) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				// A null return means the image is not available yet, so the placeholder face is
				// shown until the callback sets it.
				if (cachedImage == null) {
					viewHolder.auther_bg.setImageResource(R.drawable.face);
				} else {
					viewHolder.auther_bg.setImageDrawable(cachedImage);
				}
				viewHolder.auther_bg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping someone else's avatar builds a UserProfileHandler that is not
						// kept, so any effect comes from its construction. Tapping one's own
						// avatar opens MyCenterActivity.
						if (!HttpUtil.USERINFO.get("uid").equals(userid)) {
							Bundle bundle = new Bundle();
							bundle.putString("userid", userid);
							@SuppressWarnings("unused")
							final UserProfileHandler userProfileHandler = new UserProfileHandler(
									context, bundle, userid);
						} else {
							Intent gintent = new Intent();
							gintent.setClass(RecommendFriends2Activity.this,
									MyCenterActivity.class);
							gintent.putExtra("userid", userid);
							startActivity(gintent);
							RecommendFriends2Activity.this.overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
						}
					}
				});
				rowView = convertView;

			}
			 return rowView;
		}

		/**
		 * Copies currpostion into pos at once, so the result updates the row that was tapped even
		 * if currpostion changes while the request runs.
		 */
		public void deletefocus(final String userid) {
			final int pos = currpostion;
			new Thread(new Runnable() {
				@Override
				public void run() {

					HttpRequest httpReq = new HttpRequest();
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("userids", userid);

					try {
						MineUserAlbumVmook_OprRlt OprRlt = httpReq
								.deletefocus(hashMap,
										RecommendFriends2Activity.this);
						// A null reply and a result other than "ok" both send message 10;
						// IOException and JSONException are only printed and send no message.
						if (OprRlt == null) {
							myhandle.sendEmptyMessage(10);
						} else {
							if (OprRlt.result.equals("ok")) {
								// On success the row's ret becomes 0, so the next bind or tap
								// treats it as not followed. Message 11 carries the position in
								// arg1.
								recommendFriendsArray.get(pos).ret = 0;
								myhandle.obtainMessage(11, pos, 0).sendToTarget();
							} else {
								myhandle.sendEmptyMessage(10);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		public void addfocus(final String userid) {
			// Copies the tapped position the same way deletefocus does.
			final int pos = currpostion;
			new Thread(new Runnable() {
				@Override
				public void run() {

					HttpRequest httpReq = new HttpRequest();
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("userids", userid);

					try {
						MineUserAlbumVmook_OprRlt OprRlt = httpReq.addfocus(
								hashMap, RecommendFriends2Activity.this);
						if (OprRlt == null) {
							myhandle.sendEmptyMessage(12);
						} else {
							if (OprRlt.result.equals("ok")) {
								// An "ok" reply with txt_msg "20" marks the row as mutual (ret 2,
								// message 14); any other "ok" marks it one-way (ret 1, message
								// 13).
								if (OprRlt.txt_msg.equals("20")) {
									recommendFriendsArray.get(pos).ret = 2;
									myhandle.obtainMessage(14, pos, 0).sendToTarget();
								} else {
									recommendFriendsArray.get(pos).ret = 1;
									myhandle.obtainMessage(13, pos, 0).sendToTarget();
								}
							} else {
								// A result other than "ok" sends message 12, the same as a null
								// reply.
								myhandle.sendEmptyMessage(12);
							}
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
		 * Caches the four child views of a recommend_line2 row so binding skips repeated
		 * findViewById calls.
		 */
		private class ViewHolder {
			TextView auther_name;
			TextView from_id;
			CircularImage auther_bg;
			TextView recommend;
		}

	}

	/**
	 * Loads the first page when started from onCreate.
	 */
	class LoadRecommendFriends implements Runnable {
		@Override
		public void run() {
			getRecommendFriendsData();
		}
	}

	/**
	 * Blocking call meant for a worker thread. It fetches page recommendFriendsPageCount + 1 and
	 * hands non-empty results to the UI thread.
	 */
	public void getRecommendFriendsData() {
		try {
			HttpRequest httpReq = new HttpRequest();
			// The counter is raised before the request. Example: after page 1 the counter is 1;
			// onMore asks for page 2, and if that page comes back empty the counter returns to 1.
			recommendFriendsPageCount = recommendFriendsPageCount + 1;
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("page", String.valueOf(recommendFriendsPageCount));
			final ArrayList<MineUserRecommendFirends> recommendFriendsArray = httpReq
					.getMineUserRecommendFirendsFromURL(hashMap,
							RecommendFriends2Activity.this);
			// A null result, an empty result and a caught exception all undo the increment, so
			// failures never skip a page.
			if (recommendFriendsArray != null) {
				if (recommendFriendsArray.size() == 0) {
					recommendFriendsPageCount = recommendFriendsPageCount - 1;
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Rows are appended on the UI thread right before the adapter is told.
							for (int i = 0; i < recommendFriendsArray.size(); i++) {
								recommendFriendsData.add(recommendFriendsArray
										.get(i));
							}
							// The counter is read when the UI runnable runs. A value of 1 creates
							// and attaches the adapter and turns on the header and footer, while a
							// larger value only tells the existing adapter to redraw.
							if (recommendFriendsPageCount == 1) {
								recommendFriendsAdapter = new RecommendFriendsAdapter(
										RecommendFriends2Activity.this,
										recommendFriendsList,
										recommendFriendsData);
								recommendFriendsList
										.setAdapter(recommendFriendsAdapter);
								mPullDownView.enableAutoFetchMore(false, 1);
								mPullDownView.setShowFooter();
								mPullDownView.setShowHeader();
							} else if (recommendFriendsPageCount > 1) {
								recommendFriendsAdapter
										.notifyDataSetChanged();
							}
						}
					});
				}
			} else {
				recommendFriendsPageCount = recommendFriendsPageCount - 1;
			}
		} catch (java.io.IOException e) {
			// The guard keeps the counter from dropping below zero if an exception happens at
			// count 0.
			if (recommendFriendsPageCount > 0) {
				recommendFriendsPageCount = recommendFriendsPageCount - 1;
			}
			e.printStackTrace();
		} catch (JSONException e) {
			if (recommendFriendsPageCount > 0) {
				recommendFriendsPageCount = recommendFriendsPageCount - 1;
			}
			e.printStackTrace();
		}
	}

	/**
	 * Messages 0, 1, 2 and 8 redraw the list; 10 to 14 report the result of an unfollow or follow
	 * and relabel the button found by the position tag carried in the message.
	 */
	public class Myhandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Builds a fresh adapter over the same data list and resets the header and footer,
				// like the first page load does.
				recommendFriendsAdapter = new RecommendFriendsAdapter(
						RecommendFriends2Activity.this, recommendFriendsList,
						recommendFriendsData);
				recommendFriendsList.setAdapter(recommendFriendsAdapter);
				mPullDownView.enableAutoFetchMore(false, 1);
				mPullDownView.setShowFooter();
				mPullDownView.setShowHeader();

				break;
			case 1:
				// 刷新
				recommendFriendsAdapter.notifyDataSetChanged();
				break;
			case 2:
				// 刷新
				recommendFriendsAdapter.notifyDataSetChanged();
				break;

			case 8:
				// 刷新
				recommendFriendsAdapter.notifyDataSetChanged();
				break;
			case 10:
				Toast.makeText(RecommendFriends2Activity.this, "取消关注失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(RecommendFriends2Activity.this, "取消关注成功",
						Toast.LENGTH_SHORT).show();
				// The button is looked up by the position tag in arg1. If that row is scrolled
				// off, nothing is found and only the toast shows; the next getView sets the label
				// again from ret.
				TextView oprType = ((TextView) recommendFriendsList
						.findViewWithTag(""+msg.arg1));
				if (oprType != null) {
					oprType.setText("关注");
				}
				break;
			case 12:
				Toast.makeText(RecommendFriends2Activity.this, "添加关注失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(RecommendFriends2Activity.this, "添加关注成功",
						Toast.LENGTH_SHORT).show();
				TextView oprType0 = ((TextView) recommendFriendsList
						.findViewWithTag(""+msg.arg1));
				if (oprType0 != null) {
					// Label for the one-way follow from message 13.
					oprType0.setText("已关注");
				}
				break;
			case 14:
				Toast.makeText(RecommendFriends2Activity.this, "添加关注成功",
						Toast.LENGTH_SHORT).show();
				TextView oprType1 = ((TextView) recommendFriendsList
						.findViewWithTag(""+msg.arg1));
				if (oprType1 != null) {
					// Label for the mutual follow from message 14.
					oprType1.setText("互相关注");
				}
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity without the slide transition the back view uses. Returning
		// true for every key consumes all key presses, including ones other than back.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return true;
	}

}
