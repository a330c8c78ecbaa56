/*
 * Starts a fresh phone in English and accepts sound from the prompt list. It then follows the
 * white logo screen, the black splash and the main menu, checking the registered MIDI ids and that
 * the menu music plays with a loop count of 100.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

public class IntroTest {
   private static boolean intro(int background, int strRow) {
      BaseCanvas screen = DisplayHolder.getCurrent();
      if (!(screen instanceof LoadingScreen) || (int) Phone.get(screen, "background") != background) return false;
      Object text = Phone.get(screen, "text");
      // A prefix match is used because Scene may wrap the row, and only its first line is
      // compared.
      return text != null && ResourceReader.getString(strRow).startsWith((String) ((Vector<?>) Phone.get(text, "lines")).get(0));
   }

   @Test
   public void soundYesRegistersTheMusicThenLogoSplashAndMenuMusic() {
      Phone.start("en", null, false);
      Phone.list(-1);
      Phone.press(Phone.LEFT_SOFT);
      Phone.list(3);
      Phone.press(Phone.FIRE);
      assertTrue(MidiPlayer.isSoundEnabled());
      Phone.waitFor("logo", () -> intro(0xFFFFFF, 115));
      long logo = System.currentTimeMillis();
      Phone.waitFor("splash", () -> intro(0, 160));
      // logo is stamped when polling first sees the logo screen, so the logo stayed at least this
      // long.
      assertTrue(System.currentTimeMillis() - logo > 2500);
      Phone.list(0);
      int[] ids = ((int[]) Phone.get(MidiPlayer.class, "midiIds")).clone();
      Arrays.sort(ids);
      assertArrayEquals(new int[] {12, 13, 14, 15, 16, 17}, ids);
      Phone.waitFor("menu music", () -> Phone.get(MidiPlayer.class, "player") != null);
      Player music = (Player) Phone.get(MidiPlayer.class, "player");
      assertEquals(Player.STARTED, music.getState());
      assertEquals(100, Phone.get(music, "iLoopCount"));
   }
}
