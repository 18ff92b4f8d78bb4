/*
 * Holds a display-and-input request as a tree of nested objects whose string fields all start as
 * empty strings, and converts parts of that tree to and from flat String arrays with fixed index
 * positions. Callers fill it either field by field through setters or in bulk through the init
 * methods, and read it back through the matching get methods. A get/init pair round-trips only
 * while both agree on the index order. The nested classes are inner classes, so each instance is
 * tied to an enclosing InputRequest.
 */
package com.solralio.commerce.payment;

import java.util.ArrayList;

public class InputRequest
{
    /**
     * Public and reassignable: getInputData handles a null here, but initInputData dereferences it
     * directly.
     */
    public InputData InputData;
    public DisplayOutput DisplayOutput;
    
    public InputRequest() {
        this.InputData = new InputData();
        this.DisplayOutput = new DisplayOutput();
    }
    
    /**
     * Packs the twelve InputData fields in declaration order, from Device at index 0 to
     * FromRightToLeftFlag at index 11, into a new array. When InputData is null, all twelve slots
     * stay null.
     */
    public String[] getInputData() {
        final String[] array = new String[12];
        if (this.InputData != null) {
            array[0] = this.InputData.Device;
            array[1] = this.InputData.InfoQuality;
            array[2] = this.InputData.InputCommand;
            array[3] = this.InputData.MaxInputTime;
            array[4] = this.InputData.InmediateResponseFlag;
            array[5] = this.InputData.MinLength;
            array[6] = this.InputData.MaxLength;
            array[7] = this.InputData.MaxDecimalLenght;
            array[8] = this.InputData.WaitUserValidationFlag;
            array[9] = this.InputData.DefaultInputString;
            array[10] = this.InputData.StringMask;
            array[11] = this.InputData.FromRightToLeftFlag;
        }
        return array;
    }
    
    /**
     * Reverses getInputData using the same indexes. The array needs at least 12 entries, and extra
     * entries are ignored. A shorter array throws ArrayIndexOutOfBoundsException after the earlier
     * fields have already been set.
     */
    public void initInputData(final String[] array) {
        this.InputData.Device = array[0];
        this.InputData.InfoQuality = array[1];
        this.InputData.InputCommand = array[2];
        this.InputData.MaxInputTime = array[3];
        this.InputData.InmediateResponseFlag = array[4];
        this.InputData.MinLength = array[5];
        this.InputData.MaxLength = array[6];
        this.InputData.MaxDecimalLenght = array[7];
        this.InputData.WaitUserValidationFlag = array[8];
        this.InputData.DefaultInputString = array[9];
        this.InputData.StringMask = array[10];
        this.InputData.FromRightToLeftFlag = array[11];
    }
    
    /**
     * Returns ReferenceID at 0 and Language at 1, or two nulls if PredefinedContent has been set
     * to null. DisplayOutput and OutputContent themselves are not null-checked.
     */
    public String[] getPredefinedContent() {
        final String[] array = new String[2];
        if (this.DisplayOutput.OutputContent.PredefinedContent != null) {
            array[0] = this.DisplayOutput.OutputContent.PredefinedContent.ReferenceID;
            array[1] = this.DisplayOutput.OutputContent.PredefinedContent.Language;
        }
        return array;
    }
    
    /**
     * Writes into the existing PredefinedContent object rather than replacing it, and needs an
     * array of at least two entries.
     */
    public void initPredefinedContent(final String[] array) {
        this.DisplayOutput.OutputContent.PredefinedContent.ReferenceID = array[0];
        this.DisplayOutput.OutputContent.PredefinedContent.Language = array[1];
    }
    
    /**
     * Flattens only the first OutputText entry, in the nine-field order from Text to Alignment. An
     * empty or null list yields nine nulls.
     */
    public String[] getOutputText() {
        final String[] array = new String[9];
        if (this.DisplayOutput.OutputContent.OutputText != null && !this.DisplayOutput.OutputContent.OutputText.isEmpty()) {
            array[0] = this.DisplayOutput.OutputContent.OutputText.get(0).Text;
            array[1] = this.DisplayOutput.OutputContent.OutputText.get(0).CharacterSet;
            array[2] = this.DisplayOutput.OutputContent.OutputText.get(0).Font;
            array[3] = this.DisplayOutput.OutputContent.OutputText.get(0).StartRow;
            array[4] = this.DisplayOutput.OutputContent.OutputText.get(0).StartColumn;
            array[5] = this.DisplayOutput.OutputContent.OutputText.get(0).Color;
            array[6] = this.DisplayOutput.OutputContent.OutputText.get(0).CharacterWidth;
            array[7] = this.DisplayOutput.OutputContent.OutputText.get(0).CharacterHeight;
            array[8] = this.DisplayOutput.OutputContent.OutputText.get(0).Alignment;
        }
        return array;
    }
    
    /**
     * Appends a new entry on every call instead of replacing one. For example, init with Text "A"
     * and then with Text "B" leaves a list of two, and getOutputText()[0] is still "A".
     */
    public void initOutputText(final String[] array) {
        final OutputText outputText = new OutputText();
        outputText.Text = array[0];
        outputText.CharacterSet = array[1];
        outputText.Font = array[2];
        outputText.StartRow = array[3];
        outputText.StartColumn = array[4];
        outputText.Color = array[5];
        outputText.CharacterWidth = array[6];
        outputText.CharacterHeight = array[7];
        outputText.Alignment = array[8];
        this.DisplayOutput.OutputContent.OutputText.add(outputText);
    }
    
