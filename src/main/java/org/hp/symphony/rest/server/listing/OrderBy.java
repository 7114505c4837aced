package org.hp.symphony.rest.server.listing;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Ordering specification for a listing, made of a sequence of
 * ordering components.
 */
public interface OrderBy {

	/**
	 * The enumeration of ordering direction options.
	 */
	public static enum Direction {
		/** Order ascending */
		ASCENDING,
		/** Order descending */
		DESCENDING
	}

	/**
	 * A single ordering criterion: a property and a direction.
	 */
	public static interface OrderByComponent {
		/**
		 * Gets the property to order by.
		 * 
		 * @return The property.
		 */
		public QName getProperty();

		/**
		 * Gets the ordering direction.
		 * 
		 * @return The order direction.
		 */
		public Direction getDirection();
	}
	
	/**
	 * Returns the list of ordering elements.
	 * 
	 * @return The list of ordering elements.
	 */
	public List<OrderByComponent> getComponents();
}
