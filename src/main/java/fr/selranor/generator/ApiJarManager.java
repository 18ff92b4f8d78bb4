/*
 * Builds the API jar on Windows by running commands through cmd. generate first creates the output
 * directory layout, then copies a build script from resources into the temporary directory and
 * runs it. After that it copies the produced jar into bin and deletes the temporary directory.
 * Copy and cleanup failures clear the successful flag, which callers read through isSuccessful
 * after generate; directory creation failures are only printed.
 */
package fr.selranor.generator;

import fr.selranor.generator.utils.SimpleFileHelper;

import java.io.IOException;

public class ApiJarManager
{

    /**
     * Starts true and is only ever cleared, so a single failed copy or cleanup is enough for
     * isSuccessful to report false.
     */
    private       boolean          successful      = true;
    private final String           outputDirectory;

    /**
     * Slashes become backslashes because the paths built from this value are passed to cmd. The
     * value should end with a separator, since subdirectory names are appended to it directly.
     */
    public ApiJarManager( String outputDirectoryPath )
    {
        // Get output path as set in Generator
        outputDirectory = outputDirectoryPath.replace( "/", "\\" );
    }

    public void generate() throws Exception
    {
        prepareDirectories();

        //Copy Gradle build script in order to create the Sample Jar
        SimpleFileHelper.createFromResource( Generator.getInstance().getOutputDirectory() +
                                        Generator.getInstance().getTemporaryDirectory() + "java_generator.cmd",
                                        "/" + "java_generator.cmd" );

        // The script gets the output directory and the build version directory as arguments; start
        // /wait makes cmd return only after the script finishes, and /min keeps its window
        // minimised.
        Process gradle_build = Runtime.getRuntime().exec( "cmd /c start /wait /min " +
                                                                  Generator.getInstance().getOutputDirectory() +
                                                                  Generator.getInstance().getTemporaryDirectory() +
                                                                  "java_generator.cmd " +
                                                                  Generator.getInstance().getOutputDirectory() + " " +
                                                                  Generator.getInstance().getBuildVersionDirectory() );

        gradle_build.waitFor();

        // A non-zero exit aborts generate before the jar copy and the cleanup, so the temporary
        // directory is left in place.
        if ( gradle_build.exitValue() != 0 )
        {
            throw new Exception( "Gradle build failure !!!!" );
        }

        // Cleanup must follow the copy because the built jar lives inside the temporary directory
        // that cleanBeforeFinish deletes; it still runs when the copy failed.
        copyJarIfGenerated();
        cleanBeforeFinish();
    }

    private void prepareDirectories() throws IOException, InterruptedException
    {
        createDirectoryIfNotExists( outputDirectory );
        // With an output directory of "out\" this creates "out\doc"; the trailing separator is
        // what keeps the names apart.
        createDirectoryIfNotExists( outputDirectory + "doc" );
        createDirectoryIfNotExists( outputDirectory + "doc\\JavaDoc" );

        createDirectoryIfNotExists( outputDirectory + "bin" );
        createDirectoryIfNotExists( outputDirectory + "src" );
        // getTemporaryDirectory returns "tmp/", so this creates the build folder under the output
        // directory's tmp\RenvovexConnectApiTemplates.
        createDirectoryIfNotExists(
                outputDirectory + Generator.getInstance().getTemporaryDirectory().replace( "/", "\\" ) +
                "RenvovexConnectApiTemplates\\build" );
    }

    private void createDirectoryIfNotExists( String directory ) throws IOException, InterruptedException
    {
        // The if not exist guard turns the call into a no-op for existing directories, so repeated
        // runs do not fail here.
        if ( executeCommand( "if not exist \"" + directory + "\" mkdir \"" + directory + "\"" ) != 0 )
        {
            System.out.println( "Failure to create " + directory );
        }
    }

    private void copyJarIfGenerated() throws IOException, InterruptedException
    {
        // The jar built under the name MPL_generator.jar is renamed to RenvovexConnectApi.jar
        // during the copy into bin.
        if ( executeCommand( "copy \"" + Generator.getInstance().getOutputDirectory().replace( "/", "\\" ) +
                             Generator.getInstance().getTemporaryDirectory().replace( "/", "\\" ) +
                             "RenvovexConnectApiTemplates\\build\\libs\\MPL_generator.jar\" \"" +
                             Generator.getInstance().getOutputDirectory().replace( "/", "\\" ) +
                             "bin\\RenvovexConnectApi.jar\"" ) != 0 )
        {
            successful = false;
            System.out.println( "Fail to copy RenvovexConnectApi.jar build has failed" );
        }
    }

    private void cleanBeforeFinish() throws IOException, InterruptedException
    {
        // /s removes the whole tree and /q suppresses the confirmation prompt.
        if ( executeCommand( "rmdir /q/s \"" + Generator.getInstance().getOutputDirectory().replace( "/", "\\" ) +
                             Generator.getInstance().getTemporaryDirectory().replace( "/", "\\" ) + "\"" ) != 0 )
        {
            successful = false;
            System.out.println( "Fail to clean up" );
        }
    }

    public boolean isSuccessful()
    {
        return successful;
    }

    private int executeCommand( String command ) throws InterruptedException, IOException
    {
        // Waits for cmd to finish and returns its exit code.
        return Runtime.getRuntime().exec( "cmd /c " + command ).waitFor();
    }
}
