package TormeTra;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Settings icon: a gear of eight teeth with a hole in its middle, size pixels square.
 */
class SettingsButton implements Icon {

    private int size;

    public SettingsButton(int size) {
        this.size = size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawing goes to a copy, so the hints and paint set here do not leak into the caller's
        // Graphics.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color iconColor = (c != null && !c.isEnabled()) ? new Color(150, 150, 150) : new Color(70, 70, 70);

        // The gear is laid out on a 24-unit grid around (12, 12) and scaled: a body of radius 7,
        // teeth reaching radius 11 and a hole of radius 3.
        float scale = size / 24.0f;
        g2d.translate(x, y);
        g2d.scale(scale, scale);

        Area gear = new Area(new Ellipse2D.Float(5f, 5f, 14f, 14f));
        Rectangle2D.Float tooth = new Rectangle2D.Float(10.5f, 1f, 3f, 5f);
        for (int i = 0; i < 8; i++) {
            AffineTransform rotation = AffineTransform.getRotateInstance(i * Math.PI / 4, 12, 12);
            gear.add(new Area(rotation.createTransformedShape(tooth)));
        }
        gear.subtract(new Area(new Ellipse2D.Float(9f, 9f, 6f, 6f)));

        g2d.setColor(iconColor);
        g2d.fill(gear);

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
