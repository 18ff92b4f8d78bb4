/*
 * Draws, inside its own Pane, a dashed baseline and a stack of translucent unit blocks over a
 * parent Gauge, sized from the Gauge's width and height ratios and its GaugeLevel. build must run
 * first to create the Pane. After that, each updateX, updateY or updateLevel call stores the new
 * size, and updateAfterResizing clears the Pane and redraws the baseline and then the blocks. Both
 * drawing steps require the parent to be a Gauge, otherwise they throw a WidgetException that the
 * redraw catches and passes to its handle method. Both steps draw nothing while the Gauge has no
 * level.
 */
package fr.renvovex.widgets.library;

import fr.renvovex.widgets.exception.RenvoVexError;
import fr.renvovex.widgets.exception.WidgetException;
import fr.renvovex.widgets.model.UnitType;
import fr.renvovex.widgets.shared.Widget;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

/*
                 widget to be put on top of a gauge to represent units present in it
 */
public class Units extends Widget {

    private final float RADIUS = 5.0F;
    private final float STROKE_WIDTH = 1.2F;
    private final double DASH_LENGTH = 6.0;
    private final double DASH_SPACE = 3.0;
    private final float BOTTOM_GAP = 1.0F;
    private final float WIDTH_RATIO = 1.0F;
    private final float OPACITY = 0.5F;

    /**
     * Width and height from updateX and updateY; every shape size below is scaled from these two
     * values.
     */
    private Number xLength = 0;
    private Number yLength = 0;
    /**
     * Number of elements each drawn block stands for, and the step of the fill loop, so it must be
     * positive for that loop to advance.
     */
    private int unitValue = 5;
    private final Widget parent;
    private final UnitType type;


    public Units( Widget parent, UnitType type ) {
        super( "units" );
        this.parent = parent;
        this.type = type;
    }

    /**
     * Returns this for chaining after the constructor; the new value is only used at the next
     * redraw.
     */
    public Units withValue( int value ) {
        this.unitValue = value;
        return this;
    }

    public void updateX( Number x ) {
        this.xLength = x;
        updateAfterResizing();
    }

    public void updateY( Number y ) {
        this.yLength = y;
        updateAfterResizing();
    }

    /**
     * Triggers a full redraw, which reads the element count from the Gauge's own level.
     */
    public void updateLevel( int level ) {
        updateAfterResizing();
    }



    /**
     * Centers a shape of the given width within xLength as (xLength - width) / 2, rounded half-up
     * to two decimals; xLength 100 and width 80 give 10.0.
     */
    private float getLeftMargin( float units_width ) {
        return BigDecimal.valueOf( xLength.floatValue() ).
                subtract( new BigDecimal( units_width )).
                divide( new BigDecimal( 2 ), 2, RoundingMode.HALF_UP ).floatValue();
    }

    private void createBaseline() throws WidgetException {
        if ( !( parent instanceof Gauge )) throw new WidgetException( RenvoVexError.WIDGET_IMPL_MISSING.
                withExtraMessage( " Used widget => " + this.getClass().getName() + "  called from => " + parent.getClass().getName() ));
        if ((( Gauge )parent).getLevel() != null ) {
            // Line length is the scaled gauge width minus one stroke width; xLength 100 with width
            // ratio 0.8 gives 78.8.
            float line_width = BigDecimal.valueOf( xLength.floatValue() ).
                    multiply( BigDecimal.valueOf( (( Gauge ) parent ).getGaugeWidthRatio() )).
                    subtract( new BigDecimal( STROKE_WIDTH )).floatValue();
            float line_y = BigDecimal.valueOf( yLength.floatValue() ).
                    multiply( BigDecimal.valueOf((( Gauge ) parent ).getGaugeHeightRatio())).
                    subtract( new BigDecimal( BOTTOM_GAP )).floatValue();

            if ((( Gauge ) parent ).getLevel() != null ){
                int max_capacity = (( Gauge ) parent ).getLevel().getMaxCapacity();
                int base_capacity = (( Gauge ) parent ).getLevel().getBaseLevel();
                // Raises the line to the base level by subtracting the per-element height (two
                // decimals) times the base level; 199 with max 100 and base 20 gives 199 - 1.99 *
                // 20 = 159.2. Max capacity must be above 0, since BigDecimal division by zero
                // throws ArithmeticException, which is not a WidgetException.
                line_y = new BigDecimal( line_y ).
                        subtract( new BigDecimal( line_y ).
                                divide( new BigDecimal( max_capacity ), 2, RoundingMode.HALF_DOWN ).
                                multiply( new BigDecimal( base_capacity ))).floatValue();
            }

            Line base_line = new Line( 0, line_y, xLength.floatValue(), line_y );
            base_line.setSmooth( true );
            base_line.setStrokeWidth( STROKE_WIDTH );
            base_line.setStrokeDashOffset( 1.0 );

            // The width left beside the line, divided by one dash-plus-space period and rounded
            // up, gives the count of dash entries; with the numbers above, 21.2 / 9 = 2.36 gives
            // 3.
            float units_width = BigDecimal.valueOf( xLength.floatValue() ).subtract( new BigDecimal( line_width )).floatValue();
            float unit = new BigDecimal( DASH_LENGTH ).add( new BigDecimal( DASH_SPACE )).floatValue();
            int unit_number = ( int ) Math.ceil( new BigDecimal( units_width ).divide( new BigDecimal( unit ), 2, RoundingMode.HALF_DOWN ).floatValue() );

            // JavaFX reads the dash array as alternating dash and gap lengths, so equal
            // DASH_LENGTH entries give dashes and gaps of that same length.
            for ( int i=0; i<unit_number; i++ ){
                base_line.getStrokeDashArray().addAll( DASH_LENGTH );
            }

            (( Pane ) getRootNode() ).getChildren().add( base_line );
        }
    }

