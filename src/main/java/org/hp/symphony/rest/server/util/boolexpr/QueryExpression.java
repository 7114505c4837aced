package org.hp.symphony.rest.server.util.boolexpr;

/**
 * Abstract class that represents an AST node of a parsed query.
 */
public abstract class QueryExpression {
	
	/**
	 * Each node's accept calls the overload for its own concrete type.
	 */
	public interface Visitor {
		
		void visit(AndExpression expr);
		
		void visit(OrExpression expr);
		
		void visit(CompareExpression expr);
		
		void visit(KeywordExpression expr);
	}
	
	public abstract void accept(Visitor visitor);
}
