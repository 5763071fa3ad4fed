/*
 * Lets the user pick one followed user and returns that user's uid and nick to the calling
 * activity. onCreate builds views and listeners, then requests the followed list; when the request
 * callback posts REQUEST_GET_DATA, handlerMessage converts the results to sortable members, orders
 * them by first letter and binds them to the list. Typing filters that list, the letter bar jumps
 * to a letter's first row, and the search button swaps the list for a search result fragment.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lz.social.data.FansAndAttention;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.fragment.home.SearchResultFragment;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.FocusHandler;
import com.bravilin.util.StringLetterUtils;
import com.bravilin.util.StringLetterUtils.PinyinComparator;
import com.bravilin.util.StringLetterUtils.SortGroupMember;
import com.bravilin.view.CircularImage;
import com.bravilin.view.GobackView;
import com.bravilin.view.LetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索回声页面
 * 
 */
public class SearchEchoActivity extends BaseActivity {
	/** 返回按钮 */
	private GobackView btn_back;

	/** 回声列表 */
	private ListView sortListView;

	/**
	 * Every text change refilters the list, and the search button reads its text for a full
	 * search.
	 */
	private EditText echo_edit;

	private LetterListView echo_letter_list;

	private Button btn_search;

	/** 关注的回声人列表 */
	private FocusEchoAdapter adapter;

	// 首字母集
	private List<SortGroupMember> memberGroupList;

	// 根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;

	/**
	 * Shared avatar options: the face drawable shows while loading, for empty URIs and on failure,
	 * and images are cached in memory and on disk and decoded as RGB_565.
	 */
	private DisplayImageOptions options;

	/**
	 * Message code that carries the finished FocusHandler from the request callback to
	 * handlerMessage.
	 */
	public static final int REQUEST_GET_DATA = 0x01;

	private ImageLoader imageLoader;

