/*
 * Runs DeskExample headlessly with standard output captured, then checks the printed report: five
 * replication lines numbered in order, each serving 50 to 150 customers, and a closing mean wait
 * strictly between 1 and 60 minutes.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class DeskExampleTest {

	@Test
	void headlessRunPrintsResultsOfEveryReplication() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true));
		try {
			DeskExample.main(new String[0]);
		} finally {
			// Restored in finally so later tests print normally even if main throws.
			System.setOut(out);
		}
		String printed = bytes.toString();
		// about 96 customers arrive in 8 hours at one per 5 minutes; the desk serves them at 4 minutes each
		Matcher m = Pattern.compile("replication (\\d): (\\d+) customers served, mean wait (\\d+[.,]\\d+) min").matcher(printed);
		int replications = 0;
		while (m.find()) {
			// Numbers must run 1, 2, 3 with no gaps or reordering.
			assertEquals(++replications, Integer.parseInt(m.group(1)));
			int served = Integer.parseInt(m.group(2));
			assertTrue(served > 50 && served < 150, m.group());
		}
		assertEquals(5, replications);
		Matcher mean = Pattern.compile("5 replications: mean wait (\\d+[.,]\\d+) min").matcher(printed);
		assertTrue(mean.find(), printed);
		// The locale may print a comma decimal separator, so it is swapped before parsing.
		double wait = Double.parseDouble(mean.group(1).replace(',', '.'));
		assertTrue(wait > 1 && wait < 60, mean.group());
	}
}
