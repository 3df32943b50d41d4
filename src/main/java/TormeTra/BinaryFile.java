package TormeTra;

import DorraTro.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Uložiště animačních událostí na disku. Události se zapisují za sebou za hlavičku souboru, takže celé uložiště je
 * vlastně jedno dlouhé pole.
 */
public class BinaryFile {

    /**
     * Soubor na disko kam se ukládají data.
     */
    private RandomAccessFile mBFile;
    /**
     * Cesta k souboru s binarnim daty
     */
    private File mFile;

    /**
     * Velikost zapsaných dat v uložišti v bytech
     */
    private int mSize = 0;
    /**
     * Velikost metadat zaspaných v souboru
     */
    private final int mFixedHeadSize = 20;
    /**
     * Hlavička binárního souboru. Bez specializovaných metadat.
     */
    private BinFileHead mHead;

    /**
     * Fronta událostí čekajících na zápis
     */
    private final LinkedBlockingQueue<AnimRecordItem> mWriteQueue = new LinkedBlockingQueue<>();

    /**
     * Flaf sůznačující zda vlákno má běžt dál
     */
    private volatile boolean mRunning = true;

    /**
     * Vlákno zapisující data z fronty na disk
     */
    private Thread mFlushThread;

    /**
     * Simulační čas prvního a posledního animačního záznamu
     */
    private double mStartSimTime = 0.0;
    private double mEndSimTime = 0.0;
    
    /**
     * Rezervováno na specializovaná metadata
     */
    private double mExtendedHeadSize = 0.0;

    private boolean opened = false;

    /**
     * Bohatý konstruktor. Automaticky otevře a začne připravovat uložiště.
     *
     * @param f       soubor ktery bude otevřen
     * @param mHeader hlavička obsahující metadata o uložišti
     */
    public BinaryFile(File f, BinFileHead mHeader) {
        // mHead is assigned first because initFile reaches getHeadSize. The file is opened before
        // initFile because fileSize and the header methods use mBFile.
        this.mHead = mHeader;
        openFile(f);
        initFile();

        // The writer thread ends only once mRunning is false and the queue is empty, so records
        // offered before shutdown are still written unless the thread is interrupted first.
        mFlushThread = new Thread(() -> {
            try {
                List<AnimRecordItem> batch = new ArrayList<>();
                while (mRunning || !mWriteQueue.isEmpty()) {
                    // The 100 ms timeout makes the loop recheck mRunning at least that often while
                    // the queue is idle.
                    AnimRecordItem firstRecord = mWriteQueue.poll(100, TimeUnit.MILLISECONDS);
                    if (firstRecord != null) {
                        batch.add(firstRecord);
                        // drainTo gathers everything already waiting, so a burst of records
                        // becomes one buffered write.
                        mWriteQueue.drainTo(batch);

                        insertAll(batch);
                        batch.clear();
                    }
                }
            } catch (InterruptedException ex) {
                // Restoring the interrupt flag ends the thread; records still queued are left for
                // save to write.
                Thread.currentThread().interrupt();
            }
        });
        // As a daemon the thread does not keep the JVM alive, so queued records reach disk only if
        // close or save runs.
        mFlushThread.setDaemon(true);
        mFlushThread.start();
    }

    /**
     * Metoda inicializuje otevřený soubor, podle toho zda je nový nebo existujíci.
     */
    private void initFile() {
        // opened must be true before initNewFile, since writeHead does nothing while it is false.
        opened = true;
        // An empty file gets a fresh header with zero data size; a non-empty one restores size and
        // time range from its header.
        if (this.fileSize() == 0) {
            initNewFile();
        } else {
            initExistingFile();
        }
    }

    private void initNewFile() {
        if (Flags.DEBUG_BFILE) {
            System.out.println("initNewFile()");
        }
        this.writeHead();
    }

    /**
     * Pokud soubor existuje tak je inicializován z něho.
     */
    private void initExistingFile() {
        if (Flags.DEBUG_BFILE) {
            System.out.println("initExistingFile()");
        }
        this.readHead();
    }

    /**
     * Metoda otevře soubor pro práci s ním. Vraci velikost souboru.
     *
     * @param f cesta ke souboru
     * @return velikost souboru, při chybě -1
     */
    private long openFile(File f) {
        this.mFile = f;
        try {
            this.mBFile = new RandomAccessFile(f, "rw");
            if (Flags.DEBUG_BFILE) {
                Logger.getLogger(BinaryFile.class.getName()).log(Level.INFO, "Opened file: {0}", f.getAbsolutePath());
            }
            return mBFile.length();
        } catch (IOException ex) {
            Logger.getLogger(BinaryFile.class.getName()).log(Level.SEVERE, null, ex);
        }
        return -1;
    }

