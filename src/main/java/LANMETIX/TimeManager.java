package LANMETIX;

import java.util.PriorityQueue;

/** Kalendár udalostí agenta - bossa. */
class TimeManager extends AgentComponent
{
	private static class Entry
	{
		final MessageForm message;
		final double time;
		final long order;

		Entry(MessageForm message, long order)
		{
			this.message = message;
			this.time = message.deliveryTime();
			this.order = order;
		}
	}

	// Earliest delivery time first; equal times in the order the messages were added.
	private PriorityQueue<Entry> _calendar;
	private long _added;

	TimeManager(int id, Simulation mySim, Agent myAgent)
	{
		super(id, mySim, myAgent);
		_calendar = new PriorityQueue<>((a, b) -> a.time != b.time ? Double.compare(a.time, b.time) : Long.compare(a.order, b.order));
	}

	void addMessageToCalendar(MessageForm message)
	{
		// The message counts as scheduled until it is popped.
		message.setScheduled(true);
		_calendar.add(new Entry(message, _added++));
	}

	boolean hasMessage()
	{
		return !_calendar.isEmpty();
	}

	/** Čas najbližšej udalosti; pri prázdnom kalendári aktuálny simulačný čas. */
	double nextDeliveryTime()
	{
		return _calendar.isEmpty() ? mySim().currentTime() : _calendar.peek().time;
	}

	MessageForm popMessage()
	{
		MessageForm message = _calendar.poll().message;
		message.setScheduled(false);
		return message;
	}

	void clearCalendar()
	{
		_calendar.clear();
	}
}
