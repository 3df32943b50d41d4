/*
 * A two-agent queue model on Simulation. The boss's Arrivals assistant holds 5 units per customer
 * and notices ARRIVAL to BossManager, which requests SERVE from the desk. DeskManager hands the
 * request to Service, which holds 3 units, finishes, and is answered back as SERVE; BossManager
 * then counts it and records the time. QUERY messages are counted at either desk handler.
 */
package LANMETIX;

import java.util.ArrayList;
import java.util.List;

/** A small test model: customers arrive every 5 time units at one desk that serves each for 3. */
class BankModel
{
	static final int ARRIVAL = 1, SERVE = 2, END_SERVICE = 3, NEXT_ARRIVAL = 4, QUERY = 5;

	final Simulation sim;
	final Agent boss, desk;
	final ContinualAssistant arrivals, service;
	final int maxCustomers;
	int arrived, served, callsAnswered;
	final List<Double> servedAt = new ArrayList<>();
	/** Runs at each arrival in the boss manager, for tests that act during a run. */
	Runnable onArrival = () -> {};

	BankModel(Simulation sim, int maxCustomers)
	{
		this.sim = sim;
		this.maxCustomers = maxCustomers;
		boss = new Agent(1, sim, null);
		new BossManager();
		boss.addOwnMessage(ARRIVAL);
		boss.addOwnMessage(SERVE);
		boss.addOwnMessage(NEXT_ARRIVAL);
		arrivals = new Arrivals();
		desk = new Agent(2, sim, boss);
		new DeskManager();
		desk.addOwnMessage(SERVE);
		desk.addOwnMessage(END_SERVICE);
		desk.addOwnMessage(QUERY);
		service = new Service();
	}

	class BossManager extends Manager
	{
		BossManager()
		{
			super(10, sim, boss);
		}

		@Override
		public void prepareReplication()
		{
			arrived = 0;
			served = 0;
			servedAt.clear();
			MessageForm start = new MessageForm(mySim());
			start.setAddressee(arrivals);
			// Starting Arrivals with a message that has no NEXT_ARRIVAL code schedules the first
			// customer without counting one.
			startContinualAssistant(start);
		}

		@Override
		public void processMessage(MessageForm message)
		{
			switch (message.code())
			{
				case ARRIVAL:
					onArrival.run();
					message.setAddressee(desk);
					message.setCode(SERVE);
					request(message);
					break;
				case SERVE:
					served++;
					servedAt.add(mySim().currentTime());
					break;
			}
		}
	}

	class Arrivals extends ContinualAssistant
	{
		Arrivals()
		{
			super(11, sim, boss);
		}

		@Override
		public void processMessage(MessageForm message)
		{
			if (message.code() == NEXT_ARRIVAL)
			{
				arrived++;
				MessageForm customer = new MessageForm(mySim());
				customer.setCode(ARRIVAL);
				notice(customer);
			}
			// With maxCustomers 2, customers arrive at 5 and 10 and are served at 8 and 13; after
			// the second arrival no further hold is made, so arrivals stop.
			if (arrived < maxCustomers)
			{
				message.setCode(NEXT_ARRIVAL);
				hold(5, message);
			}
		}
	}

	class DeskManager extends Manager
	{
		DeskManager()
		{
			super(20, sim, desk);
		}

		@Override
		public void processMessage(MessageForm message)
		{
			switch (message.code())
			{
				case SERVE:
					message.setAddressee(service);
					startContinualAssistant(message);
					break;
				case 2147483646: // the service finished
					message.setCode(SERVE);
					response(message);
					break;
				case QUERY:
					callsAnswered++;
					break;
			}
		}
	}

	class Service extends ContinualAssistant
	{
		Service()
		{
			super(21, sim, desk);
		}

		@Override
		public void processMessage(MessageForm message)
		{
			if (message.code() == QUERY)
				callsAnswered++;
			else if (message.code() == END_SERVICE)
				assistantFinished(message);
			else
			{
				message.setCode(END_SERVICE);
				// After the hold the message returns here as END_SERVICE and the assistant
				// finishes.
				hold(3, message);
			}
		}
	}
}
