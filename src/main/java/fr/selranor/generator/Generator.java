/*
 * Command-line entry point that runs the whole generation in one pass over a lazily created
 * singleton holding the run settings. main stores the platform, output directory, source file name
 * and optional mode, then calls three steps in order. prepareWorkspace unpacks the templates into
 * the temporary directory, generateDynamicClasses parses the definition through OutputParser, and
 * runBuildScript builds the jar with ApiJarManager and unpacks the sample. runBuildScript exits
 * with 0 on success and 1 otherwise, and main exits with 1 when an earlier step throws.
 */
package fr.selranor.generator;

import fr.renvovex.core.logs.Log;
import fr.selranor.generator.exception.GeneratorException;
import fr.selranor.generator.utils.ZipHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Generator
{
    /**
     * Created on the first getInstance call and then shared by every caller that reads the
     * settings.
     */
    private static Generator instance;
    /**
     * Holds the optional fourth argument; left empty, it means release mode.
     */
    private String mode              = "";
    private String targetedPlatform  = "JAVA";
    private String outputDirectory   = "./";
    private String srcFilename       = "";
    /**
     * Computed once, when the singleton is constructed.
     */
    private final String buildVersionDirectory = resolveBuildVersionDirectory();

    private Generator()
    {
    }

    public static Generator getInstance()
    {
        if ( instance == null )
        {
            instance = new Generator();
        }

        return instance;
    }

    public static void main( String[] args )
    {
        //        Check and read arguments received
        if ( args.length < 3 )
        {
            // With fewer than three arguments only this error is logged and main returns without
            // running any step.
            Log.error( "ERROR    :    Invalid numbers of parameters" );
        }
        else
        {
            getInstance().setTargetedPlatform( args[ 0 ] );
            getInstance().setOutputDirectory( args[ 1 ] );
            getInstance().setSrcFilename( args[ 2 ] );

            // The mode is read only when exactly four arguments are given; with five or more it
            // stays empty.
            if ( args.length == 4 )
            {
                getInstance().mode = args[ 3 ];
            }

            if ( getInstance().isDebugMode() )
            {
                Log.debug( "\n" +
                           "[DEBUG-CM] Received arguments :" +
                           "\n\t targetedLanguage = " + getInstance().getTargetedPlatform() +
                           "\n\t outputDirectory = " + getInstance().getOutputDirectory() +
                           "\n\t jsonFilename = " + getInstance().getSrcFilename() );
            }

            //         Generate API & sample files
            try
            {
                getInstance().prepareWorkspace();
                getInstance().generateDynamicClasses();
                getInstance().runBuildScript();
            }
            catch ( Exception e )
            {
                Log.error( "ERROR     :    " + e.getMessage(), e );
            }
            // Reached only when a step above threw, since runBuildScript always ends the process
            // itself.
            System.exit( 1 );
        }
    }

    private String resolveBuildVersionDirectory() {
        // The environment variable has to be set: a null value makes the StringBuilder constructor
        // throw, and with it getInstance. The path climbs three levels, e.g. C:\a\b\c\d\api
        // normalises to C:/a/b on Windows.
        final String apiDir = System.getenv("CASHMAGCONNECTAPIDIR");
        final Path path = Paths.get(new StringBuilder(apiDir)
                .append(File.separator).append("..")
                .append(File.separator).append("..")
                .append(File.separator).append("..").toString());
        return path.normalize().toAbsolutePath().toString().replace('\\', '/');
    }

    public String getBuildVersionDirectory() {
        return buildVersionDirectory;
    }

    private void prepareWorkspace() throws IOException
    {
        // Later paths are built by plain concatenation, so a trailing slash is ensured first.
        if ( !getOutputDirectory().endsWith( "/" ) )
        {
            setOutputDirectory( getOutputDirectory() + "/" );
        }

        File file = new File( getInstance().getOutputDirectory() + getInstance().getTemporaryDirectory() );
        // mkdir creates a single level, so the output directory itself must already exist; a
        // failure is only logged and the zip extraction is still attempted.
        if ( !file.exists() && !file.mkdir() )
        {
            Log.error( "Directory creation failure" );
        }

        ZipHelper.extractZip( getInstance().getOutputDirectory() + getInstance().getTemporaryDirectory(),
                        "/RenvovexConnectApiTemplates.zip" );
    }

    private void runBuildScript()
    {

        try
        {
            ApiJarManager jarManager = new ApiJarManager( getInstance().getOutputDirectory() );
            jarManager.generate();

            // On success the sample archive is unpacked into the output directory before exit code
            // 0; a failed jar step or any exception prints ERROR and ends with exit code 1.
            if ( jarManager.isSuccessful() )
            {
                ZipHelper.extractZip( getInstance().getOutputDirectory(), "/sample.zip" );
                System.out.println( "OK" );
                System.exit( 0 );
            }
            else
            {
                System.out.println( "ERROR" );
            }
        }
        catch ( Exception e )
        {
            System.out.println( "ERROR" );
        }
        System.exit( 1 );
    }

    /**
     * @return true when running in debug mode
     */
    public boolean isDebugMode()
    {
        // Case and surrounding whitespace are ignored, so " Debug " also enables debug mode.
        return mode.trim().toLowerCase().equalsIgnoreCase( "debug" );
    }

    /**
     * @return Debug or release mode
     */
    public String getGenerationMode()
    {
        if ( getInstance().isDebugMode() )
        {
            return "debug";
        }
        else
        {
            return "release";
        }
    }

    /**
     * Call function library for launch generation process
     */
    private void generateDynamicClasses() throws Exception
    {
        try
        {
            // Repeated here so the file path below is well formed even when prepareWorkspace has
            // not run.
            if ( !getOutputDirectory().endsWith( "/" ) )
            {
                setOutputDirectory( getOutputDirectory() + "/" );
            }

            // The definition file is resolved relative to the output directory, and the created
            // instance is not kept.
            new OutputParser( getOutputDirectory() + getSrcFilename(), getTargetedPlatform() );
        }
        catch ( GeneratorException e )
        {
            Log.error( "ERROR", e );
            e.handle();
        }
    }

    /**
     * @return the targetedPlatform
     */
    public String getTargetedPlatform()
    {
        return targetedPlatform;
    }

    /**
     * @param targetedPlatform the targetedPlatform to set
     */
    public void setTargetedPlatform( String targetedPlatform )
    {
        this.targetedPlatform = targetedPlatform;
    }

    /**
     * @return the outputDirectory
     */
    public String getOutputDirectory()
    {
        return outputDirectory;
    }

    /**
     * @param outputDirectory the outputDirectory to set
     */
    public void setOutputDirectory( String outputDirectory )
    {
        this.outputDirectory = outputDirectory;
    }

    /**
     * @return the srcFilename
     */
    public String getSrcFilename()
    {
        return srcFilename;
    }

    /**
     * @param srcFilename the srcFilename to set
     */
    public void setSrcFilename( String srcFilename )
    {
        this.srcFilename = srcFilename;
    }

    public String getTemporaryDirectory()
    {
        // A fixed relative name with a trailing slash, so callers can append it to the output
        // directory and then append file names to the result.
        return "tmp/";
    }

}
