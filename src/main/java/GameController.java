/*
 * Drives the game's life cycle. changeState runs start-up (1), stops activity by saving or
 * stashing the screen (2), reactivates (3) and stops the player (4), while handleEvent reacts to
 * numbered events posted through DisplayHolder.postEvent. Start-up runs on a thread other than the
 * event handler, and the two hand off through the static lock: loadStage tracks pack loading,
 * phase tracks the language, sound and intro screens, and each side waits or notifies depending on
 * the other. Event 10 is the common route to a menu: it frees level resources and calls
 * showNextScreen, which restores savedScreen or builds SelectionList nextScreen. Events 12 and 14
 * load the level's groups, create the shared BattleScene once, then resume a save or initialise
 * the level.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameController {
   /**
    * -1 means no stored choice; otherwise an index into ResourceReader.getLanguages(), persisted
    * in record "lang".
    */
   private static int languageIndex = -1;
   /**
    * Start-up progress, set under lock: 1 before pack 0 opens, 4 once it is open, 5 once sound
    * data is handled and the thread waits for the intro to end.
    */
   private static int loadStage = 1;
   /**
    * Intro progress, set under lock: 4 once the language is applied during start-up, 5 after the
    * sound choice, 6 while intro screens show, 7 when they end.
    */
   private static int phase = 1;
   private static Object lock = new Object();
   /**
    * Runs -1 to 2; each pass through event 8 increments it and picks the intro screen.
    */
   private static int introStep = -1;
   private boolean suspended = false;
   private boolean active = true;
   private int pendingMusic = -1;
   /**
    * Screen stashed by changeState(2) for showNextScreen to restore; null for battle.
    */
   private BaseCanvas savedScreen = null;
   /**
    * 1 while loading, 2 once showNextScreen has shown a menu, 3 while the battle scene is current.
    */
   public int screenState = 1;
   public boolean hasSavedGame = false;
   private static BattleScene battleScene = null;
   private boolean resourcesLoaded = false;
   private static boolean freshStart = true;
   private static boolean pendingNewGame = false;
   private static Scene[] creditRows;
   private static int scrollY;
   private static int scrollMin;
   private static int scrollBase;
   private static long lastTime;
   private static int elapsed;
   /**
    * Menu id that showNextScreen passes to SelectionList.create.
    */
   private static int nextScreen = 0;

   /**
    * With currentLanguage -1, the title and OK label are fixed literals and there is no second
    * command. Each entry is split at ';' into a shown name and a locale part. For example,
    * "Deutsch;de" is picked when the device locale is "de-DE".
    */
   private SelectionList buildLanguageMenu(int currentLanguage) {
      SelectionList list = new SelectionList(currentLanguage == -1 ? "Language" : ResourceReader.getString(9), -1);
      list.setCommand(0, currentLanguage == -1 ? "OK" : ResourceReader.getString(0), 4, -1);
      if (currentLanguage >= 0) {
         list.setCommand(1, ResourceReader.getString(2), 1, 1);
      }

      String[] langData = ResourceReader.getLanguages();
      String lang;
      if ((lang = System.getProperty("microedition.locale")) != null) {
         // Keeps the first two characters, so "en-US" becomes "en".
         lang = lang.substring(0, 2);
      }

      for(int i = 0; i < langData.length; ++i) {
         int sep;
         // An entry without ';' is all name and can never be matched by locale.
         if ((sep = langData[i].indexOf(';')) == -1) {
            sep = langData[i].length();
         }

         list.addItem(new Scene(langData[i].substring(0, sep), list.itemWidth, 3), -1);
         // A stored index wins. With none, the first locale match is selected, and assigning
         // currentLanguage stops every later entry from matching.
         if (i == currentLanguage || sep < langData[i].length() && currentLanguage == -1 && lang != null && langData[i].substring(sep + 1).startsWith(lang)) {
            list.setSelected(i);
            currentLanguage = i;
         }
      }

      return list;
   }

   public final void changeState(int state) {
      switch(state) {
      case 1:
         MidiPlayer.setSoundEnabled(false);

         try {
            // The first byte of record "lang" is the saved index. A missing record or any read
            // failure gives -1, so event 3 shows the language menu instead of event 5 applying the
            // stored language.
            languageIndex = DisplayHolder.loadRecord("lang")[0];
         } catch (Exception e) {
            languageIndex = -1;
         }

         DisplayHolder.postEvent(languageIndex == -1 ? 3 : 5, this);
         ResourceReader.openPack(0);
         // loadStage 4 marks pack 0 as open. If the sound answer (phase 5, or 6 once its blank
         // intro step is shown) already arrived, event 8 is posted here to go on with the intro.
         synchronized(lock) {
            loadStage = 4;
            if (phase >= 5) {
               DisplayHolder.postEvent(8, this);
            }
         }

         ResourceReader.loadGroup(6);
         SelectionList.setListener(this);
         SelectionList.headerId = 112;
         SelectionList.footerId = 113;
         this.checkSaveGame();
         synchronized(lock) {
            // Waits in a loop until event 6 or 7 sets phase 5; any other wakeup rechecks the
            // condition.
            while(phase <= 4) {
               try {
                  lock.wait();
               } catch (InterruptedException e) {
               }
            }
         }

         // Sound data is loaded here only if sound was chosen; event 2 can load it later.
         if (MidiPlayer.isSoundEnabled()) {
            this.loadResources();
         }

         synchronized(lock) {
            // From loadStage 5 on, the final intro pass notifies this thread; if phase is already
            // 7 the loop is skipped.
            loadStage = 5;

            while(phase < 7) {
               try {
                  lock.wait();
               } catch (InterruptedException e) {
               }
            }

            // Pack 0 stays open until polling every 50 ms finds a SelectionList actually current.
            this.showNextScreen();

            while(!(DisplayHolder.getCurrent() instanceof SelectionList)) {
               try {
                  Thread.sleep(50L);
               } catch (InterruptedException e) {
               }
            }

            ResourceReader.closePack(0);
         }
         break;
      case 2:
         BattleScene.pressedKeys = 0;
         this.active = false;
         // screenState 1 means a loading step is running, so it is only marked suspended. In
         // battle (3) the game is saved by BattleScene.saveGame. Any other screen is kept in
         // savedScreen for showNextScreen to restore.
         if (this.screenState == 1) {
            this.suspended = true;
         } else {
            this.suspended = false;
            if (this.screenState == 3) {
               BattleScene.saveGame();
               this.savedScreen = null;
            } else {
               this.savedScreen = DisplayHolder.getCurrent();
            }

            // Clearing the display and stopping music happen only when no loading step was
            // running.
            DisplayHolder.setCurrent(null);
            MidiPlayer.stopAll();
         }
         break;
      case 3:
         this.active = true;
         // pendingMusic holds music that showNextScreen asked for while inactive. It is played now
         // with 100 loops.
         if (this.pendingMusic != -1) {
            this.playMusic(this.pendingMusic, 100);
         }

         // A suspended state is left alone here; startLevel sees suspended and posts event 10
         // instead of showing the level.
         if (!this.suspended) {
            if (this.screenState == 3) {
               // The battle was already saved in state 2, so resuming goes through event 10 to a
               // menu.
               DisplayHolder.postEvent(10, this);
            } else {
               this.showNextScreen();
            }

            if (BattleScene.phase != 1) {
               BattleScene.removeMessage();
            }
         }
         break;
      case 4:
         MidiPlayer.stopPlayer();
      }

   }

   /**
    * Cases 2 and 4 require data to be the SelectionList that posted the event.
    */
   public final void handleEvent(int type, Object data) {
      SelectionList menu = null;
      if (data instanceof SelectionList) {
         menu = (SelectionList)data;
      }

      switch(type) {
      case 2:
         // Item value 1 means on. Turning it on loads sound data behind a loading screen the first
         // time, starts menu music through event 23 and puts the menu back.
         MidiPlayer.setSoundEnabled(menu.getItemValue(menu.selected) == 1);
         if (MidiPlayer.isSoundEnabled()) {
            if (!this.resourcesLoaded) {
               DisplayHolder.setCurrent(LoadingScreen.create(-1));
            }

            this.loadResources();
            DisplayHolder.postEvent(23, this);
            DisplayHolder.setCurrent(menu);
         }
         break;
      case 3:
         DisplayHolder.setCurrent(this.buildLanguageMenu(languageIndex));
         break;
      case 4:
         // The selected row is taken as the language index, matching the one-row-per-language
         // order of buildLanguageMenu.
         languageIndex = menu.selected;

         try {
            // Saving is best effort; on failure the choice lasts only for this run.
            DisplayHolder.saveRecord(new byte[]{(byte)languageIndex}, "lang");
         } catch (Exception e) {
         }
         // falls through to apply the chosen language
      case 5:
         DisplayHolder.setCurrent(LoadingScreen.create(-1));
         ResourceReader.setLanguage(languageIndex);
         // Group 0 is unloaded and reloaded so it is read again under the new language.
         ResourceReader.unloadGroup(0);
         ResourceReader.loadGroup(0);
         // After start-up (loadStage 5) list 1 is shown again; during start-up phase becomes 4 and
         // list 3 is shown.
         if (loadStage == 5) {
            DisplayHolder.setCurrent(SelectionList.create(1));
         } else {
            synchronized(lock) {
               phase = 4;
               DisplayHolder.setCurrent(SelectionList.create(3));
            }
         }
         break;
      case 6:
      case 7:
         synchronized(lock) {
            // Event 6 turns sound on and 7 turns it off. Phase 5 plus notify releases
            // changeState(1) from its first wait.
            MidiPlayer.setSoundEnabled(type == 6);
            phase = 5;
            lock.notify();
            // With pack 0 open, introStep starts at 0, so falling into case 8 shows step 1 at
            // once. Otherwise it starts at -1, this pass shows the blank step 0, and the event 8
            // from changeState(1) shows step 1.
            introStep = loadStage == 4 ? 0 : -1;
         }
      case 8:
         // Step 0 is an untimed splash with no text. Step 1 is the logo from string 115 on white
         // for 3000 ms. Step 2 is a splash from string 160 on black for 6000 ms. The pass after
         // step 2 ends the intro.
         if (introStep < 2) {
            phase = 6;
            ++introStep;
            int strRow = -1;
            int bgColor = 16777215;
            int sleepTime = 0;
            switch(introStep) {
            case 1:
               strRow = 115;
               bgColor = 16777215;
               sleepTime = 3000;
               break;
            case 2:
               strRow = 160;
               bgColor = 0;
               sleepTime = 6000;
            }

            LoadingScreen screen;
            if (introStep == 1) {
               screen = LoadingScreen.createLogo(strRow, bgColor);
            } else {
               screen = LoadingScreen.createSplash(strRow, bgColor);
            }

            if (introStep > 0) {
               // the screen posts event 8 again once its time is up
               screen.eventId = 8;
               screen.autoAdvance = true;
               screen.setDuration(sleepTime);
            }

            DisplayHolder.setCurrent(screen);
            break;
         } else {
            // Keeps the last intro screen from posting event 8 again.
            if (DisplayHolder.getCurrent() instanceof LoadingScreen) {
               ((LoadingScreen)DisplayHolder.getCurrent()).eventId = -1;
            }

            synchronized(lock) {
               // The start-up thread is notified only if it already waits at loadStage 5;
               // otherwise it finds phase 7 when it gets there.
               phase = 7;
               if (loadStage == 5) {
                  lock.notify();
               }
            }
            break;
         }
      case 9:
         DisplayHolder.exit();
         break;
      case 10:
         this.screenState = 1;
         DisplayHolder.setCurrent(LoadingScreen.create(-1));
         MidiPlayer.stopPlayer();

         // Resources are freed only after polling every 50 ms finds the loading screen current.
         while(!(DisplayHolder.getCurrent() instanceof LoadingScreen)) {
            try {
               Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
         }

         this.releaseResources();
         this.showNextScreen();
         break;
      case 11:
         DisplayHolder.setCurrent(SelectionList.create(10));
         break;
      case 12:
      case 14:
         this.screenState = 1;
         savedScreen = null;
         nextScreen = 0;
         // A flag set by event 18 turns this start into event 10, which shows list 0 because
         // nextScreen was just reset.
         if (pendingNewGame) {
            pendingNewGame = false;
            DisplayHolder.postEvent(10, null);
         } else {
            // With no save, or after a reset, play starts from level 0, phase 1.
            if (freshStart || !this.hasSavedGame) {
               BattleScene.level = 0;
               BattleScene.phase = 1;
            }

            int level = BattleScene.level;
            this.prepareLevel(level);
            this.startLevel(level);
            // Both labels are cleared, label 1 gets string 3 in BattleScene.phase 3 or 4, and
            // label 0 ends as an empty string, not null.
            battleScene.setLabel(null, 0);
            battleScene.setLabel(null, 1);
            if (BattleScene.phase == 3) {
               battleScene.setLabel(ResourceReader.getString(3), 1);
            }

            if (BattleScene.phase == 4) {
               battleScene.setLabel(ResourceReader.getString(3), 1);
            }

            battleScene.setLabel("", 0);
         }
         break;
      case 13:
         DisplayHolder.setCurrent(LoadingScreen.create(-1));
         this.hasSavedGame = false;
         // The loading screen stays up while record "game" is deleted, then list 1 returns.
         DisplayHolder.deleteRecord("game");
         DisplayHolder.setCurrent(SelectionList.create(1));
         break;
      case 15:
         return;
      case 17:
         // Event 10 then shows list 5.
         nextScreen = 5;
         DisplayHolder.postEvent(10, null);
         break;
      case 18:
         // Event 18 goes on to event 20's reset, with pendingNewGame also set.
         pendingNewGame = true;
         // falls through
      case 20:
         freshStart = true;
         BattleScene.level = 0;
         BattleScene.phase = 1;
         nextScreen = 7;
         DisplayHolder.postEvent(10, null);
         break;
      case 19:
         freshStart = true;
         BattleScene.level = 0;
         BattleScene.phase = 1;
         this.hasSavedGame = false;
         // Unlike event 20, the stored game is deleted too, and list 6 follows.
         DisplayHolder.deleteRecord("game");
         nextScreen = 6;
         DisplayHolder.postEvent(10, null);
         break;
      case 21:
         // Events 21 and 22 play their sound once, and events 23 to 26 loop theirs 100 times.
         this.playMusic(17, 1);
         break;
      case 22:
         this.playMusic(16, 1);
         break;
      case 23:
         this.playMusic(12, 100);
         break;
      case 24:
         this.playMusic(13, 100);
         break;
      case 25:
         this.playMusic(15, 100);
         break;
      case 26:
         this.playMusic(14, 100);
         break;
      case 27:
         this.screenState = 1;
         DisplayHolder.setCurrent(LoadingScreen.create(-1));
         DisplayHolder.setCurrent(SelectionList.create(4));
         break;
      case 28:
         this.screenState = 1;
         // Stops music and frees level resources without showing another screen.
         MidiPlayer.stopPlayer();
         this.releaseResources();
         break;
      default:
         break;
      }

   }

   /**
    * Called as a menu is built, keyed by menuId, and it resets nextScreen to 0 for every menu.
    */
   public final void setupMenu(SelectionList menu, int menuId) {
      nextScreen = 0;
      if (menuId == 0) {
         // The first item is 1 when a save exists and 0 otherwise.
         if (!this.hasSavedGame) {
            menu.setFirstItem(0);
         } else {
            menu.setFirstItem(1);
         }

         menu.setSelected(0);
      }

      if (menuId == 1) {
         // Item 1 shows the sound setting as 1 or 0, a language row from string 9 is added with
         // value 3, and item 0 is enabled only with a save.
         menu.setItemValue(1, MidiPlayer.isSoundEnabled() ? 1 : 0);
         menu.addItem(new Scene(ResourceReader.getString(9), menu.itemWidth, 3), 3);
         if (this.hasSavedGame) {
            menu.setItemEnabled(0, true);
         } else {
            menu.setItemEnabled(0, false);
         }
      }

      if (menuId == 9) {
         scrollBase = 0;
         creditRows = new Scene[10];
         creditRows[0] = new Scene(ResourceReader.formatString(20, new String[]{"v1.19"}), menu.itemWidth, 2);
         creditRows[1] = new Scene(ResourceReader.getString(22), menu.itemWidth, 2);
         creditRows[2] = new Scene(ResourceReader.getString(23), menu.itemWidth, 2);
         creditRows[3] = new Scene(ResourceReader.getString(24), menu.itemWidth, 2);
         creditRows[4] = new Scene(ResourceReader.getString(25), menu.itemWidth, 2);
         creditRows[5] = new Scene(ResourceReader.getString(26), menu.itemWidth, 2);
         creditRows[6] = new Scene(ResourceReader.getString(30), menu.itemWidth, 2);
         creditRows[7] = new Scene(ResourceReader.getString(28), menu.itemWidth, 2);
         creditRows[8] = new Scene(ResourceReader.getString(27), menu.itemWidth, 2);
         creditRows[9] = new Scene(ResourceReader.getString(29), menu.itemWidth, 2);
         // scrollMin is minus the total row height. Starting scrollY there makes paintMenu's first
         // step wrap it to screenHeight. For example, ten rows of height 12 give -120, and the
         // block rises from y 176 until its bottom leaves the top.
         scrollMin = 0;

         for(int i = 0; i < creditRows.length; ++i) {
            scrollMin -= creditRows[i].height;
         }

         scrollY = scrollMin;
         elapsed = 0;
         lastTime = System.currentTimeMillis();
      } else if (menuId == 10) {
         menu.setItem(0, new Scene(ResourceReader.formatString(20, new String[]{"v1.19"}), menu.itemWidth, 2));
      }

   }

   public final void paintMenu(Graphics g, int menuId) {
      if (menuId == 9) {
         int y = 0;
         // Scrolling moves 2 pixels only when more than 200 ms have passed since the last move.
         elapsed = (int)(System.currentTimeMillis() - lastTime);
         if (elapsed > 200) {
            scrollY -= 2;
            if (scrollY < scrollMin) {
               scrollY = BaseCanvas.screenHeight;
            }

            lastTime = System.currentTimeMillis();
         }

         g.setColor(16777215);

         for(int i = 0; i < creditRows.length; ++i) {
            // Each row is centred by halving the spare width. For example, a 100-pixel row on a
            // 132-pixel screen is drawn at x 16.
            creditRows[i].draw(g, BaseCanvas.screenWidth - creditRows[i].width >> 1, scrollBase + scrollY + y);
            y += creditRows[i].height;
         }
      }

   }

   private void loadResources() {
      // The flag is set before loading, so the pack's entries are added to MidiPlayer once per run
      // under their own ids.
      if (this.resourcesLoaded) {
         return;
      } else {
         this.resourcesLoaded = true;
         ResourceReader.openPack(1);
         short[] soundIds = ResourceReader.listEntries(1);

         for(int i = 0; i < soundIds.length; ++i) {
            MidiPlayer.addSound(ResourceReader.getEntry(soundIds[i]), soundIds[i]);
         }

         ResourceReader.closePack(1);
      }
   }

   private void checkSaveGame() {
      RecordStore store = null;
      this.hasSavedGame = false;

      try {
         // Opening with false never creates the store. A missing store throws and leaves
         // hasSavedGame false, and closing the resulting null store fails silently in finally.
         if ((store = RecordStore.openRecordStore("game", false)) != null) {
            this.hasSavedGame = true;
         }
      } catch (Exception e) {
      } finally {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
         }

      }

   }

   private void showNextScreen() {
      // While inactive, the menu music (12) is kept in pendingMusic for changeState(3) instead of
      // playing now.
      if (this.active) {
         this.pendingMusic = -1;
         DisplayHolder.postEvent(23, this);
      } else {
         this.pendingMusic = 12;
      }

      if (savedScreen != null && nextScreen != 6) {
         DisplayHolder.setCurrent(savedScreen);
         savedScreen = null;
      } else {
         DisplayHolder.setCurrent(SelectionList.create(nextScreen));
      }

      this.screenState = 2;
      this.suspended = false;
   }

   private void startLevel(int level) {
      // State 2 arrived during loading, so the level is not shown and event 10 returns to a menu.
      if (this.suspended) {
         DisplayHolder.postEvent(10, this);
      } else {
         // A save that is not a fresh start resumes through BattleScene.pause. Otherwise the level
         // is initialised, and hasSavedGame plus freshStart false make the next start resume it.
         if (this.hasSavedGame && !freshStart) {
            BattleScene.pause();
         } else {
            battleScene.initLevel(level);
            this.hasSavedGame = true;
            freshStart = false;
         }

         if (this.active) {
            // Level music is posted only while active; levels outside 0 to 2 get none.
            if (level == 0) {
               DisplayHolder.postEvent(24, this);
            } else if (level == 1) {
               DisplayHolder.postEvent(25, this);
            } else if (level == 2) {
               DisplayHolder.postEvent(26, this);
            }
         }

         DisplayHolder.setCurrent(battleScene);
         this.screenState = 3;
      }
   }

   private void loadTier(int tier) {
      // prepareLevel passes the level as the tier, and tiers outside 0 to 3 load no groups.
      if (tier == 0) {
         ResourceReader.loadGroup(1);
         ResourceReader.loadGroup(2);
         ResourceReader.loadGroup(3);
         ResourceReader.loadGroup(8);
         ResourceReader.loadGroup(5);
         ResourceReader.loadGroup(10);
      } else if (tier == 1) {
         ResourceReader.loadGroup(3);
         ResourceReader.loadGroup(4);
         ResourceReader.loadGroup(5);
      } else if (tier == 2) {
         ResourceReader.loadGroup(9);
         ResourceReader.loadGroup(8);
         ResourceReader.loadGroup(10);
      } else if (tier == 3) {
         ResourceReader.loadGroup(9);
      }

   }

   private void releaseResources() {
      // The back buffer is dropped and every group loadTier can load is unloaded before
      // System.gc().
      BattleScene.backBuffer = null;
      BattleScene.bufferGraphics = null;
      ResourceReader.unloadGroup(1);
      ResourceReader.unloadGroup(4);
      ResourceReader.unloadGroup(1);
      ResourceReader.unloadGroup(2);
      ResourceReader.unloadGroup(3);
      ResourceReader.unloadGroup(8);
      ResourceReader.unloadGroup(5);
      ResourceReader.unloadGroup(10);
      ResourceReader.unloadGroup(4);
      ResourceReader.unloadGroup(5);
      ResourceReader.unloadGroup(9);
      ResourceReader.unloadGroup(8);
      ResourceReader.unloadGroup(10);
      ResourceReader.unloadGroup(9);
      System.gc();
   }

   private void prepareLevel(int tier) {
      // Waits for the loading screen before stopping nothing else, then creates BattleScene on
      // first use and loads the tier.
      DisplayHolder.setCurrent(LoadingScreen.create(-1));
      MidiPlayer.stopPlayer();

      while(!(DisplayHolder.getCurrent() instanceof LoadingScreen)) {
         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
         }
      }

      if (battleScene == null) {
         battleScene = new BattleScene();
      }

      this.loadTier(tier);
   }

   public static final void showMessage(int messageId, String[] strings) {
      String msg;
      if (strings == null) {
         msg = ResourceReader.getString(messageId);
      } else {
         msg = ResourceReader.formatString(messageId, strings);
      }

      // The text is wrapped to 16 pixels less than the screen width, and the message screen
      // returns to battleScene with string 3 as its label.
      Scene[] segments = {new Scene(msg, BattleScene.screenWidth - 16, 2)};
      DisplayHolder.setCurrent(new MessageScreen(segments, segments[0].height, battleScene, ResourceReader.getString(3)));
      BattleScene.pressedKeys = 0;
   }

   private void playMusic(int soundId, int loopCount) {
      MidiPlayer.playSound(soundId, loopCount);
   }
}
