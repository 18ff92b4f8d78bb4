// Stand-in for the Star Micronics StarIOExtension SDK (not served by any registry): builds the commands of a
// customer display (SCD222: 2 lines of 20 characters).
package com.starmicronics.starioextension;

public interface IDisplayCommandBuilder {
    enum CursorMode {Off, Blink, On}

    void append(byte[] data);

    void appendClearScreen();

    void appendHomePosition();

    void appendCursorMode(CursorMode mode);

    void appendCarriageReturn();

    void appendLineFeed();

    /** x from 1 to 20, y from 1 to 2. */
    void appendSpecifiedPosition(int x, int y);

    byte[] getPassThroughCommands();
}
