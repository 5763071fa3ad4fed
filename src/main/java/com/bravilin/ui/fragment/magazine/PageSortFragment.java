/*
 * Shows the pages of the magazine being edited as thumbnails in a PageSortLayout. On the first
 * onCreateView it reads each page from the host MagazineEditActivity and turns it into a map with
 * "image" (thumbnail) and "index" keys. It hands that list to a PageSortAdapter. Later calls reuse
 * the view, so the list is not rebuilt when pages change.
 */
package com.bravilin.ui.fragment.magazine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.data.vo.Page;
import com.bravilin.ui.activity.magazine.dynamic.MagazineEditActivity;
import com.bravilin.ui.adapter.magazine.PageSortAdapter;
import com.bravilin.view.PageSortLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageSortFragment extends BaseFragment{

	private MagazineEditActivity activity;
	private PageSortLayout pageLayout;
	private PageSortAdapter adapter;
	private View mView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MagazineEditActivity; any other activity makes this cast throw.
		this.activity = (MagazineEditActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.magazine_pagesort, null);
			
			pageLayout = (PageSortLayout) mView.findViewById(R.id.pageLayout);
			
			adapter = new PageSortAdapter(getActivity());
			
			List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
			// Each element of getPages() is cast to Page, so the list must hold only Page objects.
			for (int i = 0; i < activity.getMagazine().getPages().size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("image", ((Page) activity.getMagazine().getPages().get(i)).getThumbnail());
				map.put("index", ((Page) activity.getMagazine().getPages().get(i)).getIndex());
				dataList.add(map);
			}
			adapter.setListData(dataList);
			pageLayout.setAdapter(adapter);
		}
		
		return mView;
	}
}
