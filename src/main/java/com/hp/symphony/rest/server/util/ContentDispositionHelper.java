/*
 * Sets Content-Disposition headers on both framework and servlet responses. A header value is
 * built from an explicit attachment flag and file name, or is derived from a content type string.
 * In the second case a fixed table gives, for each media type, whether it is sent as an attachment
 * or inline and which extension to append to the content name. The table is built once at class
 * load and cannot be changed afterwards.
 */
package com.hp.symphony.rest.server.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;


public final class ContentDispositionHelper
{
    private static final String CONTENT_DISPOSITION_HEADER = "Content-Disposition";

    private static final String INLINE_DISPOSITION_TYPE = "inline";

    private static final String ATTACHMENT_DISPOSITION_TYPE = "attachment";

    private ContentDispositionHelper()
    {
    }

    /**
     * Keys must equal a parsed type after cleanParameters, because that is what getContentDisp
     * looks up. The map is unmodifiable once built.
     */
    private static final Map<MediaType, MediaTypeContentDisposition> mediaType2ContentDisposition =
        contructMediaType2ContentDisposition();

    /**
     * Rule for one media type: attachment true selects the attachment disposition and false
     * selects inline. defaultExtension is appended after a dot to the content name.
     */
    private static class MediaTypeContentDisposition
    {
        final String defaultExtension;

        final boolean attachment;

        MediaTypeContentDisposition(boolean attachment, String defaultExtension)
        {
            this.defaultExtension = defaultExtension;
            this.attachment = attachment;
        }
    }

    /**
     * Listing a type here is what makes it usable by the content-type overloads; any type not
     * listed makes them throw IllegalArgumentException.
     */
    private static Map<MediaType, MediaTypeContentDisposition> contructMediaType2ContentDisposition()
    {
        Map<MediaType, MediaTypeContentDisposition> result = new HashMap<MediaType, MediaTypeContentDisposition>();

        putContentDispositionRecord(result, MediaType.CSV, true, "csv");
        putContentDispositionRecord(result, MediaType.HTML, false, "html");
        putContentDispositionRecord(result, MediaType.PDF, false, "pdf");
        putContentDispositionRecord(result, MediaType.POSTSCRIPT, true, "ps");
        putContentDispositionRecord(result, MediaType.MS_WORD, true, "doc");
        putContentDispositionRecord(result, MediaType.MS_EXCEL, true, "xls");
        putContentDispositionRecord(result, MediaType.MS_PPT, true, "ppt");

        return Collections.unmodifiableMap(result);
    }

    private static void putContentDispositionRecord(Map<MediaType, MediaTypeContentDisposition> map,
        MediaType mediaType, boolean attachment, String extension)
    {
        map.put(mediaType, new MediaTypeContentDisposition(attachment, extension));
    }

    public static void setContentDisposition(Response response, boolean attachment, String fileName)
    {
    	response.setHeader(CONTENT_DISPOSITION_HEADER, buildContentDispositionValue(attachment, fileName));
    }

    /**
     * A null fileName yields the bare disposition type, e.g. (false, null) gives inline, while
     * (true, "a.csv") gives attachment; filename="a.csv".
     */
    private static String buildContentDispositionValue(boolean attachment, String fileName)
    {
        StringBuilder value = new StringBuilder();
        value.append(attachment ? ATTACHMENT_DISPOSITION_TYPE : INLINE_DISPOSITION_TYPE);
        if (fileName != null)
        {
            value.append("; filename=\"");
            value.append(fileName);
            value.append('"');
        }
		return value.toString();
    }
    
	public static void setContentDisposition(HttpServletResponse response, boolean attachment,
			String fileName)
	{
		response.setHeader(CONTENT_DISPOSITION_HEADER, buildContentDispositionValue(attachment, fileName));
	}

    /**
     * Derives both the flag and the file name from the content type. For example, a type matching
     * MS_EXCEL with contentName report gives attachment; filename="report.xls", while a PDF type
     * gives inline with report.pdf.
     */
    public static void setContentDisposition(Response response, String contentTypeString, String contentName)
	{
        MediaTypeContentDisposition contentDisp = getContentDisp(contentTypeString);
        setContentDisposition(response, contentDisp.attachment, contentName + '.' +
            contentDisp.defaultExtension);
    }
    
	public static void setContentDisposition(HttpServletResponse response,
			String contentTypeString, String contentName)
	{
		MediaTypeContentDisposition contentDisp = getContentDisp(contentTypeString);
		setContentDisposition(response, contentDisp.attachment, contentName + '.' +
				contentDisp.defaultExtension);
	}

    /**
     * Delegates to the servlet overload, so the header lands on the context's HttpServletResponse.
     */
    public static void setContentDisposition(RestContext restContext, String contentTypeString, String contentName)
    {
        setContentDisposition(restContext.getHttpServletResponse(), contentTypeString, contentName);
    }

	/**
	 * The parsed type goes through cleanParameters before the lookup, so the match is made on that
	 * result rather than on the string as given.
	 */
	private static MediaTypeContentDisposition getContentDisp(String contentTypeString)
	{
		MediaType contentType = MediaType.valueOf(contentTypeString);

		MediaTypeContentDisposition contentDisp = mediaType2ContentDisposition.get(contentType
				.cleanParameters());
		
        // There is no fallback: an unlisted type is rejected instead of defaulting to inline.
        if (contentDisp == null)
        {
            throw new IllegalArgumentException("Content-Type " + contentTypeString + " not predefined");
        }
		return contentDisp;
	}
}
