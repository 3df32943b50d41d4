package LANMETIX;

/** Pozorovateľ simulácie, napr. používateľské rozhranie. */
public interface ISimDelegate
{
	/** Zmena stavu simulácie (beh, pozastavenie, beh replikácie). */
	void simStateChanged(Simulation sim, SimState state);

	/** Obnovenie rozhrania po udalosti spomalenej alebo synchronizovanej simulácie. */
	void refresh(Simulation sim);
}
