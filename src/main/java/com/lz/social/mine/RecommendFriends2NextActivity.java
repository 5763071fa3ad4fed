/*
 * Shows a pageable list of recommended friends. It combines server pages fetched through
 * SinaFriendHandler with the user's social-platform friends from ShareManager, all appended to one
 * list that the adapter reads directly. Each request raises a page counter, and its result comes
 * back to handlerMessage as EVENT_FRIENDS. That branch appends the rows and posts
 * WHAT_DID_REFRESH, which creates or redraws the adapter. Pulling for more waits, then requests
 * the next page, while pull-to-refresh only redraws. Rows with an app account get a follow button
 * whose server result updates the row's ret; rows without one get an invite shared to the
 * platform.
 */
package com.lz.social.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.social.data.MineUserFocus_OprRlt;
import com.lz.social.square.PullDownView;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.data.vo.MineSNSFriends;
import com.bravilin.network.HttpRequest;
import com.bravilin.network.HttpUtil;
import com.bravilin.network.ImageLoader;
import com.bravilin.ui.activity.mine.GuestActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.SinaFriendHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.ShareManager;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;
import com.bravilin.view.GobackView;
import com.bravilin.view.RoundAngleImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Also acts as the pull-down view's listener. Its state is the shared friend list, the page
 * counter and the one-shot flag for platform friends, all of which are touched by handlerMessage
 * and the request methods.
 */
