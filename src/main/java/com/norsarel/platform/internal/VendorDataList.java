/*
 * Persists an insertion-ordered list of name/value string pairs as an XML file stored through
 * TransactionSafeFile, which keeps numbered versions of the file in a directory and serves only
 * the latest one whose MD5 side file matches its content. Callers edit the in-memory list with
 * set, get and remove, and call save or load to move it to or from disk. save builds a DOM
 * document, serializes it into a new transaction file and commits it. load parses the latest
 * committed file and appends its pairs to the current list.
 */
package com.norsarel.platform.internal;

import com.norsarel.platform.PlatformException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
   Contains convenience functions for working with name-value pairs in XML format.
*/

public class VendorDataList
{
    // constants    
    private final String STORE_FOLDER = "/vendor";
    /**
     * These tag names define the saved file layout; load looks up VENDOR_DATA_XML_ELEMENT_NAME, so
     * renaming it stops files saved under the old name from loading.
     */
    private final String ROOT_XML_ELEMENT_NAME = "Root";
    private final String VENDOR_DATA_XML_ELEMENT_NAME = "VendorData";
    private final String LAST_MODIFIED_XML_ELEMENT_NAME = "LastModified";
    
    // class (for internal use only)
    class XmlAttribute
    {
        /**
         * Written out as an XML element tag by fillInDoc, so it must be a legal XML element name
         * or createElement throws a DOMException.
         */
        public String name;
        public String value;
    }
     
    // internal/attributes variables
    private LinkedList<XmlAttribute> attributeList;
    
    /**
     * Constructor
     * <p>
     * Initializes internal data.  It does not save or load previous data.  Use save(String appName) 
       and load(String appName) to persist and restore any previously saved data.
     */
    public VendorDataList()
    {
        // The list keeps insertion order, which is also the order save writes elements in; set
        // keeps names unique, but load appends without clearing, so duplicates can appear.
        attributeList = new LinkedList<XmlAttribute>();
    }
    
    // xml i/o helper functions    
    private Document createNewDoc() throws PlatformException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try
        {
            builder = factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            throw new PlatformException(String.format("failed to create new doc builder : %s", e.getMessage()), e);
        }
        
