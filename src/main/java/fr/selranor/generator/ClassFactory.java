/*
 * Builds the source text of generated Java files as strings: package and import lines, headers,
 * class openings, annotated fields with accessors, constructors, enum bodies, structure toString
 * and toJson methods, and remote-call methods. Every method is static, and the class keeps no
 * mutable state, so callers build a file by concatenating the returned pieces. Both getMethod
 * overloads turn a server function into a method that fills a MessageParameter with one withField
 * call per parameter and passes the request to the API manager. The QtFunction overload also
 * declares locals for output-only parameters and validates color strings. Several choices, such as
 * whether a type is a generated enum or which import to emit, depend on which files already exist
 * in the generated directories, so results depend on what was generated before.
 */
package fr.selranor.generator;

import fr.selranor.api.utils.NamingHelper;
import fr.selranor.api.utils.PathHelper;
import fr.renvovex.core.logs.Log;
import fr.selranor.generator.exception.GeneratorException;
import fr.selranor.generator.model.FieldCM;
import fr.selranor.generator.model.MethodDefinition;
import fr.selranor.generator.model.QtFunction;
import fr.selranor.generator.model.QtParameter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Generate Class model as string
 *
 */
public class ClassFactory {


  /**
   * Renvovex API Tag
   */
  private static final String API_TAG = "RenvovexConnectAPI";

  /**
   * Constant for "key" type
   */
  public static final String KEY_TYPE       = "key";
  /**
   * Constant for "enum" type
   */
  public static final String ENUM_TYPE      = "enum";
  /**
   * Constant for "structure" type
   */
  public static final String STRUCTURE_TYPE = "structure";
  /**
   * Constant for "list" type
   */
  public static final String LIST_TYPE      = "list";
  /**
   * Constant for "class" type
   */
  public static final String CLASS_TYPE     = "class";

  /**
   * @param owner Company name
   * @return String containing formatted copyright
   */
  public static String getCopyright( String owner ) {
    // The year comes from the current instant in the default time zone, so output regenerated in a
    // later year carries that year; the owner text is inserted verbatim.
    return "/*------------------------------------------------------------------------------\n"
           + " * Copyright (c) " + new SimpleDateFormat( "yyyy" ).format( Date.from( Instant.now() ) ) + " " + owner + " \n"
           + " *-----------------------------------------------------------------------------*/\n";
  }

  /**
   * @param a_packageType package type in ["enum", "list", "structure", "key", "class"]
   * @return String containing formatted package to use depending on the type
   */
  public static String getPackage( String a_packageType ) {
    // Wraps the package statement in line breaks; for an unknown type the statement is empty and
    // the result is just two line breaks.
    return "\n" + getPackageForType( a_packageType ) + "\n";
  }

  /**
   * @param a_packageType type in ["enum", "list", "structure", "key", "class"]
   * @return package name for file generation
   */
  public static String getPackageForType( final String a_packageType ) {
    String packageName;
    // Maps each type constant to a complete package statement, semicolon included. Any other value
    // yields an empty string, including a value that differs only in letter case, because the
    // string switch compares exactly. A null type makes the switch throw NullPointerException.
    switch( a_packageType ) {
      case ENUM_TYPE:
        packageName = "package fr.renvovex.generated.enumeration;";
        break;
      case LIST_TYPE:
        packageName = "package fr.renvovex.generated.list;";
        break;
      case STRUCTURE_TYPE:
        packageName = "package fr.renvovex.generated.structure;";
        break;
      case CLASS_TYPE:
        packageName = "package fr.renvovex.generated;";
        break;
      case KEY_TYPE:
        packageName = "package fr.renvovex.generated.enumeration.key;";
        break;
      default:
        packageName = "";
        break;
    }
    return packageName;
  }

  /**
   * @param a_texts Content of the javadoc for header
   * @return String containing javadoc formatted
   */
  public static String getHeader( String... a_texts ) {
    // Copies the varargs into a mutable list and delegates, so both overloads produce identical
    // output.
    return getHeader( new ArrayList<>( Arrays.asList( a_texts ) ) );
  }

  /**
   * @param a_texts Content of the javadoc for header
   * @return String containing javadoc formatted
   */
  public static String getHeader( ArrayList<String> a_texts ) {

    final StringBuilder strB = new StringBuilder();
    strB.append( "\n/**" );

    // A new formatter is created on each call because SimpleDateFormat instances are not thread
    // safe; the timestamp uses the default time zone.
    final SimpleDateFormat myFormatObj = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
    strB.append( "\n * Generated time : " ).append( myFormatObj.format( Date.from( Instant.now() ) ) );

    // Each text becomes its own javadoc line after the timestamp, in list order; an empty list
    // yields a javadoc that holds only the timestamp.
    for( String text : a_texts ) {
      strB.append( "\n * " ).append( text );
    }
    strB.append( "\n */" );

    return strB.toString();
  }

  /**
   * @param a_classType             type of the declaration (e.g. "enum", "class")
   * @param a_classname             name of the class
   * @param a_fromRenvovexStructType boolean indicating if class must extend abstract type QtStructure or not
   * @return String containing class opening formatted
   */
  public static String getClassOpening( String a_classType, String a_classname, boolean a_fromRenvovexStructType ) {

    final StringBuilder strB = new StringBuilder();
    // Example: ("class", "Foo", true) produces " public class Foo extends QtStructure {" between
    // line breaks; getClosure supplies the matching closing brace.
    strB.append( "\n public " ).append( a_classType ).append( " " ).append( a_classname ).append( " " );

    if( a_fromRenvovexStructType ) {
      strB.append( "extends QtStructure " );
    }
    strB.append( "{\n" );

    return strB.toString();
  }


  /**
   * @param a_field     field definition
   * @param a_fieldType type name
   * @param a_index     field index in representation
   * @return return field declaration for Java representation
   */
  public static String getField( FieldCM a_field, String a_fieldType, int a_index ) {

    StringBuilder strBuild = new StringBuilder();
    // The java id is split on underscores to detect a leading prefix. With two or more parts, the
    // first part and its underscore are removed, so "s_name" declares field "name" and "a_b_c"
    // declares "b_c".
    String[] elements = a_field.getJavaId().trim().split( "_" );

    // Always empty, so the field javadoc carries no @throws lines.
    ArrayList<String> exceptions = new ArrayList<>();

    if( elements.length >= 2 ) {
      String fName = a_field.getJavaId().replaceFirst( elements[0] + "_", "" );

      // a_isPrivate is true and the parameter map is empty, so the javadoc holds only the
      // description line.
      strBuild.append( getMethodJavadoc( " instance field : " + fName + " is Annotated with @QtMatcher using id : " + a_field.getId(),
                                         new HashMap<>(), false, true, exceptions ) );
      // Example: id "NAME" and index 2 give @QtMatcher( id="NAME" , index=2 ), followed by the
      // private declaration of the stripped name.
      strBuild.append( "\n\t@QtMatcher( id=\"" ).append( a_field.getId() ).append( "\" , index=" ).append( a_index ).append( " )" );
      strBuild.append( "\n\tprivate " ).append( a_fieldType ).append( " " ).append( fName ).append( ";\n" );

    } else {

      strBuild.append( getMethodJavadoc( " instance field : " + a_field.getJavaId() + " is Annotated with @QtMatcher using id : " + a_field.getId(),
                                         new HashMap<>(), false, true, exceptions ) );
      strBuild.append( "\n\t@QtMatcher( id=\"" ).append( a_field.getId() ).append( "\" , index=" ).append( a_index ).append( " )" );
      // With no "_" in the java id, the declared name is the full java id.
      strBuild.append( "\n\tprivate " ).append( a_fieldType ).append( " " ).append( a_field.getJavaId() ).append( ";\n" );
    }
    return strBuild.toString();
  }