@SuppressLint("WrongViewCast")
public class RecommendFriends2NextActivity extends BaseActivity implements
		PullDownView.OnPullDownListener {
	/**
	 * What-codes for the activity handler: EVENT_FRIENDS carries a finished SinaFriendHandler in
	 * msg.obj, and WHAT_DID_REFRESH creates or redraws the adapter.
	 */
	public static final int EVENT_FRIENDS = 100001;
	public static final int WHAT_DID_REFRESH = 100008;

	ListView recommendFriendsList;
	RecommendFriendsAdapter recommendFriendsAdapter;
	/**
	 * This list is handed to the adapter by reference, so anything appended here shows up on the
	 * next notifyDataSetChanged.
	 */
	ArrayList<MineSNSFriends> recommendFriendsData = new ArrayList<MineSNSFriends>();
	/**
	 * Holds the last page number requested; it starts at 0, so the first request asks for page
	 * "1".
	 */
	int recommendFriendsPageCount = 0;
	/**
	 * Becomes true once platform friends have been appended, so later page results do not append
	 * them a second time.
	 */
	boolean snsFriendsAdded = false;

	GobackView pic_back;
	int screenWidth;
	int screenHeight;
	private PullDownView mPullDownView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bravilin_recommendfriends_view2_next);

		WindowManager wm = (WindowManager) getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// The list lives inside the pull-down view, so the activity registers for onRefresh and
		// onMore before taking the inner ListView.
		mPullDownView = (PullDownView) findViewById(R.id.recommendfriends_list);
		mPullDownView.setOnPullDownListener(this);
		recommendFriendsList = mPullDownView.getListView();
		recommendFriendsList.setDividerHeight(0);

		pic_back = (GobackView) findViewById(R.id.pic_back);
		pic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});

		// Requests the first page here; later pages are requested only from onMore.
		getRecommendFriendsData();
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case EVENT_FRIENDS:
			// This is the same handler object that the request callback in getRecommendFriendsData
			// put into the message, already filled with its result.
			SinaFriendHandler handler = (SinaFriendHandler) msg.obj;
			// An empty error message counts as success; otherwise the error text is shown as a
			// toast and no rows are added.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				List<MineSNSFriends> mineSNSFriendsArray = handler.getFriends();
				if (mineSNSFriendsArray != null
						&& mineSNSFriendsArray.size() != 0) {
					for (int i = 0; i < mineSNSFriendsArray.size(); i++) {
						recommendFriendsData.add(mineSNSFriendsArray.get(i));
					}
					// The rows are appended before the redraw message is sent, so the adapter sees
					// them when it counts.
					getHandler().sendEmptyMessage(WHAT_DID_REFRESH);
				} else {
					// nothing came back for this page, so it can be requested again
					recommendFriendsPageCount--;
				}
			} else {
				DialogUtils.showShortToast(this, handler.getErrorMsg());
			}

			// This runs after every server page, whether it succeeded or not, and appends the
			// social-platform friends to the same list as the server results, once.
			ShareManager.getInstance().getFriendList(this,
					new ShareManager.FriendCallback() {

						@Override
						public void onComplete(int stCode,
								List<UMFriend> friendList) {
							try {
								// Only a 200 status with a non-null list appends anything. The
								// flag is set only inside that case, so a failed call, or one that
								// returns a null list, lets the next page's callback try again.
								if (stCode == 200 && !snsFriendsAdded) {
									if (friendList != null) {
										snsFriendsAdded = true;
										for (UMFriend friend : friendList) {
											// Each platform friend becomes a row with ret 0, which
											// shows the plain follow text, and its platform id is
											// kept in weibo_id.
											MineSNSFriends snsFriend = new MineSNSFriends();
											snsFriend.avatarURL = friend
													.getIcon();
											snsFriend.nickname = friend
													.getName();
											snsFriend.weibo_id = friend.getFid();
											snsFriend.nickname = friend
													.getName();
											snsFriend.ret = 0;
											recommendFriendsData.add(snsFriend);
										}
										getHandler().sendEmptyMessage(
												WHAT_DID_REFRESH);
									}
								}
							} catch (Exception e) {
							}
						}
					});

			break;
		case WHAT_DID_REFRESH:
			// The first redraw creates the adapter over the shared list and shows the header and
			// footer. Auto fetch-more is turned off, so further pages load only when onMore fires.
			if (recommendFriendsAdapter == null) {
				recommendFriendsAdapter = new RecommendFriendsAdapter(this,
						recommendFriendsList, recommendFriendsData);
				recommendFriendsList.setAdapter(recommendFriendsAdapter);
				mPullDownView.enableAutoFetchMore(false, 1);
				mPullDownView.setShowFooter();
				mPullDownView.setShowHeader();
			} else if (recommendFriendsPageCount > 1) {
				recommendFriendsAdapter.notifyDataSetChanged();
			}
			// Runs on every redraw, the first one included, after the branch above.
			recommendFriendsAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Does not fetch anything again: it only ends the refresh state and redraws the rows
		// already in the list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mPullDownView.RefreshComplete();
				getHandler().sendEmptyMessage(WHAT_DID_REFRESH);
			}
		}).start();
	}

	@Override
	public void onMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits a fixed two seconds before ending the load-more state and requesting
					// the next page.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.notifyDidMore();
				getRecommendFriendsData();
			}
		}).start();
	}

	public void getRecommendFriendsData() {
		SinaFriendHandler handler = new SinaFriendHandler();
		// The counter rises before the request is sent. For example, after page 2 returned rows
		// this sends "3"; if page 3 comes back empty, the handler lowers the counter to 2, and the
		// next onMore asks for "3" again.
		recommendFriendsPageCount++;

		Bundle hashMap = new Bundle();
		hashMap.putString("page", String.valueOf(recommendFriendsPageCount));
		// The callback only posts the filled handler to the activity's handler; every change to
		// the list happens in handlerMessage.
		handler.request(this, hashMap, new BaseHandler.IRequestCallBack() {
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(EVENT_FRIENDS, handler));
			}
		});
	}

	/**
	 * Shows rows with a bravilin_account as follow rows and rows with an empty one as invite rows;
	 * both kinds share one row layout.
	 */
	class RecommendFriendsAdapter extends BaseAdapter {
		/**
		 * The view fields below are reassigned in each getView call and end up holding the last
		 * inflated row's views. listview is kept so image views can be found by tag once a
		 * download finishes.
		 */
		ListView listview;
		TextView auther_name;
		TextView recommend;
		RelativeLayout recommend_line_title;
		TextView bravilin_recommend_tag;
		View recommend_line1;

		TextView bravilin_id;
		CircularImage auther_bg;

		ArrayList<MineSNSFriends> recommendFriendsArray;
		Context context;
		SpannableString titlenum_msp = null;
		ImageLoader asyncImageLoader;

		public RecommendFriendsAdapter(Context context, ListView listview,
				ArrayList<MineSNSFriends> recommendFriendsData) {
			this.context = context;
			this.listview = listview;
			this.recommendFriendsArray = recommendFriendsData;
			asyncImageLoader = new ImageLoader();
		}

		@Override
		public int getCount() {
			// The count follows the shared list directly, so rows the activity appends appear on
			// the next notifyDataSetChanged.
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			if (recommendFriendsArray.get(position) != null) {
				final String bravilin_account = recommendFriendsArray
						.get(position).bravilin_account;
				final String weibo_id = recommendFriendsArray.get(position).weibo_id;
				// A fixed suffix is appended to the avatar URL. The full string is both the
				// image-loader key and the tag later used to find this row's image view.
				String avatar = recommendFriendsArray.get(position).avatarURL
						+ "?imageView2/3/w/45/h/45";
				String nickname = recommendFriendsArray.get(position).nickname;
				int ret = recommendFriendsArray.get(position).ret;

				// convertView is ignored and a fresh row is inflated every time, so each listener
				// set below is bound only to this position.
				view = LayoutInflater.from(context).inflate(
						R.layout.sina_recommend_line, null);

				auther_name = (TextView) view.findViewById(R.id.nick);
				auther_name.setText(nickname);

				recommend = (TextView) view.findViewById(R.id.recommend);

				// ret 1 means one-way and ret 2 means two-way follow; any other value shows the
				// plain follow text.
				if (ret == 1)
					recommend
							.setText(context.getResources().getString(R.string.oneway_concern));
				else if (ret == 2)
					recommend
							.setText(context.getResources().getString(R.string.twoway_concern));
				else
					recommend.setText(context.getResources().getString(R.string.concern));

				recommend_line_title = (RelativeLayout) view
						.findViewById(R.id.recommend_line_title);
				bravilin_recommend_tag = (TextView) view
						.findViewById(R.id.bravilin_recommend_tag);
				recommend_line1 = (View) view.findViewById(R.id.recommend_line1);

				bravilin_id = (TextView) view.findViewById(R.id.msg);
				// bravilin_account is read with equals, so a null account would throw here; an empty
				// string marks a friend who is not on the app.
				if (!bravilin_account.equals("")) {
					// Among follow rows, only position 0 shows the section title and divider.
					if (position == 0) {
						recommend_line_title.setVisibility(View.VISIBLE);
						recommend_line1.setVisibility(View.VISIBLE);
					} else {
						recommend_line_title.setVisibility(View.GONE);
						recommend_line1.setVisibility(View.GONE);
					}
					bravilin_id.setText(context.getResources()
							.getString(R.string.bravilin_id) + bravilin_account);

					recommend
							.setBackgroundDrawable(context.getResources().getDrawable(
									R.drawable.sina_add_friend_corners_bg));
					// The follow request runs on a worker thread and reads the account from the
					// list again at click time.
					recommend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									String addFocus = recommendFriendsArray
											.get(position).bravilin_account;
									MineUserFocus_OprRlt strResult = null;
									if (!addFocus.isEmpty()) {
										HashMap<String, String> stringArray = new HashMap<String, String>();
										stringArray.put("userids", addFocus);
										HttpRequest httpReq = new HttpRequest();
										try {
											strResult = httpReq
													.addMineFocusToURL(
															stringArray,
															RecommendFriends2NextActivity.this);
										} catch (IOException e) {
											e.printStackTrace();
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// On an "ok" result, a txt_msg of "20" records a two-way
										// follow (ret 2) and any other message a one-way follow
										// (ret 1). A null or non-ok result sets ret to 0. The
										// redraw message then re-renders the button text from ret.
										if (strResult != null
												&& strResult.result.equals("ok")) {
											if (strResult.txt_msg
													.equals("20")) {
												recommendFriendsArray
														.get(position).ret = 2;
											} else {
												recommendFriendsArray
														.get(position).ret = 1;
											}
										} else {

											recommendFriendsArray
													.get(position).ret = 0;
										}
										getHandler().sendEmptyMessage(
												WHAT_DID_REFRESH);
									}
								}
							}).start();
						}
					});
				} else {
					bravilin_recommend_tag
							.setText(R.string.invitation_bravilin);
					// An invite row shows its title at position 0, or when the row above it has an
					// account, which makes it the first invite row. For example, with rows A and B
					// having accounts and C and D having none, titles show at 0 (follow) and 2
					// (invite).
					if (position == 0) {
						recommend_line_title.setVisibility(View.VISIBLE);
						recommend_line1.setVisibility(View.VISIBLE);
					} else {
						if (!recommendFriendsArray.get(position - 1).bravilin_account
								.equals("")) {
							recommend_line_title.setVisibility(View.VISIBLE);
							recommend_line1.setVisibility(View.VISIBLE);
						} else {
							recommend_line_title.setVisibility(View.GONE);
							recommend_line1.setVisibility(View.GONE);
						}
					}
					bravilin_id.setVisibility(View.GONE);

					recommend.setText(context.getResources().getString(
							R.string.invitation));
					recommend
							.setBackgroundDrawable(context.getResources().getDrawable(
									R.drawable.sina_recommend_friend_corners_bg));
					recommend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds the invite text from the recommend description filled with
							// the current user's nick from USERINFO, prefixed by @nickname and the
							// recommend title. ShareManager posts it with the link, and status 200
							// decides between the success toast and the failure toast.
							String desc = String
									.format(getResources()
											.getString(
													R.string.bravilin_recommend_desc),
											HttpUtil.getInstance().USERINFO
													.get("nick"));
							final String content = "@" + nickname + " "
									+ getResources().getString(
											R.string.bravilin_recommend_title)
									+ "，" + desc;
							final String hyperlink = "http://app.example/";
							ShareManager.getInstance().inviteToSina(
									RecommendFriends2NextActivity.this,
									content, hyperlink,
									new ShareManager.ShareCallback() {

										@Override
										public void onComplete(
												SHARE_MEDIA platform, int eCode) {
											if (eCode == 200) {
												DialogUtils
														.showShortToast(
																RecommendFriends2NextActivity.this,
																"发送好友邀请成功");
											} else {
												DialogUtils
														.showShortToast(
																RecommendFriends2NextActivity.this,
																"发送好友邀请失败");
											}
										}
									});

						}
					});
				}

				final CircularImage auther_bg = (CircularImage) view
						.findViewById(R.id.avatar);

				// The tag is set before loading starts, so a callback for this URL can find this
				// view.
				auther_bg.setTag(avatar);
				// loadDrawable returns a cached drawable right away or null. When the image
				// arrives later, the callback looks the view up by its URL tag, so a view that no
				// longer carries that tag is left alone.
				Drawable cachedImage = asyncImageLoader.loadDrawable(context,
						avatar, new ImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) listview
										.findViewWithTag(imageUrl);
								Log.i("test",
										"Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
								if (imageViewByTag != null
										&& imageDrawable != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);

								}
							}
						});

				// The default face is shown until the download callback replaces it.
				if (cachedImage == null) {
					auther_bg
							.setImageResource(R.drawable.face);
				} else {
					auther_bg.setImageDrawable(cachedImage);
				}

				auther_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping an avatar opens GuestActivity for this row's account, except
						// when the account equals the current user's uid from USERINFO.
						if (!HttpUtil.getInstance().USERINFO.get("uid").equals(
								bravilin_account)) {
							Intent gintent = new Intent();
							gintent.setClass(
									RecommendFriends2NextActivity.this,
									GuestActivity.class);
							gintent.putExtra("attentionUid", bravilin_account);
							startActivity(gintent);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
						}
					}
				});
			}
			return view;
		}

		/**
		 * Clears the image in the visible child at index i, which is an index among the list's
		 * current child views and not an adapter position. A list of size 1 uses image_view, size
		 * 2 uses image_view1 and image_view2, and any other size does nothing. A view is cleared
		 * only if it holds a bitmap that has not been recycled.
		 */
		public void recycle(ArrayList<String> arrayList, int i) {
			int size = arrayList.size();
			View view = listview.getChildAt(i);
			if (size == 1 && view != null) {
				RoundAngleImageView imageview = (RoundAngleImageView) view
						.findViewById(R.id.image_view);
				if (imageview != null
						&& imageview.getDrawable() != null
						&& ((BitmapDrawable) imageview.getDrawable()).getBitmap() != null
						&& !((BitmapDrawable) imageview.getDrawable()).getBitmap()
								.isRecycled()) {
					imageview.setImageBitmap(null);
				}
			}
			if (size == 2 && view != null) {
				RoundAngleImageView imageview1 = (RoundAngleImageView) view
						.findViewById(R.id.image_view1);
				RoundAngleImageView imageview2 = (RoundAngleImageView) view
						.findViewById(R.id.image_view2);
				if (imageview1 != null
						&& imageview1.getDrawable() != null
						&& ((BitmapDrawable) imageview1.getDrawable()).getBitmap() != null
						&& !((BitmapDrawable) imageview1.getDrawable()).getBitmap()
								.isRecycled()) {
					imageview1.setImageBitmap(null);
				}
				if (imageview2 != null
						&& imageview2.getDrawable() != null
						&& ((BitmapDrawable) imageview2.getDrawable()).getBitmap() != null
						&& !((BitmapDrawable) imageview2.getDrawable()).getBitmap()
								.isRecycled()) {
					imageview2.setImageBitmap(null);
				}
			}
		}

	}

	/**
	 * When the activity is hosted inside a parent activity, the key goes to the parent. Otherwise
	 * every key is reported as handled without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}
}
