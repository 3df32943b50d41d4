/*
 * Runs a simulation's replications in one of two ways: on this object alone when getThreadCount()
 * is 1, or on several copies built by createCopy(), where each copy loops over replications on its
 * own pool thread. The original and all copies share static state: a wrapper holding the pool, a
 * latch, the replication counter and an optional ResultsSynchronizer, guarded by
 * simulationWrapperlock. simulate starts a daemon thread that prepares this object, creates the
 * copies and starts them. That thread then blocks on the latch until each copy has counted down,
 * and finally calls simulationFinished. Each copy bumps the shared counter after every replication
 * and stops itself near the end, so unless stopped, the copies together run replicationCount
 * replications.
 */
package LANMETIX.concurrent;

import LANMETIX.Simulation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public abstract class ConcurrentSimulation extends Simulation {

    /**
     * Guards the wrapper's counter and synchronizer and each copy's running flag; being public, it
     * can also be held by code outside this class.
     */
    public static final Object simulationWrapperlock = new Object();
    /**
     * Static, so the original and every copy see the same wrapper; it is replaced only when none
     * exists or the last run has marked it unprepared.
     */
    private static ConcurrentSimulationWrapper simulationWrapper;
    /**
     * Recomputed from getThreadCount() on every simulate call, and it decides for all instances
     * whether the overrides defer straight to Simulation.
     */
    private static boolean singleThreadApplication;

    protected abstract int getThreadCount();

    protected abstract Supplier<ResultsSynchronizer> getResultSynchronizerSupplier();

    protected abstract ConcurrentSimulation createCopy();

    /**
     * With one thread the list holds only this object; otherwise it is the wrapper's list of
     * copies, which stays empty until the simulation thread has created them.
     */
    public List<ConcurrentSimulation> simulationList() {
        if (singleThreadApplication)
            return Collections.singletonList(this);
        else
            return simulationWrapper.simulationList;
    }


    @Override
    public void simulate(int replicationCount, double simEndTime) {
        // The end time is stored on the wrapper before delegating. The second
        // tryInitializeSimulationWrapper call inside simulate(int) keeps this same wrapper,
        // because preparedForNewSimulation is already true.
        tryInitializeSimulationWrapper(replicationCount);
        if (singleThreadApplication) {
            super.simulate(replicationCount, simEndTime);
        } else {
            simulationWrapper.simEndTime = simEndTime;
            simulate(replicationCount);
        }
    }

    @Override
    public void simulate(int replicationCount) {
        tryInitializeSimulationWrapper(replicationCount);

        // All work, including the blocking wait for the copies, runs on this daemon thread, so the
        // caller returns at once and the thread does not keep the JVM alive.
        Thread thread = new Thread(() -> {
            if (singleThreadApplication) {
                super.simulate(replicationCount);
            } else {
                if (replicationCount < 1)
                    throw new IllegalArgumentException("Počet replikácií by mal byť rovný aspon 1");

                simulationWrapper.replicationCount = replicationCount;
                // This prepares the original object only; the copies are built afterward and take
                // their callbacks and delegates from it.
                prepareSimulation();
                createSimulationThreadInstances();
                simulationWrapper.startSimulation();
                awaitSimulationFinish();
                simulationFinished();
            }
        });
        thread.setName("ABASim - simulation");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void tryInitializeSimulationWrapper(int replicationCount) {
        if (getThreadCount() < 1)
            throw new IllegalArgumentException("Počet vlákien nesmie byť menší ako 1");
        singleThreadApplication = getThreadCount() == 1;

        // A fresh wrapper is needed per run because its latch cannot be reset and its pool is shut
        // down after starting. The thread count is capped by the replication count: 4 threads with
        // 2 replications give 2 copies, and a count of 0 still gives 1.
        if (!singleThreadApplication && (simulationWrapper == null || !simulationWrapper.preparedForNewSimulation)) {
            simulationWrapper = new ConcurrentSimulationWrapper(getResultSynchronizerSupplier(),
                    Math.min(getThreadCount(), Math.max(1, replicationCount)));
            simulationWrapper.preparedForNewSimulation = true;
        }
    }


    // SIMULATION THREADS /////////////

    private void createSimulationThreadInstances() {
        // Each copy forwards refresh and replication start/finish events to this object's
        // handlers, shares its delegates and runs at maximum speed.
        for (int i = 0; i < simulationWrapper.threadCount; i++) {
            ConcurrentSimulation simulation = createCopy();
            addCallBacks(simulation);
            registerDelegates(simulation);

            simulation.setMaxSimSpeed();
            simulationWrapper.simulationList.add(simulation);
        }
    }

    private void addCallBacks(Simulation simulation) {
        simulation.onRefreshUI(_onRefreshUI);
        simulation.onReplicationWillStart(_onReplicationWillStart);
        simulation.onReplicationDidFinish(_onReplicationDidFinish);
    }

    private void registerDelegates(Simulation simulation) {
        simulation.registerDelegates(super.delegates());
    }

    private void simulateWhileRunning(double simEndTime) {
        // The end time is set on the copy itself; simulationThreadFinished clears it under the
        // lock.
        this._simEndTime = simEndTime;
        simulateWhileRunning();
    }

    /**
     * this method is run from simulation threads
     */
    private void simulateWhileRunning() {
        // A copy that is already running is not started a second time.
        if (super.isRunning())
            return;

        // Sets the copy's running flag under the lock so the loop can start; stop() or the counter
        // check in replicationFinished clears it.
        prepareSimulationThread();

        // A copy whose replication throws still reports and counts down, so the run ends.
        try {
            while (super.isRunning()) {
                prepareReplication();
                runReplication();
                replicationFinished();
            }
        } finally {
            simulationThreadFinished();
        }
    }


    // SIMULATION COMMANDS ////////////

    private void awaitSimulationFinish() {
        simulationWrapper.tryAwaitFinish();
    }

    @Override
    public void stopSimulation() {
        // With several threads, the stop goes to every copy through the wrapper, not only to this
        // object.
        if (singleThreadApplication)
            super.stopSimulation();
        else
            simulationWrapper.stopSimulation();
    }

    /**
     * Lets the wrapper stop a copy through Simulation's own stopSimulation, bypassing the override
     * that would send the call back to the wrapper.
     */
    private void stop() {
        super.stopSimulation();
    }


    // SHARED STATE ///////////////////

    @Override
    public int currentReplication() {
        if (singleThreadApplication)
            return super.currentReplication();

        int currentReplication;
        // Read under the lock because pool threads increment the counter while holding it.
        synchronized (simulationWrapperlock) {
            currentReplication = simulationWrapper.currentReplication;
        }
        return currentReplication;
    }


    // SIMULATION THREADS /////////////

    protected void prepareSimulationThread() {
        // With one thread this is the full Simulation preparation; a copy only sets its running
        // flag, because prepareSimulation already ran on the original.
        if (singleThreadApplication)
            super.prepareSimulation();
        else {
            synchronized (simulationWrapperlock) {
                super.setRunning(true);
            }
        }
    }

    @Override
    public void replicationFinished() {
        if (singleThreadApplication)
            super.replicationFinished();
        else {
            synchronized (simulationWrapperlock) {
                // Results are merged into the shared synchronizer after every replication, one
                // copy at a time under the lock.
                if (simulationWrapper.resultsSynchronizer != null)
                    simulationWrapper.resultsSynchronizer.synchronizeAfterReplication(this);

                simulationWrapper.currentReplication++;
                // Each copy runs one replication at a time. Stopping a copy once the counter
                // passes replicationCount - threadCount lets the copies still mid-replication
                // finish exactly the rest. Example: 10 replications on 4 threads stop copies at
                // counts 7, 8, 9 and 10; each counts the latch down once it has reported in
                // simulationThreadFinished. There are never more copies than replications: 2 on 4
                // threads run on 2 copies.
                if (simulationWrapper.currentReplication > simulationWrapper.replicationCount - simulationWrapper.threadCount)
                    super.stopSimulation();
                super.replicationFinished();
            }
        }
    }

    protected void simulationThreadFinished() {
        if (singleThreadApplication)
            super.simulationFinished();
        else {
            synchronized (simulationWrapperlock) {
                super.setRunning(false);
                _simEndTime = null;

                // Each copy reports to the synchronizer once, after its last replication, before
                // the waiting thread may go on to the results.
                if (simulationWrapper.resultsSynchronizer != null)
                    simulationWrapper.resultsSynchronizer.synchronizeAfterSimulation(this);
                // If stopSimulation already brought the latch to zero, this count-down has no
                // effect, because CountDownLatch ignores count-downs at zero.
                simulationWrapper.simulationsCountdown.countDown();
            }
        }
    }


    // SIMULATION MAIN THREAD /////////////

    @Override
    public void simulationFinished() {
        super.simulationFinished();

        // Marking the wrapper unprepared makes the next simulate call build a new wrapper with a
        // fresh latch, pool and counter; the null check covers single-thread runs, which never
        // create one.
        if (simulationWrapper != null)
            simulationWrapper.preparedForNewSimulation = false;
    }

    public ResultsSynchronizer getResults() {
        // Throws for single-thread runs and when no synchronizer was supplied, and returns null
        // while this object still reports running.
        if (singleThreadApplication || simulationWrapper.resultsSynchronizer == null)
            throw new UnsupportedOperationException("Implementácia triedy ResultsSynchronizer nebola špecifikovaná, prípadne nebola potrebná");

        if (super.isRunning())
            return null;
        return simulationWrapper.resultsSynchronizer;
    }


    // HELPER CLASS ///////////////////////

    private static class ConcurrentSimulationWrapper {

        final ResultsSynchronizer resultsSynchronizer;
        final ExecutorService simulationsThreadPool;
        final CountDownLatch simulationsCountdown;
        final List<ConcurrentSimulation> simulationList;

        final int threadCount;
        int replicationCount;
        int currentReplication;
        Double simEndTime;

        boolean preparedForNewSimulation;

        public ConcurrentSimulationWrapper(Supplier<ResultsSynchronizer> supplier, int threadCount) {
            // A null supplier leaves the synchronizer null, and the copies then skip all merging.
            this.resultsSynchronizer = supplier == null ? null : supplier.get();

            this.threadCount = threadCount;
            // Pool size and latch count both equal threadCount: one thread and one count-down per
            // copy.
            this.simulationsThreadPool = Executors.newFixedThreadPool(threadCount);
            this.simulationsCountdown = new CountDownLatch(threadCount);
            this.currentReplication = 0;

            simulationList = new ArrayList<>(threadCount);
        }

        public void startSimulation() {
            simulationList.forEach(simulation -> {
                Runnable simulationRunner = simulation::simulateWhileRunning;
                // simEndTime is read when the copies start; when it is set, each copy runs with
                // that end time.
                if (simEndTime != null)
                    simulationRunner = () -> simulation.simulateWhileRunning(simEndTime);

                // execute, not submit: an exception of a copy reaches its thread's handler
                simulationsThreadPool.execute(simulationRunner);
            });
            // Already queued copies still run to completion after shutdown, but the pool accepts
            // no further tasks.
            simulationsThreadPool.shutdown();
        }

        public void stopSimulation() {
            for (ConcurrentSimulation simulation : simulationList) {
                simulation.stop();
                // Counts the latch down once per copy, so the waiting thread is released without
                // waiting for each copy's own final count-down.
                simulationsCountdown.countDown();
            }
        }

        public void tryAwaitFinish() {
            try {
                simulationsCountdown.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns, so the simulation thread goes on to
                // simulationFinished without waiting for the copies.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
    }
}
