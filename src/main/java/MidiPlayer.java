/*
 * Keeps MIDI byte arrays under numeric sound ids in two parallel arrays and plays one at a time
 * through a single MMAPI Player. Each play closes the previous player first. A sound must be added
 * before playSound can find it, and while sound is disabled nothing plays.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
   private static boolean soundEnabled = true;
   private static Player player = null;
   private static int volume = 60;
   /**
    * The arrays only grow, and a replaced id leaves a null slot with id -1 behind.
    */
   private static byte[][] midiData = new byte[0][];
   private static int[] midiIds = new int[0];

   private MidiPlayer() {
   }

   public static final void addSound(byte[] midiBytes, int soundId) {
      // A matching id is blanked, then both arrays are copied one longer with the new entry last.
      // For example, ids {3,5} after adding 5 become {3,-1,5}.
      for(int i = 0; i < midiIds.length; ++i) {
         if (midiIds[i] == soundId) {
            midiData[i] = null;
            midiIds[i] = -1;
         }
      }

      byte[][] newData = new byte[midiData.length + 1][];
      System.arraycopy(midiData, 0, newData, 0, midiData.length);
      midiData = newData;
      midiData[midiData.length - 1] = midiBytes;
      int[] newIds = new int[midiIds.length + 1];
      System.arraycopy(midiIds, 0, newIds, 0, midiIds.length);
      midiIds = newIds;
      midiIds[midiIds.length - 1] = soundId;
   }

   public static final void playSound(int soundId, int loopCount) {
      int idx = -1;

      for(int i = 0; i < midiIds.length; ++i) {
         if (midiIds[i] == soundId) {
            idx = i;
            break;
         }
      }

      // An unknown id returns before anything is stopped, so current music keeps playing.
      if (idx == -1) {
         return;
      }

      stopPlayer();
      if (!soundEnabled) {
         return;
      }

      // Any failure creating or starting the player is swallowed, and the next stopPlayer still
      // closes whatever player was assigned.
      try {
         player = Manager.createPlayer(new ByteArrayInputStream(midiData[idx]), "audio/midi");
         player.prefetch();
         VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
         if (vc != null) {
            vc.setLevel(volume);
         }

         player.setLoopCount(loopCount);
         player.start();
      } catch (Exception e) {
      }
   }

   public static final void stopAll() {
      stopPlayer();
   }

   public static final void stopPlayer() {
      // Does nothing while sound is disabled, so setSoundEnabled stops the player before clearing
      // the flag.
      if (soundEnabled && player != null) {
         try {
            player.stop();
            player.close();
         } catch (Exception e) {
         }

         player = null;
      }

   }

   public static final void setSoundEnabled(boolean enabled) {
      if (!enabled) {
         stopPlayer();
      }

      soundEnabled = enabled;
   }

   public static final boolean isSoundEnabled() {
      return soundEnabled;
   }
}
