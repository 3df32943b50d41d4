/*
 * Paints a magnifying-glass icon in a square of the given size. It draws a gradient-filled circle,
 * then a plus, a minus or no mark inside, then a diagonal handle.
 */
package TormeTra;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

class ZoomInButton implements Icon {
    private int size;
    private int out = 0;

    public ZoomInButton(int size, int out) {
        this.size = size;
        this.out = out;
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Works on a copy of the Graphics so the antialiasing and stroke changes don't leak to the
        // caller.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Circle with gradient and stroke
        int circleDiameter = (int) (size * 0.7);
        // With size 40 the circle is 28 px wide and the handle is 12 px long. The handle starts 3
        // px inside the circle's bounding corner, at x+25, and ends at x+37.
        int handleLength = size - circleDiameter;
        // The cyclic gradient runs from white to the component's foreground colour across the
        // circle's diagonal.
        GradientPaint gradient = new GradientPaint(x, y, Color.WHITE,
                x + circleDiameter, y + circleDiameter, c.getForeground(), true);
        g2d.setPaint(gradient);
        g2d.fillOval(x, y, circleDiameter, circleDiameter);
        g2d.setColor(Color.BLACK);
        g2d.setStroke(new BasicStroke(2));
        g2d.drawOval(x, y, circleDiameter, circleDiameter);

        // Plus symbol (minus when out is 1, nothing when out is greater)
        g2d.setColor(Color.white);
        int centerX = (int) (x + circleDiameter / 2.0);
        int centerY = (int) (y + circleDiameter / 2.0);
        int halfPlusSize = (int) (circleDiameter / 4.0);
        // When out is 0 or less both strokes are drawn, which gives a plus. When out is 1 only the
        // horizontal stroke is drawn, a minus. Larger values draw no mark.
        if (out <= 1) {
            g2d.drawLine(centerX - halfPlusSize, centerY, centerX + halfPlusSize, centerY);
            if (out < 1) {
                g2d.drawLine(centerX, centerY - halfPlusSize, centerX, centerY + halfPlusSize);
            }
        }
        // Handle
        g2d.setColor(Color.BLACK);
        int startHandleX = x + circleDiameter - (int) (handleLength * 0.3);
        int startHandleY = y + circleDiameter - (int) (handleLength * 0.3);
        int endHandleX = startHandleX + handleLength;
        int endHandleY = startHandleY + handleLength;
        g2d.setStroke(new BasicStroke(3));
        g2d.drawLine(startHandleX, startHandleY, endHandleX, endHandleY);

        g2d.dispose();
    }
}
