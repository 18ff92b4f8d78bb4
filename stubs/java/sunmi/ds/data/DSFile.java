// Stand-in for Sunmi's dual-screen SDK (sunmi.ds, the T2's customer screen, not served by any registry).
package sunmi.ds.data;

public class DSFile {
    public String path;
}