    /**
     * Returns TextLine at 0 and MenuEntryTag at 1, or two nulls if MenuEntry has been set to null.
     */
    public String[] getMenuEntry() {
        final String[] array = new String[2];
        if (this.DisplayOutput.OutputContent.MenuEntry != null) {
            array[0] = this.DisplayOutput.OutputContent.MenuEntry.TextLine;
            array[1] = this.DisplayOutput.OutputContent.MenuEntry.MenuEntryTag;
        }
        return array;
    }
    
    /**
     * Writes into the existing MenuEntry in place, so a MenuEntry field set to null makes this
     * throw.
     */
    public void initMenuEntry(final String[] array) {
        this.DisplayOutput.OutputContent.MenuEntry.TextLine = array[0];
        this.DisplayOutput.OutputContent.MenuEntry.MenuEntryTag = array[1];
    }
    
    /**
     * Maps a null OutFormat to an empty string, so this getter never returns null, and the string
     * getters below follow the same pattern.
     */
    public String getOutFormat() {
        if (this.DisplayOutput.OutputContent.OutFormat == null) {
            return "";
        }
        return this.DisplayOutput.OutputContent.OutFormat;
    }
    
    /**
     * Stores the value as given, null included, and getOutFormat then reports a null as an empty
     * string.
     */
    public void setOutputFormat(final String outFormat) {
        this.DisplayOutput.OutputContent.OutFormat = outFormat;
    }
    
    public String getOutputXHTML() {
        if (this.DisplayOutput.OutputContent.OutputXHTML == null) {
            return "";
        }
        return this.DisplayOutput.OutputContent.OutputXHTML;
    }
    
    public void setOutputXHTML(final String outputXHTML) {
        this.DisplayOutput.OutputContent.OutputXHTML = outputXHTML;
    }
    
    /**
     * Reads DisplayOutput.Device, which is separate from the InputData.Device that getInputData
     * places at index 0.
     */
    public String getDevice() {
        if (this.DisplayOutput.Device == null) {
            return "";
        }
        return this.DisplayOutput.Device;
    }
    
    public void setDevice(final String device) {
        this.DisplayOutput.Device = device;
    }
    
    /**
     * Reads DisplayOutput.InfoQualify, which is separate from InputData.InfoQuality at index 1 of
     * getInputData.
     */
    public String getInfoQualify() {
        if (this.DisplayOutput.InfoQualify == null) {
            return "";
        }
        return this.DisplayOutput.InfoQualify;
    }
    
    public void setInfoQualify(final String infoQualify) {
        this.DisplayOutput.InfoQualify = infoQualify;
    }
    
    /**
     * Twelve string fields, each starting as an empty string, that getInputData and initInputData
     * move to and from array indexes 0 through 11.
     */
    public class InputData
    {
        public String Device;
        public String InfoQuality;
        public String InputCommand;
        public String MaxInputTime;
        public String InmediateResponseFlag;
        public String MinLength;
        public String MaxLength;
        public String MaxDecimalLenght;
        public String WaitUserValidationFlag;
        public String DefaultInputString;
        public String StringMask;
        public String FromRightToLeftFlag;
        
        public InputData() {
            this.Device = "";
            this.InfoQuality = "";
            this.InputCommand = "";
            this.MaxInputTime = "";
            this.InmediateResponseFlag = "";
            this.MinLength = "";
            this.MaxLength = "";
            this.MaxDecimalLenght = "";
            this.WaitUserValidationFlag = "";
            this.DefaultInputString = "";
            this.StringMask = "";
            this.FromRightToLeftFlag = "";
        }
    }
    
    /**
     * Groups the output content with its own device and info fields. The constructor creates a
     * fresh OutputContent so the getters can dereference it without a check.
     */
    public class DisplayOutput
    {
        public OutputContent OutputContent;
        public String Device;
        public String InfoQualify;
        
        public DisplayOutput() {
            this.OutputContent = new OutputContent();
            this.Device = "";
            this.InfoQualify = "";
        }
    }
    
    /**
     * The constructor builds an empty text list plus one PredefinedContent and one MenuEntry,
     * which the init methods then fill in place.
     */
    public class OutputContent
    {
        public String OutFormat;
        public String OutputXHTML;
        public ArrayList<OutputText> OutputText;
        public PredefinedContent PredefinedContent;
        public MenuEntry MenuEntry;
        
        public OutputContent() {
            this.OutFormat = "";
            this.OutputXHTML = "";
            this.OutputText = new ArrayList<OutputText>();
            this.PredefinedContent = new PredefinedContent();
            this.MenuEntry = new MenuEntry();
        }
    }
    
    public class MenuEntry
    {
        public String TextLine;
        public String MenuEntryTag;
        
        public MenuEntry() {
            this.TextLine = "";
            this.MenuEntryTag = "";
        }
    }
    
    /**
     * One text element of the output list: initOutputText creates these, and getOutputText reads
     * only the first.
     */
    public class OutputText
    {
        public String Text;
        public String CharacterSet;
        public String Font;
        public String StartRow;
        public String StartColumn;
        public String Color;
        public String CharacterWidth;
        public String CharacterHeight;
        public String Alignment;
        
        public OutputText() {
            this.Text = "";
            this.CharacterSet = "";
            this.Font = "";
            this.StartRow = "";
            this.StartColumn = "";
            this.Color = "";
            this.CharacterWidth = "";
            this.CharacterHeight = "";
            this.Alignment = "";
        }
    }
    
    /**
     * The two fields map to indexes 0 and 1 in getPredefinedContent and initPredefinedContent.
     */
    public class PredefinedContent
    {
        public String ReferenceID;
        public String Language;
        
        public PredefinedContent() {
            this.ReferenceID = "";
            this.Language = "";
        }
    }
}
