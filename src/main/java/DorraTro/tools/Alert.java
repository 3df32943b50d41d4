/*
 * Holds one on-screen message with a kind and a 1500 ms life. It is painted as a colored rounded
 * box with white text at a fixed spot, fading out over its last 500 ms.
 */
package DorraTro.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

class Alert {
    private AlertType type;
    private String msg;
    private double time;
    private Font font = new Font("Arial", Font.BOLD, 23);
    private int textLength = 0;
    Alert(AlertType type, String msg) {
        this.type = type;
        this.msg = msg;
        this.time = 1500;
        textLength =msg.length()*3;
    }
    /**
     * Ages the alert by the elapsed milliseconds before painting. Alpha stays at 250 while more
     * than 500 ms are left, then falls linearly, e.g. 250 ms left gives 125.
     */
    public void draw(Graphics2D g, long timeDiff) {
        time -= timeDiff;
        if (time <= 0) {
            return;
        }

        double alpha = 0;
        if (time > 500) {
            alpha = 250;
        } else {
            alpha = 250 * (time / 500);
        }
        if (type != null) {
            switch (type) {
                case WARNING -> g.setColor(new Color(228, 177, 48, (int) alpha));
                case ERROR -> g.setColor(new Color(197, 27, 48, (int) alpha));
                case INFO -> g.setColor(new Color(60, 164, 48, (int) alpha));
            }
        }
        g.setFont(font);
        g.fillRoundRect(80, 80, 300, 30, 10, 10);
        g.setColor(Color.white);
        g.drawString(msg, 80+(int)(textLength/2.0)-10, 102);
    }
}
