/*
 * Paints a document icon with an upward arrow and a base line, drawn on a 24-unit grid and scaled
 * to the requested size, in dark grey when the component is enabled and light grey when it is
 * disabled.
 */
package TormeTra;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

class ImportFileButton implements Icon {

    private int size;

    public ImportFileButton(int size) {
        this.size = size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Calls c.isEnabled(), so this needs a non-null component.
        Color iconColor = c.isEnabled() ? new Color(50, 50, 50) : new Color(150, 150, 150);
        g2d.setColor(iconColor);

        // Scales all coordinates from the 24-unit grid; for example, size 48 gives scale 2, so the
        // 16×20 sheet at (4,2) is drawn 32×40 at (8,4) past x,y.
        float scale = size / 24.0f;

        g2d.translate(x, y);
        g2d.scale(scale, scale);

        Rectangle2D.Float document = new Rectangle2D.Float(4f, 2f, 16f, 20f);
        g2d.draw(document);

        // These two lines mark a folded corner inside the sheet's top-right edge.
        Path2D.Float corner = new Path2D.Float();
        corner.moveTo(16f, 2f);
        corner.lineTo(16f, 6f);
        corner.lineTo(20f, 6f);
        g2d.draw(corner);

        Path2D.Float arrow = new Path2D.Float();
        arrow.moveTo(12f, 9f);
        arrow.lineTo(12f, 15f);
        arrow.moveTo(9f, 12f);
        arrow.lineTo(12f, 9f);
        arrow.lineTo(15f, 12f);
        g2d.draw(arrow);

        // drawLine also goes through the translate and scale, so this base line scales with the
        // rest.
        g2d.drawLine(8, 17, 16, 17);

        // Disposes the copy from create(), so the translate and scale never reach the caller's
        // Graphics.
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
