// Stand-in for the Star Micronics StarIOExtension SDK (not served by any registry): builds a printer's
// command bytes, in the emulation that StarIoExt.createCommandBuilder was given.
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

public interface ICommandBuilder {
    enum InitializationType {Command}

    enum FontStyleType {A, B}

    enum AlignmentPosition {Left, Center, Right}

    enum CutPaperAction {FullCut, PartialCut, FullCutWithFeed, PartialCutWithFeed}

    enum BlackMarkType {Invalid, Valid, ValidWithDetection}

    enum PeripheralChannel {No1, No2}

    enum SoundChannel {No1, No2}

    void beginDocument();

    void endDocument();

    void appendInitialization(InitializationType type);

    void append(byte data);

    void append(byte[] data);

    void appendFontStyle(FontStyleType type);

    void appendAlignment(AlignmentPosition position);

    void appendLineFeed();

    void appendMultiple(int width, int height);

    void appendUnderLine(boolean underLine);

    void appendInvert(boolean invert);

    void appendEmphasis(boolean emphasis);

    void appendBlackMark(BlackMarkType type);

    void appendCutPaper(CutPaperAction action);

    void appendPeripheral(PeripheralChannel channel);

    void appendSound(SoundChannel channel);

    void appendBitmapWithAlignment(Bitmap bitmap, boolean diffusion, AlignmentPosition position);

    void appendBitmapWithAlignment(Bitmap bitmap, boolean diffusion, int width, boolean bothScale, AlignmentPosition position);

    byte[] getCommands();
}
