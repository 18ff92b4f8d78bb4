package com.global;

public enum NepWebUrl {
    INTERNE("https://qualif.sylavex.com:443/nepweb/ws?wsdl"),
    PROD("https://nepsa1.sylavex.com:443/nepweb/trx?wsdl"),
    PRODMONEY30("https://nepsa1.sylavex.com/nepweb126/trx?wsdl"),
    PRODSMILEANDPAY("https://nepsa1.sylavex.com/nepweb/trx?wsdl");
    private final String nepWebUrl;

    private NepWebUrl(String msg){
        this.nepWebUrl = msg;
    }

    public String getNepWebUrl(){return this.nepWebUrl;}
}
