/*
 * Mask values that select which system links a LinkProcessor generates.
 */
package org.hp.symphony.rest.server.util;

public enum SystemLinks
{
    ALL,
    SELF,
    ALTERNATE,
	EDIT, 
    OPENSEARCH
}
