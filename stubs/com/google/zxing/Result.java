// Stand-in for ZXing's Result, as the code scanner hands it over: the decoded text only.
package com.google.zxing;

/** A decoded code. */
public class Result {
    private final String text;

    public Result(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
