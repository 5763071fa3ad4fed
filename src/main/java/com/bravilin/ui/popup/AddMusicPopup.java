/*
 * Shows a popup for choosing background music: a placeholder entry at index 0, tracks parsed from
 * a JSON catalog by initData, or a local mp3 path passed to localMusicSelected. currentItem links
 * the list, the URL field and the OK result; -1 means the field holds a custom path rather than a
 * list row. Previews run on one shared MediaPlayer. initPlayer creates it, the selected row's play
 * button pauses or resumes it, and mediaStop releases it whenever the selection changes or the
 * popup closes. On OK, complete hands the chosen url to the listener and then dismisses.
 */
package com.bravilin.ui.popup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.imageview.AppUtil;
import com.bravilin.R;
import com.lz.util.DialogUtils;
import com.bravilin.util.FileUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMusicPopup extends PopupWindow {
	private View conentView;
	private Activity context;
	private Button btn_cancel, btn_ok;
	private TextView txt_local;
	private ListView listView;
	private EditText edit_url;
	List<MusicItem> musicItems = new ArrayList<MusicItem>();
	private MyAdapter adapter;
	MediaPlayer mediaPlayer = null;
	boolean isPreparing = false;
	/**
	 * Index into musicItems of the highlighted row. -1 means no row is chosen and edit_url holds a
	 * custom value; 0 is the placeholder, whose url is empty.
	 */
	private int currentItem = -1;
	private MagazineMenuPopup.MyCompleteListener completeListener;
	/**
	 * musicUrl is the committed url that complete compares against; base is the prefix for
	 * relative catalog urls and is also passed back with list selections.
	 */
	String musicUrl = "", base = "";

	public AddMusicPopup(Activity context, String url) {
		super(context);
		this.context = context;

		if (url != null) {
			musicUrl = url;
		}
		inflateView();
	}

	protected void inflateView() {

		LayoutInflater inflater = LayoutInflater.from(context);
		conentView = inflater.inflate(R.layout.pop_magazine_add_music, null);
		setContentView(conentView);
		setBackgroundDrawable(new BitmapDrawable());

		setOutsideTouchable(false);
		setFocusable(true);

		initView();
	}

	private void initView() {
		btn_cancel = (Button) conentView
				.findViewById(R.id.magazine_addmusic_cancel);
		btn_ok = (Button) conentView.findViewById(R.id.magazine_addmusic_ok);
		edit_url = (EditText) conentView
				.findViewById(R.id.magazine_addmusic_edit);
		txt_local = (TextView) conentView
				.findViewById(R.id.magazine_addmusic_local);
		listView = (ListView) conentView
				.findViewById(R.id.magazine_addmusic_list);

		btn_cancel.setOnClickListener(clickListener);
		btn_ok.setOnClickListener(clickListener);
		txt_local.setOnClickListener(clickListener);

		// The placeholder must be the only entry before initData runs, because isLoadComplete
		// counts on a size of exactly 1 meaning nothing is loaded yet.
		MusicItem musicItem = new MusicItem();
		musicItem.name = "无音乐";
		musicItems.add(musicItem);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Expects "base" plus a "list" of groups, each with a classification "c" and an array "l" of
	 * tracks holding "n" and "u". A missing key throws to the caller, and tracks added before the
	 * failure stay in the list. Each call appends, so a second call duplicates the entries.
	 */
	public void initData(String jsonmsg) throws Exception {
		JSONObject object = new JSONObject(jsonmsg);
		base = object.getString("base");
		JSONArray groupArray = (JSONArray) object.get("list");
		for (int i = 0; i < groupArray.length(); i++) {
			JSONObject groupObj = (JSONObject) groupArray.get(i);
			String c = groupObj.getString("c");
			JSONArray musicArray = (JSONArray) groupObj.get("l");

			for (int j = 0; j < musicArray.length(); j++) {
				JSONObject musicObj = (JSONObject) musicArray.get(j);

				MusicItem musicItem = new MusicItem();
				musicItem.name = musicObj.getString("n");
				musicItem.url = musicObj.getString("u");
				musicItem.classify = c;
				musicItems.add(musicItem);
			}
		}

		adapter.notifyDataSetChanged();
	}

	public boolean isLoadComplete() {
		// With only the placeholder the size is 1 and this returns false; after a catalog of 3
		// tracks it is 4 and returns true. An empty catalog keeps it false.
		return (musicItems.size() != 1);
	}

	private void initPlayer(String url) throws Exception {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置播放的流式类型
		// A relative catalog url gets base prepended, so base "B" and url "a.mp3" give "Ba.mp3".
		if (!url.startsWith("http")) {
			url = base + url;
		}
		mediaPlayer.setDataSource(url);

		// Preparation is asynchronous. isPreparing stays true until onPrepared, and the play
		// button treats a tap during that window as a cancel.
		mediaPlayer.prepareAsync();
		isPreparing = true;
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The player is released here and the field is cleared so later calls
						// create a new one.
						mp.release();
						// The field is cleared only if it still points at this player, so a newer
						// player created in the meantime is kept.
						if (mediaPlayer == mp) {
							mediaPlayer = null;
						}
					}
				});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
					mp.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				isPreparing = false;
			}

		});

		mediaPlayer
				.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.d("error", "play error");
						// Returning false makes MediaPlayer also call the completion listener,
						// which releases the player after an error.
						return false;
					}
				});

	}

	public void localMusicSelected(Uri result) {
		String mPath = "";
		// Content URIs whose authority starts with "com" are turned into a path by dropping the
		// scheme and authority. Other content URIs are resolved through AppUtil, and any other
		// scheme uses the URI path directly.
		if (result.toString().startsWith("content")) {
			if (result.toString().startsWith("content://com")) {
				String[] seg = result.toString().split("/");
				for (int i = 3; i < seg.length; i++) {
					mPath += "/" + seg[i];
				}
			} else {
				mPath = AppUtil.getPath(context, result, "audio");
			}
		} else {
			mPath = result.getPath();
		}

		if (mPath.toLowerCase().endsWith(".mp3")) {
			long filesize = FileUtils.getFileSize(mPath);
			// The limit is 10485760 bytes. A 12582912-byte file is rejected with "12.0" shown as
			// its size in M.
			if (filesize > 10 * 1024 * 1024) {
				DialogUtils.showShortToast(context, "文件大小不能超过10M（当前"
						+ new DecimalFormat("0.0").format(filesize
								/ (1024.0 * 1024)) + "M)");
			} else {
				edit_url.setText(mPath);
			}
		} else {
			DialogUtils.showShortToast(context, context.getString(R.string.only_mp3_supported));
		}

		// Any preview stops, and currentItem becomes -1 so that complete reads the path from
		// edit_url instead of a list row.
		mediaStop();
		currentItem = -1;
		adapter.notifyDataSetChanged();
	}

	public void setMusicUrl() {
		// An empty url selects the placeholder. Otherwise the field shows the matching track's
		// name, or the raw url when no catalog entry matches.
		if (AppUtil.isStrEmpty(musicUrl)) {
			edit_url.setText("");
			currentItem = 0;
		} else {
			for (int i = 0; i < musicItems.size(); i++) {
				// If several entries share the url, the last one wins. With no match, currentItem
				// keeps whatever value it had before.
				if (musicItems.get(i).url.equals(musicUrl)) {
					currentItem = i;
					edit_url.setText(musicItems.get(i).name);
				}
			}
			if (currentItem == -1) {
				edit_url.setText(musicUrl);
			}
		}
	}

	private void complete() {
		Bundle data = new Bundle();
		if (completeListener != null) {
			// A list row reports its url together with base. Choosing the placeholder reports an
			// empty url.
			if (currentItem != -1) {
				MusicItem item = musicItems.get(currentItem);
				musicUrl = item.url;
				data.putString("base", base);
				data.putString("url", musicUrl);
				completeListener.onComplete(data);
			} else if (!musicUrl.equals(edit_url.getText().toString())) {
				musicUrl = edit_url.getText().toString();
				data.putString("url", musicUrl);
				completeListener.onComplete(data);
			}
		}
		dismiss();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.magazine_addmusic_cancel:
				dismiss();
				break;
			case R.id.magazine_addmusic_ok:
				complete();
				break;
			case R.id.magazine_addmusic_local:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("audio/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// The chooser result comes back to the hosting activity's onActivityResult under
				// request code 1001.
				context.startActivityForResult(
						Intent.createChooser(intent, "选择本地音乐"), 1001);
				break;
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// Tapping the row that is already selected is ignored, so its preview keeps playing.
			if (position == currentItem) {
				return;
			}
			MusicItem item = musicItems.get(position);
			// Playback stops before switching rows so one track's preview cannot continue under
			// another track's selection.
			mediaStop();

			if (position == 0) {
				edit_url.setText("");
			} else {
				edit_url.setText(item.name);
			}
			currentItem = position;
			adapter.notifyDataSetChanged();
		}
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return musicItems.size();
		}

		@Override
		public Object getItem(int position) {
			return musicItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.pop_magazine_add_music_item, null);
			}
			// Convert views are recycled, so the tag is reset to the current position on every
			// bind.
			convertView.setTag(position);

			final MusicItem item = musicItems.get(position);
			RelativeLayout rly_parent = (RelativeLayout) convertView
					.findViewById(R.id.magazine_addmusic_item_parent);
			TextView txt_name = (TextView) convertView
					.findViewById(R.id.magazine_addmusic_name);
			TextView txt_class = (TextView) convertView
					.findViewById(R.id.magazine_addmusic_classify);
			final ImageView img_play = (ImageView) convertView
					.findViewById(R.id.magazine_addmusic_play);

			// Only the selected row is highlighted and shows a play button, and never for the
			// placeholder. The icon shows pause while the shared player is playing and play
			// otherwise.
			if (position == currentItem) {
				rly_parent.setBackgroundResource(R.color.ex_music_press_bg);
				if (position != 0) {
					img_play.setVisibility(View.VISIBLE);
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						img_play.setImageResource(R.drawable.magazine_music_pause);
					} else {
						img_play.setImageResource(R.drawable.magazine_music_play);
					}
				} else {
					img_play.setVisibility(View.INVISIBLE);
				}

			} else {
				rly_parent.setBackground(new BitmapDrawable());
				img_play.setVisibility(View.INVISIBLE);
			}

			txt_name.setText(item.name);
			txt_class.setText(item.classify);
			img_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap during preparation cancels the preview; a tap while playing pauses;
					// otherwise the tap either creates a player for this item or resumes the
					// paused one.
					if (isPreparing) {
						img_play.setImageResource(R.drawable.magazine_music_play);
						mediaStop();
					} else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						img_play.setImageResource(R.drawable.magazine_music_play);
						try {
							// Pausing keeps the player, so the next tap resumes with start and
							// does not prepare the track again.
							mediaPlayer.pause();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						img_play.setImageResource(R.drawable.magazine_music_pause);
						try {
							if (mediaPlayer == null) {
								initPlayer(item.url);
							} else {
								mediaPlayer.start();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			return convertView;
		}
	}

	public void setCompleteListener(MagazineMenuPopup.MyCompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	class MusicItem {
		String name = "", url = "", classify = "";
	}

	/**
	 * The fields are reset after the try block, so the popup ends up with no player and not
	 * preparing even if stopping or releasing throws.
	 */
	private void mediaStop() {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isPreparing = false;
		mediaPlayer = null;
	}

	@Override
	public void dismiss() {
		mediaStop();
		super.dismiss();
	}

}
