package LANMETIX.concurrent;

/** Zbiera výsledky kópií súbežnej simulácie; každú volá pod spoločným zámkom. */
public interface ResultsSynchronizer {
    void synchronizeAfterReplication(ConcurrentSimulation simulation);

    void synchronizeAfterSimulation(ConcurrentSimulation simulation);
}
