package org.hp.symphony.rest.server.listing;

/**
 * Paging options of a listing.
 */
public interface Paging {

	/**
	 * @return True if there are any paging specifications.
	 */
	public boolean isSpecified();

	/**
	 * Gets the index from which to start, or a default value if no paging
	 * options are supplied.
	 * 
	 * @param defaultValue
	 *            The default starting position.
	 */
	public int getStartIndex(int defaultValue);
	
	/**
	 * Gets the index from which to start.
	 */
	public int getStartIndex();

	/**
	 * Gets the number of items to return, or a default value if the
	 * paging option is absent.
	 * 
	 * @param defaultValue
	 *            The default number of items in the page.
	 */
	public int getPageSize(int defaultValue);

	/**
	 * @return The number of elements in one page.
	 */
	public int getPageSize();
	
	/**
	 * @return true if no paging shall be done.
	 */
	public boolean isUnlimited();

}
