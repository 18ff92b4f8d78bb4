// Stand-in for the Star Micronics StarIOExtension SDK (not served by any registry): the builder factories.
// EscPos builders write ESC/POS commands, StarPRNT builders Star line-mode commands; Emulation.None keeps only
// what is appended raw. The display builder writes the customer display's own control codes.
package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public final class StarIoExt {
    public enum Emulation {None, StarPRNT, StarLine, StarGraphic, EscPos, EscPosMobile, StarDotImpact}

    public enum DisplayModel {SCD222}

    private StarIoExt() {
    }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new CommandBuilder(emulation);
    }

    public static IDisplayCommandBuilder createDisplayCommandBuilder(DisplayModel model) {
        return new DisplayCommandBuilder();
    }

    private static final class CommandBuilder implements ICommandBuilder {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final boolean star;
        private final boolean none;

        CommandBuilder(Emulation emulation) {
            none = emulation == Emulation.None;
            star = emulation == Emulation.StarPRNT || emulation == Emulation.StarLine || emulation == Emulation.StarGraphic;
        }

        private void cmd(int... bytes) {
            if (none) return;
            for (int b : bytes) out.write(b);
        }

        @Override public void beginDocument() {
        }

        @Override public void endDocument() {
        }

        @Override public void appendInitialization(InitializationType type) {
            cmd(0x1B, 0x40);
        }

        @Override public void append(byte data) {
            out.write(data);
        }

        @Override public void append(byte[] data) {
            out.write(data, 0, data.length);
        }

        @Override public void appendFontStyle(FontStyleType type) {
            if (star) cmd(0x1B, 0x1E, 0x46, type == FontStyleType.A ? 0 : 1);
            else cmd(0x1B, 0x4D, type == FontStyleType.A ? 0 : 1);
        }

        @Override public void appendAlignment(AlignmentPosition position) {
            if (star) cmd(0x1B, 0x1D, 0x61, position.ordinal());
            else cmd(0x1B, 0x61, position.ordinal());
        }

        @Override public void appendLineFeed() {
            cmd(0x0A);
        }

        @Override public void appendMultiple(int width, int height) {
            if (star) cmd(0x1B, 0x69, height - 1, width - 1);
            else cmd(0x1D, 0x21, ((width - 1) << 4) | (height - 1));
        }

        @Override public void appendUnderLine(boolean underLine) {
            cmd(0x1B, 0x2D, underLine ? 1 : 0);
        }

        @Override public void appendInvert(boolean invert) {
            if (star) cmd(0x1B, invert ? 0x34 : 0x35);
            else cmd(0x1D, 0x42, invert ? 1 : 0);
        }

        @Override public void appendEmphasis(boolean emphasis) {
            if (star) cmd(0x1B, emphasis ? 0x45 : 0x46);
            else cmd(0x1B, 0x45, emphasis ? 1 : 0);
        }

        @Override public void appendBlackMark(BlackMarkType type) {
            if (star) cmd(0x1B, 0x1D, 0x2A, 0x03, type.ordinal());
            else cmd(0x1D, 0x0C);
        }

        @Override public void appendCutPaper(CutPaperAction action) {
            boolean partial = action == CutPaperAction.PartialCut || action == CutPaperAction.PartialCutWithFeed;
            boolean feed = action == CutPaperAction.FullCutWithFeed || action == CutPaperAction.PartialCutWithFeed;
            if (star) cmd(0x1B, 0x64, (partial ? 1 : 0) + (feed ? 2 : 0));
            else if (feed) cmd(0x1D, 0x56, partial ? 66 : 65, 0);
            else cmd(0x1D, 0x56, partial ? 1 : 0);
        }

        @Override public void appendPeripheral(PeripheralChannel channel) {
            if (star) cmd(channel == PeripheralChannel.No1 ? 0x07 : 0x1A);
            else cmd(0x1B, 0x70, channel.ordinal(), 0x19, 0xFA);
        }

        @Override public void appendSound(SoundChannel channel) {
            if (star) cmd(0x1B, 0x1D, 0x19, 0x12, channel.ordinal() + 1, 1, 0, 0);
            else cmd(0x1B, 0x42, 1, 3);
        }

        @Override public void appendBitmapWithAlignment(Bitmap bitmap, boolean diffusion, AlignmentPosition position) {
            appendBitmapWithAlignment(bitmap, diffusion, bitmap.getWidth(), true, position);
        }

        /** A raster image, scaled to width dots (height too when bothScale), black where luminance is under half. */
        @Override public void appendBitmapWithAlignment(Bitmap bitmap, boolean diffusion, int width, boolean bothScale, AlignmentPosition position) {
            if (none || bitmap == null || width <= 0) return;
            int height = bothScale ? Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()) : bitmap.getHeight();
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            int rowBytes = (width + 7) / 8;
            appendAlignment(position);
            if (star) cmd(0x1B, 0x1D, 0x53, 1, rowBytes & 0xFF, rowBytes >> 8, height & 0xFF, height >> 8, 0);
            else cmd(0x1D, 0x76, 0x30, 0, rowBytes & 0xFF, rowBytes >> 8, height & 0xFF, height >> 8);
            for (int y = 0; y < height; y++) {
                for (int xb = 0; xb < rowBytes; xb++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = xb * 8 + bit;
                        if (x < width) {
                            int c = scaled.getPixel(x, y);
                            int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                            if (Color.alpha(c) > 127 && lum < 128) b |= 0x80 >> bit;
                        }
                    }
                    out.write(b);
                }
            }
            appendAlignment(AlignmentPosition.Left);
        }

        @Override public byte[] getCommands() {
            return out.toByteArray();
        }
    }

    private static final class DisplayCommandBuilder implements IDisplayCommandBuilder {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        @Override public void append(byte[] data) {
            out.write(data, 0, data.length);
        }

        @Override public void appendClearScreen() {
            out.write(0x0C);
        }

        @Override public void appendHomePosition() {
            out.write(0x0B);
        }

        @Override public void appendCursorMode(CursorMode mode) {
            out.write(0x1F);
            out.write(0x43);
            out.write(mode.ordinal());
        }

        @Override public void appendCarriageReturn() {
            out.write(0x0D);
        }

        @Override public void appendLineFeed() {
            out.write(0x0A);
        }

        @Override public void appendSpecifiedPosition(int x, int y) {
            out.write(0x1F);
            out.write(0x24);
            out.write(x);
            out.write(y);
        }

        @Override public byte[] getPassThroughCommands() {
            return out.toByteArray();
        }
    }
}
