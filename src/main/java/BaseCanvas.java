/*
 * Runs the game's frame loop on its own thread and turns MIDP key events into bit masks that
 * subclasses read each frame. keyPressed and keyReleased run on the event thread and set bits
 * under the object lock. step adds timed repeats for held keys, calls tick, paints, then clears
 * keysHeld. Suspending, resuming and leaving all pass through handleEvent, and static big-endian
 * int helpers work over byte arrays kept in one-record stores named "archery" + id.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The full-screen canvas the game draws on: the frame loop, the events, the keys with their
 * auto-repeat, saved records and leaving.
 */
public abstract class BaseCanvas extends Canvas implements Runnable
{
    /**
     * Target length of a frame in ms; run sleeps for whatever is left of it after each step.
     */
    public static final int FRAME_PERIOD = 66;
    /**
     * Cursors for readRecordInt and writeRecordInt: the caller sets the array and position first,
     * and each int moves the position by 4.
     */
    public static byte[] recordReader;
    public static int recordReadPos;
    public static byte[] recordBuffer;
    public static int recordWritePos;
    private final MIDlet midlet;
    Thread thread;
    /**
     * Cleared by the leaving event 3, which ends run's loop after its current sleep.
     */
    boolean running;
    boolean suspended;
    int frameTime;
    /**
     * One bit per key code from keyCodes: keysDown holds keys physically down, keysPressed holds
     * presses and repeats not yet polled, and keysHeld holds those taken in for the current frame.
     */
    int keysDown;
    int keysPressed;
    int keysHeld;
    private final int[] keyDownTimes = new int[32];
    /**
     * With these defaults and 66 ms frames, a held key first repeats on the 16th frame (1056 ms)
     * and drops to 956. It repeats again on the next frame at 1022, and after that about every
     * repeatDelay ms.
     */
    private int repeatInterval = 1000;
    private int repeatDelay = 100;
    
    public BaseCanvas(final MIDlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
    }
    
    /**
     * Events: 0 started, 1 suspended, 5 resumed, 3 leaving (the loop stops).
     */
    public void handleEvent(final int event) {
        if (event == 1) {
            this.suspended = true;
        }
        else if (event == 5) {
            this.suspended = false;
        }
        else if (event == 3) {
            this.running = false;
        }
    }
    
    public abstract void tick();
    
    public abstract void paintScreen(Graphics g);
    
    public void paint(final Graphics g) {
        this.paintScreen(g);
    }
    
    /**
     * Sends the start event, then runs the frame loop in its own thread.
     */
    public void start() {
        // The start event is sent before running is set and before the thread exists, so it runs
        // on the caller's thread.
        this.handleEvent(0);
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }
    
    public void suspend() {
        // Checking the flag means repeated suspends, such as pauseApp and hideNotify together,
        // send event 1 only once.
        if (!this.suspended) {
            this.handleEvent(1);
        }
    }
    
    public void resume() {
        if (this.suspended) {
            this.handleEvent(5);
        }
    }
    
    protected void showNotify() {
        this.resume();
    }
    
    protected void hideNotify() {
        this.suspend();
    }
    
