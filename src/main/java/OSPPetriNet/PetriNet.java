package OSPPetriNet;

import LANMETIX.CommonAgent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Petriho sieť agenta načítaná z XML súboru v tvare PNML: miesta s počiatočným značením,
 * prechody a hrany s váhou (inscription, štandardne 1).
 */
public class PetriNet
{
	private CommonAgent _myAgent;
	private Map<String, Long> _valueToCode;
	private Map<String, Long> _initialMarking;
	private Map<String, Long> _marking;
	private Map<String, String> _transitions;
	private Map<String, Long> _arcs;

	/**
	 * Načíta Petriho sieť
	 * @param myAgent agent, ktorému sieť patrí
	 * @param fileName cesta k XML súboru
	 * @param valueToCode mapovanie hodnôt v sieti na kódy správ
	 * @throws Exception ak súbor nemožno prečítať alebo nie je platnou sieťou
	 */
	public PetriNet(CommonAgent myAgent, String fileName, Map<String, Long> valueToCode) throws Exception
	{
		_myAgent = myAgent;
		_valueToCode = valueToCode;
		_initialMarking = new LinkedHashMap<>();
		_transitions = new LinkedHashMap<>();
		_arcs = new LinkedHashMap<>();

		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
		NodeList places = document.getElementsByTagName("place");
		for (int i = 0; i < places.getLength(); i++)
		{
			Element place = (Element) places.item(i);
			_initialMarking.put(id(place), number(place, "initialMarking", 0));
		}
		NodeList transitions = document.getElementsByTagName("transition");
		for (int i = 0; i < transitions.getLength(); i++)
		{
			Element transition = (Element) transitions.item(i);
			_transitions.put(id(transition), text(transition, "name"));
		}
		if (_initialMarking.isEmpty() && _transitions.isEmpty())
			throw new IllegalArgumentException("No places or transitions in " + fileName);
		NodeList arcs = document.getElementsByTagName("arc");
		for (int i = 0; i < arcs.getLength(); i++)
		{
			Element arc = (Element) arcs.item(i);
			String source = arc.getAttribute("source");
			String target = arc.getAttribute("target");
			// An arc joins a place and a transition, in either direction.
			boolean placeToTransition = _initialMarking.containsKey(source) && _transitions.containsKey(target);
			boolean transitionToPlace = _transitions.containsKey(source) && _initialMarking.containsKey(target);
			if (!placeToTransition && !transitionToPlace)
				throw new IllegalArgumentException("Arc " + id(arc) + " must join a place and a transition (" + source + " -> " + target + ")");
			_arcs.put(source + "->" + target, number(arc, "inscription", 1));
		}
		_marking = new HashMap<>(_initialMarking);
	}

	/** Vráti sieti počiatočné značenie. */
	public void clear()
	{
		_marking = new HashMap<>(_initialMarking);
	}

	private static String id(Element element)
	{
		String id = element.getAttribute("id");
		if (id.isEmpty())
			throw new IllegalArgumentException("<" + element.getTagName() + "> without an id");
		return id;
	}

	/** Text prvku &lt;tag&gt;&lt;text&gt;...&lt;/text&gt;&lt;/tag&gt; alebo null. */
	private static String text(Element element, String tag)
	{
		NodeList nodes = element.getElementsByTagName(tag);
		if (nodes.getLength() == 0)
			return null;
		NodeList texts = ((Element) nodes.item(0)).getElementsByTagName("text");
		return (texts.getLength() == 0 ? nodes.item(0) : texts.item(0)).getTextContent().trim();
	}

	private static long number(Element element, String tag, long defaultValue)
	{
		String text = text(element, tag);
		long value = text == null ? defaultValue : Long.parseLong(text);
		if (value < 0)
			throw new IllegalArgumentException("Negative " + tag + " in " + element.getAttribute("id"));
		return value;
	}
}