	private RelativeLayout search_result_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_echo);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.face)
				.showImageForEmptyUri(R.drawable.face)
				.showImageOnFail(R.drawable.face).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// 实例化拼音比较器
		pinyinComparator = new PinyinComparator();

		// Views must be found before listeners are attached; the data request goes last so its
		// result finds the list view ready.
		findViewById();
		setListener();
		getFocusData();
	}

	private void findViewById() {

		btn_back = (GobackView) findViewById(R.id.btn_echo_back);

		echo_edit = (EditText) findViewById(R.id.echo_edit);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		echo_letter_list = (LetterListView) findViewById(R.id.echo_list_letter);

		btn_search = (Button) findViewById(R.id.search);
		search_result_layout = (RelativeLayout) findViewById(R.id.search_result_list);

		echo_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void setListener() {
		// 返回关闭事件
		btn_back.setOnClickListener(clickListener);
		btn_search.setOnClickListener(clickListener);
		// 设置右侧触摸监听
		echo_letter_list.setOnTouchingLetterChangedListener(letterListener);

		sortListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The chosen member's uid and nick go back as result extras with
						// RESULT_OK, then the screen closes.
						SortGroupMember member = (SortGroupMember) adapter
								.getItem(position);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("uid", member.getUserid());
						bundle.putString("nick", member.getNick());
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}

	/**
	 * 显示搜索结果
	 * 
	 */
	private void showSearchResult(String searchText) {
		SearchResultFragment fragment = SearchResultFragment.getInstance(2, 2,
				searchText);
		FragmentManager fragManager = getSupportFragmentManager();
		FragmentTransaction fragTrans = fragManager.beginTransaction();
		// replace drops any earlier result fragment, so repeated searches show only the latest.
		fragTrans.replace(R.id.search_result_list, fragment);
		fragTrans.commit();
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 关闭页面
			case R.id.btn_echo_back:
				finish();
				break;
			case R.id.search:
				String searchStr = echo_edit.getText().toString();
				// An empty query does nothing; otherwise the list and letter bar hide and the
				// result panel appears.
				if (searchStr.length() > 0) {
					search_result_layout.setVisibility(View.VISIBLE);
					sortListView.setVisibility(View.GONE);
					echo_letter_list.setVisibility(View.GONE);
					showSearchResult(searchStr);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获得关注列表的人员
	 * 
	 */
	private void getFocusData() {
		FocusHandler handler = new FocusHandler();
		// The callback only posts a message, so list building runs in handlerMessage through the
		// activity's handler.
		handler.request(this, null, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_GET_DATA, handler));
			}
		}, 0, 0);
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_GET_DATA:
			FocusHandler handler = (FocusHandler) msg.obj;
			List<FansAndAttention> focusList = handler.getFocusListList();
			// memberGroupList becomes the master list; filterData works from it and does nothing
			// until it is set.
			memberGroupList = fillData(focusList);

			// 根据a-z进行排序源数据
			Collections.sort(memberGroupList, pinyinComparator);

			// The adapter is created together with the master list, so filterData can use it
			// whenever that list is set, and the letter listener checks it for null.
			adapter = new FocusEchoAdapter(memberGroupList);

			sortListView.setAdapter(adapter);
			break;
		}
	}

	private List<SortGroupMember> fillData(List<FansAndAttention> memberList) {
		List<SortGroupMember> memberModeList = new ArrayList<SortGroupMember>();
		for (FansAndAttention focusData : memberList) {
			SortGroupMember member = new SortGroupMember();
			// This first-letter string drives both sorting and the section headers.
			String pinyin = StringLetterUtils.getFirstLetter(focusData.nick);
			member.setUserid(focusData.userid);
			member.setNick(focusData.nick);
			member.setAvatar(focusData.avatar);
			member.setSortLetters(pinyin);
			memberModeList.add(member);
		}
		return memberModeList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 */
	private void filterData(String filterStr) {
		if (memberGroupList != null) {
			List<SortGroupMember> filterDateList = new ArrayList<SortGroupMember>();
			if (TextUtils.isEmpty(filterStr)) {
				// With an empty filter the master list itself is shown and sorted, so no copy is
				// made.
				filterDateList = memberGroupList;
			} else {
				filterDateList.clear();
				for (SortGroupMember sortModel : memberGroupList) {
					String nick = sortModel.getNick();
					// A member matches when its nick contains the filter or its first-letter
					// string starts with it; both checks are case-sensitive.
					if (nick.indexOf(filterStr.toString()) != -1
							|| StringLetterUtils.getFirstLetter(nick)
									.startsWith(filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}

			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}
	}

	/**
	 * 为ListView填充数据
	 * 
	 */
	class FocusEchoAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Replaced wholesale by updateListView; the adapter keeps the caller's list rather than a
		 * copy.
		 */
		private List<SortGroupMember> focusMemberList = null;
		private LayoutInflater inflater = LayoutInflater
				.from(SearchEchoActivity.this);

		public FocusEchoAdapter(List<SortGroupMember> list) {
			this.focusMemberList = list;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 */
		public void updateListView(List<SortGroupMember> list) {
			this.focusMemberList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.focusMemberList.size();
		}

		@Override
		public SortGroupMember getItem(int position) {
			return focusMemberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through a ViewHolder stored as the view's tag, so inflating and
			// view lookups happen once per row view.
			ViewHolder viewHolder = null;
			final SortGroupMember member = focusMemberList.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_echo_focus, null);
				viewHolder.focusFace = (CircularImage) convertView
						.findViewById(R.id.focus_face);
				viewHolder.focusName = (TextView) convertView
						.findViewById(R.id.focus_name);
				viewHolder.tvLetter = (TextView) convertView
						.findViewById(R.id.catalog);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// A header appears only on the first row of each letter group, which relies on the
				// list being sorted so that groups are contiguous.
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(member.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			// Each bind reloads the avatar, because a recycled view may still show another
			// member's image.
			imageLoader.displayImage(member.getAvatar(),
					viewHolder.focusFace, options);
			viewHolder.focusName.setText(member.getNick());

			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan for the first row whose uppercased first sort letter equals the section
			// code. Example: section 66 ('B') returns the index of the first member whose sort
			// letters start with B or b, or -1 if there is none.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = focusMemberList.get(i).getSortLetters();
				char firstStr = sortStr.toUpperCase().charAt(0);
				if (firstStr == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the raw first character as its char code, without uppercasing.
			return getItem(position).getSortLetters().charAt(0);
		}

		private class ViewHolder {
			CircularImage focusFace;
			TextView focusName;
			TextView tvLetter;
		}

	}

	/** 右侧触摸监听 */
	private LetterListView.OnTouchingLetterChangedListener letterListener = new LetterListView.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			if (adapter == null) {
				// Touches before the data arrives are ignored.
				return;
			}
			int position = adapter.getPositionForSection(s.charAt(0));
			// A letter with no members leaves the list where it is.
			if (position != -1) {
				sortListView.setSelection(position);
			}
		}
	};
}
