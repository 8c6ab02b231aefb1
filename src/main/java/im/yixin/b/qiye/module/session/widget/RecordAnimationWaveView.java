/*
 * Shows recording volume as a row of rounded vertical bars, centred vertically. Each setVolume
 * call maps the volume to a bar height and pushes it to the front of the list on the UI thread, so
 * the newest sample is leftmost. onDraw draws as many bars as fit, shifted right by an offset that
 * grows with the sample count. Slots with no sample are drawn at the minimum height.
 */
package im.yixin.b.qiye.module.session.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class RecordAnimationWaveView extends View {


	public final static int MIN_BAR_HEIGHT = DensityUtils.dpToPx(5);
	static final int MAX_BAR_HEIGHT = DensityUtils.dpToPx(80);

	static final int BAR_WIDTH = DensityUtils.dpToPx(5);

	private Paint wavePaint = new Paint();
	/**
	 * This counts the setVolume calls and drives the horizontal drift in onDraw.
	 */
	private int animTick = 0;


	/**
	 * 波浪条列表
	 */
	private List<Integer> barHeights = new ArrayList<>();

	public RecordAnimationWaveView(Context context) {
		this(context, null);
	}

	public RecordAnimationWaveView(Context context,
								   AttributeSet attrs) {
		super(context, attrs);
		wavePaint.setColor(getResources().getColor(R.color.white));
	}

	public void setVolume(int volume) {
		addBar(volume);
	}





	private void addBar(int volume) {
		animTick++;

		final int maxVolume = 25000;
		// Volumes above 25000 are capped there, and negatives are not raised. For example, 12500
		// gives percent 0.5, so the height is MIN plus half of (MAX - MIN).
		volume = volume > maxVolume ? maxVolume : volume;
		float percent = volume / (float) maxVolume;

		final int barHeight = (int) (MIN_BAR_HEIGHT + (MAX_BAR_HEIGHT - MIN_BAR_HEIGHT) * percent);

		// The list change and redraw run through post on the view's UI thread, where onDraw reads
		// the list.
		post(new Runnable() {
			@Override
			public void run() {
				barHeights.add(0, barHeight);
				invalidate();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		final int gap = 15;
		// The gap is 15 raw pixels, not dp. For example, with BAR_WIDTH at 15 px and a 600 px
		// width, each slot is 30 px and 20 bars fit.
		int barCount = width / (BAR_WIDTH + gap);
		final int totalWidth = BAR_WIDTH + gap;
		// The offset moves one pixel per sample and wraps every slot width, from 0 to
		// totalWidth-1.
		final int position = (animTick * 1) % totalWidth;

		for (int i = 0; i < barCount; i++) {
			int barHeight = MIN_BAR_HEIGHT;

			if (barHeights.size() > i) {
				barHeight = barHeights.get(i);
			}

			// Each bar is centred vertically in the view.
			int top = (height - barHeight) / 2;

			RectF rect = new RectF(position + (BAR_WIDTH + gap) * i, top, position + (BAR_WIDTH + gap) * i + BAR_WIDTH, top + barHeight);
			canvas.drawRoundRect(rect, BAR_WIDTH / 2, BAR_WIDTH / 2, wavePaint);
		}

	}

}
