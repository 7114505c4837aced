package org.hp.symphony.rest.server.util.boolexpr;

/**
 * A comparison of two operands, such as <code>name=value</code>; the operator is any run of = ~ ! &gt; &lt;.
 */
public final class CompareExpression extends QueryExpression {
	
	private final String leftOperand;
	private final String operator;
	private final String rightOperand;
	
	CompareExpression(String leftOperand, String operator, String rightOperand) {
		super();
		this.leftOperand = leftOperand;
		this.operator = operator;
		this.rightOperand = rightOperand;
	}
	
	public String getLeftOperand() {
		return leftOperand;
	}
	
	public String getOperator() {
		return operator;
	}
	
	public String getRightOperand() {
		return rightOperand;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
	
	@Override
	public String toString() {
		return leftOperand + operator + rightOperand;
	}
}
