package DorraTro.map;

import DorraTro.GISAnimator;
import DorraTro.gui.AddMapMenu;
import DorraTro.tools.FileTools;
import DorraTro.tools.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Trieda na správu mapových / podkladových vrstiev
 */
public class MapMenu {

    /** hlavné mapové vrstvy */
    private ArrayList<Layer> maps    = null;
    /** ďalšie vrstvy - ortofotomapa, dem model a t.p. */
    private ArrayList<Layer> additionalLayers = null;
    /** zoznam aktívnych vrstiev */
    private ArrayList<Layer> activeLayers = null;
    /**
     * či došlo k zmene v aktívnych mapových vrstvách
    */
    private boolean change = false;
    /** či je zobrazené menu s podkladovými vrstvami */
    private boolean visible = false;
    /** či je ukazovateľ myši nad tlačidlom pre pridanie novej mapy */
    private boolean addHover = false;
    /** tlačidlo pridania novej vrstvy */
    private BufferedImage btnAdd = null;
    /** menu slúžiace pre pridanie novej vrstvy */
    private AddMapMenu nMapMenu = new AddMapMenu();
    /** font pre texty s veľkosťou 14 */
    private Font font_14;
    /** font pre texty s veľkosťou 23 */
    private Font font_23;
    /** font pre texty s veľkosťou 25 */
    private Font font_25;
    /** majster okno */
    private GISAnimator mAnimator;

    /**
     * Konštruktor
     *
     * @param animator majster okno
     */
    public MapMenu(GISAnimator animator) {
        // initMaps must run first: it fills maps and adds a default layer when none are loaded, so
        // maps.get(0) below always exists.
        mAnimator = animator;
        initMaps(true);
        activeLayers = new ArrayList<>();
        // Slot 0 of activeLayers always holds the main layer. Secondary layers are appended after
        // it and are removed starting from index 1.
        activeLayers.add(maps.get(0));
        font_14 = new Font("Arial", Font.PLAIN, 14);
        font_23 = new Font("Calibri", Font.BOLD, 23);
        font_25 = new Font("Arial", Font.BOLD, 25);
    }

