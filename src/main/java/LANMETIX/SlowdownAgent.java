package LANMETIX;

/**
 * Agent, ktorý spomaľuje simuláciu periodickým uspávaním simulačného vlákna.
 */
public class SlowdownAgent extends Agent {

    private SlowdownScheduler _slowdownScheduler;

    /**
     * Registers itself with the simulation. The manager is not kept in a field.
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public SlowdownAgent(int id, Simulation mySim, Agent parent) {
        super(id, mySim, parent);

        new SlowdownManager(2147483646, mySim, this);
        _slowdownScheduler = new SlowdownScheduler(2147483645, mySim, this);

        mySim().setSlowdownAgent(this);
    }

    /**
     * Vyhodnocuje či je spomalenie simulácie aktívne alebo nie.
     * @return Ak je _isActive nastavené na true, inač false.
     */
    public boolean isActive() {
        return _slowdownScheduler._isActive;
    }

    /**
     * Nastavuje interval a dĺžku trvania spomalenia simulácie na základe parametrov
     * a spustí scheduler, ak ešte nebeží.
     * @param interval interval spomalenia
     * @param duration počet sekúnd ako dlho bude trvať spomalenie
     */
    public void setSlowdown(double interval, double duration) {

        // pri existujúcom animátore sa dĺžka uspania obmedzí na 0.1 s
        // a interval sa úmerne zmenší
        if (duration > 0.1 && mySim().animator() != null) {
            // With an animator, one sleep is capped at 0.1 s and the interval shrinks in
            // proportion, keeping the sleep-to-interval ratio. Example: interval 2, duration 0.5
            // become 0.4 and 0.1 (both ratios are 4).
            _slowdownScheduler._duration = 0.1;
            _slowdownScheduler._interval = interval / (duration / 0.1);
        }
        else {
            _slowdownScheduler._interval = interval;
            _slowdownScheduler._duration = duration;
        }

        // start the scheduler unless it's already active; a loop whose next message is still
        // pending goes on instead of a second one
        if (!_slowdownScheduler._isActive) {
            _slowdownScheduler._isActive = true;
            if (!_slowdownScheduler._isLooping)
                startScheduler();
        }
    }

    /**
     * Nastavuje maximalnu rychlost simulacie
     */
    public void setMaxSpeed() {
        // The scheduler stops rescheduling when its next message arrives. A later setSlowdown
        // keeps that loop going, or starts it again once it has ended.
        _slowdownScheduler._isActive = false;
    }

    /**
     * Získanie aktuálnej dĺžky trvania spomalenia.
     * @return _duration
     */
    public double getCurrentDuration() {
        return _slowdownScheduler._duration;
    }

    /**
     * Získanie alkuálneho intervalu spomalenia.
     * @return _interval
     */
    public double getCurrentInterval() {
        return _slowdownScheduler._interval;
    }

    /**
     * Spustenie schedulera.
     */
    private void startScheduler() {
        _slowdownScheduler._isLooping = true;
        MessageForm msg = new SystemMessage(mySim());
        msg.setAddressee(_slowdownScheduler);
        myManager().startContinualAssistant(msg);
    }

    private class SlowdownScheduler extends  Scheduler{

        double _interval;
        double _duration;
        boolean _isActive;
        // true from the start of the loop until a message of it ends it
        boolean _isLooping;

        public SlowdownScheduler(int id, Simulation mySim, Agent agent) {
            super(id, mySim, agent);
        }

        @Override
        public void prepareReplication() {
            super.prepareReplication();
            // Every replication begins at full speed, with no loop in the cleared calendar.
            _isActive = _isLooping = false;
        }

        /**
         * Spracovanie správy.
         * @param message správa
         */
        @Override
        public void processMessage(MessageForm message) {
            // If the scheduler is inactive or the duration is not positive, it does not hold
            // again, and the loop ends at full speed. Example: duration 0.25 sleeps 250 ms, then
            // waits the interval in simulated time.
            if (_isActive && 0 < _duration) {
                try {
                    // with a synchronized animator the thread is not put to sleep
                    if (!mySim().animatorExists() || !mySim().animator().isSynchronizedTime())
                        Thread.sleep((long)(_duration * 1000));
                } catch (InterruptedException e) {}

                hold(_interval, message);
            }
            else
                _isActive = _isLooping = false;
        }
    }

    /**
     * Manažér agenta spomalenia; na správu spomalenia spustí scheduler.
     */
    private class SlowdownManager extends Manager {

        public SlowdownManager(int id, Simulation mySim, Agent myAgent) {
            super(id, mySim, myAgent);
        }

        @Override
        public void processMessage(MessageForm message) {
            switch(message.code()) {
                // Only this one code starts the scheduler. Any other code is ignored.
                case Integer.MAX_VALUE:
                    message.setAddressee(_slowdownScheduler);
                    startContinualAssistant(message);
            }
        }
    }
}
