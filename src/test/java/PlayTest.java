/*
 * Plays a whole game with sound on, following MidiPlayer's player field. The menu and each level
 * get music looping 100 times, and each fight's outcome gets a one-loop jingle. Level 3 gets no
 * music. The "game" record exists once play starts and is gone at the end list, id 6, after which
 * the menu's firstItem is 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
   /** Waits for a player looping loops times, other than the one before. */
   private static Object music(Object before, int loops) {
      // Rejecting the previous player makes each call wait for a newly created one, since the menu
      // and every level share the same loop count.
      Phone.waitFor(loops + " loops", () -> {
         Object player = Phone.get(MidiPlayer.class, "player");
         return player != null && player != before && (int) Phone.get(player, "iLoopCount") == loops;
      });
      return Phone.get(MidiPlayer.class, "player");
   }

   /**
    * Both outcomes show a MessageScreen; the phase tells them apart.
    */
   private static void fightTo(int phase) {
      Phone.waitFor("phase " + phase, () -> DisplayHolder.getCurrent() instanceof MessageScreen && BattleScene.phase == phase);
   }

   @Test
   public void playFightsThroughEveryLevelToTheEnd() {
      Phone.toMainMenu(true);
      Object menuMusic = music(null, 100);
      Phone.play();
      assertTrue(Phone.hasRecord("game"));
      Object levelMusic = music(menuMusic, 100);
      Phone.press(Phone.FIRE);
      assertEquals(40, Phone.get(BattleScene.class, "enemyHealth"));
      // These four hits plus the one above make five hits of 10 against 50.
      Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
      fightTo(3);
      Object jingle = music(levelMusic, 1);
      Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
      Phone.battle(1);
      levelMusic = music(jingle, 100);
      // Phase 4 arrives with no key pressed, and it too plays a jingle and restarts level 1.
      fightTo(4);
      music(levelMusic, 1);
      Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
      Phone.battle(1);

      for (int level = 1; level <= 3; ++level) {
         // The loop computes the ceiling of (50 + 25 × level) / 10 hits: level 1 gives 84 / 10 =
         // 8, level 2 gives 10, level 3 gives 13.
         for (int hits = (59 + 25 * level) / 10; hits > 0; --hits) Phone.press(Phone.FIRE);
         fightTo(3);
         Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
         if (level == 2) {
            Phone.battle(3);
            // The pause gives any player time to appear before the check.
            Phone.sleep(300);
            assertNull("no music for level 3", Phone.get(MidiPlayer.class, "player"));
         }
      }
      Phone.list(6);
      assertFalse(Phone.hasRecord("game"));
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals("Play again", 0, Phone.get(Phone.list(0), "firstItem"));
   }
}