  /**
   * @param a_field     field definition
   * @param a_fieldType type name
   * @return return setter for field for Java representation
   */
  public static String getFieldSetter( FieldCM a_field, String a_fieldType ) {

    StringBuilder strBuild = new StringBuilder();
    // Uses the same prefix rule as getField, so the setter, the getter and the field agree on the
    // stripped name.
    String[] elements = a_field.getJavaId().trim().split( "_" );
    ArrayList<String> exceptions = new ArrayList<>();
    if( elements.length >= 2 ) {
      String fName = a_field.getJavaId().replaceFirst( elements[0] + "_", "" );

      String javadoc = " Setter for instance field : " + fName;
      HashMap<String, QtParameter> parameter = new HashMap<>();
      // The map is keyed by the stripped name, so the javadoc documents the same a_<name>
      // parameter that the setter declares.
      parameter.put( fName, new QtParameter( a_fieldType, false ) );
      strBuild.append( getMethodJavadoc( javadoc, parameter, false, true, exceptions ) );

      // Example: java id "s_name" with type String yields setName( String a_name ), which assigns
      // this.name; the part after "set" is NamingHelper.formatFirstCapitalized applied to the
      // stripped name.
      strBuild.append( "\n\tpublic void set" ).append( NamingHelper.formatFirstCapitalized( fName ) ).append( "( " ).append( a_fieldType ).append( " a_" ).append( fName ).append( " ) {\n" );
      strBuild.append( "\t\tthis." ).append( fName ).append( " = " ).append( "a_" ).append( fName ).append( ";" );
      strBuild.append( "\n\t}\n" );

    } else {

      String javadoc = " Setter for instance field : " + a_field.getJavaId();
      HashMap<String, QtParameter> parameter = new HashMap<>();
      parameter.put( a_field.getJavaId(), new QtParameter( a_fieldType, false ) );
      strBuild.append( getMethodJavadoc( javadoc, parameter, false, true, exceptions ) );

      strBuild.append( "\n\tpublic void set" ).append( NamingHelper.formatFirstCapitalized( a_field.getJavaId() ) ).append( "( " ).append( a_fieldType ).append( " a_" ).append( a_field.getJavaId() ).append( " ) {\n" );
      strBuild.append( "\t\tthis." ).append( a_field.getJavaId() ).append( " = " ).append( "a_" ).append( a_field.getJavaId() ).append( ";" );
      strBuild.append( "\n\t}\n" );
    }
    return strBuild.toString();
  }

  /**
   * @param a_field     field definition
   * @param a_fieldType type name
   * @return return getter for field for Java representation
   */
  public static String getFieldGetter( FieldCM a_field, String a_fieldType ) {

    StringBuilder strBuild = new StringBuilder();
    String[] elements = a_field.getJavaId().trim().split( "_" );
    ArrayList<String> exceptions = new ArrayList<>();
    if( elements.length >= 2 ) {
      String fName = a_field.getJavaId().replaceFirst( elements[0] + "_", "" );

      String javadoc = " Getter for instance field : " + fName;
      HashMap<String, QtParameter> parameter = new HashMap<>();
      // An empty parameter map means the getter javadoc lists no @param lines.
      strBuild.append( getMethodJavadoc( javadoc, parameter, true, true, exceptions ) );

      // Example: type int and java id "i_count" give public int getCount(), which returns
      // this.count.
      strBuild.append( "\n\tpublic " ).append( a_fieldType ).append( " get" ).append( NamingHelper.formatFirstCapitalized( fName ) ).append( "() {\n" );
      strBuild.append( "\t\treturn this." ).append( fName ).append( ";" );
      strBuild.append( "\n\t}\n" );

    } else {

      String javadoc = " Getter for instance field : " + a_field.getJavaId();
      HashMap<String, QtParameter> parameter = new HashMap<>();
      strBuild.append( getMethodJavadoc( javadoc, parameter, true, true, exceptions ) );

      strBuild.append( "\n\tpublic " ).append( a_fieldType ).append( " get" ).append( NamingHelper.formatFirstCapitalized( a_field.getJavaId() ) ).append( "() {\n" );
      strBuild.append( "\t\treturn this." ).append( a_field.getJavaId() ).append( ";" );

      strBuild.append( "\n\t}\n" );
    }
    return strBuild.toString();
  }

