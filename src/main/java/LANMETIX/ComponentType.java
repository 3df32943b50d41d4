package LANMETIX;

/** Typ komponenty simulačného modelu. */
public enum ComponentType
{
	agent,
	reasoner
}
