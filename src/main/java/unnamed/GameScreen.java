/*
 * Runs the whole game on one full-screen canvas. A frame thread calls repaint about every 40 ms,
 * and paint() runs the update and then the draw routine of the current screen state. changeScreen
 * switches states by tearing down the old one and setting up the new one. Every field is static
 * and shared: menus, dialogs, help pages and the story reuse the same cursor, text and frame
 * fields, so a screen's init must run before its update and paint. During play, level records
 * become actors in a fixed pool of 160 shells, linked into an active list and a free list. A
 * record is activated when it enters the camera's view, and active actors are painted in depth
 * order. When the player leaves a level, actor state is saved into a hashtable and restored on
 * return. A level loads as numbered steps on a separate thread while the loading screen counts its
 * own progress.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends FullCanvas implements Runnable,
    PlayerListener {

  public static PlayerActor player;

  /**
   * Screen id that paint() dispatches on. Change it only through changeScreen, so the matching
   * cleanup and init run.
   */
  public static int screenState;

  /**
   * Screen that was active before the last changeScreen call. Help, about, sound settings and exit
   * confirm return to it, and the high-score screen checks it to go back to the pause menu.
   */
  public static int lastScreenState;

  public static Graphics graphics;

  public static DirectGraphics directGraphics;

  public static boolean isInitialized = false;

  /**
   * Frames spent in the current screen. changeScreen resets it to 0, and the logo screen times its
   * images with it.
   */
  public static int frameCounter;

  public static SaveData gameData = SaveData.getInstance();

  public static LevelData levelData = LevelData.getInstance();

  public static TileMap map;

  public static EffectManager particles = new EffectManager();

  /**
   * Record index of the actor the boss effects are bound to, or -1 when there is none. While it is
   * -1, specialEffects is neither painted nor updated.
   */
  public static short focusedActorIndex = -1;

  /**
   * Frames left of the death message. It is set to 30 when the death screen opens, about 1.2 s at
   * the 40 ms frame.
   */
  public static short deathTimer = 0;

  private static Image currentImage;

  private static Image loadingImage;

  public static Image logoImage1;

  public static Image logoImage2;

  public static Image logoImage3;

  private static boolean showPressStart = true;

  /**
   * Row pitch of the main menu and yes/no items: one text line plus 10 pixels.
   */
  private static int menuItemHeight = UIResources.lineHeight + 10;

  private static int menuWidth;

  private static int menuY;

  private static Image blinkImage = null;

  /**
   * Blink phase of the start prompt, counted in paintMainMenu.
   */
  private static short blinkCounter = 0;

  public static final String[] mainMenuItems = { "新游戏", "继续游戏", "帮助",
      "积分榜", "关于", "设置", "退出" };

  public static final String[] pauseMenuItems = { "继续游戏", "帮助", "积分榜",
      "设置", "返回主菜单", "退出" };

  public static int menuSelection;

  public static boolean showMessage;

  public static String noSaveText = "没 有 存 档。";

  public static boolean confirmOpen;

  public static String newGameWarningText = "新游戏将删除存档!";

  public static String debugLog = "";

  private static int loadStep;

  private static int loadProgress;

  /**
   * Camera pan speed in 8.8 fixed point, so 1280 is 5 pixels per frame.
   */
  public static int moveSpeed = 1280;

  public static int velocityX;

  public static int velocityY;

  public static int targetX;

  public static int targetY;

  /**
   * Current camera-pan position of the screen centre in 8.8 fixed point, together with posY.
   */
  public static int posX;

  public static int posY;

  /**
   * Frames the camera pan still has to run.
   */
  public static int moveSteps;

  /**
   * How restoreLevelState sets up the loaded level: 0 after a new game, 1 after continue or retry,
   * 2 after a move between levels through enterLevel.
   */
  public static byte gameMode;

  /**
   * Level record activated as the player in startNewLevel. No code in this class changes it from
   * 0.
   */
  private static int playerRecord = 0;

  public static int loadingWidth;

  public static int loadingHeight;

  private static int loadingBarOffset = 0;

  /**
   * Wrapped text lines shared by help, about, the story and the bonus tally. Each screen
   * overwrites them, and the cleanup methods set them back to null.
   */
  public static String[] textLines;

  private static int textPageCount;

  /**
   * Page of textLines shown on the help screen. paintTextPage wraps it back into range.
   */
  public static int textPageIndex = 0;

  public static short dialogMode;

  public static short npcId;

  public static short dialogVariant;

  public static short dialogBoxId;

  public static short dialogTextIndex;

  public static Actor dialogSpeaker;

  public static String dialogText;

  /**
   * Sign triples for dialogText, read by paintRichTextBox.
   */
  private static short[] dialogSigns;

  private static int dialogTextColor;

  /**
   * Colour in effect after the last drawn character. The next dialog page starts in that colour,
   * so a colour change carries across pages.
   */
  private static int savedColor;

  /**
   * Start of the half-open character range of the current text page. Painting lowers textEndIndex
   * to where the box fills up, and advancing a page moves the start there.
   */
  private static int textStartIndex;

  private static int textEndIndex;

  /**
   * Dialog text box as {0, x, y, width, height}. The painters read entries 1 to 3.
   */
  private static int[] dialogTextBox;

  private static int[] optionBox;

  /**
   * Idle frames counted in dialog mode 2 before the text advances by itself.
   */
  private static int switchTimer;

  public static int pendingState;

  /**
   * Selected row in menuItems. The main menu, yes/no prompts and choice dialogs all share it.
   */
  private static int menuCursor;

  private static String[] menuItems;

  private static String menuTitle;

  public static byte selectedEntryIndex;

  private static short[] menuSigns;

  /**
   * Number of rows shown at once. Together with menuCount and menuScrollOffset it forms a
   * scrolling window over menuItems.
   */
  private static byte menuVisibleCount;

  private static byte menuCount;

  /**
   * First row shown. The cursor routines keep it between 0 and menuCount - menuVisibleCount.
   */
  private static byte menuScrollOffset;

  public static Animation speechBubble;

  /**
   * Enemies counted so far in the bonus tally. paintScriptEvent raises it by one per frame up to
   * bonusPoints.
   */
  public static int killCount;

  /**
   * When set, device key events are ignored. pressKey and releaseKey can still be called directly.
   */
  public static boolean inputLocked;

  /**
   * Keeps the frame thread looping. paintExitConfirm clears it once exit is confirmed.
   */
  private static boolean running;

  private static int[] animationIds;

  private static int[] pendingAnimationIds;

  /**
   * Level that was loaded before currentLevel, or -1 at start. The first load step releases this
   * level's animations.
   */
  public static int previousLevel;

  public static int currentLevel;

  /**
   * Next links of the two doubly linked lists over actor slots, the active one and the free one;
   * actorPrevIndex holds the back links. -1 ends a list, and each slot sits on exactly one list.
   */
  public static int[] actorNextIndex;

  public static int[] actorPrevIndex;

  /**
   * Head slot of the active list, or -1 when no actor is active.
   */
  public static int firstActiveActorIndex;

  /**
   * Head slot of the free list, or -1 when all 160 shells are in use.
   */
  public static int firstFreeActorIndex;

  /**
   * Depth-sorted chain over the active slots, rebuilt each frame by paintSortedActors.
   */
  public static int[] sortedActorNext;

  /**
   * Next slot, saved before an actor runs, so the walk does not read the current slot's link
   * afterwards. The update walks and the paint walk all share this one field.
   */
  public static int nextActorTemp;

  /**
   * For each level record, the slot of its active actor, or -1 when it is inactive.
   */
  public static short[] actorActivatedIndex;

  /**
   * For each record, the map-cell bit mask of its bounds. startNewLevel computes it once, and
   * updateAllActors tests it against the camera's mask.
   */
  public static long[] actorVisibilityMask;

  /**
   * The 160 actor shells. After resetActorPool, slot 0 holds the player.
   */
  public static Actor[] actors;

  /**
   * Class used for the next spawn that has no record (index below 0). setActorClassFromIndex sets
   * it, and createActorInstance resets it to -1 after use.
   */
  public static int pendingClassId;

  /**
   * Passed to map.update and cleared right after the first update that follows a level start.
   */
  public static boolean firstFrame;

  /**
   * Sequence being played, or -1 when none.
   */
  public static int activeAnimIndex;

  public static int animationFrame;

  /**
   * Sub-frame counter of the playing sequence. Normal speed adds 3 per frame, and slow motion adds
   * 1 per tick and advances a frame every third tick.
   */
  public static int animationTick;

  /**
   * Record index of the actor that started the sequence. endAnimation calls setActive(false) on
   * its shell.
   */
  public static int activeAnimSlot;

  public static Actor activeAnimActor;

  /**
   * Spawn x handed to the next level by enterLevel. It is applied, with transitionY and
   * transitionFacing, in restoreLevelState mode 2.
   */
  private static int transitionX;

  private static int transitionY;

  private static int transitionFacing;

  /**
   * Whether a level entered through enterLevel opens on the script screen instead of gameplay.
   */
  private static boolean resumeScript;

  /**
   * Saved per-level state. Keys are the decimal strings of packActorKey, and values are short
   * arrays.
   */
  static Hashtable savedActorStates;

  public static Image[] uiImages;

  /**
   * The border image and the three flipped copies made from it in loadButtonImages.
   */
  public static Image[] borderImages;

  public static Image[] leftEdgeImages;

  public static Image[] topEdgeImages;

  public static Image[] arrowImages;

  public static Image[] numberImages;

  public static Image attributeImage;

  public static int attributeScroll;

  /**
   * Arguments for MessageBox.drawScrollingText. The last entry is also where the scroll restarts.
   */
  public static final int[] attributeScrollLimits;

  private static int attributeSelected;

  private static int savedTrack;

  /**
   * Set to 1 when the device hides the app during a dialog, so resuming from pause goes to the
   * script screen.
   */
  public static int dialogInterrupted;

  public static String currentTrack;

  public static boolean pausedFlag;

  /**
   * Level start time in milliseconds. Each pause moves it forward by the pause length, so the
   * current time minus it counts only unpaused play.
   */
  public static long playTimeMillis;

  public static long pauseStartMillis;

  private static String gameEndText;

  private static String[] gameEndLines;

  /**
   * Y of the first ending line. It falls as the text scrolls up.
   */
  private static int gameEndScroll;

  private static int gameEndLineCount;

  /**
   * The six best scores in descending order. highScoreNames holds the matching names at the same
   * indexes.
   */
  public static int[] highScores;

  public static String[] highScoreNames;

  public static TextInputBox nameEntry;

  public static boolean isHighScore;

  /**
   * Characters of the current story line typed so far.
   */
  public static int typeCharIndex;

  public static int lineCount;

  public static int totalPages;

  /**
   * Line being typed within the current three-line story page. pageIndex holds the page.
   */
  public static int linePage;

  public static int pageIndex;

  /**
   * Story image being shown: 2 for the first, 1 for the second.
   */
  public static short storyStage;

  public static boolean storyPageDone;

  public static BattleField specialEffects;

  public static boolean bonusActive;

  /**
   * Enemy count awarded in the bonus tally. Each enemy is worth 10 points.
   */
  public static short bonusPoints;

  private static String[] helpLines;

  private static String[] aboutLines;

  /**
   * Set false when the build switch resource starts with byte 57. New game and continue are
   * refused on a detected emulator only while this is true.
   */
  public static boolean validBuild;

  /**
   * Set by the exit confirm screen. The next paint ends the app.
   */
  public static boolean exitConfirmed;

  public GameScreen() {
    // The constructor loads data and settings, opens the logo screen, then starts the frame
    // thread.
    setFullScreenMode(true);
    levelData.loadData();
    changeScreen(0);
    WorldManager.init();
    levelData.loadScores();
    levelData.loadSettings();
    loadButtonImages();
    // Missing names become empty strings with a score of 0, so paintHighScores can measure and
    // draw every slot.
    for (int i = 0; i < highScoreNames.length; i++) {
      if (highScoreNames[i] == null) {
        highScoreNames[i] = "";
        highScores[i] = 0;
      }
    }
    // The frame thread starts painting here. Help and about text is read only after this, and is
    // first needed when one of those screens opens.
    new Thread(this).start();
    loadHelpAndAboutText();
    readBuildSwitch();
  }

  public static final void changeScreen(int screenId) {
    // Cleanup of the screen being left runs first, then the new id is stored and its init runs.
    // Ids without a case just change state. lastScreenState is overwritten on every call, so a "go
    // back" returns only one screen deep. Because updates can call this, paint() checks
    // screenState again before painting. Calling it with the current id runs that screen's cleanup
    // and init again.
    lastScreenState = screenState;
    frameCounter = 0;
    /* Cleanup old screen */
    switch (lastScreenState) {
    case 0: /* SCREEN_SPLASH */
      unloadLogoImages();
      break;
    case 2: /* SCREEN_MAIN_MENU */
      unloadMainMenu();
      break;
    case 3: /* SCREEN_LOADING_LEVEL */
      unloadLoadingScreen();
      break;
    case 7: /* SCREEN_PAUSE_MENU */
      // Leaving the pause menu adds the time spent paused to playTimeMillis.
      onResumeTimer();
      break;
    case 9: /* SCREEN_HELP */
      clearHelpScreen();
      break;
    case 10: /* SCREEN_ABOUT */
      clearAboutScreen();
      break;
    case 15: /* SCREEN_DIALOG */
      clearDialogState();
      break;
    case 16: /* SCREEN_SCRIPT_EVENT */
      clearScriptEvent();
      break;
    case 18: /* SCREEN_CHOICE_DIALOG */
      clearDialogBoxes();
      break;
    case 21: /* SCREEN_SOUND_SETTINGS */
      clearMusicChoice();
      break;
    case 25: /* SCREEN_HIGHSCORE */
      clearHighScores();
      break;
    case 26: /* SCREEN_NAME_ENTRY */
      clearNameEntry();
      break;
    case 27: /* SCREEN_CUTSCENE */
      clearStory();
      break;
    }
    screenState = screenId;
    /* Init new screen */
    switch (screenId) {
    case 0: /* SCREEN_SPLASH */
      loadLogoImages();
      break;
    case 2: /* SCREEN_MAIN_MENU */
      initMainMenu();
      break;
    case 3: /* SCREEN_LOADING_LEVEL */
      initLoadingScreen();
      break;
    case 4: /* SCREEN_GAMEPLAY */
      loadAnimationsOfLevel();
      break;
    case 7: /* SCREEN_PAUSE_MENU */
      onPauseStart();
      break;
    case 8: /* SCREEN_EXIT_CONFIRM */
      clearInputState();
      break;
    case 9: /* SCREEN_HELP */
      initHelpScreen();
      break;
    case 10: /* SCREEN_ABOUT */
      initAboutScreen();
      break;
    case 15: /* SCREEN_DIALOG */
      initDialogMode();
      break;
    case 16: /* SCREEN_SCRIPT_EVENT */
      break;
    case 17: /* SCREEN_CAMERA_MOVE */
      computeMoveToTarget();
      break;
    case 18: /* SCREEN_CHOICE_DIALOG */
      initDialogBox();
      break;
    case 20: /* SCREEN_ATTRIBUTES */
      initAttributeScreen();
      break;
    case 21: /* SCREEN_SOUND_SETTINGS */
      initMusicChoice();
      break;
    case 22: /* SCREEN_SOUND_PROMPT */
      initSoundDialog();
      break;
    case 23: /* SCREEN_DEATH */
      resetDeathTimer();
      break;
    case 25: /* SCREEN_HIGHSCORE */
      initHighScores();
      break;
    case 26: /* SCREEN_NAME_ENTRY */
      initNameEntry();
      break;
    case 27: /* SCREEN_CUTSCENE */
      initStory();
      break;
    case 28: /* SCREEN_ENDING */
      initEndingText();
      break;
    }
  }

  private static void resetDeathTimer() {
    deathTimer = 30;
  }

  // ========== State: Splash / Logo ==========

  private static void loadLogoImages() {
    // A failed load stops the loads after it. The logos left null are skipped by updateLogoScreen.
    try {
      logoImage1 = Geometry.loadImage("logo_1");
      logoImage2 = Geometry.loadImage("logo_2");
      logoImage3 = Geometry.loadImage("logo_3");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void unloadLogoImages() {
    logoImage1 = null;
    logoImage2 = null;
    logoImage3 = null;
    currentImage = null;
  }

  private void updateLogoScreen() {
    frameCounter++;
    // Each logo is shown for 15 frames, about 0.6 s. A logo that fails to load is skipped, and
    // after the last one the save is loaded before the music prompt opens.
    if (frameCounter < 15 && logoImage1 != null) {
      currentImage = logoImage1;
    } else if (frameCounter < 30 && logoImage2 != null) {
      currentImage = logoImage2;
    } else if (frameCounter < 45 && logoImage3 != null) {
      currentImage = logoImage3;
    } else {
      SaveSlotStorage.load("EVIL_HUNTER2_GAME", 1);
      changeScreen(22);
    }
  }

  private void paintLogoScreen(Graphics g) {
    fillScreen(g, 16777215);
    if (currentImage != null) {
      // Anchor 3 centres the logo on (120, 160), the middle of the 240x320 screen.
      g.drawImage(currentImage, 120, 160, 3);
    }
  }

  // ========== State: Main Menu ==========

  private static void initMainMenu() {
    // menuItems, the cursor and the frame are shared with other screens, so this rebuilds all of
    // them each time the main menu opens.
    menuItems = mainMenuItems;
    textLines = null;
    confirmOpen = false;
    menuSelection = 1;
    currentImage = Geometry.loadImage("mainMenu");
    if (showPressStart && blinkImage == null) {
      blinkImage = Geometry.loadImage("zi");
    }
    Geometry.loadImage("blue");
    Geometry.loadImage("green");
    int menuX = 0;
    // One visible row: the main menu shows only the selected item, and the cursor cycles through
    // all seven.
    setMenuRange((byte) 1, (byte) menuItems.length);
    menuWidth = menuItemHeight * 1 + 16;
    menuY = 220;
    menuX = 320 - menuWidth - 16;
    MenuManager.mainFrame = MenuManager.createFrame(10, menuX, menuY, menuWidth, 1,
        MenuManager.frameStyle, 3);
    MenuManager.setContentArea(10, menuX, menuY, menuWidth);
    MenuManager.startTransition((byte) 0, 0, 1000);
  }

  private static void unloadMainMenu() {
    currentImage = null;
    blinkImage = null;
    MenuManager.closeFrames();
  }

  private static void updateMainMenu() {
    // The first key press only dismisses the start prompt. After that, handleMenuInput sees the
    // cursor as it stood before this frame's cursor movement, because it runs first.
    if (showPressStart) {
      if (InputManager.anyKeyPressed()) {
        showPressStart = false;
      }
    } else {
      handleMenuInput(menuCursor);
      updateMenuCursorInput();
    }
  }

  private static void paintMainMenu(Graphics g) {
    fillScreen(g, 0);
    if (currentImage != null) {
      g.drawImage(currentImage, 0, 0, 20);
    }
    g.setColor(16777215);
    // The prompt is drawn while the counter is below 8 and the counter then rises. At 8 the else
    // branch resets it without drawing, so the prompt shows for 8 frames and hides for 1.
    if (showPressStart && blinkCounter < 8) {
      if (blinkImage == null) {
        blinkImage = Geometry.loadImage("zi");
      }
      g.drawImage(blinkImage, 120, 280, 3);
      blinkCounter++;
    } else {
      blinkCounter = 0;
    }
    if (!showPressStart) {
      if (showMessage) {
        Geometry
            .drawPrompt(g, noSaveText, null, null, 8421504, 16777215);
      } else if (confirmOpen) {
        MenuManager.paintFrames(g);
        int textY = 160 - UIResources.defaultFont.getHeight();
        Geometry
            .drawText(g, newGameWarningText, 120, textY, 33, 16777215,
                -1);
        g.setColor(8421504);
        g.drawLine(60, textY, 180, textY);
        paintMenuItems(g,
            new int[] { 0, 120, textY, 60, 60 }, 16777215, -1, 17);
      } else {
        // The single menu row sits 10 pixels above entry 2 of the main frame.
        int textY = MenuManager.frames[MenuManager.mainFrame][2] - 10;
        paintMenuItems(g, new int[] { 0, 120, textY, 60, 200 }, 0, -1, 17);
      }
    }
  }

  public static final boolean moveMenuSelection(int itemCount) {
    // Moves menuSelection one step with wrap-around; for example, up from row 0 of 6 gives row 5.
    // Returns true only when the upward mask was pressed.
    if (InputManager.isKeyPressed(2621445)) {
      menuSelection = menuSelection == 0 ? itemCount - 1
          : --menuSelection;
      return true;
    }
    if (InputManager.isKeyPressed(5242890)) {
      menuSelection = menuSelection == itemCount - 1 ? 0 : ++menuSelection;
      return false;
    }
    return false;
  }

  public static final void handleMenuInput(int selection) {
    // Three modes are checked in order: a message that waits for any key, the new-game confirm,
    // and the plain menu, where mask 20608 acts on the given row.
    if (showMessage) {
      if (InputManager.anyKeyPressed()) {
        showMessage = false;
      }
    } else if (confirmOpen) {
      if (InputManager.isKeyPressed(20608)) {
        // Row 0 of the yes/no pair confirms. It wipes event flags and saved actor states, then
        // loads level 0 directly, without the story screen that a fresh new game shows.
        if (menuCursor == 0) {
          clearActorStates();
          currentLevel = 0;
          setLevelAndLoad(currentLevel);
          gameMode = 0;
        } else {
          // Declining rebuilds the main menu, which also clears confirmOpen.
          MenuManager.closeFrames();
          initMainMenu();
          confirmOpen = false;
        }
      }
    } else if (InputManager.isKeyPressed(20608)) {
      switch (selection) {
      case 0:
        // New game and continue do nothing on a detected emulator while validBuild is true.
        if (isEmulator() && validBuild) {
          System.out.println("不能在模拟器上运行");
          return;
        }
        // 检查是否已有游戏进度
        if (currentLevel != 0) {
          // 显示确认对话框
          confirmOpen = true;
          MenuManager.closeFrames();
          int menuW = 0;
          int menuH = 0;
          int itemCount = 0;
          int btnW = 0;
          menuItems = new String[] {
              "是",
              "否" };
          setMenuRange((byte) 2, (byte) menuItems.length);
          MenuManager.mainFrame = MenuManager.createFrame(10, 80,
              220, 160, 1, MenuManager.frameStyle, 3);
          MenuManager.setContentArea(10, 80, 220, 160);
          MenuManager.startTransition((byte) 0, 0, 1000);
          // The cursor starts on the second item, "否", so an accidental confirm keeps the existing
          // progress.
          menuCursor = 1;
        } else {
          // 直接开始新游戏
          clearActorStates();
          gameMode = 0;
          changeScreen(27);
        }
        break;
      case 1:
        if (isEmulator() && validBuild) {
          System.out.println("不能在模拟器上运行");
        } else if (SaveSlotStorage.load("EVIL_HUNTER2_GAME",
            1)) {
          gameMode = 1;
          setLevelAndLoad(currentLevel);
        } else {
          showMessage = true;
        }
        break;
      case 2:
        changeScreen(9);
        break;
      case 3:
        changeScreen(25);
        break;
      case 4:
        changeScreen(10);
        break;
      case 5:
        changeScreen(21);
        break;
      case 6:
        changeScreen(8);
        break;
      case 101:
        debugLog = "S:";
        try {
          Thread.sleep(100L);
        } catch (Exception ex) {
          debugLog += ex.getMessage();
          ex.printStackTrace();
        }
        break;
      }
    }
  }

  // ========== State: Exit Confirm ==========

  private static void clearInputState() {
    InputManager.clear();
  }

  private static void updateExitConfirm() {
    // Mask 8192 returns to the screen that opened this one. Masks 4096 or 16384 only set
    // exitConfirmed; the exit itself happens in paintExitConfirm and in the next paint.
    if (InputManager.isKeyPressed(8192)) {
      changeScreen(lastScreenState);
    } else if ((InputManager.isKeyPressed(4096))
        || (InputManager.isKeyPressed(16384))) {
      exitConfirmed = true;
    }
  }

  private static void paintExitConfirm(Graphics g) {
    if (exitConfirmed) {
      running = false;
    } else {
      g.setClip(0, 0, 240, 320);
      fillScreen(g, 0);
      fillScreen(g, 0);
      Geometry
          .drawText(g, "确认退出", 120, 160, 33, 0, 16777215);
      Geometry
          .drawText(g, "取消", 222, 302, 40, 0, 16711680);
      Geometry
          .drawText(g, "确定", 8, 302, 36, 0, 65280);
    }
  }

  // ========== State: Loading ==========

  private static void startLoadThread() {
    // Runs the numbered load steps on their own thread until loadStep reaches 100, so the frame
    // thread keeps painting the progress bar meanwhile. An exception ends the thread after
    // printing its stack trace.
    new Thread() {

      public final void run() {
        try {
          while (getLoadStep() < 100) {
            runLoadStep();
          }
          return;
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }.start();
  }

  // ========== State: Camera Move ==========

  private static void computeMoveToTarget() {
    // The pan starts from the screen centre, which is the camera origin plus half of the 240x320
    // screen, in 8.8 fixed point.
    posX = (Camera.x + 120) << 8;
    posY = (Camera.y + 160) << 8;
    int angle = Geometry.angleOf(targetX - posX, targetY -
        posY);
    velocityX = Geometry.polarX(moveSpeed, angle);
    velocityY = Geometry.polarY(moveSpeed, angle);
    if (moveSpeed <= 0) {
      moveSpeed = 1280;
    }
    // The step count is the pixel distance divided by whole pixels per frame. For example, 100 px
    // at speed 1280 (5 px) gives 20 frames. The division truncates, so the pan can stop a few
    // pixels short of the target.
    int pathLenX = Math.abs(posX - targetX) >> 8;
    int pathLenY = Math.abs(posY - targetY) >> 8;
    moveSteps = Geometry.distance(pathLenX, pathLenY) /
        (moveSpeed >> 8);
  }

  private void updateMovement() {
    // When the steps run out, the pan is over and the script screen takes over again.
    if (moveSteps == 0) {
      changeScreen(16);
    } else {
      // Each frame adds the velocity and places the camera at the whole-pixel position. The world
      // then updates with the camera left where it was put.
      moveSteps--;
      posX += velocityX;
      posY += velocityY;
      Camera.moveTo(posX >> 8, posY >> 8);
      updateCameraAndActors();
    }
  }

  private void paintMovement(Graphics g) {
    paintWorld(g);
  }

  // ========== Core Init ==========

  public static final void startNewLevel() {
    // Builds a level's runtime state after the load steps finish. It creates fresh shells and
    // links, marks every record inactive and precomputes its cell mask. The player record is
    // activated first, so it takes slot 0 from the head of the free list; the PlayerActor stays
    // there when the record's class falls to the default branch. restoreLevelState calls this once
    // per level entry.
    resetActorPool();
    initActorLinks();
    for (int i = 0; i < LevelData.actorCount; i++) {
      actorActivatedIndex[i] = -1;
      copyActorBounds(i, Actor.tmpBounds);
      // Record bounds do not change while the level runs, so each record's cell mask is computed
      // only here.
      actorVisibilityMask[i] = computeVisibilityMask(Actor.tmpBounds);
    }
    Camera.locked = false;
    MenuManager.reset();
    activateActor(playerRecord, true);
    player.init();
    Actor.spawnCounter = 0;
    WorldManager.busy = false;
    player.followCamera();
    Camera.update(false);
    WorldManager.waitScriptCount = (short) 0;
    WorldManager.moveScriptCount = (short) 0;
    firstFrame = true;
    MenuManager.shakeTimer = 0;
    MenuManager.flashTimer = 0;
    InputManager.clear();
    map.update(Camera.x, Camera.y, firstFrame);
    // The play timer starts at level entry. Pauses later shift it forward.
    playTimeMillis = System.currentTimeMillis();
    focusedActorIndex = -1;
    specialEffects.reset();
    // Boss links are set up last, because they may activate linked records, which needs the pool,
    // links and masks above.
    initSpecialEffects();
    SaveSlotStorage
        .save("EVIL_HUNTER2_GAME", 1);
    System.gc();
  }

  public static final void restoreLevelState() {
    // Called from updateLoadingScreen once both the bar and the load thread reach 100. Modes 0 and
    // 1 reset the player. Mode 2 keeps the player and places it at the spawn point instead.
    switch (gameMode) {
    case 0:
      startNewLevel();
      player.resetForNewGame();
      changeScreen(4);
      SaveSlotStorage.save(
          "EVIL_HUNTER2_GAME", 1);
      break;
    case 1:
      startNewLevel();
      player.resetForNewGame();
      player.followCamera();
      Camera.update(false);
      changeScreen(4);
      SaveSlotStorage.save(
          "EVIL_HUNTER2_GAME", 1);
      break;
    case 2:
      startNewLevel();
      // Mode 2 places the player at the spawn point from enterLevel, then runs one actor pass so
      // the records in view are active. Only after that is saved state re-applied, since
      // restoreActorState skips actor entries whose actor is not active.
      player.setPosition(transitionX, transitionY);
      player.setFacing(player.facingFor(transitionFacing));
      player.setAction(0, -1, true);
      updateAllActors();
      restoreActorState(currentLevel);
      player.followCamera();
      Camera.update(false);
      if (resumeScript) {
        changeScreen(16);
      } else {
        changeScreen(4);
      }
      SaveSlotStorage.save(
          "EVIL_HUNTER2_GAME", 1);
    }
    // Event flags of type 2 are cleared on every level entry. Other flag types keep their values
    // across levels.
    for (int i = 0; i < WorldManager.eventFlags.length; i++) {
      if (WorldManager.flagTypes[i] == 2) {
        WorldManager.eventFlags[i] = (short) 0;
      }
    }
    InputManager.clear();
    Camera.update(false);
    if (SoundManager.enabled) {
      updateMusicForLevel();
    }
  }

  private static void updateMusicForLevel() {
    // Track by level: 0 and 5 play track 1, 2, 6 and 8 play track 2, 3 and 4 play track 3, and 1
    // and 7 play track 4. Any other level starts no track.
    if (currentLevel == 1 || currentLevel == 7) {
      SoundManager.play(4);
    }
    if (currentLevel == 0 || currentLevel == 5) {
      SoundManager.play(1);
    }
    if (currentLevel == 2 || currentLevel == 6
        || currentLevel == 8) {
      SoundManager.play(2);
    }
    if (currentLevel == 3 || currentLevel == 4) {
      SoundManager.play(3);
    }
  }

  // ========== State: Loading Screen ==========

  private static void initLoadingScreen() {
    // Both counters are reset before the load thread starts, because updateLoadingScreen waits for
    // both to reach 100.
    loadStep = 0;
    loadProgress = 0;
    currentImage = Geometry.loadImage("loading2");
    loadingImage = Geometry.loadImage("loading");
    loadingWidth = currentImage.getWidth();
    loadingHeight = currentImage.getHeight();
    loadingBarOffset = 0;
    currentImage.getHeight();
    startLoadThread();
  }

  private static void unloadLoadingScreen() {
    MenuManager.closeFrames();
    currentImage = null;
    loadingImage = null;
  }

  private static void updateLoadingScreen() {
    // loadProgress counts frames, so the bar takes at least 100 frames (about 4 s at 40 ms) even
    // when loading is quicker. restoreLevelState then runs on the frame thread, only after the
    // load thread has finished its steps.
    loadProgress++;
    if (loadProgress >= 100 && loadStep >= 100) {
      loadProgress = 0;
      restoreLevelState();
    }
  }

  private static void paintLoadingBar(Graphics g) {
    fillScreen(g, 0);
    g.setColor(16776960);
    int imgW = loadingImage.getWidth();
    int imgH = loadingImage.getHeight();
    // The clip is set to the loading image, centred on the screen, and reset to the full screen
    // before the bar is drawn.
    g.setClip((240 - imgW) / 2, (320 - imgH) / 2, loadingImage
        .getWidth(), loadingImage.getHeight());
    if (loadingBarOffset > 240) {
      loadingBarOffset = 0;
    } else {
      loadingBarOffset += 4;
    }
    if (loadingImage != null) {
      g.drawImage(loadingImage, (240 - imgW) / 2, (320 - imgH) / 2,
          0);
    }
    g.setClip(0, 0, 240, 320);
    g.setColor(16777215);
    g.drawRoundRect(50, 295, 140, 12, 2, 2);
    g.setColor(255);
    // The fill is scaled to the 140-pixel bar; for example, progress 50 gives a 70-pixel fill.
    g.fillRect(51, 296, Math.min(loadProgress, 100) * 140 / 100, 11);
  }

  // ========== State: Help Menu ==========

  public static final void initHelpScreen() {
    textLines = null;
    if (textLines == null) {
      // Only the first help string is shown, wrapped at 210 pixels.
      textLines = Geometry.wrapText(helpLines[0], UIResources.defaultFont,
          210);
    }
    int menuX = 0;
    int menuY = 0;
    int menuW = 0;
    int menuH = 0;
    MenuManager.mainFrame = MenuManager.createFrame(10, 16, 220, 288, 1,
        MenuManager.frameStyle, 3);
    MenuManager.setContentArea(10, 16, 220, 288);
    MenuManager.startTransition((byte) 0, 0, 1000);
  }

  public static final void clearHelpScreen() {
    textLines = null;
    textPageIndex = 0;
    MenuManager.closeFrames();
  }

  public static final void updateHelpScreen() {
    if (InputManager.isKeyPressed(8192)) {
      changeScreen(lastScreenState);
    }
    // Masks 8 or 4194304 turn to the next page and masks 4 or 2097152 to the previous one. Turning
    // stops at the first and last pages.
    if (InputManager.isKeyPressed(8)
        || InputManager.isKeyPressed(4194304)) {
      if (textPageIndex < textPageCount - 1) {
        textPageIndex++;
        return;
      }
    } else if (InputManager.isKeyPressed(4)
        || InputManager.isKeyPressed(2097152)) {
      if (textPageIndex > 0) {
        textPageIndex--;
      }
    }
  }

  public static final void paintHelpScreen(Graphics g) {
    g.setClip(0, 0, 240, 320);
    fillScreen(g, 0);
    if (currentImage != null) {
      g.drawImage(currentImage, 0, 0, 20);
    }
    MenuManager.paintFrames(g);
    // The title sits 60 pixels below entry 2 of the main frame, with a rule 20 pixels under it and
    // the page text 40 pixels under it.
    int titleY = MenuManager.frames[MenuManager.mainFrame][2] + 60;
    Geometry
        .drawText(graphics, "帮助", 120, titleY, 17, 16777215, -1);
    g.setColor(8421504);
    g.drawLine(60, titleY + 20, 180, titleY + 20);
    paintTextPage(g, 120, titleY + 40);
    Geometry
        .drawText(g, UIResources.softKeys[1], 225, 305, 40, 8421504,
            16777215);
  }

  private static void paintTextPage(Graphics g, int startX, int startY) {
    // Six lines per page, rounded up; for example, 13 lines give 12 / 6 + 1 = 3 pages.
    textPageCount = (textLines.length - 1) / 6 + 1;
    if (textPageIndex >= textPageCount || textPageIndex < 0) {
      // An index out of range is wrapped around; for example, -1 with 3 pages becomes 2.
      textPageIndex = (textPageIndex + textPageCount) % textPageCount;
    }
    int firstLine = textPageIndex * 6;
    for (int line = 0; line < 6
        && firstLine + line < textLines.length; line++) {
      Geometry.drawText(g, textLines[firstLine + line], startX,
          startY + (UIResources.lineHeight + 3) * line, 33,
          16777215, -1);
    }
    // The "<<" and ">>" marks show only when an earlier or a later page exists.
    if (textPageIndex != 0) {
      Geometry.drawText(g, "<<", 105, 266, 33, 8421504,
          16777215);
    }
    if (textPageIndex != textPageCount - 1) {
      Geometry.drawText(g, ">>", 135, 266, 33, 8421504,
          16777215);
    }
  }

  // ========== State: About Screen ==========

  public static final void initAboutScreen() {
    textLines = null;
    // The first about string is wrapped at 230 pixels, 20 more than the help text uses.
    textLines = Geometry.wrapText(aboutLines[0], UIResources.defaultFont,
        230);
    int menuX = 0;
    int menuY = 0;
    int menuW = 0;
    int menuH = 0;
    MenuManager.mainFrame = MenuManager.createFrame(10, 16, 220, 288, 1,
        MenuManager.frameStyle, 3);
    MenuManager.setContentArea(10, 16, 220, 288);
    MenuManager.startTransition((byte) 0, 0, 1000);
  }

  public static final void clearAboutScreen() {
    textLines = null;
    MenuManager.closeFrames();
  }

  public static final void updateAboutScreen() {
    frameCounter++;
    if (InputManager.isKeyPressed(8192)) {
      changeScreen(lastScreenState);
    }
  }

  public static final void paintAboutScreen(Graphics screen) {
    fillScreen(screen, 0);
    screen.setClip(0, 0, 240, 320);
    if (currentImage != null) {
      screen.drawImage(currentImage, 0, 0, 20);
    }
    MenuManager.paintFrames(screen);
    int titleX = 0;
    int titleY = 0;
    screen.setColor(8421504);
    screen.drawLine(60, 90, 180, 90);
    if (textLines != null) {
      Geometry.drawLines(textLines, 120, 90,
          16777215, -1, 33);
    }
    MenuManager.paintOverlay(screen);
    Geometry.drawText(screen, UIResources.softKeys[1], 230,
        300, 40, 8421504, 16777215);
  }

  // ========== State: Pause Menu ==========

  public static final void onPauseStart() {
    // Opening pause records its start time and stops the music. onResumeTimer later adds the pause
    // length to the play timer.
    pauseStartMillis = System.currentTimeMillis();
    SoundManager.stop();
  }

  public static final void onResumeTimer() {
    playTimeMillis += System.currentTimeMillis() - pauseStartMillis;
  }

  public static final void updatePauseMenu() {
    // menuSelection indexes pauseMenuItems. Nothing here resets it, so the pause menu reopens on
    // the row chosen last.
    moveMenuSelection(pauseMenuItems.length);
    if (InputManager.isKeyPressed(20608)) {
      switch (menuSelection) {
      case 0:
        if (SoundManager.enabled) {
          updateMusicForLevel();
        }
        // If the device hid the app during a dialog, resuming goes to the script screen. The
        // dialog box was closed when the app was hidden.
        if (dialogInterrupted == 1) {
          dialogInterrupted = 0;
          changeScreen(16);
        } else {
          changeScreen(4);
        }
        break;
      case 1:
        changeScreen(9);
        break;
      case 2:
        changeScreen(25);
        break;
      case 3:
        changeScreen(21);
        break;
      case 4:
        // Back to the main menu unloads the level, animations included. currentLevel is kept, so a
        // new game from the menu then asks for confirmation when it is not 0.
        unloadLevel(true);
        changeScreen(2);
        break;
      case 5:
        changeScreen(8);
      }
    }
  }

  public static final void paintPauseMenu(Graphics g) {
    fillScreen(g, 0);
    for (int i = 0; i < pauseMenuItems.length; i++) {
      Geometry.drawText(g, pauseMenuItems[i], 120,
          106 + (UIResources.lineHeight + 5) * i, 17,
          8421504, 16777215);
    }
    // The selected row is drawn a second time, in green, over its grey copy.
    Geometry.drawText(g, pauseMenuItems[menuSelection], 120, 106 +
        (UIResources.lineHeight + 5) * menuSelection, 17, 65280, 16777215);
  }

  // ========== State: Death ==========

  private static void updateDeathScreen() {
    // A key pressed while the message shows ends the countdown at once and unloads the level. If
    // no key is pressed, the countdown runs out and the level stays loaded until the retry load.
    if (deathTimer > 0) {
      deathTimer--;
      if (InputManager.anyKeyPressed()) {
        deathTimer = 0;
        unloadLevel(true);
        return;
      }
    } else {
      if (InputManager.isKeyPressed(4096)) {
        if (specialEffects != null) {
          specialEffects.reset();
        }
        resumeScript = false;
        gameMode = 1;
        // Retry goes straight to the loading screen with gameMode 1 and reloads currentLevel.
        // setLevelAndLoad is not used, so previousLevel keeps its value.
        changeScreen(3);
      }
      if (InputManager.isKeyPressed(8192)) {
        changeScreen(2);
      }
    }
  }

  private static void paintDeathScreen(Graphics g) {
    fillScreen(g, 0);
    if (deathTimer > 0) {
      Geometry
          .drawText(g, "你已经死亡。", 120, 160, 33, 16777215,
              8421504);
    } else {
      Geometry
          .drawPrompt(g, "是否继续游戏?", "是", "否", 16777215,
              8421504);
    }
  }

  // ========== State: Sound Settings ==========

  private static void initMusicChoice() {
    int menuX = 0;
    int menuY = 0;
    int menuW = 0;
    int menuH = 0;
    menuItems = new String[] { "是", "否" };
    setMenuRange((byte) 2, (byte) menuItems.length);
    MenuManager.mainFrame = MenuManager.createFrame(10, 107, 220,
        106, 1, MenuManager.frameStyle, 3);
    MenuManager.setContentArea(10, 107, 220, 106);
    MenuManager.startTransition((byte) 0, 0, 1000);
    // The cursor starts on the current setting: row 0 when sound is on.
    if (SoundManager.enabled) {
      menuCursor = 0;
    } else {
      menuCursor = 1;
    }
  }

  private static void clearMusicChoice() {
    MenuManager.closeFrames();
  }

  private static void updateMusicChoice() {
    updateMenuCursorInput();
    if (InputManager.isKeyPressed(20608)) {
      // Turning sound on starts the track for currentLevel right away. Both answers and mask 8192
      // return to the screen that opened this one.
      if (menuCursor == 0) {
        SoundManager.enabled = true;
        updateMusicForLevel();
      } else {
        SoundManager.enabled = false;
        SoundManager.stop();
      }
      changeScreen(lastScreenState);
    } else if (InputManager.isKeyPressed(8192)) {
      changeScreen(lastScreenState);
    }
  }

  private static void paintMusicChoice(Graphics g) {
    fillScreen(g, 0);
    if (currentImage != null) {
      g.drawImage(currentImage, 0, 0, 20);
    }
    MenuManager.paintFrames(g);
    int textY = 160 - UIResources.defaultFont.getHeight();
    Geometry
        .drawText(g, "是否开启音乐?", 120, textY, 33, 16777215,
            -1);
    g.setColor(8421504);
    g.drawLine(60, textY, 180, textY);
    paintMenuItems(g, new int[] { 0, 120, textY, 60, 60 },
        16777215, -1, 17);
    MenuManager.paintOverlay(g);
  }

  private static void initSoundDialog() {
    int menuW = 0;
    int menuH = 0;
    int menuX = 0;
    int menuY = 0;
    menuItems = new String[] { "是", "否" };
    setMenuRange((byte) 2, (byte) menuItems.length);
    MenuManager.mainFrame = MenuManager.createFrame(10, 120, 220,
        80, 1, MenuManager.frameStyle, 3);
    MenuManager.setContentArea(10, 120, 220, 80);
    MenuManager.startTransition((byte) 0, 0, 1000);
    // The startup sound prompt starts on the second row and always continues to the main menu.
    menuCursor = 1;
  }

  private static void updateSoundDialog() {
    updateMenuCursorInput();
    if (InputManager.isKeyPressed(20608)) {
      if (menuCursor == 0) {
        SoundManager.enabled = true;
      } else {
        SoundManager.enabled = false;
      }
      MenuManager.closeFrames();
      changeScreen(2);
    }
  }

  private static void paintSoundDialog(Graphics g) {
    fillScreen(g, 0);
    MenuManager.paintFrames(g);
    int textY = 160 - UIResources.defaultFont.getHeight();
    Geometry
        .drawText(g, "是否开启音乐?", 120, textY, 33, 16777215,
            -1);
    g.setColor(8421504);
    g.drawLine(60, textY, 180, textY);
    paintMenuItems(g, new int[] { 0, 120, textY, 60, 60 },
        16777215, -1, 17);
    MenuManager.paintOverlay(g);
  }

  // ========== State: Gameplay ==========

  private static void loadAnimationsOfLevel() {
    AnimationLoader.prepare(LevelData.sharedAnimations);
  }

  private static void updateAfterAction() {
    // Whether a sequence was running is read before the update, because the update can end it. A
    // sequence may be skipped only if it was running when the frame began.
    boolean cam = activeAnimIndex >= 0;
    updateCameraAndActors();
    checkAnimationExit(cam);
  }

  private static void updateGameplayKeys() {
    // The switch to pause takes effect for drawing, but the world update below still runs this
    // frame.
    if (InputManager.isKeyPressed(8192)) {
      changeScreen(7);
    }
    updateAfterAction();
  }

  private static void paintGame(Graphics g) {
    paintWorld(g);
  }

  // ========== World Rendering ==========

  public static final void paintWorld(Graphics screen) {
    // Layer order: clear, advance MenuManager, draw map and actors, then the markers, overlay and
    // frames on top.
    fillScreen(screen, 0);
    MenuManager.update();
    paintScene(screen);
    MenuManager.paintMarkers(screen);
    MenuManager.paintOverlay(screen);
    MenuManager.paintFrames(screen);
  }

  private void updateSequenceScreen() {
    // Sequence screen 19 advances actors and the sequence without the camera handling in
    // updateCameraAndActors. stepAnimation returns to the previous screen when the sequence ends.
    updateAllActors();
    stepAnimation();
    map.update(Camera.x, Camera.y, firstFrame);
    firstFrame = false;
  }

  private void paintSequenceScreen(Graphics g) {
    paintWorld(g);
  }

  // ========== State: Choice Dialog ==========

  private static void initDialogBox() {
    // Loads choice number selectedEntryIndex from LevelData. Three option rows are visible when
    // there are three or more options, otherwise two.
    menuTitle = LevelData.choiceTexts[selectedEntryIndex];
    menuSigns = LevelData.choiceSigns[selectedEntryIndex];
    menuItems = LevelData.choiceOptions[selectedEntryIndex];
    textStartIndex = 0;
    textEndIndex = menuTitle.length();
    if (menuItems.length >= 3) {
      setMenuRange((byte) 3, (byte) menuItems.length);
    } else {
      setMenuRange((byte) 2, (byte) menuItems.length);
    }
    int menuX = 0;
    int menuY = 0;
    int menuW = 0;
    int menuH = 0;
    // The main frame holds the question text and the sub frame holds the options. dialogTextBox
    // and optionBox repeat the same rectangles for the painters.
    MenuManager.mainFrame = MenuManager.createFrame(10, 230, 220,
        80, 6, MenuManager.frameStyle, 3);
    dialogTextBox = new int[] { 0, 10, 230, 220, 80 };
    menuX = 50;
    menuY = 128;
    menuW = 140;
    menuH = 64;
    MenuManager.subFrame = MenuManager.createFrame(50, 128, 140,
        64, 6, MenuManager.frameStyle, 3);
    optionBox = new int[] { 0, 50, 128, 140, 64 };
    InputManager.clear();
  }

  private static void clearDialogBoxes() {
    InputManager.clear();
    MenuManager.removeFrame(MenuManager.mainFrame);
    MenuManager.removeFrame(MenuManager.subFrame);
  }

  private static void updateDialogInput() {
    // Actors keep animating, but they neither think nor move while a choice is open. Input waits
    // until MenuManager reports the frames as opened.
    updateActors();
    if (!MenuManager.opened) {
      return;
    }
    if (InputManager.isKeyPressed(524289)
        || InputManager.isKeyHeld(524289)) {
      menuCursor--;
      // Moving up scrolls once the cursor goes above the window. Going past row 0 wraps to the
      // last row, with the window at its end.
      if (menuCursor < menuCount - menuVisibleCount
          && menuScrollOffset > 0) {
        menuScrollOffset--;
      }
      if (menuCursor == -1) {
        menuCursor = menuItems.length - 1;
        menuScrollOffset =
            (byte) (menuCount - menuVisibleCount);
      }
      InputManager.clear();
    } else if (InputManager.isKeyPressed(1048578)
        || InputManager.isKeyHeld(1048578)) {
      menuCursor++;
      if (menuCursor >= menuVisibleCount && menuCursor <= menuCount && menuScrollOffset + menuVisibleCount < menuCount) {
        menuScrollOffset++;
      }
      if (menuCursor == menuItems.length) {
        menuCursor = 0;
        menuScrollOffset = 0;
      }
      InputManager.clear();
    }
    // Mask 4194312 pages the question text. At the end it starts over; otherwise it shows the rest
    // from where painting stopped.
    if (InputManager.isKeyPressed(4194312)) {
      if (textEndIndex == menuTitle.length()) {
        textStartIndex = 0;
        textEndIndex = menuTitle.length();
      } else {
        textStartIndex = textEndIndex;
        textEndIndex = menuTitle.length();
      }
      InputManager.clear();
    }
    if (InputManager.isKeyPressed(20608)) {
      // The chosen row is stored for the script to read, and screen 16 resumes the script.
      LevelData.choiceResults[selectedEntryIndex] = menuCursor;
      changeScreen(16);
      InputManager.clear();
    }
  }

  private static void paintDialog(Graphics screen) {
    paintWorld(screen);
    if (MenuManager.opened) {
      // The question uses up to 4 lines with a cyan outline. The options are drawn below it with
      // the selection highlighted.
      paintRichText(screen, menuTitle, menuSigns, 4, dialogTextBox, 65535);
      paintMenuItemsWithSelection(screen, optionBox, 65535, 11010048);
    }
  }

  private static void paintMenuItemsWithSelection(Graphics g,
      int[] fontSpecs, int normalColor, int selectedColor) {
    // Rows are drawn from the scroll offset for menuVisibleCount rows, one text line apart, 3
    // pixels below the box top.
    int startX = fontSpecs[1];
    int startY = fontSpecs[2] + 3;
    int width = fontSpecs[3];
    int rowOffset = 0;
    int lineHeight = UIResources.lineHeight;
    for (int i = menuScrollOffset; i < menuVisibleCount + menuScrollOffset; i++) {
      if (menuCursor == i) {
        Geometry
            .drawBoxedText(g, menuItems[i], startX, startY + lineHeight * (i - menuScrollOffset),
                width, UIResources.lineHeight, 126, selectedColor);
      } else {
        Geometry
            .drawBoxedText(g, menuItems[i], startX, startY + lineHeight * (i - menuScrollOffset),
                width, UIResources.lineHeight, normalColor, selectedColor);
      }
    }
  }

  // ========== State: NPC Dialog ==========

  private static void paintDialogSequence(Graphics screen) {
    paintWorld(screen);
    // Modes 0 and 3 draw the speech bubble and two lines of text, and mode 1 draws text only. Mode
    // 2 draws only the world while its text advances by itself. A nonzero variant sets the
    // bubble's loopCount to -1 every frame.
    switch (dialogMode) {
    case 0:
      if (dialogVariant == 0) {
        if (MenuManager.opened) {
          paintAndUpdateBubble(screen, speechBubble);
          paintRichTextBox(screen, 2, -1, dialogTextBox, 8421504);
        }
      } else if (MenuManager.opened) {
        speechBubble.loopCount = -1;
        paintAndUpdateBubble(screen, speechBubble);
        paintRichTextBox(screen, 2, -1, dialogTextBox, 8421504);
      }
      break;
    case 1:
      if (MenuManager.opened) {
        paintRichTextBox(screen, 2, -1, dialogTextBox, 8421504);
      }
      break;
    case 2:
      break;
    case 3:
      if (dialogVariant == 0) {
        if (MenuManager.opened) {
          paintAndUpdateBubble(screen, speechBubble);
          paintRichTextBox(screen, 2, -1, dialogTextBox, 8421504);
        }
      } else if (MenuManager.opened) {
        speechBubble.loopCount = -1;
        paintAndUpdateBubble(screen, speechBubble);
        paintRichTextBox(screen, 2, -1, dialogTextBox, 8421504);
      }
    }
  }

  public static final void paintRichTextBox(Graphics screen, int maxLines,
      int highlightLine, int[] box, int outlineColor) {
    // Draws dialogText from textStartIndex up to textEndIndex in the box, 4 pixels inside its left
    // and top edges. Signs attached to a character apply before that character is drawn. A line
    // wraps when the next glyph would pass the box's right edge (x + width). After the call,
    // textEndIndex tells where this page ended.
    int dx = box[1] + 4;
    int dy = box[2] + 4;
    int timestamp = 0;
    // A line index above 0 gets a red bar behind it, one text line high.
    if (highlightLine > 0) {
      screen.setColor(16711680);
      screen.fillRect(dx, dy + highlightLine * UIResources.lineHeight, box[3],
          UIResources.lineHeight);
    }
    screen.setColor(dialogTextColor);
    screen.setFont(UIResources.defaultFont);
    for (int charIndex = textStartIndex; charIndex < textEndIndex; charIndex++) {
      int timestamp1 = 0;
      int signOffset = 0;
      // each sign is a triple: character index, sign type, argument
      for (int signIndex = 0; signIndex < dialogSigns.length / 3; signIndex++) {
        if (charIndex == dialogSigns[signOffset + 0]) {
          // Sign types: 0 forces a line break, 1 sets the speaker's dialog frame to the argument
          // minus 1, 2 switches colour and font to the style given in the argument, and 3 returns
          // to style 0.
          switch (dialogSigns[signOffset + 1]) {
          case 0:
            timestamp1 = 1;
            break;
          case 1:
            if (dialogSpeaker != null) {
              dialogSpeaker.setDialogFrame(dialogSigns[signOffset + 2] - 1);
            }
            break;
          case 2:
            short style = dialogSigns[signOffset + 2];
            screen.setColor(getDialogColor(style));
            screen.setFont(getDialogFont(style));
            break;
          case 3:
            screen.setColor(getDialogColor(0));
            screen.setFont(getDialogFont(0));
            break;
          default:
            System.out
                .println("matchDialogSign():no match the dialog text sign = "
                    + dialogSigns[signIndex + 1]);
          }
          // Only the first sign matching a character applies, because this break leaves the sign
          // loop.
          break;
        }
        signOffset += 3;
      }
      char c = dialogText.charAt(charIndex);
      // For example, with the box at x 10 and width 220, a glyph that would end past x 230 starts
      // a new line at x 14.
      if (timestamp1 != 0
          || dx + screen.getFont().charWidth(c) > box[1] + box[3]) {
        timestamp++;
        dx = box[1] + 4;
        dy += UIResources.lineHeight;
        // Once maxLines is reached, textEndIndex is set to this character. That both marks where
        // the next page begins and ends the loop at its next test.
        if (timestamp >= maxLines) {
          textEndIndex = charIndex;
          continue;
        }
      }
      savedColor = screen.getColor();
      // A non-negative outline colour draws the glyph four times, one pixel left, right, up and
      // down, before the glyph itself.
      if (outlineColor >= 0) {
        screen.setColor(outlineColor);
        screen.drawChar(c, dx + 1, dy, 20);
        screen.drawChar(c, dx - 1, dy, 20);
        screen.drawChar(c, dx, dy + 1, 20);
        screen.drawChar(c, dx, dy - 1, 20);
      }
      screen.setColor(savedColor);
      screen.drawChar(c, dx, dy, 20);
      dx += screen.getFont().charWidth(c);
      // Drawing the last character marks the text complete. updateDialogSequence checks this
      // before it closes the dialog.
      if (charIndex == dialogText.length() - 1) {
        textEndIndex = dialogText.length();
      }
    }
    savedColor = screen.getColor();
  }

  public static final Font getDialogFont(int styleIndex) {
    // Entry 1 of the style picks the font: 0 default, 1 small, 2 large. Any other value also gives
    // the default font.
    switch (LevelData.textStyles[styleIndex][1]) {
    case 0:
      return UIResources.defaultFont;
    case 1:
      return UIResources.smallFont;
    case 2:
      return UIResources.largeFont;
    default:
      return UIResources.defaultFont;
    }
  }

  public static final int getDialogColor(int styleIndex) {
    // Entry 0 of the style picks the colour. 0 means white; other values index UIResources.colors.
    short colorIndex = LevelData.textStyles[styleIndex][0];
    switch (colorIndex) {
    case 0:
      return 16777215;
    default:
      return UIResources.colors[colorIndex];
    }
  }

  private static void updateDialogSequence() {
    // Actors keep animating while the dialog waits. Nothing advances until the frame has opened.
    updateActors();
    if (!MenuManager.opened) {
      return;
    }
    switch (dialogMode) {
    case 2:
      // auto-advance the text when no key is pressed for a while
      if (InputManager.isKeyPressed(20608)) {
        switchTimer = 0;
      } else {
        switchTimer++;
        if (switchTimer > 18) {
          switchTimer = 0;
          // 0x5080 is 20608, the mask tested just below. So with no key pressed, the text advances
          // every 19 frames, about 0.76 s.
          InputManager.keyState |= 0x5080;
        }
      }
      break;
    default:
      break;
    }
    if (InputManager.isKeyPressed(20608)) {
      // If the whole text has been shown, the dialog closes and the script resumes; otherwise the
      // next page starts where painting stopped, in the colour it ended with.
      if (textEndIndex == dialogText.length()) {
        MenuManager.closeFrame(MenuManager.mainFrame);
        changeScreen(16);
      } else {
        textStartIndex = textEndIndex;
        textEndIndex = dialogText.length();
        dialogTextColor = savedColor;
      }
      InputManager.clear();
    }
  }

  public static final void createSpeechBubble(int creatureIndex) {
    // -1 means no bubble. The bubble sits at x 30, or at x 200 for variant 1. An existing bubble
    // is kept; clearDialogState releases it.
    if (creatureIndex == -1) {
      return;
    }
    short animIndex = LevelData.bubbleAnimation;
    int bubbleX = 30;
    if (dialogVariant == 1) {
      bubbleX = 200;
    }
    if (speechBubble == null) {
      speechBubble = new Animation(
          LevelData.animations[animIndex], bubbleX, 242,
          creatureIndex);
    }
  }

  private static void initDialogMode() {
    // The text, signs and speaker are looked up by the indexes the script set before opening this
    // screen.
    dialogSpeaker = WorldManager.findNpc(npcId);
    dialogText = WorldManager.dialogTexts[dialogTextIndex];
    dialogSigns = WorldManager.dialogSigns[dialogTextIndex];
    createSpeechBubble(dialogBoxId);
    textStartIndex = 0;
    textEndIndex = dialogText.length();
    dialogTextColor = 16777215;
    // Modes 0, 2 and 3 use a box across the bottom of the screen. Mode 1 uses a smaller box near
    // the middle.
    switch (dialogMode) {
    case 0:
    case 2:
    case 3:
      int menuX = 0;
      int menuY = 0;
      int menuW = 0;
      int menuH = 0;
      MenuManager.mainFrame = MenuManager.createFrame(10, 242, 220,
          64, 6, MenuManager.frameStyle, 3);
      dialogTextBox = new int[] { 0, 10, 242, 220, 64 };
      break;
    case 1:
      menuX = 0;
      menuY = 0;
      menuW = 0;
      menuH = 0;
      MenuManager.mainFrame = MenuManager.createFrame(20, 134, 200, 53,
          6, MenuManager.frameStyle, 3);
      dialogTextBox = new int[] { 0, 20, 134, 200, 53 };
    }
  }

  private static void clearDialogState() {
    if (dialogSpeaker != null) {
      dialogSpeaker = null;
    }
    dialogText = null;
    dialogSigns = null;
    dialogTextBox = null;
    if (speechBubble != null) {
      speechBubble.release();
      speechBubble = null;
    }
  }

  // ========== Shared Gameplay Helpers ==========

  public static final void updateActors() {
    // Only animates the active actors; nothing here thinks or moves them. The next slot is saved
    // before each update.
    for (int slot = firstActiveActorIndex; slot >= 0; slot = nextActorTemp) {
      nextActorTemp = actorNextIndex[slot];
      actors[slot].updateAnimation();
    }
  }

  public static final boolean updateAndPaintBubble(Graphics g, Animation anim) {
    if (anim == null) {
      return false;
    }
    // Updates before painting. Returns true when the animation has flag 4 set after the update.
    anim.update();
    anim.paint(g, null);
    if (anim.hasFlag(4)) {
      return true;
    }
    return false;
  }

  public static final void paintAndUpdateBubble(Graphics g, Animation anim) {
    if (anim == null) {
      return;
    }
    // Paints the current frame first and then advances it, the reverse order of
    // updateAndPaintBubble.
    anim.paint(g);
    anim.update();
  }

  private static void paintRichText(Graphics screen, String string,
      short[] signs, int maxLines, int[] box, int outlineColor) {
    // Same layout rules as paintRichTextBox, but for any string and sign table. It has no 4-pixel
    // left inset and no highlight bar, and it ignores sign type 1, so no speaker frame is set.
    int dx = box[1];
    int dy = box[2] + 3;
    int timestamp = 0;
    screen.setColor(dialogTextColor);
    screen.setFont(UIResources.defaultFont);
    for (int charIndex = textStartIndex; charIndex < textEndIndex; charIndex++) {
      int timestamp1 = 0;
      int signOffset = 0;
      for (int signIndex = 0; signIndex < signs.length / 3; signIndex++) {
        if (charIndex == signs[signOffset + 0]) {
          switch (signs[signOffset + 1]) {
          case 0:
            timestamp1 = 1;
            break;
          case 1:
            break;
          case 2:
            short style = signs[signOffset + 2];
            screen.setColor(getDialogColor(style));
            screen.setFont(getDialogFont(style));
            break;
          case 3:
            screen.setColor(getDialogColor(0));
            screen.setFont(getDialogFont(0));
            break;
          default:
            System.out
                .println("matchDialogSign():no match the dialog text sign = "
                    + signs[signIndex + 1]);
          }
          break;
        }
        signOffset += 3;
      }
      char c = string.charAt(charIndex);
      if (timestamp1 != 0
          || dx + screen.getFont().charWidth(c) > box[1] + box[3]) {
        timestamp++;
        dx = box[1];
        dy += UIResources.lineHeight;
        if (timestamp >= maxLines) {
          textEndIndex = charIndex;
          continue;
        }
      }
      savedColor = screen.getColor();
      if (outlineColor >= 0) {
        screen.setColor(outlineColor);
        screen.drawChar(c, dx + 1, dy, 20);
        screen.drawChar(c, dx - 1, dy, 20);
        screen.drawChar(c, dx, dy + 1, 20);
        screen.drawChar(c, dx, dy - 1, 20);
      }
      screen.setColor(savedColor);
      screen.drawChar(c, dx, dy, 20);
      dx += screen.getFont().charWidth(c);
      if (charIndex == string.length() - 1) {
        textEndIndex = string.length();
      }
    }
  }

  private static void paintMenuItems(Graphics g, int[] fontSpecs,
      int normalColor, int selectedColor, int anchor) {
    // Rows are spaced by menuItemHeight. The arrow image is centred at x 120, 3 pixels above the
    // selected row.
    int startX = fontSpecs[1];
    int startY = fontSpecs[2] + 3;
    int textX = 0;
    int textY = 0;
    int rowOffset = 0;
    for (int i = menuScrollOffset; i < menuVisibleCount + menuScrollOffset; i++) {
      if (menuCursor == i) {
        menuItems[i].length();
        int arrowOffset = 0;
        g.drawImage(arrowImages[0], 120, startY + menuItemHeight *
            (i - menuScrollOffset) - 3, 17);
      }
      if (i == 101) {
        Geometry
            .drawText(g, menuItems[i], startX, startY + menuItemHeight * (i -
                menuScrollOffset), anchor, 16711680, selectedColor);
      } else {
        Geometry
            .drawText(g, menuItems[i], startX, startY + menuItemHeight * (i -
                menuScrollOffset), anchor, normalColor, selectedColor);
      }
    }
  }

  private static void setMenuRange(byte visibleCount, byte count) {
    // Resets the cursor and scroll to the top. Callers that want another default row set
    // menuCursor afterwards.
    menuVisibleCount = visibleCount;
    menuCount = count;
    menuCursor = 0;
    menuScrollOffset = 0;
  }

  public static final void updateMenuCursorInput() {
    // For example, with 5 items and 3 visible: up from row 0 wraps to row 4 with scroll offset 2.
    // Down from row 2 reaches row 3, which is at or past the window size and leaves 0 + 3 < 5, so
    // the scroll offset becomes 1.
    if (InputManager.isKeyPressed(524289)
        || InputManager.isKeyHeld(524289)
        || InputManager.isKeyPressed(2097156)
        || InputManager.isKeyHeld(2097156)) {
      menuCursor--;
      if (menuCursor < menuCount - menuVisibleCount && menuScrollOffset > 0) {
        menuScrollOffset--;
      }
      if (menuCursor == -1) {
        menuCursor = menuItems.length - 1;
        menuScrollOffset =
            (byte) (menuCount - menuVisibleCount);
      }
      InputManager.clear();
    } else if (InputManager.isKeyPressed(1048578)
        || InputManager.isKeyHeld(1048578)
        || InputManager.isKeyPressed(4194312)
        || InputManager.isKeyHeld(4194312)) {
      menuCursor++;
      if (menuCursor >= menuVisibleCount && menuCursor <= menuCount && menuScrollOffset + menuVisibleCount < menuCount) {
        menuScrollOffset++;
      }
      if (menuCursor == menuItems.length) {
        menuCursor = 0;
        menuScrollOffset = 0;
      }
      InputManager.clear();
    }
  }

  // ========== State: Script Event ==========

  private static void clearScriptEvent() {
    // Leaving the script screen marks the script as no longer busy and clears held input.
    WorldManager.busy = false;
    InputManager.clear();
  }

  private static void updateScriptEvent() {
    // Scripts do not advance while the bonus tally is showing.
    if (!bonusActive) {
      WorldManager.update();
    }
    if ((specialEffects != null) && bonusActive && InputManager.anyKeyPressed()) {
      // The first key completes the count. The next key adds 10 points per enemy to stats[38] and
      // closes the tally.
      if (killCount < bonusPoints) {
        killCount = bonusPoints;
      } else {
        bonusActive = false;
        player.stats[38] += bonusPoints * 10;
        killCount = 0;
      }
    }
  }

  private static void paintScriptEvent(Graphics screen) {
    paintWorld(screen);
    if (specialEffects != null && bonusActive) {
      String string = "消灭敌人: ";
      string = string + killCount;
      string = string + " X 10 |";
      string = string + "本关获得积分 : ";
      string = string + killCount * 10;
      // The count rises after it is drawn, so the tally shows 0 first and stops at bonusPoints.
      // For example, with 5 enemies the score line ends at 50.
      killCount++;
      if (killCount > bonusPoints) {
        killCount = bonusPoints;
      }
      MenuManager
          .fillPanel(screen, 0, 100, 240, 50, -1, 0);
      textLines = Geometry.wrapText(string, UIResources.defaultFont, 210);
      Geometry.drawLines(textLines, 10, 100, 65310,
          0, 20);
    }
  }

  // ========== Main Loop ==========

  public final void paint(Graphics screen) {
    // While paused, only the prompt is drawn. Mask 128 leaves the pause and restarts the track
    // saved in hideNotify.
    if (pausedFlag) {
      Geometry
          .drawPrompt(screen, "暂停状态，按5键返回游戏", null, null, 16777215,
              0);
      if (InputManager.isKeyPressed(128)) {
        pausedFlag = false;
        if (SoundManager.enabled) {
          SoundManager.play(savedTrack);
        }
      }
      return;
    }
    if (exitConfirmed) {
      exitApp();
      return;
    }
    screen.setClip(0, 0, 240, 320);
    graphics = screen;
    // The Graphics and DirectGraphics of this frame are kept in static fields for other code to
    // draw with.
    directGraphics = DirectUtils.getDirectGraphics(graphics);
    MenuManager.frameTime = MenuManager.currentTime();
    // Each state updates first and paints only if the update left it in the same state. A screen
    // that was just entered paints from the next frame on, after its init.
    switch (screenState) {
    case 0: // SCREEN_SPLASH
      updateLogoScreen();
      if (screenState == 0) {
        paintLogoScreen(screen);
      }
      break;
    case 2: // SCREEN_MAIN_MENU
      updateMainMenu();
      if (screenState == 2) {
        paintMainMenu(screen);
      }
      break;
    case 3: // SCREEN_LOADING_LEVEL
      updateLoadingScreen();
      if (screenState == 3) {
        paintLoadingBar(screen);
      }
      break;
    case 4: // SCREEN_GAMEPLAY
      updateGameplayKeys();
      if (screenState == 4) {
        paintGame(screen);
      }
      break;
    case 7: // SCREEN_PAUSE_MENU
      updatePauseMenu();
      if (screenState == 7) {
        paintPauseMenu(screen);
      }
      break;
    case 8: // SCREEN_EXIT_CONFIRM
      updateExitConfirm();
      if (screenState == 8) {
        paintExitConfirm(screen);
      }
      break;
    case 9: // SCREEN_HELP
      updateHelpScreen();
      if (screenState == 9) {
        paintHelpScreen(screen);
      }
      break;
    case 10: // SCREEN_ABOUT
      updateAboutScreen();
      if (screenState == 10) {
        paintAboutScreen(screen);
      }
      break;
    case 15: // SCREEN_DIALOG
      updateDialogSequence();
      if (screenState == 15) {
        paintDialogSequence(screen);
      }
      break;
    case 16: // SCREEN_SCRIPT_EVENT
      updateScriptEvent();
      if (screenState == 16) {
        paintScriptEvent(screen);
      }
      break;
    case 17: // SCREEN_CAMERA_MOVE
      updateMovement();
      if (screenState == 17) {
        paintMovement(screen);
      }
      break;
    case 18: // SCREEN_CHOICE_DIALOG
      updateDialogInput();
      if (screenState == 18) {
        paintDialog(screen);
      }
      break;
    case 19: // SCREEN_SEQUENCE
      updateSequenceScreen();
      if (screenState == 19) {
        paintSequenceScreen(screen);
      }
      break;
    case 20: // SCREEN_ATTRIBUTES
      updateAttributeScreen();
      if (screenState == 20) {
        paintAttributeScreen(screen);
      }
      break;
    case 21: // SCREEN_SOUND_SETTINGS
      updateMusicChoice();
      if (screenState == 21) {
        paintMusicChoice(screen);
      }
      break;
    case 22: // SCREEN_SOUND_PROMPT
      updateSoundDialog();
      if (screenState == 22) {
        paintSoundDialog(screen);
      }
      break;
    case 23: // SCREEN_DEATH
      updateDeathScreen();
      if (screenState == 23) {
        paintDeathScreen(screen);
      }
      break;
    case 25: // SCREEN_HIGHSCORE
      updateHighScores();
      if (screenState == 25) {
        paintHighScores(screen);
      }
      break;
    case 26: // SCREEN_NAME_ENTRY
      updateNameEntry();
      if (screenState == 26) {
        paintNameEntry(screen);
      }
      break;
    case 27: // SCREEN_CUTSCENE
      updateStoryPages();
      if (screenState == 27) {
        paintStory(screen);
      }
      break;
    case 28: // SCREEN_ENDING
      updateEndingScroll();
      if (screenState == 28) {
        paintEndingText(screen);
      }
      break;
    }
  }

  public final void keyPressed(int keyCode) {
    if (inputLocked) {
      return;
    }
    // The device key code is turned into a bit mask and OR-ed into the shared key state.
    int mask = InputManager.toKeyMask(keyCode);
    pressKey(mask);
  }

  public static final void pressKey(int key) {
    InputManager.keyState |= key;
    if (Logger.traceKeys) {
      System.out.print("press -----> ");
    }
    InputManager.onKeysChanged(InputManager.keyState);
  }

  public final void keyReleased(int keyCode) {
    if (inputLocked) {
      return;
    }
    int mask = InputManager.toKeyMask(keyCode);
    releaseKey(mask);
  }

  public static final void releaseKey(int key) {
    // Clears the released key's bits, so other keys that are still held keep theirs.
    InputManager.keyState &= ~key;
    if (Logger.traceKeys) {
      System.out.print("release <----- ");
    }
    InputManager.onKeysChanged(InputManager.keyState);
  }

  public final void run() {
    while (running) {
      // Each frame aims at 40 ms, about 25 frames per second, and waits by yielding. A frame that
      // takes longer starts the next one at once.
      long targetTime = System.currentTimeMillis() + 40L;
      InputManager.poll();
      repaint();
      serviceRepaints();
      while (targetTime > System.currentTimeMillis()) {
        Thread.yield();
      }
    }
    if (!running) {
      exitApp();
    }
  }

  public static final void exitApp() {
    CMIDlet.instance.destroyApp(true);
  }

  private static void fillScreen(Graphics g, int color) {
    // The clip is reset to the whole 240x320 screen, so any clip set before this call is lost.
    g.setColor(color);
    g.setClip(0, 0, 240, 320);
    g.fillRect(0, 0, 240, 320);
  }

  private static int advanceLoadStep() {
    // Each call does the work tied to the current step and then counts up. Only steps 1, 15, 25,
    // 59 and 80 do work; the other calls just advance the count, which gives the loader a pace of
    // 100 steps. At step 1 the old level data goes but its animations stay, and then only the ids
    // the loader reports as releasable for previousLevel are freed.
    if (loadStep == 1) {
      if (loadStep == 1) {
        unloadLevel(false);
        if (previousLevel != -1) {
          pendingAnimationIds =
              AnimationLoader.getReleasableIds(previousLevel);
          AnimationLoader.release(pendingAnimationIds,
              LevelData.animations, LevelData.sharedAnimations);
        }
      }
    } else if (loadStep == 15) {
      MapLoader mapLoader = MapLoader.getInstance();
      // Step 15 builds the tile map. Step 25 collects the animation ids that step 59 loads.
      mapLoader.load(currentLevel, "/bin/map.bin");
      map = new TileMap(mapLoader);
    } else if (loadStep == 25) {
      animationIds =
          AnimationLoader.getAnimationIds(currentLevel);
    } else if (loadStep == 59) {
      AnimationLoader.load("/bin/animation.bin",
          animationIds, LevelData.animations, LevelData.sharedAnimations);
      AnimationLoader.prepare(LevelData.sharedAnimations);
      loadStep = 59;
    } else if (loadStep == 80) {
      // Step 80 loads the level's event data, level data and tile tables.
      WorldManager.loadLevel(currentLevel);
      levelData.loadLevel(currentLevel);
      TileMap.resetForLevel(currentLevel);
    }
    loadStep++;
    return loadStep;
  }

  public static final void unloadLevel(boolean animations) {
    // Drops all per-level data so it can be garbage collected. Animations are released only when
    // the flag is true.
    LevelData.actorData = null;
    LevelData.actorOffsets = null;
    actorActivatedIndex = null;
    actorVisibilityMask = null;
    if (map != null) {
      map.tiles.release(animations);
    }
    releaseAnimations(animations);
    LevelData.sequenceLengths = null;
    LevelData.sequenceActorCounts = null;
    LevelData.sequenceActors = null;
    LevelData.sequenceData = null;
    // No sequence is left playing after an unload.
    activeAnimIndex = -1;
    animationFrame = -1;
    activeAnimSlot = -1;
    WorldManager.eventData = null;
    WorldManager.eventTriggers = null;
    WorldManager.dialogTexts = null;
    EffectManager.clear();
    EffectManager.effects = null;
    bonusPoints = 0;
    bonusActive = false;
    System.gc();
  }

  public static final void releaseAnimations(boolean animations) {
    // Releases and nulls every level and shared animation and drops the map loader cache. Nothing
    // happens when the flag is false.
    if (animations) {
      for (int i = 0; i < LevelData.animationCount; i++) {
        if (LevelData.animations[i] != null) {
          LevelData.animations[i].release();
          LevelData.animations[i] = null;
          System.out.println("DEBUG >>\u3000realse animation[" + i +
              "].");
        }
      }
      for (int i = 0; i < LevelData.sharedAnimations.length; i++) {
        if (LevelData.sharedAnimations[i] != null) {
          LevelData.sharedAnimations[i].release();
          LevelData.sharedAnimations[i] = null;
        }
      }
      MapLoader.cache = null;
    }
  }

  public static final short getActorType(int idx) {
    // A negative index gives -1. Otherwise the type is the first short of the record.
    if (idx < 0) {
      return -1;
    }
    return LevelData.actorData[0 + LevelData.actorOffsets[idx]];
  }

  public static final void setActorClassFromIndex(int actTypeId) {
    // Prepares the class of a record's type for the next activateActor(-1, true) spawn.
    pendingClassId = LevelData.classIds[getActorType(actTypeId)];
  }

  // ========== Actor Management ==========

  public static final Actor activateActor(int idx, boolean spawn) {
    // Takes the head of the free list for record idx, or for a spawn when idx is negative. If the
    // actor accepts activation, the slot moves to the head of the active list, so the newest actor
    // is updated first. If it refuses, the slot stays free and null is returned.
    Logger.check(firstFreeActorIndex >= 0,
        "No available actor shells!");
    Logger.check(idx < 0 || actorActivatedIndex[idx] < 0,
        "actor #" + idx +
        " has been already activated.");
    short motherActor = (short) firstFreeActorIndex;
    createActorInstance(idx, motherActor, spawn);
    if (motherActor < 0) {
      return null;
    }
    // The record-to-slot link is set only after the actor accepts activation.
    if (actors[motherActor].activate(motherActor, idx,
        spawn)) {
      if (idx >= 0) {
        actorActivatedIndex[idx] = motherActor;
      }
      firstFreeActorIndex = actorNextIndex[motherActor];
      if (firstFreeActorIndex >= 0) {
        actorPrevIndex[firstFreeActorIndex] = -1;
      }
      actorNextIndex[motherActor] = firstActiveActorIndex;
      if (firstActiveActorIndex >= 0) {
        actorPrevIndex[firstActiveActorIndex] = motherActor;
      }
      firstActiveActorIndex = motherActor;
      Logger.countActivation();
      return actors[motherActor];
    }
    return null;
  }

  public static final void createActorInstance(int idx,
      int motherActor, boolean flag) {
    // A spawn without a record needs the flag, and a record with bit 2 set in field 2 is only
    // created when the flag is set. In both cases the existing shell is left as it is.
    if (idx < 0 && !flag) {
      return;
    }
    int classId;
    if (idx >= 0) {
      short actorState = LevelData.actorData[2 + LevelData.actorOffsets[idx]];
      if ((actorState & 2) != 0 && !flag) {
        return;
      }
      short typeId = LevelData.actorData[0 + LevelData.actorOffsets[idx]];
      // The record's type id selects the class through LevelData.classIds.
      classId = LevelData.classIds[typeId];
    } else {
      classId = pendingClassId;
    }
    if (classId < 0) {
      Logger.log("ClassID \u4e0d\u5b58\u5728 ");
      return;
    }
    switch (classId) {
    case 2:
      actors[motherActor] = new SceneRenderer();
      break;
    case 3:
      actors[motherActor] = new BattleField();
      break;
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 68:
      actors[motherActor] = new TrapActor();
      break;
    case 27:
    case 28:
    case 52:
    case 53:
    case 54:
    case 55:
    case 201:
    case 301:
      actors[motherActor] = new ObjectActor();
      break;
    default:
      // Other classes get a plain Actor, except that the slot holding the player keeps its
      // PlayerActor.
      if (actors[motherActor] != player) {
        actors[motherActor] = new Actor();
      }
    }
    actors[motherActor].actorSlot = -1;
    // A pending spawn class is used once only.
    if (pendingClassId >= 0) {
      pendingClassId = -1;
    }
  }

  public static final Actor deactivateActor(int idx) {
    // idx is a slot here, not a record index. If the actor refuses to deactivate, nothing changes
    // and null is returned.
    int actorIdx = actors[idx].actorIndex;
    Logger.check(actorIdx < 0 || actorActivatedIndex[actorIdx] >= 0,
        "actor " + actorIdx +
        " has not been activated yet.");
    if (actors[idx].deactivate()) {
      if (actorIdx >= 0) {
        actorActivatedIndex[actorIdx] = -1;
      }
      // The slot is unlinked from the active list, moving the head when it was first, then pushed
      // onto the free list.
      if (actorPrevIndex[idx] >= 0) {
        actorNextIndex[actorPrevIndex[idx]] = actorNextIndex[idx];
      } else {
        firstActiveActorIndex = actorNextIndex[idx];
      }
      if (actorNextIndex[idx] >= 0) {
        actorPrevIndex[actorNextIndex[idx]] = actorPrevIndex[idx];
      }
      actorPrevIndex[idx] = -1;
      actorNextIndex[idx] = firstFreeActorIndex;
      if (firstFreeActorIndex >= 0) {
        actorPrevIndex[firstFreeActorIndex] = (short) idx;
      }
      firstFreeActorIndex = (short) idx;
      Logger.activeActorCount--;
      if (Logger.enabled) {
        Logger.log(" -- _active_actors_count " +
            Logger.activeActorCount);
      }
      return actors[idx];
    }
    return null;
  }

  public static final Actor getActivatedActor(int idx) {
    // Activates and initialises the record when needed. This relies on activateActor finding a
    // free shell.
    if (actorActivatedIndex[idx] < 0) {
      Actor actor = activateActor(idx, true);
      actor.init();
    }
    return actors[actorActivatedIndex[idx]];
  }

  // ========== Rendering Pipeline ==========

  public static final void paintScene(Graphics g) {
    // When MenuManager covers the map, only actors and the HUD are drawn. In levels 3 and 4 the
    // boss effects go under the actors; elsewhere they go over them.
    if (MenuManager.isCoveringMap()) {
      paintSortedActors(g);
      paintHud(g);
    } else {
      map.paint(g, Camera.x, Camera.y);
      if (currentLevel == 3 || currentLevel == 4) {
        if (focusedActorIndex != -1) {
          specialEffects.paint(g);
        }
      }
      paintSortedActors(g);
      if (currentLevel != 3 && currentLevel != 4) {
        if (focusedActorIndex != -1) {
          specialEffects.paint(g);
        }
      }
      if (!bonusActive) {
        particles.paintBack(g);
        particles.paintFront(g);
        MenuManager.paintMarkers(g);
      }
      paintHud(g);
    }
  }

  public static final void paintSortedActors(Graphics g) {
    int sorted = -1;
    // insertion sort of the visible actors by depth
    for (int slot = firstActiveActorIndex; slot >= 0; slot = actorNextIndex[slot]) {
      int z_pos = actors[slot].depth;
      // Only actors with a depth of 0 or more that pass the trigger check are sorted. The walk
      // stops before the first node that is not shallower, so equal depths come out in reverse of
      // list order. Higher depths are painted later and so appear on top.
      if (z_pos >= 0 && actors[slot].checkTrigger(-2147483640)) {
        int insertAfter = -1;
        int iterNode = sorted;
        while (iterNode >= 0
            && actors[iterNode].depth < z_pos) {
          insertAfter = iterNode;
          iterNode = sortedActorNext[iterNode];
        }
        if (insertAfter < 0) {
          sorted = slot;
        } else {
          sortedActorNext[insertAfter] = slot;
        }
        sortedActorNext[slot] = iterNode;
      }
    }
    nextActorTemp = sorted;
    while (nextActorTemp >= 0) {
      // Classes 52 and 201 are sorted but never painted.
      short classId = LevelData.classIds[actors[nextActorTemp].typeIndex];
      if (classId != 52 && classId != 201) {
        actors[nextActorTemp].paint(g);
      }
      nextActorTemp = sortedActorNext[nextActorTemp];
    }
  }

  // ========== Frame Update ==========

  public static final void updateCameraAndActors() {
    // When no sequence is playing, screen 17 updates the camera with false, because updateMovement
    // has already placed it with moveTo.
    updateAllActors();
    EffectManager.update();
    if (activeAnimIndex >= 0) {
      stepAnimation();
    } else if (screenState == 17) {
      Camera.update(false);
    } else {
      Camera.update(true);
    }
    map.update(Camera.x, Camera.y, firstFrame);
    firstFrame = false;
  }

  // ========== Actor Pool Management ==========

  private static void resetActorPool() {
    // Every level gets fresh shells. The player object alone is kept across levels, with its
    // animation dropped.
    for (int i = 0; i < actors.length; i++) {
      actors[i] = new Actor();
      if (actors[i].animation != null) {
        actors[i].animation.release();
        actors[i].animation = null;
      }
    }
    if (player == null) {
      player = new PlayerActor();
    }
    player.animation = null;
    actors[0] = player;
  }

  private static void initActorLinks() {
    if (Logger.enabled) {
      Logger.activeActorCount = 0;
    }
    // All 160 slots start on the free list in order, so activations take slots 0, 1, 2 and so on.
    for (int i = 0; i < 160; i++) {
      actorNextIndex[i] = (short) (i + 1);
      actorPrevIndex[i] = (short) (i - 1);
      actors[i].actorSlot = -1;
    }
    actorPrevIndex[0] = -1;
    actorNextIndex[159] = -1;
    firstActiveActorIndex = -1;
    firstFreeActorIndex = 0;
  }

  // ========== Visibility Management ==========

  private static void updateAllActors() {
    // First pass, over records from last to first: activate the ones in view and deactivate the
    // rest. The second pass below runs the active actors.
    long cameraMask =
        computeVisibilityMask(Camera.bounds);
    for (int i = LevelData.actorCount - 1; i >= 0; i--) {
      short actorState = LevelData.actorData[2 +
          LevelData.actorOffsets[i]];
      // Records with bit 4 set stay active wherever the camera is.
      boolean dead = (actorState & 4) == 4;
      // The cell masks give a quick overlap test, and the rectangle test confirms it.
      boolean visibleInMask = (actorVisibilityMask[i] & cameraMask) != 0L;
      boolean intersects =
          Geometry
              .intersects(Camera.bounds, copyActorBounds(i, Actor.tmpBounds));
      boolean shouldActivate =
          (dead ? true : visibleInMask && intersects) ? true
              : false;
      boolean shouldDeactivate =
          shouldActivate ? false : true;
      int actorShell = actorActivatedIndex[i];
      short typeId = LevelData.actorData[0 +
          LevelData.actorOffsets[i]];
      int classId = LevelData.classIds[typeId];
      // Records of classes 52 and 201 are never activated or deactivated by this pass.
      if (classId != 52 && classId != 201) {
        if (shouldActivate) {
          if (actorShell < 0) {
            Actor actor = activateActor(i, false);
            if (actor != null) {
              try {
                actor.init();
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          }
        } else if (shouldDeactivate) {
          if (actorShell >= 0) {
            Actor actor = deactivateActor(actorShell);
            if (actor != null) {
              actor.onDeactivated();
            }
          }
          // When a record leaves the view with both bits 0x40 and 0x02 set, bit 0x02 is cleared
          // from its data.
          if ((actorState & 0x42) == 66) {
            Actor.setActorData(i, (short) 2, actorState & ~0x2);
          }
        }
      }
    }
    boolean playerBusy = false;
    // Actors that take part in a playing sequence only follow their sequence steps.
    playerBusy = animationFrame >= 0 && activeAnimIndex >= 0;
    for (int slot = firstActiveActorIndex;
        slot >= 0; slot = nextActorTemp) {
      nextActorTemp = actorNextIndex[slot];
      Actor actor = actors[slot];
      if (LevelData.classIds[actor.typeIndex] != 52
          && LevelData.classIds[actor.typeIndex] != 201) {
        // Priority per actor: sequence playback, then move scripts, then wait scripts, then normal
        // think and move.
        if (playerBusy && actor.sequenceSlot >= 0) {
          actor.updateAnimation();
          actor.playSequence();
        } else if (WorldManager.moveScriptCount > 0
            && actor.inMoveScript && screenState != 19) {
          actor.updateAnimation();
          actor.runMoveScript();
          // When the last move script ends and the script actor has an event pending, the script
          // screen resumes and the rest of this pass stops.
          if (!WorldManager.hasMoveScripts()
              && WorldManager.scriptActor != null
              && WorldManager.scriptActor.eventPending) {
            changeScreen(16);
            return;
          }
        } else if (WorldManager.waitScriptCount > 0
            && actor.inWaitScript && screenState != 19) {
          actor.runWaitScript();
          if (!WorldManager.hasWaitScripts()
              && WorldManager.scriptActor != null
              && WorldManager.scriptActor.eventPending) {
            changeScreen(16);
            return;
          }
        } else {
          actor.updateAnimation();
          if (screenState == 17) {
            if (actor != player) {
              actor.think();
              actor.move();
            }
          } else {
            // While scripts run, reaching the player ends the pass, so actors after it in the
            // active list skip this frame.
            if ((WorldManager.waitScriptCount > 0
                || WorldManager.moveScriptCount > 0) && actor == player) {
              return;
            }
            actor.think();
            actor.move();
            // If an actor's think or move opened the script screen, the pass stops there.
            if (screenState == 16) {
              return;
            }
            // The camera follows Camera.target when one is set, otherwise the player.
            if (Camera.target != null) {
              Camera.target.followCamera();
            } else if (player == actor) {
              player.followCamera();
            }
          }
        }
      }
    }
    if (focusedActorIndex != -1) {
      specialEffects.updateLinks();
    }
  }

  // Builds a bit mask of the map cells covered by the given bounds.
  public static final long computeVisibilityMask(short[] bounds) {
    // Cells are 256 pixels square, and bit (row * stride + column) stands for one cell, with the
    // stride equal to the map's column count. Entries 0 and 2 of the bounds give the column range
    // and entries 1 and 3 the row range, clamped to the map. For example, on a 1024-pixel-wide map
    // (stride 4), x 300 to 600 and y 100 to 400 cover columns 1 to 2 and rows 0 to 1, giving bits
    // 1, 2, 5 and 6.
    long mask = 0L;
    int mapRight = map.tiles.width - 1 >> 8;
    int mapTop = map.tiles.height - 1 >> 8;
    int tileRight = bounds[2] >> 8;
    if (tileRight > mapRight) {
      tileRight = mapRight;
    }
    int tileTop = bounds[3] >> 8;
    if (tileTop > mapTop) {
      tileTop = mapTop;
    }
    int tileLeft = bounds[1] >> 8;
    if (tileLeft < 0) {
      tileLeft = 0;
    }
    int tileBottom = bounds[0] >> 8;
    if (tileBottom < 0) {
      tileBottom = 0;
    }
    int rowStride = mapRight + 1;
    long rowBit = 1L << tileLeft * rowStride;
    for (; tileLeft <= tileTop; tileLeft++) {
      for (int col = tileBottom; col <= tileRight; col++) {
        mask |= rowBit << col;
      }
      rowBit <<= rowStride;
    }
    return mask;
  }

  public static final short[] copyActorBounds(int actorIndex, short[] dest) {
    // Copies the four bound shorts starting at field 10 of the record. Callers pass the shared
    // Actor.tmpBounds, so they must use the result before the next call.
    System.arraycopy(LevelData.actorData, LevelData.actorOffsets[actorIndex] + 10,
        dest, 0, 4);
    return dest;
  }

  // ========== Animation Playback ==========

  public static final int findAnimationIndex(int actorIndex) {
    // Returns the first sequence that lists the record, or -1 if none does.
    for (int seq = 0; seq < LevelData.sequenceCount; seq++) {
      for (int i = 0; i < LevelData.sequenceActorCounts[seq]; i++) {
        if (LevelData.sequenceActors[seq][i] == actorIndex) {
          return seq;
        }
      }
    }
    return -1;
  }

  public static final void startAnimation() {
    // Clears the sequence slot of every active actor, then activates each participant and gives it
    // its position in the sequence. activeAnimActor must be set before this runs.
    for (int slot = firstActiveActorIndex; slot >= 0; slot = actorNextIndex[slot]) {
      actors[slot].sequenceSlot = -1;
    }
    animationFrame = 0;
    animationTick = 0;
    for (int i = 0; i < LevelData.sequenceActorCounts[activeAnimIndex]; i++) {
      short actorIndex = LevelData.sequenceActors[activeAnimIndex][i];
      Actor actor = getActivatedActor(actorIndex);
      actor.sequenceSlot = i;
      actor.sequenceStep = 0;
      actor.playSequence();
    }
    if (activeAnimActor
        .readParam(16399) == 0
        || activeAnimActor
            .readParam(16399) == 1) {
      // Parameter 16399 values 0 and 1 switch MenuManager to cinema mode 0.
      MenuManager.setCinemaMode(0);
    }
  }

  public static final void endAnimation() {
    // Resets the sequence state to none and restores cinema mode 3. If the player took part, it
    // leaves the sequence and goes back to action 0.
    activeAnimIndex = -1;
    animationFrame = -1;
    animationTick = -1;
    short slot;
    if ((slot = actorActivatedIndex[activeAnimSlot]) >= 0) {
      actors[slot].setActive(false);
    }
    activeAnimSlot = -1;
    activeAnimActor = null;
    MenuManager.setCinemaMode(3);
    if (player.sequenceSlot >= 0) {
      player.stopSequence();
      player.setAction(0, -1, true);
      // Keeps only the low 8 bits and bits 28 to 29 of the player's record flags.
      player.recordFlags &= 0x300000ff;
      player.setTrigger(1077936128);
    }
  }

  public static final void finishAnimation() {
    // Runs the rest of the sequence inside this one frame, so skipping jumps straight to its end
    // state.
    while (activeAnimIndex >= 0 && animationFrame >= 0) {
      updateCameraAndActors();
    }
  }

  public static final void checkAnimationExit(boolean shouldCheck) {
    // A sequence can be skipped only when its parameter 16399 is 0, it was running at the start of
    // the frame, and mask 4096 is pressed.
    if (activeAnimActor != null) {
      if (activeAnimActor.readParam(16399) == 0) {
        if (shouldCheck) {
          if (InputManager.isKeyPressed(4096)) {
            finishAnimation();
          }
        }
      }
    }
  }

  public static final void stepAnimation() {
    // The first call, with the frame below 0, starts the sequence. Normal speed adds 3 to the tick
    // and 1 to the frame, keeping the tick at 3 times the frame. Slow motion adds 1 per tick and
    // advances the frame on every third tick, so it runs at a third of the speed.
    if (animationFrame >= 0) {
      if (MenuManager.slowMotion) {
        animationTick++;
        if (animationTick % 3 == 0) {
          animationFrame++;
        }
      } else {
        animationTick += 3;
        animationFrame++;
      }
      // At the end of the sequence, screen 19 returns to the screen that opened it.
      if (animationFrame >= LevelData.sequenceLengths[activeAnimIndex]) {
        endAnimation();
        if (screenState == 19) {
          changeScreen(lastScreenState);
        }
      } else if (activeAnimActor
          .readParam(16399) == 2
          || activeAnimActor
              .readParam(16399) == 1) {
        Camera.update(true);
        if (activeAnimActor
            .readParam(16399) == 1) {
          player.followCamera();
        }
      } else {
        // Other modes centre the camera on the sequence's actor, passing true only on its first
        // step.
        Camera.focusX = activeAnimActor.x >> 8;
        Camera.focusY = activeAnimActor.y >> 8;
        if (activeAnimActor.sequenceStep == 0) {
          Camera.update(true);
        } else {
          Camera.update(false);
        }
      }
    } else {
      startAnimation();
    }
  }

  // ========== Level Transition ==========

  public static final void enterLevel(int targetLevel, int spawnX,
      int spawnY, int direction,
      boolean toScript) {
    // Stores the spawn point, writes active actors back into their records, saves their mapped
    // state under the current level, and then loads the target level in mode 2. This must happen
    // before loading, because load step 1 drops the record data.
    transitionX = spawnX;
    transitionY = spawnY;
    transitionFacing = direction;
    resumeScript = toScript;
    writeActorRecords();
    saveActorStates(currentLevel);
    gameMode = 2;
    setLevelAndLoad(targetLevel);
  }

  private static void setLevelAndLoad(int levelId) {
    // currentLevel becomes the target, and the old value goes to previousLevel for load step 1.
    previousLevel = currentLevel;
    currentLevel = levelId;
    changeScreen(3);
  }

  private static final void writeActorRecords() {
    // Writes field 2 (flags), fields 8 and 9 (position in whole pixels), field 7 (action) and
    // field 3 (facing) back into each qualifying record. restoreActorState maps the same field
    // numbers back.
    for (int slot = firstActiveActorIndex;
        slot >= 0; slot = actorNextIndex[slot]) {
      Actor actor;
      if ((actor = actors[slot]) != null && actor.checkTrigger(-2147483628)) {
        Actor.setActorData(actor.actorIndex, (short) 2, actor.recordFlags);
        Actor.setActorData(actor.actorIndex, (short) 8, actor.x >> 8);
        Actor.setActorData(actor.actorIndex, (short) 9, actor.y >> 8);
        Actor.setActorData(actor.actorIndex, (short) 7, actor.actionId);
        Actor.setActorData(actor.actorIndex, (short) 3, actor.facing);
      }
    }
  }

  private static final void saveActorStates(int level) {
    // For each qualifying actor, getSaveMapping returns the property ids to save and the stat
    // indexes to save.
    for (int slot = firstActiveActorIndex; slot >= 0; slot = actorNextIndex[slot]) {
      Actor actorX;
      if ((actorX = actors[slot]) != null && actorX.checkTrigger(-2147483628)) {
        byte[][] saves;
        if ((saves = actorX.getSaveMapping()) != null) {
          if (saves.length != 2) {
            System.out.println("ERROR: " + actorX +
                ", 获得保存信息出错！约定返回为2维数组");
          } else {
            // Properties come first and stats after them, in mapping order. A null half adds
            // nothing to the array.
            short[] values = new short[(saves[0] == null ?
                0 :
                saves[0].length) +
                (saves[1] == null ? 0 : saves[1].length)];
            int valueOffset = 0;
            if (saves[0] != null) {
              for (int i = 0; i < saves[0].length;
                  i++) {
                values[valueOffset++] = actorX.readParam(saves[0][i]);
              }
            }
            if (saves[1] != null) {
              for (int i = 0; i < saves[1].length;
                  i++) {
                values[valueOffset++] = actorX.stats[saves[1][i]];
              }
            }
            // State type 0 marks an actor entry; type 1 entries change tiles.
            storeActorState(0, level, actorX.actorIndex, values);
          }
        }
      }
    }
  }

  // Packs state type (2 bits), level (6 bits) and actor index (24 bits).
  public static final int packActorKey(int stateType, int level, int actorIdx) {
    // For example, type 1, level 3 and index 0x002005 pack to 0x43002005. A stateType of 2 or 3
    // makes the int negative, but restoreActorState masks the fields back out.
    return (stateType & 0x3) << 30 | (level & 0x3f)
        << 24 | actorIdx & 0xffffff;
  }

  public static final void storeActorState(int stateType, int level,
      int actorIdx, short[] state) {
    // A later save under the same key replaces the earlier one.
    savedActorStates.put(String.valueOf(
        packActorKey(stateType, level, actorIdx)),
        state);
  }

  private static final void restoreActorState(int level) {
    // Walks every saved key and applies only those whose level bits match.
    Enumeration enumeration = savedActorStates.keys();
    while (enumeration.hasMoreElements()) {
      String string = (String) enumeration.nextElement();
      int packedKey = Integer.parseInt(string);
      if (level == (packedKey >> 24 & 0x3f)) {
        int stateType = packedKey >> 30 & 0x3;
        int actorIdx = packedKey & 0xffffff;
        short[] state =
            (short[]) savedActorStates.get(string);
        switch (stateType) {
        case 0:
          // An entry whose actor is not active is skipped; the entries after it are still applied.
          if (actorActivatedIndex[actorIdx] < 0) {
            continue;
          }
          Actor actor;
          byte[][] saveMapping;
          if ((actor =
              actors[actorActivatedIndex[actorIdx]]) != null &&
              actor.checkTrigger(-2147483628) &&
              (saveMapping = actor.getSaveMapping()) != null) {
            // The state array is read in the order saveActorStates wrote it: the mapped properties
            // first, then the mapped stats.
            int stateOffset = 0;
            if (saveMapping[0] != null) {
              for (int i = 0; i < saveMapping[0].length;
                  i++) {
                short savedValue = state[stateOffset++];
                Actor.setActorData(actor.actorIndex,
                    (short) saveMapping[0][i], savedValue);
                if (saveMapping[0][i] == 2) {
                  actor.recordFlags = savedValue;
                } else if (saveMapping[0][i] == 8) {
                  actor.x = savedValue << 8;
                } else if (saveMapping[0][i] == 9) {
                  actor.y = savedValue << 8;
                } else if (saveMapping[0][i] == 7) {
                  actor.actionId = savedValue;
                  actor.changeAction(actor.actionId);
                } else if (saveMapping[0][i] == 3) {
                  actor.facing = savedValue;
                  actor.setFacing(actor.facing);
                }
              }
            }
            if (!actor.checkTrigger(-2147483520)) {
              if (saveMapping[1] != null) {
                for (int i = 0; i < saveMapping[1].length;
                    i++) {
                  actor.stats[saveMapping[1][i]] =
                      state[stateOffset++];
                }
              }
            }
          }
          break;
        case 1:
          // Type 1 uses the upper and lower 12 bits of the index as the two tile coordinates.
          // state[0] and state[1] are passed as the other two setTile arguments.
          map.tiles.setTile(state[0],
              actorIdx >> 12 & 0xfff, actorIdx & 0xfff,
              state[1]);
        }
      }
    }
  }

  public static final void loadButtonImages() {
    // Loads the HUD and UI images only where they are still missing, so calling this again is
    // cheap.
    if (uiImages == null) {
      uiImages = new Image[8];
    }
    if (uiImages[0] == null) {
      uiImages[0] = Geometry.loadImage("face");
    }
    if (uiImages[3] == null) {
      uiImages[3] = Geometry.loadImage("suzi");
    }
    if (uiImages[6] == null) {
      uiImages[6] = Geometry.loadImage("shoulei");
    }
    if (uiImages[7] == null) {
      uiImages[7] = Geometry.loadImage("fengshu");
    }
    if (borderImages == null) {
      borderImages = new Image[4];
    }
    if (borderImages[0] == null) {
      borderImages[0] = Geometry.loadImage("border");
      int imgW = borderImages[0].getWidth();
      int imgH = borderImages[0].getHeight();
      // Transforms 1, 2 and 3 are the platform's mirror-and-rotate-180, mirror, and rotate-180,
      // which give the other border orientations.
      borderImages[1] =
          Image.createImage(borderImages[0], 0, 0, imgW, imgH, 1);
      borderImages[2] =
          Image.createImage(borderImages[0], 0, 0, imgW, imgH, 2);
      borderImages[3] =
          Image.createImage(borderImages[0], 0, 0, imgW, imgH, 3);
    }
    if (leftEdgeImages == null) {
      leftEdgeImages = new Image[2];
    }
    if (leftEdgeImages[0] == null) {
      leftEdgeImages[0] = Geometry.loadImage("L_edge");
      int imgW = leftEdgeImages[0].getWidth();
      int imgH = leftEdgeImages[0].getHeight();
      // The second edge image is the first one rotated 180 degrees.
      leftEdgeImages[1] =
          Image.createImage(leftEdgeImages[0], 0, 0, imgW, imgH, 3);
    }
    if (topEdgeImages == null) {
      topEdgeImages = new Image[2];
    }
    if (topEdgeImages[0] == null) {
      topEdgeImages[0] = Geometry.loadImage("T_edge");
      int imgW = topEdgeImages[0].getWidth();
      int imgH = topEdgeImages[0].getHeight();
      topEdgeImages[1] =
          Image.createImage(topEdgeImages[0], 0, 0, imgW, imgH, 3);
    }
    if (arrowImages == null) {
      arrowImages = new Image[2];
    }
    if (arrowImages[0] == null) {
      arrowImages[0] = Geometry.loadImage("arrow");
      arrowImages[0].getWidth();
      arrowImages[0].getHeight();
    }
    if (numberImages == null) {
      numberImages = new Image[2];
    }
    if (numberImages[0] == null) {
      numberImages[0] = Geometry.loadImage("num1");
    }
    if (numberImages[1] == null) {
      numberImages[1] = Geometry.loadImage("num2");
    }
  }

  public static final void paintHud(Graphics g) {
    Actor actor = player;
    if (uiImages[0] != null) {
      uiImages[0].getHeight();
      if (player.readParam(16402) == 1) {
        g.setColor(16466191);
        // Bars are scaled to their pixel width; for example, 30 of 60 health on the 48-pixel bar
        // fills 24 pixels.
        g.fillRect(41, 3, 48 * player.savedState[3] / actor.stats[2], 6);
        g.setColor(58879);
        g.fillRect(56, 16, 28 * actor.stats[1] / actor.stats[2], 6);
      } else {
        g.setColor(16466191);
        if (actor.stats[1] > 0) {
          g.fillRect(41, 3, 48 * actor.stats[1] / actor.stats[2], 6);
        }
      }
      g.drawImage(uiImages[0], 0, 0, 20);
      g.drawImage(uiImages[6], 100, 0, 20);
      // the digit strip holds ten equally wide glyphs
      int digitW = uiImages[3].getWidth() / 10;
      int digitH = uiImages[3].getHeight();
      // Half the width of the number is computed here and doubled again, so a three-digit score
      // with 8-pixel digits gets a 24-pixel box.
      int halfW = String.valueOf(player.stats[37]).length() * digitW >> 1;
      Geometry.drawNumber(g, uiImages[3],
          String.valueOf(player.stats[37]),
          new int[] { 0, 100 + uiImages[6].getWidth() + 5, 7, halfW << 1,
              digitH });
      g.drawImage(uiImages[7], 152, 2, 20);
      halfW = String.valueOf(player.stats[38]).length() * digitW >> 1;
      Geometry.drawNumber(g, uiImages[3],
          String.valueOf(player.stats[38]),
          new int[] { 0, 150 + uiImages[6].getWidth() + 10, 7, halfW << 1,
              digitH });
      Geometry
          .drawText(g, "系统", 235, 315, 40, 255,
              16737677);
    }
  }

  public static final void clearActorStates() {
    // Resets every event flag and counter and forgets all saved actor and tile state, as a new
    // game needs.
    for (int i = 0; i < WorldManager.eventFlags.length; i++) {
      WorldManager.eventFlags[i] = (short) 0;
    }
    for (int i = 0; i < WorldManager.eventCounters.length; i++) {
      WorldManager.eventCounters[i] = (short) 0;
    }
    savedActorStates.clear();
  }

  // ========== State: Attribute Screen ==========

  private static void updateAttributeScreen() {
    // Mask 8192 always returns to gameplay.
    if (InputManager.isKeyPressed(8192)) {
      changeScreen(4);
    }
  }

  private static void paintAttributeScreen(Graphics g) {
    g.drawImage(attributeImage, 0, 0, 0);
    g.setColor(0x000000);
    g.drawString(player.stats[19] + "", 141,
        36, 0);
    g.drawString(player.stats[7] + "/" + player.stats[15], 141,
        59, 0);
    g.drawString(player.stats[1] + "/" + player.stats[2], 76,
        92, 0);
    g.drawString(player.stats[3] + "/" + player.stats[4], 76,
        112, 0);
    g.drawString(player.stats[5] + "", 76,
        134, 0);
    g.drawString(player.stats[6] + "", 76,
        155, 0);
    if (attributeSelected >= 0) {
      // The item text moves 2 pixels left per frame and restarts at its start position once it has
      // scrolled its full width past.
      int msgWidth = MessageBox.drawScrollingText(g, WorldManager.itemDescriptions[2 * attributeSelected
          + 1], attributeScroll -= 2,
          attributeScrollLimits[0],
          attributeScrollLimits[1],
          attributeScrollLimits[2],
          attributeScrollLimits[3], 20);
      if (-attributeScroll > msgWidth) {
        attributeScroll = attributeScrollLimits[3];
      }
    }
  }

  private static void initAttributeScreen() {
    // The image is loaded once and kept. The description shown is the one for WorldManager's
    // current item.
    if (attributeImage == null) {
      attributeImage = Geometry.loadImage("UIshuxing");
    }
    attributeSelected = WorldManager.currentItem();
    attributeScroll = attributeScrollLimits[3];
  }

  public final void hideNotify() {
    // The current track is remembered for showNotify. Gameplay goes to pause, and an open dialog
    // is closed and marked so that resuming returns to the script screen.
    savedTrack = SoundManager.currentTrack;
    SoundManager.stop();
    pauseStartMillis = System.currentTimeMillis();
    if (screenState == 4) {
      changeScreen(7);
    } else if (screenState == 15) {
      dialogInterrupted = 1;
      MenuManager.closeFrame(MenuManager.mainFrame);
      changeScreen(7);
    }
  }

  public final void showNotify() {
    // The time spent hidden is added to the play timer.
    if (SoundManager.enabled && !pausedFlag) {
      SoundManager.play(savedTrack);
    }
    playTimeMillis += System.currentTimeMillis() - pauseStartMillis;
    // A pause menu open now counts its time from here, so the hidden time is not added twice.
    pauseStartMillis = System.currentTimeMillis();
    InputManager.clear();
  }

  public final void playerUpdate(Player player, String string,
      Object object) {
    // On end of media the player is rewound to the start.
    if (string.equals("endOfMedia")) {
      try {
        player.setMediaTime(0L);
      } catch (Exception ex) {
        // ignore
      }
    }
  }

  // ========== State: Ending Screen ==========

  private static void initEndingText() {
    // Lines start at y 320, just below the screen, and are split at each '|' in gameEndText.
    if (SoundManager.enabled) {
      SoundManager.play(5);
    }
    gameEndLineCount = 0;
    gameEndScroll = 320;
    int lineStart = 0;
    for (int i = 1; i < gameEndText.length(); i++) {
      if (gameEndText.charAt(i) == '|') {
        gameEndLines[gameEndLineCount] =
            new String(gameEndText.substring(lineStart, i));
        // After a separator, scanning resumes two characters past it, so the next line is assumed
        // to be at least two characters long.
        lineStart = ++i;
        i++;
        gameEndLineCount++;
      }
    }
  }

  private static void paintEndingText(Graphics g) {
    fillScreen(g, 0);
    for (int i = 0; i < gameEndLineCount; i++) {
      g.setColor(0xFFFFFF);
      g.drawString(gameEndLines[i], 120,
          gameEndScroll + i * 18, 17);
    }
  }

  private static void updateEndingScroll() {
    // Holding mask 20608 scrolls four times faster. Once the text has risen past -16 pixels per
    // line (for example -32 for two lines), name entry opens.
    if (InputManager.isKeyHeld(20608)) {
      gameEndScroll -= 8;
    } else {
      gameEndScroll -= 2;
    }
    if (gameEndScroll < -16 * gameEndLineCount) {
      changeScreen(26);
    }
  }

  // ========== State: Story / Cutscene ==========

  private static void initStory() {
    // The story starts on stage 2 with the first image, behind a curtain effect that is as tall as
    // the image.
    storyStage = (short) 2;
    storyPageDone = false;
    currentImage = Geometry.loadImage("story");
    if (currentImage != null) {
      int imgH = currentImage.getHeight();
      MenuManager.setupCurtain(0, 0, 240, imgH, 16,
          false);
      MenuManager.startCurtain((byte) 0);
    }
  }

  private static void clearStory() {
    currentImage = null;
    resetStoryState();
  }

  private static void updateStoryPages() {
    advanceStory();
  }

  private static void paintStory(Graphics g) {
    fillScreen(g, 0);
    if (currentImage != null) {
      g.drawImage(currentImage, 120, 0, 17);
    }
    // Stage 2 types the first text and stage 1 the second. Both use a box under the image, 20
    // pixels narrower than it.
    if (storyStage == 2) {
      paintTypewriterText(
          g,
          "爷爷常常对我说起他年轻时打鬼子的故事。那一年，爷爷的村庄被日军占领，村民被日军集中进行逼供，却没有一个人交出爷爷的下落，因为他发现日军在做某种阴谋活动，手中掌握大量情报。但当时装备落后，实在无力反抗，眼看着乡亲受难却无法挺身而出......如果......如果能把现代的武器装备提供给爷爷，他一定会救出乡亲，消灭鬼子......",
          new int[] { 0, 0, currentImage.getHeight(),
              currentImage.getWidth() - 20, 0 }, 0);
    } else {
      paintTypewriterText(
          g,
          "我军授命将爷爷投送至村子附近，日军占领了村子正进行地毯式搜索，那里藏有电报粮草等大量通讯设备及物资，情况紧急！据报称日军甚至将生化武器带上战场，一旦大规模开战，我军恐有不测。如今只有杀入敌营，擒贼之王，直插心脏......",
          new int[] { 0, 0, currentImage.getHeight(),
              currentImage.getWidth() - 20, 0 }, 0);
    }
    MenuManager.paintOverlay(g);
  }

  public static final void initHighScores() {
    int menuX = 0;
    int menuY = 0;
    int menuW = 0;
    int menuH = 0;
    MenuManager.mainFrame = MenuManager.createFrame(10, 16, 220, 288, 1,
        MenuManager.frameStyle, 3);
    MenuManager.setContentArea(10, 16, 220, 288);
    MenuManager.startTransition((byte) 0, 0, 1000);
  }

  public static final void clearHighScores() {
    textLines = null;
    textPageIndex = 0;
    MenuManager.closeFrames();
  }

  public static final void updateHighScores() {
    // Both masks save the scores and return to the pause menu if it opened this screen, otherwise
    // to the main menu.
    if (InputManager.isKeyPressed(4096)) {
      SaveSlotStorage.save(
          "EVIL_HUNTER2_GAME", 1);
      if (lastScreenState == 7) {
        changeScreen(7);
      } else {
        changeScreen(2);
      }
    }
    if (InputManager.isKeyPressed(8192)) {
      SaveSlotStorage.save(
          "EVIL_HUNTER2_GAME", 1);
      if (lastScreenState == 7) {
        changeScreen(7);
      } else {
        changeScreen(2);
      }
    }
  }

  public static final int findHighScoreSlot(short score) {
    // Returns the first slot whose score is strictly lower, so a tie goes after the existing
    // entry. For example, 300 against {500, 300, 200, ...} gives slot 2. Returns -1 when the score
    // beats none of the six.
    int slot = -1;
    for (int i = 0; i < 6; i++) {
      if (score > highScores[i]) {
        slot = i;
        break;
      }
    }
    return slot;
  }

  // ========== State: High Score ==========

  public static final void insertHighScore(short score, String name) {
    // Shifts the lower entries down one place, dropping the sixth, and writes the new score at its
    // slot. The score must qualify; updateNameEntry only calls this when isHighScore is set.
    int pos = findHighScoreSlot(score);
    for (int i = 5; i > pos; i--) {
      highScores[i] = highScores[i - 1];
      highScoreNames[i] = highScoreNames[i - 1];
    }
    highScores[pos] = score;
    highScoreNames[pos] = name;
  }

  public static final void paintHighScores(Graphics g) {
    fillScreen(g, 0);
    MenuManager.paintFrames(g);
    int startY = MenuManager.frames[MenuManager.mainFrame][2] + 10;
    Font font = UIResources.defaultFont;
    // The title is centred by the width of the label without its colon. Each row then places the
    // name and score pair so it is roughly centred.
    int menuW = font.stringWidth(mainMenuItems[3]);
    Geometry.drawText(g,
        mainMenuItems[3] + ":",
        (240 - menuW) / 2, startY, 0, 8421504,
        16777215);
    g.setColor(8421504);
    g.drawLine(60, startY + 20, 180, startY + 20);
    MenuManager.paintOverlay(g);
    g.setColor(16777215);
    for (int i = 0; i < 6; i++) {
      int textW = font.stringWidth(highScores[i] + ": ");
      int nameW = font.stringWidth(highScoreNames[i]);
      int totalW = textW + nameW;
      g.drawString(highScoreNames[i] + ": ",
          (240 - totalW) / 2, startY + 20 + i * 20, 0);
      g.drawString(highScores[i] + "",
          (240 - totalW) / 2 + nameW + 3,
          startY + 20 + i * 20, 0);
    }
    Geometry.drawText(g, UIResources.softKeys[1], 225,
        295, 40, 8421504, 16777215);
  }

  public static final void initNameEntry() {
    int menuX = 0;
    int menuY = 0;
    int menuW = 0;
    int menuH = 0;
    MenuManager.mainFrame = MenuManager.createFrame(10, 80, 220, 160, 1,
        MenuManager.frameStyle, 3);
    MenuManager.setContentArea(10, 80, 220, 160);
    MenuManager.startTransition((byte) 0, 0, 1000);
    // The entry box is placed at (20, 150), 100 by 30 pixels, with red, black and white as its
    // colour arguments.
    nameEntry.setup(20, 150, 100, 30, 16711680, 0,
        16777215);
    isHighScore = false;
    // Name entry is offered only when the current score, stats[38], would make the table.
    if (findHighScoreSlot(player.stats[38]) != -1) {
      isHighScore = true;
    }
  }

  public static final void clearNameEntry() {
    textLines = null;
    textPageIndex = 0;
    MenuManager.closeFrames();
  }

  // ========== State: Name Entry ==========

  public static final void updateNameEntry() {
    // Without a qualifying score, either mask goes back to the main menu.
    if (!isHighScore) {
      if (InputManager.isKeyPressed(4096)) {
        changeScreen(2);
      }
      if (InputManager.isKeyPressed(8192)) {
        changeScreen(2);
      }
    } else {
      if (InputManager.isKeyPressed(4096)) {
        // An empty name is stored as a default name before the score is inserted.
        if (nameEntry.text.length() == 0) {
          nameEntry.text = "无名";
        }
        insertHighScore(player.stats[38],
            nameEntry.text);
        changeScreen(25);
      }
      if (InputManager.isKeyPressed(8192)) {
        // In mode 1, mask 8192 returns the entry box to mode 0. In mode 0 it leaves only when the
        // name is empty.
        if (nameEntry.mode == 0) {
          if (nameEntry.text == null || nameEntry.text.length() <= 0) {
            changeScreen(2);
          }
        } else if (nameEntry.mode == 1) {
          nameEntry.mode = 0;
        }
      }
      nameEntry.update();
    }
  }

  public static final void paintNameEntry(Graphics g) {
    fillScreen(g, 0);
    if (currentImage != null) {
      g.drawImage(currentImage, 0, 0, 20);
    }
    MenuManager.paintFrames(g);
    MenuManager.paintOverlay(g);
    Object checkImg = null;
    int checkX = 0;
    int checkY = 0;
    String title = "你的当前分数是：" + player.stats[38];
    Geometry.drawText(g, title, 5, 5, 20, 16777215,
        -1);
    if (isHighScore) {
      nameEntry.paint(g);
    }
  }

  // ========== Story Text System ==========

  public static final void resetStoryState() {
    // Rewinds the typewriter to the first line of the first page.
    pageIndex = 0;
    linePage = 0;
    totalPages = 0;
    lineCount = 0;
    typeCharIndex = 0;
    textLines = null;
  }

  public static final void advanceStory() {
    // When the first page set is done, the second image is loaded and the typewriter starts over
    // for stage 1. When that is done too, a new game starts on level 0.
    if (storyStage == 2 && storyPageDone) {
      currentImage = Geometry.loadImage("story2");
      storyPageDone = false;
      resetStoryState();
      storyStage--;
    }
    if (storyStage == 1 && storyPageDone) {
      clearActorStates();
      gameMode = 0;
      setLevelAndLoad(0);
    }
  }

  public static final boolean paintTypewriterText(
      Graphics screen, String text, int[] bounds,
      int typeDelay) {
    // Types text into pages of three lines, one more character per frame. It is called every frame
    // from paintStory and wraps the text each time.
    if (text == null) {
      System.out.println("m_showString is null");
      return false;
    }
    int startX = bounds[1] + 4;
    int startY = bounds[2] + 4;
    int width = bounds[3];
    textLines = Geometry.wrapText(text, UIResources.defaultFont, width);
    lineCount = textLines.length;
    // Pages are rounded up; for example, 7 lines give 3 pages, the last holding 7 % 3 = 1 line.
    totalPages =
        lineCount % 3 == 0 ? lineCount / 3 : lineCount / 3 + 1;
    Geometry.drawText(screen, textLines[linePage + pageIndex * 3].substring(0,
        typeCharIndex), startX, startY + linePage * UIResources.lineHeight, 20,
        16777215, 8421504);
    if (linePage > 0) {
      // The finished lines of this page are drawn in full above the line being typed.
      for (int i = 0; i < linePage; i++) {
        Geometry.drawText(
            screen,
            textLines[i + pageIndex * 3],
            startX,
            startY + i * UIResources.lineHeight,
            20,
            16777215,
            8421504);
      }
    }
    int currentLineLen =
        textLines[linePage + pageIndex * 3].length();
    int maxLinesPerPage = 0;
    if (lineCount >= (pageIndex + 1) * 3) {
      maxLinesPerPage = 3;
    } else {
      maxLinesPerPage = lineCount % 3;
    }
    // A key press while typing jumps to the end of the page's last line.
    if (typeCharIndex != currentLineLen) {
      if (InputManager.isKeyPressed(20608)) {
        linePage = maxLinesPerPage - 1;
        typeCharIndex = textLines[linePage + pageIndex * 3].length();
        InputManager.clear();
        return false;
      }
    }
    if (typeCharIndex <= currentLineLen) {
      typeCharIndex++;
    }
    if (typeCharIndex > currentLineLen) {
      linePage++;
      if (linePage < maxLinesPerPage) {
        typeCharIndex = 0;
      }
      // After a page's last line, the page stays in place until mask 20608 is pressed. A press on
      // the last page sets storyPageDone and returns true.
      if (linePage == maxLinesPerPage && pageIndex < totalPages) {
        linePage = maxLinesPerPage - 1;
        typeCharIndex = currentLineLen;
        if (InputManager.isKeyPressed(20608)) {
          linePage = 0;
          pageIndex++;
          typeCharIndex = 0;
          if (pageIndex == totalPages) {
            pageIndex = totalPages - 1;
            linePage = maxLinesPerPage - 1;
            typeCharIndex = currentLineLen;
            storyPageDone = true;
            return true;
          }
          InputManager.clear();
        }
        return false;
      }
    }
    return false;
  }

  public static final boolean isFlagSet(byte b) {
    // True when any bit of the given mask is set in LevelData.flags.
    if ((LevelData.flags & b) != 0) {
      return true;
    }
    return false;
  }

  // ========== Boss Link Setup ==========

  public static final void initSpecialEffects() {
    // An actor already focused is bound first. Otherwise records are scanned from last to first
    // for class 200, whose field 15 names the actor to focus. After a find the scan restarts from
    // the end, so records of classes 52, 201 and 301 passed earlier are checked too. Those owned
    // by the bound actor are activated and linked.
    boolean bossFound = false;
    if (focusedActorIndex != -1) {
      bossFound = true;
      specialEffects.bindActor(focusedActorIndex);
      specialEffects.targetSlot = -1;
      specialEffects.hitPoints = specialEffects.readParam(5);
      specialEffects.start();
    }
    for (int i = LevelData.actorCount - 1; i >= 0; i--) {
      short typeId = LevelData.actorData[0 + LevelData.actorOffsets[i]];
      short op;
      if ((op = LevelData.classIds[typeId]) == 200 &&
          !bossFound) {
        focusedActorIndex = LevelData.actorData[15 + LevelData.actorOffsets[i]];
        specialEffects.bindActor(focusedActorIndex);
        specialEffects.targetSlot = -1;
        specialEffects.hitPoints = specialEffects.readParam(5);
        specialEffects.start();
        i = LevelData.actorCount;
        bossFound = true;
      } else if ((op == 52 || op == 201 || op == 301 || op == 52) &&
          bossFound) {
        // A newly activated record takes the head of the free list, so the slot read here
        // beforehand is the slot it ends up in.
        int slot = firstFreeActorIndex;
        ObjectActor linked;
        if (actorActivatedIndex[i] >= 0) {
          slot = actorActivatedIndex[i];
          linked = (ObjectActor) actors[slot];
        } else {
          linked =
              (ObjectActor) getActivatedActor(i);
        }
        if (linked.ownerId == specialEffects.actorIndex) {
          specialEffects.addLinkedActor(slot);
        }
      }
    }
  }

  // ========== Utilities ==========

  public static final boolean isEmulator() {
    // Reports detection if either class named by the byte arrays can be loaded, or if the
    // runtime's total memory is exactly 8000000 bytes.
    boolean detected = false;
    try {
      if (Class.forName(new String(new byte[] {
          (byte) 106, (byte) 97, (byte) 118, (byte) 97,
          (byte) 46, (byte) 97, (byte) 112, (byte) 112, (byte) 108, (byte) 101,
          (byte) 116, (byte) 46, (byte) 65, (byte) 112,
          (byte) 112, (byte) 108, (byte) 101, (byte) 116
      })) != null) {
        detected = true;
      }
    } catch (ClassNotFoundException e) {
      // ignore
    }
    try {
      if (!detected && Class.forName(new String(new byte[] {
          (byte) 101, (byte) 109, (byte) 117,
          (byte) 108, (byte) 97, (byte) 116,
          (byte) 111, (byte) 114, (byte) 46,
          (byte) 69, (byte) 109, (byte) 117,
          (byte) 108, (byte) 97, (byte) 116,
          (byte) 111, (byte) 114
      })) != null) {
        detected = true;
      }
    } catch (ClassNotFoundException cnfex) {
      // ignore
    }
    if (!detected) {
      long totalMem = Runtime.getRuntime().totalMemory();
      if (totalMem == 8000000L) {
        detected = true;
      }
    }
    return detected;
  }

  public static final void readBuildSwitch() {
    // validBuild keeps its default of true when the resource is missing or empty.
    try {
      DataInputStream dis = new DataInputStream(
          "".getClass().getResourceAsStream("/bin/switch"));
      validBuild = dis.readByte() != 57;
    } catch (Exception e) {
      // ignore
    }
  }

  public static final int getLoadStep() {
    // The load thread polls this step count and advances it through runLoadStep.
    return loadStep;
  }

  public static final int runLoadStep() {
    return advanceLoadStep();
  }

  private void loadHelpAndAboutText() {
    // The resource holds an int count followed by that many UTF strings, first for help and then
    // for about. A read error leaves the arrays filled only as far as they got.
    DataInputStream dis = new DataInputStream(
        this.getClass().getResourceAsStream("/bin/help_about.bin"));
    try {
      int helpCount = dis.readInt();
      System.out.println("HELP len =" + helpCount);
      helpLines = new String[helpCount];
      for (int i = 0; i < helpCount; i++) {
        helpLines[i] = dis.readUTF();
        System.out.println("number=" + helpLines[i]);
      }
      int aboutCount = dis.readInt();
      aboutLines = new String[aboutCount];
      System.out.println("ABOUT len =" + aboutCount);
      for (int i = 0; i < aboutCount; i++) {
        aboutLines[i] = dis.readUTF();
        System.out.println("About[" + i + "]=" + aboutLines[i]);
      }
      dis.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  static {
    int[] colorTable =
        { 255, 255, 65280,
          16711680, 16777215 };
    Font[] fontTable =
        { UIResources.defaultFont,
          UIResources.smallFont,
          UIResources.largeFont };
    int[] imageIndexes = { 0, 1, 2 };
    int[] animIndexes = { 0, 1, 2 };
    int[] fontIndexes = { 0, 1, 2 };
    killCount = 0;
    running = true;
    previousLevel = -1;
    currentLevel = 0;
    // 160 shells, the same count that initActorLinks links.
    actors = new Actor[160];
    actorNextIndex = new int[160];
    actorPrevIndex = new int[160];
    sortedActorNext = new int[160];
    TileMap.initTables();
    pendingClassId = -1;
    firstFrame = true;
    savedActorStates = new Hashtable();
    attributeScroll = 0;
    attributeScrollLimits = new int[] { 29, 213, 176, 76 };
    savedTrack = 0;
    dialogInterrupted = 0;
    currentTrack = "";
    pausedFlag = false;
    gameEndText = "恭喜通关|游戏结束！|";
    gameEndLines = new String[50];
    gameEndScroll = 220;
    gameEndLineCount = 0;
    highScores = new int[6];
    highScoreNames = new String[6];
    nameEntry = new TextInputBox();
    isHighScore = false;
    specialEffects = new BattleField();
    bonusActive = false;
    bonusPoints = 0;
    helpLines = null;
    aboutLines = null;
    validBuild = true;
    exitConfirmed = false;
  }
}
