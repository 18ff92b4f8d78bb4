package com.evvador.datas;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.evvador.BR;
import com.solvovex.utility.CoinAcceptorModel;

/**
 * What the Glory coin acceptor screens bind: the address and model being set up, and whether the
 * machine is connected.
 */
public class SolvovexBind extends BaseObservable {

    /**
     * The address starts empty and modelToSave stays null until one is chosen, so bound views must
     * handle both.
     */
    private String ip = "";
    private CoinAcceptorModel modelToSave;
    private boolean connected = false;

    @Bindable
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
        notifyPropertyChanged(BR.ip);
    }

    @Bindable
    public CoinAcceptorModel getModelToSave() {
        return modelToSave;
    }

    public void setModelToSave(CoinAcceptorModel modelToSave) {
        this.modelToSave = modelToSave;
        notifyPropertyChanged(BR.modelToSave);
    }

    @Bindable
    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        notifyPropertyChanged(BR.connected);
    }
}
