/*
 * Turns free text into a list of Coordinates. split breaks every line on spaces, commas and
 * semicolons, and filter drops tokens that cannot be numbers. parseCoordinates3 then reads the
 * tokens two at a time as latitude and longitude, trying each as decimal, then
 * degrees-minutes-seconds, then degrees-minutes. With checkLineSize, an integer after a pair
 * becomes the point's value; with checkInfo, the words after a pair become a CoordinateInfo label.
 * Finally, repeated lat;lon pairs are removed, keeping the first.
 */
package DorraTro.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Parses coordinates
 */
public class CoordinatesParser {

  public static ArrayList<Coordinates> parseCoordinates3(String coordinates, boolean checkLineSize,boolean checkInfo) {
    ArrayList<Coordinates> parsedCoordinates = new ArrayList<>();

    ArrayList<String> parts = split(coordinates);
    if (parts.size() < 2) {
      return parsedCoordinates;
    }

    int i = 0;
    filter(parts,checkInfo);
    while (i < parts.size() - 1) {
      // Without checkLineSize, one dotless token is skipped before latitude, since parseLatLon
      // would only return -1 for it.
      if (!checkLineSize && !parts.get(i).contains("."))
          i++;
      double lat = parseLatLon(parts.get(i++));
      // continue re-tests the loop condition, which is now false, so a trailing lone number ends
      // parsing without producing a point.
      if (i >= parts.size())
          continue;
      if (!checkLineSize && !parts.get(i).contains("."))
          i++;
      if (i >= parts.size())
          continue;
      double lon = parseLatLon(parts.get(i++));
      Coordinates c;

      // A following token is read as info or value only when one remains; a pair at the very end
      // is added plain.
      if ((checkLineSize || checkInfo) && i != parts.size()) {
        if (checkInfo) {
          c = new CoordinateInfo(lat, lon, "");
          i = parseCoordInfo(parts, parsedCoordinates, i, c);
        } else {
          long value = -1;
          try {
            value = parseLineValue(parts.get(i++));
          } catch (NumberFormatException x) {
            // A token that is not an integer is stepped back over so the next round reads it as a
            // latitude, and the point keeps value -1.
            i--;
          }
          c = new Coordinates(lat, lon);
          c.setValue(value);
          parsedCoordinates.add(c);
        }
      } else
        parsedCoordinates.add(new Coordinates(lat, lon));
    }
    //remove duplicates
    HashMap<String, Coordinates> dups = new HashMap<>();
    Coordinates c;
    for (int j = 0; j < parsedCoordinates.size(); j++) {
      c = parsedCoordinates.get(j);
      // Points A, B, A leave [A, B] with A's elevation raised by 1; j-- keeps the index on the
      // element shifted into slot j.
      if (dups.get(c.getStringCoords()) != null) {           //used elevation to count duplicate occurrences
        dups.get(c.getStringCoords()).setElevation(dups.get(c.getStringCoords()).getElevation() + 1);
        parsedCoordinates.remove(j);
        j--;
      } else {
        dups.put(c.getStringCoords(), c);
      }
    }
    return parsedCoordinates;
  }

  /**
   * Appends consecutive tokens to c's info, joined by spaces, stopping at an empty token, a dotted
   * token or the list end; c must be a CoordinateInfo. Adds c to parsed and returns the index of
   * the stopping token, so the caller reads it as the next latitude.
   */
  public static int parseCoordInfo(ArrayList<String> parts, ArrayList<Coordinates> parsed, int index, Coordinates c) {
    String nextPart = "";
    while (true) {
      nextPart = parts.get(index++);
      if (nextPart.isEmpty() || nextPart.contains(".")) {
        break;
      }
      if (index < parts.size()) {
        CoordinateInfo a = (CoordinateInfo) c;
        if (a.getInfo().isEmpty()) {
          a.setInfo(nextPart);
        } else {
          a.setInfo(a.getInfo() + " " + nextPart);
        }
      } else {
        break;
      }
    }
    // A word reached at the list end leaves the loop unappended, so it is added here.
    if (nextPart.contains(".") == false && nextPart.isEmpty() == false) {
      CoordinateInfo a = (CoordinateInfo) c;
      if (a.getInfo().isEmpty()) {
        a.setInfo(nextPart);
      } else {
        a.setInfo(a.getInfo() + " " + nextPart);  //add to info
      }
    }
    index--;
    parsed.add(c);
    return index;

  }

  /**
   * Keeps tokens containing a digit; with info, those must also hold a dot or comma. With info,
   * any other token survives only after an even count of numeric tokens. For example, 48.1 17.1
   * Home 48.2 keeps Home, while 48.1 Home 17.1 drops it.
   */
  public static void filter(ArrayList<String> parts,boolean info) {
    String c;
    int x = 0;
    for (Iterator<String> iterator = parts.iterator(); iterator.hasNext(); ) {
      c = iterator.next();
      if (c.matches(".*\\d.*") && (!info || c.contains(".") || c.contains(","))) {
        x++;
        continue;
      }
      if (info && x % 2 == 0) {
        continue;
      }
      iterator.remove();
    }

  }

  /**
   * split line to parts
   *
   * @param coordinates Raw coordinates
   * @return Extracted parts
   */
  public static ArrayList<String> split(String coordinates) {
    ArrayList<String> tmp = new ArrayList<>();
    String[] lines = coordinates.split("\\r?\\n");
    for (String line : lines) {
      tmp.addAll(splitLine(line));
    }
    return tmp;
  }

