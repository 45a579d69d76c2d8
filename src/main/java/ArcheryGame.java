/*
 * Runs a three-chapter archery game on a 240 by 320 canvas, with one static screenState integer
 * deciding what paintScreen draws and what handleInput accepts. Callers set screenState and then
 * call changeScreen, which resets soft-key labels, text ids, menu ranges and key repeat before it
 * configures the new screen. tick reads keys, scrolls long text, runs handleInput and asks for
 * repaints, and gameplay state 15 hands off to updateGameplay and drawGameplay, which branch on
 * chapter. Chapter 1 is a side-scrolling chase whose draw methods also move its state, while
 * chapters 0 and 2 share a bow-shooting mode aimed at a wandering ram or at waves of enemies and a
 * boss. Load methods must run before the matching draw methods, clear methods drop level assets
 * when a round ends, and persistScores reads and writes unlocks and best scores as one record.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ArcheryGame extends BaseCanvas
{
    /**
     * Created on startup event 0 with six registered sounds; playSound and stopSounds only ever
     * use channel 0, so a new sound replaces the one playing.
     */
    private static SoundManager soundManager;
    /**
     * The three fonts are chosen by the font argument 1, 2 or 3 in drawWrappedText and
     * drawFontText; drawScrollText uses fontLarge.
     */
    private BitmapFont fontSmall;
    private BitmapFont fontMedium;
    private BitmapFont fontLarge;
    /**
     * Drawn beside locked rows on the chapter select screen.
     */
    public Image lockImage;
    /**
     * moreAboveImage and moreBelowImage are the arrows drawScrollText shows when text is scrolled
     * or more lines remain below.
     */
    public Image moreAboveImage;
    public Image moreBelowImage;
    /**
     * Wraps text to a width for drawWrappedText and drawScrollText; its line height sets the size
     * of one scroll step in tick.
     */
    private TextRenderer textRenderer;
    /**
     * Looks up display text by integer id; menus show consecutive ids from menuFirst to menuLast,
     * and soft keys and chapter names are ids too.
     */
    private StringTable stringTable;
    /**
     * Shared source for randomInt and, through it, uniqueRandomInt.
     */
    public static Random random;
    /**
     * Chosen on screen 1 (confirm on, back off) and toggled by the sound row of menus 8 and 12;
     * playSound does nothing while it is false.
     */
    public static boolean soundEnabled;
    /**
     * Current screen. paintScreen and handleInput switch on it and changeScreen sets it up: 0
     * shows the splash, 15 is gameplay, 19, 21 and 23 show a score result, and 20, 22 and 24 show
     * the defeat and retry prompt.
     */
    public static int screenState = 0;
    /**
     * Counts splash frames; drawSplash leaves the splash once it passes 30.
     */
    public static int splashFrames;
    /**
     * String id of the left soft-key label; -1 hides it. changeScreen resets both labels to -1
     * before it sets them for the new screen.
     */
    public static int leftSoftKeyLabel;
    public static int rightSoftKeyLabel;
    /**
     * String id of the current screen's main text; -1 means none, which drawHighScores checks
     * before drawing it.
     */
    public static int textId;
    /**
     * Y position of the screen's main text; result and defeat screens draw relative to it, for
     * example textY + 40 for the score line.
     */
    public static int textY;
    public static int titleAltY;
    public static int menuBaseId;
    public static int menuInit;
    /**
     * menuFirst and menuLast are an inclusive range of string ids shown as menu rows, so the row
     * count is menuLast - menuFirst + 1: menu 3 uses 15..21, seven rows.
     */
    public static int menuFirst;
    public static int menuLast;
    /**
     * Text y of the first menu row; rows are 30 px apart and the selector sprite sits 10 px above
     * the selected row's text.
     */
    public static int menuTopY;
    public static int menuSpacing;
    /**
     * Zero-based selected row. Confirm handlers add a fixed base to it, for example menuSelection
     * + 15 on menu 3, to get the chosen row's string id.
     */
    public static int menuSelection;
    /**
     * Active chapter, 0 to 2; gameplay, loading, cards and controls all branch on it. The victory
     * handler briefly sets -1 while it steps to the next chapter.
     */
    public static int chapter;
    /**
     * Set to 3 on startup; sizes chapterNameIds and the read and write loops in persistScores.
     */
    public static int chapterCount;
    /**
     * String ids 25, 26 and 27 per chapter row; the chapter select and victory handlers map them
     * to chapters 0, 1 and 2, and the order is saved with progress.
     */
    public static int[] chapterNameIds;
    /**
     * Shown by drawSplash and set to null once the splash ends.
     */
    public static Image splashImage;
    private static CollisionBox[] spareBoxes;
    private static CollisionBox[] hitBoxes;
    BackgroundLayer[] chapterLayers;
    public boolean bossStopUsed;
    /**
     * Remembers the boss's walking direction so it resumes the same way after an animation ends:
     * animation 8 walks right, animation 4 walks left.
     */
    private boolean enemyFacingRight = true;
    /**
     * Set when the boss's animation 5 finishes in updateGameplay.
     */
    private boolean bossFallen;
    /**
     * Chapter 2 player health, 20 at load; drops by one each time a boss attack animation ends.
     * The boss-wave bar draws health * 3 px and the victory score is health * 100.
     */
    private int playerHealth = 20;
    /**
     * True while the ram waits at a path node; cleared after 21 ticks so it starts walking toward
     * pathTo.
     */
    private boolean ramResting = true;
    private int ramRestTicks = 0;
    /**
     * ramDx and ramDy are the ram's per-tick step, a tenth of the distance between nodes; ramX and
     * ramY are where drawGameplay places the sprite.
     */
    private int ramDx;
    private int ramDy;
    private int ramX;
    private int ramY;
    /**
     * pathFrom and pathTo index into pathNodes: the node the ram left and the node it walks to.
     */
    private int pathFrom;
    private int pathTo;
    /**
     * Set when a chapter 0 projectile leaves the play area; ends the round as a defeat and blocks
     * further shots until changeScreen 23 or 24 clears it.
     */
    private boolean arrowOut;
    /**
     * Chapter 2 result score, set as playerHealth * 100 when the finale starts.
     */
    private int finalScore;
    /**
     * Countdown that starts after the tenth boss hit; set to 20 when play starts from the controls
     * screen, and once it reaches 0 the letterbox grows 5 px per tick.
     */
    private int rageTimer;
    /**
     * Elapsed time read from getFrameTime at the start of each tick and passed to sprite updates.
     */
    public static int frameTime;
    /**
     * Chase speed in hundredths of a distance unit per frame; scrollDistance adds it each frame
     * and each parallax layer moves a fraction of it.
     */
    int scrollSpeed = 50;
    /**
     * Parallax layers only move while this is true.
     */
    boolean scrolling = true;
    /**
     * Set by drawSky once the player has passed 250 units and the pursuer is less than 100 units
     * ahead; drawDeer then walks the deer toward its stopping point.
     */
    boolean approaching = false;
    /**
     * Set once the post-intro aim countdown starts; the deer then runs right until the arrow is
     * released.
     */
    boolean shooting = false;
    boolean stageCleared = false;
    boolean lastLevel = false;
    static boolean flashing = false;
    /**
     * Set when the archer's draw animation is in its last frames; from then on drawArcher walks
     * the archer out and drawArcheryScene runs drawArrowFlight.
     */
    static boolean arrowReleased = false;
    /**
     * Cleared when the arrow hits the target; while it is still true and the target animation
     * ends, drawArcher moves to defeat state 20.
     */
    static boolean hitPending = true;
    /**
     * Chase difficulty step: drawArcher maps 0 to 5 onto scroll speeds, prompts raise or lower it,
     * and after the intro it counts down to 0 to start the shot.
     */
    int aimLevel = 3;
    /**
     * Arrow type 1 to 5, chosen with up and down; picks aiming animation 9 + type, draw animation
     * 4 + type and the flight animation.
     */
    int arrowSelector = 1;
    /**
     * Distance the player has covered in hundredths; / 100 gives the units compared with
     * levelLength and used by the progress bar.
     */
    int scrollDistance = 0;
    /**
     * Pursuer position in the same hundredths; 5000 puts it 50 units ahead of the player at the
     * start.
     */
    int pursuerPosition = 5000;
    /**
     * Length of the chase in units; drawProgressBar maps 0..350 onto 158 px and drawSky ends the
     * chase in defeat once the pursuer passes it.
     */
    public final int levelLength;
    /**
     * Arrow objects that updateArrows moves and draws, dropping those past x -120, or past x 240
     * during the approach.
     */
    public static Vector arrows;
    public int score;
    Image playerMarkerImage;
    Image enemyMarkerImage;
    /**
     * Chase sprites; loadLevelSprites creates them and clearLevelSprites drops them.
     */
    AnimatedSprite archer;
    AnimatedSprite meterIndicator;
    AnimatedSprite deer;
    AnimatedSprite arrowSprite;
    AnimatedSprite target;
    AnimatedSprite hitEffect;
    AnimatedSprite impactEffect;
    /**
     * One layer per frame of the chase background sheet: index 0 is drawn fixed, 1 to 5 by the
     * scrolling layer methods and 6 to 9 by drawForeground.
     */
    BackgroundLayer[] backgroundLayers;
    SpriteSheet arrowFlightSheet;
    SpriteSheet ramSheet;
    AnimatedSprite ramSprite;
    /**
     * arrowBox and targetBox are filled each flight frame by drawArrowFlight and tested in
     * drawArcher and drawArrowFlight.
     */
    public static CollisionBox arrowBox;
    public static CollisionBox targetBox;
    /**
     * Frames the "Aim The Target" banner has been shown after the intro; it stops at 15.
     */
    int introFrames;
    /**
     * Each scrolling layer keeps three x offsets starting at 0, 240 and 480, so three copies tile
     * the screen; the Pad fields are only reset.
     */
    int layer1X0;
    int layer1Pad0;
    int layer1X1;
    int layer1Pad1;
    int layer1X2;
    int layer2Pad0;
    int layer2X0;
    int layer2Pad1;
    int layer2X1;
    int layer2Pad2;
    int layer2X2;
    int layer3Pad0;
    int layer3X0;
    int layer3Pad1;
    int layer3X1;
    int layer3Pad2;
    int layer3X2;
    int layer4Pad0;
    int layer4X0;
    int layer4Pad1;
    int layer4X1;
    int layer4Pad2;
    int layer4X2;
    int layer5Pad0;
    int layer5X0;
    int layer5Pad1;
    int layer5X1;
    int layer5Pad2;
    int layer5X2;
    int layer5Pad3;
    /**
     * Archer x; walks in from the left once the deer is on screen and walks back out after the
     * arrow is released.
     */
    int archerX;
    int archerPad;
    /**
     * Deer x, starting at -180 off the left edge.
     */
    int deerX;
    int introPad0;
    /**
     * Frames the deer has waited at its stopping point during the approach; stays 0 after the
     * intro ends.
     */
    int deerWaitTimer;
    /**
     * Set once the deer reaches x 280; enables the archer's walk-in and the shot timer.
     */
    boolean deerOnScreen;
    /**
     * True once the chase intro ends; foreground layers stop drawing and the aim countdown begins.
     */
    boolean introOver;
    boolean spareFlag;
    AnimatedSprite spareSprite;
    static int spareCounterA = 0;
    static int spareCounterB = 0;
    /**
     * Frames since the last shot-interval restart, capped at 20; updateArrows needs it above 19
     * before it restarts again.
     */
    int shotCooldown;
    /**
     * Prompt markers rather than counters: leftHitCount is 4 while a left prompt is up and
     * rightHitCount is 6 while a right prompt is up, 0 otherwise; the key handlers compare against
     * exactly these values.
     */
    int leftHitCount;
    int rightHitCount;
    /**
     * idleTimer counts frames with no prompt, resultTimer frames with one; drawHitPrompt uses them
     * to start and expire prompts.
     */
    int idleTimer;
    int resultTimer;
    int comboLevel;
    public static Vector boxList;
    public int unusedSpeed;
    public int arrowSpawnY;
    public int spawnLeftX;
    public int spawnRightX;
    public int zeroField;
    public final int startX;
    public final int startY;
    public final int gapSize;
    public int targetStartX;
    public int targetStartY;
    public int[][] spawnPoints;
    public final int spawnCount;
    public int bonusTimer;
    public int penaltyTimer;
    Image spareImageA;
    Image spareImageB;
    Image spareImageC;
    /**
     * Cleared when fire or the left soft key is read during gameplay.
     */
    boolean hintPaused;
    boolean warned;
    boolean hintVisible;
    int lastIndexA;
    int lastIndexB;
    int lastIndexC;
    int lastIndexD;
    int lastAction;
    static int introScrollY = -75;
    static int lastSelection = -1;
    static int pendingAction = 0;
    /**
     * Portraits for the three story pages; loaded by loadChapterImages and cleared by
     * unloadChapterImages.
     */
    Image dronaImage;
    Image kauravaImage;
    Image arjunImage;
    /**
     * Chapter card art and body text id, set by loadChapterCard.
     */
    public Image chapterArt;
    int chapterTextId;
    /**
     * Story page 1 to 3; changeScreen 5 resets it to 1.
     */
    int introStep;
    /**
     * secondRevealPlaying and revealPlaying stay true while the chapter card's reveal animations
     * run; handleInput on state 38 ignores keys until both are false.
     */
    boolean secondRevealPlaying;
    boolean revealPlaying;
    /**
     * Victory card art and body text id, set by loadVictoryCard.
     */
    public Image victoryArt;
    int victoryTextId;
    static int randomPickCount = 0;
    int spawnTimerA;
    int spawnTimerB;
    long startTime;
    long lastTimeMillis;
    /**
     * Bit i is set when min + i has been returned by uniqueRandomInt since the last reset;
     * usedRandomCount counts those bits.
     */
    public static int usedRandomMask;
    public static int usedRandomCount;
    /**
     * Boss-finale value: 2440 at load and when the finale starts, 0 on defeat. startRaavanFinale
     * adds it to minigameScore and the finale bar draws raavanScore / 40 px.
     */
    public static int raavanScore;
    /**
     * Score shown by result state 23 and stored in highScores[0]; chapter 0 sets it to ramTimer *
     * 10 on a hit, chapter 2 adds lifeBarWidth * 10 at the boss wave and raavanScore at the
     * finale.
     */
    public static int minigameScore;
    /**
     * Chapter 2 enemies, boss and short-lived hit and guard bursts; actors are told apart by
     * comparing their sheet with the sheet fields.
     */
    Vector actorList;
    /**
     * Shots spawned by enemies; each costs one life bar pixel when it passes y 270.
     */
    Vector enemyArrowList;
    /**
     * Player shots in order, each arrow optionally followed at the next index by a trail or shield
     * companion; collision and cleanup look at index k + 1 or i - 1, so that pairing must be kept.
     */
    Vector projectileList;
    /**
     * Shield that sits in one of three lanes at x 120 - laneSpacingX, 120 or 120 + laneSpacingX;
     * counter holds the lane it is moving toward.
     */
    public AnimatedSprite guardSprite;
    /**
     * firePreview and shieldPreview follow the bow's aim box and are drawn while no projectile is
     * in flight in modes 1 and 2.
     */
    public AnimatedSprite firePreview;
    public AnimatedSprite shieldPreview;
    public AnimatedSprite spawnedSprite;
    public AnimatedSprite spareSpriteA;
    public AnimatedSprite finaleSprite;
    public AnimatedSprite spareSpriteB;
    public SpriteSheet spareSheetA;
    /**
     * Sheets; actor and projectile kinds are recognised by comparing getSheet() with these
     * references, so each kind needs its own sheet object.
     */
    public SpriteSheet bossSheet;
    public SpriteSheet enemySheetA;
    public SpriteSheet enemySheetB;
    public SpriteSheet enemySheetC;
    public SpriteSheet arrowSheet;
    public SpriteSheet hitSheet;
    public SpriteSheet trailSheet;
    public SpriteSheet guardSheet;
    /**
     * Bow: animations 0 to 10 are the draw per aim angle, 11 to 21 the idle pose per angle, 16 is
     * used at load and 22 after the player is hit.
     */
    public AnimatedSprite bowSprite;
    public AnimatedSprite[] spareSprites;
    /**
     * Aim angle, 0 to 10 in chapter 2 and 2 to 8 in chapter 0, with 5 set at load; also selects
     * the arrow animation for new shots.
     */
    public int aimAngleIndex;
    public Image battleBackground;
    public Image spareBackground;
    public Image bowBaseImage;
    public Image barTickImage;
    public Image lifeBarFrame;
    public Image timerBarFrame;
    public Image bossBarFrame;
    public Image switchHintTop;
    public Image switchHintBottom;
    public Image arrowTypeIcons;
    public Image spareImage;
    public Image ramBackground;
    /**
     * Arrow type: 0 plain, 1 with trail using fireAmmo, 2 with shield using shieldAmmo, 3 spread
     * using spreadAmmo. The icon strip shows frame attackMode - 1.
     */
    public static int attackMode;
    public static int fireAmmo;
    public static int shieldAmmo;
    public static int spreadAmmo;
    /**
     * Wave loop: 0 on the first pass, where some centre slots are left empty; after the first pass
     * it becomes 1 and waves replay from step 3, and clearing them again starts the boss wave.
     */
    public static int loopCount;
    /**
     * Boss hits; 10 ends the boss fight, and drawBossHealth fills (10 - bossHits) * 5 px.
     */
    public static int bossHits;
    /**
     * Chapter 2 life, 65 at load; each enemy or shot reaching the bottom removes one, 0 is a
     * defeat, and it also sets the clip width of the life bar.
     */
    public static int lifeBarWidth;
    /**
     * Raised by 5 on each hit taken and lowered by one per chapter 2 gameplay frame.
     */
    public static int hitShake;
    /**
     * waveStep indexes wavePatterns; when waveIndex equals it the wave has not spawned yet, and
     * spawning raises waveIndex so it spawns only once.
     */
    public static int waveIndex;
    public static int waveStep;
    /**
     * Lane spacing from frame 0 of enemySheetA: laneSpacingX is its width and laneSpacingY its
     * height minus 10.
     */
    public static int laneSpacingX;
    public static int laneSpacingY;
    public boolean raavanDead;
    /**
     * True during the chapter 2 finale; hides the switch hint and draws the finale sprite and bar.
     */
    public boolean finalePlaying;
    /**
     * Height of the black bars drawn at the top and bottom; at 160 the two bars cover the whole
     * 320 px screen.
     */
    public static int letterboxHeight;
    public static int spareCounterC;
    /**
     * One row per wave. Row length 1, 3, 6 or 9 picks the formation and each entry picks an enemy
     * kind (1, 2, 3); writing 4 into row 0 turns it into the boss wave.
     */
    public byte[][] wavePatterns;
    public static CollisionBox guardBox;
    public static CollisionBox playerAimBox;
    public static CollisionBox arrowTipBox;
    public static CollisionBox enemyBox;
    public static CollisionBox spareBoxA;
    public static CollisionBox spareBoxB;
    boolean tutorialShown;
    /**
     * Fifteen (x, y) nodes in three rows at y 19, 58 and 104 where the ram stops; updateRamTarget
     * walks between them.
     */
    int[][] pathNodes;
    /**
     * True once pathTo has been picked for the current rest.
     */
    boolean pathChosen;
    /**
     * Chapter 0 ticks left, 200 at start; below 0 is a defeat, a hit scores ramTimer * 10, and the
     * timer bar spans ramTimer / 4 px.
     */
    int ramTimer;
    boolean ramFlag;
    public static int frameCounter = 2;
    /**
     * Menu and card sprites, all on one sheet; loadMenuSprites creates them and unloadMenuSprites
     * drops them.
     */
    AnimatedSprite backgroundSprite;
    AnimatedSprite selectorSprite;
    AnimatedSprite menuItemSprite;
    AnimatedSprite rowPlateSprite;
    AnimatedSprite revealSprite;
    AnimatedSprite secondRevealSprite;
    AnimatedSprite resultSprite;
    /**
     * True while the selector animation is playing; menus 3, 8 and 12 ignore keys until it
     * finishes.
     */
    boolean selectorBlocked;
    /**
     * Base position of the lock icons, drawn at x + 160 beside the second and third chapter rows.
     */
    public int chapterBadgeX;
    public int chapterBadgeY;
    public boolean chapterSelectBlocked;
    /**
     * True while the title animation plays; soft keys and confirm wait for it to finish.
     */
    boolean titleAnimating;
    /**
     * Name entry state: a four-letter buffer, a cursor 0 to 3 and the current letter, which cycles
     * through A to Z and a space.
     */
    public static String playerName = "ANON";
    public static StringBuffer nameBuffer = new StringBuffer("AAAA");
    public static int nameCursor;
    public static char nameLetter = 'A';
    /**
     * Frame counter for the switch hint, which is drawn on one frame in ten.
     */
    public static int animFrame;
    /**
     * Set when paintScreen sees a screen wider than 240; the next normal paint restarts the
     * screen's music and clears it.
     */
    public static boolean pendingRedraw;
    /**
     * resultIntroPlaying is true while a result intro plays; resultReady is true while the
     * follow-up animation plays, and only then is the score shown and confirm accepted.
     */
    boolean resultIntroPlaying;
    boolean resultReady;
    public static boolean optionA = false;
    public static boolean optionB = false;
    public static boolean optionC = false;
    public static boolean optionD = false;
    /**
     * Ticks since the last screen change, capped at 10; tick ignores scroll keys until it reaches
     * 10.
     */
    public int menuIdleTicks;
    /**
     * Scroll state shared by tick and drawScrollText: scrollOffset is lines scrolled, scrollPixel
     * the text's top y, and the step counts are total and visible lines.
     */
    public static int sliderTotal;
    public static int scrollOffset;
    public static int scrollPixel;
    public static int scrollTotalSteps;
    public static int scrollVisibleSteps;
    public int timerLimit;
    /**
     * Scroll thumb position, offset * scrollLength / (total - visible).
     */
    public int scrollThumbY;
    public int scrollLength;
    public static int lastSoundId = -1;
    public static long lastSoundTime = 0L;
    /**
     * Chapters 1 to this count are playable, the rest show locks; 1 when nothing is saved, and
     * each victory raises it up to 3.
     */
    public static int chapterUnlockCount;
    /**
     * Best score per chapter: index 0 from minigameScore, 1 from the chase score, 2 from
     * finalScore.
     */
    public static int[] highScores = new int[3];
    
    /**
     * Sets starting values for the chase layers, timers, tables and positions; sprites and sheets
     * stay null until loadLevelSprites or loadGameplay creates them.
     */
    public ArcheryGame(final MIDlet midlet) {
        super(midlet);
        this.levelLength = 350;
        this.score = 0;
        this.playerMarkerImage = null;
        this.enemyMarkerImage = null;
        this.archer = null;
        this.meterIndicator = null;
        this.deer = null;
        this.arrowSprite = null;
        this.target = null;
        this.hitEffect = null;
        this.impactEffect = null;
        this.arrowFlightSheet = null;
        this.ramSheet = null;
        this.ramSprite = null;
        this.introFrames = 0;
        this.layer1X0 = 0;
        this.layer1Pad0 = 0;
        // Copies start one screen width apart (0, 240, 480) so they tile while scrolling left.
        this.layer1X1 = 240;
        this.layer1Pad1 = 0;
        this.layer1X2 = 480;
        this.layer2Pad0 = 0;
        this.layer2X0 = 0;
        this.layer2Pad1 = 0;
        this.layer2X1 = 240;
        this.layer2Pad2 = 0;
        this.layer2X2 = 480;
        this.layer3Pad0 = 0;
        this.layer3X0 = 0;
        this.layer3Pad1 = 0;
        this.layer3X1 = 240;
        this.layer3Pad2 = 0;
        this.layer3X2 = 480;
        this.layer4Pad0 = 0;
        this.layer4X0 = 0;
        this.layer4Pad1 = 0;
        this.layer4X1 = 240;
        this.layer4Pad2 = 0;
        this.layer4X2 = 480;
        this.layer5Pad0 = 0;
        this.layer5X0 = 0;
        this.layer5Pad1 = 0;
        this.layer5X1 = 240;
        this.layer5Pad2 = 0;
        this.layer5X2 = 480;
        this.layer5Pad3 = 0;
        // The archer starts off screen to the left and walks in once the deer appears.
        this.archerX = -40;
        this.archerPad = 0;
        this.deerX = -180;
        this.introPad0 = 0;
        this.deerWaitTimer = 0;
        this.deerOnScreen = false;
        this.introOver = false;
        this.spareFlag = false;
        this.spareSprite = null;
        this.shotCooldown = 0;
        this.leftHitCount = 0;
        this.rightHitCount = 0;
        this.idleTimer = 0;
        this.resultTimer = 0;
        this.comboLevel = 5;
        this.unusedSpeed = 1;
        this.arrowSpawnY = 15;
        this.spawnLeftX = -30;
        this.spawnRightX = 140;
        this.zeroField = 0;
        this.startX = 50;
        this.startY = 25;
        this.gapSize = 8;
        this.targetStartX = 50;
        this.targetStartY = 58;
        this.spawnPoints = new int[][] { { 46, 70 }, { 97, 70 }, { 152, 70 } };
        this.spawnCount = 3;
        this.bonusTimer = 0;
        this.penaltyTimer = 0;
        this.spareImageA = null;
        this.spareImageB = null;
        this.spareImageC = null;
        this.hintPaused = false;
        this.warned = false;
        this.hintVisible = true;
        this.lastIndexA = -1;
        this.lastIndexB = -1;
        this.lastIndexC = -1;
        this.lastIndexD = -1;
        this.lastAction = 0;
        this.introStep = 1;
        this.spawnTimerA = 0;
        this.spawnTimerB = 0;
        this.startTime = 0L;
        this.lastTimeMillis = 0L;
        // Rows grow from single enemies through rows of three and grids of six and nine, so waves
        // get larger as waveStep rises.
        this.wavePatterns = new byte[][] { { 1 }, { 2 }, { 3 }, { 1, 2, 1 }, { 2, 1, 2 }, { 1, 3, 1 }, { 2, 3, 2 }, { 3, 1, 3 }, { 3, 2, 3 }, { 1, 1, 1, 2, 2, 2 }, { 1, 3, 1, 2, 1, 2 }, { 2, 3, 2, 2, 3, 2 }, { 2, 2, 2, 2, 2, 2, 2, 2, 2 }, { 3, 3, 3, 2, 3, 2, 2, 3, 2 } };
        this.tutorialShown = false;
        // Nodes 0 to 2 are the top row, 3 to 7 the middle row and 8 to 14 the bottom row.
        this.pathNodes = new int[][] { { 78, 19 }, { 118, 19 }, { 169, 19 }, { 50, 58 }, { 84, 58 }, { 118, 58 }, { 162, 58 }, { 201, 58 }, { 30, 104 }, { 61, 104 }, { 92, 104 }, { 119, 104 }, { 154, 104 }, { 174, 104 }, { 210, 104 } };
        this.pathChosen = false;
        this.ramTimer = 200;
        this.ramFlag = false;
        this.chapterBadgeX = 30;
        this.chapterBadgeY = 150;
        this.timerLimit = 225;
        this.scrollThumbY = 0;
        this.scrollLength = 0;
    }
    
    /**
     * Handles event codes from the base canvas: 0 sets up sounds, fonts, strings, images and saved
     * progress; 1 stops sound and leaves gameplay for the in-game menu; 5 restarts the current
     * screen's music; 3 saves progress. Every event is then passed to the superclass.
     */
    public void handleEvent(final int event) {
        if (event == 0) {
            // The same default repeat pair that changeScreen restores on every screen change.
            this.setRepeatDelay(100);
            this.setRepeatInterval(1000);
            // Six sound slots; everything plays on channel 0.
            soundManager = new KeyedSoundManager(this, 6);
            soundManager.registerSound(0, 13312, -1, 0);
            soundManager.registerSound(1, 13313, -1, 0);
            soundManager.registerSound(2, 13314, -1, 0);
            soundManager.registerSound(3, 13315, -1, 0);
            soundManager.registerSound(4, 1044, -1, 0);
            soundManager.registerSound(5, 1045, 1, 0);
            soundManager.setEnabled(true);
            // fontSmall, fontMedium and fontLarge answer to font numbers 1, 2 and 3 in the text
            // helpers.
            this.fontSmall = BitmapFont.create(Resources.loadFrames(1029));
            this.fontMedium = BitmapFont.create(Resources.loadFrames(1030));
            this.fontLarge = BitmapFont.create(Resources.loadFrames(1028));
            spareBoxes = CollisionBox.extend(null, 25);
            hitBoxes = CollisionBox.extend(null, 5);
            boxList = new Vector(0, 0);
            arrows = new Vector(0, 1);
            this.textRenderer = new TextRenderer(this);
            this.stringTable = new StringTable(2048);
            splashImage = Resources.getImage(1039);
            this.lockImage = Resources.getImage(1041);
            this.moreBelowImage = Resources.getImage(4130);
            this.moreAboveImage = Resources.getImage(4141);
            random = new Random();
            // Counts up to 3, one per chapter.
            chapterCount = 0;
            chapterCount++;
            chapterCount++;
            chapterCount++;
            chapterNameIds = new int[chapterCount];
            int i = 0;
            // With chapterCount 3 the body runs once: i goes 0, 1, 2, 3, storing 25, 26 and 27,
            // and the test then fails.
            while (i < chapterCount) {
                chapterNameIds[i++] = 25;
                chapterNameIds[i++] = 26;
                chapterNameIds[i++] = 27;
            }
            // Loads saved unlocks, chapter order and high scores; with no record only the unlock
            // count is set to 1.
            this.persistScores(0);
        }
        else if (event == 1) {
            // Leaving gameplay here lands on menu 12 with scrolling reset, whose play row
            // continues the level.
            this.stopSounds();
            if (screenState == 15) {
                scrollOffset = 0;
                scrollPixel = 0;
                this.scrollThumbY = 0;
                screenState = 12;
                this.changeScreen();
            }
        }
        else if (event != 2) {
            // Replays the music changeScreen would start for the current screen, using the same
            // table as the pendingRedraw branch of paintScreen.
            if (event == 5) {
                switch (screenState) {
                    case 2: {
                        this.playSound(0);
                        break;
                    }
                    case 5:
                    case 38:
                    case 45: {
                        this.playSound(1);
                        break;
                    }
                    case 15: {
                        switch (chapter) {
                            case 0: {
                                this.playSound(4);
                                break;
                            }
                            case 1: {
                                this.playSound(2);
                                break;
                            }
                            case 2: {
                                this.playSound(3);
                                break;
                            }
                        }
                        break;
                    }
                    case 19:
                    case 21:
                    case 23: {
                        this.playSound(5);
                        break;
                    }
                }
            }
            else if (event == 3) {
                // Writes unlocks and scores to the record.
                this.persistScores(1);
            }
        }
        super.handleEvent(event);
    }
    
    /**
     * Per-frame step: store the frame time, read keys, scroll long text, run handleInput and
     * request repaints. During chapter 0 and 2 gameplay no repaint is requested from here.
     */
    public void tick() {
        frameTime = this.getFrameTime();
        // Keys are read only when no redraw is pending; while the unsupported-width message is
        // pending the frame just repaints.
        if (!pendingRedraw) {
            this.pollInput();
        }
        else if (screenState == 15) {
            if (chapter != 0 && chapter != 2) {
                this.requestRepaint();
            }
        }
        else {
            this.requestRepaint();
        }
        // On the main menu, up and down move the selection instead, so they only clear any scroll
        // offset.
        if (screenState == 3) {
            if (this.isDownPressed()) {
                scrollOffset = 0;
                this.scrollThumbY = 0;
            }
            else if (this.isUpPressed()) {
                scrollOffset = 0;
                this.scrollThumbY = 0;
            }
            else if (screenState != 3) {
                if (this.isDownPressed()) {
                    if (scrollTotalSteps > scrollVisibleSteps + scrollOffset) {
                        ++scrollOffset;
                        scrollPixel -= this.textRenderer.getLineHeight();
                    }
                }
                else if (this.isUpPressed() && scrollOffset > 0) {
                    --scrollOffset;
                    scrollPixel += this.textRenderer.getLineHeight();
                }
            }
        }
        else {
            // Other screens scroll one line per key, but only after ten ticks on the screen, so a
            // key still held from the previous screen does not scroll the new one.
            if (this.menuIdleTicks < 10) {
                ++this.menuIdleTicks;
            }
            if (this.isDownPressed() && this.menuIdleTicks >= 10) {
                // Down advances only while lines remain below: with 12 lines, 6 visible and offset
                // 6, 12 > 12 fails and scrolling stops.
                if (scrollTotalSteps > scrollVisibleSteps + scrollOffset) {
                    ++scrollOffset;
                    scrollPixel -= this.textRenderer.getLineHeight();
                }
            }
            else if (this.isUpPressed() && this.menuIdleTicks >= 10 && scrollOffset > 0) {
                --scrollOffset;
                scrollPixel += this.textRenderer.getLineHeight();
            }
        }
        // Input runs after the scroll step, so a key that changes screens here leaves this frame's
        // scroll in place.
        this.handleInput();
        // Gameplay in chapters 0 and 2 returns without a repaint request; other screens repaint
        // each tick.
        if (screenState == 15) {
            if (chapter != 0 && chapter != 2) {
                this.requestRepaint();
                return;
            }
        }
        else {
            this.requestRepaint();
        }
    }
    
    /**
     * Loads chapter 1 assets: background layers, map markers, archer, deer, arrow flight, target,
     * prompt and impact effects and the progress meter, each as frames bound to a sheet and
     * wrapped in an AnimatedSprite, plus the two collision boxes.
     */
    public void loadLevelSprites() {
        final FrameData[] frames = Resources.loadFrames(20490);
        final SpriteSheet sheet = Resources.loadSheet(20482);
        Resources.flush();
        sheet.setFrames(frames);
        final int count = sheet.getFrameCount();
        this.backgroundLayers = new BackgroundLayer[count];
        // Each frame of the sheet becomes one BackgroundLayer; the draw methods use indices 0 to
        // 9.
        for (int i = 0; i < count; ++i) {
            this.backgroundLayers[i] = sheet.getFrame(i);
        }
        // Markers are loaded only if missing, so a retry reuses them.
        if (this.playerMarkerImage == null) {
            this.playerMarkerImage = Resources.getImage(20509);
        }
        if (this.enemyMarkerImage == null) {
            this.enemyMarkerImage = Resources.getImage(20503);
        }
        final FrameData[] archerFrames = Resources.loadFrames(20495);
        final SpriteSheet archerSheet = Resources.loadSheet(20487);
        archerSheet.setFrames(archerFrames);
        this.archer = new AnimatedSprite();
        this.archer.setSheet(archerSheet);
        // The archer starts on animation 3 just off the left edge at y 285.
        this.archer.setAnimation(3);
        this.archer.setX(-40);
        this.archer.setY(285);
        final FrameData[] deerFrames = Resources.loadFrames(20491);
        final SpriteSheet deerSheet = Resources.loadSheet(20483);
        deerSheet.setFrames(deerFrames);
        this.deer = new AnimatedSprite();
        this.deer.setSheet(deerSheet);
        this.deer.setAnimation(0);
        this.deer.setX(-40);
        this.deer.setY(305);
        final FrameData[] flightFrames = Resources.loadFrames(20488);
        this.arrowFlightSheet = Resources.loadSheet(20480);
        this.arrowFlightSheet.setFrames(flightFrames);
        this.arrowSprite = new AnimatedSprite();
        this.arrowSprite.setSheet(this.arrowFlightSheet);
        this.arrowSprite.setAnimation(0);
        this.arrowSprite.setX(0);
        this.arrowSprite.setY(0);
        final FrameData[] targetFrames = Resources.loadFrames(20489);
        final SpriteSheet targetSheet = Resources.loadSheet(20481);
        targetSheet.setFrames(targetFrames);
        this.target = new AnimatedSprite();
        this.target.setSheet(targetSheet);
        this.target.setAnimation(0);
        this.target.setX(0);
        this.target.setY(0);
        final FrameData[] promptFrames = Resources.loadFrames(20494);
        final SpriteSheet promptSheet = Resources.loadSheet(20486);
        promptSheet.setFrames(promptFrames);
        this.hitEffect = new AnimatedSprite();
        this.hitEffect.setSheet(promptSheet);
        this.hitEffect.setAnimation(0);
        this.hitEffect.setX(0);
        this.hitEffect.setY(0);
        // Loaded into a separate sheet and sprite, so hitEffect and impactEffect keep independent
        // animation state.
        final FrameData[] impactFrames = Resources.loadFrames(20494);
        final SpriteSheet impactSheet = Resources.loadSheet(20486);
        impactSheet.setFrames(impactFrames);
        this.impactEffect = new AnimatedSprite();
        this.impactEffect.setSheet(impactSheet);
        this.impactEffect.setAnimation(6);
        this.impactEffect.setX(0);
        this.impactEffect.setY(0);
        final FrameData[] trackFrames = Resources.loadFrames(20493);
        final SpriteSheet trackSheet = Resources.loadSheet(20485);
        trackSheet.setFrames(trackFrames);
        this.meterIndicator = new AnimatedSprite();
        this.meterIndicator.setSheet(trackSheet);
        this.meterIndicator.setAnimation(0);
        this.meterIndicator.setX(0);
        this.meterIndicator.setY(0);
        // Boxes start empty; drawArrowFlight fills them from the sprites each flight frame.
        arrowBox = new CollisionBox();
        targetBox = new CollisionBox();
    }
    
    /**
     * Paints one chase frame; drawGameplay calls it for chapter 1.
     */
    public void paintArchery(final Graphics graphics) {
        this.drawArcheryScene(graphics);
    }
    
    /**
     * Draws one chase frame back to front. Several of these methods also move state (distance,
     * layer offsets, archer, deer, shot), so changing the order changes gameplay as well as
     * layering.
     */
    public void drawArcheryScene(final Graphics graphics) {
        this.drawSky(graphics);
        this.drawCloudLayer(graphics);
        this.drawMountainLayer(graphics);
        this.drawHillLayer(graphics);
        this.drawGroundLayer(graphics);
        this.drawTreeLayer(graphics);
        this.updateArrows(graphics);
        this.drawArcher(graphics);
        this.drawDeer(graphics);
        // Foreground layers show only during the chase intro.
        if (!this.introOver) {
            this.drawForeground(graphics);
        }
        this.drawHitPrompt(graphics);
        this.drawProgressBar(graphics);
        // Flight is drawn and tested only after drawArcher has released the arrow.
        if (arrowReleased) {
            this.drawArrowFlight(graphics);
        }
        // Shows the aim banner for the first 15 frames after the intro ends.
        if (this.introOver && this.introFrames < 15) {
            graphics.setColor(0);
            graphics.fillRect(60, 90, 130, 30);
            this.drawWrappedText(graphics, "Aim The Target", 130, 65, 96, 20, 2);
            ++this.introFrames;
        }
    }
    
    /**
     * Advances the race, decides approach or defeat, then draws the fixed layer 0. While the intro
     * runs the player gains scrollSpeed and the pursuer 30 when aimLevel is 2 or more and it leads
     * by over 50 units, else 40; at aimLevel 3 (speed 40) with a large lead the player closes 10
     * hundredths a frame.
     */
    public void drawSky(final Graphics graphics) {
        if (!this.introOver) {
            this.scrollDistance += this.scrollSpeed;
            if (this.aimLevel >= 2 && this.pursuerPosition / 100 - this.scrollDistance / 100 > 50) {
                this.pursuerPosition += 30;
            }
            else {
                this.pursuerPosition += 40;
            }
        }
        // Example: scrollDistance 26000 (260 units) and pursuerPosition 34000 (340 units) give a
        // gap of 80, under 100, so the approach begins.
        if (this.scrollDistance / 100 > 250 && this.pursuerPosition / 100 - this.scrollDistance / 100 < 100) {
            this.approaching = true;
        }
        else if (this.pursuerPosition / 100 > this.levelLength && this.pursuerPosition / 100 - this.scrollDistance / 100 > 100) {
            screenState = 20;
            this.changeScreen();
        }
        this.backgroundLayers[0].draw(graphics, 0, 0, 0);
    }
    
    /**
     * Draws three copies of layer 1, wraps any copy that is more than a frame width past the left
     * edge to sit one width after the copy behind it, then shifts all three by scrollSpeed / 5. At
     * speed 40 that is 8 px per frame; with a 240 px frame a copy at -241 jumps to the next copy's
     * x + 240.
     */
    public void drawCloudLayer(final Graphics graphics) {
        this.backgroundLayers[1].draw(graphics, this.layer1X0, 0, 0);
        this.backgroundLayers[1].draw(graphics, this.layer1X1, 0, 0);
        this.backgroundLayers[1].draw(graphics, this.layer1X2, 0, 0);
        if (this.layer1X0 < -this.backgroundLayers[1].getFrameWidth(0)) {
            this.layer1X0 = this.layer1X2 + this.backgroundLayers[1].getFrameWidth(0);
        }
        if (this.layer1X1 < -this.backgroundLayers[1].getFrameWidth(0)) {
            this.layer1X1 = this.layer1X0 + this.backgroundLayers[1].getFrameWidth(0);
        }
        if (this.layer1X2 < -this.backgroundLayers[1].getFrameWidth(0)) {
            this.layer1X2 = this.layer1X1 + this.backgroundLayers[1].getFrameWidth(0);
        }
        if (this.scrolling) {
            this.layer1X0 -= this.scrollSpeed / 5;
            this.layer1X1 -= this.scrollSpeed / 5;
            this.layer1X2 -= this.scrollSpeed / 5;
        }
    }
    
    /**
     * Same tiling as drawCloudLayer at y 25, moving scrollSpeed / 4 per frame, 10 px at speed 40.
     */
    public void drawMountainLayer(final Graphics graphics) {
        this.backgroundLayers[2].draw(graphics, this.layer2X0, 25, 0);
        this.backgroundLayers[2].draw(graphics, this.layer2X1, 25, 0);
        this.backgroundLayers[2].draw(graphics, this.layer2X2, 25, 0);
        if (this.layer2X0 < -this.backgroundLayers[2].getFrameWidth(0)) {
            this.layer2X0 = this.layer2X2 + this.backgroundLayers[2].getFrameWidth(0);
        }
        if (this.layer2X1 < -this.backgroundLayers[2].getFrameWidth(0)) {
            this.layer2X1 = this.layer2X0 + this.backgroundLayers[2].getFrameWidth(0);
        }
        if (this.layer2X2 < -this.backgroundLayers[2].getFrameWidth(0)) {
            this.layer2X2 = this.layer2X1 + this.backgroundLayers[2].getFrameWidth(0);
        }
        if (this.scrolling) {
            this.layer2X0 -= this.scrollSpeed / 4;
            this.layer2X1 -= this.scrollSpeed / 4;
            this.layer2X2 -= this.scrollSpeed / 4;
        }
    }
    
    /**
     * Same tiling, moving scrollSpeed / 3 per frame: at speed 40 integer division gives 13 px.
     */
    public void drawHillLayer(final Graphics graphics) {
        this.backgroundLayers[3].draw(graphics, this.layer3X0, 0, 0);
        this.backgroundLayers[3].draw(graphics, this.layer3X1, 0, 0);
        this.backgroundLayers[3].draw(graphics, this.layer3X2, 0, 0);
        if (this.layer3X0 < -this.backgroundLayers[3].getFrameWidth(0)) {
            this.layer3X0 = this.layer3X2 + this.backgroundLayers[3].getFrameWidth(0);
        }
        if (this.layer3X1 < -this.backgroundLayers[3].getFrameWidth(0)) {
            this.layer3X1 = this.layer3X0 + this.backgroundLayers[3].getFrameWidth(0);
        }
        if (this.layer3X2 < -this.backgroundLayers[3].getFrameWidth(0)) {
            this.layer3X2 = this.layer3X1 + this.backgroundLayers[3].getFrameWidth(0);
        }
        if (this.scrolling) {
            this.layer3X0 -= this.scrollSpeed / 3;
            this.layer3X1 -= this.scrollSpeed / 3;
            this.layer3X2 -= this.scrollSpeed / 3;
        }
    }
    
    /**
     * Same tiling, moving scrollSpeed / 2 per frame, 20 px at speed 40.
     */
    public void drawTreeLayer(final Graphics graphics) {
        this.backgroundLayers[4].draw(graphics, this.layer4X0, 0, 0);
        this.backgroundLayers[4].draw(graphics, this.layer4X1, 0, 0);
        this.backgroundLayers[4].draw(graphics, this.layer4X2, 0, 0);
        if (this.layer4X0 < -this.backgroundLayers[4].getFrameWidth(0)) {
            this.layer4X0 = this.layer4X2 + this.backgroundLayers[4].getFrameWidth(0);
        }
        if (this.layer4X1 < -this.backgroundLayers[4].getFrameWidth(0)) {
            this.layer4X1 = this.layer4X0 + this.backgroundLayers[4].getFrameWidth(0);
        }
        if (this.layer4X2 < -this.backgroundLayers[4].getFrameWidth(0)) {
            this.layer4X2 = this.layer4X1 + this.backgroundLayers[4].getFrameWidth(0);
        }
        if (this.scrolling) {
            this.layer4X0 -= this.scrollSpeed / 2;
            this.layer4X1 -= this.scrollSpeed / 2;
            this.layer4X2 -= this.scrollSpeed / 2;
        }
    }
    
    /**
     * Same tiling with the frame's bottom on the screen's bottom edge (y 320 - height), moving
     * scrollSpeed / 3 per frame.
     */
    public void drawGroundLayer(final Graphics graphics) {
        this.backgroundLayers[5].draw(graphics, this.layer5X0, 320 - this.backgroundLayers[5].getFrameHeight(0), 0);
        this.backgroundLayers[5].draw(graphics, this.layer5X1, 320 - this.backgroundLayers[5].getFrameHeight(0), 0);
        this.backgroundLayers[5].draw(graphics, this.layer5X2, 320 - this.backgroundLayers[5].getFrameHeight(0), 0);
        if (this.layer5X0 < -this.backgroundLayers[5].getFrameWidth(0)) {
            this.layer5X0 = this.layer5X2 + this.backgroundLayers[5].getFrameWidth(0);
        }
        if (this.layer5X1 < -this.backgroundLayers[5].getFrameWidth(0)) {
            this.layer5X1 = this.layer5X0 + this.backgroundLayers[5].getFrameWidth(0);
        }
        if (this.layer5X2 < -this.backgroundLayers[5].getFrameWidth(0)) {
            this.layer5X2 = this.layer5X1 + this.backgroundLayers[5].getFrameWidth(0);
        }
        if (this.scrolling) {
            this.layer5X0 -= this.scrollSpeed / 3;
            this.layer5X1 -= this.scrollSpeed / 3;
            this.layer5X2 -= this.scrollSpeed / 3;
        }
    }
    
    /**
     * Uses the layer5 offsets that drawGroundLayer also moves, so while it runs those offsets
     * shift by scrollSpeed / 3 plus scrollSpeed / 2 each frame: 13 + 20 = 33 px at speed 40.
     * Layers 7, 8 and 9 are each drawn once at one of the three offsets, and wrapping uses layer
     * 6's width.
     */
    public void drawForeground(final Graphics graphics) {
        this.backgroundLayers[6].draw(graphics, this.layer5X0, 320 - this.backgroundLayers[6].getFrameHeight(0), 0);
        this.backgroundLayers[6].draw(graphics, this.layer5X1, 320 - this.backgroundLayers[6].getFrameHeight(0), 0);
        this.backgroundLayers[6].draw(graphics, this.layer5X2, 320 - this.backgroundLayers[6].getFrameHeight(0), 0);
        this.backgroundLayers[7].draw(graphics, this.layer5X0, 0, 0);
        this.backgroundLayers[8].draw(graphics, this.layer5X1, 0, 0);
        this.backgroundLayers[9].draw(graphics, this.layer5X2, 0, 0);
        if (this.layer5X0 < -this.backgroundLayers[6].getFrameWidth(0)) {
            this.layer5X0 = this.layer5X2 + this.backgroundLayers[6].getFrameWidth(0);
        }
        if (this.layer5X1 < -this.backgroundLayers[6].getFrameWidth(0)) {
            this.layer5X1 = this.layer5X0 + this.backgroundLayers[6].getFrameWidth(0);
        }
        if (this.layer5X2 < -this.backgroundLayers[6].getFrameWidth(0)) {
            this.layer5X2 = this.layer5X1 + this.backgroundLayers[6].getFrameWidth(0);
        }
        if (this.scrolling) {
            this.layer5X0 -= this.scrollSpeed / 2;
            this.layer5X1 -= this.scrollSpeed / 2;
            this.layer5X2 -= this.scrollSpeed / 2;
        }
    }
    
    /**
     * Sets the scroll speed from aimLevel, walks the archer, plays its animations and, in the last
     * frames of a draw animation, decides hit or miss and releases the arrow.
     */
    public void drawArcher(final Graphics graphics) {
        if (!arrowReleased) {
            // Speed table until release: aimLevel 0 gives 0, 1 gives 20, 2 gives 30, 3 gives 40, 4
            // gives 35, 5 gives 45. After release the speed stays where the shot left it.
            switch (this.aimLevel) {
                case 0: {
                    this.scrollSpeed = 0;
                    break;
                }
                case 1: {
                    this.scrollSpeed = 20;
                    break;
                }
                case 2: {
                    this.scrollSpeed = 30;
                    break;
                }
                case 3: {
                    this.scrollSpeed = 40;
                    break;
                }
                case 4: {
                    this.scrollSpeed = 35;
                    break;
                }
                case 5: {
                    this.scrollSpeed = 45;
                    break;
                }
            }
        }
        // The archer walks in 10 px a frame once the deer is on screen, stopping once past x 170;
        // after release it walks out left at the scroll speed until x -240.
        if (this.deerOnScreen && this.archerX <= 170 && !arrowReleased) {
            this.archerX += 10;
        }
        if (arrowReleased && this.archerX > -240) {
            this.archerX -= this.scrollSpeed;
        }
        // Animations 5 to 9 are the draw animations (one per arrow type) and take the second
        // branch; 15 plays once at 125 and then becomes aiming animation 10; anything else loops
        // at 100.
        if (this.archer.getAnimation() != 5 && this.archer.getAnimation() != 6 && this.archer.getAnimation() != 7 && this.archer.getAnimation() != 8 && this.archer.getAnimation() != 9) {
            if (this.archer.getAnimation() == 15) {
                this.archer.setX(this.archerX);
                if (!this.archer.update(125)) {
                    this.archer.setAnimation(10);
                }
                this.archer.paint(graphics);
            }
            else {
                this.archer.setX(this.archerX);
                this.archer.update(100);
                this.archer.paint(graphics);
            }
        }
        else {
            this.archer.setX(this.archerX);
            // When a draw ends the archer returns to the aiming animation for the same type, 9 +
            // arrowSelector.
            if (!this.archer.update(125)) {
                switch (this.arrowSelector) {
                    case 1: {
                        this.archer.setAnimation(10);
                        break;
                    }
                    case 2: {
                        this.archer.setAnimation(11);
                        break;
                    }
                    case 3: {
                        this.archer.setAnimation(12);
                        break;
                    }
                    case 4: {
                        this.archer.setAnimation(13);
                        break;
                    }
                    case 5: {
                        this.archer.setAnimation(14);
                        break;
                    }
                }
            }
            // In the last three frames of the draw the shot is decided from the boxes' current
            // overlap. A hit picks flight animation arrowSelector + 1, sets speed 70 and clears
            // hitPending; a miss picks 1 for type 1 and arrowSelector + 5 for types 2 to 5, for
            // example 8 for type 3.
            if (this.archer.getFrameCount() - this.archer.getFrameIndex() < 3) {
                System.out.println(" anim_arrow_meter.getFrameIndex()============ " + this.target.getFrameIndex());
                switch (this.arrowSelector) {
                    case 1: {
                        if (arrowBox.intersects(targetBox)) {
                            System.out.println("intersect 1");
                            this.arrowSprite.setAnimation(2);
                            this.scrollSpeed = 70;
                            hitPending = false;
                            break;
                        }
                        this.arrowSprite.setAnimation(1);
                        break;
                    }
                    case 2: {
                        if (arrowBox.intersects(targetBox)) {
                            this.arrowSprite.setAnimation(3);
                            System.out.println("intersect 2");
                            this.scrollSpeed = 70;
                            hitPending = false;
                            break;
                        }
                        this.arrowSprite.setAnimation(7);
                        break;
                    }
                    case 3: {
                        if (arrowBox.intersects(targetBox)) {
                            System.out.println("intersect 3");
                            this.arrowSprite.setAnimation(4);
                            this.scrollSpeed = 70;
                            hitPending = false;
                            break;
                        }
                        this.arrowSprite.setAnimation(8);
                        break;
                    }
                    case 4: {
                        if (arrowBox.intersects(targetBox)) {
                            System.out.println("intersect 4");
                            this.arrowSprite.setAnimation(5);
                            this.scrollSpeed = 70;
                            hitPending = false;
                            break;
                        }
                        this.arrowSprite.setAnimation(9);
                        break;
                    }
                    case 5: {
                        if (arrowBox.intersects(targetBox)) {
                            this.arrowSprite.setAnimation(6);
                            System.out.println("intersect 5");
                            this.scrollSpeed = 70;
                            hitPending = false;
                            break;
                        }
                        this.arrowSprite.setAnimation(10);
                        break;
                    }
                }
                // Set on each of those last frames; the arrow restarts its flight from the origin
                // each time.
                arrowReleased = true;
                this.arrowSprite.setX(0);
                this.arrowSprite.setY(0);
            }
            this.archer.paint(graphics);
        }
        // Speed is 0 only at aimLevel 0 before release or after drawArrowFlight stops it. The
        // target is drawn only once the deer is past x 240, and if its animation ends while
        // hitPending is still true the chase ends in defeat.
        if (this.scrollSpeed == 0) {
            if (hitPending && !this.target.update(40) && this.deerX > 240) {
                screenState = 20;
                this.changeScreen();
            }
            if (this.scrollSpeed == 0 && this.deerX > 240) {
                this.target.paint(graphics);
            }
        }
    }
    
    /**
     * Moves the deer through the intro, the approach and the shot, then draws it.
     */
    public void drawDeer(final Graphics graphics) {
        // Runs in at 15 px a frame until x 280, after which it counts as on screen.
        if (this.deerX < 280 && !this.deerOnScreen) {
            this.deerX += 15;
        }
        else {
            this.deerOnScreen = true;
        }
        // During the approach the deer walks left 5 px a frame to 50 px past 240 - width, then
        // waits; after 26 waiting frames the intro ends and the approach flag clears.
        if (this.approaching && this.deerOnScreen && !this.shooting) {
            this.aimLevel = 3;
            if (this.deerX > 240 - this.deer.getCurrentFrame().getFrameWidth(0) + 50) {
                this.deerX -= 5;
            }
            else {
                ++this.deerWaitTimer;
                if (this.deerWaitTimer > 25) {
                    this.introOver = true;
                    this.approaching = false;
                    this.deerWaitTimer = 0;
                }
            }
        }
        if (this.introOver) {
            // deerWaitTimer stays 0 after the intro, so this test passes every frame and aimLevel
            // falls from 3 to 0 in three frames.
            if (this.deerWaitTimer % 10 == 0 && this.aimLevel > 0) {
                this.shooting = true;
                --this.aimLevel;
            }
            // At aimLevel 0 a running archer (animations 0 to 4) switches to 16, and to 15 once
            // the deer is past x 240; drawArcher then plays 15 once into aiming.
            if (this.aimLevel == 0 && (this.archer.getAnimation() == 0 || this.archer.getAnimation() == 1 || this.archer.getAnimation() == 2 || this.archer.getAnimation() == 3 || this.archer.getAnimation() == 4)) {
                this.logDebug("Ready to shootttttttttttttttttttttttttt");
                this.archer.setAnimation(16);
            }
            if (this.aimLevel == 0 && this.archer.getAnimation() == 16 && this.deerX > 240) {
                this.archer.setAnimation(15);
            }
        }
        // While the shot is pending the deer runs right 10 px a frame up to x 360.
        if (this.shooting && this.deerX < 360 && !arrowReleased) {
            this.deerX += 10;
        }
        this.deer.setX(this.deerX);
        this.deer.update(100);
        this.deer.paint(graphics);
    }
    
    /**
     * Moves and draws the chase arrows and restarts the shot timer at random distance intervals.
     */
    public void updateArrows(final Graphics graphics) {
        if (this.shotCooldown < 20) {
            ++this.shotCooldown;
        }
        // Interval of 50, 60 or 70 units.
        final int interval = this.randomInt(5, 7) * 10;
        // The timer restarts when the distance in units is a multiple of the interval and past 4,
        // with no approach, at least 20 frames since the last restart and no evade animation (6 to
        // 8) playing.
        if (this.deerOnScreen && this.scrollDistance / 100 % interval == 0 && this.scrollDistance / 100 > 4 && !this.approaching && this.shotCooldown > 19 && this.hitEffect.getAnimation() != 7 && this.hitEffect.getAnimation() != 6 && this.hitEffect.getAnimation() != 8) {
            this.randomInt(0, 1);
            this.shotCooldown = 0;
        }
        for (int i = 0; i < arrows.size(); ++i) {
            final Arrow arrow = (Arrow) arrows.elementAt(i);
            arrow.update();
            arrow.paint(graphics);
            // Arrows are dropped once past x -120, or past x 240 during the approach.
            if (arrow.x < -120) {
                arrows.removeElementAt(i);
            }
            if (this.approaching && arrow.x > 240) {
                arrows.removeElementAt(i);
            }
        }
    }
    
    /**
     * Runs the left and right key prompts and the evade prompt. startHitPrompt raises a prompt,
     * the key handlers in updateGameplay mark it hit or missed, and this method expires it, plays
     * the effect and starts evades for nearby arrows.
     */
    public void drawHitPrompt(final Graphics graphics) {
        // idleTimer counts frames with no prompt and resultTimer frames with one.
        if (this.leftHitCount == 0 && this.rightHitCount == 0) {
            ++this.idleTimer;
        }
        if (this.leftHitCount != 0 || this.rightHitCount != 0) {
            ++this.resultTimer;
        }
        // A prompt expires after 11 frames: it is cleared and aimLevel drops one step, never below
        // 1, for example from 3 to 2.
        if (this.resultTimer > 10) {
            this.leftHitCount = 0;
            this.rightHitCount = 0;
            this.comboLevel = 0;
            this.idleTimer = 0;
            if (this.aimLevel > 1) {
                --this.aimLevel;
            }
            this.resultTimer = 0;
        }
        // A new prompt starts only during the chase, after 2 units, with no arrows, with the
        // archer in past x 10 and the deer past x 240.
        if (this.idleTimer > 1 && this.leftHitCount == 0 && this.rightHitCount == 0 && !this.introOver && this.scrollDistance / 100 > 2 && arrows.size() == 0 && this.archerX > 10 && this.deerX > 240) {
            this.startHitPrompt();
            this.idleTimer = 0;
            this.resultTimer = 0;
        }
        graphics.setColor(0);
        // The left prompt shows its marker value and plays the effect; once the success animation
        // 2 ends the prompt clears.
        if (this.leftHitCount != 0) {
            graphics.drawString("   " + this.leftHitCount, 10, 20, 20);
            if (this.hitEffect.getAnimation() == 2) {
                final boolean playing = this.hitEffect.update(40);
                if (this.deerX > 240) {
                    this.hitEffect.paint(graphics);
                }
                if (!playing) {
                    this.leftHitCount = 0;
                    this.rightHitCount = 0;
                    this.idleTimer = 0;
                }
            }
            else {
                this.hitEffect.update(40);
                if (this.deerX > 240) {
                    this.hitEffect.paint(graphics);
                }
            }
        }
        // The right prompt behaves the same with success animation 3.
        if (this.rightHitCount != 0) {
            graphics.drawString("  " + this.rightHitCount, 100, 20, 20);
            if (this.hitEffect.getAnimation() == 3) {
                final boolean playing = this.hitEffect.update(40);
                if (this.deerX > 240) {
                    this.hitEffect.paint(graphics);
                }
                if (!playing) {
                    this.leftHitCount = 0;
                    this.rightHitCount = 0;
                    this.idleTimer = 0;
                }
            }
            else {
                this.hitEffect.update(40);
                if (this.deerX > 240) {
                    this.hitEffect.paint(graphics);
                }
            }
        }
        // Evade animations 6, 7 and 8 keep playing whether or not a prompt is up.
        if (this.hitEffect.getAnimation() == 6 || this.hitEffect.getAnimation() == 7 || this.hitEffect.getAnimation() == 8) {
            this.hitEffect.update(40);
            if (this.deerX > 240) {
                this.hitEffect.paint(graphics);
            }
        }
        // An arrow within range of the archer starts the evade animation unless one is already
        // playing; range is 200 at aimLevel 3, 100 at 2 and 90 otherwise.
        for (int i = 0; i < arrows.size(); ++i) {
            final Arrow arrow = (Arrow) arrows.elementAt(i);
            int range;
            if (this.aimLevel == 3) {
                range = 200;
            }
            else if (this.aimLevel == 2) {
                range = 100;
            }
            else {
                range = 90;
            }
            if (arrow.x - this.archerX <= range && this.hitEffect.getAnimation() != 6 && this.hitEffect.getAnimation() != 7 && this.hitEffect.getAnimation() != 8) {
                this.hitEffect.setAnimation(6);
                this.hitEffect.setX(0);
                this.hitEffect.setY(0);
            }
        }
    }
    
    /**
     * Runs only after release. When the flight animation ends it falls back to animation 0. A hit
     * also moves the target to x 240 and picks a hit animation from the arrow type: 1 + selector
     * for types 1..4, and 6 for type 5.
     */
    public void drawArrowFlight(final Graphics graphics) {
        // false once the flight animation has finished.
        final boolean playing = this.arrowSprite.update(40);
        if (!playing) {
            this.arrowSprite.setAnimation(0);
        }
        // Boxes are refreshed every flight frame from the current frames of both sprites.
        this.arrowSprite.getCollisionBox(arrowBox);
        this.target.getCollisionBox(targetBox);
        if (arrowBox.intersects(targetBox)) {
            this.target.setX(240);
            this.logDebug("arrow collision");
            if (this.arrowSelector == 5) {
                this.arrowSprite.setAnimation(6);
            }
            else {
                this.arrowSprite.setAnimation(1 + this.arrowSelector);
            }
            this.scrollSpeed = 70;
            hitPending = false;
            arrowReleased = true;
            this.arrowSprite.setX(0);
            this.arrowSprite.setY(0);
        }
        // Once the archer has walked off the left edge the deer is pulled back as the flight nears
        // its end: under 30 frames left puts it at 180, under 20 at 160, under 10 at 100; with 15
        // left it is at 160. On the last frame the deer switches to animation 1 and scrolling
        // stops.
        if (this.archerX < 0) {
            final int framesLeft = this.arrowSprite.getFrameCount() - this.arrowSprite.getFrameIndex();
            System.out.println("lastFrame===> " + framesLeft);
            if (framesLeft < 30) {
                this.deerX = 180;
            }
            if (framesLeft < 20) {
                this.deerX = 160;
            }
            if (framesLeft < 10) {
                this.deerX = 100;
            }
            switch (framesLeft) {
                case 1: {
                    if (this.deer.getAnimation() != 1) {
                        this.deer.setAnimation(1);
                    }
                    this.scrollSpeed = 0;
                    break;
                }
            }
            System.out.println(" deerX " + this.deerX);
        }
        this.arrowSprite.paint(graphics);
        // Flight over and archer gone ends the chase with result screen 19.
        if (!playing && this.archerX < 0) {
            screenState = 19;
            this.changeScreen();
        }
    }
    
    /**
     * Draws the meter, both markers and the score. Positions map units onto a 158 px track
     * starting at x 12: scrollDistance 17500 is 175 units, 158 * 175 / 350 = 79, drawn at x 91.
     */
    public void drawProgressBar(final Graphics graphics) {
        final int playerOffset = 158 * (this.scrollDistance / 100) / this.levelLength;
        // The pursuer marker uses the same scale. pursuerPosition starts at 5000, so it begins 50
        // units (about 22 px) ahead of the player.
        final int enemyOffset = 158 * (this.pursuerPosition / 100) / this.levelLength;
        this.meterIndicator.update(100);
        this.meterIndicator.paint(graphics);
        graphics.drawImage(this.playerMarkerImage, playerOffset + 12, 11, 20);
        graphics.drawImage(this.enemyMarkerImage, enemyOffset + 12, 11, 20);
        this.drawWrappedText(graphics, new StringBuffer().append(this.score).toString(), 60, 195, 8, 20, 3);
    }
    
    /**
     * Starts a left prompt (marker 4, effect 0) or a right prompt (marker 6, effect 1) at random;
     * the values 4 and 6 are what the key handlers compare with.
     */
    public void startHitPrompt() {
        switch (this.randomInt(1, 2)) {
            case 1: {
                this.leftHitCount = 4;
                this.hitEffect.setAnimation(0);
                this.hitEffect.setX(0);
                this.hitEffect.setY(0);
                break;
            }
            case 2: {
                this.rightHitCount = 6;
                this.hitEffect.setAnimation(1);
                this.hitEffect.setX(0);
                this.hitEffect.setY(0);
                break;
            }
        }
    }
    
    /**
     * Returns a value in [min, max]: nextInt % span lies in -(span - 1)..span - 1 and Math.abs
     * folds it to 0..span - 1. For min 5 and max 7 the span is 3, giving 5, 6 or 7.
     */
    public int randomInt(final int min, final int max) {
        return Math.abs(random.nextInt() % (max + 1 - min)) + min;
    }
    
    /**
     * Portraits for the story pages drawn by drawStoryIntro.
     */
    public void loadChapterImages() {
        this.dronaImage = Resources.getImage(20510);
        this.kauravaImage = Resources.getImage(20511);
        this.arjunImage = Resources.getImage(20512);
    }
    
    /**
     * Also drops chapterLayers.
     */
    public void unloadChapterImages() {
        this.dronaImage = null;
        this.kauravaImage = null;
        this.arjunImage = null;
        this.chapterLayers = null;
    }
    
    /**
     * Chooses card art, title id (textId) and body id for the chapter; any other chapter value
     * keeps the previous ones.
     */
    public void loadChapterCard() {
        if (chapter == 0) {
            this.chapterArt = Resources.getImage(4123);
            textId = 34;
            this.chapterTextId = 39;
        }
        else if (chapter == 1) {
            this.chapterArt = Resources.getImage(4124);
            textId = 35;
            this.chapterTextId = 40;
        }
        else if (chapter == 2) {
            this.chapterArt = Resources.getImage(4125);
            textId = 36;
            this.chapterTextId = 41;
        }
    }
    
    /**
     * Draws the story page chosen by introStep, each with a portrait, a heading and scrolling
     * text. The third page changes the soft keys so only the left one remains.
     */
    public void drawStoryIntro(final Graphics graphics) {
        this.drawBackdrop(graphics);
        switch (this.introStep) {
            case 1: {
                graphics.drawImage(this.dronaImage, 40, 73, 20);
                this.drawWrappedText(graphics, "DRONA", 200, 120, 50, 17, 3);
                this.drawScrollText(graphics, 42, 170, 150, 100);
                break;
            }
            case 2: {
                graphics.drawImage(this.kauravaImage, 40, 73, 20);
                this.drawWrappedText(graphics, "KAURAVAS", 200, 120, 35, 17, 3);
                this.drawWrappedText(graphics, "VS", 200, 120, 47, 17, 3);
                this.drawWrappedText(graphics, "PANDAVAS", 200, 120, 60, 17, 3);
                this.drawScrollText(graphics, 43, 170, 150, 100);
                break;
            }
            case 3: {
                graphics.drawImage(this.arjunImage, 40, 73, 20);
                this.drawWrappedText(graphics, "ARJUN", 200, 120, 50, 17, 3);
                this.drawScrollText(graphics, 44, 170, 150, 100);
                leftSoftKeyLabel = 12;
                rightSoftKeyLabel = -1;
                break;
            }
        }
        this.drawSoftKeys(graphics);
    }
    
    /**
     * Draws the chapter card. Chapters 1 and 2 play the second reveal animation, then the first,
     * before showing art, heading and body; chapter 0 plays only the first. The two playing flags
     * also gate handleInput on state 38.
     */
    public void drawChapterCard(final Graphics graphics) {
        this.drawBackdrop(graphics);
        if (chapter != 0 && chapter < 3) {
            // The first reveal only advances after the second finishes; until then revealPlaying
            // keeps its previous value.
            this.secondRevealPlaying = this.secondRevealSprite.update(frameTime);
            this.secondRevealSprite.paint(graphics);
            if (!this.secondRevealPlaying) {
                this.revealPlaying = this.revealSprite.update(frameTime);
                this.revealSprite.paint(graphics);
            }
            if (!this.revealPlaying && !this.secondRevealPlaying) {
                graphics.drawImage(this.chapterArt, 40, 73, 20);
                if (chapter == 1) {
                    this.drawWrappedText(graphics, "CHAPTER  II", 120, 80, 35, 20, 3);
                    this.drawWrappedText(graphics, this.stringTable.get(textId), 200, 70, 55, 20, 3);
                }
                else if (chapter == 2) {
                    this.drawWrappedText(graphics, "CHAPTER  III", 120, 80, 35, 20, 3);
                    this.drawWrappedText(graphics, this.stringTable.get(textId), 200, 77, 55, 20, 3);
                }
                this.drawScrollText(graphics, this.chapterTextId, 170, 150, 100);
                this.drawSoftKeys(graphics);
            }
        }
        else {
            this.revealPlaying = this.revealSprite.update(frameTime);
            this.revealSprite.paint(graphics);
            if (!this.revealPlaying) {
                graphics.drawImage(this.chapterArt, 40, 73, 20);
                if (chapter == 0) {
                    this.drawWrappedText(graphics, "CHAPTER  I", 120, 80, 35, 20, 3);
                    this.drawWrappedText(graphics, this.stringTable.get(textId), 200, 82, 55, 20, 3);
                }
                this.drawScrollText(graphics, this.chapterTextId, 170, 150, 100);
                this.drawSoftKeys(graphics);
            }
        }
    }
    
    /**
     * Chooses victory art, heading id and body id for the chapter; other values keep the previous
     * ones.
     */
    public void loadVictoryCard() {
        if (chapter == 0) {
            this.victoryArt = Resources.getImage(4126);
            textId = 45;
            this.victoryTextId = 48;
        }
        else if (chapter == 1) {
            this.victoryArt = Resources.getImage(4127);
            textId = 46;
            this.victoryTextId = 49;
        }
        else if (chapter == 2) {
            this.victoryArt = Resources.getImage(4128);
            textId = 47;
            this.victoryTextId = 50;
        }
    }
    
    /**
     * Draws the victory card: art, the chapter's heading from textId, scrolling body text and soft
     * keys.
     */
    public void drawVictoryCard(final Graphics graphics) {
        this.drawBackdrop(graphics);
        graphics.drawImage(this.victoryArt, 40, 73, 20);
        if (chapter == 0) {
            this.drawWrappedText(graphics, this.stringTable.get(textId), 200, 120, 50, 17, 3);
        }
        else if (chapter == 1) {
            this.drawWrappedText(graphics, this.stringTable.get(textId), 200, 120, 50, 17, 3);
        }
        else if (chapter == 2) {
            this.drawWrappedText(graphics, this.stringTable.get(textId), 200, 120, 50, 17, 3);
        }
        this.drawScrollText(graphics, this.victoryTextId, 170, 150, 100);
        this.drawSoftKeys(graphics);
    }
    
    /**
     * Clears the record of values returned by uniqueRandomInt.
     */
    public void resetRandomPool() {
        usedRandomCount = 0;
        usedRandomMask = 0;
    }
    
    // Picks a random value in [min, max] that was not returned since the last pool reset.
    public int uniqueRandomInt(final int min, final int max) {
        int value;
        do {
            // The pool resets when every value in the range has been used or 32 bits are taken,
            // the width of the int mask; for range 0..14 it resets after 15 picks.
            if (usedRandomCount >= 32 || usedRandomCount >= max - min + 1) {
                this.resetRandomPool();
            }
            value = this.randomInt(min, max);
        } while ((usedRandomMask & 1 << value - min) != 0);
        usedRandomMask |= 1 << value - min;
        ++usedRandomCount;
        return value;
    }
    
    /**
     * Runs one gameplay step for the chapter. Chapters 0 and 2 share the bow code: chapter 0 first
     * moves the ram, chapter 2 checks defeat and the boss end, spawns waves, moves actors,
     * resolves hits and advances waves, and both then aim, fire and update projectiles. Chapter 1
     * maps keys onto the chase: up and down pick the arrow type or dodge, fire starts the draw,
     * left and right answer prompts.
     */
    public void updateGameplay() {
        this.pollInput();
        // Each direction counts if either its pressed check or its any check reports the key.
        final boolean up = this.isUpPressed() || this.isUpAny();
        final boolean down = this.isDownPressed() || this.isDownAny();
        final boolean left = this.isLeftPressed() || this.isLeftAny();
        final boolean right = this.isRightPressed() || this.isRightAny();
        final boolean fire = this.isFirePressed() || this.isFireAny();
        final boolean softLeft = this.isSoftLeftPressed();
        final boolean switchPressed = this.isSwitchKeyPressed();
        final boolean leftHeld = this.isLeftAny();
        final boolean rightHeld = this.isRightAny();
        // Fire or the left soft key hides the hint.
        if (fire || softLeft) {
            this.hintVisible = false;
        }
        switch (chapter) {
            case 0:
            case 2: {
                if (chapter == 0) {
                    this.updateRamTarget();
                }
                // During the boss wave (row starting with 4), health at 0 before ten hits is a
                // defeat, and raavanScore is zeroed.
                if (this.wavePatterns[waveStep][0] == 4 && bossHits < 10 && chapter == 2 && this.playerHealth <= 0) {
                    raavanScore = 0;
                    screenState = 24;
                    this.setRepeatDelay(100);
                    this.setRepeatInterval(1000);
                    this.changeScreen();
                    return;
                }
                // An empty life bar in chapter 2 is a defeat; the width is clamped to 0 first.
                if (lifeBarWidth <= 0 && chapter == 2) {
                    lifeBarWidth = 0;
                    screenState = 24;
                    this.setRepeatDelay(100);
                    this.setRepeatInterval(1000);
                    this.changeScreen();
                    return;
                }
                this.logDebug(new StringBuffer("raavanDieCount").append(bossHits).append(this.bossFallen).toString());
                // After ten boss hits rageTimer counts down, then the letterbox grows 5 px per
                // tick; from 0 it takes 32 ticks to reach 160, when the finale starts and result
                // 21 opens with finalScore = health * 100, for example 14 * 100 = 1400.
                if (bossHits >= 10 && chapter == 2) {
                    if (letterboxHeight >= 160) {
                        this.startRaavanFinale();
                        screenState = 21;
                        this.finalScore = this.playerHealth * 100;
                        this.changeScreen();
                        return;
                    }
                    --this.rageTimer;
                    if (this.rageTimer <= 0) {
                        this.rageTimer = 0;
                        letterboxHeight += 5;
                    }
                }
                // The switch key cycles the arrow type. Types with no ammo are skipped first, then
                // the mode advances, wrapping from 3 to 0. For example, mode 0 with fireAmmo 0
                // and shieldAmmo 5 moves 0 to 1, then 1 to 2, and the final step makes it 3.
                if (!this.finalePlaying && this.wavePatterns[waveStep][0] != 4 && chapter == 2 && switchPressed && (fireAmmo > 0 || shieldAmmo > 0 || spreadAmmo > 0)) {
                    if (fireAmmo <= 0 && attackMode == 0) {
                        ++attackMode;
                    }
                    if (shieldAmmo <= 0 && attackMode == 1) {
                        ++attackMode;
                    }
                    if (spreadAmmo <= 0 && attackMode == 2) {
                        ++attackMode;
                    }
                    if (attackMode == 3) {
                        attackMode = 0;
                    }
                    else {
                        ++attackMode;
                    }
                    this.requestRepaint();
                }
                // Spawns the current wave once, when waveIndex catches up with waveStep; raising
                // waveIndex stops a second spawn.
                if (waveIndex == waveStep && chapter == 2) {
                    ++waveIndex;
                    // -2 marks a row not yet chosen: the first enemy of each kind in a three-slot
                    // wave picks row -1 or 0, and later enemies of that kind reuse it.
                    int rowA = -2;
                    int rowB = -2;
                    int rowC = -2;
                    final byte[] pattern = this.wavePatterns[waveStep];
                    final int count = pattern.length;
                    for (byte slot = 0; slot < count; ++slot) {
                        // Row length picks the formation: 1 is one enemy or the boss, 3 a row, 6 a
                        // two-row grid, 9 a three-row grid.
                        switch (count) {
                            // A single enemy starts at x 120, y 0. Kind 4 is the boss: it sets
                            // attackMode 1 with fireAmmo 10000 and enters at x 270 when
                            // uniqueRandomInt(0, 5) gives 0, 1 or 2, otherwise at x -30, at y 110;
                            // the pool is reset afterwards.
                            case 1: {
                                switch (pattern[slot]) {
                                    case 1: {
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.enemySheetB);
                                        enemy.setAnimation(0);
                                        enemy.setX(120);
                                        enemy.setY(0);
                                        this.actorList.addElement(enemy);
                                        break;
                                    }
                                    case 2: {
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.enemySheetC);
                                        enemy.setAnimation(0);
                                        enemy.setX(120);
                                        enemy.setY(0);
                                        this.actorList.addElement(enemy);
                                        break;
                                    }
                                    case 3: {
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.enemySheetA);
                                        enemy.setAnimation(0);
                                        enemy.setX(120);
                                        enemy.setY(0);
                                        this.actorList.addElement(enemy);
                                        break;
                                    }
                                    case 4: {
                                        attackMode = 1;
                                        fireAmmo = 10000;
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.bossSheet);
                                        enemy.setAnimation(8);
                                        if (this.uniqueRandomInt(0, 5) < 3) {
                                            enemy.setX(270);
                                        }
                                        else {
                                            enemy.setX(-30);
                                        }
                                        enemy.setY(110);
                                        this.actorList.addElement(enemy);
                                        this.resetRandomPool();
                                        break;
                                    }
                                }
                                break;
                            }
                            // Three slots sit at lanes -1, 0 and +1: x = 120 + (slot - 1) *
                            // laneSpacingX, so with 40 px lanes at 80, 120 and 160. y = row *
                            // laneSpacingY / 2 is 0 or half a row up, and the middle slot stays
                            // empty on the first loop.
                            case 3: {
                                switch (pattern[slot]) {
                                    case 1: {
                                        if (loopCount == 0 && slot == 1) {
                                            break;
                                        }
                                        if (rowA == -2) {
                                            rowA = this.randomInt(-1, 0);
                                        }
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.enemySheetB);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + (slot - 1) * laneSpacingX);
                                        enemy.setY(rowA * laneSpacingY / 2);
                                        this.actorList.addElement(enemy);
                                        break;
                                    }
                                    case 2: {
                                        if (loopCount == 0 && slot == 1) {
                                            break;
                                        }
                                        if (rowB == -2) {
                                            rowB = this.randomInt(-1, 0);
                                        }
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.enemySheetC);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + (slot - 1) * laneSpacingX);
                                        enemy.setY(rowB * laneSpacingY / 2);
                                        this.actorList.addElement(enemy);
                                        break;
                                    }
                                    case 3: {
                                        if (loopCount == 0 && slot == 1) {
                                            break;
                                        }
                                        if (rowC == -2) {
                                            rowC = this.randomInt(-1, 0);
                                        }
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.enemySheetA);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + (slot - 1) * laneSpacingX);
                                        enemy.setY(rowC * laneSpacingY / 2);
                                        this.actorList.addElement(enemy);
                                        break;
                                    }
                                }
                                break;
                            }
                            // Six slots form a 3 by 2 grid. The column formula gives slots 0 to 5
                            // columns -1, 0, 1, -1, 0, 1 (slot 3: 4 / 3 - 1 - 1 = -1), and slot /
                            // 3 - 1 gives rows -1 and 0. Slot 4, the bottom middle, stays empty on
                            // the first loop.
                            case 6: {
                                switch (pattern[slot]) {
                                    case 1: {
                                        if (loopCount == 0 && slot == 4) {
                                            break;
                                        }
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.enemySheetB);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + ((slot + 1) / 3 - 1 + ((slot == 1) ? 1 : 0) + ((slot == 2) ? 1 : 0) + ((slot == 3) ? -1 : 0)) * laneSpacingX);
                                        enemy.setY((slot / 3 - 1) * laneSpacingY);
                                        this.actorList.addElement(enemy);
                                        break;
                                    }
                                    case 2: {
                                        if (loopCount == 0 && slot == 4) {
                                            break;
                                        }
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.enemySheetC);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + ((slot + 1) / 3 - 1 + ((slot == 1) ? 1 : 0) + ((slot == 2) ? 1 : 0) + ((slot == 3) ? -1 : 0)) * laneSpacingX);
                                        enemy.setY((slot / 3 - 1) * laneSpacingY);
                                        this.actorList.addElement(enemy);
                                        break;
                                    }
                                    case 3: {
                                        if (loopCount == 0 && slot == 4) {
                                            break;
                                        }
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.enemySheetA);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + ((slot + 1) / 3 - 1 + ((slot == 1) ? 1 : 0) + ((slot == 2) ? 1 : 0) + ((slot == 3) ? -1 : 0)) * laneSpacingX);
                                        enemy.setY((slot / 3 - 1) * laneSpacingY);
                                        this.actorList.addElement(enemy);
                                        break;
                                    }
                                }
                                break;
                            }
                            // Nine slots form a 3 by 3 grid: the extra terms give slots 6, 7 and 8
                            // columns -1, 0 and 1 (slot 6: 7 / 3 - 1 - 2 = -1), and slot / 3 - 2
                            // gives rows -2, -1 and 0. Only kind 1 leaves slot 4 empty on the
                            // first loop.
                            case 9: {
                                switch (pattern[slot]) {
                                    case 1: {
                                        if (loopCount == 0 && slot == 4) {
                                            break;
                                        }
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.enemySheetB);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + ((slot + 1) / 3 - 1 + ((slot == 1) ? 1 : 0) + ((slot == 2) ? 1 : 0) + ((slot == 3) ? -1 : 0) + ((slot == 6) ? -2 : 0) + ((slot >= 7) ? -1 : 0)) * laneSpacingX);
                                        enemy.setY((slot / 3 - 2) * laneSpacingY);
                                        this.actorList.addElement(enemy);
                                        break;
                                    }
                                    case 2: {
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.enemySheetC);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + ((slot + 1) / 3 - 1 + ((slot == 1) ? 1 : 0) + ((slot == 2) ? 1 : 0) + ((slot == 3) ? -1 : 0) + ((slot == 6) ? -2 : 0) + ((slot >= 7) ? -1 : 0)) * laneSpacingX);
                                        enemy.setY((slot / 3 - 2) * laneSpacingY);
                                        this.actorList.addElement(enemy);
                                        break;
                                    }
                                    case 3: {
                                        final AnimatedSprite enemy = new AnimatedSprite();
                                        enemy.setSheet(this.enemySheetA);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + ((slot + 1) / 3 - 1 + ((slot == 1) ? 1 : 0) + ((slot == 2) ? 1 : 0) + ((slot == 3) ? -1 : 0) + ((slot == 6) ? -2 : 0) + ((slot >= 7) ? -1 : 0)) * laneSpacingX);
                                        enemy.setY((slot / 3 - 2) * laneSpacingY);
                                        this.actorList.addElement(enemy);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                // updateRamTarget may already have moved to result 23, whose changeScreen clears
                // the level assets, so nothing below may run this step.
                if (screenState == 23) {
                    return;
                }
                // Hit bursts and guard bursts are removed once their animation ends; other actors
                // are the boss and the three enemy kinds.
                for (int i = 0; i < this.actorList.size() && chapter == 2; ++i) {
                    final AnimatedSprite actor = (AnimatedSprite) this.actorList.elementAt(i);
                    final boolean playing = actor.update(frameTime);
                    if (actor.getSheet() == this.hitSheet) {
                        if (!playing) {
                            this.actorList.removeElementAt(i);
                        }
                    }
                    else if (actor.getSheet() == this.guardSheet) {
                        if (!playing) {
                            this.actorList.removeElementAt(i);
                        }
                    }
                    else {
                        // Boss step, before ten hits. spot is drawn afresh each frame and picks
                        // which of five stopping bands may halt it. When an animation ends: at
                        // nine or more hits it plays death animation 5 and counts one more hit;
                        // after animation 2 it resumes walking in its last direction; after attack
                        // animations 6, 9, 1, 3 or 7 it resumes walking, the player loses one
                        // health and the bow plays hurt animation 22.
                        if (bossHits < 10 && actor.getSheet() == this.bossSheet) {
                            final int spot = this.uniqueRandomInt(0, 4);
                            this.logDebug(new StringBuffer("_tempEnemy.getAnimIndex()...................").append(actor.getAnimation()).toString());
                            if (!playing) {
                                if (bossHits >= 9) {
                                    actor.setAnimation(5);
                                    ++bossHits;
                                }
                                else if (actor.getAnimation() == 2) {
                                    if (this.enemyFacingRight) {
                                        actor.setAnimation(8);
                                    }
                                    else {
                                        actor.setAnimation(4);
                                    }
                                    if (bossHits >= 9) {
                                        actor.setAnimation(5);
                                    }
                                }
                                if (actor.getAnimation() == 6 || actor.getAnimation() == 9 || actor.getAnimation() == 1 || actor.getAnimation() == 3 || actor.getAnimation() == 7) {
                                    if (this.enemyFacingRight) {
                                        actor.setAnimation(8);
                                    }
                                    else {
                                        actor.setAnimation(4);
                                    }
                                    --this.playerHealth;
                                    this.bowSprite.setAnimation(22);
                                }
                                // Advances the death animation once more; finishing it sets
                                // bossFallen.
                                if (actor.getAnimation() == 5 && !actor.update(frameTime)) {
                                    this.bossFallen = true;
                                }
                                this.logDebug(new StringBuffer("_tempEnemy.getAnimIndex()").append(actor.getAnimation()).toString());
                            }
                            // Walking right. Each stop is a 20 px band (spot 0: 80 to 100, 1: 160
                            // to 180, 2: 120 to 140, 3: 10 to 30, 4: 210 to 230) with its own
                            // attack animation; spot 2 at x 130 starts animation 9. Past x 240 it
                            // turns left, otherwise it steps 7 px unless on animation 2.
                            if (actor.getAnimation() == 8) {
                                this.enemyFacingRight = true;
                                // bossStopUsed allows only one stop per pass across the
                                // screen. It is cleared when the boss turns at an edge or is hit.
                                if (!this.bossStopUsed) {
                                    if (spot == 0) {
                                        if (actor.getX() > 80 && actor.getX() < 100) {
                                            this.bossStopUsed = true;
                                            actor.setAnimation(6);
                                            continue;
                                        }
                                    }
                                    else if (spot == 1) {
                                        if (actor.getX() > 160 && actor.getX() < 180) {
                                            this.bossStopUsed = true;
                                            actor.setAnimation(1);
                                            continue;
                                        }
                                    }
                                    else if (spot == 2) {
                                        if (actor.getX() > 120 && actor.getX() < 140) {
                                            this.bossStopUsed = true;
                                            actor.setAnimation(9);
                                            continue;
                                        }
                                    }
                                    else if (spot == 3) {
                                        if (actor.getX() > 10 && actor.getX() < 30) {
                                            this.bossStopUsed = true;
                                            actor.setAnimation(7);
                                            continue;
                                        }
                                    }
                                    else if (spot == 4 && actor.getX() > 210 && actor.getX() < 230) {
                                        this.bossStopUsed = true;
                                        actor.setAnimation(3);
                                        continue;
                                    }
                                }
                                if (actor.getX() > 240) {
                                    actor.setAnimation(4);
                                    this.bossStopUsed = false;
                                    continue;
                                }
                                if (actor.getAnimation() != 2) {
                                    actor.setX(actor.getX() + 7);
                                }
                                continue;
                            }
                            // Walking left uses the same bands and steps 7 px left. Past x 0 it
                            // restarts walking right from x -30 or x 270 at y 110; from 270 it is
                            // already past 240, so the next frame turns it left again.
                            if (actor.getAnimation() == 4) {
                                this.enemyFacingRight = false;
                                if (!this.bossStopUsed) {
                                    if (spot == 0) {
                                        if (actor.getX() > 80 && actor.getX() < 100) {
                                            this.bossStopUsed = true;
                                            actor.setAnimation(6);
                                            continue;
                                        }
                                    }
                                    else if (spot == 1) {
                                        if (actor.getX() > 160 && actor.getX() < 180) {
                                            this.bossStopUsed = true;
                                            actor.setAnimation(1);
                                            continue;
                                        }
                                    }
                                    else if (spot == 2) {
                                        if (actor.getX() > 120 && actor.getX() < 140) {
                                            this.bossStopUsed = true;
                                            actor.setAnimation(9);
                                            continue;
                                        }
                                    }
                                    else if (spot == 3) {
                                        if (actor.getX() > 10 && actor.getX() < 30) {
                                            this.bossStopUsed = true;
                                            actor.setAnimation(7);
                                            continue;
                                        }
                                    }
                                    else if (spot == 4 && actor.getX() > 210 && actor.getX() < 230) {
                                        this.bossStopUsed = true;
                                        actor.setAnimation(3);
                                        continue;
                                    }
                                }
                                if (actor.getX() < 0) {
                                    actor.setAnimation(8);
                                    this.bossStopUsed = false;
                                    int startX;
                                    if (this.uniqueRandomInt(0, 5) < 3) {
                                        startX = -30;
                                    }
                                    else {
                                        startX = 270;
                                    }
                                    actor.setX(startX);
                                    actor.setY(110);
                                    continue;
                                }
                                if (actor.getAnimation() != 2) {
                                    actor.setX(actor.getX() - 7);
                                }
                                continue;
                            }
                        }
                        // All three enemy kinds follow the same pattern. When idle animation 0
                        // ends, an enemy in the centre band (x 90 to 150) below y 30 attacks with
                        // animation 1, others repeat 0, and one in that band below y 270 ends the
                        // round. During the attack, frame 5 for this kind and frame 3 for the
                        // other two adds a shot from the same sheet on animation 2.
                        if (actor.getSheet() == this.enemySheetA) {
                            if (actor.getAnimation() == 0 && !playing) {
                                if (actor.posY > 30 && actor.posX < 150 && actor.posX > 90) {
                                    actor.setAnimation(1);
                                }
                                else {
                                    actor.setAnimation(0);
                                }
                                if (actor.posX < 150 && actor.posX > 90 && actor.posY > 270) {
                                    raavanScore = 0;
                                    screenState = 24;
                                    this.setRepeatDelay(100);
                                    this.setRepeatInterval(1000);
                                    this.changeScreen();
                                    return;
                                }
                            }
                            else if (actor.getAnimation() == 1) {
                                if (actor.getFrameIndex() == 5) {
                                    this.spawnedSprite = new AnimatedSprite();
                                    this.spawnedSprite.setSheet(this.enemySheetA);
                                    this.spawnedSprite.setAnimation(2);
                                    this.spawnedSprite.setX(actor.posX);
                                    this.spawnedSprite.setY(actor.posY);
                                    this.enemyArrowList.addElement(this.spawnedSprite);
                                }
                                else if (!playing) {
                                    actor.setAnimation(0);
                                }
                            }
                        }
                        if (actor.getSheet() == this.enemySheetB) {
                            if (actor.getAnimation() == 0 && !playing) {
                                if (actor.posY > 30 && actor.posX < 150 && actor.posX > 90) {
                                    actor.setAnimation(1);
                                }
                                else {
                                    actor.setAnimation(0);
                                }
                                if (actor.posX < 150 && actor.posX > 90 && actor.posY > 270) {
                                    raavanScore = 0;
                                    screenState = 24;
                                    this.setRepeatDelay(100);
                                    this.setRepeatInterval(1000);
                                    this.changeScreen();
                                    return;
                                }
                            }
                            else if (actor.getAnimation() == 1) {
                                if (actor.getFrameIndex() == 3) {
                                    this.spawnedSprite = new AnimatedSprite();
                                    this.spawnedSprite.setSheet(this.enemySheetB);
                                    this.spawnedSprite.setAnimation(2);
                                    this.spawnedSprite.setX(actor.posX);
                                    this.spawnedSprite.setY(actor.posY);
                                    this.enemyArrowList.addElement(this.spawnedSprite);
                                }
                                else if (!playing) {
                                    actor.setAnimation(0);
                                }
                            }
                        }
                        if (actor.getSheet() == this.enemySheetC) {
                            if (actor.getAnimation() == 0 && !playing) {
                                if (actor.posY > 30 && actor.posX < 150 && actor.posX > 90) {
                                    actor.setAnimation(1);
                                }
                                else {
                                    actor.setAnimation(0);
                                }
                                if (actor.posX < 150 && actor.posX > 90 && actor.posY > 270) {
                                    raavanScore = 0;
                                    screenState = 24;
                                    this.setRepeatDelay(100);
                                    this.setRepeatInterval(1000);
                                    this.changeScreen();
                                    return;
                                }
                            }
                            else if (actor.getAnimation() == 1) {
                                if (actor.getFrameIndex() == 3) {
                                    this.spawnedSprite = new AnimatedSprite();
                                    this.spawnedSprite.setSheet(this.enemySheetC);
                                    this.spawnedSprite.setAnimation(2);
                                    this.spawnedSprite.setX(actor.posX);
                                    this.spawnedSprite.setY(actor.posY);
                                    this.enemyArrowList.addElement(this.spawnedSprite);
                                }
                                else if (!playing) {
                                    actor.setAnimation(0);
                                }
                            }
                        }
                        // Any actor reaching the bottom of the centre band is a defeat; one
                        // passing y 320 costs a life pixel and is removed.
                        if (actor.posX < 150 && actor.posX > 90 && actor.posY > 270) {
                            raavanScore = 0;
                            screenState = 24;
                            this.setRepeatDelay(100);
                            this.setRepeatInterval(1000);
                            this.changeScreen();
                            return;
                        }
                        if (actor.posY > 320) {
                            --lifeBarWidth;
                            hitShake += 5;
                            this.actorList.removeElementAt(i);
                        }
                    }
                }
                // Collision pass: each actor is tested against the guard, then against each
                // projectile.
                for (int i = 0; i < this.actorList.size(); ++i) {
                    final AnimatedSprite actor = (AnimatedSprite) this.actorList.elementAt(i);
                    actor.getCollisionBox(enemyBox);
                    if (this.guardSprite != null) {
                        this.guardSprite.getCollisionBox(guardBox);
                        // When a guard move loop ends it settles (animation 3) once it reaches its
                        // target lane, the right lane for counters 0 and 1 and the left lane for
                        // 2, and otherwise steps one lane. Counter 0 goes centre to left to right,
                        // 1 left to centre to right, 2 right to centre to left; a counter 1 guard
                        // at the left lane moves to 120.
                        if (this.guardSprite.getAnimation() == 4 && this.guardSprite.getLoopCount() == 0) {
                            if (this.guardSprite.counter < 2 && this.guardSprite.posX == 120 + laneSpacingX || this.guardSprite.counter == 2 && this.guardSprite.posX == 120 - laneSpacingX) {
                                this.guardSprite.setAnimation(3);
                            }
                            else {
                                this.guardSprite.setAnimation(4);
                                switch (this.guardSprite.counter) {
                                    case 0: {
                                        if (this.guardSprite.posX == 120) {
                                            this.guardSprite.setX(120 - laneSpacingX);
                                            break;
                                        }
                                        if (this.guardSprite.posX == 120 - laneSpacingX) {
                                            this.guardSprite.setX(120 + laneSpacingX);
                                        }
                                        break;
                                    }
                                    case 1: {
                                        if (this.guardSprite.posX == 120 - laneSpacingX) {
                                            this.guardSprite.setX(120);
                                            break;
                                        }
                                        if (this.guardSprite.posX == 120) {
                                            this.guardSprite.setX(120 + laneSpacingX);
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (this.guardSprite.posX == 120 + laneSpacingX) {
                                            this.guardSprite.setX(120);
                                            break;
                                        }
                                        if (this.guardSprite.posX == 120) {
                                            this.guardSprite.setX(120 - laneSpacingX);
                                        }
                                        break;
                                    }
                                }
                                this.guardSprite.posY = 0;
                            }
                        }
                        // An actor touching the guard is replaced by a guard burst 40 px above it.
                        if (guardBox.intersects(enemyBox)) {
                            this.actorList.removeElementAt(i);
                            final AnimatedSprite burst = new AnimatedSprite();
                            burst.setSheet(this.guardSheet);
                            burst.setAnimation(1);
                            burst.setX(actor.posX);
                            burst.setY(actor.posY - 40);
                            this.actorList.addElement(burst);
                        }
                    }
                    for (int k = 0; k < this.projectileList.size(); ++k) {
                        ((AnimatedSprite) this.projectileList.elementAt(k)).getCollisionBox(arrowTipBox);
                        // In chapter 0 an arrow tip inside the ram's box (centred on ramX, bottom
                        // edge at ramY) ends the round as a win.
                        if (chapter == 0) {
                            this.logDebug(new StringBuffer(String.valueOf(arrowTipBox.x)).append(" ").append(arrowTipBox.y).toString());
                            if (arrowTipBox.intersectsRect(this.ramX - this.ramSprite.getFrameWidth(0) / 2, this.ramY - this.ramSprite.getFrameHeight(0), this.ramSprite.getFrameWidth(0), this.ramSprite.getFrameHeight(0))) {
                                screenState = 23;
                                this.changeScreen();
                                return;
                            }
                        }
                        // A projectile with a shield companion at k + 1 moves the guard instead of
                        // hitting. Otherwise a boss hit counts toward ten, clears the stop flag
                        // and adds burst 3, and other actors are hit only while no guard exists or
                        // its animation loop count is 0.
                        if (arrowTipBox.intersects(enemyBox)) {
                            if (this.guardSprite == null || k + 1 > this.projectileList.size() - 1 || ((AnimatedSprite) this.projectileList.elementAt(k + 1)).getSheet() != this.guardSheet) {
                                if (actor.getSheet() == this.bossSheet) {
                                    ++bossHits;
                                    this.bossStopUsed = false;
                                    final AnimatedSprite hit = new AnimatedSprite();
                                    hit.setSheet(this.hitSheet);
                                    hit.setAnimation(3);
                                    hit.setX(actor.posX);
                                    hit.setY(actor.posY);
                                    this.actorList.addElement(hit);
                                }
                                else if (this.guardSprite == null || this.guardSprite.getLoopCount() == 0) {
                                    // Kind A takes several hits. A plain arrow raises counter by
                                    // one and kills at 4 or more, so a fresh enemy dies on the
                                    // fifth hit; an arrow followed by a trail raises it by 3, or
                                    // kills if it is already above 0, so a trail hit and two plain
                                    // hits kill.
                                    if (actor.getSheet() == this.enemySheetA) {
                                        if (k < this.projectileList.size() - 1 && ((AnimatedSprite) this.projectileList.elementAt(k + 1)).getSheet() == this.trailSheet) {
                                            if (((AnimatedSprite) this.projectileList.elementAt(k + 1)).getSheet() == this.trailSheet) {
                                                if (actor.counter > 0) {
                                                    this.actorList.removeElementAt(i);
                                                    final AnimatedSprite hit = new AnimatedSprite();
                                                    hit.setSheet(this.hitSheet);
                                                    hit.setAnimation(1);
                                                    hit.setX(actor.posX);
                                                    hit.setY(actor.posY);
                                                    this.actorList.addElement(hit);
                                                }
                                                else {
                                                    actor.counter += 3;
                                                    final AnimatedSprite hit = new AnimatedSprite();
                                                    hit.setSheet(this.hitSheet);
                                                    hit.setAnimation(0);
                                                    hit.setX(actor.posX);
                                                    hit.setY(actor.posY);
                                                    this.actorList.addElement(hit);
                                                }
                                            }
                                        }
                                        else if (actor.counter >= 4) {
                                            this.actorList.removeElementAt(i);
                                            final AnimatedSprite hit = new AnimatedSprite();
                                            hit.setSheet(this.hitSheet);
                                            hit.setAnimation(1);
                                            hit.setX(actor.posX);
                                            hit.setY(actor.posY);
                                            this.actorList.addElement(hit);
                                        }
                                        else {
                                            ++actor.counter;
                                            final AnimatedSprite hit = new AnimatedSprite();
                                            hit.setSheet(this.hitSheet);
                                            hit.setAnimation(0);
                                            hit.setX(actor.posX);
                                            hit.setY(actor.posY);
                                            this.actorList.addElement(hit);
                                        }
                                    }
                                    else {
                                        // Kinds B and C die in one hit.
                                        this.actorList.removeElementAt(i);
                                        final AnimatedSprite hit = new AnimatedSprite();
                                        hit.setSheet(this.hitSheet);
                                        hit.setAnimation(0);
                                        hit.setX(actor.posX);
                                        hit.setY(actor.posY);
                                        this.actorList.addElement(hit);
                                    }
                                }
                                // The projectile is used up and the inner loop stops, so an actor
                                // takes at most one projectile per frame.
                                this.projectileList.removeElementAt(k);
                                break;
                            }
                            // A shield arrow relaunches the guard toward the lane of the aim:
                            // angle 5 gives the centre with counter 0, lower angles the left lane
                            // with counter 1, higher angles the right lane with counter 2.
                            this.projectileList.removeElementAt(k);
                            this.guardSprite.setAnimation(4);
                            if (this.aimAngleIndex == 5) {
                                this.guardSprite.posX = 120;
                                this.guardSprite.counter = 0;
                            }
                            if (this.aimAngleIndex < 5) {
                                this.guardSprite.posX = (short) (120 - laneSpacingX);
                                this.guardSprite.counter = 1;
                            }
                            if (this.aimAngleIndex > 5) {
                                this.guardSprite.posX = (short) (120 + laneSpacingX);
                                this.guardSprite.counter = 2;
                            }
                            this.guardSprite.posY = 0;
                        }
                    }
                }
                // Enemy shots passing y 270 cost one life pixel and add shake; finished shots are
                // removed.
                if (this.enemyArrowList != null) {
                    for (int i = 0; i < this.enemyArrowList.size() && chapter == 2; ++i) {
                        final AnimatedSprite enemyArrow = (AnimatedSprite) this.enemyArrowList.elementAt(i);
                        final boolean flying = enemyArrow.update(frameTime);
                        if (enemyArrow.posY > 270) {
                            --lifeBarWidth;
                            hitShake += 5;
                            this.enemyArrowList.removeElementAt(i);
                        }
                        else if (!flying) {
                            this.enemyArrowList.removeElementAt(i);
                        }
                    }
                }
                // A cleared wave advances waveStep, and spawning resumes because waveIndex now
                // trails it.
                if (this.actorList.size() == 0 && chapter == 2) {
                    ++waveStep;
                    // Past the last row: on the first pass waves replay from step 3 with loopCount
                    // 1; on the next pass row 0 becomes the boss wave, lifeBarWidth * 10 is banked
                    // (40 px left adds 400), and enemy assets are dropped and the boss sheet
                    // loaded.
                    if (waveStep >= this.wavePatterns.length) {
                        if (loopCount > 0) {
                            this.logDebug("last gameeeeeeeeeeeeeeeeeeeeee");
                            minigameScore += lifeBarWidth * 10;
                            loopCount = 1;
                            waveIndex = 0;
                            waveStep = 0;
                            // Changes the shared table in place; loadGameplay writes 1 back to
                            // start the next game from a normal wave.
                            this.wavePatterns[waveStep][0] = 4;
                            this.lifeBarFrame = null;
                            this.switchHintTop = null;
                            this.switchHintBottom = null;
                            this.guardSprite = null;
                            guardBox = null;
                            this.guardSheet = null;
                            this.shieldPreview = null;
                            this.enemySheetA = null;
                            this.enemySheetB = null;
                            this.enemySheetC = null;
                            this.enemyArrowList = null;
                            final FrameData[] frames = Resources.loadFrames(10255);
                            this.bossSheet = Resources.loadSheet(10245);
                            this.bossSheet.setFrames(frames);
                        }
                        else {
                            ++loopCount;
                            waveIndex = 3;
                            waveStep = 3;
                        }
                    }
                }
                // When a draw animation ends the bow returns to the idle pose for its angle; the
                // previews track the aim box.
                final boolean bowPlaying = this.bowSprite.update(frameTime);
                this.bowSprite.getCollisionBox(playerAimBox);
                if (fireAmmo > 0) {
                    this.firePreview.posX = (short) playerAimBox.x;
                    this.firePreview.posY = (short) playerAimBox.y;
                    this.firePreview.update(frameTime);
                }
                if (this.shieldPreview != null && shieldAmmo > 0) {
                    this.shieldPreview.posX = (short) playerAimBox.x;
                    this.shieldPreview.posY = (short) playerAimBox.y;
                    this.shieldPreview.update(frameTime);
                }
                if (this.guardSprite != null) {
                    this.guardSprite.update(frameTime);
                }
                if (!bowPlaying) {
                    this.bowSprite.setAnimation(11 + this.aimAngleIndex);
                }
                // Chapter 2 aims 0 to 10. Fire starts the draw only while the bow shows the idle
                // pose for the current angle, so one press gives one draw animation.
                if (chapter == 2) {
                    if (left && this.aimAngleIndex > 0) {
                        --this.aimAngleIndex;
                        this.bowSprite.setAnimation(11 + this.aimAngleIndex);
                    }
                    if (right && this.aimAngleIndex < 10) {
                        ++this.aimAngleIndex;
                        this.bowSprite.setAnimation(11 + this.aimAngleIndex);
                    }
                    if (fire && this.aimAngleIndex >= 0 && this.aimAngleIndex <= 10 && this.bowSprite.getAnimation() == 11 + this.aimAngleIndex) {
                        this.bowSprite.setAnimation(0 + this.aimAngleIndex);
                        this.requestRepaint();
                    }
                }
                else {
                    // Chapter 0 aims only 2 to 8, and no new shot is allowed after one has left
                    // the play area.
                    if (left && this.aimAngleIndex > 2) {
                        --this.aimAngleIndex;
                        this.bowSprite.setAnimation(11 + this.aimAngleIndex);
                    }
                    if (right && this.aimAngleIndex < 8) {
                        ++this.aimAngleIndex;
                        this.bowSprite.setAnimation(11 + this.aimAngleIndex);
                    }
                    if (fire && this.aimAngleIndex >= 0 && this.aimAngleIndex <= 10 && this.bowSprite.getAnimation() == 11 + this.aimAngleIndex && !this.arrowOut) {
                        this.bowSprite.setAnimation(0 + this.aimAngleIndex);
                        this.requestRepaint();
                    }
                }
                // On frame 3 of a draw the arrow is spawned 60 px above the bow on the aim angle's
                // animation. Mode 1 adds a trail right after it and mode 2 a shield, each spending
                // one ammo and returning to mode 0 at 0.
                if (this.bowSprite.getAnimation() != 11 + this.aimAngleIndex && this.bowSprite.getFrameIndex() == 3) {
                    final AnimatedSprite shot = new AnimatedSprite();
                    shot.setSheet(this.arrowSheet);
                    shot.setAnimation(this.aimAngleIndex);
                    shot.setX(this.bowSprite.posX);
                    shot.setY(this.bowSprite.posY - 60);
                    this.projectileList.addElement(shot);
                    if (attackMode == 1) {
                        --fireAmmo;
                        if (fireAmmo <= 0) {
                            attackMode = 0;
                        }
                        shot.getCollisionBox(arrowTipBox);
                        final AnimatedSprite trail = new AnimatedSprite();
                        trail.setSheet(this.trailSheet);
                        trail.setAnimation(0);
                        trail.setX(arrowTipBox.x);
                        trail.setY(arrowTipBox.y);
                        this.projectileList.addElement(trail);
                    }
                    if (this.guardSheet != null && attackMode == 2) {
                        --shieldAmmo;
                        if (shieldAmmo <= 0) {
                            attackMode = 0;
                        }
                        shot.getCollisionBox(arrowTipBox);
                        final AnimatedSprite shield = new AnimatedSprite();
                        shield.setSheet(this.guardSheet);
                        shield.setAnimation(0);
                        shield.setX(arrowTipBox.x);
                        shield.setY(arrowTipBox.y);
                        this.projectileList.addElement(shield);
                    }
                }
                // Updates each projectile. In spread mode a shot on frame 1 spends one spread ammo
                // and adds copies at angle -1 and +1, and on frame 2 at -2 and +2, keeping them
                // within 0 to 10: aim 5 adds 4 and 6, then 3 and 7. Mode ends at frame 2 once ammo
                // is 0 or less.
                for (int i = 0; i < this.projectileList.size(); ++i) {
                    final AnimatedSprite shot = (AnimatedSprite) this.projectileList.elementAt(i);
                    final boolean flying = shot.update(frameTime);
                    if (attackMode == 3) {
                        if (shot.getFrameIndex() == 1) {
                            --spreadAmmo;
                            if (this.aimAngleIndex >= 2) {
                                final AnimatedSprite spread = new AnimatedSprite();
                                spread.setSheet(this.arrowSheet);
                                spread.setAnimation(this.aimAngleIndex - 1);
                                spread.setX(shot.posX);
                                spread.setY(shot.posY);
                                spread.setFrameIndex(1);
                                this.projectileList.addElement(spread);
                            }
                            if (this.aimAngleIndex <= 8) {
                                final AnimatedSprite spread = new AnimatedSprite();
                                spread.setSheet(this.arrowSheet);
                                spread.setAnimation(this.aimAngleIndex + 1);
                                spread.setX(shot.posX);
                                spread.setY(shot.posY);
                                spread.setFrameIndex(1);
                                this.projectileList.addElement(spread);
                            }
                        }
                        else if (shot.getFrameIndex() == 2) {
                            if (spreadAmmo <= 0) {
                                attackMode = 0;
                            }
                            if (this.aimAngleIndex >= 3) {
                                final AnimatedSprite spread = new AnimatedSprite();
                                spread.setSheet(this.arrowSheet);
                                spread.setAnimation(this.aimAngleIndex - 2);
                                spread.setX(shot.posX);
                                spread.setY(shot.posY);
                                spread.setFrameIndex(2);
                                this.projectileList.addElement(spread);
                            }
                            if (this.aimAngleIndex <= 7) {
                                final AnimatedSprite spread = new AnimatedSprite();
                                spread.setSheet(this.arrowSheet);
                                spread.setAnimation(this.aimAngleIndex + 2);
                                spread.setX(shot.posX);
                                spread.setY(shot.posY);
                                spread.setFrameIndex(2);
                                this.projectileList.addElement(spread);
                            }
                        }
                    }
                    // A trail follows the tip of the element before it; once that element is no
                    // longer an arrow it plays animation 1 and is removed when the loop count is
                    // 0, which ends this step.
                    if (shot.getSheet() == this.trailSheet) {
                        if (i > 0) {
                            ((AnimatedSprite) this.projectileList.elementAt(i - 1)).getCollisionBox(arrowTipBox);
                            shot.setX(arrowTipBox.x);
                            shot.setY(arrowTipBox.y);
                        }
                        if (i == 0 || ((AnimatedSprite) this.projectileList.elementAt(i - 1)).getSheet() != this.arrowSheet) {
                            if (shot.getAnimation() == 0) {
                                shot.setAnimation(1);
                            }
                            if (shot.getLoopCount() == 0) {
                                this.projectileList.removeElementAt(i);
                                return;
                            }
                        }
                    }
                    // A shield companion follows its arrow the same way and is removed, ending the
                    // step, once it is no longer directly behind an arrow.
                    if (this.guardSheet != null && shot.getSheet() == this.guardSheet) {
                        if (i > 0) {
                            ((AnimatedSprite) this.projectileList.elementAt(i - 1)).getCollisionBox(arrowTipBox);
                            shot.setX(arrowTipBox.x);
                            shot.setY(arrowTipBox.y);
                        }
                        if (i == 0 || ((AnimatedSprite) this.projectileList.elementAt(i - 1)).getSheet() != this.arrowSheet) {
                            this.projectileList.removeElementAt(i);
                            return;
                        }
                    }
                    // A finished projectile is removed together with a trail right behind it.
                    if (!flying) {
                        this.projectileList.removeElementAt(i);
                        if (i < this.projectileList.size() && ((AnimatedSprite) this.projectileList.elementAt(i)).getSheet() == this.trailSheet) {
                            this.projectileList.removeElementAt(i);
                        }
                    }
                }
                return;
            }
            // Chase controls. Up during evade animation 6 completes the dodge (animation 7, prompt
            // cleared, score + 10). While aiming (10 to 14), up and down change the arrow type
            // between 1 and 5 and show its pose.
            case 1: {
                if (up) {
                    if (this.hitEffect.getAnimation() == 6) {
                        this.hitEffect.setAnimation(7);
                        this.leftHitCount = 0;
                        this.rightHitCount = 0;
                        this.comboLevel = 0;
                        this.idleTimer = 0;
                        this.resultTimer = 0;
                        this.score += 10;
                    }
                    if (this.archer.getAnimation() == 10 || this.archer.getAnimation() == 11 || this.archer.getAnimation() == 12 || this.archer.getAnimation() == 13 || this.archer.getAnimation() == 14) {
                        if (this.arrowSelector < 5) {
                            ++this.arrowSelector;
                        }
                        switch (this.arrowSelector) {
                            case 1: {
                                this.archer.setAnimation(10);
                                break;
                            }
                            case 2: {
                                this.archer.setAnimation(11);
                                break;
                            }
                            case 3: {
                                this.archer.setAnimation(12);
                                break;
                            }
                            case 4: {
                                this.archer.setAnimation(13);
                                break;
                            }
                            case 5: {
                                this.archer.setAnimation(14);
                                break;
                            }
                        }
                    }
                }
                if (down && (this.archer.getAnimation() == 10 || this.archer.getAnimation() == 11 || this.archer.getAnimation() == 12 || this.archer.getAnimation() == 13 || this.archer.getAnimation() == 14)) {
                    if (this.arrowSelector > 1) {
                        --this.arrowSelector;
                    }
                    switch (this.arrowSelector) {
                        case 1: {
                            this.archer.setAnimation(10);
                            break;
                        }
                        case 2: {
                            this.archer.setAnimation(11);
                            break;
                        }
                        case 3: {
                            this.archer.setAnimation(12);
                            break;
                        }
                        case 4: {
                            this.archer.setAnimation(13);
                            break;
                        }
                        case 5: {
                            this.archer.setAnimation(14);
                            break;
                        }
                    }
                }
                // Fire starts the draw animation for the type once the archer is in past x 10 and
                // no flight is active (arrow animation 0).
                if ((this.archer.getAnimation() == 10 || this.archer.getAnimation() == 11 || this.archer.getAnimation() == 12 || this.archer.getAnimation() == 13 || this.archer.getAnimation() == 14) && fire && this.archerX > 10 && this.arrowSprite.getAnimation() == 0) {
                    switch (this.arrowSelector) {
                        case 1: {
                            this.archer.setAnimation(5);
                            break;
                        }
                        case 2: {
                            this.archer.setAnimation(6);
                            break;
                        }
                        case 3: {
                            this.archer.setAnimation(7);
                            break;
                        }
                        case 4: {
                            this.archer.setAnimation(8);
                            break;
                        }
                        case 5: {
                            this.archer.setAnimation(9);
                            break;
                        }
                    }
                }
                // Left answers a left prompt with success animation 2, unless 2, 4 or 5 already
                // plays; score rises by 10 on every tick the key is read while the prompt stays
                // up, and aimLevel rises to at most 3. During a right prompt it plays miss
                // animation 5; any wrong answer lowers aimLevel to no less than 1.
                if (leftHeld) {
                    if (this.leftHitCount == 4) {
                        if (this.hitEffect.getAnimation() != 2 && this.hitEffect.getAnimation() != 4 && this.hitEffect.getAnimation() != 5) {
                            this.hitEffect.setAnimation(2);
                            this.hitEffect.setX(0);
                            this.hitEffect.setY(0);
                        }
                        this.score += 10;
                        if (this.aimLevel < 3) {
                            ++this.aimLevel;
                        }
                    }
                    else {
                        if (this.hitEffect.getAnimation() != 5 && this.rightHitCount == 6) {
                            this.hitEffect.setAnimation(5);
                            this.hitEffect.setX(0);
                            this.hitEffect.setY(0);
                        }
                        this.comboLevel = 0;
                        if (this.aimLevel > 1) {
                            --this.aimLevel;
                        }
                    }
                }
                // Right mirrors left with success animation 3 and miss animation 4.
                if (rightHeld) {
                    if (this.rightHitCount == 6) {
                        if (this.hitEffect.getAnimation() != 3 && this.hitEffect.getAnimation() != 4 && this.hitEffect.getAnimation() != 5) {
                            this.hitEffect.setAnimation(3);
                            this.hitEffect.setX(0);
                            this.hitEffect.setY(0);
                        }
                        this.score += 10;
                        if (this.aimLevel < 3) {
                            ++this.aimLevel;
                            return;
                        }
                        break;
                    }
                    if (this.hitEffect.getAnimation() != 4 && this.leftHitCount == 4) {
                        this.hitEffect.setAnimation(4);
                        this.hitEffect.setX(0);
                        this.hitEffect.setY(0);
                    }
                    this.comboLevel = 0;
                    if (this.aimLevel > 1) {
                        --this.aimLevel;
                    }
                }
                break;
            }
        }
    }
    
    // Counts down the ram round and walks the ram between random path nodes.
    private void updateRamTarget() {
        --this.ramTimer;
        this.logDebug(new StringBuffer(String.valueOf(this.ramTimer)).append(" ").append(arrowTipBox.y).toString());
        // 200 ticks are allowed; running out is a defeat.
        if (this.ramTimer < 0) {
            screenState = 24;
            this.changeScreen();
            return;
        }
        // An arrow tip inside the ram's box wins, scoring ramTimer * 10: 150 ticks left gives
        // 1500.
        for (int i = 0; i < this.projectileList.size(); ++i) {
            ((AnimatedSprite) this.projectileList.elementAt(i)).getCollisionBox(arrowTipBox);
            if (arrowTipBox.intersectsRect(this.ramX - this.ramSprite.getFrameWidth(0) / 2, this.ramY - this.ramSprite.getFrameHeight(0), this.ramSprite.getFrameWidth(0), this.ramSprite.getFrameHeight(0))) {
                screenState = 23;
                minigameScore = this.ramTimer * 10;
                this.changeScreen();
                return;
            }
            // A tip above the screen or beyond x -20 or 240 marks the shot as lost; the round ends
            // as a defeat after this loop.
            if (arrowTipBox.y < 0 || arrowTipBox.x < -20 || arrowTipBox.x > 240) {
                this.arrowOut = true;
            }
            this.logDebug(new StringBuffer("ramArrowCollisionBox.y").append(arrowTipBox.y).append("ramArrowCollisionBox.x").append(arrowTipBox.x).toString());
        }
        if (this.arrowOut) {
            screenState = 24;
            this.changeScreen();
            return;
        }
        if (this.ramResting) {
            // The next node always differs from the current one.
            if (!this.pathChosen) {
                this.pathTo = this.uniqueRandomInt(0, 14);
                while (this.pathFrom == this.pathTo) {
                    this.pathTo = this.uniqueRandomInt(0, 14);
                }
                this.pathChosen = true;
            }
            // The step is a tenth of the node-to-node distance, so a leg takes about ten ticks.
            // From node 3 (50, 58) to node 5 (118, 58) dx is 6 and dy 0, which becomes 1; after 12
            // ticks x is 122 and y 70, both past the node, so it arrives.
            this.ramDx = (this.pathNodes[this.pathTo][0] - this.pathNodes[this.pathFrom][0]) / 10;
            this.ramDy = (this.pathNodes[this.pathTo][1] - this.pathNodes[this.pathFrom][1]) / 10;
            if (this.ramDx < 0) {
                this.ramSprite.setFlip(0);
            }
            else {
                this.ramSprite.setFlip(2);
            }
            // A zero step becomes 1 so both steps are nonzero and one of the four arrival tests
            // below applies.
            if (this.ramDy == 0) {
                this.ramDy = 1;
            }
            if (this.ramDx == 0) {
                this.ramDx = 1;
            }
            // While ramResting is true the ram does not move. The tick count runs for 21 ticks, and
            // then the flag is cleared so the else branch starts stepping toward pathTo.
            // pathChosen is cleared here so the next pause picks a new node.
            ++this.ramRestTicks;
            if (this.ramRestTicks > 20) {
                this.ramRestTicks = 0;
                this.ramResting = false;
                if (this.ramSprite.getAnimation() != 1) {
                    this.ramSprite.setAnimation(1);
                }
                this.pathChosen = false;
            }
        }
        else {
            // The ram arrives once both coordinates have passed the node in the direction of
            // travel; it then snaps onto the node, rests and shows idle animation 0.
            this.ramX += this.ramDx;
            this.ramY += this.ramDy;
            if (this.ramDx < 0 && this.ramDy < 0) {
                if (this.ramX < this.pathNodes[this.pathTo][0] && this.ramY < this.pathNodes[this.pathTo][1]) {
                    this.ramResting = true;
                    this.ramRestTicks = 0;
                    this.pathFrom = this.pathTo;
                    if (this.ramSprite.getAnimation() != 0) {
                        this.ramSprite.setAnimation(0);
                    }
                    this.ramX = this.pathNodes[this.pathFrom][0];
                    this.ramY = this.pathNodes[this.pathFrom][1];
                }
            }
            else if (this.ramDx > 0 && this.ramDy > 0) {
                if (this.ramX > this.pathNodes[this.pathTo][0] && this.ramY > this.pathNodes[this.pathTo][1]) {
                    this.ramResting = true;
                    this.ramRestTicks = 0;
                    this.pathFrom = this.pathTo;
                    if (this.ramSprite.getAnimation() != 0) {
                        this.ramSprite.setAnimation(0);
                    }
                    this.ramX = this.pathNodes[this.pathFrom][0];
                    this.ramY = this.pathNodes[this.pathFrom][1];
                }
            }
            else if (this.ramDx > 0 && this.ramDy < 0) {
                if (this.ramX > this.pathNodes[this.pathTo][0] && this.ramY < this.pathNodes[this.pathTo][1]) {
                    this.ramResting = true;
                    this.ramRestTicks = 0;
                    this.pathFrom = this.pathTo;
                    if (this.ramSprite.getAnimation() != 0) {
                        this.ramSprite.setAnimation(0);
                    }
                    this.ramX = this.pathNodes[this.pathFrom][0];
                    this.ramY = this.pathNodes[this.pathFrom][1];
                }
            }
            else if (this.ramDx < 0 && this.ramDy > 0 && this.ramX < this.pathNodes[this.pathTo][0] && this.ramY > this.pathNodes[this.pathTo][1]) {
                this.ramResting = true;
                this.ramRestTicks = 0;
                this.pathFrom = this.pathTo;
                if (this.ramSprite.getAnimation() != 0) {
                    this.ramSprite.setAnimation(0);
                }
                this.ramX = this.pathNodes[this.pathFrom][0];
                this.ramY = this.pathNodes[this.pathFrom][1];
            }
        }
    }
    
    /**
     * Switches chapter 2 into the closing sequence: banks raavanScore, fills the letterbox, sets
     * fire arrows with 50000 ammo, drops the wave lists and the guard, centres the aim and sets
     * raavanScore back to 2440.
     */
    private void startRaavanFinale() {
        this.logDebug("RAVAN CAMEaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        minigameScore += raavanScore;
        letterboxHeight = 160;
        attackMode = 1;
        fireAmmo = 50000;
        this.actorList = null;
        this.enemyArrowList = null;
        this.projectileList = null;
        // A fresh empty list keeps drawGameplay's projectile loop valid; actorList stays null,
        // which drawGameplay checks.
        this.projectileList = new Vector(1, 1);
        this.aimAngleIndex = 5;
        this.bowSprite.setAnimation(11 + this.aimAngleIndex);
        this.spareImage = null;
        this.guardSprite = null;
        this.guardSheet = null;
        this.shieldPreview = null;
        raavanScore = 2440;
        this.finalePlaying = true;
    }
    
    /**
     * Loads and resets the bow-shooter for chapters 0 and 2, with the ram added for chapter 0, or
     * the chase sprites for chapter 1. changeScreen 15 calls it, so every retry reloads assets and
     * restarts counts.
     */
    public void loadGameplay() {
        switch (chapter) {
            case 0:
            case 2: {
                if (chapter == 0) {
                    this.ramSheet = Resources.loadSheet(1024);
                    this.ramSheet.setFrames(Resources.loadFrames(1027));
                    this.ramSprite = new AnimatedSprite(this.ramSheet);
                    this.ramSprite.setAnimation(0);
                    this.ramResting = true;
                    // The ram starts resting on a random node with the full 200 ticks.
                    this.pathFrom = this.uniqueRandomInt(0, 14);
                    this.ramX = this.pathNodes[this.pathFrom][0];
                    this.ramY = this.pathNodes[this.pathFrom][1];
                    this.ramTimer = 200;
                    this.arrowOut = false;
                }
                this.battleBackground = Resources.getImage(10273);
                if (chapter == 0) {
                    this.ramBackground = Resources.getImage(1033);
                }
                this.bowBaseImage = Resources.getImage(10269);
                this.barTickImage = Resources.getImage(10270);
                this.lifeBarFrame = Resources.getImage(8192);
                this.bossBarFrame = Resources.getImage(8193);
                this.timerBarFrame = Resources.getImage(1034);
                this.switchHintTop = Resources.getImage(8195);
                this.switchHintBottom = Resources.getImage(8194);
                this.arrowTypeIcons = Resources.getImage(10274);
                arrowTipBox = new CollisionBox();
                playerAimBox = new CollisionBox();
                enemyBox = new CollisionBox();
                guardBox = new CollisionBox();
                spareBoxA = new CollisionBox();
                spareBoxB = new CollisionBox();
                final FrameData[] finaleFrames = Resources.loadFrames(10254);
                final SpriteSheet finaleSheet = Resources.loadSheet(10244);
                finaleSheet.setFrames(finaleFrames);
                this.finaleSprite = new AnimatedSprite();
                this.finaleSprite.setSheet(finaleSheet);
                final FrameData[] arrowFrames = Resources.loadFrames(10250);
                this.arrowSheet = Resources.loadSheet(10240);
                this.arrowSheet.setFrames(arrowFrames);
                final FrameData[] trailFrames = Resources.loadFrames(10252);
                this.trailSheet = Resources.loadSheet(10242);
                this.trailSheet.setFrames(trailFrames);
                final FrameData[] guardFrames = Resources.loadFrames(10251);
                this.guardSheet = Resources.loadSheet(10241);
                this.guardSheet.setFrames(guardFrames);
                final FrameData[] bowFrames = Resources.loadFrames(10259);
                final SpriteSheet bowSheet = Resources.loadSheet(10249);
                bowSheet.setFrames(bowFrames);
                this.bowSprite = new AnimatedSprite();
                this.bowSprite.setSheet(bowSheet);
                this.firePreview = new AnimatedSprite();
                this.firePreview.setSheet(this.trailSheet);
                this.shieldPreview = new AnimatedSprite();
                this.shieldPreview.setSheet(this.guardSheet);
                this.guardSprite = new AnimatedSprite();
                this.guardSprite.setSheet(this.guardSheet);
                final FrameData[] enemyFramesA = Resources.loadFrames(10256);
                this.enemySheetA = Resources.loadSheet(10246);
                this.enemySheetA.setFrames(enemyFramesA);
                final FrameData[] enemyFramesB = Resources.loadFrames(10257);
                this.enemySheetB = Resources.loadSheet(10247);
                this.enemySheetB.setFrames(enemyFramesB);
                final FrameData[] enemyFramesC = Resources.loadFrames(10258);
                this.enemySheetC = Resources.loadSheet(10248);
                this.enemySheetC.setFrames(enemyFramesC);
                final FrameData[] hitFrames = Resources.loadFrames(10253);
                this.hitSheet = Resources.loadSheet(10243);
                this.hitSheet.setFrames(hitFrames);
                this.finaleSprite.setAnimation(0);
                this.finaleSprite.setX(120);
                this.finaleSprite.setY(160);
                this.bowSprite.setAnimation(16);
                this.bowSprite.setX(120);
                // Places the bow so its base image sits on the bottom edge.
                this.bowSprite.setY(320 - this.bowBaseImage.getHeight() / 2 + 5);
                this.firePreview.setAnimation(0);
                this.firePreview.setX(this.bowSprite.posX);
                // Previews wait 80 px above the bow.
                this.firePreview.setY(this.bowSprite.posY - 60 - 20);
                this.shieldPreview.setAnimation(0);
                this.shieldPreview.setX(this.bowSprite.posX);
                this.shieldPreview.setY(this.bowSprite.posY - 60 - 20);
                this.guardSprite.setAnimation(3);
                this.guardSprite.setX(120);
                this.guardSprite.setY(0);
                // A 40 by 50 enemy frame gives 40 px lanes and 40 px rows.
                laneSpacingX = this.enemySheetA.getFrame(0).width;
                laneSpacingY = this.enemySheetA.getFrame(0).height - 10;
                attackMode = 0;
                fireAmmo = 10;
                shieldAmmo = 10;
                spreadAmmo = 10;
                raavanScore = 2440;
                waveIndex = 0;
                waveStep = 0;
                loopCount = 0;
                lifeBarWidth = 65;
                hitShake = 0;
                spareCounterC = 0;
                letterboxHeight = 0;
                this.raavanDead = false;
                bossHits = 0;
                this.finalePlaying = false;
                this.bossFallen = false;
                this.playerHealth = 20;
                this.aimAngleIndex = 5;
                this.actorList = new Vector(3, 3);
                this.enemyArrowList = new Vector(3, 3);
                this.projectileList = new Vector(3, 3);
                this.setRepeatDelay(50);
                this.setRepeatInterval(500);
                // Restores row 0 to kind 1 after a boss phase wrote 4 into it.
                this.wavePatterns[waveStep][0] = 1;
                break;
            }
            case 1: {
                this.loadLevelSprites();
                break;
            }
        }
        ++frameCounter;
        Resources.flush();
    }
    
    /**
     * All six menu sprites share one sheet. The sheet is loaded on each call, but sprites that
     * already exist keep their old sheet and state.
     */
    public void loadMenuSprites() {
        final FrameData[] frames = Resources.loadFrames(1032);
        final SpriteSheet sheet = Resources.loadSheet(1026);
        sheet.setFrames(frames);
        if (this.backgroundSprite == null) {
            this.backgroundSprite = new AnimatedSprite();
            this.backgroundSprite.setSheet(sheet);
            this.backgroundSprite.setAnimation(4);
        }
        if (this.selectorSprite == null) {
            this.selectorSprite = new AnimatedSprite();
            this.selectorSprite.setSheet(sheet);
            this.selectorSprite.setAnimation(1);
            this.selectorSprite.setX(50);
            this.selectorSprite.setY(54);
        }
        if (this.menuItemSprite == null) {
            this.menuItemSprite = new AnimatedSprite();
            this.menuItemSprite.setSheet(sheet);
            this.menuItemSprite.setAnimation(3);
            this.menuItemSprite.setX(50);
            this.menuItemSprite.setY(52);
        }
        if (this.rowPlateSprite == null) {
            this.rowPlateSprite = new AnimatedSprite();
            this.rowPlateSprite.setSheet(sheet);
            this.rowPlateSprite.setAnimation(2);
            this.rowPlateSprite.setX(50);
            this.rowPlateSprite.setY(52);
        }
        if (this.revealSprite == null) {
            this.revealSprite = new AnimatedSprite();
            this.revealSprite.setSheet(sheet);
            this.revealSprite.setAnimation(5);
        }
        if (this.secondRevealSprite == null) {
            this.secondRevealSprite = new AnimatedSprite();
            this.secondRevealSprite.setSheet(sheet);
            this.secondRevealSprite.setAnimation(6);
        }
    }
    
    public void unloadMenuSprites() {
        this.backgroundSprite = null;
        this.selectorSprite = null;
        this.menuItemSprite = null;
        this.rowPlateSprite = null;
        this.revealSprite = null;
        this.secondRevealSprite = null;
    }
    
    /**
     * Creates the result sprite once; later calls keep the existing sprite.
     */
    public void loadResultSprite() {
        final FrameData[] frames = Resources.loadFrames(1031);
        final SpriteSheet sheet = Resources.loadSheet(1025);
        sheet.setFrames(frames);
        if (this.resultSprite == null) {
            this.resultSprite = new AnimatedSprite();
            this.resultSprite.setSheet(sheet);
            this.resultSprite.setAnimation(0);
        }
    }
    
    public void unloadResultSprite() {
        this.resultSprite = null;
    }
    
    /**
     * Clears the screen to black and draws animation 4 of the menu sheet at the origin; the menu
     * sprites must be loaded.
     */
    public final void drawBackdrop(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        this.backgroundSprite.setAnimation(4);
        this.backgroundSprite.setX(0);
        this.backgroundSprite.setY(0);
        this.backgroundSprite.update(frameTime);
        this.backgroundSprite.paint(graphics);
    }
    
    /**
     * Shows the splash centred on white; after 31 frames it loads the menu sprites, drops the
     * image and opens screen 1.
     */
    public void drawSplash(final Graphics graphics) {
        graphics.setColor(-1);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(splashImage, 120 - splashImage.getWidth() / 2, 160 - splashImage.getHeight() / 2, 20);
        ++splashFrames;
        if (splashFrames > 30) {
            this.loadMenuSprites();
            splashImage = null;
            splashFrames = 0;
            screenState = 1;
            this.changeScreen();
        }
    }
    
    /**
     * Prompt screens 1, 11, 25 and 46 show their text centred at textY; screens 9, 10 and 43 show
     * a heading plus scrolling body text 38, 37 or 33; screens 27 and 33 get only backdrop and
     * soft keys.
     */
    public void drawTextScreen(final Graphics graphics) {
        this.drawBackdrop(graphics);
        if (screenState == 1 || screenState == 25 || screenState == 11 || screenState == 46) {
            this.drawWrappedText(graphics, this.stringTable.get(textId), 180, 120, textY, 17, 3);
        }
        switch (screenState) {
            case 9: {
                titleAltY = 38;
                this.drawWrappedText(graphics, this.stringTable.get(textId), 240, 120, textY, 17, 2);
                this.drawScrollText(graphics, 38, 100, 150, 130);
                break;
            }
            case 10: {
                titleAltY = 37;
                this.drawWrappedText(graphics, this.stringTable.get(textId), 240, 120, textY, 17, 2);
                this.drawScrollText(graphics, 37, 100, 150, 130);
                break;
            }
            case 43: {
                titleAltY = 33;
                this.drawWrappedText(graphics, this.stringTable.get(textId), 240, 120, textY, 17, 2);
                this.drawScrollText(graphics, 33, 100, 150, 130);
                break;
            }
        }
        this.drawSoftKeys(graphics);
    }
    
    /**
     * Draws rows menuFirst to menuLast 30 px apart: plates at itemY and text at menuTopY + i * 30.
     * The selected row uses font 2 and the selector sprite, others font 1 and the item sprite.
     * Menu 3 starts at y 60, menus 8 and 12 at 130, and the row with id 29 appends string 31 or 32
     * by soundEnabled.
     */
    public void drawMenu(final Graphics graphics) {
        this.drawBackdrop(graphics);
        if (screenState == 3) {
            int itemY = 60;
            for (int i = 0; i <= menuLast - menuFirst; ++i) {
                this.rowPlateSprite.setAnimation(2);
                this.rowPlateSprite.setX(50);
                this.rowPlateSprite.setY(itemY);
                this.rowPlateSprite.update(frameTime);
                this.rowPlateSprite.paint(graphics);
                if (i == menuSelection) {
                    this.drawFontText(graphics, this.stringTable.get(menuFirst + i), 120, menuTopY + i * 30, 17, 2);
                    this.selectorBlocked = this.selectorSprite.update(frameTime);
                    this.selectorSprite.paint(graphics);
                }
                else {
                    this.drawFontText(graphics, this.stringTable.get(menuFirst + i), 120, menuTopY + i * 30, 17, 1);
                    this.menuItemSprite.setAnimation(3);
                    this.menuItemSprite.setX(50);
                    this.menuItemSprite.setY(itemY);
                    this.menuItemSprite.update(frameTime);
                    this.menuItemSprite.paint(graphics);
                }
                itemY += 30;
            }
        }
        else if (screenState == 8) {
            int itemY = 130;
            for (int i = 0; i <= menuLast - menuFirst; ++i) {
                this.rowPlateSprite.setAnimation(2);
                this.rowPlateSprite.setX(50);
                this.rowPlateSprite.setY(itemY);
                this.rowPlateSprite.update(frameTime);
                this.rowPlateSprite.paint(graphics);
                if (menuFirst + i == 29) {
                    if (i == menuSelection) {
                        this.drawFontText(graphics, new StringBuffer(String.valueOf(this.stringTable.get(menuFirst + i))).append(" ").append(this.stringTable.get(soundEnabled ? 31 : 32)).toString(), 120, menuTopY + i * 30, 17, 2);
                        this.selectorBlocked = this.selectorSprite.update(frameTime);
                        this.selectorSprite.paint(graphics);
                    }
                    else {
                        this.drawFontText(graphics, new StringBuffer(String.valueOf(this.stringTable.get(menuFirst + i))).append(" ").append(this.stringTable.get(soundEnabled ? 31 : 32)).toString(), 120, menuTopY + i * 30, 17, 1);
                        this.menuItemSprite.setAnimation(3);
                        this.menuItemSprite.setX(50);
                        this.menuItemSprite.setY(itemY);
                        this.menuItemSprite.update(frameTime);
                        this.menuItemSprite.paint(graphics);
                    }
                }
                else if (i == menuSelection) {
                    this.drawFontText(graphics, this.stringTable.get(menuFirst + i), 120, menuTopY + i * 30, 17, 2);
                    this.selectorBlocked = this.selectorSprite.update(frameTime);
                    this.selectorSprite.paint(graphics);
                }
                else {
                    this.drawFontText(graphics, this.stringTable.get(menuFirst + i), 120, menuTopY + i * 30, 17, 1);
                    this.menuItemSprite.setAnimation(3);
                    this.menuItemSprite.setX(50);
                    this.menuItemSprite.setY(itemY);
                    this.menuItemSprite.update(frameTime);
                    this.menuItemSprite.paint(graphics);
                }
                itemY += 30;
            }
        }
        else if (screenState == 12) {
            int itemY = 130;
            for (int i = 0; i <= menuLast - menuFirst; ++i) {
                this.rowPlateSprite.setAnimation(2);
                this.rowPlateSprite.setX(50);
                this.rowPlateSprite.setY(itemY);
                this.rowPlateSprite.update(frameTime);
                this.rowPlateSprite.paint(graphics);
                if (menuFirst + i == 29) {
                    if (i == menuSelection) {
                        this.drawFontText(graphics, new StringBuffer(String.valueOf(this.stringTable.get(menuFirst + i))).append(" ").append(this.stringTable.get(soundEnabled ? 31 : 32)).toString(), 120, menuTopY + i * 30, 17, 2);
                        this.selectorBlocked = this.selectorSprite.update(frameTime);
                        this.selectorSprite.paint(graphics);
                    }
                    else {
                        this.drawFontText(graphics, new StringBuffer(String.valueOf(this.stringTable.get(menuFirst + i))).append(" ").append(this.stringTable.get(soundEnabled ? 31 : 32)).toString(), 120, menuTopY + i * 30, 17, 1);
                        this.menuItemSprite.setAnimation(3);
                        this.menuItemSprite.setX(50);
                        this.menuItemSprite.setY(itemY);
                        this.menuItemSprite.update(frameTime);
                        this.menuItemSprite.paint(graphics);
                    }
                }
                else if (i == menuSelection) {
                    this.drawFontText(graphics, this.stringTable.get(menuFirst + i), 120, menuTopY + i * 30, 17, 2);
                    this.selectorBlocked = this.selectorSprite.update(frameTime);
                    this.selectorSprite.paint(graphics);
                }
                else {
                    this.drawFontText(graphics, this.stringTable.get(menuFirst + i), 120, menuTopY + i * 30, 17, 1);
                    this.menuItemSprite.setAnimation(3);
                    this.menuItemSprite.setX(50);
                    this.menuItemSprite.setY(itemY);
                    this.menuItemSprite.update(frameTime);
                    this.menuItemSprite.paint(graphics);
                }
                itemY += 30;
            }
        }
        this.drawSoftKeys(graphics);
    }
    
    /**
     * Lists the chapters by their name ids. The second row shows a lock while fewer than two
     * chapters are unlocked and the third while fewer than three; the icons are drawn again on
     * every row pass at the same positions.
     */
    public void drawChapterSelect(final Graphics graphics) {
        this.drawBackdrop(graphics);
        int itemY = 125;
        this.drawWrappedText(graphics, "CHAPTERS", 120, 80, 60, 20, 3);
        if (chapterCount > 0) {
            for (int i = 0; i < chapterCount; ++i) {
                this.rowPlateSprite.setAnimation(2);
                this.rowPlateSprite.setX(50);
                this.rowPlateSprite.setY(itemY);
                this.rowPlateSprite.update(frameTime);
                this.rowPlateSprite.paint(graphics);
                if (i == menuSelection) {
                    this.drawFontText(graphics, this.stringTable.get(chapterNameIds[i]), 120, menuTopY + i * 30, 17, 2);
                    this.chapterSelectBlocked = this.selectorSprite.update(frameTime);
                    this.selectorSprite.paint(graphics);
                }
                else {
                    this.drawFontText(graphics, this.stringTable.get(chapterNameIds[i]), 120, menuTopY + i * 30, 17, 1);
                    this.menuItemSprite.setAnimation(3);
                    this.menuItemSprite.setX(50);
                    this.menuItemSprite.setY(itemY);
                    this.menuItemSprite.update(frameTime);
                    this.menuItemSprite.paint(graphics);
                }
                if (chapterUnlockCount < 2) {
                    graphics.drawImage(this.lockImage, this.chapterBadgeX + 160, this.chapterBadgeY, 20);
                }
                if (chapterUnlockCount < 3) {
                    graphics.drawImage(this.lockImage, this.chapterBadgeX + 160, this.chapterBadgeY + 30, 20);
                }
                itemY += 30;
            }
        }
        else {
            this.drawFontText(graphics, "NO GAMES INCLUDED", 120, 160, 17, 1);
        }
        this.drawSoftKeys(graphics);
    }
    
    /**
     * Shows control text 51 + chapter under a heading.
     */
    public void drawControls(final Graphics graphics) {
        this.drawBackdrop(graphics);
        this.drawWrappedText(graphics, "CONTROLS", 200, 80, 45, 20, 2);
        if (chapter == 0) {
            this.drawScrollText(graphics, 51, 90, 150, 150);
        }
        else if (chapter == 1) {
            this.drawScrollText(graphics, 52, 90, 150, 150);
        }
        else if (chapter == 2) {
            this.drawScrollText(graphics, 53, 90, 150, 150);
        }
        this.drawSoftKeys(graphics);
    }
    
    /**
     * Soft keys appear once the title animation ends; confirm waits for the same flag.
     */
    public void drawTitle(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        this.titleAnimating = this.backgroundSprite.update(frameTime);
        this.backgroundSprite.paint(graphics);
        if (!this.titleAnimating) {
            this.drawSoftKeys(graphics);
        }
    }
    
    /**
     * Each chapter's best score is drawn 15 px under its name, 40 px per chapter.
     */
    public void drawHighScores(final Graphics graphics) {
        this.drawBackdrop(graphics);
        for (int i = 0; i < highScores.length; ++i) {
            this.drawFontText(graphics, new StringBuffer().append(highScores[i]).toString(), 120, 135 + i * 40, 17, 3);
            this.drawFontText(graphics, this.stringTable.get(chapterNameIds[i]), 120, 120 + i * 40, 17, 3);
        }
        if (textId != -1) {
            this.drawFontText(graphics, this.stringTable.get(textId), 120, textY, 17, 2);
        }
        this.drawSoftKeys(graphics);
    }
    
    public void drawNameEntry(final Graphics graphics) {
    }
    
    /**
     * Draws gameplay for the chapter, then a small green marker near the bottom-right corner on
     * every chapter.
     */
    public void drawGameplay(final Graphics graphics) {
        switch (chapter) {
            case 0: {
                // Chapter 0 paints the ram before updating its animation, and the timer bar holds
                // ramTimer / 4 px of ticks: 200 ticks give 50 px.
                graphics.drawImage(this.ramBackground, 120, 0, 17);
                this.bowSprite.paint(graphics);
                for (int i = 0; i < this.projectileList.size(); ++i) {
                    ((AnimatedSprite) this.projectileList.elementAt(i)).paint(graphics);
                }
                this.ramSprite.setX(this.ramX);
                this.ramSprite.setY(this.ramY);
                this.ramSprite.paint(graphics);
                this.ramSprite.update(frameTime);
                graphics.drawImage(this.timerBarFrame, 0, 320 - this.timerBarFrame.getHeight(), 20);
                for (int i = 0; i < this.ramTimer / 4; i += this.barTickImage.getWidth()) {
                    graphics.drawImage(this.barTickImage, 25 + i, 306, 20);
                }
                break;
            }
            case 1: {
                this.paintArchery(graphics);
                break;
            }
            case 2: {
                // Chapter 2 draws back to front: actors (the boss with a health bar above its
                // head), projectiles, previews, bow, enemy shots, guard and finale sprite.
                graphics.drawImage(this.battleBackground, 120, 0, 17);
                if (this.actorList != null) {
                    for (int i = 0; i < this.actorList.size(); ++i) {
                        ((AnimatedSprite) this.actorList.elementAt(i)).paint(graphics);
                        if (((AnimatedSprite) this.actorList.elementAt(i)).getSheet() == this.bossSheet) {
                            this.drawBossHealth(graphics, ((AnimatedSprite) this.actorList.elementAt(i)).getX(), ((AnimatedSprite) this.actorList.elementAt(i)).getY() - ((AnimatedSprite) this.actorList.elementAt(i)).getFrameHeight(0) - 10);
                        }
                    }
                }
                for (int i = 0; i < this.projectileList.size(); ++i) {
                    ((AnimatedSprite) this.projectileList.elementAt(i)).paint(graphics);
                }
                // Previews only show while nothing is in flight and the matching mode is active.
                if (fireAmmo > 0 && this.projectileList.size() == 0 && attackMode == 1) {
                    this.firePreview.paint(graphics);
                }
                if (this.shieldPreview != null && shieldAmmo > 0 && this.projectileList.size() == 0 && attackMode == 2) {
                    this.shieldPreview.paint(graphics);
                }
                this.bowSprite.paint(graphics);
                if (this.enemyArrowList != null) {
                    for (int i = 0; i < this.enemyArrowList.size(); ++i) {
                        ((AnimatedSprite) this.enemyArrowList.elementAt(i)).paint(graphics);
                    }
                }
                if (this.guardSprite != null) {
                    this.guardSprite.paint(graphics);
                }
                if (this.finalePlaying) {
                    this.finaleSprite.paint(graphics);
                }
                if (hitShake > 0) {
                    --hitShake;
                }
                else {
                    hitShake = 0;
                }
                graphics.drawImage(this.bowBaseImage, 120, 320 - this.bowBaseImage.getHeight(), 17);
                // Bar choice: the finale draws raavanScore / 40 px (2440 gives 61), the boss wave
                // playerHealth * 3 px clipped to lifeBarWidth, and normal waves lifeBarWidth px.
                if (this.finalePlaying) {
                    graphics.drawImage(this.bossBarFrame, 0, 320 - this.bossBarFrame.getHeight(), 20);
                    for (int i = 0; i < raavanScore / 40; i += this.barTickImage.getWidth()) {
                        graphics.drawImage(this.barTickImage, 24 + i, 306, 20);
                    }
                }
                else if (this.wavePatterns[waveStep][0] == 4) {
                    graphics.drawImage(this.bossBarFrame, 0, 320 - this.bossBarFrame.getHeight(), 20);
                    graphics.setClip(40, 309, lifeBarWidth, this.barTickImage.getHeight() - 5);
                    for (int i = 0; i < this.playerHealth * 3; i += this.barTickImage.getWidth()) {
                        graphics.drawImage(this.barTickImage, 40 + i, 306, 20);
                    }
                }
                else {
                    graphics.drawImage(this.lifeBarFrame, 0, 320 - this.lifeBarFrame.getHeight(), 20);
                    graphics.setClip(55, 309, lifeBarWidth, this.barTickImage.getHeight() - 5);
                    for (int i = 0; i < lifeBarWidth; i += this.barTickImage.getWidth()) {
                        graphics.drawImage(this.barTickImage, 55 + i, 307, 20);
                    }
                    graphics.setClip(0, 0, 240, 320);
                }
                // The icon image holds three icons side by side; the clip shows one icon's width
                // and the image is shifted left by (attackMode - 1) icons to pick one.
                if (attackMode > 0) {
                    graphics.setClip(238 - this.arrowTypeIcons.getWidth() / 3, 320 - this.arrowTypeIcons.getHeight() - 10, this.arrowTypeIcons.getWidth() / 3, this.arrowTypeIcons.getHeight());
                    graphics.drawImage(this.arrowTypeIcons, 238 - this.arrowTypeIcons.getWidth() / 3 - (attackMode - 1) * this.arrowTypeIcons.getWidth() / 3, 320 - this.arrowTypeIcons.getHeight() - 10, 20);
                    graphics.setClip(0, 0, 240, 320);
                }
                // Ammo counts under 50 are drawn, one digit at x 193 and two at 191.
                switch (attackMode) {
                    case 1: {
                        if (fireAmmo < 50) {
                            this.drawFontText(graphics, new StringBuffer().append(fireAmmo).toString(), (fireAmmo < 10) ? 193 : 191, 280, 20, 3);
                        }
                        break;
                    }
                    case 2: {
                        if (shieldAmmo < 50) {
                            this.drawFontText(graphics, new StringBuffer().append(shieldAmmo).toString(), (shieldAmmo < 10) ? 193 : 191, 280, 20, 3);
                        }
                        break;
                    }
                    case 3: {
                        if (spreadAmmo < 50) {
                            this.drawFontText(graphics, new StringBuffer().append(spreadAmmo).toString(), (spreadAmmo < 10) ? 193 : 191, 280, 20, 3);
                        }
                        break;
                    }
                }
                // The switch hint blinks, shown one frame in ten while any ammo remains outside
                // the boss wave and finale.
                if (!this.finalePlaying && (fireAmmo > 0 || shieldAmmo > 0 || spreadAmmo > 0) && this.wavePatterns[waveStep][0] != 4 && animFrame++ % 10 == 0) {
                    graphics.drawImage(this.switchHintTop, 217, 271, 20);
                    graphics.drawImage(this.switchHintBottom, 217, 312, 20);
                }
                // Letterbox bars from the top and bottom edges.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, letterboxHeight);
                graphics.fillRect(0, 320 - letterboxHeight, 240, letterboxHeight);
                break;
            }
        }
        // Green downward triangle, five rows from 11 px to 3 px wide.
        graphics.setColor(65280);
        for (int i = 0; i < 5; ++i) {
            graphics.drawLine(235 - (5 - i), 313 + i, 235 + (5 - i), 313 + i);
        }
    }
    
    /**
     * Draws a 50 px bar centred on x: black back, green fill of (10 - bossHits) * 5 px (3 hits
     * give 35) and a black outline.
     */
    private void drawBossHealth(final Graphics graphics, final int x, final int y) {
        graphics.setColor(0);
        graphics.fillRect(x - 25, y, 50, 5);
        graphics.setColor(65280);
        graphics.fillRect(x - 25, y, (10 - bossHits) * 5, 5);
        graphics.setColor(0);
        graphics.drawRect(x - 25, y, 50, 5);
    }
    
    /**
     * Left label at x 5 on the title screen and x 2 elsewhere (anchor 20 is TOP | LEFT); right
     * label right-aligned at x 235 (anchor 24 is TOP | RIGHT).
     */
    public final void drawSoftKeys(final Graphics graphics) {
        graphics.setColor(0);
        if (leftSoftKeyLabel != -1) {
            if (screenState == 2) {
                this.drawFontText(graphics, this.stringTable.get(leftSoftKeyLabel), 5, 302, 20, 2);
            }
            else {
                this.drawFontText(graphics, this.stringTable.get(leftSoftKeyLabel), 2, 302, 20, 2);
            }
        }
        if (rightSoftKeyLabel != -1) {
            this.drawFontText(graphics, this.stringTable.get(rightSoftKeyLabel), 235, 302, 24, 2);
        }
    }
    
    public void paintScreen(final Graphics graphics) {
        // A screen wider than 240 is not supported: sound stops, gameplay falls back to menu 12,
        // and a centred message is drawn with the origin moved 80 px right. The redraw flag makes
        // the next normal paint restart the screen's music.
        if (this.getWidth() > 240) {
            pendingRedraw = true;
            this.stopSounds();
            if (screenState == 15) {
                menuSelection = 0;
                scrollOffset = 0;
                scrollPixel = 0;
                this.scrollThumbY = 0;
                screenState = 12;
                this.changeScreen();
            }
            // 16777215 is white in RGB.
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 320, 320);
            graphics.setClip(0, 0, 500, 500);
            graphics.translate(80, 0);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 500, 500);
            this.drawFontText(graphics, "The Game Does Not Support", -40, 105, 20, 1);
            this.drawFontText(graphics, "This Mode.", 20, 120, 20, 1);
            this.requestRepaint();
            return;
        }
        // First normal paint after the wide-screen message restarts the music for the current
        // screen.
        if (pendingRedraw) {
            switch (screenState) {
                case 2: {
                    this.playSound(0);
                    break;
                }
                case 5:
                case 38:
                case 45: {
                    this.playSound(1);
                    break;
                }
                case 15: {
                    switch (chapter) {
                        case 0: {
                            this.playSound(4);
                            break;
                        }
                        case 1: {
                            this.playSound(2);
                            break;
                        }
                        case 2: {
                            this.playSound(3);
                            break;
                        }
                    }
                    break;
                }
                case 19:
                case 21:
                case 23: {
                    this.playSound(5);
                    break;
                }
            }
            pendingRedraw = false;
        }
        switch (screenState) {
            case 0: {
                this.drawSplash(graphics);
                return;
            }
            case 1:
            case 9:
            case 10:
            case 11:
            case 25:
            case 27:
            case 33:
            case 43:
            case 46: {
                this.drawTextScreen(graphics);
                return;
            }
            case 2: {
                this.drawTitle(graphics);
                return;
            }
            case 3:
            case 8:
            case 12: {
                this.drawMenu(graphics);
                return;
            }
            case 4: {
                this.drawChapterSelect(graphics);
                return;
            }
            case 5: {
                this.drawStoryIntro(graphics);
                return;
            }
            case 6: {
                return;
            }
            case 7: {
                this.drawHighScores(graphics);
                return;
            }
            case 15: {
                this.drawGameplay(graphics);
                return;
            }
            case 16: {
                this.drawNameEntry(graphics);
                return;
            }
            // Chase result: the intro animation plays, then animation 2; while that runs the score
            // shows and a higher one is stored as the chapter 1 best.
            case 19: {
                this.drawBackdrop(graphics);
                this.resultIntroPlaying = this.resultSprite.update(frameTime);
                this.resultSprite.paint(graphics);
                if (!this.resultIntroPlaying) {
                    this.resultSprite.setAnimation(2);
                    this.resultReady = this.resultSprite.update(frameTime);
                    this.resultSprite.paint(graphics);
                }
                if (this.resultReady) {
                    this.drawWrappedText(graphics, new StringBuffer("Score : ").append(this.score).toString(), 120, 120, textY + 40, 17, 3);
                    if (this.score > highScores[1]) {
                        highScores[1] = this.score;
                    }
                    this.drawSoftKeys(graphics);
                    return;
                }
                break;
            }
            // Defeat screens for all chapters share this retry prompt.
            case 20:
            case 22:
            case 24: {
                this.drawBackdrop(graphics);
                this.drawWrappedText(graphics, "DEFEAT !", 120, 120, textY - 20, 17, 3);
                this.drawWrappedText(graphics, "RETRY?", 120, 120, textY + 20, 17, 3);
                this.drawSoftKeys(graphics);
                return;
            }
            // Chapter 2 result works the same, scoring finalScore into highScores[2].
            case 21: {
                this.drawBackdrop(graphics);
                this.resultIntroPlaying = this.resultSprite.update(frameTime);
                this.resultSprite.paint(graphics);
                if (!this.resultIntroPlaying) {
                    this.resultSprite.setAnimation(2);
                    this.resultReady = this.resultSprite.update(frameTime);
                    this.resultSprite.paint(graphics);
                }
                if (this.resultReady) {
                    this.drawWrappedText(graphics, new StringBuffer("Score : ").append(this.finalScore).toString(), 120, 120, textY + 40, 17, 3);
                    if (this.finalScore > highScores[2]) {
                        highScores[2] = this.finalScore;
                    }
                    this.drawSoftKeys(graphics);
                    return;
                }
                break;
            }
            // Chapter 0 and ram result, scoring minigameScore into highScores[0].
            case 23: {
                this.drawBackdrop(graphics);
                this.resultIntroPlaying = this.resultSprite.update(frameTime);
                this.resultSprite.paint(graphics);
                if (!this.resultIntroPlaying) {
                    this.resultSprite.setAnimation(2);
                    this.resultReady = this.resultSprite.update(frameTime);
                    this.resultSprite.paint(graphics);
                }
                if (this.resultReady) {
                    this.logDebug(new StringBuffer("minigame_c_score ==").append(minigameScore).toString());
                    this.drawWrappedText(graphics, new StringBuffer("Score : ").append(minigameScore).toString(), 120, 120, textY + 40, 17, 3);
                    if (minigameScore > highScores[0]) {
                        highScores[0] = minigameScore;
                    }
                    this.drawSoftKeys(graphics);
                    return;
                }
                break;
            }
            case 36: {
                this.drawBackdrop(graphics);
                this.drawWrappedText(graphics, "CONGRATULATIONS!", 240, 120, 140, 17, 2);
                this.drawWrappedText(graphics, "You Are Victorious.", 120, 120, 160, 17, 3);
                this.drawSoftKeys(graphics);
                break;
            }
            case 38: {
                this.drawChapterCard(graphics);
                return;
            }
            case 42: {
                return;
            }
            case 45: {
                this.drawVictoryCard(graphics);
                return;
            }
            case 47: {
                this.drawControls(graphics);
                return;
            }
        }
    }
    
    /**
     * Restores chase state for a retry or a new chapter 1 run: speed, flags, distance, layer
     * offsets, positions, prompt timers and score. The archer restarts at x 0 here.
     */
    public void resetLevelState() {
        this.scrollSpeed = 50;
        this.introFrames = 0;
        this.scrolling = true;
        this.approaching = false;
        this.shooting = false;
        this.stageCleared = false;
        flashing = false;
        arrowReleased = false;
        hitPending = true;
        this.aimLevel = 3;
        this.arrowSelector = 1;
        this.scrollDistance = 0;
        this.pursuerPosition = 5000;
        for (int i = 0; i < arrows.size(); ++i) {
            arrows.removeElementAt(i);
        }
        this.layer1X0 = 0;
        this.layer1Pad0 = 0;
        this.layer1X1 = 240;
        this.layer1Pad1 = 0;
        this.layer1X2 = 480;
        this.layer2Pad0 = 0;
        this.layer2X0 = 0;
        this.layer2Pad1 = 0;
        this.layer2X1 = 240;
        this.layer2Pad2 = 0;
        this.layer2X2 = 480;
        this.layer3Pad0 = 0;
        this.layer3X0 = 0;
        this.layer3Pad1 = 0;
        this.layer3X1 = 240;
        this.layer3Pad2 = 0;
        this.layer3X2 = 480;
        this.layer4Pad0 = 0;
        this.layer4X0 = 0;
        this.layer4Pad1 = 0;
        this.layer4X1 = 240;
        this.layer4Pad2 = 0;
        this.layer4X2 = 480;
        this.layer5Pad0 = 0;
        this.layer5X0 = 0;
        this.layer5Pad1 = 0;
        this.layer5X1 = 240;
        this.layer5Pad2 = 0;
        this.layer5X2 = 480;
        this.layer5Pad3 = 0;
        this.archerX = 0;
        this.archerPad = 0;
        this.deerX = -180;
        this.introPad0 = 0;
        this.deerWaitTimer = 0;
        this.deerOnScreen = false;
        this.introOver = false;
        spareCounterA = 0;
        spareCounterB = 0;
        this.shotCooldown = 0;
        this.leftHitCount = 0;
        this.rightHitCount = 0;
        this.idleTimer = 0;
        this.resultTimer = 0;
        this.comboLevel = 5;
        this.score = 0;
    }
    
    /**
     * Chapter 0 drops every bow-shooter and ram asset; chapter 1 resets chase state and drops its
     * sprites; chapter 2 changes nothing.
     */
    public void clearLevelSprites() {
        switch (chapter) {
            case 0: {
                this.battleBackground = null;
                this.spareBackground = null;
                this.spareImage = null;
                this.bowBaseImage = null;
                this.lifeBarFrame = null;
                this.bossBarFrame = null;
                this.switchHintTop = null;
                this.switchHintBottom = null;
                this.arrowTypeIcons = null;
                this.spareSpriteB = null;
                this.guardSprite = null;
                arrowTipBox = null;
                playerAimBox = null;
                enemyBox = null;
                spareBoxA = null;
                spareBoxB = null;
                guardBox = null;
                this.finaleSprite = null;
                this.arrowSheet = null;
                this.trailSheet = null;
                this.guardSheet = null;
                this.bowSprite = null;
                this.firePreview = null;
                this.shieldPreview = null;
                this.spareSheetA = null;
                this.spareSpriteA = null;
                this.bossSheet = null;
                this.enemySheetA = null;
                this.enemySheetB = null;
                this.enemySheetC = null;
                this.hitSheet = null;
                this.actorList = null;
                this.enemyArrowList = null;
                this.projectileList = null;
                this.spareSprites = null;
                this.ramBackground = null;
                this.ramSheet = null;
                this.ramSprite = null;
                break;
            }
            case 1: {
                this.scrollSpeed = 50;
                this.scrolling = true;
                this.approaching = false;
                this.shooting = false;
                this.stageCleared = false;
                flashing = false;
                arrowReleased = false;
                hitPending = true;
                this.aimLevel = 3;
                this.arrowSelector = 1;
                this.scrollDistance = 0;
                this.pursuerPosition = 5000;
                this.playerMarkerImage = null;
                this.enemyMarkerImage = null;
                this.archer = null;
                this.deer = null;
                this.arrowSprite = null;
                this.target = null;
                this.hitEffect = null;
                this.backgroundLayers = null;
                this.layer1X0 = 0;
                this.layer1Pad0 = 0;
                this.layer1X1 = 240;
                this.layer1Pad1 = 0;
                this.layer1X2 = 480;
                this.layer2Pad0 = 0;
                this.layer2X0 = 0;
                this.layer2Pad1 = 0;
                this.layer2X1 = 240;
                this.layer2Pad2 = 0;
                this.layer2X2 = 480;
                this.layer3Pad0 = 0;
                this.layer3X0 = 0;
                this.layer3Pad1 = 0;
                this.layer3X1 = 240;
                this.layer3Pad2 = 0;
                this.layer3X2 = 480;
                this.layer4Pad0 = 0;
                this.layer4X0 = 0;
                this.layer4Pad1 = 0;
                this.layer4X1 = 240;
                this.layer4Pad2 = 0;
                this.layer4X2 = 480;
                this.layer5Pad0 = 0;
                this.layer5X0 = 0;
                this.layer5Pad1 = 0;
                this.layer5X1 = 240;
                this.layer5Pad2 = 0;
                this.layer5X2 = 480;
                this.layer5Pad3 = 0;
                this.archerX = 0;
                this.archerPad = 0;
                this.deerX = -180;
                this.introPad0 = 0;
                this.deerWaitTimer = 0;
                this.deerOnScreen = false;
                this.introOver = false;
                this.spareSprite = null;
                spareCounterA = 0;
                spareCounterB = 0;
                this.shotCooldown = 0;
                this.leftHitCount = 0;
                this.rightHitCount = 0;
                this.idleTimer = 0;
                this.resultTimer = 0;
                this.comboLevel = 5;
                return;
            }
            case 2: {
                return;
            }
        }
    }
    
    /**
     * Handles keys for the current screen. Confirm is the left soft key or fire and back is the
     * right soft key; most screen changes go through changeScreen.
     */
    public void handleInput() {
        final boolean confirm = this.isSoftLeftPressed() || this.isFirePressed();
        final boolean back = this.isSoftRightPressed();
        final boolean up = this.isUpPressed();
        final boolean down = this.isDownPressed();
        final boolean left = this.isLeftPressed();
        final boolean right = this.isRightPressed();
        switch (screenState) {
            // The first screen asks about sound: confirm turns it on, back turns it off, and both
            // go to the title.
            case 1: {
                if (confirm) {
                    soundEnabled = true;
                    screenState = 2;
                    this.changeScreen();
                    return;
                }
                if (back) {
                    soundEnabled = false;
                    screenState = 2;
                    this.changeScreen();
                    return;
                }
                break;
            }
            case 2: {
                if (confirm && !this.titleAnimating) {
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            // Main menu: up and down wrap around the seven rows and move the selector to the
            // chosen row.
            case 3: {
                this.scrollThumbY = 0;
                if (up && !this.selectorBlocked) {
                    if (menuSelection > 0) {
                        --menuSelection;
                    }
                    else {
                        menuSelection = menuLast - menuFirst;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; ++i) {
                        if (i == menuSelection) {
                            this.selectorSprite.setAnimation(1);
                            this.selectorSprite.setX(50);
                            this.selectorSprite.setY(menuTopY - 10 + i * 30);
                        }
                    }
                    return;
                }
                if (down && !this.selectorBlocked) {
                    if (menuSelection < menuLast - menuFirst) {
                        ++menuSelection;
                    }
                    else {
                        menuSelection = 0;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; ++i) {
                        if (i == menuSelection) {
                            this.selectorSprite.setAnimation(1);
                            this.selectorSprite.setX(50);
                            this.selectorSprite.setY(menuTopY - 10 + i * 30);
                        }
                    }
                    return;
                }
                if (confirm && !this.selectorBlocked) {
                    this.scrollThumbY = 0;
                    scrollOffset = 0;
                    scrollPixel = 0;
                    // Row ids 15 to 21 open story 5, 43, options 8, high scores 7, 10, 9 and the
                    // exit prompt 11; the third row is 2 + 15 = 17, options.
                    switch (menuSelection + 15) {
                        case 15: {
                            screenState = 5;
                            this.changeScreen();
                            return;
                        }
                        case 16: {
                            screenState = 43;
                            this.changeScreen();
                            return;
                        }
                        case 17: {
                            screenState = 8;
                            this.changeScreen();
                            return;
                        }
                        case 18: {
                            screenState = 7;
                            this.changeScreen();
                            return;
                        }
                        case 19: {
                            screenState = 10;
                            this.changeScreen();
                            return;
                        }
                        case 20: {
                            screenState = 9;
                            this.changeScreen();
                            return;
                        }
                        case 21: {
                            screenState = 11;
                            this.changeScreen();
                            break;
                        }
                    }
                    return;
                }
                break;
            }
            // Chapter select: selection wraps among unlocked chapters only, so with two unlocked,
            // up from row 0 goes to row 1.
            case 4: {
                if (up && !this.chapterSelectBlocked) {
                    if (menuSelection > 0) {
                        --menuSelection;
                    }
                    else {
                        menuSelection = chapterUnlockCount - 1;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; ++i) {
                        if (i == menuSelection) {
                            this.selectorSprite.setAnimation(1);
                            this.selectorSprite.setX(50);
                            this.selectorSprite.setY(menuTopY - 10 + i * 30);
                        }
                    }
                    return;
                }
                if (down && !this.chapterSelectBlocked) {
                    if (menuSelection < chapterUnlockCount - 1) {
                        ++menuSelection;
                    }
                    else {
                        menuSelection = 0;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; ++i) {
                        if (i == menuSelection) {
                            this.selectorSprite.setAnimation(1);
                            this.selectorSprite.setX(50);
                            this.selectorSprite.setY(menuTopY - 10 + i * 30);
                        }
                    }
                    return;
                }
                if (confirm && !this.chapterSelectBlocked) {
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    if (chapterCount > 0) {
                        if (menuSelection > chapterUnlockCount - 1) {
                            return;
                        }
                        // Name ids 25, 26 and 27 map to chapters 0, 1 and 2; chapter 1 also resets
                        // chase state before the chapter card opens.
                        switch (chapterNameIds[menuSelection]) {
                            case 25: {
                                chapter = 0;
                                this.tutorialShown = false;
                                break;
                            }
                            case 26: {
                                chapter = 1;
                                this.resetLevelState();
                                break;
                            }
                            case 27: {
                                chapter = 2;
                                break;
                            }
                        }
                        screenState = 38;
                        this.changeScreen();
                        return;
                    }
                    break;
                }
                // Back returns to the main menu.
                if (back) {
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            case 5: {
                // Back works on pages 1 and 2; confirm turns pages, and after page 3 returns to
                // chapter select.
                if (back && this.introStep <= 2) {
                    this.scrollThumbY = 0;
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.unloadChapterImages();
                    screenState = 4;
                    this.changeScreen();
                }
                if (confirm) {
                    this.scrollThumbY = 0;
                    scrollOffset = 0;
                    scrollPixel = 0;
                    if (this.introStep >= 3) {
                        leftSoftKeyLabel = 7;
                        rightSoftKeyLabel = -1;
                        this.stopSounds();
                        this.unloadChapterImages();
                        screenState = 4;
                        this.changeScreen();
                        this.introStep = 2;
                        return;
                    }
                    ++this.introStep;
                    return;
                }
                break;
            }
            case 7: {
                if (back) {
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            // Options: id 29 toggles sound and id 30 opens the score-reset prompt 25.
            case 8: {
                if (up && !this.selectorBlocked) {
                    if (menuSelection > 0) {
                        --menuSelection;
                    }
                    else {
                        menuSelection = menuLast - menuFirst;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; ++i) {
                        if (i == menuSelection) {
                            this.selectorSprite.setAnimation(1);
                            this.selectorSprite.setX(50);
                            this.selectorSprite.setY(menuTopY - 10 + i * 30);
                        }
                    }
                    return;
                }
                if (down && !this.selectorBlocked) {
                    if (menuSelection < menuLast - menuFirst) {
                        ++menuSelection;
                    }
                    else {
                        menuSelection = 0;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; ++i) {
                        if (i == menuSelection) {
                            this.selectorSprite.setAnimation(1);
                            this.selectorSprite.setX(50);
                            this.selectorSprite.setY(menuTopY - 10 + i * 30);
                        }
                    }
                    return;
                }
                if (confirm && !this.selectorBlocked) {
                    switch (menuSelection + 29) {
                        case 29: {
                            soundEnabled = !soundEnabled;
                            return;
                        }
                        case 30: {
                            screenState = 25;
                            this.changeScreen();
                            break;
                        }
                    }
                    return;
                }
                if (back) {
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            case 9: {
                if (back) {
                    this.scrollThumbY = 0;
                    scrollOffset = 0;
                    scrollPixel = 0;
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            case 10: {
                if (back) {
                    this.scrollThumbY = 0;
                    scrollOffset = 0;
                    scrollPixel = 0;
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            case 11: {
                if (confirm) {
                    this.persistScores(1);
                    // Saves, then hands screen 3 to setNextScreen.
                    this.setNextScreen(3);
                    return;
                }
                if (back) {
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            // In-game menu: up and down wrap over its two rows.
            case 12: {
                if (up && !this.selectorBlocked) {
                    if (menuSelection > 0) {
                        --menuSelection;
                    }
                    else {
                        menuSelection = menuLast - menuFirst;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; ++i) {
                        if (i == menuSelection) {
                            this.selectorSprite.setAnimation(1);
                            this.selectorSprite.setX(50);
                            this.selectorSprite.setY(menuTopY - 10 + i * 30);
                        }
                    }
                }
                else if (down && !this.selectorBlocked) {
                    if (menuSelection < menuLast - menuFirst) {
                        ++menuSelection;
                    }
                    else {
                        menuSelection = 0;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; ++i) {
                        if (i == menuSelection) {
                            this.selectorSprite.setAnimation(1);
                            this.selectorSprite.setX(50);
                            this.selectorSprite.setY(menuTopY - 10 + i * 30);
                        }
                    }
                }
                if (confirm && !this.selectorBlocked) {
                    // Row 28 returns to play by setting screenState to 15 directly, without
                    // changeScreen, so loadGameplay does not rerun and the level continues where
                    // it was left; row 29 toggles sound.
                    switch (menuSelection + 28) {
                        case 28: {
                            this.unloadMenuSprites();
                            screenState = 15;
                            leftSoftKeyLabel = -1;
                            rightSoftKeyLabel = 6;
                            if (chapter == 2) {
                                this.setRepeatDelay(40);
                                this.setRepeatInterval(100);
                            }
                            if (chapter == 0) {
                                this.setRepeatDelay(50);
                                this.setRepeatInterval(500);
                            }
                            switch (chapter) {
                                case 0: {
                                    this.playSound(4);
                                    break;
                                }
                                case 1: {
                                    this.playSound(2);
                                    break;
                                }
                                case 2: {
                                    this.playSound(3);
                                    break;
                                }
                            }
                            break;
                        }
                        case 29: {
                            soundEnabled = !soundEnabled;
                            break;
                        }
                    }
                }
                // Back opens the quit prompt 46.
                if (back) {
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    this.setRepeatDelay(100);
                    this.setRepeatInterval(1000);
                    screenState = 46;
                    this.changeScreen();
                    return;
                }
                break;
            }
            // Gameplay runs before back is checked, so the frame completes before leaving for the
            // in-game menu.
            case 15: {
                this.updateGameplay();
                if (back) {
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    screenState = 12;
                    this.setRepeatDelay(100);
                    this.setRepeatInterval(1000);
                    this.changeScreen();
                    return;
                }
                break;
            }
            // Name entry: up cycles A to Z, then a space, then A; down goes the other way; left
            // and right move the cursor over four letters.
            case 16: {
                if (up) {
                    if (nameLetter == ' ') {
                        nameLetter = 'A';
                    }
                    else if (nameLetter < 'Z') {
                        ++nameLetter;
                    }
                    else {
                        nameLetter = ' ';
                    }
                    nameBuffer.setCharAt(nameCursor, nameLetter);
                    playerName = nameBuffer.toString();
                    this.requestRepaint();
                }
                if (down) {
                    if (nameLetter == ' ') {
                        nameLetter = 'Z';
                    }
                    else if (nameLetter > 'A') {
                        --nameLetter;
                    }
                    else {
                        nameLetter = ' ';
                    }
                    nameBuffer.setCharAt(nameCursor, nameLetter);
                    playerName = nameBuffer.toString();
                    this.requestRepaint();
                }
                if (left && nameCursor > 0) {
                    --nameCursor;
                    nameLetter = nameBuffer.charAt(nameCursor);
                }
                if (right && nameCursor < 3) {
                    ++nameCursor;
                    nameLetter = nameBuffer.charAt(nameCursor);
                }
                if (confirm) {
                    playerName = nameBuffer.toString();
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            // Results accept confirm only once the score is shown, then open the victory card.
            case 19: {
                if (confirm && this.resultReady) {
                    this.resultReady = false;
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    screenState = 45;
                    this.changeScreen();
                    return;
                }
                break;
            }
            // Retry reloads the level through changeScreen 15; this screen also resets chase
            // state.
            case 20: {
                if (confirm) {
                    this.unloadMenuSprites();
                    this.chapterLayers = null;
                    screenState = 15;
                    this.changeScreen();
                    this.resetLevelState();
                    introScrollY = -75;
                    pendingAction = 0;
                    this.hintVisible = true;
                }
                if (back) {
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    this.clearLevelSprites();
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            case 21: {
                if (confirm && this.resultReady) {
                    this.resultReady = false;
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    screenState = 45;
                    this.changeScreen();
                    return;
                }
                break;
            }
            case 22: {
                if (confirm) {
                    this.unloadMenuSprites();
                    this.chapterLayers = null;
                    screenState = 15;
                    this.changeScreen();
                    introScrollY = -75;
                    pendingAction = 0;
                    this.hintVisible = true;
                }
                if (back) {
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    this.clearLevelSprites();
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            case 23: {
                if (confirm && this.resultReady) {
                    this.resultReady = false;
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    screenState = 45;
                    this.changeScreen();
                    return;
                }
                break;
            }
            // Retry after a chapter 0 or chapter 2 defeat; loadGameplay restarts the counters.
            case 24: {
                if (confirm) {
                    this.tutorialShown = false;
                    this.unloadMenuSprites();
                    this.chapterLayers = null;
                    screenState = 15;
                    this.changeScreen();
                    introScrollY = -75;
                    pendingAction = 0;
                    this.hintVisible = true;
                }
                if (back) {
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    this.clearLevelSprites();
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            // Confirm zeroes all best scores and shows the table.
            case 25: {
                if (confirm) {
                    for (int i = 0; i < highScores.length; ++i) {
                        highScores[i] = 0;
                    }
                    screenState = 7;
                    this.changeScreen();
                    return;
                }
                if (back) {
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            case 36: {
                if (confirm) {
                    this.scrollThumbY = 0;
                    scrollOffset = 0;
                    scrollPixel = 0;
                    screenState = 7;
                    this.changeScreen();
                    return;
                }
                break;
            }
            // Once both reveals finish, confirm opens the controls screen and back returns to
            // chapter select.
            case 38: {
                if (confirm && !this.revealPlaying && !this.secondRevealPlaying) {
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    this.chapterLayers = null;
                    this.chapterArt = null;
                    screenState = 47;
                    this.changeScreen();
                    return;
                }
                if (back && !this.revealPlaying && !this.secondRevealPlaying) {
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    this.chapterLayers = null;
                    this.chapterArt = null;
                    screenState = 4;
                    this.changeScreen();
                    return;
                }
                break;
            }
            case 43: {
                if (back) {
                    this.scrollThumbY = 0;
                    scrollOffset = 0;
                    scrollPixel = 0;
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                break;
            }
            // Advances to the next chapter after a victory card. Chapter 0 first becomes -1 and
            // chapter 1 becomes 0, so chapter + 1 indexes the name id of the chapter just played:
            // 25 leads to chapter 1 and 26 to chapter 2. Chapter 2 leads to the congratulations
            // screen.
            case 45: {
                if (confirm) {
                    this.chapterLayers = null;
                    this.victoryArt = null;
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    if (chapter == 0) {
                        chapter = -1;
                    }
                    if (chapter == 1) {
                        chapter = 0;
                    }
                    this.secondRevealSprite.setAnimation(6);
                    if (chapter == 2) {
                        screenState = 36;
                        this.changeScreen();
                        return;
                    }
                    // Each victory unlocks one more chapter, up to 3.
                    if (chapterUnlockCount < 3) {
                        ++chapterUnlockCount;
                    }
                    switch (chapterNameIds[chapter + 1]) {
                        case 25: {
                            chapter = 1;
                            break;
                        }
                        case 26: {
                            chapter = 2;
                            break;
                        }
                        case 27: {
                            chapter = 0;
                            this.tutorialShown = false;
                            break;
                        }
                    }
                    screenState = 38;
                    this.changeScreen();
                    return;
                }
                break;
            }
            // Confirm quits to the main menu and drops the level; back returns to the in-game
            // menu.
            case 46: {
                if (confirm) {
                    this.clearLevelSprites();
                    screenState = 3;
                    this.changeScreen();
                    return;
                }
                if (back) {
                    screenState = 12;
                    this.changeScreen();
                }
                break;
            }
            // Confirm starts play with score 0 and the boss rage timer at 20; back returns to the
            // chapter card.
            case 47: {
                if (confirm) {
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    this.score = 0;
                    this.rageTimer = 20;
                    screenState = 15;
                    this.changeScreen();
                    return;
                }
                if (back) {
                    scrollOffset = 0;
                    scrollPixel = 0;
                    this.scrollThumbY = 0;
                    screenState = 38;
                    this.changeScreen();
                    return;
                }
                break;
            }
        }
    }
    
    /**
     * Configures the screen already stored in screenState. It first restores default key repeat
     * (faster for chapter 2 gameplay), sets labels, text and menu values to -1, stops sound and
     * restarts the idle tick count, then applies the screen's own setup.
     */
    public void changeScreen() {
        this.setRepeatDelay(100);
        this.setRepeatInterval(1000);
        if (screenState == 15 && chapter == 2) {
            this.setRepeatDelay(40);
            this.setRepeatInterval(100);
        }
        leftSoftKeyLabel = -1;
        rightSoftKeyLabel = -1;
        textId = -1;
        textY = -1;
        titleAltY = -1;
        menuBaseId = -1;
        menuInit = 0;
        menuFirst = -1;
        menuLast = -1;
        menuTopY = -1;
        menuSpacing = -1;
        this.stopSounds();
        this.menuIdleTicks = 0;
        switch (screenState) {
            case 1: {
                leftSoftKeyLabel = 13;
                rightSoftKeyLabel = 14;
                textId = 0;
                textY = 150;
                return;
            }
            case 2: {
                this.backgroundSprite.setAnimation(0);
                leftSoftKeyLabel = 7;
                rightSoftKeyLabel = -1;
                this.playSound(0);
                return;
            }
            // Menu 3 reloads the menu sprites and puts the selector on the first row.
            case 3: {
                this.loadMenuSprites();
                this.selectorSprite.setAnimation(1);
                this.selectorSprite.setX(50);
                this.selectorSprite.setY(54);
                leftSoftKeyLabel = 4;
                rightSoftKeyLabel = -1;
                menuFirst = 15;
                menuLast = 21;
                menuTopY = 64;
                menuSpacing = 25;
                menuSelection = 0;
                return;
            }
            // Chapter select rows come from chapterNameIds, with the first row's text at y 129.
            case 4: {
                this.selectorSprite.setAnimation(1);
                this.selectorSprite.setX(50);
                this.selectorSprite.setY(119);
                leftSoftKeyLabel = 4;
                rightSoftKeyLabel = 5;
                menuFirst = 0;
                menuLast = chapterCount;
                menuTopY = 129;
                menuSpacing = 25;
                menuSelection = 0;
                return;
            }
            case 5: {
                this.introStep = 1;
                leftSoftKeyLabel = 12;
                rightSoftKeyLabel = 10;
                textId = 16;
                this.loadChapterImages();
                this.playSound(1);
                textY = 65;
                menuSelection = 0;
                return;
            }
            case 7: {
                leftSoftKeyLabel = -1;
                rightSoftKeyLabel = 11;
                textId = 18;
                textY = 55;
                menuSelection = 0;
                return;
            }
            case 8: {
                this.selectorSprite.setAnimation(1);
                this.selectorSprite.setX(50);
                this.selectorSprite.setY(124);
                leftSoftKeyLabel = 4;
                rightSoftKeyLabel = 11;
                menuFirst = 29;
                menuLast = 30;
                menuTopY = 134;
                menuSpacing = 25;
                menuSelection = 0;
                return;
            }
            case 9: {
                leftSoftKeyLabel = -1;
                rightSoftKeyLabel = 11;
                textId = 20;
                textY = 55;
                menuSelection = 0;
                return;
            }
            case 10: {
                leftSoftKeyLabel = -1;
                rightSoftKeyLabel = 11;
                textId = 19;
                textY = 55;
                menuSelection = 0;
                return;
            }
            case 11: {
                leftSoftKeyLabel = 13;
                rightSoftKeyLabel = 14;
                textId = 1;
                textY = 150;
                return;
            }
            case 12: {
                this.loadMenuSprites();
                this.selectorSprite.setAnimation(1);
                this.selectorSprite.setX(50);
                this.selectorSprite.setY(124);
                leftSoftKeyLabel = 4;
                rightSoftKeyLabel = 5;
                menuFirst = 28;
                menuLast = 29;
                menuTopY = 134;
                menuSpacing = 25;
                menuSelection = 0;
                return;
            }
            // Entering gameplay always reloads the level for the current chapter and starts its
            // music.
            case 15: {
                this.unloadMenuSprites();
                this.loadGameplay();
                frameCounter = 2;
                switch (chapter) {
                    case 0: {
                        this.playSound(4);
                        break;
                    }
                    case 1: {
                        this.playSound(2);
                        return;
                    }
                    case 2: {
                        this.playSound(3);
                        return;
                    }
                }
                return;
            }
            case 16: {
                leftSoftKeyLabel = 7;
                rightSoftKeyLabel = -1;
                return;
            }
            // Win results drop level assets before loading the menu and result sprites.
            case 19: {
                leftSoftKeyLabel = 7;
                rightSoftKeyLabel = -1;
                textY = 160;
                this.clearLevelSprites();
                this.loadMenuSprites();
                this.loadResultSprite();
                this.resultSprite.setAnimation(0);
                this.playSound(5);
                return;
            }
            case 20: {
                this.loadMenuSprites();
                this.loadResultSprite();
                leftSoftKeyLabel = 13;
                rightSoftKeyLabel = 14;
                textY = 160;
                this.resultSprite.setAnimation(3);
                return;
            }
            case 21: {
                leftSoftKeyLabel = 7;
                rightSoftKeyLabel = -1;
                textY = 160;
                this.clearLevelSprites();
                this.loadMenuSprites();
                this.loadResultSprite();
                this.resultSprite.setAnimation(1);
                this.playSound(5);
                return;
            }
            case 22: {
                leftSoftKeyLabel = 13;
                rightSoftKeyLabel = 14;
                textY = 160;
                this.loadResultSprite();
                this.resultSprite.setAnimation(3);
                this.clearLevelSprites();
                this.loadMenuSprites();
                return;
            }
            // Ram results also refill the ram timer and clear the lost-shot flag for the next try.
            case 23: {
                leftSoftKeyLabel = 7;
                rightSoftKeyLabel = -1;
                textY = 160;
                this.clearLevelSprites();
                this.loadMenuSprites();
                this.loadResultSprite();
                this.resultSprite.setAnimation(0);
                this.playSound(5);
                this.ramTimer = 200;
                this.arrowOut = false;
                return;
            }
            case 24: {
                this.loadMenuSprites();
                this.loadResultSprite();
                leftSoftKeyLabel = 13;
                rightSoftKeyLabel = 14;
                textY = 160;
                this.resultSprite.setAnimation(3);
                this.ramTimer = 200;
                this.arrowOut = false;
                return;
            }
            case 25: {
                leftSoftKeyLabel = 13;
                rightSoftKeyLabel = 14;
                textId = 2;
                textY = 150;
                return;
            }
            case 36: {
                textY = 252;
                leftSoftKeyLabel = 7;
                rightSoftKeyLabel = -1;
                textY = 160;
                return;
            }
            case 38: {
                this.revealSprite.setAnimation(5);
                leftSoftKeyLabel = 7;
                rightSoftKeyLabel = 11;
                textY = 5;
                menuSelection = 0;
                this.loadChapterCard();
                this.playSound(1);
                return;
            }
            case 42: {
                return;
            }
            case 43: {
                leftSoftKeyLabel = -1;
                rightSoftKeyLabel = 11;
                textId = 16;
                textY = 55;
                menuSelection = 0;
                return;
            }
            // textId 45 is replaced by loadVictoryCard with the chapter's own heading id.
            case 45: {
                leftSoftKeyLabel = 7;
                rightSoftKeyLabel = -1;
                textId = 45;
                textY = 5;
                menuSelection = 0;
                this.unloadResultSprite();
                this.loadVictoryCard();
                this.playSound(1);
                return;
            }
            case 46: {
                leftSoftKeyLabel = 13;
                rightSoftKeyLabel = 14;
                textId = 3;
                textY = 150;
                break;
            }
            case 47: {
                leftSoftKeyLabel = 7;
                rightSoftKeyLabel = 11;
                textY = 55;
                return;
            }
        }
    }
    
    public void requestRepaint() {
        this.repaintCanvas();
    }
    
    /**
     * The switch key is the one code 3 reports to isKeyHeld.
     */
    public boolean isSwitchKeyPressed() {
        return this.isKeyHeld((byte) 3);
    }
    
    /**
     * Each any variant accepts either of two key codes; the second is the code the matching
     * pressed method checks.
     */
    public boolean isUpAny() {
        return this.isKeyHeld((byte) 18) || this.isKeyHeld((byte) 1);
    }
    
    public boolean isLeftAny() {
        return this.isKeyHeld((byte) 20) || this.isKeyHeld((byte) 2);
    }
    
    public boolean isFireAny() {
        return this.isKeyHeld((byte) 21) || this.isKeyHeld((byte) 8);
    }
    
    public boolean isRightAny() {
        return this.isKeyHeld((byte) 22) || this.isKeyHeld((byte) 5);
    }
    
    public boolean isDownAny() {
        return this.isKeyHeld((byte) 24) || this.isKeyHeld((byte) 6);
    }
    
    public boolean isUpPressed() {
        return this.isKeyHeld((byte) 1);
    }
    
    public boolean isDownPressed() {
        return this.isKeyHeld((byte) 6);
    }
    
    public boolean isLeftPressed() {
        return this.isKeyHeld((byte) 2);
    }
    
    public boolean isRightPressed() {
        return this.isKeyHeld((byte) 5);
    }
    
    public boolean isSoftLeftPressed() {
        return this.isKeyHeld((byte) 27);
    }
    
    public boolean isSoftRightPressed() {
        return this.isKeyHeld((byte) 29);
    }
    
    public boolean isFirePressed() {
        return this.isKeyHeld((byte) 8);
    }
    
    /**
     * Draws wrapped text clipped to whole lines and shows arrows when more text lies above or
     * below. Clip height rounds scrollLength down to whole lines: 100 px at 16 px lines gives 6
     * lines, 96 px. At offset 0 the text starts 2 px below top, and tick moves scrollPixel one
     * line per step.
     */
    public void drawScrollText(final Graphics graphics, final int textIndex, final int top, final int width, final int scrollLength) {
        if (screenState != 5 && screenState != 10 && screenState != 9 && screenState != 41 && screenState != 4) {
            this.textRenderer.setText(this.fontLarge, this.stringTable.get(textIndex), width);
        }
        else {
            this.textRenderer.setText(this.fontLarge, this.stringTable.get(textIndex), width);
        }
        if (scrollOffset == 0) {
            scrollPixel = top + 2;
        }
        final int clipHeight = scrollLength / this.textRenderer.getLineHeight() * this.textRenderer.getLineHeight();
        this.pollInput();
        this.scrollLength = scrollLength;
        // Skipped when all lines fit, to avoid dividing by zero. Offset 2, length 100, 12 lines
        // and 6 visible give a thumb at 2 * 100 / 6 = 33.
        if (scrollTotalSteps - scrollVisibleSteps != 0) {
            this.scrollThumbY = scrollOffset * this.scrollLength / (scrollTotalSteps - scrollVisibleSteps);
        }
        graphics.setClip(0, top, 240, clipHeight);
        this.textRenderer.draw(graphics, 120 - this.textRenderer.getTextWidth() / 2, scrollPixel - 3, 17);
        graphics.setClip(0, 0, 240, 320);
        // Totals are stored after drawing, so tick scrolls with the values from the last painted
        // frame.
        sliderTotal = this.textRenderer.getLineHeight() * this.textRenderer.getLineCount();
        scrollTotalSteps = this.textRenderer.getLineCount();
        scrollVisibleSteps = scrollLength / this.textRenderer.getLineHeight();
        // Story and card screens (5, 38, 45) put the arrows 3 px below the text area, others 25
        // px.
        if (scrollTotalSteps > scrollVisibleSteps + scrollOffset) {
            if (screenState != 5 && screenState != 38 && screenState != 45) {
                graphics.drawImage(this.moreBelowImage, 118, top + scrollLength + 25, 24);
            }
            else {
                graphics.drawImage(this.moreBelowImage, 118, top + scrollLength + 3, 24);
            }
        }
        if (scrollOffset > 0) {
            if (screenState == 5 || screenState == 38 || screenState == 45) {
                graphics.drawImage(this.moreAboveImage, 128, top + scrollLength + 3, 24);
                return;
            }
            graphics.drawImage(this.moreAboveImage, 128, top + scrollLength + 25, 24);
        }
    }
    
    /**
     * Wraps text to width in font 1, 2 or 3 and draws it; for anchor 17 (TOP | HCENTER) x is moved
     * left by half the text width. Another font value keeps the previous text.
     */
    public void drawWrappedText(final Graphics graphics, final String text, final int width, final int x, final int y, final int anchor, final int font) {
        switch (font) {
            case 1: {
                this.textRenderer.setText(this.fontSmall, text, width);
                break;
            }
            case 2: {
                this.textRenderer.setText(this.fontMedium, text, width);
                break;
            }
            case 3: {
                this.textRenderer.setText(this.fontLarge, text, width);
                break;
            }
        }
        this.textRenderer.draw(graphics, (anchor == 17) ? (x - this.textRenderer.getTextWidth() / 2) : x, y, anchor);
    }
    
    /**
     * Draws one line in font 1, 2 or 3 without wrapping.
     */
    public void drawFontText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int font) {
        switch (font) {
            case 1: {
                this.fontSmall.drawString(graphics, text, x, y, anchor);
                return;
            }
            case 2: {
                this.fontMedium.drawString(graphics, text, x, y, anchor);
                return;
            }
            case 3: {
                this.fontLarge.drawString(graphics, text, x, y, anchor);
                break;
            }
        }
    }
    
    public void logDebug(final String message) {
    }
    
    /**
     * Stops channel 0 and forgets the last sound id.
     */
    public void stopSounds() {
        soundManager.stopChannel(0);
        lastSoundId = -1;
    }
    
    /**
     * Plays nothing on the in-game menu or with sound off; otherwise it stops the current sound
     * before playing on channel 0.
     */
    public void playSound(final int sound) {
        if (screenState == 12) {
            return;
        }
        if (soundEnabled) {
            this.stopSounds();
            soundManager.setEnabled(true);
            soundManager.play(0, sound);
            lastSoundTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Mode 0 reads and mode 1 writes one record in a fixed order: unlock count, chapterCount name
     * ids, then the three best scores. Read and write must keep that order.
     */
    public void persistScores(final int mode) {
        if (mode == 0) {
            BaseCanvas.recordReader = this.openRecordRead(0);
            BaseCanvas.recordReadPos = 0;
            if (BaseCanvas.recordReader != null) {
                chapterUnlockCount = BaseCanvas.readRecordInt();
                int i = 0;
                while (i < chapterCount) {
                    chapterNameIds[i++] = BaseCanvas.readRecordInt();
                }
                for (byte b = 0; b < highScores.length; ++b) {
                    highScores[b] = BaseCanvas.readRecordInt();
                }
            }
            else {
                // With no saved record only the first chapter is unlocked.
                chapterUnlockCount = 1;
            }
            BaseCanvas.recordReader = null;
            return;
        }
        if (mode == 1) {
            // Writes go into a fresh 256-byte buffer that is saved and then dropped.
            BaseCanvas.recordBuffer = new byte[256];
            BaseCanvas.recordWritePos = 0;
            BaseCanvas.writeRecordInt(chapterUnlockCount);
            int i = 0;
            while (i < chapterCount) {
                BaseCanvas.writeRecordInt(chapterNameIds[i++]);
            }
            for (byte b = 0; b < highScores.length; ++b) {
                BaseCanvas.writeRecordInt(highScores[b]);
            }
            this.saveRecord(0, BaseCanvas.recordBuffer);
            BaseCanvas.recordBuffer = null;
            return;
        }
    }
}
