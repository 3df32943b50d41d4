package TormeTra;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.Icon;

/**
 * Map layers icon: three stacked flat rhombuses, size pixels square, the top one filled.
 */
class LayersIcon implements Icon {

    private int size;

    public LayersIcon(int size) {
        this.size = size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawing goes to a copy, so the hints and stroke set here do not leak into the caller's
        // Graphics.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color iconColor = (c != null && !c.isEnabled()) ? new Color(150, 150, 150) : new Color(50, 50, 50);

        // The figure is laid out on a 24-unit grid and scaled. Size 22 gives scale 0.917.
        float scale = size / 24.0f;
        g2d.translate(x, y);
        g2d.scale(scale, scale);
        g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        // Bottom to top, each layer 4 units above the previous one, so the top one covers the
        // back halves of those below.
        for (int i = 2; i >= 0; i--) {
            float top = 3f + i * 4f;
            Path2D.Float layer = new Path2D.Float();
            layer.moveTo(12f, top);
            layer.lineTo(22f, top + 5f);
            layer.lineTo(12f, top + 10f);
            layer.lineTo(2f, top + 5f);
            layer.closePath();
            g2d.setColor(i == 0 ? new Color(100, 160, 220) : Color.WHITE);
            g2d.fill(layer);
            g2d.setColor(iconColor);
            g2d.draw(layer);
        }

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
