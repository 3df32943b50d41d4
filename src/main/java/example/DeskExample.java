package example;

import LANMETIX.Agent;
import LANMETIX.ContinualAssistant;
import LANMETIX.Manager;
import LANMETIX.MessageForm;
import LANMETIX.Scheduler;
import LANMETIX.Simulation;

import TormeTra.AnimItem;
import TormeTra.AnimQueue;
import TormeTra.AnimShape;
import TormeTra.AnimShapeItem;
import TormeTra.Animator;
import TormeTra.Settings;

import DorraTro.GISAnimShapeItem;
import DorraTro.GISAnimator;
import DorraTro.tools.Coordinates;

import java.awt.Color;
import java.io.File;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Example program: customers arrive at one desk and wait in a queue for service.
 * The boss agent's manager keeps the queue; a scheduler brings the arrivals and a process serves.
 * <pre>
 * java -cp target/classes example.DeskExample              5 replications, results printed
 * java -cp target/classes example.DeskExample --animator [seconds]   two hours in a window (60 s)
 * java -cp target/classes example.DeskExample --map [seconds]        the same over map tiles
 * </pre>
 * The map reads its layer from example/vrstvy.txt, which points at stubs/TileServer.java on port 8089.
 */
public class DeskExample extends Simulation {
	// message codes of the model
	static final int INIT = 1, ARRIVAL = 2, SERVICE_END = 3;
	/** code that ContinualAssistant.assistantFinished gives its message */
	static final int FINISHED = 2147483646;
	static final double MEAN_ARRIVAL = 5, MEAN_SERVICE = 4, REPLICATION_LENGTH = 8 * 60, WINDOW_LENGTH = 2 * 60; // minutes

	final Random random = new Random(1);
	final Agent boss = new Agent(1, this, null);
	final DeskManager manager = new DeskManager(this, boss);
	final ContinualAssistant arrivals = new Arrivals(this, boss);
	final ContinualAssistant service = new Service(this, boss);
	View view; // null without a window
	double speed; // simulated minutes per second on screen
	double waitSum;

	public static void main(String[] args) {
		String mode = args.length > 0 ? args[0] : "";
		if (!mode.equals("--animator") && !mode.equals("--map")) {
			DeskExample sim = new DeskExample();
			sim.simulate(5, REPLICATION_LENGTH);
			System.out.printf("%d replications: mean wait %.2f min%n", sim.replicationCount(), sim.waitSum / sim.replicationCount());
			return;
		}
		double seconds = args.length > 1 ? Double.parseDouble(args[1]) : 60;
		DeskExample sim = new DeskExample();
		SwingUtilities.invokeLater(() -> {
			sim.view = mode.equals("--map") ? new MapView(sim) : new QueueView(sim);
			JFrame frame = new JFrame("Desk example");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(sim.view.animator.canvas());
			frame.setSize(900, 600);
			frame.setVisible(true);
			if (sim.view instanceof MapView)
				((GISAnimator) sim.view.animator).centerMapToCoords(MapView.LAT, MapView.LON, 18);
			sim.onSimulationDidFinish(s -> System.exit(0));
			sim.speed = WINDOW_LENGTH / seconds;
			sim.simulateAsync(1, WINDOW_LENGTH);
		});
	}

	DeskExample() {
		boss.addOwnMessage(INIT);
		boss.addOwnMessage(ARRIVAL);
		boss.addOwnMessage(SERVICE_END);
	}

	double exponential(double mean) {
		return -mean * Math.log(1 - random.nextDouble());
	}

	@Override
	public void prepareReplication() {
		super.prepareReplication();
		manager.reset();
		if (view != null)
			setSimSpeed(speed, 1);
		MessageForm init = new MessageForm(this);
		init.setCode(INIT);
		init.setAddressee(boss);
		manager.notice(init);
	}

	@Override
	public void replicationFinished() {
		double wait = manager.started == 0 ? 0 : manager.waits / manager.started;
		waitSum += wait;
		System.out.printf("replication %d: %d customers served, mean wait %.2f min, longest queue %d%n",
				currentReplication() + 1, manager.served, wait, manager.longestQueue);
		super.replicationFinished();
	}

	/** A customer travels through the model as the message about it. */
	static class Customer extends MessageForm {
		final double arrival;
		AnimItem item;

		Customer(Simulation sim) {
			super(sim);
			arrival = sim.currentTime();
		}
	}

	/** The boss's manager: it keeps the queue in front of the desk. */
	static class DeskManager extends Manager {
		final LinkedList<Customer> queue = new LinkedList<>();
		boolean busy;
		int served, started, longestQueue;
		double waits;

		DeskManager(Simulation sim, Agent agent) {
			super(2, sim, agent);
		}

		void reset() {
			queue.clear();
			busy = false;
			served = started = longestQueue = 0;
			waits = 0;
		}

		DeskExample sim() {
			return (DeskExample) mySim();
		}

		@Override
		public void processMessage(MessageForm message) {
			switch (message.code()) {
				case INIT:
					message.setAddressee(sim().arrivals);
					startContinualAssistant(message);
					break;
				case ARRIVAL:
					if (sim().view != null)
						sim().view.arrived((Customer) message, busy);
					if (busy) {
						queue.add((Customer) message);
						longestQueue = Math.max(longestQueue, queue.size());
					} else
						startService((Customer) message, false);
					break;
				case FINISHED:
					served++;
					if (sim().view != null)
						sim().view.left((Customer) message);
					busy = false;
					if (!queue.isEmpty())
						startService(queue.poll(), true);
					break;
			}
		}

