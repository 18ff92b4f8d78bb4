/*
 * Holds a set of integer label settings and turns them into byte commands, writing numbers as
 * US-ASCII text between fixed byte segments. Callers set values through setters that range-check
 * each one and return 0 when it is accepted or 1101 when it is rejected, then call the build
 * methods. Each build method starts a fresh CommandBuffer, appends segments in statement order and
 * returns toByteArray(). Most fields start at 999999, which the builders treat as unset and skip.
 * Print speed and density start at 1 and are always written. Cut mode 0 needs a valid quantity
 * first, so setQuantity must come before setCutMode(0).
 */
package com.norvazo.csjlabellib.command;

import java.nio.charset.Charset;

/**
 * The instance is mutable and keeps no locking, so settings changed between two build calls show
 * up in the second result; builders only read fields and never change them.
 */
public final class LabelCommands {
    /**
     * Print speed and density have no unset sentinel: their setters reject 999999, and
     * buildSettingsCommand writes both every time.
     */
    private int printSpeed = 1;
    private int printDensity = 1;
    /**
     * 999999 is the sentinel every optional field starts with; each builder compares against it
     * and emits nothing for that field while it holds this value.
     */
    private int tearOff = 999999;
    private int quantity = 999999;
    private int sensor = 999999;
    private int fontSize = 999999;
    private int charset = 999999;
    private int fontHeight = 999999;
    private int barcodeType = 999999;
    private int xOffset = 999999;
    private int invert = 999999;
    private int yPosition = 999999;
    private int xPosition = 999999;
    private int printMode = 999999;
    private int labelWidth = 999999;
    private int labelHeight = 999999;
    private int cutMode = 999999;
    private int feedMode = 999999;
    private int cutter = 999999;
    private int tearOffDelay = 999999;
    private int pauseTime = 999999;
    private int gapLength = 999999;
    private int backFeed = 999999;
    private int startOffset = 999999;
    private int endOffset = 999999;
    private int cutOffset = 999999;