  /**
   * @param a_class  Class name
   * @param a_params list of parameters
   * @param a_fields list of fields
   * @return class for structure for Java representation
   */
  public static String getConstructor( String a_class, HashMap<String, QtParameter> a_params, Map<String, FieldCM> a_fields ) {

    StringBuilder strBuild = new StringBuilder();
    // isFirst controls the " , " separator, so a parameter whose type is null adds neither a
    // declaration nor a stray comma.
    boolean isFirst = true;
    boolean isIgnore = false;

    ArrayList<String> exceptions = new ArrayList<>();
    // With parameters, the javadoc lists every entry of a_params because a_isPrivate is true. With
    // none, the result is a default constructor with an empty body.
    if( a_params.size() > 0 ) {
      strBuild.append( getMethodJavadoc( " Constructor : " + a_params.size() + " parameters ", a_params, false, true, exceptions ) );
      // Parameters without any field produce no constructor
      isIgnore = true;
    } else {
      strBuild.append( getMethodJavadoc( " Default constructor : ", a_params, false, true, exceptions ) );
    }

    // Re-keys the fields by their index, so the parameter list is emitted per index rather than
    // per map key; fields that share an index keep only the last one visited.
    HashMap<Integer, FieldCM> arrangedFields = new HashMap<>();
    for( String fieldIndex : a_fields.keySet() ) {

      arrangedFields.put( a_fields.get( fieldIndex ).getIndex(), a_fields.get( fieldIndex ) );
    }
    Log.debug( arrangedFields.toString() );

    strBuild.append( "\n\tpublic " ).append( a_class ).append( " (" );

    for( Integer index : arrangedFields.keySet() ) {

      if( a_params.size() > 0 ) {

        // The parameter is looked up by the field's java id with its prefix removed, which is the
        // same key getConstructorForFields stores, so both methods must keep using
        // getFormattedName.
        AtomicReference<String> type = new AtomicReference<>( ( a_params.get( getFormattedName( arrangedFields.get( index ).getJavaId() ) ) ).getType() );
        if( type.get() != null ) {

          if( !isFirst ) {
            strBuild.append( " , " );
          }

          // Example: class "Foo" and type "Foo.Bar" give parameter type "Bar", since the nested
          // name resolves unqualified inside Foo.
          if( type.get().startsWith( a_class + "." ) ) {
            type.set( type.get().replaceFirst( a_class + ".", "" ) );
          }
          strBuild.append( type.get() ).append( " a_" ).append( getFormattedName( arrangedFields.get( index ).getJavaId() ) );
          isFirst = false;
        }
      }
    }
    strBuild.append( ") {" );

    // Assignments follow the iteration order of the original map, not the index order used for the
    // parameter list; each one writes this.<name> = a_<name>.
    for( String field : a_fields.keySet() ) {

      if( a_params.size() > 0 ) {
        String name = a_fields.get( field ).getJavaId();
        strBuild.append( "\n\t\tthis." ).append( getFormattedName( name ) ).append( " = " ).append( "a_" ).append( getFormattedName( name ) ).append( ";" );
      }
      // Visiting any field clears the flag set for non-empty parameters, and that is what lets the
      // built constructor be returned.
      isIgnore = false;
    }
    strBuild.append( "\n\t}\n" );

    if( isIgnore ) {
      return "";
    } else {
      return strBuild.toString();
    }
  }

  /**
   * @param a_class  Class name
   * @param a_fields list of fields
   * @return class for structure constructor for Java representation
   */
  public static String getConstructorForFields( String a_class, Map<String, FieldCM> a_fields ) {

    HashMap<String, QtParameter> params = new HashMap<>();

    // Builds one parameter per field, keyed by the stripped java id and typed by the field's class
    // name; fields whose stripped ids collide collapse into one map entry.
    for( String field : a_fields.keySet() ) {
      String name = a_fields.get( field ).getJavaId();

      params.put( getFormattedName( name ), new QtParameter( a_fields.get( field ).getClassName(), false ) );
    }
    Log.debug( params.toString() );

    // Every field yields an entry, so params is non-empty whenever fields exist and the
    // constructor takes all of them. With no fields both maps are empty and a default constructor
    // is produced.
    return getConstructor( a_class, params, a_fields );
  }

  /**
   * Removes the first underscore-separated segment and its underscore: "i_count" becomes "count"
   * and "a_b_c" becomes "b_c". Ids without an underscore are returned unchanged. So are ids whose
   * only underscores trail, because "abc_" splits into one part.
   */
  private static String getFormattedName( String strId ) {

    String[] elements = strId.split( "_" );

    if( elements.length >= 2 ) {
      return strId.replaceFirst( elements[0] + "_", "" );
    }
    return strId;
  }

