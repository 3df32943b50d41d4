package LANMETIX;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Agent extends CommonAgent
{
	private List<Agent> _children;
	private TimeManager _timeManager;
	private HashMap<Integer, DynamicAgent> _dynamicAgents;

	/**
	* Konštruktor agenta bežného typu
	* @param mySim Simulácia mySim - simulácia, do ktorej agent patrí
	* @param parent Agent parent - rodič agenta
	* @param id Integer id - identifikátor objektu
	*/
	public Agent( int id, Simulation mySim, Agent parent )
	{
		// The base constructor stores the parent, so parent() can be read right after it.
		super(id, mySim, parent);
		// Only the root agent (no parent) owns a time manager. Child agents forward calendar
		// entries upward until they reach it.
		if (this.parent() != null)
		{
			this.parent().addChild(this);
			_timeManager = null;
		} else
			this._timeManager = new TimeManager(-1, mySim, this);
		_children = new LinkedList<>();
		// This is only the initial capacity. The map still grows past 10000 dynamic agents.
		_dynamicAgents = new HashMap<>(10000);
		mySim.registerAgent(this);
	}

	/**
	 * Metóda pridá ID správy do zoznamu pre manažéra
	 * @param messageId Integer id správy
	 */
	public void addOwnMessage(int messageId)
	{
		// Registers the code with this agent's manager, then marks it as a sub-message in every
		// ancestor so routing from above can find this agent.
		super.addOwnMessage(messageId);
		if (parent() != null)
		{
			parent().addSubMessage(messageId);
		}
	}
	/**
	 * Metóda pridá ID správy do zoznamu pre podriadené objekty
	 * @param messageId Integer id správy
	 */
	public void addSubMessage(int messageId)
	{
		// Walks up to the root, so each ancestor knows the code is handled somewhere beneath it.
		if (!myManager().subMessages().contains(messageId))
			myManager().subMessages().add(messageId);
		if (parent() != null)
			parent().addSubMessage(messageId);
	}

	/**
	 * Metóda vráti manažéra agenta
	 * @return Manažér
	 */
	public Manager myManager()
	{
		return (Manager) super.myManager();
	}

	TimeManager timeManager()
	{
		return _timeManager;
	}
	public void setDynamicAgentMap( HashMap<Integer, DynamicAgent> dynAgentMap )
	{
		_dynamicAgents = dynAgentMap;
	}

	public HashMap<Integer, DynamicAgent> dynamicAgentMap()
	{
		return _dynamicAgents;
	}

	public Collection<DynamicAgent> dynamicAgentList()
	{
		return _dynamicAgents.values();
	}

	public void addDynamicAgent( DynamicAgent dynamicAgent )
	{
		// The dynamic agent must already have a parent. It leaves that parent's map before joining
		// this one, and its parent link is switched last.
		dynamicAgent.parent().removeDynamicAgent( dynamicAgent );
		_dynamicAgents.put( dynamicAgent.id(), dynamicAgent );
		dynamicAgent.setParent( this );
	}

	public void removeDynamicAgent( DynamicAgent dynamicAgent )
	{
		_dynamicAgents.remove( dynamicAgent.id() );
	}

	public void clearDynamicAgents()
	{
		_dynamicAgents.clear();
	}

	public void addChild( Agent child )
	{
		_children.add( child );
	}

	public List<Agent> children()
	{
		return _children;
	}

	/**
	 * Counts this agent's mailbox, all descendant agents recursively, and the own mailboxes of
	 * this agent's dynamic agents.
	 */
	public int allMessageCount()
	{
		int tMessageCount = myMessageCount();
		for ( Agent child : children() )
		{
			tMessageCount += child.allMessageCount();
		}
		for(DynamicAgent dynamicAgent : dynamicAgentList())
		{
			tMessageCount += dynamicAgent.myMessageCount();
		}
		return tMessageCount;
	}

	@Override
	public ComponentType componentType()
	{
		return ComponentType.agent;
	}

	@Override
	public void prepareReplication()
	{
		super.prepareReplication();
		// Only the root holds a calendar, so children skip this step.
		if (timeManager() != null)
			timeManager().clearCalendar();
		for (Agent child : children())
		{
			child.prepareReplication();
		}
		for (DynamicAgent agent:dynamicAgentList())
		{
			agent.prepareReplication();
		}
	}
}