    /**
     * Emits the page and media setup in a fixed order: print mode, then cut mode or quantity, feed
     * mode, cutter, sensor, invert, charset, label width and label height. Reordering these blocks
     * changes the byte stream that is produced.
     */
    public final byte[] buildInitCommand() {
        CommandBuffer commandBuffer = new CommandBuffer();
        commandBuffer.append(new byte[]{});
        // Only values 0 to 7 have a case. The default printMode of 999999 matches none, so no
        // print mode segment is appended until setPrintMode is called. Case 7 appends three
        // segments where the others append two.
        switch (printMode) {
            case 0:
                commandBuffer.append(new byte[]{});
                commandBuffer.append(new byte[]{});
                break;
            case 1:
                commandBuffer.append(new byte[]{});
                commandBuffer.append(new byte[]{});
                break;
            case 2:
                commandBuffer.append(new byte[]{});
                commandBuffer.append(new byte[]{});
                break;
            case 3:
                commandBuffer.append(new byte[]{});
                commandBuffer.append(new byte[]{});
                break;
            case 4:
                commandBuffer.append(new byte[]{});
                commandBuffer.append(new byte[]{});
                break;
            case 5:
                commandBuffer.append(new byte[]{});
                commandBuffer.append(new byte[]{});
                break;
            case 6:
                commandBuffer.append(new byte[]{});
                commandBuffer.append(new byte[]{});
                break;
            case 7:
                commandBuffer.append(new byte[]{});
                commandBuffer.append(new byte[]{});
                commandBuffer.append(new byte[]{});
                break;
        }
        // The unset value 999999 falls through to the same branch as 0, so the quantity block can
        // still run when cut mode was never set.
        switch (cutMode){
            case 0:
            case 999999:
                // setCutMode(0) checks quantity at that moment, but setQuantity(999999) may be
                // called afterwards. This guard keeps the sentinel from being formatted into the
                // output. With quantity 250 the block runs; with 999999 it is skipped.
                if(quantity != 999999) {
                    commandBuffer.append(new byte[]{});
                    commandBuffer.append(String.format("", quantity).getBytes(Charset.forName("US-ASCII")));
                    commandBuffer.append(new byte[]{});
                }
                break;
            case 1:
                commandBuffer.append(new byte[]{});
                commandBuffer.append(new byte[]{});
                break;
            case 2:
                commandBuffer.append(new byte[]{});
                commandBuffer.append(new byte[]{});
                break;

        }

        // A feed mode of 0 picks the first fixed sequence. Any other stored value picks the
        // second, and the setter only lets 1 through as that other value.
        if (feedMode != 999999)
        {
            if (feedMode == 0) {
                commandBuffer.append(new byte[]{0x02, 0x1b, 0x4d, 0x54, 0x0d, 0x0a});
            } else {
                commandBuffer.append(new byte[]{0x02, 0x1b, 0x4d, 0x44, 0x0d, 0x0a});
            }
        }
        // String.valueOf writes the digit directly: cutter 1 becomes the single ASCII byte for
        // "1". The setter limits the stored value to 0 or 1, or the sentinel.
        if (cutter != 999999) {
            commandBuffer.append(new byte[]{});
            commandBuffer.append(String.valueOf(cutter).getBytes(Charset.forName("US-ASCII")));
            commandBuffer.append(new byte[]{});
        }

        // The sensor choice appends exactly one segment, either the one for 0 or the one for 1. No
        // numeric text is written for it.
        if (sensor != 999999) {
            if (sensor == 0) {
                commandBuffer.append(new byte[]{});
            } else {
                commandBuffer.append(new byte[]{});
            }
        }

        if (invert != 999999){
            commandBuffer.append(new byte[]{});
            commandBuffer.append( String.valueOf(invert).getBytes(Charset.forName("US-ASCII")));
            commandBuffer.append(new byte[]{});
        }

        // Charset, font size, font height and barcode type go through CommandBuffer.formatNumber
        // instead of String.valueOf, so their text form is whatever that helper returns.
        if (charset != 999999) {
            commandBuffer.append(new byte[]{});
            commandBuffer.append(CommandBuffer.formatNumber(charset).getBytes(Charset.forName("US-ASCII")));
            commandBuffer.append(new byte[]{});
        }
        // The setter accepts widths from 220 to 813 only. A value such as 100 never reaches this
        // block, because setLabelWidth rejects it and the old width stays.
        if (labelWidth != 999999){
            commandBuffer.append(new byte[]{});
            commandBuffer.append(
                    String.format("", labelWidth).getBytes(Charset.forName("US-ASCII")));
            commandBuffer.append(new byte[]{});
        }
        if(labelHeight != 999999){
            commandBuffer.append(new byte[]{});
            commandBuffer.append(
                    String.format("", labelHeight).getBytes(Charset.forName("US-ASCII")));
            commandBuffer.append(new byte[]{});
        }

        // The returned array is the only output. No field is reset, so calling the builder twice
        // with the same settings builds the same bytes twice.
        return commandBuffer.toByteArray();
    }
    /**
     * Emits the speed and density pair and then the optional tear-off, font, barcode and position
     * settings, in that statement order.
     */
    public final byte[] buildSettingsCommand() {
        StringBuffer commandString = new StringBuffer();
        CommandBuffer commandBuffer = new CommandBuffer();

        commandBuffer.append(new byte[]{});
        // commandString is shared across several blocks in this method. Every use first clears it
        // with setLength(0). Without that, text from an earlier segment would be prefixed to the
        // next one.
        commandString.setLength(0);
        commandString.append("");
        // Speed and density are appended back to back with no separator. With speed 2 and density
        // 3 the text becomes "23". Their setters keep each one to a single digit, which keeps that
        // split readable.
        commandString.append(String.valueOf(printSpeed));
        commandString.append(String.valueOf(printDensity));
        commandBuffer.append(commandString.toString().getBytes(Charset.forName("US-ASCII")));
        commandBuffer.append(new byte[]{});
        // tearOff is limited to 0 or 1 by its setter, so String.valueOf always produces one digit
        // here.
        if (tearOff != 999999){
            commandBuffer.append(new byte[]{});
            commandBuffer.append(
                    String.valueOf(tearOff).getBytes(Charset.forName("US-ASCII")));
            commandBuffer.append(new byte[]{});
        }
        if (fontSize != 999999){
            commandBuffer.append(new byte[]{});
            commandBuffer.append(CommandBuffer.formatNumber(fontSize).getBytes(Charset.forName("US-ASCII")));
            commandBuffer.append(new byte[] {});
        }
        if (fontHeight != 999999){
            commandBuffer.append(new byte[]{});
            commandBuffer.append(
                    CommandBuffer.formatNumber(fontHeight).getBytes(Charset.forName("US-ASCII")));
            commandBuffer.append(new byte[]{});
        }
        if(barcodeType != 999999){
            commandBuffer.append(new byte[]{});
                    commandBuffer.append(
                            CommandBuffer.formatNumber(barcodeType).getBytes(Charset.forName("US-ASCII")));
            commandBuffer.append(new byte[]{});
        }
        // The x offset, y position and x position blocks each rebuild commandString from scratch
        // and then add a trailing fixed segment. Their setters cap them at 30, 9999 and 9999.
        if (xOffset != 999999){
            commandString.setLength(0);
            commandString.append("");
            commandString.append(String.format("", xOffset));
            commandBuffer.append(commandString.toString().getBytes(Charset.forName("US-ASCII")));
            commandBuffer.append(new byte[]{});
        }
        if(yPosition != 999999){
            commandString.setLength(0);
            commandString.append("");
            commandString.append(String.format("", yPosition));
            commandBuffer.append(commandString.toString().getBytes(Charset.forName("US-ASCII")));
            commandBuffer.append(new byte[] {});
        }
        if (xPosition != 999999){
            commandString.setLength(0);
            commandString.append("");
            commandString.append(String.format("", xPosition));
            commandBuffer.append(
                    commandString.toString().getBytes(Charset.forName("US-ASCII")));
            commandBuffer.append(new byte[] {});
        }
        return commandBuffer.toByteArray();
    }
    /**
     * Returns an empty array unless printMode is 4 or 5. Callers may append the result
     * unconditionally.
     */
    public final byte[] buildPrintModeOneCommand() {
        CommandBuffer commandBuffer = new CommandBuffer();

        // Mode 5 is shared with buildPrintModeTwoCommand, so with printMode 5 both methods emit
        // their segment. Modes 3 and 4 each trigger only one of them.
        if (this.printMode == 4 || this.printMode == 5){
            commandBuffer.append(new byte[]{});
        }

        return commandBuffer.toByteArray();
    }

