/*
 * Builds and caches every room-item bitmap once, as a process-wide single instance. Each image
 * identifier is decoded twice: once as is and once turned 90 degrees by the shared matrix.
 * getBitmap then hands out the cached upright or rotated copy for an identifier, and returns null
 * for any identifier it does not list.
 */
package room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class DrawableContainer {

	public static final String IDENTIFIER_table_2 = "drawable/table_2";
	public static final String IDENTIFIER_table_4 = "drawable/table_4";
	public static final String IDENTIFIER_table_8 = "drawable/table_8";
	public static final String IDENTIFIER_room_item_chair = "drawable/room_item_chair";
	public static final String IDENTIFIER_item_room_bartable = "drawable/item_room_bartable";
	public static final String IDENTIFIER_room_item_transat1 = "drawable/room_item_transat1";
	public static final String TAG = "DrawableContainer";
	
	public Bitmap table_2, table_2R;
	public Bitmap table_4, table_4R;
	public Bitmap table_8, table_8R;
	public Bitmap room_item_chair, room_item_chairR;
	public Bitmap item_room_bartable, item_room_bartableR;
	public Bitmap room_item_transat1, room_item_transat1R;
	
	protected static DrawableContainer mInstance = null;

	public Context ctx;
	
	public Matrix matrix;

	/**
	 * Builds the instance lazily on first call, from the application context so the cache holds no
	 * reference to the caller's own context; later calls ignore the argument.
	 */
	public static DrawableContainer getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DrawableContainer(context.getApplicationContext());
		}
		return mInstance ;
	}

	/**
	 * All twelve bitmaps are decoded here, so the first getInstance call pays the full loading
	 * cost and later lookups only read fields.
	 */
	private DrawableContainer(Context context) {
		this.ctx = context;
		// the rotation matrix must exist before the rotated bitmaps are built
		matrix = new Matrix();
		matrix.postRotate(90);
		table_2 = getDrawable(IDENTIFIER_table_2, false);
		table_2R = getDrawable(IDENTIFIER_table_2, true);
		table_4 = getDrawable(IDENTIFIER_table_4, false);
		table_4R = getDrawable(IDENTIFIER_table_4, true);
		table_8 = getDrawable(IDENTIFIER_table_8, false);
		table_8R = getDrawable(IDENTIFIER_table_8, true);
		room_item_chair = getDrawable(IDENTIFIER_room_item_chair, false);
		room_item_chairR = getDrawable(IDENTIFIER_room_item_chair, true);
		item_room_bartable = getDrawable(IDENTIFIER_item_room_bartable, false);
		item_room_bartableR = getDrawable(IDENTIFIER_item_room_bartable, true);
		room_item_transat1 = getDrawable(IDENTIFIER_room_item_transat1, false);
		room_item_transat1R = getDrawable(IDENTIFIER_room_item_transat1, true);
	}

	/**
	 * The string switch matches with equals, so the identifier must equal a constant exactly:
	 * "drawable/table_4" with rot true gives table_4R. A null identifier throws
	 * NullPointerException.
	 */
	public Bitmap getBitmap(String iden_im, boolean rot)
	{
		switch(iden_im)
		{
			case IDENTIFIER_table_2 :
			{
				if (rot) return table_2R;
				else return table_2;
			}
			case IDENTIFIER_table_4 :
			{
				if (rot) return table_4R;
				else return table_4;
			}
			case IDENTIFIER_table_8  :
			{
				if (rot) return table_8R;
				else return table_8;
			}
			case IDENTIFIER_room_item_transat1:
			{
				if (rot) return room_item_transat1R;
				else return room_item_transat1;
			}
			case IDENTIFIER_room_item_chair :
			{
				if (rot) return room_item_chairR;
				else return room_item_chair;
			}
			case IDENTIFIER_item_room_bartable:
			{
				if (rot) return item_room_bartableR;
				else return item_room_bartable;
			}
		}
		return null;
	}
	
	/**
	 * getIdentifier resolves the "type/name" string inside the app package, with no default type,
	 * before decoding.
	 */
	private Bitmap getDrawable (String ids, boolean rotate)
	{
		Bitmap im = BitmapFactory.decodeResource(ctx.getResources(), ctx.getResources().getIdentifier(ids, null, ctx.getPackageName()));
		// The 90 degree matrix swaps the dimensions, so a 100x40 image becomes 40x100; filtering
		// smooths the resampled pixels.
		im = (rotate) ? Bitmap.createBitmap(im, 0, 0, im.getWidth(), im.getHeight(), matrix, true) : im;
		return im;
	}
}
