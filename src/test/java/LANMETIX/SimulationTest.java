/*
 * Drives a Simulation built on BankModel through its public calls and checks what each run leaves
 * behind. That covers the order of lifecycle callbacks, service times, messages between managers,
 * agents and assistants, stop and pause points, work queued from other threads, speed changes,
 * lookups, Petri net loading and the exceptions thrown for misuse. Most tests build a fresh
 * Simulation and model, hook lambdas into the model's onArrival field or the simulation's
 * callbacks to record values at simulation time, run with simulate and compare the recorded lists.
 * Asynchronous tests poll with await and read simulation values through invokeSync.
 */
package LANMETIX;

import OSPExceptions.CantResendAScheduledMessageException;
import OSPExceptions.CausalityViolationException;
import OSPExceptions.InvalidAdresseeForCallException;
import OSPExceptions.InvalidAdresseeForExecuteException;
import OSPExceptions.ManagerNotCreatedException;
import OSPExceptions.MessageCodeNotRegisteredException;
import OSPExceptions.NegativeDurationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

class SimulationTest
{
	/**
	 * Checks the condition every 10 ms and returns as soon as it holds, even on the first check;
	 * after 10 seconds without it the calling test fails with "timed out".
	 */
	static void await(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(10);
		}
	}

	/**
	 * Builds a message for sim with the given code and addressee; a null addressee is passed as
	 * is, which the misuse test and the hold calls rely on.
	 */
	static MessageForm message(Simulation sim, int code, SimComponent addressee)
	{
		MessageForm message = new MessageForm(sim);
		message.setCode(code);
		message.setAddressee(addressee);
		return message;
	}

	/**
	 * With four customers a replication serves them at 8, 13, 18 and 23, so each of the three
	 * replications ends at 23.0; two calls at each of 3 × 4 arrivals make the 24 answered calls
	 * checked below.
	 */
	@Test
	void replicationsRunTheModelWithCallbacksAndCalls()
	{
		Simulation sim = new Simulation();
		BankModel bank = new BankModel(sim, 4);
		List<String> events = new ArrayList<>();
		sim.onSimulationWillStart(s -> events.add("simStart"));
		sim.onReplicationWillStart(s -> events.add("rep" + s.currentReplication()));
		sim.onReplicationDidFinish(s -> events.add("served" + bank.served + "@" + s.currentTime()));
		sim.onSimulationDidFinish(s -> events.add("simEnd"));
		// The count must have risen by two before the lambda returns, so each call is answered
		// before it returns to the caller.
		bank.onArrival = () -> {
			int before = bank.callsAnswered;
			bank.boss.myManager().call(message(sim, BankModel.QUERY, bank.desk));
			bank.boss.myManager().call(message(sim, BankModel.QUERY, bank.service));
			assertEquals(before + 2, bank.callsAnswered);
		};

		sim.simulate(3);

		// currentReplication counts from zero: rep0 to rep2 for three replications.
		assertEquals(List.of("simStart", "rep0", "served4@23.0", "rep1", "served4@23.0", "rep2", "served4@23.0", "simEnd"), events);
		assertEquals(List.of(8.0, 13.0, 18.0, 23.0), bank.servedAt);
		assertEquals(2, sim.currentReplication());
		assertEquals(24, bank.callsAnswered);
		assertFalse(sim.isRunning());

		// The expected values for the second run are those of one replication cut at 12: arrivals
		// at 5 and 10, and only the service ending at 8 done before the cut.
		bank.onArrival = () -> {};
		sim.simulate(2, 12);
		assertEquals(List.of(8.0), bank.servedAt);
		assertEquals(2, bank.arrived);
		assertEquals(12.0, sim.currentTime());
		assertEquals(1, sim.currentReplication());
	}

	/**
	 * The assistant's execute runs inside the manager's execute call, so it records the arrival
	 * times 5 and 10 of the two customers.
	 */
	@Test
	void instantAssistantExecutesAtOnce()
	{
		Simulation sim = new Simulation();
		BankModel bank = new BankModel(sim, 2);
		List<Double> executed = new ArrayList<>();
		// Creating the assistant with bank.boss as its parent is enough to list it among the
		// boss's instant assistants.
		InstantAssistant counter = new InstantAssistant(12, sim, bank.boss)
		{
			@Override
			public void execute(MessageForm message)
			{
				executed.add(mySim().currentTime());
			}
		};
		assertTrue(bank.boss.instantAssistants().contains(counter));
		bank.onArrival = () -> bank.boss.myManager().execute(message(sim, 0, counter));

		sim.simulate(1);

		assertEquals(List.of(5.0, 10.0), executed);
	}

	@Test
	void dynamicAgentsGetGoalAndCancelInTheirOwnMailbox()
	{
		Simulation sim = new Simulation();
		BankModel bank = new BankModel(sim, 1);
		// Created with bank.boss as its parent, the agent is listed in the boss's dynamic agent
		// map under its id 100; addDynamicAgent then moves it to desk and out of that map.
		DynamicAgent customer = new DynamicAgent(100, sim, bank.boss);
		List<String> received = new ArrayList<>();
		new CommonManager(101, sim, customer)
		{
			@Override
			public void processMessage(MessageForm message)
			{
				received.add(message.code() + "@" + mySim().currentTime() + " mailbox " + myAgent().myMessageCount());
			}
		};
		assertSame(customer, bank.boss.dynamicAgentMap().get(100));

		bank.desk.addDynamicAgent(customer);
		assertFalse(bank.boss.dynamicAgentMap().containsKey(100));
		assertSame(bank.desk, customer.parent());
		assertTrue(bank.desk.dynamicAgentList().contains(customer));

		// Both messages go to the customer at the first arrival, time 5, one right after the
		// other.
		bank.onArrival = () -> {
			bank.boss.myManager().goalDynamicAgent(message(sim, 0, customer));
			bank.boss.myManager().cancelDynamicAgent(message(sim, 0, customer));
		};
		sim.simulate(1);

		// Both messages were made with code 0, so the codes seen here were set by goalDynamicAgent
		// and cancelDynamicAgent; the customer's mailbox held one message while the first was
		// handled and none while the second was.
		assertEquals(List.of("2147483644@5.0 mailbox 1", "2147483641@5.0 mailbox 0"), received);
		assertEquals(1, bank.served);
	}

	@Test
	void stopsAtSimulationTimesAndTellsDelegates()
	{
		Simulation sim = new Simulation();
		BankModel bank = new BankModel(sim, Integer.MAX_VALUE);
		List<SimState> states = new ArrayList<>();
		List<Double> ends = new ArrayList<>();
		sim.registerDelegate(new ISimDelegate()
		{
			@Override
			public void simStateChanged(Simulation s, SimState state)
			{
				states.add(state);
			}

			@Override
			public void refresh(Simulation s)
			{
			}
		});
		// Replication 0 is cut at 20, and replication 1 ends the whole simulation at 12, so
		// replication 2 never starts and only two end times are recorded.
		sim.onReplicationWillStart(s -> {
			if (s.currentReplication() == 1)
				s.stopSimulation(12);
			else
				s.stopReplication(20);
		});
		sim.onReplicationDidFinish(s -> ends.add(s.currentTime()));

		sim.simulate(3);

		assertEquals(List.of(20.0, 12.0), ends);
		// The delegate is told running once, then replicationRunning and replicationStopped around
		// each replication, with stopped reported before the second replicationStopped.
		assertEquals(List.of(SimState.running, SimState.replicationRunning, SimState.replicationStopped,
				SimState.replicationRunning, SimState.stopped, SimState.replicationStopped), states);
	}

	@Test
	void asyncRunPausesResumesAndStops() throws Exception
	{
		Simulation sim = new Simulation();
		new BankModel(sim, Integer.MAX_VALUE);
		List<Boolean> pauses = new ArrayList<>();
		sim.onPause(s -> pauses.add(true));

		sim.simulateAsync(1);
		await(sim::isReplicationRunning);
		sim.pauseSimulation();
		await(sim::isPaused);
		// Reads the time on the simulation's side through invokeSync; 200 ms later the paused run
		// must still show the same time.
		double pausedAt = sim.invokeSync(sim::currentTime);
		Thread.sleep(200);
		assertEquals(pausedAt, sim.invokeSync(sim::currentTime));

		sim.resumeSimulation();
		await(() -> sim.invokeSync(sim::currentTime) > pausedAt);
		assertFalse(sim.isPaused());
		// With a single replication, stopping it ends the whole run, which the next await waits
		// for.
		sim.stopReplication();
		await(() -> !sim.isRunning());
		assertEquals(List.of(true), pauses);

		// a stop ends a paused run too
		List<Integer> finished = new ArrayList<>();
		sim.onSimulationDidFinish(s -> finished.add(s.currentReplication()));
		// A stop while paused ends this three-replication run in its first replication, so
		// finished receives 0.
		sim.simulateAsync(3);
		await(sim::isReplicationRunning);
		sim.pauseSimulation();
		await(sim::isPaused);
		sim.stopSimulation();
		await(() -> !finished.isEmpty());
		assertEquals(List.of(0), finished);
		// and the next run is not paused
		sim.simulateAsync(1, 50);
		// A run started right after must not inherit the pause: it reaches its end time 50 and
		// reports the second finish.
		await(() -> finished.size() == 2);
		assertEquals(50.0, sim.currentTime());
	}

	@Test
	void operationsFromAnotherThreadRunOnTheSimulationThread() throws Exception
	{
		Simulation sim = new Simulation();
		BankModel bank = new BankModel(sim, Integer.MAX_VALUE);
		List<String> threads = new ArrayList<>();
		// an operation queued by a queued operation runs too
		Runnable queueTwice = () -> sim.invokeAsync(() -> sim.invokeAsync(() -> threads.add(Thread.currentThread().getName())));
		// never shown, so once slowed it holds the simulation thread in syncAnimator until the stop
		sim.createAnimator();
		sim.simulateAsync(1);
		await(sim::isReplicationRunning);

		// Taken before the queued operations; the final check that it grew shows the model kept
		// running meanwhile.
		int arrived = sim.invokeSync(() -> bank.arrived);
		queueTwice.run();
		await(() -> sim.invokeSync(threads::size) == 1);
		// From here every arrival slows the run, and the test waits until the animator is locked
		// before queueing the second pair.
		sim.invokeSync(() -> { bank.onArrival = () -> sim.setSimSpeed(1, 1); });
		await(sim.animator()::isLocked);
		queueTwice.run();
		await(() -> sim.invokeSync(threads::size) == 2);
		sim.stopSimulation();

		assertEquals(List.of("ABASim - simulation thread", "ABASim - simulation thread"), threads);
		assertTrue(bank.arrived > arrived);
	}

	@Test
	void slowdownFromASimulationTimeOn()
	{
		Simulation sim = new Simulation();
		BankModel bank = new BankModel(sim, Integer.MAX_VALUE);
		Map<Double, Boolean> maxSpeedAt = new TreeMap<>();
		// Records, for each arrival time, whether the run was at full speed at that moment.
		bank.onArrival = () -> maxSpeedAt.put(sim.currentTime(), sim.isMaxSpeed());
		// a slowdown of no duration ends at full speed and lets a later one start
		sim.onReplicationWillStart(s -> {
			s.setSimSpeed(10, 0);
			s.setSimSpeed(10, 0.1, 30);
		});

		long start = System.currentTimeMillis();
		sim.simulate(1, 60);

		assertTrue(System.currentTimeMillis() - start >= 250, "slowed down");
		// The slowdown set to begin at 30 leaves the arrival at 25 at full speed and slows the one
		// at 35; the run stays slowed after its end until setMaxSimSpeed.
		assertTrue(maxSpeedAt.get(25.0));
		assertFalse(maxSpeedAt.get(35.0));
		assertFalse(sim.isMaxSpeed());
		sim.setMaxSimSpeed();
		assertTrue(sim.isMaxSpeed());

		// every replication begins at full speed
		sim.onReplicationWillStart(s -> {});
		maxSpeedAt.clear();
		sim.simulate(1, 20);
		assertEquals(Map.of(5.0, true, 10.0, true, 15.0, true, 20.0, true), maxSpeedAt);
	}

	@Test
	void slowdownSetAgainBeforeItsNextEventKeepsOneLoop()
	{
		Simulation sim = new Simulation();
		BankModel bank = new BankModel(sim, Integer.MAX_VALUE);
		Set<Double> refreshedAt = new TreeSet<>();
		sim.onRefreshUI(s -> refreshedAt.add(s.currentTime()));
		sim.onReplicationWillStart(s -> s.setSimSpeed(7, 0.001));
		bank.onArrival = () -> {
			if (sim.currentTime() == 20)
			{
				sim.setMaxSimSpeed();
				// The slowdown is dropped and set again with the same 7-unit step. The expected
				// set holds 26, 47 and 54 from the loop already running; a new loop started at 20
				// would have added 27, 34 and 41.
				sim.setSimSpeed(7, 0.001);
			}
		};

		sim.simulate(1, 60);

		// besides the bank's times (every 5, and 3 later) only the slowdown's, every 7
		refreshedAt.removeIf(t -> t % 5 == 0 || t % 5 == 3);
		assertEquals(Set.of(12.0, 19.0, 26.0, 47.0, 54.0), refreshedAt);
	}

	@Test
	void yellowPagesFindAgentsServicesAndAssistants()
	{
		Simulation sim = new Simulation();
		BankModel bank = new BankModel(sim, 1);

		// Agent id 2 resolves to the desk, and id 3 resolves to no agent.
		assertSame(bank.desk, sim.findAgent(2));
		assertNull(sim.findAgent(3));
		// SERVE is offered by boss and desk, in that order, and findFirstAgent returns the first
		// one listed.
		assertEquals(List.of(bank.boss, bank.desk), new ArrayList<>(sim.yellowPages().findService(BankModel.SERVE).servngAgents()));
		assertSame(bank.boss, sim.yellowPages().findFirstAgent(BankModel.SERVE));
		assertSame(bank.desk, sim.yellowPages().findFirstAgent(BankModel.END_SERVICE));
		assertNull(sim.yellowPages().findService(Integer.MAX_VALUE), "system codes are no services");
		assertSame(bank.service, sim.yellowPages().findAssistant(21));
		assertNull(sim.yellowPages().findAssistant(99));
	}

	@Test
	void petriNetIsLoadedRemovedAndRefused(@TempDir Path dir) throws Exception
	{
		Simulation sim = new Simulation();
		BankModel bank = new BankModel(sim, 2);
		Path net = dir.resolve("net.pnml");
		Files.writeString(net, "<pnml><net id='n'>"
				+ "<place id='queue'><initialMarking><text>2</text></initialMarking></place>"
				+ "<place id='desk'/><transition id='serve'><name><text>serve</text></name></transition>"
				+ "<arc id='a1' source='queue' target='serve'/>"
				+ "<arc id='a2' source='serve' target='desk'><inscription><text>1</text></inscription></arc>"
				+ "</net></pnml>");
		// Maps the net's transition value serve to message code 2; with the net loaded, the
		// two-replication run still ends with served at 2.
		sim.setPetriNetValueToCodeMap(Map.of("serve", 2L));

		bank.boss.loadPetriNet(net.toString());
		assertNotNull(bank.boss.petriNet());
		sim.simulate(2);
		assertEquals(2, bank.served);

		bank.boss.myManager().removePetriNet();
		assertNull(bank.boss.petriNet());

		Path broken = dir.resolve("broken.pnml");
		// The arc points to a node the net lacks, so loading fails and petriNet stays null, as it
		// does for a file that does not exist.
		Files.writeString(broken, "<pnml><net id='n'><place id='p'/><arc id='a' source='p' target='nowhere'/></net></pnml>");
		bank.boss.loadPetriNet(broken.toString());
		assertNull(bank.boss.petriNet());
		bank.boss.loadPetriNet(dir.resolve("missing.pnml").toString());
		assertNull(bank.boss.petriNet());
	}

	@Test
	void misuseIsRefused()
	{
		Simulation sim = new Simulation();
		BankModel bank = new BankModel(sim, Integer.MAX_VALUE);
		Manager boss = bank.boss.myManager();

		// An agent in a new simulation with no manager created for it cannot register its own
		// message code.
		assertThrows(ManagerNotCreatedException.class, () -> new Agent(3, new Simulation(), null).addOwnMessage(7));
		// Code 99 is registered nowhere, so notice refuses it whether or not the message has an
		// addressee.
		assertThrows(MessageCodeNotRegisteredException.class, () -> boss.notice(message(sim, 99, bank.desk)));
		assertThrows(MessageCodeNotRegisteredException.class, () -> boss.notice(message(sim, 99, null)));
		assertThrows(NegativeDurationException.class, () -> bank.service.hold(-1, message(sim, BankModel.END_SERVICE, null)));
		assertThrows(InvalidAdresseeForExecuteException.class, () -> boss.execute(message(sim, 0, bank.service)));
		assertThrows(InvalidAdresseeForCallException.class, () -> boss.call(message(sim, 0, null)));

		// Once held, the message is scheduled, and it can be neither noticed nor held a second
		// time.
		MessageForm held = message(sim, BankModel.END_SERVICE, null);
		bank.service.hold(1, held);
		assertTrue(held.isScheduled());
		assertThrows(CantResendAScheduledMessageException.class, () -> boss.notice(held));
		assertThrows(CantResendAScheduledMessageException.class, () -> bank.service.hold(1, held));

		// At the first arrival the run asks to stop one unit in the past; the exception reaches
		// the caller of simulate.
		bank.onArrival = () -> sim.stopSimulation(sim.currentTime() - 1);
		assertThrows(CausalityViolationException.class, () -> sim.simulate(1));
	}
}
