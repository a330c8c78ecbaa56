/*
 * Drives the options list, id 1, reached from a main menu with a saved game and sound declined.
 * Reset game removes the "game" record and then stops reacting. The sound item switches menu music
 * on, off and on. The language item opens the language list: leaving it with the right soft key
 * changes nothing, and choosing the second language rebuilds options titled "Optionen" and stores
 * "lang" as 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class OptionsTest {
   /**
    * Each change rebuilds options as a new list. Waiting for a screen other than the old instance
    * keeps list(1) from matching the stale one.
    */
   private static SelectionList newOptions(SelectionList old) {
      Phone.waitFor("new options", () -> DisplayHolder.getCurrent() != old);
      return Phone.list(1);
   }

   @Test
   public void resetSoundAndLanguage() throws Exception {
      Phone.start("en", new byte[] {0}, true);
      Phone.list(3);
      Phone.press(Phone.DOWN, Phone.FIRE);
      Phone.list(0);
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
      SelectionList options = Phone.list(1);
      Phone.press(Phone.FIRE);
      options = newOptions(options);
      assertFalse("Reset game deletes the save", Phone.hasRecord("game"));
      Phone.press(Phone.FIRE);
      // The unchanged instance shows the press produced no rebuild.
      assertSame("a dim Reset game can't be chosen", options, DisplayHolder.getCurrent());

      Phone.press(Phone.DOWN, Phone.FIRE);
      // Sound started off, so this first toggle sets the value to 1 and starts menu music.
      assertEquals(1, options.getItemValue(1));
      Phone.waitFor("menu music", () -> Phone.get(MidiPlayer.class, "player") != null);
      Player music = (Player) Phone.get(MidiPlayer.class, "player");
      Phone.press(Phone.FIRE);
      assertFalse(MidiPlayer.isSoundEnabled());
      assertNull(Phone.get(MidiPlayer.class, "player"));
      // The player is read before the toggle, so its state can be checked after MidiPlayer drops
      // it.
      assertEquals("the stopped player is closed", Player.CLOSED, music.getState());
      Phone.press(Phone.FIRE);
      assertTrue(MidiPlayer.isSoundEnabled());
      assertEquals("the sounds are loaded once", 6, ((int[]) Phone.get(MidiPlayer.class, "midiIds")).length);

      Phone.press(Phone.DOWN, Phone.FIRE);
      Phone.list(-1);
      Phone.press(Phone.RIGHT_SOFT);
      options = newOptions(options);
      // The rebuilt list starts at item 0 again, so two DOWNs are needed to reach the language
      // item.
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
      Phone.list(-1);
      // DOWN moves to the second language and the left soft key confirms it, unlike the right soft
      // key above.
      Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
      assertEquals("Optionen", Phone.get(newOptions(options), "title"));
      assertEquals(1, DisplayHolder.loadRecord("lang")[0]);
   }
}
