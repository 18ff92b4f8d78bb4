// Stand-in for Sunmi's dual-screen SDK (sunmi.ds, the T2's customer screen, not served by any registry).
package sunmi.ds.data;

import java.util.List;

public class DSFiles {
    public List<DSFile> files;
}
