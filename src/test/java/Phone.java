import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Runs the game as "Headless --usesystemclassloader --rms memory DisplayHolder" does, once a JVM. */
final class Phone {
   static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

   /** lang: a "lang" record stored before the start, or null; savedGame: a "game" record too. */
   static void start(String locale, byte[] lang, boolean savedGame) {
      if (locale != null) System.setProperty("microedition.locale", locale);
      new Headless();
      Common emulator = (Common) MIDletBridge.getMicroEmulator();
      emulator.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "DisplayHolder")),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
      if (lang != null) DisplayHolder.saveRecord(lang, "lang");
      if (savedGame) DisplayHolder.saveRecord(new byte[] {0, 2}, "game");
      emulator.initMIDlet(true);
   }

   /** A first start on a phone with no locale, the sound prompt answered, through the intro to the main menu. */
   static SelectionList toMainMenu(boolean sound) {
      start(null, null, false);
      list(-1);
      press(LEFT_SOFT);
      list(3);
      if (!sound) press(DOWN);
      press(FIRE);
      return list(0);
   }

   /** From the main menu: Play, then Start on the briefing. */
   static BattleScene play() {
      press(FIRE);
      list(7);
      press(FIRE);
      return battle(0);
   }

   static void press(int... keys) {
      for (int key : keys) {
         MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
         sleep(150);
      }
   }

   static void waitFor(String what, BooleanSupplier done) {
      for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); sleep(20)) {
         if (System.currentTimeMillis() > end) fail("no " + what + ", screen " + DisplayHolder.getCurrent());
      }
   }

   static SelectionList list(int id) {
      waitFor("list " + id, () -> DisplayHolder.getCurrent() instanceof SelectionList && (int) get(DisplayHolder.getCurrent(), "id") == id);
      return (SelectionList) DisplayHolder.getCurrent();
   }

   static BattleScene battle(int level) {
      waitFor("level " + level, () -> DisplayHolder.getCurrent() instanceof BattleScene && BattleScene.level == level && BattleScene.phase == 2);
      return (BattleScene) DisplayHolder.getCurrent();
   }

   /** A field of owner, or a static one of the class owner. */
   static Object get(Object owner, String name) {
      try {
         Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
         field.setAccessible(true);
         return field.get(owner);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   static boolean hasRecord(String name) {
      try {
         DisplayHolder.loadRecord(name);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }
}
