package DorraTro.map;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * One map layer, as a line of the layer file holds it: name;link;type;licence;licenceLink.
 * Type is "WMS" (the link is completed by a bounding box) or "WMTS" (the link is a template with
 * ${z}, ${x} and ${y}).
 */
public class Layer {

    private String name;
    private String link;
    private String mapType;
    private String licence;
    private String licenceLink;
    /** preview image, written by a download thread and read while drawing the layers overlay */
    private volatile BufferedImage bfImg = null;
    /** label colour over the preview image: black over a light image, white over a dark one */
    private volatile Color textColor = Color.black;
    private boolean active = false;
    private boolean hover = false;
    /** rectangle of the layer in the layers overlay; empty until it is laid out */
    private Rectangle r = new Rectangle();

    public Layer(String name, String link, String type, String licence, String licenceLink) {
        this.name = name;
        this.link = link;
        this.mapType = type;
        this.licence = licence;
        this.licenceLink = licenceLink;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getMapType() {
        return mapType;
    }

    public String getLicence() {
        return licence;
    }

    public String getLicenceLink() {
        return licenceLink;
    }

    /**
     * Name of the layer's cache folder: the name without ':' and '/', as DownloadThread writes it.
     */
    public String getDir() {
        return name.replace(":", "").replace("/", "");
    }

    public BufferedImage getBfImg() {
        return bfImg;
    }

    /**
     * Stores the preview image and picks the label colour from its mean brightness.
     */
    public void setImg(BufferedImage img) {
        if (img != null) {
            long sum = 0;
            int count = 0;
            for (int y = 0; y < img.getHeight(); y += 4) {
                for (int x = 0; x < img.getWidth(); x += 4) {
                    int rgb = img.getRGB(x, y);
                    sum += (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                    count++;
                }
            }
            textColor = (count > 0 && sum / count < 128) ? Color.white : Color.black;
        }
        bfImg = img;
    }

    public Color getTextColor() {
        return textColor;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isHover() {
        return hover;
    }

    public void setHover(boolean hover) {
        this.hover = hover;
    }

    public Rectangle getR() {
        return r;
    }

    public void setR(Rectangle r) {
        this.r = r;
    }
}
