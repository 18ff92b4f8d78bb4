/*
 * Holds an immutable width and height pair and a builder for it. The builder's setters reject
 * null, and autoBuild names whichever of the two is unset. The constructor checks both again, so
 * every instance has two non-null values. The AutoValue_PreviewSize subclass adds Parcel support.
 */
package com.alnolix.sdk.barcodereader.data;

abstract class $AutoValue_PreviewSize
    extends PreviewSize {

  static final class Builder extends PreviewSize.Builder {
    private Integer width;
    private Integer height;
    @Override
    public PreviewSize.Builder setWidth(Integer width) {
      if (width == null) {
        throw new NullPointerException("Null width");
      }
      this.width = width;
      return this;
    }
    @Override
    public PreviewSize.Builder setHeight(Integer height) {
      if (height == null) {
        throw new NullPointerException("Null height");
      }
      this.height = height;
      return this;
    }
    /**
     * Package-private. With only height set, it throws "Missing required properties: width".
     */
    @Override
    PreviewSize autoBuild() {
      String missing = "";
      if (width == null) {
        missing += " width";
      }
      if (height == null) {
        missing += " height";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PreviewSize(
          this.width,
          this.height);
    }
  }

  private final Integer width;
  private final Integer height;

  $AutoValue_PreviewSize(
      Integer width,
      Integer height) {
    if (width == null) {
      throw new NullPointerException("Null width");
    }
    this.width = width;
    if (height == null) {
      throw new NullPointerException("Null height");
    }
    this.height = height;
  }

  @Override
  public Integer getWidth() {
    return width;
  }

  @Override
  public Integer getHeight() {
    return height;
  }

  @Override
  public String toString() {
    return "PreviewSize{"
        + "width=" + width + ", "
        + "height=" + height
        + "}";
  }

  /**
   * Two sizes are equal when both Integer values match, so 640x480 equals another 640x480 but not
   * 480x640.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PreviewSize) {
      PreviewSize that = (PreviewSize) o;
      return (this.width.equals(that.getWidth()))
           && (this.height.equals(that.getHeight()));
    }
    return false;
  }

  /**
   * Width is mixed in before height, so 640x480 and 480x640 usually hash differently.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.width.hashCode();
    h *= 1000003;
    h ^= this.height.hashCode();
    return h;
  }

}
