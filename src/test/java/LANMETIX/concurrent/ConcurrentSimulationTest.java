/*
 * Checks ConcurrentSimulation, which runs a run's replications on several copies of a model made
 * by createCopy, as many as getThreadCount gives. Generator is a one-agent model whose continual
 * assistant holds for 2 time units until time 10. Results gathers each replication's end time and
 * each copy that finished. Each test starts a run with simulate, polls until onSimulationDidFinish
 * has reported, then compares the gathered end times, counts and copies.
 */
package LANMETIX.concurrent;

import LANMETIX.Agent;
import LANMETIX.ContinualAssistant;
import LANMETIX.Manager;
import LANMETIX.MessageForm;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.*;

class ConcurrentSimulationTest
{
	/** Each replication: a generator that holds five times for 2 time units. */
	static class Generator extends ConcurrentSimulation
	{
		/**
		 * Each copy builds its own agent, manager and assistant; prepareReplication starts the
		 * assistant at the start of every replication.
		 */
		Generator()
		{
			Agent boss = new Agent(1, this, null);
			new Manager(2, this, boss)
			{
				@Override
				public void prepareReplication()
				{
					MessageForm start = new MessageForm(mySim());
					start.setAddressee(boss.continualAssistants().get(0));
					startContinualAssistant(start);
				}

				@Override
				public void processMessage(MessageForm message)
				{
				}
			};
			new ContinualAssistant(3, this, boss)
			{
				@Override
				public void processMessage(MessageForm message)
				{
					// Holds at 0, 2, 4, 6 and 8; at 10 the message is dropped, so a replication
					// with no end time stops there.
					if (mySim().currentTime() < 10)
						hold(2, message);
				}
			};
		}

		@Override
		protected int getThreadCount()
		{
			return 2;
		}

		@Override
		protected Supplier<ResultsSynchronizer> getResultSynchronizerSupplier()
		{
			return Results::new;
		}

		@Override
		protected ConcurrentSimulation createCopy()
		{
			return new Generator();
		}
	}

	static class Results implements ResultsSynchronizer
	{
		/**
		 * One entry per finished replication, added in the order they finish.
		 */
		final List<Double> replicationEnds = new ArrayList<>();
		/**
		 * One entry per copy, added after it has run its last replication.
		 */
		final List<ConcurrentSimulation> finishedCopies = new ArrayList<>();

		@Override
		public void synchronizeAfterReplication(ConcurrentSimulation simulation)
		{
			replicationEnds.add(simulation.currentTime());
		}

		@Override
		public void synchronizeAfterSimulation(ConcurrentSimulation simulation)
		{
			finishedCopies.add(simulation);
		}
	}

	@Test
	void replicationsAreSharedByTheThreadsAndTheirResultsSynchronized() throws Exception
	{
		Generator sim = new Generator();
		List<Integer> finished = new ArrayList<>();
		// each copy reports once after its last replication, before the run finishes, however slow
		// its last replication's callback is
		sim.onReplicationDidFinish(s -> {
			try { Thread.sleep(20); } catch (InterruptedException e) {}
		});
		sim.onSimulationDidFinish(s -> finished.addAll(List.of(((Results) sim.getResults()).finishedCopies.size(), s.currentReplication())));

		sim.simulate(7);
		long end = System.currentTimeMillis() + 10000;
		while (finished.isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(10);

		Results results = (Results) sim.getResults();
		// Both copies reported before the finish callback ran, and the run reports 7, the count
		// asked for.
		assertEquals(List.of(2, 7), finished);
		assertEquals(List.of(10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0), results.replicationEnds);
		// Two copies, matching the count returned by getThreadCount.
		assertEquals(2, sim.simulationList().size());
		assertTrue(results.finishedCopies.containsAll(sim.simulationList()));
	}

	@Test
	void aReplicationThatThrowsEndsItsCopyAndTheRunStillFinishes() throws Exception
	{
		Generator sim = new Generator();
		AtomicBoolean thrown = new AtomicBoolean();
		// the first replication to start throws; the other copy runs on until the count is reached
		sim.onReplicationWillStart(s -> {
			if (!thrown.getAndSet(true))
				throw new IllegalStateException("a fault in the model");
		});
		List<Integer> finished = new ArrayList<>();
		sim.onSimulationDidFinish(s -> finished.add(s.currentReplication()));

		sim.simulate(4);
		long end = System.currentTimeMillis() + 10000;
		while (finished.isEmpty())
		{
			assertTrue(System.currentTimeMillis() < end, "the run never finished");
			Thread.sleep(10);
		}
		// The value the run is expected to report when one of its four replications threw.
		assertEquals(List.of(3), finished);
	}

	@Test
	void everyRunEndsWithTheCountAskedForAndItsEndTime() throws Exception
	{
		// one replication a copy: the first copies end while the pool still starts the last ones
		for (int run = 0; run < 10; run++)
			assertEquals(Collections.nCopies(16, 7.0), replicationEnds(16, 16));
		// fewer replications than threads
		assertEquals(List.of(7.0, 7.0), replicationEnds(3, 2));
	}

	/** Runs replications of the generator, each until time 7, on threads copies. */
	static List<Double> replicationEnds(int threads, int replications) throws Exception
	{
		Generator sim = new Generator()
		{
			@Override
			protected int getThreadCount()
			{
				return threads;
			}
		};
		List<Integer> finished = new ArrayList<>();
		sim.onSimulationDidFinish(s -> finished.add(s.currentReplication()));
		// Holds at 0, 2, 4 and 6 would be followed by one at 8, past the end 7, so every
		// replication ends at 7.0.
		sim.simulate(replications, 7);
		long end = System.currentTimeMillis() + 10000;
		while (finished.isEmpty())
		{
			assertTrue(System.currentTimeMillis() < end, "the run never finished");
			Thread.sleep(10);
		}
		return ((Results) sim.getResults()).replicationEnds;
	}
}
