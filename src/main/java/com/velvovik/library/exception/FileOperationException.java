package com.velvovik.library.exception;

/**
 * Thrown when a local file cannot be copied or opened. Code 1: no local path; 101: the local file
 * does not exist.
 */
public class FileOperationException extends GKException {

    private static final int ERROR_PATH_EMPTY = 1;
    private static final int ERROR_FILE_NOT_EXIST = 101;

    public FileOperationException(int code) {
        super(code);
    }

    public FileOperationException(String message) {
        super(message);
    }

    @Override
    public String getErrorDescription() {
        switch (errorCode) {
            case ERROR_PATH_EMPTY:
                return "local file path is empty";
            case ERROR_FILE_NOT_EXIST:
                return "local file does not exist";
            default:
                return super.getErrorDescription();
        }
    }
}
