package org.hp.symphony.rest.resource.meta.model;

/**
 * Content held out of line: its media type and the URI it is at.
 */
public class LinkedContentBean
{
    private String type;
    private String src;

    public LinkedContentBean(String type, String src)
    {
        this.type = type;
        this.src = src;
    }

    public String getType()
    {
        return type;
    }

    public String getSrc()
    {
        return src;
    }

    public void setSrc(String src)
    {
        this.src = src;
    }
}
