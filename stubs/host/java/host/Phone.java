package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for a person with the phone (the host's part): starts the app on the {@link Device}
 * and reads commands from standard input, one a line:
 * screen | tap ID [N] | type ID TEXT | back | menu | wait SECONDS | gps LAT LON | quit.
 * Run by stubs/phone.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Device device = Device.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("phone: ready");
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!device.command(line)) {
                    break;
                }
            } catch (Exception | Error e) {
                System.out.println("phone: " + line + ": " + e);
            }
        }
    }
}
