/*
 * Lays out IconButtons as a centred grid of two icons per row, each with an optional caption, and
 * sends clicks and taps back to the button's click handler with its id. getLayoutForAndroid
 * creates the root container and fills it asynchronously through addContent. refresh reruns
 * addContent on the UI thread after clearing the root. The permission-checking flag, the absence
 * of enabled buttons and locking each change what addContent draws. addContent records one view
 * per drawn button in buttonViews in display order, and performClick and performSingleTapUp rely
 * on that order matching getButtonsToDisplay.
 */
package fr.renvovex.widgets.layouts;

import fr.renvovex.android.libraries.event.AndroidClickHandler;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.cmbase.I18n;
import fr.renvovex.widgets.model.IconButton;
import fr.renvovex.widgets.shared.MessageApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class IconPanel extends AbstractLayout implements AndroidClickHandler {

    /**
     * Created by getLayoutForAndroid. While it is null, refresh does nothing and
     * setCheckingPermission only stores the flag.
     */
    private Object rootContainer;
    private final CopyOnWriteArrayList<IconButton> buttons = new CopyOnWriteArrayList<>();
    /**
     * Holds one entry per drawn button, in the order of getButtonsToDisplay, which is how clicks
     * and taps map a view back to its button. It is rebuilt by each addContent.
     */
    private final ArrayList<Object> buttonViews = new ArrayList<>();
    /**
     * Columns per row. The row counts, the cell width and the index in addContent use a literal 2
     * or half the width, so changing this alone does not reshape the grid.
     */
    private int maxElementForLine = 2;

    private boolean isCheckingPermission = false;
    /**
     * Set when a rebuild is posted and cleared once it has run, so repeated refresh calls queue at
     * most one rebuild at a time.
     */
    private boolean refreshing = false;
    private boolean locked = false;

    private final float lockedOpacity = 0.6f;


    public IconPanel(String id){
        super(id);
        MessageApp.initTranslationSetting(I18n.getLocale());
    }

    /**
     * Returns the root at once while addContent runs on a daemon thread and posts each row to the
     * UI thread, so content appears after this returns. If creating the container fails, null is
     * returned but the thread still starts.
     */
    @Override
    public Object getLayoutForAndroid() {
        rootContainer = null;
        try {
            rootContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
            AndroidBuilder.layouts.adjustSize(rootContainer, -1, getSize().getHeight()-10);
            // The id follows the button count, e.g. 4 buttons give 104.
            AndroidBuilder.views.setId(rootContainer,buttons.size()+100);
        } catch (Exception e) {
            Log.error("EXCEPTION : "+e.getMessage(), e);
        }
        Thread t = new Thread(this::addContent);
        t.setDaemon(true);
        t.start();

        return rootContainer;
    }

    @Override
    public synchronized void refresh() {
        if(rootContainer != null){
            synchronized (rootContainer) {
                if(!refreshing) {
                    refreshing = true;
                    try {
                        AndroidBuilder.runOnUiThread(() -> {
                            synchronized (rootContainer) {
                                try {
                                    AndroidBuilder.layouts.clearViews(rootContainer);
                                    addContent();
                                    refreshing = false;
                                } catch (Exception e) {
                                    Log.error("EXCEPTION ICON PANEL REFRESH : " + e.getMessage(), e);
                                }
                            }
                        });
                    } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        Log.error("EXCEPTION ICON PANEL REFRESH UI THREAD : " + e.getMessage());
                    }
                }
            }
        }
    }


    /**
     * Synchronized because it runs both on the daemon thread from getLayoutForAndroid and on the
     * UI thread from refresh. Views are built here, while attaching them to the root is posted to
     * the UI thread.
     */
    private synchronized void addContent() {
        try {
            if (isCheckingPermission()) {
                addSimpleLabel(MessageApp.MSG_CHECK_ACCESS.toString());
            } else {
                buttonViews.clear();
                if (hasEnabledElements()) {
                    ArrayList<IconButton> displayedButtons = getButtonsToDisplay();
                    // Pads an odd count with a disabled, icon-less entry so the lone button moves.
                    // With 3 buttons, [A, B, C] becomes [EMPTY, A, B, C], putting A alone on the
                    // first row; with 5, the padding goes at index 2, putting C alone on the
                    // middle row. Other odd counts get no padding, and their lone button ends up
                    // on the last row.
                    if (displayedButtons.size() % maxElementForLine != 0) {
                        IconButton emptyButton = new IconButton("EMPTY", "", null);
                        emptyButton.setEnabled(false);
                        if (displayedButtons.size() == 3)
                            displayedButtons.add(0, emptyButton);
                        else if (displayedButtons.size() == 5)
                            displayedButtons.add(2, emptyButton);
                    }
                    // Rows are counted over every button, enabled or not, e.g. 2 enabled and 2
                    // disabled give 2 rows; rows with nothing to show are dropped below.
                    for (int i = 0; i < getNumberOfRowRequired(); i++) {
                        Object layout = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
                        // Splits the panel height less 20 between the rows of enabled buttons,
                        // e.g. a panel 620 high with 4 enabled buttons gives 300 per row.
                        AndroidBuilder.layouts.adjustSize(layout, -1, (getSize().getHeight() - 20) / getNumberOfRowRequiredForSize());
                        boolean shouldDisplay = false;

                        for (int j = 0; j < maxElementForLine; j++) {
                            int index = (i * 2) + j;
                            // Skips positions past the list and the padding entry, whose icon path
                            // is empty, so the padding takes a grid slot but never gets a view.
                            if (index < displayedButtons.size() && !displayedButtons.get(index).getIconPath().equalsIgnoreCase("")) {
                                if (displayedButtons.get(index).isEnabled())
                                    shouldDisplay = true;
                                Object viewLayout = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
                                // Recorded before the enabled check below, so buttonViews keeps
                                // one entry per drawn button in display order.
                                buttonViews.add(viewLayout);
                                // Each cell takes half the panel width, matching the half-width
                                // offset used by performSingleTapUp.
                                AndroidBuilder.layouts.adjustSize(viewLayout, getSize().getWidth() / 2, -1);
                                //Display icon
                                Object view = AndroidBuilder.widgets.getImage(displayedButtons.get(index).getIconPath(), getIconSize(), getIconSize());
                                if (locked)
                                    AndroidBuilder.views.setOpacity(view, lockedOpacity);
                                AndroidBuilder.views.addView(viewLayout, view);
                                //Display text
                                if (!displayedButtons.get(index).getText().isEmpty()) {
                                    Object label = AndroidBuilder.widgets.getLabel(displayedButtons.get(index).getText());
                                    AndroidBuilder.layouts.setGravity(label, "CENTER");
                                    AndroidBuilder.layouts.adjustSize(label, -1, -2);
                                    AndroidBuilder.widgets.setTextColor(label, "255,255,255,255");
                                    if (locked)
                                        AndroidBuilder.views.setOpacity(view, lockedOpacity);
                                    AndroidBuilder.widgets.setTextSize(label, 11f);
                                    AndroidBuilder.views.addView(viewLayout, label);
                                }
                                if (displayedButtons.get(index).isEnabled())
                                    AndroidBuilder.views.addView(layout, viewLayout);
                            }
                        }
                        // A row is attached only if it holds an enabled button, which keeps out
                        // the trailing rows that disabled buttons add to the row count.
                        if (shouldDisplay) {
                            AndroidBuilder.runOnUiThread(() -> {
                                try {
                                    AndroidBuilder.views.addView(rootContainer, layout);
                                } catch (Exception e) {
                                    Log.error("Exception adding view on Icon panel", e);
                                }
                            });
                        }
                    }
                } else {
                    addSimpleLabel(MessageApp.MSG_NO_PERMISSIONS.toString());
                }
            }
            // Buttons without an icon are removed from the shared list after each build, so they
            // are gone for later builds as well.
            cleanList();


        } catch (Exception e) {
            Log.error("EXCEPTION : "+e.getMessage(), e);
        }
    }


    private void addSimpleLabel(String text){
        try {
            Object label = AndroidBuilder.widgets.getLabel(text);
            AndroidBuilder.layouts.setGravity(label,"CENTER");
            AndroidBuilder.widgets.setTextSize(label,18.0f);
            AndroidBuilder.widgets.setTextColor(label,"255,255,255,255");
            AndroidBuilder.runOnUiThread(() -> {
                try{
                    AndroidBuilder.views.addView(rootContainer,label);
                }catch(Exception e){
                    Log.error("Exception adding view on Icon panel",e);
                }
            });
        } catch (Exception e) {
            Log.error("EXCEPTION (SIMPLE LABEL ON ICON PANEL) : "+e.getMessage(), e);
        }
    }


    protected void cleanList() {
        ArrayList<IconButton> images = new ArrayList<>();
        for(IconButton b : buttons){
            if(b.getIconPath().isEmpty())
                images.add(b);
        }
        buttons.removeAll(images);
    }


    /**
     * Takes the smaller of cell width and row height, less 20: a 400 by 620 panel with 4 enabled
     * buttons gives min(200, 300) - 20 = 180.
     */
    private int getIconSize(){
        int maxHeight = (getSize().getHeight()-20) / getNumberOfRowRequiredForSize();
        int maxWidth = getSize().getWidth() / maxElementForLine;
        return Math.min(maxWidth,maxHeight)-20;
    }

    /**
     * Ignores a button already in the list by equals and returns the panel for chaining; the grid
     * is not redrawn until refresh.
     */
    public IconPanel withIcon(IconButton button){
        if(!buttons.contains(button))
            buttons.add(button);
        return this;
    }


    public CopyOnWriteArrayList<IconButton> getButtons(){
        return buttons;
    }

    private int getNumberOfRowRequired(){
        return (int) Math.ceil(buttons.size() / (float) 2);
    }

    private int getNumberOfRowRequiredForSize(){
        return (int) Math.ceil(getNumberOfDisplayedButtons() / (float) 2);
    }

    private int getNumberOfDisplayedButtons() {
        int count = 0;
        for(IconButton b : buttons){
            if(b.isEnabled())
                count++;
        }
        return count;
    }

    private boolean hasEnabledElements(){
        for(IconButton b : buttons){
            if(b.isEnabled())
                return true;
        }
        return false;
    }

    public boolean isCheckingPermission() {
        return isCheckingPermission;
    }

    /**
     * Only clears the root on the UI thread. Nothing is drawn again until addContent runs through
     * refresh or getLayoutForAndroid, and it then shows either the checking label or the icons.
     */
    public void setCheckingPermission(boolean checkingPermission) {
        isCheckingPermission = checkingPermission;
        if(rootContainer != null){
            try {
                AndroidBuilder.runOnUiThread(() -> {
                    try {
                        AndroidBuilder.layouts.clearViews(rootContainer);
                    } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        Log.error("EXCEPTION REMOVE CHILD ON CHECK PERMISSION CHANGED UI TREAD EXEC",e);
                    }
                });
            } catch (Exception e) {
                Log.error("EXCEPTION REMOVE CHILD ON CHECK PERMISSION CHANGED UI THREAD CALL",e);
            }
        }
    }

    /**
     * Redraws at once, so icons take lockedOpacity when locked and their default opacity
     * otherwise.
     */
    public void manageLocking(boolean locked){
        this.locked = locked;
        refresh();
    }

    /**
     * Keeps enabled buttons, drops later ones whose id matches an earlier one ignoring case, and
     * sorts by ascending favorite index. The sort is stable, so equal indexes keep their list
     * order, and indexes 2, 0, 1 come out as 0, 1, 2.
     */
    private synchronized ArrayList<IconButton> getButtonsToDisplay(){
        ArrayList<IconButton> b = new ArrayList<>();

        for(IconButton ib : getButtons()){
            boolean exists = false;
            //clear index not used
            if(ib.getFavoriteIndex() == 3)
                ib.setEnabled(false);
            // The disable above is written to the shared button itself. A button with favorite
            // index 3 therefore stays hidden on every later build and drops out of the enabled
            // counts.
            if(ib.isEnabled()) {
                for (IconButton iLoop : b) {
                    if (ib.getId().equalsIgnoreCase(iLoop.getId())) {
                        exists = true;
                        break;
                    }
                }
                if(!exists)
                    b.add(ib);
            }
        }

        Collections.sort(b, (o1, o2) -> o1.getFavoriteIndex() - o2.getFavoriteIndex());

        return b;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * A view's position in buttonViews is its position in a fresh getButtonsToDisplay list, since
     * the padding entry never gets a view. The button's click handler receives the button's id.
     */
    @Override
    public void performClick(Object view) throws AndroidException {
        if(buttonViews.contains(view)){
            IconButton associatedButton = getButtonsToDisplay().get(buttonViews.indexOf(view));
            if(associatedButton != null)
                associatedButton.getClickHandler().performClick(associatedButton.getId());
        }
    }

    @Override
    public void performSingleTapUp(Object view, Object e) throws AndroidException {

        try {
            //getX()
            Method m = Class.forName("android.view.MotionEvent").getDeclaredMethod("getX");
            float x = (float) m.invoke(e);
            //getY()
            Method m2 = Class.forName("android.view.MotionEvent").getDeclaredMethod("getY");
            float y = (float) m2.invoke(e);

            //Views in the right column are hit-tested with x shifted by half the width
            if(buttonViews.size() == 5){
                for(Object v : buttonViews){
                    // With five cells the grid is A B / C / D E. Cell 3 starts the last row and is
                    // tested at the raw x, while cell 4 ends it and is shifted. Cell 1 is shifted
                    // as a right-column cell, and cells 0 and 2 fall to the unshifted branch.
                    if(buttonViews.indexOf(v) == 3){
                        if(AndroidBuilder.views.contains(v,(int)x,(int)y)){
                            IconButton associatedButton = getButtonsToDisplay().get(buttonViews.indexOf(v));
                            if(associatedButton != null)
                                associatedButton.getClickHandler().performClick(associatedButton.getId());
                        }
                    }
                    else if(buttonViews.indexOf(v) == 4){
                        if(AndroidBuilder.views.contains(v,(int)x-(getSize().getWidth()/2),(int)y)){
                            IconButton associatedButton = getButtonsToDisplay().get(buttonViews.indexOf(v));
                            if(associatedButton != null)
                                associatedButton.getClickHandler().performClick(associatedButton.getId());
                        }
                    }else if(buttonViews.indexOf(v)%2 != 0){
                        if(AndroidBuilder.views.contains(v,(int)x-(getSize().getWidth()/2),(int)y)){
                            IconButton associatedButton = getButtonsToDisplay().get(buttonViews.indexOf(v));
                            if(associatedButton != null)
                                associatedButton.getClickHandler().performClick(associatedButton.getId());
                        }
                    }else{
                        if(AndroidBuilder.views.contains(v,(int)x,(int)y)){
                            IconButton associatedButton = getButtonsToDisplay().get(buttonViews.indexOf(v));
                            if(associatedButton != null)
                                associatedButton.getClickHandler().performClick(associatedButton.getId());
                        }
                    }
                }
            }
            else{
                for(Object v : buttonViews){
                    // Odd indices sit in the right column (with three buttons only the last one, the
                    // first being alone on its row), so x is moved left by half the panel width
                    // before the hit test.
                    if(buttonViews.size() == 3 ? buttonViews.indexOf(v) == 2 : buttonViews.indexOf(v)%2 != 0){
                        // Example: on a 600 wide panel, a tap at x 450 is tested against a
                        // right-column cell at x 150.
                        if(AndroidBuilder.views.contains(v,(int)x-(getSize().getWidth()/2),(int)y)){
                            IconButton associatedButton = getButtonsToDisplay().get(buttonViews.indexOf(v));
                            if(associatedButton != null)
                                associatedButton.getClickHandler().performClick(associatedButton.getId());
                        }
                    }else{
                        if(AndroidBuilder.views.contains(v,(int)x,(int)y)){
                            IconButton associatedButton = getButtonsToDisplay().get(buttonViews.indexOf(v));
                            if(associatedButton != null)
                                associatedButton.getClickHandler().performClick(associatedButton.getId());
                        }
                    }
                }
            }


        } catch (Exception exception) {
            Log.error(exception.getMessage(),exception);
        }
    }

    @Override
    public void performSwipeLeft(Object view) throws AndroidException {

    }

    @Override
    public void performSwipeRight(Object view) throws AndroidException {
    }


    /**
     * Logs the id, optional parameter and enabled state of each button at debug level; the
     * returned text is always the same.
     */
    @Override
    public String toString() {
        for(IconButton button : buttons){
            Log.debug(button.getId() + "  : " + button.getOptionalParam()+" : "+button.isEnabled());
        }
        return "IconPanel{}";

    }
}
