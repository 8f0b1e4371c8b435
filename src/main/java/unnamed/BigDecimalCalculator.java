/*
 * Applies one of the operators +, -, x or / to two numbers using BigDecimal arithmetic and returns
 * the result truncated to two decimal places. The Double overload first converts each value with
 * BigDecimal.valueOf.
 */
package unnamed;

import java.math.BigDecimal;

public class BigDecimalCalculator{
	public static BigDecimal calculate(Double v1, String op, Double v2){
		BigDecimal num1 = BigDecimal.valueOf(v1);
		BigDecimal num2 = BigDecimal.valueOf(v2);
		
		// An unrecognised operator leaves v1 unchanged, so the result is just v1 at scale 2.
		switch (op){
			case "+":
				num1 = num1.add(num2);
				break;
			case "-":
				num1 = num1.subtract(num2);
				break;
			case "x":
				num1 = num1.multiply(num2);
				break;
			case "/":
				num1 = num1.divide(num2, 2, 1);
				break;
		}
		
		// Rounding mode 1 is ROUND_DOWN, so 2.349 becomes 2.34 and -2.349 becomes -2.34.
		num1 = num1.setScale(2, 1); 

		return num1;
	}
	
	public static BigDecimal calculate(BigDecimal v1, String op, BigDecimal v2){
		BigDecimal num1 = v1;
		BigDecimal num2 = v2;
		
		switch (op){
			case "+":
				num1 = num1.add(num2);
				break;
			case "-":
				num1 = num1.subtract(num2);
				break;
			case "x":
				num1 = num1.multiply(num2);
				break;
			case "/":
				num1 = num1.divide(num2, 2, 1);
				break;
		}
		
		num1 = num1.setScale(2, 1); 

		return num1;
	}
}
