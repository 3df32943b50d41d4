package LANMETIX;

/** Pozorovateľ animácie zaregistrovaný v simulácii. */
public interface IAnimDelegate
{
}
