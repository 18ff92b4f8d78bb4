/*
 * Draws one piece of a room plan, a numbered table or a decoration, as a positioned bitmap and
 * serializes its geometry to JSON. The constructor stores unscaled size, position and angle.
 * init() derives the scaled size, then init(boolean) loads the bitmap, sets layout params and
 * builds paints. Only pieces numbered above zero get badges, a booking list and a selection border
 * in onDraw.
 */
package room.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.torterio.R;
import com.evvador.datas.bookings.Booking;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import room.DragView;
import room.DrawableContainer;
import room.MyAbsoluteLayout;

public class FormView extends View {

    public static final String TAG = "FormView";
    public static final String TYPE_TABLE = "TYPE_TABLE";
    public static final String TYPE_TRANSAT = "TYPE_TRANSAT";
    public static final String TYPE_BAR = "TYPE_BAR";
    /**
     * onDraw parses color with Color.parseColor, so it must always hold a string in this form.
     */
    public static final String PLACMENT_FREE = "#333333";
    public static final String PLACMENT_OCCUPY = "#2ecc71";
    public static final int UNIT = 150;

    /**
     * Already scaled and rotated for the current angle.
     */
    protected Bitmap background;
    /**
     * Zero marks a decoration, which has no badges, bookings or selection.
     */
    protected int nTable = 0;
    protected Matrix matrix;
    /**
     * x, y, width and height are unscaled plan units.
     */
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected String drawable;
    protected Paint nLocationBackgroundPaint;
    protected Paint nLocationPaint;
    protected Paint nPeopleBackgroundPaint;
    protected Paint nPeoplePaint;
    protected Paint selectedBorderPaint;
    protected Runnable sizeChangedRunnbale;
    protected boolean selected = false;
    /**
     * Null while bookings are hidden, and initBooking gives tables an empty list.
     */
    protected ArrayList<Booking> bookings;
    protected Paint bookingListPaint;
    protected Paint bookingBorderPaint;
    protected Paint nBookingPaint;
    protected Rect bounds;
    protected int angle;
    protected long id;
    /**
     * When false, a table with a booking list shows black badges and no guest count.
     */
    protected boolean isToday = true;
    public int nPeople;
    public String color;
    /**
     * Scaled size, with width and height swapped at 90 degrees, set by init().
     */
    int realWidth, realHeight;
    protected String type;


    /**
     * init() runs last, so every field it reads must be assigned before it.
     */
    public FormView(long id, Context context, String drawable, int n_table, String type,
                    int width, int height, int x, int y, int angle) {
        super(context);
        this.nTable = n_table;
        this.x = x;
        this.y = y;
        this.nPeople = 0;
        this.type = type;
        this.color = PLACMENT_FREE;
        this.angle = angle;
        this.id = id;
        this.width = width;
        this.height = height;
        this.drawable = drawable;
        init();
    }

    /**
     * Sets no geometry and skips init(), so background and paints stay null until init() runs.
     */
    protected FormView(Context context) {
        super(context);
        angle = 0;
    }

    /**
     * this method is used to clone our selected runtimeObject
     * @return FormView
     */
    public FormView copy() {
        Context context = getContext();
        String drawable = this.drawable;
        int n_table = nTable;
        if(n_table > 0)
            n_table++;
        else
            n_table = 0;
        FormView f = new FormView(0, context, drawable, n_table, type, width,
                height, x + 20, y + 20, angle);
        return f;
    }

    public void setnTable(int nTable) {
        this.nTable = nTable;
    }

    /**
     * For example, width 100, height 50, scale 1.5 and angle 90 give realWidth 75 and realHeight
     * 150.
     */
    public void init()  {
        realWidth = (int) (width * DragView.SCALE);
        realHeight = (int) (height * DragView.SCALE);
        if(angle == 90) {
            realWidth = (int) (height * DragView.SCALE);
            realHeight = (int) (width * DragView.SCALE);
        }
        init(true);
    }

    public void rotate() {
        // Everything sized by the angle must be rebuilt, so init() reruns before the redraw.
        angle = (angle==90) ? 0 : 90;
        init();
        invalidate();
    }

