/*
 * Lets the user switch between a single-page tab and a multi-page tab, each backed by a fragment
 * that is created on first use and afterwards only hidden or shown. The intent extras "index" and
 * "showtype" pick the starting tab and decide whether the multi-page tab is hidden. A catalog
 * button opens SelectPageCatalogPopup. When the popup closes, a non-empty choice is remembered for
 * the current tab and passed to that tab's fragment, and it is offered as the preselected value
 * the next time the popup opens.
 */
package com.bravilin.ui.activity.magazine.dynamic;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.fragment.magazine.MultiPageFragment;
import com.bravilin.ui.fragment.magazine.SinglePageFragment;
import com.bravilin.ui.popup.SelectPageCatalogPopup;
import com.bravilin.util.MainUtils;
import com.bravilin.util.PageUtil;
import com.bravilin.util.StringUtils;

/**
 * 下一步选择页面模式的界面
 *
 */
public class PageModeSelectActivity extends BaseActivity {

	/**
	 * 同时显示单双页变化
	 */
	public static final int SHOW_BOTH = 1;
	/**
	 * 显示单页变化
	 */
	public static final int SHOW_SINGLE_ONLY = 2;

	/**
	 * Tab ids held in selectIndex; any value other than INDEX_SINGLE is treated as the multi-page
	 * tab.
	 */
	public static final int INDEX_SINGLE = 1;
	public static final int INDEX_MULTI = 2;

	/**
	 * Tracks whether the catalog popup is open, so the same button both opens and closes it.
	 */
	private boolean isShowPageCatalog = false;

	private SinglePageFragment singleFragment;
	private MultiPageFragment multiFragment;

	/**
	 * Catalog choice remembered per tab and handed to the popup as its preselected value; both
	 * start at "-1" until a choice is made.
	 */
	private String selectSingleCataValue = "-1";
	private String selectMultiCataValue = "-1";

	private int selectIndex = INDEX_SINGLE;
	private int showType;

