package DorraTro.gui.rightclick;

import TormeTra.AnimItem;
import TormeTra.Animator;

import DorraTro.GISAnimator;
import DorraTro.tools.Coordinates;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Context menu painted on the canvas. Per-click tempItems come first, then the permanent items,
 * stacked downward from position. click, render and hover must walk the same order with the same
 * heights, or hits and highlights stop matching the drawing.
 */
public class RightClickMenu
{
    /** Viditelnost menu */
    private boolean visible = false;

    /** Core */
    private Animator core;

    /** Pozicia ukazatela */
    private Rectangle position;

    /** Zoznam vsetkych poloziek na zobrazenie */
    private ArrayList<RCMenuItem> items = new ArrayList<>();

    /** Docasne polozky */
    private ArrayList<RCMenuItem> tempItems = new ArrayList<>();

    /** Zoznam vsetkych objektov, ktore zaregistovali pravouselne menu */
    private ArrayList<RightClick> regObjects = new ArrayList<>();

    /** Indikator potreby vycistenia poloziek */
    private boolean clearItems = false;

    public RightClickMenu(Animator core)
    {
        this.core = core;
    }

    /**
     * Registracia pravoveho menu
     *
     * @param r
     */
    public void register(RightClick r)
    {
        this.regObjects.add(r);
    }

    /**
     * Registrovanie polozky pre vsetky pravouselne menu
     *
     * @param item
     */
    public void registerItem(RCMenuItem item)
    {
        this.items.add(item);
    }

    /**
     * Event kliknutia pravym tlacidlom
     *
     * @param e
     * @param r
     */
    public void click(MouseEvent e, Rectangle r)
    {
        // ... chrana proti chybe
        if(r == null)
            return;


        // ... pravy click, ak neni rozkliknute tak zobraz
        if(e.getButton() == MouseEvent.BUTTON3 || e.getButton() == MouseEvent.BUTTON2)
        {
            // A second right click while the menu is open is ignored, and the menu keeps its
            // place.
            if(this.visible)
            {
                return;
            }
            else
            {
                position = r;
            }
        }
        else if(e.getButton() == MouseEvent.BUTTON1)
        {
            // ... nemame co kliknut
            if(!visible)
                return;
            else
            {
                // .. clicknuty volal
                int x = (int) position.getX();
                int y = (int) position.getY();

                Coordinates newPoint = null;
                // Coordinates are resolved at the menu anchor, not at the left-click point. They
                // stay null unless core is a GISAnimator.
                if(this.core instanceof GISAnimator)
                    newPoint = ((GISAnimator) this.core).getMapManager().getCoords((int) position.getX(),(int) position.getY());

                for (RCMenuItem item : tempItems)
                {
                    // Every item that r overlaps gets clicked, not only the first one.
                    if(item.intersects(r, x, y))
                        item.click(position, newPoint, x, y);

                    y += item.getHeight();
                }

                for (RCMenuItem item : items)
                {
                    if(item.intersects(r, x, y))
                        item.click(position, newPoint, x, y);

                    y += item.getHeight();
                }

                // ... schovaj okno a vycisti polozky
                clearItems = true;
                // Any left click while open closes the menu, even one that hits no item. tempItems
                // are emptied at the start of the next render, not here.
                visible = false;
                return;
            }

        }
        else // ... neznami kliknutia na ine tlacidla
            return;

        // .. toto je "tycinka" pre nastavenie obnovy poloziek pri hybani s myskou
        position = r;

        // ... nastavene polozky vyziadanych animacii, iba prva
        Object object = core.getObjectByPosition(r);
        // Only the first object at the pointer gets a follow item. The instanceof test is already
        // false for null.
        if(object != null && object instanceof AnimItem)
            this.tempItems.add(new RCAnimation((AnimItem) object));

        // ... nastavene polozky jednotlivych registracii
        for (RightClick regObject : regObjects)
        {
            // Registered objects are asked in registration order, and their items are shown in
            // that order.
            ArrayList<RCMenuItem> tmp = regObject.rigthClick(r);

            if(tmp != null)
                 this.tempItems.addAll(tmp);
        }

        // ... zapni/vypni kontextove menu podla toho ci ma co zobrazit
        if(!this.tempItems.isEmpty() || !this.items.isEmpty())
            this.visible = true;
        else
            visible = false;
    }

    /**
     * Resetuje menu ak sa klikne eventualne zobrazi dalsie PRAVO~
     */
    public void reset()
    {
        // Hides the menu. tempItems are dropped on the next render.
        clearItems = true;
        visible = false;
    }

    /**
     * Zobrazenie pravouseleho menu
     *
     * @param g
     */
    public void render(Graphics2D g)
    {
        // ... schrana fontu aby ostal ako pred vykreslenim "kontextaku"
        Font f = g.getFont();

        // ... vycisti docasne polozky
        if(clearItems)
        {
            // Clearing runs before the visibility check, so it still happens while the menu is
            // hidden.
            this.tempItems.clear();
            clearItems = false;
        }

        // ... zober si prvu pohodlnu poziciu x y podla ukazatela
        if(!visible || (this.tempItems.isEmpty() && this.items.isEmpty()))
            return;

        // Items set their own font while drawing. The caller's font saved above is restored after
        // the loop.
        int x = (int) position.getX();
        int y = (int) position.getY();

        // ... postupne vykres jednotlive polozky kontextakumenu
        for (int i = 0; i < this.tempItems.size(); i++)
        {
            tempItems.get(i).draw(g, x, y);
            y += tempItems.get(i).getHeight();
        }

        for (RCMenuItem item : items)
        {
            item.draw(g, x, y);
            y += item.getHeight();
        }

        // ... vrat spat povodny font
        g.setFont(f);
    }


    /**
     * Event hovera po menu
     *
     * @param r
     */
    public void hover(Rectangle r)
    {
        if(!visible)
            return;

        int x = (int) position.getX();
        int y = (int) position.getY();

        for (RCMenuItem item : tempItems)
        {
            item.hover(r, x, y);
            y += item.getHeight();
        }

        for (RCMenuItem item : items)
        {
            item.hover(r, x, y);
            y += item.getHeight();
        }
    }
}