    private void fillParentToLevel() throws WidgetException {
        if ( !( parent instanceof Gauge )) throw new WidgetException( RenvoVexError.WIDGET_IMPL_MISSING.
                withExtraMessage( " Used widget => " + this.getClass().getName() + "  called from => " + parent.getClass().getName() ));
        if ((( Gauge )parent).getLevel() != null ) {
            float rect_width = BigDecimal.valueOf( xLength.floatValue() ).
                    multiply( BigDecimal.valueOf(( double ) (( Gauge ) parent ).getGaugeWidthRatio() ) ).floatValue();
            float rect_y = BigDecimal.valueOf( yLength.floatValue() ).
                    multiply( BigDecimal.valueOf( ( ( Gauge )parent ).getGaugeHeightRatio() ) ).
                    subtract( new BigDecimal( BOTTOM_GAP ) ).floatValue();
            int max_capacity = ( ( Gauge )parent ).getLevel().getMaxCapacity();
            int current_capacity = ( ( Gauge )parent ).getLevel().getCurrentElementCount();

            // Height of one block is the per-element height times unitValue; rect_y 199, max 100
            // and unitValue 5 give 1.99 * 5 = 9.95.
            float elem_height = new BigDecimal( rect_y ).divide( new BigDecimal( max_capacity ), 2, RoundingMode.HALF_DOWN ).
                    multiply( new BigDecimal( unitValue )).floatValue();
            float rect_plain_width = new BigDecimal( rect_width ).multiply( new BigDecimal( WIDTH_RATIO )).floatValue();
            float left_margin = getLeftMargin( rect_plain_width );
            // The first block sits right above the bottom; each pass then moves y up by one block
            // height, so blocks stack upward.
            float y = new BigDecimal( rect_y ).subtract( new BigDecimal( elem_height )).floatValue();

            // One block per started group of unitValue elements: 12 elements with unitValue 5 draw
            // at i = 0, 5 and 10, three blocks; a count of 0 draws none.
            for ( int i = 0; i < current_capacity; i=i+unitValue ) {
                // Shifted left by one stroke width, which getRectangleUnit adds back when it
                // insets the shape.
                float x = new BigDecimal( left_margin ).subtract( new BigDecimal( STROKE_WIDTH )).floatValue();
                Rectangle rect = new Rectangle( x, y, rect_plain_width, elem_height );
                rect.setStroke( Paint.valueOf( "red" ));
                rect.setFill( Paint.valueOf( "yellow" ));
                rect.setSmooth( true );
                rect.setStrokeWidth( STROKE_WIDTH );
                // Only the shape built by getRectangleUnit is added; for any other type value this
                // element adds no block.
                switch ( type ){
                    case RECTANGLE:
                        (( Pane ) getRootNode() ).getChildren().add( getRectangleUnit( rect ));
                        break;
                    case RECTANGLE_WITH_RADIUS:
                        (( Pane ) getRootNode() ).getChildren().add( getRectangleUnit( rect, RADIUS ));
                        break;

                }
                y = new BigDecimal( y ).subtract( new BigDecimal( elem_height )).floatValue();
            }
        }
    }

    /**
     * Copies the frame inset by the stroke width on every side (x and y +1.2, width and height
     * -2.4), filled black at half opacity.
     */
    private Rectangle getRectangleUnit( Rectangle rect ){
        float x = BigDecimal.valueOf( rect.getX()).add( new BigDecimal( STROKE_WIDTH )).floatValue();
        float y = BigDecimal.valueOf( rect.getY()).add( new BigDecimal( STROKE_WIDTH )).floatValue();
        float width = BigDecimal.valueOf( rect.getWidth()).subtract( ( new BigDecimal( STROKE_WIDTH )).multiply( new BigDecimal( 2 ))).floatValue();
        float height = BigDecimal.valueOf( rect.getHeight()).subtract( ( new BigDecimal( STROKE_WIDTH )).multiply( new BigDecimal( 2 ))).floatValue();

        Rectangle rect_shadow = new Rectangle( x, y, width, height );
        rect_shadow.setFill( Paint.valueOf( "black" ));
        rect_shadow.setOpacity( OPACITY );
        rect_shadow.setSmooth( true );
        rect_shadow.setStrokeWidth( STROKE_WIDTH );

        return rect_shadow;
    }

    /**
     * Same inset block, with the radius used as both arc width and arc height to round its
     * corners.
     */
    private Rectangle getRectangleUnit( Rectangle rect, float radius ){
        Rectangle rect_shadow = getRectangleUnit( rect );

        rect_shadow.setArcHeight( radius );
        rect_shadow.setArcWidth( radius );

        return rect_shadow;
    }

    @Override
    public Region build() {
        // The root must be a Pane, because every redraw casts it to Pane to clear it and add
        // children.
        setRootNode( new Pane() );
        getRootNode().getStyleClass().add( "widget-container" );
        getRootNode().getStyleClass().add( "units-container" );
        return getRootNode();
    }

    @Override
    protected void updateAfterResizing() {
        (( Pane ) getRootNode() ).getChildren().clear();
        try {
            createBaseline();
            fillParentToLevel();
        } catch (WidgetException e) {
            e.handle();
        }
    }

    @Override
    protected float getHeightBindingRatio() {
        return 0;
    }

    @Override
    protected float getWidthBindingRatio() {
        return 0;
    }

    @Override
    public Widget withAllOptions() {
        return null;
    }
}
