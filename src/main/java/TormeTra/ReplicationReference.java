package TormeTra;

/**
 * Pairs a replication id with a long address, both set at construction and only read afterwards.
 */
class ReplicationReference {
    private String id;
    private long address;

    ReplicationReference(String id, long address) {
        this.id = id;
        this.address = address;
    }


    public String getId() {
        return id;
    }


    public long getAddress() {
        return address;
    }
}
