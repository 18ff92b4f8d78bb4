/*
 * Stores a non-null service class name and an int application identifier as the immutable base for
 * UsedApplication, giving it equality, hashing and a readable string built from both fields. The
 * nested Builder rejects a null name as soon as it is set, and build refuses to construct
 * AutoValue_UsedApplication until both properties have been supplied.
 */
package com.alnolix.sdk.transaction.data;

abstract class $AutoValue_UsedApplication extends UsedApplication {

  private final String serviceClassName;

  private final int applicationIdentifier;

  /**
   * The null check here is what lets equals and hashCode call serviceClassName methods without
   * guarding.
   */
  $AutoValue_UsedApplication(
      String serviceClassName,
      int applicationIdentifier) {
    if (serviceClassName == null) {
      throw new NullPointerException("Null serviceClassName");
    }
    this.serviceClassName = serviceClassName;
    this.applicationIdentifier = applicationIdentifier;
  }

  @Override
  public String getServiceClassName() {
    return serviceClassName;
  }

  @Override
  public int getApplicationIdentifier() {
    return applicationIdentifier;
  }

  @Override
  public String toString() {
    return "UsedApplication{"
         + "serviceClassName=" + serviceClassName + ", "
         + "applicationIdentifier=" + applicationIdentifier
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any UsedApplication and reads the other side through its getters, so equality
    // depends only on the two property values.
    if (o instanceof UsedApplication) {
      UsedApplication that = (UsedApplication) o;
      return (this.serviceClassName.equals(that.getServiceClassName()))
           && (this.applicationIdentifier == that.getApplicationIdentifier());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the name's hash first and the identifier second, each after a multiply by 1000003;
    // swapping the order would change every hash value.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= serviceClassName.hashCode();
    h$ *= 1000003;
    h$ ^= applicationIdentifier;
    return h$;
  }

  /**
   * Declares no constructor, so the implicit default one is used.
   */
  static final class Builder implements UsedApplication.Builder {
    private String serviceClassName;
    /**
     * Kept as Integer so null marks an identifier that was never set, while an explicit 0 is
     * accepted.
     */
    private Integer applicationIdentifier;
    @Override
    public UsedApplication.Builder setServiceClassName(String serviceClassName) {
      if (serviceClassName == null) {
        throw new NullPointerException("Null serviceClassName");
      }
      this.serviceClassName = serviceClassName;
      return this;
    }
    @Override
    public UsedApplication.Builder setApplicationIdentifier(int applicationIdentifier) {
      this.applicationIdentifier = applicationIdentifier;
      return this;
    }
    @Override
    public UsedApplication build() {
      // If only the identifier is missing, the message reads "Missing required properties:
      // applicationIdentifier"; each missing name brings its own leading space.
      String missing = "";
      if (this.serviceClassName == null) {
        missing += " serviceClassName";
      }
      if (this.applicationIdentifier == null) {
        missing += " applicationIdentifier";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UsedApplication(
          this.serviceClassName,
          this.applicationIdentifier);
    }
  }

}