    /**
     * Metóda kreslí menu s podkladovými vrstvami
     *
     * @param g Toto je {@link Graphics2D}, kde sa kreslenie uskutoční
     */
    public void drawMenu(Graphics2D g) {
        if (!isVisible()) { //ak menu nie je viditeľné, nič sa nedeje
            return;
        }

        g.setColor(Color.red);

        for (int i = 0; i < activeLayers.size(); i++)
            g.drawString(activeLayers.get(i).getName(), 20, 100 + (i * 20));

        // The licence of the main layer in slot 0 is drawn in the bottom-right corner on a
        // half-transparent box that is 30 px wider than the text.
        if (activeLayers.size() > 0 && !activeLayers.get(0).getLicence().isEmpty()) {
            g.setColor(new Color(255, 255, 255, 160));
            g.fillRect(mAnimator.getWidth() - (g.getFontMetrics().stringWidth(activeLayers.get(0).getLicence()) + 30),
                    mAnimator.getHeight() - 5,
                    g.getFontMetrics().stringWidth(activeLayers.get(0).getLicence()) + 30, 15);

            g.setFont(font_14);
            g.drawString(activeLayers.get(0).getLicence(), mAnimator.getWidth() - (g.getFontMetrics().stringWidth(activeLayers.get(0).getLicence()) + 30) + 2, mAnimator.getHeight() - 5);
        }

        if (!visible) {
            return;
        }

        //počítadlo zobrazených máp
        int i = 0;
        //pozícia hore
        int y = 80;
        //pozícia doľava
        int x = 100;
        //šírka
        int tmpW = 220;
        //výška
        int tmpH = 110;

        g.setColor(new Color(70, 70, 70, 220));
        g.fillRect(0, 0, mAnimator.getWidth(), mAnimator.getHeight());
        g.setColor(Color.white);
        g.setFont(font_25);
        g.drawString("Podkladové vrstvy", 110, y - 20);

        // Tiles are 220x110 with a 15 px gap, so each step is 235 px. A row wraps once x exceeds
        // the window width minus 220. With a width of 800, tiles sit at x = 100, 335 and 570, then
        // 805 > 580 wraps.
        for (i = 0; i < maps.size(); i++) {
            //vykresľujem orámovanie
            g.setColor(new Color(200, 200, 200));
            g.fillRect(x, y, tmpW + 2, tmpH + 2);
            g.setColor(Color.black);
            g.fillRect(x + 1, y + 1, tmpW, tmpH);

            //vykresľujem text
            int mapTxtW = Tools.getStringW(font_23, maps.get(i).getName());
            int ofTxtX = mapTxtW / 2;

            // getSubimage(0, 0, 220, 110) throws if the image is smaller, so only images at least
            // that large are drawn. Otherwise only the shaded box is filled.
            if ( maps.get(i).getBfImg() == null || maps.get(i).getBfImg().getWidth() < tmpW || maps.get(i).getBfImg().getHeight() < tmpH ) {
                g.setColor(new Color(0, 0, 0, 30));
                g.fillRect(x + 1, y + 1, tmpW, tmpH);
            } else {
                g.drawImage(maps.get(i).getBfImg().getSubimage(0, 0, tmpW, tmpH), x + 1, y + 1, nMapMenu);
                g.setColor(new Color(0, 0, 0, 30));
                g.fillRect(x + 1, y + 1, tmpW, tmpH);
            }

            if (maps.get(i).isActive()) {
                g.setColor(Color.green);
                g.drawRect(x, y, tmpW + 2, tmpH + 2);
                g.drawRect(x + 1, y + 1, tmpW, tmpH);
            }

            if (maps.get(i).isHover()) {
                g.setColor(Color.white);
                g.setStroke(new BasicStroke(2));
                g.drawRect(x - 1, y - 2, tmpW + 4, tmpH + 4);
                g.setStroke(new BasicStroke(1));
            }

            g.setFont(font_23);

            // The layer's own text colour is used only over an image. Over an empty tile the text
            // is black.
            if ( maps.get(i).getBfImg() != null ) {
                g.setColor(maps.get(i).getTextColor());
                g.drawString(maps.get(i).getName(), x + (tmpW / 2) - ofTxtX, y + (tmpH / 2) + 5);
            } else {
                g.setColor(Color.black);
                g.drawString(maps.get(i).getName(), x + (tmpW / 2) - ofTxtX, y + (tmpH / 2) + 5);
            }

            // The hit rectangle is rewritten when the tile moves, for example after the window is
            // resized, so that click and hover test the place that is drawn.
            if (maps.get(i).getR().getX() != x || maps.get(i).getR().getY() != y) {
                maps.get(i).setR(new Rectangle(x, y, tmpW, tmpH));
            }

            x += (tmpW + 15);

            //zalamuje riadky
            if (x > mAnimator.getWidth() - tmpW) {
                y += tmpH + 10;
                x = 100;
            }
        }

        //dodam tlačítko na pridanie nových máp
        g.setColor(Color.white);
        g.setFont(font_25);
        g.drawString("Dodatočné vrstvy", 110, y + 210);
        // After the loop, x and y point at the slot after the last main tile, and the add button
        // is drawn there.
        g.setColor(Color.gray);
        g.fillRect(x, y, tmpW, tmpH);
        g.setColor(Color.white);
        g.drawRect(x, y, tmpW + 2, tmpH + 2);

        if ( addHover ) {
            g.setStroke(new BasicStroke(2));
            g.drawRect(x - 1, y - 2, tmpW + 4, tmpH + 4);
            g.setStroke(new BasicStroke(1));
        }

        x = 100;
        // Secondary layers start 250 px below the last main row, the same offset initMaps uses.
        // The header above is drawn 40 px higher.
        y += 250;
        for ( i = 0; i < additionalLayers.size(); i++ ) {
            g.setColor(Color.black);
            // Hit rectangles of secondary layers are reset on every drawn frame.
            additionalLayers.get(i).setR(new Rectangle(x, y, tmpW, tmpH));
            Rectangle r = additionalLayers.get(i).getR();
            g.fill(r);

            if ( additionalLayers.get(i).getBfImg() == null || additionalLayers.get(i).getBfImg().getWidth() < tmpW || additionalLayers.get(i).getBfImg().getHeight() < tmpH ) {
                g.setColor(new Color(0, 0, 0, 30));
                g.fillRect(x + 1, y + 1, tmpW, tmpH);
            } else {
                g.drawImage(additionalLayers.get(i).getBfImg().getSubimage(0, 0, tmpW, tmpH), x + 1, y + 1, nMapMenu);
                g.setColor(new Color(0, 0, 0, 30));
                g.fillRect(x + 1, y + 1, tmpW, tmpH);
            }

            g.setColor(Color.white);
            int mapTxtW = Tools.getStringW(font_23, additionalLayers.get(i).getName());
            int ofTxtX = mapTxtW / 2;

            if (additionalLayers.get(i).getBfImg() == null) {
                g.setColor(Color.black);
            } else {
                g.setColor(additionalLayers.get(i).getTextColor());
            }

            g.drawString(additionalLayers.get(i).getName(), x + (tmpW / 2) - ofTxtX, y + (tmpH / 2) + 5);

            if (additionalLayers.get(i).isActive()) {
                g.setColor(Color.green);
                g.setStroke(new BasicStroke(2));
                g.drawRect(x + 1, y + 1, tmpW, tmpH);
                g.setStroke(new BasicStroke(1));
            }

            if ( additionalLayers.get(i).isHover() ) {
                g.setColor(Color.white);
                g.setStroke(new BasicStroke(2));
                g.drawRect(x + 1, y + 1, tmpW, tmpH);
                g.setStroke(new BasicStroke(1));
            }

            x += (tmpW + 15);

            //zalamuje riadky
            if (x > mAnimator.getWidth() - tmpW) {
                y += tmpH + 10;
                x = 100;
            }
        }

        // The add dialog is polled while drawing. The new layer goes among the main layers, and
        // initMaps(false) lays out and renders all layers again without reloading the config
        // files. Clearing the flag afterwards keeps the same map from being added on each frame.
        if ( nMapMenu.isMapAdded() ) {
            //pridám novú mapu medzi hlavné vrstvy
            maps.add( new Layer( nMapMenu.getMapName().getText(), nMapMenu.getLink().getText(),
                    nMapMenu.getMapType(), "", "" ));
            //prepočítam polohy a obrázky vrstiev
            initMaps(false);
            nMapMenu.setMapAdded(false);
        }

        g.setFont(null);
        drawErr(g);
    }

