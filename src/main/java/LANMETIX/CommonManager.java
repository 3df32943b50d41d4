package LANMETIX;

import OSPExceptions.CausalityViolationException;
import OSPExceptions.InvalidAdresseeForExecuteException;
import OSPExceptions.MessageCodeNotRegisteredException;
import OSPExceptions.SimException;

import OSPPetriNet.PetriNet;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Trieda CommonManager predstavuje základnú triedu pre všetky objekty manažérov<br>
 * Údaje:
 * @param _ownMessages Kódy správ, ktoré manažér spracúva
 * @param _petriNet Petriho sieť
 */
public abstract class CommonManager extends MsgComponent
{
	private Set<Integer> _ownMessages;
	private PetriNet _petriNet;

	/**
	 * Konštruktor bežného manažéra
	 * @param mySim Simulácia mySim - simulácia, do ktorej manažér patrí
	 * @param myAgent Agent, ktorému manažér patrí
	 * @param id Integer id - identifikátor objektu
	 */
	public CommonManager( int id, Simulation mySim, CommonAgent myAgent )
	{
		super(id, mySim, myAgent);
		this._ownMessages = new HashSet<>();
		// Links itself to the agent immediately, because CommonAgent.addOwnMessage throws until
		// this link exists.
		myAgent.setManager(this);
		this._petriNet = null;
	}

	/**
	 * Metóda vybaví správy v mailboxe manažéra
	 */
	void processMessagesInMailBox()
	{
		// Drains the mailbox until it is empty, including messages added while earlier ones are
		// handled.
		while(myAgent().myMessageCount() != 0)
		{
			MessageForm message = myAgent().postman().popMessage();
			// Every popped code must be registered with this manager, otherwise processing stops
			// with an exception.
			if (!ownMessages().contains(message.code()))
				throw new MessageCodeNotRegisteredException("Message with code " + message.code() + " can't be processed by " + message.addressee());
			// Messages for one of this agent's continual assistants go to that assistant. System
			// messages are handled here, and everything else goes to processMessage.
			if (myAgent().continualAssistants().contains(message.addressee()))
			{
				((ContinualAssistant) message.addressee()).processMessage(message);
			} else if (message  instanceof SystemMessage)
			{
				handleSystemMessage(message);
			} else
			{
				processMessage(message);
			}
		}
	}

	/**
	 * Pošle správu typu request riadiacemu agentovi
	 * @param message Správa
	 */
	public void request(MessageForm message)
	{
		// Only agents receive requests. The sender is pushed on the message stack so that response
		// can pop it as the reply addressee.
		if (!(message.addressee() instanceof Agent))
			throw new SimException("The addressee of an Request post type must be a controlling agent");
		message.stack().push(myAgent());
		message.setLastPost(MessageForm.PostType.request);
		deliverMessage(message);
	}

	/**
	 * Spustenie kontinuálneho asistenta
	 * @param message Správa
	 */
	public void startContinualAssistant(MessageForm message)
	{
		// This is the start code every ContinualAssistant registers with its agent in its
		// constructor.
		message.setCode(Integer.MAX_VALUE);
		message.setLastPost(MessageForm.PostType.start);
		deliverMessage(message);
	}

	/**
	 * Zastavenie kontinualneho asistenta
	 * @param msg Správa
	 */
	public void breakContinualAssistant(MessageForm msg)
	{
		// This is the same break code that ContinualAssistant registers with its agent.
		msg.setCode(2147483645);
		msg.setLastPost(MessageForm.PostType.breakAssistant);
		deliverMessage(msg);
	}

	/**
	 * Spustenie okamžitého asistenta
	 * @param message Správa
	 */
	public void execute(MessageForm message)
	{
		// Runs the instant assistant immediately instead of queuing the message in a mailbox.
		if ( !(message.addressee() instanceof InstantAssistant) )
			throw new InvalidAdresseeForExecuteException("Can't deliver message using execute post type. Message adderssee " + message.addressee() + " is not an InstantAssistant.");
		((InstantAssistant)message.addressee()).execute(message);
	}
	/**
	 * Metóda vráti Petriho sieť manažéra
	 * @return Petriho sieť
	 */
	public PetriNet petriNet()
	{
		return _petriNet;
	}

	/**
	 * Načíta Petriho sieť z XML súboru
	 * @param filename Cesta k XML súboru
	 * @param petriNetValueToCodeMap Mapovanie hodnôt v Petriho sieti na kódy správ
	 */
	public void loadPetriNet(String filename, Map<String,Long> petriNetValueToCodeMap)
	{
		// A failed load only prints to stderr and leaves no net, so callers must check petriNet()
		// for null.
		try
		{
			_petriNet = new PetriNet(myAgent(), filename, petriNetValueToCodeMap);
		}
		catch (Exception ex)
		{
			_petriNet = null;
			System.err.println("Failed to load petri net: " + ex.getMessage());
		}
	}

	public void loadPetriNet(String filename)
	{
		loadPetriNet(filename, mySim().petriNetValueToCodeMap());
	}

	/**
	 * Odstráni Petriho sieť
	 */
	public void removePetriNet()
	{
		_petriNet = null;
	}

	void deliverMessageToMailBox(MessageForm message)
	{
		myAgent().postman().deliverMessage(message);
	}

	void addMessageToCalendar(MessageForm msg)
	{
		// Rejects delivery times earlier than now, then forwards to the parent's manager, so the
		// agent must have a parent.
		if(msg.deliveryTime() < mySim().currentTime())
			throw new CausalityViolationException("Can't send a message to the past (Sim time is " + mySim().currentTime() + " while the delivery time of the message is "+msg.deliveryTime()+")");
		myAgent().parent().myManager().addMessageToCalendar(msg);
	}


	Set<Integer> ownMessages()
	{
		return _ownMessages;
	}

	/**
	 * Spracuje systémové správy
	 * @param msg Systémová správa
	 */
	private void handleSystemMessage(MessageForm msg)
	{
		// Codes not listed here are ignored.
		switch (msg.code()) {
			case 2147483633:
				mySim().setSimSpeed(((SystemMessage)msg).interval, ((SystemMessage)msg).duration);
				break;
			case 2147483634:
				mySim().stopReplication();
				break;
			case 2147483636:
				mySim().stopSimulation();
				break;
			case 2147483635:
				mySim().pauseSimulation();
				break;
		}
	}

	@Override
	public ComponentType componentType()
	{
		return ComponentType.reasoner;
	}
}
