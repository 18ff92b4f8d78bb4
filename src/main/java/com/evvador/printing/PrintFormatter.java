/*
 * Collects LineFormatter entries in a public list in the order they are added; LineFormatter has
 * no fields.
 */
package com.evvador.printing;

import java.util.ArrayList;

public class PrintFormatter {
    public ArrayList<LineFormatter> lines = new ArrayList<>();

    public void add(LineFormatter lineFormatter) {
        lines.add(lineFormatter);
    }

    class LineFormatter {
        public LineFormatter() {

        }
    }
}
