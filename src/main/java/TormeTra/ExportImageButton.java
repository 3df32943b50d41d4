/*
 * Paints a square picture-frame icon of the given size: an outlined frame and, when there is room,
 * a small circle near the top-right corner and a peaked line along the bottom, all in the
 * component's foreground colour or black without a component.
 */
package TormeTra;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

class ExportImageButton implements Icon {

    private int size;

    public ExportImageButton(int size) {
        this.size = size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2d = (Graphics2D) g.create();
	g2d.setColor(Color.blue);
        try {
            g2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            Color iconColor
                    = (c != null) ? c.getForeground() : Color.BLACK;
            g2d.setColor(iconColor);

            // Padding is a tenth of size and at least 1; for example, size 24 gives padding 2 and
            // effectiveSize 20.
            int padding = Math.max(1, size / 10);

            int effectiveSize = size - 2 * padding;

            // Very small icons get a 3-pixel frame centred again; for example, size 4 gives
            // effectiveSize 2, which becomes 3 with padding (4-3)/2 = 0.
            if (effectiveSize < 3) {
                effectiveSize = 3;
                padding = (size - effectiveSize) / 2;
                if (padding < 0) {
                    padding = 0;
                }
            }

            int baseX = x + padding;
            int baseY = y + padding;

            // These are inclusive edge pixels, because drawRect with width effectiveSize-1 covers
            // effectiveSize pixels.
            int frameRightX = baseX + effectiveSize - 1;
            int frameBottomY = baseY + effectiveSize - 1;

            g2d.drawRect(baseX, baseY, effectiveSize - 1, effectiveSize - 1);
            
            // The circle and peak are skipped below 5 pixels, where they would not fit inside the
            // frame.
            if (effectiveSize >= 5) {

                // For size 24, sunRadius is 20/8 = 2, and the centre sits 2+1+1 pixels in from the
                // right and top edges.
                int sunRadius = Math.max(1, effectiveSize / 8);
                int sunDiameter = sunRadius * 2;

                int sunCenterX = frameRightX - sunRadius - padding / 2 - 1;
                int sunCenterY = baseY + sunRadius + padding / 2 + 1;

                g2d.drawOval(sunCenterX - sunRadius, sunCenterY - sunRadius, sunDiameter, sunDiameter);

                // The line starts at the bottom-left corner, rises to 35% height, dips to 50%, and
                // ends at the bottom-right corner.
                int[] xPoints = {
                    baseX,
                    baseX + (int) (effectiveSize * 0.35),
                    baseX + (int) (effectiveSize * 0.7),
                    frameRightX
                };
                int[] yPoints = {
                    frameBottomY,
                    baseY + (int) (effectiveSize * 0.35),
                    baseY + (int) (effectiveSize * 0.5),
                    frameBottomY
                };

                g2d.drawPolyline(xPoints, yPoints, xPoints.length);
            }

        } finally {
            // g2d is a copy from create(), so disposing it in finally leaves the caller's Graphics
            // unchanged even if drawing throws.
            g2d.dispose();
        }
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