    /**
     * Metóda kreslí chybové hlásenia ak sa nepodarilo načítať súbory s hlavnú a ďalšími vrstvámi
     *
     * @param g Toto je {@link Graphics2D}, kde sa kreslenie uskutoční
     */
    private void drawErr(Graphics2D g) {
        g.setColor(Color.red);
        if ( !FileTools.LAYERS_LOADED ) {
            g.drawString("Hlavné vrstvy neboli načítané! ", 60, 40);
        }
        if ( !FileTools.S_LAYERS_LOADED ) {
            g.drawString("Vedľajšie vrstvy neboli načítané! ", 60, 60);
        }
    }

    /**
     * Metóda nastavuje počiatočnú vrstvu
     */
    private void initDefaultLayer() {
        // Fallback used when no main layer is loaded. It keeps the list non-empty, which the
        // constructor and initMaps rely on.
        maps.add( new Layer("OpenStreetMap",
                "https://tile.openstreetmap.org/${z}/${x}/${y}.png", "WMTS",
                "c Prispievatelia OpenStreetMap",
                "https://www.openstreetmap.org/copyright"));
    }

    /**
     * Metóda pridá novú vrstvu medzi ktoré je možné prepínať
     *
     * @param layer nová vrstva
     */
    public void addLayer( Layer layer ) {
        // This only appends the layer. No image is rendered here, unlike the overload below.
        maps.add(layer);
    }

    /**
     * Metóda pridá novú sekundárnu vrstvu a vypočíta jej BufferedImage
     *
     * @param layer nová vrstva
     */
    public void addNewSecondaryLayer( Layer layer ) {
        additionalLayers.add(layer);
        ImageFactory.setMapImg(additionalLayers.get(additionalLayers.size() - 1));
    }

    /**
     * Metóda pridá novú vrstvu medzi ktoré je možné prepínať
     *
     * @param name názov vrstvy
     * @param link odkaz na vrstvu
     * @param type typ vrstvy
     * @param licence zobrazované licence
     * @param licenceLink odkaz na licenciu
     * @return vracia vrstvu
     */
    public Layer addLayer( String name, String link, String type, String licence, String licenceLink ) {
        maps.add(new Layer(name, link, type, licence, licenceLink));
        ImageFactory.setMapImg(maps.get(maps.size()-1));

        return maps.get(maps.size()-1);
    }

