package unnamed;

/** A decoded code. */
public class ScanResult {
    private final String text;

    public ScanResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