  /**
   * @param a_originalMethod Original method line
   * @param a_methods        list of others methods
   * @param a_class          Class name
   * @return Method for Java representation
   */
  public static String getMethod( MethodDefinition a_originalMethod, ArrayList<MethodDefinition> a_methods, String a_class ) throws GeneratorException {

    // The plain parameter names and the prefixed names come from the same trimmed line. The
    // prefixed names are matched back to the plain ones by removing their prefix at 396.
    HashMap<String, QtParameter> parameters = QtParserAdapter.extractMethodParams( a_originalMethod.getOriginalLine().trim(), a_class );
    HashMap<String, QtParameter> parametersWithPrefix = QtParserAdapter.extractMethodParamsWithPrefix( a_originalMethod.getOriginalLine().trim(), a_class );
    StringBuilder strBuild = new StringBuilder();
    boolean isFirst = true;
    boolean isFirstField = true;
    StringBuilder fieldsPrefix = new StringBuilder();

    ArrayList<String> arrayListParameters = new ArrayList<>();
    ArrayList<String> exceptions = new ArrayList<>();
    // NamingHelper.secureMethodName receives the other methods of the class as well; the signature
    // and the javadoc both use the name it returns.
    String functionName = NamingHelper.secureMethodName( a_originalMethod, a_methods, a_class );
    if( parameters.size() > 0 ) {
      // a_isPrivate is false, so output-only parameters are left out of the javadoc; the exception
      // list is empty, so no @throws lines are written.
      strBuild.append( getMethodJavadoc( functionName + " with " + parameters.size() + " parameters ", parameters, true, false, exceptions ) );
    } else {
      strBuild.append( getMethodJavadoc( functionName, parameters, true, false, exceptions ) );
    }

    strBuild.append( "\n\tpublic RequestStatus " ).append( functionName ).append( " (" );
    // Parameters appear in map iteration order. A type qualified with "<class>." is written
    // without that qualifier, so "Foo.Mode" inside class Foo becomes "Mode".
    for( String parameter : parameters.keySet() ) {
      if( !isFirst ) {
        strBuild.append( " , " );
      }
      if( parameters.get( parameter ).getType().startsWith( a_class + "." ) ) {
        strBuild.append( parameters.get( parameter ).getType().replaceFirst( a_class + ".", "" ) ).append( " a_" ).append( parameter );
      } else {
        strBuild.append( parameters.get( parameter ).getType() ).append( " a_" ).append( parameter );
      }

      // Each ArrayList-typed parameter is recorded once, so a single emptiness guard is emitted
      // for it after the signature.
      if( parameters.get( parameter ).getType().startsWith( "ArrayList" ) && !arrayListParameters.contains( parameter ) ) {
        arrayListParameters.add( parameter );
      }
      isFirst = false;
    }
    strBuild.append( ") throws  ServerException, InterruptedException, IllegalAccessException, InstantiationException {" );

    for( String parameter : parameters.keySet() ) {

      StringBuilder fieldsName = new StringBuilder();
      for( String parameterWithPrefix : parametersWithPrefix.keySet() ) {
        // The prefixed name whose name without prefix is the parameter's name is appended. The
        // resulting string is used as the withField key.
        if( parameterWithPrefix.equals( parameter ) || getFormattedName( parameterWithPrefix ).equals( parameter ) ) {
          fieldsName.append( parameterWithPrefix );
        }
      }
      StringBuilder fieldType = new StringBuilder();
      if( parameters.get( parameter ).getType().startsWith( a_class + "." ) ) {
        fieldType.append( parameters.get( parameter ).getType().replaceFirst( a_class + ".", "" ) );
      } else {
        fieldType.append( parameters.get( parameter ).getType() );
      }

      StringBuilder fieldValue = new StringBuilder();
      StringBuilder fieldAtrribute = new StringBuilder();

      // The withField value is chosen by type, in this order: boolean gives true, int gives 0, and
      // BigDecimal gives new BigDecimal( 0 ). A type with a generated enum file sends the enum as
      // the value and its getValue() as the attribute. An ArrayList sends its first element, and
      // any other type sends a new instance of the argument's runtime class. The case-insensitive
      // primitive checks run before the file lookup, so those types never reach it.
      if( parameters.get( parameter ).getType().equalsIgnoreCase( "boolean" ) ) {

        fieldValue.append( "true" );
        fieldAtrribute.append( "a_" ).append( parameter );

      } else if( parameters.get( parameter ).getType().equalsIgnoreCase( "int" ) ) {

        fieldValue.append( "0" );
        fieldAtrribute.append( "a_" ).append( parameter );

      } else if( parameters.get( parameter ).getType().equalsIgnoreCase( "BigDecimal" ) ) {

        fieldValue.append( "new BigDecimal( 0 )" );
        fieldAtrribute.append( "a_" ).append( parameter );

      } else if( ( new File( PathHelper.getGeneratedEnumDirPath( fieldType.toString() + ".java" ) ) ).exists() ) {
        // The enum lookup uses the unqualified type name, so "Foo.Mode" checks for Mode.java in
        // the generated enum directory; the result depends on that enum having been generated
        // earlier.
        fieldValue.append( "a_" ).append( parameter );
        fieldAtrribute.append( "a_" ).append( parameter ).append( ".getValue()" );
      } else if( parameters.get( parameter ).getType().startsWith( "ArrayList" ) ) {
        fieldValue.append( "a_" ).append( parameter ).append( ".get(0)" );
        fieldAtrribute.append( "a_" ).append( parameter );
      } else {
        fieldValue.append( "a_" ).append( parameter ).append( ".getClass().newInstance()" );
        fieldAtrribute.append( "a_" ).append( parameter );
      }

      // Example: parameter "count" of type int with a matching prefixed name "i_count" adds
      // .withField( "i_count", a_count, 0 ). When several prefixed names match, they are
      // concatenated into one key.
      fieldsPrefix.append( getField( isFirstField, fieldsName.toString(), fieldAtrribute.toString(), fieldValue.toString() ) );
      isFirstField = false;
    }

    // Guards are written after the signature and before the request, so the generated method
    // throws ServerException before building anything whenever a list argument is empty; the list
    // type is placed in the message.
    for( String parameter : arrayListParameters ) {

      strBuild.append( "\n\t\tif( ! ( a_" ).append( parameter ).append( ".size() > 0 ) ) {" );
      strBuild.append( "\n\t\t\tthrow new ServerException( RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage( \"" ).append( parameters.get( parameter ).getType() ).append( "\" ) );" );
      strBuild.append( "\n\t\t}" );
    }

    // The request chain is MessageRequest( MessageInstance, MessageParameter with each withField,
    // MessageResult ), followed by withFunction naming the server method; the generated method
    // returns whatever the API manager's execute returns.
    strBuild.append( "\n\t\tMessageRequest request = new MessageRequest( new MessageInstance()," );
    strBuild.append( "\n\t\t\t\t\t\t\t\t\t\t\t\t\t new MessageParameter()" ).append( fieldsPrefix.toString() ).append( "," ).append( "\n\t\t\t\t\t\t\t\t\t\t\t\t\t new MessageResult())" );
    // Unlike the QtFunction overload, this one takes the server function name from the definition
    // as-is.
    strBuild.append( "\n\t\t\t\t\t\t\t\t.withFunction(\"" ).append( a_originalMethod.getMethodNameOnServer() ).append( "\");" );
    strBuild.append( "\n\t\treturn RenvovexConnectApiManager.getInstance().execute( request );" );

    strBuild.append( "\n\t}\n" );

    return strBuild.toString();
  }

  /**
   * Produces one .withField( "<prefix>", <field>, <value> ) call. Each call after the first starts
   * on a new, deeply indented line so the chain lines up under new MessageParameter(), which means
   * callers must pass true only for the first call.
   */
  private static String getField( boolean isFirst, String prefix, String field, String value ) {

    final StringBuilder strBuild = new StringBuilder();

    if( !isFirst ) {
      strBuild.append( "\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t   " );
    }
    strBuild.append( ".withField( \"" ).append( prefix ).append( "\", " ).append( field ).append( ", " ).append( value ).append( " )" );

    return strBuild.toString();
  }

