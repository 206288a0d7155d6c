package com.galdaro.visor.utils;

/**
 * The internal id of a download: system, TPU, publication and dummy ids joined by "_", e.g.
 * "sys_tpu_pub_dummy". The system id holds no "_" (the TPU parser strips it); the dummy part may be
 * empty, and it keeps any "_" that follows the publication id.
 */
public class IDUtils {

    private static final String SEPARATOR = "_";

    private static final int SYS = 0;
    private static final int TPU = 1;
    private static final int PUB = 2;
    private static final int DUMMY = 3;

    public static String generatedInternalId(String idSys, String idTpu, String idPub, String idDummy) {
        return idSys + SEPARATOR + idTpu + SEPARATOR + idPub + SEPARATOR + idDummy;
    }

    public static String getIdSys(String internalId) {
        return getPart(internalId, SYS);
    }

    public static String getIdTPU(String internalId) {
        return getPart(internalId, TPU);
    }

    public static String getIdPub(String internalId) {
        return getPart(internalId, PUB);
    }

    public static String getIdDummy(String internalId) {
        return getPart(internalId, DUMMY);
    }

    /**
     * The part at index, or null when the id has fewer parts.
     */
    private static String getPart(String internalId, int index) {
        String[] parts = internalId.split(SEPARATOR, DUMMY + 1);
        return index < parts.length ? parts[index] : null;
    }
}
