/*
 * The start command's entry (stubs/run-app): runs Phone inside Robolectric, reading commands
 * from the file named by the system property nail.commands and writing what the screen shows to
 * the file named by nail.screen.
 */
package host;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneHost {
	@Test
	public void run() throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(System.getProperty("nail.screen")), true, "UTF-8");
		Phone phone = new Phone(out);
		out.println("(后台: " + phone.server.url() + ")");
		phone.launch().screen();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(System.getProperty("nail.commands")), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			out.println("> " + line);
			try {
				if (!phone.command(line)) {
					break;
				}
			} catch (IllegalArgumentException e) {
				out.println(e.getMessage());
			}
		}
		phone.stop();
		out.close();
	}
}
