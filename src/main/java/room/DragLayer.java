package room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import room.components.FormView;

/**
 * The room plan's surface: holds the forms at their places, hands its touch events to the drag
 * controller and takes the forms dropped on it.
 */
public class DragLayer extends MyAbsoluteLayout implements DragSource {

	private DragController dragController;

	public DragLayer(Context context) {
		super(context);
	}

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setDragController(DragController dragger) {
		dragController = dragger;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without a controller the layer neither intercepts nor consumes touches, so they pass on
		// as in a plain layout.
		return dragController != null && dragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return dragController != null && dragController.onTouchEvent(ev);
	}

	@Override
	public boolean allowDrag() {
		return true;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
	}

	/** left and top are the dropped form's new place in this layer, in screen pixels. */
	public void onDrop(FormView form, int left, int top) {
		// Screen pixels go back to plan units by dividing by SCALE: at 0.5 a drop at left 100
		// stores 200. The cast truncates any fraction.
		form.setLeftPosition((int) (left / DragView.SCALE));
		form.setTopPosition((int) (top / DragView.SCALE));
		updateViewPosition(form);
	}

	/** Places the form where its plan position says, keeping its size. */
	public void updateViewPosition(FormView element) {
		// The form's params must be this layout's LayoutParams, or the cast throws.
		MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) element.getLayoutParams();
		// Width and height stay as they were; only x and y are taken from the form's stored
		// position.
		element.setLayoutParams(new MyAbsoluteLayout.LayoutParams(lp.width, lp.height, element.getLeftPosition(), element.getTopPosition()));
	}
}
