/*
 * Holds the sixteen string fields of a terminal-info result as immutable values, serves them
 * through the getters that TerminalInfoResult declares, and gives the type value semantics. The
 * nested Builder collects each value through chained setters. When build() is called, it passes
 * all sixteen values, in constructor order, to the concrete AutoValue_TerminalInfoResult class.
 * TerminalInfoResult.builder() is where callers obtain that Builder. toString, equals and hashCode
 * each cover every field in the same declaration order, and they treat null as an ordinary value.
 */
package com.alnolix.sdk.terminal;

abstract class $AutoValue_TerminalInfoResult extends TerminalInfoResult {

  /**
   * Every field is final and set once by the constructor. None is checked, so any of them may be
   * null and stays null for the object's life.
   */
  private final String productReference;

  private final String productFullReference;

  private final String productName;

  private final String productCode;

  private final String constructorCode;

  private final String serialNumber;

  private final String sdkVersion;

  private final String sdkBuild;

  private final String systemVersion;

  private final String terminalType;

  private final String esspId;

  private final String estateOwnerId;

  private final String esspName;

  private final String tid;

  private final String cid;

  private final String mid;

  /**
   * Package-private, and all sixteen parameters are String. The argument order in Builder.build()
   * must therefore match this list exactly, because a swap would still compile and silently store
   * values under the wrong getters.
   */
  $AutoValue_TerminalInfoResult(
      String productReference,
      String productFullReference,
      String productName,
      String productCode,
      String constructorCode,
      String serialNumber,
      String sdkVersion,
      String sdkBuild,
      String systemVersion,
      String terminalType,
      String esspId,
      String estateOwnerId,
      String esspName,
      String tid,
      String cid,
      String mid) {
    this.productReference = productReference;
    this.productFullReference = productFullReference;
    this.productName = productName;
    this.productCode = productCode;
    this.constructorCode = constructorCode;
    this.serialNumber = serialNumber;
    this.sdkVersion = sdkVersion;
    this.sdkBuild = sdkBuild;
    this.systemVersion = systemVersion;
    this.terminalType = terminalType;
    this.esspId = esspId;
    this.estateOwnerId = estateOwnerId;
    this.esspName = esspName;
    this.tid = tid;
    this.cid = cid;
    this.mid = mid;
  }

  /**
   * Getters hand back the stored reference directly, and Strings are immutable, so callers cannot
   * change the object through them.
   */
  @Override
  public String getProductReference() {
    return productReference;
  }

  @Override
  public String getProductFullReference() {
    return productFullReference;
  }

  @Override
  public String getProductName() {
    return productName;
  }

  @Override
  public String getProductCode() {
    return productCode;
  }

  @Override
  public String getConstructorCode() {
    return constructorCode;
  }

  @Override
  public String getSerialNumber() {
    return serialNumber;
  }

  @Override
  public String getSdkVersion() {
    return sdkVersion;
  }

  @Override
  public String getSdkBuild() {
    return sdkBuild;
  }

  @Override
  public String getSystemVersion() {
    return systemVersion;
  }

  @Override
  public String getTerminalType() {
    return terminalType;
  }

  @Override
  public String getEsspId() {
    return esspId;
  }

  @Override
  public String getEstateOwnerId() {
    return estateOwnerId;
  }

  @Override
  public String getEsspName() {
    return esspName;
  }

  @Override
  public String getTid() {
    return tid;
  }

  /**
   * Although deprecated in TerminalInfoResult, cid and mid are still stored, printed, compared and
   * hashed like every other field.
   */
  @Deprecated
  @Override
  public String getCid() {
    return cid;
  }

  @Deprecated
  @Override
  public String getMid() {
    return mid;
  }

