/*
 * Fragment that shows one catalogue page. It builds a ZoomLayout from the PageInfo passed to
 * newInstance, and the layout starts loading that page's image. Later, onDestroyView, onDetach or
 * onDestroy cancels the layout's pending work, strips its children and drops the reference.
 * Whichever of them runs first does the cleanup, and the later ones find mImgView null and skip
 * it.
 */
package com.ec.rpc.core.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.R;

public final class PagerFragment extends Fragment {
	private static final String KEY_CONTENT = "PagerFragment";
	private static final String KEY_RES_ID = "PagerFragment";
	private CatalogueAdapter.PageInfo info;

	private ZoomLayout mImgView = null;

	/**
	 * info is set straight on the field and not stored in arguments. A fragment created any other
	 * way has a null info, so onCreateView throws inside its try and returns no view.
	 */
	public static PagerFragment newInstance(CatalogueAdapter.PageInfo aInfo) {
		PagerFragment fragment = new PagerFragment();
		fragment.info = aInfo;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saved) {
		ZoomLayout layout = null;

		try {
			Logger.log("Pager G : PagerFragment onCreateView " + info.position
					+ " , " + info.imageQuality);

			layout = new ZoomLayout(getActivity(), getChildFragmentManager());
			mImgView = layout;

			// Starts the background load of the page image described by info.
			layout.setView(info);

			layout.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			layout.setTag(info);
			layout.setId(R.id.layout_id);
		} catch (Exception e) {
			// Any failure during setup yields a null view, not a crash.
			layout = null;
		}

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Also reached after onDestroyView, in which case mImgView is usually already null and only
	 * the log line runs.
	 */
	@Override
	public void onDetach() {
		Logger.log("PagerFragment : onDetach");

		if (null != mImgView) {
			mImgView.cancelPotentialWork();
			mImgView = null;
		}

		super.onDetach();
	}

	/**
	 * Returns null once a teardown callback has run, or when view creation failed.
	 */
	public View getCurrentView() {
		return mImgView;
	}

	@Override
	public void onDestroy() {
		try {
			if (mImgView != null) {
				Logger.log("PagerFragment : onDestroy");

				mImgView.cancelPotentialWork();
				mImgView.removeAllViews();
				mImgView = null;
				Logger.logMemory("PagerFragment");
			}
			// Runs on every destroy, even when mImgView was already cleared.
			Runtime.getRuntime().gc();
			System.gc();
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		try {
			if (mImgView != null) {
				Logger.log("PagerFragment : onDestroyView");

				mImgView.cancelPotentialWork();
				mImgView.removeAllViews();
				mImgView = null;
				Runtime.getRuntime().gc();
				System.gc();
				Logger.logMemory("PagerFragment");
			}
		} catch (Exception ex) {
		}
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		try {

			Runtime.getRuntime().gc();
			System.gc();
		} catch (Exception e) {
		}
		super.onLowMemory();
	}
}
