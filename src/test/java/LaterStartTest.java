/*
 * Checks that a stored "lang" record of 1 skips the language list (id -1) on an "en" phone. The
 * sound prompt, list 3, then comes up titled "Ton".
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaterStartTest {
   @Test
   public void storedLanguageIsAppliedWithoutTheLanguageMenu() {
      // Holding the open packs keeps pack 0 opening while the sound prompt is answered.
      synchronized (Phone.get(ResourceReader.class, "packs")) {
         // The false argument means no "game" record exists before the start.
         Phone.start("en", new byte[] {1}, false);
         Phone.waitFor("a menu", () -> DisplayHolder.getCurrent() instanceof SelectionList);
         assertEquals(3, Phone.get(DisplayHolder.getCurrent(), "id"));
         assertEquals("Ton", Phone.get(DisplayHolder.getCurrent(), "title"));
         Phone.press(Phone.FIRE);
         Phone.waitFor("the answer", () -> DisplayHolder.getCurrent() instanceof LoadingScreen);
      }
      // Once the lock is released the load can finish and the main menu, list 0, appears.
      Phone.list(0);
   }
}