  @Override
  public String toString() {
    // Lists all sixteen fields as name=value pairs in declaration order. A null field prints as
    // the text null, for example tid=null.
    return "TerminalInfoResult{"
        + "productReference=" + productReference + ", "
        + "productFullReference=" + productFullReference + ", "
        + "productName=" + productName + ", "
        + "productCode=" + productCode + ", "
        + "constructorCode=" + constructorCode + ", "
        + "serialNumber=" + serialNumber + ", "
        + "sdkVersion=" + sdkVersion + ", "
        + "sdkBuild=" + sdkBuild + ", "
        + "systemVersion=" + systemVersion + ", "
        + "terminalType=" + terminalType + ", "
        + "esspId=" + esspId + ", "
        + "estateOwnerId=" + estateOwnerId + ", "
        + "esspName=" + esspName + ", "
        + "tid=" + tid + ", "
        + "cid=" + cid + ", "
        + "mid=" + mid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    // The identity shortcut skips all sixteen field comparisons when an object is compared with
    // itself.
    if (o == this) {
      return true;
    }
    // Accepts any TerminalInfoResult, not only this class, and reads the other side through its
    // getters, so equality depends only on the sixteen values. A null argument fails instanceof
    // and falls through to false.
    if (o instanceof TerminalInfoResult) {
      TerminalInfoResult that = (TerminalInfoResult) o;
      // Each term treats two nulls as equal and null against non-null as unequal, and it calls
      // equals only on a non-null own field. The && chain stops at the first differing field.
      return ((this.productReference == null) ? (that.getProductReference() == null) : this.productReference.equals(that.getProductReference()))
           && ((this.productFullReference == null) ? (that.getProductFullReference() == null) : this.productFullReference.equals(that.getProductFullReference()))
           && ((this.productName == null) ? (that.getProductName() == null) : this.productName.equals(that.getProductName()))
           && ((this.productCode == null) ? (that.getProductCode() == null) : this.productCode.equals(that.getProductCode()))
           && ((this.constructorCode == null) ? (that.getConstructorCode() == null) : this.constructorCode.equals(that.getConstructorCode()))
           && ((this.serialNumber == null) ? (that.getSerialNumber() == null) : this.serialNumber.equals(that.getSerialNumber()))
           && ((this.sdkVersion == null) ? (that.getSdkVersion() == null) : this.sdkVersion.equals(that.getSdkVersion()))
           && ((this.sdkBuild == null) ? (that.getSdkBuild() == null) : this.sdkBuild.equals(that.getSdkBuild()))
           && ((this.systemVersion == null) ? (that.getSystemVersion() == null) : this.systemVersion.equals(that.getSystemVersion()))
           && ((this.terminalType == null) ? (that.getTerminalType() == null) : this.terminalType.equals(that.getTerminalType()))
           && ((this.esspId == null) ? (that.getEsspId() == null) : this.esspId.equals(that.getEsspId()))
           && ((this.estateOwnerId == null) ? (that.getEstateOwnerId() == null) : this.estateOwnerId.equals(that.getEstateOwnerId()))
           && ((this.esspName == null) ? (that.getEsspName() == null) : this.esspName.equals(that.getEsspName()))
           && ((this.tid == null) ? (that.getTid() == null) : this.tid.equals(that.getTid()))
           && ((this.cid == null) ? (that.getCid() == null) : this.cid.equals(that.getCid()))
           && ((this.mid == null) ? (that.getMid() == null) : this.mid.equals(that.getMid()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in the
    // field's hash, using 0 for null. For example, if productReference is "a" (hash 97), h$ after
    // the first field is 1000003 ^ 97 = 999970. Later products overflow and wrap in int
    // arithmetic, which is harmless, and equal field values still give equal results, so hashCode
    // stays consistent with equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (productReference == null) ? 0 : this.productReference.hashCode();
    h$ *= 1000003;
    h$ ^= (productFullReference == null) ? 0 : this.productFullReference.hashCode();
    h$ *= 1000003;
    h$ ^= (productName == null) ? 0 : this.productName.hashCode();
    h$ *= 1000003;
    h$ ^= (productCode == null) ? 0 : this.productCode.hashCode();
    h$ *= 1000003;
    h$ ^= (constructorCode == null) ? 0 : this.constructorCode.hashCode();
    h$ *= 1000003;
    h$ ^= (serialNumber == null) ? 0 : this.serialNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (sdkVersion == null) ? 0 : this.sdkVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (sdkBuild == null) ? 0 : this.sdkBuild.hashCode();
    h$ *= 1000003;
    h$ ^= (systemVersion == null) ? 0 : this.systemVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (terminalType == null) ? 0 : this.terminalType.hashCode();
    h$ *= 1000003;
    h$ ^= (esspId == null) ? 0 : this.esspId.hashCode();
    h$ *= 1000003;
    h$ ^= (estateOwnerId == null) ? 0 : this.estateOwnerId.hashCode();
    h$ *= 1000003;
    h$ ^= (esspName == null) ? 0 : this.esspName.hashCode();
    h$ *= 1000003;
    h$ ^= (tid == null) ? 0 : this.tid.hashCode();
    h$ *= 1000003;
    h$ ^= (cid == null) ? 0 : this.cid.hashCode();
    h$ *= 1000003;
    h$ ^= (mid == null) ? 0 : this.mid.hashCode();
    // mid is the last step. Adding a field means adding a multiply-and-XOR step here as well as a
    // term in equals and toString.
    return h$;
  }

  /**
   * Mutable collector for the sixteen values. Every field starts null, and each setter overwrites
   * the previous value, so the last call wins. Setters return this so that calls can be chained.
   */
  static final class Builder extends TerminalInfoResult.Builder {
    private String productReference;
    private String productFullReference;
    private String productName;
    private String productCode;
    private String constructorCode;
    private String serialNumber;
    private String sdkVersion;
    private String sdkBuild;
    private String systemVersion;
    private String terminalType;
    private String esspId;
    private String estateOwnerId;
    private String esspName;
    private String tid;
    private String cid;
    private String mid;
    /**
     * Package-private, so callers obtain a Builder through TerminalInfoResult.builder().
     */
    Builder() {
    }
    @Override
    public TerminalInfoResult.Builder setProductReference(String productReference) {
      this.productReference = productReference;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setProductFullReference(String productFullReference) {
      this.productFullReference = productFullReference;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setProductName(String productName) {
      this.productName = productName;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setProductCode(String productCode) {
      this.productCode = productCode;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setConstructorCode(String constructorCode) {
      this.constructorCode = constructorCode;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setSerialNumber(String serialNumber) {
      this.serialNumber = serialNumber;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setSdkVersion(String sdkVersion) {
      this.sdkVersion = sdkVersion;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setSdkBuild(String sdkBuild) {
      this.sdkBuild = sdkBuild;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setSystemVersion(String systemVersion) {
      this.systemVersion = systemVersion;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setTerminalType(String terminalType) {
      this.terminalType = terminalType;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setEsspId(String esspId) {
      this.esspId = esspId;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setEstateOwnerId(String estateOwnerId) {
      this.estateOwnerId = estateOwnerId;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setEsspName(String esspName) {
      this.esspName = esspName;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setTid(String tid) {
      this.tid = tid;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setCid(String cid) {
      this.cid = cid;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setMid(String mid) {
      this.mid = mid;
      return this;
    }
    @Override
    public TerminalInfoResult build() {
      // No field is required, so build() on a fresh Builder yields a result whose getters all
      // return null. The Builder keeps its values afterwards: calling build() again creates
      // another, equal result, and later setter calls do not change results already built.
      return new AutoValue_TerminalInfoResult(
          this.productReference,
          this.productFullReference,
          this.productName,
          this.productCode,
          this.constructorCode,
          this.serialNumber,
          this.sdkVersion,
          this.sdkBuild,
          this.systemVersion,
          this.terminalType,
          this.esspId,
          this.estateOwnerId,
          this.esspName,
          this.tid,
          this.cid,
          this.mid);
    }
  }

}
