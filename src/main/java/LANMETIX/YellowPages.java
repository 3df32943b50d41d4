package LANMETIX;

import java.util.HashMap;

/**
 * Register dostupných služieb a agentov v systéme.
 *
 */
public class YellowPages {

    private HashMap<Integer,Service> _services;
    private HashMap<Integer, Agent> _agents;

    public YellowPages() {
        _services = new HashMap<>();
        _agents = new HashMap<>();
    }

    /**
     * Nájde službu na základe číselného kódu správy.
     * @param msgCode kód správy
     * @return
     */
    public Service findService(int msgCode) {
        return _services.get(msgCode);
    }

    /**
     * Nájde prvého agenta obsluhujúceho službu s daným kódom správy.
     * @param msgCode
     * @return
     */
    public CommonAgent findFirstAgent(int msgCode) {
        // Throws if no service is registered for the code, or if the service has no serving
        // agents. Which agent comes first depends on the order of that collection.
        return findService(msgCode).servngAgents().iterator().next();
    }

    /**
     * Nájde agenta na základe agentaId.
     * @param agentId
     * @return
     */
    public Agent findAgent(int agentId) {
        // Returns null for an unknown id.
        return _agents.get(agentId);
    }

    /**
     * Nájde asistenta podľa assistantId medzi asistentmi všetkých agentov.
     * @param assistantId
     * @return
     */
    public AgentComponent findAssistant(int assistantId) {
        // Returns the first match found. HashMap iteration order is not defined, so if the same
        // assistant id exists in several agents, the one returned is not predictable.
        for (Agent agent : _agents.values()) {
            AgentComponent assistant = agent.findAssistant(assistantId);

            if(assistant != null)
                return assistant;
        }

        return null;
    }

    /**
     * Zaregistruje servis.
     * @param msgCode kód správy
     * @param agent agent
     */
    void registerService(int msgCode, CommonAgent agent) {
        Service service = _services.get(msgCode);
        // The service is created on the first registration of a code. Later agents are added to
        // that same service.
        if(service == null) {
            service = new Service(msgCode);
            _services.put(msgCode, service);
        }

        service.addServingAgent(agent);
    }

    /**
     * Zaregistruje agenta.
     * @param agent
     */
    void registerAgent(Agent agent) {
        // A second agent with the same id replaces the first.
        _agents.put(agent.id(), agent);
    }

    /**
     * Zruší registráciu služieb agenta.
     * @param comonAgent agent
     */
    void removeServices(CommonAgent comonAgent) {
        // Every code the agent owns must already have a service, or this throws.
        for (Integer code : comonAgent.myManager().ownMessages())
            _services.get(code).removeServingAgent(comonAgent);
    }

    /**
     * Zaregistruje služby agenta.
     * @param comonAgent agent
     */
    void registerServices(CommonAgent comonAgent) {
        for (Integer code : comonAgent.myManager().ownMessages())
            registerService(code, comonAgent);
    }
}
