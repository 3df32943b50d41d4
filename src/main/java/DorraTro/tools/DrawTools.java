/*
 * Keeps one shared overlay state, reached through getInstance, and paints it each time draw is
 * called. While the loading counter is above zero, a rotating white arc shows in the top-right
 * corner, followed by every queued Alert. startLoading and stopLoading raise and lower that
 * counter, so nested tasks keep the spinner until each has stopped. The spinner advances per draw
 * call, and alerts age by the time between calls, so animation follows the repaint rate. Static
 * helpers also turn an image into brightness-adjusted grey and lighten a color.
 */
package DorraTro.tools;

import TormeTra.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Tool for drawing loading icon and alerts
 */
public class DrawTools {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static DrawTools single_instance = null;
    private double spinnerAngle = 0;
    private Color bckColor = new Color(0, 0, 0, 150);
    /**
     * Count of running tasks; the spinner shows only while it is positive.
     */
    private int loading = 0;
    private ArrayList<Alert> alerts = new ArrayList<>();
    /**
     * Time of the previous alert pass in ms; 0 means none yet, so the first pass ages alerts by 0.
     */
    private long lastDraw=0;
    DrawTools() {
        spinnerAngle = 0;
    }

    public static DrawTools getInstance() {
        if (single_instance == null)
            single_instance = new DrawTools();
        return single_instance;
    }

    /**
     * Draws shapes to 2d graphics area
     *
     * @param g      Graphics2D
     * @param width  Width of area
     * @param height height of area
     */
    public void draw(Graphics2D g, int width, int height) {
        if (loading > 0) {
            g.setColor(bckColor);
            // The 40x40 box spans x from width-58 to width-18, so its middle is width-38, where
            // the arc is centred.
            g.fillRect(width - 58, 0, 40, 40);
            // Define the bounding box for the circle (ellipse)
            int centerX = width - 38;
            int centerY = 20;
            int radius = 16;
            // At 6° per frame and 60 repaints a second, the gap in the 270° arc circles once a
            // second.
            spinnerAngle += 6;
            spinnerAngle = spinnerAngle % 360;
            // Calculate the bounding box for the arc based on the center and radius
            int arcX = centerX - radius;
            int arcY = centerY - radius;
            int arcDiameter = 2 * radius;

            // Draw the arc
            g.setColor(Color.white);
            g.setStroke(new BasicStroke(3f));
            g.drawArc(arcX, arcY, arcDiameter, arcDiameter, (int) spinnerAngle, 270);
        }
        if (alerts.isEmpty() == false) {
            drawAlerts(g);
        }
    }

    /**
     * Each channel is weighted by 0.299, 0.587 or 0.114, floored at i = 1/(1-factor) when
     * non-zero, then divided by factor. For example, brightness 0.5 gives i = 2, so a weighted 40
     * becomes 80 and black becomes (2,2,2).
     */
    public static BufferedImage imgToGrey(BufferedImage img) {
        if (img == null) return null;
        int width = img.getWidth();
        int height = img.getHeight();
        BufferedImage grayscaleImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                Color color = new Color(img.getRGB(x, y));

                int red = (int) (color.getRed() * 0.299);
                int green = (int) (color.getGreen() * 0.587);
                int blue = (int) (color.getBlue() * 0.114);

                // Clamping just inside 0..1 keeps 1/(1-factor) and the division by factor finite;
                // the setting is reread for every pixel.
                double factor = Math.max(Math.min(Settings.getInstance().getBrightness(), 0.99999), 0.00001);
                int i = (int) (1 / (1 - factor));

                Color adjustedColor;

                // Black pixels are raised to the minimum brightness
                if (red == 0 && green == 0 && blue == 0) {
                    adjustedColor = new Color(i, i, i);
                } else {
                    if (red > 0 && red < i) red = i;
                    if (green > 0 && green < i) green = i;
                    if (blue > 0 && blue < i) blue = i;
                    red = Math.min(red, 255);
                    green = Math.min(green, 255);
                    blue = Math.min(blue, 255);

                    adjustedColor = new Color(Math.min((int) (red / factor), 255), Math.min((int) (green / factor), 255), Math.min((int) (blue / factor), 255));
                }

                // setRGB on a TYPE_BYTE_GRAY image stores the color as a single grey level.
                grayscaleImage.setRGB(x, y, adjustedColor.getRGB());
            }
        }
        return grayscaleImage;
    }

    /**
     * Adds fraction of full scale to each channel, capped at 255, and keeps alpha; fraction 0.2
     * turns (100,100,100) into (151,151,151).
     */
    public static Color brighten(Color color, double fraction) {
        int red = (int) Math.round(Math.min(255, color.getRed() + 255 * fraction));
        int green = (int) Math.round(Math.min(255, color.getGreen() + 255 * fraction));
        int blue = (int) Math.round(Math.min(255, color.getBlue() + 255 * fraction));
        int alpha = color.getAlpha();

        return new Color(red, green, blue, alpha);
    }


    public void drawAlerts(Graphics2D g) {
        long timeDiff = System.currentTimeMillis()-lastDraw;
        if(lastDraw==0)
            timeDiff=0;
        lastDraw = System.currentTimeMillis();
        // Every alert added so far gets the same elapsed time; one whose time has run out paints
        // nothing.
        for (Alert alert : alerts) {

            alert.draw(g, timeDiff);
        }
    }

    public void addAlert(String msg, AlertType type) {
        alerts.add(new Alert(type, msg));
    }

    public int getLoading() {
        return loading;
    }

    public void setLoading(int loading) {
        this.loading = loading;
    }


    /**
     * Each call must be matched by stopLoading for the spinner to disappear.
     */
    public static void startLoading() {
        getInstance().setLoading(getInstance().getLoading() + 1);
    }

    public static void stopLoading() {
        getInstance().setLoading(getInstance().getLoading() - 1);
    }


}
