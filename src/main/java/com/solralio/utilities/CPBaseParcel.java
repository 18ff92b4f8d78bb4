package com.solralio.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class for javabeans to implement Google Parcelable interface
 * Centralizes implementation for methods used by all parcels
 *
 */

abstract public class CPBaseParcel extends BaseParcel implements Parcelable {

    /**
     * The static buildFromCpJson creates instances with newInstance, which needs an accessible
     * no-argument constructor in each subclass.
     */
    public CPBaseParcel() {
        super();

    }

    /**
     * @see BaseParcel#BaseParcel(Parcel, int)
     */
    @SuppressWarnings("unused")
    public CPBaseParcel(Parcel in, int version) {
        super(in, version);

    }


    /**
     * We disallow child classes from overriding this method to ensure that the API behaves
     * deterministically.  In order to provy-enforce this rule, child classes are required
     * to override instead the protected method {@link CPBaseParcel#buildFromCpJson(JSONObject,
     * CPBaseParcel)}
     *
     * Implement this statically in your child class and invoke the base class's static
     * method to do all of the work.  This prevents any possible overrides.
     *
     * @param cpJson the JSON to build from
     * @param myParcelClass the class to instantiate
     * @param target the object passed on to the instance method
     * @param <CPEntityType> the parcel type to build
     * @return the built object
     * @see CPBaseParcel#buildFromCpJson(JSONObject, Class, CPBaseParcel)
     */
    public static <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson
            (final JSONObject cpJson, final Class<CPEntityType>
                    myParcelClass, final CPEntityType target) {
        CPEntityType instance;
        try {
             // A class without an accessible no-argument constructor becomes an
             // IllegalStateException that keeps only the cause's message.
             instance = myParcelClass.newInstance();
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException("Class can not be created: " + ex.getMessage());
        } catch (InstantiationException exc) {
            throw new IllegalStateException("Class can not be created: " + exc.getMessage());
        }

        // The result is whatever the subclass returns, which need not be the fresh instance it was
        // called on.
        return instance.buildFromCpJson(cpJson, target);
    }


    /**
     * The actual implementation override of the method that all child classes of CpBaseParcel
     * must implement in order to do CP <-> Java conversion
     * @param cpJson the JSON to build from
     * @param target the object passed in by the caller
     * @param <CPEntityType> the parcel type to build
     * @return the built object
     */
    protected abstract <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson
            (final JSONObject cpJson, final CPEntityType target);

    /**
     * Convenience method that doesn't expose the implementation of creating the array, we just take
     * care of it and leave the elements up to the variable reference.  This is mainly used to
     * abstract away all the boiler plate checking that Java requires.
     *
     * @param cpJson the JSON holding the array
     * @param myNestedParcelClass the class of the list elements
     * @param myNested the key of the array in the JSON
     * @param <CPEntityType> The final class name that the plural List should contain (or that
     *                      variable reference should be to)
     * @return the list of built objects, empty if the array is missing
     */
    static protected <CPEntityType extends CPBaseParcel> ArrayList<CPEntityType> buildListFromCpJson
            (final JSONObject cpJson,
             final Class<CPEntityType> myNestedParcelClass,
             final String myNested) {

        ArrayList<CPEntityType> population = new ArrayList<CPEntityType>();
        // A missing key, or a value that is not an array, gives null here and therefore an empty
        // list.
        JSONArray jsonArray = cpJson.optJSONArray(myNested);

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject returns null for elements that are not objects, and that null is
                // passed to the subclass. Every result is added, even null, so the list size
                // always equals the array length.
                population.add(buildFromCpJson(jsonArray.optJSONObject(i),
                        myNestedParcelClass, null));
            }
        }

        return population;
    }
}
