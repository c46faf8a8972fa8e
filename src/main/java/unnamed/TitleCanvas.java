/*
 * Runs the title flow of a MIDP game on an LCDUI canvas: timed splash logos, then a main menu with
 * options, a difficulty choice, save-slot lists, clear and exit confirmations, and paged help,
 * instruction and about screens. The state byte picks both the key handler in handleKey and the
 * draw method in paintByState. On each screen, currentItem holds the selected item or page. A run
 * loop started by resume re-queues itself through callSerially, ticks timers and the cursor blink,
 * and repaints when bit 0x1 of dirtyFlags is set; pause stops it by clearing thread. Setting state
 * 12 and calling into the game object leaves the title.
 */
package unnamed;

import ZalraTix.main;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleCanvas extends KeyCanvas implements Runnable, Pausable
{
    /**
     * Last splash phase. It is also the logoImages index of the final logo, and it is the one
     * phase in which a key press can cut the intro short.
     */
    public static final byte INTRO_DONE = 2;
    /**
     * Display of the game object; run uses it to queue the next loop pass with callSerially.
     */
    public Display display;
    public main game;
    /**
     * Screen origin and cell size, copied from game.gameScreen in the constructor. They are
     * static, so all instances share them and the latest constructor call sets them. Menu, cursor
     * and tile positions are all offsets from originX and originY in whole or half cells.
     */
    public static short originX;
    public static short originY;
    public static byte cellWidth;
    public static byte cellHeight;

    /**
     * Six background screens, indexed by the map argument of drawTileMap and drawFrame (0 to 5).
     * Each holds 9 columns of 11 frame numbers into game.gameScreen.tileSheets[0]. drawTileMap
     * reads a byte below zero as 256 plus its value, so entries can address frames above 127.
     */
    public static final byte[][][] tileFrames = new byte[][][]{
    {
        { 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, }, 
        { 0x30, 0x32, 0x39, 0, 0, 0x44, 0x45, 0x4, 0x2B, 0x29, 0x27, }, 
        { 0x30, 0x37, 0x38, 0x2, 0x1, 0, 0, 0x1, 0x2B, 0x29, 0x27, }, 
        { 0x32, 0x39, 0x1, 0x1, 0x1, 0x1, 0x1, 0, 0x2B, 0x29, 0x27, }, 
        { 0x32, 0x3B, 0x1, 0x1, 0x1, 0, 0, 0x1, 0x2B, 0x29, 0x27, }, 
        { 0x32, 0x39, 0, 0, 0x1, 0x1, 0, 0x1, 0x2B, 0x29, 0x27, }, 
        { 0x30, 0x37, 0x38, 0x2, 0, 0x3E, 0x3F, 0, 0x2B, 0x29, 0x27, }, 
        { 0x30, 0x32, 0x39, 0x4, 0x1, 0, 0x1, 0x1, 0x2B, 0x29, 0x27, }, 
        { 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, }, 
    }, {
        { 0x32, 0x39, 0, 0x3E, 0x3E, 0, 0, 0, 0, 0, 0, }, 
        { 0x32, 0x39, 0, 0x27, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x36, 0x39, 0, 0x27, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x32, 0x39, 0, 0x27, 0x28, 0, 0, 0, 0x27, 0x28, 0x28, }, 
        { 0x22, 0x23, 0, 0x27, 0x28, 0, 0xB, 0, 0x27, 0x28, 0x28, }, 
        { 0x32, 0x39, 0, 0x27, 0x28, 0, 0, 0, 0x27, 0x28, 0x28, }, 
        { 0x36, 0x39, 0, 0x27, 0x28, 0x28, 0x28, 0x9, 0x27, 0x28, 0x28, }, 
        { 0x32, 0x39, 0, 0, 0x27, 0x28, 0x28, 0x9, 0x27, 0x28, 0x28, }, 
        { 0x32, 0x24, 0x25, 0x32, 0x39, 0x27, 0x28, 0x5, 0xA, 0xA, 0xA, }, 
    }, {
        { 0x33, 0x24, 0x25, 0x31, 0x30, 0x30, 0x32, 0x21, 0x15, 0x30, 0x30, }, 
        { 0x22, 0x23, 0, 0, 0x31, 0x30, 0x35, 0x14, 0, 0, 0x31, }, 
        { 0x33, 0x39, 0xB, 0, 0x31, 0x30, 0x32, 0x39, 0, 0, 0x31, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
    }, {
        { 0x32, 0x39, 0, 0, 0x31, 0x30, 0x32, 0x39, 0, 0, 0x27, }, 
        { 0x32, 0x39, 0xF, 0x11, 0x31, 0x30, 0x32, 0x39, 0, 0, 0x27, }, 
        { 0x32, 0x39, 0xE, 0xF, 0x31, 0x30, 0x32, 0x39, 0x10, 0, 0x27, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
    }, {
        { 0x32, 0x39, 0, 0, 0, 0, 0, 0, 0, 0, 0x27, }, 
        { 0x32, 0x39, 0, 0, 0, 0, 0, 0, 0, 0, 0x27, }, 
        { 0x32, 0x39, 0, 0, 0, 0, 0, 0, 0, 0, 0x27, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
    }, {
        { 0x32, 0x39, 0, 0, 0x31, 0x30, 0x32, 0x39, 0, 0, 0x27, }, 
        { 0x32, 0x39, 0, 0, 0x31, 0x30, 0x32, 0x39, 0x40, 0x41, 0x27, }, 
        { 0x32, 0x39, 0, 0, 0x31, 0x30, 0x32, 0x39, 0, 0, 0x27, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
        { 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, 0x28, }, 
    }
};
    /**
     * Redraw bits. run tests only bit 0x1: it clears that bit and repaints. The handlers here also
     * set 0x2, and updateBlink sets 0x4, together with 0x1.
     */
    public byte dirtyFlags;
    /**
     * Thread created by resume. run keeps re-queuing itself only while this field is non-null, so
     * when pause sets it to null the loop ends after the current pass.
     */
    public Thread thread = null;
    /**
     * Screen state. 0 splash, 1 main menu, 2 options, 3 drawHelpPage pages, 4 slot list for
     * continuing, 5 drawInstructionPage pages, 6 and 8 difficulty choice (8 starts a game), 7 slot
     * list for clearing, 9 clear confirmation, 10 about pages, 11 exit confirmation, 12 game being
     * started, where nothing is drawn or handled.
     */
    public byte state;
    /**
     * Tick countdown for the splash screens. updateIntro subtracts one each tick and acts when the
     * count reaches exactly 0. A key on the last splash sets it to 1, so the next tick ends the
     * intro.
     */
    public int timer;
    /**
     * Top y of each drawn menu line. It is written while a menu is drawn and read by drawCursor in
     * the same pass, so the cursor follows the actual line spacing. Six entries cover the main
     * menu; the other menus use fewer.
     */
    public int itemY[] = new int[6];
    /**
     * GameClock.elapsedTime at the last tick. run ticks again only once more than 33 has passed
     * since this value.
     */
    public long lastTickTime;
    /**
     * Splash images indexed by introPhase (0 to 2). An entry stays null if its load fails, and all
     * three are set to null again when the intro ends.
     */
    public Image logoImages[] = new Image[3];
    /**
     * Selected item on the menus and page number on the paged screens. changeState sets its
     * starting value for each screen.
     */
    public byte currentItem = 0;
    /**
     * Slot picked in the clear list (state 7). handleClearConfirmKey clears this slot, then sets
     * the field to -1.
     */
    public byte selectedSlot = 0;
    /**
     * While this is above zero, handleKey drops every key; tick lowers it by one each tick.
     */
    public byte cooldown = 0;
    /**
     * Ticks left until updateBlink flips blinkPhase. It is reloaded with 4 each time it reaches
     * zero.
     */
    public byte blinkCounter;
    /**
     * Holds 0 or 1. drawCursor adds it to 6 to pick the cursor frame, so the cursor alternates
     * between two frames every 4 ticks.
     */
    public byte blinkPhase;
    /**
     * True only around the forced hideNotify call in showNotify, so that hideNotify pauses even
     * when autoPause is on.
     */
    public boolean forceHide;
    /**
     * Per-slot save data filled by loadSlots: the stage (0 marks an empty slot), the level index
     * used for texts[86 + level], and the saved play time passed to formatTime.
     */
    public byte dStage[] = new byte[3];
    public byte dLevel[] = new byte[3];
    public int dSaveTime[] = new int[3];
    /**
     * Current splash, from 0 to INTRO_DONE; drawIntroLogo also uses it as the logoImages index.
     */
    public byte introPhase = 0;
    /**
     * game.gameScreen must already be set up, because its layout values are copied here and all
     * later drawing uses them.
     */
    public TitleCanvas(main mGame)
    {
        forceHide = false;
        game = mGame;
        originX = game.gameScreen.originX;
        originY = game.gameScreen.originY;
        cellWidth = game.gameScreen.cellWidth;
        cellHeight = game.gameScreen.cellHeight;
        display = Display.getDisplay(game);
        // Starts the tick clock from now, so the first tick comes only after 33 has elapsed.
        lastTickTime = GameClock.elapsedTime();
        // Sets the redraw bits so that the first loop pass repaints.
        dirtyFlags = 0x1 | 0x2;
        blinkCounter = 0x4;
        blinkPhase = 0;
        // A failed load is ignored and leaves that logo entry null.
        try
        {
            logoImages[0] = Image.createImage("/intro_publisher.png");
            logoImages[1] = Image.createImage("/intro_handheld.png");
            logoImages[2] = Image.createImage("/GB_Logo.png");
        }
        catch(IOException ex) { }
        // Paints once immediately, before resume has started the run loop.
        repaint();
        serviceRepaints();
    }

    /**
     * Restarts the splash sequence at the given phase with a 100-tick timer. It sets state 0
     * directly rather than through changeState, so currentItem and the slot data are left as they
     * were.
     */
    public void startIntro(byte phase)
    {
        dirtyFlags = 0x1 | 0x2;
        state = 0;
        timer = 100;
        introPhase = phase;
        dirtyFlags = 0x1 | 0x2;
        blinkCounter = 0x4;
        blinkPhase = 0;
    }

    /**
     * Goes to the main menu with the selection on the first item. changeState then sets state 1
     * again and resets currentItem and the redraw bits.
     */
    public void showTitle()
    {
        dirtyFlags = 0x1 | 0x2;
        state = 1;
        timer = 60;
        introPhase = 0;
        currentItem = 0;
        changeState((byte)1);
    }

    /**
     * Every state change goes through here so the selection and the saved-slot data match the new
     * screen. State 9 opens on item 1, which in handleClearConfirmKey returns to state 7 without
     * clearing anything. States 6 and 8 open on the stored difficulty (0 to 2). Every other state
     * opens on item 0.
     */
    private void changeState(byte newState)
    {
        dirtyFlags = 0x1 | 0x2;
        state = newState;
        if (state == 9)
        {
            currentItem = 1;
        }
        else if (state == 8 || state == 6)
        {
            // game.difficulty must be 0 to 2 here. handleMainMenuKey and handleOptionsKey replace
            // an unset -1 before opening these states.
            currentItem = game.difficulty;
        }
        else
        {
            currentItem = 0;
        }
        // The slot screens need fresh dStage, dLevel and dSaveTime before the next draw, and
        // before the key handlers skip empty slots.
        if (state == 4 || state == 7)
        {
            loadSlots();
        }
    }

    /**
     * Fills the canvas black, then draws the chosen tileFrames screen. drawTileMap leaves the clip
     * on its last cell, so the clip is reset to the whole canvas for the text drawn afterwards.
     */
    private void drawFrame(Graphics g, byte screen) {
        g.setColor(0x000000);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());
        drawTileMap(g, screen);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    public void handleKey(int keyCode)
    {
        // keys are ignored on the splash screens until the last one is shown
        if (state == 0 && introPhase != INTRO_DONE)
            return;
        // The game object translates the key before any state test; the handlers compare the
        // translated code with the KEY_ constants.
        keyCode = game.mapKeyCode(keyCode, this);
        // Sleeps 1 ms; an interruption is ignored.
        try
        {
            Thread.sleep(1);
        }
        catch(Exception ignore)
        {}
        // This check comes after key mapping and the sleep, so a key that arrives during cooldown
        // is lost, not queued.
        if(cooldown > 0)
        {
            return;
        }
        switch(state)
        {
        // Any key on the last splash sets timer to 1, so the next tick ends the intro and opens
        // the main menu.
        case 0:
            timer = 1;
            dirtyFlags |= 0x1;
            break;

        case 1:
            handleMainMenuKey(keyCode);
            break;

        case 2:
            handleOptionsKey(keyCode);
            break;

        case 3:
            handleHelpPageKey(keyCode);
            break;

        case 4:
            handleSlotKey(keyCode);
            break;

        case 5:
            handleInstructionPageKey(keyCode);
            break;

        case 6:
        case 8:
            handleDifficultyKey(keyCode);
            break;

        case 7:
            handleClearSlotKey(keyCode);
            break;

        case 9:
            handleClearConfirmKey(keyCode);
            break;

        case 10:
            handleAboutPageKey(keyCode);
            break;

        case 11:
            handleExitKey(keyCode);
            break;

        // State 12 and any unknown state ignore keys.
        default:
            break;
        }
    }

    /**
     * Main menu, items 0 to 5 with wrap-around: KEY_UP goes back (0 wraps to 5) and KEY_DOWN goes
     * forward (5 wraps to 0). KEY_NUM5, KEY_FIRE and KEY_SOFT_LEFT select. Item 0 starts a game, 1
     * opens the slot list, 2 options, 3 the instruction pages, 4 the about pages, and 5 exit
     * confirmation.
     */
    private void handleMainMenuKey(int keyCode)
    {
        if(keyCode == KEY_UP)
        {
            currentItem = stepDown(currentItem, (byte) 0, (byte) 5);
            dirtyFlags |= 0x1 | 0x2;
        }
        else if(keyCode == KEY_DOWN)
        {
            currentItem = stepUp(currentItem, (byte) 5, (byte) 0);
            dirtyFlags |= 0x1 | 0x2;
        }
        else if(keyCode == KEY_NUM5
                || keyCode == KEY_FIRE
                || keyCode == KEY_SOFT_LEFT)
        {
            if(currentItem == 0)
            {
                // An unset difficulty (-1) means no choice has been saved. A default is picked
                // from the platform property, the same way as in handleOptionsKey, and the player
                // is sent to the difficulty screen in state 8, where confirming starts the game.
                if(game.difficulty == -1)
                {
                    if(System.getProperty("microedition.platform").equals("Nokia3650"))
                    {
                        game.difficulty = 0;
                    }
                    else if(System.getProperty("microedition.platform").equals("NokiaN-Gage"))
                    {
                        game.difficulty = 1;
                    }
                    else
                    {
                        game.difficulty = 2;
                    }
                    changeState((byte) 8);
                }
                else
                {
                    // State 12 makes paintByState and handleKey do nothing while the game starts.
                    // Music is stopped, and main.spareByte is set to 2, before startGame.
                    state = 12;
                    main.spareByte = 2;
                    game.stopMusic();
                    game.startGame(0, 0);
                }
            }
            else if(currentItem == 1)
            {
                // For state 4, changeState loads the three save slots.
                changeState((byte) 4);
            }
            else if(currentItem == 2)
            {
                changeState((byte) 2);
            }
            else if(currentItem == 3)
            {
                changeState((byte) 5);
            }
            else if(currentItem == 4)
            {
                changeState((byte) 10);
            }
            else if(currentItem == 5)
            {
                dirtyFlags |= 0x1 | 0x2;
                changeState((byte) 11);
            }
        }
    }

    /**
     * Slot list for continuing. Moving onto an empty slot (dStage 0) moves again in the same
     * direction, except at slot 2, where it turns back upward. The recursion always ends: the
     * KEY_UP branch only ever recurses with KEY_UP, and it stops at slot 0 even if that slot is
     * empty.
     */
    private void handleSlotKey(int keyCode)
    {
        // Example: with slots 0 and 2 saved and slot 1 empty, KEY_DOWN from 0 lands on 1, finds
        // dStage 0 and recurses with KEY_DOWN to reach 2. KEY_UP from 2 likewise passes over 1 to
        // reach 0.
        if(keyCode == KEY_UP)
        {
            if(currentItem > 0)
            {
                currentItem--;
                dirtyFlags |= 0x1;
                dirtyFlags |= 0x2;
                // The selection has already moved when this check runs, so the recursive call
                // starts from the empty slot.
                if(dStage[currentItem] == 0)
                {
                    handleSlotKey(KEY_UP);
                }
            }
        }
        else if(keyCode == KEY_DOWN)
        {
            if(currentItem < 2)
            {
                currentItem++;
                dirtyFlags |= 0x1;
                dirtyFlags |= 0x2;
                if(dStage[currentItem] == 0)
                {
                    if(currentItem == 2)
                    {
                        handleSlotKey(KEY_UP);
                    }
                    else
                    {
                        handleSlotKey(KEY_DOWN);
                    }
                }
            }
        }
        else if(keyCode == KEY_NUM5
                || keyCode == KEY_FIRE
                || keyCode == KEY_SOFT_LEFT)
        {
            // Copies the slot before currentItem is reset; choosing an empty slot does nothing.
            byte slot = currentItem;
            if(dStage[slot] == 0)
            {
                return;
            }
            // The selection is reset and state 12 is set before loadAndStartGame, so this canvas
            // stops drawing and taking keys while the save loads.
            currentItem = 0;
            state = 12;
            game.loadAndStartGame(slot);
        }
        else if(keyCode == KEY_SOFT_RIGHT)
        {
            changeState((byte) 1);
        }
    }

    /**
     * Options menu: item 0 toggles sound, item 1 opens the difficulty screen (state 6), item 2 the
     * slot clear list (state 7) and item 3 the help pages (state 3). UP and DOWN wrap between 0
     * and 3.
     */
    private void handleOptionsKey(int keyCode)
    {
        // These two checks run before the main branches. DOWN on item 0 first becomes item 1, and
        // then stepUp makes it 2. UP on item 2 becomes 1, and then stepDown makes it 0. So these
        // two keys step past item 1.
        if(currentItem == 0 && keyCode == KEY_DOWN)
        {
            currentItem = 1;
        }
        if(currentItem == 2 && keyCode == KEY_UP)
        {
            currentItem = 1;
        }
        // Leaving the options menu is where the sound flag and difficulty are saved.
        if(keyCode == KEY_SOFT_RIGHT)
        {
            // changeState runs before the save. The saved values are the sound flag as 1 or 0, and
            // game.difficulty.
            changeState((byte) 1);
            game.saveSettings((byte) (game.sound.enabled ? 1 : 0), game.difficulty);
        }
        else if(keyCode == KEY_UP)
        {
            currentItem = stepDown(currentItem, (byte) 0, (byte) 3);
            dirtyFlags |= 0x1 | 0x2;
        }
        else if(keyCode == KEY_DOWN)
        {
            currentItem = stepUp(currentItem, (byte) 3, (byte) 0);
            dirtyFlags |= 0x1 | 0x2;
        }
        else if(keyCode == KEY_NUM5
                || keyCode == KEY_FIRE
                || keyCode == KEY_SOFT_LEFT)
        {
            // Turning sound off stops the music first. Turning it on sets the volume and starts
            // the music with the same arguments that updateIntro uses.
            if(currentItem == 0)
            {
                if(game.sound.enabled)
                {
                    game.stopMusic();
                    game.sound.enabled = false;
                }
                else
                {
                    game.sound.enabled = true;
                    game.setVolume(0);
                    game.startMusic(true, -1);
                }
                dirtyFlags |= 0x1 | 0x2;
            }
            else if(currentItem == 1)
            {
                // An unset difficulty (-1) gets a default from an exact match on the
                // microedition.platform property. Any other platform value gives 2.
                if(game.difficulty == -1)
                {
                    if(System.getProperty("microedition.platform").equals("Nokia3650"))
                    {
                        game.difficulty = 0;
                    }
                    else if(System.getProperty("microedition.platform").equals("NokiaN-Gage"))
                    {
                        game.difficulty = 1;
                    }
                    else
                    {
                        game.difficulty = 2;
                    }
                }
                // changeState opens state 6 on game.difficulty; the block above has replaced an
                // unset value with one from 0 to 2.
                changeState((byte) 6);
            }
            else if(currentItem == 2)
            {
                changeState((byte) 7);
            }
            else if(currentItem == 3)
            {
                changeState((byte) 3);
            }
        }
    }

    /**
     * Shared by states 6 and 8. KEY_LEFT and KEY_RIGHT move among items 0 to 2 without wrapping.
     */
    private void handleDifficultyKey(int keyCode)
    {
        // KEY_SOFT_RIGHT returns to options (state 2) from both states without storing
        // currentItem. On the main menu path, game.difficulty keeps the platform default set
        // there.
        if(keyCode == KEY_SOFT_RIGHT)
        {
            changeState((byte) 2);
        }
        else if(keyCode == KEY_NUM5
                || keyCode == KEY_FIRE
                || keyCode == KEY_SOFT_LEFT)
        {
            if(8 == state)
            {
                // State 8 stores the choice, saves the settings and starts a new game at once,
                // setting state 12 and main.spareByte first, as the main menu does.
                game.difficulty = currentItem;
                game.saveSettings((byte) (game.sound.enabled ? 1 : 0), game.difficulty);
                state = 12;
                main.spareByte = 2;
                game.startGame(0, 0);
            }
            else
            {
                // In state 6 the choice is only kept in memory. handleOptionsKey writes it when the
                // options menu is left with KEY_SOFT_RIGHT.
                game.difficulty = currentItem;
                changeState((byte) 2);
            }
        }
        else if(keyCode == KEY_LEFT)
        {
            if(currentItem > 0)
            {
                currentItem--;
                dirtyFlags |= 0x1 | 0x2;
            }
        }
        else if(keyCode == KEY_RIGHT)
        {
            if(currentItem < 2)
            {
                currentItem++;
                dirtyFlags |= 0x1 | 0x2;
            }
        }
    }

    /**
     * Exit confirmation (state 11). Item 0 returns to the main menu; item 1 ends the application.
     * DOWN uses stepDown and UP uses stepUp, the reverse of the other menus, but with two items
     * both keys just toggle between 0 and 1.
     */
    private void handleExitKey(int keyCode)
    {
        if(keyCode == KEY_SOFT_RIGHT)
        {
            changeState((byte) 1);
        }
        else if(keyCode == KEY_DOWN)
        {
            currentItem = stepDown(currentItem, (byte) 0, (byte) 1);
            dirtyFlags |= 0x1 | 0x2;
        }
        else if(keyCode == KEY_UP)
        {
            currentItem = stepUp(currentItem, (byte) 1, (byte) 0);
            dirtyFlags |= 0x1 | 0x2;
        }
        else if(keyCode == KEY_NUM5
                || keyCode == KEY_FIRE
                || keyCode == KEY_SOFT_LEFT)
        {
            if(currentItem == 0)
            {
                changeState((byte) 1);
            }
            else if(currentItem == 1)
            {
                // Music is stopped before notifyDestroyed ends the MIDlet.
                game.stopMusic();
                game.notifyDestroyed();
            }
        }
    }

    /**
     * Clear confirmation (state 9) for selectedSlot. UP and DOWN toggle between items 0 and 1.
     * KEY_SOFT_RIGHT leaves for options, not for the slot list.
     */
    private void handleClearConfirmKey(int keyCode)
    {
        if(keyCode == KEY_SOFT_RIGHT)
        {
            changeState((byte) 2);
        }
        else if(keyCode == KEY_UP)
        {
            currentItem = stepDown(currentItem, (byte) 0, (byte) 1);
            dirtyFlags |= 0x1 | 0x2;
        }
        else if(keyCode == KEY_DOWN)
        {
            currentItem = stepUp(currentItem, (byte) 1, (byte) 0);
            dirtyFlags |= 0x1 | 0x2;
        }
        else if(keyCode == KEY_NUM5
                || keyCode == KEY_FIRE
                || keyCode == KEY_SOFT_LEFT)
        {
            if(currentItem == 0)
            {
                // After clearRecord, the slot data is reloaded so that the cleared slot reads as
                // empty (dStage 0) when state 7 is drawn. changeState(7) then reloads it once more
                // and resets the selection to 0.
                game.clearRecord(selectedSlot);
                selectedSlot = -1;
                loadSlots();
                dirtyFlags |= 0x1 | 0x2;
                changeState((byte) 7);
            }
            else if(currentItem == 1)
            {
                changeState((byte) 7);
            }
        }
    }

    /**
     * Slot list for clearing (state 7). UP and DOWN skip empty slots as the continue list does,
     * passing the repeated step to handleSlotKey, whose UP and DOWN branches move the selection by
     * the same rules. KEY_SOFT_RIGHT returns to options.
     */
    private void handleClearSlotKey(int keyCode)
    {
        if(keyCode == KEY_SOFT_RIGHT)
        {
            changeState((byte) 2);
        }
        else if(keyCode == KEY_UP)
        {
            if(currentItem > 0)
            {
                currentItem--;
                dirtyFlags |= 0x1;
                dirtyFlags |= 0x2;
                if(dStage[currentItem] == 0)
                {
                    handleSlotKey(KEY_UP);
                }
            }
        }
        else if(keyCode == KEY_DOWN)
        {
            if(currentItem < 2)
            {
                currentItem++;
                dirtyFlags |= 0x1;
                dirtyFlags |= 0x2;
                if(dStage[currentItem] == 0)
                {
                    if(currentItem == 2)
                    {
                        handleSlotKey(KEY_UP);
                    }
                    else
                    {
                        handleSlotKey(KEY_DOWN);
                    }
                }
            }
        }
        else if(keyCode == KEY_NUM5
                || keyCode == KEY_FIRE
                || keyCode == KEY_SOFT_LEFT)
        {
            // Any slot, empty or not, can be chosen for the clear confirmation. The slot is kept
            // in selectedSlot for handleClearConfirmKey.
            selectedSlot = currentItem;
            changeState((byte) 9);
            dirtyFlags |= 0x1 | 0x2;
        }
    }

    /**
     * Draws the screen for the current state; paint calls it after updating the pause timing.
     */
    public void renderFrame(Graphics g)
    {
        paintByState(g);
    }

    private void paintByState(Graphics g)
    {
        // Every case repaints the full canvas from its own background fill, so no earlier frame
        // needs clearing. State 12 and unknown states leave the canvas as it was.
        switch(state)
        {
        case 0:
            drawIntroLogo(g);
            break;

        case 1:
            drawMainMenu(g);
            break;

        case 2:
            drawOptionsMenu(g);
            break;

        case 3:
            drawHelpPage(g, currentItem);
            break;

        case 4:
            drawSlotMenu(g);
            break;

        case 5:
            drawInstructionPage(g, currentItem);
            break;

        case 6:
        case 8:
            drawDifficultyMenu(g);
            break;

        case 7:
            drawSlotChoice(g);
            break;

        case 9:
            drawTwoOptionMenuReversed(g);
            break;

        case 10:
            drawAboutPage(g, currentItem);
            break;

        case 11:
            drawTwoOptionMenu(g);
            break;

        default:
            break;
        }
    }

    /**
     * Runs once per run pass that passes the 33 time check. Apart from cooldown, only state 0 (the
     * splash timer) and the listed cursor menus (cursor blink) change anything here.
     */
    private void tick()
    {
        if(cooldown > 0)
        {
            cooldown--;
        }
        switch(state)
        {
        case 0:
            updateIntro();
            break;

        case 1:
        case 2:
        case 4:
        case 7:
        case 11:
            updateBlink();
            break;
        }
    }

    /**
     * Example: starting from 4, blinkCounter reaches 0 on the fourth call and is reloaded to 4,
     * and blinkPhase goes from 0 to 1 (stepUp with max 1 wraps 1 back to 0). The flip sets bit 0x1
     * so that run repaints the cursor.
     */
    private void updateBlink()
    {
        if(--blinkCounter == 0)
        {
            blinkCounter = 0x4;
            blinkPhase = stepUp(blinkPhase, (byte) 1, (byte) 0);
            dirtyFlags |= 0x1 | 0x4;
        }
    }

    /**
     * Splash sequence: phase 0 for 100 ticks, phase 1 for 100 ticks, then INTRO_DONE for 60 ticks.
     * Entering INTRO_DONE starts the music when sound is on. Leaving it drops the logo images and
     * game.loadingScreen, runs the garbage collector and opens the main menu.
     */
    private void updateIntro()
    {
        timer--;
        if(timer == 0)
        {
            if(introPhase == 0)
            {
                introPhase = 1;
                dirtyFlags |= 0x1;
                timer = 100;
            }
            else if(introPhase == 1)
            {
                introPhase = INTRO_DONE;
                dirtyFlags |= 0x1;
                timer = 60;
                if(game.sound.enabled)
                {
                    game.setVolume(0);
                    game.startMusic(true, -1);
                }
            }
            else if(introPhase == INTRO_DONE)
            {
                dirtyFlags |= 0x1;
                timer = 60;
                // The splash images and the game's loading screen are released before System.gc so
                // their memory can be reclaimed before the menu.
                logoImages[0] = null;
                logoImages[1] = null;
                logoImages[2] = null;
                game.loadingScreen = null;
                System.gc();
                changeState((byte) 1);
            }
        }
    }

    /**
     * Draws texts[17] at the bottom right, one line height (font height plus 2) above the bottom
     * edge: a black copy 1 px lower, with a yellow copy on top.
     */
    public void drawCopyrightRight(Graphics g)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int lineHeight = g.getFont().getHeight() + 2;
        g.setColor(0x0);
        g.drawString(Resources.texts[17], getWidth(), getHeight() - lineHeight + 1, Graphics.TOP | Graphics.RIGHT);
        g.setColor(0xFFFF11);
        g.drawString(Resources.texts[17], getWidth(), getHeight() - lineHeight, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Works like drawCopyrightRight, but draws texts[18] on the left at x 2.
     */
    private void drawCopyrightLeft(Graphics g)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int lineHeight = g.getFont().getHeight() + 2;
        g.setColor(0x0);
        g.drawString(Resources.texts[18], 2, getHeight() - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFF11);
        g.drawString(Resources.texts[18], 2, getHeight() - lineHeight, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws sContent at the same spot and in the same style as drawCopyrightLeft; the menus use it
     * for texts[19].
     */
    public void drawBottomText(Graphics g, String sContent)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int lineHeight = g.getFont().getHeight() + 2;
        g.setColor(0x0);
        g.drawString(sContent, 2, getHeight() - lineHeight + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFF11);
        g.drawString(sContent, 2, getHeight() - lineHeight, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws logoImages[introPhase] centred, on black in phase 0 and INTRO_DONE and on white in
     * phase 1. Example: a canvas 176 wide and an image 100 wide give x = 88 - 50 = 38. Phases 1
     * and INTRO_DONE clip to the image rectangle after the fill and do not reset the clip.
     */
    public void drawIntroLogo(Graphics g)
    {
        if(introPhase == 0)
        {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(logoImages[introPhase], (getWidth() >> 1) - (logoImages[introPhase].getWidth() >> 1), (getHeight() / 2) - (logoImages[introPhase].getHeight() / 2), Graphics.LEFT
                        | Graphics.TOP);
            g.setColor(0x000000);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        }
        else if(introPhase == 1)
        {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setClip((getWidth() / 2) - (logoImages[introPhase].getWidth() / 2),
                      (getHeight() / 2) - (logoImages[introPhase].getHeight() / 2),
                      logoImages[introPhase].getWidth(),
                      logoImages[introPhase].getHeight());
            g.drawImage(logoImages[introPhase], (getWidth() / 2) - (logoImages[introPhase].getWidth() / 2),
                        (getHeight() / 2) - (logoImages[introPhase].getHeight() / 2), Graphics.LEFT
                        | Graphics.TOP);
        }
        else if(introPhase == INTRO_DONE)
        {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setClip((getWidth() / 2) - (logoImages[introPhase].getWidth() / 2),
                      (getHeight() / 2) - (logoImages[introPhase].getHeight() / 2),
                      logoImages[introPhase].getWidth(),
                      logoImages[introPhase].getHeight());
            g.drawImage(logoImages[introPhase], (getWidth() / 2) - (logoImages[introPhase].getWidth() / 2),
                        (getHeight() / 2) - (logoImages[introPhase].getHeight() / 2), Graphics.LEFT
                        | Graphics.TOP);
        }
    }

    /**
     * highlighted selects the look: bold white when set, plain yellow when not. Either way a black
     * copy is drawn 1 px lower as the shadow. Callers use the returned value as the y of the next
     * line.
     */
    public int drawOption(Graphics g, String sContent, int x, int y, int anchor, boolean highlighted)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, highlighted ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0x0);
        game.gameScreen.drawString(g, sContent, x, y + 1, anchor);
        g.setColor(highlighted ? 0xFFFFFF : 0xFFFF11);
        return game.gameScreen.drawString(g, sContent, x, y, anchor);
    }

    /**
     * size is a Font size constant. Callers pass SIZE_MEDIUM for the highlighted heading and
     * SIZE_SMALL for the rest.
     */
    public int drawOptionSized(Graphics g, String sContent, int x, int y, int anchor, boolean highlighted, int size)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, highlighted ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size));
        g.setColor(0x0);
        game.gameScreen.drawStringAt(g, sContent, x, y + 1, anchor);
        g.setColor(highlighted ? 0xFFFFFF : 0xFFFF11);
        return game.gameScreen.drawStringAt(g, sContent, x, y, anchor);
    }

    /**
     * Like drawOption, but the top copy is always light grey; highlighted only switches the font
     * between bold and plain. drawSlot uses it for empty slots.
     */
    public int drawDimOption(Graphics g, String sContent, int x, int y, int anchor, boolean highlighted)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, highlighted ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0x0);
        game.gameScreen.drawString(g, sContent, x, y + 1, anchor);
        g.setColor(0xD0D0D0);
        return game.gameScreen.drawString(g, sContent, x, y, anchor);
    }

    /**
     * An empty slot (dStage 0) shows its 1-based number joined to texts[84]. A saved slot fills
     * the texts[145] pattern with that number, the level name texts[86 + dLevel] and the play
     * time. Example: slot 1 with dLevel 2 and dSaveTime 65000 gives the arguments 2, texts[88] and
     * "0:01:05". Returns the y of the next line.
     */
    public int drawSlot(Graphics g, byte slot, int x, int y, int anchor, boolean highlighted)
    {
        int i = 0;
        if(dStage[slot] == 0)
        {
            i = drawDimOption(g, ((slot + 1) + Resources.texts[84]), x, y, anchor, false);
        }
        else
        {
                i = drawOption(g,
                               game.gameScreen.formatText(Resources.texts[145], new Object[]
        {
            new Integer(slot + 1), Resources.texts[86 + dLevel[slot]], formatTime(dSaveTime[slot])
        }),
                               x,
                               y,
                               anchor,
                               highlighted);
        }
        return i;
    }

    /**
     * Large bold heading centred at the top: yellow at y 5 over a black shadow at y 6. The value
     * returned from drawing the top copy is the first free y below the title.
     */
    public int drawTitle(Graphics g, String sContent)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(0x0);
        game.gameScreen.drawStringAt(g, sContent, getWidth() >> 1, 6, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFFFF11);
        return game.gameScreen.drawStringAt(g, sContent, getWidth() >> 1, 5, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Treats sprites[1] as a vertical strip of 18 equal frames. The clip is one frame high and
     * centred on y, and the strip is shifted so that frame 6 + blinkPhase fills it. Example: a 360
     * px strip gives i = 20; for y = 100 the clip spans 90 to 110, and in phase 0 the strip's top
     * is drawn at 100 - 120 - 10 = -30.
     */
    private void drawCursor(Graphics g, int x, int y)
    {
        int i = game.gameScreen.sprites[1].getHeight() / 18;
        g.setClip(x, y - (i >> 1), game.gameScreen.sprites[1].getWidth(), i);
        g.drawImage(game.gameScreen.sprites[1], x, y - i * (6 + blinkPhase) - (i >> 1), 0x00);
    }

    /**
     * Draws the page counter centred at the bottom, using texts[53] with the 1-based page number
     * and the total. Its y comes from the font already set on g; drawOption then switches to the
     * small font.
     */
    private void drawCountText(Graphics g, int current, int total)
    {
        int lineHeight = g.getFont().getHeight() + 2;
        drawOption(g, game.gameScreen.formatText(Resources.texts[53], new Object[]{new Integer(current), new Integer(total)}), getWidth() >> 1, getHeight() - lineHeight, Graphics.TOP | Graphics.HCENTER, false);
    }

    /**
     * Draws six lines at x = originX + 3.5 cells, recording each line's top y in itemY, then draws
     * the cursor at originX + 2 cells on itemY[currentItem]. Example: originX 8 and cellWidth 16
     * put the items at x 64 and the cursor at x 40.
     */
    private void drawMainMenu(Graphics g)
    {
        g.setClip(0, 0, getWidth(), getHeight());
        drawFrame(g, (byte) 0);
        int y = drawTitle(g, Resources.texts[27]);
        // The gap below the title is two lines of this font.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        y = y + (g.getFont().getHeight() << 1);
        itemY[0] = y;
        y = drawOption(g, Resources.texts[28], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 0);
        itemY[1] = y;
        y = drawOption(g, Resources.texts[42], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 1);
        itemY[2] = y;
        y = drawOption(g, Resources.texts[32], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 2);
        itemY[3] = y;
        y = drawOption(g, Resources.texts[31], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 3);
        itemY[4] = y;
        y = drawOption(g, Resources.texts[94], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 4);
        itemY[5] = y;
        y = drawOption(g, Resources.texts[47], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 5);

        drawBottomText(g, Resources.texts[19]);
        drawCursor(g, originX + (cellWidth * 2), itemY[currentItem]);
    }

    /**
     * Continue list: the three slots start at originX + 2 cells and the cursor at originX + 1
     * cell, one cell further left than on the word menus.
     */
    private void drawSlotMenu(Graphics g)
    {
        g.setClip(0, 0, getWidth(), getHeight());
        drawFrame(g, (byte) 0);
        int y = drawTitle(g, Resources.texts[42]);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        y = y + (g.getFont().getHeight() << 1);
        itemY[0] = y;
        y = drawSlot(g, (byte) 0, originX + (cellWidth * 2), y, 0x0, currentItem == 0);
        itemY[1] = y;
        y = drawSlot(g, (byte) 1, originX + (cellWidth * 2), y, 0x0, currentItem == 1);
        itemY[2] = y;
        y = drawSlot(g, (byte) 2, originX + (cellWidth * 2), y, 0x0, currentItem == 2);
        
        g.setClip(0, 0, getWidth(), getHeight());
        drawCopyrightRight(g);
        drawBottomText(g, Resources.texts[19]);
        drawCursor(g, originX + (cellWidth * 1), itemY[currentItem]);
    }

    /**
     * Five pages (0 to 4), matching the bound in handleHelpPageKey and the total of 5 in the
     * counter. Each page has a medium bold yellow heading (texts[108] on page 0, texts[116] on the
     * others) over small bold white lines. A gap of one line height comes before the first body
     * line and before the third.
     */
    private void drawHelpPage(Graphics g, int page)
    {
        g.setClip(0, 0, getWidth(), getHeight());
        drawFrame(g, (byte) 1);
        int y = drawTitle(g, Resources.texts[37]);
        if(page == 0)
        {
            g.setColor(0xFFFF11);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int headHeight = g.getFont().getHeight();
            g.drawString(Resources.texts[108], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = y + headHeight;
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            int lineHeight = g.getFont().getHeight();
            y = game.gameScreen.drawStringAt(g, Resources.texts[109], getWidth() >> 1, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[110], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[111], getWidth() >> 1, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[112], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[113], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[114], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            game.gameScreen.drawStringAt(g, Resources.texts[115], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
        else if(page == 1)
        {
            g.setColor(0xFFFF11);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int headHeight = g.getFont().getHeight();
            g.drawString(Resources.texts[116], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = y + headHeight;
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            int lineHeight = g.getFont().getHeight();
            y = game.gameScreen.drawStringAt(g, Resources.texts[117], getWidth() >> 1, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[118], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[119], getWidth() >> 1, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            game.gameScreen.drawStringAt(g, Resources.texts[120], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
        else if(page == 2)
        {
            g.setColor(0xFFFF11);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int headHeight = g.getFont().getHeight();
            g.drawString(Resources.texts[116], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = y + headHeight;
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            int lineHeight = g.getFont().getHeight();
            y = game.gameScreen.drawStringAt(g, Resources.texts[121], getWidth() >> 1, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[122], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[123], getWidth() >> 1, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            game.gameScreen.drawStringAt(g, Resources.texts[124], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
        else if(page == 3)
        {
            g.setColor(0xFFFF11);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int headHeight = g.getFont().getHeight();
            g.drawString(Resources.texts[116], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = y + headHeight;
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            int lineHeight = g.getFont().getHeight();
            y = game.gameScreen.drawStringAt(g, Resources.texts[125], getWidth() >> 1, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[126], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[127], getWidth() >> 1, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            game.gameScreen.drawStringAt(g, Resources.texts[128], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
        else if(page == 4)
        {
            g.setColor(0xFFFF11);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int headHeight = g.getFont().getHeight();
            g.drawString(Resources.texts[116], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = y + headHeight;
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            int lineHeight = g.getFont().getHeight();
            y = game.gameScreen.drawStringAt(g, Resources.texts[129], getWidth() >> 1, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[130], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[131], getWidth() >> 1, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[132], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[133], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
            game.gameScreen.drawStringAt(g, Resources.texts[134], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, getWidth(), getHeight());
        drawCountText(g, page + 1, 5);
        drawCopyrightRight(g);
        drawCopyrightLeft(g);
    }

    /**
     * Five pages (0 to 4) of small bold white lines under the texts[94] title, with extra
     * line-height gaps inside pages 1 to 3. Page 0 joins a fixed name to texts[95]. Page 1 starts
     * with the MIDlet-Version attribute read through getAppProperty.
     */
    private void drawAboutPage(Graphics g, int page)
    {
        g.setClip(0, 0, getWidth(), getHeight());
        drawFrame(g, (byte) 1);
        int y = drawTitle(g, Resources.texts[94]);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int lineHeight = g.getFont().getHeight();
        y = y + lineHeight;
        g.setColor(255, 255, 255);
        if(page == 0)
        {
            game.gameScreen.drawStringAt(g, "Ghostbusters ".concat(Resources.texts[95]), 0, y, Graphics.TOP | Graphics.HCENTER);
        }
        else if(page == 1)
        {
            y = game.gameScreen.drawStringAt(g, game.getAppProperty("MIDlet-Version"), 0, y, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[97], 0, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            game.gameScreen.drawStringAt(g, Resources.texts[98], 0, y, Graphics.TOP | Graphics.HCENTER);
        }
        else if(page == 2)
        {
            y = game.gameScreen.drawStringAt(g, Resources.texts[99], 0, y, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[100], 0, y, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[101], 0, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[102], 0, y, Graphics.TOP | Graphics.HCENTER);
            y = game.gameScreen.drawStringAt(g, Resources.texts[103], 0, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
            game.gameScreen.drawStringAt(g, Resources.texts[104], 0, y, Graphics.TOP | Graphics.HCENTER);
        }
        else if(page == 3)
        {
            y = game.gameScreen.drawStringAt(g, Resources.texts[105], 0, y, Graphics.TOP | Graphics.HCENTER);
            game.gameScreen.drawStringAt(g, Resources.texts[106], 0, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
        else if(page == 4)
        {
            game.gameScreen.drawStringAt(g, Resources.texts[107], 0, y, Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, getWidth(), getHeight());
        drawCopyrightLeft(g);
        drawCopyrightRight(g);
    }

    /**
     * Four lines at the same x as the main menu. Item 0 shows texts[21] when sound is on and
     * texts[22] when it is off, so its label follows game.sound.enabled. itemY[4] receives the y
     * below the last line; drawCursor reads only itemY[0] to itemY[3] here.
     */
    private void drawOptionsMenu(Graphics g)
    {
        g.setClip(0, 0, getWidth(), getHeight());
        drawFrame(g, (byte) 0);
        int y = drawTitle(g, Resources.texts[29]);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        y = y + (g.getFont().getHeight() << 1);
        itemY[0] = y;
        if(game.sound.enabled)
        {
            y = drawOption(g, Resources.texts[21], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 0);
        }
        else
        {
            y = drawOption(g, Resources.texts[22], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 0);
        }
        itemY[1] = y;
        y = drawOption(g, Resources.texts[24], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 1);
        itemY[2] = y;
        y = drawOption(g, Resources.texts[25], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 2);
        itemY[3] = y;
        y = drawOption(g, Resources.texts[37], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 3);
        itemY[4] = y;
        g.setClip(0, 0, getWidth(), getHeight());
        drawCopyrightRight(g);
        drawBottomText(g, Resources.texts[19]);
        drawCursor(g, originX + (cellWidth * 2), itemY[currentItem]);
    }

    /**
     * Seven pages (0 to 6), each on its own tileFrames background: 2, 3, 5, 4, 4, 4 and 0. Small
     * pictures are single cells cut from game.gameScreen images by clipping to one cell and
     * shifting the image by a whole number of frames. Page 6 describes the current difficulty.
     */
    public void drawInstructionPage(Graphics g, int page)
    {
        int lineHeight = 0;
        g.setClip(0, 0, getWidth(), getHeight());
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        lineHeight = g.getFont().getHeight();
        // Half a line; used as the extra gap before some second paragraphs.
        int halfLine = lineHeight >> 1;
        if(page == 0)
        {
            drawFrame(g, (byte) 2);
            int y = drawTitle(g, Resources.texts[55]) + lineHeight;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0xFFFF11);
            // Each drawString return value is used as the y of the next line.
            y = game.gameScreen.drawString(g, Resources.texts[56], originX + (cellWidth * 3), y, 0);
            y = game.gameScreen.drawString(g, Resources.texts[57], originX + (cellWidth * 3), y + halfLine, 0);
            // Shows frame 4 of tileImage in the cell at column 2, row 8: the image is drawn 4
            // cells above the clip so that this frame lines up with it.
            int tileX = originX + (cellWidth * 2);
            int tileY = originY + (cellHeight * 8);
            g.setClip(tileX, tileY, cellWidth, cellHeight);
            g.drawImage(game.gameScreen.tileImage, tileX, tileY - 4 * cellHeight, 0);
        }
        else if(page == 1)
        {
            drawFrame(g, (byte) 3);
            int y = drawTitle(g, Resources.texts[58]) + lineHeight;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0xFFFF11);
            y = game.gameScreen.drawString(g, Resources.texts[59], originX + (cellWidth * 3), y, 0);
            // The second text is placed at row 5 of the grid, not directly below the first text.
            y = game.gameScreen.drawString(g, Resources.texts[60], originX + (cellWidth * 3), originY + (cellHeight * 5), 0);
        }
        else if(page == 2)
        {
            drawFrame(g, (byte) 5);
            int y = drawTitle(g, Resources.texts[147]) + lineHeight;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0xFFFF11);
            y = game.gameScreen.drawString(g, Resources.texts[61], originX + (cellWidth * 3), y, 0);
            y = game.gameScreen.drawString(g, Resources.texts[62], originX + (cellWidth * 3), originY + (cellHeight * 5), 0);
            // barImage is drawn unshifted at column 1, row 2, clipped to one cell wide and the
            // image's full height.
            int tileX = originX + (cellWidth * 1);
            int tileY = originY + (cellHeight * 2);
            g.setClip(tileX, tileY, cellWidth, game.gameScreen.barImage.getHeight());
            g.drawImage(game.gameScreen.barImage, tileX, tileY, 0);
        }
        else if(page == 3)
        {
            drawFrame(g, (byte) 4);
            int y = drawTitle(g, Resources.texts[63]) + lineHeight;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            y = game.gameScreen.drawString(g, Resources.texts[64], originX + (cellWidth * 3), y, 0);
            int tileX = originX + (cellWidth * 1);
            int tileY = originY + (cellHeight * 3);
            // Shows frame 3 of tileImage in the cell at column 1, row 3.
            g.setClip(tileX, tileY, cellWidth, cellHeight);
            g.drawImage(game.gameScreen.tileImage, tileX, tileY - 3 * cellHeight, 0);
        }
        else if(page == 4)
        {
            drawFrame(g, (byte) 4);
            int y = drawTitle(g, Resources.texts[63]) + lineHeight;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            y = game.gameScreen.drawString(g, Resources.texts[65], originX + (cellWidth * 3), y, 0);
            y = game.gameScreen.drawString(g, Resources.texts[66], originX + (cellWidth * 3), y + halfLine, 0);
            // Four cells in column 1: rows 3, 4 and 5 show frames 0, 1 and 2, and row 8 shows
            // frame 9.
            int tileX = originX + (cellWidth * 1);
            int tileY = originY + (cellHeight * 3);
            g.setClip(tileX, tileY, cellWidth, cellHeight);
            g.drawImage(game.gameScreen.tileImage, tileX, tileY - 0 * cellHeight, 0);
            tileX = originX + (cellWidth * 1);
            tileY = originY + (cellHeight * 4);
            g.setClip(tileX, tileY, cellWidth, cellHeight);
            g.drawImage(game.gameScreen.tileImage, tileX, tileY - 1 * cellHeight, 0);
            tileX = originX + (cellWidth * 1);
            tileY = originY + (cellHeight * 5);
            g.setClip(tileX, tileY, cellWidth, cellHeight);
            g.drawImage(game.gameScreen.tileImage, tileX, tileY - 2 * cellHeight, 0);
            tileX = originX + (cellWidth * 1);
            tileY = originY + (cellHeight * 8);
            g.setClip(tileX, tileY, cellWidth, cellHeight);
            g.drawImage(game.gameScreen.tileImage, tileX, tileY - (9 * cellHeight) - 0, 0);
        }
        else if(page == 5)
        {
            drawFrame(g, (byte) 4);
            int y = drawTitle(g, Resources.texts[67]) + lineHeight;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            y = game.gameScreen.drawString(g, Resources.texts[68], originX + (cellWidth * 3), y, 0);
            int tileX = 0;
            int tileY = 0;
            // Eight frames of sprites[1] (frames 0, 2, 4 and so on up to 14, each 1/18 of the
            // strip high) in columns 1 and 2 on rows 2, 4, 6 and 8. Here the clip is frameHeight
            // high, not cellHeight.
            int frameHeight = game.gameScreen.sprites[1].getHeight() / 18;
            tileX = originX + (cellWidth * 1);
            tileY = originY + (cellHeight * 2);
            g.setClip(tileX, tileY, cellWidth, frameHeight);
            g.drawImage(game.gameScreen.sprites[1], tileX, tileY - 0 * frameHeight, 0);
            tileX = originX + (cellWidth * 2);
            tileY = originY + (cellHeight * 2);
            g.setClip(tileX, tileY, cellWidth, frameHeight);
            g.drawImage(game.gameScreen.sprites[1], tileX, tileY - 2 * frameHeight, 0);
            tileX = originX + (cellWidth * 1);
            tileY = originY + (cellHeight * 4);
            g.setClip(tileX, tileY, cellWidth, frameHeight);
            g.drawImage(game.gameScreen.sprites[1], tileX, tileY - 4 * frameHeight, 0);
            tileX = originX + (cellWidth * 2);
            tileY = originY + (cellHeight * 4);
            g.setClip(tileX, tileY, cellWidth, frameHeight);
            g.drawImage(game.gameScreen.sprites[1], tileX, tileY - 6 * frameHeight, 0);
            tileX = originX + (cellWidth * 1);
            tileY = originY + (cellHeight * 6);
            g.setClip(tileX, tileY, cellWidth, frameHeight);
            g.drawImage(game.gameScreen.sprites[1], tileX, tileY - 8 * frameHeight, 0);
            tileX = originX + (cellWidth * 2);
            tileY = originY + (cellHeight * 6);
            g.setClip(tileX, tileY, cellWidth, frameHeight);
            g.drawImage(game.gameScreen.sprites[1], tileX, tileY - 10 * frameHeight, 0);
            tileX = originX + (cellWidth * 1);
            tileY = originY + (cellHeight * 8);
            g.setClip(tileX, tileY, cellWidth, frameHeight);
            g.drawImage(game.gameScreen.sprites[1], tileX, tileY - 12 * frameHeight, 0);
            tileX = originX + (cellWidth * 2);
            tileY = originY + (cellHeight * 8);
            g.setClip(tileX, tileY, cellWidth, frameHeight);
            g.drawImage(game.gameScreen.sprites[1], tileX, tileY - 14 * frameHeight, 0);
        }
        else if(page == 6)
        {
            drawFrame(g, (byte) 0);
            g.setClip(0, 0, getWidth(), getHeight());
            int y = drawTitle(g, Resources.texts[70]);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            y = y + (g.getFont().getHeight() << 1);
            // Difficulty summary: a medium bold heading for the stored level (texts[73], [75] or
            // [77]), a gap of one small line, then texts[71], a line for that level and texts[72].
            // Any other value, such as the unset -1, shows texts[69] alone.
            if(game.difficulty == 0)
            {
                y = drawOptionSized(g,
                                      Resources.texts[73],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y,
                                      Graphics.HCENTER | Graphics.TOP,
                                      true,
                                      Font.SIZE_MEDIUM);
                y = drawOptionSized(g,
                                      Resources.texts[71],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y + lineHeight,
                                      Graphics.HCENTER | Graphics.TOP,
                                      false,
                                      Font.SIZE_SMALL);
                y = drawOptionSized(g,
                                      Resources.texts[74],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y,
                                      Graphics.HCENTER | Graphics.TOP,
                                      false,
                                      Font.SIZE_SMALL);
                y = drawOptionSized(g,
                                      Resources.texts[72],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y,
                                      Graphics.HCENTER | Graphics.TOP,
                                      false,
                                      Font.SIZE_SMALL);
            }
            else if(game.difficulty == 1)
            {
                y = drawOptionSized(g,
                                      Resources.texts[75],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y,
                                      Graphics.HCENTER | Graphics.TOP,
                                      true,
                                      Font.SIZE_MEDIUM);
                y = drawOptionSized(g,
                                      Resources.texts[71],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y + lineHeight,
                                      Graphics.HCENTER | Graphics.TOP,
                                      false,
                                      Font.SIZE_SMALL);
                y = drawOptionSized(g,
                                      Resources.texts[76],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y,
                                      Graphics.HCENTER | Graphics.TOP,
                                      false,
                                      Font.SIZE_SMALL);
                y = drawOptionSized(g,
                                      Resources.texts[72],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y,
                                      Graphics.HCENTER | Graphics.TOP,
                                      false,
                                      Font.SIZE_SMALL);
            }
            else if(game.difficulty == 2)
            {
                y = drawOptionSized(g,
                                      Resources.texts[77],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y,
                                      Graphics.HCENTER | Graphics.TOP,
                                      true,
                                      Font.SIZE_MEDIUM);
                y = drawOptionSized(g,
                                      Resources.texts[71],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y + lineHeight,
                                      Graphics.HCENTER | Graphics.TOP,
                                      false,
                                      Font.SIZE_SMALL);
                y = drawOptionSized(g,
                                      Resources.texts[78],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y,
                                      Graphics.HCENTER | Graphics.TOP,
                                      false,
                                      Font.SIZE_SMALL);
                y = drawOptionSized(g,
                                      Resources.texts[72],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y,
                                      Graphics.HCENTER | Graphics.TOP,
                                      false,
                                      Font.SIZE_SMALL);
            }
            else
            {
                y = drawOptionSized(g,
                                      Resources.texts[69],
                                      (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                      y,
                                      Graphics.HCENTER | Graphics.TOP,
                                      true,
                                      Font.SIZE_SMALL);
            }
        }
        g.setClip(0, 0, getWidth(), getHeight());
        // The total in the counter depends on gameScreen.mode: 5 when it is 4, and 7 otherwise.
        if(game.gameScreen != null && game.gameScreen.mode == 4)
        {
            drawCountText(g, page + 1, 5);
        }
        else
        {
            drawCountText(g, page + 1, 7);
        }
        drawCopyrightRight(g);
        drawCopyrightLeft(g);
    }

    /**
     * Shows the highlighted level's heading (texts[80], [81] or [82]) in medium bold, then
     * texts[71], the same level line used on instruction page 6 (texts[74], [76] or [78]) and
     * texts[72]. The gap after the heading uses g's current font, which drawOptionSized has just
     * set to the medium heading font.
     */
    private void drawDifficultyMenu(Graphics g)
    {
        g.setClip(0, 0, getWidth(), getHeight());
        drawFrame(g, (byte) 0);
        int y = drawTitle(g, Resources.texts[79]);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        y = y + (g.getFont().getHeight() << 1);
        if(currentItem == 0)
        {
            y = drawOptionSized(g,
                                  Resources.texts[80],
                                  (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                  y,
                                  Graphics.HCENTER | Graphics.TOP,
                                  true,
                                  Font.SIZE_MEDIUM);
            y = drawOptionSized(g,
                                  Resources.texts[71],
                                  (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                  y + g.getFont().getHeight(),
                                  Graphics.HCENTER | Graphics.TOP,
                                  false,
                                  Font.SIZE_SMALL);
            y = drawOptionSized(g,
                                  Resources.texts[74],
                                  (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                  y,
                                  Graphics.HCENTER | Graphics.TOP,
                                  false,
                                  Font.SIZE_SMALL);
            y = drawOptionSized(g,
                                  Resources.texts[72],
                                  (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                  y,
                                  Graphics.HCENTER | Graphics.TOP,
                                  false,
                                  Font.SIZE_SMALL);
        }
        else if(currentItem == 1)
        {
            y = drawOptionSized(g,
                                  Resources.texts[81],
                                  (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                  y,
                                  Graphics.HCENTER | Graphics.TOP,
                                  true,
                                  Font.SIZE_MEDIUM);
            y = drawOptionSized(g,
                                  Resources.texts[71],
                                  (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                  y + g.getFont().getHeight(),
                                  Graphics.HCENTER | Graphics.TOP,
                                  false,
                                  Font.SIZE_SMALL);
            y = drawOptionSized(g,
                                  Resources.texts[76],
                                  (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                  y,
                                  Graphics.HCENTER | Graphics.TOP,
                                  false,
                                  Font.SIZE_SMALL);
            y = drawOptionSized(g,
                                  Resources.texts[72],
                                  (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                  y,
                                  Graphics.HCENTER | Graphics.TOP,
                                  false,
                                  Font.SIZE_SMALL);
        }
        else if(currentItem == 2)
        {
            y = drawOptionSized(g,
                                  Resources.texts[82],
                                  (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                  y,
                                  Graphics.HCENTER | Graphics.TOP,
                                  true,
                                  Font.SIZE_MEDIUM);
            y = drawOptionSized(g,
                                  Resources.texts[71],
                                  (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                  y + g.getFont().getHeight(),
                                  Graphics.HCENTER | Graphics.TOP,
                                  false,
                                  Font.SIZE_SMALL);
            y = drawOptionSized(g,
                                  Resources.texts[78],
                                  (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                  y,
                                  Graphics.HCENTER | Graphics.TOP,
                                  false,
                                  Font.SIZE_SMALL);
            y = drawOptionSized(g,
                                  Resources.texts[72],
                                  (originX + (cellWidth * 3)) + (cellWidth >> 1),
                                  y,
                                  Graphics.HCENTER | Graphics.TOP,
                                  false,
                                  Font.SIZE_SMALL);
        }
        g.setClip(0, 0, getWidth(), getHeight());
        if(state != 8)
        {
            drawCopyrightRight(g);
        }
        drawBottomText(g, Resources.texts[19]);
    }

    /**
     * Exit confirmation (state 11): item 0 is texts[50], which returns to the menu in
     * handleExitKey, and item 1 is texts[49], which quits.
     */
    private void drawTwoOptionMenu(Graphics g)
    {
        g.setClip(0, 0, getWidth(), getHeight());
        drawFrame(g, (byte) 0);
        int y = drawTitle(g, Resources.texts[38]);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        y = y + (g.getFont().getHeight() << 1);
        itemY[0] = y;
        y = drawOption(g, Resources.texts[50], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 0);
        itemY[1] = y;
        y = drawOption(g, Resources.texts[49], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 1);
        g.setClip(0, 0, getWidth(), getHeight());
        drawCopyrightRight(g);
        drawBottomText(g, Resources.texts[19]);
        drawCursor(g, originX + (cellWidth * 2), itemY[currentItem]);
    }

    /**
     * Clear list (state 7), laid out like drawSlotMenu under the texts[83] title.
     */
    private void drawSlotChoice(Graphics g)
    {
        g.setClip(0, 0, getWidth(), getHeight());
        drawFrame(g, (byte) 0);
        int y = drawTitle(g, Resources.texts[83]);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        y = y + (g.getFont().getHeight() << 1);
        itemY[0] = y;
        y = drawSlot(g, (byte) 0, originX + (cellWidth * 2), y, 0x0, currentItem == 0);
        itemY[1] = y;
        y = drawSlot(g, (byte) 1, originX + (cellWidth * 2), y, 0x0, currentItem == 1);
        itemY[2] = y;
        y = drawSlot(g, (byte) 2, originX + (cellWidth * 2), y, 0x0, currentItem == 2);
       
        g.setClip(0, 0, getWidth(), getHeight());
        drawCopyrightRight(g);
        drawBottomText(g, Resources.texts[19]);
        drawCursor(g, originX + (cellWidth * 1), itemY[currentItem]);
    }

    /**
     * Same layout as drawTwoOptionMenu, with texts[49] and texts[50] in the opposite order. Item 0
     * here is the entry that clears the slot in handleClearConfirmKey.
     */
    private void drawTwoOptionMenuReversed(Graphics g)
    {
        g.setClip(0, 0, getWidth(), getHeight());
        drawFrame(g, (byte) 0);
        int y = drawTitle(g, Resources.texts[39]);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        y = y + (g.getFont().getHeight() << 1);
        itemY[0] = y;
        y = drawOption(g, Resources.texts[49], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 0);
        itemY[1] = y;
        y = drawOption(g, Resources.texts[50], (originX + (cellWidth * 3)) + (cellWidth >> 1), y, 0x0, currentItem == 1);
        g.setClip(0, 0, getWidth(), getHeight());
        drawCopyrightRight(g);
        drawBottomText(g, Resources.texts[19]);
        drawCursor(g, originX + (cellWidth * 2), itemY[currentItem]);
    }

    /**
     * Starts a new loop thread through Scheduler and requests a repaint. Music restarts here only
     * outside the splash screens, because updateIntro starts it itself when the last splash
     * begins.
     */
    public void resume()
    {
        thread = new Thread(this);
        Scheduler.scheduleThread(thread);
        if(state != 0 && game.sound.enabled)
        {
            game.setVolume(0);
            game.startMusic(true, -1);
        }
        dirtyFlags |= 0x1;
    }

    /**
     * Stops the music unless a game is being started (state 12), then clears thread so that run
     * stops re-queuing.
     */
    public void pause()
    {
        if(game.sound.enabled && state != 12)
        {
            game.stopMusic();
        }
        thread = null;
    }

    /**
     * One loop pass. If more than 33 has passed on GameClock since the last tick, the pass ticks;
     * otherwise it repaints when bit 0x1 is set. A single pass never does both. The pass then
     * queues itself again with callSerially, and the loop stops once pause has set thread to null.
     */
    public void run()
    {
        if(thread != null)
        {
            if(GameClock.elapsedTime() - lastTickTime > 33)
            {
                lastTickTime = GameClock.elapsedTime();
                tick();
            }
            else
            {
                if((dirtyFlags & 0x1) > 0)
                {
                    dirtyFlags &= ~0x1;
                    // serviceRepaints makes the pending paint finish before the next pass is
                    // queued.
                    repaint();
                    serviceRepaints();
                }
            }
            // The pass is re-queued even after a tick, so the repaint for that tick happens on a
            // later pass.
            display.callSerially(this);
        }
    }

    /**
     * Draws one 11-row by 9-column screen from tileFrames[map], one cell at a time, each cell
     * clipped to itself so only one frame of the vertical tile sheet shows. Each of the 9 inner
     * arrays of a map is one screen column, with its 11 entries running top to bottom.
     */
    private void drawTileMap(Graphics g, byte map)
    {
        for(int sy = originY, row = 0; row < 11; row++, sy += cellHeight)
        {
            for(int sx = originX, column = 0; column < 9; column++, sx += cellWidth)
            {
                g.setClip(sx, sy, cellWidth, cellHeight);
                if(tileFrames[map][column][row] < 0)
                {
                    // A byte above 127 is stored as a negative value, and adding 256 recovers the
                    // frame number: -2 becomes frame 254. The sheet is drawn v cells above the
                    // cell so that frame v lines up with the clip; for example, v = 3 with
                    // cellHeight 16 draws it 48 px higher.
                    g.drawImage(game.gameScreen.tileSheets[0], sx, sy - (cellHeight * (256 + tileFrames[map][column][row])), 0);
                }
                else
                {
                    g.drawImage(game.gameScreen.tileSheets[0], sx, sy - (cellHeight * tileFrames[map][column][row]), 0);
                }
            }
        }
    }

    /**
     * Reads the three save records into the slot arrays. After each fetchRecord, byte 0 of
     * game.saveBuffer is the stage, byte 1 the level, and the int at offset 12 the saved time.
     */
    public void loadSlots()
    {
        for(int slotIndex = 0; slotIndex < 3; slotIndex++)
        {
            // fetchRecord is called once per slot and the same saveBuffer is read after each call,
            // so each slot's fields are copied out before the next fetch.
            game.fetchRecord(slotIndex);
            dStage[slotIndex] = game.saveBuffer[0];
            dLevel[slotIndex] = game.saveBuffer[1];
            dSaveTime[slotIndex] = game.readInt(game.saveBuffer, 12);
        }
    }

    /**
     * Turns milliseconds into h:mm:ss, with the hours unpadded. Example: 3725000 gives s = 3725, m
     * = 62 and h = 1, then m = 2 and s = 5, so the result is "1:02:05". An input of 0 gives
     * "0:00:00".
     */
    public String formatTime(int t)
    {
        int s = t / 1000;
        int m = t / 60000;
        int h = m / 60;
        m = m % 60;
        s = s % 60;
        return new StringBuffer().append(String.valueOf(h)).append(m < 10 ? ":0" : ":").append(String.valueOf(m)).append(s < 10 ? ":0" : ":").append(String.valueOf(s)).toString();
    }

    /**
     * Moves one down, or jumps to wrapTo when already at min: stepDown(0, 0, 5) gives 5 and
     * stepDown(3, 0, 5) gives 2.
     */
    private byte stepDown(byte value, byte min, byte wrapTo)
    {
        return value > min ? (byte)(value - 1) : wrapTo;
    }

    /**
     * Moves one up, or jumps to wrapTo at max: stepUp(5, 5, 0) gives 0. updateBlink uses max 1 and
     * wrapTo 0 to flip between 0 and 1.
     */
    private byte stepUp(byte value, byte max, byte wrapTo)
    {
        return value < max ? (byte)(value + 1) : wrapTo;
    }

    /**
     * Codes from -11 to -1 are matched here against the KEY_ constants. -10, which mapKey produces
     * from KEY_FIRE, also maps to FIRE, and any other code in that range is returned unchanged.
     * Codes outside the range go to the superclass.
     */
    public int getGameAction(int keyCode)
    {
        if(keyCode <= -1 && keyCode >= -11)
        {
            if(keyCode == KEY_UP)
            {
                return UP;
            }
            if(keyCode == KEY_DOWN)
            {
                return DOWN;
            }
            if(keyCode == KEY_LEFT)
            {
                return LEFT;
            }
            if(keyCode == KEY_RIGHT)
            {
                return RIGHT;
            }
            if(keyCode == KEY_FIRE)
            {
                return FIRE;
            }
            if(keyCode == -10)
            {
                return FIRE;
            }
            return keyCode;
        }
        return super.getGameAction(keyCode);
    }

   /**
    * Help pages 0 to 4, opened from options item 3. Stepping back from page 0 or forward from page
    * 4 returns to options (state 2). The two checks are separate ifs, so the back keys and the
    * forward keys must not share a code.
    */
   private void handleHelpPageKey(int keyCode)
    {
        if(keyCode == KEY_SOFT_RIGHT || keyCode == KEY_LEFT)
        {
            if(currentItem > 0)
            {
                currentItem = (byte)(currentItem - 1);
                dirtyFlags |= 0x1 | 0x2;
            }
            else
            {
                changeState((byte) 2);
            }
        }
        if(keyCode == KEY_SOFT_LEFT || keyCode == KEY_RIGHT)
        {
            if(currentItem < 4)
            {
                currentItem = (byte)(currentItem + 1);
                dirtyFlags |= 0x1 | 0x2;
            }
            else
            {
                changeState((byte) 2);
            }
        }
    }

   /**
    * Seven pages (0 to 6), matching drawInstructionPage. Going off either end returns to the main
    * menu.
    */
   private void handleInstructionPageKey(int keyCode)
    {
        if(keyCode == KEY_SOFT_RIGHT || keyCode == KEY_LEFT)
        {
            if(currentItem > 0)
            {
                currentItem = (byte)(currentItem - 1);
                dirtyFlags |= 0x1 | 0x2;
            }
            else
            {
                changeState((byte) 1);
            }
        }
        if(keyCode == KEY_SOFT_LEFT || keyCode == KEY_RIGHT)
        {
            if(currentItem < 6)
            {
                currentItem = (byte)(currentItem + 1);
                dirtyFlags |= 0x1 | 0x2;
            }
            else
            {
                changeState((byte) 1);
            }
        }
    }

    /**
     * About pages 0 to 4. KEY_NUM4 also goes back.
     */
    private void handleAboutPageKey(int keyCode)
    {
        if(keyCode == KEY_NUM4 || keyCode == KEY_SOFT_RIGHT || keyCode == KEY_LEFT)
        {
            if(currentItem > 0)
            {
                currentItem = (byte)(currentItem - 1);
                dirtyFlags |= 0x1 | 0x2;
            }
            else
            {
                changeState((byte) 1);
            }
        }

        // currentItem is raised before the bound check, so from page 4 it becomes 5 and
        // changeState(1) then resets it to 0. dirtyFlags is assigned here rather than or-ed, which
        // also clears bit 0x4.
        if(keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE || keyCode == KEY_RIGHT)
        {
            currentItem++;
            if(currentItem > 4)
            {
                changeState((byte) 1);
            }
            dirtyFlags = 0x1 | 0x2;
        }
    }

    /**
     * A gap of more than 1000 between two paints is counted in full as paused time. Example:
     * paints at 5000 and 7500 add 2500 to totalPausedTime, while paints 900 apart add nothing. The
     * first paint, with lastPaintTime still 0, only records the time.
     */
    public void paint(Graphics g) {
        // Calculate paused time for GameClock
        long currentTime = GameClock.elapsedTime();
        if (GameClock.lastPaintTime != 0) {
            long gap = currentTime - GameClock.lastPaintTime;
            if (gap > 1000) {
                GameClock.totalPausedTime += gap;
            }
        }
        GameClock.lastPaintTime = currentTime;
        renderFrame(g);
    }

    /**
     * Always records this canvas as main.pausedScreen, then ignores the call if it comes within
     * main.MIN_INTERVAL of main.lastStartTime. Otherwise it stores lastShowTime and ends with
     * resume, which starts a fresh loop thread.
     */
    public void showNotify() {
        main.pausedScreen = this;
        if (System.currentTimeMillis() - main.lastStartTime < main.MIN_INTERVAL) return;
        main.lastShowTime = System.currentTimeMillis();
        // With autoPause on and enough time since the last switch, it forces a pause first
        // (forceHide makes hideNotify call pause) and then resumes. The thread and music are
        // therefore restarted from a paused state.
        if (System.currentTimeMillis() - main.lastSwitchTime >= main.MIN_INTERVAL && main.autoPause) {
            forceHide = true;
            hideNotify();
            forceHide = false;
        }
        resume();
    }

    /**
     * Ignored within MIN_INTERVAL of main.lastPauseTime. Otherwise it pauses when this canvas was
     * the previous displayable and the switch was recent, when autoPause is off, or when
     * showNotify forces it through forceHide.
     */
    public void hideNotify() {
        if (System.currentTimeMillis() - main.lastPauseTime < main.MIN_INTERVAL) return;
        // lastHideTime is recorded even when no pause follows.
        main.lastHideTime = System.currentTimeMillis();
        boolean blocked = (main.previousDisplayable == this && System.currentTimeMillis() - main.lastSwitchTime < main.MIN_INTERVAL);
        if (blocked || !main.autoPause || main.autoPause && forceHide) {
            pause();
        }
    }

    /**
     * Entry points for the Pausable interface; they pass through the same timing guards as
     * showNotify and hideNotify.
     */
    public void onResume() {
        showNotify();
    }

    public void onPause() {
        hideNotify();
    }

    /**
     * Every key goes through mapKey before handleKey, so KEY_FIRE reaches handleKey as -10.
     */
    public void KEYPRESSED(int keyCode) {
        handleKey(mapKey(keyCode));
    }

    /**
     * Rewrites KEY_FIRE to -10, the code that getGameAction maps back to FIRE; other codes pass
     * through unchanged.
     */
    public int mapKey(int keyCode) {
        switch (keyCode) {
            case KEY_FIRE:
                keyCode = -10;
                break;
            default:
                break;
        }
        return keyCode;
    }
}
