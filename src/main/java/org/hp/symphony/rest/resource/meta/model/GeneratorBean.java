/*
 * A simple holder for a generator's value, URI and version, where the value is required when the
 * object is built and the URI and version may be left null.
 */
package org.hp.symphony.rest.resource.meta.model;

public class GeneratorBean 
{
    private String value;
    private String uri;
    private String version;
    
    /**
     * Only this constructor rejects a null value, with a NullPointerException; setValue stores
     * whatever it is given, null included.
     */
    public GeneratorBean(String value, String uri, String version)
    {
        if (value == null)
            throw new NullPointerException();
        this.value = value;
        this.uri = uri;
        this.version = version;
    }
    
    public GeneratorBean(String value)
    {
        this(value, null, null);
    }

    public String getValue()
    {
        return value;
    }

    public String getUri()
    {
        return uri;
    }

    public String getVersion()
    {
        return version;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
}
