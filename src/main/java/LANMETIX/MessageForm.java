package LANMETIX;

import java.util.LinkedList;

/** Správa, ktorú si posielajú komponenty simulačného modelu. */
public class MessageForm
{
	/** Druh posledného poslania správy. */
	public enum PostType
	{
		request, response, notice, call, start, breakAssistant, hold, finish,
		handoverDA, entrustDA, returnDA, goal, cancel
	}

	/** Zásobník odosielateľov požiadaviek; na prázdnom vráti pop() null. */
	public static class SenderStack
	{
		private LinkedList<SimComponent> _items = new LinkedList<>();

		public void push(SimComponent component)
		{
			_items.push(component);
		}

		public SimComponent pop()
		{
			return _items.poll();
		}
	}

	private int _code;
	private SimComponent _addressee;
	private SimComponent _sender;
	private double _deliveryTime;
	private boolean _scheduled;
	private PostType _lastPost;
	private SenderStack _stack;

	/**
	 * Konštruktor správy
	 * @param mySim Simulácia mySim - simulácia, v ktorej správa vzniká
	 */
	public MessageForm(Simulation mySim)
	{
		this._deliveryTime = mySim.currentTime();
		this._stack = new SenderStack();
	}

	public int code()
	{
		return _code;
	}

	public void setCode(int code)
	{
		this._code = code;
	}

	public SimComponent addressee()
	{
		return _addressee;
	}

	public void setAddressee(SimComponent addressee)
	{
		this._addressee = addressee;
	}

	public SimComponent sender()
	{
		return _sender;
	}

	public void setSender(SimComponent sender)
	{
		this._sender = sender;
	}

	public double deliveryTime()
	{
		return _deliveryTime;
	}

	public void setDeliveryTime(double deliveryTime)
	{
		this._deliveryTime = deliveryTime;
	}

	/** Správa je naplánovaná, kým leží v schránke alebo v kalendári. */
	public boolean isScheduled()
	{
		return _scheduled;
	}

	void setScheduled(boolean scheduled)
	{
		this._scheduled = scheduled;
	}

	void setLastPost(PostType lastPost)
	{
		this._lastPost = lastPost;
	}

	public SenderStack stack()
	{
		return _stack;
	}
}
