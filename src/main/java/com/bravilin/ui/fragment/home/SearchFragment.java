/*
 * Drives a search screen made of a text field, radio tabs that pick a category (works, authors,
 * tags or activities), a prompt row that repeats the typed text, and a child container for
 * results. Typing or switching tabs refreshes the prompt and posts HIDE_RESULT, which removes any
 * shown result. Tapping the prompt closes the keyboard and posts SHOW_RESULT, which builds a new
 * SearchResultFragment from the current tabIndex and input text. Showing and hiding results happen
 * only in handlerMessage, not inside the listeners. The return control hands back to the fragment
 * given to getInstance.
 */
package com.bravilin.ui.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.ui.fragment.dynamic.DynamicFragment;

public class SearchFragment extends BaseFragment{
	
	/**
	 * SearchResultFragment switches on these same constants as its search type, so values here
	 * decide which list and adapter it uses.
	 */
	public static final int INDEX_WORK = 1;
	public static final int INDEX_AUTHOR = 2;
	public static final int INDEX_TAG = 3;
	public static final int INDEX_ACTIVITY = 4;
	
	/**
	 * Message codes handled in handlerMessage.
	 */
	private static final int SHOW_RESULT = 1;
	private static final int HIDE_RESULT = 2;
	
	/**
	 * Defaults to works, so the prompt wording and result type are for works until another tab is
	 * checked.
	 */
	private int tabIndex = INDEX_WORK;
	private Activity mActivity;
	private View mView;
	/**
	 * Overwritten by each getInstance call.
	 */
	private static SearchFragment instance;
	private EditText m_input;
	private TextView m_return,m_clear_input,m_detail;
	private RadioGroup m_searchtype;
	private LinearLayout m_detail_layout;
	private RelativeLayout search_result_list;
	private FragmentManager fManager;
	private SearchResultFragment resultFragment;
	/**
	 * The screen to return to; doCancelBack acts only when it is a HomeFragment or
	 * DynamicFragment, and does nothing for any other type or null.
	 */
	private BaseFragment sFragment;
	
	
	/**
	 * Builds a new fragment on every call; the caller is kept only in a field, not in an arguments
	 * Bundle.
	 */
	public static SearchFragment getInstance(BaseFragment fragment){
		instance = new SearchFragment();
		instance.sFragment = fragment;
		return instance;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// A child manager keeps the result fragment inside this fragment's own search_result_list
		// container.
		this.fManager = getChildFragmentManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are inflated and looked up only on the first call; later calls return the same
		// mView.
		if(mView == null){
			mView = inflater.inflate(R.layout.new_square_search_view, container, false);
			m_return = (TextView) mView.findViewById(R.id.search_return);
			m_clear_input = (TextView) mView.findViewById(R.id.clear_input);
			m_detail = (TextView) mView.findViewById(R.id.search_detail);
			m_input = (EditText) mView.findViewById(R.id.search_input);
			m_searchtype = (RadioGroup) mView.findViewById(R.id.search_radiogroup);
			m_detail_layout = (LinearLayout) mView.findViewById(R.id.search_detail_layout);
			search_result_list = (RelativeLayout)mView.findViewById(R.id.search_result_list);
		}
		setListener();
		return mView;
	}
	
