package LANMETIX;

import java.util.Collection;
import java.util.LinkedHashSet;

/** Služba - kód správy a agenti, ktorí ho obsluhujú, v poradí registrácie. */
public class Service
{
	private int _code;
	private LinkedHashSet<CommonAgent> _servingAgents;

	public Service(int code)
	{
		this._code = code;
		this._servingAgents = new LinkedHashSet<>();
	}

	public void addServingAgent(CommonAgent agent)
	{
		_servingAgents.add(agent);
	}

	public void removeServingAgent(CommonAgent agent)
	{
		_servingAgents.remove(agent);
	}

	public Collection<CommonAgent> servngAgents()
	{
		return _servingAgents;
	}
}
