package LANMETIX;

/** Kontinuálny asistent, ktorý plánuje udalosti. */
public abstract class Scheduler extends ContinualAssistant
{
	public Scheduler(int id, Simulation mySim, CommonAgent myAgent)
	{
		super(id, mySim, myAgent);
	}
}
