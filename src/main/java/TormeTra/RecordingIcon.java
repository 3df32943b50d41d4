package TormeTra;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Record button icon, size pixels square. Idle it shows a red dot ready to record; while recording
 * it shows a dark stop square inside a red ring.
 */
class RecordingIcon implements Icon {

    private int size;
    private boolean recording;

    public RecordingIcon(int size, boolean recording) {
        this.size = size;
        this.recording = recording;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawing goes to a copy, so the hints and stroke set here do not leak into the caller's
        // Graphics.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // A 10% margin on every side, at least 1 px: size 22 gives a circle of 18 at offset 2.
        int padding = Math.max(1, size / 10);
        int diameter = size - 2 * padding;
        Color red = new Color(210, 30, 30);

        if (!recording) {
            g2d.setColor(red);
            g2d.fillOval(x + padding, y + padding, diameter, diameter);
            g2d.setColor(Color.DARK_GRAY);
            g2d.drawOval(x + padding, y + padding, diameter, diameter);
        } else {
            g2d.setColor(red);
            g2d.setStroke(new BasicStroke(Math.max(1, size / 12f)));
            g2d.drawOval(x + padding, y + padding, diameter, diameter);
            // The stop square takes 40% of the circle, centred: a circle of 18 gives a square of 7.
            int square = Math.max(2, (int) (diameter * 0.4));
            int offset = (size - square) / 2;
            g2d.setColor(new Color(50, 50, 50));
            g2d.fillRect(x + offset, y + offset, square, square);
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