	private void setListener() {
		m_return.setOnClickListener(clickListener);
		m_clear_input.setOnClickListener(clickListener);
		m_detail.setOnClickListener(clickListener);
		m_searchtype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.search_works:
					tabIndex = INDEX_WORK;
					m_input.setHint(R.string.search_works);
					if(m_input.length()>0){
						m_detail.setText("搜索“" + m_input.getText().toString() +"”相关作品");
						m_detail_layout.setVisibility(View.VISIBLE);
						getHandler().sendEmptyMessage(HIDE_RESULT);
					}
					break;
				case R.id.search_author:
					tabIndex = INDEX_AUTHOR;
					m_input.setHint(R.string.search_author);
					if(m_input.length()>0){
						m_detail.setText("搜索“"+m_input.getText().toString()+"”相关作者");
						m_detail_layout.setVisibility(View.VISIBLE);
						getHandler().sendEmptyMessage(HIDE_RESULT);
					}
					break;
				case R.id.search_tag:
					tabIndex = INDEX_TAG;
					m_input.setHint(R.string.search_tag);
					if(m_input.length()>0){
						m_detail.setText("搜索“"+m_input.getText().toString()+"”相关标签");
						m_detail_layout.setVisibility(View.VISIBLE);
						getHandler().sendEmptyMessage(HIDE_RESULT);
					}
					break;
				case R.id.search_activity:
					tabIndex = INDEX_ACTIVITY;
					m_input.setHint(R.string.search_activity);
					if(m_input.length()>0){
						m_detail.setText("搜索“"+m_input.getText().toString()+"”相关活动");
						m_detail_layout.setVisibility(View.VISIBLE);
						getHandler().sendEmptyMessage(HIDE_RESULT);
					}
					break;

				default:
					break;
				}
			}});
		m_input.addTextChangedListener(new TextWatcher() {
			// Runs on every edit. Any shown result is dropped first because it no longer matches
			// the text. Empty text hides the prompt; otherwise the wording follows tabIndex, e.g.
			// typing "cat" on the author tab gives the author prompt containing cat.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getHandler().sendEmptyMessage(HIDE_RESULT);
				if (s.length() == 0) {
					m_detail_layout.setVisibility(View.GONE);
				} else {
					m_detail_layout.setVisibility(View.VISIBLE);
					switch (tabIndex) {
					case INDEX_WORK:
						m_detail.setText("搜索“" + s + "”相关作品");
						break;
					case INDEX_AUTHOR:
						m_detail.setText("搜索“" + s + "”相关作者");
						break;
					case INDEX_TAG:
						m_detail.setText("搜索“" + s + "”相关标签");
						break;
					case INDEX_ACTIVITY:
						m_detail.setText("搜索“" + s + "”相关活动");
						break;
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_return:
				doCancelBack();
				break;
			case R.id.clear_input:
				// setText also fires the TextWatcher above, which posts HIDE_RESULT and hides the
				// prompt for the now empty text.
				m_input.setText("");
				m_detail_layout.setVisibility(View.GONE);
				getHandler().sendEmptyMessage(HIDE_RESULT);
				break;
			case R.id.search_detail:
				// Runs the search: keyboard down, prompt hidden, then results shown via
				// SHOW_RESULT.
				closeSoftInputSystem();
				//当执行搜索的时候，说明之前的搜索不需要再有
				m_detail_layout.setVisibility(View.GONE);
				//显示搜索的结果
				getHandler().sendEmptyMessage(SHOW_RESULT);
				break;
			}
		}
	};
	
	/**
	 * Every call makes a new result fragment from the current tab and text and replaces whatever
	 * the container holds, so a second search never stacks on the first.
	 */
	private void showSearchResult(){
		search_result_list.setVisibility(View.VISIBLE);
		FragmentTransaction ft = fManager.beginTransaction();
		resultFragment = SearchResultFragment.getInstance(tabIndex,SearchResultFragment.HOME_SEARCH,m_input.getText().toString());
		ft.replace(R.id.search_result_list, resultFragment);
		ft.commit();
	}
	
	private void hideSearchResult(){
		// Skips when no result is shown or it is already being removed. Clearing resultFragment
		// afterwards makes the HIDE_RESULT posted on each keystroke a no-op until the next search.
		if (resultFragment != null && !resultFragment.isRemoving()) {
			FragmentTransaction ft = fManager.beginTransaction();
			ft.remove(resultFragment);
			ft.commitAllowingStateLoss();
			resultFragment = null;
			search_result_list.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 退回之前界面，并判断之前界面
	 */
	private void doCancelBack() {
		closeSoftInputSystem();
		if(sFragment instanceof HomeFragment){
			HomeFragment homeFragment = (HomeFragment)sFragment;
			// tabIndex is set to the last tab before setTabSelection is called with it.
			homeFragment.tabIndex = homeFragment.lastTabIndex;
			homeFragment.setTabSelection(homeFragment.lastTabIndex);
		}else if(sFragment instanceof DynamicFragment){
			DynamicFragment dynamicFragment = (DynamicFragment)sFragment;
			dynamicFragment.moveToLast();
		}
	}
	
	/**
	 * 关闭键盘事件
	 */
	private void closeSoftInputSystem(){
		// Needs mActivity from onAttach; the null check skips the call before the views exist.
		if(m_input != null){
			InputMethodManager inputmanger = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(m_input.getWindowToken(), 0);
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		// Dispatches the two codes this class posts through getHandler(); other codes are ignored.
		switch (msg.what) {
		case SHOW_RESULT:
			showSearchResult();
			break;
		case HIDE_RESULT:
			hideSearchResult();
			break;
		}
	}

}