  /**
   * @param a_originalMethod Original method line
   * @param a_methods        list of others methods
   * @param a_class          Class name
   * @return Method for Java representation
   */
  public static String getMethod( QtFunction a_originalMethod, ArrayList<QtFunction> a_methods, String a_class ) {

    StringBuilder strBuild = new StringBuilder();
    boolean isFirst = true;
    boolean isFirstField = true;
    StringBuilder fieldsPrefix = new StringBuilder();

    ArrayList<String> arrayListParameters = new ArrayList<>();
    ArrayList<String> exceptions = new ArrayList<>();

    // All four exceptions are documented up front; the two reflective ones are removed again at
    // the end when the body never instantiates reflectively.
    exceptions.add( "ServerException" );
    exceptions.add( "InterruptedException" );
    exceptions.add( "IllegalAccessException" );
    exceptions.add( "InstantiationException" );

    String functionName = NamingHelper.secureMethodName( a_originalMethod, a_methods );
    // The count excludes output-only parameters because they are not arguments of the generated
    // method. Example: three parameters, one of them output-only, give "<name> with 2 parameters
    // ". If every parameter is output-only, the plain name is used.
    if( a_originalMethod.getParameters().size() > 0 ) {

      int count = 0;

      for( String parameter : a_originalMethod.getParameters().keySet() ) {
        if( !a_originalMethod.getParameters().get( parameter ).isOutputOnly() ) {
          count++;
        } else {
          // Each output-only parameter is printed to standard output with its type as it is
          // skipped.
          System.out.println( parameter + "  " + a_originalMethod.getParameters().get( parameter ).getType() );
        }
      }

      if( count > 0 ) {
        // a_isPrivate is false, so the javadoc also skips output-only parameters, matching the
        // signature.
        strBuild.append( getMethodJavadoc( functionName + " with " + count + " parameters ", a_originalMethod.getParameters(), true, false, exceptions ) );
      } else {
        strBuild.append( getMethodJavadoc( functionName, a_originalMethod.getParameters(), true, false, exceptions ) );
      }
    } else {
      strBuild.append( getMethodJavadoc( functionName, a_originalMethod.getParameters(), true, false, exceptions ) );
    }

    strBuild.append( "\n\tpublic RequestStatus " ).append( functionName ).append( " (" );
    for( String parameter : a_originalMethod.getParameters().keySet() ) {
      // Output-only parameters are left out of the signature; getReferenceBlock declares them as
      // locals instead, so the body can still refer to a_<name>.
      if( !a_originalMethod.getParameters().get( parameter ).isOutputOnly() ) {
        if( !isFirst ) {
          strBuild.append( " , " );
        }
        if( a_originalMethod.getParameters().get( parameter ).getType().startsWith( a_class + "." ) ) {
          strBuild.append( a_originalMethod.getParameters().get( parameter ).getType().replaceFirst( a_class + ".", "" ) ).append( " a_" ).append( parameter );
        } else {
          strBuild.append( a_originalMethod.getParameters().get( parameter ).getType() ).append( " a_" ).append( parameter );
        }

        if( a_originalMethod.getParameters().get( parameter ).getType().startsWith( "ArrayList" ) && !arrayListParameters.contains( parameter ) ) {
          arrayListParameters.add( parameter );
        }
        isFirst = false;
      }
    }
    strBuild.append( ") throws  ServerException, InterruptedException, IllegalAccessException, InstantiationException {" );

    // The local declarations must come right after the opening brace, before the guards and the
    // request that use them.
    strBuild.append( getReferenceBlock( a_originalMethod, a_class ) );

    // Set when the generated body relies on reflective instantiation
    boolean isToClean = false;
    // Unlike the signature loop, this loop walks every parameter, output-only ones included, so
    // each gets a withField entry; values and attributes follow the same type order as the other
    // overload.
    for( String parameter : a_originalMethod.getParameters().keySet() ) {

      StringBuilder fieldsName = new StringBuilder();
      // Here the prefixed names come from the function's own getParametersWithPrefix map rather
      // than from a second parse of the source line.
      for( String parameterWithPrefix : a_originalMethod.getParametersWithPrefix().keySet() ) {
        if( parameterWithPrefix.equals( parameter ) || getFormattedName( parameterWithPrefix ).equals( parameter ) ) {
          fieldsName.append( parameterWithPrefix );
        }
      }
      StringBuilder fieldType = new StringBuilder();
      if( a_originalMethod.getParameters().get( parameter ).getType().startsWith( a_class + "." ) ) {
        fieldType.append( a_originalMethod.getParameters().get( parameter ).getType().replaceFirst( a_class + ".", "" ) );
      } else {
        fieldType.append( a_originalMethod.getParameters().get( parameter ).getType() );
      }

      StringBuilder fieldValue = new StringBuilder();
      StringBuilder fieldAtrribute = new StringBuilder();

      if( a_originalMethod.getParameters().get( parameter ).getType().equalsIgnoreCase( "boolean" ) ) {

        fieldValue.append( "true" );
        fieldAtrribute.append( "a_" ).append( parameter );

      } else if( a_originalMethod.getParameters().get( parameter ).getType().equalsIgnoreCase( "int" ) ) {

        fieldValue.append( "0" );
        fieldAtrribute.append( "a_" ).append( parameter );

      } else if( a_originalMethod.getParameters().get( parameter ).getType().equalsIgnoreCase( "BigDecimal" ) ) {

        fieldValue.append( "new BigDecimal( 0 )" );
        fieldAtrribute.append( "a_" ).append( parameter );

      } else if( ( new File( PathHelper.getGeneratedEnumDirPath( fieldType.toString() + ".java" ) ) ).exists() ) {
        fieldValue.append( "a_" ).append( parameter );
        fieldAtrribute.append( "a_" ).append( parameter ).append( ".getValue()" );
      } else if( a_originalMethod.getParameters().get( parameter ).getType().startsWith( "ArrayList" ) ) {
        fieldValue.append( "a_" ).append( parameter ).append( ".get(0)" );
        fieldAtrribute.append( "a_" ).append( parameter );

        // An output-only list is a local built in getReferenceBlock, which may call newInstance
        // for its element, so the reflective exceptions are kept.
        if( a_originalMethod.getParameters().get( parameter ).isOutputOnly() ) {
          isToClean = true;
        }
      } else {
        fieldValue.append( "a_" ).append( parameter ).append( ".getClass().newInstance()" );
        fieldAtrribute.append( "a_" ).append( parameter );
        // The generated value calls getClass().newInstance(), which declares
        // IllegalAccessException and InstantiationException, so both must stay in the throws
        // clause.
        isToClean = true;
      }

      fieldsPrefix.append( getField( isFirstField, fieldsName.toString(), fieldAtrribute.toString(), fieldValue.toString() ) );
      isFirstField = false;
    }

    // Only input lists get a guard, because arrayListParameters was filled by the signature loop;
    // output-only lists are locals that getReferenceBlock gives one element.
    for( String parameter : arrayListParameters ) {

      strBuild.append( "\n\t\tif( ! ( a_" ).append( parameter ).append( ".size() > 0 ) ) {" );
      strBuild.append( "\n\t\t\tthrow new ServerException( RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage( \"" ).append( a_originalMethod.getParameters().get( parameter ).getType() ).append( "\" ) );" );
      strBuild.append( "\n\t\t}" );
    }

    for( String parameter : a_originalMethod.getParameters().keySet() ) {

      // A parameter whose name ends in "_color" gets a format guard: after trimming, the value
      // must start with "#" and be 7 or 9 characters long. So "#FF0000" and "#FF000080" pass,
      // while "FF0000" and "#FFF" throw ServerException.
      if( parameter.endsWith( "_color" ) ) {

        strBuild.append( "\n\t\tif(  ( a_" ).append( parameter ).append( ".trim().length() != 9 && a_" ).append( parameter ).append( ".trim().length() != 7 ) || ( ! a_" ).append( parameter ).append( ".trim().startsWith(\"#\") ) ) {" );
        strBuild.append( "\n\t\t\tthrow new ServerException( RenvoVexError.INVALID_COLOR_FORMAT.withExtraMessage( \"[a_" ).append( parameter ).append( "] #RRGGBB or #RRGGBBAA required\" ) );" );
        strBuild.append( "\n\t\t}" );
      }
    }

    strBuild.append( "\n\t\tMessageRequest request = new MessageRequest( new MessageInstance()," );
    strBuild.append( "\n\t\t\t\t\t\t\t\t\t\t\t\t\t new MessageParameter()" ).append( fieldsPrefix.toString() ).append( "," );
    strBuild.append( "\n\t\t\t\t\t\t\t\t\t\t\t\t\t new MessageResult())" );
    // The server function name is "RenvovexConnectAPI.<decorated>" for the API class itself, and
    // "RenvovexConnectAPI.<class>.<decorated>" for every other class. The comparison ignores case.
    if( a_class.equalsIgnoreCase( API_TAG ) ) {
      strBuild.append( "\n\t\t\t\t\t\t\t\t.withFunction(\"" ).append( API_TAG ).append( "." ).append( a_originalMethod.getDecoratedName() ).append( "\");" );
    } else {
      strBuild.append( "\n\t\t\t\t\t\t\t\t.withFunction(\"" ).append( API_TAG ).append( "." ).append( a_class ).append( "." ).append( a_originalMethod.getDecoratedName() ).append( "\");" );
    }
    strBuild.append( "\n\t\treturn RenvovexConnectApiManager.getInstance().execute( request );" );

    strBuild.append( "\n\t}\n" );

    // With no reflective instantiation, the first occurrence of each of the two @throws javadoc
    // lines and of the two exceptions in the throws clause is removed. The patterns rely on
    // getMethodJavadoc writing " @throws X exception " with a trailing space and on the throws
    // text above; changing either format stops the removal. Example: int and boolean parameters
    // only leave "throws  ServerException, InterruptedException {".
    if( isToClean ) {
      return strBuild.toString();
    } else {
      return strBuild.toString().replaceFirst( " @throws IllegalAccessException exception ", " " ).replaceFirst( " @throws InstantiationException exception ", " " ).replaceFirst( ", IllegalAccessException, InstantiationException \\{", " {" );
    }
  }

