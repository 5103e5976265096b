// Stands in for com.artifex.mupdfdemo.FilePicker (MuPDF Android viewer), which is not on Maven Central.
package com.artifex.mupdfdemo;

/**
 * A request to pick a file for a document's form field. Its support interface is what a host
 * screen implements to run the pick.
 */
public abstract class FilePicker {

    /**
     * Implemented by the screen that can show a file chooser for a picker.
     */
    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}
