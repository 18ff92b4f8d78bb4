/*
 * Value holder for an image display result. The constructor and the Builder both reject a null
 * status, and equality, hash and string form all depend on that single field.
 * AutoValue_ImageDisplayResult adds the Parcel handling on top of it.
 */
package com.alnolix.sdk.customerscreen.data;

@SuppressWarnings({"unused", "AutoValueSubclassLeaked"})
abstract class $AutoValue_ImageDisplayResult extends ImageDisplayResult {

    private final ImageDisplayStatus status;

    $AutoValue_ImageDisplayResult(
            ImageDisplayStatus status) {
        if (status == null) {
            throw new NullPointerException("Null status");
        }
        this.status = status;
    }

    @Override
    public ImageDisplayStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ImageDisplayResult{"
                + "status=" + status
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ImageDisplayResult, not only this class, and compares by status alone;
        // status is never null here, so this comparison cannot throw.
        if (o instanceof ImageDisplayResult) {
            ImageDisplayResult that = (ImageDisplayResult) o;
            return this.status.equals(that.getStatus());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // h starts at 1000003 and is XORed with the status hash, so equal statuses give equal
        // hashes, as equals requires.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= status.hashCode();
        return h$;
    }

    static final class Builder implements ImageDisplayResult.Builder {
        private ImageDisplayStatus status;
        @Override
        public ImageDisplayResult.Builder setStatus(ImageDisplayStatus status) {
            if (status == null) {
                throw new NullPointerException("Null status");
            }
            this.status = status;
            return this;
        }

        @Override
        public ImageDisplayResult build() {
            // missing collects the names of unset fields; with no status set, the message reads
            // "Missing required properties: status".
            String missing = "";
            if (this.status == null) {
                missing += " status";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_ImageDisplayResult(
                    this.status);
        }
    }

}