    /**
     * With false, only the fill and border paints are rebuilt. With true, the bitmap and layout
     * params also use realWidth and realHeight, so init() must have set them first.
     */
    public void init(boolean withPaints) {
        if(withPaints)
        {
            matrix = new Matrix();
            matrix.postRotate(angle);

            // A decoration bitmap is looked up by resource name. A load failure is swallowed,
            // leaving background as it was, and layout params are still set.
            if (nTable == 0) {
                try {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(this.drawable, null,
                            getContext().getPackageName()));
                    // Scaling to the unrotated size and then rotating makes the final bitmap match
                    // realWidth and realHeight at 90 degrees.
                    background = Bitmap.createScaledBitmap(bm, (int) (width * DragView.SCALE), (int) (height * DragView.SCALE), true);
                    background = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), matrix, true);
                } catch (Exception e) {
                }

                setLayoutParams(new MyAbsoluteLayout.LayoutParams(realWidth, realHeight, getLeftPosition(), getTopPosition()));
            } else {
                // Tables get their bitmap from DrawableContainer and rotate it only at 90 degrees.
                Bitmap bm = DrawableContainer.getInstance(getContext().getApplicationContext()).getBitmap(this.drawable, angle == 90);
                background = Bitmap.createScaledBitmap(bm, (int) (width * DragView.SCALE), (int) (height * DragView.SCALE), true);
                if (angle == 90)
                    background = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), matrix, true);

                setLayoutParams(new MyAbsoluteLayout.LayoutParams(realWidth, realHeight, getLeftPosition(), getTopPosition()));

                nLocationPaint = new Paint();
                nLocationPaint.setColor(Color.WHITE);
                nLocationPaint.setTextSize(25);
                nLocationPaint.setAntiAlias(true);
                nLocationPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                nLocationPaint.setTextAlign(Paint.Align.CENTER);
                bounds = new Rect();
                nLocationPaint.getTextBounds(String.valueOf(nTable), 0, String.valueOf(nTable).length(), bounds);

                nPeoplePaint = new Paint();
                nPeoplePaint.setColor(Color.WHITE);
                nPeoplePaint.setTextSize(15);
                nPeoplePaint.setAntiAlias(true);
                nPeoplePaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                nPeoplePaint.setTextAlign(Paint.Align.CENTER);
                bounds = new Rect();
                nPeoplePaint.getTextBounds(String.valueOf(nTable), 0, String.valueOf(nTable).length(), bounds);

                nBookingPaint = new Paint();
                nBookingPaint.setColor(Color.BLACK);
                nBookingPaint.setTextSize(17);
                nBookingPaint.setAntiAlias(true);
                nBookingPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                bounds = new Rect();
                nBookingPaint.getTextBounds(String.valueOf(nTable), 0, String.valueOf(nTable).length(), bounds);

                selectedBorderPaint = new Paint();
                selectedBorderPaint.setColor(getResources().getColor(R.color.green));
                selectedBorderPaint.setStyle(Paint.Style.STROKE);
                selectedBorderPaint.setStrokeWidth(6);
            }
        }

        nLocationBackgroundPaint = new Paint();
        nLocationBackgroundPaint.setStyle(Paint.Style.FILL);

        nPeopleBackgroundPaint = new Paint();
        nPeopleBackgroundPaint.setStyle(Paint.Style.FILL);

        bookingListPaint = new Paint();
        bookingListPaint.setStyle(Paint.Style.FILL);
        bookingListPaint.setColor(getResources().getColor(com.evvador.R.color.light_grey));

        bookingBorderPaint = new Paint();
        bookingBorderPaint.setStyle(Paint.Style.STROKE);
        bookingBorderPaint.setColor(getResources().getColor(com.evvador.R.color.light_black));
        bookingBorderPaint.setStrokeWidth(4);
    }


    public void setLeftPosition(int l) {
        x = l;
    }

    public void setTopPosition(int t) {
        y = t;
    }

    /**
     * Converts plan units to pixels, so x 100 at a scale of 1.5 gives 150. The setters store plan
     * units and do not move the view.
     */
    public int getLeftPosition() {
        return (int) (x * DragView.SCALE);
    }

    public int getTopPosition() {
        return (int) (y * DragView.SCALE);
    }

    public String getType() {
        return type;
    }


    /**
     * Reads the sale-method id stored for this piece's type, or 0 when none is stored.
     */
    public long getIdSaleMethod() {
        String key = LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_ + type;
        return LocalPreferenceManager.getInstance(getContext()).getLong(key, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        if(oldw == 0 && oldh == 0)
            if(sizeChangedRunnbale != null)
                sizeChangedRunnbale.run();
    }

    /**
     * Only tables start a list; decorations keep bookings null and ignore the flag.
     */
    public void initBooking(boolean isToday) {
        if(nTable > 0) {
            this.isToday = isToday;
            bookings = new ArrayList<>();
        }
    }

    /**
     * Tables need initBooking first, since bookings is null before it.
     */
    public void addBooking(Booking booking) {
        if(nTable > 0)
            bookings.add(booking);
    }

    /**
     * Null, unlike an empty list, restores the colored badges and guest count when isToday is
     * false.
     */
    public void resetBookings() {
        bookings = null;
    }

    @Override
    public void setSelected(boolean selected) {
        if(nTable > 0)
            this.selected = selected;
    }

    public void setPeople(int n_people) {
        this.nPeople = n_people;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getnTable() {
        return nTable;
    }

    public long getCloudId() {
        return id;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A non-empty booking list replaces the bitmap.
        if (background != null && (bookings == null || bookings.isEmpty()))
            canvas.drawBitmap(background, 0, 0, null);

        if (nTable > 0) {
            boolean peopleDraw;
            // The guest count shows when positive, unless a booking list exists for another day.
            if (bookings == null || isToday)
                peopleDraw = nPeople > 0;
            else
                peopleDraw = false;

            int horizontalLinePoint;
            // Without bookings the badge centers vertically, so realHeight 150 gives 75. With
            // bookings it moves up to 25, above the list box.
            if (bookings == null || bookings.isEmpty())
                horizontalLinePoint = realHeight / 2;
            else
                horizontalLinePoint = 25;


            // Another day's bookings turn both badges black.
            if (bookings != null && !isToday) {
                nLocationBackgroundPaint.setColor(getResources().getColor(com.lornerex.R.color.black));
                nPeopleBackgroundPaint.setColor(getResources().getColor(com.lornerex.R.color.black));
            } else {
                nLocationBackgroundPaint.setColor(Color.parseColor(this.color));
                nPeopleBackgroundPaint.setColor(Color.parseColor(this.color));
            }

            canvas.drawCircle(realWidth / 2, horizontalLinePoint, 25, nLocationBackgroundPaint);
            canvas.drawText(String.valueOf(nTable), realWidth / 2, horizontalLinePoint + 10, nLocationPaint);

            if (peopleDraw) {
                // The guest badge is centered 25 pixels right of the number badge, on its rim.
                canvas.drawCircle(realWidth / 2 + 25, horizontalLinePoint, 12, nPeopleBackgroundPaint);
                canvas.drawText(String.valueOf(nPeople), realWidth / 2 + 25, horizontalLinePoint + 5, nPeoplePaint);
            }

            // The box spans y 40 to 110, and baselines at 60, 80 and 100 fit three lines, so later
            // bookings are skipped.
            if (bookings != null && !bookings.isEmpty()) {
                int point = 60;
                canvas.drawRect(10, 40, realWidth - 10, 110, bookingListPaint);
                canvas.drawRect(10, 40, realWidth - 10, 110, bookingBorderPaint);
                // at most three bookings are listed
                int i = 3;
                for (Booking booking : bookings) {
                    if (i == 0)
                        break;

                    String bookingText = booking.getHourExecutionText() + " (" + booking.getN_people() + ")";
                    canvas.drawText(bookingText, 20, point, nBookingPaint);
                    point += 20;
                    i--;
                }
            }

            // Drawn last so the border covers the bitmap and badges.
            if (selected)
                canvas.drawRect(0, 0, realWidth, realHeight, selectedBorderPaint);
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Stores plan units under the keys that RoomView.loadFromJson reads back.
     */
    public JSONObject getJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("form", "FormView");
        object.put("left", x);
        object.put("top", y);
        object.put("type", type);
        object.put("width", width);
        object.put("height", height);
        object.put("id", id);
        object.put("angle", angle);
        object.put("n_table", nTable);
        object.put("drawable", drawable);
        return object;
    }

    public View getView() {
        return this;
    }
}