    public void run() {
        long last = System.currentTimeMillis();
        while (this.running) {
            final long now = System.currentTimeMillis();
            this.step((int) (now - last));
            last = now;
            // The wait is what remains of the 66 ms after the step's own work. A 50 ms step leaves
            // 16 ms; an 80 ms step gives a negative wait, which is raised to 1 ms.
            final long wait = FRAME_PERIOD - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            }
            catch (final InterruptedException e) {
                return;
            }
        }
    }
    
    /**
     * One frame of the loop, ms after the one before: key repeats, tick, paint, then the keys of
     * this frame are emptied.
     */
    void step(final int ms) {
        this.frameTime = ms;
        synchronized (this) {
            for (int code = 0; code < 32; ++code) {
                if ((this.keysDown & 1 << code) != 0) {
                    this.keyDownTimes[code] += ms;
                    if (this.keyDownTimes[code] >= this.repeatInterval) {
                        this.keysPressed |= 1 << code;
                        this.keyDownTimes[code] -= this.repeatDelay;
                    }
                }
            }
        }
        this.tick();
        this.repaintCanvas();
        this.serviceRepaints();
        // Cleared after painting, so isKeyHeld is true only during the frame whose pollInput took
        // the press in.
        this.keysHeld = 0;
    }
    
    public int getFrameTime() {
        return this.frameTime;
    }
    
    public void repaintCanvas() {
        this.repaint();
    }
    
    /**
     * Screen 3 leaves the game: the leaving event, then the MIDlet is destroyed.
     */
    public void setNextScreen(final int screen) {
        if (screen == 3) {
            this.handleEvent(3);
            this.midlet.notifyDestroyed();
        }
    }
    
    public void setRepeatInterval(final int ms) {
        this.repeatInterval = ms;
    }
    
    public void setRepeatDelay(final int ms) {
        this.repeatDelay = ms;
    }
    
    /**
     * The codes of a key: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE, 16 + n for number key n, 27 and
     * 29 the left and right soft keys, 3 '#'.
     */
    private int keyCodes(final int keyCode) {
        int codes = 0;
        if (keyCode >= 48 && keyCode <= 57) {
            // Addition binds before the shift, so '0' (48) sets bit 16 and '9' (57) sets bit 25; a
            // digit that is also a game action gets that action's bit too.
            codes |= 1 << 16 + keyCode - 48;
        }
        else if (keyCode == -6) {
            codes |= 1 << 27;
        }
        else if (keyCode == -7) {
            codes |= 1 << 29;
        }
        else if (keyCode == 35) {
            codes |= 1 << 3;
        }
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key;
            // action then stays 0, which matches no case below.
            action = this.getGameAction(keyCode);
        }
        catch (final IllegalArgumentException e) {
        }
        switch (action) {
            case UP: {
                codes |= 1 << 1;
                break;
            }
            case LEFT: {
                codes |= 1 << 2;
                break;
            }
            case RIGHT: {
                codes |= 1 << 5;
                break;
            }
            case DOWN: {
                codes |= 1 << 6;
                break;
            }
            case FIRE: {
                codes |= 1 << 8;
                break;
            }
        }
        return codes;
    }
    
    protected synchronized void keyPressed(final int keyCode) {
        final int codes = this.keyCodes(keyCode);
        this.keysDown |= codes;
        this.keysPressed |= codes;
        for (int code = 0; code < 32; ++code) {
            if ((codes & 1 << code) != 0) {
                this.keyDownTimes[code] = 0;
            }
        }
    }
    
    protected synchronized void keyReleased(final int keyCode) {
        // keysPressed is left alone, so a press and release that both fall between two frames
        // still counts once.
        this.keysDown &= ~this.keyCodes(keyCode);
    }
    
    /**
     * Takes the presses and repeats since the last poll into the keys of this frame.
     */
    public synchronized void pollInput() {
        this.keysHeld |= this.keysPressed;
        this.keysPressed = 0;
    }
    
    public boolean isKeyHeld(final byte code) {
        return (this.keysHeld & 1 << code) != 0;
    }
    
    public byte[] openRecordRead(final int id) {
        try {
            // Passing false means a missing store throws a RecordStoreException, and null is
            // returned.
            final RecordStore store = RecordStore.openRecordStore("archery" + id, false);
            try {
                return store.getRecord(1);
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (final RecordStoreException e) {
            return null;
        }
    }
    
    public static int readRecordInt() {
        int value = 0;
        for (int i = 0; i < 4; ++i) {
            // Big-endian: the bytes 0, 0, 1, 2 give 258.
            value = value << 8 | (recordReader[recordReadPos++] & 0xFF);
        }
        return value;
    }
    
    public static void writeRecordInt(final int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            recordBuffer[recordWritePos++] = (byte) (value >> shift);
        }
    }
    
    public void saveRecord(final int id, final byte[] data) {
        try {
            final RecordStore store = RecordStore.openRecordStore("archery" + id, true);
            try {
                // A new store gets its first record, which is record 1; later saves overwrite
                // record 1.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                }
                else {
                    store.setRecord(1, data, 0, data.length);
                }
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (final RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
