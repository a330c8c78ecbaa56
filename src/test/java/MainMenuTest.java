/*
 * Walks the main menu with a saved game, after the sound prompt is answered No. Continue leads
 * into level 0, and the pause list leaves back to the menu. The item below Play opens list 7 and
 * the one below that opens options, list 1; each returns to the menu with the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MainMenuTest {
   @Test
   public void withASavePlayIsHiddenAndEachItemDoesItsEvent() {
      Phone.start("en", new byte[] {0}, true);
      Phone.list(3);
      Phone.press(Phone.DOWN, Phone.FIRE);
      assertFalse("No leaves the sound off", MidiPlayer.isSoundEnabled());
      // No sound ids are loaded while sound is declined.
      assertEquals(0, ((int[]) Phone.get(MidiPlayer.class, "midiIds")).length);
      SelectionList menu = Phone.list(0);
      // A firstItem of 1 keeps item 0 out of reach, so UP from the top leaves Continue selected.
      assertEquals(1, Phone.get(menu, "firstItem"));
      Phone.press(Phone.UP);
      assertEquals("Continue comes first", 1, menu.selected);
      Phone.press(Phone.FIRE);
      Phone.battle(0);
      Phone.press(Phone.LEFT_SOFT);
      Phone.list(4);
      Phone.press(Phone.DOWN, Phone.FIRE);
      Phone.list(0);
      Phone.press(Phone.DOWN, Phone.FIRE);
      Phone.list(7);
      Phone.press(Phone.RIGHT_SOFT);
      Phone.list(0);
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
      Phone.list(1);
      Phone.press(Phone.RIGHT_SOFT);
      Phone.list(0);
   }
}
