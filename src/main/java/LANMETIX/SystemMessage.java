package LANMETIX;

/** Systémová správa simulácie (spomalenie, zastavenie, pozastavenie). */
class SystemMessage extends MessageForm
{
	double interval;
	double duration;

	SystemMessage(Simulation mySim)
	{
		super(mySim);
	}
}
