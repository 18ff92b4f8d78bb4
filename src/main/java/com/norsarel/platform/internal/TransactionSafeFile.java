package com.norsarel.platform.internal;

import com.norsarel.platform.PlatformException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

// note that this is not a file reader / writer / etc.  but a generic helper for the transactional-filesystem use case

public class TransactionSafeFile
{
    // constants
    private final long INVALID_VERSION = 0;
    /**
     * Versions start at 1, so 0 (INVALID_VERSION) can mean "no version" in both the version
     * fields.
     */
    private final long MIN_VERSION = 1;
    
    // individual variables shared among all sets of functions
    private String mBaseFileName = null;
    private String mBaseDirectoryName = null;
    /**
     * This stays 0 when no valid version was found in the directory. getReadOnlyFile reuses any
     * non-zero value without rescanning.
     */
    private long mCurrentVersion = 0;  // the latest commited transaction file version
    
    // variables for transaction handling
    private long mCurrentTransactionVer = 0;
    private String mTransFileName = null;
    private String mMd5FileName = null;
    
    // internal functions
    
    private boolean isHexDigit(char x)
    {
        if ( ( Character.isDigit(x) ) ||
             ( (x >= 'a') && (x <= 'f') ) ||
             ( (x >= 'A') && (x <= 'F') ) )
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Writes the 16 digest bytes as 32 lowercase hex characters with no line ending, which is
     * exactly what readMd5File expects. Any old file is deleted first so that no stale content can
     * remain. If the file still exists after the delete, this throws instead of writing.
     */
    private void writeMd5File(byte[] md5Val, String fileName) throws PlatformException
    {
        if ((md5Val == null) || (fileName == null))
        {
            throw new IllegalArgumentException(String.format("null attribute name passed in"));
        }
        
        if (md5Val.length != 16)
        {
            throw new IllegalArgumentException(String.format("md5 length is invalid"));
        }
        
        FileWriter wrFile = null;
        
        // delete the file if it exists...
        File fileChk = new File(fileName);
        if (fileChk.exists())
        {
            fileChk.delete();
            fileChk = new File(fileName);
            
            if (fileChk.exists())
            {
                throw new PlatformException(String.format("failed deleting %s, may not have write access", fileName));
            }
        }
              
        // if it doesn't we start from scratch...
        try
        {
            wrFile = new FileWriter(fileName);
                        
            // write out the value as a string...
            for (int i=0; i < md5Val.length; i++)
            {
                // %02x prints a negative byte as its unsigned value, so the byte -1 is written as
                // "ff". Every byte therefore takes exactly two characters.
                wrFile.write( String.format("%02x", md5Val[i]) );
            }
            
            // Permissions are set only after the content is written. A permission failure gets its
            // own message, separate from a write failure.
            FileAccess.addPermissions(fileName, true, true, false);
        }
        catch (PlatformException e)
        {
            throw new PlatformException( String.format("failed to set permissions (%s) : %s", fileName, e.getMessage()), e);
        }
        catch (IOException e)
        {
            throw new PlatformException( String.format("failed to write(%s) : %s", fileName, e.getMessage()), e);
        }
        finally
        {
            if (wrFile != null)
            {
                try
                {
                    wrFile.close();
                }
                catch (IOException e)
                {
                    // don't care
                }
            }
        }
    }
    
    private byte[] generateFilesMd5(String fileName) throws PlatformException
    {
        MessageDigest md5;
        try
        {
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new PlatformException(String.format("the md5 alorithm doesn't appear to exist : %s", e.getMessage()));
        }
        
        FileInputStream fileStream;
        try
        {
            fileStream = new FileInputStream(fileName);
        }
        catch (FileNotFoundException e)
        {
            throw new PlatformException(String.format("file %s not found : %s", fileName, e.getMessage()));
        }
        
        InputStream digestStream = null;
        try
        {
            digestStream = new DigestInputStream(fileStream, md5);
        }
        finally
        {
            try
            {
                digestStream.close();
            }
            catch (IOException e)
            {
                // eat this error, don't care...
            }
        }
        
        return md5.digest();
    }
    
    /**
     * Reads exactly the first 32 characters and turns each pair into one byte. Fewer than 32
     * characters, or any non-hex character, throws. Anything after the first 32 characters is
     * ignored.
     */
    private byte[] readMd5File(String fileName) throws PlatformException
    {
        byte[] md5Byte = new byte[16];
        char[] md5Char = new char[32];
        
        if (fileName == null)
        {
            throw new IllegalArgumentException(String.format("null parameter name passed in"));
        }
        
        FileReader flReader;
        BufferedReader bfReader;
        
        try
        {
            flReader = new FileReader(fileName);
        }
        catch (FileNotFoundException e)
        {
            throw new PlatformException(String.format("couldn't open filereader, %s", e.getMessage()), e);
        }
        
        bfReader = new BufferedReader(flReader, 32);
        
        try
        {
            int bytesRead = bfReader.read(md5Char, 0, 32);
            if (bytesRead != 32)
            {
                throw new PlatformException(String.format("Failed to read %d bytes from %s", bytesRead, fileName));
            }
            
            for (int i=0; i<16; i++)
            {
                if ( (!isHexDigit(md5Char[i*2])) || (!isHexDigit(md5Char[(i*2)+1])) )
                {
                    throw new PlatformException( String.format("Found invalid char(s) %c %c", md5Char[(i*2)], md5Char[(i*2)+1]) );
                }
                
                // parseInt gives 0..255 and the cast wraps the value, so "ff" becomes 255 and then
                // -1. This matches the bytes that were written and compared.
                md5Byte[i] = (byte)Integer.parseInt(String.format("%c%c", md5Char[i*2], md5Char[(i*2)+1]), 16);
            }
        }
        catch (IOException e)
        {
            throw new PlatformException(String.format("buffered read failed, %s", e.getMessage()), e);
        }
        finally
        {
            try
            {
                bfReader.close();
            }
            catch (IOException e)
            {
                // don't care
            }
        }
        
        return md5Byte;
    }
    
    /**
     * Accepts only names of the form base + "_v" + 16 hex digits, which is the base length + 18. A
     * "_md5" sibling is 4 characters longer, so it fails the length check. That is how md5 files
     * are skipped during a directory scan.
     */
    private long getFileVersion(File theFile) throws PlatformException
    {
        if ( theFile.isFile() && theFile.getName().startsWith(mBaseFileName, 0) )
        {
            if (theFile.getName().length() != mBaseFileName.length() + 18) {
                throw new PlatformException("error, invalid name length");
            }
            
            // just the middle part should be ASCII & hex
            String nameHalf = theFile.getName().substring(mBaseFileName.length());
            
            // check that this is in fact a bona fide version number!
            if ( nameHalf.startsWith("_v") )
            {
                long theVal;
                try
                {
                    // Parsing 16 hex digits as a signed long overflows above 7FFFFFFFFFFFFFFF.
                    // Such names end up here as invalid versions.
                    theVal = Long.parseLong( nameHalf.substring(2), 16 );
                }
                catch (NumberFormatException e)
                {
                    throw new PlatformException( String.format("error, version number invalid : %s", e.getMessage()), e );
                }
                
                return theVal;
            }
            else
            {
                throw new PlatformException("error, version must start with _v");
            }
        }
        else
        {
            throw new PlatformException("error, either is not a file or does not start with base file name");
        }
    }
    
    /**
     * Returns the highest version whose stored MD5 matches the generated one. Any file whose name,
     * MD5 file or digest fails is skipped silently. Throws when nothing valid is found, because a
     * valid version is at least 1.
     */
    private long getLastestVersion(String directory, String baseName) throws PlatformException
    {
        // get a total directory listing...
        File[] listing = (new File(mBaseDirectoryName)).listFiles();
        if (listing == null)
        {
            throw new PlatformException( String.format("base directory empty or non-existant [%s]", directory) );
        }
        long fileVer;
        long maxVer = 0;
        
        // go through all the files in the directory to see if we can find the latest version
        for (int i=0; i < listing.length; i++)
        {
            byte[] genMd5;
            byte[] readMd5;
            try
            {
                fileVer = getFileVersion(listing[i]);
                
                // get the md5 sum of the original file, and of the file listed in the md5 file...
                genMd5 = generateFilesMd5(listing[i].getAbsolutePath());
                readMd5 = readMd5File(listing[i].getAbsolutePath() + "_md5");
            }
            catch (PlatformException e)
            {
                continue;
            }
            
            if (Arrays.equals(genMd5, readMd5))
            {
                if (fileVer > maxVer)  // is it the latest??
                {
                    maxVer = fileVer;
                }
            }
        }
        
        if (maxVer < MIN_VERSION)
        {
            // we couldn't find any valid file...
            throw new PlatformException( String.format("No valid files in base directory [%s]", directory) ); 
        }
        
        return maxVer;
    }
    
    /**
     * Keeps only the latest valid version and its md5 file, and deletes every other regular file
     * in the directory. That includes an open transaction's working file, which has no md5 file
     * yet. With no valid version at all, every file is deleted. Subdirectories are left alone.
     */
    private void cleanInvalidTransactions() throws PlatformException
    {
        // go through the base directory and remove anything that is not what we expect...
        try 
        {
            mCurrentVersion = getLastestVersion(mBaseDirectoryName, mBaseFileName);
        }
        catch (PlatformException e)
        {
            // reset to 0 because we will kill all files
            mCurrentVersion = 0;
        }
        
        // compile the list of name strings that we should keep...
        String[] keepStr = new String[2];
        if (INVALID_VERSION != mCurrentVersion)
        {
            // The format here must match startNewTransaction and getReadOnlyFile exactly, or the
            // current version would be deleted.
            keepStr[0] = String.format("%s_v%016X", mBaseFileName, mCurrentVersion);
            keepStr[1] = String.format("%s_v%016X_md5", mBaseFileName, mCurrentVersion);
        }
        else
        {
            keepStr = null;
        }
        
        // get a total directory listing...
        File[] listing = (new File(mBaseDirectoryName)).listFiles();
        if (listing == null)
        {
            return;
        }
        
        for (int i=0; i < listing.length; i++)
        {
            if (listing[i].isFile() == false)
            {
                continue;
            }
            
            String listedFileName = listing[i].getName();
            // A null keep list means there is no valid version, so everything goes.
            if ((keepStr == null) || ((listedFileName.equals(keepStr[0]) == false) && (listedFileName.equals(keepStr[1]) == false)) )
            {
                // don't need the file
                listing[i].delete();
            }
        }
    }
    
    // interface functions
    
    /**
     * Constructor
     * <p>
     * The constructor prepares the base (meta) file name and the directory that holds its versions.
     *
     * @param  directoryName           the full path of the directory
     * @param  baseFileName            the base file name     
     */
    public TransactionSafeFile(String directoryName, String baseFileName)
    {        
        if ( (directoryName == null) || (baseFileName == null) )
        {
            throw new IllegalArgumentException("null parameter(s) passed in");
        }
        
        mBaseFileName = baseFileName;
        // Versions live in a subdirectory named after the base file, not directly in
        // directoryName.
        mBaseDirectoryName = directoryName + "/" + baseFileName;
    }
    
    /**
     * Prepares a new transaction, and returns the working transaction file.
     * <p>
     * Starting a new transaction results in removing any open, uncommited transaction, so be warned!
     * 
     * @return                         The working transaction file.  Writes to this file will become current
     *                                 when the commit function is called
     */
    public File startNewTransaction() throws PlatformException
    {
        File writableFile;
        
        // figure out what our new filename should be...
        try 
        {
            // The new version is the latest valid one + 1; for example, latest 5 gives a
            // transaction at 6. With no valid version, the transaction starts at MIN_VERSION.
            mCurrentVersion = getLastestVersion(mBaseDirectoryName, mBaseFileName);
        }
        catch (PlatformException exception)
        {
            // reset to 0 because there isn't a file yet
            mCurrentVersion = 0;
        }
              
        // check the directory...
        writableFile = new File(mBaseDirectoryName);
        if ( writableFile.exists() == false )
        {
            writableFile.mkdir();
            
            try
            {
                // open up the permissions of the new dir
                FileAccess.addPermissions(mBaseDirectoryName, true, true, true);
            }
            catch (PlatformException e)
            {
                throw new PlatformException( String.format("failed to set file attributes (%s) : %s", mBaseDirectoryName, e.getMessage()), e);
            }
        }
        if ( (writableFile.exists() == false) || (writableFile.isDirectory() == false) )
        {
            throw new PlatformException( String.format("file %s either doesn't exist or does and is not a dir",
                writableFile.getAbsolutePath()) );
        }
         
        if (INVALID_VERSION != mCurrentVersion)
        {
            mCurrentTransactionVer = mCurrentVersion + 1;
        }
        else
        {
            mCurrentTransactionVer = MIN_VERSION;
        }
        mTransFileName = String.format("%s_v%016X", mBaseFileName, mCurrentTransactionVer);
        mMd5FileName = String.format("%s_v%016X_md5", mBaseFileName, mCurrentTransactionVer);
        
        // create the new file, and return the handle
        writableFile = new File(String.format("%s/%s", mBaseDirectoryName, mTransFileName));
        // A file left with this version number by an earlier aborted transaction is removed, so
        // the transaction starts from an empty file.
        if (writableFile.exists() == true)
        {
            // delete the file
            writableFile.delete();
            writableFile = new File(String.format("%s/%s", mBaseDirectoryName, mTransFileName));
            if (writableFile.exists() == true)
            {
                // failed to delete...
                throw new PlatformException( String.format("failed to delete %s, which is required for a new transaction", mTransFileName) );
            }
        }
        
        // and the md5 file...
        File md5File = new File(String.format("%s/%s", mBaseDirectoryName, mMd5FileName));
        // Any leftover md5 file for this version must go too. Otherwise the half-written file
        // could be accepted as committed.
        if (md5File.exists() == true)
        {
            // delete the file
            md5File.delete();
            md5File = new File(String.format("%s/%s", mBaseDirectoryName, mMd5FileName));
            if (md5File.exists() == true)
            {
                // failed to delete...
                throw new PlatformException( String.format("failed to delete %s, which is required for a new transaction", mMd5FileName) );
            }
        }
        
        // "create" the file, app should write same
        try
        {
            // The file is created empty. commitTransaction rejects a zero-length file, so the
            // caller has to write something before committing.
            writableFile.createNewFile();
        }
        catch (IOException e)
        {
            throw new PlatformException( String.format("failed to create 0 byte file %s", writableFile.getAbsolutePath()), e );
        }
        
        try
        {
            // just read write for this transaction file
            FileAccess.addPermissions(writableFile.getAbsolutePath(), true, true, false);
        }
        catch (PlatformException e)
        {
            throw new PlatformException( String.format("failed to set file attributes (%s) : %s", writableFile.getAbsolutePath(), e.getMessage()), e);
        }
        
        return writableFile;
    }
    
    /**
     * Cancels an open transaction.
     * <p>
     * All "uncommited" changes will be lost and future calls to commit will fail until a new transaction is started
     */
    public void cancelTransaction()
    {
        // Clearing the fields first makes a later commit fail. The cleanup then deletes the
        // working file, since it has no md5 file.
        mCurrentTransactionVer = INVALID_VERSION;
        mTransFileName = null;
        mMd5FileName = null;
        
        try
        {
            cleanInvalidTransactions();
        }
        catch (PlatformException e)
        {
            // don't care...
        }
    }
    
    /**
     * Commits an open transaction.
     * <p>
     * Any previous files in the dir are considered invalid and are removed.
     */
    public void commitTransaction() throws PlatformException
    {
        if (INVALID_VERSION == mCurrentTransactionVer)
        {
            throw new PlatformException("a transaction must be started before attempting to commit");
        }
        
        // just make sure the file is there, and is not 0 length...
        File fileChk = new File(mBaseDirectoryName + "/" + mTransFileName);
        // An empty or missing working file is not committed, and the previous version stays
        // current.
        if ((fileChk.exists() == false) || (0 == fileChk.length()))
        {
            throw new PlatformException("no changes were made, or zero length file created");
        }
        
        // write the md5 of the transaction file next to it, which marks it as valid
        try
        {
            // The md5 file is written last. Until it exists the new version is not considered
            // valid, so a failure before this point leaves the previous version current.
            writeMd5File(generateFilesMd5(mBaseDirectoryName + "/" + mTransFileName), (mBaseDirectoryName + "/" + mMd5FileName));
        }
        catch (PlatformException e)
        {
            throw new PlatformException(String.format("failed to generate / write md5 : %s", e.getMessage()), e);
        }
        
        mCurrentTransactionVer = INVALID_VERSION;
        mTransFileName = null;
        mMd5FileName = null;
        
        try
        {
            // The new version is now the latest valid one, so the cleanup removes all earlier
            // versions. A cleanup failure does not undo the commit.
            cleanInvalidTransactions();
        }
        catch (PlatformException e)
        {
            // don't care...
        }
    }
    
    /**
     * Retrieve the latest file.
     * <p>
     * This function returns the most recently committed transaction file.  Note that reading from prior
     * files is only "read only."  Not much you can do about this, except start a transaction.  You can
     * use this function to retrieve a handle to the readable file and pass that to a line reader function.
     * 
     * @return                          The current file.  Do not write to this file.
     */
    public File getReadOnlyFile() throws PlatformException
    {
        // Scans only on the first call. Afterwards the cached version is returned, even if another
        // instance has committed a newer one since.
        if (INVALID_VERSION == mCurrentVersion)
        {
            try
            {
                mCurrentVersion = getLastestVersion(mBaseDirectoryName, mBaseFileName);
            }
            catch (PlatformException e)
            {
                throw new PlatformException(String.format("no file exists, need to commit a transaction first : %s", e.getMessage()), e);
            }
        }
        
        // Must use the same name format as startNewTransaction.
        return new File(String.format("%s/%s_v%016X", mBaseDirectoryName, mBaseFileName, mCurrentVersion));
    }
    
}