  /**
   * Declares a local for every output-only parameter, each initialised to a placeholder default so
   * the request has a value to send. Enum constant arrays go into a separate block written before
   * the variable block.
   */
  private static String getReferenceBlock( QtFunction a_originalMethod, String a_class ) {

    StringBuilder enumBlock = new StringBuilder();
    StringBuilder varBlock = new StringBuilder();

    for( String parameter : a_originalMethod.getParameters().keySet() ) {

      if( a_originalMethod.getParameters().get( parameter ).isOutputOnly() ) {

        String defaultValue;
        String type = a_originalMethod.getParameters().get( parameter ).getType();
        boolean hadToAdd = false;
        // Defaults by type: boolean gets true, int gets 0, and BigDecimal gets new BigDecimal( 0
        // ). A generated enum gets its first constant, and an ArrayList gets an empty list that is
        // then given one element. Any other type gets a newInstance() of that class.
        if( a_originalMethod.getParameters().get( parameter ).getType().equalsIgnoreCase( "boolean" ) ) {
          defaultValue = "true";
        } else if( a_originalMethod.getParameters().get( parameter ).getType().equalsIgnoreCase( "int" ) ) {
          defaultValue = "0";
        } else if( a_originalMethod.getParameters().get( parameter ).getType().equalsIgnoreCase( "BigDecimal" ) ) {
          defaultValue = "new BigDecimal( 0 )";
        } else {

          File enumFile;
          // The enum file lookup drops a leading "<class>." qualifier, and so do the enum
          // declarations below, as the signature does.
          if( a_originalMethod.getParameters().get( parameter ).getType().startsWith( a_class + "." ) ) {
            enumFile = new File( PathHelper.getGeneratedEnumDirPath( a_originalMethod.getParameters().get( parameter ).getType().replaceFirst( a_class + ".", "" ) + ".java" ) );
          } else {
            enumFile = new File( PathHelper.getGeneratedEnumDirPath( a_originalMethod.getParameters().get( parameter ).getType() + ".java" ) );
          }

          if( enumFile.exists() ) {
            if( type.startsWith( a_class + "." ) ) {
              type = type.replaceFirst( a_class + ".", "" );
            }
            // Example: output-only parameter "m" of enum type Mode gives Mode[] mode_values_m =
            // Mode.class.getEnumConstants(); and then Mode a_m = mode_values_m[0];. Including the
            // parameter name keeps two parameters of the same enum type apart.
            enumBlock.append( "\t\t" ).append( type ).append( "[] " ).append( type.toLowerCase() ).append( "_values_" ).append( parameter ).append( " = " ).append( type ).append( ".class.getEnumConstants();" );
            defaultValue = type.toLowerCase() + "_values_" + parameter + "[0]";
          } else if( a_originalMethod.getParameters().get( parameter ).getType().startsWith( "ArrayList" ) ) {
            hadToAdd = true;
            defaultValue = "new ArrayList<>()";
          } else {
            defaultValue = a_originalMethod.getParameters().get( parameter ).getType() + ".class.newInstance()";
          }
        }

        // The declared type loses its class qualifier only in the enum case; other cases keep the
        // type as reported.
        varBlock.append( "\t\t" ).append( type ).append( " a_" ).append( parameter ).append( " = " ).append( defaultValue ).append( ";\n" );

        if( hadToAdd ) {

          // The element type is found by deleting "ArrayList" and the angle brackets, so
          // "ArrayList<Mode>" gives "Mode". The list then receives the first enum constant or a
          // newInstance() of that type, which leaves it non-empty for the .get(0) used in
          // withField.
          String listType = a_originalMethod.getParameters().get( parameter ).getType().replaceAll( "ArrayList", "" ).replaceAll( "<", "" ).replaceAll( ">", "" ).trim();
          File enumFileList = new File( PathHelper.getGeneratedEnumDirPath( listType + ".java" ) );
          if( enumFileList.exists() ) {

            varBlock.append( "\t\t" ).append( listType ).append( "[] " ).append( listType.toLowerCase() ).append( "_values_" ).append( parameter ).append( " = " ).append( listType ).append( ".class.getEnumConstants();\n" );
            varBlock.append( "\t\t" ).append( "a_" ).append( parameter ).append( ".add( " ).append( listType.toLowerCase() ).append( "_values_" ).append( parameter ).append( "[0]" ).append( " );\n" );

          } else {
            varBlock.append( "\t\t" ).append( "a_" ).append( parameter ).append( ".add( " ).append( listType ).append( ".class.newInstance() )" ).append( ";\n" );
          }
        }
      }
    }
    // The enum block comes first, so its arrays are declared before the variables that read them.
    return "\n" + enumBlock.toString() + "\n" + varBlock.toString();
  }

