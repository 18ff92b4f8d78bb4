package room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import room.components.FormView;

/**
 * Moves a view of the drag layer with the finger: startDrag shows its image in place of it, the
 * layer hands the touch events on, and on release the view is dropped where its image stands.
 */
public class DragController {

	public static final int DRAG_ACTION_MOVE = 0;

	public interface DragListener {
		void onDragStart(DragSource source, FormView info, int dragAction);

		void onDragEnd(FormView info, int x, int y);
	}

	private final Context context;
	private final ArrayList<DragLayer> dropTargets = new ArrayList<>();
	private DragListener listener;
	private float downRawX, downRawY;
	private boolean dragging;
	private View draggedView;
	private DragSource dragSource;
	private FormView dragInfo;
	private DragView dragView;
	private DragLayer dragLayer;
	private int startLeft, startTop, left, top;

	public DragController(Context context) {
		this.context = context;
	}

	public void setDragListener(DragListener listener) {
		this.listener = listener;
	}

	public void addDropTarget(DragLayer target) {
		dropTargets.add(target);
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * Starts dragging v from where the last touch went down; v must be a child of a drag layer
	 * that hands its touch events to this controller.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		// The image is added to the parent, so the parent must be a DragLayer. A view with zero
		// width or height cannot give a bitmap.
		if (!source.allowDrag() || !(v.getParent() instanceof DragLayer) || v.getWidth() == 0 || v.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		dragLayer = (DragLayer) v.getParent();
		draggedView = v;
		dragSource = source;
		// dragInfo must be a FormView, or this throws ClassCastException.
		this.dragInfo = (FormView) dragInfo;
		// The start position is kept so a cancel can put the image back.
		startLeft = left = v.getLeft();
		startTop = top = v.getTop();
		dragView = new DragView(context, bitmap);
		dragLayer.addView(dragView, new MyAbsoluteLayout.LayoutParams(v.getWidth(), v.getHeight(), left, top));
		// INVISIBLE keeps the view's space in the layout while its image moves.
		v.setVisibility(View.INVISIBLE);
		dragging = true;
		if (listener != null) {
			listener.onDragStart(source, this.dragInfo, dragAction);
		}
	}

	/** Sees every event of the drag layer first; once a drag runs, the layer keeps the events. */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// startDrag measures movement from the last down position seen here.
			downRawX = ev.getRawX();
			downRawY = ev.getRawY();
		}
		return dragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveTo(ev);
				break;
			case MotionEvent.ACTION_UP:
				// The image moves to the release point first, so the drop uses it.
				moveTo(ev);
				drop();
				break;
			case MotionEvent.ACTION_CANCEL:
				// Cancel restores the start position, and onDragEnd is not called.
				left = startLeft;
				top = startTop;
				endDrag();
				dragSource.onDropCompleted(null, false);
				break;
		}
		return true;
	}

	private void moveTo(MotionEvent ev) {
		// Screen deltas are divided by the zoom into layer units and clamped at 0. For example,
		// with a zoom of 2, a move of 100px gives 50.
		left = Math.max(0, startLeft + (int) ((ev.getRawX() - downRawX) / DragView.MATRIX_ZOOM));
		top = Math.max(0, startTop + (int) ((ev.getRawY() - downRawY) / DragView.MATRIX_ZOOM));
		dragView.setLayoutParams(new MyAbsoluteLayout.LayoutParams(draggedView.getWidth(), draggedView.getHeight(), left, top));
	}

	private void drop() {
		// Only the view's own layer can take the drop, and only once it has been added as a drop
		// target.
		DragLayer target = dropTargets.contains(dragLayer) ? dragLayer : null;
		if (target != null) {
			target.onDrop(dragInfo, left, top);
		}
		// The image is removed and the view shown again before the source hears of the drop.
		endDrag();
		dragSource.onDropCompleted(target, target != null);
		if (listener != null) {
			listener.onDragEnd(dragInfo, left, top);
		}
	}

	private void endDrag() {
		dragging = false;
		dragLayer.removeView(dragView);
		dragView = null;
		draggedView.setVisibility(View.VISIBLE);
	}
}
