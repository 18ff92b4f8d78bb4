/*
 * Static text helpers pull class names, ancestor names and method parameters out of a line-based
 * type description and translate parameter types into Java type names. Names may carry a lowercase
 * lead before their first capital, which removePrefix strips; getIndexForFirstUppercaseLetter
 * underlies both it and hasPrefix. Parameter extraction goes through getRawParams to isolate the
 * parameter text, then addToMap to split each entry into a name and a type. getConvertedType and
 * getTypeForList then map that type. No state is kept between calls.
 */
package fr.renvovex.generator;

import fr.renvovex.api.exceptions.RenvoVexError;
import fr.renvovex.generator.exception.GeneratorException;
import fr.renvovex.generator.model.QtParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QtParserAdapter
{

    /**
     * Only an uppercase letter after index 0 counts: "qtFoo" gives 2 and true, while "Foo" gives 0
     * and "foo" gives -1, both false.
     */
    public static boolean hasPrefix( String name )
    {
        // Check that name contains uppercase after the first char
        // That means it contains potential prefix
        return getIndexForFirstUppercaseLetter( name ) > 0;
    }

    public static ArrayList<String> extractStructureList( String json )
    {
        ArrayList<String> res = new ArrayList<>();

        // A match needs "class=", an optional lowercase lead, a name and a space, then any func=
        // lines and at least one var= line, so a class without a var= line is never listed.
        String classPattern = "(class=[a-z]*[A-Za-z0-9]+ [^\\r]+)(\\s*func=[^\\r]+)*(\\s*var=[^\\r]+)+";

        final Pattern pattern = Pattern.compile( classPattern );

        final Matcher matcher = pattern.matcher( json );

        while ( matcher.find() )
        {
            // The name is the text before the first "::"; e.g. "class=qtHelloMessage ::rest" gives
            // "qtHelloMessage ", which removePrefix and trim turn into "HelloMessage".
            final String[] found = matcher.group().replaceAll( "class=", "" ).split( "::" );

            if ( found.length > 0 )
            {
                final String typeName = removePrefix( found[ 0 ] ).trim();

                // List and Collection types are left out, and names are deduplicated keeping the
                // order of first appearance.
                if ( !typeName.endsWith( "List" ) && !typeName.endsWith( "Collection" ) && !res.contains( typeName ) )
                {
                    res.add( typeName );
                }
            }
        }

        return res;
    }

    public static ArrayList<String> extractDependencies( String json )
    {
        ArrayList<String> res = new ArrayList<>();

        // The value runs up to the next whitespace character.
        String classPattern = "ancestors=[^\\s]+";

        final Pattern pattern = Pattern.compile( classPattern );

        final Matcher matcher = pattern.matcher( json );

        while ( matcher.find() )
        {
            String extract = matcher.group().replaceAll( "ancestors=", "" );

            int index = getIndexForFirstUppercaseLetter( extract );

            // A value with no uppercase letter is skipped entirely.
            if ( index >= 0 )
            {
                // For several ancestors the lead before the first capital is dropped once and the
                // rest split on "/": "qtBase/Message" gives Base and Message, each added only if
                // new. A single ancestor is added as the whole value, lowercase lead included.
                if ( extract.contains( "/" ) )
                {
                    final String[] split = extract.substring( index ).split( "/" );

                    if ( split.length > 0 )
                    {
                        for ( final String s : split )
                        {
                            if ( !res.contains( s ) )
                            {
                                res.add( s );
                            }
                        }
                    }
                }
                else
                {
                    res.add( extract );
                }
            }
        }
        return res;
    }

    /**
     * Parameter names containing "_" lose the text up to and including the first underscore; when
     * there is no parameter text the map comes back empty.
     */
    public static HashMap<String, QtParameter> extractMethodParams( String json,
                                                                    String throwClassName ) throws GeneratorException
    {
        HashMap<String, QtParameter> res = new HashMap<>();

        String params = getRawParams( json );

        if ( params != null && !params.isEmpty() )
        {
            if ( params.contains( "/" ) )
            {
                final String[] split = params.split( "/" );
                for ( final String s : split )
                {
                    addToMap( res, s.trim(), throwClassName, false );
                }
            }
            else
            {
                addToMap( res, params, throwClassName, false );
            }
        }

        return res;
    }

    /**
     * Same as extractMethodParams except that parameter names keep their underscore part.
     */
    public static HashMap<String, QtParameter> extractMethodParamsWithPrefix( String json,
                                                                              String throwClassName ) throws GeneratorException
    {
        HashMap<String, QtParameter> res = new HashMap<>();

        String params = getRawParams( json );

        if ( params != null && !params.isEmpty() )
        {
            if ( params.contains( "/" ) )
            {
                final String[] split = params.split( "/" );
                for ( final String s : split )
                {
                    addToMap( res, s.trim(), throwClassName, true );
                }
            }
            else
            {
                addToMap( res, params, throwClassName, true );
            }
        }

        return res;
    }

    /**
     * Isolates the parameter text of one descriptor whose parts are separated by "::"; it returns
     * null with fewer than four parts, which callers treat as no parameters.
     */
    private static String getRawParams( String json )
    {
        // Removing global::System. first keeps its "::" from counting as a separator; & is dropped
        // as well.
        json = json.replaceAll( "global::System\\.", "" ).replaceAll( "&", "" );
        final String[] split = json.split( "::" );
        String params = null;

        // With exactly four parts the third holds the parameters: "f::void::parms=id [int]::x"
        // gives "id [int]".
        if ( split.length == 4 )
        {
            params = split[ 2 ].replaceAll( "parms=", "" ).trim();
        }

        // Each part is quoted before replaceFirst, so it is matched as literal text.
        if ( split.length > 4 )
        {
            //Remove extra "::" from params
            json = json.replaceFirst( Pattern.quote( split[ 0 ] ), "" );
            json = json.replaceFirst( Pattern.quote( split[ 1 ] ), "" );
            json = json.replaceFirst( Pattern.quote( split[ split.length - 1 ] ), "" );

            // What remains is every middle part still joined by "::"; addToMap later removes those
            // colons with all others.
            params = json.replaceAll( "parms=", "" ).trim();
        }
        return params;
    }

    /**
     * Cuts the lead before the first capital, so "qtFoo" becomes "Foo"; names that start with a
     * capital or have none come back unchanged.
     */
    public static String removePrefix( String name )
    {
        if ( hasPrefix( name ) )
        {
            int idx = getIndexForFirstUppercaseLetter( name );

            if ( idx >= 0 )
            {
                name = name.substring( idx );
            }
        }

        return name;
    }

    /**
     * Returns -1 when the word contains no uppercase letter.
     */
    public static int getIndexForFirstUppercaseLetter( String word )
    {
        for ( int i = 0; i < word.length(); i++ )
        {
            if ( Character.isUpperCase( word.charAt( i ) ) )
            {
                return i;
            }
        }

        return -1;
    }

    // [lowerCaseName type [, [NativeInt]]]
    // ex : [headers ISerializableCollection,], [returnMessage ISerializable], [lowerCaseDriverName helloMessage]
    private static void addToMap( HashMap<String, QtParameter> parameters,
                                  String current,
                                  String throwClassName,
                                  boolean needPrefix ) throws GeneratorException
    {

        // Each entry must read like "name [type]" with a space after the name. The name is the
        // text before the first space, and the type starts two characters after that space and
        // drops the last character. So "count [bool]" gives count and "bool", later mapped to
        // boolean. Without a space the substring call throws.
        current = current.replaceAll( ":", "" ).trim();

        String trimmed = current.substring( 0, current.indexOf( " " ) );

        // E.g. "m_count" becomes "count"; the first underscore lies inside the name, so its index
        // is the same in current and in trimmed.
        if ( !needPrefix && trimmed.contains( "_" ) )
        {
            trimmed = trimmed.substring( current.indexOf( "_" ) + 1 );
        }

        String varType = current.substring( current.indexOf( " " ) + 2, current.length() - 1 );

        varType = varType.replaceAll( "&", "" ).trim();

        // Colons are gone by now, so a leftover global::System. qualifier shows up as
        // globalSystem. here.
        if ( varType.startsWith( "globalSystem." ) )
        {
            varType = varType.replaceFirst( "globalSystem.", "" ).trim();
        }

        varType = varType.trim();

        varType = getConvertedType( varType, throwClassName );

        // On duplicate names the first entry wins. removePrefix leaves converted names such as
        // "ArrayList < X >" or "boolean" as they are, since neither has a lowercase lead before a
        // capital.
        if ( !parameters.containsKey( trimmed ) )
        {
            parameters.put( trimmed, new QtParameter( removePrefix( varType ), false ) );
        }
    }

    public static String getConvertedType( String type,
                                           String throwClassName ) throws GeneratorException
    {
        // The List and Collection suffixes are checked before the fixed mappings, so "DecimalList"
        // becomes "ArrayList < Decimal >" rather than a BigDecimal list.
        if ( type.endsWith( "Collection" ) || type.endsWith( "List" ) )
        {
            return getTypeForList( type, throwClassName );
        }

        // Request signal convert to QML signal object
        if ( type.startsWith( "__Signal" ) )
        {
            return "MessageSignal";
        }

        switch ( type )
        {
            // Convert Decimal
            case "Decimal":
                return "BigDecimal";
            // Convert Color and DateTime
            case "Drawing.Color":
            case "DateTime":
                return "String";
            // Convert bool
            case "bool":
                return "boolean";
            default:
                return type;
        }
    }

    private static String getTypeForList( String type,
                                          String throwClassName ) throws GeneratorException
    {
        StringBuilder sb = new StringBuilder();

        AtomicReference<String> listType = new AtomicReference<>();

        // ex : ISerializableCollection
        if ( type.endsWith( "List" ) )
        {
            // 4 and 10 are the lengths of the suffixes "List" and "Collection".
            listType.set( type.substring( 0, type.length() - 4 ) );
        }
        else if ( type.endsWith( "Collection" ) )
        {
            listType.set( type.substring( 0, type.length() - 10 ) );
        }
        else
        {
            throw new GeneratorException( RenvoVexError.INVALID_LIST_TYPE );
        }

        // The prefix is removed before the owner qualification is checked: with throwClassName
        // "Owner", "Owner.ItemList" gives "Owner.Item", then "Item", then "ArrayList < Item >".
        listType.set( removePrefix( listType.get() ) );

        if ( listType.get().startsWith( throwClassName + "." ) )
        {
            listType.set( listType.get().replaceFirst( throwClassName + ".", "" ) );
        }

        // Appending the AtomicReference inserts its current value through its toString.
        return sb.append( "ArrayList < " )
                 .append( listType )
                 .append( " >" )
                 .toString();
    }
}
