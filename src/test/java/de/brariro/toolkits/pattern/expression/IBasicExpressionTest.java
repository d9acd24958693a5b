package de.brariro.toolkits.pattern.expression;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The engine's own checks in IBasicExpression.main: IExpression.test prints a stack trace for each
 * failing check, so they pass when nothing reaches System.err.
 */
class IBasicExpressionTest {

	@Test
	void ownChecksPass() throws Exception {
		PrintStream err = System.err, out = System.out;
		ByteArrayOutputStream failures = new ByteArrayOutputStream();
		try {
			// Failing checks print stack traces to System.err, which is collected here; System.out
			// is only swallowed.
			System.setErr(new PrintStream(failures, true));
			System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
			IBasicExpression.main(new String[0]);
		} finally {
			// Restored in finally, so a check that throws does not leave later tests writing into
			// these buffers.
			System.setErr(err);
			System.setOut(out);
		}
		assertEquals("", failures.toString());
	}
}
