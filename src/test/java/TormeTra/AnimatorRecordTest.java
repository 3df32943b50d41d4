/*
 * Covers recording an animation to a file and replaying it through the Animator's ReplayManager,
 * plus the lower-level BinaryFile, BinFileHead, AnimationCache and Anim records. The animated
 * tests use AnimTestModel, whose assistant calls onStep at each whole time, so a lambda put there
 * changes items at known simulation times while a recording runs. A recording starts with record,
 * is fed by the running simulation and ends with stopRecording or the toolbar button. The replay
 * is then started with its first button, moved with setTime and watched with waitUntil. The file
 * tests hold a record's write open with latches to see what the head reads while writes are
 * pending.
 */
package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: record an animation to a file and replay it. */
class AnimatorRecordTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own model, simulation and
     * window.
     */
    private final AnimTestModel model = new AnimTestModel();

    /**
     * A fresh folder for each test's files.
     */
    @TempDir
    File dir;

    @AfterEach
    void tearDown() throws Exception {
        // Stops any run still going and disposes the window show opened.
        model.close();
    }

    @Test
    void recordingReplaysWithItsChangesForwardAndBack() throws Exception {
        Animator a = model.show();
        // The test clicks this button later, so it waits up to 2 s for it to exist.
        AnimTestModel.waitUntil(() -> a.toolbar.recordButton != null, 2000);
        File file = new File(dir, "run.bin");
        a.record(file);
        assertTrue(a.getAnimCache().isRecording());

        AnimShapeItem car = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 10);
        // Moves from x 0 to x 100 over times 0 to 10, so at 6 the replayed car must be at 60.
        car.startAnim(0, 10, 0, 0, 100, 0);
        car.setColor(4, Color.BLUE);
        a.register(car);
        AnimTextItem sign = new AnimTextItem("before");
        sign.setPosition(50, 50);
        a.register(sign);
        model.onStep = t -> {
            // Changes made at 3 and 9 through setters that take no time, so the replay must place
            // them at the times they were recorded.
            if (t == 3) {
                sign.setFont(new Font("Dialog", Font.BOLD, 20));
                sign.setText("after");
                car.setRotation(90);
                car.setZIndex(3);
            }
            if (t == 9) {
                sign.setLabel("last");
            }
        };
        // At 0.02 s per time unit the ten units take about 0.2 s, with each step recorded as it
        // happens.
        model.sim.setSimSpeed(1, 0.02);
        model.sim.simulate(1, 10);

        // the toolbar's record button stops the recording it shows
        SwingUtilities.invokeAndWait(() -> a.toolbar.recordButton.doClick());
        assertFalse(a.getAnimCache().isRecording());
        assertTrue(a.toolbar.recordButton.getIcon() instanceof RecordingIcon);

        a.replay(file);
        ReplayManager rm = a.getReplayManager();
        AnimTestModel.waitUntil(() -> rm.isActive(), 3000);
        // the timeline spans the recorded times
        assertEquals(0, rm.getStartTime(), 1e-9);
        assertTrue(rm.getEndTime() >= 10, "end " + rm.getEndTime());

        // the start button plays; the items come back from the file
        assertTrue(rm.isPaused());
        // The first of the replay's UI components is its start button; play below uses the same
        // index.
        JButton start = (JButton) rm.getUiComponents().get(0);
        SwingUtilities.invokeAndWait(start::doClick);
        assertFalse(rm.isPaused());
        AnimTestModel.waitUntil(() -> a.getAnim(sign.getObjectID()) != null && a.getAnim(car.getObjectID()) != null, 3000);
        AnimShapeItem car2 = (AnimShapeItem) a.getAnim(car.getObjectID());
        AnimTextItem sign2 = (AnimTextItem) a.getAnim(sign.getObjectID());
        // Replayed items are new objects registered under the recorded ids, not the originals.
        assertTrue(car2 != car && sign2 != sign);

        // the timeline moves the time both ways
        rm.setTime(6);
        // At 6 the colour set at 4 and the changes made at 3 must all be in place.
        AnimTestModel.waitUntil(() -> Color.BLUE.equals(car2.getColor()) && "after".equals(sign2.getText()) && car2.getRotation() == 90 && car2.getzIndex() == 3, 2000);
        assertEquals(20, sign2.getFont().getSize());
        assertEquals(60, car2.getPosition(6).getX(), 1e-6);
        // Going back to 1, before both change times, must bring back the red colour and the first
        // text.
        rm.setTime(1);
        AnimTestModel.waitUntil(() -> Color.RED.equals(car2.getColor()) && "before".equals(sign2.getText()), 2000);
        // The label set at 9 shows only once the timeline reaches its end.
        rm.setTime(rm.getEndTime());
        AnimTestModel.waitUntil(() -> "last".equals(sign2.getLabel()), 2000);
    }

    /** Replays the file, starts playing and returns the manager. */
    private ReplayManager play(Animator a, File file) throws Exception {
        // Takes the manager before replay and waits until it is active; UI component 0 is its
        // start button.
        ReplayManager rm = a.getReplayManager();
        a.replay(file);
        AnimTestModel.waitUntil(rm::isActive, 5000);
        SwingUtilities.invokeAndWait(((JButton) rm.getUiComponents().get(0))::doClick);
        return rm;
    }

    @Test
    void eachReplicationAndEachFileReplaysOnItsOwn() throws Exception {
        Animator a = model.show();
        List<AnimShapeItem> cars = new ArrayList<>();
        // Read when each replication registers its car: 2 for the first file and 8 for the second,
        // which gives the first file the end time of 2 checked below.
        double[] end = {2};
        // each replication clears the scene and registers its own car
        model.onStep = t -> {
            if (t == 0) {
                // Clearing at time 0 leaves each replication with only its own car.
                a.clearAll();
                AnimShapeItem car = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 10);
                car.startAnim(0, end[0], 0, 0, 80, 0);
                a.register(car);
                cars.add(car);
            }
        };
        model.sim.setSimSpeed(1, 0.02);
        File one = new File(dir, "one.bin");
        a.record(one);
        model.sim.simulate(1, 3);
        a.stopRecording();
        end[0] = 8;
        File two = new File(dir, "two.bin");
        a.record(two);
        // Two replications add cars 1 and 2 to the list; car 0 belongs to the first file.
        model.sim.simulate(2, 8);
        a.stopRecording();

        // one entry per replication, numbered from 1, each showing its own car
        ReplayManager rm = play(a, two);
        // The fourth UI component is the replication selector, with one entry per recorded
        // replication.
        JComboBox<?> box = (JComboBox<?>) rm.getUiComponents().get(3);
        assertEquals(2, box.getItemCount());
        assertEquals("Repl: 1", box.getItemAt(0));
        assertEquals("Repl: 2", box.getItemAt(1));
        int id1 = cars.get(1).getObjectID(), id2 = cars.get(2).getObjectID();
        AnimTestModel.waitUntil(() -> a.getAnim(id1) != null, 5000);
        // While replication 1 is shown the second car is absent, and switching the selection swaps
        // the two cars both ways.
        assertNull(a.getAnim(id2));
        SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(1));
        AnimTestModel.waitUntil(() -> a.getAnim(id2) != null && a.getAnim(id1) == null, 5000);
        SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(0));
        AnimTestModel.waitUntil(() -> a.getAnim(id1) != null && a.getAnim(id2) == null, 5000);

        // a second replay shows just its own file, with one set of controls
        a.replay(one);
        // Replaying the other file replaces the entries and end time in place: one entry, an end
        // of 2 from the shorter car path, and still four components rather than a second set.
        AnimTestModel.waitUntil(() -> box.getItemCount() == 1 && rm.getEndTime() < 8, 5000);
        assertEquals(2, rm.getEndTime(), 1e-9);
        assertEquals(4, rm.getUiComponents().size());
    }

    /** Records the run, slow enough that an item's own record is written before it changes. */
    private void recordSlowly(Animator a, File file, int replications, double end) {
        a.record(file);
        // 0.25 s per unit, far slower than the 0.02 s the other runs use.
        model.sim.setSimSpeed(1, 0.25);
        model.sim.simulate(replications, end);
        a.stopRecording();
    }

    @Test
    void aMoveMadeAfterItsItemWasWrittenIsReplayedToItsEnd() throws Exception {
        Animator a = model.show();
        AnimShapeItem square = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 10);
        square.setPosition(50, 150);
        model.onStep = t -> {
            if (t == 0) {
                a.register(square);
            }
            if (t == 2) {
                // The move starts at 2 and lasts 4, so it ends at 6, the end the replay's timeline
                // shows; it is made after the square was written at 0.
                square.moveTo(2, 4, 450, 150);
            }
        };
        File file = new File(dir, "move.bin");
        recordSlowly(a, file, 1, 8);

        ReplayManager rm = play(a, file);
        assertEquals(0, rm.getStartTime(), 1e-9);
        assertEquals(6, rm.getEndTime(), 1e-9);
        int id = square.getObjectID();
        rm.setTime(6);
        AnimTestModel.waitUntil(() -> a.getAnim(id) != null, 5000);
        // At the timeline's end the replayed square stands at the move's target x of 450.
        assertEquals(450, a.getAnim(id).getPosition(6).getX(), 1e-6);
    }

    @Test
    void aLaterReplicationReplaysPastTheRecordsOfAnItemRegisteredBeforeIt() throws Exception {
        Animator a = model.show();
        AnimShapeItem square = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 10);
        square.setPosition(50, 150);
        // Registered before the recording begins, so no record of this registration is made during
        // the run.
        a.register(square);
        List<AnimShapeItem> cars = new ArrayList<>();
        // each replication registers its car, then moves and colours the square, then its car
        model.onStep = t -> {
            if (t == 0) {
                AnimShapeItem car = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 10);
                car.setPosition(50, 50);
                a.register(car);
                cars.add(car);
            }
            if (t == 1) {
                // The target x is 150 in the first replication and 450 in the second, since cars
                // holds one car and then two.
                square.moveTo(1, 2, 150 + 300 * (cars.size() - 1), 150);
                square.setColor(Color.GREEN);
                square.setLabel("moved");
                square.setZIndex(2);
            }
            if (t == 2) {
                cars.get(cars.size() - 1).setColor(Color.BLUE);
            }
        };
        File file = new File(dir, "before.bin");
        recordSlowly(a, file, 2, 4);

        ReplayManager rm = play(a, file);
        JComboBox<?> box = (JComboBox<?>) rm.getUiComponents().get(3);
        // Index 1 is the second replication, whose car is cars.get(1).
        SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(1));
        int id = cars.get(1).getObjectID();
        AnimTestModel.waitUntil(() -> a.getAnim(id) != null, 5000);
        rm.setTime(rm.getEndTime());
        // the second car's change after the square's records is replayed; the square stays out
        AnimTestModel.waitUntil(() -> Color.BLUE.equals(((AnimShapeItem) a.getAnim(id)).getColor()), 5000);
        assertNull(a.getAnim(square.getObjectID()));
    }

    @Test
    void eachRecordingHoldsItsImages() throws Exception {
        Animator a = model.show();
        // Registered once, before both recordings; the second file must still carry the image for
        // the replayed item.
        AnimImageItem pic = new AnimImageItem(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
        a.register(pic);
        // The first recording is opened and closed with nothing written in between.
        a.record(new File(dir, "first.bin"));
        a.stopRecording();
        File second = new File(dir, "second.bin");
        a.record(second);
        a.stopRecording();

        play(a, second);
        AnimTestModel.waitUntil(() -> a.getAnim(pic.getObjectID()) != null, 5000);
        assertNotNull(((AnimImageItem) a.getAnim(pic.getObjectID())).getImage());
    }

    @Test
    void clearIsReplayedAndANewRunAnimatesLive() throws Exception {
        Animator a = model.show();
        AnimShapeItem bar = new AnimShapeItem(AnimShape.RECTANGLE, 120, 20);
        model.onStep = t -> {
            if (t == 0) {
                a.register(bar);
            }
            // In a run to 21, the clear at 20 is the recording's last change.
            if (t == 20) {
                a.clearAll();
            }
        };
        File file = new File(dir, "clear.bin");
        a.record(file);
        model.sim.setSimSpeed(1, 0.02);
        model.sim.simulate(1, 21);
        a.stopRecording();

        ReplayManager rm = play(a, file);
        AnimTestModel.waitUntil(() -> a.getAnim(bar.getObjectID()) != null, 5000);
        rm.setTime(rm.getEndTime());
        // Replayed to its end, the clear removes the bar again.
        AnimTestModel.waitUntil(() -> a.getAnim(bar.getObjectID()) == null, 5000);

        // the new run ends, and its command runs once
        AnimShapeItem bar2 = new AnimShapeItem(AnimShape.RECTANGLE, 120, 20);
        model.onStep = t -> {
            if (t == 0) {
                a.register(bar2);
                bar2.rotate(1.0, 90);
            }
        };
        // with a speed set, the run waits on the animator
        model.sim.setSimSpeed(1, 0.02);
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> model.sim.simulate(1, 2));
        assertEquals(90, bar2.getRotation(), 1e-9);
    }

    @Test
    void stoppingWritesTheHeadAfterTheLastRecord() throws Exception {
        File file = new File(dir, "head.bin");
        // Writes a file directly with an empty head; one clear record brings getSize to 12, so two
        // records make 24.
        BinaryFile bf = new BinaryFile(file, new BinFileHead());
        bf.insert(new ClearItem(1));
        AnimTestModel.waitUntil(() -> bf.getSize() == 12, 5000);
        // a record still being written when the recording stops
        CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
        // This record blocks inside write until release; entered tells the test it got there.
        bf.insert(heldUntil(entered, release));
        entered.await();
        // close runs on its own thread because it waits for the held write; the WAITING state
        // shows that it is blocked.
        Thread stop = new Thread(bf::close);
        stop.start();
        AnimTestModel.waitUntil(() -> stop.getState() == Thread.State.WAITING, 5000);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // While the write is held, the first int of the head at the start of the file still
            // reads 0.
            assertEquals(0, in.readInt());
        }
        release.countDown();
        stop.join();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // After release, close writes the head with 24, the size of both records.
            assertEquals(24, in.readInt());
        }
    }

    /** a record whose writing starts, counts entered down and waits for release */
    private static ClearItem heldUntil(CountDownLatch entered, CountDownLatch release) {
        return new ClearItem(2) {
            @Override
            public void write(DataOutputStream out) throws IOException {
                entered.countDown();
                // Loops on await, so an interrupt cannot let the write continue before release is
                // counted down.
                while (release.getCount() > 0) {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                    }
                }
                super.write(out);
            }
        };
    }

    @Test
    void aHeadWithAnEmptyAttributeReadsBackWhatFollowsIt() throws Exception {
        BinFileHead head = new BinFileHead();
        head.getAttributes().add("a");
        // The null attribute reads back as an empty string, and the 7 written after the head reads
        // back intact, so reading the head consumes exactly the bytes it wrote.
        head.getAttributes().add(null);
        try (RandomAccessFile f = new RandomAccessFile(new File(dir, "head.dat"), "rw")) {
            f.write(head.ToByteArray());
            f.writeInt(7);
            f.seek(0);
            BinFileHead read = new BinFileHead();
            read.FromByteArray(f);
            assertEquals(List.of("a", ""), read.getAttributes());
            assertEquals(7, f.readInt());
        }
    }

    @Test
    void closingAtExitWaitsForTheRecordsBeingWritten() throws Exception {
        // Both constructor arguments are null, and the cache still records to the file.
        AnimationCache cache = new AnimationCache(null, null);
        File file = new File(dir, "exit.bin");
        cache.record(file, null, null);
        cache.saveItem(new ClearItem(1));
        CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
        cache.saveItem(heldUntil(entered, release));
        entered.await();
        // what the exit hook runs while a batch is being written
        Thread exit = new Thread(cache::close);
        exit.start();
        // Accepts the exit thread either blocked on the held write or already finished.
        AnimTestModel.waitUntil(() -> exit.getState() == Thread.State.WAITING || !exit.isAlive(), 5000);
        release.countDown();
        exit.join();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Both records were written before close put 24 in the head.
            assertEquals(24, in.readInt());
        }
    }

    @Test
    void readingIsNotMovedByRecordsWrittenMeanwhile() throws Exception {
        BinaryFile bf = new BinaryFile(new File(dir, "read.bin"), new BinFileHead());
        bf.insert(new ClearItem(1));
        AnimTestModel.waitUntil(() -> bf.getSize() == 12, 5000);
        CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
        List<Double> times = new ArrayList<>();
        AnimationCache cache = new AnimationCache(null, null) {
            @Override
            public void processSavedObject(RandomAccessFile file, int id) throws IOException {
                entered.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
                // The double read first from the record is 1.0 for the record made as
                // ClearItem(1).
                times.add(file.readDouble());
            }

            @Override
            public void readingFinished() {
            }
        };
        Thread reader = new Thread(() -> bf.readFile(cache));
        reader.start();
        // The reader is now held inside the first record.
        entered.await();
        // a record inserted while the file is read is written after the read
        bf.insert(new ClearItem(2));
        // Leaves time for the insert to reach the file; the read must still see only the first
        // record.
        Thread.sleep(300);
        release.countDown();
        reader.join();
        assertEquals(List.of(1.0), times);
        // The inserted record is written once the read is over, bringing the size to 24.
        AnimTestModel.waitUntil(() -> bf.getSize() == 24, 5000);
        bf.close();
    }

    @Test
    void aReplayDuringARecordingLeavesBothFilesWhole() throws Exception {
        Animator a = model.show();
        AnimShapeItem square = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 10);
        a.register(square);
        File one = new File(dir, "one.bin"), two = new File(dir, "two.bin");
        a.record(one);
        // one.bin is closed here; its length is kept to show the replay never writes to it.
        a.stopRecording();
        long length = one.length();
        a.record(two);
        play(a, one);
        AnimTestModel.waitUntil(() -> a.getAnim(square.getObjectID()) != null, 5000);
        a.stopRecording();
        // the replayed file is not written, and the recording's head counts its records
        assertEquals(length, one.length());
        try (DataInputStream in = new DataInputStream(new FileInputStream(two))) {
            // The head's first int must equal the file length less 20, the bytes of records that
            // follow the head.
            assertEquals(two.length() - 20, in.readInt());
        }
    }

    @Test
    void whiteItemsAndAnImageSetFromTheCacheAreReplayed() throws Exception {
        Animator a = model.show();
        File small = new File(dir, "small.png"), big = new File(dir, "big.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", small);
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", big);
        AnimImageItem pic = new AnimImageItem(small.getPath());
        // Made only so that big.png is loaded by path before pic switches to it at 2.
        new AnimImageItem(big.getPath());
        AnimShapeItem square = new AnimShapeItem(AnimShape.SQUARE, Color.WHITE, 10);
        AnimTextItem sign = new AnimTextItem("white", Color.WHITE, null);
        model.onStep = t -> {
            if (t == 0) {
                a.register(pic);
                a.register(square);
                a.register(sign);
            }
            if (t == 2) {
                // the path's image is in the cache already
                pic.setImage(big.getPath());
            }
        };
        File file = new File(dir, "white.bin");
        recordSlowly(a, file, 1, 4);

        ReplayManager rm = play(a, file);
        rm.setTime(rm.getEndTime());
        // A width of 16 shows the replay switched to big.png.
        AnimTestModel.waitUntil(() -> a.getAnim(pic.getObjectID()) instanceof AnimImageItem p && p.getImage().getWidth() == 16, 5000);
        // Items drawn in white must come back white.
        assertEquals(Color.WHITE, ((AnimShapeItem) a.getAnim(square.getObjectID())).getColor());
        assertEquals(Color.WHITE, ((AnimTextItem) a.getAnim(sign.getObjectID())).getColor());
    }

    @Test
    void aMoveWithoutItsItemIsWrittenWithItsParentId() throws Exception {
        // An Anim over a path from (0,0) to (10,0) with no item of its own; the end time read
        // back, 3, is 1 plus 2.
        Anim anim = new Anim(new AnimPath(0, 0, 10, 0), 1, 2);
        anim.setParentID(7);
        File file = new File(dir, "anim.bin");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            anim.write(out);
        }
        Anim back = new Anim();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Skips the int that write puts first; read starts after it.
            in.readInt();
            back.read(in);
        }
        assertEquals(7, back.getParentID());
        assertEquals(3, back.getEndTime(), 1e-9);
    }
}
