package DorraTro.map;

import DorraTro.GISAnimator;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Trieda slúžiaca pre vrstvu s obrazom mapových vrstiev
 */
public class MapOverlay {

    /** obraz, ktorý sa vykresľuje */
    private BufferedImage oImage;
    /** či sa má resetovať vrstva na kreslenie */
    private boolean update = false;
    /** pozícia obrázka */
    private int bufferX = 0, bufferY = 0;
    /** počet nakreslených obrázkov */
    private int drawCount = 0;

    /** majster okno */
    private final GISAnimator mAnimator;

    /**
     * Konštruktor
     *
     * @param animator majster okno
     */
    public MapOverlay(GISAnimator animator) {
        // BufferedImage rejects zero or negative sizes. The 200 px minimum covers a window that is
        // not yet laid out.
        oImage = new BufferedImage(Math.max(animator.getWidth(), 200), Math.max(animator.getHeight(), 200), BufferedImage.TYPE_INT_ARGB);
        mAnimator = animator;
    }

    /**
     * Metóda reštartuje vrstvu obrázkov
     */
    public void resetLayer() {
        // The image is recreated at the current window size, and the offset and draw count are
        // reset with it.
        oImage = new BufferedImage(Math.max(mAnimator.getWidth(), 200), Math.max(mAnimator.getHeight(), 200), BufferedImage.TYPE_INT_ARGB);
        setBufferX(0);
        setBufferY(0);
        setDrawCount(0);
    }

    /**
     * Metóda vykreslí obrázok mapových vrstiev na požadované miesto
     *
     * @param g {@link Graphics2D} kde sa bude kresliť
     */
    public void render(Graphics2D g) {
        // The image is shifted by the stored offset rather than redrawn at 0, 0.
        g.drawImage(oImage, getBufferX(), getBufferY(), null);
    }

    /**
     * Metóda vracia obraz
     *
     * @return obraz
     */
    public BufferedImage getoImage() {
        return oImage;
    }

    /**
     * Metóda nastavuje obraz
     *
     * @param oImage obraz
     */
    public void setoImage(BufferedImage oImage) {
        this.oImage = oImage;
    }

    /**
     * Metóda vracia informáciu či sa má vrstva resetovať
     *
     * @return či sa vrstva má resetovať
     */
    public boolean isUpdate() {
        return update;
    }

    /**
     * Metóda nastavuje informáciu či sa má vrstva obnoviť a zároveň aj vykonáva obnovu
     *
     * @param update či vrstvu updatovať
     */
    public void setUpdate(boolean update) {
        // true resets the layer immediately. false is accepted only after at least one image has
        // been drawn, so the flag stays set until something has been drawn into the fresh layer.
        if ( update )  {
            resetLayer();
            this.update = update;
        } else if (drawCount > 0) {
            this.update = update;
        }
    }

    /**
     * Metóda vracia x-ovú zmenu o ktorú sa posunula mapa
     *
     * @return x-ová zmena o ktorú sa posunula mapa
     */
    public int getBufferX() {
        return bufferX;
    }

    /**
     * Metóda nastavuje x-ovú zmenu o ktorú sa posunula mapa
     *
     * @param bufferX zmena o ktorú sa posunula mapa
     */
    public void setBufferX(int bufferX) {
        this.bufferX = bufferX;
    }

    /**
     * Metóda vracia y-ovú zmenu o ktorú sa posunula mapa
     *
     * @return y-ová zmena o ktorú sa posunula mapa
     */
    public int getBufferY() {
        return bufferY;
    }

    /**
     * Metóda nastavuje y-ovú zmenu o ktorú sa posunula mapa
     *
     * @param bufferY zmena o ktorú sa posunula mapa
     */
    public void setBufferY(int bufferY) {
        this.bufferY = bufferY;
    }

    /**
     * Metóda vracia počet nakreslených obrázkov
     *
     * @return počet nakreslených obrázkov
     */
    public int getDrawCount() {
        return drawCount;
    }

    /**
     * Metóda nastavuje počet nakreslených obrázkov
     *
     * @param drawCount počet nakreslených obrázkov
     */
    public void setDrawCount(int drawCount) {
        this.drawCount = drawCount;
    }

}
