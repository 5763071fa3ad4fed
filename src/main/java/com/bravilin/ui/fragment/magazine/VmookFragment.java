/*
 * Lets the user start one of the two magazine editors and shows whether an event has been joined.
 * The view is inflated once and kept, so each later onCreateView hands back the same tree with its
 * listeners already set. The event hint is checked again on every resume and every time the tab is
 * unhidden, by reading the shared EZApplication.aid. Each button opens its picker with a
 * right-to-left slide.
 */
package com.bravilin.ui.fragment.magazine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lz.EZApplication;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.PictureSelectActivity;
import com.bravilin.ui.activity.magazine.dynamic.PageModeSelectActivity;

/**
 * 创作（底部第3个标签）
 * <p>
 * The ways into the two editors: a classic magazine is made from 2 to 30 picked photos
 * (PictureSelectActivity, from 10, then WebpageEditActivity); a dynamic one from single- or
 * multi-page templates (PageModeSelectActivity with both tabs). An event's "join" leaves its id in
 * EZApplication.aid and opens this tab; the id stays there until the share screen attaches it to
 * the published magazine, and the tab says so meanwhile.
 */
public class VmookFragment extends BaseFragment {

	private Activity mActivity;
	private View mView;
	private View m_event_hint;

	public VmookFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment that is shown again after its view was dropped gets the same view back, so
		// the layout is inflated and wired only the first time.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_vmook, null);
			m_event_hint = mView.findViewById(R.id.vmook_event_hint);
			mView.findViewById(R.id.vmook_classic).setOnClickListener(clickListener);
			mView.findViewById(R.id.vmook_dynamic).setOnClickListener(clickListener);
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		showEventHint();
	}

	/**
	 * MainActivity shows and hides its tabs, so this is where the tab notices a newly joined
	 * event.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showEventHint();
		}
	}

	private void showEventHint() {
		// m_event_hint exists only after onCreateView, so the check is skipped if the tab changes
		// visibility before its view is made.
		if (m_event_hint != null) {
			m_event_hint.setVisibility(EZApplication.aid != null ? View.VISIBLE : View.GONE);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 经典杂志：选择照片
			case R.id.vmook_classic: {
				Intent intent = new Intent(mActivity, PictureSelectActivity.class);
				Bundle bundle = new Bundle();
				// PictureSelectActivity reads these keys; here the classic editor asks for at
				// least 2 and at most 30 photos.
				bundle.putInt("from", 10);
				bundle.putInt("min_counts", 2);
				bundle.putInt("max_counts", 30);
				intent.putExtras(bundle);
				startActivity(intent);
				// The transition has to be set right after startActivity, or it does not apply to
				// that launch.
				mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
			// 模板杂志：选择单页或多页
			case R.id.vmook_dynamic: {
				Intent intent = new Intent(mActivity, PageModeSelectActivity.class);
				Bundle bundle = new Bundle();
				// SHOW_BOTH lets the picker offer both the single-page and the multi-page
				// templates.
				bundle.putInt("showtype", PageModeSelectActivity.SHOW_BOTH);
				intent.putExtras(bundle);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
			}
		}
	};
}
