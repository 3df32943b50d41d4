/*
 * Keeps the replay state that playback reads (paused flag, speed factor, time range and pending
 * seek time) together with the Swing controls placed over the animator panel. setActive shows or
 * hides the controls. On the first activation it calls init, which creates the controls and the
 * Slider. Until then update, draw, hover and mouseClick skip the slider. A seek is handed over in
 * two steps: setTime stores a time and raises a flag, and isUpdateTime reports that flag once and
 * then lowers it.
 */
package TormeTra;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public class ReplayManager {

    private AnimLegend legend;
    /**
     * Replay starts paused; startStop toggles this flag.
     */
    private boolean mPaused = true;
    private long mNRecords = 0L;
    protected Animator mAnimator;
    /**
     * Speed factor doubled by faster and halved by slower. From 1.0, two clicks of >> give 4.0,
     * and one click of << then gives 2.0.
     */
    private double mSpeed = 1.0;

    private ArrayList<Component> mUiComponents;
    /**
     * MAX_VALUE and -1 stand for an empty range, and clear resets both to these values.
     */
    private double mSimStartTime =  Long.MAX_VALUE;
    private double mSimEndTime = -1;

    private Slider mSlider = null;
    private double mSimTime = 0.0;
    /**
     * Pending seek target, meaningful only while mUpdateTime is set.
     */
    private double mNewSimeTime = 0.0;
    private boolean mUpdateTime = false;
    /**
     * Gates the replication box listener and the repositioning of the controls.
     */
    private boolean mActive = false;
    private JComboBox<String> mBox;
    private JButton slower;
    private JButton faster;
    private JButton startStopButton;

    public ReplayManager(Animator animator){
        this.mAnimator = animator;
        mUiComponents = new ArrayList<>();
        mBox = new JComboBox<>();
    }

    public void init(){
        mSlider = new Slider(this);
        startStopButton = new JButton();
        startStopButton.setText("start");
        // Each control is 80x25 and sits 160 px above the bottom, placed around the panel centre.
        // For a width of 800, << lands at x 240, start at 350, >> at 460 and the box at 600.
        startStopButton.setBounds ((int) (mAnimator.getWidth()/2.0) - 50, mAnimator.getHeight() - 160, 80, 25);
        startStopButton.setVisible(false);
        startStopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startStop();
                // The label is set after the toggle, so it names what the next click will do: a
                // paused replay shows start.
                startStopButton.setText(mPaused ? "start": "stop");
            }
        });

        faster = new JButton();
        faster.setBounds ((int)(mAnimator.getWidth()/2.0)+60, mAnimator.getHeight() - 160, 80, 25);
        faster.setText(">>");
        faster.setVisible(false);
        faster.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                faster();
            }
        });

        slower = new JButton();
        slower.setText("<<");
        slower.setBounds ((int)(mAnimator.getWidth()/2.0)-160, mAnimator.getHeight() - 160, 80, 25);
        slower.setVisible(false);
        slower.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                slower();
            }
        });

        mBox.setLightWeightPopupEnabled(false);
        mBox.setVisible(false);
        mBox.setEditable(false);
        mBox.setBounds ((int)(mAnimator.getWidth()/2.0)+200, mAnimator.getHeight() - 160, 80, 25);
        mBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // While a file loads the box is refilled, and nothing is read.
                if(!mActive)
                    return;
                JComboBox<?> source = (JComboBox<?>)e.getSource();
                // The label passed on still carries the Repl: prefix added in addReplication, for
                // example Repl: 2.
                String selectedItem = source.getSelectedItem().toString();
                mAnimator.getAnimCache().switchReplication(selectedItem);
            }
        });

        // A null layout keeps the absolute bounds set above, which a layout manager would
        // otherwise replace.
        mAnimator.setLayout(null);
        mAnimator.add(startStopButton);
        mUiComponents.add(startStopButton);
        mAnimator.add(faster);
        mUiComponents.add(faster);
        mAnimator.add(slower);
        mUiComponents.add(slower);
        mAnimator.add(mBox);
        mUiComponents.add(mBox);
        mAnimator.revalidate();
    }

    public void updatePosition(){
        // The controls exist only after init, and they are moved only while replay is active.
        // update calls this on the animator thread while it holds the animator's lock, so the
        // controls are moved on the Swing thread: setBounds there needs the tree lock, which
        // Swing may hold while it waits for the animator's lock.
        if(slower != null && mActive) {
            SwingUtilities.invokeLater(() -> {
            slower.setBounds((int) (mAnimator.getWidth() / 2.0) - 160, mAnimator.getHeight() - 160, 80, 25);
            mBox.setBounds((int) (mAnimator.getWidth() / 2.0) + 200, mAnimator.getHeight() - 160, 80, 25);
            faster.setBounds((int) (mAnimator.getWidth() / 2.0) + 60, mAnimator.getHeight() - 160, 80, 25);
            startStopButton.setBounds((int) (mAnimator.getWidth() / 2.0) - 50, mAnimator.getHeight() - 160, 80, 25);
            slower.invalidate();
            });
        }
    }

    public boolean update(double simTime, boolean mouseDown, Rectangle mouse) {
        // Stores the time that draw shows on the slider, moves the controls, then lets the slider
        // handle the mouse. Returns false when init has not run.
        mSimTime = simTime;
        updatePosition();
        if(mSlider != null)
            return mSlider.update(mouseDown, mouse, simTime);
        return false;
    }

    public void draw(Graphics2D g, int width, int height) {
        // This rendering hint stays set on the caller's Graphics2D after draw returns.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

        if(mSlider != null)
            mSlider.draw(g, mSimTime, mAnimator.getWidth(), mAnimator.getHeight());
    }

    public double getSpeed() {
        return mSpeed;
    }

    public void startStop(){
        mPaused = !mPaused;
    }

    public void faster(){
        mSpeed *= 2;
    }

    public void slower(){
        mSpeed /= 2;
    }

    public void mouseClick(Rectangle mys){
        if(mSlider != null)
            mSlider.mouseClick(mys);
    }

    public boolean update(boolean mouseDown, Rectangle mouse, double simTime) {
        // Unlike the other update, this overload calls the slider without a null check, so init
        // must have run first.
        return mSlider.update(mouseDown, mouse, simTime);
    }

    public void hover(Rectangle mouse){
        if(mSlider != null)
            mSlider.hover(mouse);
    }

    public ArrayList<Component> getUiComponents() {
        return mUiComponents;
    }

    public void setUiComponents(ArrayList<Component> uiComponents) {
        this.mUiComponents = uiComponents;
        // Every component in the new list is hidden until setActive shows it.
        for (Component uiComponent : uiComponents) {
            uiComponent.setVisible(false);
        }
    }

    /**
     * Widens the range to include time; the first time sets both bounds.
     */
    public void updateStartEndTime(double time){
        // Example: times 3, then 8, then 5 leave the start at 3 and the end at 8.
        if(time > mSimEndTime)
            mSimEndTime = time;
        if(time < mSimStartTime)
            mSimStartTime = time;
    }

    public double getStartTime() {
        return mSimStartTime;
    }

    public double getEndTime() {
        return mSimEndTime;
    }

    public double getSimStartTime() {
        return mSimStartTime;
    }

    public void setSimStartTime(long simStartTime) {
        this.mSimStartTime = simStartTime;
    }

    public double getSimEndTime() {
        return mSimEndTime;
    }

    public void setSimEndTime(long simEndTime) {
        this.mSimEndTime = simEndTime;
    }

    public AnimLegend getLegend() {
        return legend;
    }

    public void setLegend(AnimLegend legend) {
        this.legend = legend;
    }

    public long getNRecords() {
        return mNRecords;
    }

    public void setNRecords(long nRecords) {
        this.mNRecords = nRecords;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setTime(double simTime){
        mNewSimeTime = simTime;
        mUpdateTime = true;
    }

    public double getNewSimeTime(){
        return mNewSimeTime;
    }

    public boolean isUpdateTime(){
        // Read-and-reset: each setTime produces one true here. Two setTime calls before a read
        // give a single true carrying the later time.
        boolean tmp = mUpdateTime;
        if(tmp)
            mUpdateTime = false;
        return tmp;
    }

    /**
     * The controls are created on the first activation and reused after.
     */
    public void setActive(boolean active) {
        if(active && mSlider == null)
            init();
        this.mActive = active;
        for (Component uiComponent : mUiComponents) {
            uiComponent.setVisible(active);
        }
        // The box overrides the loop above: it shows only when replay is active and the box holds
        // at least one replication.
        mBox.setVisible((active && mBox.getItemCount() > 0));
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * Empties the replication box and the time range for a new file, with the controls hidden
     * until setActive(true).
     */
    public void clear(){
        // Deactivating first makes the box listener return early for any event that removeAllItems
        // raises.
        setActive(false);
        mBox.removeAllItems();
        mSimStartTime = Long.MAX_VALUE;
        mSimEndTime = -1;
    }

    public void addReplication(String id){
        mBox.addItem("Repl: " + id);
        // The box becomes visible once it holds an item, but only while replay is active.
        mBox.setVisible(mActive);
    }
}
