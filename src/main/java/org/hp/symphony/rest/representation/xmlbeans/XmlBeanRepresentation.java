/*
 * Converts a resource whose data is an XMLBeans object to and from XML text. The constructor uses
 * reflection to find the static parse(Reader, XmlOptions) and parse(InputStream, XmlOptions)
 * methods of a factory class, and keeps them with one XmlOptions instance used for both saving and
 * parsing. to() saves the resource's data object to a Writer. The from() methods call the matching
 * parse method through invokeFactoryParse and store the result on the resource with setData, and
 * parse failures surface as RestException.
 */
package org.hp.symphony.rest.representation.xmlbeans;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.CharDataRepresentation;

public class XmlBeanRepresentation< D extends XmlObject, R extends XmlBeanResource< D >>
    extends CharDataRepresentation< R >
{
    /**
     * Shared by the save in to() and by every parse call; the two-argument constructor supplies
     * the defaults from createXmlOptions.
     */
    private XmlOptions xmlOptions;
    
    private Method xmlBeanFactoryParseReaderMethod;
    private Method xmlBeanFactoryParseInputStreamMethod;
    
    public XmlBeanRepresentation(R resource, Class<?> xmlDocumentFactoryClass) {
        this(resource, xmlDocumentFactoryClass, createXmlOptions());
    }
    
    /**
     * Both parse methods are looked up here, so a factory class lacking either signature fails at
     * construction with IllegalArgumentException rather than on the first read.
     */
    public XmlBeanRepresentation(R resource, Class<?> xmlDocumentFactoryClass, XmlOptions xmlOptions)
    {
        super(resource);
        
        this.xmlOptions = xmlOptions;
        
        // initialize XMLBeans parse method 
        this.xmlBeanFactoryParseReaderMethod = getXmlBeanFactoryParseMethod(xmlDocumentFactoryClass, Reader.class);
        this.xmlBeanFactoryParseInputStreamMethod = getXmlBeanFactoryParseMethod(xmlDocumentFactoryClass, InputStream.class);
        
        setMediaType(MediaType.XML);
    }
    
    private static XmlOptions createXmlOptions() {
        XmlOptions xmlOptions = new XmlOptions();
        
        // turn off printing the xml declaration
        xmlOptions.setSaveNoXmlDecl();
        // strips out white spaces when desired parts are being returned from the parsing
        // otherwise will return these whitespaces in into the value when element is parsed
        // (leading/trailing white spaces both)
        xmlOptions.setLoadStripWhitespace();
        // Saved output uses a default namespace and is pretty-printed with an indent of 4 spaces.
        xmlOptions.setUseDefaultNamespace();
        xmlOptions.setSavePrettyPrintIndent(4);
        xmlOptions.setSavePrettyPrint();
        
        return xmlOptions;
    }
    
    private Method getXmlBeanFactoryParseMethod(Class<?> xmlDocumentFactoryClass, Class<?> streamKind)
    {
        /**
         * The parse method of the XMLBeans library factory is stream specific
         * thus need to lookup explicitly. Xml Document factory is passed in,
         * else we just go with the default.
         */
        try {
            // A null parameter is replaced before the lookup, so the error message in the catch
            // names XmlObject.Factory rather than null.
            if (xmlDocumentFactoryClass == null)
                xmlDocumentFactoryClass = XmlObject.Factory.class;
            return xmlDocumentFactoryClass.getMethod("parse", new Class[]{ streamKind, XmlOptions.class });
        }
        catch (Exception e) {
            L10n msg = new L10nRest("XmlBeanRepresentation.failedToGetXmlBeanParseMethod").arg(xmlDocumentFactoryClass);
            throw new IllegalArgumentException(msg.toString(), e);
        }
    }
    
    @Override
    public void to(Writer writer)
        throws IOException
    {
        if (null == writer)
            throw new NullPointerException("writer");
        // getResourceOrFail supplies the bound resource; its data object is written with the
        // shared options, so no XML declaration is emitted.
        XmlObject xmlObject = getResourceOrFail().getData();
        
        xmlObject.save(writer, xmlOptions);
    }
    
    @Override
    public void from(Reader reader)
        throws IOException
    {
        if (null == reader)
            throw new NullPointerException("reader");
        D xmlObject = invokeFactoryParse(reader, xmlBeanFactoryParseReaderMethod);
        
        getResourceOrFail().setData(xmlObject);
    }
    
    @Override
    public void from(InputStream inputStream)
        throws IOException
    {
        if (null == inputStream)
            throw new NullPointerException("inputStream");
        if (getInputCharset() != null) // a declared input charset goes through the character-based path
            super.from(inputStream);
        else {
            // Without a declared charset, the raw byte stream goes straight to the factory's
            // InputStream parse method, which handles character decoding.
            D xmlObject = invokeFactoryParse(inputStream, xmlBeanFactoryParseInputStreamMethod);
            
            getResourceOrFail().setData(xmlObject);
        }
    }
    
    @SuppressWarnings("unchecked")
    private D invokeFactoryParse(Object stream, Method parseMethod)
    {
        try {
            try {
                // A null target is passed because the factory parse methods are static; because of
                // erasure, the unchecked cast to D is not checked at this point.
                return (D)parseMethod.invoke(null, new Object[]{ stream, xmlOptions });
            }
            catch (Exception e) {
                // An XmlException thrown inside parse arrives wrapped in
                // InvocationTargetException; it is unwrapped and rethrown so the outer catch
                // reports it as an unparseable representation, while any other reflection failure
                // is reported as a failed invocation naming the method.
                if (e instanceof InvocationTargetException && ((InvocationTargetException)e).getCause() instanceof XmlException)
                    throw (XmlException)((InvocationTargetException)e).getCause();
                
                L10n msg =
                    new L10nRest("XmlBeanRepresentation.failedToInvokeXmlBeanParseMethod")
                        .arg(parseMethod);
                throw new RestException(msg, e);
            }
        }
        catch (XmlException e) {
            throw new RestException(new L10nRest("Representation.UnableToParse"), e);
        }
    }
    
}
