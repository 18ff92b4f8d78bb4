/*
 * Builds and drives a single shared popup that lists the recent messages from MessageManager,
 * above a row of level-filter icons whose on/off states are saved in MessageManager's properties
 * under "message_level_N". open() reads the device size, builds the views on the first call and
 * shows the dialog on the UI thread, while loadLastMessages() refills the scroll list, then shows
 * the list and header and hides the progress indicator. Clicking a filter icon flips and saves
 * that level's state, redraws its icon and calls updateDialog(), which refreshes the cancel button
 * and reloads the list. Cancel-button visibility and the scroll target follow the
 * isMessageImportant flag of the device from the StatusPanel passed to open(), and doOnValid()
 * clears that flag.
 */
package fr.renvovex.widgets.dialogs;

import fr.renvovex.android.libraries.event.AndroidClickHandler;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.model.DialogVisibility;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.android.libraries.utils.AndroidSize;
import fr.renvovex.android.libraries.utils.DrawableConverter;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.library.MessageManager;
import fr.renvovex.widgets.library.StatusPanel;
import fr.renvovex.widgets.model.LastMessage;
import fr.renvovex.widgets.shared.MessageApp;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * La popup affichant la liste des derniers messages
 *
 */
public class LastMessageDialog extends AbstractCustomDialog implements AndroidClickHandler
{
    /**
     * Shared instance, created by the first getInstance() call and returned by every later one.
     */
    private static LastMessageDialog dialog;

    /**
     * Width and height in dp of the level icon drawn in each message row.
     */
    private final int ICON_LENGTH               = 25; //dp
    /**
     * Percentage passed to setCancelButton and setValidationButton; constructDialog lowers it to
     * 15 on screens wider than 750 dp, and nothing sets it back.
     */
    private int pctButton               = 40; //%

    //LAYOUTS
    private Object progressLoading;
    private Object titleLabel;
    private Object filterLabel;
    private Object scrollView;
    private Object scrollContainer;
    private Object headerContainer;

    /**
     * Container of the last level-2 row built during the current load, used as the scroll target
     * while a message is important; loadLastMessages resets it to null before refilling.
     */
    private Object lastSeriousError;
    /**
     * Indexed by message level, like filterActiveStates; only slots 0, 1, 2 and 5 are ever filled,
     * so slots 3 and 4 stay null.
     */
    private final Object filterImages[]    = new Object[6];
    private final boolean filterActiveStates[] = new boolean[6];
    /**
     * Set by updateDialog just before its reload, so that loadLastMessages scrolls to the bottom
     * instead of jumping to the last serious error; loadLastMessages clears it once it has
     * scrolled.
     */
    private       boolean isUpdating      = false;

    /**
     * Set by open(StatusPanel) and read for its device's isMessageImportant flag; it is null until
     * open has been called, which is why doOnValid checks it.
     */
    private StatusPanel statusPanel;

    private Object mainContainer;

    private LastMessageDialog()
    {
        super();
        // The constructor sets this shared static flag on AndroidBuilder, so the change takes
        // place when the instance is first created.
        AndroidBuilder.invertButtonOrder = true;
    }

    public static LastMessageDialog getInstance()
    {
        // Built lazily on the first call; the instance then keeps its views and filter states for
        // the life of the class.
        if (dialog == null)
            dialog = new LastMessageDialog();

        return dialog;
    }

    /**
     * Called only from open() while no dialog exists; any failure is logged here, which leaves the
     * dialog unset so a later open() tries again.
     */
    private void constructDialog()
    {
        try
        {
            //Layout global contenant le message
            mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");

            //Ajout des différents éléments de la popup dans son layout global
            createContentLayout();
            // mainContainer already holds the content built by createContentLayout, which reuses
            // it because it is not null; the two labels are the validation and cancel button
            // texts.
            setDialog(AndroidBuilder.dialogs.getDialog(MessageApp.CLOSE.toString(), MessageApp.BTN_MUTE.toString(), mainContainer));

            // For example, a device 800 dp wide gets buttons at 15 %, while one 600 dp wide keeps
            // 40 %.
            if (deviceSize.getWidthInDp() > 750)
                pctButton = 15;
        }
        catch(ClassNotFoundException| IllegalAccessException| InstantiationException| NoSuchMethodException | IllegalArgumentException | InvocationTargetException e)
        { Log.error("CAN'T SHOW LAST MESSAGE DIALOG !!! (REFLEXION)", e); }
        catch(Exception e)
        { Log.error("CAN'T SHOW LAST MESSAGE DIALOG !!! (OTHER)", e); }
    }

