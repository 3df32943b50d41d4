/*
 * Routes messages between agents and keeps one agent's mailbox. deliverMessage resolves the target
 * agent from the addressee. If there is no addressee, it walks the tree using each manager's
 * own-code and sub-code sets until some agent's mailbox takes the message. The scheduled flag
 * marks a message while it waits in a mailbox.
 */
package LANMETIX;

import OSPExceptions.MessageCodeNotRegisteredException;

import java.util.LinkedList;
import java.util.List;

/*Poštár agenta, ktorý doručuje správy a uchováva schránku správ agenta*/
class Postman extends AgentComponent
{
	/**
	 * First in, first out: messages are added at the end and taken from the front.
	 */
	private List<MessageForm> _mailbox;

	public Postman(int id, Simulation mySim, CommonAgent myAgent)
	{
		super(id, mySim, myAgent);
		this._mailbox = new LinkedList<>();
	}

	public void putMessageToMailbox(MessageForm message)
	{
		// Marked as scheduled while it waits, so MsgComponent.deliverMessage refuses to send it
		// again until popMessage clears the flag.
		message.setScheduled(true);
		_mailbox.add(message);
	}

	public void deliverMessage(MessageForm message)
	{
		CommonAgent addresseeAgent;
		Agent routingAgent;
		if(message.addressee() != null)
		{
			// An assistant or manager is replaced by its owning agent; an agent addressee is used
			// directly.
			addresseeAgent = (message.addressee() instanceof AgentComponent) ? ((AgentComponent) message.addressee()).myAgent() : (CommonAgent) message.addressee();
			if(addresseeAgent.myManager().ownMessages().contains(message.code()))
			{
				addresseeAgent.postman().putMessageToMailbox(message);
			}
			else if(addresseeAgent instanceof Agent && ((Agent)addresseeAgent).myManager().subMessages().contains(message.code()))
			{
				// Clearing the addressee hands routing to the branch below, which sends the
				// message down to the child that registered the code.
				message.setAddressee(null);
				addresseeAgent.postman().deliverMessage(message);
			}
			else
			{
				throw new MessageCodeNotRegisteredException("Agent "+addresseeAgent+" can't process message with code "+message.code());
			}
		}
		else // message.addressee() == null
		{
			// A dynamic agent is not an Agent, so its parent makes the routing decision on its
			// behalf.
			routingAgent = (myAgent() instanceof Agent) ? (Agent) myAgent() : myAgent().parent();
			if(routingAgent.myManager().ownMessages().contains(message.code()))
			{
				this.putMessageToMailbox(message);
			}
			else if(routingAgent.myManager().subMessages().contains(message.code()))
			{
				// Children are checked in list order, and the first one that owns the code or
				// lists it as a sub-code receives the message.
				for( var child: routingAgent.children())
				{
					if(child.myManager().ownMessages().contains(message.code()))
					{
						child.postman().putMessageToMailbox(message);
						break;
					}
					if(child.myManager().subMessages().contains(message.code()))
					{
						child.postman().deliverMessage(message);
						break;
					}
				}
			}
			else
			{
				// The message moves up one level at a time; the root throws when neither it nor
				// its subtree registers the code.
				if (routingAgent.parent() == null)
					throw new MessageCodeNotRegisteredException("No agent can process message with code " + message.code());
				routingAgent.parent().postman().deliverMessage(message);
			}
		}
	}

	public int messageCount()
	{
		return _mailbox.size();
	}

	public MessageForm popMessage()
	{
		// Callers check messageCount first, because LinkedList.remove(0) throws on an empty list.
		MessageForm message = _mailbox.remove(0);
		message.setScheduled(false);
		return message;
	}

	public void clearMailBox()
	{
		_mailbox.clear();
	}
}