    /**
     * Returns an empty array unless printMode is 3 or 5, mirroring buildPrintModeOneCommand.
     */
    public final byte[] buildPrintModeTwoCommand() {
        CommandBuffer commandBuffer = new CommandBuffer();

        if (this.printMode == 3 ||this.printMode == 5){
            commandBuffer.append(new byte[]{});
        }

        return commandBuffer.toByteArray();
    }

    // region Print Speed
    public final int getPrintSpeed() {
        return this.printSpeed;
    }

    /**
     * Only 1 and 2 are accepted. 0, 3 and the 999999 sentinel return 1101 and leave the previous
     * speed in place, so speed can never return to unset.
     */
    public final int setPrintSpeed(int value) {
        if(value>0 && 2 >=value){
            this.printSpeed = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Print Density
    public final int getPrintDensity() {
        return this.printDensity;
    }

    /**
     * Accepts 1 to 3 and, like print speed, rejects the 999999 sentinel.
     */
    public final int setPrintDensity(int value) {
        if(value>0 && 3 >=value){
            this.printDensity = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Tear Off
    public final int getTearOff() {
        return this.tearOff;
    }

    public final int setTearOff(int value) {
        // Accepts 0 or 1, or 999999 to clear the setting so buildSettingsCommand skips it again.
        if((value>=0 && 1 >=value) || value == 999999){
            this.tearOff = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Quantity
    public final int getQuantity() {
        return this.quantity;
    }

    public final int setQuantity(int value) {
        // Zero is rejected; the lower bound is 1. Clearing quantity with 999999 is allowed even
        // while cut mode is 0, which is why buildInitCommand checks it again.
        if((value>0 && 9999 >=value) || value == 999999){
            this.quantity = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Sensor
    public final int getSensor() {
        return this.sensor;
    }

    public final int setSensor(int value) {
        if((value>=0 && 1 >=value) || value == 999999){
            this.sensor = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Font Size
    public final int getFontSize() {
        return this.fontSize;
    }

    public final int setFontSize(int value) {
        // Font size, charset and font height share the range 1 to 33 plus the sentinel.
        if((value>0 && 33 >=value) || value == 999999){
            this.fontSize = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Charset
    public final int getCharset() {
        return this.charset;
    }

    public final int setCharset(int value) {
        if((value>0 && 33 >=value) || value == 999999){
            this.charset = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Font Height
    public final int getFontHeight() {
        return this.fontHeight;
    }

    public final int setFontHeight(int value) {
        if((value>0 && 33 >=value) || value == 999999){
            this.fontHeight = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Barcode Type
    public final int getBarcodeType() {
        return this.barcodeType;
    }

    public final int setBarcodeType(int value) {
        // Because && binds tighter than ||, this reads as (1 to 24 and not 9) or 999999. So 9 and
        // 25 return 1101, while 24 and 999999 are accepted.
        if((value>0 && 24 >=value) && value != 9 || value == 999999){
            this.barcodeType = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region X Offset
    public final int getXOffset() {
        return this.xOffset;
    }

    public final int setXOffset(int value) {
        // The x offset range is 0 to 30, narrower than the 0 to 9999 used for the x and y
        // positions below.
        if((value>=0 && 30 >=value) || value == 999999){
            this.xOffset = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Invert
    public final int getInvert() {
        return this.invert;
    }

    public final int setInvert(int value) {
        if((value>=0 && 1 >=value) || value == 999999){
            this.invert = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Y Position
    public final int getYPosition() {
        return this.yPosition;
    }

    public final int setYPosition(int value) {
        if((value>=0 && 9999 >=value) || value == 999999){
            this.yPosition = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region X Position
    public final int getXPosition() {
        return this.xPosition;
    }

    public final int setXPosition(int value) {
        if((value>=0 && 9999 >=value) || value == 999999){
            this.xPosition = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Print Mode
    public final int getPrintMode() {
        return this.printMode;
    }

    public final int setPrintMode(int value) {
        // Values 0 to 7 match the switch in buildInitCommand one to one. 999999 clears the mode,
        // so none of the print mode segments are emitted.
        if((value>=0 && 7 >=value) || value == 999999){
            this.printMode = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Label Width
    public final int getLabelWidth() {
        return this.labelWidth;
    }

    public final int setLabelWidth(int value) {
        // Width is the only setting with a lower bound above 1. Values 220 to 813 pass, and
        // anything in 0 to 219 returns 1101.
        if((value>=220 && 813 >=value) || value == 999999){
            this.labelWidth = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Label Height
    public final int getLabelHeight() {
        return this.labelHeight;
    }

    public final int setLabelHeight(int value) {
        // Height allows 0, unlike quantity; the range is 0 to 9999.
        if((value>=0 && 9999 >=value) || value == 999999){
            this.labelHeight = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Cut Mode
    public final int getCutMode() {
        return this.cutMode;
    }

    /**
     * Cut mode depends on the current quantity, so the order of setter calls matters. Calling
     * setCutMode(0) before setQuantity fails, because quantity still holds the 999999 sentinel.
     */
    public final int setCutMode(int value) {
        if((value>=0 && 2 >=value) || value == 999999){
            // This check runs only for value 0. With quantity 999999 it fails the upper bound and
            // returns 1101 without changing cutMode; modes 1 and 2 skip the check.
            if (value == 0 && (quantity <= 0 || quantity > 9999)) {
                return 1101;
            }
            this.cutMode = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Feed Mode
    public final int getFeedMode() {
        return this.feedMode;
    }

    public final int setFeedMode(int value) {
        // Only 0 and 1 are accepted, matching the two byte sequences chosen in buildInitCommand.
        if((value>=0 && 1 >=value) || value == 999999){
            this.feedMode = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Cutter
    public final int getCutter() {
        return this.cutter;
    }

    public final int setCutter(int value) {
        if((value>=0 && 1 >=value) || value == 999999){
            this.cutter = value;
            return 0;
        }else
            return 1101;
    }
    // endregion

    // region Tear Off Delay
    public final int getTearOffDelay() {
        return this.tearOffDelay;
    }

    /**
     * This setter and the six like it below store any int, including negatives, and always return
     * 0. Only these setters and their getters touch these seven fields.
     */
    public final int setTearOffDelay(int value) {
        this.tearOffDelay = value;
        return 0;
    }
    // endregion

    // region Pause Time
    public final int getPauseTime() {
        return this.pauseTime;
    }

    public final int setPauseTime(int value) {
        this.pauseTime = value;
        return 0;
    }
    // endregion

    // region Gap Length
    public final int getGapLength() {
        return this.gapLength;
    }

    public final int setGapLength(int value) {
        this.gapLength = value;
        return 0;
    }
    // endregion

    // region Back Feed
    public final int getBackFeed() {
        return this.backFeed;
    }

    public final int setBackFeed(int value) {
        this.backFeed = value;
        return 0;
    }
    // endregion

    // region Start Offset
    public final int getStartOffset() {
        return this.startOffset;
    }

    public final int setStartOffset(int value) {
        this.startOffset = value;
        return 0;
    }
    // endregion

    // region End Offset
    public final int getEndOffset() {
        return this.endOffset;
    }

    public final int setEndOffset(int value) {
        this.endOffset = value;
        return 0;
    }
    // endregion

    // region Cut Offset
    public final int getCutOffset() {
        return this.cutOffset;
    }

    public final int setCutOffset(int value) {
        this.cutOffset = value;
        return 0;
    }
    // endregion

}