    /**
     * Pomocná metoda pro získání velikosti hlavičky souboru.
     *
     * @return velikost hlavičky
     */
    private int getHeadSize() {
        // The fixed header is 20 bytes: an int data size (4) followed by start and end simulation
        // times as doubles (8 + 8). Records begin right after it.
        int hSize = mFixedHeadSize;
        if (mHead != null) {
            // The compound assignment narrows the double sum to int; with mExtendedHeadSize at 0.0
            // the result stays 20.
            hSize += mExtendedHeadSize;
        }
        return hSize;
    }

    /**
     * Nastavení časových omezení uložiště. Metoda je určena pro ruční nastavení časového rozmezí.
     *
     * @param start Začátek časového období do kterého je uložiště omezené.
     * @param end   Konec časového období do kterého je uložiště omezené.
     */
    public void updateTime(double start, double end) {
        // The range only ever widens, and a start later than the current end also moves the end.
        if (start < mStartSimTime) {
            mStartSimTime = start;
        }
        if (start > mEndSimTime) {
            mEndSimTime = start;
        }
        if (end > mEndSimTime) {
            mEndSimTime = end;
        }
    }

    /**
     * Vkládá animační událost do fronty, ze které ji zapisovací vlákno uloží do souboru na disku.
     *
     * @param record Animační událost uložená v objektu
     * @return true ji úspěšně uloží
     */
    public boolean insert(AnimRecordItem record) {
        // A LinkedBlockingQueue created without a capacity never rejects an offer, so this always
        // returns true. The record reaches the file later, on the flush thread.
        mWriteQueue.offer(record);
        return true;
    }

