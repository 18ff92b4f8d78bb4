/*
 * Holds an immutable set of seven barcode-reader settings and a builder that assembles them.
 * Setters reject null at once, and autoBuild reports every property still unset in one exception.
 * The constructor checks for null again, so every instance has all seven values. equals and
 * hashCode cover all seven properties and read the other object through its getters, so any
 * BarcodeReaderInputData can be compared. The subclass AutoValue_BarcodeReaderInputData adds
 * Parcel support.
 */
package com.alnolix.sdk.barcodereader.data;

import java.util.List;

abstract class $AutoValue_BarcodeReaderInputData
    extends BarcodeReaderInputData {

  /**
   * Mutable builder whose fields stay null until set; autoBuild treats null as missing. Setters
   * return this for chaining, and a property set twice keeps the later value.
   */
  static final class Builder extends BarcodeReaderInputData.Builder {
    private Integer cameraType;
    private Integer previewWidth;
    private Integer previewHeight;
    private Integer timeOut;
    private List<Integer> barcodeSymbols;
    private Integer captureWidth;
    private Integer captureHeight;
    @Override
    public BarcodeReaderInputData.Builder setCameraType(Integer cameraType) {
      if (cameraType == null) {
        throw new NullPointerException("Null cameraType");
      }
      this.cameraType = cameraType;
      return this;
    }
    @Override
    public BarcodeReaderInputData.Builder setPreviewWidth(Integer previewWidth) {
      if (previewWidth == null) {
        throw new NullPointerException("Null previewWidth");
      }
      this.previewWidth = previewWidth;
      return this;
    }
    @Override
    public BarcodeReaderInputData.Builder setPreviewHeight(Integer previewHeight) {
      if (previewHeight == null) {
        throw new NullPointerException("Null previewHeight");
      }
      this.previewHeight = previewHeight;
      return this;
    }
    @Override
    public BarcodeReaderInputData.Builder setTimeOut(Integer timeOut) {
      if (timeOut == null) {
        throw new NullPointerException("Null timeOut");
      }
      this.timeOut = timeOut;
      return this;
    }
    /**
     * The list reference is stored as given, here and in the constructor, with no copy taken.
     */
    @Override
    public BarcodeReaderInputData.Builder setBarcodeSymbols(List<Integer> barcodeSymbols) {
      if (barcodeSymbols == null) {
        throw new NullPointerException("Null barcodeSymbols");
      }
      this.barcodeSymbols = barcodeSymbols;
      return this;
    }
    /**
     * Lets code holding the builder read the symbols before building. An unset list gives
     * IllegalStateException, unlike the setters' NullPointerException.
     */
    @Override
    List<Integer> getBarcodeSymbols() {
      if (barcodeSymbols == null) {
        throw new IllegalStateException("Property \"barcodeSymbols\" has not been set");
      }
      return barcodeSymbols;
    }
    @Override
    public BarcodeReaderInputData.Builder setCaptureWidth(Integer captureWidth) {
      if (captureWidth == null) {
        throw new NullPointerException("Null captureWidth");
      }
      this.captureWidth = captureWidth;
      return this;
    }
    @Override
    public BarcodeReaderInputData.Builder setCaptureHeight(Integer captureHeight) {
      if (captureHeight == null) {
        throw new NullPointerException("Null captureHeight");
      }
      this.captureHeight = captureHeight;
      return this;
    }
    /**
     * For each unset property in declaration order, appends a space and its name. With only
     * timeOut and captureHeight unset, it throws "Missing required properties: timeOut
     * captureHeight". If nothing was appended, it builds the object.
     */
    @Override
    BarcodeReaderInputData autoBuild() {
      String missing = "";
      if (cameraType == null) {
        missing += " cameraType";
      }
      if (previewWidth == null) {
        missing += " previewWidth";
      }
      if (previewHeight == null) {
        missing += " previewHeight";
      }
      if (timeOut == null) {
        missing += " timeOut";
      }
      if (barcodeSymbols == null) {
        missing += " barcodeSymbols";
      }
      if (captureWidth == null) {
        missing += " captureWidth";
      }
      if (captureHeight == null) {
        missing += " captureHeight";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Creates the Parcelable subclass, so every object built here can be written to a Parcel.
      return new AutoValue_BarcodeReaderInputData(
          this.cameraType,
          this.previewWidth,
          this.previewHeight,
          this.timeOut,
          this.barcodeSymbols,
          this.captureWidth,
          this.captureHeight);
    }
  }

  /**
   * All fields are final and non-null after construction, which is why equals, hashCode and the
   * Parcel code call methods on them without null checks.
   */
  private final Integer cameraType;
  private final Integer previewWidth;
  private final Integer previewHeight;
  private final Integer timeOut;
  private final List<Integer> barcodeSymbols;
  private final Integer captureWidth;
  private final Integer captureHeight;

  /**
   * Checks and assigns in parameter order, so when several arguments are null the exception names
   * the first one, for example cameraType before timeOut.
   */
  $AutoValue_BarcodeReaderInputData(
      Integer cameraType,
      Integer previewWidth,
      Integer previewHeight,
      Integer timeOut,
      List<Integer> barcodeSymbols,
      Integer captureWidth,
      Integer captureHeight) {
    if (cameraType == null) {
      throw new NullPointerException("Null cameraType");
    }
    this.cameraType = cameraType;
    if (previewWidth == null) {
      throw new NullPointerException("Null previewWidth");
    }
    this.previewWidth = previewWidth;
    if (previewHeight == null) {
      throw new NullPointerException("Null previewHeight");
    }
    this.previewHeight = previewHeight;
    if (timeOut == null) {
      throw new NullPointerException("Null timeOut");
    }
    this.timeOut = timeOut;
    if (barcodeSymbols == null) {
      throw new NullPointerException("Null barcodeSymbols");
    }
    this.barcodeSymbols = barcodeSymbols;
    if (captureWidth == null) {
      throw new NullPointerException("Null captureWidth");
    }
    this.captureWidth = captureWidth;
    if (captureHeight == null) {
      throw new NullPointerException("Null captureHeight");
    }
    this.captureHeight = captureHeight;
  }

  @Override
  public Integer getCameraType() {
    return cameraType;
  }

  @Override
  public Integer getPreviewWidth() {
    return previewWidth;
  }

  @Override
  public Integer getPreviewHeight() {
    return previewHeight;
  }

  @Override
  public Integer getTimeOut() {
    return timeOut;
  }

  @Override
  public List<Integer> getBarcodeSymbols() {
    return barcodeSymbols;
  }

  @Override
  public Integer getCaptureWidth() {
    return captureWidth;
  }

  @Override
  public Integer getCaptureHeight() {
    return captureHeight;
  }

  /**
   * Lists all seven properties by name; the symbols appear in the list's own form, such as [1,
   * 19].
   */
  @Override
  public String toString() {
    return "BarcodeReaderInputData{"
        + "cameraType=" + cameraType + ", "
        + "previewWidth=" + previewWidth + ", "
        + "previewHeight=" + previewHeight + ", "
        + "timeOut=" + timeOut + ", "
        + "barcodeSymbols=" + barcodeSymbols + ", "
        + "captureWidth=" + captureWidth + ", "
        + "captureHeight=" + captureHeight
        + "}";
  }

  /**
   * Returns true for the same reference. Otherwise it compares property by property through the
   * other object's getters and stops at the first difference. It returns false for null or
   * anything that is not a BarcodeReaderInputData.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BarcodeReaderInputData) {
      BarcodeReaderInputData that = (BarcodeReaderInputData) o;
      return (this.cameraType.equals(that.getCameraType()))
           && (this.previewWidth.equals(that.getPreviewWidth()))
           && (this.previewHeight.equals(that.getPreviewHeight()))
           && (this.timeOut.equals(that.getTimeOut()))
           && (this.barcodeSymbols.equals(that.getBarcodeSymbols()))
           && (this.captureWidth.equals(that.getCaptureWidth()))
           && (this.captureHeight.equals(that.getCaptureHeight()));
    }
    return false;
  }

  /**
   * Starts from 1. For each property in declaration order, it multiplies by the constant and XORs
   * in that property's hash. Int overflow wraps as Java defines, so the result is stable. Equal
   * objects feed the same seven values in the same order and get equal hashes.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.cameraType.hashCode();
    h *= 1000003;
    h ^= this.previewWidth.hashCode();
    h *= 1000003;
    h ^= this.previewHeight.hashCode();
    h *= 1000003;
    h ^= this.timeOut.hashCode();
    h *= 1000003;
    h ^= this.barcodeSymbols.hashCode();
    h *= 1000003;
    h ^= this.captureWidth.hashCode();
    h *= 1000003;
    h ^= this.captureHeight.hashCode();
    return h;
  }

}
