/*
 * Contract for an object that accepts a drag controller, permits drags and hears drop results.
 */
package room;

import android.view.View;

public interface DragSource {
	void setDragController(DragController dragger);
	
	void onDropCompleted (View target, boolean success);
	
	boolean allowDrag();
}
