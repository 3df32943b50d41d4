package DorraTro.tools;

/**
 * Coordinates with the text that followed the point's numbers in the parsed input.
 */
public class CoordinateInfo extends Coordinates {
    private String info = "";

    public CoordinateInfo(double lat, double lon, String info) {
        super(lat, lon);
        setInfo(info);
    }

    public String getInfo() {
        return info;
    }

    /**
     * A null text is kept as the empty string.
     */
    public void setInfo(String info) {
        this.info = info == null ? "" : info;
    }
}
