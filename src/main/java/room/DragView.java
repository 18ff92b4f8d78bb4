package room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The image of a view under drag, drawn at the finger's place in the drag layer while the view
 * itself is hidden.
 */
public class DragView extends View {

	/** Screen pixels per unit of the room plan: forms keep unscaled sizes and positions. */
	public static float SCALE = 0.5f;
	/** Zoom of the layout around the drag layer; a finger move of n pixels is n / MATRIX_ZOOM in the layer. */
	public static float MATRIX_ZOOM = 1;

	/**
	 * The view measures and draws exactly this bitmap, so it must not be null.
	 */
	private final Bitmap bitmap;

	public DragView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes the bitmap's size whatever the parent offers, so the image is neither
		// stretched nor cut.
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
}
