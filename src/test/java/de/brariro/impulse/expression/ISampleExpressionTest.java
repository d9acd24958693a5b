/*
 * Checks ISampleExpression end to end. A Builder names the parameters p, console and pwd, parse
 * turns a text into an expression, and eval binds the progress, the console builder and "/work" to
 * those names in the same order. The tests cover arithmetic, comparisons, the conditional
 * operator, strings, assignments, error positions and cancellation.
 */
package de.brariro.impulse.expression;

import static org.junit.jupiter.api.Assertions.*;

import de.brariro.toolkits.pattern.expression.IExpression;
import de.brariro.toolkits.pattern.threading.Progress;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Expressions evaluated as the execute job does: parameters p (progress), console and pwd.
 */
class ISampleExpressionTest {

	private final Progress progress = new Progress("test");
	private final StringBuilder console = new StringBuilder();

	private Object eval(String text) throws Exception {
		return new ISampleExpression.Builder("p", "console", "pwd").parse(text).eval(progress, console, "/work");
	}

	@Test
	void arithmetic() throws Exception {
		assertEquals(7, eval("1+2*3"));
		// (1+2)*3 is 9, and 10/4 on integers is 2, so the result is 7.
		assertEquals(7, eval("(1+2)*3 - 10/4"));
		assertEquals(3.5, eval("7.0/2"));
	}

	@Test
	void comparisons() throws Exception {
		assertEquals(false, eval("3 < 4 && 4 >= 5"));
		assertEquals(true, eval("2 == 2 || 1 > 2"));
		assertEquals(true, eval("'a' != 'b'"));
	}

	@Test
	void conditional() throws Exception {
		assertEquals("home", eval("pwd == '/work' ? 'home' : 'other'"));
		// The conditional nests to the right, as false ? 6 : (true ? 8 : 3), which gives 8.
		assertEquals(8, eval("false ? 6 : true ? 8 : 3"));
	}

	@Test
	void strings() throws Exception {
		assertEquals("abcd1", eval("'ab' + \"cd\" + 1"));
		// "/work" has five characters.
		assertEquals(5, eval("pwd.length()"));
	}

	@Test
	void variablesAndBoundParameters() throws Exception {
		// n goes from 2 to 10, and the last statement, n + 1, gives the result 11.
		assertEquals(11, eval("n = 2; n = n * 5; n + 1"));
		eval("console.append('in ').append(pwd)");
		assertEquals("in /work", console.toString());
	}

	@Test
	void parseErrorHasLineAndColumn() {
		// The bad '*' is on the second line; in "b = * 2" it stands at column 4, counting from 1.
		IExpression.ExpressionException e = assertThrows(IExpression.ExpressionException.class, () -> eval("a = 1;\nb = * 2"));
		assertEquals(2, e.getLine());
		assertEquals(4, e.getColumn());
	}

	@Test
	void cancelThroughProgressEndsLoop() {
		progress.start();
		// Only the progress can end the loop: p.cancel() at n == 5 cancels it, so n after the loop
		// is 5. The timeout fails the test if the cancel is not seen.
		Object n = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> eval("n = 0; while (true) { n = n + 1; if (n == 5) p.cancel(); }; n"));
		assertEquals(5, n);
		assertTrue(progress.isCanceled());
	}
}
