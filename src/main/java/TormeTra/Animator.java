package TormeTra;

import LANMETIX.Simulation;

import DorraTro.gui.rightclick.RightClickMenu;
import DorraTro.tools.DrawTools;
import DorraTro.tools.Tools;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 *
 * @see AnimToolBar
 */
public class Animator extends JPanel implements Runnable, IAnimator, MouseWheelListener, MouseListener {

    private long lastFpsReset; //render
    private int fps; //render
    private double fpsSum = 0;
    private int fpsC = 0;
    private long lastTime;
    private Thread thread;
    private int oldX, oldY;
    private int lastChangeX;
    private int lastChangeY;
    private int sync = 0;
    private double lastAnimateTime = 0;
    private double timeBuffer = 0;
    private double animDrawTime = 0;
    private long anims; //update
    private double baseXUpdate = 0;
    private double baseYUpdate = 0;
    private Point mousePoint;
    private Point panelLocation;
    private Point movedPoint;
    protected volatile BufferedImage buffer;
    protected Graphics2D bufferGraphics;
    protected Font defaultFont = new Font("Arial", Font.PLAIN, Math.round(14f));
    protected double simTime = 0; //sim time which was passed
    protected double internalSimTime = 0; //internal sim time
    protected double duration = 0; //trvanie simulacie vo vteřach k interval
    protected double interval = 0; //interval v sekundach
    /**
     * Wall-clock ms of the last time step. A value of 0 makes the next update start the clock.
     */
    protected double lastUpdate = 0; //last update
    protected double lastSyncTime;
    protected ArrayList<AnimItem> animItems;
    /**
     * The setters shown here clamp it to at least 0.1. The upper bound is 4 or 3 depending on the
     * method.
     */
    protected double zoomFactor = 1;
    protected Color backgroundColor = Color.white;
    protected boolean mouseDown;
    protected double baseX = 0;
    protected double baseY = 0;
    protected BufferedImage bckImage = null; //main image 
    protected BufferedImage scaledBckImage = null; //scaled image of main image
    protected Simulation simulation;
    protected AffineTransform transform;
    protected double dpiScale;
    protected Color mBackgroundColor;
    protected boolean synchronizedTime = true;
    protected boolean lock = false;
    /**
     * In wall-clock ms, set by animateFor and setSimSpeed and spent by update.
     */
    protected double timeToSim; //time left until simulation maxTime sim time
    protected boolean paused = false;
    protected HashMap<Integer, AnimItem> animObjectsByID;
    protected int idGenerator = Integer.MAX_VALUE;
    protected ArrayList<Command> mCommands = new ArrayList<>();
    protected TreeMap<Integer, ArrayList<AnimItem>> layers = new TreeMap<>();
    protected boolean transformUpdate = false;
    protected double backgroundX = 0;
    protected double backgroundY = 0;
    protected double backgroundW = 0;
    protected double backgroundH = 0;
    protected AnimationCache mAnimCache; // viz tool pre vykreslovanie starych snapshotov
    protected ReplayManager mReplayManager; // viz tool pre prehravanie starych snapshotov
    protected int replCounter = 0;
    protected boolean ignoreMouseInput = false; //tell other elements to ignore left mouse input        
    protected RightClickMenu mRightClickMenu;
    protected ArrayList<AnimItem> mHoverItems; //for showing that items on render (post)
    protected AnimToolBar toolbar;
    protected AnimLegend legendManager;
    /**
     * -1 means forward replay starts at the first command.
     */
    private int lastExecutedIndex = -1;
    private double lastUpdateTime;
    private double dpi = 1;
    private volatile BufferedImage fastBuffer;

