package LANMETIX;

import ElroTia.InformationABACore;

import TormeTra.Animator;
import TormeTra.IAnimator;

import OSPExceptions.CantCreateSlowdownAgentException;
import OSPExceptions.CausalityViolationException;

import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Simulácia riadi priebeh replikácií, doručovanie správ z kalendára udalostí
 * a synchronizáciu simulačného vlákna s animátorom.
 */
public class Simulation {
    /**
     * Builds an empty, stopped simulation. The boss stays null until a parentless agent registers,
     * and every method that schedules a system message needs that boss.
     */
    public Simulation() {
        InformationABACore.Check();
        _boss = null;

        _flags.clear();

        _delegates = new LinkedList<>();
        _animDelegates = new LinkedList<>();
        _postponedUntilUpdateAnimator = new LinkedList<>();
        _animatorsInProcessOfCreationAndDestruction = new LinkedList<>();
        _shouldBePaused = new AtomicBoolean(false);

        _yellowPages = new YellowPages();
        _simEndTime = null;
        _petriNetValueToCodeMap = null;
        _syncOpQueueSize = new AtomicInteger(0);
        _asyncOpQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Pripraví simuláciu. Metóda je volaná z metódy simulate().
     * Nastaví príznak behu simulácie, upozorní pozorovateľa a pripraví animátor.
     */
    public void prepareSimulation() {
        setRunning(true);

        if (_onSimulationWillStart != null)
            _onSimulationWillStart.accept(this);

        if (_animator != null)
            _animator.prepareSimulation();
    }

    /**
     * Pripraví replikáciu simulácie. Metóda je volaná z metódy simulate().
     * Volá metódu prepareReplication() na animátore a agentovi - bossovi.
     * Ak je nastavený koniec simulácie, naplánuje zastavenie replikácie v tomto čase.
     */
    public void prepareReplication() {
        setPaused(false);
        _currentTime = 0;

        if (_animator != null)
            _animator.prepareReplication();
        _boss.prepareReplication();

        setReplicationRunning(true);
        if (_simEndTime != null)
            stopReplication(_simEndTime);

        if (_onReplicationWillStart != null)
            _onReplicationWillStart.accept(this);
    }

    /**
     * Ukončí replikáciu, upozorní pozorovateľa a animátor o jej konci.
     */
    public void replicationFinished() {
        setReplicationRunning(false);

        if (_onReplicationDidFinish != null)
            _onReplicationDidFinish.accept(this);

        if (_animator != null)
            _animator.replicationFinished();
    }

    /**
     * Ukončí simuláciu, vymaže čas konca simulácie a upozorní pozorovateľa a animátor.
     */
    public void simulationFinished() {
        setRunning(false);
        _simEndTime = null;

        if (_onSimulationDidFinish != null)
            _onSimulationDidFinish.accept(this);

        if (_animator != null)
            _animator.simulationFinished();
    }

    /**
     * Simulácia udalostí jednej replikácie.
     * Tak dlho, kým počet simulovaných správ je vačší ako nula,
     * simulácia nie je zastavená a replikácia je spustená, simuluj správy.
     */
    protected void runReplication() {
        // Each pass handles one calendar event: honour a pause request, drain the mailbox and
        // queued operations under the monitor, run postponed animator work, refresh the UI, then
        // deliver the next message. The loop ends when no messages remain, or when either the
        // running flag or the replication flag is cleared.
        while (0 < _boss.allMessageCount() && isRunning() && isReplicationRunning()) {

            pauseSimIfRequired();

            // Mailbox processing and queued operations share this monitor with invokeSync, so
            // operations from other threads never interleave with message handling.
            synchronized (this) {
                _boss.myManager().processMessagesInMailBox();

                while (!_asyncOpQueue.isEmpty()) _asyncOpQueue.poll().run();

                // invokeSync raises the counter before it tries to enter the monitor. Calling
                // wait() here releases the monitor so those callers can run, and each one calls
                // notify() to make this thread recheck the counter.
                while (0 < _syncOpQueueSize.get()) {
                    try { wait(); } catch (InterruptedException ex) {}
                }
            }

            // Runs outside the monitor, so postponed work can itself call invokeSync without
            // blocking against this thread.
            updateAnimator();

            // The UI is refreshed after every event only when the run is slowed or
            // time-synchronized. At full speed, delegates are told only about state changes.
            if ((_slowdownAgent != null && _slowdownAgent.isActive())
                    || (animator() != null && animator().isSynchronizedTime()))
                refreshUI();

            // The flags are checked again because a stop may have arrived during the refresh or a
            // sync operation, and no further message may be delivered after a stop.
            synchronized (this) {
                if (isRunning() && isReplicationRunning()) {
                    syncAnimator();
                    _boss.myManager().deliverMessageFromCalendar();
                }
            }

            // nesynchronizovaný animátor sa animuje po každej udalosti
            if (_animator != null && !_animator.isSynchronizedTime())
                _animator.animate(_currentTime);
        }
    }

    /**
     * Synchronize simulation with the animator
     */
    protected synchronized void syncAnimator() {
        // With no animator there is nothing to wait for, and events run back to back.
        if (animator() == null)
            return;

        // zistim si cas nasledujucej udalosti v simulacii
        double timeToNextInCalendar = _boss.myManager().myAgent().timeManager().nextDeliveryTime() - currentTime();

        if (animator() != null && animator().isSynchronizedTime()) {
            // sim. nie je max. rychlost - v synch. animacii, synchronizujem s animatorom pri kazdej udalosti
            if (!isMaxSpeed()) {
                // Starts an animation covering that span. The animator stays locked until the span
                // has been played.
                animator().animateFor(currentTime(), timeToNextInCalendar);

                // cakat, pokial trva animovanie
                while (animator() != null && animator().isLocked()) {
                    while (!_asyncOpQueue.isEmpty()) _asyncOpQueue.poll().run();

                    while (0 < _syncOpQueueSize.get()) {
                        try { wait(); } catch (InterruptedException ex) {}
                    }
                }
            }
            // max. rychlost simulacie
            else {
                // At full speed the animator only jumps to the current time, without a waiting
                // phase.
                animator().animate(currentTime());
            }

        }
    }

    /**
     * Called once per event from the simulation thread. Postponed runnables run exactly once and
     * are then dropped.
     */
    protected void updateAnimator() {
        if (!_animatorsInProcessOfCreationAndDestruction.isEmpty())
            _animatorsInProcessOfCreationAndDestruction.clear();
        if (!_postponedUntilUpdateAnimator.isEmpty()) {
            _postponedUntilUpdateAnimator.forEach(Runnable::run);
            _postponedUntilUpdateAnimator.clear();
        }
    }

    /**
     * Spustí replikácie simulácie.
     * @param replicationCount Počet replikácií simulácie.
     * @param simEndTime Čas konca každej replikácie.
     */
    public void simulate(int replicationCount, double simEndTime) {
        // Kept until simulationFinished clears it. Each replication schedules its own stop at this
        // time.
        _simEndTime = simEndTime;
        simulate(replicationCount);
    }

    /**
     * Spustí replikácie simulácie.
     * @param replicationCount Počet replikácií simulácie.
     */
    public void simulate(int replicationCount) {
        // A second call while a run is in progress returns without doing anything.
        if (isRunning())
            return;

        _replicationCount = replicationCount;

        prepareSimulation();

        // A cleared running flag ends the series after the current replication.
        for (_currentReplication = 0; _currentReplication < _replicationCount && isRunning(); ++_currentReplication) {
            prepareReplication();
            runReplication();
            replicationFinished();
        }
        // Leaves the index of the last replication. Example: 3 completed replications end the loop
        // at 3, so the value becomes 2. A count of 0 leaves -1.
        _currentReplication--;

        simulationFinished();
    }

    /**
     * Spustí replikácie simulácie v novom simulačnom vlákne.
     * @param replicationCount Počet replikácií simulácie.
     * @param simEndTime Čas konca každej replikácie.
     */
    public void simulateAsync(int replicationCount, double simEndTime) {
        Thread thread = new Thread(() -> simulate(replicationCount, simEndTime));
        thread.setName("ABASim - simulation thread");
        // As a daemon thread, it does not keep the JVM alive after the other threads end.
        thread.setDaemon(true);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }
    
    /**
     * Spustí replikácie simulácie v novom simulačnom vlákne.
     * @param replicationCount Počet replikácií simulácie.
     */
    public void simulateAsync(int replicationCount) {
        Thread thread = new Thread(() -> simulate(replicationCount));
        thread.setName("ABASim - simulation thread");
        thread.setDaemon(true);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }
    
    private void refreshUI() {
        for(ISimDelegate d: _delegates)
            d.refresh(this);
        
        if (_onRefreshUI != null)
            _onRefreshUI.accept(this);
    }

    // -- simulator thread - simulation and animation synchronization methods --

    /**
     * Perform an operation synchronized with the simulation thread.
     * This method could be called from any thread.
     * This method does appropriate synchronization for you.
     * @param operation A short operation
     *                  (otherwise the simulation can be slowed down).
     */
    public void invokeSync(Runnable operation) {
        // The counter must rise before the monitor is requested. This is what makes the simulation
        // thread's wait loop release the monitor.
        _syncOpQueueSize.addAndGet(1);
        synchronized (this) {
            operation.run();
            _syncOpQueueSize.addAndGet(-1);
            // Wakes the simulation thread so it rechecks the counter.
            notify();
        }
    }


    /**
     * Perform an operation synchronized with the simulation thread.
     * This method could be called from any thread.
     * This method does appropriate synchronization for you.
     * @param operation A short operation
     *                  (otherwise the simulation can be slowed down).
     * @return The result of the operation.
     */
    public <T> T invokeSync(Supplier<T> operation) {
        T result;

        // Same protocol as the Runnable overload. The result is read while the monitor is held.
        _syncOpQueueSize.addAndGet(1);
        synchronized (this) {
            result = operation.get();
            _syncOpQueueSize.addAndGet(-1);
            notify();
        }

        return result;
    }


    /**
     * Zaplanuje operáciu k spusteniu v simulačnom vlákne.
     * @param operation operácia
     */
    public void invokeAsync(Runnable operation) {
        // Runs later on the simulation thread, at the start of the next event or while that thread
        // waits for a locked animator.
        _asyncOpQueue.add(operation);
    }

    // -- simulator thread - end --

    /**
     * Nastavuje interval a dĺžku trvania spomalenia simulácie na základe parametrov.
     * Ak agent spomalenia ešte neexistuje, vytvorí ho.
     * @param interval interval spomalenia
     * @param duration počet sekúnd ako dlho bude trvať spomalenie
     */
    public void setSimSpeed(double interval, double duration) {
        // zmena spomalenia sa vykoná v simulačnom vlákne
        invokeAsync(() -> {
            // The agent is created on the simulation thread. If no boss exists, the exception
            // surfaces there, not in the caller.
            if (_slowdownAgent == null) {
                if (_boss == null)
                    throw new CantCreateSlowdownAgentException(
                            "Can't create a slowdown agent if there is no boss\nSugestion: create an agent before setting the speed of the simulation");
                _slowdownAgent = new SlowdownAgent(Integer.MAX_VALUE, this, _boss);
            }

            _slowdownAgent.setSlowdown(interval, duration);

            // An unsynchronized animator follows the speed change on the simulation thread.
            if (_animator != null && !_animator.isSynchronizedTime())
                _animator.setSimSpeed(interval, duration);
        });

        // A synchronized animator gets the new speed immediately, on the caller's thread.
        if (_animator != null && _animator.isSynchronizedTime())
            _animator.setSimSpeed(interval, duration);
    }

    /**
     * Naplánuje zmenu spomalenia simulácie na zadaný simulačný čas.
     * @param interval interval spomalenia
     * @param duration dĺžka trvania spomalenia
     * @param slowdownStartTime simulačný čas, od ktorého spomalenie platí
     */
    public void setSimSpeed(double interval, double duration, double slowdownStartTime) {
        // Interval and duration are written after the message is in the calendar, so they must be
        // set before that message is delivered.
        SystemMessage msg = sendSystemMessage(2147483633, slowdownStartTime);
        msg.interval = interval;
        msg.duration = duration;
    }

    // -- simulator thread  --

    /**
     * Nastaví maximálnu rýchlosť simulácie a odomkne zamknutý animátor.
     */
    public void setMaxSimSpeed() {
        // Unlocking ends the wait loop in syncAnimator, so a synchronized run stops blocking on
        // animation.
        if (animatorExists() && animator().isLocked()) {
            animator().unlock();
        }

        if (_slowdownAgent != null)
            _slowdownAgent.setMaxSpeed();
    }
    // -- simulator thread - end --

    /**
     * Kontroluje či sa simulácia pohne maximálnou rýchlosťou simulácie alebo nie.
     * @return Ak je pri simulácií nastavená maximálna rychlosť
     * tak návratová hodnota je true, inač false.
     */
    public boolean isMaxSpeed() {
        // True both when no slowdown agent exists and when it is inactive.
        return _slowdownAgent == null || !_slowdownAgent.isActive();
    }

    // -- operations intended to use from an agent - replication state managment and agent search --

    private SlowdownAgent _slowdownAgent;
    /**
     * Nastaví agenta spomalenia.
     * @param slowdownAgent
     */
    void setSlowdownAgent(SlowdownAgent slowdownAgent) {
        _slowdownAgent = slowdownAgent;
    }

    private double _currentTime;
    
    /**
     * Vráti aktuálny simulačný čas.
     * @return
     */
    public double currentTime() {
        return _currentTime;
    }

    /**
     * Nastaví aktuálny simulačný čas.
     * @param time
     */

    void setCurrentTime(double time) {
        // Equal times are allowed. Going back is only allowed while no run is active.
        if (time < _currentTime && isRunning())
            throw new CausalityViolationException("Can't move back in time");

        _currentTime = time;
    }

    private int _currentReplication;

    /**
     * Vráti aktuálne číslo replikácie.
     * @return
     */
    public int currentReplication() {
        return _currentReplication;
    }

    private int _replicationCount;

    /**
     * Vráti počet replikácií.
     * @return
     */
    public int replicationCount() {
        return _replicationCount;
    }

    private Agent _boss;

    /**
     * Vráti Agenta - Bosa.
     * @return
     */
    public Agent boss() {
        return _boss;
    }

    /**
     * Zaregistruje agenta; agent bez rodiča sa stáva bossom.
     * @param agent
     */
    void registerAgent(Agent agent) {
        // The first parentless agent becomes the boss. The assert only runs with assertions
        // enabled; otherwise a later parentless agent replaces the boss.
        if (agent.parent() == null) {
            assert _boss == null;
            _boss = agent;
        }

        _yellowPages.registerAgent(agent);
    }

    // -- agent finding/managment --
    private YellowPages _yellowPages;
    /**
     * Vráti register služieb a agentov.
     * @return
     */
    public YellowPages yellowPages() { return _yellowPages; }

    /**
     * Vyhľadá agenta podľa porovnania id.
     * @param agentId - id agenta podľa ktorého sa vyhľadáva.
     * @return
     */
    public Agent findAgent(int agentId) { return _yellowPages.findAgent(agentId); }
    // -- agent finding/managment - end --

    // -- event observers --

    protected Consumer<Simulation> _onPause = null;
    public void onPause(Consumer<Simulation> onPause) {
        _onPause = onPause;
    }
    protected Consumer<Simulation> _onResume = null;
    public void onResume(Consumer<Simulation> onResume) {
        _onResume = onResume;
    }

    protected Consumer<Simulation> _onRefreshUI = null;
    public void onRefreshUI(Consumer<Simulation> onRefreshUI) {
        _onRefreshUI = onRefreshUI;
    }

    protected Consumer<Simulation> _onReplicationWillStart = null;
    public void onReplicationWillStart(Consumer<Simulation> onReplicationWillStart) {
        _onReplicationWillStart = onReplicationWillStart;
    }

    protected Consumer<Simulation> _onReplicationDidFinish = null;
    public void onReplicationDidFinish(Consumer<Simulation> onReplicationDidFinish) {
        _onReplicationDidFinish = onReplicationDidFinish;
    }

    protected Consumer<Simulation> _onSimulationWillStart = null;
    public void onSimulationWillStart(Consumer<Simulation> onSimulationWillStart) {
        _onSimulationWillStart = onSimulationWillStart;
    }

    protected Consumer<Simulation> _onSimulationDidFinish = null;
    public void onSimulationDidFinish(Consumer<Simulation> onSimulationDidFinish) {
        _onSimulationDidFinish = onSimulationDidFinish;
    }

    // -- delegates --
    protected Double _simEndTime;
    private List<ISimDelegate> _delegates;

    /**
     * Zaregistruje delegáta.
     * @param delegate delegát
     */
    public void registerDelegate(ISimDelegate delegate) { _delegates.add(delegate); }

    /**
     * Zaregistruje kolekciu delegátov.
     * @param delegates kolekcia delegátov
     */
    public void registerDelegates(List<ISimDelegate> delegates) { _delegates.addAll(delegates); }

    /**
     * Zruší registráciu delegáta.
     * @param delegate
     */
    public void removeDelegate(ISimDelegate delegate) { _delegates.remove(delegate); }

    /**
     * Vráti kolekciu delegátov.
     * @return
     */
    protected List<ISimDelegate> delegates() { return _delegates; }

    /**
     * Nastaví delegátov.
     * @param delegates
     */
    public void setDelegates(List<ISimDelegate> delegates) { _delegates = delegates; }
    // -- delegates - end --

    // -- operations to controls simulation --

    /**
     * Zastaví simuláciu.
     */
    public void stopSimulation() {
        // unlocks synchron animator
        if (animator() != null && animator().isSynchronizedTime()) {
            // Releases the simulation thread if it is waiting for a synchronized animation.
            _animator.unlock();
        }

        // A stop also ends a pause request, so the next run does not start paused.
        _shouldBePaused.set(false);
        setRunning(false);
    }
    
    public void stopSimulation(double simTime) {
        // Stops at the given simulation time through the calendar. Requires a registered boss.
        sendSystemMessage(2147483636, simTime);
    }

    /**
     * Zastaví replikáciu nastavením replikačného príznaku, ktorý ukončí replikáciu.
     */
    public void stopReplication() {
        setReplicationRunning(false);
    }
    
    public void stopReplication(double simTime) {
        // Scheduled through the calendar. prepareReplication uses this to end every replication at
        // the stored end time.
        sendSystemMessage(2147483634, simTime);
    }

    /**
     * Pozastaví simuláciu.
     * Ak je animátor zamknutý, pozastaví ho; pri synchronizovanom čase
     * sa simulácia hneď označí ako pozastavená.
     * Simulačné vlákno sa pozastaví pred spracovaním ďalšej udalosti.
     */
    public void pauseSimulation() {
        // When a synchronized animator is locked, the simulation thread is blocked in syncAnimator
        // and will not reach pauseSimIfRequired. The paused flag is therefore set here directly.
        if (_animator != null && _animator.isLocked()) {
            _animator.pause();

            if (_animator.isSynchronizedTime()) {
                setPaused(true);
            }
        }

        // The simulation thread polls this request at the start of each event.
        _shouldBePaused.set(true);
    }
    
    public void pauseSimulation(double time) {
        sendSystemMessage(2147483635, time);
    }

    /**
     * Pokračuje v simulácií.
     * Obnoví animátor; pri synchronizovanom čase a zamknutom animátore
     * sa simulácia hneď označí ako nepozastavená.
     */
    public void resumeSimulation() {
        if (_animator != null) {
            _animator.resume();
            
            // Mirrors pauseSimulation for the same blocked state.
            if (_animator.isSynchronizedTime() && _animator.isLocked()) {
                setPaused(false);
            }
        }

        _shouldBePaused.set(false);
    }

    private static final int _flagCount = 3;
    static final int _isRunningBit = 0;
    static final int _isPausedBit = 1;
    static final int _isReplicationRunningBit = 2;
    private final BitSet _flags = new BitSet(_flagCount);

    /**
     * Kontroluje či simulácia beží alebo nie.
     * @return Ak simulácia beží, návratová hodnota je true, inak false.
     */
    public boolean isRunning() {
        return _flags.get(_isRunningBit);
    }

    protected void setRunning(boolean on) {
        // Delegates are notified only on an actual change.
        if (on == isRunning()) return;

        setFlag(_isRunningBit, on);
    }

    /**
     * Kontroluje či beží replikácia simulácie.
     * @return
     */
    public boolean isReplicationRunning() {
        return _flags.get(_isReplicationRunningBit);
    }

    private void setReplicationRunning(boolean on) {
        if (on == isReplicationRunning()) return;

        setFlag(_isReplicationRunningBit, on);
    }

    /**
     * Kontroluje či je simulácia pozastavená alebo nie.
     * @return Ak je simulácia pozastavená, návratová hodnota je true, inak false.
     */
    public boolean isPaused() {
        return _flags.get(_isPausedBit);
    }

    private void setPaused(boolean on) {
        // The flag changes only on a transition, but onPause or onResume fires on every call.
        // prepareReplication therefore triggers onResume at the start of each replication.
        if (on != isPaused())
            setFlag(_isPausedBit, on);

        if (on) {
            if (_onPause != null)
                _onPause.accept(this);
        }
        else {
            if (_onResume != null)
                _onResume.accept(this);
        }
    }

    /**
     * Every flag change is reported to all delegates, on whichever thread made the change.
     */
    private void setFlag(int flagIndex, boolean on) {
        if (on)
            _flags.set(flagIndex);
        else
            _flags.clear(flagIndex);

        for(ISimDelegate d: _delegates)
            d.simStateChanged(this, SimState.state(flagIndex, on));
    }
    // -- operations to controls simulation - end --

    // -- animation stuff --

    private IAnimator _animator;
    private IAnimator _nullAnimator;
    private List<IAnimDelegate> _animDelegates;
    private List<Runnable> _postponedUntilUpdateAnimator;
    private List<IAnimator> _animatorsInProcessOfCreationAndDestruction;

    /**
     * Overuje či animátor existuje.
     * @return Ak je animator nastavený návratová hodnota je true, inač false.
     */
    public boolean animatorExists() {
        return _animator != null;
    }

    public IAnimator animator() {
        return _animator;
    }

    /**
     * Nastaví animátor.
     * @param animator
     */
    public void setAnimator(IAnimator animator) {
        IAnimator newAnimator = animator;
        IAnimator oldAnimator = _animator;

        // Setting the same animator again fires no callbacks.
        if (oldAnimator == newAnimator)
            return;

        _animator = newAnimator;

        // new animator takes over the current slowdown
        if (_animator != null && _slowdownAgent != null)
            _animator.setSimSpeed(_slowdownAgent.getCurrentInterval(), _slowdownAgent.getCurrentDuration());

        // animator was created
        if (oldAnimator == null && newAnimator != null) {
            if (_onAnimatorWasCreated != null)
                _onAnimatorWasCreated.accept(oldAnimator, newAnimator);
        }
        // animator was removed
        else if (oldAnimator != null && newAnimator == null) {
            if (_onAnimatorWasRemoved != null)
                _onAnimatorWasRemoved.accept(oldAnimator);
        }
        // animator was replaced
        else if (oldAnimator != null && newAnimator != null) {
            // Replacement fires the creation callback with both animators. On first creation the
            // old animator passed is null.
            if (_onAnimatorWasCreated != null)
                _onAnimatorWasCreated.accept(oldAnimator, newAnimator);
        }
    }

    public void createAnimator() {
        setAnimator(new Animator(this));
    }

    public void removeAnimator() {
        setAnimator(null);
    }

    public void registerAnimDelegate(IAnimDelegate delegate) { _animDelegates.add(delegate); }
    public void removeAnimDelegate(IAnimDelegate delegate) { _animDelegates.remove(delegate); }

    private BiConsumer<IAnimator, IAnimator> _onAnimatorWasCreated = null;
    public void onAnimatorWasCreated(BiConsumer<IAnimator, IAnimator> onAnimatorWasCreated) {
        _onAnimatorWasCreated = onAnimatorWasCreated;
    }

    private Consumer<IAnimator> _onAnimatorWasRemoved = null;
    public void onAnimatorWasRemoved(Consumer<IAnimator> onAnimatorWasRemoved) {
        _onAnimatorWasRemoved = onAnimatorWasRemoved;
    }

    // -- animation stuff - end --

    // -- animation-petri-net-support stuff --
    private Map<String, Long> _petriNetValueToCodeMap;

    public Map<String, Long> petriNetValueToCodeMap() { return _petriNetValueToCodeMap; }
    public void setPetriNetValueToCodeMap(Map<String, Long> petriNetValueToCodeMap) { _petriNetValueToCodeMap = petriNetValueToCodeMap; }
    // -- animation-petri-net-support stuff - end --

    // -- pause request --

    private AtomicBoolean _shouldBePaused;

    /**
     * Called only from the simulation thread. It blocks, polling every 100 ms, until resume clears
     * the request or the run is stopped; interrupts are ignored.
     */
    private void pauseSimIfRequired() {
        if (_shouldBePaused.get()) {
            setPaused(true);

            while (_shouldBePaused.get() && isRunning()) {
                try { Thread.sleep(100); } catch (InterruptedException e) {}
            }

            setPaused(false);
        }
    }

    // -- pause request - end --

    // -- async animation stuff --

    private AtomicInteger _syncOpQueueSize;
    private BlockingQueue<Runnable> _asyncOpQueue;

    // -- async animation stuff - end --

    private SystemMessage sendSystemMessage(int code, double deliveryTime) {
        // Requires a registered boss.
        SystemMessage msg = new SystemMessage(this);
        msg.setDeliveryTime(deliveryTime);
        msg.setAddressee(_boss);
        msg.setCode(code);

        // boss must own the message code
        if (!_boss.myManager().ownMessages().contains(code))
            _boss.addOwnMessage(code);

        _boss.timeManager().addMessageToCalendar(msg);

        return msg;
    }
}