		void startService(Customer customer, boolean fromQueue) {
			busy = true;
			started++;
			waits += mySim().currentTime() - customer.arrival;
			if (sim().view != null)
				sim().view.toDesk(customer, fromQueue);
			customer.setAddressee(sim().service);
			startContinualAssistant(customer);
		}
	}

	/** Brings a new customer after each exponential interarrival time. */
	static class Arrivals extends Scheduler {
		Arrivals(Simulation sim, Agent agent) {
			super(3, sim, agent);
		}

		@Override
		public void processMessage(MessageForm message) {
			DeskExample sim = (DeskExample) mySim();
			// the start message only begins the arrivals; every later one brings a customer
			if (message.code() == ARRIVAL) {
				Customer customer = new Customer(sim);
				customer.setCode(ARRIVAL);
				notice(customer);
			}
			message.setCode(ARRIVAL);
			hold(sim.exponential(MEAN_ARRIVAL), message);
		}
	}

	/** Serves one customer for an exponential time. */
	static class Service extends ContinualAssistant {
		Service(Simulation sim, Agent agent) {
			super(4, sim, agent);
		}

		@Override
		public void processMessage(MessageForm message) {
			if (message.code() == SERVICE_END) {
				assistantFinished(message);
			} else {
				message.setCode(SERVICE_END);
				hold(((DeskExample) mySim()).exponential(MEAN_SERVICE), message);
			}
		}
	}

	/** What a window shows: customers come from the door, wait in a queue, go to the desk and out. */
	abstract static class View {
		final Simulation sim;
		Animator animator;

		View(Simulation sim) {
			this.sim = sim;
		}

		/** a new item for a customer, standing at the door */
		abstract AnimItem newItem();

		/** the item joins the end of the queue, or leaves its front */
		abstract void queue(AnimItem item, boolean join);

		/** moves the item to spot 0 (the desk) or 1 (the way out) */
		abstract void move(AnimItem item, double start, double duration, int spot);

		void arrived(Customer customer, boolean waits) {
			customer.item = newItem();
			animator.register(customer.item);
			if (waits)
				queue(customer.item, true);
		}

		void toDesk(Customer customer, boolean fromQueue) {
			if (fromQueue)
				queue(customer.item, false);
			go(customer.item, fromQueue ? 0.5 : 2, 0);
		}

		void left(Customer customer) {
			customer.item.remove(go(customer.item, 1, 1));
		}

		/** moves the item once its earlier moves are over; returns the end time */
		double go(AnimItem item, double duration, int spot) {
			double start = Math.max(sim.currentTime(), item.getEndTimeOfAllAnims());
			move(item, start, duration, spot);
			return start + duration;
		}
	}

	/** Plain animator: customers pass an AnimQueue to the desk. */
	static class QueueView extends View {
		final double[][] spots = { { 620, 250 }, { 620, 520 } };
		final AnimQueue queue;

		QueueView(Simulation sim) {
			super(sim);
			animator = new Animator(sim);
			sim.setAnimator(animator);
			AnimShapeItem desk = new AnimShapeItem(AnimShape.RECTANGLE, Color.darkGray, 40);
			desk.setPosition(660, 250);
			desk.setLabel("desk");
			animator.register(desk);
			queue = new AnimQueue(animator, 580, 250, 100, 250, 4);
		}

		@Override
		AnimItem newItem() {
			AnimItem item = new AnimShapeItem(AnimShape.CIRCLE, Color.blue, 16);
			item.setPosition(40, 250);
			return item;
		}

		@Override
		void queue(AnimItem item, boolean join) {
			if (join)
				queue.insert(item);
			else
				queue.removeNow(sim.currentTime() + 0.5);
		}

		@Override
		void move(AnimItem item, double start, double duration, int spot) {
			item.moveTo(start, duration, spots[spot][0], spots[spot][1]);
		}
	}

	/** Map animator over the layer in example/vrstvy.txt: items are placed by latitude and longitude. */
	static class MapView extends View {
		static final double LAT = 48.1486, LON = 17.1077, STEP = 0.0001;
		final Coordinates[] spots = { new Coordinates(LAT, LON), new Coordinates(LAT - 6 * STEP, LON) };
		final LinkedList<AnimItem> waiting = new LinkedList<>();

		MapView(Simulation sim) {
			super(sim);
			// the GISAnimator's constructor reads the layer files
			Settings.getInstance().setFilesLocation(new File("example"));
			Settings.getInstance().setCacheDisk(false);
			animator = new GISAnimator(sim);
			sim.setAnimator(animator);
			GISAnimShapeItem desk = new GISAnimShapeItem(AnimShape.RECTANGLE, Color.darkGray, 30);
			desk.setStaticSize(true);
			desk.setPosition(new Coordinates(LAT, LON + STEP));
			desk.setLabel("desk");
			animator.register(desk);
		}

		@Override
		AnimItem newItem() {
			GISAnimShapeItem item = new GISAnimShapeItem(AnimShape.CIRCLE, Color.blue, 14);
			item.setStaticSize(true);
			item.setPosition(new Coordinates(LAT, LON - 16 * STEP));
			return item;
		}

		@Override
		void queue(AnimItem item, boolean join) {
			if (join) {
				waiting.add(item);
				go(item, 2, waiting.size() + 1);
			} else {
				waiting.remove(item);
				for (int n = 0; n < waiting.size(); n++)
					go(waiting.get(n), 0.5, n + 2);
			}
		}

		@Override
		void move(AnimItem item, double start, double duration, int spot) {
			// spot 2 + n is the place of the n-th waiting customer, 2 + n steps west of the desk
			Coordinates to = spot < 2 ? spots[spot] : new Coordinates(LAT, LON - spot * STEP);
			((GISAnimShapeItem) item).moveTo(start, duration, to);
		}
	}
}
