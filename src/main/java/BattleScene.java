import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The arena, one instance reused for every level: the player strikes with FIRE (or 5), the enemy
 * strikes on a timer. phase: 1 level not set up, 2 fighting, 3 won, 4 lost.
 */
public final class BattleScene extends BaseCanvas {
   public static int level = 0;
   public static int phase = 1;
   // game keys pressed since the last update, bit n for game action n
   public static int pressedKeys = 0;
   public static Image backBuffer = null;
   public static Graphics bufferGraphics = null;
   private static final int LAST_LEVEL = 3;
   private static final int PLAYER_HEALTH = 100;
   private static final int DAMAGE = 10;
   private static BattleScene instance = null;
   private static int playerHealth;
   private static int enemyHealth;
   private static int enemyMaxHealth;
   private static int enemyTimer;
   private static String message = null;

   public BattleScene() {
      instance = this;
   }

   /** Each level the enemy has more health and strikes sooner. */
   public final void initLevel(int level) {
      BattleScene.level = level;
      playerHealth = PLAYER_HEALTH;
      // Level 0 gives the enemy 50 health and level 3 gives 125. enemyMaxHealth keeps the starting
      // value so drawFighter can scale the bar.
      enemyHealth = enemyMaxHealth = 50 + 25 * level;
      // The timer counts milliseconds down from the delay for this level.
      enemyTimer = enemyDelay();
      message = null;
      phase = 2;
      drawArena();
      // This runs after phase becomes 2, so the record holds the level and phase 2.
      saveGame();
   }

   private static int enemyDelay() {
      // Level 0 strikes every 1500 ms and level 3 (LAST_LEVEL) every 750 ms.
      return 1500 - 250 * level;
   }

   /**
    * Continues the session: sets up the level in phase 1, else holds the fight behind a message
    * line until a key, redrawing the arena if it was released.
    */
   public static final void pause() {
      // Phase 1 gives a fresh fight at full health rather than holding the old one.
      if (phase == 1) {
         instance.initLevel(level);
         return;
      }

      if (backBuffer == null) {
         drawArena();
      }

      // While message is set, update returns early, so the enemy timer is frozen until a key
      // clears it.
      message = ResourceReader.getString(41);
   }

   public static final void saveGame() {
      DisplayHolder.saveRecord(new byte[]{(byte)level, (byte)phase}, "game");
   }

   public static final void removeMessage() {
      message = null;
   }

   public final void update(int deltaMs) {
      // Keys are taken and cleared before the phase check. Presses made while the fight is held or
      // over are dropped, not applied later.
      int keys = pressedKeys;
      pressedKeys = 0;
      if (phase != 2 || message != null) {
         return;
      }

      // One strike per update, however often FIRE was pressed. If the strike leaves the enemy
      // alive, the else branch still runs the enemy timer in the same update.
      if ((keys & 1 << Canvas.FIRE) != 0 && (enemyHealth -= DAMAGE) <= 0) {
         // Levels count from 0 but are shown from 1.
         this.end(3, 21, 38, new String[]{String.valueOf(level + 1)});
      } else if ((enemyTimer -= deltaMs) <= 0) {
         // Adding keeps the overshoot: at level 0 a timer at -30 becomes 1470, so strikes keep to
         // the delay on average.
         enemyTimer += enemyDelay();
         if ((playerHealth -= DAMAGE) <= 0) {
            this.end(4, 22, 39, null);
         }
      }

   }

   private void end(int result, int event, int messageId, String[] args) {
      phase = result;
      DisplayHolder.postEvent(event, this);
      this.setLabel(ResourceReader.getString(3), 1);
      GameController.showMessage(messageId, args);
   }

   public final void onKeyPressed(int keyCode) {
      // A key that clears the message does nothing else.
      if (message != null) {
         message = null;
      } else if (keyCode == -6) {
         DisplayHolder.postEvent(27, this);
      } else if (keyCode == -7 && phase > 2) {
         // A win on the last level posts 19 and leaves level and phase as they are.
         if (phase == 3 && level == LAST_LEVEL) {
            DisplayHolder.postEvent(19, this);
            return;
         }

         // After a win the next level, after a loss the same one again.
         if (phase == 3) {
            ++level;
         }

         // Phase 1 makes the next pause() set up the level.
         phase = 1;
         DisplayHolder.postEvent(12, this);
      } else {
         // KEY_NUM5 counts as FIRE. The bit stays set until the next update reads it.
         pressedKeys |= 1 << (keyCode == Canvas.KEY_NUM5 ? Canvas.FIRE : DisplayHolder.canvas.getGameAction(keyCode));
      }

   }

   /** The background, drawn once per level into backBuffer: the sky darkens with each level. */
   private static void drawArena() {
      if (backBuffer == null) {
         backBuffer = Image.createImage(screenWidth, screenHeight);
         bufferGraphics = backBuffer.getGraphics();
      }

      // Two thirds down, e.g. 160 on a 240 px screen. paint uses the same value, so the fighters
      // stand on this ground.
      int ground = screenHeight * 2 / 3;
      bufferGraphics.setColor(6340863 - 1315860 * level);
      bufferGraphics.fillRect(0, 0, screenWidth, ground);
      bufferGraphics.setColor(10516552);
      bufferGraphics.fillRect(0, ground, screenWidth, screenHeight - ground);
      bufferGraphics.setColor(12632256);

      // A 10 px wide, 60 px tall post every 40 px from x = 8, each standing on the ground.
      for(int x = 8; x < screenWidth; x += 40) {
         bufferGraphics.fillRect(x, ground - 60, 10, 60);
      }

   }

   public final void paint(Graphics g) {
      if (backBuffer != null) {
         g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      int ground = screenHeight * 2 / 3;
      drawFighter(g, screenWidth / 4, ground, 2130175, playerHealth, PLAYER_HEALTH);
      drawFighter(g, screenWidth * 3 / 4, ground, 16727072, enemyHealth, enemyMaxHealth);
      g.setColor(16777215);
      g.drawString(ResourceReader.formatString(40, new String[]{String.valueOf(level + 1)}), screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
      if (message != null) {
         g.setColor(0);
         g.fillRect(0, screenHeight / 2 - 8, screenWidth, 16);
         g.setColor(16776960);
         g.drawString(message, screenWidth / 2, screenHeight / 2 - 6, Graphics.TOP | Graphics.HCENTER);
      }

   }

   private static void drawFighter(Graphics g, int x, int ground, int colour, int health, int maxHealth) {
      g.setColor(colour);
      g.fillArc(x - 6, ground - 46, 12, 12, 0, 360);
      g.fillRect(x - 8, ground - 34, 16, 34);
      // Multiplying first keeps the integer division from dropping to 0: 60 of 100 health gives a
      // 24 px bar.
      g.fillRect(x - 20, ground - 60, 40 * health / maxHealth, 5);
      g.setColor(16777215);
      g.drawRect(x - 21, ground - 61, 41, 6);
   }
}
