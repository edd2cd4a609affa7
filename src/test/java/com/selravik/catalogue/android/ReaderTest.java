package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.InfinitePagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.WebViewActivity;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.view.CataloguePager;
import com.ec.rpc.core.view.PagerFragment;
import com.ec.rpc.core.view.ZoomLayout;
import com.ec.rpc.net.NetworkChangeReceiver;
import com.ec.rpc.util.FileUtils;
import com.polites.android.GestureImageView;
import com.selravik.catalogue.android.extend.GalleryNormalActivity;
import com.selravik.catalogue.android.extend.GalleryWrapperActivity;
import com.selravik.catalogue.android.extend.VideoAndLinkActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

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

	/** Opens the reader on page 1, which holds the given hotspots, as the catalogue's hotspot data gives them. */
	private static FreeScrollView openWith(String hotspots) {
		FileUtils.writeFile(hotspots, FileManager.getHotspotDirPath(1), "hotspot.js");
		FileUtils.writeFile(hotspots, FileManager.getHotspotDirPath(1), "1.js");
		// Until the catalogue start lands here: offline while the reader loads the data above, online after.
		NetworkChangeReceiver.isNetConnected = false;
		FreeScrollView reader = Robolectric.buildActivity(FreeScrollView.class, new Intent(RuntimeEnvironment.getApplication(),
				FreeScrollView.class).putExtra("id", 1).putExtra("startCellId", 0)).setup().get();
		NetworkChangeReceiver.isNetConnected = true;
		return reader;
	}

	/** The reader's tap on the page's first hotspot, in the page's own pixels; the screen it opens. */
	private static Intent tapHotspot() {
		assertTrue(Await.until(() -> FreeScrollView.mViewPager.mCurrentView.getChildCount() > 0));
		GestureImageView page = FreeScrollView.mViewPager.mCurrentView;
		View hotspot = page.getChildAt(0);
		float x = page.getImageBounds().left + (hotspot.getLeft() + hotspot.getRight()) / 2f * page.getScale();
		float y = page.getImageBounds().top + (hotspot.getTop() + hotspot.getBottom()) / 2f * page.getScale();
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static final String PRODUCTS = "{all_data:[{id:11,cell_id:1,status:'final',type:'product',display_type:'popup',"
			+ "shape:'icon',content:'p1',frame:'5,5,10,10'},{id:12,cell_id:1,status:'final',type:'tray',frame:'0,0,0,0'}]}";

	@Test
	public void productHotspotOpensTheTray() {
		openWith(PRODUCTS);
		ProductTrayActivity tray = Robolectric.buildActivity(ProductTrayActivity.class, tapHotspot()).setup().get();
		assertTrue(shadowOf(tray.productTrayView).getLastLoadedUrl().contains("productlist_c15/11"));
	}

	@Test
	public void trayButtonShowsThePagesProducts() {
		// The page's two products, as the product count service gives them.
		FileUtils.writeFile("{results:[{cell_id:1,product_count:'2'}]}", FileManager.getHotspotDirPath(1), "productService.js");
		FreeScrollView reader = openWith(PRODUCTS);
		assertEquals(View.VISIBLE, FreeScrollView.footer.getVisibility());
		assertTrue(FreeScrollView.productTrayButton.getText().toString().endsWith("(2)"));
		FreeScrollView.productTrayButton.performClick();
		assertEquals(ProductTrayActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void videoHotspotPlaysItsVideo() {
		// The page's hotspots are shown when it has links; the video is one hotspot beside a link.
		openWith("{all_data:[{id:13,cell_id:1,status:'final',type:'video',shape:'icon',frame:'5,5,10,10',"
				+ "item:{url:'http://127.0.0.1:8765/v/sofa',ext:['.mp4']}},{id:16,cell_id:1,status:'final',type:'external',"
				+ "shape:'icon',frame:'5,60,10,10',url:'http://127.0.0.1:8765/x.html'}]}");
		VideoAndLinkActivity video = Robolectric.buildActivity(VideoAndLinkActivity.class, tapHotspot()).setup().get();
		Intent player = shadowOf(video).getNextStartedActivity();
		assertEquals("http://127.0.0.1:8765/v/sofa", player.getStringExtra("video_url"));
		assertEquals(".mp4", player.getStringExtra("videoExt"));
	}

	@Test
	public void linkHotspotOpensItsPage() {
		openWith("{all_data:[{id:16,cell_id:1,status:'final',type:'external',shape:'icon',frame:'5,5,10,10',"
				+ "url:'http://127.0.0.1:8765/sofas.html'}]}");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, tapHotspot()).setup().get();
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webExtended)).getLastLoadedUrl().startsWith("http://127.0.0.1:8765/sofas.html"));
	}

	@Test
	public void galleryHotspotOpensItsGallery() {
		// Gallery hotspot 14 shows a gallery button; its package, as downloaded and unpacked, holds three images.
		String images = "";
		for (String image : new String[] { "a", "b", "c" }) {
			images += (images.isEmpty() ? "" : ",") + "{asset_path:'http://127.0.0.1:8765/g/" + image + ".jpg'}";
		}
		FileUtils.writeFile("{type:'gallery',attrs:{mode:'horizontal',items:[" + images + "]}}",
				FileManager.getExtendedHotspotImagePath(1, 14, "8765/galleries/14/"), "config.js");
		openWith("{all_data:[{id:14,cell_id:1,status:'final',type:'extended',content_source:'package',display_type:'popup',"
				+ "shape:'icon',content:'',spreadid:'g14',frame:'5,50,40,40',url:'http://127.0.0.1:8765/galleries/14/'}]}");
		GalleryWrapperActivity wrapper = Robolectric.buildActivity(GalleryWrapperActivity.class, tapHotspot()).setup().get();
		// The wrapper downloads the gallery's images, then opens the gallery.
		assertTrue(Await.until(() -> shadowOf(wrapper).peekNextStartedActivity() != null));
		GalleryNormalActivity gallery = Robolectric.buildActivity(GalleryNormalActivity.class,
				shadowOf(wrapper).getNextStartedActivity()).setup().get();
		DirectionalViewPager pager = gallery.getWidgetPager();
		assertEquals(3, ((InfinitePagerAdapter) pager.getAdapter()).getRealCount());
	}

	/** The image of the page the reader shows, or null while none is loaded. */
	private static Drawable shownPage() {
		CataloguePager pages = FreeScrollView.mViewPager;
		ZoomLayout page = (ZoomLayout) ((PagerFragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem())).getCurrentView();
		return page == null ? null : page.getImageView().getDrawable();
	}
}
