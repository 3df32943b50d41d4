package DorraTro;

import TormeTra.Flags;
import TormeTra.Settings;

import DorraTro.tools.Coordinates;
import DorraTro.tools.FileTools;
import DorraTro.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Look-ups in the OpenStreetMap (.osm) file found in the files location of the settings.
 */
public class OSMTools {

    /** nodes already found, by the path of their file */
    private static final HashMap<String, HashMap<Long, Coordinates>> FOUND = new HashMap<>();

    /**
     * Coordinates of the node with the id, read from the .osm file that FileTools.findOsmFile finds
     * in the files location. The file is read as a stream up to the node, so large files are not
     * held in memory.
     *
     * @param nodeId id of the node
     * @return its coordinates (with the id set), or null when there is no file or no such node
     */
    public static Coordinates getByNodeId(long nodeId) {
        File osmFile = FileTools.findOsmFile(Settings.getInstance().getFilesLocation().getAbsoluteFile());
        if (osmFile == null) {
            Tools.err("No .osm file in " + Settings.getInstance().getFilesLocation().getAbsolutePath());
            return null;
        }
        synchronized (FOUND) {
            HashMap<Long, Coordinates> nodes = FOUND.computeIfAbsent(osmFile.getAbsolutePath() + "|" + osmFile.lastModified(), k -> new HashMap<>());
            Coordinates c = nodes.get(nodeId);
            if (c == null) {
                c = readNode(osmFile, nodeId);
                if (c == null) {
                    return null;
                }
                nodes.put(nodeId, c);
            }
            return new Coordinates(c.getLat(), c.getLon(), nodeId);
        }
    }

    private static Coordinates readNode(File osmFile, long nodeId) {
        String id = String.valueOf(nodeId);
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        try (InputStream in = new FileInputStream(osmFile)) {
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            try {
                while (reader.hasNext()) {
                    if (reader.next() == XMLStreamConstants.START_ELEMENT && "node".equals(reader.getLocalName())
                            && id.equals(reader.getAttributeValue(null, "id"))) {
                        double lat = Double.parseDouble(reader.getAttributeValue(null, "lat"));
                        double lon = Double.parseDouble(reader.getAttributeValue(null, "lon"));
                        if (Flags.DEBUG_OSM) {
                            Tools.log("OSM node " + nodeId + ": " + lat + ", " + lon);
                        }
                        return new Coordinates(lat, lon, nodeId);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | XMLStreamException | RuntimeException e) {
            Tools.err("Cannot read " + osmFile + ": " + e.getMessage());
        }
        return null;
    }
}