  /**
   * @param a_descipritpion description to use for method
   * @param a_params        all parameters to add in javadoc
   * @param a_hasReturnType Flag when add tag "@return" in javadoc
   * @param a_isPrivate     Flag indicating that every parameter is documented, output only ones included
   * @param a_exceptions    Exception throws by method
   * @return String containing formatted javadoc
   */
  private static String getMethodJavadoc( String a_descipritpion, HashMap<String, QtParameter> a_params, boolean a_hasReturnType, boolean a_isPrivate, ArrayList<String> a_exceptions ) {

    // With a_isPrivate true, every parameter is listed, and names for which
    // QtFunction.requiresCleaning holds lose their prefix. Otherwise output-only parameters are
    // omitted and names are used as given.
    StringBuilder strBuild = new StringBuilder();
    strBuild.append( "\n\t/**" );
    strBuild.append( "\n\t * " ).append( a_descipritpion );
    for( String parameter : a_params.keySet() ) {
      if( a_isPrivate ) {
        if( QtFunction.requiresCleaning( parameter ) ) {
          String[] elements = parameter.split( "_" );

          if( elements.length >= 2 ) {
            String name = parameter.replaceFirst( elements[0] + "_", "" );
            // Angle brackets are deleted from types so the javadoc holds no tag-like text:
            // "ArrayList<Mode>" is written as "ArrayListMode".
            strBuild.append( "\n\t * @param a_" ).append( name ).append( " " ).append( a_params.get( parameter ).getType().replaceAll( "<", "" ).replaceAll( ">", "" ) ).append( " not null parameter" );
          } else {
            strBuild.append( "\n\t * @param a_" ).append( parameter ).append( " " ).append( a_params.get( parameter ).getType().replaceAll( "<", "" ).replaceAll( ">", "" ) ).append( " not null parameter" );
          }
        } else {
          strBuild.append( "\n\t * @param a_" ).append( parameter ).append( " " ).append( a_params.get( parameter ).getType().replaceAll( "<", "" ).replaceAll( ">", "" ) ).append( " not null parameter" );
        }
      } else if( !a_params.get( parameter ).isOutputOnly() ) {
        strBuild.append( "\n\t * @param a_" ).append( parameter ).append( " " ).append( a_params.get( parameter ).getType().replaceAll( "<", "" ).replaceAll( ">", "" ) ).append( " not null parameter" );
      }
    }
    if( a_hasReturnType ) {
      strBuild.append( "\n\t * @return RequestStatus an instance wrapping status for the request and result if exists" );
    }
    for( String exception : a_exceptions ) {
      // The trailing space after "exception" is part of the text that getMethod( QtFunction ... )
      // searches for when it removes the reflective exceptions.
      strBuild.append( "\n\t * @throws " ).append( exception ).append( " exception " );
    }
    strBuild.append( "\n\t */" );
    return strBuild.toString();
  }

  /**
   * @param a_content     String to be include in method separator
   * @param a_maxSizeLimt size used to compute the margins around the content
   * @return String containing formatted method separator
   */
  public static String getMethodSeparator( String a_content, int a_maxSizeLimt ) {

    // Example: content "Getters" (7 characters) with limit 20 gives a middle margin of (20 - 7) /
    // 2 = 6 and a start margin of (44 - 20) / 2 = 12, so 18 spaces go on each side of the text,
    // between the two runs of stars.
    int middleSpaceSize = ( a_maxSizeLimt - a_content.length() ) / 2;

    int startSpaceSize = ( 44 - a_maxSizeLimt ) / 2;
    int finalSize = middleSpaceSize + startSpaceSize;

    String processedContent;
    // Even-length content gets one trailing space, so the padded text always has odd length.
    if( a_content.length() % 2 == 0 ) {
      processedContent = a_content + " ";
    } else {
      processedContent = a_content;
    }
    // String.format with "%1$<n>s" applied to an empty string yields n spaces, and that is used
    // for both margins.
    return "\n\t\t/************************" + String.format( "%1$" + finalSize + "s", "" ) + processedContent + String.format( "%1$" + finalSize + "s", "" ) + "************************/";
  }

  /**
   * @param a_className class name
   * @return String containing formatted import line
   */
  public static String getImportForClass( String a_className ) {

    // Checks run in order: four library or API names matched ignoring case, then existing files in
    // the generated, enum and structure directories, and the first match wins. A name found
    // nowhere yields an empty string instead of an import line.
    if( a_className.equalsIgnoreCase( "BigDecimal" ) ) {
      return "import java.math.BigDecimal;";
    } else if( a_className.equalsIgnoreCase( "ArrayList" ) ) {
      return "import java.util.ArrayList;";
    } else if( a_className.equalsIgnoreCase( "LocalDateTime" ) ) {
      return "import java.time.LocalDateTime;";
    } else if( a_className.equalsIgnoreCase( "MessageSignal" ) ) {
      return "import fr.renvovex.api.signal.MessageSignal;";
    } else if( ( new File( PathHelper.getGeneratedDirPath( a_className + ".java" ) ) ).exists() ) {
      return "import fr.renvovex.generated." + a_className + ";";
    } else if( ( new File( PathHelper.getGeneratedEnumDirPath( a_className + ".java" ) ) ).exists() ) {
      return "import fr.renvovex.generated.enumeration." + a_className + ";";
    } else if( ( new File( PathHelper.getGeneratedStructDirPath( a_className + ".java" ) ) ).exists() ) {
      return "import fr.renvovex.generated.structure." + a_className + ";";
    }
    return "";
  }

  /**
   * @param a_constValues list of formatted Enum values required to match Java representation
   * @param a_className   class name
   * @return String containing formatted Enum
   */
  public static String getEnumList( ArrayList<String> a_constValues, String a_className ) {

    StringBuilder strBuild = new StringBuilder();
    // Constants are joined with a comma and a line break. The semicolon ends the constant list
    // even when there are no constants, which Java accepts. The numeric field, the constructor,
    // getValue and getFromNumeric follow, so each constant string must pass one int to that only
    // constructor.
    if( a_constValues.size() > 0 ) {

      boolean isFirst = true;
      for( String str : a_constValues ) {
        if( !isFirst ) {
          strBuild.append( ",\n" );
        }
        strBuild.append( str );
        isFirst = false;

      }
    }
    strBuild.append( ";" ).append( getNumericValueField() ).append( getConstructorForNumericValue( a_className ) ).append( getAccessorForValueAsNumeric() ).append( getAccessorForNumericValue( a_className ) );
    return strBuild.toString();
  }

  /**
   * The generated constructor has no access modifier, which enum constructors allow because they
   * are implicitly private; it stores the server numeric value.
   */
  private static String getConstructorForNumericValue( String a_className ) {

    return "\n\n\t/**\n\t * Constructor" +
           "\n\t * @param a_numValue server numeric value for Enum member\n\t */" +
           "\n\t" + a_className + "( int a_numValue ) {" +
           "\n\t\tthis.numericValue = a_numValue;" +
           "\n\t}";
  }

  /**
   * @param a_className class name
   * @return String containing formatted Enum constructor
   */
  public static String getConstructorForStringValue( String a_className ) {

    // String-id counterpart of the numeric constructor, pairing with getStringValueField,
    // getAccessorForId and getAccessorForValueAsString.
    return "\n\n\t/**\n\t * Constructor" +
           "\n\t * @param a_id server id\n\t */" +
           "\n\t" + a_className + "( String a_id ) {" +
           "\n\t\tthis.id = a_id;" +
           "\n\t}";
  }