  /**
   * '48,15 17,10' has no dot, so it becomes '48.15 17.10' and splits into two tokens. In '48.15,
   * 17.10' the comma only separates.
   */
  public static ArrayList<String> splitLine(String line) {
    ArrayList<String> parts = new ArrayList<>();
    final String[] dels = {" ", ",", ";"};
    if (line.contains(".") == false && line.contains(",") == true) {
      line = line.replaceAll(",", ".");
    }
    parts.add(line);
    for (int i = 0; i < dels.length; i++) {
      ArrayList<String> tmpParts = new ArrayList<>();
      for (String part : parts) {
        splitAndAdd(part, dels[i], tmpParts);
      }
      parts.clear();
      parts.addAll(tmpParts);
    }
    return parts;
  }

  /**
   * Splits by regex and drops empty pieces. When split yields nothing, as for ';;', the line
   * itself is kept.
   */
  public static void splitAndAdd(String line, String del, ArrayList<String> parts) {
    String[] tmpParts = line.split(del);
    if (tmpParts.length == 0) {
      parts.add(line);
      return;
    }
    for (int i = 0; i < tmpParts.length; i++) {

      if (!tmpParts[i].isEmpty())
          parts.add(tmpParts[i]);
    }
  }


  /**
   * Falls back to -1 when the token has no dot or comma, or when every reading throws.
   */
  public static double parseLatLon(String s) {
    double c = -1;

    if (s.contains(".") || s.contains(",")) {
      try {
        c = parseDCoordinate(s);
      } catch (NumberFormatException x) {
        try {
          c = parseDMSCoordinate(s);
        } catch (final NumberFormatException e) {


          //degree minutes
          try {
            c = parseDegreeMinuteCoordinate(s);
          } catch (final NumberFormatException z) {

          }
        }

      }
    }
    return c;

  }

  /**
   * Rejects empty or dotted tokens and tokens without any digit, then parses the whole original
   * token with Long.parseLong. Its NumberFormatException is what the caller takes as 'not a
   * value'.
   */
  public static long parseLineValue(String d) {

    if (d.isEmpty() == true || d.contains(".")) {
      throw new NumberFormatException();
    } else {
      String number = d.replaceAll("[^\\d.,]", "");
      number = number.replaceAll(",", "");

      if (number.isEmpty() == true) {
        throw new NumberFormatException();
      } else {
        return Long.parseLong(d);
      }
    }
  }

  public static double parseDCoordinate(String d) {
    // A number after °, ' or " marks degrees-minutes(-seconds), left to the readings after this.
    if (d.matches(".*[°'\"]\\d.*")) throw new NumberFormatException();

    // The minus sign is kept, so "-33.9" stays south (or west) of the equator (or meridian).
    String number = d.replaceAll("[^\\d.,-]", "");
    double ret = 0;

    // With both a comma and a dot, commas are first dropped as grouping marks and the result is
    // returned if in range. If that parse throws, dots are dropped so the comma becomes the
    // decimal point.
    if (number.contains(",") == true && number.contains(".")) {
      try {
        String x = number.replace(",", "");
        ret = Double.parseDouble(x);
        if (isValidCoordinate(ret)) {
          return ret;
        }
      } catch (final Exception x) {
        number = number.replace(".", "");
      }
    }
    number = number.replaceAll(",", ".");
    ret = Double.parseDouble(number);
    if (isValidCoordinate(ret)) {
      return ret;
    } else {
      throw new NumberFormatException();
    }
  }

  /**
   * Function to check if a coordinate is valid.
   *
   * @param coordinate The coordinate parsed.
   * @return True if it is valid or false otherwise.
   */
  public static boolean isValidCoordinate(double coordinate) {
    // Check if the coordinate is within the valid range.
    if (coordinate < -180.0 || coordinate > 180.0) {
      return false;
    }
    // Check if the coordinate is a valid floating-point number.
    if (Double.isNaN(coordinate) || Double.isInfinite(coordinate)) {
      return false;
    }
    // If all checks pass, the coordinate is valid.
    return true;
  }

  /**
   * Function to parse a DMS (Degrees, Minutes, Seconds) coordinate to decimal format.
   *
   * @param dms The DMS coordinate string (e.g., "40 26 46 N").
   * @return The equivalent decimal coordinate.
   */
  public static double parseDMSCoordinate(String dms) {
    // '40°26'46"N' splits into 40, 26 and 46, giving 40 + 26/60 + 46/3600 ≈ 40.4461; exactly three
    // numbers are required.
    String[] parts = dms.split("[^\\d\\.]+");

    if (parts.length != 3) {
      throw new NumberFormatException("Invalid coordinate format parseDMSCoordinate");
    }

    double degrees = Double.parseDouble(parts[0]);
    double minutes = Double.parseDouble(parts[1]);
    double seconds = Double.parseDouble(parts[2]);

    double sign = 1.0;
    // The sign comes only from a capital S or W in the text, since the split pieces carry no minus
    // sign.
    if (dms.contains("S") || dms.contains("W")) {
      sign = -1.0;
    }

    return sign * (degrees + minutes / 60.0 + seconds / 3600.0);
  }

  /**
   * Function to parse a degree minute coordinate to decimal format.
   *
   * @param dm The DM (Degrees Minutes) coordinate string (e.g., "40 26.7684").
   * @return The equivalent decimal coordinate.
   */
  public static double parseDegreeMinuteCoordinate(String dm) {
    // '48 8.5' gives 48 + 8.5/60 ≈ 48.1417; exactly two numbers are required.
    String[] parts = dm.split("[^\\d\\.]+");

    if (parts.length != 2) {
      throw new NumberFormatException("Invalid coordinate format");
    }

    double degrees = Double.parseDouble(parts[0]);
    double minutes = Double.parseDouble(parts[1]);

    double sign = 1.0;

    if (dm.contains("S") || dm.contains("W")) {
      sign = -1.0;
    }

    return sign * (degrees + minutes / 60.0);

  }


}
