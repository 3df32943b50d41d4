package TormeTra;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Žádost o vymazání viditelnosti
 */
class ClearItem implements AnimRecordItem {

    /**
     * Simulační čas, kdy obrazec zmizel
     */
    private double simTime;

    /**
     * Konstruktor pro nastavení času, kdy bylo vyžádáno vymazaání obrazce
     *
     * @param simTime simulační čas vymazání
     */
    ClearItem(double simTime) {
        this.simTime = simTime;
    }

    /**
     * Metoda zapisující ID záznamu a čas události do výstupního proudu bytů
     *
     * @param hlpOutStream Výstupní proud bytů
     * @throws IOException Chyba při zápisu
     */
    @Override
    public void write(DataOutputStream hlpOutStream) throws IOException {
        // A record is 12 bytes: a 4-byte id followed by an 8-byte time.
        hlpOutStream.writeInt(getRecordID());
        hlpOutStream.writeDouble(simTime);
    }

    /**
     * Metoda načítající čas události ze vstupního proudu bytů
     *
     * @param file vstupní proud bytů
     * @throws IOException Chyba při načítání
     */
    @Override
    public void read(RandomAccessFile file) throws IOException {
        // Only the time is read here, because the file reader has already consumed the id.
        this.simTime = file.readDouble();
    }

    /**
     * Metoda vycházející z Enumerační třídy RecordType
     *
     * @return identifikační číslo události
     */
    @Override
    public int getRecordID() {
        // The id is an enum ordinal, so reordering RecordType changes the ids that stored files
        // are read with.
        return RecordType.ANIMATOR_CLEAR.ordinal();
    }
}
