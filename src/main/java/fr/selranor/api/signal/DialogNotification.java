package fr.selranor.api.signal;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

import java.util.HashMap;

/**
 * Dialog notification class which is a QtStructure.
 */
public class DialogNotification extends QtStructure {

    /**
     * Font default name
     */
    @QtMatcher(id = "ifont_default")
    private String defaultFontName = "";

    /**
     * Text font name
     */
    @QtMatcher(id = "ifont_text", index = 1)
    private String textFontName = "";

    /**
     * Can cancel or not
     */
    @QtMatcher(id = "ib_is_cancelable", index = 2)
    private boolean canCancel = false;

    /**
     * Can valid or not
     */
    @QtMatcher(id = "ib_is_validable", index = 3)
    private boolean canValid = false;

    /**
     * Is visible or not
     */
    @QtMatcher(id = "ib_visible", index = 4)
    private boolean visible = false;

    /**
     * Title value
     */
    @QtMatcher(id = "is_title", index = 5)
    private String title = "";

    /**
     * Text value
     */
    @QtMatcher(id = "is_text", index = 6)
    private String text = "";

    /**
     * Cash register name value
     */
    @QtMatcher(id = "is_cashregister_name", index = 7)
    private String cashierName = "";

    /**
     * Text color
     */
    @QtMatcher(id = "icol_text", index = 8)
    private String textColor = "";

    /**
     * Picture file
     */
    @QtMatcher(id = "ipix_picture", index = 9)
    private String iconFile = "";

    /**
     * Progress text
     */
    @QtMatcher(id = "is_progress_text", index = 10)
    private String progressText = "";

    /**
     * Important message
     */
    @QtMatcher(id = "is_important_message", index = 11)
    private String importantMessage = "";

    /*
     * Confirm button text
     */
    @QtMatcher(id = "is_valid_button_text", index = 12)
    private String confirmButtonText = "";

    /*
     * Cancel button text
     */
    @QtMatcher(id = "is_cancel_button_text", index = 13)
    private String cancelButtonText = "";

    /**
     * Set by SignalParam.setParam: true when the received JSON had no "ib_visible" key, meaning
     * only some fields were sent.
     */
    private boolean updateOnly = false;

    /**
     * Holds the fields found in the last partial JSON; it is filled only when updateOnly is true
     * and is cleared before each refill.
     */
    private final HashMap<String, String> fieldsUpdated = new HashMap<>();

    /**
     * Constructor
     */
    public DialogNotification() {
        super();
    }

    /**
     * Constructor
     *
     * @param defaultFontName
     *            Default font name
     * @param textFontName
     *            Text font name
     * @param canCancel
     *            Can cancel or not
     * @param canValid
     *            Can valid or not
     * @param visible
     *            Is visible
     * @param title
     *            Title value
     * @param text
     *            Text value
     * @param cashierName
     *            Cash register name value
     * @param textColor
     *            Text color
     * @param iconFile
     *            Picture file
     * @param progressText
     *            Progress text
     * @param importantMessage
     *            Important message
     * @param confirmButton
     *            Confirm button text
     * @param cancelButton
     *            Cancel button text
     */
    public DialogNotification(String defaultFontName, String textFontName, boolean canCancel, boolean canValid,
            boolean visible, String title, String text, String cashierName, String textColor, String iconFile,
            String progressText, String importantMessage, String confirmButton, String cancelButton) {
        // Arguments are stored as given, so a null here replaces the empty-string default.
        this.defaultFontName = defaultFontName;
        this.textFontName = textFontName;
        this.canCancel = canCancel;
        this.canValid = canValid;
        this.visible = visible;
        this.title = title;
        this.text = text;
        this.cashierName = cashierName;
        this.textColor = textColor;
        this.iconFile = iconFile;
        this.progressText = progressText;
        this.importantMessage = importantMessage;
        this.confirmButtonText = confirmButton;
        this.cancelButtonText = cancelButton;
    }

    /**
     * Getter default font name value
     *
     * @return Default font name
     */
    public String getDefaultFontName() {
        return defaultFontName;
    }

    /**
     * Setter default font name
     *
     * @param defaultFontName
     *            Default font name
     */
    public void setDefaultFontName(String defaultFontName) {
        this.defaultFontName = defaultFontName;
    }

