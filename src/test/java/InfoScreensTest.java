/*
 * Walks from the main menu to lists 5, 10 and 9 and back by soft key. It checks the version line,
 * the credits' scroll range and their upward movement, and finally chooses the item that must end
 * the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class InfoScreensTest {
   private static Object scrollY() {
      return Phone.get(GameController.class, "scrollY");
   }

   @Test
   public void helpAboutScrollingCreditsThenExit() {
      Phone.toMainMenu(false);
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      Phone.list(5);
      Phone.press(Phone.RIGHT_SOFT);
      Phone.list(0);
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      Vector<?> items = (Vector<?>) Phone.get(Phone.list(10), "items");
      // The expected text is matched against only the first wrapped line of the first item, so the
      // version has to fit on one line.
      assertEquals("Version v1.19", ((Vector<?>) Phone.get(items.get(0), "lines")).get(0));
      Phone.press(Phone.FIRE);
      Phone.list(9);
      assertEquals("ten rows of 12 px", -120, Phone.get(GameController.class, "scrollMin"));
      // The phone paints the credits: they wrap to the bottom edge and move up from there.
      Phone.waitFor("the bottom edge", () -> scrollY().equals(BaseCanvas.screenHeight));
      Phone.waitFor("a step up", () -> scrollY().equals(BaseCanvas.screenHeight - 2));
      Phone.press(Phone.RIGHT_SOFT);
      Phone.list(10);
      Phone.press(Phone.RIGHT_SOFT);
      Phone.list(0);

      // The MIDlet is captured before exiting, because the wait needs both the emulator dropping
      // its context and running, which destroyApp clears.
      MIDlet midlet = MIDletBridge.getCurrentMIDlet();
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      Phone.waitFor("the end of the MIDlet", () -> MIDletBridge.getMIDletContext(midlet) == null && !DisplayHolder.running);
   }
}
