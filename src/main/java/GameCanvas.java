/*
 * Runs a side-scrolling shooter on one full-screen MIDP canvas. A game thread calls run() with an
 * 80 ms sleep between ticks; each tick advances the screen chosen by screenState and then requests
 * a repaint. paint() draws that same screen, and the key handlers switch between screens. The
 * usual path is logo splash, title, menu, a loading screen that builds one stage over 20 ticks,
 * play, a spiral wipe, and then the next stage or the game-over or ending slides. Enemies, pickups
 * and both kinds of bullets live in fixed-size slot arrays, and a slot is freed by setting it to
 * null. Each new music track starts only after stopMusic has released the previous player.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable
{
  /**
   * Set by updateRespawn for the ticks between losing a life and reappearing. While it is true,
   * fireBasic and fireCharged spawn nothing, and touching the boss costs no damage.
   */
  public boolean respawning;
  public static Image heroLifeIcon;
  /**
   * Dashboard frames indexed by damage in drawDashboard. They are loaded only during stage 1
   * loading and kept for the later stages.
   */
  public static Image[] dashFrames;
  /**
   * Shared tick counter. updateRespawn counts it up to 4 and then 5 during a respawn, and the
   * game-over and ending screens count it up to 10 while their slides play. Each user sets it back
   * to 0 when it is done.
   */
  private int animStep;
  /**
   * Hits taken since the last respawn. Enemy contact, boss contact and enemy bullets each add 1.
   * At 5, updateRespawn starts a respawn, and the third pickup type clears it.
   */
  private int damage;
  public static Image weaponIcon;
  /**
   * True while a bomb runs. Only keyPressed sets it, and only when no bomb is running and bombs is
   * above 0. updateBomb clears it once the ring has grown to 96 or more.
   */
  private boolean bombActive;
  /**
   * Radius of the filled bomb disc. updateBomb flips the sign of bombPulse and then adds it on
   * every call, so from 37 the radius alternates 36, 37, 36.
   */
  private int bombRadius = 37;
  /**
   * Radius of the expanding ring drawn after the disc phase. It starts at 27, grows by 6 per tick
   * and is set back to 27 when the bomb ends.
   */
  private int ringRadius = 27;
  private int bombPulse = 1;
  /**
   * Counts bomb ticks. drawBomb draws the filled disc while it is below 5 and the ring from then
   * on. It is reset to 0 when a bomb ends and on each stage load.
   */
  private int bombPhase = 0;
  /**
   * Bombs in stock, drawn as glyphs[bombs + 26]. The bomb key spends one, pickups raise it to at
   * most 9, and it is set back to 1 when a game ends.
   */
  public int bombs = 1;
  /**
   * Heights in pixels of the two curtain bands drawn above and below y 36 when a stage starts. run
   * grows both to 20 and then shrinks them back to 0.
   */
  private int curtainLower;
  private int curtainUpper;
  /**
   * Set once the opening curtain has finished; after that, run no longer touches the curtain
   * counters. Each stage load clears it.
   */
  public boolean curtainDone;
  /**
   * Direction of the curtain: false while the bands grow, true while they shrink.
   */
  public boolean curtainClosing;
  /**
   * Pixel origin of the spiral wipe. The cell at column c and row r is painted at (wipeX + c *
   * wipeSize + 1, wipeY + r * wipeSize).
   */
  private int wipeX = 70;
  private int wipeY = 105;
  /**
   * Current wipe cell, counted in wipeSize steps from the origin. The column starts at 0 and the
   * row at 1, and both are reset by initGame and by the end-of-game reset.
   */
  private int wipeCol;
  private int wipeRow = 1;
  /**
   * Next column and next row the wipe must reach before it turns. When a limit is reached its sign
   * flips, and a new negative limit moves one cell further out, so the limits run -1, 1, -2, 2,
   * -3.
   */
  private int wipeColLimit = -1;
  private int wipeRowLimit = -1;
  /**
   * Whether the wipe is moving towards larger column or row numbers. Each one flips when its
   * matching limit is reached.
   */
  private boolean wipeColForward;
  private boolean wipeRowForward;
  /**
   * True while the wipe moves along a column, changing the row; false while it moves along a row.
   */
  private boolean wipeVertical = true;
  private int wipeSize = 36;
  /**
   * X of the first slide image on the game-over and ending screens. It starts at -176, and run
   * adds 32 per tick until it passes 174, which takes 11 ticks (-176 + 11 * 32 = 176).
   */
  public int slideX = -176;
  /**
   * Set once slideX passes 174. From then on, run counts animStep up to 10 to step through the
   * following slide images.
   */
  public boolean slideArrived;
  /**
   * True while the first slide is still moving in; the slide painters draw only that image while
   * it holds.
   */
  public boolean sliding = true;
  /**
   * Used in stage 3 only. It becomes true 31 ticks after the boss drops to 300 hp or less, and it
   * lets bossAction run past tick 45 into its longer volley cycle. Stage 3 loading clears it.
   */
  public boolean bossEnraged;
  public int rageTimer;
  /**
   * Random travel step for type-24 enemy bullets, each in -5 to 4 and never 0.
   */
  private int randomVx;
  private int randomVy;
  /**
   * Index into npcFrames of the boss explosion image; it cycles 7, 8, 9 on each drawBossExplosion
   * call.
   */
  private int explosionFrame = 7;
  /**
   * Set in checkCollisions once boss hp reaches 0; while it holds, paint draws the explosion
   * bursts over the boss. It is cleared when a stage's boss is created during loading.
   */
  private boolean bossExploding;
  /**
   * Selects which burst positions drawBossExplosion draws; it counts up to 7 and then restarts.
   */
  private int explosionTick;
  /**
   * Tick counter for the boss attack script in bossAction. Each stage's script sets it back to 0
   * at the end of its cycle, and it is also reset at every stage start and new game.
   */
  private int bossAttackTick;
  /**
   * During play it cycles 1 to 9 and then 0. Basic shots fire when it is even and side shots when
   * it is 0 or 5, so every 10 ticks bring 5 basic volleys and 2 side volleys.
   */
  public int fireTick;
  /**
   * Weapon level, 0 to 5. The second pickup type raises it, to at most 5. It is reset to 0 on each
   * respawn and when a game ends, but it carries over from one stage to the next.
   */
  public int weaponLevel;
  /**
   * Counts down from 0 by one per play tick. runStageScript matches its negative values, so case
   * -855 fires on the 855th tick after the stage began.
   */
  private int stageTimer;
  /**
   * Offset from the hero's centre to a new aimed bullet's centre, computed in spawnEnemyBullet.
   */
  private int aimDx;
  private int aimDy;
  /**
   * Rotating slot index into enemies, used by spawnEnemy; spawnEnemyShots reads the enemy stored
   * at this index.
   */
  private int enemySlot;
  private boolean slotFound;
  /**
   * Pickup type for the next pickup. Each pickup created uses it and then increments it, and run
   * wraps it back to 1 at the start of a play tick once it has passed 3.
   */
  public int nextItem = 1;
  /**
   * Fire pattern of the enemy being spawned, passed from spawnEnemy to spawnEnemyShots.
   */
  public int firePattern;
  /**
   * Score held as decimal digits; run carries ones into tens and tens into hundreds. Each unit
   * matches 100 points added to highScores.score, and drawScore appends two zero digits, so the
   * display reads 100 times the digit value.
   */
  private int scoreOnes;
  private int scoreTens;
  private int scoreHundreds;
  /**
   * X of the sliding menu panel: 156 when closed, 96 halfway, 36 when open. While panelOpening is
   * set, run moves it 60 pixels left per tick, so it opens in two ticks. paintMainMenu handles
   * only these three values.
   */
  private int floatX = 156;
  /**
   * Vertical offset of the menu highlight. The up and down keys keep it equal to menuSelection *
   * 21, in the range 0 to 105.
   */
  private int cursorOffset = 0;
  /**
   * Y of the pause cursor: 65 for resume, 95 for music, 125 for main menu. The up and down keys
   * step it by 30, with wrap.
   */
  private int menuCursorY = 65;
  /**
   * Set on confirm in the menu list. run counts blinkTick to 4 and then clears it, and meanwhile
   * the cursor image alternates on blinkTick % 2.
   */
  private boolean cursorBlinking;
  /**
   * While true, run slides the menu panel open. The back key and starting a game clear it.
   */
  private boolean panelOpening = false;
  private int blinkTick = 0;
  /**
   * Page, 1 or 2, of the fourth panel; the down and up keys switch it while that panel is open.
   */
  private int menuPage = 1;
  private Thread gameThread;
  /**
   * Created only during stage 4 loading. Stage 4's boss is the only one that fires the type-24
   * bullets that read it.
   */
  private Random random;
  /**
   * Current music player, or null after stopMusic. playMusic replaces it without closing the old
   * one, so every caller stops the music first.
   */
  private Player music;
  // 默认音乐状态：开
  private boolean musicOn = true;
  // Set while hideNotify holds the music off, so that showNotify turns it back on.
  private boolean musicHidden;
  public ImageLoader resourceLoader;
  public static Image titleImage;
  public static Image[] sMenuItemImages;
  public static Image[] sFrames;
  public static Image[] sMenuSelectionImages;
  /**
   * Font images. drawScore and the bomb counter draw digit d as glyphs[d + 26], so indexes 26 to
   * 35 serve the digits. HighScores receives the same array.
   */
  public static Image[] glyphs;
  /**
   * Owner MIDlet; the menu's quit entry calls its quitGame.
   */
  public ShadowThirteenMidlet midlet;
  /**
   * Player sprite. It is created during stage 1 loading, and later stages reuse it after
   * resetPlayerPose.
   */
  public PlayerSprite hero;
  /**
   * Up to 20 enemies filled by spawnEnemy. Each is nulled when it leaves the screen area or when
   * the stage unloads.
   */
  public BossSprite[] enemies;
  /**
   * Up to 3 dropped pickups; when all slots are full, a new pickup is not created.
   */
  public BossSprite[] pickups;
  /**
   * Current boss. Every stage load creates a hidden one, and in stages 2 to 4 the script replaces
   * it with a new visible one at the boss entry tick.
   */
  public EnemySprite bossEntity;
  /**
   * Player bullets (36 slots) and enemy bullets (30 slots), each filled at the first free slot;
   * when an array is full, new shots are dropped.
   */
  public ProjectileSprite[] pBullets;
  public ProjectileSprite[] bBullets;
  /**
   * Front, back and middle tile layers of the current stage. run scrolls them, and paint draws the
   * back layer, then the middle, then the front.
   */
  public TileMap terrainLayer;
  public HighScores highScores;
  public TileMap boulderLayer;
  public TileMap levelMidLayer;
  /**
   * Selects the screen for both run() and paint(): 0 loading, 2 title, 3 play, 4 game-over slides,
   * 5 ending slides, 6 menu, 7 spiral wipe, 8 pause, and 1000 and 1001 logo splash. paint advances
   * the splash states; run and the key handlers advance the others.
   */
  private int screenState = 0;
  /**
   * Only value 0 has a menu; other values draw and handle nothing.
   */
  private int menuScreen = 0;
  /**
   * Highlighted menu entry, 0 to 5: 0 starts stage 1, 1 shows high scores, 2 toggles music, 3
   * shows the control text, 4 shows the two-page text, and 5 quits.
   */
  private int menuSelection;
  /**
   * Menu sub-screen: 0 is the opening picture, 1 the entry list, and 2 high-score name entry,
   * shown after a run that made the table.
   */
  private int menuState = 0;
  /**
   * Current stage, 1 to 4, or 0 outside play. It chooses the load steps, scroll speeds, enemy
   * script and boss attacks.
   */
  private int stage;
  /**
   * When true, the loading screen loads the current stage and then starts play; when false, it
   * only waits and then opens the menu.
   */
  private boolean loadingStage = true;
  /**
   * Number of dots after the loading text; it cycles 0 to 4 on each loading paint.
   */
  private int loadingDots = 0;
  public static Image[] planeFrames;
  public static Image[] curtainImages;
  public static Image[] bulletImages;
  public static Image[] slideImages;
  public static Image[] levelTiles;
  public static Image[] levelTiles2;
  public static Image[] npcFrames;
  public static Image[] bossFrames;
  /**
   * Loading tick, 1 to 20, within the current load. loadStageImages does each piece of work on one
   * particular step, and run resets the counter to 0 after step 20.
   */
  public int loadStep = 0;
  public Image[] logoImages;
  public Image bannerImage = null;
  /**
   * Strip pattern for each pass of the banner, read by drawStageBanner through counter.
   */
  public int[] bannerPatterns;
  /**
   * X of the stage 1 banner strips, moved 3 pixels left on each stage 1 paint.
   */
  public int bannerX;
  /**
   * Shared counter. It counts splash paints in states 1000 and 1001 and title ticks in state 2,
   * and it then indexes bannerPatterns during stage 1. Each use resets it to 0 when done.
   */
  public int counter;
  /**
   * Tile index grids for each stage's back, middle and front layers. Each inner array is one row,
   * and its values index the stage's tile images.
   */
  public int[][] stage1BackMap;
  public int[][] stage1MidMap;
  public int[][] stage1FrontMap;
  public int[][] stage3BackMap;
  public int[][] stage3MidMap;
  public int[][] stage3FrontMap;
  public int[][] stage2MidMap;
  public int[][] stage2BackMap;
  public int[][] stage2FrontMap;
  public int[][] stage4BackMap;
  public int[][] stage4FrontMap;
  public int[][] stage4MidMap;

  /**
   * Builds the fixed tables, loads the splash and title images, and then starts the game thread in
   * splash state 1000. screenState and the loader are set before the thread starts, because run()
   * and paint() read them at once.
   */
  public GameCanvas(ShadowThirteenMidlet midlet)
  {
    bannerPatterns = new int[] {
      4, 2, 3, 4, 1, 3, 4, 2, 0, 4,
      4, 1, 0, 4, 3, 4, 2, 1, 4, 1,
      2, 3
    };
    bannerX = 176;
    counter = 0;
    stage1BackMap = new int[][] {
      {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
      {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4},
      {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
      {6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6},
      {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7},
      {8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8}
    };
    stage1MidMap = new int[][] {
      {9, 10, 9, 10, 9, 10, 9, 10, 9, 10, 9, 10, 9, 10, 9, 10, 9},
      {11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12},
      {14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15}
    };
    // Four rows for the stage 1 front layer, which paint draws with paintNonEmpty.
    stage1FrontMap = new int[][] {
      {1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 1},
      {1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 1},
      {1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 1},
      {2, 2, 0, 0, 0, 0, 0, 2, 2, 2, 2}
    };
    stage3BackMap = new int[][] {
      {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
      {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
      {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
      {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
      {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
      {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
      {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4}
    };
    stage3MidMap = new int[][] {
      {5, 6, 7, 8, 9, 5, 6, 7, 8, 9, 5, 6, 7, 8, 9, 5, 6},
      {10, 11, 12, 13, 14, 10, 11, 12, 13, 14, 10, 11, 12, 13, 14, 10, 11},
      {15, 16, 17, 18, 19, 15, 16, 17, 18, 19, 15, 16, 17, 18, 19, 15, 16}
    };
    stage3FrontMap = new int[][] {
      {20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20},
      {21, 22, 23, 24, 21, 22, 23, 24, 21, 22, 23, 24, 21, 22, 23, 24, 21},
      {25, 26, 27, 28, 25, 26, 27, 28, 25, 26, 27, 28, 25, 26, 27, 28, 25}
    };
    stage2MidMap = new int[][] {
      {1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1},
      {6, 7, 8, 9, 6, 7, 8, 9, 6, 7, 8, 9, 6, 7, 8, 9, 6},
      {11, 12, 13, 14, 11, 12, 13, 14, 11, 12, 13, 14, 11, 12, 13, 14, 11}
    };
    stage2BackMap = new int[][] {
      {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
      {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
      {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
      {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
      {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15},
      {30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30}
    };
    stage2FrontMap = new int[][] {
      {16, 17, 18, 19, 20, 16, 17, 18, 19, 20, 16, 17, 18, 19, 20, 16, 17},
      {21, 22, 23, 24, 25, 21, 22, 23, 24, 25, 21, 22, 23, 24, 25, 21, 22},
      {26, 27, 28, 29, 27, 26, 27, 28, 29, 27, 26, 27, 28, 29, 27, 26, 27},
      {31, 32, 33, 34, 35, 31, 32, 33, 34, 35, 31, 32, 33, 34, 35, 31, 32}
    };
    stage4BackMap = new int[][] {
      {5, 6, 7, 5, 6, 7, 5, 6, 7, 5, 6, 7, 5, 6, 7, 5, 6},
      {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4}
    };
    stage4FrontMap = new int[][] {
      {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4},
      {1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2}
    };
    // Nine rows, matching the visibleRows of 9 that stage 4 loading sets for this layer.
    stage4MidMap = new int[][] {
      {2, 1, 2, 2, 1, 2, 2, 1, 2, 2, 1, 2, 2, 1, 2, 2, 1},
      {5, 3, 3, 3, 3, 4, 5, 3, 3, 3, 3, 4, 5, 3, 3, 3, 3},
      {8, 6, 9, 9, 6, 7, 8, 6, 9, 9, 6, 7, 8, 6, 9, 9, 6},
      {12, 10, 10, 10, 10, 11, 12, 10, 10, 10, 10, 11, 12, 10, 10, 10, 10},
      {15, 13, 16, 16, 13, 14, 15, 13, 16, 16, 13, 14, 15, 13, 16, 16, 13},
      {19, 20, 20, 20, 20, 18, 19, 20, 20, 20, 20, 18, 19, 20, 20, 20, 20},
      {22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22},
      {23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23},
      {24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24}
    };
    // Full-screen mode is set before anything is drawn; all drawing in this class uses fixed 176 x
    // 208 coordinates.
    setFullScreenMode(true);
    resourceLoader = new ImageLoader();
    this.midlet = midlet;
    loadTitleImages();
    screenState = 1000;
    gameThread = new Thread(this);
    gameThread.start();
    bombActive = false;
  }

  /**
   * Stops the music and clears the flag, so the next playMusic prepares its player without
   * starting it. showNotify turns the music back on.
   */
  public final void hideNotify() {  // 当程序被最小化时，会调用此方法
     if (musicOn) {
       musicHidden = true;
       if (music != null) {
         try {
           music.stop();
         }
         catch (MediaException e)
         {
           e.printStackTrace();
         }
       }
     }
     musicOn = false;
  }

  /**
   * Resumes music only when hideNotify was the one that stopped it, so music the player turned off
   * stays off.
   */
  public final void showNotify() {
     if (musicHidden) {
       musicHidden = false;
       musicOn = true;
       if (music != null) {
         try {
           music.start();
         }
         catch (MediaException e)
         {
           e.printStackTrace();
         }
       }
     }
  }

  /**
   * Loads the splash logos and the title picture. If one image fails to load, its entry and all
   * later entries stay null.
   */
  private void loadTitleImages() {
    titleImage = resourceLoader.loadImage("/res/caidan.c", 28, 1);
    logoImages = new Image[3];
    try {
      logoImages[0] = Image.createImage("/res/logo0.png");
      logoImages[1] = Image.createImage("/res/logo1.png");
      logoImages[2] = Image.createImage("/res/wk.png");
    } catch (Exception e) {}
  }

  /**
   * Drops the splash images so they can be collected. It is called on every loading tick, so after
   * the first call it changes nothing.
   */
  public final void releaseTitleImages() {
    if (titleImage != null) {
      titleImage = null;
    }
    if (logoImages != null) {
      logoImages = null;
    }
  }

  /**
   * Type 1 loads the menu cursor and entry images at the end of the splash. Type 2 runs on leaving
   * the title: it loads frames and font and builds the high-score table, which needs glyphs. Other
   * types do nothing.
   */
  private void loadMenuImages(int type) {
    switch (type)
    {
    case 1:
      sMenuItemImages = new Image[12];
      sMenuSelectionImages = new Image[9];
      resourceLoader.loadImages(sMenuSelectionImages, "/res/caidan.c", 10, 9);
      resourceLoader.loadImages(sMenuItemImages, "/res/caidan.c", 70, 12);
      return;
    case 2:
      sFrames = new Image[10];
      glyphs = new Image[36];
      resourceLoader.loadImages(glyphs, "/res/caidan.c", 34, 36);
      resourceLoader.loadImages(sFrames, "/res/caidan.c", 0, 10);
      highScores = new HighScores(glyphs);
      highScores.loadScores();
      break;
    default:
      break;
    }
  }

  // 加载画面每一步加载当前关卡的一部分资源
  private void loadStageImages() {
    // Each stage spreads its work over loading steps 2 to 20: stop the music, create the player or
    // free the last stage, build the tile layers, create the boss and sprite arrays, load bullets,
    // and start the stage track on step 20. Steps without work do nothing, so the loading screen
    // still shows for 20 ticks.
    switch (stage) {
    case 0:
      return;
    // Stage 1 also loads what every later stage reuses: the player plane, npcFrames for enemies,
    // pickups and explosions, the dashboard, the life and weapon icons, and the slide images.
    // Later unloads keep all of these.
    case 1:
      switch (loadStep) {
      case 2:
        stopMusic();
        break;
      case 3:
        planeFrames = new Image[14];
        resourceLoader.loadImages(planeFrames, "/res/plane.c", 7, 14);
        curtainImages = new Image[2];
        curtainImages[0] = resourceLoader.loadImage("/res/caidan.c", 29, 1);
        curtainImages[1] = resourceLoader.loadImage("/res/caidan.c", 30, 1);
        // The hero exists from here on; later stages only reset its pose.
        hero = new PlayerSprite(planeFrames, 176, 208);
        resetPlayerPose();
        break;
      case 6:
        levelTiles = new Image[17];
        resourceLoader.loadImages(levelTiles, "/res/maps.c", 0, 17);
        // The back layer uses six rows from offset 64, and the middle layer draws three rows at y
        // 160; no offset or row count is set for the front layer here.
        boulderLayer = new TileMap(levelTiles);
        boulderLayer.layerRows = 6;
        boulderLayer.offsetY = 64;
        boulderLayer.map = stage1BackMap;
        levelMidLayer = new TileMap(levelTiles);
        levelMidLayer.offsetY = 160;
        levelMidLayer.map = stage1MidMap;
        levelMidLayer.visibleRows = 3;
        levelMidLayer.wrapWidth = 96;
        terrainLayer = new TileMap(levelTiles);
        terrainLayer.map = stage1FrontMap;
        break;
      case 9:
        bossFrames = new Image[6];
        resourceLoader.loadImages(bossFrames, "/res/npc.c", 0, 6);
        npcFrames = new Image[34];
        resourceLoader.loadImages(npcFrames, "/res/npc.c", 24, 34);
        // Fresh slot arrays for this stage. The boss starts hidden until the stage script reveals
        // it at tick 855.
        enemies = new BossSprite[20];
        pickups = new BossSprite[3];
        bossEntity = new EnemySprite(bossFrames, 176, 208);
        bossEntity.visible = false;
        bossExploding = false;
        break;
      case 12:
        bulletImages = new Image[13];
        resourceLoader.loadImages(bulletImages, "/res/bullet.c", 0, 13);
        bBullets = new ProjectileSprite[30];
        pBullets = new ProjectileSprite[36];
        dashFrames = new Image[6];
        resourceLoader.loadImages(dashFrames, "/res/plane.c", 0, 6);
        heroLifeIcon = resourceLoader.loadImage("/res/plane.c", 21, 1);
        weaponIcon = resourceLoader.loadImage("/res/plane.c", 6, 1);
        slideImages = new Image[9];
        resourceLoader.loadImages(slideImages, "/res/caidan.c", 19, 9);
        // Clears curtain and bomb state so that play starts with the opening curtain and no bomb
        // running.
        curtainLower = 0;
        curtainUpper = 0;
        curtainDone = false;
        curtainClosing = false;
        bombPhase = 0;
        bombActive = false;
        break;
      case 20:
        try {
          // The banner image is loaded only for stage 1, the only stage whose paint draws the
          // banner. A failed load leaves it null.
          bannerImage = Image.createImage("/res/y1.png");
        } catch (Exception e) {}
        playMusic(131);
        break;
      default:
        break;
      }
      return;
    case 2:
      switch (loadStep) {
      case 2:
        stopMusic();
        break;
      case 3:
        // Frees stage 1's layers and boss and empties its sprite arrays before stage 2 reuses
        // those fields.
        unloadStageImages(1);
        break;
      case 6:
        // resetPlayerPose needs the hero created during stage 1 loading.
        resetPlayerPose();
        levelTiles = new Image[35];
        curtainImages = new Image[2];
        curtainImages[0] = resourceLoader.loadImage("/res/caidan.c", 29, 1);
        curtainImages[1] = resourceLoader.loadImage("/res/caidan.c", 31, 1);
        resourceLoader.loadImages(levelTiles, "/res/maps.c", 17, 35);
        boulderLayer = new TileMap(levelTiles);
        boulderLayer.layerRows = 6;
        boulderLayer.map = stage2BackMap;
        levelMidLayer = new TileMap(levelTiles);
        levelMidLayer.offsetY = 96;
        levelMidLayer.map = stage2MidMap;
        levelMidLayer.visibleRows = 3;
        levelMidLayer.wrapWidth = 64;
        terrainLayer = new TileMap(levelTiles);
        terrainLayer.offsetY = 144;
        terrainLayer.map = stage2FrontMap;
        terrainLayer.visibleRows = 4;
        terrainLayer.wrapWidth = 80;
        curtainLower = 0;
        curtainUpper = 0;
        curtainDone = false;
        curtainClosing = false;
        break;
      case 9:
        bossFrames = new Image[2];
        resourceLoader.loadImages(bossFrames, "/res/npc.c", 6, 2);
        enemies = new BossSprite[20];
        pickups = new BossSprite[3];
        bossEntity = new EnemySprite(bossFrames, 176, 208);
        bossEntity.visible = false;
        bossExploding = false;
        // 没有 break：接着加载子弹
      case 12:
        bulletImages = new Image[13];
        resourceLoader.loadImages(bulletImages, "/res/bullet.c", 0, 13);
        bBullets = new ProjectileSprite[30];
        pBullets = new ProjectileSprite[36];
        bombPhase = 0;
        bombActive = false;
        break;
      case 20:
        playMusic(132);
        break;
      default:
        break;
      }
      return;
    case 3:
      switch (loadStep) {
      case 2:
        stopMusic();
        // Cleared so that stage 3's boss starts in its short attack cycle.
        bossEnraged = false;
        break;
      case 3:
        unloadStageImages(2);
        break;
      case 6:
        resetPlayerPose();
        curtainImages = new Image[2];
        curtainImages[0] = resourceLoader.loadImage("/res/caidan.c", 29, 1);
        curtainImages[1] = resourceLoader.loadImage("/res/caidan.c", 32, 1);
        levelTiles = new Image[28];
        resourceLoader.loadImages(levelTiles, "/res/maps.c", 53, 28);
        boulderLayer = new TileMap(levelTiles);
        boulderLayer.layerRows = 7;
        boulderLayer.map = stage3BackMap;
        levelMidLayer = new TileMap(levelTiles);
        levelMidLayer.offsetY = 112;
        levelMidLayer.map = stage3MidMap;
        levelMidLayer.visibleRows = 3;
        levelMidLayer.wrapWidth = 80;
        terrainLayer = new TileMap(levelTiles);
        terrainLayer.offsetY = 160;
        terrainLayer.map = stage3FrontMap;
        terrainLayer.visibleRows = 3;
        terrainLayer.wrapWidth = 64;
        curtainLower = 0;
        curtainUpper = 0;
        curtainDone = false;
        curtainClosing = false;
        bombPhase = 0;
        bombActive = false;
        break;
      case 9:
        bulletImages = new Image[13];
        resourceLoader.loadImages(bulletImages, "/res/bullet.c", 0, 13);
        bBullets = new ProjectileSprite[30];
        pBullets = new ProjectileSprite[36];
        break;
      case 12:
        bossFrames = new Image[6];
        resourceLoader.loadImages(bossFrames, "/res/npc.c", 8, 6);
        enemies = new BossSprite[20];
        pickups = new BossSprite[3];
        bossEntity = new EnemySprite(bossFrames, 176, 208);
        bossEntity.visible = false;
        bossExploding = false;
        break;
      case 20:
        playMusic(133);
        break;
      default:
        break;
      }
      return;
    case 4:
      switch (loadStep) {
      case 2:
        stopMusic();
        return;
      case 3:
        unloadStageImages(3);
        return;
      case 6:
        resetPlayerPose();
        curtainImages = new Image[2];
        curtainImages[0] = resourceLoader.loadImage("/res/caidan.c", 29, 1);
        curtainImages[1] = resourceLoader.loadImage("/res/caidan.c", 33, 1);
        levelTiles = new Image[7];
        levelTiles2 = new Image[24];
        resourceLoader.loadImages(levelTiles, "/res/maps.c", 81, 7);
        // Stage 4 has two tile sets: levelTiles for the back and front layers, and levelTiles2 for
        // the nine-row middle layer.
        resourceLoader.loadImages(levelTiles2, "/res/maps.c", 88, 24);
        boulderLayer = new TileMap(levelTiles);
        boulderLayer.map = stage4BackMap;
        boulderLayer.visibleRows = 2;
        boulderLayer.wrapWidth = 96;
        levelMidLayer = new TileMap(levelTiles2);
        levelMidLayer.offsetY = 32;
        levelMidLayer.map = stage4MidMap;
        levelMidLayer.visibleRows = 9;
        levelMidLayer.wrapWidth = 96;
        terrainLayer = new TileMap(levelTiles);
        terrainLayer.offsetY = 176;
        terrainLayer.map = stage4FrontMap;
        terrainLayer.visibleRows = 2;
        terrainLayer.wrapWidth = 96;
        curtainLower = 0;
        curtainUpper = 0;
        curtainDone = false;
        curtainClosing = false;
        bombPhase = 0;
        bombActive = false;
        return;
      case 9:
        bossFrames = new Image[10];
        resourceLoader.loadImages(bossFrames, "/res/npc.c", 14, 10);
        enemies = new BossSprite[20];
        pickups = new BossSprite[3];
        bossEntity = new EnemySprite(bossFrames, 176, 208);
        bossEntity.visible = false;
        bossExploding = false;
        return;
      case 12:
        // The random source is created here for the stage 4 boss's scattered bullets.
        random = new Random();
        bulletImages = new Image[13];
        resourceLoader.loadImages(bulletImages, "/res/bullet.c", 0, 13);
        bBullets = new ProjectileSprite[30];
        pBullets = new ProjectileSprite[36];
        return;
      case 20:
        playMusic(134);
        return;
      default:
        return;
      }
    default:
      break;
    }
  }

  /**
   * Drops the layers, boss, enemy slots and bullet slots of the stage just played, keeping the
   * player, npcFrames and bulletImages; type 1 also drops the stage 1 boss frames. The slot arrays
   * themselves stay and are replaced on the next stage load.
   */
  private void unloadStageImages(int type) {
    switch (type) {
    case 0:
      return;
    case 1:
      boulderLayer = null;
      levelMidLayer = null;
      curtainImages = null;
      levelTiles = null;
      bossEntity = null;
      bossFrames = null;
      for (int i = 0; i < 20; i++) {
        enemies[i] = null;
      }
      for (int j = 0; j < 30; j++) {
        bBullets[j] = null;
      }
      for (int k = 0; k < 36; k++) {
        pBullets[k] = null;
      }
      return;
    case 2:
    case 3:
    case 4:
      boulderLayer = null;
      levelMidLayer = null;
      terrainLayer = null;
      curtainImages = null;
      levelTiles = null;
      bossEntity = null;
      for (int i = 0; i < 20; i++) {
        enemies[i] = null;
      }
      for (int j = 0; j < 30; j++) {
        bBullets[j] = null;
      }
      for (int k = 0; k < 36; k++) {
        pBullets[k] = null;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Game loop. Each pass handles the current screen, requests a repaint and sleeps 80 ms, so every
   * count of ticks here means at least 80 ms per tick. The loop never exits.
   */
  public final void run()
  {
    while (true) {
      switch (screenState) {
      // Loading screen: it counts loadStep to 20, one step per tick.
      case 0:
        releaseTitleImages();
        // Incremented before loadStageImages is called, so steps 1 to 20 each run once.
        loadStep++;
        // loadingStage true means a stage is being loaded and play follows. False means the loading
        // screen only waits 20 ticks and then opens the menu.
        if (loadingStage) {
          loadStageImages();
        }
        // After step 20, play starts; on a return to the menu, the menu track starts instead.
        if (loadStep >= 20) {
          if (loadingStage) {
            screenState = 3;
          } else {
            stopMusic();
            playMusic(130);
            screenState = 6;
          }
          loadStep = 0;
        }
        break;
      // Title screen. It restarts the menu track on each tick and leaves for the menu on the
      // second tick.
      case 2:
        stopMusic();
        playMusic(130);
        // On the first tick counter is 0, fails the test and becomes 1; on the second tick 1
        // passes the test.
        if (counter++ >= 1) {
          loadMenuImages(2);
          screenState = 6;
          counter = 0;
        }
        break;
      // Play tick, where order matters. Firing and boss attacks add bullets, off-screen sprites
      // are removed, the script spawns enemies, and everything moves. Then the bomb acts,
      // collisions apply damage, and only after that are respawn and death handled.
      case 3:
        // Wrapping at the start of the tick means every tick begins with the pickup type in 1 to
        // 3.
        if (nextItem > 3) {
          nextItem = 1;
        }
        fireTick++;
        if (fireTick >= 10) {
          fireTick = 0;
        }
        // hero.exploding stops all player fire; fireBasic and fireCharged also check respawning.
        if (fireTick % 2 == 0 && !hero.exploding) {
          fireBasic();
        }
        if (fireTick % 5 == 0 && !hero.exploding) {
          fireCharged();
        }
        // The boss attacks only while engaged, and it stops once checkCollisions clears engaged at
        // 0 hp.
        if (bossEntity.engaged) {
          bossAction();
          bossEntity.flapWings();
        }
        // This call also removes every enemy bullet once the boss has 0 hp.
        removeOffscreenSprites();
        runStageScript();
        updateEnemyBullets();
        updateSprites();
        // While a bomb runs, each tick kills every visible enemy, hurts a visible boss and hides
        // all enemy bullets, across the 12 ticks the bomb lasts.
        if (bombActive) {
          updateBomb();
          detonateBomb();
          hideEnemyBullets();
        }
        checkCollisions();
        updateRespawn();
        // Once hero.dead is set, the death track plays and the spiral wipe runs; the wipe then
        // sends a dead hero to the game-over slides.
        if (hero.dead) {
          stopMusic();
          playMusic(135);
          screenState = 7;
        }
        // 关卡开头的幕布先展开再收回
        if (!curtainDone) {
          if (!curtainClosing) {
            curtainUpper++;
            curtainLower++;
          }
          // Trace: both counters rise by 1 per tick. On tick 20 they reach 20, closing turns on
          // and they drop to 19 in the same tick; they reach 0 on tick 39, when the curtain is
          // done.
          if (curtainLower == 20 && curtainUpper == 20) {
            curtainClosing = true;
          }
          if (curtainClosing) {
            curtainUpper--;
            curtainLower--;
          }
          if (curtainLower == 0 && curtainUpper == 0) {
            curtainClosing = false;
            curtainDone = true;
          }
        }
        // The carry runs at most once per tick, but it uses / and %, so several units gained in
        // one tick are handled: ones 12 and tens 4 become ones 2 and tens 5.
        if (scoreOnes > 9) {
          scoreTens += scoreOnes / 10;
          scoreOnes %= 10;
          if (scoreTens > 9) {
            scoreHundreds += scoreTens / 10;
            scoreTens %= 10;
          }
        }
        // Scroll speeds per stage. Stage 1 moves only the middle layer, by 4. Stages 2 and 3 move
        // the middle layer by 2 and the front layer by 4. Stage 4 also moves the back layer by 4.
        switch (stage) {
        case 1:
          levelMidLayer.scroll(4);
          levelMidLayer.updateBounds();
          break;
        case 2:
        case 3:
          levelMidLayer.scroll(2);
          levelMidLayer.updateBounds();
          terrainLayer.scroll(4);
          terrainLayer.updateBounds();
          break;
        case 4:
          boulderLayer.scroll(4);
          boulderLayer.updateBounds();
          levelMidLayer.scroll(2);
          levelMidLayer.updateBounds();
          terrainLayer.scroll(4);
          terrainLayer.updateBounds();
          break;
        default:
          break;
        }
        break;
      // Game-over slides. The first image slides in, then animStep steps through the others for 10
      // ticks. After that the game state is reset, and the loading screen leads back to the menu.
      case 4:
        if (slideArrived) {
          if (animStep < 10) {
            animStep++;
          } else if (animStep == 10) {
            slideArrived = false;
            sliding = true;
            slideX = -176;
            animStep = 0;
            loadingStage = false;
            screenState = 0;
            // A run that made the high-score table opens the menu in name entry (menuState 2).
            if (highScores.isHighScore()) {
              menuState = 2;
            } else {
              menuState = 1;
            }
            // Resets everything a new game needs: weapon, bombs, score digits and timers, plus the
            // wipe, so the next wipe starts from its first cell.
            floatX = 156;
            stage = 0;
            damage = 0;
            weaponLevel = 0;
            bombs = 1;
            scoreHundreds = 0;
            scoreOnes = 0;
            scoreTens = 0;
            stageTimer = 0;
            bossAttackTick = 0;
            wipeCol = 0;
            wipeRow = 1;
            wipeColLimit = -1;
            wipeRowLimit = -1;
            wipeColForward = false;
            wipeRowForward = false;
            wipeVertical = true;
            bombActive = false;
          }
        }
        // Trace: from -176, eleven steps of 32 reach 176, which passes 174 and marks the slide as
        // arrived.
        if (slideX < 180) {
          slideX += 32;
        }
        if (slideX > 174) {
          slideArrived = true;
          sliding = false;
        }
        break;
      // Ending slides after the stage 4 boss. The timing matches the game-over slides, but the
      // stage resources are also freed.
      case 5:
        if (slideArrived) {
          if (animStep < 10) {
            animStep++;
          } else if (animStep == 10) {
            slideArrived = false;
            sliding = true;
            slideX = -176;
            animStep = 0;
            stage = 0;
            loadingStage = false;
            screenState = 0;
            if (highScores.isHighScore()) {
              menuState = 2;
            } else {
              menuState = 1;
            }
            floatX = 156;
            stage = 0;
            damage = 0;
            weaponLevel = 0;
            bombs = 1;
            scoreHundreds = 0;
            scoreOnes = 0;
            scoreTens = 0;
            stageTimer = 0;
            bossAttackTick = 0;
            bombActive = false;
            // Frees stage 4's layers and sprites, none of which the menu needs.
            unloadStageImages(4);
          }
        }
        if (slideX < 180) {
          slideX += 32;
        }
        if (slideX > 174) {
          slideArrived = true;
          sliding = false;
        }
        break;
      // Menu tick: it slides the panel open and ends the cursor blink after 4 ticks.
      case 6:
        if (floatX > 36 && panelOpening) {
          floatX -= 60;
        }
        if (cursorBlinking) {
          blinkTick++;
          if (blinkTick >= 4) {
            blinkTick = 0;
            cursorBlinking = false;
          }
        }
        break;
      // Spiral wipe: each tick moves one cell along the spiral, and paint fills that cell black.
      case 7:
        // In stage 4, a dead boss stops the music during the wipe; the ending track starts when
        // the wipe completes.
        if (stage == 4 && bossEntity.hp <= 0) {
          stopMusic();
        }
        // 黑色方块螺旋式盖满屏幕
        if (wipeVertical) {
          // Trace from row 1, column 0: rows 0 and -1, then column -1, rows 0 and 1, columns 0 and
          // 1, rows 0, -1 and -2, and so on, with each arm one cell longer after every second
          // turn.
          if (wipeRowForward) {
            wipeRow++;
          } else {
            wipeRow--;
          }
          if (wipeRow == wipeRowLimit) {
            wipeRowLimit = -wipeRowLimit;
            wipeVertical = !wipeVertical;
            wipeRowForward = !wipeRowForward;
            if (wipeRowLimit < 0) {
              wipeRowLimit--;
            }
          }
        } else {
          if (wipeColForward) {
            wipeCol++;
          } else {
            wipeCol--;
          }
          if (wipeCol == wipeColLimit) {
            wipeColLimit = -wipeColLimit;
            wipeVertical = !wipeVertical;
            wipeColForward = !wipeColForward;
            if (wipeColLimit < 0) {
              wipeColLimit--;
            }
          }
        }
        // The wipe ends once the column reaches -3, because 70 - 3 * 36 = -38, which is below -10;
        // column -2 gives -2, so the wipe keeps going.
        if (wipeX + wipeCol * wipeSize < -10) {
          // A dead boss leads to the next stage's loading screen, or after stage 4 to the ending
          // track and slides. Score, weapon and bombs carry over, because initGame leaves them
          // alone.
          if (bossEntity.hp <= 0) {
            switch (stage) {
            case 1:
              initGame(2);
              break;
            case 2:
              initGame(3);
              break;
            case 3:
              initGame(4);
              break;
            case 4:
              playMusic(136);
              screenState = 5;
              break;
            default:
              break;
            }
          }
          // A dead hero goes to the game-over slides instead.
          if (hero.dead) {
            screenState = 4;
          }
        }
        break;
      default:
        break;
      }
      repaint();
      try
      {
        Thread.sleep(80L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Puts the hero at (30, 100) in the neutral pose 20, visible and not blinking; every stage load
   * after the hero is created calls it.
   */
  public final void resetPlayerPose()
  {
    hero.x = 30;
    hero.y = 100;
    hero.poseIndex = 20;
    hero.blinking = false;
    hero.dead = false;
    hero.idleShown = true;
    hero.visible = true;
  }

  /**
   * Starts loading the given stage. It resets the per-stage counters and the wipe, but keeps
   * score, weapon level, bombs and lives.
   */
  public final void initGame(int stage)
  {
    this.stage = stage;
    loadingStage = true;
    screenState = 0;
    damage = 0;
    bossAttackTick = 0;
    stageTimer = 0;
    wipeCol = 0;
    wipeRow = 1;
    wipeColLimit = -1;
    wipeRowLimit = -1;
    wipeColForward = false;
    wipeRowForward = false;
    wipeVertical = true;
  }

  /**
   * Damage 0 to 5 picks the matching frame at y 186; anything higher shows frame 5 at y 208. For
   * example, damage 3 draws dashFrames[3].
   */
  public final void drawDashboard(Graphics g)
  {
    if (damage <= 5) {
      g.drawImage(dashFrames[damage], 0, 186, 0);
      return;
    }
    g.drawImage(dashFrames[5], 0, 208, 0);
  }

  /**
   * Advances a running bomb by one tick; on every call bombPulse flips sign and bombPhase rises by
   * one. The ring grows 27, 33, ..., 93, 99; at 99, on the 12th tick, the bomb ends and its state
   * resets.
   */
  private void updateBomb()
  {
    if (bombRadius >= 35 || bombRadius <= 40)
    {
      bombPulse = -bombPulse;
      bombPhase++;
    }
    bombRadius += bombPulse;
    if (ringRadius < 152) {
      ringRadius += 6;
    }
    if (ringRadius >= 96)
    {
      bombPhase = 0;
      ringRadius = 27;
      bombActive = false;
    }
  }

  /**
   * Centred at (88, 88). For the first 4 ticks it draws five stacked discs whose radii shrink by
   * 0, 1, 2, 5 and 7 pixels, brighter towards the centre. After that it draws ten one-pixel
   * circles from ringRadius down to ringRadius - 9, which makes a ten-pixel band.
   */
  private void drawBomb(Graphics g)
  {
    if (bombPhase < 5)
    {
      g.setColor(220, 88, 0);
      g.fillArc(88 - bombRadius, 88 - bombRadius, 2 * bombRadius, 2 * bombRadius, 0, 360);
      g.setColor(255, 174, 0);
      g.fillArc(88 - (bombRadius - 1), 88 - (bombRadius - 1), 2 * (bombRadius - 1), 2 * (bombRadius - 1), 0, 360);
      g.setColor(255, 228, 78);
      g.fillArc(88 - (bombRadius - 2), 88 - (bombRadius - 2), 2 * (bombRadius - 2), 2 * (bombRadius - 2), 0, 360);
      g.setColor(255, 245, 189);
      g.fillArc(88 - (bombRadius - 5), 88 - (bombRadius - 5), 2 * (bombRadius - 5), 2 * (bombRadius - 5), 0, 360);
      g.setColor(255, 251, 232);
      g.fillArc(88 - (bombRadius - 7), 88 - (bombRadius - 7), 2 * (bombRadius - 7), 2 * (bombRadius - 7), 0, 360);
      return;
    }
    g.setColor(220, 88, 0);
    g.drawArc(88 - ringRadius, 88 - ringRadius, 2 * ringRadius, 2 * ringRadius, 0, 360);
    g.setColor(220, 88, 0);
    g.drawArc(88 - (ringRadius - 1), 88 - (ringRadius - 1), 2 * (ringRadius - 1), 2 * (ringRadius - 1), 0, 360);
    g.setColor(255, 174, 0);
    g.drawArc(88 - (ringRadius - 2), 88 - (ringRadius - 2), 2 * (ringRadius - 2), 2 * (ringRadius - 2), 0, 360);
    g.setColor(255, 174, 0);
    g.drawArc(88 - (ringRadius - 3), 88 - (ringRadius - 3), 2 * (ringRadius - 3), 2 * (ringRadius - 3), 0, 360);
    g.setColor(255, 228, 78);
    g.drawArc(88 - (ringRadius - 4), 88 - (ringRadius - 4), 2 * (ringRadius - 4), 2 * (ringRadius - 4), 0, 360);
    g.setColor(255, 228, 78);
    g.drawArc(88 - (ringRadius - 5), 88 - (ringRadius - 5), 2 * (ringRadius - 5), 2 * (ringRadius - 5), 0, 360);
    g.setColor(255, 245, 189);
    g.drawArc(88 - (ringRadius - 6), 88 - (ringRadius - 6), 2 * (ringRadius - 6), 2 * (ringRadius - 6), 0, 360);
    g.setColor(255, 245, 189);
    g.drawArc(88 - (ringRadius - 7), 88 - (ringRadius - 7), 2 * (ringRadius - 7), 2 * (ringRadius - 7), 0, 360);
    g.setColor(255, 251, 232);
    g.drawArc(88 - (ringRadius - 8), 88 - (ringRadius - 8), 2 * (ringRadius - 8), 2 * (ringRadius - 8), 0, 360);
    g.setColor(255, 251, 232);
    g.drawArc(88 - (ringRadius - 9), 88 - (ringRadius - 9), 2 * (ringRadius - 9), 2 * (ringRadius - 9), 0, 360);
  }

  /**
   * Draws the menu for the current menuState. With menuState 1 it draws the frame, the six entries
   * with the selected one highlighted, and the panel at floatX. Once the panel is fully open, it
   * also draws the selected entry's content.
   */
  private void paintMainMenu(Graphics g)
  {
    switch (menuScreen)
    {
    case 0:
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, 176, 208);
      switch (menuState) {
      case 0:
        g.drawImage(sMenuSelectionImages[3], 0, 0, 20);
        g.drawImage(sMenuSelectionImages[8], 52, 170, 20);
        break;
      case 1:
        g.drawImage(sMenuSelectionImages[2], 0, 0, 20);
        g.drawImage(sFrames[3], 13, 6, 17);
        g.drawImage(sFrames[5], 13, 167, 17);
        for (int i = 0; i < 10; i++) {
          g.drawImage(sFrames[4], 36 + 16 * i, 8, 17);
          g.drawImage(sFrames[4], 23 + 16 * i, 188, 17);
        }
        for (int i = 0; i < 6; i++) {
          g.drawImage(sFrames[6], 14, 37 + 22 * i, 17);
        }
        // The cursor image alternates with blinkTick, which stays 0 when the cursor is not
        // blinking.
        g.drawImage(sMenuSelectionImages[blinkTick % 2], 11, 40 + cursorOffset, 17);
        for (int i = 0; i < 6; i++) {
          g.drawImage(sFrames[2], 88, 40 + 21 * i, 17);
        }
        for (int i = 0; i < 6; i++) {
          g.drawImage(sMenuItemImages[i], 88, 43 + 21 * i, 17);
          // Entry i is highlighted with image i + 6 when cursorOffset equals i * 21.
          if ((cursorOffset == 0) && (i == 0)) {
            g.drawImage(sMenuItemImages[6], 88, 43, 17);
          }
          if ((cursorOffset == 21) && (i == 1)) {
            g.drawImage(sMenuItemImages[7], 88, 64, 17);
          }
          if ((cursorOffset == 42) && (i == 2)) {
            g.drawImage(sMenuItemImages[8], 88, 85, 17);
          }
          if ((cursorOffset == 63) && (i == 3)) {
            g.drawImage(sMenuItemImages[9], 88, 106, 17);
          }
          if ((cursorOffset == 84) && (i == 4)) {
            g.drawImage(sMenuItemImages[10], 88, 127, 17);
          }
          if ((cursorOffset == 105) && (i == 5)) {
            g.drawImage(sMenuItemImages[11], 88, 148, 17);
          }
          g.drawImage(sFrames[1], 88, 37 + cursorOffset, 17);
        }
        // The panel background width follows floatX: open (36) fills 9 columns of 16 pixels,
        // half-open (96) fills 5, and closed (156) fills 1.
        switch (floatX)
        {
        case 36:
          for (int i = 0; i < 9; i++)
          {
            for (int j = 0; j < 10; j++) {
              g.drawImage(sFrames[7], 172 - i * 16, 20 + 16 * j, 17);
              g.drawString("返回", 145, 160, 0);
            }
          }
          break;
        case 96:
          for (int i = 0; i < 5; i++)
          {
            for (int j = 0; j < 10; j++) {
              g.drawImage(sFrames[7], 172 - i * 16, 20 + 16 * j, 17);
            }
          }
          break;
        case 156:
          for (int i = 0; i < 10; i++) {
            g.drawImage(sFrames[7], 172, 20 + 16 * i, 17);
          }
          break;
        default:
          break;
        }
        for (int i = 0; i < 8; i++) {
          g.drawImage(sFrames[0], floatX, 18 + 21 * i, 17);
        }
        g.drawImage(sFrames[9], floatX, 185, 17);
        g.drawImage(sFrames[8], floatX, 2, 17);
        break;
      case 2:
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        highScores.drawNameEntry(g);
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
    // Content appears only while the panel is fully open.
    if (floatX == 36)
    {
      switch (menuSelection) {
      case 1:
        highScores.drawScores(g);
        return;
      case 3:
        g.drawString("暂停/主菜单：", 46, 20, 0);
        g.drawString("右软件", 46, 40, 0);
        g.drawString("确定：左软件", 46, 60, 0);
        g.drawString("前：6号键", 46, 80, 0);
        g.drawString("后：4号键", 46, 100, 0);
        g.drawString("上：2号键", 46, 120, 0);
        g.drawString("下：8号键", 46, 140, 0);
        g.drawString("雷：5号键", 46, 160, 0);
        return;
      case 4:
        if (menuPage == 1)
        {
          g.drawString("发行：", 46, 20, 0);
          g.drawString("示例发行", 46, 40, 0);
          g.drawString("网址:  ", 46, 60, 0);
          g.drawString("www.", 46, 80, 0);
          g.drawString("publisher", 46, 100, 0);
          g.drawString(".example ", 46, 120, 0);
          g.drawString("开发商:", 46, 140, 0);
          g.drawString("示例团队 ", 46, 160, 0);
        }
        if (menuPage == 2)
        {
          g.drawString("网址: ", 46, 20, 0);
          g.drawString("www.developer", 46, 40, 0);
          g.drawString(".example", 46, 60, 0);
          g.drawString("电话: ", 46, 80, 0);
          g.drawString("0000-00000000", 46, 100, 0);
          g.drawString("邮箱: ", 46, 120, 0);
          g.drawString("support@developer", 46, 140, 0);
          g.drawString(".example", 46, 160, 0);
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Three grey bands with text rows at y 60, 90 and 120. The cursor dot at menuCursorY (65, 95 or
   * 125) sits beside the chosen row, and the music row shows the current musicOn state.
   */
  private void drawPauseMenu(Graphics g)
  {
    g.setColor(181, 181, 179);
    g.fillRect(50, 50, 76, 30);
    g.setColor(170, 170, 168);
    g.fillRect(50, 80, 76, 30);
    g.setColor(156, 156, 151);
    g.fillRect(50, 110, 76, 30);
    g.setColor(243, 167, 17);
    g.drawRoundRect(52, 52, 72, 86, 30, 30);
    g.setColor(241, 212, 40);
    g.drawRoundRect(53, 53, 70, 84, 30, 30);
    g.setColor(246, 227, 67);
    g.drawRoundRect(54, 54, 68, 82, 30, 30);
    g.setColor(0, 0, 0);
    g.drawString("   继 续   ", 88, 60, 17);
    if (musicOn) {
      g.drawString(" 音 乐 开", 88, 90, 17);
    } else {
      g.drawString(" 音 乐 关", 88, 90, 17);
    }
    g.drawString(" 主 菜 单", 88, 120, 17);
    g.setColor(0, 0, 0);
    g.fillArc(55, menuCursorY, 5, 5, 0, 360);
  }

  /**
   * Scrolls the stage 1 banner from right to left, 3 pixels per paint. Each strip is the same
   * image shifted upward and clipped to a band, so case 2 draws the image at y 22 inside the clip
   * from 50 to 64 and shows image rows 28 to 41.
   */
  public final void drawStageBanner(Graphics g)
  {
    g.setClip(0, 0, 176, 208);
    // counter indexes bannerPatterns: 0 draws nothing, 1-4 draw one to three strips.
    switch (bannerPatterns[counter])
    {
    case 1:
      g.setClip(bannerX, 50, 64, 28);
      g.drawImage(bannerImage, bannerX, 50, 0);
      break;
    case 2:
      g.setClip(bannerX, 50, 64, 14);
      g.drawImage(bannerImage, bannerX, 22, 0);
      break;
    case 3:
      g.setClip(bannerX, 50, 64, 28);
      g.drawImage(bannerImage, bannerX, 50, 0);
      g.setClip(bannerX - 30, 80, 64, 14);
      g.drawImage(bannerImage, bannerX - 30, 52, 0);
      break;
    case 4:
      g.setClip(bannerX, 50, 64, 28);
      g.drawImage(bannerImage, bannerX, 50, 0);
      g.setClip(bannerX - 50, 80, 64, 14);
      g.drawImage(bannerImage, bannerX - 50, 52, 0);
      g.setClip(bannerX + 10, 100, 64, 14);
      g.drawImage(bannerImage, bannerX + 10, 72, 0);
      break;
    default:
      break;
    }
    // From 176, it takes 83 paints to bring bannerX below -70 (176 - 83 * 3 = -73). The banner
    // then restarts at 200 with the next pattern, and counter cycles through 0 to 20.
    bannerX -= 3;
    if (bannerX < -70) {
      bannerX = 200;
      counter++;
      if (counter >= bannerPatterns.length - 1) {
        counter = 0;
      }
    }
    // Restores the full-screen clip so that later drawing in paint is not cut off.
    g.setClip(0, 0, 176, 208);
  }

  /**
   * Draws the screen chosen by screenState; the splash screens 1000 and 1001 also advance
   * themselves here by counting paints.
   */
  public final void paint(Graphics g)
  {
    switch (screenState)
    {
    case 0:
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      g.setColor(16777215);
      // loadingDots 0 to 4 selects 0 to 4 dots, and it advances on every loading paint.
      g.drawString("加载中" + ".....".substring(0, loadingDots), 60, 150, 0);
      loadingDots = (loadingDots + 1) % 5;
      return;
    case 2:
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, 176, 208);
      g.drawImage(titleImage, 88 - titleImage.getWidth() / 2, 104 - titleImage.getHeight() / 2, 0);
      return;
    // Play screen, drawn back to front: tile layers and boss, HUD, hero, bomb, enemies, bullets,
    // pickups, boss explosion, and finally the curtain on top.
    case 3:
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      switch (stage)
      {
      case 1:
        boulderLayer.paintAll(g);
        levelMidLayer.paintVisible(g);
        terrainLayer.paintNonEmpty(g);
        // Stage 1 also draws tile 16 at (32, 0) and the banner over the layers.
        g.drawImage(levelTiles[16], 32, 0, 0);
        drawStageBanner(g);
        if ((bossEntity != null) && (bossEntity.visible))
        {
          bossEntity.paint(g);
          bossEntity.paintBody(g);
        }
        break;
      case 2:
        boulderLayer.paintAll(g);
        levelMidLayer.paintVisible(g);
        terrainLayer.paintVisible(g);
        if ((bossEntity != null) && (bossEntity.visible))
        {
          bossEntity.paint(g);
        }
        break;
      case 3:
        boulderLayer.paintAll(g);
        levelMidLayer.paintVisible(g);
        terrainLayer.paintVisible(g);
        if ((bossEntity != null) && (bossEntity.visible))
        {
          bossEntity.paint(g);
          bossEntity.paintFalling(g);
          bossEntity.paintTailPart(g);
        }
        break;
      case 4:
        boulderLayer.paintVisible(g);
        levelMidLayer.paintVisible(g);
        terrainLayer.paintVisible(g);
        if ((bossEntity != null) && (bossEntity.visible))
        {
          bossEntity.paintWings(g);
          bossEntity.paint(g);
        }
        break;
      default:
        break;
      }
      // lives is 2 at most, so the icons land at x 161 and 146.
      for (int j = hero.lives; j > 0; j--) {
        g.drawImage(heroLifeIcon, 116 + (j + 1) * 15, 0, 0);
      }
      // Anchor 36 is Graphics.BOTTOM | LEFT, so these icons sit with their bottom edge on the
      // given y. Anchor 20 elsewhere is TOP | LEFT, and 17 is TOP | HCENTER.
      g.drawImage(weaponIcon, 123, 208, 36);
      g.drawImage(glyphs[bombs + 26], 161, 202, 36);
      drawDashboard(g);
      drawScore(g);
      hero.paint(g);
      hero.paintIdle(g);
      hero.paintWing(g);
      if (bombActive) {
        drawBomb(g);
      }
      hero.paintHit(g);
      drawEnemies(g);
      drawPlayerBullets(g);
      drawEnemyBullets(g);
      for (int j = 0; j < 3; j++) {
        if (pickups[j] != null) {
          pickups[j].paint(g);
        }
      }
      if (bossExploding) {
        drawBossExplosion(g);
      }
      drawCurtain(g);
      return;
    case 4:
      drawGameOverSlides(g);
      return;
    case 5:
      drawEndingSlides(g);
      break;
    case 6:
      paintMainMenu(g);
      return;
    case 7:
      g.setColor(0, 0, 0);
      // Only the current wipe cell is filled on each paint; the screen is not cleared first.
      g.fillRect(wipeX + wipeCol * wipeSize + 1, wipeY + wipeRow * wipeSize, wipeSize, wipeSize);
      if (stage == 4) {
        // In stage 4, the cell at column 0, row 0, which is (71, 105), is also filled on every
        // paint.
        g.fillRect(71, 105, wipeSize, wipeSize);
        return;
      }
      break;
    case 8:
      drawPauseMenu(g);
      return;
    // Logo splash. The first logo shows for 17 paints, since counter passes 15 on the 17th. The
    // second screen then shows for 7 paints before the menu images load and the title appears.
    case 1000:
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, 176, 208);
      g.drawImage(logoImages[0], 88 - logoImages[0].getWidth() / 2, 104 - logoImages[0].getHeight() / 2, 0);
      if (counter++ > 15) {
        screenState = 1001;
        counter = 0;
        return;
      }
      break;
    case 1001:
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, 176, 208);
      g.drawImage(logoImages[1], 10, 10, 0);
      g.drawImage(logoImages[2], 88 - logoImages[2].getWidth() / 2, 104 - logoImages[2].getHeight() / 2, 0);
      if (counter++ > 5) {
        loadMenuImages(1);
        screenState = 2;
        counter = 0;
        return;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Handles key presses for play, menu and pause; other screens ignore keys. Each raw negative key
   * code is paired with a number key, matching the controls listed in the menu.
   */
  public final void keyPressed(int k)
  {
    switch (screenState)
    {
    case 3:
      // A locked hero ignores every key, including pause.
      if (!hero.locked) {
        switch (k)
        {
        // -22 opens pause with the cursor on resume.
        case -22:
          screenState = 8;
          menuCursorY = 65;
          break;
        case -20:
        // KEY_NUM5 is the bomb key in the help text. Only one bomb runs at a time.
        case KEY_NUM5:
          if (!bombActive && bombs != 0) {
            bombActive = true;
            bombs--;
          }
          break;
        // Direction keys only set the hero's pose, and keyReleased sets it back to 20.
        case -6:
        case KEY_NUM8:
          hero.poseIndex = 70;
          break;
        case -5:
        case KEY_NUM6:
          hero.poseIndex = 40;
          break;
        case -2:
        case KEY_NUM4:
          hero.poseIndex = 30;
          break;
        case -1:
        case KEY_NUM2:
          hero.poseIndex = 60;
          break;
        default:
          break;
        }
        return;
      }
      break;
    case 6:
      switch (menuScreen)
      {
      case 0:
        // highScores sees every menu key before the menu handles it.
        highScores.handleKey(k);
        switch (k)
        {
        // In the entry list, -22 closes the panel.
        case -22:
          if (menuState == 1) {
            floatX = 156;
            panelOpening = false;
            return;
          }
          break;
        case -21:
        case -20:
        case KEY_NUM5:
          // Confirm. From the opening picture it opens the list, and in the list it acts on
          // menuSelection. In name entry it hands the score to highScores and returns to the top
          // of the list.
          switch (menuState)
          {
          case 0:
            menuState = 1;
            menuSelection = 0;
            return;
          case 1:
            // Selections 1, 3 and 4 keep blinking and panelOpening set, so the panel slides open
            // with their content.
            cursorBlinking = true;
            panelOpening = true;
            // Starting a game goes through the loading screen for stage 1.
            if (menuSelection == 0) {
              loadingStage = true;
              panelOpening = false;
              screenState = 0;
              stage = 1;
              return;
            }
            if (menuSelection == 5) {
              midlet.quitGame();
              return;
            }
            // Selection 2 toggles the music in place, and the panel stays closed.
            if (menuSelection == 2) {
              cursorBlinking = false;
              panelOpening = false;
              if (screenState != 3) {
                try {
                  if (musicOn) {
                    music.stop();
                  } else {
                    music.start();
                  }
                }
                catch (MediaException e)
                {
                  e.printStackTrace();
                }
                musicOn = !musicOn;
                return;
              }
            }
            break;
          case 2:
            highScores.insertScore();
            menuState = 1;
            menuSelection = 0;
            cursorOffset = 0;
            break;
          default:
            break;
          }
          break;
        case -6:
        case KEY_NUM8:
          // Moves down, wrapping from entry 5 to 0, and keeps cursorOffset at menuSelection * 21;
          // it is ignored while the panel is open.
          if (floatX != 36 && menuState == 1) {
            if (menuSelection == 5) {
              menuSelection = 0;
            } else {
              menuSelection++;
            }
            cursorOffset += 21;
            if (cursorOffset > 105) {
              cursorOffset = 0;
            }
          }
          // With the fourth panel open, down shows its second page and up shows its first.
          if (floatX == 36 && menuState == 1 && menuSelection == 4) {
            menuPage = 2;
            return;
          }
          break;
        case -1:
        case KEY_NUM2:
          if (floatX != 36 && menuState == 1) {
            if (menuSelection == 0) {
              menuSelection = 5;
            } else {
              menuSelection--;
            }
            cursorOffset -= 21;
            if (cursorOffset < 0) {
              cursorOffset = 105;
            }
          }
          if (floatX == 36 && menuState == 1 && menuSelection == 4) {
            menuPage = 1;
            return;
          }
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
      break;
    case 8:
      switch (k)
      {
      case -21:
      case -20:
        // In pause, confirm acts on the cursor row.
        switch (menuCursorY) {
        case 65:
          screenState = 3;
          return;
        case 95:
          try {
            if (musicOn) {
              music.stop();
            } else {
              music.start();
            }
          }
          catch (MediaException e)
          {
            e.printStackTrace();
          }
          musicOn = !musicOn;
          return;
        // Back to the menu goes through the loading screen with loadingStage false, which restarts
        // the menu music.
        case 125:
          menuCursorY = 40;
          screenState = 0;
          loadingStage = false;
          floatX = 156;
          stage = 0;
          damage = 0;
          weaponLevel = 0;
          bombs = 1;
          scoreHundreds = 0;
          scoreOnes = 0;
          scoreTens = 0;
          stageTimer = 0;
          bossAttackTick = 0;
          return;
        default:
          return;
        }
      // Moves the cursor down one row, wrapping from 125 to 65; up wraps the other way.
      case -6:
      case KEY_NUM8:
        menuCursorY += 30;
        if (menuCursorY > 125) {
          menuCursorY = 65;
        }
        break;
      case -1:
      case KEY_NUM2:
        menuCursorY -= 30;
        if (menuCursorY < 65) {
          menuCursorY = 125;
        }
        break;
      default:
        break;
      }
      return;
    default:
      break;
    }
  }

  /**
   * In play, releasing any direction key or its paired code puts the hero back in pose 20; other
   * keys change nothing. The down key reaches the same assignment after the switch.
   */
  public final void keyReleased(int k)
  {
    if (screenState == 3) {
      switch (k)
      {
      case -6:
      case KEY_NUM8:
        break;
      case -5:
      case KEY_NUM6:
        hero.poseIndex = 20;
        return;
      case -2:
      case KEY_NUM4:
        hero.poseIndex = 20;
        return;
      case -1:
      case KEY_NUM2:
        hero.poseIndex = 20;
        break;
      case KEY_NUM0:
        return;
      default:
        return;
      }
      hero.poseIndex = 20;
    }
  }

  /**
   * Draws both curtain images twice: once clipped to a band of curtainUpper pixels above y 36, and
   * once to a band of curtainLower pixels below it. It then restores the full clip, and with both
   * counters at 0 nothing shows.
   */
  private void drawCurtain(Graphics g)
  {
    if (!curtainClosing)
    {
      g.setClip(33, 36 - curtainUpper, 109, curtainUpper);
      g.drawImage(curtainImages[0], 33, 20, 0);
      g.drawImage(curtainImages[1], 33, 20, 0);
      g.setClip(33, 36, 109, curtainLower);
      g.drawImage(curtainImages[0], 33, 20, 0);
      g.drawImage(curtainImages[1], 33, 20, 0);
    }
    else
    {
      g.setClip(33, 36 - curtainUpper, 109, curtainUpper);
      g.drawImage(curtainImages[0], 33, 20, 0);
      g.drawImage(curtainImages[1], 33, 20, 0);
      g.setClip(33, 36, 109, curtainLower);
      g.drawImage(curtainImages[0], 33, 20, 0);
      g.drawImage(curtainImages[1], 33, 20, 0);
    }
    g.setClip(0, 0, 176, 208);
  }

  /**
   * While sliding, only the first image is drawn, moving in from slideX. Once it has arrived,
   * animStep 1 to 5 shows images 1 to 5, and steps 6 to 10 hold image 6.
   */
  public final void drawGameOverSlides(Graphics g)
  {
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, 176, 208);
    if (sliding)
    {
      g.drawImage(slideImages[0], slideX, 104, 0);
      return;
    }
    if (slideArrived) {
      switch (animStep) {
      case 1:
        g.drawImage(slideImages[1], 0, 99, 0);
        return;
      case 2:
        g.drawImage(slideImages[2], 0, 60, 0);
        return;
      case 3:
        g.drawImage(slideImages[3], 0, 76, 0);
        return;
      case 4:
        g.drawImage(slideImages[4], 0, 79, 0);
        return;
      case 5:
        g.drawImage(slideImages[5], 0, 81, 0);
        return;
      case 6:
        g.drawImage(slideImages[6], 10, 87, 0);
        return;
      case 7:
        g.drawImage(slideImages[6], 10, 87, 0);
        return;
      case 8:
        g.drawImage(slideImages[6], 10, 87, 0);
        return;
      case 9:
        g.drawImage(slideImages[6], 10, 87, 0);
        return;
      case 10:
        g.drawImage(slideImages[6], 10, 87, 0);
        break;
      default:
        break;
      }
    }
  }

  /**
   * Same timing as drawGameOverSlides, but step 5 shows image 7 and steps 6 to 10 hold image 8.
   */
  public final void drawEndingSlides(Graphics g)
  {
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, 176, 208);
    if (sliding)
    {
      g.drawImage(slideImages[0], slideX, 104, 0);
      return;
    }
    if (slideArrived) {
      switch (animStep) {
      case 1:
        g.drawImage(slideImages[1], 10, 99, 0);
        return;
      case 2:
        g.drawImage(slideImages[2], 10, 60, 0);
        return;
      case 3:
        g.drawImage(slideImages[3], 10, 76, 0);
        return;
      case 4:
        g.drawImage(slideImages[4], 10, 79, 0);
        return;
      case 5:
        g.drawImage(slideImages[7], 10, 81, 0);
        return;
      case 6:
        g.drawImage(slideImages[8], 20, 87, 0);
        return;
      case 7:
        g.drawImage(slideImages[8], 20, 87, 0);
        return;
      case 8:
        g.drawImage(slideImages[8], 20, 87, 0);
        return;
      case 9:
        g.drawImage(slideImages[8], 20, 87, 0);
        return;
      case 10:
        g.drawImage(slideImages[8], 20, 87, 0);
        break;
      default:
        break;
      }
    }
  }

  /**
   * Moves and animates the hero, the player bullets and the enemies for one tick, and walks the
   * boss once it is visible. Pickups are stepped in checkCollisions and enemy bullets in
   * updateEnemyBullets instead.
   */
  public final void updateSprites()
  {
    hero.updateFrames();
    hero.updateBlink();
    hero.updateState();
    bossEntity.setAnimation(stage);
    for (int j = 0; j < 36; j++)
    {
      if (pBullets[j] != null) {
        pBullets[j].updateAnimation();
        pBullets[j].updateMovement();
      }
    }
    for (int j = 0; j < 20; j++)
    {
      if (enemies[j] != null)
      {
        enemies[j].updateMovement();
        enemies[j].updateAnimation();
      }
    }
    if (bossEntity.visible) {
      bossEntity.patrol(stage);
    }
  }

  private void drawEnemies(Graphics g)
  {
    for (int j = 0; j < 20; j++) {
      if (enemies[j] != null)
      {
        enemies[j].paint(g);
        enemies[j].paintExplosion(g);
      }
    }
  }

  /**
   * Drops a pickup of the given type at (x, y) in the first free of the 3 slots, using the enemy
   * images. If all slots are taken, nothing is dropped.
   */
  private void createPickup(int type, int x, int y)
  {
    for (int j = 0; j < 3; j++) {
      if (pickups[j] == null)
      {
        pickups[j] = new BossSprite(npcFrames, 176, 208);
        pickups[j].x = x;
        pickups[j].y = y;
        pickups[j].stepPickup(type);
        pickups[j].state = type;
        return;
      }
    }
  }

  /**
   * Applies one tick of hits in a fixed order: player bullets on enemies, pickup movement, contact
   * with enemies and the boss, pickup collection, enemy bullets on the hero, and player bullets on
   * the boss. Boss death and the stage 3 rage timer come last. Each hit on the hero sets blinking,
   * which blocks further hits while it stays set.
   */
  public final void checkCollisions()
  {
    for (int j = 0; j < 20; j++) {
      if (enemies[j] != null) {
        for (int k = 0; k < 36; k++) {
          // Enemy boxes are widened by 5 for bullet tests. The break below ends the bullet loop
          // after the first hit, so each enemy takes at most one bullet per tick. hitsLeft counts
          // the hits the enemy has left.
          if (enemies[j].visible && pBullets[k] != null && pBullets[k].collisionWithSprite(enemies[j].x, enemies[j].y, enemies[j].getW() + 5, enemies[j].getH() + 5))
          {
            // poseIndex is the enemy type given to spawnEnemy. Kill rewards: types 1 and 2 give
            // 100; types 3, 8 and 9 give 200; types 6 and 7 give 300; types 4 and 5 give 500 and
            // drop a pickup. Each 100 also adds 1 to scoreOnes.
            switch (enemies[j].poseIndex)
            {
            case 1:
              enemies[j].hitsLeft--;
              pBullets[k] = null;
              if (enemies[j].hitsLeft == 0) {
                enemies[j].exploding = true;
                enemies[j].visible = false;
                highScores.score += 100;
                scoreOnes++;
              }
              break;
            case 2:
              enemies[j].hitsLeft--;
              pBullets[k] = null;
              if (enemies[j].hitsLeft == 0) {
                enemies[j].exploding = true;
                enemies[j].visible = false;
                highScores.score += 100;
                scoreOnes++;
              }
              break;
            case 3:
              enemies[j].hitsLeft--;
              pBullets[k] = null;
              enemies[j].animating = true;
              if (enemies[j].hitsLeft == 0) {
                enemies[j].exploding = true;
                enemies[j].visible = false;
                highScores.score += 200;
                scoreOnes += 2;
              }
              break;
            case 4:
              enemies[j].hitsLeft--;
              pBullets[k] = null;
              enemies[j].animating = true;
              if (enemies[j].hitsLeft <= 0) {
                enemies[j].exploding = true;
                enemies[j].visible = false;
                highScores.score += 500;
                scoreOnes += 5;
                createPickup(nextItem, enemies[j].x, enemies[j].y);
                nextItem++;
              }
              break;
            case 5:
              enemies[j].hitsLeft--;
              pBullets[k] = null;
              enemies[j].animating = true;
              if (enemies[j].hitsLeft == 0) {
                enemies[j].exploding = true;
                enemies[j].visible = false;
                highScores.score += 500;
                scoreOnes += 5;
                createPickup(nextItem, enemies[j].x, enemies[j].y);
                nextItem++;
              }
              break;
            case 6:
              enemies[j].hitsLeft--;
              pBullets[k] = null;
              enemies[j].animating = true;
              if (enemies[j].hitsLeft == 0) {
                enemies[j].exploding = true;
                enemies[j].visible = false;
                highScores.score += 300;
                scoreOnes += 3;
              }
              break;
            case 7:
              enemies[j].hitsLeft--;
              pBullets[k] = null;
              enemies[j].animating = true;
              if (enemies[j].hitsLeft == 0) {
                enemies[j].exploding = true;
                enemies[j].visible = false;
                highScores.score += 300;
                scoreOnes += 3;
              }
              break;
            case 8:
              enemies[j].hitsLeft--;
              pBullets[k] = null;
              enemies[j].animating = true;
              if (enemies[j].hitsLeft == 0) {
                enemies[j].exploding = true;
                enemies[j].visible = false;
                highScores.score += 200;
                scoreOnes += 2;
              }
              break;
            case 9:
              enemies[j].hitsLeft--;
              pBullets[k] = null;
              enemies[j].animating = true;
              if (enemies[j].hitsLeft == 0) {
                enemies[j].exploding = true;
                enemies[j].visible = false;
                highScores.score += 200;
                scoreOnes += 2;
              }
              break;
            default:
              break;
            }
            break;
          }
        }
      }
    }
    // Pickups move here, once per tick, and vanish at the left edge.
    for (int j = 0; j < 3; j++) {
      if (pickups[j] != null) {
        pickups[j].stepPickup(pickups[j].state);
        if (pickups[j].x <= 0) {
          pickups[j] = null;
        }
      }
    }
    // Touching an enemy destroys it without score and costs 1 damage, unless the hero is in pose
    // 80 or already blinking.
    for (int j = 0; j < 20; j++) {
      if (enemies[j] != null && hero.collisionWithSprite(enemies[j].x, enemies[j].y, enemies[j].getW(), enemies[j].getH())) {
        if (hero.poseIndex != 80 && enemies[j].visible && !hero.blinking) {
          hero.blinking = true;
          enemies[j].exploding = true;
          enemies[j].visible = false;
          damage++;
        }
      }
    }
    // Boss contact costs the hero 1 damage and the boss 1 hp; it is skipped while respawning.
    if (hero.collisionWithSprite(bossEntity.x, bossEntity.y, bossEntity.getW(), bossEntity.getH()) && bossEntity.visible && !hero.exploding && !hero.blinking && bossEntity.hp > 0 && !respawning) {
      hero.blinking = true;
      damage++;
      bossEntity.hp--;
    }
    for (int j = 0; j < 3; j++) {
      // Pickup boxes are widened by 5, like the enemy boxes used for bullet tests.
      if (pickups[j] != null && !hero.exploding && hero.collisionWithSprite(pickups[j].x, pickups[j].y, pickups[j].getW() + 5, pickups[j].getH() + 5)) {
        hero.wingShown = true;
        pickups[j] = null;
        scoreOnes++;
        highScores.score += 100;
        // The effect depends on nextItem at pickup time: 3 clears damage, 2 raises weaponLevel to
        // at most 5, 1 adds a bomb up to 9. These caps keep fireBasic and fireCharged within their
        // cases, and keep glyphs[bombs + 26] within the 36 glyph images.
        if (nextItem == 3) {
          damage = 0;
        } else if (nextItem == 2) {
          if (weaponLevel < 5) {
            weaponLevel++;
          }
        } else if (nextItem == 1 && bombs < 9) {
          bombs++;
        }
      }
    }
    // The hero box is shrunk by 2 for enemy bullets. A bullet that hits is hidden rather than
    // freed, so it keeps its slot until it leaves the screen.
    for (int j = 0; j < 30; j++) {
      if (bBullets[j] != null && bBullets[j].collisionWithSprite(hero.x, hero.y, hero.getW() - 2, hero.getH() - 2) && bBullets[j].visible && !hero.blinking) {
        if (hero.poseIndex != 80 && hero.visible) {
          bBullets[j].visible = false;
          hero.blinking = true;
          damage++;
        }
      }
    }
    for (int j = 0; j < 36; j++) {
      // Player bullets hurt the boss only while it is engaged and its hp is above zero.
      if (bossEntity != null && pBullets[j] != null && pBullets[j].visible && pBullets[j].collisionWithSprite(bossEntity.x, bossEntity.y, bossEntity.getW(), bossEntity.getH()) && bossEntity.engaged && bossEntity.hp > 0) {
        bossEntity.animating = true;
        pBullets[j] = null;
        bossEntity.hp--;
      }
    }
    // Once hp reaches 0 the explosion starts. Clearing engaged stops bossAction in run() and
    // stops further bullet damage.
    if (bossEntity.hp <= 0) {
      if (stage == 4) {
        bossExploding = true;
        bossEntity.explode();
        bossEntity.engaged = false;
      }
      bossExploding = true;
      bossEntity.explode();
      bossEntity.engaged = false;
    }
    // Trace: once stage 3's boss is at 300 hp or less, rageTimer passes 30 on the 31st tick and
    // enrages it. The timer then restarts, but bossEnraged stays set.
    if (bossEntity.hp <= 300 && stage == 3) {
      rageTimer++;
      if (rageTimer > 30) {
        rageTimer = 0;
        bossEnraged = true;
      }
    }
  }

  /**
   * Basic volley fired from 30 pixels ahead of the hero, all shots with pattern 5 and mode 4.
   * Level 0 fires one shot at y - 5, level 1 fires two at y - 15 and y + 5, and levels 2 to 5 fire
   * three at y - 15, y - 5 and y + 5.
   */
  private void fireBasic()
  {
    if (hero != null && !respawning) {
      switch (weaponLevel)
      {
      case 0:
        spawnPlayerBullet(hero.x + 30, hero.y - 5, 5, 4);
        return;
      case 1:
        spawnPlayerBullet(hero.x + 30, hero.y - 15, 5, 4);
        spawnPlayerBullet(hero.x + 30, hero.y + 5, 5, 4);
        return;
      case 2:
        spawnPlayerBullet(hero.x + 30, hero.y + 5, 5, 4);
        spawnPlayerBullet(hero.x + 30, hero.y - 5, 5, 4);
        spawnPlayerBullet(hero.x + 30, hero.y - 15, 5, 4);
        return;
      case 3:
        spawnPlayerBullet(hero.x + 30, hero.y + 5, 5, 4);
        spawnPlayerBullet(hero.x + 30, hero.y - 5, 5, 4);
        spawnPlayerBullet(hero.x + 30, hero.y - 15, 5, 4);
        return;
      case 4:
        spawnPlayerBullet(hero.x + 30, hero.y + 5, 5, 4);
        spawnPlayerBullet(hero.x + 30, hero.y - 5, 5, 4);
        spawnPlayerBullet(hero.x + 30, hero.y - 15, 5, 4);
        return;
      case 5:
        spawnPlayerBullet(hero.x + 30, hero.y + 5, 5, 4);
        spawnPlayerBullet(hero.x + 30, hero.y - 5, 5, 4);
        spawnPlayerBullet(hero.x + 30, hero.y - 15, 5, 4);
        break;
      default:
        break;
      }
    }
  }

  /**
   * Side shots start at weaponLevel 3, and their animMode follows the level (1-3).
   */
  private void fireCharged()
  {
    if (hero != null && !respawning) {
      switch (weaponLevel)
      {
      case 3:
        spawnPlayerBullet(hero.x + 20, hero.y - 25, 6, 1);
        spawnPlayerBullet(hero.x + 20, hero.y + 15, 7, 1);
        return;
      case 4:
        spawnPlayerBullet(hero.x + 20, hero.y - 25, 6, 2);
        spawnPlayerBullet(hero.x + 20, hero.y + 15, 7, 2);
        return;
      case 5:
        spawnPlayerBullet(hero.x + 20, hero.y - 25, 6, 3);
        spawnPlayerBullet(hero.x + 20, hero.y + 15, 7, 3);
        break;
      default:
        break;
      }
    }
  }

  /**
   * Places an enemy of the given type at (x, y) with the given movement type, then fires its spawn
   * shots with the given pattern. Only the slot at enemySlot is examined per call; if that slot is
   * occupied, enemySlot moves on by one, wrapping from 19 to 0.
   */
  private void spawnEnemy(int type, int x, int y, int distance, int movement, int pattern)
  {
    if (enemySlot < 20) {
      if (enemies[enemySlot] != null)
      {
        enemySlot++;
        if (enemySlot == 20) {
          enemySlot = 0;
        }
      }
      else {
        slotFound = true;
      }
    }
    if (slotFound) {
      // The enemy uses npcFrames, which stage 1 loading provides.
      enemies[enemySlot] = new BossSprite(npcFrames, 176, 208);
      enemies[enemySlot].setPose(type);
      enemies[enemySlot].x = x;
      enemies[enemySlot].y = y;
      enemies[enemySlot].moveType = movement;
      enemies[enemySlot].poseIndex = type;
      // spawnEnemyShots reads enemies[enemySlot], so it runs only after the new enemy is stored.
      firePattern = pattern;
      spawnEnemyShots();
    }
  }

  /**
   * Enemies fire only once, when spawned, and every shot uses mode 6. Pattern 0 fires one aimed
   * bullet (attr 4); pattern 1 fires one attr-2 bullet; pattern 2 fires two attr-2 bullets 12
   * pixels apart. Pattern 3 fires attrs 1, 2 and 3 at y - 4, y + 4 and y + 14, and pattern 4 fires
   * two aimed bullets.
   */
  private void spawnEnemyShots()
  {
    switch (firePattern)
    {
    case 0:
      spawnEnemyBullet(enemies[enemySlot].x, enemies[enemySlot].y, 4, 6);
      return;
    case 1:
      spawnEnemyBullet(enemies[enemySlot].x, enemies[enemySlot].y, 2, 6);
      return;
    case 2:
      spawnEnemyBullet(enemies[enemySlot].x, enemies[enemySlot].y - 6, 2, 6);
      spawnEnemyBullet(enemies[enemySlot].x, enemies[enemySlot].y + 6, 2, 6);
      return;
    case 3:
      spawnEnemyBullet(enemies[enemySlot].x, enemies[enemySlot].y - 4, 1, 6);
      spawnEnemyBullet(enemies[enemySlot].x, enemies[enemySlot].y + 4, 2, 6);
      spawnEnemyBullet(enemies[enemySlot].x, enemies[enemySlot].y + 14, 3, 6);
      return;
    case 4:
      spawnEnemyBullet(enemies[enemySlot].x, enemies[enemySlot].y + 5, 4, 6);
      spawnEnemyBullet(enemies[enemySlot].x + 10, enemies[enemySlot].y, 4, 6);
      break;
    default:
      break;
    }
  }

  // 按关卡时间轴出怪，然后清除飞出屏幕的怪
  private void runStageScript()
  {
    // stageTimer passes each negative value once, so each case below fires exactly once per stage
    // run.
    stageTimer--;
    switch (stage)
    {
    case 1:
      switch (stageTimer) {
      // Stage 1 reuses the hidden boss from loading and shows it at the right edge, at x 176, y
      // 100.
      case -855:
        if (bossEntity != null) {
          bossEntity.visible = true;
          bossEntity.x = 176;
          bossEntity.y = 100;
        }
        break;
      case -780:
        // Example: a type-4 enemy at the right edge, y 112, movement 3 and fire pattern 3, which
        // fires bullets at y 108, 116 and 126 as it appears.
        spawnEnemy(4, 176, 112, 170, 3, 3);
        break;
      case -750:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -745:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -740:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -735:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -718:
        spawnEnemy(2, 176, 113, 170, 5, 1);
        break;
      case -714:
        spawnEnemy(2, 176, 85, 170, 5, 1);
        break;
      case -710:
        spawnEnemy(2, 176, 58, 170, 5, 0);
        break;
      case -680:
        spawnEnemy(4, 176, 112, 170, 3, 3);
        break;
      case -655:
        spawnEnemy(3, 176, 85, 170, 4, 2);
        spawnEnemy(3, 176, 113, 170, 4, 2);
        break;
      case -640:
        spawnEnemy(3, 176, 47, 170, 4, 2);
        spawnEnemy(3, 176, 158, 170, 4, 2);
        break;
      case -623:
        spawnEnemy(2, 176, 85, 170, 5, 0);
        break;
      case -619:
        spawnEnemy(2, 176, 58, 170, 5, 0);
        spawnEnemy(2, 176, 113, 170, 5, 0);
        break;
      case -609:
        spawnEnemy(2, 176, 85, 170, 5, 0);
        spawnEnemy(2, 176, 140, 170, 5, 0);
        break;
      case -605:
        spawnEnemy(2, 176, 113, 170, 5, 0);
        break;
      case -575:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -570:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -565:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -560:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -545:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -540:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -535:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -530:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -505:
        spawnEnemy(3, 176, 66, 170, 4, 2);
        spawnEnemy(3, 176, 131, 170, 4, 2);
        break;
      case -463:
        spawnEnemy(2, 176, 140, 170, 5, 0);
        break;
      case -459:
        spawnEnemy(2, 176, 168, 170, 5, 0);
        break;
      case -455:
        spawnEnemy(2, 176, 140, 170, 5, 0);
        break;
      case -445:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -440:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -435:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -430:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -403:
        spawnEnemy(3, 176, 158, 170, 4, 2);
        break;
      case -400:
        spawnEnemy(3, 176, 158, 170, 4, 2);
        break;
      case -388:
        spawnEnemy(2, 176, 85, 170, 5, 0);
        break;
      case -384:
        spawnEnemy(2, 176, 115, 170, 5, 0);
        break;
      case -380:
        spawnEnemy(2, 176, 140, 170, 5, 0);
        break;
      case -370:
        spawnEnemy(4, 176, 58, 170, 3, 3);
        break;
      case -355:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -350:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -345:
        spawnEnemy(1, 176, 58, 170, 10, 0);
        break;
      case -340:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -315:
        spawnEnemy(3, 176, 85, 170, 4, 2);
        spawnEnemy(3, 176, 113, 170, 4, 2);
        break;
      case -295:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -290:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -282:
        spawnEnemy(2, 176, 81, 170, 5, 0);
        break;
      case -278:
        spawnEnemy(2, 176, 109, 170, 5, 0);
        break;
      case -274:
        spawnEnemy(2, 176, 58, 170, 5, 0);
        break;
      case -270:
        spawnEnemy(2, 176, 85, 170, 5, 0);
        break;
      case -245:
        spawnEnemy(3, 176, 85, 170, 4, 2);
        spawnEnemy(3, 176, 131, 170, 4, 2);
        break;
      case -225:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -220:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -215:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -210:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -194:
        spawnEnemy(2, 176, 113, 170, 5, 0);
        spawnEnemy(2, 176, 164, 170, 5, 0);
        break;
      case -190:
        spawnEnemy(2, 176, 137, 170, 5, 0);
        break;
      case -173:
        spawnEnemy(3, 176, 103, 170, 4, 2);
        break;
      case -170:
        spawnEnemy(3, 176, 103, 170, 4, 2);
        break;
      case -150:
        spawnEnemy(4, 176, 58, 170, 3, 3);
        break;
      case -100:
        spawnEnemy(4, 176, 140, 170, 3, 3);
        break;
      case -84:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -79:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -74:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -69:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -54:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -49:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -44:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -39:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      default:
        break;
      }
      break;
    case 2:
      switch (stageTimer) {
      // Stages 2 to 4 replace the hidden boss from loading with a new visible one at the right
      // edge.
      case -1135:
        if (bossEntity != null) {
          bossEntity = new EnemySprite(bossFrames, 176, 208);
          bossEntity.visible = true;
          bossEntity.x = 176;
          bossEntity.y = 120;
        }
        break;
      case -1015:
        spawnEnemy(5, 176, 70, 170, 3, 3);
        break;
      case -965:
        spawnEnemy(8, 176, 100, 170, 14, 0);
        break;
      case -960:
        spawnEnemy(8, 176, 100, 170, 14, 0);
        break;
      case -930:
        spawnEnemy(7, 140, 0, 170, 10, 4);
        spawnEnemy(5, 176, 120, 170, 3, 3);
        break;
      case -918:
        spawnEnemy(8, 176, 100, 170, 14, 0);
        break;
      case -913:
        spawnEnemy(8, 176, 100, 170, 14, 0);
        break;
      case -900:
        spawnEnemy(7, 140, 200, 170, 11, 4);
        break;
      case -871:
        spawnEnemy(8, 176, 100, 170, 14, 0);
        break;
      case -870:
        spawnEnemy(7, 140, 0, 170, 10, 4);
        break;
      case -866:
        spawnEnemy(8, 176, 100, 170, 14, 0);
        break;
      case -840:
        spawnEnemy(7, 140, 200, 170, 11, 4);
        break;
      case -800:
        spawnEnemy(9, 176, 125, 170, 16, 2);
        break;
      case -795:
        spawnEnemy(9, 176, 125, 170, 15, 2);
        break;
      case -790:
        spawnEnemy(9, 176, 125, 170, 16, 2);
        break;
      case -785:
        spawnEnemy(9, 176, 125, 170, 15, 2);
        break;
      case -740:
        spawnEnemy(5, 176, 75, 170, 3, 3);
        break;
      case -715:
        spawnEnemy(6, -10, 160, 170, 9, 0);
        break;
      case -705:
        spawnEnemy(6, -10, 150, 170, 9, 0);
        break;
      case -670:
        spawnEnemy(6, -10, 70, 170, 9, 0);
        break;
      case -660:
        spawnEnemy(6, -10, 60, 170, 9, 0);
        break;
      case -640:
        spawnEnemy(5, 176, 75, 170, 3, 3);
        spawnEnemy(8, 176, 160, 170, 12, 0);
        break;
      case -635:
        spawnEnemy(8, 176, 160, 170, 12, 0);
        break;
      case -630:
        spawnEnemy(8, 176, 58, 170, 13, 0);
        break;
      case -625:
        spawnEnemy(8, 176, 58, 170, 13, 0);
        break;
      case -605:
        spawnEnemy(9, 176, 125, 170, 17, 2);
        break;
      case -600:
        spawnEnemy(9, 176, 125, 170, 17, 2);
        break;
      case -575:
        spawnEnemy(9, 176, 95, 170, 17, 2);
        break;
      case -570:
        spawnEnemy(9, 176, 95, 170, 17, 2);
        break;
      case -551:
        spawnEnemy(8, 176, 109, 170, 14, 0);
        break;
      case -545:
        spawnEnemy(8, 176, 109, 170, 14, 0);
        break;
      case -540:
        spawnEnemy(5, 176, 70, 170, 3, 3);
        break;
      case -539:
        spawnEnemy(8, 176, 109, 170, 14, 0);
        break;
      case -533:
        spawnEnemy(8, 176, 109, 170, 14, 0);
        break;
      case -501:
        spawnEnemy(8, 176, 91, 170, 14, 0);
        break;
      case -495:
        spawnEnemy(8, 176, 91, 170, 14, 0);
        break;
      case -489:
        spawnEnemy(8, 176, 91, 170, 14, 0);
        break;
      case -483:
        spawnEnemy(8, 176, 91, 170, 14, 0);
        break;
      case -460:
        spawnEnemy(7, 140, 200, 170, 11, 4);
        spawnEnemy(5, 176, 110, 170, 3, 3);
        break;
      case -451:
        spawnEnemy(8, 176, 109, 170, 14, 0);
        break;
      case -445:
        spawnEnemy(8, 176, 109, 170, 14, 0);
        break;
      case -439:
        spawnEnemy(8, 176, 109, 170, 14, 0);
        break;
      case -433:
        spawnEnemy(8, 176, 109, 170, 14, 0);
        break;
      case -430:
        spawnEnemy(7, 140, 0, 170, 10, 4);
        break;
      case -400:
        spawnEnemy(7, 140, 200, 170, 11, 4);
        break;
      case -385:
        spawnEnemy(9, 176, 120, 170, 16, 2);
        break;
      case -380:
        spawnEnemy(9, 176, 120, 170, 16, 2);
        break;
      case -360:
        spawnEnemy(9, 176, 80, 170, 16, 2);
        break;
      case -355:
        spawnEnemy(9, 176, 80, 170, 16, 2);
        break;
      case -350:
        spawnEnemy(5, 176, 120, 170, 3, 3);
        break;
      case -325:
        spawnEnemy(9, 176, 120, 170, 15, 2);
        break;
      case -320:
        spawnEnemy(9, 176, 120, 170, 15, 2);
        break;
      case -313:
        spawnEnemy(8, 176, 58, 170, 1, 0);
        break;
      case -308:
        spawnEnemy(8, 176, 58, 170, 1, 0);
        break;
      case -303:
        spawnEnemy(8, 176, 58, 170, 1, 0);
        break;
      case -298:
        spawnEnemy(8, 176, 58, 170, 1, 0);
        break;
      case -275:
        spawnEnemy(6, -10, 160, 170, 9, 0);
        break;
      case -270:
        spawnEnemy(6, -10, 100, 170, 9, 0);
        break;
      case -240:
        spawnEnemy(5, 176, 70, 170, 3, 3);
        break;
      case -198:
        spawnEnemy(8, 176, 61, 170, 1, 0);
        spawnEnemy(8, 176, 129, 170, 2, 0);
        break;
      case -192:
        spawnEnemy(8, 176, 61, 170, 1, 0);
        spawnEnemy(8, 176, 129, 170, 2, 0);
        break;
      case -186:
        spawnEnemy(8, 176, 61, 170, 1, 0);
        spawnEnemy(8, 176, 129, 170, 2, 0);
        break;
      case -180:
        spawnEnemy(8, 176, 61, 170, 1, 0);
        spawnEnemy(8, 176, 129, 170, 2, 0);
        break;
      case -165:
        spawnEnemy(7, 140, 200, 170, 11, 4);
        break;
      case -135:
        spawnEnemy(7, 130, 0, 170, 10, 4);
        break;
      case -110:
        spawnEnemy(5, 176, 85, 170, 3, 3);
        break;
      case -90:
        spawnEnemy(6, -10, 60, 170, 9, 0);
        break;
      case -75:
        spawnEnemy(6, -10, 150, 170, 9, 0);
        break;
      case -65:
        spawnEnemy(8, 176, 60, 170, 13, 0);
        break;
      case -61:
        spawnEnemy(8, 176, 60, 170, 13, 0);
        break;
      case -57:
        spawnEnemy(8, 176, 60, 170, 13, 0);
        break;
      case -47:
        spawnEnemy(8, 176, 160, 170, 12, 0);
        break;
      case -43:
        spawnEnemy(8, 176, 160, 170, 12, 0);
        break;
      case -39:
        spawnEnemy(8, 176, 160, 170, 12, 0);
        break;
      default:
        break;
      }
      break;
    case 3:
      switch (stageTimer) {
      case -850:
        if (bossEntity != null) {
          bossEntity = new EnemySprite(bossFrames, 176, 208);
          bossEntity.visible = true;
          bossEntity.x = 176;
          bossEntity.y = 120;
        }
        break;
      case -820:
        spawnEnemy(5, 176, 112, 170, 3, 3);
        break;
      case -796:
        spawnEnemy(2, 176, 85, 170, 5, 0);
        break;
      case -793:
        spawnEnemy(2, 176, 115, 170, 5, 0);
        break;
      case -790:
        spawnEnemy(2, 176, 140, 170, 5, 0);
        break;
      case -765:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -760:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -755:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -750:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -710:
        spawnEnemy(3, 176, 113, 170, 7, 2);
        spawnEnemy(5, 176, 143, 170, 3, 3);
        break;
      case -706:
        spawnEnemy(3, 176, 113, 170, 6, 2);
        break;
      case -702:
        spawnEnemy(3, 176, 113, 170, 7, 2);
        break;
      case -698:
        spawnEnemy(3, 176, 113, 170, 6, 2);
        break;
      case -694:
        spawnEnemy(3, 176, 113, 170, 7, 2);
        break;
      case -690:
        spawnEnemy(3, 176, 113, 170, 6, 2);
        break;
      case -670:
        spawnEnemy(3, 176, 130, 170, 7, 2);
        spawnEnemy(3, 176, 155, 170, 7, 2);
        break;
      case -650:
        spawnEnemy(3, 176, 58, 170, 6, 2);
        spawnEnemy(3, 176, 85, 170, 6, 2);
        break;
      case -635:
        spawnEnemy(2, 176, 58, 170, 5, 0);
        spawnEnemy(2, 176, 88, 170, 5, 0);
        spawnEnemy(2, 176, 118, 170, 5, 0);
        break;
      case -605:
        spawnEnemy(3, 176, 140, 170, 7, 2);
        break;
      case -600:
        spawnEnemy(3, 176, 140, 170, 7, 2);
        break;
      case -580:
        spawnEnemy(5, 176, 112, 170, 3, 3);
        break;
      case -555:
        spawnEnemy(3, 176, 140, 170, 7, 2);
        break;
      case -550:
        spawnEnemy(3, 176, 140, 170, 7, 2);
        break;
      case -535:
        spawnEnemy(3, 176, 57, 170, 6, 2);
        break;
      case -530:
        spawnEnemy(3, 176, 57, 170, 6, 2);
        break;
      case -505:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -500:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -495:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -485:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -480:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -475:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -453:
        spawnEnemy(2, 176, 109, 170, 5, 0);
        break;
      case -449:
        spawnEnemy(2, 176, 85, 170, 5, 0);
        spawnEnemy(2, 176, 132, 170, 5, 0);
        break;
      case -445:
        spawnEnemy(2, 176, 58, 170, 5, 0);
        spawnEnemy(2, 176, 158, 170, 5, 0);
        break;
      case -420:
        spawnEnemy(3, 176, 110, 170, 8, 2);
        break;
      case -415:
        spawnEnemy(3, 176, 110, 170, 8, 2);
        break;
      case -405:
        spawnEnemy(3, 176, 80, 170, 8, 2);
        break;
      case -400:
        spawnEnemy(3, 176, 80, 170, 8, 2);
        break;
      case -370:
        spawnEnemy(5, 176, 58, 170, 3, 3);
        break;
      case -350:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -345:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -340:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -335:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -310:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -305:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -300:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -295:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -269:
        spawnEnemy(5, 176, 130, 170, 3, 3);
        break;
      case -250:
        spawnEnemy(3, 176, 140, 170, 7, 2);
        break;
      case -245:
        spawnEnemy(3, 176, 140, 170, 7, 2);
        break;
      case -229:
        spawnEnemy(3, 176, 113, 170, 7, 2);
        break;
      case -226:
        spawnEnemy(3, 176, 85, 170, 6, 2);
        break;
      case -216:
        spawnEnemy(2, 176, 109, 170, 5, 0);
        break;
      case -213:
        spawnEnemy(2, 176, 58, 170, 5, 0);
        spawnEnemy(2, 176, 164, 170, 5, 0);
        break;
      case -210:
        spawnEnemy(2, 176, 109, 170, 5, 0);
        break;
      case -180:
        spawnEnemy(1, 176, 70, 170, 1, 0);
        break;
      case -175:
        spawnEnemy(1, 176, 70, 170, 1, 0);
        break;
      case -170:
        spawnEnemy(1, 176, 70, 170, 1, 0);
        break;
      case -165:
        spawnEnemy(1, 176, 70, 170, 1, 0);
        break;
      case -140:
        spawnEnemy(3, 176, 85, 170, 6, 2);
        spawnEnemy(3, 176, 114, 170, 7, 2);
        break;
      case -114:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -109:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -104:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -99:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -65:
        spawnEnemy(5, 176, 78, 170, 3, 3);
        break;
      case -49:
        spawnEnemy(3, 176, 85, 170, 6, 2);
        spawnEnemy(3, 176, 120, 170, 7, 2);
        break;
      case -39:
        spawnEnemy(3, 176, 58, 170, 4, 2);
        spawnEnemy(3, 176, 158, 170, 4, 2);
        break;
      default:
        break;
      }
      break;
    case 4:
      switch (stageTimer) {
      case -1005:
        if (bossEntity != null) {
          bossEntity = new EnemySprite(bossFrames, 176, 208);
          bossEntity.visible = true;
          bossEntity.x = 176;
          bossEntity.y = 145;
        }
        break;
      case -935:
        spawnEnemy(5, 176, 65, 170, 3, 3);
        break;
      case -905:
        spawnEnemy(3, 176, 105, 170, 7, 2);
        break;
      case -900:
        spawnEnemy(3, 176, 105, 170, 6, 2);
        break;
      case -895:
        spawnEnemy(3, 176, 105, 170, 7, 2);
        break;
      case -890:
        spawnEnemy(3, 176, 105, 170, 6, 2);
        break;
      case -885:
        spawnEnemy(3, 176, 85, 170, 4, 2);
        spawnEnemy(3, 176, 125, 170, 8, 2);
        break;
      case -880:
        spawnEnemy(3, 176, 85, 170, 4, 2);
        spawnEnemy(3, 176, 125, 170, 8, 2);
        break;
      case -805:
        spawnEnemy(7, 130, 0, 170, 10, 4);
        spawnEnemy(5, 176, 135, 170, 3, 3);
        break;
      case -800:
        spawnEnemy(3, 176, 85, 170, 4, 2);
        break;
      case -795:
        spawnEnemy(3, 176, 85, 170, 4, 2);
        break;
      case -770:
        spawnEnemy(7, 130, 200, 170, 11, 4);
        break;
      case -765:
        spawnEnemy(3, 176, 115, 170, 8, 2);
        break;
      case -760:
        spawnEnemy(3, 176, 115, 170, 8, 2);
        break;
      case -735:
        spawnEnemy(7, 130, 0, 170, 10, 4);
        break;
      case -700:
        spawnEnemy(7, 130, 200, 170, 11, 4);
        spawnEnemy(5, 176, 100, 170, 3, 3);
        break;
      case -660:
        spawnEnemy(3, 176, 115, 170, 7, 2);
        spawnEnemy(7, 130, 0, 170, 10, 4);
        break;
      case -655:
        spawnEnemy(3, 176, 115, 170, 7, 2);
        break;
      case -635:
        spawnEnemy(3, 176, 85, 170, 6, 2);
        spawnEnemy(7, 130, 200, 170, 11, 4);
        break;
      case -630:
        spawnEnemy(3, 176, 85, 170, 6, 2);
        break;
      case -593:
        spawnEnemy(2, 176, 109, 170, 5, 0);
        break;
      case -589:
        spawnEnemy(2, 176, 85, 170, 5, 0);
        spawnEnemy(2, 176, 132, 170, 5, 0);
        break;
      case -585:
        spawnEnemy(2, 176, 58, 170, 5, 0);
        spawnEnemy(2, 176, 158, 170, 5, 0);
        break;
      case -520:
        spawnEnemy(5, 176, 65, 170, 3, 3);
        break;
      case -485:
        spawnEnemy(5, 176, 100, 170, 3, 3);
        break;
      case -460:
        spawnEnemy(3, 176, 85, 170, 6, 2);
        break;
      case -455:
        spawnEnemy(3, 176, 85, 170, 7, 2);
        break;
      case -450:
        spawnEnemy(3, 176, 85, 170, 6, 2);
        break;
      case -436:
        spawnEnemy(2, 176, 90, 170, 5, 0);
        break;
      case -433:
        spawnEnemy(2, 176, 90, 170, 5, 0);
        break;
      case -430:
        spawnEnemy(2, 176, 90, 170, 5, 0);
        break;
      case -420:
        spawnEnemy(6, -10, 60, 170, 9, 1);
        break;
      case -400:
        spawnEnemy(6, -10, 150, 170, 9, 1);
        break;
      case -343:
        spawnEnemy(1, 176, 91, 170, 14, 0);
        break;
      case -337:
        spawnEnemy(1, 176, 91, 170, 14, 0);
        break;
      case -335:
        spawnEnemy(7, 130, 0, 170, 10, 4);
        spawnEnemy(5, 176, 135, 170, 3, 3);
        break;
      case -331:
        spawnEnemy(1, 176, 91, 170, 14, 0);
        break;
      case -325:
        spawnEnemy(1, 176, 91, 170, 14, 0);
        break;
      case -303:
        spawnEnemy(1, 176, 91, 170, 14, 0);
        break;
      case -297:
        spawnEnemy(1, 176, 91, 170, 14, 0);
        break;
      case -295:
        spawnEnemy(7, 130, 200, 170, 11, 4);
        break;
      case -291:
        spawnEnemy(1, 176, 91, 170, 14, 0);
        break;
      case -285:
        spawnEnemy(1, 176, 91, 170, 14, 0);
        break;
      case -255:
        spawnEnemy(7, 130, 0, 170, 10, 4);
        spawnEnemy(5, 176, 135, 170, 3, 3);
        break;
      case -219:
        spawnEnemy(2, 176, 110, 170, 5, 0);
        break;
      case -216:
        spawnEnemy(2, 176, 110, 170, 5, 0);
        break;
      case -213:
        spawnEnemy(2, 176, 90, 170, 5, 0);
        break;
      case -210:
        spawnEnemy(2, 176, 90, 170, 5, 0);
        break;
      case -165:
        spawnEnemy(5, 176, 65, 170, 3, 3);
        break;
      case -125:
        spawnEnemy(3, 176, 85, 170, 6, 2);
        break;
      case -120:
        spawnEnemy(3, 176, 85, 170, 6, 0);
        break;
      case -90:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -84:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -78:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -72:
        spawnEnemy(1, 176, 160, 170, 2, 0);
        break;
      case -57:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -51:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -45:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        break;
      case -39:
        spawnEnemy(1, 176, 58, 170, 1, 0);
        spawnEnemy(2, 176, 110, 170, 5, 0);
        break;
      case -36:
        spawnEnemy(2, 176, 110, 170, 5, 0);
        break;
      case -33:
        spawnEnemy(2, 176, 90, 170, 5, 0);
        break;
      case -30:
        spawnEnemy(2, 176, 90, 170, 5, 0);
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
    // A boss whose right or bottom edge leaves the 0 to 300 range is hidden and starts the spiral
    // wipe.
    if ((bossEntity != null) && ((bossEntity.x + bossEntity.getW() < 0) || (bossEntity.x + bossEntity.getW() > 300) || (bossEntity.y + bossEntity.getH() < 0) || (bossEntity.y + bossEntity.getH() > 300)))
    {
      bossEntity.visible = false;
      screenState = 7;
    }
    // An enemy is freed once its right edge is left of 0 or past 221, or its bottom edge is above
    // 0 or below 225.
    for (int j = 0; j < 20; j++) {
      if ((enemies[j] != null) && ((enemies[j].x + enemies[j].getW() < 0) || (enemies[j].x + enemies[j].getW() > 221) || (enemies[j].y + enemies[j].getH() < 0)
          || (enemies[j].y + enemies[j].getH() > 225)))
      {
        enemies[j] = null;
      }
    }
  }

  /**
   * Enemy bullets move here rather than in updateSprites; run calls this first.
   */
  private void updateEnemyBullets()
  {
    for (int j = 0; j < 30; j++) {
      if (bBullets[j] != null) {
        bBullets[j].updateAnimation();
        bBullets[j].updateMovement();
      }
    }
  }

  // 炸弹消灭屏幕上所有敌兵并伤害 Boss
  private void detonateBomb()
  {
    for (int j = 0; j < 20; j++) {
      // Bomb kills give the same score as bullet kills, and types 4 and 5 still drop pickups.
      if ((enemies[j] != null) && (enemies[j].visible))
      {
        enemies[j].exploding = true;
        enemies[j].visible = false;
        switch (enemies[j].poseIndex)
        {
        case 1:
        case 2:
          scoreOnes++;
          highScores.score += 100;
          break;
        case 3:
        case 8:
        case 9:
          scoreOnes += 2;
          highScores.score += 200;
          break;
        case 4:
        case 5:
          createPickup(nextItem, enemies[j].x, enemies[j].y);
          nextItem++;
          scoreOnes += 5;
          highScores.score += 500;
          break;
        case 6:
        case 7:
          scoreOnes += 3;
          highScores.score += 300;
          break;
        default:
          break;
        }
      }
    }
    // There is no engaged check here, so the bomb damages a visible boss whether or not it is
    // engaged.
    if (bossEntity.visible) {
      // Over the 12 ticks a bomb lasts, this removes up to 120 hp.
      bossEntity.hp -= 10;
    }
  }

  /**
   * Hidden bullets no longer hit the hero, because the bullet test in checkCollisions needs
   * visible, but they keep their slots until they are removed off-screen.
   */
  private void hideEnemyBullets()
  {
    for (int j = 0; j < 30; j++) {
      if (bBullets[j] != null) {
        bBullets[j].visible = false;
      }
    }
  }

  private void drawEnemyBullets(Graphics g)
  {
    for (int j = 0; j < 30; j++) {
      if (bBullets[j] != null) {
        bBullets[j].paint(g);
      }
    }
  }

  /**
   * Draws bursts scattered around the boss. explosionTick counts 1 to 7, with bursts on ticks 3,
   * 5, 6 and 7, and explosionFrame cycles the burst image on each call.
   */
  public final void drawBossExplosion(Graphics g)
  {
    if (bossExploding)
    {
      explosionTick++;
      switch (explosionTick)
      {
      case 0:
        g.drawImage(npcFrames[explosionFrame], bossEntity.x + 12, bossEntity.y - 24, 36);
        break;
      case 3:
        g.drawImage(npcFrames[explosionFrame], bossEntity.x + 30, bossEntity.y - 13, 36);
        break;
      case 5:
        g.drawImage(npcFrames[explosionFrame], bossEntity.x + 55, bossEntity.y - 20, 36);
        g.drawImage(npcFrames[explosionFrame], bossEntity.x + 60, bossEntity.y - 23, 36);
        break;
      case 6:
        g.drawImage(npcFrames[explosionFrame], bossEntity.x + 50, bossEntity.y, 36);
        g.drawImage(npcFrames[explosionFrame], bossEntity.x + 20, bossEntity.y - 10, 36);
        g.drawImage(npcFrames[explosionFrame], bossEntity.x + 60, bossEntity.y - 23, 36);
        break;
      case 7:
        g.drawImage(npcFrames[explosionFrame], bossEntity.x + 70, bossEntity.y - 30, 36);
        g.drawImage(npcFrames[explosionFrame], bossEntity.x + 3, bossEntity.y - 5, 36);
        g.drawImage(npcFrames[explosionFrame], bossEntity.x + 10, bossEntity.y - 23, 36);
        g.drawImage(npcFrames[explosionFrame], bossEntity.x + 30, bossEntity.y - 10, 36);
        explosionTick = 0;
        break;
      default:
        break;
      }
      explosionFrame++;
      if (explosionFrame > 9) {
        explosionFrame = 7;
      }
    }
  }

  private void drawPlayerBullets(Graphics g)
  {
    for (int j = 0; j < 36; j++) {
      if ((hero != null) && (pBullets[j] != null)) {
        pBullets[j].paint(g);
      }
    }
  }

  /**
   * Draws the score label, then the hundreds, tens and ones digits 8 pixels apart at x 45 to 61,
   * followed by two fixed zeros. For example, scoreTens 1 and scoreOnes 5 read 01500.
   */
  public final void drawScore(Graphics g)
  {
    g.drawImage(glyphs[18], 0, 0, 0);
    g.drawImage(sMenuSelectionImages[4], 7, 10, 36);
    g.drawImage(sMenuSelectionImages[5], 14, 10, 36);
    g.drawImage(sMenuSelectionImages[6], 21, 10, 36);
    g.drawImage(sMenuSelectionImages[7], 28, 10, 36);
    g.drawImage(glyphs[scoreHundreds + 26], 45, 0, 0);
    g.drawImage(glyphs[scoreTens + 26], 53, 0, 0);
    g.drawImage(glyphs[scoreOnes + 26], 61, 0, 0);
    g.drawImage(glyphs[26], 69, 0, 0);
    g.drawImage(glyphs[26], 77, 0, 0);
  }

  /**
   * Runs one tick of the current stage's boss attack script, keyed on bossAttackTick; run calls it
   * only while the boss is engaged.
   */
  public final void bossAction()
  {
    if (bossEntity != null)
    {
      switch (stage) {
      // Stage 1 runs a 60-tick cycle: spreads at ticks 10 and 30, dance frames from 41 to 60, and
      // a type-1 enemy spawned beside the boss at 50 and 60.
      case 1:
        bossAttackTick++;
        switch (bossAttackTick) {
        case 10:
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 26, 26, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 12, 25, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 1, 27, 5);
          break;
        case 30:
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 5, 26, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 5, 27, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 5, 8, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 5, 9, 5);
          break;
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
          bossEntity.bossDanceFrame();
          break;
        // From tick 50 on, new type-1 enemies are spawned only while the boss is engaged.
        case 50:
          if (bossEntity.engaged) {
            spawnEnemy(1, bossEntity.x + 40, bossEntity.y + 8, 170, 18, 0);
          }
          bossEntity.bossDanceFrame();
          break;
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
          bossEntity.bossDanceFrame();
          break;
        case 60:
          if (bossEntity.engaged) {
            spawnEnemy(1, bossEntity.x + 40, bossEntity.y + 3, 170, 18, 0);
          }
          bossEntity.bossDanceFrame();
          bossAttackTick = 0;
          break;
        default:
          break;
        }
        return;
      // Stage 2 runs a 40-tick cycle: a four-bullet spread at 10, five single shots on the even
      // ticks 20 to 28, and a second spread at 40.
      case 2:
        bossAttackTick++;
        switch (bossAttackTick) {
        case 10:
          spawnEnemyBullet(bossEntity.x, bossEntity.y, 10, 7);
          spawnEnemyBullet(bossEntity.x, bossEntity.y, 11, 7);
          spawnEnemyBullet(bossEntity.x, bossEntity.y, 12, 7);
          spawnEnemyBullet(bossEntity.x, bossEntity.y, 13, 7);
          break;
        case 20:
        case 22:
        case 24:
        case 26:
        case 28:
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 22, 2, 6);
          break;
        case 40:
          spawnEnemyBullet(bossEntity.x, bossEntity.y, 14, 7);
          spawnEnemyBullet(bossEntity.x, bossEntity.y, 15, 7);
          spawnEnemyBullet(bossEntity.x, bossEntity.y, 16, 7);
          spawnEnemyBullet(bossEntity.x, bossEntity.y, 17, 7);
          bossAttackTick = 0;
          break;
        default:
          break;
        }
        return;
      // Stage 3 fires triple shots from 10 to 25, then two four-bullet spreads. Without rage the
      // cycle ends at 45; with rage it runs on to eight-bullet volleys at 55, 65 and 75.
      case 3:
        bossAttackTick++;
        switch (bossAttackTick) {
        case 10:
        case 15:
        case 20:
        case 25:
          bossTripleShot();
          break;
        case 35:
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 10, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 11, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 12, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 13, 5);
          break;
        case 45:
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 14, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 15, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 16, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 17, 5);
          // 未进入狂暴状态时从头循环
          if (!bossEnraged) {
            bossAttackTick = 0;
          }
          break;
        case 55:
        case 65:
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 10, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 11, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 12, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 13, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 14, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 15, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 16, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 17, 5);
          break;
        case 75:
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 10, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 11, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 12, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 13, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 14, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 15, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 16, 5);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 18, 17, 5);
          bossAttackTick = 0;
          break;
        default:
          break;
        }
        return;
      // Stage 4 runs a 129-tick cycle: aimed shots and seven-bullet spreads, a 50-pixel move left
      // over ticks 70 to 79, 20 scattered type-24 bullets at 100, and a 50-pixel move back over
      // ticks 120 to 129.
      case 4:
        bossAttackTick++;
        switch (bossAttackTick) {
        case 15:
        case 20:
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 50, 4, 8);
          return;
        case 19:
        case 49:
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 50, 25, 9);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 50, 18, 9);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 50, 19, 9);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 50, 20, 9);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 50, 21, 9);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 50, 22, 9);
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 50, 23, 9);
          return;
        case 45:
        case 47:
          spawnEnemyBullet(bossEntity.x, bossEntity.y - 50, 4, 8);
          return;
        case 70:
        case 71:
        case 72:
        case 73:
        case 74:
        case 75:
        case 76:
        case 77:
        case 78:
        case 79:
          bossEntity.move(-5, 0);
          return;
        case 100:
          for (int j = 0; j < 20; j++) {
            // All 20 bullets share one spawn point, and each gets its own random travel step in
            // spawnEnemyBullet. Any bullet that finds no free slot is dropped.
            spawnEnemyBullet(bossEntity.x, bossEntity.y - 50, 24, 10);
          }
          return;
        case 120:
        case 121:
        case 122:
        case 123:
        case 124:
        case 125:
        case 126:
        case 127:
        case 128:
          bossEntity.move(5, 0);
          return;
        case 129:
          bossEntity.move(5, 0);
          bossAttackTick = 0;
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Three attr-25 bullets, 10 pixels apart vertically, starting 26 pixels above the boss's y.
   */
  public final void bossTripleShot()
  {
    spawnEnemyBullet(bossEntity.x, bossEntity.y - 26, 25, 5);
    spawnEnemyBullet(bossEntity.x, bossEntity.y - 16, 25, 5);
    spawnEnemyBullet(bossEntity.x, bossEntity.y - 6, 25, 5);
  }

  /**
   * Uses the same first-free rule as spawnEnemyBullet, over 36 slots.
   */
  public final void spawnPlayerBullet(int x, int y, int attr, int mode)
  {
    for (int j = 0; j < 36; j++) {
      if (pBullets[j] == null) {
        pBullets[j] = new ProjectileSprite(bulletImages, 176, 208);
        pBullets[j].x = x;
        pBullets[j].y = y;
        pBullets[j].pattern = attr;
        pBullets[j].animMode = mode;
        return;
      }
    }
  }

  /**
   * Takes the first free of the 30 slots; if all are in use the shot is dropped. attr becomes the
   * bullet's pattern and mode its animMode.
   */
  public final void spawnEnemyBullet(int x, int y, int attr, int mode)
  {
    for (int j = 0; j < 30; j++) {
      if (bBullets[j] == null) {
        bBullets[j] = new ProjectileSprite(bulletImages, 176, 208);
        bBullets[j].x = x;
        bBullets[j].y = y;
        bBullets[j].pattern = attr;
        bBullets[j].animMode = mode;
        // 类型 4 的子弹瞄准玩家飞行
        if (attr == 4)
        {
          // aimDx and aimDy run from the hero's centre to the bullet's centre. A positive value
          // means the bullet is right of or below the hero, so the velocity points the other way.
          aimDx = bBullets[j].x + bBullets[j].getW() / 2 - hero.x - hero.getW() / 2;
          aimDy = bBullets[j].y + bBullets[j].getH() / 2 - hero.y - hero.getH() / 2;
          int absDx = Math.abs(aimDx);
          int absDy = Math.abs(aimDy);
          int step = 0;
          // The longer axis moves 5 per tick, and the shorter one is scaled by step = long / 5.
          // Example: 100 right and 40 below gives step 20, vx -5 and vy -40 / 20 = -2. If the long
          // distance is under 5, or either offset is exactly 0, no velocity is set here.
          if (aimDx > 0 && aimDy > 0) {
            if (absDx > absDy) {
              if ((step = absDx / 5) != 0) {
                bBullets[j].vx = -5;
                bBullets[j].vy = -absDy / step;
              }
            } else {
              if ((step = absDy / 5) != 0) {
                bBullets[j].vx = -absDx / step;
                bBullets[j].vy = -5;
              }
            }
          } else if (aimDx > 0 && aimDy < 0) {
            if (absDx > absDy) {
              if ((step = absDx / 5) != 0) {
                bBullets[j].vx = -5;
                bBullets[j].vy = absDy / step;
              }
            } else {
              if ((step = absDy / 5) != 0) {
                bBullets[j].vx = -absDx / step;
                bBullets[j].vy = 5;
              }
            }
          } else if (aimDx < 0 && aimDy < 0) {
            if (absDx > absDy) {
              if ((step = absDx / 5) != 0) {
                bBullets[j].vx = 5;
                bBullets[j].vy = absDy / step;
              }
            } else {
              if ((step = absDy / 5) != 0) {
                bBullets[j].vx = absDx / step;
                bBullets[j].vy = 5;
              }
            }
          } else if (aimDx < 0 && aimDy > 0) {
            if (absDx > absDy) {
              if ((step = absDx / 5) != 0) {
                bBullets[j].vx = 5;
                bBullets[j].vy = -absDy / step;
              }
            } else {
              if ((step = absDy / 5) != 0) {
                bBullets[j].vx = absDx / step;
                bBullets[j].vy = -5;
              }
            }
          }
        }
        if (attr == 24)
        {
          // In Java the result of % keeps the sign of the dividend, so nextInt() % 10 is -9 to 9.
          // Its absolute value is 0 to 9, so each step is -5 to 4, and a 0 on either axis makes
          // both steps 1.
          randomVx = Math.abs(random.nextInt() % 10) - 5;
          randomVy = Math.abs(random.nextInt() % 10) - 5;
          if ((randomVx == 0) || (randomVy == 0)) {
            randomVx = 1;
            randomVy = 1;
          }
          bBullets[j].travelX = randomVx;
          bBullets[j].travelY = randomVy;
        }
        return;
      }
    }
  }

  /**
   * Loads /res/<track>.mid (track 130 opens /res/130.mid) and prepares it to loop forever with
   * loop count -1. It starts only when musicOn is set, so a muted game can start it later from the
   * toggle. The call sites use 130 for the menu, 131 to 134 for stages 1 to 4, 135 after death,
   * and 136 for the ending.
   */
  private void playMusic(int trackNumber) {
    InputStream midiStream = getClass().getResourceAsStream(new StringBuffer("/res/").append(trackNumber).append(".mid").toString());
    try {
      music = Manager.createPlayer(midiStream, "audio/midi");
      music.realize();
      music.prefetch();
      music.setLoopCount(-1);
      if (musicOn) {
        music.start();
      }
      midiStream.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    } catch (MediaException e) {
      e.printStackTrace();
    }
  }

  /**
   * Stops, closes and forgets the current player; does nothing when there is none.
   */
  public final void stopMusic()
  {
    if (music != null) {
      try {
        music.stop();
        music.close();
        music = null;
      }
      catch (MediaException e)
      {
        e.printStackTrace();
      }
    }
  }

  public final void updateRespawn() // 复活后无敌闪烁
  {
    // With 5 damage and lives left, the hero is hidden and explodes for 4 ticks; then weapon and
    // damage reset and respawning starts. The count also rises once on that switch tick, so the
    // hero reappears at (0, 104) on the 8th tick.
    if (damage >= 5)
    {
      hero.visible = false;
      hero.idleShown = false;
      if (hero.lives != 0)
      {
        hero.exploding = true;
        animStep++;
        if (animStep == 4)
        {
          animStep = 0;
          hero.blinking = false;
          weaponLevel = 0;
          damage = 0;
          respawning = true;
        }
      }
      else
      {
        // With no lives left, damage is held at 5 and the hero stays hidden.
        damage = 5;
        hero.exploding = true;
        hero.idleShown = false;
        hero.visible = false;
      }
    }
    if (respawning)
    {
      animStep++;
      if (animStep >= 5)
      {
        animStep = 0;
        respawning = false;
        hero.x = 0;
        hero.y = 104;
        hero.visible = true;
        hero.idleShown = true;
      }
    }
  }

  /**
   * Frees enemy bullets whose right edge is left of 0 or whose bottom edge is above 0 or below
   * 208, and frees all enemy bullets once the boss has 0 hp. Frees player bullets whose right edge
   * passes 176 or whose bottom edge leaves 0 to 208.
   */
  public final void removeOffscreenSprites()
  {
    for (int j = 0; j < 30; j++) {
      if ((bBullets[j] != null)
          && ((bBullets[j].x + bBullets[j].getW() < 0) || (bBullets[j].y + bBullets[j].getH() < 0) || (bBullets[j].y + bBullets[j].getH() > 208) || (bossEntity.hp <= 0)))
      {
        bBullets[j] = null;
      }
    }
    for (int j = 0; j < 36; j++) {
      if ((pBullets[j] != null) && ((pBullets[j].x + pBullets[j].getW() > 176) || (pBullets[j].y + pBullets[j].getH() < 0) || (pBullets[j].y + pBullets[j].getH() > 208)))
      {
        pBullets[j] = null;
      }
    }
  }
}