    /**
     * Metóda pridá novú sekundárnu vrstvu
     *
     * @param name názov vrstvy
     * @param link odkaz na vrstvu
     * @param type typ vrstvy
     * @param licence zobrazované licence
     * @param licenceLink odkaz na licenciu
     * @return vracia vrstvu
     */
    public Layer addNewSecondaryLayer( String name, String link, String type, String licence, String licenceLink ) {
        additionalLayers.add( new Layer( name, link, type, licence, licenceLink ));
        ImageFactory.setMapImg(additionalLayers.get(additionalLayers.size() - 1));

        return additionalLayers.get(additionalLayers.size() - 1);
    }

    /**
     * Metóda načíta všetky vrstvy
     *
     * @param file či sa majú vrstvy načitávať z config súboru
     */
    private void initMaps( boolean file ) {
        // With false, the lists already in memory are kept and only positions and images are
        // recomputed.
        if ( file ) maps = FileTools.loadMainLayers();
        if ( file ) additionalLayers = FileTools.loadSecondaryLayers();

        //pozícia hore
        int y = 80;
        //pozícia vľavo
        int x = 100;
        //šírka
        int tmpW = 220;
        //výška
        int tmpH = 110;

        if ( maps.isEmpty() ) { initDefaultLayer(); }

        //naplním mapy
        for ( int i = 0; i < maps.size(); i++ ) {
            // The geometry and wrap rule must match drawMenu and click, or hit areas drift from
            // the drawn tiles.
            maps.get(i).setR(new Rectangle(x, y, 220, 110));
            x += 235;
            //zalamuje riadky
            if ( x > mAnimator.getWidth() - tmpW ) {
                y += tmpH + 10;
                x = 100;
            }
        }

        // The first main layer starts as active, matching slot 0 set in the constructor. A later
        // pass keeps the main layer the user picked.
        if ( file ) maps.get(0).setActive(true);

        //zbehnem všetky vrstvy a nastavím im ich polohu
        y += 250;
        x = 100;
        for ( int i = 0; i < additionalLayers.size(); i++ ) {
            additionalLayers.get(i).setR(new Rectangle(x, y, 220, 110));
            //zalamuje riadky
            x += 235;
            if ( x > mAnimator.getWidth() - tmpW ) {
                y += tmpH + 10;
                x = 100;
            }
        }
        //teraz vypočítavam BufferedImage samotnej mapy
        for ( Layer map : maps )
            ImageFactory.setMapImg(map);

        for ( Layer map : additionalLayers )
            ImageFactory.setMapImg(map);
    }

    /**
     * Metóda reaguje na kliknutie na jednu z mapových vrstiev
     *
     * @param mouse ukazovateľ myši
     */
    public void click(Rectangle mouse) {
        // Clicks are ignored while the menu is hidden.
        if ( !visible || mouse == null ) return;

        int tmpW = 220;
        int tmpH = 110;

        int x = 100;
        int y = 80;
        // x and y are stepped again here to find the add button position. Only layers that have a
        // rectangle are counted.
        for (int i = 0; i < maps.size(); i++) {
            if (maps.get(i).getR() != null) {
                if (maps.get(i).getR().intersects(mouse)) {
                    // Only one main layer may be active, so all flags are cleared before the
                    // picked one is set. Picking also hides the menu.
                    for (int j = 0; j < maps.size(); j++) maps.get(j).setActive(false);
                    maps.get(i).setActive(true);

                    activeLayers.set(0, maps.get(i));
                    change = true;
                    visible = false;
                }
                x += 235;

                if (x > mAnimator.getWidth() - tmpW) {
                    y += tmpH + 10;
                    x = 100;
                }
            }
        }

        // The add button's hit area is 220x210, taller than a tile. The add button and the
        // secondary layers are still tested in the same call, even when a main layer was just
        // picked.
        Rectangle add = new Rectangle(x, y, 220, 210);
        if ( add.intersects(mouse) )  {
            // A fresh dialog is created each time, and drawMenu polls this instance for an added
            // map.
            nMapMenu = new AddMapMenu();
            nMapMenu.showMenu();
        }

        for ( int i = 0; i < additionalLayers.size(); i++ ) {
            // A click toggles the secondary layer on or off.
            if ( additionalLayers.get(i).getR().intersects(mouse) ) {
                addSecondaryLayer(additionalLayers.get(i));
            }
        }
    }