    private boolean insertAll(List<AnimRecordItem> records) {
        // Records are serialized into memory first, so each batch costs one seek and one write. A
        // serialization error throws IllegalStateException, which ends the flush thread when
        // raised there.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             DataOutputStream dos = new DataOutputStream(baos)) {
            // 1. Turn all records into one byte array
            for (AnimRecordItem record : records) {
                record.write(dos);
            }

            byte[] data = baos.toByteArray();

            // 2. One write system call
            writeToFile(data, data.length);
        } catch (Exception e) {
            throw new IllegalStateException("Error during conversion to byte array.", e);
        }
        return true;
    }

    /**
     * Zapíše připravená data s animačními událostmi do souboru.
     *
     * @param data      data reprezentující animační události
     * @param dataLength Délka bufferu
     */
    private synchronized void writeToFile(byte[] data, int dataLength) {
        try {
            // Data is appended after the header and existing data, e.g. 20 + 36 = 56 after three
            // 12-byte clear records.
            long offset = getHeadSize() + mSize;
            mBFile.seek(offset);
            mBFile.write(data);

            // mSize grows only after a successful write; after an IOException it stays put and the
            // next batch goes to the same offset. As an int it cannot count past Integer.MAX_VALUE
            // bytes.
            mSize += dataLength;
        } catch (IOException ex) {
            Logger.getLogger(BinaryFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    
    /**
     * Načte všechny uložené události ze souboru a předá je do cache. Reading and the flush thread's
     * writes share the file pointer, so a write waits until the read has ended.
     *
     * @param cache cache, která události zpracuje
     */
    public synchronized void readFile(AnimationCache cache) {
        try {
            mBFile.seek(getHeadSize());
            if (Flags.DEBUG_BFILE) {
                System.out.println("getHeadSize(): " + getHeadSize());
                System.out.println("mSize: " + mSize);
            }
            long endOffset = getHeadSize() + mSize;
            // Reading stops at header plus mSize, not at file length, so bytes past the recorded
            // size are skipped.
            while (mBFile.getFilePointer() < endOffset) {
                    int id = mBFile.readInt();
                    // processSavedObject must consume exactly the rest of the record after its int
                    // id, or the next readInt starts mid-record.
                    cache.processSavedObject(mBFile, id);
            }
            cache.readingFinished();
        } catch (Exception e) {
            // Any exception ends reading without calling readingFinished.
            Logger.getLogger(BinaryFile.class.getName()).log(Level.SEVERE, "Error reading file", e);
        }
    }

    /**
     * start and end are absolute file offsets, header included, and start must point at a record
     * id.
     */
    public synchronized void readFile(AnimationCache cache, long start, long end) {
        try {
            mBFile.seek(start);
            while (mBFile.getFilePointer() < end) {
                    int id = mBFile.readInt();                    
                    cache.processSavedObject(mBFile, id);
            }
            cache.readingFinished();
        } catch (Exception e) {
            Logger.getLogger(BinaryFile.class.getName()).log(Level.SEVERE, "Error reading file", e);
        }
    }

    /**
     * Vrací velikost souboru na disku.
     *
     * @return velikost souboru v bytech.
     */
    public long fileSize() {
        try {
            return mBFile.length();
        } catch (IOException ex) {
            Logger.getLogger(BinaryFile.class.getName()).log(Level.SEVERE, null, ex);
        }
        return -1;
    }

    /**
     * Vrací velikost zapsaných dat v bytech (bez hlavičky).
     *
     * @return Velikost dat.
     */
    public int size() {
        return mSize;
    }
    
    public void clear() {
        try {
            // Truncating to zero removes the header too; a later writeHead recreates it.
            mSize = 0;
            // truncate
            mBFile.setLength(0);
        } catch (IOException ex) {
            Logger.getLogger(BinaryFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Metoda pro čtení hlavičky souboru.
     */
    public void readHead() {
        // On an empty file the size and times keep their current values.
        if (this.fileSize() == 0) {
            if (Flags.DEBUG_BFILE) {
                System.out.println("fileSize() == 0 returning");
            }
            if (Flags.DEBUG_BFILE) {
                System.out.println("fileSize() == 0 returning");
            }
            return;
        }
        try {
            mBFile.seek(0);
            // The read order must match writeHead field for field.
            mSize = mBFile.readInt();
            mStartSimTime = mBFile.readDouble();
            mEndSimTime = mBFile.readDouble();
            if (Flags.DEBUG_BFILE) {
                Tools.log("readHead: " + mSize + " " + mStartSimTime + " " + mEndSimTime + " " + mExtendedHeadSize);
            }
        } catch (IOException ex) {
            Logger.getLogger(BinaryFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Zápis hlavičky do souboru.
     */
    public void writeHead() {
        // Skipped before initFile and after save has closed the file.
        if (!opened) {
            return;
        }
        try {
            mBFile.seek(0);
            mBFile.writeInt(mSize);
            mBFile.writeDouble(mStartSimTime);
            mBFile.writeDouble(mEndSimTime);
            if (Flags.DEBUG_BFILE) {
                Tools.log("writing head: " + mSize + " " + mStartSimTime + " " + mEndSimTime);
            }
        } catch (IOException ex) {
            Logger.getLogger(BinaryFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Nejdříve uloží data do souboru a poté uzavře.
     */
    public void close() {
        // Clearing mRunning and interrupting wakes the flush thread from poll so it ends. Once it
        // has ended, save writes any still-queued records on the calling thread and closes the
        // file, so the two threads never write at once.
        mRunning = false;
        mFlushThread.interrupt();

        try {
            mFlushThread.join();
        } catch (InterruptedException e) {
            Logger.getLogger(BinaryFile.class.getName()).log(Level.WARNING, "Flush thread interrupted during join.", e);
            Thread.currentThread().interrupt();
        }

        save();

    }

    /**
     * Vysypání vyrovnávací paměti do souboru a uložení metadat do souboru. Two closes at once, such
     * as the exit hooks of two recordings, save one after the other.
     */
    public synchronized void save() {
        if (Flags.DEBUG_BFILE) {
            Logger.getLogger(BinaryFile.class.getName()).log(Level.INFO, "Saving file with data size: {0} (file: {1})", new Object[] { mSize, mFile.getAbsolutePath() });
        }
        List<AnimRecordItem> remaining = new ArrayList<>();
        mWriteQueue.drainTo(remaining);
        if (!remaining.isEmpty()) {
            insertAll(remaining);
        }
        // The header is written after the remaining records, so its data size counts them.
        writeHead();

        try {
            // Clearing opened first makes any later writeHead a no-op on the closed file.
            opened = false;
            mBFile.close();
        } catch (IOException ex) {
            Logger.getLogger(BinaryFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Vrací pozici konce souboru
     *
     * @return délka souboru v bytech, při chybě 0
     */
    public long getEndOfFile() {
        try {
            return mBFile.length();
        } catch (IOException ex) {
            Logger.getLogger(BinaryFile.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Returns 0 on error, whereas fileSize returns -1.
        return 0;
    }

    /**
     * Vrací skutečnou velikost dat v souboru.
     *
     * @return velikost dat v bytech
     */
    public int getSize() {
        return mSize;
    }
}
