/*
 * Reads a JSON API definition file and drives generation of its enums and classes for a target
 * platform. The constructor does all the work: it checks the platform, then generate strips
 * whitespace from the file text and builds an ApiModel from the apiName, classes and enums values.
 * It then builds and saves each enum and after that each class. Save results are only reported in
 * debug mode and never stop the loops.
 */
package fr.renvovex.generator;

import fr.renvovex.api.exceptions.RenvoVexError;
import fr.renvovex.api.model.HandshakeMessage;
import fr.renvovex.generator.exception.GeneratorException;
import fr.renvovex.generator.model.ApiModel;
import fr.renvovex.generator.model.QtClass;
import fr.renvovex.generator.model.QtEnum;
import fr.renvovex.generator.model.SupportedPlatform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

public class OutputParser
{

    /**
     * Set in the constructor before generate runs, since generate reads the definition through it.
     */
    private final String filePath;

    /**
     * Parse the JSON API definition and generate its enums and classes
     *
     * @param filePath   Path to JSON file that contains API definition
     * @param targetedPlatform The language to generate type
     * @throws GeneratorException when Targeted platform is unsupported
     */
    public OutputParser( String filePath,
                         String targetedPlatform ) throws Exception
    {
        if ( Generator.getInstance().isDebugMode() )
        {
            System.out.println( " ***************\t" + "Start generation" + "\t*************** " );
        }

        SupportedPlatform platform = SupportedPlatform.getPlatform( targetedPlatform );
        this.filePath = filePath;

        // Only JAVA passes; any other resolved platform raises GeneratorException carrying its
        // name, before the file is read.
        if ( platform != SupportedPlatform.JAVA )
        {
            throw new GeneratorException( RenvoVexError.UNSUPPORTED_PLATFORM.withExtraMessage(  platform.name() ) );
        }
        generate( platform );
    }

    /**
     * Generator method
     */
    private void generate( SupportedPlatform platform ) throws Exception
    {
        // The \s pass already covers newlines, carriage returns and tabs, so every whitespace
        // character disappears, including any inside quoted values.
        final String content = getFileContent( filePath ).replaceAll( "\n", "" ).replaceAll( "\r", "" )
                                                         .replaceAll( "\\s", "" )
                                                         .replaceAll( "\t", "" );

        // The enums value is searched in content with the classes text removed, so an enums key
        // that sits inside the classes section is out of reach of that search.
        final ApiModel api = new ApiModel( HandshakeMessage.extractValueForKey( content, "apiName" ) )
                .withClasses( HandshakeMessage.extractValueForKey( content, "classes" ) )
                .withEnums( HandshakeMessage.extractValueForKey( content.replace(
                        HandshakeMessage.extractValueForKey( content, "classes" ), "" ), "enums" ) );

        if ( Generator.getInstance().isDebugMode() )
        {
            System.out.println( api.toString() );
        }

        for ( final QtEnum qe : api.getEnums() )
        {
            // A failed save only yields false, so the remaining enums and all classes are still
            // processed.
            final boolean saveStatus = qe.build( platform ).save();
            if ( Generator.getInstance().isDebugMode() )
            {
                if ( saveStatus )
                {
                    System.out.println( " Enum : " + qe.getName() + " generated. " );
                }
                else
                {
                    System.out.println( " Enum : " + qe.getName() + " generation failed. " );
                }
            }

        }

        for ( final QtClass qc : api.getClasses() )
        {
            final boolean saveStatus = qc.build( platform ).save();
            if ( Generator.getInstance().isDebugMode() )
            {
                if ( saveStatus )
                {
                    System.out.println( " Class : " + qc.getName() + " generated. " );
                }
                else
                {
                    System.out.println( " Class : " + qc.getName() + " generation failed. " );
                }
            }
        }
    }

    /**
     * @param filePath : the path to parse
     * @return the content of the file or an empty String if the file cannot be read
     */
    private String getFileContent( String filePath )
    {
        // The AtomicReference only serves as a holder starting at the empty string, so a failed
        // read prints the stack trace and returns "", and generate then parses an empty text.
        AtomicReference<String> res = new AtomicReference<>( "" );

        try
        {
            // new String decodes the bytes with the platform default charset.
            res.set( new String( Files.readAllBytes( Paths.get( filePath ) ) ) );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return res.get();
    }
}
