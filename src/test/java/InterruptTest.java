/*
 * Pauses and resumes the MIDlet twice. In a menu it expects the same list object and its music
 * back. Mid-battle it expects the saved level and phase, a return to the same BattleScene, and the
 * fight held until a key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class InterruptTest {
   @Test
   public void pausedInAMenuOrABattleTheGameComesBack() throws Exception {
      SelectionList menu = Phone.toMainMenu(true);
      MIDletAccess phone = MIDletBridge.getMIDletAccess();
      phone.pauseApp();
      assertNull(DisplayHolder.getCurrent());
      assertNull("music stopped", Phone.get(MidiPlayer.class, "player"));
      phone.startApp();
      Phone.waitFor("the same menu", () -> DisplayHolder.getCurrent() == menu);
      Phone.waitFor("menu music", () -> Phone.get(MidiPlayer.class, "player") != null);

      BattleScene battle = Phone.play();
      phone.pauseApp();
      assertArrayEquals(new byte[] {0, 2}, DisplayHolder.loadRecord("game"));
      phone.startApp();
      Phone.list(0);
      Phone.press(Phone.FIRE);
      Phone.waitFor("the fight", () -> DisplayHolder.getCurrent() == battle);
      assertNotNull("held behind a message line", Phone.get(BattleScene.class, "message"));
      int health = (int) Phone.get(BattleScene.class, "playerHealth");
      // 1700 ms is longer than level 0's enemy delay of 1500 ms, so a fight that was not held
      // would have cost 10 health.
      Phone.sleep(1700);
      assertEquals(health, Phone.get(BattleScene.class, "playerHealth"));
      // With the message set, this press only clears it and does not count as a strike.
      Phone.press(Phone.FIRE);
      assertNull(Phone.get(BattleScene.class, "message"));
      Phone.waitFor("the fight going on", () -> (int) Phone.get(BattleScene.class, "playerHealth") < health);
   }
}
