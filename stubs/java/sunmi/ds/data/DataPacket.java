// Stand-in for Sunmi's dual-screen SDK (sunmi.ds, the T2's customer screen, not served by any registry):
// what is sent to the customer screen app.
package sunmi.ds.data;

import sunmi.ds.callback.ISendCallback;

public class DataPacket {
    private final DSData data;
    private final String recPackageName;
    private final ISendCallback callback;

    private DataPacket(Builder b) {
        data = new DSData();
        data.dataType = b.type;
        data.data = b.data;
        recPackageName = b.recPackageName;
        callback = b.callback;
    }

    public DSData getData() {
        return data;
    }

    public String getRecPackageName() {
        return recPackageName;
    }

    public ISendCallback getCallback() {
        return callback;
    }

    public static class Builder {
        private final DSData.DataType type;
        private String data;
        private String recPackageName;
        private ISendCallback callback;

        public Builder(DSData.DataType type) {
            this.type = type;
        }

        public Builder recPackName(String recPackageName) {
            this.recPackageName = recPackageName;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder addCallback(ISendCallback callback) {
            this.callback = callback;
            return this;
        }

        public DataPacket build() {
            return new DataPacket(this);
        }
    }
}
