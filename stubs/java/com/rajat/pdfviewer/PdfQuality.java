/*
 * Small working replacement for Pdf-Viewer's PdfQuality (com.rajat.pdfviewer): the served 2.1.1
 * lacks it. How many bitmap pixels a page gets per pixel of view width.
 */
package com.rajat.pdfviewer;

public enum PdfQuality {
    NORMAL(1);

    private final int mRatio;

    PdfQuality(int ratio) {
        mRatio = ratio;
    }

    public int getRatio() {
        return mRatio;
    }
}
