/*
 * Callbacks for a client lookup: found, cancelled, updated, transferred between two clients,
 * blocked or unblocked.
 */
package com.evvador.interfaces.asknumberphone;

import com.evvador.datas.clients.Client;

public interface CallbackForAskNumberPhone {
    public void onGetClient(Client client);
    public void onCancel();
    public void onUpdate(Client client);
    public void onTransfer(Client source, Client dest);
    public void onBlock(Client source);
    public void onDeblock(Client source);
}
