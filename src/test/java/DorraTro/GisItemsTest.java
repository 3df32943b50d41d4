/*
 * Places a GIS shape, text and image item on a map shown at zoom 10 and checks where each is at
 * given times. The first test chains moves by start and end coordinates, to an OSM node id, by
 * metres north and along a list of node ids, then checks the items' scale. The second moves items
 * that have no position yet, some before registration, and watches the legend turn a corner pixel
 * white. Each position is checked by reading the coordinates back from its screen point.
 */
package DorraTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import TormeTra.AnimShape;

import DorraTro.tools.Coordinates;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.DoubleFunction;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 5: GIS shape, text and image items placed and moved by lat/lon, OSM node id and metres. */
class GisItemsTest extends MapTest {
    GISAnimator a;
    /**
     * One item of each kind goes through the same calls, so all three positions must agree.
     */
    final GISAnimShapeItem shape = new GISAnimShapeItem(AnimShape.CIRCLE, Color.red, 10);
    final GISAnimTextItem text = new GISAnimTextItem("label");
    final GISAnimImageItem image = new GISAnimImageItem(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));

    @BeforeEach
    void showMap() throws Exception {
        // The OSM file with nodes 101 and 102 is written before the map is shown, so those ids
        // resolve in the moves below.
        Files.writeString(new File(dir, "area.osm").toPath(), "<?xml version='1.0'?>\n<osm version='0.6'>\n"
                + " <node id='101' lat='48.1486' lon='17.1077'/>\n <node id='102' lat='48.2' lon='17.2'>\n  <tag k='name' v='x'/>\n </node>\n</osm>\n");
        a = map.show();
        a.centerMapToCoords(48.15, 17.15, 10);
        a.register(shape);
        a.register(text);
        a.register(image);
    }

    /** The screen point is over the latitude and longitude (within about two pixels at zoom 10). */
    private void assertAt(Point2D screen, double lat, double lon) {
        // Rounds the point to a whole pixel and asks the map manager for the coordinates under it.
        Coordinates c = a.getMapManager().getCoords((int) Math.round(screen.getX()), (int) Math.round(screen.getY()));
        // At zoom 10 a pixel spans 360 / 262144 = 0.00137 degrees of longitude, so 0.003 allows
        // about two pixels.
        assertEquals(lat, c.getLat(), 0.003);
        assertEquals(lon, c.getLon(), 0.003);
    }

    @Test
    void itemsMoveByCoordinatesNodeIdsAndMetres() throws Exception {
        Coordinates start = new Coordinates(48.1, 17.1);
        Coordinates end = new Coordinates(48.2, 17.3);
        shape.startAnim(0, 10, start, end);
        text.startAnim(0, 10, start, end);
        image.startAnim(0, 10, start, end);
        shape.moveTo(10, 10, 101L);
        text.moveTo(10, 10, 101L);
        image.moveTo(10, 10, 101L);
        List<DoubleFunction<Point2D>> items = List.of(shape::getPosition, text::getPosition, image::getPosition);
        for (DoubleFunction<Point2D> item : items) {
            // At time 5 each item is halfway from start to end: (48.1 + 48.2) / 2 = 48.15 and
            // (17.1 + 17.3) / 2 = 17.2.
            assertAt(item.apply(5), 48.15, 17.2);
            assertAt(item.apply(20), 48.1486, 17.1077);
        }

        // 1000 m north of the node, then along the nodes 102 and 101
        shape.moveMeters(20, 10, 1000, 0);
        text.moveMeters(20, 10, 1000, 0);
        image.moveMeters(20, 10, 1000, 0);
        for (DoubleFunction<Point2D> item : items) {
            // 1000 m is 1000 / 111194.9 = 0.00899 degrees of latitude, so the item stands near
            // 48.15759.
            assertAt(item.apply(30), 48.1486 + 1000 / 111194.9, 17.1077);
        }
        // an id with no node (103) is passed over
        shape.startAnim(40, 10, new long[] {102, 103, 101});
        text.startAnim(40, 10, new long[] {102, 103, 101});
        image.startAnim(40, 10, new long[] {102, 103, 101});
        for (DoubleFunction<Point2D> item : items) {
            // At 45 each item is halfway along the path from node 102 to node 101.
            assertAt(item.apply(45), (48.2 + 48.1486) / 2, (17.2 + 17.1077) / 2);
        }
        assertNull(OSMTools.getByNodeId(103));
        // A path turns the node's coordinates into a screen point from which the map reads the
        // same coordinates back.
        assertAt(new AnimGISPath().transformToScreen(new Coordinates(48.1486, 17.1077)), 48.1486, 17.1077);

        // the item's size is in metres: at zoom 10 a metre is 256 * 2^10 / 40075017 px on the map
        assertEquals(256 * 1024 / 40075016.686, shape.getCurrentScale(), 1e-6);
        assertEquals(shape.getCurrentScale(), text.getCurrentScale(), 1e-12);
        assertEquals(shape.getCurrentScale(), image.getCurrentScale(), 1e-12);
    }

    @Test
    void itemsMovedBeforeTheyWerePlacedGoThereAndTheLegendIsDrawn() throws Exception {
        Coordinates there = new Coordinates(48.1486, 17.1077);
        // These items were registered but never placed, so the move has no start position of its
        // own.
        shape.moveTo(0, 5, there);
        text.moveTo(0, 5, there);
        image.moveTo(0, 5, there);
        // and by node id
        GISAnimShapeItem shapeToNode = new GISAnimShapeItem(AnimShape.CIRCLE, Color.red, 10);
        GISAnimTextItem textToNode = new GISAnimTextItem("node");
        GISAnimImageItem imageToNode = new GISAnimImageItem(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
        shapeToNode.moveTo(0, 5, 101L);
        textToNode.moveTo(0, 5, 101L);
        imageToNode.moveTo(0, 5, 101L);
        a.register(shapeToNode);
        a.register(textToNode);
        a.register(imageToNode);
        List<DoubleFunction<Point2D>> items = List.of(shape::getPosition, text::getPosition, image::getPosition,
                shapeToNode::getPosition, textToNode::getPosition, imageToNode::getPosition);
        for (DoubleFunction<Point2D> item : items) {
            // With no earlier position each item is at the target from time 0 and stays there
            // after the move ends at 5.
            assertAt(item.apply(0), 48.1486, 17.1077);
            assertAt(item.apply(10), 48.1486, 17.1077);
        }

        // the legend's white box sits 30 px from the top right corner, over the map
        MapTestSupport.waitUntil(() -> map.screenColor(a.getVisibleWidth() - 32, 32).equals(MapTestSupport.ALPHA), 8000);
        a.legend().setAnim(shape, "Customer");
        a.legend().setAnim(image, "Depot");
        // With two legend entries set, the same pixel must turn white within 5 s.
        MapTestSupport.waitUntil(() -> map.screenColor(a.getVisibleWidth() - 32, 32).equals(Color.WHITE), 5000);
    }
}