    /**
     *
     * Creates animator object with default settings
     *
     * @param simulation
     * @see Simulation
     * @see Settings
     */
    public Animator(Simulation simulation) {
        // Frames come from the own buffer, so Swing's double buffering is turned off.
        this.setDoubleBuffered(false);
        animItems = new ArrayList<>();
        mHoverItems = new ArrayList<>();
        animObjectsByID = new HashMap<>();
        addMouseListener(this);
        addMouseWheelListener(this);
        this.simulation = simulation;
        mBackgroundColor = Color.white;
        mReplayManager = new ReplayManager(this);
        mAnimCache = new AnimationCache(mReplayManager, this);
        mRightClickMenu = new RightClickMenu(this);
        toolbar = new AnimToolBar(this);
        legendManager = new AnimLegend();
        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                movedPoint = e.getPoint();            }
        });
        this.setDoubleBuffered(false);
        this.setIgnoreRepaint(true);
        mRightClickMenu.register(legendManager);
        initDragAndDrop();
        transform();
        // The hover polling thread starts here, while the render thread waits for addNotify.
        hoverThread();
    }

    /**
     * Checks size of animator and its parent. If animator is zero-sized,
     * animator is trying to increase its size as same as parent
     */
    public void checkSize() {
        // A zero-sized panel takes the size of the nearest ancestor whose width and height are
        // both non-zero. It stays unchanged if there is none.
        if (getWidth() == 0 || getHeight() == 0) {
            Container ancestor = this.getParent();

            while (ancestor != null) {
                if (ancestor.getWidth() != 0 && ancestor.getHeight() != 0) {
                    break;
                }
                ancestor = ancestor.getParent();
            }

            if (ancestor != null) {
                this.setSize(ancestor.getWidth(), ancestor.getHeight());
            }
        }
    }

    /**
     * Wait for visual component. Currently the sleep for 10 ms. In future maybe
     * will be solved by thread notification.
     *
     * @return
     */
    protected boolean isPanelVisible() {
        if (!isShowing()) {
            sleep(10);
        }
        return isShowing();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The animator thread starts on the first attach only. It loops forever and is reused if
        // the panel is added again.
        if (thread == null) {
            thread = new Thread(this);
            thread.setName("ANIMATOR");
            thread.start();
        }
    }

    @Override
    public void setBackground(Color bg) {
        mBackgroundColor = bg;
        // setBackground can run from the JPanel constructor before mAnimCache is assigned. Each
        // later change is recorded at the current internal time.
        if (mAnimCache != null) {
            mAnimCache.saveBackground(bg, internalSimTime);
        }
        super.setBackground(bg);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Button 1 reaches the right-click menu before the menu is reset, so a click on an open
        // menu is handled first.
        if (e.getButton() == MouseEvent.BUTTON1) {
            mRightClickMenu.click(e, getMouseRect()); //send mouse input to right click menu
            mouseDown = true;
            mRightClickMenu.reset();
        } else {
            mouseDown = false;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            mouseDown = false;
        } else if (e.getButton() == MouseEvent.BUTTON3 || e.getButton() == MouseEvent.BUTTON2) {
            mRightClickMenu.click(e, getMouseRect());
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // While a zoom is pending, baseX has not moved yet. A second wheel step would compute its
        // pan from the old base and overwrite the first, so such steps are dropped.
        if (transformUpdate) {
            return; //if updating, ignore
        }
        zoomTo(e.getPoint(), e.getWheelRotation());
    }

    /**
     * Zooms canvas to desired point with desired zoom factor
     *
     * @param point which we will focus after zoom
     * @param change sign + = in, - = out
     */
    public void zoomTo(Point point, int change) {
        double oldZoom = zoomFactor;
        // A negative wheel rotation multiplies the zoom by 1.1 and a positive one by 0.9. The
        // result is clamped to 0.1..4.
        if (change < 0) {
            zoomFactor *= 1.1;
            if (zoomFactor > 4) {
                zoomFactor = 4;
            }
        } else {
            zoomFactor *= 0.9;
            if (zoomFactor < 0.1) {
                zoomFactor = 0.1;
            }
        }

        double scaleChange = zoomFactor / oldZoom;
        double mx = point.getX();
        double my = point.getY();

        // Keeps the world point under the cursor fixed on screen. Example: baseX 0, cursor at 100,
        // zoom 1 to 1.1 gives baseX = 100 - 100 * 1.1 = -10, and world x 100 is still drawn at -10
        // + 100 * 1.1 = 100.
        baseXUpdate = mx - (mx - baseX) * scaleChange;
        baseYUpdate = my - (my - baseY) * scaleChange;
        // The new pan is only stored here. transform() applies it together with the new scale on
        // the animator thread, so pan and zoom change in the same frame.
        transformUpdate = true;
    }

    private void move(Rectangle mouse) {
        if (mouse == null) {
            return;
        }
        if (mouseDown && !ignoreMouseInput) {
            drag((int) mouse.getX(), (int) mouse.getY());
        } else {
            oldX = 123456;
        }
    }

    /**
     * oldX 123456 marks that there is no previous pointer position, so the first step of a drag
     * moves nothing.
     */
    private void drag(int x, int y) {
        int posunX = 0;
        int posunY = 0;
        if (oldX != 123456) {
            // The shift is previous minus current, and mapMove subtracts it from the base, so the
            // view follows the pointer. Example: the pointer moving from 100 to 90 gives 10, and
            // baseX drops by 10.
            posunX = oldX - x;
            posunY = oldY - y;
        }
        oldX = x;
        oldY = y;

        mapMove(posunX, posunY);

        if (posunX > 0 || posunY > 0) {
            mRightClickMenu.reset();
        }

        lastChangeX = posunX;
        lastChangeY = posunY;
    }

    protected void mapMove(int x, int y) {
        baseX -= x;
        baseY -= y;
    }

    protected void initDragAndDrop() {
        setDropTarget(new DropTarget() {
            @Override
            public synchronized void drop(DropTargetDropEvent evt) {
                try {
                    // A drop that carries no file list fails in getTransferData, and only its
                    // stack trace is printed.
                    evt.acceptDrop(DnDConstants.ACTION_COPY);
                    List<File> droppedFiles = (List<File>) evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    checkFiles(droppedFiles);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void run() {
        sleep(100);
        // The first buffer is at least 800 x 800 even if the panel has no size yet. draw replaces
        // it every frame.
        buffer = new BufferedImage(Math.max(getWidth(), 800), Math.max(getHeight(), 800), BufferedImage.TYPE_INT_RGB);
        bufferGraphics = (Graphics2D) buffer.getGraphics();
        setGraphicsFlags(bufferGraphics);
        checkSize();

        long lastFrameTime = System.currentTimeMillis();
        while (true) {
            update();
            // update runs even while the panel is hidden, so simulation time keeps advancing; only
            // drawing is skipped. isPanelVisible sleeps 10 ms, so the loop does not spin.
            if (!isPanelVisible()) {
                continue;
            }
            // At max speed the loop yields 5 ms per frame while the simulation runs.
            if (simulation.isMaxSpeed() && simulation.isRunning()) {
                sleep(5);
            }
            draw();
            // reinit gives draw a fresh image every frame. An image once published here is never
            // drawn into again, so the EDT can paint it while the next frame is built.
            safeBuffer.set(buffer); // Atomic set
            // This explicit repaint still runs even though the constructor set setIgnoreRepaint,
            // which only drops paint requests coming from the operating system.
            SwingUtilities.invokeLater(this::repaint); // Alternative repaint
            if (Settings.getInstance().getMaxFps() > 0) {
                long frameTime = System.currentTimeMillis() - lastFrameTime;
                // The frame cap works in whole milliseconds. Example: maxFps 60 gives 1000 / 60 =
                // 16 ms, so a 10 ms frame sleeps 6 ms more. A value of 0 or below disables the
                // cap.
                long targetFrameTime = 1000 / Settings.getInstance().getMaxFps();
                if (frameTime < targetFrameTime) {
                    sleep((int) (targetFrameTime - frameTime));
                }
            }
            lastFrameTime = System.currentTimeMillis();
        }
    }

    private final AtomicReference<BufferedImage> safeBuffer = new AtomicReference<>();

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        BufferedImage current = safeBuffer.get();
        if (current != null) {
            Graphics2D g2 = (Graphics2D) g;

            // Scale the buffer down on high-DPI displays
            AffineTransform defaultTransform = g2.getDeviceConfiguration().getDefaultTransform();
            // On a scaled screen the buffer is in device pixels, so it is drawn at 1/scale.
            // Example: a 1500 px buffer at scale 1.5 is drawn 1000 px wide. The scale is stored in
            // dpi for reinit and the hover thread.
            if (defaultTransform.getScaleX() != 1) {
                double dpiScale = 1d / defaultTransform.getScaleX();
                dpi = defaultTransform.getScaleX();
                int scaledWidth = (int) Math.round(current.getWidth() * dpiScale);
                int scaledHeight = (int) Math.round(current.getHeight() * dpiScale);
                g2.drawImage(current, 0, 0, scaledWidth, scaledHeight, this);
            } else {
                g2.drawImage(current, 0, 0, this);
            }
        }
        long now = System.nanoTime();
        // Instantaneous rate from the gap between paints, averaged over roughly one second into
        // fps for the debug overlay.
        fpsSum += 1000000000D / (now - lastTime);
        fpsC++;
        lastTime = now;
        if (now - lastFpsReset >= 1000000000) {
            fps = (int) (fpsSum / fpsC);
            fpsSum = 0;
            fpsC = 0;
            lastFpsReset = now;
        }
    }

    /**
     * Updates all animation objects (move x,y, change color, change text...).
     * Run and execute all commands in planner. This method is synchronized with
     * draw call, so during the update we cannot draw.
     *
     * This method calls {@link AnimItem#update(double) } for update of each
     * animation item.
     *
     * And finally calls updateCommands method which is the final step of
     * update process.
     *
     *
     * @see #updateCommands()
     */
    protected synchronized void update() {
        // The legend gets the mouse before anything else. Its result tells dragging and other
        // elements to ignore the left button.
        this.ignoreMouseInput = legendManager.update(mouseDown, getMouseRect()); //legend MUST be first

        // A zoom queued by the wheel handler is applied here, on the animator thread, before time
        // advances.
        if (transformUpdate) {
            transform();
        }
        // While paused in synchronized mode lastUpdate keeps moving, so the paused span is not
        // counted as elapsed when play resumes.
        if (paused && isSynchronizedTime() && !mAnimCache.isReplaying()) {
            lastUpdate = System.currentTimeMillis();
            return;
        }
        if (simulation.isPaused() && !mAnimCache.isReplaying()) {
            // In synchronized mode animateFor restarts the clock, and only pause() may set the
            // flag: set here, it could be set again after resume() and hold the branch above for
            // good, since the simulation clears its own paused state a little later.
            paused = paused || !isSynchronizedTime();
            return;
        } else if (!simulation.isRunning() && !mAnimCache.isReplaying()) {
            return;
        }
        double updateTime = System.currentTimeMillis();

        // Outside synchronized mode nothing advances until animate has delivered a first
        // simulation time.
        if (simTime == 0 && (!isSynchronizedTime() && !mAnimCache.isReplaying())) {
            paused = false;
            return;
        }

        // At the first frame or after a pause the clock restarts from now, so that step has zero
        // elapsed time.
        if (lastUpdate == 0 || paused) {
            lastUpdate = System.currentTimeMillis();
        }

        double elapsedTime = (updateTime - lastUpdate); //in ms

        // In synchronized mode the animation only advances while animateFor holds the lock.
        // timeToSim is the wall-clock budget in ms left for it. Once the budget is spent its rest
        // is applied and the lock is released, and nothing advances until the next animateFor.
        if (isSynchronizedTime() && !mAnimCache.isReplaying() && !simulation.isMaxSpeed()) {
            if (!lock) {
                lastUpdate = updateTime;
                return;
            }
            if (timeToSim - elapsedTime <= 0 || Double.isNaN(timeToSim)) {
                elapsedTime = timeToSim;
                lastUpdate = updateTime;
                lock = false;
                if (Double.isNaN(timeToSim)) {
                    return;
                }
            }
            timeToSim -= elapsedTime;
        }

        if (mAnimCache.isReplaying()) {
            // During replay duration is 1 s, so interval is the replay speed in simulation time
            // per wall-clock second.
            duration = 1;
            interval = mReplayManager.getSpeed();
            // The replay manager also consumes mouse input and overrides the ignoreMouseInput
            // value set by the legend.
            this.ignoreMouseInput = mReplayManager.update(internalSimTime, mouseDown, getMouseRect());
            if (mReplayManager.isPaused()) {
                return;
            }
        }

        // At max speed internal time is not advanced from the clock; animate sets it directly from
        // the simulation time.
        if (simulation.isMaxSpeed() && !mAnimCache.isReplaying()) {
            lock = false;
        } else {
            // Wall-clock milliseconds become simulation time at a rate of interval units per
            // duration seconds. Example: interval 10, duration 2 and 50 ms elapsed give x = 0.025
            // and an advance of 0.25.
            double x = (elapsedTime) / (duration * 1000); // value from 0 to 1 ...
            double simTimeAdd = x * (interval);

            internalSimTime += simTimeAdd;
            lastUpdate = updateTime;
            if (mReplayManager.isActive() && mReplayManager.isUpdateTime()) {
                internalSimTime = mReplayManager.getNewSimeTime();
            }
            if (mAnimCache.isReplaying()) {
                // Replay never runs past the end of the recorded span.
                if (internalSimTime > mReplayManager.getEndTime()) {
                    internalSimTime = mReplayManager.getEndTime();
                }
            }
        }

        // Items are updated only after the time step, so they all see the same internalSimTime.
        // Commands run after the items.
        for (int i = 0; i < animItems.size(); i++) {
            AnimItem item = animItems.get(i);
            if (item != null) {
                item.update(internalSimTime);
            }
        }

        for (ArrayList<AnimItem> tmpAnims : new ArrayList<>(layers.values())) { //couple of layers
            for (int i = 0; i < tmpAnims.size(); i++) {
                AnimItem item = tmpAnims.get(i);
                if (item != null) {
                    item.update(internalSimTime);
                }
            }
        }

        updateCommands();

        // Saved so the next updateCommands can tell whether replay moved forward or backward.
        lastUpdateTime = internalSimTime;
        paused = false;
    }

    /**
     * Runs all the updates which change something in animator. These command
     * can contain lambda (messages, anims, deg, color ...).
     *
     * When replaying backwards, all commands are checked from the last one.
     * Outside of replay, finished commands are removed after execution.
     *
     * @see #addCommand(TormeTra.Command)
     */
    protected synchronized void updateCommands() {
        if (mCommands.isEmpty()) {
            return;
        }

        if (isReplaying()) {
            if (internalSimTime >= lastUpdateTime) {
                // Forward replay only checks commands after lastExecutedIndex. addCommand resets
                // it to -1, so new commands are not skipped.
                for (int i = Math.min(lastExecutedIndex + 1, mCommands.size()); i < mCommands.size(); i++) {
                    if (mCommands.get(i).check(internalSimTime)) {
                        mCommands.get(i).execute(internalSimTime, this);
                    }
                }
            } else {
                // When replay moves backward, every command is checked from the newest to the
                // oldest, and the forward index starts from the beginning again.
                for (int i = mCommands.size() - 1; i >= 0; i--) {
                    if (mCommands.get(i).check(internalSimTime)) {
                        mCommands.get(i).execute(internalSimTime, this);
                    }
                }
                lastExecutedIndex = -1;
            }
        } else {
            for (int i = 0; i < mCommands.size(); i++) {
                if (mCommands.get(i).check(internalSimTime)) {
                    mCommands.get(i).execute(internalSimTime, this);
                    if (mCommands.get(i).isFinished(internalSimTime)) {
                        // Finished commands leave the list only outside replay. The i-- keeps the
                        // following command from being skipped after the list shifts.
                        mCommands.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    protected synchronized void drawTransformed(Graphics2D g) {
        drawAnims();
    }

    protected void drawStatic(Graphics2D g) {
        // Remember the font so each part starts with it
        Font font = g.getFont();

        legendManager.draw(g, this.getVisibleWidth(), this.getVisibleHeight());
        // Each part may change the font, so it is reset before the next one.
        g.setFont(font);
        drawDebug();
        // Draw the dynamic elements 
        g.setFont(font);
        mAnimCache.draw(bufferGraphics, getWidth(), getHeight());
        g.setFont(font);
        if (DrawTools.getInstance() != null) {
            DrawTools.getInstance().draw(bufferGraphics, this.getWidth(), this.getHeight());
        }
        g.setFont(font);
        // Render the right-click menu
        mRightClickMenu.render(bufferGraphics);
        g.setFont(font);

    }

    protected void draw() {
        // Recreate the buffer
        reinit();
        Graphics2D g = bufferGraphics;

        // Set default font
        g.setFont(defaultFont);

        // Drag panning is applied before anything is drawn, so this frame already uses the new
        // base.
        move(getMouseRect());

        // Clear/Draw the background
        drawBackground(g);

        // Translate the graphics context
        g.translate((int) baseX, (int) baseY);

        // Draw any background images
        drawBackgroundImage(g);

        // Apply any transformations
        if (transform == null) {
            // When no transform exists yet it is only created here, so this frame's items are
            // drawn unscaled.
            transform();
        } else {
            g.transform(transform);
        }

        // Draw the transformed elements
        drawTransformed(g);

        // Reset the transformation
        if (transform != null) {
            try {
                // Undoes the scale so the untranslate and the static overlay that follow work in
                // screen pixels.
                g.transform(transform.createInverse());
            } catch (NoninvertibleTransformException ex) {
                Logger.getLogger(Animator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Restore the translation
        g.translate((int) -baseX, (int) -baseY);

        // Draw the static elements
        drawStatic(g);
        // The grid comes last and builds its own world transform from baseX, baseY and transform.
        drawGrid(g);
    }

    /**
     * Recreates the animator buffer sized to the component and the DPI scale.
     */
    public void reinit() {
        // Sized in device pixels, where dpi is the screen scale recorded by paintComponent.
        // Example: width 1000 at dpi 1.5 gives 1000 + 500 = 1500 px. Each side is never below 800.
        buffer = new BufferedImage(
                Math.max((getWidth() + (int) (getWidth() * (dpi - 1))), 800),
                Math.max((getHeight() + (int) (getHeight() * (dpi - 1))), 800),
                BufferedImage.TYPE_INT_RGB
        );
        bufferGraphics = (Graphics2D) buffer.getGraphics();
        setGraphicsFlags(bufferGraphics);

    }

    /**
     * Sets high-quality rendering hints for the graphics context.
     *
     * @param g Graphics2D context to configure
     */
    protected void setGraphicsFlags(Graphics2D g) {

        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Enable bilinear interpolation for smoother scaling of images
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // Enable anti-aliasing for smoother shapes and text
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Enable anti-aliasing for text rendering
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    protected void drawBackground(Graphics2D g) {
        g.setColor(mBackgroundColor);
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
    }

    protected void drawBackgroundImage(Graphics2D g) {
        if (scaledBckImage != null) {
            // The background image is drawn after the pan but before the scale. It is therefore
            // pre-scaled by scaleImage, and its offset is not multiplied by the zoom.
            g.drawImage(scaledBckImage, (int) backgroundX, (int) backgroundY, null);

        } else {
            g.drawImage(bckImage, (int) backgroundX, (int) backgroundY, null);
        }
    }

    /**
     * Draw 1st the animations with -zindex, then zindex==0 and last +zindex
     */
    protected synchronized void drawAnims() {

        double tmpTime = System.currentTimeMillis();
        anims = 0;
        // headMap(0) holds only negative keys and tailMap(0, false) only positive ones. register
        // puts z-index 0 items in animItems and updateZIndex never adds them to a layer, so each
        // item is drawn once.
        SortedMap<Integer, ArrayList<AnimItem>> negativeLayers = layers.headMap(0);
        Integer[] negKeys = negativeLayers.keySet().toArray(new Integer[0]);

        for (int i = 0; i < negKeys.length; i++) {
            int zIndex = negKeys[i];
            ArrayList<AnimItem> items = layers.get(zIndex);

            for (int j = 0; j < items.size(); j++) {
                AnimItem item = items.get(j);
                if (item != null) {
                    item.drawItem(bufferGraphics, internalSimTime);
                    anims += item.getAnimsCount();
                    if (item.isHover()) {
                        mHoverItems.add(item);
                    }
                }
            }
        }

        for (int i = 0; i < animItems.size(); i++) {
            AnimItem item = animItems.get(i);
            if (item != null) {
                item.drawItem(bufferGraphics, internalSimTime);
                anims += item.getAnimsCount();
                if (item.isHover()) {
                    mHoverItems.add(item);
                }
            }

        }

        SortedMap<Integer, ArrayList<AnimItem>> positiveLayers = layers.tailMap(0, false);
        Integer[] posKeys = positiveLayers.keySet().toArray(new Integer[0]);

        for (int i = 0; i < posKeys.length; i++) {
            int zIndex = posKeys[i];
            ArrayList<AnimItem> items = layers.get(zIndex);

            for (int j = 0; j < items.size(); j++) {
                AnimItem item = items.get(j);
                if (item != null) {
                    item.drawItem(bufferGraphics, internalSimTime);
                    anims += item.getAnimsCount();
                    if (item.isHover()) {
                        mHoverItems.add(item);
                    }
                }
            }
        }
        // Hover overlays are drawn after every layer so they end up on top of all items. The list
        // is cleared for the next frame.
        for (int i = 0; i < mHoverItems.size(); i++) {
            AnimItem item = mHoverItems.get(i);
            if (item != null) {
                item.drawLater(bufferGraphics);
            }
        }

        mHoverItems.clear();

        animDrawTime = System.currentTimeMillis() - tmpTime;

    }

    protected void renderToPanel() {
        Graphics2D g2 = (Graphics2D) this.getGraphics();

        if (!this.isVisible() || g2 == null) {
            return;
        }

        AffineTransform defaultTransform = g2.getDeviceConfiguration().getDefaultTransform();

        // Same scaling as paintComponent, but drawn directly with the panel's own Graphics, which
        // is disposed afterwards.
        if (defaultTransform.getScaleX() != 1) {
            dpiScale = 1d / defaultTransform.getScaleX();
            int scaledWidth = Math.round((float) buffer.getWidth() * (float) dpiScale);
            int scaledHeight = Math.round((float) buffer.getHeight() * (float) dpiScale);

            g2.drawImage(buffer, 0, 0, scaledWidth, scaledHeight, this);
            g2.dispose();
        } else {
            g2.drawImage(buffer, 0, 0, this);
            g2.dispose();
        }
    }

    protected void drawDebug() {
        if (!Flags.DEBUG_ANIM) {
            return;
        }
        Graphics2D g = bufferGraphics;
        g.setFont(defaultFont);
        g.setColor(Color.red);
        g.drawString("fps: " + fps, 60, 15);
        g.drawString("sim               time: " + simTime, 60, 30);
        g.drawString("internal sim time: " + internalSimTime, 60, 45);
        g.drawString("sync: " + sync, 60, 60);
        g.drawString("interval: " + interval, 60, 75);
        g.drawString("duration: " + duration, 60, 90);
        g.drawString("anims size: " + animItems.size(), 60, 105);
        g.drawString("anims2 size: " + anims, 60, 120);
        g.drawString("anims draw time: " + animDrawTime, 60, 135);
        g.drawString("max speed: " + simulation.isMaxSpeed(), 60, 150);
        g.drawString("Layers: " + layers.size(), 60, 165);
        g.drawString("Commands: " + mCommands.size(), 60, 180);
        g.drawString("Scale: " + zoomFactor, 60, 195);
        g.drawString("MouseDown: " + mouseDown, 60, 210);
        g.drawString("Locked: " + lock, 60, 225);
        g.drawString("SynchronizedTime: " + synchronizedTime, 60, 240);
        g.drawString("Time to sim: " + timeToSim, 60, 255);
        g.drawString("paused: " + paused, 60, 270);
        g.drawString("Replication: " + replCounter, 60, 285);
    }

    /**
     * Registers an AnimItem at a specified internal simulation time. If simTime
     * equals internalSimTime, the item is registered immediately.
     * Otherwise, a command is added to register the item later.
     *
     * @param item The AnimItem to be registered.
     * @param simTime The time at which the item should be registered.
     * @see #addCommand(TormeTra.Command)
     */
    public void registerLater(AnimItem item, double simTime) {
        // Exact comparison: any other time, earlier or later, goes through a command run by
        // updateCommands.
        if (simTime == internalSimTime) {
            register(item);
            return;
        }
        Command c = new Command(simTime) {
            @Override
            protected void execute(double simTime, Animator animator) {
                register(item);
            }
        };
        addCommand(c);
    }

    protected void hoverThread() {
        Thread hoverThread = new Thread() {

            @Override
            public void run() {
                while (true) {                    
                    Rectangle r = getMouseRect();
                    if (r != null) {
                      // Scales the mouse rectangle by dpi into the pixel coordinates of the
                      // buffer.
                      r.setBounds((int) (r.getX() * dpi), (int) (r.getY() * dpi), (int) (r.getWidth() * dpi), (int) (r.getHeight() * dpi));
                        hover(r);
                    }
                    // Polls every 3 ms for as long as the program runs. hover is synchronized, so
                    // it never runs during update or drawAnims.
                    Tools.sleep(3L);
                }

            }
        };
        hoverThread.start();
    }

    protected synchronized void hover(Rectangle r) {
        
        mRightClickMenu.hover(r);
        for (int i = 0; i < animItems.size(); i++) {
            if (animItems.get(i) != null) {
                animItems.get(i).hover(r);
            }
        }
        for (ArrayList<AnimItem> tmpAnims : layers.values()) { //nested layers
            for (int i = 0; i < tmpAnims.size(); i++) {
                if (tmpAnims.get(i) != null) {
                    tmpAnims.get(i).hover(r);
                }
            }
        }
    }

    @Override
    public void setBackgroundImage(BufferedImage bckImage) {
        this.bckImage = bckImage;
        mAnimCache.saveBackground(bckImage, internalSimTime);
        transform();
    }

    @Override
    public synchronized void register(AnimItem item) {
        if (item == null) {
            return;
        }
        try {
            item.setParent(this); //set animator
            if (animItems.contains(item)) { //ak uz je item v array tak return
                System.err.println("ERROR: already registered");
                return;
            }
            // Items with a non-zero z-index go only into a layer list. The parent list records
            // which list holds the item, so remove and updateZIndex can take it out.
            if (item.getzIndex() != 0) { //ak ma iny zIndex, tak pridaj do vrstvy
                updateZIndex(item);
            } else {
                animItems.add(item);
                item.setParentList(animItems);
            }
            // An object ID of -1 means none was chosen, so one is generated.
            if (item.getObjectID() == -1) {
                setAnimId(item);
            } else {
                setAnimId(item, item.getObjectID());
            }
            item.setRegisterTime(internalSimTime);
            saveItem(item);
        } catch (Exception e) {
            Logger.getLogger(Animator.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    @Override
    public synchronized void remove(AnimItem item) {
        if (item == null) {
            return;
        }

        // The removal is recorded before the item is detached.
        item.save(RecordType.ITEM_CHANGE_REMOVE);

        try {
            item.setParent(null);
            if (item.getParentList() != null) {
                item.getParentList().remove(item);
            }

            if (animObjectsByID.get(item.getObjectID()) != null) {
                animObjectsByID.remove(item.getObjectID());
            }
        } catch (Exception e) {
            Logger.getLogger(Animator.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    @Override
    public void reset() {
        paused = false;
        lock = false;
        sync = 0;
        simTime = 0;
        internalSimTime = 0;
        lastUpdate = 0;
        lastSyncTime = 0;
        timeToSim = 0;
    }

    @Override
    public synchronized void remove(int id) {
        AnimItem item = animObjectsByID.get(id);
        if (item == null) {
            System.err.println("Error: animation object with id + " + id + " does not exists!");
        } else {
            remove(item);
        }
    }

    @Override
    public JComponent canvas() {
        return this;
    }

    @Override
    public void animateFor(double simtime, double time) {
        simTime = simtime;
        // The remaining simulation span is converted to wall-clock milliseconds at the current
        // speed. Example: time 5, interval 10 and duration 2 give 5 / 10 * 2000 = 1000 ms, after
        // which update releases the lock.
        timeToSim = ((time) / interval) * (duration * 1000);
        lastUpdate = System.currentTimeMillis();
        internalSimTime = simtime;
        lock = true;
    }

    @Override
    public void animate(double simulationTime) {
        if (simulation.isMaxSpeed()) {
            // At max speed internal time jumps straight to the simulation time.
            internalSimTime = simulationTime;
        } else {
            if (!isSynchronizedTime() && !simulation.isMaxSpeed()) {
                lastAnimateTime = System.currentTimeMillis();
                simTime = simulationTime;
                if (internalSimTime == 0) {

                    lastSyncTime = simulationTime;
                    internalSimTime = timeBuffer;
                    timeBuffer = simulationTime;
                } else {
                    // The gap since the last sync is rounded to two decimals before the modulo, so
                    // a value like 0.30000000000000004 counts as 0.3.
                    BigDecimal bd = new BigDecimal(simulationTime - lastSyncTime);
                    bd = bd.setScale(2, RoundingMode.HALF_UP);
                    double roundedNumber = bd.doubleValue();

                    if (roundedNumber % interval == 0) {
                        // internalSimTime takes the previously buffered simulation time. Outside
                        // synchronized mode the animation therefore shows one sync step behind the
                        // newest simulation time.
                        internalSimTime = timeBuffer;
                        timeBuffer = simulationTime;
                        lastSyncTime = simulationTime;
                        sync = 0;
                    }

                    // If more than sync + 1 intervals have passed without an exact multiple, the
                    // step is taken anyway. Example: interval 1 and a gap of 2.5 with sync 0 gives
                    // 2.5 > 1.
                    if ((simulationTime - lastSyncTime) / interval > sync + 1) {
                        sync++;
                        internalSimTime = timeBuffer;
                        timeBuffer = simulationTime;
                        lastSyncTime = simulationTime;
                    }
                }
            }
        }
    }

    @Override
    public void setSimSpeed(double interval, double duration) {

        // Zero would divide by zero in update, animateFor and the conversion below, so it is
        // replaced with a tiny positive value.
        interval = interval == 0 ? 0.00001 : interval;
        duration = duration == 0 ? 0.00001 : duration;

        // The unspent budget is turned back into simulation time at the old speed, so it can be
        // re-expressed in ms at the new speed below. Example: 1000 ms left at interval 10,
        // duration 2 is 5 units; at interval 10, duration 1 that becomes 500 ms.
        double time = ((timeToSim / (this.duration * 1000)) * this.interval);
        //0.1 ---------- value (interval)
        //  x ---------- 1 s

        //duration to 1 s

        if (duration > 0.1 && !isSynchronizedTime()) {
            // Outside synchronized mode duration is capped at 0.1 s and the rate interval per
            // duration is kept. Example: interval 10 over 1 s becomes 1 over 0.1 s.
            this.duration = 0.1;
            this.interval = interval / (duration / 0.1);
        } else {
            this.interval = interval;
            this.duration = duration;
        }

        if (isSynchronizedTime()) {
            timeToSim = (time / interval) * (duration * 1000);
            lastUpdate = System.currentTimeMillis();
        }
    }

    @Override
    public synchronized void register(int id, AnimItem item) {
        try {
            if (animItems.contains(item)) { //ak uz je item v array tak return
                return;
            }
            animItems.add(item);
            item.setParentList(animItems);
            item.setParent(this);
            // The item was first added to animItems. updateZIndex takes it out again through its
            // parent list and puts it in its layer.
            if (item.getzIndex() != 0) { //ak ma iny zIndex, tak pridaj do vrstvy
                updateZIndex(item);

            }
            setAnimId(item, id);
            item.setRegisterTime(internalSimTime);
            saveItem(item);
        } catch (Exception e) {
            Logger.getLogger(Animator.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    @Override
    public AnimItem getAnim(int id) {
        return animObjectsByID.get(id);
    }

    @Override
    public boolean isSynchronizedTime() {
        return synchronizedTime;
    }

    @Override
    public void setSynchronizedTime(boolean synchronizedTime) {
        this.synchronizedTime = synchronizedTime;
    }

    @Override
    public boolean isLocked() {
        return lock;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void setViewPositionCenter(double x, double y) {
        // Puts world point (x, y) at the panel center: baseX = width / 2 - x * zoom. Example: x
        // 100, zoom 2 and width 800 give 200.
        baseX = -(x * zoomFactor);
        baseY = -(y * zoomFactor);
        baseX += getWidth() / 2.0;
        baseY += getHeight() / 2.0;

    }

    @Override
    public void setViewPositionCenter(double x, double y, double scale) {
        zoomFactor = scale;
        // Clamped to 0.1..4, the same range as wheel zoom.
        if (zoomFactor > 4) { //try to add more zooming
            zoomFactor = 4;
        }
        if (zoomFactor < 0.1) {
            zoomFactor = 0.1;
        }
        baseX = -(x * zoomFactor);
        baseY = -(y * zoomFactor);
        baseX += getWidth() / 2.0;
        baseY += getHeight() / 2.0;
        transform();
    }

    @Override
    public synchronized void addCommand(Command c) {
        mCommands.add(c);
        lastExecutedIndex = -1;
    }

    @Override
    public synchronized void addCommand(double simTime, Command c) {
        c.setTime(simTime);
        mCommands.add(c);
        lastExecutedIndex = -1;
    }

    @Override
    public synchronized void addCommand(double simTime, BiConsumer<Double, Animator> action) {
        mCommands.add(new LambdaAnimatorCommand(simTime, action));
    }

    @Override
    public void unlock() {
        lock = false;
    }

    @Override
    public void prepareSimulation() {
        // A new run ends a replay and animates live.
        mAnimCache.setReplaying(false);
        reset();
    }

    @Override
    public void replicationFinished() {
        replCounter++;
        // Marks the boundary between replications in the cache.
        mAnimCache.markNextReplication();
    }

    @Override
    public void simulationFinished() {
    }

    @Override
    public Color getBackground() {
        return mBackgroundColor;
    }

    @Override
    public void record(File outputFile) {
        if (outputFile == null) {
            return;
        }

        // After recording starts, every current item, the background image and the color are
        // saved, so the recording begins with the full current scene.
        mAnimCache.record(outputFile, null, this);
        for (AnimItem item : animItems) {
            mAnimCache.saveItem(item);
        }
        for (ArrayList<AnimItem> tmpAnims : layers.values()) { //couple of layers
            for (int i = 0; i < tmpAnims.size(); i++) {
                mAnimCache.saveItem(tmpAnims.get(i));
            }
        }
        mAnimCache.saveBackground(bckImage, internalSimTime);
        mAnimCache.saveBackground(getBackground(), internalSimTime);
    }

    @Override
    public void stopRecording() {
        mAnimCache.stopRecording();
    }

    @Override
    public void prepareReplication() {
        simTime = 0;
        internalSimTime = 0;
    }

    @Override
    public synchronized void clearAll() {
        for (AnimItem animItem : animItems) {            
            // Each item records its removal while it still has its parent. The lists are emptied
            // only after all records are saved.
            animItem.save(RecordType.ITEM_CHANGE_REMOVE);
            animItem.setParent(null);
            animItem.setParentList(null);
            animItem.setFollowed(false);
        }
        for (ArrayList<AnimItem> items : layers.values()) {
            for (AnimItem animItem : items) {
                animItem.save(RecordType.ITEM_CHANGE_REMOVE);
                animItem.setParent(null);
                animItem.setParentList(null);
                animItem.setFollowed(false);
            }
        }
        animItems.clear();
        animObjectsByID.clear();
        layers.clear();
        mCommands.clear();
        legendManager.clear();
    }

    //transformation 
    protected void transform() {
        // Applies the pan queued by zoomTo together with the new scale.
        if (transformUpdate) {
            baseX = baseXUpdate;
            baseY = baseYUpdate;
        }

        transform = new AffineTransform();
        transform.scale(zoomFactor, zoomFactor);
        // Rescaling the background on every transform keeps scaledBckImage matched to zoomFactor.
        scaleImage(zoomFactor);
        transformUpdate = false;
    }

    protected void scaleImage(double scale) {        
            if (bckImage == null) {
                scaledBckImage = null;
                return;
            }
            // Calculate new dimensions - use image's native size unless overridden
            double width = backgroundW <= 0 ? bckImage.getWidth() : backgroundW;
            double height = backgroundH <= 0 ? bckImage.getHeight() : backgroundH;

            // Example: width 1000 at scale 0.5 gives 500 px. A background width or height of 0 or
            // less uses the image's own size.
            int scaledWidth = (int) (width * scale);
            int scaledHeight = (int) (height * scale);

            // Get current graphics configuration for optimal compatibility
            GraphicsConfiguration gc = GraphicsEnvironment
                    .getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice()
                    .getDefaultConfiguration();

            // Create new compatible image that matches screen's color model
            BufferedImage compatibleScaledImage = gc.createCompatibleImage(
                    scaledWidth,
                    scaledHeight,
                    bckImage.getTransparency()
            );

            // Use Graphics2D for better control over scaling quality
            Graphics2D g2d = compatibleScaledImage.createGraphics();

            // Set quality hints for better scaling results
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            // Perform the scaling draw operation
            g2d.drawImage(bckImage, 0, 0, scaledWidth, scaledHeight, null);
            g2d.dispose();
            scaledBckImage = compatibleScaledImage;
    }

    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            Logger.getLogger(Animator.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }

    public boolean checkFiles(List<File> droppedFiles) {
        boolean binary = false;
        for (File file : droppedFiles) {
            // Only .dat or .bin names trigger loading, but then the whole dropped list is passed
            // on. The method returns true whatever was dropped.
            if (file.getName().endsWith(".dat") || file.getName().endsWith(".bin")) {
                binary = true;
            }
        }

        if (binary) {
            mAnimCache.loadBinaryFiles(droppedFiles);
        }
        return true;
    }

    public synchronized void updateZIndex(AnimItem item) {
        if (item.getzIndex() == 0) {
            return;
        }
        // Taking the item out of its current list first makes a z-index change move it rather than
        // duplicate it.
        if (item.getParentList() != null) {
            item.getParentList().remove(item);
        }
        
        ArrayList<AnimItem> list = layers.get(item.getzIndex());
        if (list == null) {
            list = new ArrayList<>();
            list.add(item);
            layers.put(item.getzIndex(), list);
            
        } else {
            list.add(item);
        }
        item.setParentList(layers.get(item.getzIndex()));
    }

    public void saveItem(AnimRecordItem item) {
        mAnimCache.saveItem(item);
    }

    /**
     * Items at z-index 0 are checked before the layers, and layers in ascending key order. The
     * first hit is returned.
     */
    public Object getObjectByPosition(Rectangle mouseR) {
        for (int i = 0; i < animItems.size(); i++) {
            Rectangle r = animItems.get(i).getBoundingBox();
            if (r == null) {
                continue;
            }

            if (transformRectangle(r).intersects(mouseR)) {
                return animItems.get(i);
            }
        }

        for (ArrayList<AnimItem> tmpAnims : layers.values()) { //couple of layers
            for (int i = 0; i < tmpAnims.size(); i++) {
                Rectangle r = tmpAnims.get(i).getBoundingBox();
                if (r == null) {
                    continue;
                }
                if (transformRectangle(r).intersects(mouseR)) {
                    return tmpAnims.get(i);
                }
            }
        }

        return null;
    }

    public Rectangle transformRectangle(Rectangle r) {
        AffineTransform combinedTransform = new AffineTransform();
        // Maps a world rectangle to screen pixels by translating by the base and then scaling.
        // Example: (10, 10) at zoom 2 with base (100, 50) lands at (120, 70).
        combinedTransform.translate(baseX, baseY);
        combinedTransform.concatenate(transform);

        Shape transformedShape = combinedTransform.createTransformedShape(r);
        Rectangle2D transformedBounds = transformedShape.getBounds2D();

        return transformedBounds.getBounds();
    }

    public Rectangle transformFromScreen(Rectangle r) {
        // Transform screen coordinates to real coordinates
        double x = (r.getX() - baseX) / zoomFactor;
        double y = (r.getY() - baseY) / zoomFactor;
        return new Rectangle((int) x, (int) y, 5, 5);
    }

    /**
     * Sets the background image with specified x and y offsets.
     *
     * @param bckImage The background image to set.
     * @param x The x-offset for the background image.
     * @param y The y-offset for the background image.
     * @see #setBackgroundImage(BufferedImage)
     * @see #setBackgroundImage(BufferedImage, double, double, double, double)
     */
    public void setBackgroundImage(BufferedImage bckImage, double x, double y) {
        setBackgroundImage(bckImage);
        this.backgroundX = x;
        this.backgroundY = y;
    }

    /**
     * Sets the background image with specified x, y, width, and height.
     *
     * @param bckImage The background image to set.
     * @param x The x-offset for the background image.
     * @param y The y-offset for the background image.
     * @param w The width of the background image.
     * @param h The height of the background image.
     * @see #setBackgroundImage(BufferedImage)
     * @see #setBackgroundImage(BufferedImage, double, double)
     */
    public void setBackgroundImage(BufferedImage bckImage, double x, double y, double w, double h) {
        setBackgroundImage(bckImage);
        this.backgroundX = x;
        this.backgroundY = y;
        this.backgroundW = w;
        this.backgroundH = h;
    }

    /**
     * Sets the background image with specified x, y, width, and height from
     * a file path.
     *
     * @param path The file path of the background image to set.
     * @param x The x-offset for the background image.
     * @param y The y-offset for the background image.
     * @param w The width of the background image.
     * @param h The height of the background image.
     * @see #setBackgroundImage(java.awt.image.BufferedImage, double, double,
     * double, double)
     * @see #setBackgroundImagePath(String)
     */
    public void setBackgroundImage(String path, double x, double y, double w, double h) {
        setBackgroundImagePath(path);
        this.backgroundX = x;
        this.backgroundY = y;
        this.backgroundW = w;
        this.backgroundH = h;
    }

    /**
     * Sets the background image loaded from a file path and stores it in the
     * image cache.
     *
     * @param path The file path of the background image to set.
     * @see #setBackgroundImage(BufferedImage)
     */
    public void setBackgroundImagePath(String path) {
        BufferedImage img = AppCache.getInstance().getImageCache().getImage(path);
        if (img != null) {
            setBackgroundImage(img);
        }
        try {
            img = ImageIO.read(new File(path)); 
            setBackgroundImage(img);            
            AppCache.getInstance().getImageCache().cacheImage(path, img);
        } catch (IOException ex) {
            System.out.println("file not found: " + path);
            img = null;
        }
    }

  

    /**
     * Sets the background image with specified x and y coordinates from a file
     * path.
     *
     * @param path The file path of the background image to set.
     * @param x The x-offset for the background image.
     * @param y The y-offset for the background image.
     * @see #setBackgroundImage(java.awt.image.BufferedImage, double, double)
     * @see #setBackgroundImagePath(String)
     */
    public void setBackgroundImage(String path, double x, double y) {
        setBackgroundImagePath(path);
        this.backgroundX = x;
        this.backgroundY = y;
    }

    /**
     * Registers the animation item under the given ID.
     *
     * @param item AnimItem whose id is changed
     * @param id the new ID
     */
    protected void setAnimId(AnimItem item, int id) {
        // The item's previous ID mapping is dropped first, so re-registering under a new ID leaves
        // no stale entry.
        if (item.getObjectID() != -1) {
            animObjectsByID.remove(item.getObjectID(), item);
        }
        AnimItem tmp = animObjectsByID.get(id);
        if (tmp == null) {
            animObjectsByID.put(id, item);
            item.setRegistered(id);
        } else {
            System.err.printf("Error: Cannot register animation object with ID '%d'. An object with this ID already exists.%n", id);
        }

    }

    protected void setAnimId(AnimItem item) {
        int id;
        AnimItem tmp;
        do {
            // Generated IDs count down from Integer.MAX_VALUE, skipping any ID already taken.
            id = idGenerator--;
            tmp = animObjectsByID.get(id);
        } while (tmp != null);
        animObjectsByID.put(id, item);
        item.setRegistered(id);
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // The buffer is recreated at the current size whenever visibility changes.
        reinit();
    }

    /**
     * The lookup of pointer and panel positions is posted to the EDT and not waited for, so this
     * returns values from an earlier post. Until the pointer has moved over the panel once,
     * movedPoint is null and the result is null. The rectangle is 2 x 2 in panel coordinates.
     */
    public Rectangle getMouseRect() {
        try {
            SwingUtilities.invokeLater(() -> {
                if (this.isShowing()) {
                    mousePoint = MouseInfo.getPointerInfo().getLocation(); // Global screen position
                    panelLocation = this.getLocationOnScreen(); // Panel screen position
                }
            });
        } catch (Exception e) {
            return null;
        }

        if (mousePoint != null && panelLocation != null && movedPoint != null) {
            return new Rectangle((int) (mousePoint.getX() - panelLocation.getX()),
                    (int) (mousePoint.getY() - panelLocation.getY()), 2, 2);
        }
        return null;
    }

    public void setViewPosition(double x, double y) {
        baseX = -(x * zoomFactor);
        baseY = -(y * zoomFactor);
    }

    public void setViewPosition(double x, double y, double scale) {
        zoomFactor = scale;
        // This overload clamps to 0.1..3, and the world point lands at the top-left corner.
        if (zoomFactor > 3) { //try to add more zooming
            zoomFactor = 3;
        }
        if (zoomFactor < 0.1) {
            zoomFactor = 0.1;
        }
        baseX = -(x * zoomFactor);
        baseY = -(y * zoomFactor);
        transform();
    }

    public void setView(double x, double y, double width, double height) {
        if (width <= 0 || height <= 0) {
            return;
        }

        int componentWidth = getWidth();
        int componentHeight = getHeight();

        // Calculate scale to fit width and height
        double scaleX = componentWidth / width;
        // The smaller ratio wins, so the whole rectangle fits. Example: a panel of 800 x 600 and a
        // 1600 x 600 view give 0.5 and 1, so 0.5. The result is clamped to 0.1..3, and (x, y) is
        // placed at the top-left.
        double scaleY = componentHeight / height;
        double scale = Math.min(scaleX, scaleY);

        zoomFactor = scale;
        if (zoomFactor > 3) {
            zoomFactor = 3;
        }
        if (zoomFactor < 0.1) {
            zoomFactor = 0.1;
        }

        baseX = -(x * zoomFactor);
        baseY = -(y * zoomFactor);
        transform();
    }

    public double getInternalSimTime() {
        return internalSimTime;
    }

    public int getReplCounter() {
        return replCounter;
    }

    public ReplayManager getReplayManager() {
        return mReplayManager;
    }

    public void setReplayManager(ReplayManager mReplayManager) {
        this.mReplayManager = mReplayManager;
    }

    public BufferedImage getBackgroundImage() {
        return bckImage;
    }

    public ArrayList<AnimItem> getAnimItems() {
        return animItems;
    }

    public ArrayList<Command> getCommands() {
        return mCommands;
    }

    public TreeMap<Integer, ArrayList<AnimItem>> getZIndexLayers() {
        return layers;
    }

    public HashMap<Integer, AnimItem> getAnimObjectsItemById() {
        return animObjectsByID;
    }

    public synchronized void setAnimItems(ArrayList<AnimItem> animItems) {
        this.animItems = animItems;
    }

    public void setAnimObjectsItemWithId(HashMap<Integer, AnimItem> animObjectsItemWithId) {
        this.animObjectsByID = animObjectsItemWithId;
    }

    public synchronized void setCommands(ArrayList<Command> mCommands) {
        this.mCommands = mCommands;
    }

    public synchronized void setLayers(TreeMap<Integer, ArrayList<AnimItem>> layers) {
        this.layers = layers;
    }

    public AnimationCache getAnimCache() {
        return mAnimCache;
    }

    public void setAnimCache(AnimationCache mAnimCache) {
        this.mAnimCache = mAnimCache;
    }

    @Override
    public Simulation getSimulation() {
        return simulation;
    }

    private void drawGrid(Graphics2D g) {
        if (!Settings.getInstance().isShowGrid()) {
            return;
        }

        // Calculate grid spacing based on zoom factor
        double desiredSpacingPixels = 50; // Desired grid line spacing in pixels
        // Picks a spacing of 1, 2, 5 or 10 times a power of ten, close to 50 screen pixels.
        // Example: zoom 2 gives raw 25 and fraction 2.5, so spacing 20 world units drawn 40 px
        // apart. With zoom within 0.1..4 the spacing lies between 10 and 500, so the loops below
        // always advance.
        double rawSpacing = desiredSpacingPixels / zoomFactor;
        double exponent = Math.floor(Math.log10(rawSpacing));
        double fraction = rawSpacing / Math.pow(10, exponent);

        double niceFraction;
        if (fraction < 1.5) {
            niceFraction = 1;
        } else if (fraction < 3) {
            niceFraction = 2;
        } else if (fraction < 7) {
            niceFraction = 5;
        } else {
            niceFraction = 10;
        }
        int gridSpacing = (int) (niceFraction * Math.pow(10, exponent));

        // Save current graphics state
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        java.awt.Color origColor = g.getColor();
        java.awt.Stroke origStroke = g.getStroke();
        java.awt.geom.AffineTransform origTransform = g.getTransform();

        // Create inverse transform to convert screen to world coordinates
        AffineTransform worldTransform = new AffineTransform();
        worldTransform.translate(baseX, baseY);
        if (transform != null) {
            worldTransform.concatenate(transform);
        }

        AffineTransform inverse;
        try {
            inverse = worldTransform.createInverse();
        } catch (NoninvertibleTransformException e) {
            inverse = new AffineTransform(); // Fallback to identity
        }

        // Transform screen corners to world coordinates
        java.awt.geom.Point2D topLeft = inverse.transform(new java.awt.geom.Point2D.Double(0, 0), null);
        java.awt.geom.Point2D bottomRight = inverse.transform(new java.awt.geom.Point2D.Double(screenWidth, screenHeight), null);

        double worldMinX = topLeft.getX();
        double worldMinY = topLeft.getY();
        double worldMaxX = bottomRight.getX();
        double worldMaxY = bottomRight.getY();

        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        // Draw grid lines in world space
        g.setColor(java.awt.Color.LIGHT_GRAY);
        g.transform(worldTransform);
        // Line width in world units is 1 / zoom, so the lines stay one screen pixel wide.
        float compensatedWidth = 1f / (float) zoomFactor;
        g.setStroke(new java.awt.BasicStroke(compensatedWidth));

        // Calculate grid boundaries
        int startX = (int) (Math.floor(worldMinX / gridSpacing) * gridSpacing);
        int endX = (int) (Math.ceil(worldMaxX / gridSpacing) * gridSpacing);

        // Draw vertical grid lines
        for (int x = startX; x <= endX; x += gridSpacing) {
            g.drawLine(x, (int) worldMinY, x, (int) worldMaxY);
        }

        // Draw horizontal grid lines
        int startY = (int) (Math.floor(worldMinY / gridSpacing) * gridSpacing);
        int endY = (int) (Math.ceil(worldMaxY / gridSpacing) * gridSpacing);

        for (int y = startY; y <= endY; y += gridSpacing) {
            g.drawLine((int) worldMinX, y, (int) worldMaxX, y);
        }

        // Restore original transform and stroke
        g.setTransform(origTransform);
        g.setStroke(origStroke);

        // Draw coordinate labels
        g.setColor(java.awt.Color.BLACK);

        // X-axis labels at bottom edge
        for (int x = startX; x <= endX; x += gridSpacing) {
            java.awt.geom.Point2D pt = worldTransform.transform(
                    new java.awt.geom.Point2D.Double(x, worldMaxY), null);
            g.drawString(String.valueOf(x), (float) pt.getX(), screenHeight - 5);
        }

        // Y-axis labels at left edge
        for (int y = startY; y <= endY; y += gridSpacing) {
            java.awt.geom.Point2D pt = worldTransform.transform(
                    new java.awt.geom.Point2D.Double(worldMinX, y), null);
            g.drawString(String.valueOf(y), 5, (float) pt.getY());
        }
        Rectangle r = getMouseRect();
        if (r != null) {
            r = transformFromScreen(r);
            g.drawString("x:" + r.getX() + " y:" + r.getY(), this.getWidth() - 120, 30);
        }

        // Restore original graphics state
        g.setColor(origColor);
    }

    /**
     * Enables or disables the grid display on the animator.
     *
     * @param draw If true, the grid is shown; otherwise, it is hidden.
     */
    public void drawGrid(boolean draw) {
        Settings.getInstance().setShowGrid(draw);
    }

    /**
     * Sets whether animation paths should be drawn for debugging purposes.
     *
     * @param draw If true, animation paths are drawn; otherwise, they are not.
     */
    public void setDrawAnimsDebug(boolean draw) {
        Settings.getInstance().setShowAnimPaths(draw);
    }

    /**
     * Sets whether animation paths should be drawn when the item is hovered
     * over.
     *
     * @param draw If true, animation paths are drawn when hovering; otherwise,
     * they are not.
     */
    public void setDrawAnimsDebugOnHover(boolean draw) {
        Settings.getInstance().setShowAnimPathsOnHover(draw);
    }

    /**
     * Checks if the animator is currently in replay mode.
     *
     * @return true if the animation cache or the replay manager is active;
     * false otherwise.
     */
    public boolean isReplaying() {
        return (getAnimCache() != null && getAnimCache().isReplaying())
                || (getReplayManager() != null && getReplayManager().isActive());
    }

    /**
     * Returns the visible width of the animator component in pixels.
     *
     * @return The visible width in pixels.
     */
    public int getVisibleWidth() {
        return this.getVisibleRect().width;
    }

    /**
     * Returns the visible height of the animator component in pixels.
     *
     * @return The visible height in pixels.
     */
    public int getVisibleHeight() {
        return this.getVisibleRect().height;
    }

    public void showMenu(boolean show) {
        toolbar.setVisible(show);
    }

    public void replay(File file) {
        LinkedList<File> files = new LinkedList<>();
        files.add(file);
        mAnimCache.loadBinaryFiles(files);

    }

    public AnimLegend legend() {
        return legendManager;
    }
}