    /**
     * Getter for text font name
     *
     * @return teext font name
     */
    public String getTextFontName() {
        return this.textFontName;
    }

    /**
     * Setter for text font name
     *
     * @param textFontName
     *            Teext font name to set
     */
    public void setTextFontName(String textFontName) {
        this.textFontName = textFontName;
    }

    /**
     * Getter for can cancel value
     *
     * @return True if can be cancel, false otherwise
     */
    public boolean isCanCancel() {
        return canCancel;
    }

    /**
     * Setter for can cancel value
     *
     * @param canCancel
     *            Can cancel state to set
     */
    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    /**
     * Getter for can valid value
     *
     * @return True if can be valided, false otherwise
     */
    public boolean isCanValid() {
        return canValid;
    }

    /**
     * Setter for can validate value
     *
     * @param canValid
     *            Can valid state to set
     */
    public void setCanValid(boolean canValid) {
        this.canValid = canValid;
    }

    /**
     * Getter for is visible value
     *
     * @return True if is visible, false otherwise
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Setter for is visible value
     *
     * @param visible
     *            True if the dialog box is visible, false otherwise
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Getter for title value
     *
     * @return Title value
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setter title value
     *
     * @param title
     *            Title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter text value
     *
     * @return Text value
     */
    public String getText() {
        return text;
    }

    /**
     * Setter text value
     *
     * @param text
     *            Text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Getter for cash register name value
     *
     * @return Cash register name value
     */
    public String getCashierName() {
        return cashierName;
    }

    /**
     * Setter for cash register name value
     *
     * @param cashierName
     *            Cash register name to set
     */
    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    /**
     * Getter for text color value
     *
     * @return Text color value
     */
    public String getTextColor() {
        return textColor;
    }

    /**
     * Setter for text color value
     *
     * @param textColor
     *            Text color to set
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Getter for picture filename value
     *
     * @return Picture file
     */
    public String getIconFile() {
        return iconFile;
    }

    /**
     * Setter for picture filename value
     *
     * @param iconFile
     *            Picture filename to set
     */
    public void setIconFile(String iconFile) {
        this.iconFile = iconFile;
    }

    /**
     * Getter for progress text value
     *
     * @return Progress text followed by a trailing space
     */
    public String getProgressText() {
        // The trailing space is added on every read and is not stored, so an empty value reads
        // back as " ".
        return progressText + " ";
    }

    /**
     * Setter for progress text value
     *
     * @param progressText
     *            Progress text to set
     */
    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    /**
     * Getter for important message value
     *
     * @return Important message followed by a trailing space
     */
    public String getImportantMessage() {
        // As with the progress text, the space is appended on read only; setting the result back
        // would add a second space.
        return importantMessage + " ";
    }

    /**
     * Setter for important message value
     *
     * @param importantMessage
     *            Important message to set
     */
    public void setImportantMessage(String importantMessage) {
        this.importantMessage = importantMessage;
    }

    /**
     * Gets the Confirm button text value
     * 
     * @return
     *      Confirm button text value.
     */
    public String getConfirmButtonText() {
        return confirmButtonText;
    }

    /**
     * Sets the Confirm button text.
     * 
     * @param confirmButtonText
     *      Confirm button text to set.
     */
    public void setConfirmButtonText(String confirmButtonText) {
        this.confirmButtonText = confirmButtonText;
    }

    /**
     * Gets the Cancel button text value
     * 
     * @return
     *      Cancel button text value.
     */
    public String getCancelButtonText() {
        return cancelButtonText;
    }

    /**
     * Sets the Cancel button text.
     * 
     * @param cancelButtonText
     *      Cancel button text to set.
     */
    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }

    /**
     * When true, only the entries in getFieldsUpdated() came from the server; other fields keep
     * their defaults.
     */
    public boolean isUpdateOnly() {
        return this.updateOnly;
    }

    public void setUpdateOnly(boolean updateOnly) {
        this.updateOnly = updateOnly;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect this object.
     */
    public HashMap<String, String> getFieldsUpdated() {
         return this.fieldsUpdated;
    }
}