        return builder.newDocument();
    }
    
    private void fillInDoc(Document doc) throws PlatformException
    {
        if (doc == null)
        {
            throw new IllegalArgumentException( String.format("null object passed in") );
        }
        
        // The resulting layout is Root > LastModified (text) and Root > VendorData > one element
        // per pair, holding the value as text.
        Element rootE = doc.createElement(ROOT_XML_ELEMENT_NAME);
        doc.appendChild(rootE);
        
        // The timestamp uses the default time zone and locale; load does not read it back.
        Calendar cal = GregorianCalendar.getInstance();  // gets the current date / time
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        
        Element elem = doc.createElement(LAST_MODIFIED_XML_ELEMENT_NAME);
        elem.appendChild( doc.createTextNode(sdf.format(cal.getTime())) );
        rootE.appendChild(elem);
        
        elem = doc.createElement(VENDOR_DATA_XML_ELEMENT_NAME);
        rootE.appendChild(elem);
        
        for (int i=0; i< attributeList.size(); i++)
        {
            // Each pair becomes a child element named after the pair, so a pair ("color", "red")
            // is written as <color>red</color>.
            Element attribute = doc.createElement(attributeList.get(i).name);
            attribute.appendChild( doc.createTextNode(attributeList.get(i).value) );
            elem.appendChild(attribute);
        }
    }
    
    private void writeDocToFile(Document doc, String folderName, String fileName) throws PlatformException
    {
        TransactionSafeFile tfsFile = null;
        Transformer transformer;
        TransformerFactory transFactory = TransformerFactory.newInstance();
        try
        {
            transformer = transFactory.newTransformer();
        }
        catch (TransformerConfigurationException e)
        {
            throw new PlatformException(String.format("failed to create xml transformer : %s", e.getMessage()), e);
        }
        
        File transFile;
        try
        {
            tfsFile = new TransactionSafeFile(folderName, fileName);
            // Finds the highest verified version N and returns an empty file for version N+1
            // (version 1 if none is valid), creating the store subdirectory if needed.
            transFile = tfsFile.startNewTransaction();
        }
        catch (PlatformException e)
        {
            if (tfsFile != null)
            {
                // Cancelling clears the transaction state and deletes every file in the store
                // directory except the latest verified version and its MD5 file.
                tfsFile.cancelTransaction();
            }
            
            throw new PlatformException(String.format("failed to create %s : %s", fileName, e.getMessage()), e);
        }
        
        try
        {
            transFile.createNewFile();
        }
        catch (IOException e)
        {
            throw new PlatformException(String.format("failed to create transaction file %s : %s", transFile.getAbsolutePath(), e.getMessage()), e);
        }
                    
        DOMSource source = new DOMSource(doc);
        StreamResult result = new StreamResult(transFile);
        
        try
        {
            // A transformer with no stylesheet copies the DOM unchanged into the transaction file.
            transformer.transform(source, result);
        }
        catch (TransformerException e)
        {
            tfsFile.cancelTransaction();
            throw new PlatformException(String.format("transforming doc object to file failed : %s", e.getMessage()), e);
        }
      
        // Commit fails if the file is still empty. Otherwise it writes the MD5 side file that
        // marks this version as valid, then deletes all older versions.
        tfsFile.commitTransaction();
    }
    
    // interface functions
    
    /**
     * Create / modify a named value
     * 
     * @param  name                    The name for the named-value pair
     * 
     * @param  value                   The value for the named-value pair
     */
    public void set(String name, String value)
    {
        if ((name == null) || (value == null))
        {
            throw new IllegalArgumentException( String.format("null attribute name passed in") );
        }
        
        // remove any possible named copies...
        try
        {
            // remove throws PlatformException once no entry has this name, which ends the loop, so
            // every existing copy is removed before the new pair is added.
            do
            {
                remove(name);
            }
            while (true);   // we should eventually throw an exception
        }
        catch (PlatformException e)
        {
            // great, nothing more to remove
        }
        
        XmlAttribute addable = new XmlAttribute();
        addable.name = name;
        addable.value = value;
        // The pair is appended at the end, so updating an existing name moves it to the last
        // position in the saved file.
        attributeList.add(addable);
    }
    
    /**
     * Retrieve a value.
     * 
     * @param  name                    The name for the named-value pair
     * 
     * @return                         The corresponding value
     */
    public String get(String name) throws PlatformException
    {
        if (name == null)
        {
            throw new IllegalArgumentException( String.format("null attribute name passed in") );
        }
        
        // look up the param in our list...
        for (int i=0; i<attributeList.size(); i++)
        {
            // Returns the first entry with this name, so after a load that created duplicates, the
            // earlier entry wins.
            if (attributeList.get(i).name.equals(name))
            {
                return attributeList.get(i).value;
            }
        }
        
        throw new PlatformException("no matching named-value found");  
    }
    
    /**
     * Removes a named value
     * 
     * @param  name                    The name for the named-value pair
     */
    public void remove(String name) throws PlatformException
    {
        if (name == null)
        {
            throw new IllegalArgumentException("null name passed in");
        }
        
        // check if the entry exists...
        int i;
        for (i=0; i<attributeList.size(); i++)
        {
            // Stops at the first match; if none is found, i equals the list size and the check
            // below throws.
            if (attributeList.get(i).name.equals(name))
            {
                break;
            }
        }
        
        if (i >= attributeList.size())
        {
            throw new PlatformException("no matching named-value found");
        }
        
        // because i is still good...
        attributeList.remove(attributeList.get(i));       
    }
    
    /**
     * Loads name-value pairs
     * <p>
     * 
     * @param  storeName               The name of the store file to be loaded     
     */
    public void load(String storeName) throws PlatformException 
    {
        if (storeName == null)
        {
            throw new IllegalArgumentException( String.format("null store name passed in") );
        }
        
        TransactionSafeFile tfsFile = null;
      
        // For storeName "acme", versions live in /vendor/acme/acme.xml/ under names like
        // acme.xml_v0000000000000001, with an acme.xml_v0000000000000001_md5 file beside each.
        tfsFile = new TransactionSafeFile(STORE_FOLDER + "/" + storeName, storeName + ".xml");
        File readFile;
        try
        {
            // Resolves the highest version whose content matches its MD5 file; it fails if no
            // committed version exists.
            readFile = tfsFile.getReadOnlyFile();
        }
        catch (PlatformException e)
        {
            throw new PlatformException(String.format("failed to get store file, may not exist : %s", e.getMessage()), e);
        }
                
        Document theXml;
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // never resolve external entities
            builder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    // Any external entity the document references resolves to an empty input
                    // instead of being opened.
                    return new InputSource(new StringReader(""));
                }
            });
            theXml = builder.parse("file://" + readFile.getAbsolutePath());
        }
        catch (SAXException e)
        {
            throw new PlatformException(String.format("failed to parse file : %s", e.getMessage()), e);
        }
        catch (IOException e)
        {
            throw new PlatformException(String.format("failed to parse file : %s", e.getMessage()), e);
        }
        catch (ParserConfigurationException e)
        {
            throw new PlatformException(String.format("failed to parse file : %s", e.getMessage()), e);
        }
        
        // Only the first VendorData element is read; the LastModified element is ignored.
        Node vendorElement = theXml.getElementsByTagName(VENDOR_DATA_XML_ELEMENT_NAME).item(0);
        NodeList attributeList = vendorElement.getChildNodes();
        
        // Every child node becomes a pair, keyed by its node name, and is appended to the entries
        // already in the list.
        for (int i=0; i<attributeList.getLength(); i++)
        {
            Node attributePair = attributeList.item(i);
            
            XmlAttribute xmlAttribute = new XmlAttribute();
            xmlAttribute.name = attributePair.getNodeName();
            Node valueNode = attributePair.getChildNodes().item(0);
            // An empty element such as <key/> has no child node and is stored with an empty string
            // value.
            xmlAttribute.value = (valueNode == null) ? "" : valueNode.getNodeValue();
            this.attributeList.add(xmlAttribute);
        }
    }
    
    /**
     * Save name-value pairs.  Note that this will persist any data that has 
       been set through the set(String name, String value) interface.  
     * <p>
     * 
     * @param  storeName               Name of the store file to be created
     */
    public void save(String storeName) throws PlatformException
    {       
        if (storeName == null)
        {
            throw new IllegalArgumentException( String.format("null store name passed in") );
        }
        
        // check the directory...
        File file = new File(STORE_FOLDER + "/" + storeName);
        // mkdir creates only the last path level, so STORE_FOLDER must already exist for this to
        // succeed.
        if ( file.exists() == false )
        {
            file.mkdir();
            
            try
            {
                // open up the permissions of the new dir
                FileAccess.addPermissions(file.getAbsolutePath(), true, true, true);
            }
            catch (PlatformException e)
            {
                throw new PlatformException( String.format("couldn't open up permissions of [%s]", file.getAbsolutePath()), e);
            }
        }
        
        // This runs after the creation attempt, so a failed mkdir, or a plain file at this path,
        // is reported here.
        if ((file.exists() == false) || (file.isDirectory() == false))
        {
            throw new PlatformException( String.format("[%s] either doesn't exist or is not a dir", file.getName()) );
        }
        
        // prepare a document object that we will serialize...
        Document theXml;
        try
        {
            theXml = createNewDoc();
            fillInDoc(theXml);
            
            // The versioned store subdirectory is created inside this folder by
            // startNewTransaction, giving paths like /vendor/acme/acme.xml.
            writeDocToFile(theXml, STORE_FOLDER + "/" + storeName, storeName + ".xml");
        }
        catch (PlatformException e)
        {
            throw new PlatformException( String.format("failed filling in/writing xml doc", file.getName()), e);
        }
                
    }
  
}
