package LANMETIX;

import OSPExceptions.CantResendAScheduledMessageException;
import OSPExceptions.NegativeDurationException;

/*Trieda kontinualneho asistenta predstavuje objekt kontinualneho asistenta*/
public abstract class ContinualAssistant extends MsgComponent
{

	/**
	 * Konštruktor kontinuálneho asistenta
	 * @param mySim Simulácia mySim - simulácia, do ktorej asistent patrí
	 * @param myAgent Agent, ktorému asistent patrí
	 * @param id Integer id - identifikátor objektu
	 */
	public ContinualAssistant(int id ,Simulation mySim, CommonAgent myAgent)
	{
		super(id, mySim, myAgent);
		// Registering the three system codes needs the agent's manager to exist already, so create
		// the manager before any continual assistant.
		myAgent.continualAssistants().add(this);
		// systémové kódy štartu, ukončenia a prerušenia asistenta
		myAgent().addOwnMessage(Integer.MAX_VALUE);
		myAgent().addOwnMessage(2147483646);
		myAgent().addOwnMessage(2147483645);
	}
	/**
	 * Metóda naplánuje doručenie správy samotnému asistentovi po uplynutí simulačného času
	 * <code>duration</code> od aktuálneho simulačného času.<br>
	 * Trvanie nesmie byť záporné a správa nesmie byť už naplánovaná
	 * @param duration Simulačný čas (trvanie)
	 * @param message Správa
	 */
	public void hold(double duration, MessageForm message)
	{
		// A message still in a mailbox is flagged as scheduled and can't be held again until it is
		// popped.
		if (duration < 0) throw new NegativeDurationException("Duration can't be negative (" + duration + ")");
		if (message.isScheduled()) throw new CantResendAScheduledMessageException("Can't schedule a message that is allredy sheduled to be delivered in the future (scheduled time: "+message.deliveryTime()+")");
		message.setSender(this);
		message.setAddressee(this);
		message.setLastPost(MessageForm.PostType.hold);
		// The assistant is both sender and addressee. For example, at time 10.0 with duration 2.5,
		// the message arrives back at 12.5.
		message.setDeliveryTime(mySim().currentTime() + duration);
		myAgent().myManager().addMessageToCalendar(message);
	}
	/**
	 * Metóda notifikuje manažéra agenta o skončení asistenta
	 * @param message Správa
	 */
	public void assistantFinished(MessageForm message)
	{
		// This is the finish code registered in the constructor. The message is addressed to the
		// owning agent so that agent's manager handles it.
		message.setCode(2147483646);
		message.setAddressee(myAgent());
		message.setLastPost(MessageForm.PostType.finish);
		deliverMessage(message);
	}

	@Override
	public void notice(MessageForm message)
	{
		message.setAddressee(myAgent());
		message.setLastPost(MessageForm.PostType.notice);
		deliverMessage(message);
	}
}
