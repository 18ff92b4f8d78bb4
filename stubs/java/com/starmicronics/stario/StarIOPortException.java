// Stand-in for the Star Micronics StarIO SDK (not served by any registry): the error its ports throw.
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