    /**
     * On construit le layout adéquat, en y ajoutant les différents élements de la popup
     */
    private void createContentLayout()
    {
        // Builds the view tree title, then header, then scroll list, then progress indicator; only
        // the title and progress indicator are visible at first.
        try
        {
            Object headerContainerFilters;
            // Creates the container only when this method runs before constructDialog has set it.
            if (mainContainer == null)
                mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");

            // Empties the container first, so that building again does not stack a second copy of
            // every child.
            AndroidBuilder.layouts.clearViews(mainContainer);

            //Layout prenant l'intégralité de la largeur et 40 de hauteur (titre)
            Object titleContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
            // A size of -1 is used as match parent, as the margin comment below says, so the title
            // row takes the full width and a height of 40.
            AndroidBuilder.layouts.adjustSize(titleContainer, -1, 40);

            //Layout du header composé du label et de la liste des filtres.
            headerContainer = AndroidBuilder.layouts.getContainer("CENTER_VERTICAL", "HORIZONTAL");

            //On le centre dans un autre layout
            headerContainerFilters = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");

            AndroidBuilder.layouts.adjustSize(headerContainer, -1, 50);

            //ScrollView contenant la liste des messages
            scrollView = AndroidBuilder.widgets.getScrollView(60);

            //Layout scrollable contenant la liste verticalement et on centre les objects au sein de ce layout
            scrollContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
            // Each row in addMessageRow is also baseWidth wide, so the list and its rows line up.
            AndroidBuilder.layouts.adjustSize(scrollContainer, baseWidth, -2);

            //Barre de progression visible lors du chargement de la liste des messages
            progressLoading = AndroidBuilder.widgets.getProgressIndicator();

            //Titre de la popup
            titleLabel = AndroidBuilder.widgets.getLabel(MessageApp.LAST_MESSAGES.toString());
            AndroidBuilder.layouts.setGravity(titleLabel, "CENTER");
            AndroidBuilder.layouts.adjustSize(titleLabel, -1, -2);
            AndroidBuilder.widgets.setTextSize(titleLabel, 20);

            //Label affichant le texte "Filtres actifs : "
            filterLabel = AndroidBuilder.widgets.getLabel(MessageApp.ACTIVE_FILTERS.toString() + " : ");
            AndroidBuilder.widgets.setTextSize(filterLabel, 16);
            AndroidBuilder.layouts.adjustSize(filterLabel, -2, 40);
            AndroidBuilder.layouts.setGravity(filterLabel, "CENTER_VERTICAL");
            // Clicking the label runs performClick, which turns levels 0 to 2 back on.
            AndroidBuilder.actions.manageClick(filterLabel, this);

            //Ajout des différentes images de filtrage des messages
            for (int filter = 0 ; filter < filterActiveStates.length ; filter++)
            {
                // Only indices 0 to 2 and 5 are built here, so filterImages[3..4] stay null and
                // filterActiveStates[3..4] keep their default false.
                if (filter<3 || filter==5)
                {
                    //Layout contenant l'icone correspondante au filtre et son image
                    Object filterContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
                    // A level is enabled by default and stays enabled unless a saved property
                    // reads "false".
                    filterActiveStates[filter] = true;

                    //On lit le paramètre activé/désactivé pour ce filtre
                    if (MessageManager.getInstance().getProperties().getProperty("message_level_" + filter) != null)
                        filterActiveStates[filter] = Boolean.parseBoolean(MessageManager.getInstance().getProperties().getProperty("message_level_" + filter));

                    //Ajout de l'image pour ce filtre
                    filterImages[filter] = getLevelIcon(new LastMessage("", new Date(), filter, "", "", ""), 36);
                    // A separate raw drawable is decoded from the same resource as the image view,
                    // so that the grey tint can be applied to it before it is set on the view.
                    Object filterImage = DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(getPathIcon(filter)));
                    // A disabled level gets the grey tint "211,211,211,230", the same one
                    // updateIcon applies when the level is toggled off.
                    if (!filterActiveStates[filter])
                        AndroidBuilder.widgets.applyFilterOnDrawable(filterImage, "211,211,211,230");

                    AndroidBuilder.widgets.setImageDrawable(filterImages[filter], filterImage);
                    // performClick tells the icons apart by comparing the clicked view with the
                    // stored filterImages entries.
                    AndroidBuilder.actions.manageClick(filterImages[filter], this);

                    // Each filter cell is 60 by 40 on screens under 500 dp wide and 80 by 40
                    // otherwise.
                    if (deviceSize.getWidthInDp() < 500)
                        AndroidBuilder.layouts.adjustSize(filterContainer, 60, 40);
                    else
                        AndroidBuilder.layouts.adjustSize(filterContainer, 80, 40);

                    AndroidBuilder.views.addView(filterContainer, filterImages[filter]);
                    AndroidBuilder.views.addView(headerContainerFilters, filterContainer);
                }
            }

            //Layout permettant de créer une marge avant les filtres, ajouté avec une largeur de 20 et une hauteur matchParent
            Object filterMarginContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
            AndroidBuilder.layouts.adjustSize(filterMarginContainer, 20, -1);

            //On ajoute au layout du header la marge, le label "Filtres actifs : " et le layout centrant les différents filtres
            AndroidBuilder.views.addView(headerContainer, filterMarginContainer);
            // Header order from the left is the 20-wide margin, the label, then the centred filter
            // icons.
            AndroidBuilder.views.addView(headerContainer, filterLabel);
            AndroidBuilder.views.addView(headerContainer, headerContainerFilters);

            //On ajoute tous les layout, label, ScrollView ect au layout global de la popup (mainContainer)
            AndroidBuilder.views.addView(titleContainer, titleLabel);
            AndroidBuilder.views.addView(scrollView, scrollContainer);
            AndroidBuilder.views.addView(mainContainer, titleContainer);
            AndroidBuilder.views.addView(mainContainer, headerContainer);
            AndroidBuilder.views.addView(mainContainer, scrollView);
            // The progress indicator is added last, below the scroll view, and loadLastMessages
            // hides it once the rows are in.
            AndroidBuilder.views.addView(mainContainer, progressLoading);

            //On défini le status de visibilité de la ScrollView et du header (GONE en base)
            AndroidBuilder.views.setVisibility(scrollView, 8);
            // loadLastMessages makes both the scroll view and the header visible after filling the
            // list.
            AndroidBuilder.views.setVisibility(headerContainer, 8);
        }
        catch(ClassNotFoundException| IllegalAccessException| InstantiationException| NoSuchMethodException  | IllegalArgumentException | InvocationTargetException e)
        { Log.error("CAN'T SHOW LAST MESSAGE DIALOG !!! (REFLEXION)", e); }
        catch(Exception e)
        { Log.error("CAN'T SHOW LAST MESSAGE DIALOG !!! (OTHER)", e); }
    }

    /**
     * Ouverture de la popup et mise à jour du graphique (status panel) de la tablette
     * @param statusPanel le graphique parent
     */
    public void open(StatusPanel statusPanel)
    {
        // Device metrics and baseWidth are worked out again on each open, before any sizing below
        // reads them.
        deviceSize = new AndroidSize();
        setBaseWidth();
        this.statusPanel = statusPanel;
        try
        {
            // Errors inside the posted block are caught and logged there; the outer catches cover
            // only a failure of the runOnUiThread call itself.
            AndroidBuilder.runOnUiThread(() -> {
                try
                {
                    // The views are built on the first open only; later opens show the same dialog
                    // with its current list.
                    if (getDialog() == null)
                        constructDialog();

                    AndroidBuilder.actions.manageSelectionImpl(getDialog(), false, this);
                    AndroidBuilder.dialogs.showDialog(getDialog());
                    // Both visibility flags follow isMessageImportant, so the cancel button shows
                    // only while that flag is true; a null statusPanel fails here and is logged by
                    // the catch below.
                    AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(this.statusPanel.getDevice().isMessageImportant(), this.statusPanel.getDevice().isMessageImportant()), pctButton);
                    AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(true, true), pctButton);

                    // The density check avoids dividing by zero; for example, 900 px at density
                    // 2.0 gives 450 dp, and with a baseWidth of 500 the container is resized with
                    // -2, -2.
                    if (deviceSize.getDensity() > 0)
                        if ((AndroidBuilder.views.getWidth(mainContainer) / deviceSize.getDensity()) < baseWidth)
                            AndroidBuilder.layouts.adjustSizeForFrame(mainContainer, -2, -2);

                    // The dialog is marked opened only when every step above succeeded.
                    setOpened(true);
                }
                catch (IllegalArgumentException e)
                { Log.error("ANDROID EXCEPTION : UI Thread : "+e.getMessage(), e); }
                catch (Exception e)
                {
                    Log.error("ANDROID EXCEPTION : UI Thread : bad context => "+e.getMessage(), e);
                    for (StackTraceElement trace : e.getStackTrace())
                        Log.error(" => "+trace.toString());
                }
            });
        }
        catch(ClassNotFoundException| IllegalAccessException| NoSuchMethodException  | IllegalArgumentException | InvocationTargetException e)
        { Log.error("CAN'T SHOW LAST MESSAGE DIALOG !!! (REFLEXION)", e); }
        catch(Exception e)
        { Log.error("CAN'T SHOW LAST MESSAGE DIALOG !!! (OTHER)", e); }
    }

    /**
     * Chargement et affichage de la liste des messages
     */
    public void loadLastMessages()
    {
        // Expects open() to have built the views and set statusPanel, since both are used without
        // a null check in the block below.
        setBaseWidth();
        try
        {
            AndroidBuilder.runOnUiThread(() -> {
                try
                {
                    // Clears the old rows so that each load shows only the current list.
                    AndroidBuilder.layouts.clearViews(scrollContainer);

                    // Forgets the previous load's target, so a stale row from a cleared list is
                    // never scrolled to.
                    lastSeriousError=null;
                    // Rows are added in the order MessageManager returns them, so lastSeriousError
                    // ends on the last level-2 message in that order.
                    for (LastMessage message : MessageManager.getInstance().getLastMessages())
                        addMessageRow(message);

                    //0 = VISIBLE, 8 = GONE
                    AndroidBuilder.views.setVisibility(scrollView, 0);
                    AndroidBuilder.views.setVisibility(headerContainer, 0);
                    AndroidBuilder.views.setVisibility(progressLoading, 8);

                    // On a normal load with an important message, the list jumps to the last
                    // serious error, passing 50 as an extra argument on narrow screens; if there
                    // is no level-2 message it does not scroll at all, and in every other case it
                    // scrolls to the bottom.
                    if (statusPanel.getDevice().isMessageImportant() && !isUpdating)
                    {
                        if (lastSeriousError != null)
                        {
                            if (deviceSize.getWidthInDp() < 500)
                                AndroidBuilder.widgets.scrollToBottom(scrollView, lastSeriousError, 50);
                            else
                                AndroidBuilder.widgets.scrollToBottom(scrollView, lastSeriousError);
                        }
                    }
                    else
                        AndroidBuilder.widgets.scrollToBottom(scrollView);

                    // Cleared only when the block completes, so if an exception is thrown earlier
                    // the flag stays true until a later load succeeds.
                    isUpdating=false;
                }
                catch (ClassNotFoundException| IllegalAccessException| NoSuchMethodException | IllegalArgumentException | InvocationTargetException | ClassCastException | InstantiationException | AndroidException | NoSuchFieldException e)
                { Log.error("REFLECTION EXCEPTION ON LOAD MESSAGES", e); }
            });
        }
        catch(ClassNotFoundException| IllegalAccessException| NoSuchMethodException  | IllegalArgumentException | InvocationTargetException e)
        { Log.error("CAN'T SHOW LAST MESSAGE DIALOG !!! (REFLEXION)", e); }
        catch(Exception e)
        { Log.error("CAN'T SHOW LAST MESSAGE DIALOG !!! (OTHER)", e); }
    }


    //PRIVATE METHODS

    private void addMessageRow(LastMessage message) throws NoSuchMethodException, InstantiationException, NoSuchFieldException, AndroidException, IllegalAccessException, InvocationTargetException, ClassNotFoundException
    {
        //Layout global aux différents éléments du message
        Object messageContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
        // Each row is baseWidth wide with a 5 bottom margin, 5 padding and a rounded border
        // background.
        AndroidBuilder.layouts.adjustSize(messageContainer, baseWidth, -2);
        AndroidBuilder.layouts.setBottomMargin(messageContainer, 5);
        AndroidBuilder.layouts.setPadding(messageContainer, 5);
        AndroidBuilder.views.setBackgroundWithCorner(messageContainer, 10, "0,0,0,0", "0,0,0,175", 2);

        //Layout ajouté sur la droite du layout principal permettant de mettre la date, l'expéditeur et le texte en vertical)
        Object messageContainerVertical = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");

        //Marge
        Object label = AndroidBuilder.widgets.getLabel(" ");
        AndroidBuilder.layouts.adjustSize(label, 10, 40);
        AndroidBuilder.views.addView(messageContainer, label);

        //Icone
        Object image = getLevelIcon(message, ICON_LENGTH);

        // A null icon is simply skipped, which leaves the two margin labels side by side.
        if (image != null)
            AndroidBuilder.views.addView(messageContainer, image);

        //Marge
        Object labelBlank = AndroidBuilder.widgets.getLabel(" ");
        AndroidBuilder.layouts.adjustSize(labelBlank, 10, 40);
        AndroidBuilder.views.addView(messageContainer, labelBlank);

        //On ajoute le layout du message au layout global du message
        AndroidBuilder.views.addView(messageContainer, messageContainerVertical);

        //On ajoute la date (centrée verticalement)
        SimpleDateFormat dateFormat= new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm:ss");

        // SimpleDateFormat uses the default locale, so weekday and month names follow the device
        // language, with a 24-hour time.
        Object labelDate = AndroidBuilder.widgets.getLabel(dateFormat.format(message.getDate()));
        AndroidBuilder.layouts.setGravity(labelDate, "CENTER_VERTICAL");
        // The text column is 90 % of baseWidth minus 35; for example, a baseWidth of 400 gives 360
        // - 35 = 325.
        AndroidBuilder.layouts.adjustSize(labelDate, (int)(baseWidth*0.9)-35, 18);
        AndroidBuilder.views.addView(messageContainerVertical, labelDate);

        //On ajoute l'expéditeur (en gras, centré verticalement)
        int widthLabel = 0;
        // The sender line appears only when the sender is not empty, and widthLabel records its
        // height of 18 so the message text below can shrink by the same amount.
        if (!message.getSender().isEmpty())
        {
            Object labelSender = AndroidBuilder.widgets.getLabel(message.getSender());
            AndroidBuilder.layouts.setGravity(labelSender, "CENTER_VERTICAL");
            //1 = gras
            AndroidBuilder.widgets.setTextStyle(labelSender, 1);
            AndroidBuilder.layouts.adjustSize(labelSender, (int)(baseWidth*0.9)-35, 18);
            AndroidBuilder.views.addView(messageContainerVertical, labelSender);
            widthLabel = 18;
        }

        //On ajoute le texte du message (centré verticalement et prenant le reste de la place)
        Object labelMessage = AndroidBuilder.widgets.getLabel(getReadableMessage(message.getOperationText(), message.getText()));
        AndroidBuilder.layouts.setGravity(labelMessage, "CENTER_VERTICAL");
        AndroidBuilder.widgets.setTextColor(labelMessage, "0,0,0,255");

        // The message text gets 80 on narrow screens or 60 otherwise, less 18 when a sender is
        // shown; for example, a narrow row with a sender gives 62 for the text.
        if (deviceSize.getWidthInDp() < 500)
            AndroidBuilder.layouts.adjustSize(labelMessage, (int)(baseWidth*0.9)-35, 80-widthLabel);
        else
            AndroidBuilder.layouts.adjustSize(labelMessage, (int)(baseWidth*0.9)-35, 60-widthLabel);

        AndroidBuilder.views.addView(messageContainerVertical, labelMessage);

        //On note le dernier message important affiché
        if (message.getLevel() == 2)
            lastSeriousError = messageContainer;

        //On ajoute le message si son grade est autorisé par les filtres
        if (message.getLevel() < 6)
        {
            // Only levels 0, 1, 2 and 5 can be filtered out; levels 3 and 4 are never added to the
            // list while they are below 6.
            if ((message.getLevel() != 3) && (message.getLevel() != 4) && filterActiveStates[message.getLevel()])
                AndroidBuilder.views.addView(scrollContainer, messageContainer);
        }
        else //Si pas de filtre défini on ajoute tout
            AndroidBuilder.views.addView(scrollContainer, messageContainer);
    }

    /**
     * Prefixes the operation text when there is one, with a line break after " : " on screens
     * under 500 dp, then strips any session and job id groups.
     */
    private String getReadableMessage(String operationText, String text)
    {
        if (!operationText.isEmpty())
            text = operationText + " : " + (deviceSize.getWidthInDp() < 500 ? "\n" : "") + text;

        // replaceAll removes only the parenthesised group and leaves the spaces around it; for
        // example, "Save (sessionID=ab-12) done" becomes "Save  done".
        if (text.contains("sessionID="))
            text = text.replaceAll("\\(sessionID=[0-9a-zA-Z\\-]*\\)", "");

        // The job pattern needs whitespace on both sides of the slash, so "(jobID=7 / type=3)" is
        // removed but "(jobID=7/type=3)" stays in the text.
        if (text.contains("jobID="))
            text = text.replaceAll("\\(jobID=[0-9a-zA-Z\\-]*\\s/\\stype=[0-9]*\\)", "");

        return text;
    }

    /**
     * Builds a square image view of the given size from the level's icon path; levels with no icon
     * of their own get the empty icon.
     */
    private Object getLevelIcon(LastMessage message, int size) throws NoSuchMethodException, InstantiationException, NoSuchFieldException, AndroidException, IllegalAccessException, InvocationTargetException, ClassNotFoundException
    {
        if (getPathIcon(message.getLevel()).isEmpty())
            return null;

        return AndroidBuilder.widgets.getImage(getPathIcon(message.getLevel()), size, size);
    }

    /**
     * Only levels 0, 1, 2 and 5 can be toggled, matching the icons built in createContentLayout;
     * any other index is ignored.
     */
    private void toggleFilterForIndex(int index)
    {
        if (index < 6 && index != 3 && index != 4)
        {
            filterActiveStates[index] = !filterActiveStates[index];
            // The state is saved as the string "true" or "false" under the same key that
            // createContentLayout reads when it builds the view tree.
            MessageManager.getInstance().getProperties().setProperty("message_level_" + index, "" + filterActiveStates[index]);
            MessageManager.getInstance().saveProperties();

            // The icon is redrawn first, then updateDialog reloads the list with the new filter
            // applied.
            updateIcon(index);
            updateDialog();
        }
    }

    private void updateIcon(int index)
    {
        try
        {
            // A fresh drawable is decoded on each call, so an enabled icon is drawn without the
            // grey tint it had while disabled.
            Object filterImage = DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(getPathIcon(index)));
            if (!filterActiveStates[index])
                AndroidBuilder.widgets.applyFilterOnDrawable(filterImage, "211,211,211,230");

            // filterImages[index] must already exist, which holds for the four toggleable levels
            // once the dialog has been built.
            AndroidBuilder.widgets.setImageDrawable(filterImages[index], filterImage);
        }
        catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e)
        { Log.error("UNABLE TO REFRESH DRAWABLE ON TOGGLE FILTERS" + e); }
    }

    @Override
    public void updateDialog()
    {
        try
        {
            // Only the button refresh and resize are inside the inner try, so the list is reloaded
            // even when they fail.
            AndroidBuilder.runOnUiThread(() -> {
                try
                {
                    // Set before the reload so that loadLastMessages keeps its scroll-to-bottom
                    // behaviour for this refresh.
                    isUpdating = true;

                    AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(statusPanel.getDevice().isMessageImportant(), statusPanel.getDevice().isMessageImportant()), pctButton);
                    if (deviceSize.getDensity() > 0)
                        if ((AndroidBuilder.views.getWidth(mainContainer) / deviceSize.getDensity()) < baseWidth)
                            AndroidBuilder.layouts.adjustSizeForFrame(mainContainer, -2, -2);
                }
                catch (Exception e)
                { Log.error("CAN'T HIDE DIALOG ON UPDATE", e); }
                // loadLastMessages posts its own block to the UI thread, so the reload runs after
                // this block ends.
                loadLastMessages();
            });
        }
        catch(ClassNotFoundException| IllegalAccessException| NoSuchMethodException  | IllegalArgumentException | InvocationTargetException e)
        { Log.error("CAN'T SHOW LAST MESSAGE DIALOG !!! (REFLEXION)", e); }
        catch(Exception e)
        { Log.error("CAN'T SHOW LAST MESSAGE DIALOG !!! (OTHER)", e); }
    }

    /**
     * Click sur le bouton "Acquitement"
     */
    public void doOnValid()
    {
        // Does nothing before open() has supplied a StatusPanel.
        if (statusPanel != null)
        {
            // Clearing the flag means later refreshes keep the cancel button hidden and scroll to
            // the bottom.
            statusPanel.getDevice().setMessageImportant(false);

            try
            { AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(false, false), pctButton); }
            catch (Exception e)
            { Log.error("CAN'T HIDE DIALOG ON CANCEL", e); }

            // The dialog stays open; only the status panel is redrawn in "EXPANDED_MODE".
            statusPanel.updateUi("EXPANDED_MODE");
        }
    }

    /**
     * Click sur le bouton "Fermer"
     */
    public void doOnCancel()
    {
        //Fermeture de la popup
        setOpened(false);
        // The opened state is cleared before dismissing, so the dialog no longer counts as open.
        dismiss();
    }

    public void forceDialogsClosing()
    {
        // Unlike doOnCancel, this dismisses the dialog without touching the opened state.
        dismiss();
    }

    /**
     * Maps a message level to a classpath icon; levels 3, 4 and any other value share the empty
     * icon.
     */
    private String getPathIcon(int index)
    {
        switch (index)
        {
            case 0: return "/icons/info.png";
            case 1: return "/icons/warning.png";
            case 2: return "/icons/error.png";
            case 5: return "/icons/money.png";
            default: return "/icons/empty.png";
        }
    }

    /**
     * Nothing extra is needed once the dialog is shown, since open() does the sizing itself.
     */
    @Override
    protected void doOnShown()
    {}

    /**
     * Reuses the panel from the last open(StatusPanel) call, which is still null if there has been
     * none.
     */
    @Override
    public void open()
    { open(statusPanel); }

    /**
     * Compares the clicked view with each stored filter icon and toggles the matching level; the
     * null slots 3 and 4 are never compared.
     */
    @Override
    public void performClick(Object view) throws AndroidException
    {
        if (filterImages.length > 5)
        {
            if (view.equals(filterImages[0]))
                toggleFilterForIndex(0);
            else if (view.equals(filterImages[1]))
                toggleFilterForIndex(1);
            else if (view.equals(filterImages[2]))
                toggleFilterForIndex(2);
            else if (view.equals(filterImages[5]))
                toggleFilterForIndex(5);
        }

        // A click on the label turns levels 0 to 2 back on and saves each one, leaving level 5 as
        // it was.
        if (view.equals(filterLabel))
        {
            for (int filter=0 ; filter<3 ; ++filter)
            {
                filterActiveStates[filter] = true;
                MessageManager.getInstance().getProperties().setProperty("message_level_" + filter, "" + filterActiveStates[filter]);
                MessageManager.getInstance().saveProperties();

                updateIcon(filter);
            }
            // A single reload after all three levels have been reset, rather than one per level.
            updateDialog();
        }
    }

    /**
     * Swipes are ignored in this dialog.
     */
    @Override
    public void performSwipeRight(Object view) throws AndroidException
    {}

    @Override
    public void performSwipeLeft(Object view) throws AndroidException
    {}

    /**
     * A single tap is handled exactly like a click.
     */
    @Override
    public void performSingleTapUp(Object view, Object motionEvent) throws AndroidException
    { performClick(view); }
}
