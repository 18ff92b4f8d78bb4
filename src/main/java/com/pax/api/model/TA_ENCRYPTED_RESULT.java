/*
 * Pairs an encrypted byte array with a merchant id string; the constructor stores both references
 * as given.
 */
package com.pax.api.model;

public class TA_ENCRYPTED_RESULT {
    public byte[] EncryptedData;
    public String MerchantId;

    public TA_ENCRYPTED_RESULT(){}
    public TA_ENCRYPTED_RESULT(byte[] data,String merchantId){
        this.EncryptedData=data;
        this.MerchantId=merchantId;
    }
}
