/*
 * Extends the shared manager logic for agents in the agent tree. It registers extra system message
 * codes, sends response and dynamic-agent posts, and drains the mailboxes of the agent's whole
 * subtree. Scheduled messages are passed up the parent chain to the first agent that owns a time
 * manager. That agent's manager later moves them from the calendar into mailboxes, one delivery
 * time at a time.
 */
package LANMETIX;

import OSPExceptions.CausalityViolationException;
import OSPExceptions.ManagerNotCreatedException;
import OSPExceptions.MessageCantBeProcessedException;
import OSPExceptions.SimException;

import java.util.HashSet;
import java.util.Set;

/** Trieda Manažér predstavuje objekt manažéra*/
public abstract class Manager extends CommonManager
{
	/**
	 * Holds codes that are processed somewhere below this agent. Agent.addSubMessage fills it, and
	 * Postman reads it to route messages that have no addressee down the tree.
	 */
	private Set<Integer> _subMessages;

	/**
	 * Konštruktor manažéra
	 * @param mySim Simulácia mySim - simulácia, do ktorej manažér patrí
	 * @param myAgent Agent, ktorému manažér patrí
	 * @param id Integer id - identifikátor objektu
	 */
	public Manager(  int id, Simulation mySim, Agent myAgent )
	{
		super(id, mySim, myAgent);
		_subMessages = new HashSet<>();
		// systémové kódy správ, ktoré spracúva každý manažér
		myAgent().addOwnMessage(2147483643);
		// Each registration also adds the code to every ancestor's sub-message set, so the parent
		// agent's manager must already exist when this constructor runs.
		myAgent().addOwnMessage(2147483642);
		myAgent().addOwnMessage(2147483640);
		myAgent().addOwnMessage(2147483639);
		myAgent().addOwnMessage(2147483638);
	}

	/**
	 * Odpovedá na požiadavok
	 * @param message Správa
	 */
	public void response(MessageForm message)
	{
		// Pops the component that request or entrustDynamicAgent pushed, so each response must
		// match exactly one earlier push onto this message's stack.
		SimComponent addressee = message.stack().pop();
		if(addressee == null)
			throw new SimException("Adresát response správy nebol nájdený");
		message.setAddressee(addressee);
		message.setLastPost(MessageForm.PostType.response);
		deliverMessage(message);
	}

	/**
	 * Odovzdá dynamického agenta
	 * @param message Správa
	 */
	public void handoverDynamicAgent(MessageForm message)
	{
		message.setCode(2147483640);
		message.setLastPost(MessageForm.PostType.handoverDA);
		deliverMessage(message);
	}

	/**
	 * Zverí dynamického agenta
	 * @param message Správa
	 */
	public void entrustDynamicAgent(MessageForm message)
	{
		// Pushing this agent lets a later returnDynamicAgent address the message back here.
		message.stack().push(myAgent());
		message.setCode(2147483639);
		message.setLastPost(MessageForm.PostType.entrustDA);
		deliverMessage(message);
	}

	/**
	 * Vráti dynamického agenta
	 * @param message Správa
	 */
	public void returnDynamicAgent(MessageForm message)
	{
		message.setAddressee(message.stack().pop());
		message.setCode(2147483638);
		message.setLastPost(MessageForm.PostType.returnDA);
		deliverMessage(message);
	}

	/**
	 * Nastaví dynamickému objektu cieľ
	 * @param message Správa
	 */
	public void goalDynamicAgent(MessageForm message)
	{
		message.setCode(2147483644);
		message.setLastPost(MessageForm.PostType.goal);
		deliverMessage(message);
	}

	/**
	 * Zruší daného dynamického agenta
	 * @param message Správa
	 */
	public void cancelDynamicAgent(MessageForm message)
	{
		message.setCode(2147483641);
		message.setLastPost(MessageForm.PostType.cancel);
		deliverMessage(message);
	}

	@Override
	void processMessagesInMailBox()
	{
		try
		{
			// Handling one message can post new messages to any mailbox in the subtree. The loop
			// therefore repeats until the recursive count over this agent, its children and its
			// dynamic agents reaches zero. In each pass the agent's own mailbox is handled first,
			// then the dynamic agents, then the children.
			while (myAgent().allMessageCount() != 0)
			{
				super.processMessagesInMailBox();
				for (DynamicAgent dynamicAgent: myAgent().dynamicAgentList())
				{
					dynamicAgent.myManager().processMessagesInMailBox();
				}
				for (Agent child : myAgent().children())
				{
					child.myManager().processMessagesInMailBox();
				}
			}
		}
		catch (NullPointerException ex)
		{
			// A child or dynamic agent without a manager shows up here as a NullPointerException.
			// These checks turn that into an exception that names the agent; any other null is
			// rethrown unchanged.
			for (DynamicAgent dynamicAgent : myAgent().dynamicAgentList()) {
				if (dynamicAgent.myManager() == null)
					throw new ManagerNotCreatedException("Manager of dynamic agent " + dynamicAgent + " is null");
			}
			for (Agent child : myAgent().children()) {
				if (child.myManager() == null)
					throw new ManagerNotCreatedException("Manager of agent " + child + " is null");
			}
			throw ex;
		}
	}

	@Override
	void addMessageToCalendar(MessageForm msg)
	{
		// A small tolerance absorbs rounding error. With the current time at 5.0, a delivery time
		// of 4.9999999995 is accepted, while 4.99 throws.
		if(msg.deliveryTime() < mySim().currentTime() - 1e-09)
			throw new CausalityViolationException("Can't send a message to the past (Sim time is " + mySim().currentTime() + " while the delivery time of the message is "+msg.deliveryTime()+")");
		// Only an agent with a time manager stores the message. Every other agent forwards it to
		// its parent, so it climbs until it reaches such an agent.
		if (myAgent().timeManager() != null)
			myAgent().timeManager().addMessageToCalendar(msg);
		else
		{
			if (myAgent().parent() == null)
				throw new MessageCantBeProcessedException("Boss can't delegate the message to its parent");
			myAgent().parent().myManager().addMessageToCalendar(msg);
		}
	}

	void deliverMessageFromCalendar()
	{
		// This agent must own a time manager, because the method dereferences it without a check.
		if (myAgent().timeManager().hasMessage())
		{
			double time = myAgent().timeManager().nextDeliveryTime();
			mySim().setCurrentTime(time);
			// The loop releases every message whose time exactly equals the first one. With
			// calendar times 3.0, 3.0 and 4.5, the clock moves to 3.0, both 3.0 messages reach the
			// mailbox, and the 4.5 message stays in the calendar.
			while (myAgent().timeManager().hasMessage() && time == myAgent().timeManager().nextDeliveryTime())
			{
				MessageForm message = myAgent().timeManager().popMessage();
				myAgent().postman().deliverMessage(message);
			}
		}
	}

	Set<Integer> subMessages()
	{
		return _subMessages;
	}

	@Override
	public Agent myAgent()
	{
		return (Agent) _myAgent;
	}

}
