/*
 * A Swing icon that paints a round button with a plus sign inside a square of the given size. It
 * draws a shadow, a filled circle, a light-to-dark gloss, an outline and then the plus, in that
 * order.
 */
package TormeTra;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.Icon;

class AddPointIcon implements Icon {

    private int size;
    private Color mainColor;
    private Color outlineColor;
    private Color plusColor;
    private float shadowOffset;

    public AddPointIcon(int size) {
        this(size,
                new Color(76, 175, 80), // Green
                Color.DARK_GRAY,
                Color.WHITE);
    }

    public AddPointIcon(int size, Color mainColor, Color outlineColor, Color plusColor) {
        this.size = size;
        this.mainColor = mainColor;
        this.outlineColor = outlineColor;
        this.plusColor = plusColor;
        // The shadow shifts by 5 percent of the size: 40 px gives 2.0, which paintIcon truncates
        // to 2 px.
        this.shadowOffset = size * 0.05f;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Works on a copy of the graphics so the hints, paint and strokes set here do not leak to
        // the caller; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        // Malý tieň pre hĺbku
        g2d.setColor(new Color(0, 0, 0, 50));
        g2d.fillOval(x + (int)shadowOffset, y + (int)shadowOffset, size, size);

        // Základný kruh
        g2d.setColor(mainColor);
        g2d.fillOval(x, y, size, size);

        // Lesklý efekt
        Paint originalPaint = g2d.getPaint();
        // A vertical gradient from translucent white at the top to translucent black at the
        // bottom, laid over the fill; the earlier paint is restored afterward.
        GradientPaint gradient = new GradientPaint(
                x, y, new Color(255, 255, 255, 100),
                x, y + size, new Color(0, 0, 0, 60)
        );
        g2d.setPaint(gradient);
        g2d.fillOval(x, y, size, size);
        g2d.setPaint(originalPaint);

        // Ryzí rámček
        g2d.setColor(outlineColor);
        // The outline is a twentieth of the size wide, but at least 1: 40 px gives 2.
        g2d.setStroke(new BasicStroke(Math.max(1, size / 20f)));
        g2d.drawOval(x, y, size, size);

        // Očljivé plus v strede
        g2d.setColor(plusColor);

        // Výpočet hrúbky znamienka plus na základe veľkosti
        int strokeWidth = Math.max(2, size / 10);

        // Stred ikony
        int mid = size / 2;

        // Základná dĺžka ramena plus
        int lineLength = size / 3;

        // Použitie vlastnej hrúbky pre plus
        g2d.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        // Kresliť plus so zaoblenými koncami
        g2d.drawLine(x + mid - lineLength/2, y + mid, x + mid + lineLength/2, y + mid);
        // For size 40: stroke width max(2, 4) = 4, mid 20, arm length 13, half 6 by integer
        // division, so each bar runs from 14 to 26 across the centre.
        g2d.drawLine(x + mid, y + mid - lineLength/2, x + mid, y + mid + lineLength/2);

        g2d.dispose();
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }
}
