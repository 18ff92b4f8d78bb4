/*
 * Collects enum keys per API method and writes one Java enum source file per method. Callers
 * register method names with addMethod, attach keys with addKeyEntry, then call generate. generate
 * assembles each enum's text from ClassFactory fragments and hands it to an object serializer,
 * which writes it under the generator's temporary template tree. The enumsDefinitions map is the
 * only state shared between these calls.
 */
package fr.renvovex.generator;

import fr.renvovex.api.utils.NamingHelper;
import fr.renvovex.core.serializer.ObjectSerializer;
import fr.renvovex.core.serializer.SerializationFactory;
import fr.renvovex.core.serializer.SerializerMode;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyBuilder
{
    /**
     * Maps each method name to its keys; the inner map's values are always empty strings, so it
     * acts as a set and a repeated key is stored once.
     */
    private final HashMap<String, HashMap<String, String>> enumsDefinitions = new HashMap<>();

    public void addMethod( String method )
    {
        // The guard keeps a second registration of the same method from replacing the keys already
        // collected for it.
        if ( !enumsDefinitions.containsKey( method ) )
        {
            enumsDefinitions.put( method, new HashMap<>() );
        }
    }

    public void addKeyEntry( String method,
                             String key )
    {
        // Methods are matched ignoring case, so the key goes to every registered name that equals
        // method in any case; if none matches, the key is dropped, which is why addMethod has to
        // come first.
        for ( final String s : enumsDefinitions.keySet() )
        {
            if ( s.equalsIgnoreCase( method ) )
            {
                enumsDefinitions.get( s ).put( key, "" );
            }
        }
    }

    public void generate()
    {
        for ( final String method : enumsDefinitions.keySet() )
        {
            final StringBuilder builder = new StringBuilder();
            builder.append( ClassFactory.getCopyright( "www.vendor.example" ) );
            builder.append( ClassFactory.getPackage( "key" ) );

            ArrayList<String> description = new ArrayList<>();
            description.add( " Generated Key class matching a method for calls to API " );

            builder.append( ClassFactory.getHeader( description ) );
            builder.append( ClassFactory.getClassOpening( "enum", NamingHelper.formatFirstCapitalized( method ), false ) );

            boolean firstEnum = true;
            // Constants follow HashMap iteration order, not insertion order. With no keys only the
            // terminating semicolon is written, which is still a valid enum body.
            for ( final String key : enumsDefinitions.get( method ).keySet() )
            {

                // The separator goes before every constant but the first, so the list never ends
                // with a comma.
                if ( !firstEnum )
                {
                    builder.append( " , " );
                }
                builder.append( "\n\t" ).append( NamingHelper.getEnumNameFromStringValue( key ) ).append( "( \"" ).append(key)
                .append( "\" )" );
                firstEnum = false;
            }

            builder.append( " ; " );
            builder.append( ClassFactory.getStringValueField() );
            builder.append( ClassFactory.getConstructorForStringValue( NamingHelper.formatFirstCapitalized( method ) ) );
            builder.append( ClassFactory.getAccessorForValueAsString() );
            builder.append( ClassFactory.getAccessorForId( NamingHelper.formatFirstCapitalized( method ) ) );
            builder.append( ClassFactory.getClosure() );

            ObjectSerializer serializer = (ObjectSerializer) SerializationFactory.getSerializer(
                    SerializerMode.OBJECT );
            // The first parameter is the formatted method name, used as the file name; the second
            // joins the output directory, the temporary directory and the fixed key package path.
            serializer.setParams( new String[] { NamingHelper.formatFirstCapitalized( method ),
                                                 Generator.getInstance().getOutputDirectory() +
                                                 Generator.getInstance().getTemporaryDirectory() +
                                                 "RenvovexConnectApiTemplates/src/main/java/fr/renvovex/generated/enumeration/key"} );
            serializer.setExtension( ".java" );
            serializer.serialize( builder.toString() );
        }
    }

}
