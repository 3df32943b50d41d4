/*
 * Checks CoordinatesParser.parseCoordinates3 on multi-line text. One test mixes decimal,
 * decimal-comma, degree-minute-second and degree-minute notation with signs and several
 * separators. The other covers the two flags that read a third value as a number or as text, and
 * the merging of repeated points.
 */
package DorraTro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import DorraTro.tools.CoordinateInfo;
import DorraTro.tools.Coordinates;
import DorraTro.tools.CoordinatesParser;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 6: the coordinate formats that CoordinatesParser reads. */
class GisCoordinatesTest {

    /**
     * Both axes allow 1e-4 degrees, about eleven metres of latitude, so rounding in the minute and
     * second conversion still passes.
     */
    private static void assertPoint(Coordinates c, double lat, double lon) {
        assertEquals(lat, c.getLat(), 1e-4);
        assertEquals(lon, c.getLon(), 1e-4);
    }

    @Test
    void decimalDegreesMinutesAndSecondsAndSignedValues() {
        List<Coordinates> p = CoordinatesParser.parseCoordinates3(
                "48.1486, 17.1077\n48,5 17,25\n48°8'55.0\"N 17°6'27.7\"E\n48°8.92' 17°6.46'\n-33.9; 18.4\n"
                + "35.6895, 139.6917\n-33.8688, -151.2093\n5°8.5' 17°6.46'", false, false);
        // Eight input lines must give eight points, so no line is dropped or merged.
        assertEquals(8, p.size());
        assertPoint(p.get(0), 48.1486, 17.1077);
        assertPoint(p.get(1), 48.5, 17.25);
        // Seconds count 1/3600 of a degree: 48°8'55.0" is 48 + 0.13333 + 0.01528 = 48.14861.
        assertPoint(p.get(2), 48 + 8 / 60.0 + 55.0 / 3600, 17 + 6 / 60.0 + 27.7 / 3600);
        assertPoint(p.get(3), 48 + 8.92 / 60, 17 + 6.46 / 60);
        assertPoint(p.get(4), -33.9, 18.4);
        // longitudes over 90 are decimals; one-digit degrees before ° are degrees-minutes
        assertPoint(p.get(5), 35.6895, 139.6917);
        assertPoint(p.get(6), -33.8688, -151.2093);
        // 5°8.5' gives 5 + 8.5 / 60 = 5.14167.
        assertPoint(p.get(7), 5 + 8.5 / 60, 17 + 6.46 / 60);
    }

    @Test
    void thirdValueAsLineSizeOrTextAndDuplicatesCounted() {
        List<Coordinates> sized = CoordinatesParser.parseCoordinates3("48.1 17.1 250\n48.2 17.2 7", true, false);
        assertEquals(250, sized.get(0).getValue());
        assertEquals(7, sized.get(1).getValue());

        List<Coordinates> named = CoordinatesParser.parseCoordinates3("48.1, 17.1 Old town\n48.2, 17.2 Castle", false, true);
        assertEquals("Old town", ((CoordinateInfo) named.get(0)).getInfo());
        assertEquals("Castle", ((CoordinateInfo) named.get(1)).getInfo());

        List<Coordinates> dups = CoordinatesParser.parseCoordinates3("48.1 17.1\n48.1 17.1\n48.1 17.1\n48.2 17.2", false, false);
        assertEquals(2, dups.size());
        // Three identical lines collapse into one point whose elevation is 2, the repeats after
        // the first, while the single last line keeps 0.
        assertEquals(2, dups.get(0).getElevation());
        assertEquals(0, dups.get(1).getElevation());
    }
}
