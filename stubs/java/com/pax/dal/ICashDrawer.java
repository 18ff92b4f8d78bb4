// Stand-in for the PAX DAL cash drawer interface (device SDK).
package com.pax.dal;

public interface ICashDrawer {
    int open();
}
