package com.selravik.catalogue.android;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.view.CataloguePager;
import com.ec.rpc.core.view.PagerFragment;
import com.ec.rpc.core.view.ZoomLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The reader (FreeScrollView) over an open catalogue: its pages and their hotspots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ReaderTest {

	@Before
	public void catalogueOpen() throws Exception {
		ScreensOpenTest.openCatalogue();
		JsonToDB sources = new JsonToDB("CellSource", "id");
		for (int cell = 1; cell <= 2; cell++) {
			JSONObject source = new JSONObject("{id:" + cell + ",cell_id:" + cell + ",frame:'0,0,100,100',h_align:'center',url:'images/" + cell + "'}");
			sources.createTable(source);
			sources.save(source);
			File image = new File(FileManager.getImageStoragePath(1, "images/" + cell, "medium.jpg"));
			image.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(image);
			Bitmap.createBitmap(200 * cell, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		FreeScrollView.pager = new com.ec.rpc.controller.Pager(1);
	}

	@Test
	public void turnsPagesWithImages() {
		FreeScrollView reader = Robolectric.buildActivity(FreeScrollView.class, new Intent(RuntimeEnvironment.getApplication(),
				FreeScrollView.class).putExtra("id", 1).putExtra("startCellId", 0)).setup().get();
		assertTrue(Await.until(() -> shownPage() != null));
		reader.findViewById(R.id.pager_right_arrow).performClick();
		assertTrue(Await.until(() -> FreeScrollView.mViewPager.getCurrentItem() == 1 && shownPage() != null));
	}

	/** The image of the page the reader shows, or null while none is loaded. */
	private static Drawable shownPage() {
		CataloguePager pages = FreeScrollView.mViewPager;
		ZoomLayout page = (ZoomLayout) ((PagerFragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem())).getCurrentView();
		return page == null ? null : page.getImageView().getDrawable();
	}
}