    /**
     * Metóda sa spustí pri prejdení myšou cez niektorú z mapových vrstiev
     *
     * @param mouse ukazovateľ myši
     */
    public void hover(Rectangle mouse) {
        if (!visible) return;
        if (mouse == null) return;

        int x = 100;
        int y = 80;
        for (int i = 0; i < maps.size(); i++) {
            // A main layer without a rectangle ends the whole method, so secondary and add-button
            // hover states are left unchanged.
            if ( maps.get(i).getR() == null) return;
            if (maps.get(i).getR().intersects(mouse)) {
                maps.get(i).setHover(true);
            } else if (maps.get(i).isHover()) {
                maps.get(i).setHover(false);
            }
            // x and y are stepped as in click, so they end at the add button.
            x += 235;
            if (x > mAnimator.getWidth() - 220) {
                y += 120;
                x = 100;
            }
        }

        for ( int i = 0; i < additionalLayers.size(); i++ ) {
            if ( additionalLayers.get(i).getR() == null ) return;
            if ( additionalLayers.get(i).getR().intersects(mouse)) {
                additionalLayers.get(i).setHover(true);
            } else if ( additionalLayers.get(i).isHover()) {
                additionalLayers.get(i).setHover(false);
            }
        }

        Rectangle add = new Rectangle( x, y, 220, 210);
        addHover = add.intersects(mouse);
    }

    /**
     * Metóda prepne či je alebo nie je menu viditelné
     */
    public void show() {
        // Toggles visibility instead of setting it.
        visible = !visible;
    }

    /**
     * Metóda vracia zoznam aktivnych mapových vrstiev
     *
     * @return zoznam aktivnych vrstiev
     */
    public ArrayList<Layer> getActiveLayers() {
        // The live list is returned, so callers see and share later changes.
        return activeLayers;
    }

    /**
     * Metóda nastavi aktivnu mapu podľa jej indexu
     *
     * @param i index mapy v zozname hlavných vrstiev
     */
    public void setActiveLayer(int i) {
        // Unlike click, this neither changes isActive flags nor sets change.
        activeLayers.set(0, maps.get(i));
    }

    /**
     * Metóda nastavi aktivnu mapu podľa jej indexu medzi sekundárnymi vrstvami
     *
     * @param i index mapy v zozname sekundárnych vrstiev
     */
    public void setActiveSecondaryLayer(int i) {
        addSecondaryLayer(additionalLayers.get(i));
    }

    /**
     * Metóda nastavi aktivnu mapovú vrstvu
     *
     * @param activeLayer nastavená vrstva
     */
    public void setActiveLayer(Layer activeLayer) {
        activeLayers.set(0, activeLayer);
    }

    /**
     * Metóda nastavi aktivnu sekundárnu vrstvu
     *
     * @param activeLayer nastavená vrstva
     */
    public void setActiveSecondaryLayer(Layer activeLayer) {
        addSecondaryLayer(activeLayer);
    }

    /**
     * Metóda vracia informáciu či sa vo vrstvách niečo zmenilo
     *
     * @return informácia či sa vo vrstvách niečo zmenilo
     */
    public boolean isChange() {
        return change;
    }

    /**
     * Metóda nastavuje informáciu či sa vo vrstvách niečo zmenilo
     *
     * @param change či sa vo vrstvách niečo zmenilo
     */
    public void setChange(boolean change) {
        this.change = change;
    }

    /**
     * Metóda vracia informáciu či sa vrstvy práve zobrazujú
     *
     * @return informácia či sa vrstvy zobrazujú
     */
    public boolean isVisible() {
       return visible;
    }

    /**
     * Metóda nastavuje viditeľnosť mapových vrstiev
     *
     * @param visible viditeľnosť
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Metóda pridá sekundárnu vrstvu do zoznamu aktívnych vrstiev
     *
     * @param layer nastavená vrstva
     */
    private void addSecondaryLayer( Layer layer ) {
        // The flag is toggled first, and its new value decides whether the layer is added or
        // removed.
        layer.setActive(!layer.isActive());
        if ( layer.isActive() ) activeLayers.add(layer);
        else removeSecondaryLayer(layer);
        change = true;
    }

    /**
     * Metóda odstráni sekundárnu vrstvu zo zoznamu aktívnych vrstiev
     *
     * @param layer nastavená vrstva
     */
    private void removeSecondaryLayer( Layer layer ) {
        // The loop starts at 1, so the main layer in slot 0 is never removed. Entries are matched
        // by name, not by identity.
        for ( int i = 1; i < activeLayers.size(); i++ ) {
            if ( activeLayers.get(i).getName().equals(layer.getName()) )
                activeLayers.remove(i);
        }
        change = true;
    }
}
