/*
 * Holds a piece of text together with an integer content-kind code and a language, following the
 * Atom text kinds named in the constants. The kind is stored as an int, and getType and
 * setType(String) translate it to and from the names "xhtml", "html" and "text", logging any value
 * they cannot map. XHTML text is wrapped in a namespaced div when it goes through setXhtmlText or
 * the constructor. The copy constructor and cloneArray copy the stored fields without re-wrapping.
 */
package org.hp.symphony.rest.resource.meta.model;

import com.hp.symphony.rest.l10n.L10nRest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TextBean 
{
    private static final Log logger = LogFactory.getLog(TextBean.class);
 
    /**
     * Unknown content type. Used internally as default type.
     */
    public static final int UNKNOWN_TYPE = 0;
    
    /**
     * XHTML type (i.e. use Atom "content" element with <code>type="xhtml"</code>.
     */
    public static final int XHTML = 1;
    
    /**
     * HTML type (i.e. use Atom "content" element with <code>type="html"</code>.
     */
    public static final int HTML = 2;
    
    /**
     * Plain text type (i.e. use Atom "content" element).
     */
    public static final int TEXT = 8;
    
    public static final String DEFAULT_LANG = "en";
    
    private String text;
    /**
     * Starts as UNKNOWN_TYPE (0) after the no-argument constructor; setText then promotes 0 to
     * TEXT, while any other code is kept.
     */
    private int type;
    private String lang;
    
    public TextBean()
    {
    }
    
    public TextBean(String text, int type, String lang)
    {
        this();
        // Type and language are set before the text, so setText sees the given type and leaves it
        // alone. For example, ("<b>x</b>", XHTML, "en") is routed to setXhtmlText and stores the
        // text inside the namespaced div.
        this.type = type;
        this.lang = lang;
        if (type == XHTML)
            setXhtmlText(text);
        else
            setText(text);
    }
    
    public TextBean(String text)
    {
        // The language stays null here; DEFAULT_LANG is not applied by this constructor.
        this(text, TEXT, null);
    }
    
    public TextBean(TextBean text)
    {
        this();
        this.type = text.type;
        // Takes the stored text as is, so XHTML text that is already wrapped is not wrapped a
        // second time.
        this.text = text.text;
        this.lang = text.lang;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        // Changes the type only when none was set; for example, after setType(HTML), calling
        // setText keeps HTML.
        this.text = text;
        if (type == UNKNOWN_TYPE)
            this.type = TEXT;
    }
    
    public void setXhtmlText(String text)
    {
        setType(XHTML);
        // Every call wraps again, so passing text that is already wrapped nests a second div; a
        // null argument is concatenated as the string "null" by Java.
        this.text = "<div xmlns=\"http://www.w3.org/1999/xhtml\">"
                        + text + "</div>";
    }

    public int getTypeAsInt()
    {
        return type;
    }

    public String getType()
    {
        // UNKNOWN_TYPE and any other unmapped code log an error and return null instead of
        // throwing.
        switch (type)
        {
        case XHTML:
            return "xhtml";
        case HTML:
            return "html";
        case TEXT:
            return "text";
        default:
            logger.error(new L10nRest("TextBean.unknownType").arg(type));
            return null;
        }
    }

    public void setType(String type)
    {
        // Matching is exact and case-sensitive: "XHTML" is logged as unknown and leaves the
        // current type unchanged, and a null argument throws a NullPointerException from equals.
        if (type.equals("xhtml"))
            setType(XHTML);
        else if (type.equals("html"))
            setType(HTML);
        else if (type.equals("text"))
            setType(TEXT);
        else
            logger.error(new L10nRest("TextBean.unknownType").arg(type));
    }

    public void setType(int type)
    {
        // Accepts any int without checking it; unmapped codes only surface later, when getType
        // logs them.
        this.type = type;
    }

    public String getLang()
    {
        return lang;
    }

    public void setLang(String lang)
    {
        this.lang = lang;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TextBean textBean = (TextBean)o;

        // Compares the type code, language and text; hashCode folds the same three fields, so the
        // two methods stay consistent.
        if (type != textBean.type)
            return false;
        if (lang != null ? !lang.equals(textBean.lang) : textBean.lang != null)
            return false;
        if (text != null ? !text.equals(textBean.text) : textBean.text != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + type;
        result = 31 * result + (lang != null ? lang.hashCode() : 0);
        return result;
    }

    /**
     * Clones array and all nested elements<br/>
     * <b>Warning: elements cloned only one level down!</b>
     * 
     * @param   textBeans  {@link TextBean} array to be cloned
     * @return  clone of the array with cloned {@link TextBean} elements
     */
    public static TextBean[] cloneArray(TextBean[] textBeans)
    {
        // A null array gives null back; an empty array gives a new empty array.
        if (textBeans == null)
            return null;

        TextBean[] result = new TextBean[textBeans.length];
        for (int i = 0; i < textBeans.length; i++)
        {
            TextBean textBean = textBeans[i];
            // Each element must be non-null, because the copy constructor reads its fields; the
            // copies share the String references, which is harmless since Java strings are
            // immutable.
            result[i] = new TextBean(textBean);
        }

        return result;
    }
}
