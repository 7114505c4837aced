/*
 * Holds the raw start-index and page-size request strings and parses them again on each getter
 * call. A null or empty value yields the caller's default, and the no-argument getters use -1 as
 * that default. A page size of "unlimited", in any letter case, also yields -1.
 */
package com.hp.symphony.rest.server.listing;

import com.hp.symphony.rest.l10n.L10nRest;

import java.util.Locale;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.server.listing.Paging;

public class PagingImpl implements Paging {

    private final String startIndex, pageSize;
    
    public PagingImpl(String startIndex, String pageSize) {
        this.startIndex = startIndex;
        this.pageSize = pageSize;
    }

    public boolean isSpecified() {        
        return startIndex != null || pageSize != null;
    }

    public int getStartIndex(int defaultValue) {        
        return processIntPagingParameter(defaultValue, startIndex);
    }

    public int getStartIndex() {
        return getStartIndex(-1);
    }

    public int getPageSize(int defaultValue) {
        // Checked before parsing, since parseInt would reject "unlimited".
        if (isUnlimited()) {
            return -1;
        } else {
            return processIntPagingParameter(defaultValue, pageSize);
        }
    }

    public int getPageSize() {       
        return getPageSize(-1);
    }
    
    /**
     * Only non-negative decimal integers pass. "-5" raises the localized negative-value
     * RestException, which escapes the try because only NumberFormatException is caught. "abc"
     * raises a RestException wrapping the NumberFormatException.
     */
    private int processIntPagingParameter(int defaultValue, String stringValue) {
        if (stringValue == null || stringValue.length() == 0) {
            return defaultValue;
        } else {            
            try {
                int value = Integer.parseInt(stringValue);
                if (value < 0) {
                    L10nRest localizedMessage = new L10nRest("Request.negativePagingParameter", new Object[] {stringValue});
                    throw new RestException(localizedMessage, RestErrorCodes.INVALID_PAGING_PARAMETER);
                }
                return value;
            } catch (NumberFormatException e) {
                throw new RestException(RestErrorCodes.INVALID_PAGING_PARAMETER, e);
            }            
        }
    }

    public boolean isUnlimited() {
        if (pageSize == null) {
            return false;
        } else {
            String lcPageSize = pageSize.toLowerCase(Locale.ENGLISH);
            return "unlimited".equals(lcPageSize);
        }
    }
}
