/*
 * Shows one gallery image in a fragment. newInstance hands in the image info and cache, and
 * onCreateView builds a GalleryLayout that starts loading the image and sizes its image view. The
 * URL, local path and position are written to the saved-state bundle and read back in onCreate.
 * When info carries a frame, its percentages are scaled against the current params, so
 * setLayoutParams must be called before the view is created for that size to apply. The destroy,
 * view-destroy and low-memory callbacks each cancel the layout's background work, remove its
 * children and drop the reference before calling the superclass.
 */
package com.selravik.catalogue.android.RPCSupport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.DGalleryAdapter;
import com.polites.android.RPCLayout;

public final class GalleryFragment extends Fragment {

	/**
	 * Image to show; set by newInstance, or rebuilt in onCreate from the saved bundle when it is
	 * missing.
	 */
	private DGalleryAdapter.ImgInfo info;
	/**
	 * Layout built in onCreateView; null before that and after any of the teardown callbacks.
	 */
	private GalleryLayout imgView = null;

	private final static String KEY_IMAGE_URL = "URL";
	private final static String KEY_IMAGE_PATH = "LOCAL";
	private final static String KEY_IMAGE_POSITION = "POSITION";
	private final static String KEY_IMAGE_QUALITY = "QUALITY";
	private GalleryCache gCache;

	/**
	 * Full-size default at offset 0,0. It is the fallback size for the image view and also the
	 * base that frame percentages are scaled against.
	 */
	RPCLayout.LayoutParams params = new RPCLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);

	@Override
	public void onDestroy() {
		try {
			if (imgView != null) {
				Logger.log("GalleryFragment : onDestroy");
				// The no-argument call also runs clearObjects, which nulls the layout's root and
				// image view, so the reference is dropped below.
				imgView.cancelPotentialWork();

				if (imgView.getChildCount() > 0)
					imgView.removeAllViews();

				imgView = null;
				Logger.logMemory("GalleryFragment");
			}

			Runtime.getRuntime().gc();
			System.gc();

		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		try {
			if (imgView != null) {
				Logger.log("GalleryFragment : onDestroyView");
				imgView.cancelPotentialWork();

				if (imgView.getChildCount() > 0)
					imgView.removeAllViews();

				// Because the reference is nulled here, the later onDestroy finds imgView null and
				// only gives the garbage-collection hint.
				imgView = null;
				Runtime.getRuntime().gc();
				System.gc();

				Logger.logMemory("GalleryFragment");
			}

		} catch (Exception e) {

		}
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		try {
			if (imgView != null) {
				Logger.log("GalleryFragment : onLowMemory");
				imgView.cancelPotentialWork();

				if (imgView.getChildCount() > 0)
					imgView.removeAllViews();

				imgView = null;
				Logger.logMemory("GalleryFragment");
			}

			Runtime.getRuntime().gc();
			System.gc();

		} catch (Exception e) {

		}
		super.onLowMemory();
	}

	/**
	 * Fields are set directly rather than through arguments, so a fragment recreated by the system
	 * starts without them; onCreate rebuilds info from the bundle, but gCache stays null.
	 */
	public static GalleryFragment newInstance(GalleryCache gCache,
			DGalleryAdapter.ImgInfo info) {
		final GalleryFragment f = new GalleryFragment();
		f.info = info;
		f.gCache = gCache;
		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {

			if (savedInstanceState.containsKey(KEY_IMAGE_URL)) {
				// A recreated fragment has no info yet. ImgInfo is a non-static inner class, so a
				// DGalleryAdapter instance is made just to build it.
				if (info == null) {
					DGalleryAdapter dgAdapter = new DGalleryAdapter();
					info = dgAdapter.new ImgInfo();
				}
					info.urlPath = savedInstanceState.getString(KEY_IMAGE_URL);

					if (savedInstanceState.containsKey(KEY_IMAGE_PATH))
						info.localPath = savedInstanceState
								.getString(KEY_IMAGE_PATH);

					if (savedInstanceState.containsKey(KEY_IMAGE_POSITION)) {
						info.position = savedInstanceState.getInt(KEY_IMAGE_POSITION);
					}
			}
		}

	}

	public void setLayoutParams(RPCLayout.LayoutParams p) {
		this.params = p;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		GalleryLayout gl = null;
		// info must be non-null here, coming from newInstance or from a bundle holding the URL
		// key; this log line sits outside the try.
		Logger.log("GalleryFragment onCreateView " + info.position + " , "
				+ info.quality);
		try {
			// Creating the layout starts the image load at once through setView. Any failure is
			// logged, and the method then returns null or a partly set up layout.
			gl = new GalleryLayout(getActivity(), getChildFragmentManager(),gCache);
			imgView = gl;
			gl.setView(info);

			// A hotspot frame gives a sub-rectangle of the layout; without one the image view
			// takes params as is.
			if (info.frame != null)
				gl.mImageView.setLayoutParams(getLayoutParams(info.frame));
			else
				gl.mImageView.setLayoutParams(params);

			Logger.log("Gallery Fragment Params :" + params.width + "    "
					+ params.height + "   " + params.x + "   " + params.y);
			gl.setTag(info);
			gl.setId(R.id.gallery_layout_id);
		} catch (Exception e) {
			Logger.error("Error in gallery Fragment : ", e);
		}

		return gl;
	}

	// Frame values are percentages of the current layout size
	private RPCLayout.LayoutParams getLayoutParams(Hotspots.Frame frame) {
		// Example: frame 25,50,50,20 over params 800x600 gives x 200, y 300, width 400, height
		// 120. With the default MATCH_PARENT value of -1, any percentage under 100 truncates to 0.
		int posX = (int) ((frame.x * params.width) / 100.0F);
		int posY = (int) ((frame.y * params.height) / 100.0F);

		int width = (int) ((frame.width * params.width) / 100.0F);
		int height = (int) ((frame.height * params.height) / 100.0F);

		Logger.log("GalleryFragment : Layout Params - "
				+ String.format("%s, %s, %s, %s", width, height, posX, posY));

		return new RPCLayout.LayoutParams(width, height, posX, posY);
	}

	/**
	 * Returns null before onCreateView and after any teardown callback.
	 */
	public View getCurrentView() {
		return this.imgView;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only these three fields are saved; quality and frame are not restored after recreation.
		outState.putString(KEY_IMAGE_URL, info.urlPath);
		outState.putString(KEY_IMAGE_PATH, info.localPath);
		outState.putInt(KEY_IMAGE_POSITION, info.position);
	}
}
