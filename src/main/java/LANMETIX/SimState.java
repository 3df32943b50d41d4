package LANMETIX;

/** Zmena stavu simulácie, o ktorej sú upovedomení delegáti. */
public enum SimState
{
	running,
	stopped,
	paused,
	resumed,
	replicationRunning,
	replicationStopped;

	/**
	 * Stav, ktorý zodpovedá nastaveniu alebo zrušeniu príznaku simulácie
	 * @param flagIndex index príznaku (beh, pozastavenie, beh replikácie)
	 * @param on príznak nastavený alebo zrušený
	 */
	static SimState state(int flagIndex, boolean on)
	{
		switch (flagIndex)
		{
			case Simulation._isRunningBit:
				return on ? running : stopped;
			case Simulation._isPausedBit:
				return on ? paused : resumed;
			case Simulation._isReplicationRunningBit:
				return on ? replicationRunning : replicationStopped;
			default:
				throw new IllegalArgumentException("Unknown flag " + flagIndex);
		}
	}
}
