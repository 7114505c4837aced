/*
 * Leaf node for a bare search word: it stores the word as read, dispatches to the visitor's
 * keyword case and prints as that word.
 */
package org.hp.symphony.rest.server.util.boolexpr;

public final class KeywordExpression extends QueryExpression {
	
	private final String keyword;
	
	KeywordExpression(String keyword) {
		super();
		this.keyword = keyword;
	}
	
	public String getKeyword() {
		return keyword;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
	
	@Override
	public String toString() {
		return keyword;
	}
}
