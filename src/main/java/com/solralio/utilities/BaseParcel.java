package com.solralio.utilities;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * A base implementation for android Parcel objects.
 * <p>This class may be exended by other objects to build parcels to communicate between
 * android activities.  In addition, an object
 * sub-classing this base may be used to communicate with a different version of the class,
 * provided that the sub-class implements the following:
 * <ul>
 * <li>updates CREATOR with an implementation of ParcelCreator.</li>
 * <li>implements fields if they are not present in a previous version.</li>
 * <li>are able to ignore fields in previous versions of the object, provided that a setter is not used to ignore parameters.</li>
 * <li>do not rename objects unless the old version is referenced.</li>
 * </ul>
 * </p>
 * <p>In the event that the class is renamed, the constructor must accept the previous class version (as indicated by the parcelVersion parameter
 * in the construct).</p>
 * <h2>Typical Usage<h2>
 * <p>The following code fragment shows a typical implementation to provide compatibility with prior version 2.
 * The important steps are in the list at the of the class.  We assume that the second version of the class is named "SamplePacel".
 * <pre>
 * public class SampleParcel extends BaseParcel implements Parcelable {
 *
 *     {@code @Override}
 *     public int describeContents() {
 *         return 0;
 *     }
 *
 *     public static final Creator CREATOR = new ParcelCreator()
 *
 *     public static class ParcelCreator<E extends PaymentAppParams> extends CPBaseParcel.ParcelCreator<E> {
 *         {@code @Override }
 *         protected E createFromParcel(final Parcel parcel) {
 *             return dynamicallyLoadParcelCreator(parcel);
 *         }
 *
 *     }
 *
 *     public SampleParcel(Parcel parcel, int parcelVersion) {
 *         super(parcel, parcelVersion);
 *         dgsParcelItem = parcel.readParcelable(DGSParcelItem.class.getClassLoader());
 *         if (getParcelVersion() <=2) {
 *             //
 *             // Do something differently with old values.
 *             //
 *         } else if (parcelVersion == 4) {
 *             int loyaltysetupnumber = parcel.readInt();
 *         }
 *         ....
 *     }
 *
 *     public void writeToParcel(Parcel dest, int flags) {
 *         super.writeToParcel(dest, flags);
 *         dest.writeParcelable(this.dgsParcelItem, flags);
 *         ....
 *     }
 *
 *     //
 *     // Procedure for implementing a subclass.
 *     //
 *     // 1.  Call setParcelVersion() when a different version must be written.
 *     // 2.  Override writeToParcel(Parcel dest, int flags) to recurse through all fields and write them.
 *     // 3.  Create CREATOR as an instance of ParcelCreator.
 *     // 4.  Create ParcelCreator as a subclass of CPBaseParcel.ParcelCreator
 *     // 4.1.  Add createFromParcel(Parcel) that returns dynamicallyLoadParcelCreator(parcel).
 *     // 5.  Implement a constructor with signature (Parcel parcel, int parcelVersion).
 *     // 5.1. Call super(parcel, parcelVersion);
 *     // 5.2  Recursively pull all values from the parcel passed in parcel.
 *     // 5.3  If refactoring as a new version, write to the setter the default value for a field
 *     //      not defined in parcelVersion.
 *     // 5.4  in the case of renamng, subclass the objects and restore from the named type.  "version"
 *     //      parameter allows the programmer to know which object was encoded in the object.  Write
 *     //      setters to convert between the old and new values.
 *     // 6.   Compile.
 *     //
 * </pre>
 *
 * @see CPBaseParcel
 */
public abstract class BaseParcel implements Parcelable {

    /**
     * Parcels written by any subclass start with a class-name header, so this creator can rebuild
     * the concrete subclass that wrote them.
     */
    private static final String TAG = "BaseParcel";
    public static final Parcelable.Creator<BaseParcel> CREATOR = new ParcelCreator<>();
    private int mParcelVersion;

    /**
     * Initiate a new parcel with the lastest parcel version.
     * @see #getParcelVersion()
     */
    public BaseParcel() {
        // Objects built this way write the header with ":7" appended, e.g. "com.solralio.x.Foo:7".
        mParcelVersion = 7;
    }

    /**
     * Constructor for the parcel if a version is not defined.
     * Call this constructor first in the constructor that
     * restores this object's values from the parcel, and pass the known
     * version.
     * @param parcel a parcel
     * @param parcelVersion the parcel version
     */
    public BaseParcel(Parcel parcel, int parcelVersion) {
        // Nothing is read here. The subclass constructor reads its own fields after this call,
        // from the position just past the header.
        mParcelVersion = parcelVersion;
    }

    /**
     * Corrects the parcel version as used by subsequent calls to
     * writeToParcel.
     * @param parcelVersion (0 for no version).
     */
    public void setParcelVersion(int parcelVersion) {
        // Only later writeToParcel calls see this value. 0 writes the bare class name, and a
        // negative value writes no header at all.
        mParcelVersion = parcelVersion;
        return;
    }

    /**
     * Gets the parcel version for this object.
     * @return the parcel version for this object.
     */
    public final int getParcelVersion() {
        return mParcelVersion;
    }

    /**
     * Writes values contained in this object and sub-objects to the parcel.
     * In the event that a subclass changes its version, it must write code to write
     * both the existing and previous version of the object to the parcel and
     * write the value of the new parcel by coding:
     * <pre>
     * {@code @Override}
     * public void writeToParcel(Parcel dest, int flags) {
     *     super.writeToParcel(dest, flags);
     *     if (getParcelVersion() == PARCEL_VERSION) {
     *         // write a version 3 object to the parcel
     *     } else {
     *         // write a version 1 or 2 object to the parcel
     *     }
     * }
     * </pre>
     * @param dest the parcel object to use.
     * @param flags flags to be used when the object was written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a negative version no header is written, so a reader using ParcelCreator would take
        // the first field as the header.
        if (getParcelVersion() >= 0) {
            String className = getClass().getName();
            // A version of 0 omits the ":" suffix, and the reader then parses the version as 0.
            if (getParcelVersion() > 0) {
                className = className + ":" + getParcelVersion();
            }
            dest.writeString(className);
        }
        return;
    }

    /**
     * Safely calls setParcelVersion on the parcelToSet.
     * @param version the version number
     * @param parcelToSet the parcel version to set.
     */
    protected static void safelySetParcelVersion(final int version, final BaseParcel parcelToSet) {
        if (parcelToSet != null) {
            parcelToSet.setParcelVersion(version);
        }
    }

    /**
     * Safely calls setParcelVersion on each of the objects in parcelsToset.
     * @param version the version number
     * @param parcelsToSet the parcel version to set.
     */
    protected static void safelySetParcelVersion(final int version,
                                                 final List<? extends BaseParcel> parcelsToSet) {
        // A null or empty list does nothing.
        if ((parcelsToSet == null) || (parcelsToSet.size() == 0)) {
            return;
        }
        for (BaseParcel aParcelsToSet : parcelsToSet) {
            aParcelsToSet.setParcelVersion(version);
        }
    }

    /**
     * Safely calls setParcelVersion on each of the objects in parcelsToset.
     * @param version the version number
     * @param parcelsToSet the parcel version to set.
     */
    protected static <T extends BaseParcel> void safelySetParcelVersion(final int version,
                                                                        final T[] parcelsToSet) {
        // A null or empty array does nothing.
        if ((parcelsToSet == null) || (parcelsToSet.length == 0)) {
            return;
        }
        for (T aParcelsToSet : parcelsToSet) {
            aParcelsToSet.setParcelVersion(version);
        }
    }

    /**
     * Gets the class name from the source string.  If the source string indicates a class in a different
     * package than com.solralio, return null.
     * @param sourceString the class and version.
     * @return the name or null if the source string does not contain the right prefix.
     */
    private static String getClassNameFromSourceString(String sourceString) {
        String myReturn = null;
        // Only names under com.solralio. are accepted. Any other header yields null, and the
        // creator returns null without loading anything.
        if ((sourceString != null) && (sourceString.startsWith("com.solralio."))) {
            // The split is at the last ":", so "com.solralio.Foo:7" gives "com.solralio.Foo".
            int myPos = sourceString.lastIndexOf(":");
            if (myPos > 0) {
                myReturn = sourceString.substring(0, myPos);
            } else {
                myReturn = sourceString;
            }
        }
        return myReturn;
    }

    /**
     * Find the parcel version.
     *
     * @param sourceString the source string from the object.
     * @return Version (defaults to 0)
     */
    private static int getParcelVersionFromSourceString(String sourceString) {
        // The prefix is not checked here. "Foo:7" gives 7, while "Foo", "Foo:" and "Foo:x" give 0.
        // "Foo:-1" gives -1.
        final int rVal = 0;
        if (sourceString != null) {
            int myPos = sourceString.lastIndexOf(":");
            if ((myPos >= 0) && (myPos + 1 < sourceString.length())) {
                //
                // Try to parse the version.
                //
                String version = sourceString.substring(myPos + 1);
                try {
                    return Integer.parseInt(version);
                } catch (NumberFormatException e) {
                    // ignored.  The version will be 0 if an exception occurs.
                }
            }
        }
        return rVal;
    }

    /**
     * Describe contents is always defined as 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Implementation class for the CREATOR property for an object that implements parcel.
     * <p>
     * Call dynamicallyLoadParcelCreator(Parcel) from your object's CREATOR method as shown,
     * or include a call to setParcelVersion if you know the version.  Otherwise, the version
     * be set to a negative number, or retained from the previous value.
     * <pre>
     *  public static class ComplexObject implements Parcelable {
     *      //Some subclasses that implement Parcelable.
     *      ....
     *      // placeholder for the rest of this class that is parcelable.
     *
     *      public static final Creator CREATOR = new ParcelCreator();
     *
     *      public static class ParcelCreator<E extends ComplexObject> extends CPBaseParcel.ParcelCreator<E> {
     *          {@code @Override }
     *          public E createFromParcel(Parcel parcel) {
     *              /////////////////////////////////////////////////////////////////////////////////////
     *              // call the even more generic method below to fire off the default constructor.
     *              //
     *              return dynamicallyLoadParcelCreator(parcel);
     *              /////////////////////////////////////////////////////////////////////////////////////
     *          }
     *
     *          // method to create an array of 0-length for the field.
     *          {@code @SuppressWarnings("unchecked")} // cast is safe to ComplexObject array.
     *          public E[] newArray(int size) {
     *              return (E[])new ComplexObject[size];
     *          }
     *      }
     *  }
     * </pre>
     *
     * @param <E> The base type for the array.
     */
    public static class ParcelCreator<E extends BaseParcel>
            implements Parcelable.Creator {

        //
        // Default version until one is read from a parcel.
        //
        private int mRecommendedParcelVersion = 7;

        /**
         * Gets a recommended parcle version for this object type if known.  If not known,
         * or if the type has change to something not enumerated by the parcelable version,
         * the value may be 0 or less.
         *
         * @return Tcpal recommended parcel version.
         */
        public int getRecommendedParcelVersion() {
            // This holds the version from the last header this creator read, or -1 if that header
            // was not recognised. It is shared by every read through this instance.
            return mRecommendedParcelVersion;
        }

        @Override
        public E[] newArray(int size) {
            // The runtime type of the array is BaseParcel[], so a subclass that needs a typed
            // array overrides this, as the class comment shows.
            return (E[]) new BaseParcel[size];
        }

        /**
         * Creates the object from the parcel, using the class name written at its start.
         */
        @Override
        public E createFromParcel(Parcel parcel) {
            return dynamicallyLoadParcelCreator(parcel);
        }

        /**
         * Dynamically creates a class created from the parcel.
         * <p>Implementation Note:  This method rather pessimistically writes a debug message for each load of the
         * class, so this does not lose granularity, call the method from only the class that this
         * ParcelCreator encloses.
         *
         * @param parcel The parcel to use to create the object.
         * @return the created object, or null if it could not be created.
         */
        private E dynamicallyLoadParcelCreator(Parcel parcel) {
            E rVal = null;

            //
            // Save the position in case of exceptions.
            //
            int myPosition = parcel.dataPosition();

            String sourceString = parcel.readString();

            String myClassName = BaseParcel.getClassNameFromSourceString(sourceString);
            if (myClassName != null) {
                int parcelVersion = BaseParcel.getParcelVersionFromSourceString(sourceString);

                //
                // Always set the version from the source string.
                mRecommendedParcelVersion = parcelVersion;

                try {
                    Class classOfT = BaseParcel.class;
                    // The class is looked up without being initialized, through BaseParcel's class
                    // loader. A class visible only to another loader ends in
                    // ClassNotFoundException and a null result.
                    Class theClass = Class.forName(myClassName, false, BaseParcel.class.getClassLoader());
                    // A class that is not a BaseParcel is never instantiated. It falls through to
                    // the log below and a null result.
                    if (classOfT.isAssignableFrom(theClass)) {
                        try {
                            // The second parameter must be primitive int, matching the (Parcel,
                            // int) constructor that subclasses are told to declare.
                            Class<?>[] params = new Class[]{Parcel.class, Integer.TYPE};
                            java.lang.reflect.Constructor<?> myConstructor =
                                    theClass.getDeclaredConstructor(params);

                            //
                            // Create the instance
                            rVal = (E) myConstructor.newInstance(parcel, parcelVersion);

                            return rVal;

                        } catch (NoSuchMethodException | InstantiationException | InvocationTargetException
                                | IllegalAccessException | IllegalArgumentException | ExceptionInInitializerError e) {
                            //
                            // The constructor with args could not be used.
                            //
                            Log.w(TAG, "Unable to use constructor for createdObject " +
                                    myClassName + " with version " +
                                    parcelVersion + ".", e);

                            //
                            // reset position in parcel.
                            //
                            parcel.setDataPosition(myPosition);

                            //
                            // The createdObject class has not defined a new constructor.
                            // try to see if the object is defined as a Parcelable.
                            //
                            Class parcelableType = Parcelable.Creator.class;

                            // Only a CREATOR declared on the class itself is found, not the
                            // inherited BaseParcel.CREATOR. Without one, NoSuchFieldException
                            // leads to a null result.
                            Field theParcelCreatorObject = theClass.getDeclaredField("CREATOR");
                            // If the field is not a Parcelable.Creator, the method falls through
                            // to the log below and returns null.
                            // A CREATOR that is itself a ParcelCreator would lead back here, so it
                            // is not used either.
                            if (parcelableType.isAssignableFrom(theParcelCreatorObject.getType())
                                    && !(theParcelCreatorObject.get(null) instanceof ParcelCreator)) {
                                // CREATOR is static, so no instance is needed to read it.
                                Parcelable.Creator o = (Parcelable.Creator) theParcelCreatorObject.get(null);
                                BaseParcel createdObject = (BaseParcel) o.createFromParcel(parcel);
                                Log.d(TAG, "createdObject by Parcelable " +
                                        createdObject.getClass().getName());
                                rVal = (E) createdObject;
                                return rVal;
                            }
                        }
                    }
                    // This is reached when the class is not a BaseParcel or its CREATOR has the
                    // wrong type.
                    Log.d(TAG, "Unable to load class " + myClassName + " with version " +
                            parcelVersion + " dynamically.");
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "Error getting values from class " + myClassName + " with version " +
                            parcelVersion + ".", e);
                } catch (NoSuchFieldException e) {
                    Log.w(TAG, "Error getting values from class " + myClassName + " with version " +
                            parcelVersion + ".", e);
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "Error getting values from class " + myClassName + " with version " +
                            parcelVersion + ".", e);
                }
            } else {
                // -1 marks a header that was missing or outside com.solralio.
                mRecommendedParcelVersion = -1;
            }

            //
            // Reset position in parcel.
            //
            parcel.setDataPosition(myPosition);
            return rVal;
        }
    }
}
