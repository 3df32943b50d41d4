/*
 * Declares the animator contract: a Swing canvas, time-driven animation, lifecycle hooks for
 * simulations and replications, registration and removal of AnimItem objects, timed commands,
 * pause and resume, recording to a file, and view centring.
 */
package TormeTra;

import LANMETIX.Simulation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BiConsumer;

import javax.swing.JComponent;

public interface IAnimator {

    JComponent canvas();

    void animate(double time);

    void setSimSpeed(double timeFrom, double timeTo);

    void setVisible(boolean visible);

    void prepareReplication();

    void prepareSimulation();

    void replicationFinished();

    void simulationFinished();

    void register(AnimItem animItem);

    void remove(AnimItem animItem);

    /**
     * This overload registers an item under an explicit integer id rather than with the item
     * alone.
     */
    public void register(int aIdOfAnimItem, AnimItem anim);

    public AnimItem getAnim(int index);

    void clearAll();

    void setBackgroundImage(BufferedImage bi);
    
    void addCommand(Command commmand);
    
    /**
     * The action is given a Double time and the Animator, so callers can act at a time without
     * writing a Command subclass.
     */
    void addCommand(double time, BiConsumer<Double, Animator> action);
    
    void addCommand(double time, Command command);

    boolean isLocked();

    void setSynchronizedTime(boolean synchronizedTime);

    boolean isSynchronizedTime();

    void animateFor(double time, double duration);
    
    public void pause();
    
    void resume();

    void reset();  
    
    /**
     * Recording starts with a target file and is ended by stopRecording.
     */
    void record(File file);
    
    void stopRecording();
    
    void setViewPositionCenter(double x, double y); 

    void setViewPositionCenter(double x, double y, double scale);

    Simulation getSimulation();

    void unlock();
}
