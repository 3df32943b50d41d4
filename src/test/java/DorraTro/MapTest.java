package DorraTro;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Base of the map tests: a MapTestSupport over a temp folder, closed after each test. */
abstract class MapTest {

    @TempDir
    File dir;
    MapTestSupport map;

    @BeforeEach
    void openMap() throws Exception {
        map = new MapTestSupport(dir);
    }

    @AfterEach
    void closeMap() throws Exception {
        map.close();
    }
}
