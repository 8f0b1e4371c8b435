package unnamed;

/** The code scanner's decode callback. */
public interface ScanCallback {
    void onDecoded(ScanResult result);
}