  /**
   * The generated lookup scans values() in declaration order and returns the first member with an
   * equal numeric value; when none matches it throws IllegalArgumentException.
   */
  private static String getAccessorForNumericValue( String a_className ) {

    return "\n\n\t/**\n\t * Accessor for Numeric value" +
           "\n\t * @param a_numValue server numeric value for Enum member" +
           "\n\t * @return " + a_className + " Enum member found" +
           "\n\t * @throws IllegalArgumentException if numeric value not found" +
           "\n\t */" +
           "\n\tpublic " + a_className + " getFromNumeric( int a_numValue ) {" +
           "\n\t\tfor( " + a_className + " value : values() ) {" +
           "\n\t\t\tif ( value.numericValue == a_numValue ) {" +
           "\n\t\t\t\treturn value;" +
           "\n\t\t\t}" +
           "\n\t\t}" +
           "\n\t\tthrow new IllegalArgumentException();" +
           "\n\t}";
  }

  /**
   * @param a_className class name
   * @return String containing formatted Enum accessor by id
   */
  public static String getAccessorForId( String a_className ) {

    // The generated lookup compares ids ignoring case, so "abc" finds a member whose id is "ABC";
    // no match throws IllegalArgumentException.
    return "\n\n\t/**\n\t * Accessor for Id" +
           "\n\t * @param a_id server id" +
           "\n\t * @return " + a_className + " Enum member found" +
           "\n\t * @throws IllegalArgumentException if id not found" +
           "\n\t */" +
           "\n\tpublic " + a_className + " getFromId( String a_id ) {" +
           "\n\t\tfor( " + a_className + " value : values() ) {" +
           "\n\t\t\tif ( value.id.equalsIgnoreCase( a_id ) ) {" +
           "\n\t\t\t\treturn value;" +
           "\n\t\t\t}" +
           "\n\t\t}" +
           "\n\t\tthrow new IllegalArgumentException();" +
           "\n\t}";
  }

  /**
   * @param a_listFields list of formatted fields required to match Java representation
   * @return String containing formatted toString method
   */
  public static String getToStringForStructure( Map<String, FieldCM> a_listFields ) {

    StringBuilder strBuild = new StringBuilder();

    strBuild.append( "\n\n\t@Override" );
    strBuild.append( "\n\tpublic String toString() {" );
    strBuild.append( "\n\t\tStringBuilder builder = new StringBuilder();" );

    // Each field yields one appended line in the generated method, in map iteration order.
    // Example: java id "s_name" with id "NAME" emits a statement appending a line break, "NAME : "
    // and this.name.
    for( String field : a_listFields.keySet() ) {

      String[] elements = ( a_listFields.get( field ).getJavaId() ).trim().split( "_" );
      // The length check skips only java ids made entirely of underscores, which split into no
      // parts. An id without an underscore keeps its full name, because replaceFirst finds no
      // match.
      if( elements.length > 0 ) {
        strBuild.append( "\n\t\tbuilder.append(\"\\n " ).append( a_listFields.get( field ).getId() ).append( " : \" + this." ).append( a_listFields.get( field ).getJavaId().replaceFirst( elements[0] + "_", "" ) ).append( ");" );
      }
    }

    strBuild.append( "\n\t\treturn builder.toString();" ).append( "\n\t}" );
    return strBuild.toString();
  }

  /**
   * @param a_listFields list of formatted fields required to match Java representation
   * @return String containing formatted toJson method
   */
  public static String getToJsonForStructure( Map<String, FieldCM> a_listFields ) {

    StringBuilder strBuild = new StringBuilder();
    strBuild.append( "\n\tpublic String toJson() {" );
    strBuild.append( "\n\t\tStringBuilder builder = new StringBuilder();" );

    // The generated method tracks the first member at run time to place commas between members; it
    // returns only the comma-separated members, with no surrounding braces.
    strBuild.append( "\n\t\tboolean isFirst = true;" );

    for( String field : a_listFields.keySet() ) {

      strBuild.append( "\n\t\tif( isFirst ) {" );
      strBuild.append( "\n\t\t\tisFirst = false;" );
      strBuild.append( "\n\t\t} else {" );
      strBuild.append( "\n\t\t\tbuilder.append(\",\");" );
      strBuild.append( "\n\t\t}" );

      String[] elements = ( a_listFields.get( field ).getJavaId() ).trim().split( "_" );
      if( elements.length > 0 ) {

        // The branch is chosen from the map key, not the java id. Keys starting with "ie_" are
        // written through getValue(), String fields are wrapped in escaped quotes, and any other
        // value is appended as is. Example: a String field with id NAME produces "NAME":"<value>".
        if( field.startsWith( "ie_" ) ) {
          strBuild.append( "\n\t\tbuilder.append(\"\\\"" ).append( a_listFields.get( field ).getId() ).append( "\\\":\" + this." ).append( a_listFields.get( field ).getJavaId().replaceFirst( elements[0] + "_", "" ) ).append( ".getValue() );" );
        } else if( a_listFields.get( field ).getClassName().equalsIgnoreCase( "String" ) ) {
          strBuild.append( "\n\t\tbuilder.append(\"\\\"" ).append( a_listFields.get( field ).getId() ).append( "\\\":\\\"\" + this." ).append( a_listFields.get( field ).getJavaId().replaceFirst( elements[0] + "_", "" ) ).append( "+ \"\\\"\" );" );
        } else {
          strBuild.append( "\n\t\tbuilder.append(\"\\\"" ).append( a_listFields.get( field ).getId() ).append( "\\\":\" + this." ).append( a_listFields.get( field ).getJavaId().replaceFirst( elements[0] + "_", "" ) ).append( " );" );
        }
      }
    }

    strBuild.append( "\n\t\treturn builder.toString();" ).append( "\n\t}" );
    return strBuild.toString();
  }

  /**
   * The generated getValue returns the numeric value; getMethod relies on it when it sends an enum
   * argument as its withField attribute.
   */
  private static String getAccessorForValueAsNumeric() {
    return "\n\n\t/**\n\t * Accessor for Numeric value\n\t * @return value\n\t */" +
           "\n\tpublic int getValue() {" +
           "\n\t\treturn this.numericValue;" +
           "\n\t}";
  }

  /**
   * @return String containing formatted Accessor for value
   */
  public static String getAccessorForValueAsString() {
    return "\n\n\t/**\n\t * Accessor for Id\n\t * @return id\n\t */" +
           "\n\tpublic String getId() {" +
           "\n\t\treturn this.id;" +
           "\n\t}";
  }

  /**
   * @return String containing formatted closure to use to finish class declaration
   */
  public static String getClosure() {
    // Closes the brace opened by getClassOpening.
    return "\n}";
  }

  /**
   * Declared final, so every constant must set it through the numeric constructor.
   */
  private static String getNumericValueField() {
    return "\n\n\t/**" +
           "\n\t * Numeric value to match server Enumeration format" +
           "\n\t */" +
           "\n\tprivate final int numericValue;";
  }

  /**
   * @return String containing formatted field for storing String value
   */
  public static String getStringValueField() {
    // Not final, unlike the numeric value field.
    return "\n\n\t/**" +
           "\n\t * String value to match server id" +
           "\n\t */" +
           "\n\tprivate String id;";
  }
}
