/*
 * Plays level 0 with sound off and opens the pause list, id 4. Resuming returns the same
 * BattleScene with the player's health kept and a message shown. Leaving to the main menu drops
 * the static back buffer, and Continue resumes the same fight at enemy health 40. The item below
 * Continue leads through list 7 back to the menu with phase 1, after which play restarts level 0
 * with enemy health 50.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PauseTest {
   /**
    * Left soft pauses and the pause list's second item leaves. A running session then puts the
    * cursor on Continue, index 1.
    */
   private static void toMainMenu() {
      Phone.press(Phone.LEFT_SOFT);
      Phone.list(4);
      Phone.press(Phone.DOWN, Phone.FIRE);
      assertEquals("Continue comes first", 1, Phone.list(0).selected);
   }

   @Test
   public void pauseResumesOrLeavesTheSessionAndNewGameResetsIt() {
      Phone.toMainMenu(false);
      BattleScene battle = Phone.play();
      // One hit takes the enemy from 50 to 40 before pausing.
      Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
      Phone.list(4);
      Object health = Phone.get(BattleScene.class, "playerHealth");
      Phone.press(Phone.FIRE);
      Phone.waitFor("the fight", () -> DisplayHolder.getCurrent() == battle);
      assertNotNull(Phone.get(BattleScene.class, "message"));
      assertEquals(health, Phone.get(BattleScene.class, "playerHealth"));
      Phone.press(Phone.FIRE);
      assertEquals("the key only clears the message", 40, Phone.get(BattleScene.class, "enemyHealth"));

      toMainMenu();
      // The buffer is released on leaving, so the resume must redraw it.
      assertNull(BattleScene.backBuffer);
      Phone.press(Phone.FIRE);
      Phone.waitFor("the same fight", () -> DisplayHolder.getCurrent() == battle);
      assertEquals(40, Phone.get(BattleScene.class, "enemyHealth"));
      assertNotNull("the arena is drawn again", BattleScene.backBuffer);

      Phone.press(Phone.FIRE);
      toMainMenu();
      Phone.press(Phone.DOWN, Phone.FIRE);
      Phone.list(7);
      Phone.press(Phone.FIRE);
      Phone.list(0);
      assertEquals(1, BattleScene.phase);
      Phone.press(Phone.FIRE);
      Phone.battle(0);
      assertEquals("a new game", 50, Phone.get(BattleScene.class, "enemyHealth"));
   }
}
