// Stand-in for the Citizen label printer SDK (csjlabellib, not served by any registry): a printer found by a search.
package com.norvazo.csjlabellib.discovery.search;

public class FoundPrinter {
    public String ipAddress;
    public String address;
    public String name;
}
