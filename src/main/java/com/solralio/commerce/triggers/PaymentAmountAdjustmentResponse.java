package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.ICpToJson;
import com.solralio.utilities.Log;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trigger ID: CP_SYSTEM_RECEIVES_PAYMENT_AMOUNT_ADJUSTMENT
 */
public class PaymentAmountAdjustmentResponse extends CommerceTrigger {
  private static final String TAG = "PaymentAmountAdjustmentResponse";
  /**
   * All fields live in one holder so buildToCpJson can serialize them together.
   */
  private PaymentAmountAdjustmentHolder mPaymentAmountAdjustmentHolder = new PaymentAmountAdjustmentHolder();

  public static final String NAME = "CP_SYSTEM_RECEIVES_PAYMENT_AMOUNT_ADJUSTMENT";

  /**
   * Optional
   * An amount that will be subtracted from the amount of the transaction as specified by the engine.
   */
  public void setAdjustmentValue(BigDecimal adjustmentValue) {
    mPaymentAmountAdjustmentHolder.mAdjustmentValue = adjustmentValue;
  }

  /**
   * Returns the value that will be subtracted from the amount of the transaction as specified by the engine
   */
  public BigDecimal getAdjustmentValue() {
    return mPaymentAmountAdjustmentHolder.mAdjustmentValue;
  }

  /**
   * Optional
   * A percentage adjustment to be applied versus the amount of the transaction as specified by the engine
   */
  public void setAdjustmentPercentage(BigDecimal adjustmentPercentage) {
    mPaymentAmountAdjustmentHolder.mAdjustmentPercentage = adjustmentPercentage;
  }

  /**
   * Returns the percentage adjustment
   */
  public BigDecimal getAdjustmentPercentage() {
    return mPaymentAmountAdjustmentHolder.mAdjustmentPercentage;
  }

  /**
   * Optional
   * An amount to be used with FX enabled payments instead the amount in Payment Amount Adjustment Request
   */
  public void setFXAmount(BigDecimal fxAmount) {
    mPaymentAmountAdjustmentHolder.mFxAmount = fxAmount;
  }

  /**
   * Returns the FX amount
   */
  public BigDecimal getFXAmount() {
    return mPaymentAmountAdjustmentHolder.mFxAmount;
  }

  /**
   * @return a string representing the FX Currency
   */
  public String getFXCurrency() {
    return mPaymentAmountAdjustmentHolder.mFxCurrency;
  }

  /**
   * Optional
   * A string representing the alphabetic currency code
   */
  public void setFXCurrency(String fxCurrency) {
    mPaymentAmountAdjustmentHolder.mFxCurrency = fxCurrency;
  }

  /**
   * Optional
   * A scaled value used to calculate current amount
   */
  public void setFXRate(BigDecimal fxRate) {
    mPaymentAmountAdjustmentHolder.mFXRate = fxRate;
  }

  /**
   * Returns the scaled Rate
   */
  public BigDecimal getFXRate() {
    return mPaymentAmountAdjustmentHolder.mFXRate;
  }

  /**
   * Optional
   * A scaled value used to calculate the rate if it is inverted
   */
  public void setFXInvertedRate(BigDecimal fxInvertedRate) {
    mPaymentAmountAdjustmentHolder.mFXInvertedRate = fxInvertedRate;
  }

  /**
   * Returns the scaled inverted rate
   */
  public BigDecimal getFXInvertedRate() {
    return mPaymentAmountAdjustmentHolder.mFXInvertedRate;
  }

  /**
   * Optional
   * A scaled value used to calculate the fee/commission charged to the Customer
   */
  public void setFXPercentageCommission(BigDecimal fxPercentageCommission) {
    mPaymentAmountAdjustmentHolder.mFXPercentageCommission = fxPercentageCommission;
  }

  /**
   * Returns the scaled fee/commission
   */
  public BigDecimal getFXPercentageCommission() {
    return mPaymentAmountAdjustmentHolder.mFXPercentageCommission;
  }

  /**
   * Optional
   * A boolean value used to determine if transaction should continue as FX or as local currency
   */
  public void setFXAccepted(boolean fxAccepted) {
    // Defaults to false when never set, and is only sent when an FX amount is present.
    mPaymentAmountAdjustmentHolder.mFXAccepted = fxAccepted;
  }

