package LANMETIX;

import OSPExceptions.CantResendAScheduledMessageException;
import OSPExceptions.InvalidAdresseeForCallException;

/** Stredná abstraktná vrstva medzi komponentou simulačného modelu a jeho správou.*/
public abstract class MsgComponent extends AgentComponent
{
	/**
	 * Konštruktor komponenty, ktorá posiela a spracúva správy
	 * @param mySim Simulácia mySim - simulácia, do ktorej komponenta patrí
	 * @param myAgent Agent, ktorému komponenta patrí
	 * @param id Integer id - identifikátor objektu
	 */
	public MsgComponent(int id, Simulation mySim, CommonAgent myAgent)
	{
		super(id, mySim, myAgent);
	}
	/**
	 * Metóda spracuje doručenú správu
	 * @param message Správa na vybavenie
	 */
	public abstract void processMessage(MessageForm message);

	/**
	 * Notifikuje to nejaký objekt (notice)
	 * @param message Správa ktorá bude notifikovaná
	 */
	public void notice(MessageForm message)
	{
		message.setLastPost(MessageForm.PostType.notice);
		deliverMessage(message);
	}

	/**
	 * Klasický spôsob vybavenia správy (call)
	 * @param message Správa ktorá je volaná
	 */
	public void call(MessageForm message)
	{
		message.setLastPost(MessageForm.PostType.call);
		// Runs synchronously through the addressee agent's manager, or the addressed continual
		// assistant itself, and never enters a mailbox.
		if (message.addressee() instanceof CommonAgent)
			((CommonAgent)message.addressee()).myManager().processMessage(message);
		else if (message.addressee() instanceof  ContinualAssistant)
			((ContinualAssistant)message.addressee()).processMessage(message);
		else
			throw new InvalidAdresseeForCallException("Post type 'call' can't be send to "+message.addressee());
	}
	void deliverMessage(MessageForm message)
	{
		// A message still sitting in a mailbox can't be sent again until it is popped.
		if (message.isScheduled()) throw new CantResendAScheduledMessageException("Can't deliver a message that is scheduled to be delivered in the future (current time: "+mySim().currentTime()+", scheduled time: "+message.deliveryTime()+")");
		// Managers send on behalf of their agent, so the agent, not the manager, appears as the
		// sender.
		message.setSender((this instanceof  CommonManager) ?  myAgent() :  this);
		// Immediate delivery: the delivery time is the current time.
		message.setDeliveryTime(mySim().currentTime());
		myAgent().postman().deliverMessage(message);
	}
}
