package com.elvoro.comboseekbar;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The cue point bar of the seamless galleries: cues spread over the bar, a drag snaps to the
 * nearest cue, and the bar measures and draws with its cue track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CuePointSeekBarTest {

	private CuePointSeekBar bar(Integer... itemsPerCue) {
		CuePointSeekBar bar = new CuePointSeekBar(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		bar.setMax(100);
		bar.setAdapter(Arrays.asList(itemsPerCue));
		return bar;
	}

	@Test
	public void dragSnapsToTheNearestCue() {
		CuePointSeekBar bar = bar(2, 2, 2);
		bar.setProgressChangedByUser(true);
		// cues at 0, 50 and 100
		assertEquals(50, bar.getAbsProgress(40));
		assertEquals(100, bar.getAbsProgress(120));
		assertEquals(1, bar.getCueId(50));
		assertEquals(7, bar.getCueId(49, 7));
	}

	@Test
	public void itemsOfALaterCueShareItsInterval() {
		CuePointSeekBar bar = bar(1, 2);
		// cue 1 spans 0..100 with two items: 50 and 100; the item of cue 0 stays at 0
		assertEquals(Integer.valueOf(0), bar.getProgressByImgMap().get(0));
		assertEquals(Integer.valueOf(50), bar.getProgressByImgMap().get(1));
		assertEquals(Integer.valueOf(100), bar.getProgressByImgMap().get(2));
	}

	@Test
	public void aSingleCueTakesItsItems() {
		CuePointSeekBar bar = bar(3);
		// the items of cue 0 stay at 0
		assertEquals(1, bar.getCueCount());
		assertEquals(3, bar.getProgressByImgMap().size());
		assertEquals(Integer.valueOf(0), bar.getProgressByImgMap().get(2));
	}

	@Test
	public void barDrawsDuringADragBeforeItsProgressWasSet() {
		CuePointSeekBar bar = bar(1, 1, 1);
		bar.setProgressChangedByUser(true);
		bar.layout(0, 0, 400, 40);
		bar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 40, android.graphics.Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void barMeasuresAndDrawsItsCues() {
		CuePointSeekBar bar = bar(1, 1, 1, 1);
		bar.setProgress(0);
		bar.setSelection(2);
		bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bar.layout(0, 0, 400, bar.getMeasuredHeight());
		bar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400,
				Math.max(1, bar.getMeasuredHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
		assertEquals(4, bar.getCueCount());
		assertEquals(true, bar.getMeasuredHeight() > 0);
	}
}