	private ImageView m_back;
	private TextView m_text_back;
	private TextView m_single_page;
	private TextView m_multi_page;
	private View m_single_view;
	private View m_multi_view;
	private Button m_btn_pageCatalog;
	private SelectPageCatalogPopup pageCatalogPopup;

	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pagemode_select);

		res = getResources();

		getIntentData();
		initView();
		// After recreation the fragment manager already holds the fragments, so they are found
		// again by tag instead of being added a second time.
		if (savedInstanceState != null) {
			singleFragment = (SinglePageFragment) getSupportFragmentManager().findFragmentByTag("single");
			multiFragment = (MultiPageFragment) getSupportFragmentManager().findFragmentByTag("multi");
		}

		setTabSelection();
	}

	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		// When the intent has no extras, showType stays 0, which is not SHOW_SINGLE_ONLY, so the
		// multi-page tab is shown and the single fragment is created with false.
		if (bundle != null) {
			selectIndex = bundle.getInt("index",INDEX_SINGLE);
			showType = bundle.getInt("showtype",SHOW_BOTH);
		}
	}

	private void initView(){
		m_back = (ImageView)findViewById(R.id.back);
		m_text_back = (TextView)findViewById(R.id.text_back);
		m_single_page = (TextView)findViewById(R.id.btn_single_page);
		m_multi_page = (TextView)findViewById(R.id.btn_multi_page);
		m_single_view = (View)findViewById(R.id.view_single_page);
		m_multi_view = (View)findViewById(R.id.view_multi_page);
		m_btn_pageCatalog = (Button)findViewById(R.id.btn_page_catalog);

		m_back.setOnClickListener(clickListener);
		m_text_back.setOnClickListener(clickListener);
		m_single_page.setOnClickListener(clickListener);
		// In single-only mode the multi tab is made invisible and its listener is removed, so it
		// cannot be selected.
		if (showType == SHOW_SINGLE_ONLY) {
			m_multi_page.setVisibility(View.INVISIBLE);
			m_multi_view.setVisibility(View.INVISIBLE);
			m_multi_page.setOnClickListener(null);
		} else {
			m_multi_page.setOnClickListener(clickListener);
		}
		m_btn_pageCatalog.setOnClickListener(clickListener);
	}

	/**
	 * 选择多页或单页
	 */
	private void setTabSelection(){
		setTabSelectionView();

		// Every existing fragment is hidden first and the chosen one is then added or shown in the
		// same transaction, so only one is visible after commit.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// 将所有的Fragment都置为隐藏状态
		hideFragments(transaction);

		if (selectIndex == INDEX_SINGLE) {
			//单页
			m_btn_pageCatalog.setVisibility(View.VISIBLE);
			if (singleFragment == null) {
				// Created lazily under the tag "single", which onCreate uses to find it after
				// recreation; the flag is true only in single-only mode.
				singleFragment = SinglePageFragment.getInstance(showType == SHOW_SINGLE_ONLY);
				transaction.add(R.id.ll_pagemode_select, singleFragment, "single");
			} else {
				transaction.show(singleFragment);
			}
		} else {
			//多页
			m_btn_pageCatalog.setVisibility(View.GONE);
			if (multiFragment == null) {
				multiFragment = new MultiPageFragment();
				transaction.add(R.id.ll_pagemode_select, multiFragment, "multi");
			} else {
				transaction.show(multiFragment);
			}
		}
		transaction.commit();
	}

	/**
	 * 设置按钮样式
	 */
	private void setTabSelectionView(){
		// Both tabs are reset to unselected colours before the chosen one is highlighted, so
		// switching never leaves two tabs highlighted.
		clearSelection();
		setSelectionView();
	}

	private void clearSelection() {
		m_single_page.setTextColor(res.getColor(R.color.square_tab_unselected));
		m_multi_page.setTextColor(res.getColor(R.color.square_tab_unselected));
		m_single_view.setBackgroundColor(res.getColor(R.color.white));
		m_multi_view.setBackgroundColor(res.getColor(R.color.white));
	}

	private void setSelectionView() {
		if (selectIndex == INDEX_SINGLE) {
			m_single_page.setTextColor(res.getColor(R.color.square_tab_selected));
			m_single_view.setBackgroundColor(res.getColor(R.color.square_tab_selected));
		} else {
			m_multi_page.setTextColor(res.getColor(R.color.square_tab_selected));
			m_multi_view.setBackgroundColor(res.getColor(R.color.square_tab_selected));
		}
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * @param transaction
	 * 用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction){
		if (singleFragment != null) {
			transaction.hide(singleFragment);
		}
		if (multiFragment != null) {
			transaction.hide(multiFragment);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back:
			case R.id.text_back:
				finish();
				break;
				//页目录选择
			case R.id.btn_page_catalog:
				if (!isShowPageCatalog) {
					isShowPageCatalog = true;
					m_btn_pageCatalog.setBackgroundResource(R.drawable.btn_page_catalog_click);
					// Type 1 or 2 mirrors the current tab, so the popup offers that tab's catalog.
					int type = selectIndex == INDEX_SINGLE ? 1 : 2;
					String selectVal = selectIndex == INDEX_SINGLE ? selectSingleCataValue : selectMultiCataValue;
					pageCatalogPopup = new SelectPageCatalogPopup(PageModeSelectActivity.this, type, selectVal);
					// The popup spans MainUtils.wWidth and hangs below the button.
					pageCatalogPopup.setWidth(MainUtils.wWidth);
					pageCatalogPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					pageCatalogPopup.showAsDropDown(v);
					pageCatalogPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							isShowPageCatalog = false;
							m_btn_pageCatalog.setBackgroundResource(R.drawable.btn_page_catalog);
							// An empty choice leaves the remembered value and the fragment
							// untouched; a value is stored only when the current tab's fragment
							// exists.
							String selectValue = pageCatalogPopup.getSelectCatalog();
							if (!StringUtils.isEmpty(selectValue)) {
								if (selectIndex == INDEX_SINGLE) {
									if (singleFragment != null) {
										selectSingleCataValue = selectValue;
										singleFragment.setDataChangedByCatalog(selectValue);
									}
								} else {
									if (multiFragment != null) {
										selectMultiCataValue = selectValue;
										multiFragment.setDataChangedByCatalog(selectValue);
									}
								}
							}
						}
					});
				} else {
					// A second tap closes the popup, and dismissing it also runs the dismiss
					// listener, which applies any choice made.
					isShowPageCatalog = false;
					m_btn_pageCatalog.setBackgroundResource(R.drawable.btn_page_catalog);
					if (pageCatalogPopup != null && pageCatalogPopup.isShowing()) {
						pageCatalogPopup.dismiss();
					}
				}
				break;
				//单页
			case R.id.btn_single_page:
				selectIndex = INDEX_SINGLE;
				setTabSelection();
				// This check runs after setTabSelection has made the button visible for the single
				// tab, so the button stays only when PageUtil.singlecatItems has entries.
				if (PageUtil.singlecatItems.size() > 0) {
					m_btn_pageCatalog.setVisibility(View.VISIBLE);
				} else {
					m_btn_pageCatalog.setVisibility(View.GONE);
				}
				break;
				//多页
			case R.id.btn_multi_page:
				selectIndex = INDEX_MULTI;
				setTabSelection();
				// The multi-page tab never shows the catalog button.
				m_btn_pageCatalog.setVisibility(View.GONE);
				break;
			}
		}
	};
}