  /**
   * Returns boolean value if FX is accepted.
   */
  public boolean getFXAccepted() {
    return mPaymentAmountAdjustmentHolder.mFXAccepted;
  }

  /**
   * Optional
   * A text message used to display to the cardholder
   */
  public void setDescription(String description) {
    mPaymentAmountAdjustmentHolder.mDescription = description;
  }

  /**
   * Returns description or cardholder message
   */
  public String getDescription() {
    return mPaymentAmountAdjustmentHolder.mDescription;
  }

  /**
   * Optional
   * the merchant ID of the FX DCC acquirer. Expects a String literal
   */
  public void setFXMerchantId(String fxMerchantId) {
    mPaymentAmountAdjustmentHolder.mFxMerchantId = fxMerchantId;
  }

  /**
   * Returns the FX Merchant ID
   */
  public String getFXMerchantId() {
    return mPaymentAmountAdjustmentHolder.mFxMerchantId;
  }

  /**
   * Optional
   * The Terminal ID of the FX DCC acquirer. Expects a String literal
   */
  public void setFXTerminalId(String fxTerminalId) {
    mPaymentAmountAdjustmentHolder.mFxTerminalId = fxTerminalId;
  }

  /**
   * Returns the FX Terminal ID
   */
  public String getFXTerminalId() {
    return mPaymentAmountAdjustmentHolder.mFxTerminalId;
  }

  @Override
  protected void setHandle( String handle ) {
    super.setHandle(handle);
  }

  @Override
  protected String getAsJsonString() {
    // The JSON is rebuilt on every call, so setters called after an earlier serialization are
    // still picked up.
    setJsonObject(mPaymentAmountAdjustmentHolder.buildToCpJson());
    return super.getAsJsonString();
  }

  @Override
  public CommerceTrigger generateResponse() {
    // This trigger is itself the response, so there is nothing further to send back.
    return null;
  }

  @Override
  public String getName() {
    return NAME;
  }

  private class PaymentAmountAdjustmentHolder implements ICpToJson {
    private BigDecimal mAdjustmentValue;
    private BigDecimal mAdjustmentPercentage;
    private BigDecimal mFxAmount;
    private String mFxCurrency;
    private BigDecimal mFXRate;
    private BigDecimal mFXInvertedRate;
    private BigDecimal mFXPercentageCommission;
    private boolean mFXAccepted;
    private String mDescription;
    private String mFxMerchantId;
    private String mFxTerminalId;

    @Override
    public JSONObject buildToCpJson() {
      JSONObject cpJsonObject = new JSONObject();
      try {
        if( null != getAdjustmentValue() ) {
          // Sent as a string of the double value, while Adjustment_Percentage below is sent as a
          // number; the receiver depends on these types.
          cpJsonObject.put("Adjustment_Value", String.valueOf(getAdjustmentValue().doubleValue()));
        }
        if( null != getAdjustmentPercentage() ) {
          cpJsonObject.put("Adjustment_Percentage", getAdjustmentPercentage().doubleValue());
        }
        // The FX amount gates the whole FX group; within it, an unset rate, inverted rate or
        // commission is left out.
        if( null != getFXAmount() ) {
          cpJsonObject.put( "FXAmount", String.valueOf( getFXAmount().doubleValue() ) );
          // put with a null value removes the key in org.json, so unset string fields are simply
          // left out.
          cpJsonObject.put( "FXCurrency", getFXCurrency() );
          if( null != getFXRate() ) {
            cpJsonObject.put( "FXRate", getFXRate().doubleValue() );
          }
          if( null != getFXInvertedRate() ) {
            cpJsonObject.put( "FXInvertedRate", getFXInvertedRate().doubleValue() );
          }
          if( null != getFXPercentageCommission() ) {
            cpJsonObject.put( "FXPercentage_Commission", getFXPercentageCommission().doubleValue() );
          }
          cpJsonObject.put( "FXAccepted", getFXAccepted() );
          cpJsonObject.put( "FXMerchant_Id", getFXMerchantId() );
          cpJsonObject.put( "FXTerminal_Id", getFXTerminalId() );
        }
        // Always attempted; a null description leaves the key out.
        cpJsonObject.put("Description", getDescription());
      } catch (JSONException e) {
        // A failed put is logged and the partly built object is still returned.
        Log.w(TAG, "SDK Unable to put value into this object. " + e.getMessage());
      }

      return cpJsonObject;
    }
  }
}
