// Stand-in for Sunmi's dual-screen SDK (sunmi.ds, the T2's customer screen, not served by any registry).
package sunmi.ds.data;

public class DSData {
    public enum DataType {DATA, CMD}

    public DataType dataType;
    public String sender;
    public String data;
}
