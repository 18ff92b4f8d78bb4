// Stand-in for Sunmi's dual-screen SDK (sunmi.ds, the T2's customer screen, not served by any registry).
package sunmi.ds.callback;

import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;

public interface IReceiveCallback {
    void onReceiveData(DSData data);

    void onReceiveFile(DSFile file);

    void onReceiveFiles(DSFiles files);

    void onReceiveCMD(DSData cmd);
}
